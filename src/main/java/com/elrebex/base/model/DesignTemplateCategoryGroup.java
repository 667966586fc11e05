/*
 * A group of template categories, with its image and search keyword.
 */
package com.elrebex.base.model;

/**
 * 模板分类组
 */
public class DesignTemplateCategoryGroup {
    public long templateCategoryGroupId;
    public String name;
    public String imgUrl;
    // 搜索关键字
    public String searchName;
}
