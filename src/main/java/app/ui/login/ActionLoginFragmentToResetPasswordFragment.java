/*
 * Describes the navigation from the login screen to the reset password screen, carrying an e-mail
 * string in the Bundle. There is no no-argument form, so every caller has to supply the e-mail,
 * which may be null.
 */
package app.ui.login;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

import com.rallerex.vyprvpn.apr.R;

import androidx.navigation.NavDirections;

public final class ActionLoginFragmentToResetPasswordFragment implements NavDirections {

    //region Properties

    public final String email;

    //endregion

    //region Lifecycle & Setup

    public ActionLoginFragmentToResetPasswordFragment(String email) {
        this.email = email;
    }

    @Override
    public int getActionId() {
        return R.id.action_loginFragment_to_resetPasswordFragment;
    }

    //endregion

    //region Methods

    @Override
    public Bundle getArguments() {
        Bundle bundle = new Bundle();
        // A null e-mail is stored as a null string under "email" rather than left out of the
        // Bundle.
        bundle.putString("email", this.email);

        return bundle;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ActionLoginFragmentToResetPasswordFragment)) return false;
        ActionLoginFragmentToResetPasswordFragment
                that = ((ActionLoginFragmentToResetPasswordFragment) other);

        // areEqual compares null safely, so two directions with null e-mails are equal.
        return Intrinsics.areEqual(email, that.email);
    }

    @Override
    public int hashCode() {
        // A null e-mail hashes to 0, which keeps hashCode consistent with the null-tolerant
        // equals.
        return (email != null ? email.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ActionLoginFragmentToResetPasswordFragment(email=" + email + ")";
    }

    //endregion
}
