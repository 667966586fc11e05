/*
 * Stores one recently used sticker as a LitePal row: tag id, sticker id, image URL, an isVip int
 * and a use time. The four-argument constructor leaves time at 0, so the caller sets it with
 * setTime.
 */
package com.elrebex.base.db;

import org.litepal.crud.LitePalSupport;

/**
 * One recently used sticker, one row per stickyId. The newest time comes first in the Recent list.
 */
public class RecentlyUsedStickyModel extends LitePalSupport {
    private long stickyTagId;
    private long stickyId;
    private String imgUrl;
    private int isVip;
    private long time;

    /**
     * LitePal needs this no-argument constructor to build rows when it reads them back.
     */
    public RecentlyUsedStickyModel() {
    }

    public RecentlyUsedStickyModel(long stickyTagId, long stickyId, String imgUrl, int isVip) {
        this.stickyTagId = stickyTagId;
        this.stickyId = stickyId;
        this.imgUrl = imgUrl;
        this.isVip = isVip;
    }

    public long getStickyTagId() {
        return stickyTagId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsVip() {
        return isVip;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
