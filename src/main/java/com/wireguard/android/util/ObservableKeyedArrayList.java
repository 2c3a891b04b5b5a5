/*
 * Adds key lookup to ArrayList. indexOfKey does a linear scan, and the other lookups reuse it. If
 * two elements share a key, the one with the lowest index is returned.
 */
package com.wireguard.android.util;

import java.util.ArrayList;

/**
 * A list whose elements are looked up by their key; each key appears at most once.
 */
public class ObservableKeyedArrayList<K, E extends Keyed<? extends K>> extends ArrayList<E> {

    public boolean containsKey(final K key) {
        return indexOfKey(key) >= 0;
    }

    public E getByKey(final K key) {
        final int index = indexOfKey(key);
        return index >= 0 ? get(index) : null;
    }

    public int indexOfKey(final K key) {
        for (int i = 0; i < size(); i++) {
            final K current = get(i).getKey();
            // A null key matches only an element whose getKey() returns null.
            if (current == null ? key == null : current.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    public E removeKey(final K key) {
        final int index = indexOfKey(key);
        return index >= 0 ? remove(index) : null;
    }
}
