package app.gallenia;

import android.app.Application;

import app.internal.support.g;

import androidx.lifecycle.AndroidViewModel;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

/**
 * Holds preferences, global state and account manager; all four constructor arguments are required
 * non-null.
 */
public final class BlockMaliciousSitesViewModel extends AndroidViewModel {

    public final VyprPreferences vyprPreferences;
    public final GlobalStateManager globalStateManager;
    public final AccountManager accountManager;

    public BlockMaliciousSitesViewModel(
            Application application,
            VyprPreferences vyprPreferences,
            GlobalStateManager globalStateManager,
            AccountManager accountManager
    ) {
        super(application);
        // g.f may throw; if not, throw null does, so a null argument never reaches the field
        // assignments.
        if (application == null) {
            g.f("application");
            throw null;
        }
        if (vyprPreferences == null) {
            g.f("vyprPreferences");
            throw null;
        }
        if (globalStateManager == null) {
            g.f("globalStateManager");
            throw null;
        }
        if (accountManager == null) {
            g.f("accountManager");
            throw null;
        }

        this.vyprPreferences = vyprPreferences;
        this.globalStateManager = globalStateManager;
        this.accountManager = accountManager;
    }

}
