/*
 * Immutable record of whether the network was available at a given time, compared and hashed on
 * both fields, so a repeated availability value with a new time counts as a different state.
 */
package app.common.event;

public final class NetworkState {

    public final boolean isNetworkAvailable;

    public final long eventTime;

    public String toString() {
        return "NetworkState(isNetworkAvailable=" + this.isNetworkAvailable + ", eventTime=" + this.eventTime + ")";
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof NetworkState) {
                NetworkState state = (NetworkState) other;
                if (this.isNetworkAvailable == state.isNetworkAvailable && this.eventTime == state.eventTime) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        boolean networkAvailable = this.isNetworkAvailable;
        int availableHash = networkAvailable ? 1 : 0;
        byte multiplier = 31;
        // Same formula as flag * 31 plus the time's hash: unavailable at time 100 hashes to 100,
        // available at 100 to 131.
        return (Long.hashCode(this.eventTime) + availableHash * multiplier);
    }

    public NetworkState(boolean isNetworkAvailable, long eventTime) {
        this.isNetworkAvailable = isNetworkAvailable;
        this.eventTime = eventTime;
    }
}
