package app.ui.resetpassword;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.common.AccountManager;

public final class ResetPasswordViewModel extends androidx.lifecycle.AndroidViewModel {
    public final AccountManager accountManager;

    public ResetPasswordViewModel(Application application, AccountManager accountManager) {
        super(application);
        // Both arguments are checked before the account manager is stored, and a null aborts
        // construction.
        if (application == null) {
            Intrinsics.checkNotNullParameter(null, "application");
            throw null;
        }
        if (accountManager == null) {
            Intrinsics.checkNotNullParameter(null, "accountManager");
            throw null;
        }
        this.accountManager = accountManager;
    }
}
