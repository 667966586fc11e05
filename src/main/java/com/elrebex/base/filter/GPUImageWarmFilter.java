package com.elrebex.base.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * 暖色滤镜: the white balance moved to 7000 K, which warms the picture.
 */
public class GPUImageWarmFilter extends GPUImageWhiteBalanceFilter {
    public GPUImageWarmFilter(Context context) {
        super(7000.0f, 0.0f);
    }
}
