/*
 * Builds a new ServerViewModel on every get call from four injected providers: application,
 * servers repository, preferences and account manager. The fields are declared alphabetically, but
 * get passes the values in the view model constructor's order, so any change to that constructor's
 * parameters must be matched here.
 */
package app.ui.server;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.ui.server.ServerViewModel;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.ServersRepository;

public final class ServerViewModelFactory implements dagger.internal.Factory {
    public final javax.inject.Provider<AccountManager> accountManagerProvider;
    public final javax.inject.Provider<Application> applicationProvider;
    public final javax.inject.Provider<ServersRepository> serversRepositoryProvider;
    public final javax.inject.Provider<VyprPreferences> vyprPreferencesProvider;

    public ServerViewModelFactory(javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<ServersRepository> serversRepositoryProvider, javax.inject.Provider<VyprPreferences> vyprPreferencesProvider, javax.inject.Provider<AccountManager> accountManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.serversRepositoryProvider = serversRepositoryProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.accountManagerProvider = accountManagerProvider;
    }

    @Override
    public Object get() {
        // Each provider is queried on every call, in constructor argument order.
        return new ServerViewModel(this.applicationProvider.get(), this.serversRepositoryProvider.get(), this.vyprPreferencesProvider.get(), this.accountManagerProvider.get());
    }
}
