/*
 * Describes the navigation from the login screen to the main screen, carrying a connectVpn flag
 * and an int nextDestination in the Bundle. The no-argument form sends false and -1.
 */
package app.ui.login;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionLoginFragmentToMainFragment implements NavDirections {

    //region Properties

    public final boolean connectVpn;

    public final int nextDestination;

    //endregion

    //region Lifecycle & Setup

    public ActionLoginFragmentToMainFragment(boolean connectVpn, int nextDestination) {
        this.connectVpn = connectVpn;
        this.nextDestination = nextDestination;
    }

    public ActionLoginFragmentToMainFragment() {
        this(false, -1);
    }

    @Override
    public int getActionId() {
        return R.id.action_loginFragment_to_mainFragment;
    }

    //endregion

    //region Methods

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // These keys use camelCase, unlike the turn_on and destination_after_login keys elsewhere,
        // so the receiving side must read exactly "connectVpn" and "nextDestination".
        bundle.putBoolean("connectVpn", this.connectVpn);
        bundle.putInt("nextDestination", this.nextDestination);

        return bundle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ActionLoginFragmentToMainFragment)) return false;
        ActionLoginFragmentToMainFragment that = (ActionLoginFragmentToMainFragment) other;
        // Both fields must match for two directions to be equal.
        return connectVpn == that.connectVpn && nextDestination == that.nextDestination;
    }

    @Override
    public int hashCode() {
        boolean key = connectVpn;

        int result = (key ? 1 : 0);
        // The flag's 0 or 1 is combined with nextDestination by the 31-multiplier rule. For
        // example, (true, 5) gives 31 * 1 + 5 = 36, and the default (false, -1) gives -1.
        result = 31 * result + nextDestination;

        return result;
    }

    @Override
    public String toString() {
        return "ActionLoginFragmentToMainFragment(connectVpn=" + connectVpn + ", " +
                "nextDestination=" + nextDestination + ')';
    }

    //endregion
}
