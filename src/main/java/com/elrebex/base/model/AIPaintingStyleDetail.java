/*
 * An AI painting style, made of a numeric ID and a display name.
 */
package com.elrebex.base.model;

/**
 * AI绘画风格
 */
public class AIPaintingStyleDetail {
    public int styleId;
    public String name;
}
