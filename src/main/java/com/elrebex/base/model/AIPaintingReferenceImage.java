/*
 * Holds the URL returned by a reference image upload.
 */
package com.elrebex.base.model;

/**
 * AI绘画参考图上传结果
 */
public class AIPaintingReferenceImage {
    public String referenceImageUrl;
}
