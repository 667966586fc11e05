/*
 * Paged gallery list: its PageInfoBean extends BaseListResponse.PageInfoBean to reuse the pageNum,
 * pageSize and total getters, and list holds ListBean items with URLs, pixel size and a selection
 * flag.
 */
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

    public static class PageInfoBean extends BaseListResponse.PageInfoBean {
    }

    public static class ListBean {
        private long photoId;
        private String imgUrl;
        private String previewImgUrl;
        private int width;
        private int height;
        /**
         * Public and not behind a getter, so list code toggles it directly; it starts false.
         */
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
