/*
 * Models one text effect style with its image, size, VIP and type fields, plus a selection flag.
 * getJsonData fetches the style's JSON from jsonUrl through DownloadUtils and keeps the first
 * successful result in cacheJsonData, so later calls on the same instance answer from memory
 * without a download.
 */
package com.elrebex.base.response;

import android.text.TextUtils;

import com.elrebex.base.util.DownloadUtils;

/**
 * 特效字体的模型
 */
public class EffectModelResponse {
    /**
     * Values for effectType; new instances start as NORMAL.
     */
    public static final int NONE = -1;
    public static final int DEFAULT = 0;
    public static final int NORMAL = 1;

    private boolean isSelected;

    private long wordTemplateId;
    private String imgDomain;
    private String imgUrl;
    private String previewImgUrl; // 效果图预览
    private String jsonUrl;
    private int isVip;
    private int width;
    private int height;
    private int effectType = NORMAL;
    private long styleId;
    private int type;
    private String cacheJsonData;

    public int getEffectType() {
        return effectType;
    }

    public int getHeight() {
        return height;
    }

    public String getImgDomain() {
        return imgDomain;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsVip() {
        return isVip;
    }

    public void getJsonData(final DownloadUtils.OnDownloadStringListener listener) {
        // With no jsonUrl the method returns without ever calling the listener, so a caller
        // waiting on it gets no reply.
        if (TextUtils.isEmpty(jsonUrl)) {
            return;
        }

        // A cached reply is delivered synchronously on the calling thread; an empty cached string
        // counts as absent and leads to a new download.
        if (!TextUtils.isEmpty(cacheJsonData)) {
            listener.onDownloadComplete(true, cacheJsonData);
            return;
        }

        DownloadUtils.downloadString(jsonUrl, (success, json) -> {
            // Only successful downloads are cached, the listener hears every outcome, and two
            // calls made before the first download finishes each start their own download.
            if (success) {
                cacheJsonData = json;
            }
            listener.onDownloadComplete(success, json);
        });
    }

    public String getJsonUrl() {
        return jsonUrl;
    }

    public String getPreviewImgUrl() {
        return previewImgUrl;
    }

    public long getStyleId() {
        return styleId;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public long getWordTemplateId() {
        return wordTemplateId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImgDomain(String imgDomain) {
        this.imgDomain = imgDomain;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setJsonUrl(String jsonUrl) {
        this.jsonUrl = jsonUrl;
    }

    public void setPreviewImgUrl(String previewImgUrl) {
        this.previewImgUrl = previewImgUrl;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setStyleId(long styleId) {
        this.styleId = styleId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setWordTemplateId(long wordTemplateId) {
        this.wordTemplateId = wordTemplateId;
    }
}
