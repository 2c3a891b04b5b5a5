/*
 * Navigation directions for the global action to the main screen, holding whether to connect the
 * VPN and a next destination id. getArguments copies both into a new Bundle, and equals and
 * hashCode compare the same pair.
 */
package app.ui.nav;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionGlobalMainFragment implements NavDirections {

    public final boolean connectVpn;

    public final int nextDestination;

    @Override
    public Bundle getArguments() {
        Bundle result = new Bundle();
        result.putBoolean("connectVpn", this.connectVpn);
        result.putInt("nextDestination", this.nextDestination);
        return result;
    }

    public ActionGlobalMainFragment(boolean connectVpn, int nextDestination) {
        this.connectVpn = connectVpn;
        this.nextDestination = nextDestination;
    }

    @Override
    public int getActionId() {
        return R.id.action_global_mainFragment;
    }

    /**
     * Defaults are no connection request and next destination -1.
     */
    public ActionGlobalMainFragment() {
        this(false, -1);
    }

    @Override
    public boolean equals(Object o) {
        // Returns true for the same instance, or for another instance with both fields equal; null
        // and other types give false.
        if (this != o) {
            if (o instanceof ActionGlobalMainFragment) {
                ActionGlobalMainFragment other = (ActionGlobalMainFragment) o;
                if (this.connectVpn != other.connectVpn || this.nextDestination != other.nextDestination) {
                    return false;
                }
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // The boolean counts as 1 or 0, so the defaults (false, -1) hash to 0 * 31 - 1 = -1.
        int flag = this.connectVpn ? 1 : 0;
        return (flag) * 31 + this.nextDestination;
    }

    @Override
    public String toString() {
        return "ActionGlobalMainFragment(connectVpn=" + this.connectVpn + ", nextDestination=" + this.nextDestination + ")";
    }
}
