/*
 * Public category id and name fields for one network photo category.
 */
package com.elrebex.base.model;

/**
 * 网络图片分类
 */
public class NetPhotoTag {
    public long photoCategoryId;
    public String name;
}
