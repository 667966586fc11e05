/*
 * Polls the server for the result of an inpainting task and delivers the finished image as a
 * Bitmap through a four-value callback. Each run sends one request. A failed reply or a negative
 * result code re-posts a fresh instance on the main-thread handler 1000 ms later. Code 0 downloads
 * the image URL with Glide, and a positive code ends with the server's error. The attempt counter,
 * task ID and callback are shared across the whole retry chain, which reports -3 and "timeout"
 * once the counter reaches the maximum.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class InpaintResultRunnable implements Runnable {
    final EditAssistManager manager;
    final String[] taskID;

    /**
     * Shared one-element counter, raised once per reply or error; with the maximum of 60 and 1000
     * ms spacing, the chain gives up after about a minute.
     */
    final int[] resultReqIndex;

    final DesignCallback.OnComplete4 cb;

    final int[] resultReqMaxCount;

    final Handler mainHandler;

    InpaintResultRunnable(EditAssistManager manager, String[] taskID, int[] resultReqIndex, DesignCallback.OnComplete4 cb, int[] resultReqMaxCount, Handler mainHandler) {
        this.manager = manager;
        this.taskID = taskID;
        this.resultReqIndex = resultReqIndex;
        this.cb = cb;
        this.resultReqMaxCount = resultReqMaxCount;
        this.mainHandler = mainHandler;
    }

    public void run() {
        Api.getInstance().getInpaintImageResult(taskID[0]).subscribe(new ApiListener<BaseResponse<CutImageResultModel>>() {
            @Override
            public void onResponse(BaseResponse<CutImageResultModel> response) {
                resultReqIndex[0]++;
                // Negative codes are treated as still pending and fall through to the retry branch
                // together with failed replies.
                if (response != null && response.isSucceed() && response.getResult() != null && response.getResult().getCode() >= 0) {
                    if (response.getResult().getCode() == 0) {
                        Glide.with(BaseApplication.getDefaultApplication())
                                .asBitmap()
                                .load(response.getResult().getImageUrl())
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        if (cb != null) {
                                            // The task finished here but the image could not be
                                            // downloaded; this is reported as -3 and -20, and no
                                            // retry follows.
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
                        // A positive code is final: the server's ret and message are reported and
                        // polling ends.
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
                        // The new runnable gets the same arrays, so the attempt already counted
                        // carries forward to the next check.
                        Runnable resultTask = new InpaintResultRunnable(manager, taskID, resultReqIndex, cb, resultReqMaxCount, mainHandler);
                        mainHandler.postDelayed(resultTask, 1000);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);

                // The counter is raised before the comparison, so an error uses up an attempt just
                // as a reply does, and the 60th error reports timeout instead of posting a 61st
                // poll.
                if (++resultReqIndex[0] >= resultReqMaxCount[0]) {
                    if (cb != null) {
                        cb.onComplete(-3, -100, "timeout", null);
                    }
                } else {
                    Runnable resultTask = new InpaintResultRunnable(manager, taskID, resultReqIndex, cb, resultReqMaxCount, mainHandler);
                    mainHandler.postDelayed(resultTask, 1000);
                }
            }
        });
    }
}
