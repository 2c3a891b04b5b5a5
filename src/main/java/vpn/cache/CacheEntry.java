package vpn.cache;

import android.os.SystemClock;

/**
 * An entry in the cache, identified by its key.
 */
public class CacheEntry {

    /**
     * Must not be null; equals and hashCode dereference it.
     */
    public String key;

    // last access time
    public long timestamp;

    // if this is a persistent entry
    public boolean persistent;

    public CacheEntry(String key, boolean persistent) {
        this.key = key;
        // Time since boot, unaffected by wall-clock changes.
        timestamp = SystemClock.elapsedRealtime();
        this.persistent = persistent;
    }

    /**
     * Update entry access time stamp
     */
    public void touch() {
        timestamp = SystemClock.elapsedRealtime();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CacheEntry) {
            CacheEntry other = (CacheEntry) o;
            return other.key.equals(key) && other.persistent == persistent;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the key only, which stays consistent with equals since equal entries share a key.
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
