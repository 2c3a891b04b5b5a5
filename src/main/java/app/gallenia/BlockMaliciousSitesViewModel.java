/*
 * Holds the preferences store, a global state manager and the account manager for an Android view
 * model bound to the application. The constructor passes the application to the superclass first,
 * then rejects any null argument before assigning, so all three fields are non-null in every built
 * instance. The class adds no behavior beyond holding these references.
 */
package app.gallenia;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.AndroidViewModel;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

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
        // Intrinsics.checkNotNullParameter may throw; if not, throw null does, so a null argument
        // never reaches the field assignments.
        if (application == null) {
            Intrinsics.checkNotNullParameter(null, "application");
            throw null;
        }
        if (vyprPreferences == null) {
            Intrinsics.checkNotNullParameter(null, "vyprPreferences");
            throw null;
        }
        if (globalStateManager == null) {
            Intrinsics.checkNotNullParameter(null, "globalStateManager");
            throw null;
        }
        if (accountManager == null) {
            Intrinsics.checkNotNullParameter(null, "accountManager");
            throw null;
        }

        // The fields are final and set once here; nothing in this class reassigns them.
        this.vyprPreferences = vyprPreferences;
        this.globalStateManager = globalStateManager;
        this.accountManager = accountManager;
    }

}
