/*
 * Value class for one connection event record: a required time and name, plus fourteen optional
 * text fields and a nullable duration. Equality, hashing and the text form each take every field
 * in declaration order, so two events are equal only when all seventeen values match. A second
 * constructor takes a bit mask that forces chosen optional fields to null before delegating to the
 * main constructor.
 */
package app.database.model;

import kotlin.jvm.internal.Intrinsics;

public final class ConnectionEvent {
    public long time;
    public String name;
    public String server;
    public String protocol;
    public String vyprIp;
    public String userIp;
    public String user;
    public String cause;
    public String state;
    public String fireWall;
    public String dns;
    /**
     * A boxed Long, unlike time, so a missing duration is null rather than 0.
     */
    public Long duration;
    public String backoff;
    public String attempt;
    public String reason;
    public String message;
    public String port;

    /**
     * Only name is checked; every other reference argument may be null.
     */
    public ConnectionEvent(long time, String name, String server, String protocol, String vyprIp, String userIp, String user, String cause, String state, String fireWall, String dns, Long duration, String backoff, String attempt, String reason, String message, String port) {
        // A null name throws a NullPointerException naming the parameter, so the throw after it is
        // never reached.
        if (name == null) {
            Intrinsics.checkNotNullParameter(null, "name");
            throw null;
        }
        this.time = time;
        this.name = name;
        this.server = server;
        this.protocol = protocol;
        this.vyprIp = vyprIp;
        this.userIp = userIp;
        this.user = user;
        this.cause = cause;
        this.state = state;
        this.fireWall = fireWall;
        this.dns = dns;
        this.duration = duration;
        this.backoff = backoff;
        this.attempt = attempt;
        this.reason = reason;
        this.message = message;
        this.port = port;
    }

    // Bits in defaults select null for the matching argument.
    public ConnectionEvent(long time, String name, String server, String protocol, String vyprIp, String userIp, String user, String cause, String state, String fireWall, String dns, Long duration, String backoff, String attempt, String reason, String message, String port, int defaults) {
        // Bit values follow argument position: 4 is server, 8 is protocol, and so on up to 65536
        // for port. Bits 1 and 2 are never tested, so time and name always pass through. Example:
        // defaults = 12 (4 + 8) sets server and protocol to null and keeps the rest.
        this(time, name, (defaults & 4) != 0 ? null : server, (defaults & 8) != 0 ? null : protocol, (defaults & 16) != 0 ? null : vyprIp, (defaults & 32) != 0 ? null : userIp, (defaults & 64) != 0 ? null : user, (defaults & 128) != 0 ? null : cause, (defaults & 256) != 0 ? null : state, (defaults & 512) != 0 ? null : fireWall, (defaults & 1024) != 0 ? null : dns, (defaults & 2048) != 0 ? null : duration, (defaults & 4096) != 0 ? null : backoff, (defaults & 8192) != 0 ? null : attempt, (defaults & 16384) != 0 ? null : reason, (defaults & 32768) != 0 ? null : message, (defaults & 65536) != 0 ? null : port);
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is equal at once; otherwise anything that is not a ConnectionEvent,
        // null included, is unequal.
        if (this != obj) {
            if (obj instanceof ConnectionEvent) {
                ConnectionEvent connectionEvent = (ConnectionEvent) obj;
                // areEqual treats two nulls as equal, so events that lack the same optional fields
                // can still match; duration is compared by value.
                if (this.time == connectionEvent.time && Intrinsics.areEqual(this.name, connectionEvent.name) && Intrinsics.areEqual(this.server, connectionEvent.server) && Intrinsics.areEqual(this.protocol, connectionEvent.protocol) && Intrinsics.areEqual(this.vyprIp, connectionEvent.vyprIp) && Intrinsics.areEqual(this.userIp, connectionEvent.userIp) && Intrinsics.areEqual(this.user, connectionEvent.user) && Intrinsics.areEqual(this.cause, connectionEvent.cause) && Intrinsics.areEqual(this.state, connectionEvent.state) && Intrinsics.areEqual(this.fireWall, connectionEvent.fireWall) && Intrinsics.areEqual(this.dns, connectionEvent.dns) && Intrinsics.areEqual(this.duration, connectionEvent.duration) && Intrinsics.areEqual(this.backoff, connectionEvent.backoff) && Intrinsics.areEqual(this.attempt, connectionEvent.attempt) && Intrinsics.areEqual(this.reason, connectionEvent.reason) && Intrinsics.areEqual(this.message, connectionEvent.message) && Intrinsics.areEqual(this.port, connectionEvent.port)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        long time = this.time;
        // A 31-multiplier chain that starts from the folded time. Folding XORs the upper and lower
        // 32 bits: time = 5 gives 5, while time = 4294967297 (2^32 + 1) gives 0. Null fields add
        // 0.
        int hash = ((((int) (time ^ (time >>> 32))) * 31) + (name != null ? name.hashCode() : 0)) * 31;
        hash = (hash + (server != null ? server.hashCode() : 0)) * 31;
        hash = (hash + (protocol != null ? protocol.hashCode() : 0)) * 31;
        hash = (hash + (vyprIp != null ? vyprIp.hashCode() : 0)) * 31;
        hash = (hash + (userIp != null ? userIp.hashCode() : 0)) * 31;
        hash = (hash + (user != null ? user.hashCode() : 0)) * 31;
        hash = (hash + (cause != null ? cause.hashCode() : 0)) * 31;
        hash = (hash + (state != null ? state.hashCode() : 0)) * 31;
        hash = (hash + (fireWall != null ? fireWall.hashCode() : 0)) * 31;
        hash = (hash + (dns != null ? dns.hashCode() : 0)) * 31;
        hash = (hash + (duration != null ? duration.hashCode() : 0)) * 31;
        hash = (hash + (backoff != null ? backoff.hashCode() : 0)) * 31;
        hash = (hash + (attempt != null ? attempt.hashCode() : 0)) * 31;
        hash = (hash + (reason != null ? reason.hashCode() : 0)) * 31;
        hash = (hash + (message != null ? message.hashCode() : 0)) * 31;
        // The last field is added without a trailing multiply.
        return hash + (port != null ? port.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Produces ConnectionEvent(time=..., name=..., ...) with every field, printing nulls as
        // null.
        StringBuilder builder = new StringBuilder("ConnectionEvent(time=");
        builder.append(this.time);
        builder.append(", name=");
        builder.append(this.name);
        builder.append(", server=");
        builder.append(this.server);
        builder.append(", protocol=");
        builder.append(this.protocol);
        builder.append(", vyprIp=");
        builder.append(this.vyprIp);
        builder.append(", userIp=");
        builder.append(this.userIp);
        builder.append(", user=");
        builder.append(this.user);
        builder.append(", cause=");
        builder.append(this.cause);
        builder.append(", state=");
        builder.append(this.state);
        builder.append(", fireWall=");
        builder.append(this.fireWall);
        builder.append(", dns=");
        builder.append(this.dns);
        builder.append(", duration=");
        builder.append(this.duration);
        builder.append(", backoff=");
        builder.append(this.backoff);
        builder.append(", attempt=");
        builder.append(this.attempt);
        builder.append(", reason=");
        builder.append(this.reason);
        builder.append(", message=");
        builder.append(this.message);
        builder.append(", port=");
        builder.append(this.port);
        builder.append(")");
        return builder.toString();
    }
}
