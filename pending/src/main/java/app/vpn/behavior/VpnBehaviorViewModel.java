package app.vpn.behavior;

import android.app.Application;

import app.internal.support.g;

import androidx.lifecycle.AndroidViewModel;

import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.repositories.PerAppRepository;

/**
 * Holds the per-app repository and global state manager; all three constructor arguments must be
 * non-null.
 */
public final class VpnBehaviorViewModel extends AndroidViewModel {

    public final PerAppRepository perAppRepository;
    public final GlobalStateManager globalStateManager;

    public VpnBehaviorViewModel(
            Application application,
            PerAppRepository perAppRepository,
            GlobalStateManager globalStateManager
    ) {
        super(application);

        // If g.f returns, throw null still raises a NullPointerException, so construction with a
        // null argument always fails.
        if (application == null) {
            g.f("application");
            throw null;
        }
        if (perAppRepository == null) {
            g.f("perAppRepository");
            throw null;
        }
        if (globalStateManager == null) {
            g.f("globalStateManager");
            throw null;
        }

        this.perAppRepository = perAppRepository;
        this.globalStateManager = globalStateManager;
    }

}
