/*
 * Applies one of a fixed set of GPUImage colour and style filters to a bitmap, chosen by an
 * integer index. Callers pass one of the index constants to doFilter. It builds a fresh GPUImage
 * for the given context, picks the matching filter, sets the image and returns the filtered
 * result. No state is kept between calls.
 */
package com.elrebex.design.filter;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

public class FilterHelper {

    /**
     * Index meaning no filter; doFilter hands the input bitmap straight back.
     */
    public static final int TYPE_FILTER_NONE = -1;
    public static final int TYPE_FILTER_GRAY = 0;
    public static final int TYPE_FILTER_LOMO = 1;
    public static final int TYPE_FILTER_SKIN = 2;
    public static final int TYPE_FILTER_ENHANCE = 3;
    public static final int TYPE_FILTER_CRAYON = 4;
    public static final int TYPE_FILTER_ANTIQUE = 5;
    public static final int TYPE_FILTER_PIXAR = 6;
    public static final int TYPE_FILTER_SKETCH = 7;
    public static final int TYPE_FILTER_WARM = 8;
    public static final int TYPE_FILTER_WATERCOLOUR = 9;

    /**
     * Returns the same bitmap object it was given when context is null, when the index is
     * TYPE_FILTER_NONE, or when the index matches no constant, for example 10 or -2.
     */
    public static Bitmap doFilter(Context context, int filterIndex, Bitmap bitmap) {
        if (context == null || TYPE_FILTER_NONE == filterIndex) {
            return bitmap;
        }

        GPUImage image = new GPUImage(context);

        switch (filterIndex) {
            case TYPE_FILTER_ANTIQUE:
                image.setFilter(new GPUImageAntiqueFilter(context));
                break;
            case TYPE_FILTER_CRAYON:
                image.setFilter(new GPUImageCrayonFilter(context));
                break;
            case TYPE_FILTER_GRAY:
                image.setFilter(new GPUImageGrayscaleFilter());
                break;
            case TYPE_FILTER_LOMO:
                image.setFilter(new GPUImageLomoFilter(context));
                break;
            case TYPE_FILTER_PIXAR:
                image.setFilter(new GPUImagePixarFilter(context));
                break;
            case TYPE_FILTER_SKETCH:
                image.setFilter(new GPUImageSketch2Filter(context));
                break;
            case TYPE_FILTER_WARM:
                image.setFilter(new GPUImageWarmFilter(context));
                break;
            case TYPE_FILTER_WATERCOLOUR:
                image.setFilter(new GPUImageWaterColourFilter(context));
                break;
            // The skin index selects the beauty filter, while the enhance index selects the
            // skin-whiten filter.
            case TYPE_FILTER_SKIN:
                image.setFilter(new GPUImageBeautyFilter(context));
                break;
            case TYPE_FILTER_ENHANCE:
                image.setFilter(new GPUImageSkinWhitenFilter(context));
                break;
            default:
                return bitmap;
        }
        image.setImage(bitmap);
        return image.getBitmapWithFilterApplied();
    }
}
