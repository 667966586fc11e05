/*
 * Copies a range of an array into a new array of the same component type, padding with nulls past
 * the source's end.
 */
package com.elrebex.design.util;

import java.lang.reflect.Array;

public class ArrayUtils
{
    public static <T> T[] copyOfRange(T[] original, int start, int end)
    {
        int originalLength = original.length;
        if (start > end) {
            throw new IllegalArgumentException();
        }
        if (start < 0 || start > originalLength) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int resultLength = end - start;
        // Only the in-bounds part is copied: length 3, start 1, end 5 gives resultLength 4 and
        // copyLength 2, leaving the last two slots null.
        int copyLength = Math.min(resultLength, originalLength - start);
        T[] result = (T[])Array
                .newInstance(original.getClass().getComponentType(), resultLength);
        System.arraycopy(original, start, result, 0, copyLength);
        return result;
    }
}
