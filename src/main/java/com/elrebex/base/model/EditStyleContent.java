/*
 * Serializable data holder for one editing style entry: its id, type and subtype codes, JSON and
 * image URLs, frame flag and VIP flag.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class EditStyleContent implements Serializable
{
    // 本地添加的“无样式”项
    public static final long ID_NONE_STYLE = -1;

    public long styleId;
    public int subType;
    public String jsonUrl;
    public String imgUrl;
    public String previewImgUrl;
    //元素图片所属域名
    public String imgDomain;
    public int type;
    public boolean hasFrame = false;
    public int isVip;
}
