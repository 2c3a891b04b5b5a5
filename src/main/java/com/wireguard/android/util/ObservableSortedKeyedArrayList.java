package com.wireguard.android.util;

import java.util.Comparator;

/**
 * A keyed list kept sorted by key. insert refuses an element whose key is already present.
 */
public class ObservableSortedKeyedArrayList<K, E extends Keyed<? extends K>> extends ObservableKeyedArrayList<K, E> {
    private final Comparator<? super K> comparator;

    public ObservableSortedKeyedArrayList(final Comparator<? super K> comparator) {
        this.comparator = comparator;
    }

    /**
     * Inserts the element at the place its key sorts to.
     *
     * @throws IllegalArgumentException if an element with the same key is present
     */
    public void insert(final E element) {
        final K key = element.getKey();
        int index = 0;
        while (index < size()) {
            final int order = comparator.compare(get(index).getKey(), key);
            if (order == 0) {
                throw new IllegalArgumentException("Element with same key already exists in list");
            }
            if (order > 0) {
                break;
            }
            index++;
        }
        super.add(index, element);
    }
}
