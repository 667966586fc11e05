/*
 * Coordinates AI painting work: it submits batch generation requests, uploads a reference image,
 * polls one task until an image URL appears and loads it as a Bitmap, and reads saved records from
 * the database while pruning records whose files are gone. A lazily created singleton holds state
 * shared across callers: a preview template and two reference bitmaps, set and read only through
 * accessors. Network calls go through Api and report back via ApiListener overrides. Polling runs
 * on the main looper as a chain of RequestResultRunnable instances that share one counter, each
 * posting the next after one second until a result, an error or the attempt limit ends it.
 */
package com.elrebex.base.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.AIPaintingRecord;
import com.elrebex.base.model.AIPaintingReferenceImage;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.model.HandleTaskID;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.litepal.LitePal;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import android.graphics.drawable.Drawable;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.model.AIPaintingResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class AIPaintingManager {
    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static AIPaintingManager mInstance;

    private AIPaintingTemplateContent mPreviewTemplate;
    /**
     * Shared holders that this class never assigns itself; callers pass bitmaps between screens
     * through the setters and getters.
     */
    private Bitmap mReadyReferenceBitmap = null;
    private Bitmap mResultReferenceBitmap = null;

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two racing threads from both constructing one.
     */
    public static AIPaintingManager getInstance() {
        if (mInstance == null) {
            synchronized (AIPaintingManager.class) {
                if (mInstance == null) {
                    mInstance = new AIPaintingManager();
                }
            }
        }
        return mInstance;
    }

    public Bitmap getReadyReferenceBitmap() {
        return mReadyReferenceBitmap;
    }

    public void setReadyReferenceBitmap(Bitmap readyReferenceBitmap) {
        mReadyReferenceBitmap = readyReferenceBitmap;
    }

    public Bitmap getResultReferenceBitmap() {
        return mResultReferenceBitmap;
    }

    public void setResultReferenceBitmap(Bitmap resultReferenceBitmap) {
        mResultReferenceBitmap = resultReferenceBitmap;
    }

    /**
     * Picks one of nine localized prompts with equal chance. Math.random is in [0,1), so 0.5 × 9 =
     * 4.5 truncates to index 4, the fifth prompt; the clamp below only keeps the index inside the
     * list should the product ever reach the size.
     */
    public String getRandomPrompt(Activity activity) {
        List<String> promptList = new ArrayList<>();
        promptList.add(activity.getString(R.string.ai_painting_random_prompt1));
        promptList.add(activity.getString(R.string.ai_painting_random_prompt2));
        promptList.add(activity.getString(R.string.ai_painting_random_prompt3));
        promptList.add(activity.getString(R.string.ai_painting_random_prompt4));
        promptList.add(activity.getString(R.string.ai_painting_random_prompt5));
        promptList.add(activity.getString(R.string.ai_painting_random_prompt6));
        promptList.add(activity.getString(R.string.ai_painting_random_prompt7));
        promptList.add(activity.getString(R.string.ai_painting_random_prompt8));
        promptList.add(activity.getString(R.string.ai_painting_random_prompt9));

        double number = Math.random();
        int index = (int) (number * promptList.size());
        if (index >= promptList.size()) {
            index = promptList.size() - 1;
        }

        return promptList.get(index);
    }

    /**
     * With no callback it returns without doing anything. It fails without a network call when
     * prompt and reference URL are both empty (either one alone is enough) or batchCount is zero
     * or negative. Success means a succeeded response carrying a non-empty task list.
     */
    public void batchDoAIPaintint(String prompt,
                                  String referenceImageUrl,
                                  int modelId,
                                  float influenceDegree,
                                  int picCount,
                                  int batchCount,
                                  DesignCallback.OnComplete2<Boolean, List<HandleTaskID>> completeCb) {
        if (completeCb == null) {
            return;
        }

        if (TextUtils.isEmpty(prompt) && TextUtils.isEmpty(referenceImageUrl)) {
            completeCb.onComplete(false, null);
            return;
        }

        if (batchCount <= 0) {
            completeCb.onComplete(false, null);
            return;
        }

        Api.getInstance().batchDoAIPaintint(prompt, referenceImageUrl, modelId, influenceDegree, picCount, batchCount).
                subscribe(new ApiListener<BaseResponse<List<HandleTaskID>>>() {
                    @Override
                    public void onResponse(BaseResponse<List<HandleTaskID>> response) {
                        // A succeeded response with a null or empty task list is still reported as
                        // failure, so a true result always comes with at least one task.
                        if (response != null
                                && response.isSucceed()
                                && response.getResult() != null
                                && !response.getResult().isEmpty()) {
                            completeCb.onComplete(true, response.getResult());
                        } else {
                            completeCb.onComplete(false, null);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Transport errors become the same (false, null) result as a rejected
                        // response, so the caller handles both the same way.
                        super.onError(throwable);
                        completeCb.onComplete(false, null);
                    }
                });
    }

    /**
     * Fire-and-forget: the response body and errors are ignored and the caller gets no result; a
     * null or empty list sends nothing.
     */
    public void batchCancelAIPainting(List<String> taskIdList) {
        if (taskIdList == null || taskIdList.isEmpty()) {
            return;
        }

        Api.getInstance().batchCancelAIPaintingTasks(taskIdList).subscribe(new ApiListener<BaseResponse>() {
            @Override
            public void onResponse(BaseResponse response) {

            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }
        });
    }

    /**
     * The query and the pruning run on an IO thread and the result is delivered on the main
     * thread; any exception along the way reaches the callback as null.
     */
    public void getAIPaintingListFromDB(long userId, DesignCallback.OnComplete1<List<AIPaintingRecord>> callback) {
        if (callback == null) {
            return;
        }

        Observable.just(Long.valueOf(userId))
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, List<AIPaintingRecord>>() {
                    @Override
                    public List<AIPaintingRecord> call(Long userId) {
                        // Newest records first; passing true to find loads associated models
                        // eagerly along with each record.
                        List<AIPaintingRecord> resultList = LitePal.order("time desc").
                                where("userId=?", String.valueOf(userId)).
                                find(AIPaintingRecord.class, true);

                        if (resultList != null && !resultList.isEmpty()) {
                            // Pruning happens inside map, so the deleted rows and files never
                            // reach the callback and the disk work stays off the main thread.
                            checkAndUpdateAIPaintingRecordList(resultList);
                        }

                        return resultList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AIPaintingRecord>>() {
                    @Override
                    public void call(List<AIPaintingRecord> recordList) {
                        callback.onComplete(recordList);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        callback.onComplete(null);
                    }
                });
    }

    /**
     * Writes the bitmap to a cache file named by a random UUID, with hasAlpha choosing the path
     * and how it is saved, then uploads that file. If the save fails, nothing is uploaded and the
     * callback gets (false, null).
     */
    public void uploadAIPaintingReferenceImage(Bitmap bitmap, boolean hasAlpha, DesignCallback.OnComplete2<Boolean, String> callback) {
        if (callback == null) {
            return;
        }

        if (bitmap == null) {
            callback.onComplete(false, null);
            return;
        }

        String inputPath = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), hasAlpha);
        if (!ImageUtil.saveBitmapToPath(bitmap, inputPath, hasAlpha)) {
            callback.onComplete(false, null);
            return;
        }

        Api.getInstance().uploadAIPaintingReferenceImage(inputPath).
                subscribe(new ApiListener<BaseResponse<AIPaintingReferenceImage>>() {
                    @Override
                    public void onResponse(BaseResponse<AIPaintingReferenceImage> response) {
                        String url = null;
                        if (response != null
                                && response.isSucceed()
                                && response.getResult() != null) {
                            url = response.getResult().referenceImageUrl;
                        }

                        // An empty URL in a succeeded response counts as failure too; the temp
                        // file is deleted after reporting on both this path and the error path.
                        if (!TextUtils.isEmpty(url)) {
                            callback.onComplete(true, url);
                        } else {
                            callback.onComplete(false, null);
                        }

                        // 删除缓存图片
                        FileUtil.deleteDirOrFile(inputPath);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        callback.onComplete(false, null);
                        // 删除缓存图片
                        FileUtil.deleteDirOrFile(inputPath);
                    }
                });
    }


    /**
     * Starts polling one task; the first request goes out after one second. Result codes passed to
     * completeCb: -1 for an empty taskId, -3 for any failure with a detail code second, and (0, 0,
     * taskId, url, bitmap) on success.
     */
    public void scheduleGetAIPaintingResult(String taskId,
                                            DesignCallback.OnComplete3<String, Integer, Integer> progressCb,
                                            DesignCallback.OnComplete5<Integer, Integer, String, String, Bitmap> completeCb) {
        if (completeCb == null) {
            return;
        }

        if (TextUtils.isEmpty(taskId)) {
            completeCb.onComplete(-1, -1, null, null, null);
            return;
        }

        // 已查询次数
        final int[] resultReqIndex = new int[]{0};
        // 查询次数最大值，超过这个值则超时
        final int[] resultReqMaxCount = new int[]{180};
        // 主线程轮询结果
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Because the Handler uses the main looper, every run() in the polling chain starts on the
        // main thread. The counter and limit are one-element arrays so that every runnable in the
        // chain reads and updates the same values.
        mainHandler.postDelayed(new RequestResultRunnable(AIPaintingManager.this,
                taskId, resultReqIndex, progressCb, completeCb, resultReqMaxCount, mainHandler), 1000);
    }

    /**
     * Removes in place and advances i only when nothing was removed, because after remove(i) the
     * next record shifts into slot i. For [A, B, C] with B's file missing: at i=1 B is deleted, C
     * moves to index 1 and is checked on the next pass.
     */
    private void checkAndUpdateAIPaintingRecordList(List<AIPaintingRecord> recordList) {
        if (recordList == null || recordList.isEmpty()) {
            return;
        }

        int i = 0;
        while (i < recordList.size()) {
            AIPaintingRecord record = recordList.get(i);
            // 文件不存在，删除
            if (!FileUtil.isFileExist(record.imagePath)) {
                FileUtil.deleteDirOrFile(record.imagePath);
                // The database row is deleted as well as the list entry, so later reads no longer
                // return the record.
                record.deleteFromDB();
                recordList.remove(i);
                continue;
            }
            i++;
        }
    }

    public AIPaintingTemplateContent getPreviewTemplate() {
        return mPreviewTemplate;
    }

    public void setPreviewTemplate(AIPaintingTemplateContent previewTemplate) {
        mPreviewTemplate = previewTemplate;
    }

    /**
     * One polling attempt. It is static and holds the manager as an explicit field instead of an
     * implicit outer reference.
     */
    static class RequestResultRunnable implements Runnable {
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
                    // A transport error ends polling at once with (-3, -100) and no taskId; there
                    // is no retry.
                    completeCb.onComplete(-3, -100, null, null, null);
                }

                @Override
                public void onResponse(BaseResponse<AIPaintingResult> response) {
                    // Counted only when a response arrives, so transport errors never add to the
                    // attempt count.
                    resultReqIndex[0]++;

                    // 请求失败，退出
                    if (response == null || !response.isSucceed()) {
                        // A failed server response ends polling; the detail code is the server's
                        // ret value, or -100 when the response is null.
                        completeCb.onComplete(-3, response != null ? response.getRet() : -100, taskId, null, null);
                        return;
                    }

                    if (progressCb != null) {
                        // Progress is reported on every succeeded poll, before checking whether
                        // images are ready.
                        progressCb.onComplete(taskId, response.getCurrentSeq(), response.getSeqTotal());
                    }

                    if (response.getResult() != null
                            && response.getResult().data != null
                            && response.getResult().data.result_images != null
                            && !response.getResult().data.result_images.isEmpty()) {
                        // Only the first result image is used; any others are ignored.
                        String url = response.getResult().data.result_images.get(0).imageUrl;
                        if (!TextUtils.isEmpty(url)) {
                            // Loading through the application context keeps the download from
                            // being tied to an activity's lifecycle. A load failure reports -20
                            // and an empty URL reports -21.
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

                        // A fresh runnable is posted for the next attempt, reusing the same
                        // counter and limit arrays so that the count keeps climbing across the
                        // chain.
                        mainHandler.postDelayed(new RequestResultRunnable(manager, taskId,
                                resultReqIndex, progressCb, completeCb, resultReqMaxCount, mainHandler), 1000);
                    }
                }
            });
        }
    }
}
