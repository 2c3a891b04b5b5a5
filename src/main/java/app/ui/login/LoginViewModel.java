/*
 * Serves the login screen. It starts account creation through AccountManager and returns that
 * manager's live data, set to LOADING until the manager posts a result. The constructor rejects a
 * null manager and logs each creation through Timber.
 */
package app.ui.login;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.common.AccountManager;

public final class LoginViewModel extends androidx.lifecycle.AndroidViewModel {
    public final AccountManager accountManager;

    public LoginViewModel(Application application, AccountManager accountManager) {
        super(application);

        // Passing null to checkNotNullParameter always throws, so the view model is never built
        // without a manager.
        if (accountManager == null) {
            Intrinsics.checkNotNullParameter(null, "accountManager");
        }

        this.accountManager = accountManager;

        timber.log.Timber.d("Initializing loginviewmodel");
    }

    /**
     * Creates the account. The returned live data holds LOADING first, then the result that
     * AccountManager posts.
     */
    public androidx.lifecycle.LiveData<app.common.Resource<String>> createAccount(String email, String password) {
        androidx.lifecycle.MutableLiveData<app.common.Resource<String>> result = accountManager.getCreateAccountLiveData();
        // LOADING is set before the async call, so observers see the loading state before any
        // result can arrive. setValue is LiveData's main-thread setter, so this method has to be
        // called on the main thread.
        result.setValue(new app.common.Resource<>(com.rallerex.vyprvpn.apr.common.Status.LOADING, null, null, null));
        accountManager.createAccountAsync(email, password);
        // The returned object is the manager's own live data, so every caller observes the same
        // instance and sees results from any createAccount call.
        return result;
    }

    public void handleCrashTrigger(String crashName, String crashTime) {
         if (Intrinsics.areEqual(crashName, "CrashM3")) {
            // The result of this comparison is not used.
            Intrinsics.areEqual(crashTime, "now");
        }
    }
}
