/*
 * Builds a templated video from the pictures and text a user picks for a design.
 * setCurrentTemplateInfo stores the chosen design and parses its first item's JSON into a
 * VideoTemplateConfig. makeTemplateVideo takes a clone of that config and uploads the local
 * replacement images on a background AsyncTask. Only when no upload fails does it ask the server
 * to generate the video, passing image and text parameters as JSON strings. Progress and results
 * reach the caller through OnMakeVideoListener, where generation status 1 means still running and
 * 2 means finished. The singleton also serves pages of recommended videos for the current design
 * and lookups of a video by id.
 */
package com.elrebex.base.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignTemplateItem;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.VideoTemplateConfig;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.TemplateModel;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;

public class VideoTemplateManager {
    /**
     * Shared instance, created on first use in getInstance.
     */
    private static VideoTemplateManager mInstance;
    /**
     * Design set by setCurrentTemplateInfo; its template id feeds recommendations, and its first
     * item supplies the template id in makeTemplateVideo.
     */
    private DesignContent mCurrentTemplateInfo = null;
    /**
     * Config parsed from the current design's first item; it is reset to null whenever the design
     * changes, and makeTemplateVideo works on a clone of it.
     */
    private VideoTemplateConfig mCurrentTemplateConfig = null;

    /**
     * Serializes the config's image and text slots into two JSON array strings and sends them with
     * the uuid, template id and user name; the reply's generateStatus is turned into listener
     * calls. An empty uuid or null config returns without calling the listener.
     */
    private void generateTemplateVideo(String uuid, long templateId, VideoTemplateConfig config, OnMakeVideoListener listener) {
        // 生成视频
        if(TextUtils.isEmpty(uuid)) {
            return;
        }

        if (config == null) {
            return;
        }

        // Image entries are only written for the normal make type when imageParam and assets have
        // equal size; any other config sends the empty array "[]".
        String imageParam = "[";
        String fileName;
        if (VideoTemplateConfig.VIDEO_MAKE_TYPE_NORMAL == config.type && config.imageParam != null && config.assets != null && config.imageParam.size() == config.assets.size()) {
            // 线上模板
            for (int i = 0; i < config.imageParam.size(); i++) {
                // 图片文件路径，这里文件名需要和模板json的文件名一致
                fileName = config.assets.get(i).p;

                // 网络图片直接使用其地址
                VideoTemplateConfig.ImageBean imageBean = config.imageParam.get(i);
                // A remote URL replaces the asset name p; a local image keeps p, the same name
                // under which UploadTemplateImageTask uploaded it.
                if (imageBean != null && !TextUtils.isEmpty(imageBean.fileName) && (imageBean.fileName.startsWith("http") || imageBean.fileName.startsWith("https"))) {
                    fileName = imageBean.fileName;
                }

                // Null slots are skipped, such as the null placeholders added by
                // setCurrentTemplateInfo when the JSON had no imageParam.
                if (imageBean != null && !TextUtils.isEmpty(fileName)) {
                    // Locale.US makes %f use a dot as the decimal separator, so the numbers stay
                    // valid JSON; dstWidth and dstHeight come from the matching asset's w and h.
                    imageParam += String.format(Locale.US, "{\"fileName\":\"%s\", \"x\":%d, \"y\":%d, \"width\":%d, \"height\":%d, \"scale\":%f, \"rotate\":%f, \"dstWidth\":%d, \"dstHeight\":%d}"
                            , fileName, imageBean.x, imageBean.y, imageBean.width, imageBean.height, imageBean.scale, imageBean.rotate, config.assets.get(i).w, config.assets.get(i).h);
                    // A comma follows every written entry except at the last index, so a skipped
                    // last slot leaves a trailing comma, e.g. slots [A, null] give "[A,", which
                    // the check after the loop trims to "[A".
                    if (i < config.imageParam.size() - 1) {
                        imageParam += ",";
                    }
                }
            }
        }
        if (imageParam.endsWith(",")) {
            imageParam = imageParam.substring(0, imageParam.length() - 1);
        }
        imageParam += "]";

        String textParam = "[";
        if (config.textParam != null) {
            VideoTemplateConfig.TextBean textBean;
            for (int i = 0; i < config.textParam.size(); i++) {
                textBean = config.textParam.get(i);
                if (textBean == null) {
                    continue;
                }

                // The text goes through Gson so quotes and backslashes in user text become a valid
                // JSON string; String.valueOf turns a null text into the string "null".
                textParam += String.format("{\"idx\":%d, \"text\":%s, \"bgImgUrl\":\"%s\"}", textBean.idx, new Gson().toJson(String.valueOf(textBean.text)), textBean.bgImgUrl);

                if (i < config.textParam.size() - 1) {
                    textParam += ",";
                }
            }
        }
        // Same trailing-comma trim as for images, needed when the last text slot is null.
        if (textParam.endsWith(",")) {
            textParam = textParam.substring(0, textParam.length() - 1);
        }
        textParam += "]";

        // imageParam and textParam are reassigned above, so the anonymous listener needs these
        // final copies.
        String finalImageParam = imageParam;
        String finalTextParam = textParam;
        Api.getInstance().generateVideo(uuid, templateId, UserCache.getInstance().getUserName(), finalImageParam, finalTextParam).subscribe(new ApiListener<BaseResponse<VideoTemplateContent>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (listener != null) {
                    // A network error ends the make with ret -1 and no content.
                    listener.onMakeVideoFinish(templateId, uuid, -1, "", null);
                }
            }

            @Override
            public void onResponse(BaseResponse<VideoTemplateContent> response) {
                if (response != null && response.isSucceed()) {
                    VideoTemplateContent content = response.getResult();
                    if (listener != null && content != null) {
                        // Status 1 reports the video id and expected finish time, which
                        // getTemplateVideoInfo can later query; 2 delivers the finished content
                        // with ret 0; any other value is reported as ret -1.
                        int status = content.generateStatus;
                        if (1 == status) {
                            listener.onGetMakeVideoInfo(templateId, uuid, content.videoId, content.finishTimeStamp);
                        } else if (2 == status){
                            listener.onMakeVideoFinish(templateId, uuid, 0, "", content);
                        } else {
                            listener.onMakeVideoFinish(templateId, uuid, -1, "", null);
                        }
                    }
                } else {
                    if (listener != null) {
                        // An unsuccessful reply passes the server's ret and msg through; a null
                        // reply becomes ret -1 with an empty message.
                        listener.onMakeVideoFinish(templateId, uuid, response == null ? -1 : response.getRet(), response == null ? "" : response.getMsg(), null);
                    }
                }
            }
        });
    }

    /**
     * Double-checked creation: the second null check inside the lock stops two threads that both
     * saw null from building two instances.
     */
    public static VideoTemplateManager getInstance() {
        if (mInstance == null) {
            synchronized (VideoTemplateManager.class){
                if(mInstance == null){
                    mInstance = new VideoTemplateManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Decodes the source, turns it upright by its EXIF angle and rewrites it at quality 90 to
     * dstImagePath; false when the file is missing or cannot be decoded, so the caller can upload
     * the original instead.
     */
    private boolean processTemplateImage(String srcImagePath, String dstImagePath) {
        // 校验文件是否存在
        if (!new File(srcImagePath).exists()) {
            return false;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(srcImagePath);
        if (bitmap == null) {
            return false;
        }

        int rotateSize = ImageUtil.getImageExifOrientation(srcImagePath);
        if (rotateSize != 0) {
            // 需要处理旋转问题
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateSize);
            // The matrix rotation with filtering yields a new upright bitmap; for 90 or 270
            // degrees width and height swap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return ImageUtil.compressImageQuality(bitmap, dstImagePath, 90);
    }

    /**
     * Scales the upright image to cover dstWidth by dstHeight, applies the extra zoom, crops a
     * dstWidth by dstHeight window around the centre shifted by the offsets, and saves it at
     * quality 90.
     */
    private boolean transformTemplateImage(String srcImagePath, String dstImagePath, int dstWidth, int dstHeight, int offsetX, int offsetY, float scale) {
        // 校验文件是否存在
        if (!new File(srcImagePath).exists()) {
            return false;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(srcImagePath);
        if (bitmap == null) {
            return false;
        }

        int rotateSize = ImageUtil.getImageExifOrientation(srcImagePath);
        if (rotateSize != 0) {
            // 需要处理旋转问题
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateSize);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // Cover scaling fits the width first and, if the height then falls short, fits the height
        // instead. E.g. a 1000x500 image for a 500x500 target: 0.5 gives height 250 < 500, so the
        // factor becomes 500/500 = 1.0.
        float widthScale = dstWidth / (float) bitmap.getWidth();
        float targetHeight = widthScale * bitmap.getHeight();
        if (targetHeight < dstHeight) {
            widthScale = dstHeight / (float) bitmap.getHeight();
        }
        // The caller's zoom multiplies the cover factor.
        widthScale *= scale;

        Bitmap zoomBitmap;
        // 获取缩放后的bitmap
        zoomBitmap = ImageUtil.zoom(bitmap, widthScale);
        if (zoomBitmap == null) {
            return false;
        }

        // 获取裁剪矩形
        int destX = (int) ((zoomBitmap.getWidth() - dstWidth) / 2.0f - offsetX);
        // The crop starts centred and moves left by offsetX, with negatives clamped to 0. E.g.
        // zoomed width 1000, target 500, offsetX 100: (1000-500)/2 - 100 = 150.
        if (destX < 0) {
            destX = 0;
        }
        // Same centring for the vertical axis with offsetY.
        int destY = (int) ((zoomBitmap.getHeight() - dstHeight) / 2.0f - offsetY);
        if (destY < 0) {
            destY = 0;
        }
        // 裁剪出目标尺寸的图片
        Bitmap targetBitmap = Bitmap.createBitmap(zoomBitmap, destX, destY, dstWidth, dstHeight, null, false);
        if (targetBitmap == null) {
            return false;
        }

        // Saves with alpha kept only when the cropped bitmap has an alpha channel.
        return ImageUtil.saveBitmapToPath(targetBitmap, dstImagePath, targetBitmap.hasAlpha(), 90);
    }

    /**
     * Reports the start, then runs the upload task; the finish callback arrives later from that
     * task's chain. As with any AsyncTask, execute must be called on the main thread.
     */
    private void uploadTemplateImages(String uuid, long templateId, VideoTemplateConfig config, OnUploadImageListener listener) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        if (config == null) {
            return;
        }

        if (listener != null) {
            listener.onUploadImageStart(templateId, uuid);
        }

        UploadTemplateImageTask uploadTemplateImageTask = new UploadTemplateImageTask(uuid, templateId, config, listener);
        uploadTemplateImageTask.execute();
    }

    public VideoTemplateConfig getCurrentTemplateConfig() {
        return mCurrentTemplateConfig;
    }

    public DesignContent getCurrentTemplateInfo() {
        return mCurrentTemplateInfo;
    }

    /**
     * Requests page number page, 10 items per page, of videos recommended for the current design;
     * designID stays 0 when no design is set.
     */
    public void getRecommendVideoList(int page, OnRecommendVideoCallback callback) {
        long designID = 0;
        if (mCurrentTemplateInfo != null) {
            designID = mCurrentTemplateInfo.getTemplateID();
        }

        Api.getInstance().getRecommendVideoList(designID, page, 10).subscribe(new ApiListener<BaseResponse<TemplateModel>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (callback != null) {
                    callback.onFailed("onError.");
                }
            }

            @Override
            public void onResponse(BaseResponse<TemplateModel> response) {
                if (response != null && response.isSucceed()) {
                    TemplateModel model = response.getResult();
                    if (callback != null && model != null) {
                        callback.onPageDataArrived(model);
                    }
                } else {
                    if (callback != null) {
                        // A null reply reports "onError."; a failed one reports the server
                        // message.
                        callback.onFailed(response == null ? "onError." : response.getMsg());
                    }
                }
            }
        });
    }

    /**
     * Looks up a video by id and maps the first result's generateStatus as generateTemplateVideo
     * does. An unsuccessful reply or a missing result list reports ret -1, while a network error
     * or an empty list calls no listener method.
     */
    public void getTemplateVideoInfo(String uuid, long templateId, long videoID, OnMakeVideoListener listener) {
        Api.getInstance().getVideoByVideoId(String.valueOf(videoID)).subscribe(new ApiListener<BaseListResponse<VideoTemplateContent>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<VideoTemplateContent> response) {
                if (response != null && response.isSucceed() && response.getResultList() != null) {
                    List<VideoTemplateContent> list = response.getResultList().getList();
                    if (listener != null && list != null && !list.isEmpty()) {
                        VideoTemplateContent content = list.get(0);

                        int status = content.generateStatus;
                        if (1 == status) {
                            listener.onGetMakeVideoInfo(templateId, uuid, content.videoId, content.finishTimeStamp);
                        } else if (2 == status){
                            listener.onMakeVideoFinish(templateId, uuid, 0, "", content);
                        } else {
                            listener.onMakeVideoFinish(templateId, uuid, -1, "", null);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onMakeVideoFinish(templateId, uuid, -1, "", null);
                    }
                }
            }
        });
    }

    /**
     * Requires a uuid, a current design with a non-null first item and a parsed config; if any is
     * missing it returns without notifying the listener.
     */
    public void makeTemplateVideo(String uuid, OnMakeVideoListener listener) {
        if(TextUtils.isEmpty(uuid)) {
            return;
        }

        if (mCurrentTemplateInfo == null ||
                mCurrentTemplateInfo.getItemList() == null ||
                mCurrentTemplateInfo.getItemList().isEmpty()) {
            return;
        }
        DesignContentItem item = mCurrentTemplateInfo.getItemList().get(0);
        if(item == null) {
            return;
        }

        long templateId = item.getTypeTemplateID();

        // Both the upload and the generation step use this local copy rather than the field, which
        // setCurrentTemplateInfo may replace in the meantime.
        VideoTemplateConfig config = mCurrentTemplateConfig != null ? mCurrentTemplateConfig.clone() : null;
        if (config == null) {
            return;
        }
        // Upload start and progress both reach the caller as onUploadVideoImage percentages, with
        // start as 0.
        uploadTemplateImages(uuid, templateId, config, new OnUploadImageListener() {
            @Override
            public void onUploadImageStart(long templateId, String uuid) {
                if (listener != null) {
                    listener.onUploadVideoImage(templateId, uuid, 0);
                }
            }

            @Override
            public void onUploadImageProgress(long templateId, String uuid, int percent) {
                if (listener != null) {
                    listener.onUploadVideoImage(templateId, uuid, percent);
                }
            }

            @Override
            public void onUploadImageFinish(long templateId, String uuid, boolean success) {
                // A failed upload ends the make with ret -1 and "upload error"; success goes
                // straight on to generation with the same config.
                if (!success) {
                    if (listener != null) {
                        // 上传失败
                        listener.onMakeVideoFinish(templateId, uuid, -1, "upload error", null);
                    }
                } else {
                    generateTemplateVideo(uuid, templateId, config, listener);
                }
            }
        });
    }

    /**
     * Always clears the old config first, so a design whose first item is neither a template nor a
     * works item, or carries no JSON, leaves the config null, and makeTemplateVideo then does
     * nothing.
     */
    public void setCurrentTemplateInfo(DesignContent templateInfo) {
        mCurrentTemplateInfo = templateInfo;
        mCurrentTemplateConfig = null;

        if (templateInfo != null && templateInfo.getItemList() != null && !templateInfo.getItemList().isEmpty()) {
            DesignContentItem item = templateInfo.getItemList().get(0);
            if(item == null) {
                return;
            }

            if (item instanceof DesignTemplateItem) {
                if (!TextUtils.isEmpty(item.getJsonURL())) {
                    // The value of getJsonURL is parsed directly as config JSON.
                    mCurrentTemplateConfig = new Gson().fromJson(item.getJsonURL(), VideoTemplateConfig.class);
                }
            } else if (item instanceof DesignWorksItem) {
                DesignWorksItem worksItem = (DesignWorksItem) item;
                if (worksItem.videoInfo != null) {
                    mCurrentTemplateConfig = new Gson().fromJson(worksItem.videoInfo, VideoTemplateConfig.class);
                }
            }

            // When the JSON has no imageParam, one null slot per asset is added so the size checks
            // in the upload task and generateTemplateVideo pass; those null slots are then
            // skipped.
            if (mCurrentTemplateConfig != null && mCurrentTemplateConfig.assets != null && mCurrentTemplateConfig.imageParam == null) {
                // imageParam字段可以为null
                mCurrentTemplateConfig.imageParam= new ArrayList<>();
                for (int i = 0; i < mCurrentTemplateConfig.assets.size(); i++) {
                    mCurrentTemplateConfig.imageParam.add(null);
                }
            }
        }
    }

    public interface OnUploadImageListener {
        void onUploadImageStart(long templateId, String uuid);

        void onUploadImageProgress(long templateId, String uuid, int percent);

        void onUploadImageFinish(long templateId, String uuid, boolean success);
    }

    /**
     * onUploadVideoImage carries the upload percent, onGetMakeVideoInfo means generation is still
     * running, and onMakeVideoFinish ends a make: ret 0 with content on success, any other ret
     * with null content.
     */
    public interface OnMakeVideoListener {
        void onUploadVideoImage(long templateId, String uuid, int percent);

        void onGetMakeVideoInfo(long templateId, String uuid, long videoId, long finishTimeStamp);

        void onMakeVideoFinish(long templateId, String uuid, int ret, String msg, VideoTemplateContent content);
    }

    public interface OnRecommendVideoCallback {
        void onPageDataArrived(TemplateModel templateModel);

        void onFailed(String error);
    }

    /**
     * Prepares the image uploads in doInBackground, where the bitmap processing runs, then in
     * onPostExecute runs them in sequence and reports progress and a combined result.
     */
    class UploadTemplateImageTask extends AsyncTask<Void, Integer, List<Observable<BaseResponse>>> {
        private String uuid;
        private long templateId;
        private OnUploadImageListener listener;
        private VideoTemplateConfig templateConfig;

        public UploadTemplateImageTask(String uuid, long templateId, VideoTemplateConfig config, OnUploadImageListener listener) {
            this.uuid = uuid;
            this.templateId = templateId;
            this.templateConfig = config;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Observable<BaseResponse>> doInBackground(Void... params) {
            List<Observable<BaseResponse>> uploadReqList = new ArrayList<>();
            if (templateConfig == null) {
                return uploadReqList;
            }

            // A missing list or a size mismatch returns no requests, and onPostExecute then
            // completes at once and reports success.
            if (templateConfig.assets == null || templateConfig.imageParam == null) {
                return uploadReqList;
            }

            // 断言图片的替换数量和模板图片数量相等
            if (templateConfig.assets.size() != templateConfig.imageParam.size()) {
                return uploadReqList;
            }

            String fileName;
            for (int i = 0; i < templateConfig.imageParam.size(); i++) {
                fileName = templateConfig.imageParam.get(i) == null ? null : templateConfig.imageParam.get(i).fileName;
                if (!TextUtils.isEmpty(fileName)) {
                    // 判断是否为本地文件，只上传存在的本地文件
                    boolean bLocalFile = !fileName.startsWith("http") && !fileName.startsWith("https");
                    if (!bLocalFile || !FileUtil.isFileExist(fileName)) {
                        continue;
                    }

                    // 准备上传图片
                    // 图片文件路径，这里文件名需要和模板json的文件名一致
                    fileName = templateConfig.assets.get(i).p;
                    // 本地对图片进行处理得到合适的图片上传给后台
                    String targetImagePath = PathUtil.getLocalVideoDir(uuid) + fileName;

                    // The source is the user's picture, while the asset name p serves both as the
                    // uploaded file name and as the processed copy's name in the uuid's local
                    // video directory.
                    String srcImagePath = templateConfig.imageParam.get(i).fileName;

                    // 处理成功则上传处理后的图片，否则上传原图
                    if (processTemplateImage(srcImagePath, targetImagePath)) {
                        // If processing fails, the original picture is uploaded under the asset
                        // name.
                        srcImagePath = targetImagePath;
                    }

                    uploadReqList.add(Api.getInstance().uploadVideoImage(uuid, templateId, fileName, srcImagePath));
                }
            }

            return uploadReqList;
        }

        @Override
        protected void onPostExecute(List<Observable<BaseResponse>> uploadReqList) {
            super.onPostExecute(uploadReqList);
            // One-element arrays act as counters the anonymous listener can change.
            final int[] uploadIndex = {1};
            final boolean[] uploadResult = {true};
            // concat subscribes to each upload only after the one before completes, so responses
            // arrive in list order.
            Observable.concat(uploadReqList).subscribe(new ApiListener<BaseResponse>() {

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Any error stops the chain: failure is reported and the uuid's local
                    // directory, holding the processed images, is emptied.
                    if (listener != null) {
                        listener.onUploadImageFinish(templateId, uuid, false);
                    }

                    // 失败时清除本地上传数据
                    FileUtil.deleteAllFilesInDir(PathUtil.getLocalVideoDir(uuid));
                }

                @Override
                public void onResponse(BaseResponse response) {
                    if (listener != null) {
                        int percent = 100;
                        // Percent counts responses received so far; with 4 uploads they report 25,
                        // 50, 75 and 100.
                        if (!uploadReqList.isEmpty() && uploadIndex[0] <= uploadReqList.size()) {
                            percent = (int) ((float) uploadIndex[0] / uploadReqList.size() * 100);
                        }
                        uploadIndex[0]++;
                        listener.onUploadImageProgress(templateId, uuid, percent);
                    }

                    if (response == null) {
                        // The AND keeps the result false once any response is null or
                        // unsuccessful.
                        uploadResult[0] &= false;
                    } else {
                        uploadResult[0] &= response.isSucceed();
                    }
                }

                @Override
                public void onCompleted() {
                    // Reached only when no error occurred; reports the combined result, which is
                    // true for an empty request list, and empties the local directory.
                    super.onCompleted();
                    if (listener != null) {
                        listener.onUploadImageFinish(templateId, uuid, uploadResult[0]);
                    }

                    // 上传完成时清除本地上传数据
                    FileUtil.deleteAllFilesInDir(PathUtil.getLocalVideoDir(uuid));
                }
            });
        }
    }
}
