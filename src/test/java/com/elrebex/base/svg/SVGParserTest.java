/*
 * Reads the raw avatar crop SVG through SVGParser and checks that its path string parses into a
 * 100x100 view box and a path that spans that full height, centred across it.
 */
package com.elrebex.base.svg;

import static org.junit.Assert.assertEquals;

import android.graphics.Path;
import android.graphics.RectF;

import com.elrebex.base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SVGParserTest {

    @Test
    public void avatarCropShapeIsReadFromTheRawSvg() {
        // PhotoCropActivity's default crop path.
        String pathString = SVGParser.getSVGFromResource(RuntimeEnvironment.getApplication().getResources(),
                R.raw.svg_for_crop_avatar).getPathString();
        RectF viewBox = new RectF();
        Path path = SvgPathParser.parsePathAndBounds(pathString, viewBox);
        assertEquals(new RectF(0, 0, 100, 100), viewBox);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // A tolerance of one unit allows for curve bounds; the shape sits in the middle of the
        // view box and fills it from top to bottom.
        assertEquals(50, bounds.centerX(), 1);
        assertEquals(100, bounds.height(), 1);
    }
}
