package app.account.settings;

import android.app.Application;

import app.internal.support.g;

import androidx.lifecycle.AndroidViewModel;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

/**
 * Holds the preferences and the account manager.
 */
public final class AccountSettingsViewModel extends AndroidViewModel {

	public final VyprPreferences vyprPreferences;
	public final AccountManager accountManager;

	public AccountSettingsViewModel(Application application,
	                                VyprPreferences vyprPreferences,
	                                AccountManager accountManager) {
		super(application);
		// Each null check ends in throw null, so no instance exists with a null field.
		if (application == null) {
			g.f("application");
			throw null;
		}
		if (vyprPreferences == null) {
			g.f("vyprPreferences");
			throw null;
		}
		if (accountManager == null) {
			g.f("accountManager");
			throw null;
		}

		this.vyprPreferences = vyprPreferences;
		this.accountManager = accountManager;
	}

}
