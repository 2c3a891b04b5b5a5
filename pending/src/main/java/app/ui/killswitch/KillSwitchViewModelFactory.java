package app.ui.killswitch;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

/**
 * Factory for creating [KillSwitchViewModel].
 */
public final class KillSwitchViewModelFactory implements y.d.c {

    //region Properties

    public final b0.a.a<Application> applicationProvider;

    public final b0.a.a<VyprPreferences> vyprPreferencesProvider;

    public final b0.a.a<GlobalStateManager> globalStateManagerProvider;

    public final b0.a.a<AccountManager> accountManagerProvider;

    //endregion

    //region Lifecycle & Setup

    public KillSwitchViewModelFactory(b0.a.a<Application> applicationProvider,
                                      b0.a.a<VyprPreferences> vyprPreferencesProvider,
                                      b0.a.a<GlobalStateManager> globalStateManagerProvider,
                                      b0.a.a<AccountManager> accountManagerProvider) {
        // Providers are kept as given. Nothing is resolved until get() is called.
        this.applicationProvider = applicationProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.globalStateManagerProvider = globalStateManagerProvider;
        this.accountManagerProvider = accountManagerProvider;
    }

    //endregion

    //region Methods

    @Override
    public Object get() {
        // Builds a new KillSwitchViewModel per call. The account manager comes last here to match
        // this constructor's order.
        return new KillSwitchViewModel(applicationProvider.get(),
                vyprPreferencesProvider.get(),
                globalStateManagerProvider.get(),
                accountManagerProvider.get());
    }

    //endregion
}
