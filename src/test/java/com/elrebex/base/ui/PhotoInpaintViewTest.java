/*
 * Drives PhotoInpaintView with synthetic touches and segment lists to check the inpaint mask it
 * builds. The mask is the size of the picture, with marked pixels white on black, and it is null
 * when nothing is marked. Brush and eraser strokes, taps that toggle an object, and selecting
 * every object all feed that mask, while undo and redo step through strokes and through picture
 * changes. Setting a new picture starts an empty mask and counts the masked objects as inpainted,
 * so selecting all again skips them.
 */
package com.elrebex.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.elrebex.base.model.AIInstanceSegmentContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PhotoInpaintViewTest {

    /**
     * Sends one touch at the given view point and recycles the event.
     */
    private static void touch(PhotoInpaintView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /**
     * Draws a horizontal line at view height y, from x 10 to x 90.
     */
    private static void stroke(PhotoInpaintView view, float y) {
        touch(view, MotionEvent.ACTION_DOWN, 10, y);
        touch(view, MotionEvent.ACTION_MOVE, 50, y);
        touch(view, MotionEvent.ACTION_UP, 90, y);
    }

    @Test
    public void strokesMakeTheMaskAtPictureSizeAndUndoTakesThemOff() {
        PhotoInpaintView view = new PhotoInpaintView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        // A 200x200 picture is shown at half size in the 100x100 view.
        view.setBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        view.setScribbleEnable(true);
        view.setScribbleMode(PhotoInpaintView.SCRIBBLE_MODE_BRUSH);
        view.setScribbleThickness(10);
        // Before any stroke there is no mask at all.
        assertNull(view.getScribbleBitmap());

        stroke(view, 50);
        // The mask has the picture's 200-pixel width, not the view's 100.
        Bitmap mask = view.getScribbleBitmap();
        assertEquals(200, mask.getWidth());
        // The stroke at view y 50 lands on picture y 100, and the pixel there is white.
        assertEquals(Color.WHITE, mask.getPixel(100, 100));
        // Picture row 30 lies far from the stroke, so it stays black.
        assertEquals(Color.BLACK, mask.getPixel(100, 30));

        // The eraser takes marks off; undo brings them back, and undoing the brush empties the mask.
        view.setScribbleMode(PhotoInpaintView.SCRIBBLE_MODE_ERASER);
        stroke(view, 50);
        // The eraser along the same line turns the pixel back to black.
        assertEquals(Color.BLACK, view.getScribbleBitmap().getPixel(100, 100));
        view.undoInpaint();
        assertEquals(Color.WHITE, view.getScribbleBitmap().getPixel(100, 100));
        // With the brush stroke undone there are no marks left, and the mask becomes null instead
        // of an all-black bitmap.
        view.undoInpaint();
        assertNull(view.getScribbleBitmap());

        // A new picture (the inpaint result) starts an empty mask; undo returns to the old one.
        view.redoInpaint();
        view.setBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertNull(view.getScribbleBitmap());
        view.undoInpaint();
        assertEquals(Color.WHITE, view.getScribbleBitmap().getPixel(100, 100));
    }

    @Test
    public void anObjectTappedTwiceLeavesNoMask() {
        PhotoInpaintView view = new PhotoInpaintView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        view.setBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        AIInstanceSegmentContent person = new AIInstanceSegmentContent();
        // The polygon is in picture coordinates, as the next test shows.
        person.polygon = new float[][]{{20, 20}, {80, 20}, {80, 80}, {20, 80}};
        view.setPersonSegmentList(Collections.singletonList(person));
        view.setScribbleEnable(true);
        view.setScribbleMode(PhotoInpaintView.SCRIBBLE_MODE_PERSON);

        // The first tap marks the person, the second unmarks it: nothing is left to inpaint.
        touch(view, MotionEvent.ACTION_DOWN, 25, 25);
        touch(view, MotionEvent.ACTION_UP, 25, 25);
        assertEquals(Color.WHITE, view.getScribbleBitmap().getPixel(50, 50));
        touch(view, MotionEvent.ACTION_DOWN, 25, 25);
        touch(view, MotionEvent.ACTION_UP, 25, 25);
        // The second tap on the same object clears it, and with nothing marked the mask is null.
        assertNull(view.getScribbleBitmap());
    }

    @Test
    public void selectingAllObjectsMasksThemAndAResultCountsThemInpainted() {
        PhotoInpaintView view = new PhotoInpaintView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        view.setBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        AIInstanceSegmentContent person = new AIInstanceSegmentContent();
        person.polygon = new float[][]{{20, 20}, {80, 20}, {80, 80}, {20, 80}};
        view.setPersonSegmentList(Collections.singletonList(person));
        view.setScribbleMode(PhotoInpaintView.SCRIBBLE_MODE_PERSON);

        view.scribbleAllSegmentsAndInvalidate();
        Bitmap mask = view.getScribbleBitmap();
        // Picture 50,50 lies inside the polygon and 150,150 outside it, so the polygon is taken in
        // picture pixels, not view pixels.
        assertEquals(Color.WHITE, mask.getPixel(50, 50));
        assertEquals(Color.BLACK, mask.getPixel(150, 150));

        view.setBitmap(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        // The new picture records the masked object's id as inpainted.
        assertTrue(view.getInpaintedSegmentList().contains(view.getPersonSegmentList().get(0).id));
        // Inpainted objects are not selected again.
        view.scribbleAllSegmentsAndInvalidate();
        assertNull(view.getScribbleBitmap());
    }
}
