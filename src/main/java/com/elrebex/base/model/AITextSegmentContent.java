package com.elrebex.base.model;

/**
 * AI文字分割出的一个文字区域
 */
public class AITextSegmentContent {
}
