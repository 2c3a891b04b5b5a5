/*
 * Creates VpnBehaviorViewModel instances for the dependency-injection graph. The three providers
 * are stored at construction, and each get call reads all three and passes application, repository
 * and state manager to the view model constructor, which throws if any of them is null.
 */
package app.vpn.behavior;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class VpnBehaviorViewModelFactory implements Factory {
	public final Provider<Application> applicationProvider;
	public final Provider<PerAppRepository> perAppRepositoryProvider;
	public final Provider<GlobalStateManager> globalStateManagerProvider;

	public VpnBehaviorViewModelFactory(Provider<Application> applicationProvider,
	                                   Provider<PerAppRepository> perAppRepositoryProvider,
	                                   Provider<GlobalStateManager> globalStateManagerProvider) {
		this.applicationProvider = applicationProvider;
		this.perAppRepositoryProvider = perAppRepositoryProvider;
		this.globalStateManagerProvider = globalStateManagerProvider;
	}

	@Override
	public Object get() {
		return new VpnBehaviorViewModel(
				applicationProvider.get(),
				perAppRepositoryProvider.get(),
				globalStateManagerProvider.get()
		);
	}
}
