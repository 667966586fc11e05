package com.elrebex.base.model;

/**
 * AI文字分割出的一个文字区域
 */
public class AITextSegmentContent {
    // 区域轮廓的顶点，每个为 [x, y]
    public float[][] polygon;
}
