/*
 * Navigation action from the plans screen to the main screen. It carries connectVpn and
 * nextDestination under the same bundle keys that MainFragmentArgs.fromBundle reads, so the values
 * arrive unchanged.
 */
package ui.plans.helpers;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionPlansFragmentToMainFragment implements NavDirections {
    public final boolean connectVpn;
    public final int nextDestination;

    public ActionPlansFragmentToMainFragment(boolean connectVpn, int nextDestination) {
        this.connectVpn = connectVpn;
        this.nextDestination = nextDestination;
    }

    @Override
    public int getActionId() {
        return R.id.action_plansFragment_to_mainFragment;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ActionPlansFragmentToMainFragment) {
                ActionPlansFragmentToMainFragment actionPlansFragmentToMainFragment = (ActionPlansFragmentToMainFragment) obj;
                if (this.connectVpn == actionPlansFragmentToMainFragment.connectVpn) {
                    if (this.nextDestination == actionPlansFragmentToMainFragment.nextDestination) {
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
        // This uses the same formula as MainFragmentArgs; for example, connectVpn false with
        // nextDestination 5 gives 0*31+5 = 5.
        int connectVpn = this.connectVpn ? 1 : 0;
        if (connectVpn != 0) {
            connectVpn = 1;
        }
        return (connectVpn * 31) + this.nextDestination;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ActionPlansFragmentToMainFragment(connectVpn=");
        sb.append(this.connectVpn);
        sb.append(", nextDestination=");
        sb.append(this.nextDestination);
        sb.append(")");
        return sb.toString();
    }

    public ActionPlansFragmentToMainFragment() {
        // Defaults false and -1 match the fallbacks MainFragmentArgs uses for missing keys, so
        // this action and an empty bundle produce equal arguments.
        this(false, -1);
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("connectVpn", this.connectVpn);
        bundle.putInt("nextDestination", this.nextDestination);
        return bundle;
    }
}
