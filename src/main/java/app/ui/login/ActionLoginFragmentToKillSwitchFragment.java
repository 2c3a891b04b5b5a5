/*
 * Describes the navigation from the login screen to the kill switch screen as an action id plus a
 * turn_on boolean in a Bundle. The no-argument form sends false.
 */
package app.ui.login;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionLoginFragmentToKillSwitchFragment implements NavDirections {

    //region Properties

    public final boolean turnOn;

    //endregion

    //region Lifecycle & Setup

    public ActionLoginFragmentToKillSwitchFragment(boolean turnOn) {
        this.turnOn = turnOn;
    }

    public ActionLoginFragmentToKillSwitchFragment() {
        this(false);
    }

    @Override
    public int getActionId() {
        return R.id.action_loginFragment_to_killSwitchFragment;
    }

    //endregion

    //region Methods

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // KillSwitchFragmentArgs.fromBundle reads this same turn_on key. If either side renamed
        // it, the destination would quietly get false even when true was sent.
        bundle.putBoolean("turn_on", this.turnOn);

        return bundle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ActionLoginFragmentToKillSwitchFragment)) return false;
        ActionLoginFragmentToKillSwitchFragment that =
                ((ActionLoginFragmentToKillSwitchFragment) other);

        // Equality and the hash (1 for true, 0 for false) depend only on turnOn.
        return turnOn == that.turnOn;
    }

    @Override
    public int hashCode() {
        boolean key = turnOn;

        return key ? 1 : 0;
    }

    @Override
    public String toString() {
        return "ActionLoginFragmentToKillSwitchFragment(turnOn=" + turnOn + ")";
    }

    //endregion
}
