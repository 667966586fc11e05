package com.elrebex.base.model;

/**
 * AI对话的结果
 */
public class HandleChatResult {
}
