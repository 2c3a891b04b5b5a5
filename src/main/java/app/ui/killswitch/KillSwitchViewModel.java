/*
 * Applies the user's kill switch choice. It saves the flag in VyprPreferences, then uses the
 * application singleton's business logic either to activate the kill switch through its analytics
 * object or to send a deactivation event to that object's state machine. The constructor rejects
 * null dependencies before storing the three collaborators.
 */
package app.ui.killswitch;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.VpnApplication;
import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.apr.service.businesslogic.StateMachine;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

/**
 * ViewModel for Kill Switch settings.
 */
public final class KillSwitchViewModel extends AndroidViewModel {

    //region Properties

    public final VyprPreferences vyprPreferences;

    public final GlobalStateManager globalStateManager;

    public final AccountManager accountManager;

    //endregion

    //region Lifecycle & Setup

    public KillSwitchViewModel(Application application,
                               VyprPreferences vyprPreferences,
                               GlobalStateManager globalStateManager,
                               AccountManager accountManager) {
        super(application);

        // Each check passes null to checkNotNullParameter, which throws, so construction ends
        // before any field is assigned.
        if (vyprPreferences == null) {
            Intrinsics.checkNotNullParameter(null, "vyprPreferences");
        }

        if (globalStateManager == null) {
            Intrinsics.checkNotNullParameter(null, "globalStateManager");
        }

        if (accountManager == null) {
            Intrinsics.checkNotNullParameter(null, "accountManager");
        }

        this.vyprPreferences = vyprPreferences;

        this.globalStateManager = globalStateManager;

        this.accountManager = accountManager;
    }

    //endregion

    //region Methods

    public void setKillSwitchEnabled(boolean enabled) {
        // Both branches store the flag first, so the saved value follows the argument even if the
        // business-logic call after it throws.
        vyprPreferences.setBoolean(VyprPreferences.Key.KILL_SWITCH_TURNED_ON.keyName, enabled);

        if (enabled) {
            // Turning on goes through the analytics object's activateKillSwitch call, reached from
            // the application instance.
            VpnApplication.InstanceHolder.getInstance()
                    .getBusinessLogic()
                    .getAnalytics()
                    .activateKillSwitch();
        } else {
            // Turning off goes through the analytics object's stateMachine field and sends
            // KILL_SWITCH_DEACTIVATE with false and null as the remaining arguments.
            VpnApplication.InstanceHolder.getInstance()
                    .getBusinessLogic()
                    .getAnalytics()
                    .stateMachine
                    .sendStateEvent(StateMachine.StateEvent.KILL_SWITCH_DEACTIVATE, false, null);
        }
    }

    //endregion
}
