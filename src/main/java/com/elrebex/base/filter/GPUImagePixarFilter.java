/*
 * The library's smoothed toon filter with its default settings; the context argument is not read.
 */
package com.elrebex.base.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;

/**
 * 皮克斯滤镜: a smoothed cartoon look.
 */
public class GPUImagePixarFilter extends GPUImageSmoothToonFilter {
    public GPUImagePixarFilter(Context context) {
        super();
    }
}
