/*
 * Supplies BlockMaliciousSitesViewModel instances to the dependency-injection graph. It keeps four
 * providers from construction, and on each get call it pulls one value from each and passes them
 * to the view model constructor in the order application, preferences, global state and account
 * manager.
 */
package app.gallenia;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class BlockMaliciousSitesViewModelFactory implements Factory {
	public final Provider<Application> applicationProvider;
	public final Provider<VyprPreferences> vyprPreferencesProvider;
	public final Provider<GlobalStateManager> globalStateManagerProvider;
	public final Provider<AccountManager> accountManagerProvider;

	public BlockMaliciousSitesViewModelFactory(
			Provider<Application> applicationProvider,
			Provider<VyprPreferences> vyprPreferencesProvider,
			Provider<GlobalStateManager> globalStateManagerProvider,
			Provider<AccountManager> accountManagerProvider
	) {
		this.applicationProvider = applicationProvider;
		this.vyprPreferencesProvider = vyprPreferencesProvider;
		this.globalStateManagerProvider = globalStateManagerProvider;
		this.accountManagerProvider = accountManagerProvider;
	}

	@Override
	public Object get() {
		return new BlockMaliciousSitesViewModel(
				applicationProvider.get(),
				vyprPreferencesProvider.get(),
				globalStateManagerProvider.get(),
				accountManagerProvider.get()
		);
	}
}
