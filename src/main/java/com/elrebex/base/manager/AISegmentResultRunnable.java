/*
 * Polls the server for the result of one AI segmentation task and reports the segment data, or
 * null, through a single callback. Each run sends one result request for the task ID. A reply
 * without data, or a failed request, schedules a fresh instance on the main-thread handler 500 ms
 * later, until the shared attempt counter reaches the maximum. Every instance in one chain holds
 * the same one-element arrays, so the counter and the task ID carry across retries.
 */
package com.elrebex.base.manager;

import android.os.Handler;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.AISegmentResult;
import com.elrebex.base.response.BaseResponse;

class AISegmentResultRunnable implements Runnable {
    final EditAssistManager manager;
    /**
     * These one-element arrays work as mutable boxes shared with doAISegment and with every later
     * retry of the same task, so each retry sees the updated count.
     */
    final String[] taskID;

    final int[] resultReqIndex;

    final DesignCallback.OnComplete1 cb;

    final int[] resultReqMaxCount;

    final Handler mainHandler;

    AISegmentResultRunnable(EditAssistManager manager, String[] taskID, int[] resultReqIndex, DesignCallback.OnComplete1 cb, int[] resultReqMaxCount, Handler mainHandler) {
        this.manager = manager;
        this.taskID = taskID;
        this.resultReqIndex = resultReqIndex;
        this.cb = cb;
        this.resultReqMaxCount = resultReqMaxCount;
        this.mainHandler = mainHandler;
    }

    public void run() {
        Api.getInstance().getAISegmentResult(taskID[0], 0, "").subscribe(new ApiListener<BaseResponse<AISegmentResult>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<AISegmentResult> response) {
                // The counter rises before any branch, so each reply, good or bad, uses up one
                // attempt; with the maximum of 60 from doAISegment, the sixtieth reply without
                // data ends the chain with null.
                resultReqIndex[0]++;
                if (response != null && response.isSucceed() && response.getResult().data != null) {
                    // A reply that holds data but has a nonzero code is final: the callback gets
                    // null and no retry is scheduled.
                    if (response.getResult().code == 0) {
                        if(cb != null) {
                            cb.onComplete(response.getResult().data);
                        }
                    } else {
                        if(cb != null) {
                            cb.onComplete(null);
                        }
                    }
                } else {
                    if (resultReqIndex[0] >= resultReqMaxCount[0]) {
                        if(cb != null) {
                            cb.onComplete(null);
                        }
                    } else {
                        Runnable resultTask = new AISegmentResultRunnable(manager, taskID, resultReqIndex, cb, resultReqMaxCount, mainHandler);
                        mainHandler.postDelayed(resultTask, 500);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (++resultReqIndex[0] >= resultReqMaxCount[0]) {
                    if(cb != null) {
                        cb.onComplete(null);
                    }
                } else {
                    Runnable resultTask = new AISegmentResultRunnable(manager, taskID, resultReqIndex, cb, resultReqMaxCount, mainHandler);
                    mainHandler.postDelayed(resultTask, 500);
                }
            }
        });
    }
}
