/*
 * Polls the server for a super-resolution task and delivers the upscaled image as a Bitmap through
 * a four-value callback. Each run sends one request. When the reply carries data with an image
 * URL, Glide downloads it and the callback gets (0, 0, "", bitmap); data without a URL ends with
 * the server's error. Failed replies, replies without data and request errors re-post a fresh
 * instance on the main-thread handler 1000 ms later, sharing the same counter, until it reaches
 * the maximum and -3 with "timeout" is reported.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.AISuperResolutionResult;
import com.elrebex.base.response.BaseResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class SuperResolutionResultRunnable implements Runnable {
    final EditAssistManager manager;
    final String[] taskID;

    /**
     * Shared across the chain; with the maximum of 60 set by doSuperResolution, the 60th reply or
     * error that does not finish the task ends polling.
     */
    final int[] resultReqIndex;

    final DesignCallback.OnComplete4 cb;

    final int[] resultReqMaxCount;

    final Handler mainHandler;

    SuperResolutionResultRunnable(EditAssistManager manager, String[] taskID, int[] resultReqIndex, DesignCallback.OnComplete4 cb, int[] resultReqMaxCount, Handler mainHandler) {
        this.manager = manager;
        this.taskID = taskID;
        this.resultReqIndex = resultReqIndex;
        this.cb = cb;
        this.resultReqMaxCount = resultReqMaxCount;
        this.mainHandler = mainHandler;
    }

    public void run() {
        Api.getInstance().getSuperResolutionResult(taskID[0], "").subscribe(new ApiListener<BaseResponse<AISuperResolutionResult>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The counter is raised before the comparison, so the 60th error reports timeout
                // rather than posting a 61st poll.
                if (++resultReqIndex[0] >= resultReqMaxCount[0]) {
                    if(cb != null) {
                        cb.onComplete(-3, -100, "timeout", null);
                    }
                } else {
                    Runnable resultTask = new SuperResolutionResultRunnable(manager, taskID, resultReqIndex, cb, resultReqMaxCount, mainHandler);
                    mainHandler.postDelayed(resultTask, 1000);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<AISuperResolutionResult> response) {
                // The counter rises first, so every reply, including the one that finishes the
                // task, uses up an attempt.
                resultReqIndex[0]++;
                if (response != null && response.isSucceed() && response.getResult() != null && response.getResult().data != null) {
                    // Present data with an empty image URL is final rather than pending, so no
                    // retry is scheduled.
                    if (!TextUtils.isEmpty(response.getResult().data.upsample_image)) {
                        Glide.with(BaseApplication.getDefaultApplication())
                                .asBitmap()
                                .load(response.getResult().data.upsample_image)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        if (cb != null) {
                                            // A download failure after the task completed is
                                            // reported as -3 and -20, without retrying.
                                            cb.onComplete(-3, -20, "load image error", null);
                                        }
                                    }

                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        if (response != null) {
                                            if (cb != null) {
                                                cb.onComplete(0, 0, "", resource);
                                            }
                                        } else {
                                            if (cb != null) {
                                                cb.onComplete(-3, -10, "image is null", null);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }
                                });
                    } else {
                        if (cb != null) {
                            cb.onComplete(-3, response.getRet(), response.getErrorMsg(), null);
                        }
                    }
                } else {
                    if (resultReqIndex[0] >= resultReqMaxCount[0]) {
                        if (cb != null) {
                            cb.onComplete(-3, response.getRet(), "timeout", null);
                        }
                    } else {
                        // Reuses the same task ID, counter and handler, so the limit covers the
                        // whole chain and not each instance.
                        Runnable resultTask = new SuperResolutionResultRunnable(manager, taskID, resultReqIndex, cb, resultReqMaxCount, mainHandler);
                        mainHandler.postDelayed(resultTask, 1000);
                    }
                }
            }
        });
    }
}
