package com.elrebex.base.model;

/**
 * AI实例分割出的一个对象
 */
public class AIInstanceSegmentContent {
    // 区域轮廓的顶点，每个为 [x, y]
    public float[][] polygon;
    // 对象类别，如 "person"
    public String cls_name;
}
