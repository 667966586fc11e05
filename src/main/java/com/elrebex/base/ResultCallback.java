/*
 * Declares a one-method callback that hands over two results of independent types together.
 */
package com.elrebex.base;

/**
 * 返回两个结果的回调
 */
public interface ResultCallback<T, E> {
    void onResult(T result1, E result2);
}
