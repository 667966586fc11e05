/*
 * Carries one page of collected templates with its paging numbers. ListBean backs most
 * ITemplateModel members with its own fields, but several share storage: media type reads and
 * writes templateType, title reads and writes name, and item view width and height read and write
 * the image width and height. Design ID and purchase state are not stored; their getters return 0
 * and their setters discard the value.
 */
package com.elrebex.base.response;

import com.elrebex.base.response.ICommon.ITemplateModel;

import java.util.List;

public class TemplateCollectionListResponse {

    private PageInfoBean pageInfo;
    private List<ListBean> list;

    /**
     * Same three counters as in CommonTemplateListResponse, but a separate class, so an instance
     * of one cannot be assigned to the other.
     */
    public static class PageInfoBean {
        private int pageNum;
        private int pageSize;
        private int total;

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    public static class ListBean implements ITemplateModel{
        private String name;
        private int type;
        /**
         * Backs both getTemplateId and setTemplateId, unlike CommonTemplateListResponse, where
         * setTemplateId is ignored.
         */
        private long templateId;

        private int isVip;
        /**
         * sort has its own accessors and is not part of ITemplateModel; nothing here orders list
         * by it.
         */
        private double sort;
        private String imgUrl;
        private int width;
        private int height;
        private String imgDomain;
        private String jsonUrl;
        private int isCollect;
        private int templateType;
        private String previewImgUrl;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        @Override
        public long getTemplateId() {
            return templateId;
        }

        @Override
        public void setTemplateId(long templateId) {
            this.templateId = templateId;
        }

        @Override
        public int getIsVip() {
            return isVip;
        }

        @Override
        public void setIsVip(int isVip) {
            this.isVip = isVip;
        }

        public double getSort() {
            return sort;
        }

        public void setSort(double sort) {
            this.sort = sort;
        }

        @Override
        public String getImgUrl() {
            return imgUrl;
        }

        @Override
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public String getImgDomain() {
            return imgDomain;
        }

        @Override
        public void setImgDomain(String imgDomain) {
            this.imgDomain = imgDomain;
        }

        @Override
        public int getIsCollect() {
            return isCollect;
        }

        @Override
        public void setIsCollect(int isCollect) {
            this.isCollect = isCollect;
        }

        @Override
        public int getTemplateType() {
            return templateType;
        }

        @Override
        public void setTemplateType(int templateType) {
            this.templateType = templateType;
        }

        @Override
        public String getPreviewImgUrl() {
            return previewImgUrl;
        }

        @Override
        public void setPreviewImgUrl(String previewImgUrl) {
            this.previewImgUrl = previewImgUrl;
        }

        /**
         * Design ID is not kept: always 0, and setDesignId drops its argument.
         */
        @Override
        public long getDesignId() {
            return 0;
        }

        @Override
        public void setDesignId(long designId) {
        }

        /**
         * Purchase state is likewise fixed at 0.
         */
        @Override
        public int getIsBuy() {
            return 0;
        }

        @Override
        public void setIsBuy(int isBuy) {
        }

        @Override
        public String getJsonUrl() {
            return jsonUrl;
        }

        @Override
        public void setJsonUrl(String jsonUrl) {
            this.jsonUrl = jsonUrl;
        }

        /**
         * Media type shares the templateType field: after setMediaType(2), getTemplateType() also
         * returns 2.
         */
        @Override
        public int getMediaType() {
            return getTemplateType();
        }

        @Override
        public void setMediaType(int mediaType) {
            setTemplateType(mediaType);
        }

        /**
         * Title is an alias for name.
         */
        @Override
        public String getTitle() {
            return getName();
        }

        @Override
        public void setTitle(String title) {
            setName(title);
        }

        /**
         * Item view size shares the width and height fields: setItemViewWidth(300) makes
         * getWidth() return 300 too, unlike CommonTemplateListResponse, which stores item size
         * separately.
         */
        @Override
        public int getItemViewWidth() {
            return width;
        }

        @Override
        public int getItemViewHeight() {
            return height;
        }

        @Override
        public void setItemViewWidth(int width) {
            this.width = width;
        }

        @Override
        public void setItemViewHeight(int height) {
            this.height = height;
        }
    }

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfoBean pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * null until setList is called; the list is returned as stored, not copied.
     */
    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }
}
