/*
 * Polls the server for the result of one AI filter job and turns the returned URL into a Bitmap.
 * AIManager.doAIFilter posts the first instance on the main looper. Each run sends one result
 * request, reports progress, and either loads the image, ends with a timeout or error, or
 * schedules the next poll 1000 ms later. All instances of one job share the task ID holder, the
 * response counter and its limit.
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

class FilterResultRunnable implements Runnable {
    /**
     * These arrays belong to the whole polling chain, not to one instance; each re-posted runnable
     * gets the same objects, so increments persist.
     */
    final String[] taskID;
    final int[] resultReqIndex;
    final DesignCallback.OnComplete3 progressCb;
    final DesignCallback.OnComplete4 completeCb;
    final int[] resultReqMaxCount;
    final Handler mainHandler;
    final AIManager manager;

    FilterResultRunnable(AIManager manager, String[] taskID, int[] resultReqIndex, DesignCallback.OnComplete3 progressCb, DesignCallback.OnComplete4 completeCb, int[] resultReqMaxCount, Handler mainHandler) {
        this.manager = manager;
        this.taskID = taskID;
        this.resultReqIndex = resultReqIndex;
        this.progressCb = progressCb;
        this.completeCb = completeCb;
        this.resultReqMaxCount = resultReqMaxCount;
        this.mainHandler = mainHandler;
    }

    public void run() {
        // One result request per run, using the ID stored when the filter job started.
        Api.getInstance().getAIFilterResult(this.taskID[0]).subscribe(new ApiListener<BaseResponse<HandleImageResult>>() {
            public void onCompleted() {
                super.onCompleted();
            }

            public void onError(Throwable throwable) {
                super.onError(throwable);
                // A transport error stops the chain with -3 and -100; no retry is posted.
                FilterResultRunnable.this.completeCb.onComplete(-3, -100, "network error", null);
            }

            public void onResponse(BaseResponse<HandleImageResult> response) {
                // The count rises before the branches below. For example, with a limit of 180, the
                // chain gives up on the 180th successful answer that still has no image URL.
                ++FilterResultRunnable.this.resultReqIndex[0];
                if (response != null && response.isSucceed()) {
                    if (FilterResultRunnable.this.progressCb != null) {
                        // Progress is reported on every successful poll, before any image load, so
                        // the caller sees a final progress update before completion.
                        FilterResultRunnable.this.progressCb.onComplete(FilterResultRunnable.this.taskID[0], response.getCurrentSeq(), response.getSeqTotal());
                    }

                    if (!TextUtils.isEmpty(response.getResult().imgUrl)) {
                        // Loading through the application context keeps the request independent of
                        // any screen. Success hands (0, 0, "", bitmap) to the caller, and a load
                        // failure reports -3 with -20.
                        Glide.with(BaseApplication.getDefaultApplication()).asBitmap().load(response.getResult().imgUrl).into(new CustomTarget<Bitmap>() {
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                FilterResultRunnable.this.completeCb.onComplete(-3, -20, "load image failed", null);
                            }

                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (response != null) {
                                    FilterResultRunnable.this.completeCb.onComplete(0, 0, "", resource);
                                } else {
                                    FilterResultRunnable.this.completeCb.onComplete(-3, -10, "image is null", null);
                                }

                            }

                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
                    } else if (FilterResultRunnable.this.resultReqIndex[0] >= FilterResultRunnable.this.resultReqMaxCount[0]) {
                        FilterResultRunnable.this.completeCb.onComplete(-3, response.getRet(), "timeout", null);
                    } else {
                        // The next poll reuses the shared state, so the counter continues from its
                        // current value rather than from 0.
                        FilterResultRunnable.this.mainHandler.postDelayed(new FilterResultRunnable(FilterResultRunnable.this.manager, FilterResultRunnable.this.taskID, FilterResultRunnable.this.resultReqIndex, FilterResultRunnable.this.progressCb, FilterResultRunnable.this.completeCb, FilterResultRunnable.this.resultReqMaxCount, FilterResultRunnable.this.mainHandler), 1000L);
                    }
                } else {
                    // A failed server answer passes its ret and message to the caller with stage
                    // code -3.
                    FilterResultRunnable.this.completeCb.onComplete(-3, response.getRet(), response.getErrorMsg(), null);
                }

            }
        });
    }
}
