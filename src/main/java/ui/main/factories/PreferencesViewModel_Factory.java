/*
 * Dagger factory that builds a new PreferencesViewModel on each get() call. It draws one value
 * from each of its two providers, application first and then preferences, and passes them in that
 * order to the constructor.
 */
package ui.main.factories;

import android.app.Application;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesViewModel_Factory implements Factory<PreferencesViewModel> {
    public final Provider<Application> applicationProvider;
    public final Provider<VyprPreferences> vyprPreferencesProvider;

    public PreferencesViewModel_Factory(Provider<Application> applicationProvider, Provider<VyprPreferences> vyprPreferencesProvider) {
        this.applicationProvider = applicationProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
    }

    @Override
    public PreferencesViewModel get() {
        // Nothing is cached here, so two calls give two separate view models.
        return new PreferencesViewModel(this.applicationProvider.get(), this.vyprPreferencesProvider.get());
    }
}
