/*
 * Checks ConvertUtil's conversions between hex colour strings and ARGB ints, and between
 * millimetres and pixels at a given dpi.
 */
package com.elrebex.base.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConvertUtilTest {

    @Test
    public void colourStringsConvertBothWays() {
        // Short forms double each digit, and an opaque alpha is added when none is given: #f0a
        // becomes FF FF 00 AA, and #81af becomes 88 11 AA FF.
        assertEquals(0xFFFF00AA, ConvertUtil.convertColorToInt("#f0a"));
        assertEquals(0x8811AAFF, ConvertUtil.convertColorToInt("#81af"));
        assertEquals(0xFF1F1F1E, ConvertUtil.convertColorToInt("#1F1F1E"));
        assertEquals(0x80FFFFFF, ConvertUtil.convertColorToInt("#80FFFFFF"));
        // A string without a leading # gives 0, and so does an empty string.
        assertEquals(0, ConvertUtil.convertColorToInt("1F1F1E"));
        assertEquals(0, ConvertUtil.convertColorToInt(""));
        // The boolean chooses whether alpha is written; the digits come out in lower case.
        assertEquals("#0a0b0c", ConvertUtil.convertColorToString(0xFF0A0B0C, false));
        assertEquals("#800a0b0c", ConvertUtil.convertColorToString(0x800A0B0C, true));
    }

    @Test
    public void printSizesConvertBetweenMillimetresAndPixels() {
        // A4 at 300 dpi, and 6000 px at 300 dpi, as EditManager's comments give them.
        assertEquals(2480, ConvertUtil.convertMMToPx(210, 300));
        // 6000 / 300 = 20 inches, and 20 × 25.4 = 508 mm.
        assertEquals(508, ConvertUtil.convertPxToMM(6000, 300));
        // At 72 dpi, 210 mm is about 595 px, and converting back gives 210 again.
        assertEquals(210, ConvertUtil.convertPxToMM(ConvertUtil.convertMMToPx(210, 72), 72));
    }
}
