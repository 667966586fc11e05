/*
 * Drags the seam of a BeforeAfterSlider over a 100x100 layout and checks the compare percent it
 * reports, including drags that go beyond either edge.
 */
package com.elrebex.base.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeforeAfterSliderTest {

    /**
     * Sends one touch at height 50 to the slider and recycles the event afterwards.
     */
    private static void touch(BeforeAfterSlider slider, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 50, 0);
        slider.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheSliderSplitsThePicturesAndStopsAtTheEdges() {
        BeforeAfterSlider slider = new BeforeAfterSlider(RuntimeEnvironment.getApplication());
        slider.setBeforeImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        slider.setAfterImage(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        slider.setSliderThumb(new BitmapDrawable(null, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        // Laying the slider out at 100 wide sets the width the percent is measured against.
        slider.layout(0, 0, 100, 100);

        // The seam starts at the right edge, with only the before picture shown.
        touch(slider, MotionEvent.ACTION_DOWN, 100);
        touch(slider, MotionEvent.ACTION_MOVE, 25);
        // The expected values fit (100 - x) / 100: x 25 gives 0.75.
        assertEquals(0.75f, slider.getComparePercent(), 0.001f);
        touch(slider, MotionEvent.ACTION_MOVE, -40);
        // Dragging past the left edge stops the percent at 1.0.
        assertEquals(1.0f, slider.getComparePercent(), 0.001f);
        touch(slider, MotionEvent.ACTION_MOVE, 160);
        // Dragging past the right edge stops it at 0.0.
        assertEquals(0.0f, slider.getComparePercent(), 0.001f);
    }
}
