/*
 * Tests SvgPathParser.parsePathAndBounds on inputs made of an optional first line with the view
 * box as x, y, width and height, followed by path data, checking the bounds it writes and the path
 * it returns.
 */
package com.elrebex.base.svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Path;
import android.graphics.RectF;

import com.elrebex.base.exception.SVGParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SvgPathParserTest {

    @Test
    public void cropShapeGivesViewBoxAndPath() {
        // The rectangle CropPopupWindow builds for a 300x200 crop.
        RectF bounds = new RectF();
        // A view box of 0 0 300 200 becomes the rectangle 0,0 to 300,200, and the path covers the
        // same box.
        Path path = SvgPathParser.parsePathAndBounds("0 0 300 200\nM0,0L0,200L300,200L300,0z", bounds);
        assertEquals(new RectF(0, 0, 300, 200), bounds);
        RectF pathBounds = new RectF();
        path.computeBounds(pathBounds, true);
        assertEquals(new RectF(0, 0, 300, 200), pathBounds);

        // Relative commands and a viewBox that does not start at the origin.
        path = SvgPathParser.parsePathAndBounds("10 20 100 50\nm10 20h100v50h-100z", bounds);
        assertEquals(new RectF(10, 20, 110, 70), bounds);
        path.computeBounds(pathBounds, true);
        assertEquals(new RectF(10, 20, 110, 70), pathBounds);
    }

    @Test
    public void pathWithoutViewBoxTakesItsOwnBounds() {
        RectF bounds = new RectF();
        // With no view box line, the bounds are the path's own box from 5,5 to 25,45.
        SvgPathParser.parsePathAndBounds("M5,5 L25,5 L25,45 Z", bounds);
        assertEquals(new RectF(5, 5, 25, 45), bounds);
    }

    @Test
    public void badInputIsAnSvgParseError() {
        // A view box with three numbers is rejected with SVGParseException.
        assertThrows(SVGParseException.class, () -> SvgPathParser.parsePathAndBounds("0 0 300\nM0,0L1,1", new RectF()));
        // A character that is not a number in the path data is rejected the same way.
        assertThrows(SVGParseException.class, () -> SvgPathParser.parsePathAndBounds("0 0 3 3\nM0,0L1,#", new RectF()));
    }
}
