/*
 * Describes the navigation from the server screen to the login screen: a fixed action id plus two
 * int arguments, the destination after login and the mode, packed into a Bundle. Equality, hash
 * and string form all depend on both arguments, so two directions holding the same values are
 * interchangeable.
 */
package app.ui.server;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionServerFragmentToLoginFragment implements NavDirections {
    public final int destinationAfterLogin;
    public final int mode;

    public ActionServerFragmentToLoginFragment() {
        // The no-argument form uses destination 1 and mode 2.
        this(1, 2);
    }

    public ActionServerFragmentToLoginFragment(int destinationAfterLogin, int mode) {
        this.destinationAfterLogin = destinationAfterLogin;
        this.mode = mode;
    }

    @Override
    public int getActionId() {
        return R.id.action_serverFragment_to_loginFragment;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // The bundle keys are "destination_after_login" and "mode"; the receiving screen must read
        // these exact names.
        bundle.putInt("destination_after_login", this.destinationAfterLogin);
        bundle.putInt("mode", this.mode);
        return bundle;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ActionServerFragmentToLoginFragment) {
                ActionServerFragmentToLoginFragment actionServerFragmentToLoginFragment = (ActionServerFragmentToLoginFragment) obj;
                if (this.destinationAfterLogin == actionServerFragmentToLoginFragment.destinationAfterLogin) {
                    if (this.mode == actionServerFragmentToLoginFragment.mode) {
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
        // Example: destination 1 and mode 2 give 1 * 31 + 2 = 33; equal objects have equal fields
        // and so equal hashes.
        return (this.destinationAfterLogin * 31) + this.mode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ActionServerFragmentToLoginFragment(destinationAfterLogin=");
        builder.append(this.destinationAfterLogin);
        builder.append(", mode=");
        builder.append(this.mode);
        builder.append(")");
        return builder.toString();
    }
}
