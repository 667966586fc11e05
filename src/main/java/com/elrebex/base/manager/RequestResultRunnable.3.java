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
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Performs one poll of the matting result for taskID[0]. Every rescheduled instance shares the
 * same arrays, so the counter keeps growing across polls.
 */
class RequestResultRunnable implements Runnable
{
    final String[] taskID;
    final int[] resultReqIndex;
    final Bitmap bitmap;
    final DesignCallback.OnComplete4 cb;
    final int[] resultReqMaxCount;
    final Handler mainHandler;
    final MattingManager manager;
    RequestResultRunnable(MattingManager manager, String[] taskID, int[] resultReqIndex, Bitmap bitmap, DesignCallback.OnComplete4 cb, int[] resultReqMaxCount, Handler mainHandler) {
        this.manager = manager;
        this.taskID = taskID;
        this.resultReqIndex = resultReqIndex;
        this.bitmap = bitmap;
        this.cb = cb;
        this.resultReqMaxCount = resultReqMaxCount;
        this.mainHandler = mainHandler;
    }

    @Override
    public void run() {
        Api.getInstance().getCutImageResult(taskID[0], "")
                .subscribe(new ApiListener<BaseResponse<CutImageResultModel>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Both errors and responses count toward the cap. With 60 polls spaced 1 s
                        // apart, polling ends after about a minute of attempts.
                        resultReqIndex[0]++;
                        if (resultReqIndex[0] >= resultReqMaxCount[0]) {
                            cb.onComplete(-3, -100, "timeout", null);
                        } else {
                            mainHandler.postDelayed(new RequestResultRunnable(manager, taskID, resultReqIndex, bitmap, cb, resultReqMaxCount, mainHandler), 1000);
                        }
                    }

                    @Override
                    public void onResponse(BaseResponse<CutImageResultModel> response) {
                        resultReqIndex[0]++;
                        // Only a succeeded response with code >= 0 ends polling. Code 0 loads the
                        // mask, and a positive code is reported as failure -3 with the server's
                        // ret and message.
                        if (response != null && response.isSucceed() && response.getResult() != null && response.getResult().getCode() >= 0) {
                            if (response.getResult().getCode() == 0) {
                                Glide.with(BaseApplication.getDefaultApplication()).asBitmap()
                                        .load(response.getResult().getImageUrl())
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap mask, @Nullable Transition<? super Bitmap> transition) {
                                                // The output is sized to the original bitmap and
                                                // uses ARGB_8888 so it can hold transparency.
                                                // applyMaskBitmap fills it, and a false return is
                                                // reported as (-3, -10).
                                                Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                                boolean resultSucceed = NativeImageUtils.applyMaskBitmap(bitmap, mask, result);
                                                if (!resultSucceed) {
                                                    result = null;
                                                }

                                                if (result != null) {
                                                    cb.onComplete(0, 0, "", result);
                                                } else {
                                                    cb.onComplete(-3, -10, "image is null", null);
                                                }

                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }
                                        });
                            } else {
                                cb.onComplete(-3, response.getRet(), response.getErrorMsg(), null);
                            }
                        } else {
                            // A failed response, null result or negative code is retried until the
                            // shared count reaches the cap, then reported as a timeout.
                            if (resultReqIndex[0] >= resultReqMaxCount[0]) {
                                cb.onComplete(-3, response.getRet(), "timeout", null);
                            } else {
                                mainHandler.postDelayed(new RequestResultRunnable(manager, taskID, resultReqIndex, bitmap, cb, resultReqMaxCount, mainHandler), 1000);
                            }
                        }
                    }
                });
    }
}
