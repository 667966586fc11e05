/*
 * A size preset for new designs, in pixels or millimetres with bleed, linked to a category.
 */
package com.elrebex.base.model;

/**
 * 模板尺寸，sizeType：1像素，2毫米
 */
public class DesignTemplateDimension {
    // 负数表示本地预设的尺寸项
    public long templateCommonId;
    public long templateTagId;
    public String name;
    public String imgUrl;
    public int sizeType;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    // 出血位（毫米）
    public int blend;
}
