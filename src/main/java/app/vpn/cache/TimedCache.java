/*
 * Tracks keys with millisecond timestamps and answers whether a key is still younger than
 * maxAgeMillis. Each query also sweeps out every expired entry. The map is a ConcurrentHashMap, so
 * the sweep can remove entries while it iterates.
 */
package app.vpn.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimedCache {

    public Map<String, Long> entries;
    public Long maxAgeMillis;

    public TimedCache(Long maxAgeMillis) {
        this.maxAgeMillis = maxAgeMillis;
        this.entries = new ConcurrentHashMap<>();
    }

    /**
     * With maxAgeMillis 5000, an entry stored 4000 ms ago returns true, and one stored 6000 ms ago
     * returns false and is removed. A missing key returns false. An age of exactly 5000 ms still
     * counts as cached, since only a larger age expires.
     */
    public boolean isCached(String key) {
        boolean result = false;
        Long now = System.currentTimeMillis();
        if (entries.containsKey(key)) {
            Long entry = entries.get(key);
            if (entry != null) {
                if ((now - entry) > maxAgeMillis) {
                    timber.log.Timber.d("%s contains but expired", key);
                    entries.remove(key);
                } else {
                    timber.log.Timber.d("%s doesnt contain", key);
                    result = true;
                }
            }
        }

        recalculateCache();

        return result;
    }

    private void recalculateCache() {
        Long now = System.currentTimeMillis();
        for (Map.Entry<String, Long> entry : entries.entrySet()) {
            if ((now - entry.getValue()) > maxAgeMillis) {
                timber.log.Timber.d("%s cleaning by recalculateCache", entry.getKey());
                entries.remove(entry.getKey());
            }
        }
    }

}
