/*
 * Mirrors the JSON of a painting or background task result: data wraps a list of result images,
 * each with a URL and an unsafe counter.
 */
package com.elrebex.base.model;

import java.util.List;

/**
 * AI绘画（及AI背景）任务的结果
 */
public class AIPaintingResult {
    public ResultData data;

    public static class ResultData {
        public List<ResultImage> result_images;
    }

    public static class ResultImage {
        public String imageUrl;
        // 大于0表示结果图不安全
        public int isUnsafe;
    }
}
