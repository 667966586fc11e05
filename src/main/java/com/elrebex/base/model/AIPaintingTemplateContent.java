/*
 * An AI painting template: preview image, style, prompt and ratio choice.
 */
package com.elrebex.base.model;

/**
 * AI绘画模板
 */
public class AIPaintingTemplateContent {
    public String imgUrl;
    // 风格ID（十进制整数字符串）
    public String style;
    public String prompt;
    // 比例ID，对应 AIPaintingRatioDetail.id
    public int rate;
}
