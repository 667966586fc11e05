/*
 * Single public String field, url, with no methods.
 */
package com.elrebex.base.model;

/**
 * H5编辑中上传图片的结果
 */
public class H5UrlInfo {
    public String url;
}
