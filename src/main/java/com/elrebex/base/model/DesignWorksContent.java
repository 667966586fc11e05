/*
 * A work, either a cloud work or a local draft, shown in lists. It adds the cover, timestamps,
 * size, share permission and a local flag. Getters read these fields directly.
 */
package com.elrebex.base.model;

import java.util.List;

/**
 * 作品（云端作品或本地草稿）
 */
public class DesignWorksContent extends DesignContent {
    public long userWorksId;
    public String cover;
    public long createdTimeMillis;
    public long updatedTimeMillis;
    // 文件大小（字节）
    public long size;
    // 分享权限，0表示审核中不可分享
    public int shareContr;
    // 是否本地草稿
    public boolean isLocal;
    public List<DesignWorksItem> itemList;

    @Override
    public long getID() {
        // The work's ID; templateId here is the template the work came from.
        return userWorksId;
    }

    @Override
    public boolean isLocal() {
        // Reads the field directly, so the value is whatever the JSON or setLocal last gave it.
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    @Override
    public int getShareType() {
        // Constant 2 marks a work for sharing.
        return 2;
    }

    @Override
    public String getCover() {
        return cover;
    }

    @Override
    public String getPreviewImageURL() {
        // A work has no separate preview; both methods return cover.
        return cover;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DesignContentItem> getItemList() {
        // Casts the same list without copying; a null itemList gives null.
        return (List<DesignContentItem>) (List<?>) itemList;
    }
}
