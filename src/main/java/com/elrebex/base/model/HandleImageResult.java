/*
 * Status code, image URL and nested data; ResultData uses snake_case names because Gson matches
 * JSON keys to field names.
 */
package com.elrebex.base.model;

/**
 * AI图片处理的结果，code为0表示成功
 */
public class HandleImageResult {
    public int code;
    public String imgUrl;
    public ResultData data;

    public static class ResultData {
        public String result_image;
        // 结果图在原图中的位置和缩放
        public float trans_x;
        public float trans_y;
        public float scale;
    }
}
