/*
 * Converts a collection into an object array when size() may not match what its iterator yields.
 * The array starts at the reported size, grows by half when the iterator has more elements, and is
 * trimmed when it has fewer. collectionToTypedArray follows the Collection.toArray(T[]) contract:
 * it fills the caller's array when that is large enough and puts null after the last element, or
 * else it allocates an array with the same component type.
 */
package app.internal.support

/**
 * This one empty array is returned for every empty result of collectionToArray.
 */
@JvmField
val EMPTY_ARRAY = arrayOf<Any?>()

fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) return EMPTY_ARRAY
    val iterator = collection.iterator()
    if (!iterator.hasNext()) return EMPTY_ARRAY
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // More elements than expected: enlarge by half
            var newSize = (i * 3 + 1) ushr 1
            // Growth example: with i = 10, (31 ushr 1) gives 15. For very large i, the product i *
            // 3 + 1 overflows and newSize is no larger than i, so the size is capped, and
            // OutOfMemoryError is thrown once i has reached that cap.
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = java.util.Arrays.copyOf(result, newSize)
        } else {
            // If the iterator ends early, the array is trimmed to the count actually read.
            if (!iterator.hasNext()) return java.util.Arrays.copyOf(result, i)
        }
    }
}

 fun collectionToTypedArray(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // An empty collection leaves the caller's array in place and marks its first slot null.
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        if (array.isNotEmpty()) array[0] = null
        return array
    }
    // The new array is created through reflection so it keeps the runtime component type of the
    // passed array.
    var result = if (size <= array.size) array else
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) return result
            // More elements than expected: enlarge by half
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= 2147483645) throw OutOfMemoryError()
                newSize = 2147483645
            }
            result = java.util.Arrays.copyOf(result, newSize)
        } else {
            if (!iterator.hasNext()) {
                // When the caller's array is reused and is longer than the element count, the slot
                // just after the last element is set to null.
                if (result === array) {
                    array[i] = null
                    return array
                }
                return java.util.Arrays.copyOf(result, i)
            }
        }
    }
}
