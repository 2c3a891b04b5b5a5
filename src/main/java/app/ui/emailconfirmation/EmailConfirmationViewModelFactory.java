/*
 * Creates a fresh EmailConfirmationViewModel on every get() call from four injected providers:
 * Application, AccountManager, VyprPreferences and GlobalStateManager. The constructor only keeps
 * the providers, and get() is the only place they are read.
 */
package app.ui.emailconfirmation;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

/**
 * Factory for creating [EmailConfirmationViewModel].
 */
public final class EmailConfirmationViewModelFactory implements dagger.internal.Factory {

    //region Properties

    public final javax.inject.Provider<Application> applicationProvider;

    public final javax.inject.Provider<AccountManager> accountManagerProvider;

    public final javax.inject.Provider<VyprPreferences> vyprPreferencesProvider;

    public final javax.inject.Provider<GlobalStateManager> globalStateManagerProvider;

    //endregion

    //region Lifecycle & Setup

    public EmailConfirmationViewModelFactory(javax.inject.Provider<Application> applicationProvider,
                                             javax.inject.Provider<AccountManager> accountManagerProvider,
                                             javax.inject.Provider<VyprPreferences> vyprPreferencesProvider,
                                             javax.inject.Provider<GlobalStateManager> globalStateManagerProvider) {
        // The providers are kept unresolved so that each get() asks them afresh instead of reusing
        // values captured at construction.
        this.applicationProvider = applicationProvider;
        this.accountManagerProvider = accountManagerProvider;
        this.vyprPreferencesProvider = vyprPreferencesProvider;
        this.globalStateManagerProvider = globalStateManagerProvider;
    }

    //endregion

    //region Methods


    @Override
    public Object get() {
        // Arguments follow the view model constructor's order. That constructor throws a
        // NullPointerException if any provider yields null, so a broken binding fails here rather
        // than later on the screen.
        return new EmailConfirmationViewModel(applicationProvider.get(),
                accountManagerProvider.get(),
                vyprPreferencesProvider.get(),
                globalStateManagerProvider.get());
    }

    //endregion
}
