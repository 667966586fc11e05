/*
 * Declares instance native methods over Bitmaps, each returning a success boolean; the class has
 * no Java fields and loads no library itself.
 */
package com.elrebex.base.nativecode;

import android.graphics.Bitmap;

public class NativeLazySnapping
{
    public native boolean initialize();

    public native boolean loadInputImage(Bitmap inputImage);

    public native boolean loadScribbleImage(Bitmap scribbledImage);

    public native boolean excuteSegment(Bitmap result);

    public native boolean genarateMattingImage(Bitmap mattingImage, Bitmap maskImage, boolean keepBack);

}
