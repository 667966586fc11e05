/*
 * A template category (tag) with its image, type, search keyword and template size.
 */
package com.elrebex.base.model;

/**
 * 模板分类（标签），templateType：1图片，2H5
 */
public class DesignTemplateCategory {
    public long templateTagId;
    public String name;
    public String imgUrl;
    public int templateType;
    // 搜索关键字
    public String searchName;
    // 分类下模板的尺寸
    public int width;
    public int height;
}
