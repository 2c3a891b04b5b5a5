/*
 * Value class for one WireGuard event: server, action, an optional message and a time stamp.
 * server and action must be non-null, and equality, hashing and the text form use all four fields.
 * A second constructor takes a bit mask that substitutes null for message or Long.MIN_VALUE for
 * time before delegating.
 */
package app.database.model;

import kotlin.jvm.internal.Intrinsics;

public final class WireGuardVpnEvent {

    public String server;
    public String action;
    public String message;
    public long time;

    /**
     * server is checked before action. Whichever is null first throws a NullPointerException
     * naming it, and no field is set.
     */
    public WireGuardVpnEvent(String server, String action, String message, long time) {
        if (server == null) {
            Intrinsics.checkNotNullParameter(null, "server");
            throw null;
        } else if (action != null) {
            this.server = server;
            this.action = action;
            this.message = message;
            this.time = time;
        } else {
            Intrinsics.checkNotNullParameter(null, "action");
            throw null;
        }
    }

    // Bits in defaults select null for message and Long.MIN_VALUE for time.
    public WireGuardVpnEvent(String server, String action, String message, long time, int defaults) {
        // Bit 4 sets message to null and bit 8 sets time to Long.MIN_VALUE. Bits 1 and 2 are not
        // tested, so server and action always pass through and are still null-checked. Example:
        // defaults = 12 gives a null message and time Long.MIN_VALUE.
        this(server, action, (defaults & 4) != 0 ? null : message, (defaults & 8) != 0 ? Long.MIN_VALUE : time);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof WireGuardVpnEvent) {
                WireGuardVpnEvent wireGuardVpnEvent = (WireGuardVpnEvent) obj;
                if (Intrinsics.areEqual(this.server, wireGuardVpnEvent.server) && Intrinsics.areEqual(this.action, wireGuardVpnEvent.action) && Intrinsics.areEqual(this.message, wireGuardVpnEvent.message) && this.time == wireGuardVpnEvent.time) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // time is folded last as (int)(time ^ (time >>> 32)); for Long.MIN_VALUE that yields
        // -2147483648.
        int hash = (server != null ? server.hashCode() : 0) * 31;
        hash = (hash + (action != null ? action.hashCode() : 0)) * 31;
        hash = (hash + (message != null ? message.hashCode() : 0)) * 31;
        long time = this.time;
        return hash + ((int) (time ^ (time >>> 32)));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("WireGuardVpnEvent(server=");
        builder.append(this.server);
        builder.append(", action=");
        builder.append(this.action);
        builder.append(", message=");
        builder.append(this.message);
        builder.append(", time=");
        builder.append(this.time);
        builder.append(")");
        return builder.toString();
    }
}
