/*
 * Gives the port screen its stored manual port and its allowed port range for a given protocol,
 * reading both from VyprPreferences. While AccountManager reports the account as not ready, the
 * range comes from fixed bounds instead of stored ones. The global state manager is only stored
 * here.
 */
package app.ui.port;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.common.AccountManager;
import com.rallerex.vyprvpn.apr.common.GlobalStateManager;
import com.rallerex.vyprvpn.repository.preference.VyprPreferences;

public final class PortViewModel extends AndroidViewModel {
    public final VyprPreferences preferences;
    public final AccountManager accountManager;
    public final GlobalStateManager globalStateManager;

    /**
     * Every argument must be non-null; a null throws through the Kotlin parameter check before any
     * field is assigned.
     */
    public PortViewModel(Application application, VyprPreferences vyprPreferences,
                         AccountManager accountManager, GlobalStateManager globalStateManager) {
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
        if (globalStateManager == null) {
            Intrinsics.checkNotNullParameter(null, "globalStateManager");
            throw null;
        }
        this.preferences = vyprPreferences;
        this.accountManager = accountManager;
        this.globalStateManager = globalStateManager;
    }

    // Stored manual port as text, or empty when none is stored for the protocol
    public final String manualPortText(int protocol) {
        String keyName;
        boolean customPortIsSet;
        // Protocol 1 selects the Chameleon manual-port key; every other value, including unknown
        // ones, selects the OpenVPN 256 key.
        if (protocol == 1) {
            keyName = VyprPreferences.Key.PROTOCOL_CHAMELEON_MANUAL_PORT.keyName;
        } else {
            keyName = VyprPreferences.Key.PROTOCOL_OPENVPN_256_MANUAL_PORT.keyName;
        }
        if (this.preferences.contains(keyName)) {
            customPortIsSet = true;
        } else {
            customPortIsSet = false;
        }
        // A port is read only when its key exists, so a user who never set one sees an empty field
        // rather than a default. For example, a port of 17000 from getProtocolPort becomes
        // "17000".
        if (customPortIsSet) {
            return String.valueOf(this.preferences.getProtocolPort(protocol, true));
        }
        return "";
    }

    /**
     * Lower bound of the allowed range. With no ready account, this method and maxPort together
     * give the fixed range 15001 to 20000.
     */
    public final int minPort(int protocol) {
        if (this.accountManager.isAccountReady()) {
            return this.preferences.getPortRangeBound(protocol, true);
        } else {
            return 15001;
        }
    }

    /**
     * Mirrors minPort; the false flag asks getPortRangeBound for the other end of the stored
     * range.
     */
    public final int maxPort(int protocol) {
        if (this.accountManager.isAccountReady()) {
            return this.preferences.getPortRangeBound(protocol, false);
        } else {
            return 20000;
        }
    }
}
