package app.ui.publicwifi;

import android.app.Application;

import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import app.database.dao.WifiNetworkDao;

/**
 * Each get() builds a new PublicWifiViewModel from the current provider values. A null from any
 * provider fails in the view model's constructor checks.
 */
public final class PublicWifiViewModelFactory implements y.d.c {
    public final b0.a.a<Application> applicationProvider;
    public final b0.a.a<VyprPreferences> vyprPreferencesProvider;
    public final b0.a.a<WifiNetworkDao> wifiNetworkDaoProvider;

    public PublicWifiViewModelFactory(b0.a.a<Application> applicationProvider, b0.a.a<VyprPreferences> vyprPreferencesProvider, b0.a.a<WifiNetworkDao> wifiNetworkDaoProvider) {
        this.applicationProvider = applicationProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.wifiNetworkDaoProvider = wifiNetworkDaoProvider;
    }

    @Override
    public Object get() {
        return new PublicWifiViewModel(this.applicationProvider.get(), this.vyprPreferencesProvider.get(), this.wifiNetworkDaoProvider.get());
    }
}
