/*
 * Public font name and trimmed font file URL strings; no methods.
 */
package com.elrebex.base.model;

/**
 * 按文字裁剪后的字体文件地址
 */
public class TypefaceUrlInfo {
    public String psdTypefaceName;
    public String url;
}
