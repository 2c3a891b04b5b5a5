/*
 * Navigation action from the main screen to the login screen that carries two integers.
 * getActionId names the action, and getArguments packs the two values into a bundle under
 * destination_after_login and mode. equals, hashCode and toString all work from those same two
 * values.
 */
package ui.main.helpers;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionMainFragmentToLoginFragment implements NavDirections {
    public final int destinationAfterLogin;
    public final int mode;

    public ActionMainFragmentToLoginFragment(int destinationAfterLogin, int mode) {
        this.destinationAfterLogin = destinationAfterLogin;
        this.mode = mode;
    }

    @Override
    public int getActionId() {
        return R.id.action_mainFragment_to_loginFragment;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ActionMainFragmentToLoginFragment) {
                ActionMainFragmentToLoginFragment actionMainFragmentToLoginFragment = (ActionMainFragmentToLoginFragment) obj;
                if (this.destinationAfterLogin == actionMainFragmentToLoginFragment.destinationAfterLogin) {
                    if (this.mode == actionMainFragmentToLoginFragment.mode) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Both fields feed the hash, so equal actions always hash alike; for example the default
        // values 1 and 2 give 1*31+2 = 33.
        return (this.destinationAfterLogin * 31) + this.mode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ActionMainFragmentToLoginFragment(destinationAfterLogin=");
        sb.append(this.destinationAfterLogin);
        sb.append(", mode=");
        sb.append(this.mode);
        sb.append(")");
        return sb.toString();
    }

    /**
     * Defaults are destinationAfterLogin 1 and mode 2; PlansFragmentArgs falls back to the same 1
     * when the key is absent.
     */
    public ActionMainFragmentToLoginFragment() {
        this(1, 2);
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putInt("destination_after_login", this.destinationAfterLogin);
        bundle.putInt("mode", this.mode);
        return bundle;
    }
}
