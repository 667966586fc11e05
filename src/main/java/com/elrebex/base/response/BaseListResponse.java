/*
 * Paged list envelope: ret and msg carry the status, and resultList wraps pageInfo and a List of
 * T; the nested beans have getters only.
 */
package com.elrebex.base.response;

import java.util.List;

/**
 * http返回的分页列表数据
 */
public class BaseListResponse<T> {
    private int ret;
    private String msg;
    private ResultListBean<T> resultList;

    /**
     * Only ret exactly 0 counts as success; an int field left unset keeps its default 0, and any
     * other value, negatives included, is failure.
     */
    public boolean isSucceed() {
        return ret == 0;
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public ResultListBean<T> getResultList() {
        return resultList;
    }

    public static class ResultListBean<T> {
        private PageInfoBean pageInfo;
        private List<T> list;

        public PageInfoBean getPageInfo() {
            return pageInfo;
        }

        public List<T> getList() {
            return list;
        }
    }

    /**
     * Static and not generic, so GalleryModel.PageInfoBean can extend it and reuse its getters.
     */
    public static class PageInfoBean {
        private int pageNum;
        private int pageSize;
        private int total;

        public int getPageNum() {
            return pageNum;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotal() {
            return total;
        }
    }
}
