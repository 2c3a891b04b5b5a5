/*
 * Arguments for the plans fragment: one integer read from the bundle key destination_after_login.
 * Equality compares that integer, and it is also the hash.
 */
package ui.plans.helpers;

import android.os.Bundle;

public final class PlansFragmentArgs {
    public final int destinationAfterLogin;

    public PlansFragmentArgs(int destinationAfterLogin) {
        this.destinationAfterLogin = destinationAfterLogin;
    }

    public static final PlansFragmentArgs fromBundle(Bundle bundle) {
        // A null bundle throws before the class loader is set or anything is read.
        if (bundle == null) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, "bundle");
            throw null;
        }
        bundle.setClassLoader(PlansFragmentArgs.class.getClassLoader());
        // A missing key gives 1, the same default as the no-argument constructor and as
        // ActionMainFragmentToLoginFragment, which writes this key.
        return new PlansFragmentArgs(bundle.containsKey("destination_after_login") ? bundle.getInt("destination_after_login") : 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if ((obj instanceof PlansFragmentArgs) && this.destinationAfterLogin == ((PlansFragmentArgs) obj).destinationAfterLogin) {
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.destinationAfterLogin;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PlansFragmentArgs(destinationAfterLogin=");
        sb.append(this.destinationAfterLogin);
        sb.append(")");
        return sb.toString();
    }

    public PlansFragmentArgs() {
        this(1);
    }
}
