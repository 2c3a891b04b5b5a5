/*
 * Holds the per-app repository and the global state manager for an Android view model bound to the
 * application. The constructor passes the application to the superclass, then checks each argument
 * for null in order, application first, so a failure names the first null parameter. The two
 * fields are assigned only after all checks pass.
 */
package app.vpn.behavior;

import android.app.Application;

import kotlin.jvm.internal.Intrinsics;

import androidx.lifecycle.AndroidViewModel;

import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository;

public final class VpnBehaviorViewModel extends AndroidViewModel {

    public final PerAppRepository perAppRepository;
    public final GlobalStateManager globalStateManager;

    public VpnBehaviorViewModel(
            Application application,
            PerAppRepository perAppRepository,
            GlobalStateManager globalStateManager
    ) {
        super(application);

        // If Intrinsics.checkNotNullParameter returns, throw null still raises a
        // NullPointerException, so construction with a null argument always fails.
        if (application == null) {
            Intrinsics.checkNotNullParameter(null, "application");
            throw null;
        }
        if (perAppRepository == null) {
            Intrinsics.checkNotNullParameter(null, "perAppRepository");
            throw null;
        }
        if (globalStateManager == null) {
            Intrinsics.checkNotNullParameter(null, "globalStateManager");
            throw null;
        }

        // Both fields are final and set only here.
        this.perAppRepository = perAppRepository;
        this.globalStateManager = globalStateManager;
    }

}
