package com.elrebex.base.api;

/**
 * The name the push service subscribes its requests under: an ApiListener, with the same result
 * handling.
 */
public abstract class ApiSubscriber<T> extends ApiListener<T> {
}
