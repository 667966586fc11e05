/*
 * A background template category, holding only an ID and a display title.
 */
package com.elrebex.base.model;

/**
 * AI背景模板分类
 */
public class AIBackgroundTemplateCategory {
    public long itemId;
    public String title;
}
