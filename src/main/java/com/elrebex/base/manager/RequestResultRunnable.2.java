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

/**
 * Performs one poll of a painting task. If no image is ready yet, it posts a new copy of itself on
 * the same handler one second later. The copy shares the counter arrays, so the limit applies
 * across the whole chain. completeCb's first value is 0 on success or -3 on failure. The second
 * value is 0, the server ret code, or a local code: -100 request error, -20 image download failed,
 * -21 empty image URL.
 */
class RequestResultRunnable implements Runnable {
    final DesignCallback.OnComplete3 progressCb;
    final Handler mainHandler;
    final String taskId;
    final int[] resultReqIndex;
    final int[] resultReqMaxCount;
    final DesignCallback.OnComplete5 completeCb;
    final AIPaintingManager manager;

    RequestResultRunnable(
            AIPaintingManager manager,
            String taskId,
            int[] resultReqIndex,
            DesignCallback.OnComplete3 progressCb,
            DesignCallback.OnComplete5 completeCb,
            int[] resultReqMaxCount,
            Handler mainHandler) {
        this.manager = manager;
        this.taskId = taskId;
        this.resultReqIndex = resultReqIndex;
        this.progressCb = progressCb;
        this.completeCb = completeCb;
        this.resultReqMaxCount = resultReqMaxCount;
        this.mainHandler = mainHandler;
    }

    @Override
    public void run() {
        Api.getInstance().getAIPaintingResult(taskId).subscribe(new ApiListener<BaseResponse<AIPaintingResult>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // A request error ends polling here and is not retried.
                completeCb.onComplete(-3, -100, null, null, null);
            }

            @Override
            public void onResponse(BaseResponse<AIPaintingResult> response) {
                // Only responses count toward the limit, because errors stop polling in onError.
                resultReqIndex[0]++;

                // 请求失败，退出
                if (response == null || !response.isSucceed()) {
                    completeCb.onComplete(-3, response.getRet(), taskId, null, null);
                    return;
                }

                if (progressCb != null) {
                    // Progress is reported on every accepted response, before checking for images.
                    progressCb.onComplete(taskId, response.getCurrentSeq(), response.getSeqTotal());
                }

                if (response.getResult().data != null
                        && response.getResult().data.result_images != null
                        && !response.getResult().data.result_images.isEmpty()) {
                    // Only the first result image is downloaded. Glide is bound to the application
                    // context, so the load is not tied to an activity's lifecycle.
                    String url = response.getResult().data.result_images.get(0).imageUrl;
                    if (!TextUtils.isEmpty(url)) {
                        Glide.with(BaseApplication.getDefaultApplication()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);

                                completeCb.onComplete(-3, -20, taskId, null, null);
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (response != null) {
                                    completeCb.onComplete(0, 0, taskId, url, resource);
                                } else {
                                    completeCb.onComplete(-3, -10, taskId, null, null);
                                }
                            }
                        });
                    } else {
                        completeCb.onComplete(-3, -21, taskId, null, null);
                    }
                } else {
                    // 达到最大重试次数，失败返回
                    if (resultReqIndex[0] >= resultReqMaxCount[0]) {
                        completeCb.onComplete(-3, response.getRet(), null, null, null);
                        return;
                    }

                    mainHandler.postDelayed(new RequestResultRunnable(manager, taskId,
                            resultReqIndex, progressCb, completeCb, resultReqMaxCount, mainHandler), 1000);
                }
            }
        });
    }
}
