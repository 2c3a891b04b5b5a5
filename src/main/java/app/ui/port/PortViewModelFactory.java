/*
 * Builds PortViewModel instances for Dagger. It keeps one Provider for each constructor
 * dependency. On every get call it pulls a value from each provider and hands them to a new view
 * model, so nothing is cached between calls.
 */
package app.ui.port;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

public final class PortViewModelFactory implements dagger.internal.Factory {

    /**
     * The fields hold providers rather than resolved values, so dependencies are fetched when a
     * view model is created, not when the factory is built.
     */
    public final javax.inject.Provider<Application> applicationProvider;
    public final javax.inject.Provider<VyprPreferences> preferencesProvider;
    public final javax.inject.Provider<AccountManager> accountManagerProvider;
    public final javax.inject.Provider<GlobalStateManager> globalStateManagerProvider;

    public PortViewModelFactory(javax.inject.Provider<Application> applicationProvider,
                                        javax.inject.Provider<VyprPreferences> preferencesProvider,
                                        javax.inject.Provider<AccountManager> accountManagerProvider,
                                        javax.inject.Provider<GlobalStateManager> globalStateManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.preferencesProvider = preferencesProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.globalStateManagerProvider = globalStateManagerProvider;
    }

    /**
     * The return type is Object because the raw Factory interface is used. The value is always a
     * new PortViewModel, and a null from any provider makes its constructor throw.
     */
    @Override
    public Object get() {
        PortViewModel viewModel = new PortViewModel(applicationProvider.get(),
                                          preferencesProvider.get(),
                                          accountManagerProvider.get(),
                                          globalStateManagerProvider.get());
        return viewModel;
    }
}
