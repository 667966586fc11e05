/*
 * Wraps a TypefaceDetail with file name, download state and progress.
 */
package com.elrebex.base.model;

/**
 * 字体列表中的一项，state：0未下载，1下载中，2已下载
 */
public class TypefaceEntry {
    public TypefaceDetail detail;
    public String fileName;
    public int state;
    // 下载进度（0~100）
    public int downloadProgress;
}
