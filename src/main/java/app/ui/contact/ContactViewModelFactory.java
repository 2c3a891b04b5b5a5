/*
 * Builds a new ContactViewModel on each get() call from seven injected providers. They supply the
 * application, the preferences store, the connection logger, the account manager, and the servers,
 * network and tumbler-hosts repositories. The constructor only stores the providers, and none is
 * asked for a value until get() runs. Each get() asks every provider once before constructing the
 * view model.
 */
package app.ui.contact;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.log.ConnectionLogger;
import com.rallerex.vyprvpn.apr.ui.contact.ContactViewModel;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;
import com.rallerex.vyprvpn.repository.repositories.TumblerHostsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactViewModelFactory implements Factory {
    public ContactViewModelFactory(
            Provider<Application> applicationProvider,
            Provider<VyprPreferences> preferencesProvider,
            Provider<ConnectionLogger> loggerProvider,
            Provider<AccountManager> accountManagerProvider,
            Provider<ServersRepository> serversRepositoryProvider,
            Provider<NetworkRepository> repositoryProvider,
            Provider<TumblerHostsRepository> tumblerHostsRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.preferencesProvider = preferencesProvider;
        this.loggerProvider = loggerProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.serversRepositoryProvider = serversRepositoryProvider;
        // The constructor parameter repositoryProvider is the NetworkRepository provider and is
        // stored under the field name networkRepositoryProvider, which get() reads.
        this.networkRepositoryProvider = repositoryProvider;
        this.tumblerHostsRepositoryProvider = tumblerHostsRepositoryProvider;
    }

    @Override
    public Object get() {
        // Providers are read in the ContactViewModel constructor order. serversRepository
        // comes before networkRepository, so keep the two lists aligned when adding a dependency.
        Application application = applicationProvider.get();
        VyprPreferences preferences = preferencesProvider.get();
        ConnectionLogger logger = loggerProvider.get();
        AccountManager accountManager = accountManagerProvider.get();
        ServersRepository serversRepository = serversRepositoryProvider.get();
        NetworkRepository networkRepository = networkRepositoryProvider.get();
        TumblerHostsRepository tumbler = tumblerHostsRepositoryProvider.get();
        // If any provider throws, construction stops and that call returns no view model.
        return new ContactViewModel(application, preferences, logger, accountManager, serversRepository, networkRepository, tumbler);
    }

    /**
     * The providers are final and set once by the constructor, so a factory instance feeds the
     * same sources into every view model it builds.
     */
    public final Provider<Application> applicationProvider;
    public final Provider<VyprPreferences> preferencesProvider;
    public final Provider<ConnectionLogger> loggerProvider;
    public final Provider<AccountManager> accountManagerProvider;
    public final Provider<ServersRepository> serversRepositoryProvider;
    public final Provider<NetworkRepository> networkRepositoryProvider;
    public final Provider<TumblerHostsRepository> tumblerHostsRepositoryProvider;
}
