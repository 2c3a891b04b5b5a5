/*
 * Builds a new ChooseTrustedNetworkViewModel on each get() call from an application provider and a
 * WifiNetworkDao provider. The field preferencesProvider holds the WifiNetworkDao provider. get()
 * passes that provider's value as the view model's second argument.
 */
package app.ui.trustednetwork;

import android.app.Application;

import com.rallerex.vyprvpn.apr.ui.choosetrustednetwork.ChooseTrustedNetworkViewModel;

import app.database.dao.WifiNetworkDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChooseTrustedNetworkViewModelFactory implements Factory {
    public ChooseTrustedNetworkViewModelFactory(
            Provider<Application> applicationProvider,
            Provider<WifiNetworkDao> preferencesProvider) {
        this.applicationProvider = applicationProvider;
        this.preferencesProvider = preferencesProvider;
    }

    @Override
    public Object get() {
        Application application = this.applicationProvider.get();
        WifiNetworkDao preferences = preferencesProvider.get();
        return new ChooseTrustedNetworkViewModel(application, preferences);
    }

    public final Provider<Application> applicationProvider;
    public final Provider<WifiNetworkDao> preferencesProvider;
}
