package app.ui.login;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;

/**
 * Factory for creating a [LoginViewModel] from an [Application] and an [AccountManager].
 */
public final class LoginViewModelFactory implements dagger.internal.Factory {

    //region Properties

    public final javax.inject.Provider<Application> applicationProvider;

    public final javax.inject.Provider<AccountManager> accountManagerProvider;

    //endregion

    //region Lifecycle & Setup

    public LoginViewModelFactory(javax.inject.Provider<Application> applicationProvider,
                                 javax.inject.Provider<AccountManager> accountManagerProvider) {
        // Providers are kept as given and resolved only in get().
        this.applicationProvider = applicationProvider;
        this.accountManagerProvider = accountManagerProvider;
    }

    //endregion

    //region Methods

    @Override
    public Object get() {
        // Builds a new LoginViewModel on each call from the two provider values.
        return new LoginViewModel(applicationProvider.get(), accountManagerProvider.get());
    }

    //endregion
}
