/*
 * Copies original[from, to) into a new array of the same component type, padding with null past
 * the end. For example, length 3, from 1, to 5 gives four slots, the last two null.
 */
package com.elrebex.base.util;

import java.lang.reflect.Array;

public class CVArrays {
    public static <T> T[] copyOfRange(T[] original, int from, int to) {
        int originalLength = original.length;
        if (from > to) throw new IllegalArgumentException();
        if (from < 0 || from > originalLength) throw new ArrayIndexOutOfBoundsException();
        int newLength = to - from;
        int copyLength = Math.min(newLength, originalLength - from);
        @SuppressWarnings("unchecked")
        T[] copy = (T[]) Array.newInstance(original.getClass().getComponentType(),
                newLength);
        System.arraycopy(original, from, copy, 0, copyLength);
        return copy;
    }
}
