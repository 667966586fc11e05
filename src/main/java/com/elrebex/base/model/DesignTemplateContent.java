/*
 * A template as listed: its preview image, page list and the flags that mark passport and splice
 * templates. Identity and sharing come from the fixed overrides below.
 */
package com.elrebex.base.model;

import java.util.List;

/**
 * 模板
 */
public class DesignTemplateContent extends DesignContent {
    public String imgDomain;
    public String previewImgUrl;
    public int type;
    // 是否证件照模板
    public int isPassport;
    // 是否融合模板
    public int isSplice;
    public List<DesignTemplateItem> itemList;

    @Override
    public long getID() {
        // Reuses templateId, so getID and getTemplateID return the same value for a template.
        return templateId;
    }

    @Override
    public int getShareType() {
        // Constant 1 marks a template for sharing.
        return 1;
    }

    @Override
    public String getCover() {
        return previewImgUrl;
    }

    @Override
    public String getPreviewImageURL() {
        // Cover and preview both come from previewImgUrl.
        return previewImgUrl;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<DesignContentItem> getItemList() {
        // Casts the same list through List<?> without copying. Changes made through the result
        // change itemList, and a null itemList returns null.
        return (List<DesignContentItem>) (List<?>) itemList;
    }
}
