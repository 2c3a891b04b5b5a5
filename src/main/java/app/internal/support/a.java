/*
 * Wraps one required value and prints it as Empty[value], e.g. the string x prints Empty[x].
 */
package app.internal.support;

import kotlin.jvm.internal.Intrinsics;

public final class a {
    public final Object locked;

    public a(Object locked) {
        // A null argument throws here, before assignment, so locked is never null.
        if (locked == null) {
            Intrinsics.checkNotNullParameter(null, "locked");
            throw null;
        }
        this.locked = locked;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("Empty[");
        builder.append(this.locked);
        builder.append(']');
        return builder.toString();
    }
}
