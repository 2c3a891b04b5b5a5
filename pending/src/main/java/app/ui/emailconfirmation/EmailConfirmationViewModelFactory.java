package app.ui.emailconfirmation;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

/**
 * Factory for creating [EmailConfirmationViewModel].
 */
public final class EmailConfirmationViewModelFactory implements y.d.c {

    //region Properties

    public final b0.a.a<Application> applicationProvider;

    public final b0.a.a<AccountManager> accountManagerProvider;

    public final b0.a.a<VyprPreferences> vyprPreferencesProvider;

    public final b0.a.a<GlobalStateManager> globalStateManagerProvider;

    //endregion

    //region Lifecycle & Setup

    public EmailConfirmationViewModelFactory(b0.a.a<Application> applicationProvider,
                                             b0.a.a<AccountManager> accountManagerProvider,
                                             b0.a.a<VyprPreferences> vyprPreferencesProvider,
                                             b0.a.a<GlobalStateManager> globalStateManagerProvider) {
        // Providers are stored unresolved. Their values are read only when get() is called.
        this.applicationProvider = applicationProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.globalStateManagerProvider = globalStateManagerProvider;
    }

    //endregion

    //region Methods


    @Override
    public Object get() {
        // Each call builds a new view model. The four provider values are passed in constructor
        // order: application, account manager, preferences, global state manager.
        return new EmailConfirmationViewModel(applicationProvider.get(),
                accountManagerProvider.get(),
                vyprPreferencesProvider.get(),
                globalStateManagerProvider.get());
    }

    //endregion
}
