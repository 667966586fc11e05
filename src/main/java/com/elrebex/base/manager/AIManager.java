/*
 * Starts server-side AI image jobs (filter, expand and watermark removal), uploads bitmaps for
 * them, and returns the results through callbacks. A local bitmap is first written to a cache file
 * named by a random UUID and sent through the shared Api client; the file is deleted once the
 * request answers. Each doAI* method starts a job, keeps the returned task ID, then posts a
 * polling runnable on the main looper 1000 ms later. That runnable re-posts itself until an image
 * URL arrives, an error occurs or 180 responses have been counted. The singleton also holds two
 * bitmaps, each stored together with its alpha flag, for other code to read back.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.AIUploadResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;

import java.util.UUID;

public class AIManager {
    private static AIManager mInstance;

    /**
     * Bitmap kept for the filter flow, paired with whether it carries alpha. setAIFilterBitmap
     * writes both in one call so the pair stays in step. Nothing in this class reads it except the
     * getter; the upload methods take their bitmap as a parameter instead.
     */
    private Bitmap mAIFilterBitmap = null;
    private boolean mAIFilterBitmapHasAlpha = false;
    /**
     * Same pairing as the filter bitmap, written together by setAIExpandBitmap.
     */
    private Bitmap mAIExpandBitmap = null;
    private boolean mAIExpandBitmapHasAlpha = false;

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists. The
     * inner test, done under the class lock, stops two first callers that race each other from
     * each building one.
     */
    public static AIManager getInstance() {
        if (mInstance == null) {
            synchronized (AIManager.class) {
                if (mInstance == null) {
                    mInstance = new AIManager();
                }
            }
        }

        return mInstance;
    }

    public Bitmap getAIFilterBitmap() {
        return mAIFilterBitmap;
    }

    public boolean getAIFilterBitmapHasAlpha() {
        return mAIFilterBitmapHasAlpha;
    }

    public void setAIFilterBitmap(Bitmap aiFilterBitmap, boolean hasAlpha) {
        mAIFilterBitmap = aiFilterBitmap;
        mAIFilterBitmapHasAlpha = hasAlpha;
    }

    public Bitmap getAIExpandBitmap() {
        return mAIExpandBitmap;
    }

    public boolean getAIExpandBitmapHasAlpha() {
        return mAIExpandBitmapHasAlpha;
    }

    public void setAIExpandBitmap(Bitmap bitmap, boolean hasAlpha) {
        mAIExpandBitmap = bitmap;
        mAIExpandBitmapHasAlpha = hasAlpha;
    }

    /**
     * 上传图片到AI滤镜
     */
    public void uploadAIFilterImage(Bitmap bitmap, boolean hasAlpha, DesignCallback.OnComplete2<Boolean, String> onComplete2) {
        // With a null callback the call does nothing: no file is saved and nothing is uploaded,
        // because nothing could receive the URL.
        if (onComplete2 == null) {
            return;
        }

        // A null bitmap fails at once with (false, null) without touching the disk.
        if (bitmap == null) {
            onComplete2.onComplete(false, null);
            return;
        }
        // 图片单独保存
        String inputPath = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), hasAlpha);
        // The random UUID name keeps concurrent uploads from overwriting each other's cache file.
        // hasAlpha goes to both the path builder and the saver, so both see the same choice. If
        // the save fails, the callback gets (false, null) and no request is sent.
        boolean result = ImageUtil.saveBitmapToPath(bitmap, inputPath, hasAlpha);
        if (!result) {
            onComplete2.onComplete(false, null);
            return;
        }
        // The cache file is deleted in both onError and onResponse, after the callback runs, so it
        // lasts exactly until the upload answers.
        Api.getInstance().uploadAIFilterImage(inputPath).subscribe(new ApiListener<BaseResponse<AIUploadResult>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                onComplete2.onComplete(false, null);
                FileUtil.deleteDirOrFile(inputPath);
            }

            @Override
            public void onResponse(BaseResponse<AIUploadResult> baseResponse) {
                // A URL counts only when the response reports success, carries a result and the
                // URL is non-empty. For example, a succeeded response whose result has an empty
                // imgUrl still yields (false, null).
                String imgUrl = null;
                if (baseResponse != null && baseResponse.isSucceed() && baseResponse.getResult() != null) {
                    imgUrl = baseResponse.getResult().imgUrl;
                }

                if (!TextUtils.isEmpty(imgUrl)) {
                    onComplete2.onComplete(true, imgUrl);
                } else {
                    onComplete2.onComplete(false, null);
                }
                FileUtil.deleteDirOrFile(inputPath);
            }
        });
    }

    /**
     * 上传图片到AI扩图
     */
    public void uploadAIExpandImage(Bitmap bitmap, boolean hasAlpha, DesignCallback.OnComplete2<Boolean, String> onComplete2) {
        // Same flow as uploadAIFilterImage, with only the Api endpoint changed. The null-callback,
        // null-bitmap and failed-save exits behave the same way.
        if (onComplete2 == null) {
            return;
        }

        if (bitmap == null) {
            onComplete2.onComplete(false, null);
            return;
        }
        // 图片单独保存
        String inputPath = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), hasAlpha);
        boolean result = ImageUtil.saveBitmapToPath(bitmap, inputPath, hasAlpha);
        if (!result) {
            onComplete2.onComplete(false, null);
            return;
        }
        // The cache file is removed once the upload answers, whichever callback fires.
        Api.getInstance().uploadAIExpandImage(inputPath).subscribe(new ApiListener<BaseResponse<AIUploadResult>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                onComplete2.onComplete(false, null);
                FileUtil.deleteDirOrFile(inputPath);
            }

            @Override
            public void onResponse(BaseResponse<AIUploadResult> baseResponse) {
                String imgUrl = null;
                if (baseResponse != null && baseResponse.isSucceed() && baseResponse.getResult() != null) {
                    imgUrl = baseResponse.getResult().imgUrl;
                }

                if (!TextUtils.isEmpty(imgUrl)) {
                    onComplete2.onComplete(true, imgUrl);
                } else {
                    onComplete2.onComplete(false, null);
                }
                FileUtil.deleteDirOrFile(inputPath);
            }
        });
    }

    public void cancelAIFilter(String taskId) {
        // A null or empty task ID sends nothing, so this may be called before a job has started.
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        // Fire-and-forget: the response and any error are dropped, so the caller gets no
        // confirmation that the job stopped.
        Api.getInstance().cancelAIFilterTask(taskId).subscribe(new ApiListener<BaseResponse>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }

            @Override
            public void onResponse(BaseResponse baseResponse) {
            }
        });
    }

    public void cancelAIExpand(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        // Same as cancelAIFilter, but sent to the expand endpoint.
        Api.getInstance().cancelAIExpandTask(taskId).subscribe(new ApiListener<BaseResponse>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }

            @Override
            public void onResponse(BaseResponse baseResponse) {
            }
        });
    }

    public void doAIFilter(String type, int intensity, DesignCallback.OnComplete3<String, Integer, Integer> onProgress, DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> onComplete4) {
        // Without a completion callback nothing is started. The first callback value gives the
        // stage: -1 means the input was rejected, -2 means the start failed, -3 means a failure
        // while polling, and 0 with a bitmap means success.
        if (onComplete4 == null) {
            return;
        }

        if (TextUtils.isEmpty(type)) {
            onComplete4.onComplete(-1, -1, null, null);
            return;
        }

        // Single-element arrays act as mutable state shared by the polling chain. Every re-posted
        // runnable receives these same objects, so the response counter keeps rising instead of
        // restarting at 0. With a limit of 180 and 1000 ms between polls, a job that never returns
        // a URL ends with "timeout" after roughly 180 s plus request time.
        int[] resultReqIndex = new int[]{0};
        int[] resultReqMaxCount = new int[]{180};
        DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> completeCb = onComplete4;
        DesignCallback.OnComplete3<String, Integer, Integer> progressCb = onProgress;
        // Written once the start request succeeds. The first runnable is posted only after this
        // write, so every poll reads a set ID.
        String[] taskID = new String[]{null};
        // Polls are scheduled on the main looper, so each runnable's run(), and the result request
        // it sends, starts on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Api.getInstance().doAIFilter(type, intensity, false).subscribe(new ApiListener<BaseResponse<HandleTaskID>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                // If the start call fails in transport, the callback gets -2 and -100 with no
                // bitmap.
                onComplete4.onComplete(-2, -100, "network error", null);
            }

            @Override
            public void onResponse(BaseResponse<HandleTaskID> response) {
                // The job is accepted only with a non-empty task ID. The first progress report
                // comes from this start response, and the first poll follows 1000 ms later.
                if (response != null && response.isSucceed() && response.getResult() != null && !TextUtils.isEmpty(response.getResult().taskId)) {
                    taskID[0] = response.getResult().taskId;
                    if (progressCb != null) {
                        progressCb.onComplete(taskID[0], response.getCurrentSeq(), response.getSeqTotal());
                    }
                    mainHandler.postDelayed(new FilterResultRunnable(AIManager.this, taskID, resultReqIndex, progressCb, completeCb, resultReqMaxCount, mainHandler), 1000);
                } else {
                    // Otherwise the server's ret and error message are passed on, falling back to
                    // -100 and "network error" when the response itself is null.
                    onComplete4.onComplete(-2, response != null ? response.getRet() : -100, response != null ? response.getErrorMsg() : "network error", null);
                }
            }
        });
    }

    public void doAIExpand(String imgUrl, int width, int height, int cellX, int celY, int cellSize, int imageWidth, int imageHeight, DesignCallback.OnComplete3<String, Integer, Integer> onProgress, DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> onComplete4) {
        if (onComplete4 == null) {
            return;
        }

        // Only imgUrl, width and height are checked. For example, width 0 gives (-1, -1, null,
        // null), while the cell and image sizes go to the server unchecked.
        if (TextUtils.isEmpty(imgUrl) || width <= 0 || height <= 0) {
            onComplete4.onComplete(-1, -1, null, null);
            return;
        }

        // Same shared counter, limit and task-ID holder as in doAIFilter, here used by
        // ExpandResultRunnable.
        int[] resultReqIndex = new int[]{0};
        int[] resultReqMaxCount = new int[]{180};
        DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> completeCb = onComplete4;
        DesignCallback.OnComplete3<String, Integer, Integer> progressCb = onProgress;
        String[] taskID = new String[]{null};
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Api.getInstance().doAIExpand(imgUrl, width, height, cellX, celY, cellSize, imageWidth, imageHeight, false).subscribe(new ApiListener<BaseResponse<HandleTaskID>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);

                onComplete4.onComplete(-2, -100, "network error", null);
            }

            @Override
            public void onResponse(BaseResponse<HandleTaskID> response) {
                if (response != null && response.isSucceed() && response.getResult() != null && !TextUtils.isEmpty(response.getResult().taskId)) {
                    taskID[0] = response.getResult().taskId;
                    if (progressCb != null) {
                        progressCb.onComplete(taskID[0], response.getCurrentSeq(), response.getSeqTotal());
                    }
                    // Polling starts 1 s after the start response; progress has already been
                    // reported once just above.
                    mainHandler.postDelayed(new ExpandResultRunnable(AIManager.this, taskID, resultReqIndex, progressCb, completeCb, resultReqMaxCount, mainHandler), 1000);
                } else {
                    onComplete4.onComplete(-2, response != null ? response.getRet() : -100, response != null ? response.getErrorMsg() : "network error", null);
                }
            }
        });
    }

    public void doAIRemoveWatermark(Bitmap watermarkImage, boolean hasAlpha, DesignCallback.OnComplete3<String, Integer, Integer> onProgress, DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> onComplete4) {
        if (onComplete4 == null) {
            return;
        }

        // A null image fails with -1 before anything is written to disk.
        if (watermarkImage == null) {
            onComplete4.onComplete(-1, -1, null, null);
            return;
        }

        // 图片单独保存
        String inputPath = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), hasAlpha);
        // Upload and job start happen in one request here. A failed save therefore reports (-1,
        // -1, null, null) through the four-value callback, not the boolean failure used by the
        // upload methods.
        boolean result = ImageUtil.saveBitmapToPath(watermarkImage, inputPath, hasAlpha);
        if (!result) {
            onComplete4.onComplete(-1, -1, null, null);
            return;
        }
        int[] resultReqIndex = new int[]{0};
        int[] resultReqMaxCount = new int[]{180};
        DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> completeCb = onComplete4;
        DesignCallback.OnComplete3<String, Integer, Integer> progressCb = onProgress;
        String[] taskID = new String[]{null};
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The cache file is removed on a transport error as well as after a response.
        Api.getInstance().uploadAndAIRemoveWatermark(inputPath).subscribe(new ApiListener<BaseResponse<HandleTaskID>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                onComplete4.onComplete(-2, -100, "network error", null);
                FileUtil.deleteDirOrFile(inputPath);
            }

            @Override
            public void onResponse(BaseResponse<HandleTaskID> response) {
                if (response != null && response.isSucceed() && response.getResult() != null && !TextUtils.isEmpty(response.getResult().taskId)) {
                    taskID[0] = response.getResult().taskId;
                    if (progressCb != null) {
                        progressCb.onComplete(taskID[0], response.getCurrentSeq(), response.getSeqTotal());
                    }
                    mainHandler.postDelayed(new RemoveWatermarkResultRunnable(AIManager.this, taskID, resultReqIndex, progressCb, completeCb, resultReqMaxCount, mainHandler), 1000);
                } else {
                    onComplete4.onComplete(-2, response != null ? response.getRet() : -100, response != null ? response.getErrorMsg() : "network error", null);
                }
                // Deleted once the start request answers, whether or not a task ID came back. The
                // upload is already complete by then, and polling works from the task ID alone.
                FileUtil.deleteDirOrFile(inputPath);
            }
        });
    }

    public void cancelAIRemoveWatermark(String taskId) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }

        // Like the other cancels: an empty ID sends nothing, and the result is ignored.
        Api.getInstance().cancelAIRemoveWaterTask(taskId).subscribe(new ApiListener<BaseResponse>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }

            @Override
            public void onResponse(BaseResponse baseResponse) {
            }
        });
    }
}
