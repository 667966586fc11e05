package com.elrebex.base.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;

/**
 * 蜡笔滤镜: flat colour steps (8 levels) with dark strokes along the edges.
 */
public class GPUImageCrayonFilter extends GPUImageToonFilter {
    public GPUImageCrayonFilter(Context context) {
        super(0.3f, 8.0f);
    }
}
