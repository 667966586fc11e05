/*
 * Copies original[from..to) into a new array with the same runtime component type.
 */
package com.elrebex.design.util;

import java.lang.reflect.Array;

public class CVArrays {

    public static <T extends Object> T[] copyOfRange(T[] original, int from, int to) {
        int originalLength = original.length;
        if (from > to) throw new IllegalArgumentException();
        if (from < 0 || from > originalLength) throw new ArrayIndexOutOfBoundsException();
        int newLength = to - from;
        // Clips the copy to the elements that exist. For example, length 5 with from 3 and to 7
        // gives a new array of length 4; two elements are copied and the last two stay null.
        int copyLength = Math.min(newLength, originalLength - from);

        T[] copy = (T[]) Array
                .newInstance(original.getClass().getComponentType(), newLength);
        System.arraycopy(original, from, copy, 0,
                copyLength);
        return copy;
    }
}
