/*
 * Public id, tag id, image URL and isVip fields; no methods.
 */
package com.elrebex.base.model;

/**
 * 贴纸
 */
public class EditStickyContent {
    public long stickyId;
    public long stickyTagId;
    public String imgUrl;
    public int isVip;
}
