/*
 * Describes the navigation from the server screen to the main screen, carrying a flag for
 * connecting the VPN and a next destination id. The values travel in a Bundle under "connectVpn"
 * and "nextDestination", and equality and hash use both of them.
 */
package app.ui.server;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionServerFragmentToMainFragment implements NavDirections {
    public final boolean connectVpn;
    public final int nextDestination;

    public ActionServerFragmentToMainFragment() {
        // The default sets connectVpn to true and nextDestination to -1.
        this(true, -1);
    }

    public ActionServerFragmentToMainFragment(boolean connectVpn, int nextDestination) {
        this.connectVpn = connectVpn;
        this.nextDestination = nextDestination;
    }

    @Override
    public int getActionId() {
        return R.id.action_serverFragment_to_mainFragment;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("connectVpn", this.connectVpn);
        bundle.putInt("nextDestination", this.nextDestination);
        return bundle;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ActionServerFragmentToMainFragment) {
                ActionServerFragmentToMainFragment actionServerFragmentToMainFragment = (ActionServerFragmentToMainFragment) obj;
                if (this.connectVpn == actionServerFragmentToMainFragment.connectVpn) {
                    if (this.nextDestination == actionServerFragmentToMainFragment.nextDestination) {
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
        // The branch leaves the value unchanged; only the 1 or 0 chosen below feeds the hash.
        boolean connect = this.connectVpn;
        if (connect) {
            connect = true;
        }
        // Example: true with -1 gives 1 * 31 - 1 = 30, and false with 30 gives 0 + 30 = 30 as
        // well, so different arguments can share a hash while equals still tells them apart.
        return ((connect ? 1 : 0) * 31) + this.nextDestination;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ActionServerFragmentToMainFragment(connectVpn=");
        builder.append(this.connectVpn);
        builder.append(", nextDestination=");
        builder.append(this.nextDestination);
        builder.append(")");
        return builder.toString();
    }
}
