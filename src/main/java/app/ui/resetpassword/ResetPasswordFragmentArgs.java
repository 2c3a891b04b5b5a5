/*
 * Carries the email argument of the reset-password screen and rebuilds it from a navigation
 * Bundle. Instances compare by value: two are equal when their emails are equal, including when
 * both are null.
 */
package app.ui.resetpassword;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class ResetPasswordFragmentArgs {

    public final String email;

    public ResetPasswordFragmentArgs(String email) {
        this.email = email;
    }

    public static final ResetPasswordFragmentArgs fromBundle(Bundle bundle) {
        if (bundle == null) {
            Intrinsics.checkNotNullParameter(null, "bundle");
            throw null;
        }
        // Setting the class loader first lets the Bundle unparcel its contents with this app's
        // classes.
        bundle.setClassLoader(ResetPasswordFragmentArgs.class.getClassLoader());
        // The key must be present but its value may be null: a Bundle mapping "email" to null
        // yields args with a null email, while a missing key throws.
        if (bundle.containsKey("email")) {
            return new ResetPasswordFragmentArgs(bundle.getString("email"));
        }
        throw new IllegalArgumentException("Required argument \"email\" is missing and does not have an android:defaultValue");
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ResetPasswordFragmentArgs)) {
            return false;
        }
        return Intrinsics.areEqual(this.email, ((ResetPasswordFragmentArgs) obj).email);
    }

    @Override
    public int hashCode() {
        String email = this.email;
        // A null email hashes to 0, matching equals, which treats two null emails as equal.
        return email != null ? email.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("ResetPasswordFragmentArgs(email=");
        builder.append(this.email);
        builder.append(")");
        return builder.toString();
    }
}
