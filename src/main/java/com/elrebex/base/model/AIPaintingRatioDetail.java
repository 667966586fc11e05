/*
 * One aspect-ratio choice for AI painting, made of an ID, a ratio, a label and an icon, all set by
 * the constructor.
 */
package com.elrebex.base.model;

import android.graphics.Bitmap;

/**
 * AI绘画的画面比例选项
 */
public class AIPaintingRatioDetail {
    // 原图比例
    public static final int ORIGIN_RATIO_ID = 0;

    public int id;
    // 宽高比
    public float aspect;
    public String name;
    public Bitmap icon;

    public AIPaintingRatioDetail(int id, float aspect, String name, Bitmap icon) {
        this.id = id;
        this.aspect = aspect;
        this.name = name;
        this.icon = icon;
    }
}
