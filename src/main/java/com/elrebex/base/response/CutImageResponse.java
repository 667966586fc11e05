/*
 * Holds the submitted task's id, read through a getter.
 */
package com.elrebex.base.response;

/**
 * 抠图/消除任务提交结果
 */
public class CutImageResponse {
    private String taskId;

    public String getTaskId() {
        return taskId;
    }
}
