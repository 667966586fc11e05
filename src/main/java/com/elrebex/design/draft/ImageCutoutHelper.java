/*
 * Starts background-removal jobs and holds bitmaps that callers pass between steps. startCutout
 * shrinks the image when needed, writes it to a temporary file and uploads it. Once it receives a
 * task id, it schedules a CutoutPollTask on the main thread, which later delivers the masked
 * bitmap or null through the callback. The bitmap fields are plain holders on the shared instance:
 * each is set and read by callers, kept until replaced, and never recycled here.
 */
package com.elrebex.design.draft;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrebex.design.BitmapCallback;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.CutImageResponse;
import com.elrebex.design.util.BitmapUtils;
import com.elrebex.design.util.FileUtil;
import com.elrebex.design.util.PathUtil;

import java.util.UUID;

/**
 * 抠图辅助类，用于管理抠图过程中的数据
 */
public class ImageCutoutHelper {

    // 单例
    private static ImageCutoutHelper instance;

    public static ImageCutoutHelper getInstance() {
        if (instance == null) {
            synchronized (ImageCutoutHelper.class) {
                if (instance == null) {
                    instance = new ImageCutoutHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 开始抠图
     *
     * @param bitmap   待抠图图片
     * @param callback 抠图结果回调
     */
    public boolean startCutout(Bitmap bitmap, BitmapCallback<Bitmap> callback) {
        // Returns false without invoking the callback when the bitmap is null or the temporary
        // file cannot be written. A true result only means the upload was started; the outcome
        // arrives later through the callback.
        if (null == bitmap) {
            return false;
        }
        Bitmap saveBitmap = bitmap;
        // Images with a side over 512 are scaled to fit 512 by 512 before upload, so 1024x300 is
        // scaled while 500x500 is uploaded as is. The original bitmap is kept for applying the
        // mask.
        if (bitmap.getWidth() > 512 || bitmap.getHeight() > 512) {
            saveBitmap = BitmapUtils.scaleBitmap(bitmap, 512, 512);
        }
        String savePath = PathUtil.getImageFilePath(UUID.randomUUID().toString(), false);
        if (!BitmapUtils.saveBitmap(saveBitmap, savePath,false)) {
            return false;
        }
        // These arrays are shared with the whole polling chain: the id is filled in once the
        // upload answers, and up to 10 polls are made before giving up.
        String[] taskId = {null};
        int[] count = {0};
        int[] maxCount = {10};
        // Bound to the main looper, so every poll is started on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        ApiManager.getInstance().uploadCutImage(savePath).subscribe(new BaseApiObserver<BaseResponse<CutImageResponse>>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // The temporary upload file is removed on error here and on normal completion
                // below.
                FileUtil.deleteFile(savePath);
                if (callback != null) {
                    callback.onComplete(null);
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
                FileUtil.deleteFile(savePath);
            }

            @Override
            public void onSuccess(BaseResponse<CutImageResponse> cutImageResponseBaseResponse) {
                if (null == cutImageResponseBaseResponse || !cutImageResponseBaseResponse.isSucceed() ||
                        cutImageResponseBaseResponse.getResult() == null || TextUtils.isEmpty(cutImageResponseBaseResponse.getResult().getTaskId())) {
                    if (callback != null) {
                        callback.onComplete(null);
                    }
                    return;
                }
                taskId[0] = cutImageResponseBaseResponse.getResult().getTaskId();
                // The first poll waits two seconds; each later one follows one second after an
                // unfinished result.
                handler.postDelayed(new CutoutPollTask(ImageCutoutHelper.this, taskId, count, bitmap, callback, maxCount, handler), 2000);
            }
        });
        return true;
    }

    /**
     * These holders are independent of startCutout, which neither reads nor writes them.
     */
    private Bitmap sourceBitmap = null;
    private Bitmap maskBitmap = null;
    private Bitmap resultBitmap = null;
    private Bitmap thumbBitmap = null;
    private Bitmap previewBitmap = null;
    private Bitmap overlayBitmap = null;
    private Bitmap cropBitmap = null;

    public Bitmap getSourceBitmap() {
        return sourceBitmap;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }

    public Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    public Bitmap getThumbBitmap() {
        return thumbBitmap;
    }

    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    public Bitmap getCropBitmap() {
        return cropBitmap;
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * Mask and result are always set together.
     */
    public void setMaskBitmaps(Bitmap maskBitmap, Bitmap resultBitmap) {
        this.maskBitmap = maskBitmap;
        this.resultBitmap = resultBitmap;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        this.overlayBitmap = overlayBitmap;
    }

    public void setThumbBitmap(Bitmap thumbBitmap) {
        this.thumbBitmap = thumbBitmap;
    }

    public void setPreviewBitmap(Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
    }

    public void setCropBitmap(Bitmap cropBitmap) {
        this.cropBitmap = cropBitmap;
    }
}
