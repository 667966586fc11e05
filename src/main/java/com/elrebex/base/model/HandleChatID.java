/*
 * Single public String field, chatId, with no methods.
 */
package com.elrebex.base.model;

/**
 * AI对话的会话ID
 */
public class HandleChatID {
    public String chatId;
}
