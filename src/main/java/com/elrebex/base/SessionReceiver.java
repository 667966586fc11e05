package com.elrebex.base;

/**
 * 会话消息的接收者，由应用层的会话实现回调
 */
public interface SessionReceiver {
}
