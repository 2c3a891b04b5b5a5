/*
 * Holds the single nextDestination argument of the customize screen and rebuilds it from a
 * navigation Bundle. The no-argument constructor and fromBundle both fall back to -1 when no value
 * is given. Callers therefore see the same value whether the argument was left out or the class
 * was built directly.
 */
package app.ui.customize;

import android.os.Bundle;

import app.common.util.outline.Outlines;

import kotlin.jvm.internal.Intrinsics;

public final class CustomizeFragmentArgs {

    public final int nextDestination;

    public CustomizeFragmentArgs(int nextDestination) {
        this.nextDestination = nextDestination;
    }

    public CustomizeFragmentArgs() {
        this.nextDestination = -1;
    }

    public static final CustomizeFragmentArgs fromBundle(Bundle bundle) {
        int nextDestination;
        if (bundle == null) {
            Intrinsics.checkNotNullParameter(null, "bundle");
            throw null;
        }
        // A missing key is not an error here; fromBundle reads the int only when
        // Outlines.hasArgument reports the key, and uses -1 otherwise.
        if (Outlines.hasArgument(CustomizeFragmentArgs.class, bundle, "nextDestination")) {
            nextDestination = bundle.getInt("nextDestination");
        } else {
            nextDestination = -1;
        }
        return new CustomizeFragmentArgs(nextDestination);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CustomizeFragmentArgs) {
                if (this.nextDestination == ((CustomizeFragmentArgs) obj).nextDestination) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The int itself is the hash, so the default instance hashes to -1.
        return this.nextDestination;
    }

    @Override
    public String toString() {
        StringBuilder builder = Outlines.newBuilder("CustomizeFragmentArgs(nextDestination=");
        return Outlines.appendIntAndBuild(builder, this.nextDestination, ")");
    }
}
