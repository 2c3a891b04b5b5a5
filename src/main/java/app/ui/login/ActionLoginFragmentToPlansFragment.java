/*
 * Describes the navigation from the login screen to the plans screen, carrying one int,
 * destinationAfterLogin, under the destination_after_login key. The no-argument form sends 1.
 */
package app.ui.login;

import android.os.Bundle;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionLoginFragmentToPlansFragment implements NavDirections {

    //region Properties

    public final int destinationAfterLogin;

    //endregion

    //region Lifecycle & Setup

    public ActionLoginFragmentToPlansFragment(int destinationAfterLogin) {
        this.destinationAfterLogin = destinationAfterLogin;
    }

    public ActionLoginFragmentToPlansFragment() {
        this(1);
    }

    @Override
    public int getActionId() {
        return R.id.action_loginFragment_to_plansFragment;
    }

    //endregion

    //region Methods

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // The key name is the same one LoginFragmentArgs.fromBundle reads, and 1 is also the value
        // that reader uses when the key is missing.
        bundle.putInt("destination_after_login", this.destinationAfterLogin);

        return bundle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ActionLoginFragmentToPlansFragment)) return false;
        ActionLoginFragmentToPlansFragment
                that = (ActionLoginFragmentToPlansFragment) other;

        // Equality depends only on destinationAfterLogin.
        return destinationAfterLogin == that.destinationAfterLogin;
    }

    @Override
    public int hashCode() {
        // The int is its own hash, so a default instance hashes to 1.
        return destinationAfterLogin;
    }

    @Override
    public String toString() {
        return "ActionLoginFragmentToPlansFragment(destinationAfterLogin="
                + destinationAfterLogin + ')';
    }

    // endregion
}
