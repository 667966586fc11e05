/*
 * Single public String field, taskId, with no methods.
 */
package com.elrebex.base.model;

/**
 * AI任务提交后的任务ID
 */
public class HandleTaskID {
    public String taskId;
}
