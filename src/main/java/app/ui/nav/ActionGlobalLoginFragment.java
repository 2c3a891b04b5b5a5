/*
 * Navigation directions for the global action to the login screen, carrying two integers that
 * getArguments copies into a new Bundle. equals and hashCode use the same two values, so equal
 * directions always hash alike.
 */
package app.ui.nav;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionGlobalLoginFragment implements NavDirections {

    public final int mode;

    public final int destinationAfterLogin;

    @Override
    public Bundle getArguments() {
        Bundle result = new Bundle();
        result.putInt("mode", this.mode);
        result.putInt("destination_after_login", this.destinationAfterLogin);
        return result;
    }

    public ActionGlobalLoginFragment(int mode, int destinationAfterLogin) {
        this.mode = mode;
        this.destinationAfterLogin = destinationAfterLogin;
    }

    @Override
    public int getActionId() {
        return R.id.action_global_loginFragment;
    }

    /**
     * Defaults are mode 1 and destination 4.
     */
    public ActionGlobalLoginFragment() {
        this(1, 4);
    }

    @Override
    public boolean equals(Object o) {
        // The same instance is equal at once; any other type, including null, is unequal, and two
        // instances match only when both integers match.
        if (this != o) {
            if (o instanceof ActionGlobalLoginFragment) {
                ActionGlobalLoginFragment other = (ActionGlobalLoginFragment) o;
                if (this.mode != other.mode || this.destinationAfterLogin != other.destinationAfterLogin) {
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
        // For the defaults (1, 4) this yields 1 * 31 + 4 = 35.
        return this.mode * 31 + this.destinationAfterLogin;
    }

    @Override
    public String toString() {
        return "ActionGlobalLoginFragment(mode=" + this.mode + ", destinationAfterLogin=" + this.destinationAfterLogin + ")";
    }
}
