/*
 * Holds one sticker tag's id and name as public fields.
 */
package com.elrebex.base.model;

/**
 * 贴纸标签
 */
public class EditStickyTag {
    public long stickyTagId;
    public String name;
}
