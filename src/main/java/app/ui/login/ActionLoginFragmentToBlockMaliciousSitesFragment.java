/*
 * Describes the navigation from the login screen to the block malicious sites screen as an action
 * id plus a turn_on boolean packed into a Bundle. The no-argument form sends false.
 */
package app.ui.login;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionLoginFragmentToBlockMaliciousSitesFragment implements NavDirections {

    //region Properties

    public final boolean turnOn;

    //endregion

    //region Lifecycle & Setup

    public ActionLoginFragmentToBlockMaliciousSitesFragment(boolean turnOn) {
        this.turnOn = turnOn;
    }

    public ActionLoginFragmentToBlockMaliciousSitesFragment() {
        this(false);
    }

    @Override
    public int getActionId() {
        return R.id.action_loginFragment_to_blockMaliciousSitesFragment;
    }

    //endregion

    //region Methods

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // The receiving screen must read the same turn_on key. If it finds no key, a reader like
        // KillSwitchFragmentArgs.fromBundle falls back to false.
        bundle.putBoolean("turn_on", this.turnOn);

        return bundle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        // Equality depends only on turnOn, so two directions built with the same flag are
        // interchangeable.
        if (!(other instanceof ActionLoginFragmentToBlockMaliciousSitesFragment)) return false;
        ActionLoginFragmentToBlockMaliciousSitesFragment that =
                ((ActionLoginFragmentToBlockMaliciousSitesFragment) other);

        return turnOn == that.turnOn;
    }

    @Override
    public int hashCode() {
        boolean key = turnOn;

        // The hash is 1 for true and 0 for false, which matches equals.
        return key ? 1 : 0;
    }

    @Override
    public String toString() {
        return "ActionLoginFragmentToBlockMaliciousSitesFragment(turnOn=" + turnOn + ")";
    }

    //endregion
}
