@file:JvmName("c_2")

package d.g.b

private val EMPTY_ARRAY = arrayOf<Any?>()

/**
 * The size is treated only as a hint. The iteration may yield fewer or more elements than it
 * reports.
 */
fun a(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        // an empty collection is not iterated at all
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    val iterator = collection.iterator()
    if (!iterator.hasNext()) {
        // the reported size was positive, but there are no elements
        if (array.isNotEmpty()) {
            array[0] = null
        }
        return array
    }
    // a new array keeps the component type of the given one
    @Suppress("UNCHECKED_CAST")
    var result = if (size <= array.size) array
        else java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
    var i = 0
    while (true) {
        result[i++] = iterator.next()
        if (i >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // grow by about half, capped just below Int.MAX_VALUE
            var newSize = (i * 3 + 1) ushr 1
            if (newSize <= i) {
                if (i >= 2147483645) {
                    throw OutOfMemoryError()
                }
                newSize = 2147483645
            }
            result = result.copyOf(newSize)
        } else if (!iterator.hasNext()) {
            // When the caller's larger array is used, the slot after the last element is set to
            // null. A grown array is trimmed to i instead.
            if (result === array) {
                array[i] = null
                return array
            }
            result = result.copyOf(i)
            return result
        }
    }
}
