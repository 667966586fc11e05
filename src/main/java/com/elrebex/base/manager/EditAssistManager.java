/*
 * Holds the bitmaps and canvas settings that editing screens pass to one another, and drives the
 * server-side AI jobs for segmentation, inpainting, portrait matting and super-resolution. The
 * state lives in one lazily created instance and is read and written through paired setters and
 * getters that store references without copying. The upload-style methods save the input bitmap to
 * a uniquely named cache file, send it through Api, and delete the file when the request ends.
 * Segmentation, inpainting and super-resolution first obtain a task ID, then hand polling to a
 * result runnable posted on a main-looper Handler, with a one-element counter capped at 60
 * attempts.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.model.AISegmentResult;
import com.elrebex.base.model.AIUploadResult;
import com.elrebex.base.model.HandleImageResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.CutImageResponse;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.UUID;

/**
 *  编辑辅助管理类
 */
public class EditAssistManager {
    private static EditAssistManager mInstance;

    private Bitmap mCropBitmap = null;

    private Bitmap mEditBitmap = null;
    /**
     * Tells whether the edit bitmap should be treated as carrying transparency; it is written only
     * together with the bitmap in setEditBitmap.
     */
    private boolean mEditBitmapHasAlpha = false;
    private Bitmap mEditResultBitmap = null;

    /**
     * The current-edit canvas settings, replaced as one group by setEditAuxInfos.
     */
    private Bitmap mEditMaskBitmap = null;
    private CanvasTransform mEditTransform = null;
    private CanvasEffectStyle mEditEffectStyle = null;
    private int[] mEditStageSize = null;
    private CanvasBackground mEditBackground = null;

    /**
     * A second, parallel group of the same settings, written only by setEditRestoreAuxInfos, so it
     * can hold values different from the current-edit group.
     */
    private Bitmap mEditRestoreMaskBitmap = null;
    private CanvasTransform mEditRestoreTransform = null;
    private CanvasEffectStyle mEditRestoreEffectStyle = null;
    private int[] mEditRestoreStageSize = null;
    private CanvasBackground mEditRestoreBackground = null;

    private Bitmap mInpaintBitmap = null;
    private boolean mInpaintBitmapHasAlpha = false;

    private Bitmap mFormatConvertBitmap = null;

    private Bitmap mModifyDimensionBitmap = null;

    private Bitmap mRestoreBitmap = null;
    private boolean mRestoreBitmapHasAlpha = false;

    /**
     * Subject placement before a dimension change (bitmap, alpha flag, rectangle, rotation) and
     * the result after it (size, rectangle, rotation); separate setters write each group.
     */
    private Bitmap mEditDimensionSubjectBitmap = null;
    private boolean mEditDimensionSubjectBitmapHasAlpha = false;
    private Rect mEditDimensionSubjectRt = null;
    private float mEditDimensionSubjectRotate = 0.0f;
    private Size mEditDimensionResultSize = null;
    private Rect mEditDimensionResultSubjectRt = null;
    private float mEditDimensionResultSubjectRotate = 0.0f;

    private EditDiminsionOriginalImageInfo mEditDiminsionOriginalImageInfo;

    /**
     * A plain holder for a crop rectangle plus a width and height, with public fields and no
     * checks.
     */
    public static class EditDiminsionOriginalImageInfo {
        public Rect cropArea;
        public int width;
        public int height;
    }

    /**
     * Double-checked creation: the unsynchronized test skips the lock once the instance exists,
     * and the second test inside the lock stops two threads that both saw null from each creating
     * an instance.
     */
    public static EditAssistManager getInstance() {
        if (mInstance == null) {
            synchronized (EditAssistManager.class) {
                if (mInstance == null) {
                    mInstance = new EditAssistManager();
                }
            }
        }
        return mInstance;
    }


    public void setCropBitmap(Bitmap cropBitmap) {
        mCropBitmap = cropBitmap;
    }

    public Bitmap getCropBitmap() {
        return mCropBitmap;
    }

    /**
     * A null bitmap is ignored, so the previous bitmap and its alpha flag stay in place; every
     * other setter in this class accepts null.
     */
    public void setEditBitmap(Bitmap editBitmap, boolean hasAlpha) {
        if (editBitmap == null) {
            return;
        }
        mEditBitmap = editBitmap;
        mEditBitmapHasAlpha = hasAlpha;
    }

    public Bitmap getEditBitmap() {
        return mEditBitmap;
    }

    public boolean getEditBitmapHasAlpha() {
        return mEditBitmapHasAlpha;
    }

    public void setEditResultBitmap(Bitmap editResultBitmap) {
        mEditResultBitmap = editResultBitmap;
    }

    public Bitmap getEditResultBitmap() {
        return mEditResultBitmap;
    }

    /**
     * The five values are kept by reference, so later changes to the caller's stageSize array or
     * transform object show through the getters.
     */
    public void setEditAuxInfos(Bitmap maskBitmap, CanvasTransform transform, CanvasEffectStyle effectStyle, int[] stageSize, CanvasBackground canvasBackground) {
        mEditMaskBitmap = maskBitmap;
        mEditTransform = transform;
        mEditEffectStyle = effectStyle;
        mEditStageSize = stageSize;
        mEditBackground = canvasBackground;
    }

    public CanvasTransform getEditTransform() {
        return mEditTransform;
    }

    public CanvasEffectStyle getEditEffectStyle() {
        return mEditEffectStyle;
    }

    public Bitmap getEditMaskBitmap() {
        return mEditMaskBitmap;
    }

    public int[] getEditStageSize() {
        return mEditStageSize;
    }

    public CanvasBackground getEditBackground() {
        return mEditBackground;
    }

    public void setEditRestoreAuxInfos(Bitmap maskBitmap, CanvasTransform transform, CanvasEffectStyle effectStyle, int[] stageSize, CanvasBackground canvasBackground) {
        mEditRestoreMaskBitmap = maskBitmap;
        mEditRestoreTransform = transform;
        mEditRestoreEffectStyle = effectStyle;
        mEditRestoreStageSize = stageSize;
        mEditRestoreBackground = canvasBackground;
    }

    public CanvasTransform getEditRestoreTransform() {
        return mEditRestoreTransform;
    }

    public CanvasEffectStyle getEditRestoreEffectStyle() {
        return mEditRestoreEffectStyle;
    }

    public Bitmap getEditRestoreMaskBitmap() {
        return mEditRestoreMaskBitmap;
    }

    public int[] getEditRestoreStageSize() {
        return mEditRestoreStageSize;
    }

    public CanvasBackground getEditRestoreBackground() {
        return mEditRestoreBackground;
    }

    public void setInpaintBitmap(Bitmap inpaintBitmap, boolean hasAlpha) {
        mInpaintBitmap = inpaintBitmap;
        mInpaintBitmapHasAlpha = hasAlpha;
    }

    public Bitmap getInpaintBitmap() {
        return mInpaintBitmap;
    }

    public boolean getInpaintBitmapHasAlpha() {
        return mInpaintBitmapHasAlpha;
    }

    public void setFormatConvertBitmap(Bitmap formatConvertBitmap) {
        mFormatConvertBitmap = formatConvertBitmap;
    }

    public Bitmap getFormatConvertBitmap() {
        return mFormatConvertBitmap;
    }

    public void setModifyDimensionBitmap(Bitmap modifyDimensionBitmap) {
        mModifyDimensionBitmap = modifyDimensionBitmap;
    }

    public Bitmap getModifyDimensionBitmap() {
        return mModifyDimensionBitmap;
    }

    public Bitmap getRestoreBitmap() {
        return mRestoreBitmap;
    }

    /**
     * The bitmap and its alpha flag are replaced together, and null is accepted here, unlike in
     * setEditBitmap.
     */
    public void setRestoreBitmap(Bitmap restoreBitmap, boolean hasAlpha) {
        mRestoreBitmap = restoreBitmap;
        mRestoreBitmapHasAlpha = hasAlpha;
    }

    public boolean getRestoreBitmapHasAlpha() {
        return mRestoreBitmapHasAlpha;
    }

    public void setEditDimensionOriginalImageInfo(EditDiminsionOriginalImageInfo editDiminsionOriginalImageInfo) {
        mEditDiminsionOriginalImageInfo = editDiminsionOriginalImageInfo;
    }

    public EditDiminsionOriginalImageInfo getEditDimensionOriginalImageInfo() {
        return mEditDiminsionOriginalImageInfo;
    }

    public void setEditDimensionSubjectBitmap(Bitmap subjectBitmap, boolean hasAlpha, Rect subjectRt, float subjectRotate) {
        mEditDimensionSubjectBitmap = subjectBitmap;
        mEditDimensionSubjectBitmapHasAlpha = hasAlpha;
        mEditDimensionSubjectRt = subjectRt;
        mEditDimensionSubjectRotate = subjectRotate;
    }

    public Bitmap getEditDimensionSubjectBitmap() {
        return mEditDimensionSubjectBitmap;
    }

    public boolean getEditDimensionSubjectBitmapHasAlpha() {
        return mEditDimensionSubjectBitmapHasAlpha;
    }

    public Rect getEditDimensionSubjectRt() {
        return mEditDimensionSubjectRt;
    }

    public float getEditDimensionSubjectRotate() {
        return mEditDimensionSubjectRotate;
    }

    /**
     * These values are set apart from the subject values, so a caller may read the result size
     * while the subject fields still hold the values from before.
     */
    public void setEditDimensionResultInfo(Size resultSize, Rect resultSubjectRt, float resultSubjectRotate) {
        mEditDimensionResultSize = resultSize;
        mEditDimensionResultSubjectRt = resultSubjectRt;
        mEditDimensionResultSubjectRotate = resultSubjectRotate;
    }

    public Size getEditDimensionResultSize() {
        return mEditDimensionResultSize;
    }

    public Rect getEditDimensionResultSubjectRt() {
        return mEditDimensionResultSubjectRt;
    }

    public float getEditDimensionResultSubjectRotate() {
        return mEditDimensionResultSubjectRotate;
    }

    /**
     * Reports the uploaded image URL, or null when there is no bitmap, the save fails, the request
     * fails or the reply lacks a result.
     */
    public void uploadSegmentImage(Bitmap bitmap, final DesignCallback.OnComplete1<String> cb) {
        if(bitmap == null) {
            if(cb != null) {
                cb.onComplete(null);
            }
            return;
        }

        // 先写入指定目录
        String path = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), false);
        boolean ret = ImageUtil.saveBitmapToPath(bitmap, path, false);
        if (!ret) {
            if (cb != null) {
                cb.onComplete(null);
            }
            return;
        }

        // The cache file is removed in both onError and onResponse, so it does not outlive the
        // request whichever way the request ends.
        Api.getInstance().uploadAISegmentImage(path).subscribe(new ApiListener<BaseResponse<AIUploadResult>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (cb != null) {
                    cb.onComplete(null);
                }
                FileUtil.deleteDirOrFile(path);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<AIUploadResult> response) {
                String imgUrl = null;
                // A successful reply without a result object still gives the callback a null URL
                // rather than an error.
                if (response != null && response.isSucceed() && response.getResult() != null) {
                    imgUrl = response.getResult().imgUrl;
                }
                if (cb != null) {
                    cb.onComplete(imgUrl);
                }
                FileUtil.deleteDirOrFile(path);
            }
        });
    }

    /**
     * Starts segmentation and, once a task ID comes back, polls for the result; an empty URL
     * returns without invoking the callback. With 60 attempts, a first poll after 1000 ms and 500
     * ms between retries, the callback fires after about 1 s + 59 × 0.5 s = 30.5 s at the latest,
     * plus request time.
     */
    public void doAISegment(String imgUrl, int returnType, final DesignCallback.OnComplete1<AISegmentResult.AISegmentData> cb) {
        if(TextUtils.isEmpty(imgUrl)) {
            return;
        }
        // One-element arrays let the anonymous listener and each retry runnable update the same
        // task ID and attempt count.
        final String[] taskID = {null};
        final int[] resultReqIndex = {0};
        final int[] resultReqMaxCount = {60};
        // Bound to the main looper, so every poll runnable runs on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Api.getInstance().doAISegment(imgUrl, returnType).subscribe(new ApiListener<BaseResponse<HandleTaskID>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(cb != null) {
                    cb.onComplete(null);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<HandleTaskID> response) {
                // A missing or empty task ID counts as failure and ends the call with null,
                // without any polling.
                if (response != null && response.isSucceed() && response.getResult() != null && !TextUtils.isEmpty(response.getResult().taskId)) {
                    // The ID must be stored in the shared box before the first poll is posted,
                    // because the runnable reads taskID[0] when it runs.
                    taskID[0] = response.getResult().taskId;
                    Runnable resultTask = new AISegmentResultRunnable(EditAssistManager.this, taskID, resultReqIndex, cb, resultReqMaxCount, mainHandler);
                    mainHandler.postDelayed(resultTask, 1000);
                } else {
                    if(cb != null) {
                        cb.onComplete(null);
                    }
                }
            }
        });
    }

    /**
     * Fetches a result in one request by passing an empty task ID together with the return type
     * and image URL; there is no polling. The callback gets the data only when the reply
     * succeeded, holds data and has code 0, and gets null otherwise; an empty URL returns without
     * calling it.
     */
    public void getSampleAISegmentResult(int returnType, String imgUrl, final DesignCallback.OnComplete1<AISegmentResult.AISegmentData> cb) {
        if(TextUtils.isEmpty(imgUrl)) {
            return;
        }
        Api.getInstance().getAISegmentResult("", returnType, imgUrl).subscribe(new ApiListener<BaseResponse<AISegmentResult>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(cb != null) {
                    cb.onComplete(null);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<AISegmentResult> response) {
                if (response != null && response.isSucceed()) {
                    if(response.getResult().data != null) {
                        if (response.getResult().code == 0) {
                            if (cb != null) {
                                cb.onComplete(response.getResult().data);
                            }
                        } else {
                            if (cb != null) {
                                cb.onComplete(null);
                            }
                        }
                    } else {
                        if (cb != null) {
                            cb.onComplete(null);
                        }
                    }
                } else {
                    if (cb != null) {
                        cb.onComplete(null);
                    }
                }
            }
        });
    }

    /**
     * Uploads a bitmap for super-resolution and reports its server URL, or null on a missing
     * bitmap, a failed save, a failed request or a reply without a result.
     */
    public void uploadSuperResolutionImage(Bitmap bitmap, boolean keepTransparent, final DesignCallback.OnComplete1<String> cb) {
        if(bitmap == null) {
            if(cb != null) {
                cb.onComplete(null);
            }
            return;
        }

        // 计算缩放尺寸
        float scale = 1.0f;
        if(bitmap.getWidth() > 3000 || bitmap.getHeight() > 3000) {
            // The smaller ratio makes both sides fit: 6000 × 4000 gives min(0.5, 0.75) = 0.5, so
            // 3000 × 2000 is uploaded, while 2000 × 2000 keeps scale 1.0 and is saved unscaled.
            scale = Math.min(3000.0f / bitmap.getWidth(), 3000.0f / bitmap.getHeight());
        }
        Bitmap scaledBitmap = bitmap;
        if(scale != 1.0f) {
            scaledBitmap = ImageUtil.scaleBitmap(bitmap, scale, scale);
        }

        // 先写入指定目录
        String path = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), keepTransparent);
        // keepTransparent goes to both the path builder and the saver, so both calls follow the
        // same choice.
        boolean ret = ImageUtil.saveBitmapToPath(scaledBitmap, path, keepTransparent);
        if (!ret) {
            if (cb != null) {
                cb.onComplete(null);
            }
            return;
        }

        // As in uploadSegmentImage, the cache file is deleted after the callback in both onError
        // and onResponse.
        Api.getInstance().uploadSuperResolutionImage(path).subscribe(new ApiListener<BaseResponse<AIUploadResult>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (cb != null) {
                    cb.onComplete(null);
                }
                FileUtil.deleteDirOrFile(path);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<AIUploadResult> response) {
                String imgUrl = null;
                if (response != null && response.isSucceed() && response.getResult() != null) {
                    imgUrl = response.getResult().imgUrl;
                }
                if (cb != null) {
                    cb.onComplete(imgUrl);
                }
                FileUtil.deleteDirOrFile(path);
            }
        });
    }

    /**
     * Uploads an image with a same-sized mask for inpainting, then polls for the result. The first
     * callback value shows where the call ended: -1 for local checks (second value -1 for missing
     * or mismatched bitmaps, -2 when a file cannot be saved), -2 when submission fails, and later
     * -3 or 0 from InpaintResultRunnable. A null callback returns before any work is done.
     */
    public void doImageInpainting(Bitmap originBitmap, boolean jpgOutput, Bitmap maskBitmap, final DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> cb){
        if(cb == null) {
            return;
        }

        if(originBitmap == null || maskBitmap == null) {
            if(cb != null) {
                cb.onComplete(-1, -1, null, null);
            }
            return;
        }

        // The sizes must match exactly: a 1000 × 800 image with a 1000 × 801 mask is rejected with
        // (-1, -1).
        if(originBitmap.getWidth() != maskBitmap.getWidth() || originBitmap.getHeight() != maskBitmap.getHeight()) {
            if(cb != null) {
                cb.onComplete(-1, -1, null, null);
            }
            return;
        }

        // 保存原图到文件
        String inPutImgPath = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), jpgOutput);
        boolean ret = ImageUtil.saveBitmapToPath(originBitmap, inPutImgPath, jpgOutput);
        if (!ret) {
            if (cb != null) {
                cb.onComplete(-1, -2, null, null);
            }
            return;
        }

        String scribblePath = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), false);
        ret = ImageUtil.saveBitmapToPath(maskBitmap, scribblePath, false);
        if (!ret) {
            // The image file was already written, so it is removed here before the failure is
            // reported.
            FileUtil.deleteDirOrFile(inPutImgPath);
            if (cb != null) {
                cb.onComplete(-1, -2, null, null);
            }
            return;
        }

        final String[] taskID = {null};
        final int[] resultReqIndex = {0};
        final int[] resultReqMaxCount = {60};
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Both cache files are removed in onError and in onCompleted; polling needs only the task
        // ID, not the files.
        Api.getInstance().uploadAndInpaintImage(inPutImgPath, scribblePath).subscribe(new ApiListener<BaseResponse<CutImageResponse>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                FileUtil.deleteDirOrFile(inPutImgPath);
                FileUtil.deleteDirOrFile(scribblePath);

                if(cb != null) {
                    cb.onComplete(-2, -100, "network error", null);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                FileUtil.deleteDirOrFile(inPutImgPath);
                FileUtil.deleteDirOrFile(scribblePath);
            }

            @Override
            public void onResponse(BaseResponse<CutImageResponse> response) {
                if (response != null && response.isSucceed() && response.getResult() != null && !TextUtils.isEmpty(response.getResult().getTaskId())) {
                    taskID[0] = response.getResult().getTaskId();

                    Runnable resultTask = new InpaintResultRunnable(EditAssistManager.this, taskID, resultReqIndex, cb, resultReqMaxCount, mainHandler);
                    mainHandler.postDelayed(resultTask, 1000);
                } else {
                    if(cb != null) {
                        // Without a reply, the detail falls back to -100 and "network error", the
                        // same as onError; otherwise the server's ret code and message are passed
                        // on.
                        cb.onComplete(-2, response != null ? response.getRet() : -100, response != null ? response.getErrorMsg() : "network error", null);
                    }
                }
            }
        });
    }

    /**
     * Uploads a portrait for matting and alignment and delivers the result bitmap with its
     * placement. Returns false without calling the callback when the bitmap is null or cannot be
     * saved. Returns true once the request is sent; the outcome then arrives only through the
     * callback, with both values null on any failure.
     */
    public boolean doPortraitMattingAndAlign(Bitmap originBitmap, int beautifyLevel, final DesignCallback.OnComplete2<Bitmap, CanvasTransform> cb){
        if(originBitmap == null) {
            return false;
        }

        // 上传前将大于1500的图缩小到1500以内
        final Bitmap tmpOriginBitmap;
        if(originBitmap.getWidth() > 1500 || originBitmap.getHeight() > 1500) {
            tmpOriginBitmap = ImageUtil.resizeBitmap(originBitmap, 1500, 1500);
        } else {
            tmpOriginBitmap = originBitmap;
        }

        // 保存原图到文件
        String inPutImgPath = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), false);
        boolean ret = ImageUtil.saveBitmapToPath(tmpOriginBitmap, inPutImgPath, false);
        if (!ret) {
            return false;
        }

        Api.getInstance().uploadAndPortraitImage(inPutImgPath, beautifyLevel).subscribe(new ApiListener<BaseResponse<HandleImageResult>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                FileUtil.deleteDirOrFile(inPutImgPath);
                if (cb != null) {
                    cb.onComplete(null, null);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // The upload file is removed on completion as well as on error, so the Glide
                // download below works only from the returned URL.
                FileUtil.deleteDirOrFile(inPutImgPath);
            }

            @Override
            public void onResponse(BaseResponse<HandleImageResult> response) {
                if (response != null && response.isSucceed() && response.getResult() != null && response.getResult().code == 0) {
                    // The result image is loaded as a Bitmap through Glide with the application
                    // context, so the load is not tied to any screen's lifecycle.
                    Glide.with(BaseApplication.getDefaultApplication())
                            .asBitmap()
                            .load(response.getResult().data.result_image)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    if (resource != null) {
                                        // The server's translation becomes left and top, and its
                                        // single scale is applied to both axes, so the aspect
                                        // ratio is kept.
                                        CanvasTransform transform = new CanvasTransform();
                                        transform.left = response.getResult().data.trans_x;
                                        transform.top = response.getResult().data.trans_y;
                                        transform.scaleX = response.getResult().data.scale;
                                        transform.scaleY = response.getResult().data.scale;
                                        if (cb != null) {
                                            cb.onComplete(resource, transform);
                                        }
                                    } else {
                                        if (cb != null) {
                                            cb.onComplete(null, null);
                                        }
                                    }
                                }

                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    if (cb != null) {
                                        cb.onComplete(null, null);
                                    }
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                } else {
                    if (cb != null) {
                        cb.onComplete(null, null);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Submits a URL for super-resolution and polls through SuperResolutionResultRunnable, with
     * codes as in doImageInpainting: (-1, -1) for an empty URL, -2 for a failed submission, then
     * -3 or 0 from polling. A null callback returns at once.
     */
    public void doSuperResolution(String imgUrl, final DesignCallback.OnComplete4<Integer, Integer, String, Bitmap> cb){
        if(cb == null) {
            return;
        }

        if(TextUtils.isEmpty(imgUrl)) {
            cb.onComplete(-1, -1, null, null);
            return;
        }

        final String[] taskID = {null};
        final int[] resultReqIndex = {0};
        final int[] resultReqMaxCount = {60};
        // With 60 attempts spaced 1000 ms apart after a first poll at 1000 ms, the timeout comes
        // about 60 s after submission, plus request time.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Api.getInstance().doSuperResolution(imgUrl).subscribe(new ApiListener<BaseResponse<HandleTaskID>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(cb != null) {
                    cb.onComplete(-2, -100, "network error", null);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseResponse<HandleTaskID> response) {
                if (response != null && response.isSucceed() && response.getResult() != null && !TextUtils.isEmpty(response.getResult().taskId)) {
                    taskID[0] = response.getResult().taskId;
                    Runnable resultTask = new SuperResolutionResultRunnable(EditAssistManager.this, taskID, resultReqIndex, cb, resultReqMaxCount, mainHandler);
                    mainHandler.postDelayed(resultTask, 1000);
                } else {
                    if(cb != null) {
                        cb.onComplete(-2, response != null ? response.getRet() : -100, response != null ? response.getErrorMsg() : "network error", null);
                    }
                }
            }
        });
    }
}
