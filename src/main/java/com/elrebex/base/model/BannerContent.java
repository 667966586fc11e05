package com.elrebex.base.model;

import com.google.gson.JsonObject;

/**
 * 首页Banner
 */
public class BannerContent {
    // 4：功能入口，其他类型由 content 中的参数决定跳转
    public int type;
    public String name;
    public String imgUrl;
    // 跳转参数，如 url、functionType、materialType、templateType、tagGroupId
    public JsonObject content;
}
