/*
 * Produces PreferencesViewModel instances for the dependency-injection graph by reading the
 * application and preferences providers on every get call and passing their values to the view
 * model constructor. Nothing is cached, so each call yields a new instance.
 */
package app.settings.prefs;

import android.app.Application;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class PreferencesViewModelFactory implements Factory {
	public final Provider<Application> applicationProvider;
	public final Provider<VyprPreferences> vyprPreferencesProvider;

	public PreferencesViewModelFactory(Provider<Application> applicationProvider,
	                                   Provider<VyprPreferences> vyprPreferencesProvider) {
		this.applicationProvider = applicationProvider;
		this.vyprPreferencesProvider = vyprPreferencesProvider;
	}

	@Override
	public Object get() {
		return new PreferencesViewModel(
				applicationProvider.get(),
				vyprPreferencesProvider.get()
		);
	}
}
