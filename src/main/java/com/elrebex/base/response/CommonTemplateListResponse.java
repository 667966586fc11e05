/*
 * Carries one page of templates together with its paging numbers. ListBean adapts each entry to
 * ITemplateModel, but only name, image URL, width, height and item view size are backed by fields
 * reached through the interface; design ID, purchase, collect, VIP, JSON URL, preview and domain
 * getters return fixed 0 or null and their setters discard the argument. Every entry reports
 * template type 1 and its tag ID as template ID.
 */
package com.elrebex.base.response;

import com.elrebex.base.response.ICommon.ITemplateModel;

import java.util.List;

public class CommonTemplateListResponse {
    private PageInfoBean pageInfo;
    private List<ListBean> list;

    /**
     * Plain paging counters with no derived values; none of them is checked against the size of
     * list.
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

    public static class ListBean implements ITemplateModel {
        private String name;
        private int type;
        private long templateTagId;
        private long templateCommonId;
        /**
         * type, templateCommonId and viewType have their own getters and setters but are not
         * reached through ITemplateModel.
         */
        private int viewType;

        private String imgUrl;
        private int width;
        private int height;
        /**
         * itemHeight and itemWidth hold the item view size apart from the image width and height,
         * so setting one pair leaves the other unchanged.
         */
        private int itemHeight;
        private int itemWidth;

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

        public long getTemplateTagId() {
            return templateTagId;
        }

        public void setTemplateTagId(long templateTagId) {
            this.templateTagId = templateTagId;
        }

        public long getTemplateCommonId() {
            return templateCommonId;
        }

        public void setTemplateCommonId(long templateCommonId) {
            this.templateCommonId = templateCommonId;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        @Override
        public long getDesignId() {
            return 0;
        }

        @Override
        public String getPreviewImgUrl() {
            return null;
        }

        @Override
        public String getImgDomain() {
            return null;
        }

        @Override
        public String getImgUrl() {
            return imgUrl;
        }

        @Override
        public int getIsBuy() {
            return 0;
        }

        @Override
        public int getIsCollect() {
            return 0;
        }

        @Override
        public int getIsVip() {
            return 0;
        }

        @Override
        public String getJsonUrl() {
            return null;
        }

        @Override
        public int getMediaType() {
            return 0;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        /**
         * Returns templateTagId, and setTemplateId below ignores its argument, so this value
         * changes only through setTemplateTagId.
         */
        @Override
        public long getTemplateId() {
            return templateTagId;
        }

        /**
         * Fixed at 1 for every entry; setTemplateType has no effect.
         */
        @Override
        public int getTemplateType() {
            return 1;
        }

        /**
         * Like the other empty setters in this class, the value is dropped and the matching getter
         * keeps returning its constant.
         */
        @Override
        public void setDesignId(long designId) {

        }

        @Override
        public void setPreviewImgUrl(String previewImgUrl) {

        }

        @Override
        public void setImgDomain(String imgDomain) {

        }

        @Override
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        @Override
        public void setIsBuy(int vipType) {

        }

        @Override
        public void setIsCollect(int isCollect) {

        }

        @Override
        public void setIsVip(int isVip) {

        }

        @Override
        public void setJsonUrl(String jsonUrl) {

        }

        @Override
        public void setMediaType(int mediaType) {

        }

        @Override
        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public void setTemplateId(long templateId) {

        }

        @Override
        public void setTemplateType(int templateType) {

        }

        /**
         * Title is an alias for name in both directions.
         */
        @Override
        public String getTitle() {
            return getName();
        }

        @Override
        public void setTitle(String title) {
            setName(title);
        }

        @Override
        public int getItemViewWidth() {
            return itemWidth;
        }

        @Override
        public int getItemViewHeight() {
            return itemHeight;
        }

        @Override
        public void setItemViewWidth(int width) {
            itemWidth = width;
        }

        @Override
        public void setItemViewHeight(int height) {
            itemHeight = height;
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
