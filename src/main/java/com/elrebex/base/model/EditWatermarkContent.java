/*
 * Fields only; sizeScale, spacing, distance, rotate and the content limits are Strings that
 * callers must parse themselves, null included.
 */
package com.elrebex.base.model;

/**
 * 水印模板，数值参数以字符串下发
 */
public class EditWatermarkContent {
    // -1表示本地添加的“相册”项
    public long watermarkTemplateId;
    public String jsonUrl;
    public String previewImgUrl;
    public int isVip;
    // 1表示平铺水印
    public int isFlat;
    public String sizeScale;
    public String spacing;
    public String distance;
    public String rotate;
    public String minimumContent;
    public String maximumContent;
}
