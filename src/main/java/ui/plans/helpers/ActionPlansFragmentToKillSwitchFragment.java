/*
 * Navigation action from the plans screen to the kill-switch screen that carries one flag, turnOn.
 * getArguments writes the flag under the key turn_on, and equals, hashCode and toString use
 * nothing else.
 */
package ui.plans.helpers;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionPlansFragmentToKillSwitchFragment implements NavDirections {
    public final boolean turnOn;

    public ActionPlansFragmentToKillSwitchFragment(boolean turnOn) {
        this.turnOn = turnOn;
    }

    @Override
    public int getActionId() {
        return R.id.action_plansFragment_to_killSwitchFragment;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ActionPlansFragmentToKillSwitchFragment) {
                if (this.turnOn == ((ActionPlansFragmentToKillSwitchFragment) obj).turnOn) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is 1 for true and 0 for false, matching equals, which looks only at turnOn.
        boolean turnOn = this.turnOn;
        if (turnOn) {
            return 1;
        }
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ActionPlansFragmentToKillSwitchFragment(turnOn=");
        sb.append(this.turnOn);
        sb.append(")");
        return sb.toString();
    }

    /**
     * The no-argument action navigates with turn_on set to false.
     */
    public ActionPlansFragmentToKillSwitchFragment() {
        this(false);
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("turn_on", this.turnOn);
        return bundle;
    }
}
