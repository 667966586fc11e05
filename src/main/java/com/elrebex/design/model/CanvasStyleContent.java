package com.elrebex.design.model;

import java.io.Serializable;

/**
 * Implements Serializable, so every field type added here must be serializable as well.
 */
public class CanvasStyleContent implements Serializable
{
    public long styleId;
    public int subType;
    public String jsonUrl;
    public String imgUrl;
    public String previewImgUrl;
    //元素图片所属域名
    public String imgDomain;
    public int type;
    /**
     * Stays false unless a caller sets it.
     */
    public boolean hasFrame = false;
    public int isVip;
}
