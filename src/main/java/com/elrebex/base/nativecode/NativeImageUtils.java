/*
 * Declares static JNI entry points for bitmap analysis and editing whose bodies live in native
 * code. Except getRotatedRectIntersectArea, which returns a float area, every method returns a
 * boolean, and any further result comes back through arguments the caller supplies: destination
 * bitmaps, nested contour lists or an int array for a region.
 */
package com.elrebex.base.nativecode;

import android.graphics.Bitmap;

import java.util.List;

public class NativeImageUtils {
    public static native boolean hasTransparentPixels(Bitmap bitmap);

    public static native boolean hasTranslucentPixels(Bitmap bitmap, int tolerance, int alphaThreshold);

    public static native boolean removeTranslucent(Bitmap srcBitmap, Bitmap dstBitmap);

    public static native boolean applyMaskBitmap(Bitmap srcBitmap, Bitmap maskBitmap, Bitmap dstBitmap);

    public static native boolean dilateBitmap(Bitmap srcBitmap, Bitmap dstBitmap, int dilateSize);

    public static native boolean erodeBitmap(Bitmap srcBitmap, Bitmap dstBitmap, int erodeSize);

    /**
     * The boolean return carries no geometry, so contour points can reach the caller only through
     * the contours list it passes in.
     */
    public static native boolean getWholeContours(Bitmap bitmap, List<List<int[]>> contours);

    /**
     * Uses the same mechanism with two separate caller lists, wholeContours and erodeContours.
     */
    public static native boolean getWholeAndErodeContours(Bitmap bitmap, int erodeSize, List<List<int[]>> wholeContours, List<List<int[]>> erodeContours);

    public static native boolean setSolidColor(Bitmap bitmap, Bitmap dstBitmap, int solidColor, int scope, int erodeSize, float newAlpha);

    public static native boolean resizeBitmap(Bitmap srcBitmap, Bitmap dstBitmap, int tolerance, int scaleFactor, int flags);

    public static native boolean blurBitmap(Bitmap bitmap, Bitmap dstBitmap, int radius);

    public static native boolean generateMaskByColor(Bitmap bitmap, Bitmap maskBitmap, int colorTolerance, int alphaTolerance, int channelToGuess,
                                              float colorThreshold, int dilateSize, int alphaThreshold, int erodeSize, float scaleFactor);

    public static native boolean drawMaskContours(Bitmap srcBitmap, Bitmap dstBitmap, Bitmap maskBitmap, int colorTolerance, int alphaTolerance, int channelToGuess,
                                           int dilateSize, int alphaThreshold);

    public static native boolean drawLine(Bitmap bitmap, int sx, int sy, int ex, int ey, int color, int thickness, int x, int y, int tolerance);

    /**
     * roi is the output channel here; the caller must allocate it with the length the native side
     * writes before calling.
     */
    public static native boolean getMaskExpandROI(Bitmap maskBitmap, int[] roi);

    public static native boolean getWholeCoutoursROI(Bitmap contoursBitmap, int[] roi);

    public static native boolean convertToColorMask(Bitmap mask, Bitmap maskBitmap, int color, int channelToGuess, int dilateSize, float scaleFactor);

    /**
     * Each rectangle is given by five floats, namely width, height, angle and an x and y offset,
     * and the result comes back directly as a float.
     */
    public static native float getRotatedRectIntersectArea(float width0, float height0, float angle0,
                                                    float xOffset0, float yOffset0,
                                                    float width1, float height1, float angle1,
                                                    float xOffset1, float yOffset1);

    public static native boolean writeBitmap(Bitmap bitmap, String path);
}
