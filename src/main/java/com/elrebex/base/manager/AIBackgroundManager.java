/*
 * Holds the state of one AI background edit and runs its generation pipeline. Bitmaps are uploaded
 * to the server, the returned image URLs start a generation task, and RequestResultRunnable then
 * polls that task once a second until a result image arrives or the poll limit is reached.
 * uploadAndDoAIBackground chains uploadAIBackgroundMultiImages into doAIBackground. The generate
 * methods are bitmap and geometry helpers that place the subject in a container and build the
 * input, mask and preview images. The reference bitmap, subject bitmap, rectangle, rotation and
 * success detail are reached only through the getters and setters.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.AIBackgroundMakeDetail;
import com.elrebex.base.model.AIUploadResult;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AIBackgroundManager
{
    /**
     * Created lazily by getInstance; every caller shares this one instance and therefore every
     * field below.
     */
    private static AIBackgroundManager mInstance = null;

    // 参考图片
    private Bitmap mReferenceBitmap = null;
    /**
     * Written only together with mReferenceBitmap in setReferenceBitmap, so the two change as a
     * pair.
     */
    private boolean mReferenceBitmapHasAlpha = false;

    // 主体层相关信息
    private Bitmap mSubjectBitmap;
    private Rect mSubjectRt;
    private float mSubjectRotate;

    // AI生图成功详情
    private AIBackgroundMakeDetail mMakeSucceedDetail;

    /**
     * Checks for null outside the lock and again inside it, so the synchronized block is entered
     * only while no instance exists yet.
     */
    public static AIBackgroundManager getInstance()
    {
        if(mInstance == null)
        {
            synchronized (AIBackgroundManager.class)
            {
                if(mInstance == null)
                {
                    mInstance = new AIBackgroundManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Asks the server to cancel a generation task and ignores the outcome; a null or empty id
     * sends no request. It does not remove a RequestResultRunnable already posted for that task.
     */
    public void cancelAIBackground(String taskId)
    {
        if(TextUtils.isEmpty(taskId))
        {
            return;
        }

        Api.getInstance().cancelAIBackgroundTask(taskId).subscribe(new ApiListener<BaseResponse>()
        {
            @Override
            public void onResponse(BaseResponse response)
            {

            }

            @Override
            public void onCompleted()
            {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
            }
        });
    }

    /**
     * Starts a generation task from uploaded URLs and reports through completeCb: -1 for a missing
     * main or mask URL, -2 when starting the task fails (second code is the server ret or -100 on
     * a transport error); after that RequestResultRunnable reports -3 on polling failure, or 0
     * with task id, image URL, bitmap and unsafe flag. A null completeCb makes the call a no-op.
     */
    public void doAIBackground(String mainImageUrl, String maskImageUrl, String bgImageUrl, String prompt, long numberId, final DesignCallback.OnComplete3<String, Integer, Integer> progressCb, final DesignCallback.OnComplete6<Integer, Integer, String, String, Bitmap, Boolean> completeCb)
    {
        if(completeCb == null)
        {
            return;
        }

        if(TextUtils.isEmpty(mainImageUrl) || TextUtils.isEmpty(maskImageUrl))
        {
            completeCb.onComplete(-1, -1, null, null, null, false);
            return;
        }

        // One-element arrays serve as mutable holders shared by the listener and every
        // RequestResultRunnable in the polling chain; the index counts result responses across all
        // polls of this task.
        final int[] resultReqIndex = {0}; // AI生图结果请求顺位
        // With 1000 ms between polls, 180 responses allow roughly three minutes of waiting, plus
        // request time, before giving up.
        final int[] resultReqMaxCount = {180}; // AI生图结果最多请求次数
        final String[] taskID = {null}; // 任务ID

        // 循环请求AI生图结果的携程
        final Handler mainHandler = new Handler(Looper.getMainLooper());

        Api.getInstance().doAIBackground(mainImageUrl, maskImageUrl, bgImageUrl, prompt, numberId).subscribe(new ApiListener<BaseResponse<HandleTaskID>>()
        {
            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                completeCb.onComplete(-2, -100, null, null, null, false);
            }

            @Override
            public void onResponse(BaseResponse<HandleTaskID> response)
            {
                // A missing or empty task id counts as failure even when the server reports
                // success; ret falls back to -1 only when there is no response.
                if(response == null || !response.isSucceed() || response.getResult() == null || TextUtils.isEmpty(response.getResult().taskId))
                {
                    completeCb.onComplete(-2, response != null ? response.getRet() : -1, null, null, null, false);
                    return;
                }

                // The id is stored in the shared holder before the first poll is posted, one
                // second later on the main looper, so every runnable in the chain reads the same
                // task id.
                taskID[0] = response.getResult().taskId;
                if(progressCb != null)
                {
                    progressCb.onComplete(taskID[0], response.getCurrentSeq(), response.getSeqTotal());
                }

                // 请求AI生图结果
                mainHandler.postDelayed(new RequestResultRunnable(AIBackgroundManager.this, taskID, resultReqIndex, progressCb, completeCb, resultReqMaxCount, mainHandler), 1000);
            }
        });
    }

    /**
     * Builds the dug-out image: the mask is resized to the origin's size, dilated and applied to
     * the origin, and the result is drawn over a white RGB_565 canvas, so the output is opaque and
     * any transparent pixels come out white. Returns null when either bitmap is null.
     */
    public Bitmap generateAIBackgroundDigOutBitmap(Bitmap maskOriginImage, Bitmap mask)
    {
        if(maskOriginImage == null || mask == null)
        {
            return null;
        }

        Bitmap resultBitmap = Bitmap.createBitmap(maskOriginImage.getWidth(), maskOriginImage.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.WHITE);

        if(mask.getWidth() != maskOriginImage.getWidth() || mask.getHeight() != maskOriginImage.getHeight())
        {
            mask = ImageUtil.resizeBitmap(mask, maskOriginImage.getWidth(), maskOriginImage.getHeight());
        }

        Bitmap dilateMask = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.RGB_565);
        // Dilation radius is 2% of the shorter side, at least 1: a 1000x800 mask gives
        // (int)(2*0.01*800) = 16, while a 40x30 mask gives 0 and is raised to 1.
        NativeImageUtils.dilateBitmap(mask, dilateMask, Math.max(1, (int) (2*0.01f*Math.min(mask.getWidth(), mask.getHeight()))));

        Bitmap maskedBitmap = Bitmap.createBitmap(maskOriginImage.getWidth(), maskOriginImage.getHeight(), Bitmap.Config.ARGB_8888);
        boolean suc = NativeImageUtils.applyMaskBitmap(maskOriginImage, dilateMask, maskedBitmap);
        if(suc && maskedBitmap != null)
        {
            canvas.drawBitmap(maskedBitmap, 0, 0, null);
        }
        else
        {
            // When native masking reports failure the unmasked origin is drawn, so the caller
            // still gets a full image.
            canvas.drawBitmap(maskOriginImage, 0, 0, null);
        }

        return resultBitmap;
    }

    /**
     * Scales the matting result down uniformly so neither side exceeds 1600, and scales the crop
     * area by the same factor; smaller images keep scale 1. A 3200x2400 result gets min(0.5,
     * 0.667) = 0.5, giving 1600x1200 and every crop edge halved. Returns null for a missing bitmap
     * or a null or empty crop area.
     */
    public EditAssistManager.EditDiminsionOriginalImageInfo generateAIBackgroundEditDiminsionOriginalImageInfo(MattingResult mattingResult)
    {
        if(mattingResult == null || mattingResult.resultBitmap == null || mattingResult.cropArea == null || mattingResult.cropArea.isEmpty())
        {
            return null;
        }

        float scale = 1;
        if(mattingResult.resultBitmap.getWidth() > 1600 || mattingResult.resultBitmap.getHeight() > 1600)
        {
            scale = Math.min(1600.0f / mattingResult.resultBitmap.getWidth(), 1600.0f / mattingResult.resultBitmap.getHeight());
        }

        EditAssistManager.EditDiminsionOriginalImageInfo info = new EditAssistManager.EditDiminsionOriginalImageInfo();
        info.width = (int)(mattingResult.resultBitmap.getWidth() * scale);
        info.height = (int)(mattingResult.resultBitmap.getHeight() * scale);
        info.cropArea = new Rect(
                (int)(mattingResult.cropArea.left * scale),
                (int)(mattingResult.cropArea.top * scale),
                (int)(mattingResult.cropArea.right * scale),
                (int)(mattingResult.cropArea.bottom * scale));
        return info;
    }

    /**
     * Renders the two generation inputs at container size on white: index 0 is the subject in its
     * own colors, index 1 is the subject passed through ImageUtil.setSolidColor with black. Both
     * use the same matrix, so they line up pixel for pixel. Returns null for a missing subject, an
     * empty rectangle or a non-positive container size.
     */
    public List<Bitmap> generateAIBackgroundInputBitmaps(Bitmap subject, Rect subjectRt, float rotate, int containerWidth, int containerHeight)
    {
        if(subject == null || subjectRt == null || subjectRt.isEmpty() || containerWidth <= 0 || containerHeight <= 0)
        {
            return null;
        }

        List<Bitmap> bitmapList = new ArrayList<>();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // Post-concatenation applies steps in written order: scale the bitmap to the rectangle's
        // size, move it to the rectangle's corner, then rotate about the rectangle's center, where
        // the scaled bitmap now sits.
        Matrix matrix = new Matrix();

        // 缩放
        matrix.postScale((float) subjectRt.width() / subject.getWidth(), (float) subjectRt.height() / subject.getHeight());

        // 平移
        matrix.postTranslate(subjectRt.left, subjectRt.top);

        // 旋转
        if(rotate != 0)
        {
            matrix.postRotate(rotate, subjectRt.centerX(), subjectRt.centerY());
        }

        // 彩色图
        Bitmap colorBitmap = Bitmap.createBitmap(containerWidth, containerHeight, Bitmap.Config.RGB_565);
        Canvas colorCanvas = new Canvas(colorBitmap);
        colorCanvas.drawColor(Color.WHITE);
        colorCanvas.drawBitmap(subject, matrix, paint);
        bitmapList.add(colorBitmap);

        // 黑白图
        Bitmap grayBitmap = Bitmap.createBitmap(containerWidth, containerHeight, Bitmap.Config.RGB_565);
        Canvas grayCanvas = new Canvas(grayBitmap);
        grayCanvas.drawColor(Color.WHITE);
        grayCanvas.drawBitmap(ImageUtil.setSolidColor(subject, Color.BLACK), matrix, paint);
        bitmapList.add(grayBitmap);

        return bitmapList;
    }

    /**
     * Composes an opaque preview at the background's resolution: the subject rectangle, given in
     * container coordinates, is scaled by background width over container width, and the subject
     * is drawn into it with the rotation. Only widths are compared, so one factor serves both
     * axes; a container width of 1000 with a background width of 2000 doubles every edge.
     */
    public Bitmap generateAIBackgroundPreviewBitmap(Bitmap background, Bitmap subject, Rect subjectRt, float rotate, int containerWidth, int containerHeight)
    {
        if(background == null || subject == null || subjectRt == null || subjectRt.isEmpty() || containerWidth <= 0 || containerHeight <= 0)
        {
            return null;
        }

        RectF realSubjectRt = new RectF(subjectRt);
        if(background.getWidth() != containerWidth)
        {
            float scale = (float)background.getWidth() / (float)containerWidth;
            realSubjectRt.top *= scale;
            realSubjectRt.bottom *= scale;
            realSubjectRt.left *= scale;
            realSubjectRt.right *= scale;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        Bitmap previewBitmap = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.RGB_565);
        Canvas previewCanvas = new Canvas(previewBitmap);

        // 背景绘制
        previewCanvas.drawBitmap(background, 0, 0, paint);

        // 主体层绘制
        Matrix matrix = new Matrix();

        float sx, sy;
        // 缩放
        sx = (float) (realSubjectRt.width()) / subject.getWidth();
        sy = (float) (realSubjectRt.height()) / subject.getHeight();
        matrix.postScale(sx, sy);

        // 平移
        matrix.postTranslate(realSubjectRt.left, realSubjectRt.top);

        // 中心点
        float px = realSubjectRt.centerX();
        float py = realSubjectRt.centerY();

        // 旋转
        matrix.postRotate(rotate, px, py);

        // Drawn after the background so the subject lies on top; a rotate of 0 leaves the matrix
        // unchanged.
        previewCanvas.drawBitmap(subject, matrix, paint);

        return previewBitmap;
    }

    /**
     * Fits a bitmap into a target box and returns its placement. The box is 0.7285 of the width by
     * 0.5254 of the height, swapped for portrait bitmaps, centered horizontally with its center at
     * 0.5166 of the height; the bitmap keeps its aspect ratio and is centered in the box.
     * fixBottomBorder is unboxed, so it must not be null. Returns null for any non-positive size.
     */
    public Rect generateAIBackgroundSubjectRt(int containerWidth, int containerHeight, int bitmapWidth, int bitmapHeight, Boolean fixBottomBorder)
    {
        if(containerWidth <= 0 || containerHeight <= 0 || bitmapWidth <= 0 || bitmapHeight <= 0)
        {
            return null;
        }

        float realWidth = containerWidth * 0.7285f;
        float realHeight = containerHeight * 0.5254f;

        if(bitmapWidth < bitmapHeight)
        {
            // 竖图
            realWidth = containerWidth * 0.5254f;
            realHeight = containerHeight * 0.7285f;
        }

        // 按照比例算出预览容器的位置中心点
        int realLeft = (int) ((containerWidth - realWidth)/2);
        // For a 1000x1000 container and an 800x400 bitmap the box is 728.5x525.4, so left is
        // (int)135.75 = 135 and top is (int)(516.6 - 262.7) = 253, giving 135,253 to 863,778.
        int realTop = (int) (containerHeight * 0.5166f - realHeight/2f);

        Rect subjectRtInContainer = new Rect();
        subjectRtInContainer.left = realLeft;
        subjectRtInContainer.top = realTop;
        subjectRtInContainer.right = (int) (realLeft + realWidth);
        subjectRtInContainer.bottom = (int) (realTop + realHeight);

        // 求缩放
        float scaleX = subjectRtInContainer.width()/(float)bitmapWidth;
        float scaleY = subjectRtInContainer.height()/(float)bitmapHeight;
        // Continuing the example, scaleX = 728/800 = 0.91 and scaleY = 525/400 = 1.3125; the
        // smaller keeps the bitmap inside the box, giving a 728x364 result at 135,333.
        float scale = Math.min(scaleX, scaleY);

        // 缩放后使图片居中显示不变
        Rect rt = new Rect();
        rt.left = (int)(subjectRtInContainer.left + (subjectRtInContainer.width() - bitmapWidth*scale)/2);
        rt.top = (int)(subjectRtInContainer.top + (subjectRtInContainer.height() - bitmapHeight*scale)/2);
        if(fixBottomBorder)
        {
            // Pins the bitmap's bottom to the container's bottom edge but keeps the horizontal
            // centering; in the example top becomes 1000 - 364 = 636 and bottom 1000.
            rt.top = containerHeight - (int) (bitmapHeight * scale);
        }
        rt.right = rt.left + (int) (bitmapWidth * scale);
        rt.bottom = rt.top + (int) (bitmapHeight * scale);

        return rt;
    }

    public AIBackgroundMakeDetail getMakeSucceedDetail()
    {
        return mMakeSucceedDetail;
    }

    public Bitmap getReferenceBitmap()
    {
        return mReferenceBitmap;
    }

    public boolean getReferenceBitmapHasAlpha()
    {
        return mReferenceBitmapHasAlpha;
    }

    public Bitmap getSubjectBitmap()
    {
        return mSubjectBitmap;
    }

    public float getSubjectRotate()
    {
        return mSubjectRotate;
    }

    public Rect getSubjectRt()
    {
        return mSubjectRt;
    }

    public void setMakeSucceedDetail(AIBackgroundMakeDetail makeDetail)
    {
        mMakeSucceedDetail = makeDetail;
    }

    public void setReferenceBitmap(Bitmap bitmap, boolean hasAlpha)
    {
        mReferenceBitmap = bitmap;
        mReferenceBitmapHasAlpha = hasAlpha;
    }

    public void setSubjectBitmap(Bitmap subjectBitmap)
    {
        mSubjectBitmap = subjectBitmap;
    }

    public void setSubjectRtAndRotate(Rect subjectRt, float rotate)
    {
        mSubjectRt = subjectRt;
        mSubjectRotate = rotate;
    }

    /**
     * Starts the main, mask and optional background uploads without waiting on each other, and
     * reports once the counter reaches the task count, with an overall success flag and the URLs
     * in main, mask, background order; a failed upload leaves its URL null. A null completeCb does
     * nothing; a null main or mask bitmap reports false at once.
     */
    public void uploadAIBackgroundMultiImages(Bitmap mainBitmap, boolean isMainPng, Bitmap maskBitmap, Bitmap bgBitmap, boolean isBgPng, DesignCallback.OnComplete4<Boolean, String, String, String> completeCb)
    {
        if(completeCb == null)
        {
            return;
        }

        // 原图/mask Bitmap不存在
        if(mainBitmap == null || maskBitmap == null)
        {
            completeCb.onComplete(false, null, null, null);
            return;
        }

        final String[] originImgUrl = {null};
        final String[] maskImgUrl = {null};
        final String[] bgImgUrl = {null};

        // Must match the number of uploads started below, or completeCb would fire early or never.
        int totalTask;
        if(bgBitmap != null)
        {
            totalTask = 3;
        }
        else
        {
            totalTask = 2;
        }

        // Any single failure clears the shared flag, and whichever callback brings the counter to
        // totalTask makes the report.
        final int[] taskIndex = {0};
        final boolean[] succeed = {true};

        // 主图
        uploadAIBackgroundSingleImage(mainBitmap, isMainPng, new DesignCallback.OnComplete2<Boolean, String>()
        {
            @Override
            public void onComplete(Boolean isSucceed, String imgUrl)
            {
                if(!isSucceed)
                {
                    succeed[0] = false;
                }

                taskIndex[0]++;

                originImgUrl[0] = imgUrl;
                if(taskIndex[0] >= totalTask)
                {
                    completeCb.onComplete(succeed[0], originImgUrl[0], maskImgUrl[0], bgImgUrl[0]);
                }
            }
        });

        // mask
        uploadAIBackgroundSingleImage(maskBitmap, false, new DesignCallback.OnComplete2<Boolean, String>()
        {
            @Override
            public void onComplete(Boolean isSucceed, String imgUrl)
            {
                if(!isSucceed)
                {
                    succeed[0] = false;
                }

                taskIndex[0]++;

                maskImgUrl[0] = imgUrl;
                if(taskIndex[0] >= totalTask)
                {
                    completeCb.onComplete(succeed[0], originImgUrl[0], maskImgUrl[0], bgImgUrl[0]);
                }
            }
        });

        // 背景图
        if(bgBitmap != null)
        {
            uploadAIBackgroundSingleImage(bgBitmap, isBgPng, new DesignCallback.OnComplete2<Boolean, String>()
            {
                @Override
                public void onComplete(Boolean isSucceed, String imgUrl)
                {
                    if(!isSucceed)
                    {
                        succeed[0] = false;
                    }

                    taskIndex[0]++;

                    bgImgUrl[0] = imgUrl;
                    if(taskIndex[0] >= totalTask)
                    {
                        completeCb.onComplete(succeed[0], originImgUrl[0], maskImgUrl[0], bgImgUrl[0]);
                    }
                }
            });
        }
    }

    /**
     * Uploads one bitmap after scaling it so neither side exceeds 2000 (4000x3000 uses min(0.5,
     * 0.667) = 0.5 and becomes 2000x1500), saving it first to the image cache under a random UUID
     * name. completeCb gets true and the URL, or false and null when the bitmap is null, saving
     * fails, the request errors or the response has no URL.
     */
    public void uploadAIBackgroundSingleImage(Bitmap bitmap, boolean isPng, final DesignCallback.OnComplete2<Boolean, String> completeCb)
    {
        if(completeCb == null)
        {
            return;
        }

        // Bitmap不存在
        if(bitmap == null)
        {
            completeCb.onComplete(false, null);
            return;
        }

        float scale = 1;
        if(bitmap.getWidth() > 2000 || bitmap.getHeight() > 2000)
        {
            scale = Math.min(2000.0f / bitmap.getWidth(), 2000.0f / bitmap.getHeight());
        }

        Bitmap realBitmap;
        if(scale != 1)
        {
            // 需要压缩
            realBitmap = ImageUtil.scaleBitmap(bitmap, scale, scale);
        }
        else
        {
            // 无需压缩
            realBitmap = bitmap;
        }

        // A fresh UUID per call keeps concurrent uploads, such as those from
        // uploadAIBackgroundMultiImages, from sharing one cache file.
        String singleImgPath = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), isPng);
        if (!ImageUtil.saveBitmapToPath(realBitmap, singleImgPath, isPng))
        {
            completeCb.onComplete(false, null);
            return;
        }

        // 上传
        Api.getInstance().uploadAIBackgroundImage(singleImgPath).subscribe(new ApiListener<BaseResponse<AIUploadResult>>()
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
                // The cache file is deleted on both the error and the response path once the
                // request has used it.
                completeCb.onComplete(false, null);

                // 删除缓存图片
                FileUtil.deleteDirOrFile(singleImgPath);
            }

            @Override
            public void onResponse(BaseResponse<AIUploadResult> response)
            {
                String imgUrl = null;
                if(response != null && response.isSucceed() && response.getResult() != null)
                {
                    imgUrl = response.getResult().imageUrl;
                }

                if(!TextUtils.isEmpty(imgUrl))
                {
                    completeCb.onComplete(true, imgUrl);
                }
                else
                {
                    completeCb.onComplete(false, null);
                }

                // 删除缓存图片
                FileUtil.deleteDirOrFile(singleImgPath);
            }
        });
    }

    /**
     * Uploads with isPng false for main and background, then starts generation with the returned
     * URLs, using doAIBackground's completeCb codes and no progress callback. A null main or mask
     * bitmap reports -1.
     */
    public void uploadAndDoAIBackground(Bitmap mainBitmap, Bitmap maskBitmap, Bitmap bgBitmap, String prompt, long numberId, final DesignCallback.OnComplete6<Integer, Integer, String, String, Bitmap, Boolean> completeCb)
    {
        if(completeCb == null)
        {
            return;
        }

        if(mainBitmap == null || maskBitmap == null)
        {
            completeCb.onComplete(-1, -1, null, null, null, false);
            return;
        }

        uploadAIBackgroundMultiImages(mainBitmap, false, maskBitmap, bgBitmap, false, new DesignCallback.OnComplete4<Boolean, String, String, String>()
        {
            @Override
            public void onComplete(Boolean isSucceed, String imgUrl, String maskUrl, String bgUrl)
            {
                // Only the main and mask URLs are required; a failed background upload passes a
                // null bgUrl on to doAIBackground.
                if(TextUtils.isEmpty(imgUrl) || TextUtils.isEmpty(maskUrl))
                {
                    completeCb.onComplete(-2, -1, null, null, null, false);
                    return;
                }

                doAIBackground(imgUrl, maskUrl, bgUrl, prompt, numberId, null, completeCb);
            }
        });
    }

}
