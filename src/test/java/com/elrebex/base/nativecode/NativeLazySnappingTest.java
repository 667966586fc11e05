package com.elrebex.base.nativecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeLazySnappingTest {
    static {
        System.loadLibrary("biku-image-tools");
    }

    /** One keep stroke on the left half and one discard stroke on the right half split the image there. */
    @Test
    public void strokesSegmentTheImageAndMattingKeepsTheKeptPart() {
        int w = 20, h = 10;
        Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Bitmap scribble = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setPixel(x, y, x < 8 ? Color.rgb(200, 40, 30) : Color.rgb(30, 60, 210));
            }
        }
        scribble.setPixel(2, 5, Color.RED);
        scribble.setPixel(17, 5, Color.GREEN);

        NativeLazySnapping snapping = new NativeLazySnapping();
        assertTrue(snapping.initialize());
        assertTrue(snapping.loadInputImage(image));
        assertTrue(snapping.loadScribbleImage(scribble));
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        assertTrue(snapping.excuteSegment(mask));
        for (int x = 0; x < w; x++) {
            assertEquals("x=" + x, x < 8 ? Color.WHITE : Color.BLACK, mask.getPixel(x, 0));
        }

        Bitmap matting = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        assertTrue(snapping.genarateMattingImage(mask, matting, true));
        assertEquals(Color.rgb(200, 40, 30), matting.getPixel(7, 9));
        assertEquals(0, Color.alpha(matting.getPixel(8, 9)));
    }
}
