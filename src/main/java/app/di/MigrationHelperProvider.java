/*
 * Assembles a MigrationHelper from the Application, the tumbler-hosts, servers and per-app
 * repositories and the Wi-Fi network DAO, each pulled from its own provider. Every get() asks all
 * five providers again and then constructs a new helper. Whether the repositories are shared
 * instances depends on how those providers are bound, not on this class. The helper therefore sits
 * at the end of a chain: tumbler hosts feed the network repository, which feeds the servers
 * repository used here.
 */
package app.di;

import android.app.Application;

import com.rallerex.vyprvpn.apr.migration.MigrationHelper;
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository;

import app.database.dao.WifiNetworkDao;
import dagger.internal.Preconditions;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class MigrationHelperProvider implements Factory {
    /**
     * Serves only as a null guard; no method of the module is called.
     */
    public final RepositoryModule module;
    public final Provider<Application> applicationProvider;
    public final Provider<TumblerHostsRepository> tumblerHostsRepositoryProvider;
    public final Provider<ServersRepository> serversRepositoryProvider;
    public final Provider<PerAppRepository> perAppRepositoryProvider;
    public final Provider<WifiNetworkDao> wifiNetworkDaoProvider;

    /**
     * Argument order must match the field order the component passes in; the constructor stores
     * each reference unchanged.
     */
    public MigrationHelperProvider(RepositoryModule module, Provider<Application> applicationProvider, Provider<TumblerHostsRepository> tumblerHostsRepositoryProvider, Provider<ServersRepository> serversRepositoryProvider, Provider<PerAppRepository> perAppRepositoryProvider, Provider<WifiNetworkDao> wifiNetworkDaoProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.tumblerHostsRepositoryProvider = tumblerHostsRepositoryProvider;
        this.serversRepositoryProvider = serversRepositoryProvider;
        this.perAppRepositoryProvider = perAppRepositoryProvider;
        this.wifiNetworkDaoProvider = wifiNetworkDaoProvider;
    }

    @Override
    public Object get() {
        RepositoryModule module = this.module;
        // All five dependencies are resolved before the module check, so their providers run even
        // when get() then throws.
        Application application = this.applicationProvider.get();
        TumblerHostsRepository tumblerHostsRepository = this.tumblerHostsRepositoryProvider.get();
        ServersRepository serversRepository = this.serversRepositoryProvider.get();
        PerAppRepository perAppRepository = this.perAppRepositoryProvider.get();
        WifiNetworkDao wifiNetworkDao = this.wifiNetworkDaoProvider.get();
        if (module != null) {
            // Argument order here must match the MigrationHelper constructor: application, tumbler
            // hosts, servers, per-app, then the Wi-Fi DAO.
            MigrationHelper migrationHelper = new MigrationHelper(application, tumblerHostsRepository, serversRepository, perAppRepository, wifiNetworkDao);
            Preconditions.checkNotNull(migrationHelper, "Cannot return null from a non-@Nullable @Provides method");
            return migrationHelper;
        }
        // Reached only when module is null; throwing null raises a NullPointerException.
        throw null;
    }
}
