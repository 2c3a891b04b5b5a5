package app.ui.resetpassword;

import android.app.Application;

import app.internal.support.g;

import com.rallerex.vyprvpn.apr.common.AccountManager;

public final class ResetPasswordViewModel extends w.q.a {
    public final AccountManager accountManager;

    public ResetPasswordViewModel(Application application, AccountManager accountManager) {
        super(application);
        // Both arguments are checked before the account manager is stored, and a null aborts
        // construction.
        if (application == null) {
            g.f("application");
            throw null;
        }
        if (accountManager == null) {
            g.f("accountManager");
            throw null;
        }
        this.accountManager = accountManager;
    }
}
