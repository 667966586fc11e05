/*
 * Wraps one entry of a works list in ListBean, a mutable bean that implements ITemplateModel, so
 * code written against that interface can take these entries without conversion. The outer class
 * only serves as a namespace and has no state. Values come in and go out through the accessor
 * pairs below and are never transformed or combined.
 */
package com.elrebex.design.response;

import com.elrebex.base.response.ICommon.ITemplateModel;

/**
 * 作品列表（user/works/list）的作品
 */
public class WorksListModel {
    /**
     * Each getter and setter pair reads or writes the private field of the same name and does
     * nothing else. There are no checks, so null strings and zero or negative ints are stored
     * exactly as given.
     */
    public static class ListBean implements ITemplateModel {
        private long designId;
        private String title;
        private int mediaType;
        private int width;
        private int height;
        /**
         * imgDomain, imgUrl, jsonUrl and previewImgUrl are kept as separate strings, and nothing
         * here joins a domain onto a URL.
         */
        private String imgDomain;
        private String imgUrl;
        private String jsonUrl;
        private String previewImgUrl;
        /**
         * itemViewWidth and itemViewHeight are stored apart from width and height. Nothing in this
         * class derives one pair from the other, so a caller has to set both.
         */
        private int itemViewWidth;
        private int itemViewHeight;
        private long templateId;
        private int templateType;
        /**
         * isVip, isBuy and isCollect are plain ints, not booleans. This class gives their values
         * no meaning and stores whatever int is set.
         */
        private int isVip;
        private int isBuy;
        private int isCollect;

        @Override public long getDesignId() { return designId; }
        @Override public void setDesignId(long designId) { this.designId = designId; }
        @Override public String getTitle() { return title; }
        @Override public void setTitle(String title) { this.title = title; }
        @Override public int getMediaType() { return mediaType; }
        @Override public void setMediaType(int mediaType) { this.mediaType = mediaType; }
        @Override public int getWidth() { return width; }
        @Override public void setWidth(int width) { this.width = width; }
        @Override public int getHeight() { return height; }
        @Override public void setHeight(int height) { this.height = height; }
        @Override public String getImgDomain() { return imgDomain; }
        @Override public void setImgDomain(String imgDomain) { this.imgDomain = imgDomain; }
        @Override public String getImgUrl() { return imgUrl; }
        @Override public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
        @Override public String getJsonUrl() { return jsonUrl; }
        @Override public void setJsonUrl(String jsonUrl) { this.jsonUrl = jsonUrl; }
        @Override public String getPreviewImgUrl() { return previewImgUrl; }
        @Override public void setPreviewImgUrl(String previewImgUrl) { this.previewImgUrl = previewImgUrl; }
        @Override public int getItemViewWidth() { return itemViewWidth; }
        @Override public void setItemViewWidth(int itemViewWidth) { this.itemViewWidth = itemViewWidth; }
        @Override public int getItemViewHeight() { return itemViewHeight; }
        @Override public void setItemViewHeight(int itemViewHeight) { this.itemViewHeight = itemViewHeight; }
        @Override public long getTemplateId() { return templateId; }
        @Override public void setTemplateId(long templateId) { this.templateId = templateId; }
        @Override public int getTemplateType() { return templateType; }
        @Override public void setTemplateType(int templateType) { this.templateType = templateType; }
        @Override public int getIsVip() { return isVip; }
        @Override public void setIsVip(int isVip) { this.isVip = isVip; }
        @Override public int getIsBuy() { return isBuy; }
        @Override public void setIsBuy(int isBuy) { this.isBuy = isBuy; }
        @Override public int getIsCollect() { return isCollect; }
        @Override public void setIsCollect(int isCollect) { this.isCollect = isCollect; }
    }
}
