package com.elrebex.base.filter;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;

/**
 * 美白滤镜: a gamma of 0.75 lifts the mid tones and brightens the skin.
 */
public class GPUImageSkinWhitenFilter extends GPUImageGammaFilter {
    public GPUImageSkinWhitenFilter(Context context) {
        super(0.75f);
    }
}
