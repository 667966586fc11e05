/*
 * The constructor sets type, name and icon resource id; isHot stays false until a caller sets it.
 */
package com.elrebex.base.model;

/**
 * 首页功能入口
 */
public class FunctionContent {
    public int type;
    public String name;
    public int iconResId;
    public boolean isHot;

    public FunctionContent(int type, String name, int iconResId) {
        this.type = type;
        this.name = name;
        this.iconResId = iconResId;
    }
}
