/*
 * Navigation action from the customize screen to the login screen, carrying two ints under the
 * keys "mode" and "destination_after_login". The no-argument constructor delegates to the two-int
 * one with 2 and 1, so both paths fill the fields in one place. equals compares both ints and
 * hashCode mixes them, so equal instances always get equal hashes.
 */
package app.ui.customize;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import app.common.util.outline.Outlines;

import com.rallerex.vyprvpn.apr.R;

public final class ActionCustomizeFragmentToLoginFragment implements NavDirections {

    public final int mode;

    public final int destinationAfterLogin;

    public ActionCustomizeFragmentToLoginFragment() {
        // The defaults are mode 2 and destinationAfterLogin 1; changing them here changes the
        // Bundle that getArguments writes for every default-built instance.
        this(2, 1);
    }

    @Override
    public int getActionId() {
        return R.id.action_customizeFragment_to_loginFragment;
    }

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", this.mode);
        bundle.putInt("destination_after_login", this.destinationAfterLogin);
        return bundle;
    }

    @Override
    public int hashCode() {
        // For the defaults this gives 2 * 31 + 1 = 63; very large values overflow int, which only
        // wraps the hash.
        return (this.mode * 31) + this.destinationAfterLogin;
    }

    @Override
    public String toString() {
        StringBuilder builder = Outlines.newBuilder("ActionCustomizeFragmentToLoginFragment(mode=");
        builder.append(this.mode);
        builder.append(", destinationAfterLogin=");
        return Outlines.appendIntAndBuild(builder, this.destinationAfterLogin, ")");
    }

    public ActionCustomizeFragmentToLoginFragment(int mode, int destinationAfterLogin) {
        this.mode = mode;
        this.destinationAfterLogin = destinationAfterLogin;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ActionCustomizeFragmentToLoginFragment) {
            ActionCustomizeFragmentToLoginFragment actionCustomizeFragmentToLoginFragment = (ActionCustomizeFragmentToLoginFragment) obj;
            if (this.mode == actionCustomizeFragmentToLoginFragment.mode && this.destinationAfterLogin == actionCustomizeFragmentToLoginFragment.destinationAfterLogin) {
                return true;
            }
            return false;
        }
        return false;
    }
}
