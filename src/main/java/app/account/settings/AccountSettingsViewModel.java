/*
 * Holds the preferences store and the account manager for an Android view model bound to the
 * application. The constructor passes the application to the superclass first, then rejects any
 * null argument before assigning, so both fields are non-null in every built instance.
 */
package app.account.settings;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.AndroidViewModel;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

public final class AccountSettingsViewModel extends AndroidViewModel {

	public final VyprPreferences vyprPreferences;
	public final AccountManager accountManager;

	public AccountSettingsViewModel(Application application,
	                                VyprPreferences vyprPreferences,
	                                AccountManager accountManager) {
		super(application);
		// Each check stops construction on null: checkNotNullParameter throws, and if it returned,
		// throw null would raise a NullPointerException.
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

		this.vyprPreferences = vyprPreferences;
		this.accountManager = accountManager;
	}

}
