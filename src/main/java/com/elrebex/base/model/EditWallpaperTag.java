/*
 * Public category id and name fields for one wallpaper category.
 */
package com.elrebex.base.model;

/**
 * 壁纸分类
 */
public class EditWallpaperTag {
    public long wallpaperCategoryId;
    public String name;
}
