/*
 * Generic wrapper that only exposes its data field through a getter.
 */
package com.elrebex.base.response;

/**
 * 升级检查接口的返回消息
 */
public class BaseResponseAppUpdate<T> {
    private T data;

    public T getData() {
        return data;
    }
}
