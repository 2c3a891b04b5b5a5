/*
 * Creates a new PublicWifiViewModel on every get call from injected providers for the application,
 * preferences and wifi network DAO.
 */
package app.ui.publicwifi;

import android.app.Application;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import app.database.dao.WifiNetworkDao;

public final class PublicWifiViewModelFactory implements dagger.internal.Factory {
    public final javax.inject.Provider<Application> applicationProvider;
    public final javax.inject.Provider<VyprPreferences> vyprPreferencesProvider;
    public final javax.inject.Provider<WifiNetworkDao> wifiNetworkDaoProvider;

    public PublicWifiViewModelFactory(javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<VyprPreferences> vyprPreferencesProvider, javax.inject.Provider<WifiNetworkDao> wifiNetworkDaoProvider) {
        this.applicationProvider = applicationProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.wifiNetworkDaoProvider = wifiNetworkDaoProvider;
    }

    @Override
    public Object get() {
        // Each call builds a fresh view model, and so a fresh mapped observation of the DAO; the
        // write executor stays static and shared across all of them.
        return new PublicWifiViewModel(this.applicationProvider.get(), this.vyprPreferencesProvider.get(), this.wifiNetworkDaoProvider.get());
    }
}
