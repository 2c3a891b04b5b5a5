/*
 * Builds a new VpnSettingsViewModel on each get call from the application and preferences
 * providers held since construction. It passes the two values straight to the view model
 * constructor, which throws if either is null.
 */
package app.vpn.settings;

import android.app.Application;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class VpnSettingsViewModelFactory implements Factory {
	public final Provider<Application> applicationProvider;
	public final Provider<VyprPreferences> vyprPreferencesProvider;

	public VpnSettingsViewModelFactory(Provider<Application> applicationProvider,
	                                   Provider<VyprPreferences> vyprPreferencesProvider) {
		this.applicationProvider = applicationProvider;
		this.vyprPreferencesProvider = vyprPreferencesProvider;
	}

	@Override
	public Object get() {
		return new VpnSettingsViewModel(applicationProvider.get(), vyprPreferencesProvider.get());
	}
}
