/*
 * Holds the current design and its parsed video template configuration, and drives generation of a
 * video card from it through ApiManager. setDesignContent stores the design and parses the
 * configuration from its first item. generateVideo then works on a clone of that configuration: it
 * uploads existing local image files in an ImagePreloadTask and, once the combined upload result
 * is a success, submits the image and text parameters as hand-built JSON strings. Results arrive
 * through GenerateListener, and queryGenerateStatus checks a known video id later. loadTemplates
 * requests pages of templates for the current design's template id.
 */
package com.elrebex.design.draft;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.model.DesignContent;
import com.elrebex.design.model.DesignContentItem;
import com.elrebex.design.model.DesignTemplateItem;
import com.elrebex.design.model.DesignWorksItem;
import com.elrebex.design.model.VideoTemplateConfig;
import com.elrebex.design.model.VideoTemplateContent;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.TemplateModel;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.BitmapUtils;
import com.elrebex.design.util.FileUtil;
import com.elrebex.design.util.PathUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;

public class VideoTemplateManager {
    private static VideoTemplateManager instance;

    // 生成视频贺卡状态
    private static final int VIDEO_TEMPLATE_GENERATE_STATUS_FINISHED = 2;
    /**
     * Status 1 reports onGenerateSucceeded with the video id and finish time. Status 2 reports
     * onGenerateFinished as a success carrying the full content. Every other status is reported as
     * a failed finish. submitGenerateTask and queryGenerateStatus apply the same mapping.
     */
    private static final int VIDEO_TEMPLATE_GENERATE_STATUS_SUCCESSED = 1;
    // 视频贺卡原始配置
    private VideoTemplateConfig templateConfig = null;
    /**
     * Replaced by setDesignContent, which also resets templateConfig. loadTemplates reads its
     * template id and generateVideo reads its first item.
     */
    private DesignContent designContent = null;

    /**
     * onGenerateProgress carries the preload upload percentage from 0 to 100. A success with only
     * a video id and a success with full content come through different callbacks, as mapped by
     * the status constants.
     */
    public interface GenerateListener {
        // 生成进度的回调
        void onGenerateProgress(long templateId, String key, int progress);

        // 生成成功的回调
        void onGenerateSucceeded(long templateId, String key, long videoId, long finishTimeMillSecond);

        // 生成完成的回调,包括两种情况，成功和失败
        void onGenerateFinished(long templateId, String key, boolean isSucceed, VideoTemplateContent videoTemplateContent);
    }

    public interface TemplateListener {
        void onTemplatesLoaded(TemplateModel templateModel);

        void onTemplatesError(String errorMsg);
    }

    /**
     * Fed around ImagePreloadTask: started before the task runs, progress as each upload response
     * arrives, and finished with the combined result from either onError or onComplete.
     */
    public interface PreloadListener {
        // 预加载进度
        void onPreloadProgress(long templateId, String key, int progress);

        // 开始预加载
        void onPreloadStarted(long templateId, String key);

        // 预加载结束
        void onPreloadFinished(long templateId, String key, boolean isSucceed);
    }

    /**
     * 提交生成请求
     *
     * @param templateId
     * @param config
     * @param listener
     */
    private void submitGenerateTask(String key, long templateId, VideoTemplateConfig config, GenerateListener listener) {
        // An empty key or a null configuration returns without any listener call.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (config == null) {
            return;
        }

        // Builds a JSON array of image entries by hand. Only configurations with type 1 contribute
        // entries; otherwise the array stays "[]".
        StringBuilder imageJsonString = new StringBuilder();
        imageJsonString.append("[");
        if (config.type == 1) {
            // imageParam and assets are paired by index, so a size mismatch sends no images at
            // all. setDesignContent pads imageParam with nulls to the asset count when it is
            // absent.
            if (config.imageParam != null && config.assets != null && config.imageParam.size() == config.assets.size()) {
                for (int i = 0; i < config.imageParam.size(); i++) {
                    String path = config.assets.get(i).p;
                    VideoTemplateConfig.ImageBean imageBean = config.imageParam.get(i);
                    // A fileName beginning with "http" replaces the asset's own path. Local files
                    // were passed to uploadTemplate with the asset path during preload, so the
                    // asset path is what gets sent for them.
                    if (imageBean != null && !TextUtils.isEmpty(imageBean.fileName) &&
                            (imageBean.fileName.startsWith("http") || imageBean.fileName.startsWith("https"))) {
                        path = imageBean.fileName;
                    }

                    // Entries with no image parameter or no path are skipped, so the array can be
                    // shorter than the asset list.
                    if (TextUtils.isEmpty(path) || imageBean == null) {
                        continue;
                    }

                    // A length above 1 means an entry already follows the opening bracket, so a
                    // comma is needed; two entries yield "[{...},{...}]".
                    if (imageJsonString.length() > 1) {
                        imageJsonString.append(",");
                    }
                    // Locale.US keeps a dot as the decimal separator in %f, which prints six
                    // decimals, so scale 1.5 becomes 1.500000. dstWidth and dstHeight come from
                    // the paired asset's w and h.
                    imageJsonString.append(String.format(Locale.US, "{\"fileName\":\"%s\", \"x\":%d, \"y\":%d, \"width\":%d, \"height\":%d, \"scale\":%f, \"rotate\":%f, \"dstWidth\":%d, \"dstHeight\":%d}",
                            path, imageBean.x, imageBean.y, imageBean.width, imageBean.height, imageBean.scale, imageBean.rotate, config.assets.get(i).w, config.assets.get(i).h));
                }
            }
        }
        imageJsonString.append("]");

        StringBuilder textJsonString = new StringBuilder();
        textJsonString.append("[");
        if (config.textParam != null) {
            for (int i = 0; i < config.textParam.size(); i++) {
                VideoTemplateConfig.TextBean textBean = config.textParam.get(i);
                if (textBean == null) {
                    continue;
                }
                if (textJsonString.length() > 1) {
                    textJsonString.append(",");
                }
                // Null text entries are skipped, and each text goes through escapeJsonText so that
                // quotes and backslashes inside it are escaped.
                textJsonString.append(String.format(Locale.US, "{\"idx\":%d, \"text\":\"%s\", \"bgImgUrl\":\"%s\"}", textBean.idx, escapeJsonText(textBean.text), textBean.bgImgUrl));
            }
        }
        textJsonString.append("]");

        // The user name from UserCache is sent along with the key, template id and both arrays; a
        // network error reports a failed finish.
        ApiManager.getInstance().getVideoTemplateDetail(key, templateId, UserCache.getInstance().getUserName(),
                imageJsonString.toString(), textJsonString.toString()).subscribe(new BaseApiObserver<BaseResponse<VideoTemplateContent>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);

                if (listener != null) {
                    listener.onGenerateFinished(templateId, key, false, null);
                }
            }

            @Override
            public void onSuccess(BaseResponse<VideoTemplateContent> response) {
                // A missing or unsuccessful response reports a failed finish, while a successful
                // response with null content reports nothing.
                if (response == null || !response.isSucceed()) {
                    if (listener != null) {
                        listener.onGenerateFinished(templateId, key, false, null);
                    }

                    return;
                }

                VideoTemplateContent videoTemplateContent = response.getResult();
                if (listener != null && videoTemplateContent != null) {
                    int generateStatus = videoTemplateContent.generateStatus;
                    if (VIDEO_TEMPLATE_GENERATE_STATUS_SUCCESSED == generateStatus) {
                        listener.onGenerateSucceeded(templateId, key, videoTemplateContent.videoId, videoTemplateContent.finishTimeStamp);
                    } else if (VIDEO_TEMPLATE_GENERATE_STATUS_FINISHED == generateStatus) {
                        listener.onGenerateFinished(templateId, key, true, videoTemplateContent);
                    } else {
                        listener.onGenerateFinished(templateId, key, false, null);
                    }
                }
            }
        });
    }

    /**
     * Lets Gson produce a quoted JSON string and strips the outer quotes, keeping only the escaped
     * body. For the text say "hi", Gson gives "say \"hi\"" and this returns say \"hi\". Null stays
     * null, which String.format then prints as null.
     */
    private static String escapeJsonText(String text) {
        if (text == null) {
            return null;
        }
        String quoted = new Gson().toJson(text);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Double-checked lazy creation of the single instance, which holds designContent and
     * templateConfig for all callers.
     */
    public static VideoTemplateManager getInstance() {
        if (instance == null) {
            synchronized (VideoTemplateManager.class) {
                if (instance == null) {
                    instance = new VideoTemplateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Decodes the image at originPath and rotates it by the angle from BitmapUtils.getRotateDegree
     * when that angle is non-zero. It then writes the result to dstPath. A missing or undecodable
     * file returns false without writing.
     */
    private boolean rotateAndSave(String originPath, String dstPath) {
        File originFile = new File(originPath);
        if (!originFile.exists()) {
            return false;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(originPath);
        if (bitmap == null) {
            return false;
        }

        int angle = BitmapUtils.getRotateDegree(originPath);
        if (angle != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        return BitmapUtils.saveBitmap(bitmap, dstPath, 90);
    }

    /**
     * Calls onPreloadStarted on the calling thread before the task starts, then runs
     * ImagePreloadTask through AsyncTask.execute.
     */
    private void preload(String key, long templateId, VideoTemplateConfig config, PreloadListener listener) {
        if (TextUtils.isEmpty(key) || config == null) {
            return;
        }

        if (listener != null) {
            listener.onPreloadStarted(templateId, key);
        }

        new ImagePreloadTask(key, templateId, config, listener).execute();
    }

    /**
     * Returns the shared parsed configuration itself; generateVideo works on a clone instead.
     */
    public VideoTemplateConfig getTemplateConfig() {
        return templateConfig;
    }

    public void loadTemplates(int pageNum, TemplateListener listener) {
        // With no design set, the template id is 0; pages are requested ten at a time by pageNum.
        long templateId = 0;
        if (designContent != null) {
            templateId = designContent.getTemplateID();
        }

        ApiManager.getInstance().getTemplateModel(templateId, pageNum, 10)
                .subscribe(new BaseApiObserver<BaseResponse<TemplateModel>>() {

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (listener != null) {
                            listener.onTemplatesError("onError.");
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onSuccess(BaseResponse<TemplateModel> response) {
                        if (response == null || !response.isSucceed()) {
                            if (listener != null) {
                                // A null response reports the fixed message "onError."; otherwise
                                // the server's message is passed on.
                                listener.onTemplatesError(response == null ? "onError." : response.getMsg());
                            }
                            return;
                        }

                        TemplateModel templateModel = response.getResult();
                        if (listener != null && templateModel != null) {
                            listener.onTemplatesLoaded(templateModel);
                        }
                    }
                });
    }

    /**
     * Looks up a previously generated video by its id and applies the status mapping to the first
     * entry of the result list. A network error only reaches the base observer, and an empty list
     * produces no callback.
     */
    public void queryGenerateStatus(String key, long templateId, long videoId, GenerateListener listener) {
        // 查询状态
        ApiManager.getInstance().getVideoTemplates(String.valueOf(videoId))
                .subscribe(new BaseApiObserver<BaseListResponse<VideoTemplateContent>>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onSuccess(BaseListResponse<VideoTemplateContent> response) {
                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                            if (listener != null) {
                                listener.onGenerateFinished(templateId, key, false, null);
                            }
                            return;
                        }

                        List<VideoTemplateContent> videoTemplateList = response.getResultList().getList();
                        if (listener != null && videoTemplateList != null && !videoTemplateList.isEmpty()) {
                            VideoTemplateContent videoTemplateContent = videoTemplateList.get(0);
                            int generateStatus = videoTemplateContent.generateStatus;
                            if (VIDEO_TEMPLATE_GENERATE_STATUS_SUCCESSED == generateStatus) {
                                listener.onGenerateSucceeded(templateId, key, videoTemplateContent.videoId, videoTemplateContent.finishTimeStamp);
                            } else if (VIDEO_TEMPLATE_GENERATE_STATUS_FINISHED == generateStatus) {
                                listener.onGenerateFinished(templateId, key, true, videoTemplateContent);
                            } else {
                                listener.onGenerateFinished(templateId, key, false, null);
                            }
                        }
                    }
                });
    }

    /**
     * Needs a non-empty key and a design whose first item is present; each failed check returns
     * with no listener call.
     */
    public void generateVideo(String key, GenerateListener listener) {
        if (TextUtils.isEmpty(key)) {
            return;
        }

        if (designContent == null || designContent.getItemList() == null || designContent.getItemList().isEmpty()) {
            return;
        }

        DesignContentItem designContentItem = designContent.getItemList().get(0);
        if (designContentItem == null) {
            return;
        }

        // The template id comes from the first item's getTypeTemplateID, not from
        // designContent.getTemplateID as used by loadTemplates.
        long templateId = designContentItem.getTypeTemplateID();
        // Works on templateConfig.clone(), so the preload and the later submit both read this copy
        // even if setDesignContent replaces the shared configuration in the meantime.
        VideoTemplateConfig config = templateConfig == null ? null : templateConfig.clone();
        if (config == null) {
            return;
        }
        // Preload callbacks are forwarded as generation progress, starting at 0. Only a successful
        // preload leads to submitGenerateTask, so generation is requested only after the combined
        // upload result is a success.
        preload(key, templateId, config, new PreloadListener() {
            @Override
            public void onPreloadStarted(long templateId, String key) {
                if (listener != null) {
                    listener.onGenerateProgress(templateId, key, 0);
                }
            }

            @Override
            public void onPreloadProgress(long templateId, String key, int progress) {
                if (listener != null) {
                    listener.onGenerateProgress(templateId, key, progress);
                }
            }

            @Override
            public void onPreloadFinished(long templateId, String key, boolean isSucceed) {
                if (!isSucceed) {
                    if (listener != null) {
                        listener.onGenerateFinished(templateId, key, false, null);
                    }
                    return;
                }

                submitGenerateTask(key, templateId, config, listener);
            }
        });
    }

    /**
     * Being an inner class, it calls the enclosing rotateAndSave. doInBackground prepares the
     * upload calls off the main thread, and onPostExecute subscribes to them and reports through
     * the PreloadListener.
     */
    class ImagePreloadTask extends AsyncTask<Void, Integer, List<Observable<BaseResponse>>> {
        private String key;
        private VideoTemplateConfig config = null;
        private PreloadListener listener = null;
        private long templateId = 0;

        public ImagePreloadTask(String key, long templateId, VideoTemplateConfig config, PreloadListener listener) {
            this.key = key;
            this.templateId = templateId;
            this.config = config;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List<Observable<BaseResponse>> doInBackground(Void... voids) {
            // Returns an empty list when assets or imageParam is missing or the two differ in
            // size.
            List<Observable<BaseResponse>> apiList = new ArrayList<>();
            if (config == null || config.assets == null || config.imageParam == null || config.assets.size() != config.imageParam.size()) {
                return apiList;
            }

            for (int i = 0; i < config.imageParam.size(); i++) {
                // Only existing local files are uploaded. Null parameters, empty names and names
                // starting with "http" are skipped, since submitGenerateTask sends those by URL.
                String filePath = config.imageParam.get(i) == null ? null : config.imageParam.get(i).fileName;
                if (TextUtils.isEmpty(filePath)
                        || filePath.startsWith("http")
                        || filePath.startsWith("https")) {
                    continue;
                }

                if (!FileUtil.isFileExists(filePath)) {
                    continue;
                }

                String imagePath = config.assets.get(i).p;
                // The rotated copy goes under the draft directory for this key, named by the asset
                // path. If reading, rotating or saving fails, the original file is uploaded
                // instead.
                String imageDstPath = PathUtil.getDraftDir(key) + imagePath;
                String uploadPath = filePath;
                if (rotateAndSave(filePath, imageDstPath)) {
                    uploadPath = imageDstPath;
                }
                // Each upload pairs the asset path with the file actually sent.
                apiList.add(ApiManager.getInstance().uploadTemplate(key, templateId, imagePath, uploadPath));
            }

            return apiList;
        }

        @Override
        protected void onPostExecute(List<Observable<BaseResponse>> apiList) {
            super.onPostExecute(apiList);

            // One-element arrays let the anonymous observer update the counter and the combined
            // result, because captured locals must be effectively final.
            int[] index = new int[1];
            index[0] = 1;

            boolean[] isSucceed = new boolean[1];
            isSucceed[0] = true;
            Observable.d(apiList).subscribe(new BaseApiObserver<BaseResponse>() {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    if (listener != null) {
                        listener.onPreloadFinished(templateId, key, false);
                    }

                    // 清空目录，以便下次重新创建
                    FileUtil.clearDirectory(PathUtil.getDraftDir(key));
                }

                @Override
                public void onSuccess(BaseResponse baseResponse) {
                    int ratio = 100;
                    if (listener != null) {
                        if (apiList.isEmpty() || index[0] > apiList.size()) {
                            ratio = 100;
                        } else {
                            // Progress is index over the number of uploads. With three uploads,
                            // successive responses report 33, 66 and 100; once index passes the
                            // count, it stays at 100.
                            ratio = (int) (1f * index[0] / apiList.size() * 100);
                        }
                        index[0]++;
                        listener.onPreloadProgress(templateId, key, ratio);
                    }

                    // A single null or unsuccessful response makes the whole preload unsuccessful,
                    // though later responses still advance the progress.
                    if (baseResponse == null) {
                        isSucceed[0] = false;
                    } else {
                        isSucceed[0] = isSucceed[0] && baseResponse.isSucceed();
                    }
                }

                @Override
                public void onComplete() {
                    // Reports the combined result, then removes the rotated copies under the draft
                    // directory, whether or not every response succeeded.
                    super.onComplete();
                    if (listener != null) {
                        listener.onPreloadFinished(templateId, key, isSucceed[0]);
                    }

                    FileUtil.clearDirectory(PathUtil.getDraftDir(key));
                }
            });
        }
    }

    /**
     * Replaces the design and discards the old configuration first. A design whose first item
     * yields no configuration therefore leaves templateConfig null, and generateVideo then returns
     * early.
     */
    public void setDesignContent(DesignContent designContent) {
        this.designContent = designContent;
        templateConfig = null;

        if (designContent == null || designContent.getItemList() == null || designContent.getItemList().isEmpty()) {
            return;
        }

        DesignContentItem designContentItem = designContent.getItemList().get(0);
        if (designContentItem == null) {
            return;
        }

        // 解析视频模板配置
        if (designContentItem instanceof DesignTemplateItem) {
            // Gson parses the value of getJsonURL directly as JSON text; it is not fetched. A
            // DesignWorksItem supplies the JSON in videoInfo instead, and other item types leave
            // no configuration.
            String jsonUrl = designContentItem.getJsonURL();
            if (!TextUtils.isEmpty(jsonUrl)) {
                templateConfig = new Gson().fromJson(jsonUrl, VideoTemplateConfig.class);
            }
        } else if (designContentItem instanceof DesignWorksItem) {
            DesignWorksItem designWorksItem = (DesignWorksItem) designContentItem;
            if (designWorksItem.videoInfo != null) {
                templateConfig = new Gson().fromJson(designWorksItem.videoInfo, VideoTemplateConfig.class);
            }
        }

        if (templateConfig == null || templateConfig.assets == null) {
            return;
        }

        // 初始化图片
        if (templateConfig.imageParam == null) {
            // When imageParam is absent, it is filled with one null per asset so its size equals
            // assets.size(), the pairing that submitGenerateTask and ImagePreloadTask check before
            // using any image. Both skip the null entries.
            templateConfig.imageParam = new ArrayList<>();
            for (int i = 0; i < templateConfig.assets.size(); i++) {
                templateConfig.imageParam.add(null);
            }
        }
    }
}
