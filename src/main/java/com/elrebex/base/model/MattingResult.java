/*
 * cropAreaIsLayoutBottom answers false if the bitmap or the rect is null, and clone gives the copy
 * its own Rect.
 */
package com.elrebex.base.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * 抠图结果：抠出的图片及主体所在区域
 */
public class MattingResult {
    public Bitmap resultBitmap;
    public Rect cropArea;

    /**
     * 主体区域是否贴着图片底边（如半身像），是则生成背景时主体也贴底放置
     */
    public boolean cropAreaIsLayoutBottom() {
        // A 400-pixel-tall bitmap with cropArea.bottom 400 gives true; bottom 380 gives false.
        return resultBitmap != null && cropArea != null && cropArea.bottom >= resultBitmap.getHeight();
    }

    /**
     * 浅拷贝：图片共用，区域复制一份
     */
    @Override
    public MattingResult clone() {
        MattingResult result = new MattingResult();
        result.resultBitmap = resultBitmap;
        result.cropArea = cropArea != null ? new Rect(cropArea) : null;
        return result;
    }
}
