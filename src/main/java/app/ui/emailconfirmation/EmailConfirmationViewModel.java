package app.ui.emailconfirmation;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

/**
 * ViewModel for Email Confirmation page.
 */
public final class EmailConfirmationViewModel extends androidx.lifecycle.AndroidViewModel {

    //region Properties

    public final AccountManager accountManager;

    public final VyprPreferences vyprPreferences;

    //endregion

    //region Lifecycle & Setup

    public EmailConfirmationViewModel(Application application,
                                      AccountManager accountManager,
                                      VyprPreferences vyprPreferences,
                                      GlobalStateManager globalStateManager) {

        super(application);

        // Each dependency is checked for null before any field is assigned.
        if (accountManager == null) {
            Intrinsics.checkNotNullParameter(null, "accountManager");
        }

        if (vyprPreferences == null) {
            Intrinsics.checkNotNullParameter(null, "vyprPreferences");
        }

        if (globalStateManager == null) {
            Intrinsics.checkNotNullParameter(null, "globalStateManager");
        }

        this.accountManager = accountManager;

        this.vyprPreferences = vyprPreferences;
    }

    //endregion

    //region Methods

    public String getTemporaryEmail() {
        // Reads the email stored under TEMPORARY_EMAIL.
        String temporaryEmail = vyprPreferences.getString(VyprPreferences.Key.TEMPORARY_EMAIL);
        // A missing value becomes an empty string, so callers never get null from this method.
        return temporaryEmail == null ? "" : temporaryEmail;
    }

    /**
     * Logs the confirmed user in with the credentials kept while the e-mail was unconfirmed; the
     * result arrives in AccountManager.loginResult.
     */
    public void loginThisUser() {
        // The log-in screen shown again after this one reads the new log-in, not the earlier "need_confirmation".
        accountManager.getLoginResult().setValue(new app.common.Resource<>(com.rallerex.vyprvpn.apr.common.Status.LOADING, null, null, null));
        accountManager.loginAsync(getTemporaryEmail(), vyprPreferences.readDecryptedPassword(true), true, false, false);
    }

    //endregion
}
