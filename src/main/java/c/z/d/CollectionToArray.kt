/*
 * Copies a collection's elements into an array, using size only as a starting capacity: the
 * iterator decides the real count, so the result is trimmed when it yields fewer elements and
 * grown when it yields more. The second overload fills the caller's array when it is large enough,
 * and otherwise fills a new array of that array's component type.
 */
@file:JvmName("CollectionToArray")

package c.z.d

fun toArray(collection: Collection<*>): Array<Any?> {
    val collectionSize = collection.size
    if (collectionSize == 0) return EMPTY

    val it = collection.iterator()
    if (!it.hasNext()) {
        return EMPTY
    }
    var i = 0
    var result = arrayOfNulls<Any?>(collectionSize)
    while (true) {
        result[i++] = it.next();
        if (i < result.size) {
            if (!it.hasNext()) {
                // Fewer elements than size reported: the array is trimmed to the count read, so
                // size 4 with 2 elements yielded gives a length-2 array.
                return result.copyOf(i)
            }
            continue
        }
        if (!it.hasNext()) {
            return result
        }
        // Grows by about half, so i = 4 gives 13 ushr 1 = 6. If i * 3 + 1 overflows, newSize can
        // fall to i or below, and the cap Int.MAX_VALUE - 2 is used instead.
        val newSize = (i * 3 + 1) ushr 1
        var growTo = newSize
        if (newSize <= i) {
            if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
            growTo = Int.MAX_VALUE - 2
        }
        result = result.copyOf(growTo)
    }
}

@Suppress("UNCHECKED_CAST")
fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    if (array == null) throw NullPointerException()
    val collectionSize = collection.size
    if (collectionSize == 0) {
        if (array.size > 0)
            array[0] = null
        return array
    }

    val it = collection.iterator()
    if (!it.hasNext()) {
        if (array.size > 0)
            array[0] = null
        return array
    }

    var i = 0
    // Reuse the given array when it is large enough, otherwise allocate one of the same component type
    var result = if (collectionSize <= array.size) array else java.lang.reflect.Array.newInstance(array.javaClass.componentType, collectionSize) as Array<Any?>
    while (true) {
        result[i++] = it.next();
        if (i < result.size) {
            if (!it.hasNext()) {
                if (result === array) {
                    // A null just after the last copied element marks where the collection's
                    // elements end when the caller's array is longer.
                    array[i] = null
                    return array
                }
                return result.copyOf(i)
            }
            continue
        }
        if (!it.hasNext()) {
            return result
        }
        val newSize = (i * 3 + 1) ushr 1
        var growTo = newSize
        if (newSize <= i) {
            if (i >= Int.MAX_VALUE - 2) throw OutOfMemoryError()
            growTo = Int.MAX_VALUE - 2
        }
        result = result.copyOf(growTo)
    }
}

private val EMPTY = emptyArray<Any?>()
