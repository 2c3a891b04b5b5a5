/*
 * Carries the splash screen's optional next destination id and converts it to and from a
 * navigation Bundle under the "nextDestination" key. A missing value becomes -1, so -1 is what the
 * splash screen receives when no destination was given.
 */
package app.ui.splash;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class SplashFragmentArgs {

    public final int nextDestination;

    public SplashFragmentArgs() {
        this(-1);
    }

    public SplashFragmentArgs(int nextDestination) {
        this.nextDestination = nextDestination;
    }

    public static final SplashFragmentArgs fromBundle(Bundle bundle) {
        if (bundle != null) {
            bundle.setClassLoader(SplashFragmentArgs.class.getClassLoader());
            // An absent key is not an error here: an empty Bundle yields -1, the same as the
            // no-argument constructor.
            return new SplashFragmentArgs(bundle.containsKey("nextDestination") ? bundle.getInt("nextDestination") : -1);
        }
        Intrinsics.checkNotNullParameter(null, "bundle");
        throw null;
    }

    public final Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The key is always written, even for -1, so fromBundle(toBundle()) returns equal args.
        bundle.putInt("nextDestination", this.nextDestination);
        return bundle;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SplashFragmentArgs) {
                if (this.nextDestination == ((SplashFragmentArgs) obj).nextDestination) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The int itself serves as the hash, consistent with equals comparing only this field.
        return this.nextDestination;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("SplashFragmentArgs(nextDestination=");
        builder.append(this.nextDestination);
        builder.append(")");
        return builder.toString();
    }
}
