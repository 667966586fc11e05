/*
 * Declares instance native methods over Bitmaps, each returning a success boolean, with
 * unInitialize alongside initialize and no Java fields or library loading.
 */
package com.elrebex.design.nativecode;

import android.graphics.Bitmap;

public class NativeInpainter
{
    public native boolean initialize();

    public native boolean loadInputImage(Bitmap inputImage);

    public native boolean loadScribbleImage(Bitmap scribbledImage);

    public native boolean excuteInpaintDirectly(Bitmap outputImage);

    public native boolean excuteInpaintSmartly(Bitmap outputImage);

    public native boolean unInitialize();
}
