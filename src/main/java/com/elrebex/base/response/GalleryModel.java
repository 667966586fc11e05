package com.elrebex.base.response;

import java.util.List;

/**
 * 图库（壁纸、网络图片）分页列表
 */
public class GalleryModel {
    private PageInfoBean pageInfo;
    private List<ListBean> list;

    public PageInfoBean getPageInfo() {
        return pageInfo;
    }

    public List<ListBean> getList() {
        return list;
    }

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

    public static class ListBean {
        private long photoId;
        private String imgUrl;
        private String previewImgUrl;
        private int width;
        private int height;
        public boolean isSelected;

        public String getImgUrl() {
            return imgUrl;
        }

        public String getPreviewImgUrl() {
            return previewImgUrl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public void setPhotoId(long photoId) {
            this.photoId = photoId;
        }
    }
}
