/*
 * Describes one navigation action, identified by a generated resource id, that carries two integer
 * arguments; getArguments packs them into a Bundle under fixed keys. The no-argument constructor
 * fills in defaults, and equals, hashCode and toString treat the pair of integers as the object's
 * value.
 */
package app.gallenia;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionBlockMaliciousSitesFragmentToLoginFragment implements NavDirections {

    public final int destinationAfterLogin;
    public final int mode;

    public ActionBlockMaliciousSitesFragmentToLoginFragment(int destinationAfterLogin, int mode) {
        this.destinationAfterLogin = destinationAfterLogin;
        this.mode = mode;
    }

    public ActionBlockMaliciousSitesFragmentToLoginFragment() {
        this.destinationAfterLogin = 2;
        this.mode = 1;
    }

    @Override
    public Bundle getArguments() {
        // A new Bundle is built on every call, so a caller may change the returned one without
        // affecting this object.
        Bundle bundle = new Bundle();
        bundle.putInt("destination_after_login", this.destinationAfterLogin);
        bundle.putInt("mode", this.mode);
        return bundle;
    }

    @Override
    public int getActionId() {
        return R.id.action_blockMaliciousSitesFragment_to_loginFragment;
    }

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ActionBlockMaliciousSitesFragmentToLoginFragment) {
                ActionBlockMaliciousSitesFragmentToLoginFragment that = (ActionBlockMaliciousSitesFragmentToLoginFragment) other;
                if (this.destinationAfterLogin == that.destinationAfterLogin && this.mode == that.mode) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Computes 31 * destinationAfterLogin + mode, so the defaults give 2 * 31 + 1 = 63;
        // different pairs can collide, which equals resolves.
        return this.destinationAfterLogin * 31 + this.mode;
    }

    @Override
    public String toString() {
        return "ActionBlockMaliciousSitesFragmentToLoginFragment(destinationAfterLogin=" + this.destinationAfterLogin + ", mode=" + this.mode + ")";
    }
}
