package com.elrebex.design.response;

import com.elrebex.base.response.ICommon.ITemplateModel;

import java.util.List;

/**
 * 作品列表（user/works/list）：分页信息和作品，视频作品带生成状态和视频地址
 */
public class WorksListModel {
    private PageInfoBean pageInfo;
    private List<ListBean> list;

    public PageInfoBean getPageInfo() { return pageInfo; }

    public List<ListBean> getList() { return list; }

    public void setList(List<ListBean> list) { this.list = list; }

    public static class PageInfoBean {
        public int pageNum;
        public int pageSize;
        public int total;
    }

    public static class ListBean implements ITemplateModel {
        private long designId;
        private String title;
        private int mediaType;
        private int width;
        private int height;
        private String imgDomain;
        private String imgUrl;
        private String jsonUrl;
        private String previewImgUrl;
        private int itemViewWidth;
        private int itemViewHeight;
        private long templateId;
        private int templateType;
        private int isVip;
        private int isBuy;
        private int isCollect;
        // 2: 视频作品
        private int type;
        // 1: 视频生成中
        private int generateStatus;
        private String videoUrl;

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

        public int getType() { return type; }
        public int getGenerateStatus() { return generateStatus; }
        public String getVideoUrl() { return videoUrl; }
    }
}
