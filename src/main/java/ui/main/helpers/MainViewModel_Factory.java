/*
 * Dagger factory for MainViewModel that holds six providers. Each get() call draws one value from
 * every provider and builds a new view model from them.
 */
package ui.main.helpers;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.apr.ui.main.MainViewModel;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineExceptionHandler;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
    public final Provider<AccountManager> accountManager;
    public final Provider<Application> application;
    public final Provider<CoroutineExceptionHandler> coroutineExceptionHandler;
    public final Provider<GlobalStateManager> globalStateManager;
    public final Provider<ServersRepository> serversRepository;
    public final Provider<VyprPreferences> vyprPreferences;

    /**
     * Providers arrive in the order application, global state manager, account manager,
     * preferences, servers repository, exception handler. get() passes their values to
     * MainViewModel in that same order, so a change to either list has to be mirrored in the
     * other.
     */
    public MainViewModel_Factory(Provider<Application> applicationProvider, Provider<GlobalStateManager> globalStateManagerProvider, Provider<AccountManager> accountManagerProvider, Provider<VyprPreferences> vyprPreferencesProvider, Provider<ServersRepository> serversRepositoryProvider, Provider<CoroutineExceptionHandler> coroutineExceptionHandlerProvider) {
        this.application = applicationProvider;
        this.globalStateManager = globalStateManagerProvider;
        this.accountManager = accountManagerProvider;
        this.vyprPreferences = vyprPreferencesProvider;
        this.serversRepository = serversRepositoryProvider;
        this.coroutineExceptionHandler = coroutineExceptionHandlerProvider;
    }

    @Override
    public MainViewModel get() {
        // Nothing is cached in this factory; whether a provider hands back the same instance each
        // time depends on how that provider was bound.
        return new MainViewModel(this.application.get(), this.globalStateManager.get(), this.accountManager.get(), this.vyprPreferences.get(), this.serversRepository.get(), this.coroutineExceptionHandler.get());
    }
}
