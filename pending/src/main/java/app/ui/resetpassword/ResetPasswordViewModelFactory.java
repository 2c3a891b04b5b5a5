package app.ui.resetpassword;

import android.app.Application;

import com.rallerex.vyprvpn.apr.common.AccountManager;

/**
 * The constructor takes application first, then account manager. Each get() builds a new view
 * model from the current provider values.
 */
public final class ResetPasswordViewModelFactory implements y.d.c {
    public final b0.a.a<AccountManager> accountManagerProvider;
    public final b0.a.a<Application> applicationProvider;

    public ResetPasswordViewModelFactory(b0.a.a<Application> applicationProvider, b0.a.a<AccountManager> accountManagerProvider) {
        this.applicationProvider = applicationProvider;
        this.accountManagerProvider = accountManagerProvider;
    }

    @Override
    public Object get() {
        return new ResetPasswordViewModel(this.applicationProvider.get(), this.accountManagerProvider.get());
    }
}
