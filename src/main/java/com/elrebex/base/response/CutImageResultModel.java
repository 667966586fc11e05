/*
 * Holds the task status code and result image URL, each read through a getter.
 */
package com.elrebex.base.response;

/**
 * 抠图/消除任务的结果，code为0表示完成，小于0表示失败
 */
public class CutImageResultModel {
    private int code;
    private String imageUrl;

    public int getCode() {
        return code;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
