/*
 * Immutable event saying whether an update is required, stamped with a time; equality and hashing
 * use both fields, so two events with the same flag but different times are unequal.
 */
package app.common.event;

import android.os.SystemClock;

public final class ForceUpdateEvent {

    public final boolean isNeedUpdate;

    public final long eventTime;

    public ForceUpdateEvent(boolean isNeedUpdate, long eventTime) {
        this.isNeedUpdate = isNeedUpdate;
        this.eventTime = eventTime;
    }

    // bit 2 of defaults replaces eventTime with the current elapsed realtime
    public ForceUpdateEvent(boolean isNeedUpdate, long eventTime, int defaults) {
        // For example, defaults 2 with eventTime 0 stores the milliseconds since boot instead;
        // defaults 0 keeps the given value.
        if ((defaults& 2) != 0) {
            eventTime = SystemClock.elapsedRealtime();
        }

        this.isNeedUpdate = isNeedUpdate;
        this.eventTime = eventTime;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ForceUpdateEvent) {
                ForceUpdateEvent event = (ForceUpdateEvent) other;
                if (this.isNeedUpdate == event.isNeedUpdate && this.eventTime == event.eventTime) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        int needUpdateHash = this.isNeedUpdate ? 1 : 0;
        // For example, true with eventTime 5 hashes to 1 * 31 + 5 = 36.
        return needUpdateHash * 31 + Long.hashCode(this.eventTime);
    }

    public String toString() {
        return "ForceUpdateEvent(isNeedUpdate=" + this.isNeedUpdate + ", eventTime=" + this.eventTime + ")";
    }

}
