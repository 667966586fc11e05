/*
 * A background template, holding its title and the style ID it applies.
 */
package com.elrebex.base.model;

/**
 * AI背景模板
 */
public class AIBackgroundTemplateContent {
    public String title;
    // 风格ID
    public long style;
}
