/*
 * Builds a StateMachine from six dependencies: global state, preferences, account manager, servers
 * repository, Wi-Fi network DAO and a coroutine exception handler. Unlike the repository
 * providers, it guards on a ModuleHolder rather than a RepositoryModule, but follows the same
 * pattern of fetching every dependency and then constructing a new object. Its servers repository
 * comes from ServersRepositoryProvider, so the whole chain from tumbler hosts through network and
 * servers repositories is resolved whenever the injected providers create fresh instances.
 */
package app.di;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.apr.service.businesslogic.StateMachine;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

import app.database.dao.WifiNetworkDao;
import dagger.internal.Preconditions;
import dagger.internal.Factory;
import javax.inject.Provider;
import kotlinx.coroutines.CoroutineExceptionHandler;

public final class StateMachineProvider implements Factory {
    /**
     * Used only as a null guard in get(); none of its members are called here.
     */
    public final ModuleHolder moduleHolder;
    public final Provider<GlobalStateManager> globalStateManagerProvider;
    public final Provider<VyprPreferences> vyprPreferencesProvider;
    public final Provider<AccountManager> accountManagerProvider;
    public final Provider<ServersRepository> serversRepositoryProvider;
    public final Provider<WifiNetworkDao> wifiNetworkDaoProvider;
    public final Provider<CoroutineExceptionHandler> coroutineExceptionHandlerProvider;

    /**
     * Each provider is stored as given; the component decides whether they return shared or fresh
     * instances.
     */
    public StateMachineProvider(ModuleHolder moduleHolder, Provider<GlobalStateManager> globalStateManagerProvider, Provider<VyprPreferences> vyprPreferencesProvider, Provider<AccountManager> accountManagerProvider, Provider<ServersRepository> serversRepositoryProvider, Provider<WifiNetworkDao> wifiNetworkDaoProvider, Provider<CoroutineExceptionHandler> coroutineExceptionHandlerProvider) {
        this.moduleHolder = moduleHolder;
        this.globalStateManagerProvider = globalStateManagerProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.serversRepositoryProvider = serversRepositoryProvider;
        this.wifiNetworkDaoProvider = wifiNetworkDaoProvider;
        this.coroutineExceptionHandlerProvider = coroutineExceptionHandlerProvider;
    }

    @Override
    public Object get() {
        ModuleHolder moduleHolder = this.moduleHolder;
        // All six providers are queried before the null check, so each of them runs even when
        // get() ends in the throw.
        GlobalStateManager globalStateManager = this.globalStateManagerProvider.get();
        VyprPreferences vyprPreferences = this.vyprPreferencesProvider.get();
        AccountManager accountManager = this.accountManagerProvider.get();
        ServersRepository serversRepository = this.serversRepositoryProvider.get();
        WifiNetworkDao wifiNetworkDao = this.wifiNetworkDaoProvider.get();
        CoroutineExceptionHandler coroutineExceptionHandler = this.coroutineExceptionHandlerProvider.get();
        if (moduleHolder != null) {
            // Argument order must match the StateMachine constructor exactly; the coroutine
            // exception handler is last.
            StateMachine stateMachine = new StateMachine(globalStateManager, vyprPreferences, accountManager, serversRepository, wifiNetworkDao, coroutineExceptionHandler);
            Preconditions.checkNotNull(stateMachine, "Cannot return null from a non-@Nullable @Provides method");
            return stateMachine;
        }
        // Reached only when moduleHolder is null; throwing null raises a NullPointerException.
        throw null;
    }
}
