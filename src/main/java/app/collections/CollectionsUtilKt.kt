/*
 * Builds, copies and sorts lists, sets and maps, returning compact results for small sizes: an
 * empty collection for size 0, a singleton wrapper for size 1, and otherwise a fresh copy. toList
 * is the central path: collections are copied through copyCollection, and other iterables go
 * through copyToMutableList and then optimizeReadOnlyList. sortedWith and toSet cast their
 * argument to Collection and reuse toList and toCollection.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.collections

import java.util.NoSuchElementException

/**
 * An empty list raises NoSuchElementException with a message instead of an index error.
 */
inline fun <T> first(list: List<T>): T {
    if (list.isEmpty()) throw NoSuchElementException("List is empty.")
    return list[0]
}

/**
 * An empty list gives -1.
 */
inline fun <T> lastIndex(list: List<T>): Int {
    return list.size - 1
}

fun <T> listOf(vararg elements: T): List<T> {
    // asList wraps the vararg array without copying, so the result is backed by that array.
    return if (elements.size > 0) elements.asList() else emptyList()
}

fun <T> newArrayList(vararg elements: T): MutableList<T> {
    return if (elements.isEmpty()) ArrayList() else ArrayList(elements.asList())
}

/**
 * For example, a one-element ArrayList becomes a singletonList, while a list of two or more is
 * returned as the same instance.
 */
fun <T> optimizeReadOnlyList(list: List<T>): List<T> {
    return when (list.size) {
        0 -> emptyList()
        1 -> java.util.Collections.singletonList(list[0])
        else -> list
    }
}

/**
 * A key that repeats takes the value from the last pair with that key.
 */
inline fun <K, V> putAllPairs(map:  MutableMap<in K, in V>,  pairs: Array<out Pair<K, V>>) {
    for ((k, v) in pairs) {
        map.put(k, v)
    }
}

fun <T> sortedWith(iterable: Iterable<T>,  comparator: Comparator<in T>): List<T> {
    val collection = iterable as Collection<T>
    if (collection.size <= 1) return toList(iterable)
    // The array copy is sorted with Arrays.sort, which keeps equal elements in input order, and
    // the input itself is left unchanged.
    return (collection.toTypedArray<Any?>() as Array<T>).apply { java.util.Arrays.sort(this, comparator) }.asList()
}

fun <T,  C : MutableCollection<in T>> toCollection(iterable: Iterable<T>,  collection: C): C {
    for (element in iterable) {
        collection.add(element)
    }
    return collection
}

fun <T> toList(iterable: Iterable<T>): List<T> {
    if (iterable is Collection<*>) {
        val collection = iterable as Collection<T>
        return when (collection.size) {
            0 -> emptyList()
            // A single element is read by index from a List, or otherwise taken from the iterator,
            // so a one-element Set also works.
            1 -> java.util.Collections.singletonList(if (iterable is List<*>) (iterable as List<T>)[0] else iterable.iterator().next())
            else -> copyCollection(collection)
        }
    }
    // Iterables that are not collections have no known size, so they are copied first and then
    // shrunk to an empty or singleton list.
    return optimizeReadOnlyList(copyToMutableList(iterable))
}

/**
 * Pairs are put in iteration order, so a later duplicate key overwrites an earlier one.
 */
fun <K, V, M : MutableMap<in K, in V>> toMapTo(iterable: Iterable<Pair<K,V>>,map : M): M {
    for ((k, v) in iterable) {
        map.put(k, v)
    }
    return map
}

fun <T> copyToMutableList(iterable: Iterable<T>): List<T> {
    if (iterable is Collection<*>) {
        return copyCollection(iterable as Collection<T>)
    }
    return toCollection(iterable, ArrayList())
}

fun <T> copyCollection(collection: Collection<T>): List<T> {
    return ArrayList(collection)
}

fun <T> toSet(iterable: Iterable<T>): Set<T> {
    val collection = iterable as Collection<T>
    return when (collection.size) {
        0 -> emptySet()
        // The LinkedHashSet keeps first-seen order and drops duplicates, so its size can be
        // smaller than the input size.
        1 -> java.util.Collections.singleton(if (iterable is List<*>) (iterable as List<T>)[0] else iterable.iterator().next())
        else -> toCollection(iterable, LinkedHashSet<T>(mapCapacity(collection.size)))
    }
}
