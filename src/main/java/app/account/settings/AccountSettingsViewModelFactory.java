/*
 * Builds an AccountSettingsViewModel for the dependency-injection graph from three providers kept
 * since construction. Each get call reads every provider anew and passes the values, in order, to
 * the view model constructor, so a null from any provider makes that constructor throw.
 */
package app.account.settings;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class AccountSettingsViewModelFactory implements Factory {
	public final Provider<Application> applicationProvider;
	public final Provider<VyprPreferences> vyprPreferencesProvider;
	public final Provider<AccountManager> accountManagerProvider;

	public AccountSettingsViewModelFactory(Provider<Application> applicationProvider,
	                                       Provider<VyprPreferences> vyprPreferencesProvider,
	                                       Provider<AccountManager> accountManagerProvider) {
		this.applicationProvider = applicationProvider;
		this.vyprPreferencesProvider = vyprPreferencesProvider;
		this.accountManagerProvider = accountManagerProvider;
	}

	@Override
	public Object get() {
		return new AccountSettingsViewModel(
				applicationProvider.get(),
				vyprPreferencesProvider.get(),
				accountManagerProvider.get()
		);
	}
}
