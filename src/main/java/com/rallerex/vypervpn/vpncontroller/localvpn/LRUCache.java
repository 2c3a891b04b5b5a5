/*
 * LinkedHashMap in access order that keeps at most maxEntries entries, dropping the least recently
 * used one and telling a listener first.
 */
package com.rallerex.vypervpn.vpncontroller.localvpn;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> extends LinkedHashMap<K, V> {
    public int maxEntries;
    public EvictionListener<K, V> evictionListener;

    public LRUCache(int maxEntries, EvictionListener<K, V> evictionListener) {
        // Load factor 1.0 with capacity maxEntries + 1 leaves room for the one extra entry that
        // exists just before eviction; true selects access order, so get moves a key to the newest
        // end.
        super(maxEntries + 1, 1.0f, true);
        this.maxEntries = maxEntries;
        this.evictionListener = evictionListener;
    }

    @Override
    public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Runs after each put: with maxEntries 50, the 51st distinct key makes size 51, so the
        // eldest entry goes to the listener and is then removed.
        if (size() > maxEntries) {
            evictionListener.onEntryEvicted(eldest);
            return true;
        }
        return false;
    }

    public interface EvictionListener<K, V> {
        void onEntryEvicted(Map.Entry<K, V> entry);
    }
}
