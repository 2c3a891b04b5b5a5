package openvpn.log;

import kotlin.jvm.internal.Intrinsics;

/**
 * An entry in the daemon log
 */
public final class OpenVpnLogEvent {
    /**
     * The unix time in milliseconds
     */
    public long time;
    /**
     * The type of message represented by this log event, such as
     * "CmdOut" or "StdOut"
     */
    public String outputType;
    /**
     * The contents of the message
     */
    public String message;
    /**
     * The error code, if any
     */
    public int errorCode;

    /**
     * @param time       The unix time in milliseconds
     * @param outputType The type of message represented by this log event, such as
     *                   "CmdOut" or "StdOut"
     * @param message    The contents of the message
     * @param errorCode  The error code, if any
     */
    public OpenVpnLogEvent(long time, String outputType, String message, int errorCode) {
        this.time = time;
        this.outputType = outputType;
        this.message = message;
        this.errorCode = errorCode;
    }


    /**
     * Equality covers all four fields; two null outputType or message values count as equal. Keep
     * this field set in step with hashCode().
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OpenVpnLogEvent)) return false;

        OpenVpnLogEvent other = (OpenVpnLogEvent) o;

        return (this.time == other.time)
                && (Intrinsics.areEqual(this.outputType, other.outputType))
                && (Intrinsics.areEqual(this.message, other.message))
                && (this.errorCode == other.errorCode);
    }

    @Override
    public int hashCode() {
        // Long.hashCode() folds the high and low 32 bits together, so events in the same
        // millisecond always start from the same seed.
        int result = Long.valueOf(time).hashCode();
        // A null field adds 0, which matches equals(), where two nulls are equal.
        result = 31 * result + (outputType == null ? 0 : outputType.hashCode());
        result = 31 * result + (message == null ? 0 : message.hashCode());
        result = 31 * result + errorCode;
        return result;
    }

    @Override
    public String toString() {
        // Fields are printed in declaration order; a null value prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("OpenVpnLogEvent(")
                .append("time=").append(time).append(", ")
                .append("outputType=").append(outputType).append(", ")
                .append("message=").append(message).append(", ")
                .append("errorCode=").append(errorCode).append(")");
        return sb.toString();
    }

}
