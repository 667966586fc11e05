/*
 * Declares a serializable get/set contract for a design record: a numeric id, title, integer media
 * type, size, image domain and URLs, JSON URL, preview image and an item-view size.
 */
package com.elrebex.base.response.ICommon;

import java.io.Serializable;

public interface IModel extends Serializable {
    long getDesignId();

    void setDesignId(long designId);

    String getTitle();

    void setTitle(String title);

    int getMediaType();

    void setMediaType(int mediaType);

    int getWidth();

    void setWidth(int width);

    int getHeight();

    void setHeight(int height);

    String getImgDomain();

    void setImgDomain(String imgDomain);

    String getImgUrl();

    void setImgUrl(String imgUrl);

    String getJsonUrl();

    void setJsonUrl(String jsonUrl);

    String getPreviewImgUrl();

    void setPreviewImgUrl(String previewImgUrl);

    /**
     * Item-view width and height are held apart from width and height, and nothing here links the
     * two pairs.
     */
    int getItemViewWidth();

    void setItemViewWidth(int itemViewWidth);

    int getItemViewHeight();

    void setItemViewHeight(int itemViewHeight);
}
