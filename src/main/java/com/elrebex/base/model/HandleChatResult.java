package com.elrebex.base.model;

/**
 * AI对话的结果
 */
public class HandleChatResult {
    // 本段生成的文字
    public String content;
}
