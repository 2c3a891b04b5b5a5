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

    /**
     * Asks for the password reset mail. The returned live data holds LOADING first, then the
     * result that AccountManager posts, so a result of an earlier request is not taken for this one.
     */
    public androidx.lifecycle.LiveData<app.common.Resource<okhttp3.ResponseBody>> resetPassword(String email) {
        androidx.lifecycle.MutableLiveData<app.common.Resource<okhttp3.ResponseBody>> result = accountManager.getResetPasswordResult();
        result.setValue(new app.common.Resource<>(com.rallerex.vyprvpn.apr.common.Status.LOADING, null, null, null));
        accountManager.resetPassword(email);
        return result;
    }
}
