/*
 * Navigation action from the customize screen to the kill switch screen, passing a single turnOn
 * flag under the "turn_on" key. getActionId supplies the action, and getArguments supplies the
 * Bundle the navigation framework hands to the destination. The flag is false unless the boolean
 * constructor is used, and it is the only field that equals, hashCode and toString look at.
 */
package app.ui.customize;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import app.common.util.outline.Outlines;

import com.rallerex.vyprvpn.apr.R;

public final class ActionCustomizeFragmentToKillSwitchFragment implements NavDirections {

    public final boolean turnOn;

    /**
     * Defaults to false, so navigating with this instance still writes "turn_on" = false into the
     * Bundle.
     */
    public ActionCustomizeFragmentToKillSwitchFragment() {
        this.turnOn = false;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("turn_on", this.turnOn);
        return bundle;
    }

    @Override
    public int getActionId() {
        return R.id.action_customizeFragment_to_killSwitchFragment;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ActionCustomizeFragmentToKillSwitchFragment) {
                boolean value = this.turnOn;
                if (value == ((ActionCustomizeFragmentToKillSwitchFragment) obj).turnOn) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        boolean value = this.turnOn;
        // true hashes to 1 and false to 0, matching the equals check on the same flag.
        if (value) {
            return 1;
        }
        return value ? 1 : 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = Outlines.newBuilder("ActionCustomizeFragmentToKillSwitchFragment(turnOn=");
        builder.append(this.turnOn);
        builder.append(")");
        return builder.toString();
    }

    public ActionCustomizeFragmentToKillSwitchFragment(boolean turnOn) {
        this.turnOn = turnOn;
    }
}
