package com.elrebex.base.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

/**
 * 素描滤镜: dark pencil lines on white, from the picture's edges.
 */
public class GPUImageSketch2Filter extends GPUImageSketchFilter {
    public GPUImageSketch2Filter(Context context) {
        super();
    }
}
