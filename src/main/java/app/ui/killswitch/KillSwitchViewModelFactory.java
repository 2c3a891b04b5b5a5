/*
 * Produces a new KillSwitchViewModel on every get() call from four injected providers. The
 * constructor only stores them, and they are resolved each time a view model is built.
 */
package app.ui.killswitch;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

/**
 * Factory for creating [KillSwitchViewModel].
 */
public final class KillSwitchViewModelFactory implements dagger.internal.Factory {

    //region Properties

    public final javax.inject.Provider<Application> applicationProvider;

    public final javax.inject.Provider<VyprPreferences> vyprPreferencesProvider;

    public final javax.inject.Provider<GlobalStateManager> globalStateManagerProvider;

    public final javax.inject.Provider<AccountManager> accountManagerProvider;

    //endregion

    //region Lifecycle & Setup

    public KillSwitchViewModelFactory(javax.inject.Provider<Application> applicationProvider,
                                      javax.inject.Provider<VyprPreferences> vyprPreferencesProvider,
                                      javax.inject.Provider<GlobalStateManager> globalStateManagerProvider,
                                      javax.inject.Provider<AccountManager> accountManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.globalStateManagerProvider = globalStateManagerProvider;
        this.accountManagerProvider = accountManagerProvider;
    }

    //endregion

    //region Methods

    @Override
    public Object get() {
        // The order here is application, preferences, global state manager, account manager, which
        // differs from the e-mail confirmation factory's order. Arguments must follow the
        // KillSwitchViewModel constructor, and that constructor throws if any provider yields
        // null.
        return new KillSwitchViewModel(applicationProvider.get(),
                vyprPreferencesProvider.get(),
                globalStateManagerProvider.get(),
                accountManagerProvider.get());
    }

    //endregion
}
