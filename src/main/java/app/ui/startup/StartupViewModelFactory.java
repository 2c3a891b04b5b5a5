/*
 * Creates a new StartupViewModel on each get() call from the injected Application provider, the
 * only dependency that view model takes.
 */
package app.ui.startup;

import android.app.Application;

import dagger.internal.Factory;

public final class StartupViewModelFactory implements Factory {
    public final javax.inject.Provider<Application> applicationProvider;

    public StartupViewModelFactory(javax.inject.Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Object get() {
        return new StartupViewModel(applicationProvider.get());
    }
}
