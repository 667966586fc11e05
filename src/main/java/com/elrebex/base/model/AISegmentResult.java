/*
 * Mirrors a segmentation response: a status code plus lists of object regions and text regions.
 * Each region is given as polygon vertices.
 */
package com.elrebex.base.model;

import java.util.List;

/**
 * AI分割结果，code为0表示成功
 */
public class AISegmentResult {
    public int code;
    public AISegmentData data;

    public static class AISegmentData {
        public List<AIInstanceSegmentContent> instance_seg;
        public List<AITextSegmentContent> text_seg;
    }
}
