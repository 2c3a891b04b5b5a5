/*
 * Builds a new PreferencesViewModel on each get() call from the application and preferences
 * providers given at construction. The values are passed in the view model constructor's order,
 * and a null from either provider makes that constructor throw a NullPointerException, as it
 * checks both parameters.
 */
package app.ui.settings;

import android.app.Application;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesViewModelFactory implements Factory {
    public PreferencesViewModelFactory(
            Provider<Application> applicationProvider,
            Provider<VyprPreferences> preferencesProvider) {
        this.applicationProvider = applicationProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public Object get() {
        Application application = this.applicationProvider.get();
        VyprPreferences vyprPreferences = this.preferencesProvider.get();
        return new PreferencesViewModel(application, vyprPreferences);
    }

    public final Provider<Application> applicationProvider;
    public final Provider<VyprPreferences> preferencesProvider;
}
