/*
 * Two effects in one group: contrast is raised to 1.4, then the vignette darkens the corners. The
 * context argument is not read.
 */
package com.elrebex.base.filter;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * LOMO滤镜: stronger contrast and darkened corners.
 */
public class GPUImageLomoFilter extends GPUImageFilterGroup {
    public GPUImageLomoFilter(Context context) {
        // The group applies its filters in list order, so contrast comes before the vignette.
        super(Arrays.<GPUImageFilter>asList(new GPUImageContrastFilter(1.4f), new GPUImageVignetteFilter()));
    }
}
