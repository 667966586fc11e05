/*
 * Holds an uploaded image's URL, under either of two field names.
 */
package com.elrebex.base.model;

/**
 * AI功能的图片上传结果
 */
public class AIUploadResult {
    public String imgUrl;
    // AI背景上传接口返回的地址
    public String imageUrl;
}
