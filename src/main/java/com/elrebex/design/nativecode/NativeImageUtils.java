/*
 * Groups static native bitmap helpers, so callers need no instance, and each returns a boolean
 * status. Most take a separate output Bitmap, the two contour methods take a caller-owned list or
 * int array, and writeBitmap takes a file path.
 */
package com.elrebex.design.nativecode;

import android.graphics.Bitmap;

import java.util.List;

public class NativeImageUtils
{
    //修改bitmap为固定颜色，还是渐变色
    public static native boolean convertToColorMask(Bitmap bitmapInput, Bitmap bitmapOutput, int colorStart, int colorEnd, int orientation, float colorWeight);

    /**
     * The four exchange parameters repeat the start color, end color, orientation and weight group
     * used by convertToColorMask, giving a second color specification.
     */
    public static native boolean generateMaskByColor(Bitmap inputImage, Bitmap scribbledImage, int colorStart, int colorEnd, int orientation, float colorWeight, int exchangeColorStart, int exchangeColorEnd, int exchangeOrientation, float exchangeColorWeight);

    public static native boolean getWholeContours(Bitmap inputImage, List<List<int[]>> contours);

    public static native boolean getWholeCoutoursROI(Bitmap inputImage, int[] box);

    public static native boolean applyMaskBitmap(Bitmap inputImage, Bitmap scribbledImage, Bitmap outputImage);

    public static native boolean hasTransparentPixels(Bitmap inputImage);

    public static native boolean resizeBitmap(Bitmap inputImage, Bitmap outputImage, int dstWidth, int dstHeight, int method);

    public static native boolean dilateBitmap(Bitmap inputImage, Bitmap outputImage, int radius);

    public static native boolean blurBitmap(Bitmap inputImage, Bitmap outputImage, int radius);

    public static native boolean setSolidColor(Bitmap inputImage, Bitmap outputImage, int color, int orientation, int mode, float weight);

    public static native boolean writeBitmap(Bitmap bitmap, String path);
}
