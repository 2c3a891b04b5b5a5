/*
 * Holds the login screen's two int arguments, mode and destinationAfterLogin, and rebuilds them
 * from a navigation Bundle in fromBundle. Either key may be missing and then defaults to 1, the
 * same values the no-argument constructor uses.
 */
package app.ui.login;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class LoginFragmentArgs {

    //region Properties

    public final int mode;

    public final int destinationAfterLogin;

    //endregion

    //region Lifecycle & Setup

    public LoginFragmentArgs(int mode, int destinationAfterLogin) {
        this.mode = mode;
        this.destinationAfterLogin = destinationAfterLogin;
    }

    public LoginFragmentArgs() {
        this(1, 1);
    }

    //endregion

    //region Methods

    public static LoginFragmentArgs fromBundle(Bundle bundle) {
        if (bundle == null) {
            // checkNotNullParameter always throws when given null, so a null bundle never reaches
            // the reads below.
            Intrinsics.checkNotNullParameter(null, "bundle");
        }

        bundle.setClassLoader(LoginFragmentArgs.class.getClassLoader());

        int mode;
        // Each key is checked on its own. For example, a bundle holding only mode=2 yields mode 2
        // and destinationAfterLogin 1.
        if (bundle.containsKey("mode")) {
            mode = bundle.getInt("mode");
        } else {
            mode = 1;
        }

        int destinationAfterLogin;
        if (bundle.containsKey("destination_after_login")) {
            destinationAfterLogin = bundle.getInt("destination_after_login");
        } else {
            destinationAfterLogin = 1;
        }

        return new LoginFragmentArgs(mode, destinationAfterLogin);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LoginFragmentArgs)) return false;
        LoginFragmentArgs args = (LoginFragmentArgs) other;
        // Both ints must match for two instances to be equal.
        return mode == args.mode && destinationAfterLogin == args.destinationAfterLogin;
    }

    @Override
    public int hashCode() {
        int result = mode;
        // The hash follows the 31-multiplier rule, so mode 2 with destination 1 gives 31 * 2 + 1 =
        // 63, and the defaults give 32.
        result = 31 * result + destinationAfterLogin;
        return result;
    }

    @Override
    public String toString() {
        return "LoginFragmentArgs(mode=" + mode + ", " + "destinationAfterLogin="
                + destinationAfterLogin + ')';
    }

    //endregion
}
