/*
 * Polls the server for the result of one AI expand job and delivers the final image as a Bitmap.
 * AIManager.doAIExpand posts the first instance on the main looper, and each run sends one result
 * request. While the job has no image URL yet, the run posts a fresh instance 1000 ms later that
 * shares the same arrays and callbacks. The chain ends on a network error, a failed response, the
 * response limit, or once Glide has loaded the returned URL.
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

class ExpandResultRunnable implements Runnable {
    /**
     * taskID, resultReqIndex and resultReqMaxCount are one-element arrays shared by every instance
     * in a chain, so the count carries over from poll to poll.
     */
    final String[] taskID;
    final int[] resultReqIndex;
    final DesignCallback.OnComplete3 progressCb;
    final DesignCallback.OnComplete4 completeCb;
    final int[] resultReqMaxCount;
    final Handler mainHandler;
    final AIManager manager;

    ExpandResultRunnable(AIManager manager, String[] taskID, int[] resultReqIndex, DesignCallback.OnComplete3 progressCb, DesignCallback.OnComplete4 completeCb, int[] resultReqMaxCount, Handler mainHandler) {
        this.manager = manager;
        this.taskID = taskID;
        this.resultReqIndex = resultReqIndex;
        this.progressCb = progressCb;
        this.completeCb = completeCb;
        this.resultReqMaxCount = resultReqMaxCount;
        this.mainHandler = mainHandler;
    }

    public void run() {
        // The task ID is read from the shared holder when the poll runs, not when the instance is
        // built.
        Api.getInstance().getAIExpandResult(this.taskID[0]).subscribe(new ApiListener<BaseResponse<HandleImageResult>>() {
            public void onCompleted() {
                super.onCompleted();
            }

            public void onError(Throwable throwable) {
                super.onError(throwable);
                // A transport error ends polling with -3 and -100; no further poll is posted.
                ExpandResultRunnable.this.completeCb.onComplete(-3, -100, "network error", null);
            }

            public void onResponse(BaseResponse<HandleImageResult> response) {
                // Incremented before any branch, so it counts answered polls. For example, with a
                // limit of 180, the 180th answer that still has no URL raises the count to 180 and
                // ends the chain with "timeout".
                ++ExpandResultRunnable.this.resultReqIndex[0];
                if (response != null && response.isSucceed()) {
                    if (ExpandResultRunnable.this.progressCb != null) {
                        ExpandResultRunnable.this.progressCb.onComplete(ExpandResultRunnable.this.taskID[0], response.getCurrentSeq(), response.getSeqTotal());
                    }

                    if (!TextUtils.isEmpty(response.getResult().imgUrl)) {
                        // Glide is given the application context, so the load is not tied to any
                        // screen's lifecycle. A loaded image reports (0, 0, "", bitmap), and a
                        // failed load reports -3 with -20.
                        Glide.with(BaseApplication.getDefaultApplication()).asBitmap().load(response.getResult().imgUrl).into(new CustomTarget<Bitmap>() {
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                ExpandResultRunnable.this.completeCb.onComplete(-3, -20, "load image failed", null);
                            }

                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (response != null) {
                                    ExpandResultRunnable.this.completeCb.onComplete(0, 0, "", resource);
                                } else {
                                    ExpandResultRunnable.this.completeCb.onComplete(-3, -10, "image is null", null);
                                }

                            }

                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
                    } else if (ExpandResultRunnable.this.resultReqIndex[0] >= ExpandResultRunnable.this.resultReqMaxCount[0]) {
                        ExpandResultRunnable.this.completeCb.onComplete(-3, response.getRet(), "timeout", null);
                    } else {
                        // A new instance is posted rather than this one, but it holds the same
                        // arrays, handler and callbacks.
                        ExpandResultRunnable.this.mainHandler.postDelayed(new ExpandResultRunnable(ExpandResultRunnable.this.manager, ExpandResultRunnable.this.taskID, ExpandResultRunnable.this.resultReqIndex, ExpandResultRunnable.this.progressCb, ExpandResultRunnable.this.completeCb, ExpandResultRunnable.this.resultReqMaxCount, ExpandResultRunnable.this.mainHandler), 1000L);
                    }
                } else {
                    // On a failed response, the server's ret and message reach the caller with
                    // stage code -3.
                    ExpandResultRunnable.this.completeCb.onComplete(-3, response.getRet(), response.getErrorMsg(), null);
                }

            }
        });
    }
}
