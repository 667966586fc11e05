/*
 * Holds one share URL string, read through a getter.
 */
package com.elrebex.base.response;

/**
 * 分享链接
 */
public class ShareUrlModel {
    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }
}
