/*
 * Cuts the subject out of a bitmap through a remote service and keeps the latest matting result in
 * a lazily created singleton. doImageMatting downscales the input, saves it to a cache file and
 * uploads it. RequestResultRunnable then polls for the task result on the main thread, posting
 * itself again until a result arrives or the attempt limit is reached. The returned mask is
 * applied natively to the caller's original bitmap. getSampleMattingResult fetches one finished
 * result by task id, and the setters and getters hold the matted bitmap, alpha flag, mode, usage
 * and result info for other code to read.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.response.CutImageResultModel;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.UUID;
import com.elrebex.base.nativecode.NativeImageUtils;

public class MattingManager
{
    private static MattingManager mInstance;
    /**
     * setMattingBitmap caps this at 3000 pixels per side.
     */
    private Bitmap mMattingBitmap = null;
    private boolean mMattingBitmapHasAlpha = false;
    private MattingResult mMattingResultInfo = null;

    private int mMattingResultUsage;

    private int mMattingMode;

    /**
     * Uses the same double-checked creation as the other manager singleton: lock only while the
     * instance is missing, then check again inside the lock.
     */
    public static MattingManager getInstance()
    {
        if(mInstance == null)
        {
            synchronized (MattingManager.class)
            {
                if(mInstance == null)
                {
                    mInstance = new MattingManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 抠图
     * @param bitmap
     * @param cb
     */
    public void doImageMatting(Bitmap bitmap, DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> cb)
    {
        // With no callback there is nowhere to report a result, so nothing runs at all, not even
        // the upload.
        if(cb == null)
            return;

        // The callback receives (retCode, detail, message, bitmap). A null input reports -1 with
        // detail -1.
        if(bitmap == null)
        {
            cb.onComplete(-1, -1, null, null);
            return;
        }

        Bitmap inputBitmap = bitmap;
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();
        // An input wider or taller than 1900 is shrunk within a 1900x1900 bound before upload.
        // Only the upload uses the smaller copy: the original bitmap goes to the polling runnable,
        // so the mask is applied at full size.
        if(width > 1900 || height > 1900)
        {
            inputBitmap = ImageUtil.resizeBitmap(bitmap, 1900, 1900);
        }

        // This check runs after resizing, so an image under 32 pixels on either side fails with
        // -1/-2, including one that the resize brought below 32.
        if(inputBitmap.getWidth() < 32 || inputBitmap.getHeight() < 32)
        {
            cb.onComplete(-1, -2, null, null);
            return;
        }

        // A random UUID file name keeps overlapping calls from writing to the same cache file.
        String saveFilePath = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), false);
        boolean result = ImageUtil.saveBitmapToPath(inputBitmap, saveFilePath, false);
        if(!result)
        {
            cb.onComplete(-1, -3, null, null);
            return;
        }

        //retCode为-1:参数错误
        //retCode为-2:网络错误
        //retCode为-3:图像分割失败或超时
        final String strCmd = "1";
        // Single-element arrays let the listener and the chain of runnables share and change the
        // task id and the attempt counter across callbacks.
        final String[] taskID = {null};
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final int[] resultReqIndex = new int[]{0};
        // With 60 attempts, the first poll runs 2 s after upload and later polls run 1 s apart, so
        // a timeout comes after about a minute plus request time.
        final int[] resultReqMaxCount = new int[]{60};
        Api.getInstance().uploadAndCutImage(strCmd, saveFilePath).subscribe(new ApiListener<BaseResponse<CutImageResponse>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
                // The temporary upload file is deleted here and also in onError, so it is removed
                // whichever way the upload ends.
                FileUtil.deleteDirOrFile(saveFilePath);
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                FileUtil.deleteDirOrFile(saveFilePath);
                cb.onComplete(-2, -100, "network error", null);
            }

            @Override
            public void onResponse(BaseResponse<CutImageResponse> response)
            {
                // Polling starts only when the response succeeds and carries a non-empty task id.
                // The first poll is posted to the main looper 2 s later.
                if(response != null && response.isSucceed() && response.getResult() != null && (!TextUtils.isEmpty(response.getResult().getTaskId())))
                {
                    taskID[0] = response.getResult().getTaskId();
                    mainHandler.postDelayed(new RequestResultRunnable(MattingManager.this, taskID, resultReqIndex, bitmap, cb, resultReqMaxCount, mainHandler), 2000);
                    return;
                }

                // Any other response reports -2 with the server's ret code and error message. A
                // null response instead reports -100 with "network error".
                cb.onComplete(-2, response != null ? response.getRet() : -100, response != null ? response.getErrorMsg() : "network error", null);
            }
        });
    }

    public Bitmap getMattingBitmap()
    {
        return mMattingBitmap;
    }

    public boolean getMattingBitmapHasAlpha()
    {
        return mMattingBitmapHasAlpha;
    }

    public int getMattingMode()
    {
        return mMattingMode;
    }

    public MattingResult getMattingResultInfo()
    {
        return mMattingResultInfo;
    }

    public int getMattingResultUsage()
    {
        return mMattingResultUsage;
    }

    /**
     * 获取样图结果
     * @param taskID
     * @param cb 返回 0-获取结果成功，-100-请求接口异常或结果无效，-101-图片为空，-102-图片加载失败
     */
    public void getSampleMattingResult(String taskID, DesignCallback.OnComplete2<Integer, Bitmap> cb)
    {
        // An empty task id returns without calling cb, so a caller waiting on the callback never
        // hears back.
        if(TextUtils.isEmpty(taskID))
            return;

        // The task id goes in the second argument with an empty first argument, the reverse of the
        // order the polling runnable uses.
        Api.getInstance().getCutImageResult("", taskID).subscribe(new ApiListener<BaseResponse<CutImageResultModel>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                if(cb != null)
                    cb.onComplete(-100, null);
            }

            @Override
            public void onResponse(BaseResponse<CutImageResultModel> response)
            {
                // A null or failed response, a missing result or a negative code each report -100.
                if(response == null || (!response.isSucceed()) || response.getResult() == null || response.getResult().getCode() < 0)
                {
                    if(cb != null)
                        cb.onComplete(-100, null);
                    return;
                }

                // Only code 0 with a non-empty image URL goes on to loading. Any positive code or
                // a missing URL also reports -100.
                if(response.getResult().getCode() != 0 || TextUtils.isEmpty(response.getResult().getImageUrl()))
                {
                    if(cb != null)
                        cb.onComplete(-100, null);
                    return;
                }

                // Glide is given the application context, so the load is not tied to an activity's
                // lifecycle.
                Glide.with(BaseApplication.getDefaultApplication()).asBitmap()
                        .load(response.getResult().getImageUrl())
                        .into(new CustomTarget<Bitmap>()
                        {
                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable)
                            {
                                super.onLoadFailed(errorDrawable);
                                if(cb != null)
                                    cb.onComplete(-102, null);
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                            {
                                // The resource parameter is annotated non-null, so -101 only
                                // covers a null that slips through anyway.
                                if(cb != null)
                                    cb.onComplete(resource != null ? 0 : -101, resource);
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder)
                            {

                            }
                        });
            }
        });
    }

    public void setMattingBitmap(Bitmap bitmap, boolean hasAlpha)
    {
        // A null bitmap is ignored, and the previously stored bitmap and alpha flag stay
        // unchanged.
        if(bitmap == null)
            return;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // For example, 6000x2000 gives scale min(0.5, 1.5) = 0.5 and is stored as 3000x1000. A
        // bitmap within 3000 on both sides is stored by reference as passed in.
        if(width > 3000 || height > 3000)
        {
            float scale = Math.min(3000f / width, 3000f / height);
            mMattingBitmap = ImageUtil.scaleBitmap(bitmap, scale, scale);
        }
        else
        {
            mMattingBitmap = bitmap;
        }
        // The flag is stored as given, and nothing here checks it against the bitmap's actual
        // config.
        mMattingBitmapHasAlpha = hasAlpha;
    }

    public void setMattingMode(int mode)
    {
        mMattingMode = mode;
    }

    public void setMattingResultInfo(MattingResult mattingResultInfo)
    {
        mMattingResultInfo = mattingResultInfo;
    }

    public void setMattingResultUsage(int mattingResultUsage)
    {
        mMattingResultUsage = mattingResultUsage;
    }

    /**
     * Makes one poll attempt. Each error or unfinished result posts a new instance that shares the
     * same arrays, so the attempt counter and task id carry across attempts.
     */
    static class RequestResultRunnable implements Runnable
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
            // The task id goes first with an empty second argument, the reverse of
            // getSampleMattingResult.
            Api.getInstance().getCutImageResult(taskID[0], "")
                    .subscribe(new ApiListener<BaseResponse<CutImageResultModel>>() {
                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Errors count toward the limit just like unfinished results. With a
                            // maximum of 60, the attempt that brings the counter to 60 reports
                            // -3/-100 "timeout" instead of retrying.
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
                            // Code 0 means the mask is ready. A positive code ends polling at once
                            // with -3 and the server's ret and message, while a negative code or a
                            // failed response falls through to retry.
                            if (response != null && response.isSucceed() && response.getResult() != null && response.getResult().getCode() >= 0) {
                                if (response.getResult().getCode() == 0) {
                                    Glide.with(BaseApplication.getDefaultApplication()).asBitmap()
                                            .load(response.getResult().getImageUrl())
                                            .into(new CustomTarget<Bitmap>() {
                                                @Override
                                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                    super.onLoadFailed(errorDrawable);
                                                    cb.onComplete(-3, -10, "image is null", null);
                                                }

                                                @Override
                                                public void onResourceReady(@NonNull Bitmap mask, @Nullable Transition<? super Bitmap> transition) {
                                                    // The output is sized to the original bitmap passed
                                                    // to doImageMatting, not the downscaled upload.
                                                    // applyMaskBitmap writes into it, and a false return
                                                    // is reported as -3/-10.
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
                                // A null response, a failed response or a negative code retries
                                // after 1 s until the counter reaches the maximum. The timeout
                                // reports the server's ret code, or -100 when the response was
                                // null.
                                if (resultReqIndex[0] >= resultReqMaxCount[0]) {
                                    cb.onComplete(-3, response != null ? response.getRet() : -100, "timeout", null);
                                } else {
                                    mainHandler.postDelayed(new RequestResultRunnable(manager, taskID, resultReqIndex, bitmap, cb, resultReqMaxCount, mainHandler), 1000);
                                }
                            }
                        }
                    });
        }
    }
}
