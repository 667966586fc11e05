/*
 * Public id and name fields for one watermark template tag.
 */
package com.elrebex.base.model;

/**
 * 水印模板标签
 */
public class EditWatermarkTag {
    public long watermarkTemplateTagId;
    public String name;
}
