/*
 * Polls the server for the result of one watermark-removal job and delivers the cleaned image as a
 * Bitmap. AIManager.doAIRemoveWatermark posts the first instance on the main looper after the
 * combined upload-and-start request returns a task ID. Each run sends one result request. Until an
 * image URL appears, it posts a new instance 1000 ms later that carries the same shared arrays and
 * callbacks. The chain ends on a network error, a failed answer, reaching the response limit, or
 * once Glide has delivered or failed to load the image.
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
import com.elrebex.base.model.HandleImageResult;
import com.elrebex.base.response.BaseResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class RemoveWatermarkResultRunnable implements Runnable {
    /**
     * One-element arrays shared by every instance of one job, so the task ID and the response
     * counter are seen and updated by the whole chain.
     */
    final String[] taskID;
    final int[] resultReqIndex;
    final DesignCallback.OnComplete3 progressCb;
    final DesignCallback.OnComplete4 completeCb;
    final int[] resultReqMaxCount;
    final Handler mainHandler;
    final AIManager manager;

    RemoveWatermarkResultRunnable(AIManager manager, String[] taskID, int[] resultReqIndex, DesignCallback.OnComplete3 progressCb, DesignCallback.OnComplete4 completeCb, int[] resultReqMaxCount, Handler mainHandler) {
        this.manager = manager;
        this.taskID = taskID;
        this.resultReqIndex = resultReqIndex;
        this.progressCb = progressCb;
        this.completeCb = completeCb;
        this.resultReqMaxCount = resultReqMaxCount;
        this.mainHandler = mainHandler;
    }

    public void run() {
        // The task ID is read from the shared holder at run time.
        Api.getInstance().getAIRemoveWatermarkResult(this.taskID[0]).subscribe(new ApiListener<BaseResponse<HandleImageResult>>() {
            public void onCompleted() {
                super.onCompleted();
            }

            public void onError(Throwable throwable) {
                super.onError(throwable);
                // A transport error ends the chain with -3 and -100, and no further poll is
                // scheduled.
                RemoveWatermarkResultRunnable.this.completeCb.onComplete(-3, -100, "network error", null);
            }

            public void onResponse(BaseResponse<HandleImageResult> response) {
                // Counted before branching, so only answered polls raise it. For example, with a
                // limit of 180, the 180th successful answer that still has no URL ends the chain
                // with "timeout".
                ++RemoveWatermarkResultRunnable.this.resultReqIndex[0];
                if (response != null && response.isSucceed()) {
                    if (RemoveWatermarkResultRunnable.this.progressCb != null) {
                        // Progress is sent on each successful poll, ahead of the image load.
                        RemoveWatermarkResultRunnable.this.progressCb.onComplete(RemoveWatermarkResultRunnable.this.taskID[0], response.getCurrentSeq(), response.getSeqTotal());
                    }

                    if (!TextUtils.isEmpty(response.getResult().imgUrl)) {
                        // Glide loads the URL through the application context, so the load does
                        // not depend on a screen's lifecycle. A loaded bitmap reports (0, 0, "",
                        // bitmap), and a failed load reports -3 with -20 and "load image error".
                        Glide.with(BaseApplication.getDefaultApplication()).asBitmap().load(response.getResult().imgUrl).into(new CustomTarget<Bitmap>() {
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                RemoveWatermarkResultRunnable.this.completeCb.onComplete(-3, -20, "load image error", null);
                            }

                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (response != null) {
                                    RemoveWatermarkResultRunnable.this.completeCb.onComplete(0, 0, "", resource);
                                } else {
                                    RemoveWatermarkResultRunnable.this.completeCb.onComplete(-3, -10, "image is null", null);
                                }

                            }

                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
                    } else if (RemoveWatermarkResultRunnable.this.resultReqIndex[0] >= RemoveWatermarkResultRunnable.this.resultReqMaxCount[0]) {
                        RemoveWatermarkResultRunnable.this.completeCb.onComplete(-3, response.getRet(), "timeout", null);
                    } else {
                        // The next poll is a fresh instance sharing this one's arrays, handler and
                        // callbacks, so the counter keeps accumulating.
                        RemoveWatermarkResultRunnable.this.mainHandler.postDelayed(new RemoveWatermarkResultRunnable(RemoveWatermarkResultRunnable.this.manager, RemoveWatermarkResultRunnable.this.taskID, RemoveWatermarkResultRunnable.this.resultReqIndex, RemoveWatermarkResultRunnable.this.progressCb, RemoveWatermarkResultRunnable.this.completeCb, RemoveWatermarkResultRunnable.this.resultReqMaxCount, RemoveWatermarkResultRunnable.this.mainHandler), 1000L);
                    }
                } else {
                    // When the server reports failure, its ret and message are passed on with
                    // stage code -3.
                    RemoveWatermarkResultRunnable.this.completeCb.onComplete(-3, response.getRet(), response.getErrorMsg(), null);
                }

            }
        });
    }
}
