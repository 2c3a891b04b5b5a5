/*
 * Dagger factory that builds a new PlansViewModel on every get() call, drawing one value from each
 * of its four providers.
 */
package ui.plans.helpers;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.ui.plans.PlansViewModel;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;
import com.rallerex.vyprvpn.repository.repositories.NetworkRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PlansViewModel_Factory implements Factory<PlansViewModel> {
    public final Provider<AccountManager> accountManagerProvider;
    public final Provider<Application> applicationProvider;
    public final Provider<NetworkRepository> networkRepositoryProvider;
    public final Provider<VyprPreferences> vyprPreferencesProvider;

    /**
     * Providers arrive in the order application, preferences, account manager, network repository.
     * get() passes their values to PlansViewModel in that same order, so reordering one list means
     * reordering the other.
     */
    public PlansViewModel_Factory(Provider<Application> applicationProvider, Provider<VyprPreferences> vyprPreferencesProvider, Provider<AccountManager> accountManagerProvider, Provider<NetworkRepository> networkRepositoryProvider) {
        this.applicationProvider = applicationProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.networkRepositoryProvider = networkRepositoryProvider;
    }

    @Override
    public PlansViewModel get() {
        // Each provider is asked once per call, from left to right, and nothing is kept between
        // calls.
        return new PlansViewModel(this.applicationProvider.get(), this.vyprPreferencesProvider.get(), this.accountManagerProvider.get(), this.networkRepositoryProvider.get());
    }
}
