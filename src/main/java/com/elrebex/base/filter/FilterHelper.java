/*
 * Applies one GPU image filter, chosen by an integer type constant, to a bitmap and returns the
 * result. Each type value maps to exactly one filter class in doFilter. The GPUImage instance is
 * built per call and not kept, so calls share no state.
 */
package com.elrebex.base.filter;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

public class FilterHelper
{
    public static final int TYPE_FILTER_NONE = -1;
    // 黑白滤镜
    public static final int TYPE_FILTER_GRAY = 0;
    // LOMO滤镜
    public static final int TYPE_FILTER_LOMO = 1;
    // 美肤滤镜
    public static final int TYPE_FILTER_SKIN = 2;
    // 美白滤镜
    public static final int TYPE_FILTER_ENHANCE = 3;
    // 蜡笔滤镜
    public static final int TYPE_FILTER_CRAYON = 4;
    // 复古滤镜(Antique)
    public static final int TYPE_FILTER_ANTIQUE = 5;
    // 皮克斯
    public static final int TYPE_FILTER_PIXAR = 6;
    // 素描
    public static final int TYPE_FILTER_SKETCH = 7;
    // 暖色
    public static final int TYPE_FILTER_WARM = 8;
    // 水彩
    public static final int TYPE_FILTER_WATERCOLOUR = 9;

    /**
     * Returns the input bitmap itself when context is null, the type is TYPE_FILTER_NONE, or the
     * type matches no case; otherwise it returns a newly rendered bitmap. For example, filterType
     * 0 renders a grayscale copy, while 42 returns bitmap untouched.
     */
    public static Bitmap doFilter(Context context, int filterType, Bitmap bitmap)
    {
        if (context == null || FilterHelper.TYPE_FILTER_NONE == filterType)
        {
            return bitmap;
        }
        // Created before the switch, so an unknown type still builds a GPUImage that the default
        // branch then discards.
        GPUImage gpuImage = new GPUImage(context);
        switch (filterType)
        {
            case TYPE_FILTER_GRAY:
            {
                gpuImage.setFilter(new GPUImageGrayscaleFilter());
                break;
            }
            case TYPE_FILTER_LOMO:
            {
                gpuImage.setFilter(new GPUImageLomoFilter(context));
                break;
            }
            case TYPE_FILTER_SKIN:
            {
                gpuImage.setFilter(new GPUImageBeautyFilter(context));
                break;
            }
            case TYPE_FILTER_ENHANCE:
            {
                gpuImage.setFilter(new GPUImageSkinWhitenFilter(context));
                break;
            }
            case TYPE_FILTER_CRAYON:
            {
                gpuImage.setFilter(new GPUImageCrayonFilter(context));
                break;
            }
            case TYPE_FILTER_ANTIQUE:
            {
                gpuImage.setFilter(new GPUImageAntiqueFilter(context));
                break;
            }
            case TYPE_FILTER_PIXAR:
            {
                gpuImage.setFilter(new GPUImagePixarFilter(context));
                break;
            }
            case TYPE_FILTER_SKETCH:
            {
                gpuImage.setFilter(new GPUImageSketch2Filter(context));
                break;
            }
            case TYPE_FILTER_WARM:
            {
                gpuImage.setFilter(new GPUImageWarmFilter(context));
                break;
            }
            case TYPE_FILTER_WATERCOLOUR:
            {
                gpuImage.setFilter(new GPUImageWaterColourFilter(context));
                break;
            }
            // Unknown types skip rendering and hand back the original bitmap rather than throwing.
            default:
            {
                return bitmap;
            }
        }
        // The bitmap is only handed to GPUImage once a filter has been chosen, and
        // getBitmapWithFilterApplied renders it through that filter into the returned bitmap.
        gpuImage.setImage(bitmap);
        return gpuImage.getBitmapWithFilterApplied();
    }
}
