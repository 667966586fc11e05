/*
 * Public URL strings for an original image, its md5 and result.
 */
package com.elrebex.base.model;

/**
 * AI功能的示例图片及其处理结果
 */
public class SampleImageContent {
    public String oriImgUrl;
    public String oriImgUrlMd5;
    // 结果图地址
    public String result;
}
