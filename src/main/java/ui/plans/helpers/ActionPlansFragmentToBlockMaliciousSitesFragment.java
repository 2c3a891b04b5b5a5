/*
 * Navigation action from the plans screen to the block-malicious-sites screen that carries one
 * flag, turnOn. getArguments writes that flag under the key turn_on, and equals, hashCode and
 * toString depend on it alone.
 */
package ui.plans.helpers;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionPlansFragmentToBlockMaliciousSitesFragment implements NavDirections {
    public final boolean turnOn;

    public ActionPlansFragmentToBlockMaliciousSitesFragment(boolean turnOn) {
        this.turnOn = turnOn;
    }

    @Override
    public int getActionId() {
        return R.id.action_plansFragment_to_blockMaliciousSitesFragment;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ActionPlansFragmentToBlockMaliciousSitesFragment) {
                if (this.turnOn == ((ActionPlansFragmentToBlockMaliciousSitesFragment) obj).turnOn) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is 1 for true and 0 for false, which stays consistent with equals comparing
        // only turnOn.
        boolean turnOn = this.turnOn;
        if (turnOn) {
            return 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ActionPlansFragmentToBlockMaliciousSitesFragment(turnOn=");
        sb.append(this.turnOn);
        sb.append(")");
        return sb.toString();
    }

    /**
     * The no-argument action carries turn_on as false.
     */
    public ActionPlansFragmentToBlockMaliciousSitesFragment() {
        this(false);
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // The bundle key is turn_on, in snake case, while the field is named turnOn.
        bundle.putBoolean("turn_on", this.turnOn);
        return bundle;
    }
}
