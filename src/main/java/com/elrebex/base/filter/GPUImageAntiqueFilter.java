package com.elrebex.base.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * 复古滤镜: a sepia tone, at 0.8 of its full strength.
 */
public class GPUImageAntiqueFilter extends GPUImageSepiaToneFilter {
    public GPUImageAntiqueFilter(Context context) {
        super(0.8f);
    }
}
