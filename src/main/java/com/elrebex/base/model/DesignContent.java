/*
 * Base type shared by templates, works and favourites, used by list code. It stores the common
 * size and flag fields. Most getters are overridable, and subclasses such as the favourite wrapper
 * replace them to read elsewhere. Int flags become booleans through != 0.
 */
package com.elrebex.base.model;

import java.util.List;

/**
 * 设计内容（模板、作品、收藏）的公共部分
 * designType：1图片，2视频，3H5；sizeType：1像素，2毫米
 */
public abstract class DesignContent {
    // 来源模板ID
    public long templateId;
    public String name;
    public int designType;
    public int sizeType;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    // 出血位（毫米）
    public int mmBleed;
    public int isVipTemplate;
    public int isBuyTemplate;
    public int isCollect;
    // 编辑状态，见 EditContent.state
    public int editState;

    /**
     * 列表中使用的ID：模板为模板ID，作品为作品ID，收藏为收藏ID
     */
    public abstract long getID();

    /**
     * 具体内容（模板或作品）的ID
     */
    public long getConcreteID() {
        // Defaults to the list ID; the favourite wrapper overrides it to return the wrapped
        // template or work ID.
        return getID();
    }

    public long getTemplateID() {
        return templateId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDesignType() {
        return designType;
    }

    public int getSizeType() {
        return sizeType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getMmWidth() {
        return mmWidth;
    }

    public int getMmHeight() {
        return mmHeight;
    }

    public int getMmBleed() {
        return mmBleed;
    }

    /**
     * These aliases call the overridable getters rather than the fields, so a subclass override
     * also changes their result.
     */
    public int getWidthMM() {
        return getMmWidth();
    }

    public int getHeightMM() {
        return getMmHeight();
    }

    public int getBleedMM() {
        return getMmBleed();
    }

    public boolean isVip() {
        // Any non-zero value counts as VIP, e.g. 2 gives true.
        return isVipTemplate != 0;
    }

    public boolean isBuy() {
        return isBuyTemplate != 0;
    }

    public boolean isCollect() {
        return isCollect != 0;
    }

    public void setCollect(boolean collect) {
        // Always stores 1 or 0, so later reads through isCollect agree.
        isCollect = collect ? 1 : 0;
    }

    public boolean isLocal() {
        // Templates keep this false; works override it to return their own flag.
        return false;
    }

    public int getEditState() {
        return editState;
    }

    public void setEditState(int editState) {
        this.editState = editState;
    }

    /**
     * 分享类型：1模板，2作品
     */
    public abstract int getShareType();

    public abstract String getCover();

    public abstract String getPreviewImageURL();

    public abstract List<DesignContentItem> getItemList();
}
