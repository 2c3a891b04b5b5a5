/*
 * Creates a ResetPasswordViewModel from injected application and account manager providers on each
 * get call. The fields are declared in a different order from the parameters, but get passes the
 * application first, matching the view model's constructor.
 */
package app.ui.resetpassword;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;

public final class ResetPasswordViewModelFactory implements dagger.internal.Factory {
    public final javax.inject.Provider<AccountManager> accountManagerProvider;
    public final javax.inject.Provider<Application> applicationProvider;

    public ResetPasswordViewModelFactory(javax.inject.Provider<Application> applicationProvider, javax.inject.Provider<AccountManager> accountManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.accountManagerProvider = accountManagerProvider;
    }

    @Override
    public Object get() {
        return new ResetPasswordViewModel(this.applicationProvider.get(), this.accountManagerProvider.get());
    }
}
