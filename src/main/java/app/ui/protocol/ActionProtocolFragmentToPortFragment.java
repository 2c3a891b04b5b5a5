/*
 * Describes the navigation step from the protocol screen to the port screen and carries the chosen
 * protocol as its argument. The Bundle uses the same "protocol" key that
 * PortFragmentArgs.fromBundle reads on the receiving side.
 */
package app.ui.protocol;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionProtocolFragmentToPortFragment implements NavDirections {
    public final int protocol;

    public ActionProtocolFragmentToPortFragment(int protocol) { this.protocol = protocol; }

    public int getActionId() { return R.id.action_protocolFragment_to_portFragment; }

    /**
     * A new Bundle is built on every call, so changing one result does not affect later calls.
     */
    public Bundle getArguments() {
        Bundle result = new Bundle();
        result.putInt("protocol", this.protocol);
        return result;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ActionProtocolFragmentToPortFragment) {
                if (this.protocol == ((ActionProtocolFragmentToPortFragment) other).protocol) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The protocol value serves as the hash, matching equals, which compares only that field.
     */
    public int hashCode() { return this.protocol; }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ActionProtocolFragmentToPortFragment(protocol=");
        sb.append(this.protocol);
        sb.append(")");
        return sb.toString();
    }
}
