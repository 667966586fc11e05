/*
 * Single public String field, messageUrl, with no methods.
 */
package com.elrebex.base.model;

/**
 * H5作品的留言页地址
 */
public class H5MessageInfo {
    public String messageUrl;
}
