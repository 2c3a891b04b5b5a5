package com.wireguard.android.util;

/**
 * An object with a key that names it in a keyed list.
 */
public interface Keyed<K> {
    K getKey();
}
