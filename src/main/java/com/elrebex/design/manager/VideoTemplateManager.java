/*
 * Holds the currently selected video template and its parsed configuration as process-wide
 * singleton state, and drives the flow that turns that configuration into a server-generated
 * video. makeTemplateVideo first runs UploadTemplateImageTask, which compresses each locally
 * chosen image on a background thread and then uploads the images one after another while
 * reporting progress. When the upload succeeds, generateTemplateVideo serialises the image and
 * text parameters into JSON array strings and asks the server to generate the video. Server status
 * 1 hands back a videoId that getTemplateVideoInfo can query later, status 2 delivers the finished
 * video, and any other status is a failure. setCurrentTemplateInfo has to come before
 * makeTemplateVideo, which reads the stored template and config; the class also pages recommended
 * templates and sizes the on-screen edit area.
 */
package com.elrebex.design.manager;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elrebex.design.api.Api;
import com.elrebex.design.api.ApiListener;
import com.elrebex.design.model.VideoTemplateConfig;
import com.elrebex.design.model.VideoTemplateContent;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.ICommon.ITemplateModel;
import com.elrebex.design.response.RecommendTemplateModel;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.FileUtil;
import com.elrebex.design.util.ImageUtil;
import com.elrebex.design.util.PathUtil;
import com.elrebex.design.util.ScreenUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;

/**
 * 视频模板合成界面的数据管理
 */
public class VideoTemplateManager {
    // 模板编辑区域的最大宽度
    public static final int MAX_TEMPLATE_EDIT_AREA_WIDTH = ScreenUtil.dp2px(321);
    // 模板编辑区域的最大高度
    public static final int MAX_TEMPLATE_EDIT_AREA_HEIGHT = ScreenUtil.dp2px(376);

    /**
     * Single shared instance, so the template and config fields below are shared by every caller
     * in the process.
     */
    private static VideoTemplateManager mInstance = null;

    /**
     * Lazily creates the instance with double-checked locking: the outer check skips the lock once
     * the instance exists, and the inner check stops two threads that both passed the outer check
     * from each creating one.
     */
    public static VideoTemplateManager getInstance() {
        if (null == mInstance) {
            synchronized (VideoTemplateManager.class) {
                if (null == mInstance) {
                    mInstance = new VideoTemplateManager();
                }
            }
        }
        return mInstance;
    }

    // 当前模板信息
    private ITemplateModel mCurrentTemplateInfo = null;
    // 当前模板的配置参数
    private VideoTemplateConfig mCurrentTemplateConfig = null;

    /**
     * 获取模板编辑区域的尺寸
     */
    public int[] getTemplateEditArea(int width, int height) {
        int[] result = new int[] {width, height};

        // Scales (width, height) to fit inside the maximum edit area while keeping the aspect
        // ratio; the ratio can exceed 1, so small sizes are enlarged. Example with a 321 x 376 px
        // maximum: 200 x 400 first gives ratio 321 / 200 = 1.605, but 1.605 * 400 = 642 exceeds
        // 376, so the ratio becomes 376 / 400 = 0.94 and the result is 188 x 376.
        float ratio = (float) MAX_TEMPLATE_EDIT_AREA_WIDTH / width;
        // Fitting to the width would overflow the height, so it fits to the height instead; the
        // smaller ratio then keeps the width within the maximum width too.
        if (ratio * height > MAX_TEMPLATE_EDIT_AREA_HEIGHT) {
            ratio = (float) MAX_TEMPLATE_EDIT_AREA_HEIGHT / height;
        }

        // The casts truncate, so each side can come out one pixel below the exact scaled value.
        result[0] = (int) (ratio * width);
        result[1] = (int) (ratio * height);

        return result;
    }

    /**
     * 设置当前的视频模板
     *
     * @param templateInfo 模板信息
     */
    public void setCurrentTemplateInfo(ITemplateModel templateInfo) {
        // Replacing the template always clears the previous config first, so a template without
        // JSON leaves the config null.
        mCurrentTemplateInfo = templateInfo;
        mCurrentTemplateConfig = null;

        // 读取模板配置
        if (null != mCurrentTemplateInfo && !TextUtils.isEmpty(mCurrentTemplateInfo.getJsonUrl())) {
            Gson gson = new Gson();
            // The string returned by getJsonUrl is parsed directly as JSON text, not fetched; a
            // malformed string makes Gson throw out of this method.
            mCurrentTemplateConfig = gson.fromJson(mCurrentTemplateInfo.getJsonUrl(), VideoTemplateConfig.class);

            // 如果多余的默认图片为空，那么新建默认图片
            if (null != mCurrentTemplateConfig &&
                    null != mCurrentTemplateConfig.assets &&
                    null == mCurrentTemplateConfig.imageParam) {
                // Pads imageParam with one null per asset so that index i of imageParam lines up
                // with asset i. The upload task and generateTemplateVideo only use imageParam when
                // both lists have the same size, and both skip a null entry.
                mCurrentTemplateConfig.imageParam = new ArrayList<>();

                for (int i = 0; i < mCurrentTemplateConfig.assets.size(); i++) {
                    mCurrentTemplateConfig.imageParam.add(null);
                }
            }
        }
    }

    /**
     * 获取当前的视频模板信息
     */
    public ITemplateModel getCurrentTemplateInfo() {
        return mCurrentTemplateInfo;
    }

    /**
     * 获取当前的视频模板配置
     */
    public VideoTemplateConfig getCurrentTemplateConfig() {
        return mCurrentTemplateConfig;
    }

    /**
     * 制作模板视频(如果制作命令发送成功，得到最新的videoId再查询即可，否则回调错误信息)
     *
     * @param uuid 制作的uuid
     * @param listener 制作结果的监听器
     */
    public void makeTemplateVideo(String uuid, OnMakeVideoListener listener) {
        // Each early return here leaves the listener uncalled, so the caller gets no callback for
        // an empty uuid or a missing template.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        // 检查模板信息是否存在
        if (null == mCurrentTemplateInfo || TextUtils.isEmpty(mCurrentTemplateInfo.getJsonUrl())) {
            return;
        }

        // 检查模板配置是否存在
        VideoTemplateConfig templateConfig = mCurrentTemplateConfig.clone();
        // The config obtained from clone() is the one handed to both the upload step and the
        // generation step, so both work on the same object.
        if (null == templateConfig) {
            return;
        }

        // 上传图片
        uploadTemplateImages(uuid, mCurrentTemplateInfo.getTemplateId(), templateConfig, new OnUploadImageListener() {
            // 上传图片的开始
            @Override
            public void onUploadImageStart(long templateId, String uuid) {
                if (null != listener) {
                    // The start of the upload is reported as progress 0 through the same callback
                    // used for progress.
                    listener.onUploadVideoImage(templateId, uuid, 0);
                }
            }

            // 上传图片的进度
            @Override
            public void onUploadImageProgress(long templateId, String uuid, int progress) {
                if (null != listener) {
                    listener.onUploadVideoImage(templateId, uuid, progress);
                }
            }

            // 上传图片的结束
            @Override
            public void onUploadImageFinish(long templateId, String uuid, boolean success) {
                // 上传图片失败
                if (!success) {
                    if (null != listener) {
                        // An upload failure ends the flow here, and generation is not requested.
                        listener.onMakeVideoFinish(templateId, uuid, false, null);
                    }
                } else {
                    // 发送使用模板通知
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 3);

                    // 生成视频
                    generateTemplateVideo(uuid, templateId, templateConfig, listener);
                }
            }
        });
    }

    /**
     * 获取视频合成后的信息(包括videoId和封面等信息)
     *
     * @param uuid
     * @param templateId
     * @param videoId
     * @param listener
     */
    public void getTemplateVideoInfo(String uuid, long templateId, long videoId, OnMakeVideoListener listener) {
        // Asks the server for the video by id and maps the first list entry's generateStatus the
        // same way generateTemplateVideo does. Status 1 means still generating and passes videoId
        // and finishTimeStamp to onGetMakeVideoInfo, status 2 delivers the content as a success,
        // and any other value is a failure.
        Api.getInstance().getVideoByVideoId(String.valueOf(videoId)).subscribe(new ApiListener<BaseListResponse<VideoTemplateContent>>() {
            @Override
            public void onNext(BaseListResponse<VideoTemplateContent> baseListResponse) {
                // 结果获取失败
                if (null == baseListResponse || !baseListResponse.isSucceed() || null == baseListResponse.getResultList()) {
                    if (null != listener) {
                        listener.onMakeVideoFinish(templateId, uuid, false, null);
                    }
                } else {
                    List<VideoTemplateContent> videoList = baseListResponse.getResultList().getList();
                    // A successful response with a null or empty list produces no callback at all,
                    // and only the first entry is looked at.
                    if (null != listener && null != videoList && !videoList.isEmpty()) {
                        VideoTemplateContent videoContent = videoList.get(0);
                        // 视频生成中
                        if (1 == videoContent.generateStatus) {
                            // 查询制作结果的视频id
                            listener.onGetMakeVideoInfo(templateId, uuid, videoContent.videoId, videoContent.finishTimeStamp);
                        } else if (2 == videoContent.generateStatus) {
                            listener.onMakeVideoFinish(templateId, uuid, true, videoContent);
                        } else {
                            listener.onMakeVideoFinish(templateId, uuid, false, null);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Network or parse errors are reported as a failed finish with no content.
                if (null != listener) {
                    listener.onMakeVideoFinish(templateId, uuid, false, null);
                }
            }
        });
    }

    /**
     * 分页获取推荐的视频列表
     *
     * @param pageIndex 分页索引
     */
    public void getRecommendVideoList(int pageIndex, OnRecommendVideoCallback callback) {
        // Requests page pageIndex with a fixed page size of 10.
        Api.getInstance().getRecommendVideoList(pageIndex, 10).subscribe(new ApiListener<BaseResponse<RecommendTemplateModel>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // 数据获取失败
                if (null != callback) {
                    // Errors pass the fixed message "onError." rather than the exception text.
                    callback.onFailed("onError.");
                }
            }

            @Override
            public void onNext(BaseResponse<RecommendTemplateModel> baseResponse) {
                if (null == baseResponse || !baseResponse.isSucceed()) {
                    if (null != callback) {
                        // An unsuccessful response passes the server's message, or null when there
                        // is no response object.
                        callback.onFailed(null != baseResponse ? baseResponse.getMsg() : null);
                    }
                } else {
                    RecommendTemplateModel result = baseResponse.getResult();
                    // A successful response with a null result triggers neither callback.
                    if (null != callback && null != result) {
                        callback.onPageDataArrived(result);
                    }
                }
            }
        });
    }

    /**
     * 上传模板图片
     *
     * @param uuid
     * @param templateId
     * @param templateConfig
     * @param listener
     */
    private void uploadTemplateImages(String uuid, long templateId, VideoTemplateConfig templateConfig, OnUploadImageListener listener) {
        // Returns without any callback when uuid is empty or the config is null, so
        // makeTemplateVideo's listener hears nothing in that case.
        if (TextUtils.isEmpty(uuid) || null == templateConfig) {
            return;
        }

        if (null != listener) {
            // Start is reported synchronously on the calling thread, before the background task is
            // queued.
            listener.onUploadImageStart(templateId, uuid);
        }

        // AsyncTask.execute runs doInBackground off the main thread and then onPostExecute on the
        // main thread, where the uploads are subscribed.
        new UploadTemplateImageTask(uuid, templateId, templateConfig, listener).execute();
    }

    /**
     * 生成视频
     *
     * @param uuid
     * @param templateId
     * @param templateConfig
     * @param listener
     */
    private void generateTemplateVideo(String uuid, long templateId, VideoTemplateConfig templateConfig, OnMakeVideoListener listener) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }

        if (null == templateConfig) {
            return;
        }

        // 得到图片相关参数
        String imageParam = "[";
        // Image entries are built only when imageParam and assets have equal length, because entry
        // i pairs imageParam i with asset i; otherwise the array stays empty and the request sends
        // "[]".
        if (null != templateConfig.imageParam && null != templateConfig.assets &&
                templateConfig.imageParam.size() == templateConfig.assets.size()) {
            for (int i = 0; i < templateConfig.imageParam.size(); i++) {
                // By default the name sent is the asset's p, which is also the name the upload
                // task gave the uploaded file.
                String templateName = templateConfig.assets.get(i).p;
                VideoTemplateConfig.ImageBean imageBean = templateConfig.imageParam.get(i);

                // 如果以http或https开头，那么文件名即为此名称
                if (null != imageBean && !TextUtils.isEmpty(imageBean.fileName) &&
                        (imageBean.fileName.startsWith("http") || imageBean.fileName.startsWith("https"))) {
                    // A fileName starting with http marks an image that the upload task skipped,
                    // so the URL itself is sent as the name.
                    templateName = imageBean.fileName;
                }

                // dstWidth and dstHeight sent to the server are the asset's size fitted into the
                // edit area, not the raw asset size.
                int[] editSize = getTemplateEditArea(templateConfig.assets.get(i).w, templateConfig.assets.get(i).h);
                // Slots with a null entry produce no JSON object. Locale.US in the format keeps
                // scale printed with a dot as the decimal separator, e.g. 1.500000, whatever the
                // device locale.
                if (!TextUtils.isEmpty(templateName) &&
                        null != editSize &&
                        null != imageBean) {
                    // imageParam字段的格式为[{"fileName":"_1.jpg","x":0,"y":0,"width":200,"height":200,"scale":1,"rotate":0,"dstWidth":120,"dstHeight":160}]
                    imageParam += String.format(Locale.US, "{\"fileName\":\"%s\", \"x\":%d, \"y\":%d, \"width\":%d, \"height\":%d, "
                                    + "\"scale\":%f, \"rotate\":%d, \"dstWidth\":%d, \"dstHeight\":%d}",
                            templateName, imageBean.x, imageBean.y, imageBean.width, imageBean.height,
                            imageBean.scale, imageBean.rotate, editSize[0], editSize[1]);
                    // 如果不是最后一个图片拼上逗号
                    if (i < templateConfig.imageParam.size() - 1) {
                        // A comma follows every entry except the one at the last index.
                        imageParam += ",";
                    }
                }
            }
        }

        imageParam += "]";

        // 得到文字相关参数
        String textParam = "[";
        if (null != templateConfig.textParam) {
            for (int i = 0; i < templateConfig.textParam.size(); i++) {
                VideoTemplateConfig.TextBean textBean = templateConfig.textParam.get(i);
                if (null != textBean) {
                    // Text goes through escapeJsonText so that quotes and backslashes in user text
                    // are escaped inside the JSON string; bgImgUrl is inserted as it is.
                    textParam += String.format("{\"idx\":%d, \"text\":\"%s\", \"bgImgUrl\":\"%s\"}",
                            textBean.idx, escapeJsonText(textBean.text), textBean.bgImgUrl);
                    if (i < templateConfig.textParam.size() - 1) {
                        textParam += ",";
                    }
                }
            }
        }

        textParam += "]";

        // 发送生成视频的请求
        Api.getInstance().generateVideo(uuid, templateId, UserCache.getInstance().getUserName(), imageParam, textParam)
                .subscribe(new ApiListener<BaseResponse<VideoTemplateContent>>() {
                    // Response handling matches getTemplateVideoInfo: status 1 passes the videoId
                    // for later querying, 2 is a success, and anything else is a failure. A
                    // successful response with null content produces no callback.
                    @Override
                    public void onNext(BaseResponse<VideoTemplateContent> baseResponse) {
                        // 结果获取失败
                        if (null == baseResponse || !baseResponse.isSucceed()) {
                            if (null != listener) {
                                listener.onMakeVideoFinish(templateId, uuid, false, null);
                            }
                        } else {
                            VideoTemplateContent videoContent = baseResponse.getResult();
                            if (null != listener && null != videoContent) {
                                // 视频生成中
                                if (1 == videoContent.generateStatus) {
                                    // 查询制作结果的视频id
                                    listener.onGetMakeVideoInfo(templateId, uuid, videoContent.videoId, videoContent.finishTimeStamp);
                                } else if (2 == videoContent.generateStatus) {
                                    listener.onMakeVideoFinish(templateId, uuid, true, videoContent);
                                } else {
                                    listener.onMakeVideoFinish(templateId, uuid, false, null);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (null != listener) {
                            listener.onMakeVideoFinish(templateId, uuid, false, null);
                        }
                    }
                });
    }

    // 上传模板图片的异步任务
    class UploadTemplateImageTask extends AsyncTask<Void, Integer, List<Observable<BaseResponse>>> {
        /**
         * The inner task keeps the job parameters in fields and turns each locally chosen image
         * into one upload request.
         */
        private String uuid = null;
        private long templateId = 0;
        private VideoTemplateConfig templateConfig = null;
        private OnUploadImageListener listener = null;

        public UploadTemplateImageTask(String uuid, long templateId, VideoTemplateConfig templateConfig, OnUploadImageListener listener) {
            this.uuid = uuid;
            this.templateId = templateId;
            this.templateConfig = templateConfig;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Observable<BaseResponse>> doInBackground(Void... voids) {
            // The returned list holds one request per uploaded image, in slot order; slots with a
            // remote URL, a missing file or a null entry add nothing.
            List<Observable<BaseResponse>> uploadReqList = new ArrayList<>();
            // 检查参数是否满足条件
            if (null != templateConfig && null != templateConfig.assets &&
                    null != templateConfig.imageParam &&
                    templateConfig.assets.size() == templateConfig.imageParam.size()) {
                // 生成上传请求的列表
                for (int i = 0; i < templateConfig.imageParam.size(); i++) {
                    // 默认图片的模板名，压缩文件名，文件路径
                    String templateName = null;
                    String compressFileName = null;
                    // The entry's fileName is treated as a local path unless it starts with http.
                    String defaultImagePath = null != templateConfig.imageParam.get(i) ? templateConfig.imageParam.get(i).fileName : null;
                    // 如果默认图片路径不为空且非网络路径并且文件存在，那么上传此文件
                    if (!TextUtils.isEmpty(defaultImagePath) &&
                            !defaultImagePath.startsWith("http") &&
                            !defaultImagePath.startsWith("https") &&
                            FileUtil.isFileExist(defaultImagePath)) {
                        templateName = templateConfig.assets.get(i).p;
                        // 此文件路径存储到视频缓存目录下
                        compressFileName = PathUtil.getLocalVideoDir(uuid) + templateName;
                        // Re-encodes the image at quality 90 into the job's local video directory
                        // under the asset's name; if that fails, the original file is uploaded
                        // instead.
                        boolean compressRet = ImageUtil.compressImageQuality(defaultImagePath, compressFileName, 90);
                        compressFileName = compressRet ? compressFileName : defaultImagePath;

                        // Requests are only collected here; onPostExecute chains and subscribes to
                        // them.
                        Observable<BaseResponse> uploadRequest =
                                Api.getInstance().uploadVideoImage(uuid, templateId, templateName, compressFileName);
                        uploadReqList.add(uploadRequest);
                    }
                }
            }

            return uploadReqList;
        }

        @Override
        protected void onPostExecute(List<Observable<BaseResponse>> uploadReqList) {
            super.onPostExecute(uploadReqList);
            // 监听串行任务的执行
            final int[] uploadIndex = new int[]{1};
            // One-element arrays act as mutable holders that the anonymous listener can update.
            // uploadIndex starts at 1 so the first response reports 1/n: with 3 uploads the
            // progress values are 33, 66 and 100.
            final boolean[] uploadResult = new boolean[]{true};
            // concat subscribes to the requests one after another in list order, so the uploads
            // run serially and onNext fires once per response.
            Observable
                    .concat(uploadReqList)
                    .subscribe(
                            new ApiListener<BaseResponse>() {
                                @Override
                                public void onNext(BaseResponse baseResponse) {
                                    if (null != listener) {
                                        int progress = uploadReqList.isEmpty() ? 100 : (int) (((float) uploadIndex[0]) / uploadReqList.size() * 100);
                                        // Caps the value at 100 should more responses arrive than
                                        // requests were queued.
                                        if (uploadIndex[0] > uploadReqList.size()) {
                                            progress = 100;
                                        }

                                        // The index only advances when a listener is set, since it
                                        // feeds progress alone.
                                        uploadIndex[0] += 1;
                                        listener.onUploadImageProgress(templateId, uuid, progress);
                                    }

                                    if (null == baseResponse) {
                                        uploadResult[0] = false;
                                    } else {
                                        // Success is AND-ed across responses, so one null or
                                        // failed response makes the whole upload report false,
                                        // while the remaining uploads still run.
                                        uploadResult[0] = uploadResult[0] && baseResponse.isSucceed();
                                    }
                                }

                                @Override
                                public void onCompleted() {
                                    // With an empty request list, concat completes at once, so the
                                    // finish reports true and generation goes ahead using only
                                    // remote images or none. The job's local directory, which
                                    // holds the compressed copies, is emptied after the listener
                                    // hears the outcome.
                                    super.onCompleted();
                                    if (null != listener) {
                                        listener.onUploadImageFinish(templateId, uuid, uploadResult[0]);
                                    }

                                    // 删除相关目录下的所有文件
                                    FileUtil.deleteAllFilesInDir(PathUtil.getLocalVideoDir(uuid));
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (null != listener) {
                                        // An error from any request ends the concatenated chain,
                                        // so later uploads do not run and failure is reported; the
                                        // local directory is cleared here as well.
                                        listener.onUploadImageFinish(templateId, uuid, false);
                                    }

                                    // 删除相关目录下的所有文件
                                    FileUtil.deleteAllFilesInDir(PathUtil.getLocalVideoDir(uuid));
                                }
                            });
        }
    }

    /**
     * 根据模板图片设置的宽，高，对图片进行缩放，裁减
     *
     * @param srcFileName 源文件
     * @param destFileName 目标文件
     * @param dstWidth 目标宽度
     * @param dstHeight 目标高度
     * @param offsetX 预览界面中图片相对中心点的水平偏移
     * @param offsetY 预览界面中图片相对中心点的垂直偏移
     * @param scale 预览界面上的缩放系数
     */
    private boolean transformTemplateImage(String srcFileName, String destFileName, int dstWidth, int dstHeight, int offsetX, int offsetY, float scale) {
        // 原始文件不存在，返回false
        File srcFile = new File(srcFileName);
        // Produces a dstWidth x dstHeight image matching what the preview showed. The source is
        // rotated by its EXIF orientation, scaled to cover the target, multiplied by the preview
        // scale, then cropped around the centre shifted by the preview offsets, and saved at
        // quality 90.
        if (!srcFile.exists()) {
            return false;
        }

        Bitmap originBitmap = BitmapFactory.decodeFile(srcFileName);
        if (null == originBitmap) {
            return false;
        }

        // 纠正图片方向
        int degree = ImageUtil.getImageExifOrientation(srcFileName);
        if (0 != degree) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            // Rotating first makes the width and height used below refer to the upright image.
            originBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), m, true);
        }

        // 首先将图片的缩放系数调整为适应"最大宽度对应"后的系数
        float ratio =  (float) dstWidth / originBitmap.getWidth();

        // 模板中编辑框是最大高度编辑框时，最大宽度对应后依然小于最大高度，因此此时需要将系数依据最大高度重新调整
        if (originBitmap.getHeight() * ratio < dstHeight) {
            // Takes the larger of the width-fit and height-fit ratios so the scaled image covers
            // the whole target box. Example: a 1000 x 500 source into 200 x 200 gives 0.2 by
            // width, but 500 * 0.2 = 100 falls short of 200, so the ratio becomes 0.4 and the
            // image scales to 400 x 200.
            ratio = (float)dstHeight / originBitmap.getHeight();
        }

        // 图片按照ratio的比例缩放，scale是预览界面上看到的缩放
        ratio *= scale;
        // scale is applied on top of the cover ratio, so a scale above 1 enlarges the image beyond
        // what just covers the target.
        Bitmap dstBitmap = ImageUtil.zoom(originBitmap, ratio);
        if (null == dstBitmap) {
            return false;
        }


        // 原图在预览界面中心点偏移dstBitmap相同的位置，因为沿着中心点缩放
        int left = (int) ((dstBitmap.getWidth() - dstWidth) / 2f - offsetX);
        // Both axes are centred, then shifted against the preview offset. Continuing the example
        // with offsetX 30 and offsetY 0: left = (400 - 200) / 2 - 30 = 70 and top = (200 - 200) /
        // 2 - 0 = 0.
        int top = (int) ((dstBitmap.getHeight() - dstHeight) / 2f - offsetY);
        // 如果(left, top)左边小于零，那么说明是预览控件放大图片需要对图片进行还原产生的
        left = left < 0 ? 0 : left;
        // Negative positions are clamped to 0, so the crop starts at the bitmap's edge.
        top = top < 0 ? 0 : top;
        Bitmap cropBitmap = Bitmap.createBitmap(
                dstBitmap,
                left, top,
                dstWidth, dstHeight,
                null,
                false);
        if (null == cropBitmap) {
            return false;
        }

        // Alpha is kept only when the cropped bitmap has it, and the save result is returned as
        // the method's result.
        return ImageUtil.saveBitmapToPath(cropBitmap, destFileName, cropBitmap.hasAlpha(), 90);
    }

    /**
     * Returns the text escaped for use inside a JSON string literal, without the surrounding quotes.
     */
    private static String escapeJsonText(String text) {
        // Null text gives null back rather than an escaped string.
        if (null == text) {
            return null;
        }
        String json = new Gson().toJson(text);
        return json.substring(1, json.length() - 1);
    }

    /**
     * 制作模板视频完成的监听器
     */
    public interface OnMakeVideoListener {
        /**
         * 上传模板图片
         */
        void onUploadVideoImage(long templateId, String uuid, int progress);

        /**
         * 获取可查询结果的视频id
         */
        void onGetMakeVideoInfo(long templateId, String uuid, long videoId, long finishTimeStamp);

        /**
         * 完成制作视频(包括成功和失败)
         * */
        void onMakeVideoFinish(long templateId, String uuid, boolean ret, VideoTemplateContent videoTemplateContent);
    }

    /**
     * 上传模板图片的监听器
     */
    public interface OnUploadImageListener {
        // 开始上传所有图片
        void onUploadImageStart(long templateId, String uuid);

        // 上传所有图片过程中的进度
        void onUploadImageProgress(long templateId, String uuid, int progress);

        // 所有图片上传完成，成功与否
        void onUploadImageFinish(long templateId, String uuid, boolean ret);
    }

    /**
     * 请求推荐视频数据完成的监听器
     */
    public interface OnRecommendVideoCallback {
        // 视频数据获取成功
        void onPageDataArrived(RecommendTemplateModel recommendTemplateModel);

        // 视频数据获取失败
        void onFailed(String msg);
    }
}
