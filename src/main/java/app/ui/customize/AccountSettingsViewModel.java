/*
 * View model for the account settings screen that holds the preferences store and the account
 * manager passed to it. The constructor rejects a null for any of its three parameters with a
 * NullPointerException naming that parameter. super(application) runs before these checks because
 * Java requires the superclass call first.
 */
package app.ui.customize;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

import kotlin.jvm.internal.Intrinsics;

public final class AccountSettingsViewModel extends AndroidViewModel {
    public AccountSettingsViewModel(Application application, VyprPreferences vyprPreferences, AccountManager accountManager) {
        super(application);

        if (application == null) {
            Intrinsics.checkNotNullParameter(null, "application");
            throw null;
        }

        if (vyprPreferences == null) {
            Intrinsics.checkNotNullParameter(null, "vyprPreferences");
            throw null;
        }

        if (accountManager == null) {
            Intrinsics.checkNotNullParameter(null, "accountManager");
            throw null;
        }

        // Both fields are final, so they are set here once and cannot be swapped later.
        this.vyprPreferences = vyprPreferences;
        this.accountManager = accountManager;
    }

    public final VyprPreferences vyprPreferences;

    public final AccountManager accountManager;
}
