package app.ui.startup;

import android.app.Application;

import y.d.c;

/**
 * Builds a new StartupViewModel from the application provider on every get().
 */
public final class StartupViewModelFactory implements c {
    public final b0.a.a<Application> applicationProvider;

    public StartupViewModelFactory(b0.a.a<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Object get() {
        return new StartupViewModel(applicationProvider.get());
    }
}
