/*
 * Value class for one OpenVPN output record: a time, an output type, a message and an integer
 * error code. Both text fields are required at construction, and equality, hashing and the text
 * form use all four fields.
 */
package app.database.model;

import kotlin.jvm.internal.Intrinsics;

public final class OpenVpnEvent {

    public long time;
    public String outputType;
    public String message;
    public int errorCode;

    public OpenVpnEvent(long time, String outputType, String message, int errorCode) {
        // outputType is checked first, then message; either one being null throws a
        // NullPointerException naming it.
        if (outputType == null) {
            Intrinsics.checkNotNullParameter(null, "outputType");
            throw null;
        }
        if (message == null) {
            Intrinsics.checkNotNullParameter(null, "message");
            throw null;
        }
        this.time = time;
        this.outputType = outputType;
        this.message = message;
        this.errorCode = errorCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof OpenVpnEvent) {
                OpenVpnEvent openVpnEvent = (OpenVpnEvent) obj;
                // time and errorCode are compared as primitives, and the two text fields through
                // areEqual.
                if (this.time == openVpnEvent.time && Intrinsics.areEqual(this.outputType, openVpnEvent.outputType) && Intrinsics.areEqual(this.message, openVpnEvent.message) && this.errorCode == openVpnEvent.errorCode) {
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
        // Example: with time = 1, outputType hash a, message hash b and errorCode 7, the result is
        // ((31 + a) * 31 + b) * 31 + 7, and int overflow wraps silently.
        int hash = ((((int) (time ^ (time >>> 32))) * 31) + (outputType != null ? outputType.hashCode() : 0)) * 31;
        return ((hash + (message != null ? message.hashCode() : 0)) * 31) + this.errorCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("OpenVpnEvent(time=");
        builder.append(this.time);
        builder.append(", outputType=");
        builder.append(this.outputType);
        builder.append(", message=");
        builder.append(this.message);
        builder.append(", errorCode=");
        builder.append(this.errorCode);
        builder.append(")");
        return builder.toString();
    }
}
