package com.elrebex.base.nativecode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeImageUtilsTest {
    static {
        System.loadLibrary("biku-image-tools");
    }

    /** A cut-out: the mask's black part becomes transparent, and the ROI is what is left. */
    @Test
    public void masksImageAndFindsTheSubjectRegion() {
        int w = 4, h = 3, b = Color.BLACK, x = Color.WHITE;
        Bitmap image = Bitmap.createBitmap(new int[]{
                Color.RED, Color.RED, Color.RED, Color.RED,
                Color.RED, Color.BLUE, Color.BLUE, Color.RED,
                Color.RED, Color.RED, Color.RED, Color.RED}, w, h, Bitmap.Config.ARGB_8888);
        Bitmap mask = Bitmap.createBitmap(new int[]{b, b, b, b, b, x, x, b, b, b, b, b}, w, h, Bitmap.Config.ARGB_8888);
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        assertTrue(NativeImageUtils.applyMaskBitmap(image, mask, result));
        assertEquals(Color.BLUE, result.getPixel(1, 1));
        assertEquals(0, Color.alpha(result.getPixel(0, 0)));
        assertTrue(NativeImageUtils.hasTransparentPixels(result));

        int[] roi = new int[4];
        assertTrue(NativeImageUtils.getWholeCoutoursROI(result, roi));
        assertArrayEquals(new int[]{1, 1, 2, 1}, roi);
    }
}
