/*
 * Texture entry with image URLs and a color string; isNone is public and bgColor has a setter, so
 * both can change after parsing.
 */
package com.elrebex.base.response;

/**
 * 纹理背景
 */
public class TextureModel {
    // 本地添加的“无纹理”项
    public boolean isNone;
    private String imgUrl;
    private String previewImgUrl;
    private String bgColor;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPreviewImgUrl() {
        return previewImgUrl;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }
}
