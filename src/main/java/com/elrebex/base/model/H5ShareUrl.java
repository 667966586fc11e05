/*
 * Public share URL, thumbnail, name and description strings; no methods.
 */
package com.elrebex.base.model;

/**
 * H5模板或作品的分享信息
 */
public class H5ShareUrl {
    public String shareUrl;
    // 缩略图地址
    public String thumbnail;
    public String name;
    public String desc;
}
