/*
 * The library's Kuwahara filter fixed at radius 4; the context argument is never read.
 */
package com.elrebex.base.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;

/**
 * 水彩滤镜: the Kuwahara painting filter, radius 4.
 */
public class GPUImageWaterColourFilter extends GPUImageKuwaharaFilter {
    public GPUImageWaterColourFilter(Context context) {
        super(4);
    }
}
