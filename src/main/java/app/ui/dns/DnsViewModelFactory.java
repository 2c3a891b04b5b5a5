/*
 * Builds a new DnsViewModel each time get() is called, pulling the Application, VyprPreferences
 * and GlobalStateManager from injected providers. The constructor only stores the providers, so
 * nothing is resolved until get() runs.
 */
package app.ui.dns;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

/**
 * Factory for creating [DnsViewModel].
 */
public final class DnsViewModelFactory implements dagger.internal.Factory {

    //region Properties

    public final javax.inject.Provider<Application> applicationProvider;

    public final javax.inject.Provider<VyprPreferences> vyprPreferencesProvider;

    public final javax.inject.Provider<GlobalStateManager> globalStateManagerProvider;

    //endregion

    //region Lifecycle & Setup

    public DnsViewModelFactory(javax.inject.Provider<Application> applicationProvider,
                               javax.inject.Provider<VyprPreferences> vyprPreferencesProvider,
                               javax.inject.Provider<GlobalStateManager> globalStateManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.globalStateManagerProvider = globalStateManagerProvider;
    }

    //endregion

    //region Methods

    @Override
    public Object get() {
        // Provider results must follow the DnsViewModel constructor's parameter order. Each call
        // asks every provider again, so the view model is always new, while whether its
        // dependencies are shared is up to the providers.
        return new DnsViewModel(applicationProvider.get(), vyprPreferencesProvider.get(),
                globalStateManagerProvider.get());
    }

    //endregion
}
