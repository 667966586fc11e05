/*
 * Holds a design code and its edit URL as public strings.
 */
package com.elrebex.base.model;

/**
 * H5设计的编辑地址
 */
public class H5DesignUrl {
    // H5作品编码
    public String code;
    public String designUrl;
}
