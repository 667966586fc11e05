/*
 * Polls the cutout service for one task and turns a finished mask into a cut-out bitmap. Each run
 * makes one request. The task id, attempt counter and attempt limit are one-element arrays shared
 * with every follow-up instance, so all attempts in a chain count against the same limit. While
 * the result is missing or its code is negative, a new instance is posted on the same handler one
 * second later. A code of 0 loads the mask image and applies it, while any positive code, an
 * exhausted limit or a failed load delivers null.
 */
package com.elrebex.design.draft;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.elrebex.design.BitmapCallback;
import com.elrebex.design.DesignApplication;
import com.elrebex.design.nativecode.NativeImageUtils;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.CutImageResultModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

class CutoutPollTask implements Runnable {
    final String[] taskId;
    final int[] count;
    final int[] maxCount;
    final Bitmap bitmap;
    final BitmapCallback<Bitmap> callback;
    final Handler handler;
    final ImageCutoutHelper helper;

    CutoutPollTask(ImageCutoutHelper helper, String[] taskId, int[] count, Bitmap bitmap, BitmapCallback<Bitmap> callback, int[] maxCount, Handler handler) {
        this.helper = helper;
        this.taskId = taskId;
        this.count = count;
        this.bitmap = bitmap;
        this.callback = callback;
        this.maxCount = maxCount;
        this.handler = handler;
    }

    @Override
    public void run() {
        ApiManager.getInstance().getCutImageResult(taskId[0]).subscribe(new BaseApiObserver<BaseResponse<CutImageResultModel>>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Network errors also use up an attempt: with a limit of 10, the tenth failed
                // attempt ends the chain with null instead of another retry.
                count[0]++;
                if (count[0] >= maxCount[0]) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                } else {
                    handler.postDelayed(new CutoutPollTask(helper, taskId, count, bitmap, callback, maxCount, handler), 1000);
                }
            }

            @Override
            public void onSuccess(BaseResponse<CutImageResultModel> cutImageResultModelBaseResponse) {
                count[0]++;
                // A null, unsuccessful or result-less response, or a negative code, is treated as
                // not ready yet and retried on the same schedule as errors.
                if (null == cutImageResultModelBaseResponse || !cutImageResultModelBaseResponse.isSucceed()
                        || cutImageResultModelBaseResponse.getResult() == null || cutImageResultModelBaseResponse.getResult().getCode() < 0) {
                    if (count[0] >= maxCount[0]) {
                        if (callback != null) {
                            callback.onComplete(null);
                        }
                    } else {
                        handler.postDelayed(new CutoutPollTask(helper, taskId, count, bitmap, callback, maxCount, handler), 1000);
                    }
                    return;
                }
                if (cutImageResultModelBaseResponse.getResult().getCode() == 0) {
                    // The mask is fetched with the application context, so the load is not tied to
                    // any screen's lifecycle.
                    Glide.with(DesignApplication.getAppContext()).asBitmap().load(cutImageResultModelBaseResponse.getResult().getImageUrl())
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@androidx.annotation.NonNull Bitmap maskBitmap, @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                                    // The result is allocated at the full size of the bitmap
                                    // passed in, with an alpha channel, and filled natively from
                                    // that bitmap and the mask; if applyMaskBitmap returns false,
                                    // the callback gets null.
                                    Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                    if (!NativeImageUtils.applyMaskBitmap(bitmap, maskBitmap, resultBitmap)) {
                                        resultBitmap = null;
                                    }
                                    if (callback != null) {
                                        callback.onComplete(resultBitmap);
                                    }
                                }

                                @Override
                                public void onLoadCleared(@androidx.annotation.Nullable Drawable placeholder) {

                                }

                                @Override
                                public void onLoadFailed(@androidx.annotation.Nullable Drawable errorDrawable) {
                                    if (callback != null) {
                                        callback.onComplete(null);
                                    }
                                }
                            });
                } else {
                    // Positive codes are treated as final failures and are not retried.
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                }
            }
        });
    }
}
