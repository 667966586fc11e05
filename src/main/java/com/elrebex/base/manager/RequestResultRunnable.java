/*
 * Polls the server for one generation task's result, one request per run: while no result image is
 * present and the shared response count is below the limit, it posts a fresh copy of itself on the
 * main handler one second later. When images arrive, the first image URL is loaded with Glide as a
 * bitmap and passed to completeCb with code 0 and its unsafe flag. All state lives in the arrays
 * and callbacks handed over by AIBackgroundManager.doAIBackground, so every instance in a chain
 * shares the same task id and count.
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
import com.elrebex.base.model.AIPaintingResult;
import com.elrebex.base.response.BaseResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class RequestResultRunnable implements Runnable {

    final AIBackgroundManager manager;
    final String[] taskID;
    final int[] resultReqIndex;
    final DesignCallback.OnComplete3<String, Integer, Integer> progressCb;
    final DesignCallback.OnComplete6<Integer, Integer, String, String, Bitmap, Boolean> completeCb;
    final int[] resultReqMaxCount;
    final Handler mainHandler;

    RequestResultRunnable(AIBackgroundManager manager, String[] taskID, int[] resultReqIndex, DesignCallback.OnComplete3<String, Integer, Integer> progressCb, DesignCallback.OnComplete6<Integer, Integer, String, String, Bitmap, Boolean> completeCb, int[] resultReqMaxCount, Handler mainHandler) {
        this.manager = manager;
        this.taskID = taskID;
        this.resultReqIndex = resultReqIndex;
        this.progressCb = progressCb;
        this.completeCb = completeCb;
        this.resultReqMaxCount = resultReqMaxCount;
        this.mainHandler = mainHandler;
    }

    @Override
    public void run() {
        Api.getInstance().getAIBackgroundResult(taskID[0]).subscribe(new ApiListener<BaseResponse<AIPaintingResult>>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A transport error ends the chain with -3 and -100; nothing is rescheduled.
                completeCb.onComplete(-3, -100, null, null, null, false);
            }

            @Override
            public void onResponse(BaseResponse<AIPaintingResult> response) {
                // Incremented for every response, failed or not, before any check, so the limit
                // counts responses rather than only empty polls.
                resultReqIndex[0]++;
                if (response == null || !response.isSucceed()) {
                    completeCb.onComplete(-3, response.getRet(), taskID[0], null, null, false);
                    return;
                }

                // 回调进度
                if (progressCb != null) {
                    progressCb.onComplete(taskID[0], response.getCurrentSeq(), response.getSeqTotal());
                }

                if (response.getResult().data == null || response.getResult().data.result_images == null || response.getResult().data.result_images.isEmpty()) {
                    // 超过请求最大次数
                    if (resultReqIndex[0] >= resultReqMaxCount[0]) {
                        completeCb.onComplete(-3, response.getRet(), taskID[0], null, null, false);
                    } else {
                        // 未生成图片且未超过请求最大次数，继续请求
                        mainHandler.postDelayed(new RequestResultRunnable(manager, taskID, resultReqIndex, progressCb, completeCb, resultReqMaxCount, mainHandler), 1000);
                    }
                } else {
                    // AI生图成功，请求图片链接
                    final String imageUrl = response.getResult().data.result_images.get(0).imageUrl;
                    // Only the first result image is used; an empty URL and a Glide load failure
                    // both report -3 with -20 and the task id.
                    if (TextUtils.isEmpty(imageUrl)) {
                        completeCb.onComplete(-3, -20, taskID[0], null, null, false);
                        return;
                    }

                    Glide.with(BaseApplication.getDefaultApplication()).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            completeCb.onComplete(-3, -20, taskID[0], null, null, false);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (response != null) {
                                // The last argument is true when the first image's isUnsafe is
                                // above zero.
                                completeCb.onComplete(0, 0, taskID[0], imageUrl, resource, (response.getResult().data.result_images.get(0).isUnsafe > 0));
                            } else {
                                completeCb.onComplete(-3, -10, taskID[0], null, null, false);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }
                    });
                }
            }
        });
    }
}
