/*
 * Tag with icon URLs; both Bitmap fields are transient, so Gson and Java serialization skip them.
 */
package com.elrebex.base.model;

import android.graphics.Bitmap;

/**
 * 拼图模板标签
 */
public class EditGridSpliceTag {
    // 本地添加的“全部”标签
    public static final long ID_ALL = -1;

    public long spliceTemplateTagId;
    public String imgUrl;
    // 选中时的图标
    public String highlightImgUrl;
    // 已加载的图标
    public transient Bitmap imgBitmap;
    public transient Bitmap highlightImgBitmap;
}
