/*
 * Paged template list whose only accessor is getList; ListBean exposes its image URL and size.
 */
package com.elrebex.base.response;

import java.util.List;

/**
 * 推荐模板分页列表
 */
public class TemplateModel {
    private PageInfoBean pageInfo;
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Its own class with public fields, separate from BaseListResponse.PageInfoBean.
     */
    public static class PageInfoBean {
        public int pageNum;
        public int pageSize;
        public int total;
    }

    public static class ListBean {
        private String imgUrl;
        private int width;
        private int height;

        public String getImgUrl() {
            return imgUrl;
        }

        /**
         * Returns the width field unchanged; nothing here scales it to a view.
         */
        public int getItemViewWidth() {
            return width;
        }

        public int getItemViewHeight() {
            return height;
        }
    }
}
