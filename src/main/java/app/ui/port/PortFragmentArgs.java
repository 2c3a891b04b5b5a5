/*
 * Holds the port screen's navigation argument, a single int protocol read from the argument Bundle
 * under the "protocol" key. Equality is by value, so two instances with the same protocol compare
 * equal.
 */
package app.ui.port;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class PortFragmentArgs {
    public final int protocol;

    public PortFragmentArgs(int protocol) {
        this.protocol = protocol;
    }

    /**
     * Fails fast in two cases: a null bundle throws through the Kotlin null check, and a bundle
     * without the key throws IllegalArgumentException because there is no default value.
     */
    public static final PortFragmentArgs fromBundle(Bundle bundle) {
        if (bundle == null) {
            Intrinsics.checkNotNullParameter(null, "bundle");
            throw null;
        }

        int protocol;
        // The class loader is set before any value is read so the bundle can unparcel its
        // contents.
        bundle.setClassLoader(PortFragmentArgs.class.getClassLoader());
        if (bundle.containsKey("protocol")) {
            protocol = bundle.getInt("protocol");
        } else {
            throw new IllegalArgumentException("Required argument \"protocol\" is missing and does not have an android:defaultValue");
        }

        return new PortFragmentArgs(protocol);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PortFragmentArgs) {
                if (this.protocol == ((PortFragmentArgs) other).protocol) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The protocol itself serves as the hash, which is consistent with equals comparing only that
     * field.
     */
    public int hashCode() {
        return this.protocol;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PortFragmentArgs(protocol=");
        sb.append(this.protocol);
        sb.append(")");
        return sb.toString();
    }
}
