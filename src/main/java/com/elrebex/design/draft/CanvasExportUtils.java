/*
 * Prepares canvas models for export and saves finished designs to device storage. Font handling
 * walks the model's content tree, where "text" items carry a typeface name and "group" items nest
 * further members, and checks each name against a .ttf file under the resource path. Missing files
 * are queued as parallel downloads whose progress and completion reach an ExportCallback together
 * with the model serialized as JSON. The save methods first require storage permission, then
 * download images or videos into the album or movies directory, watermark loaded images according
 * to VIP and purchase state, and report the result by toast. reloadMissingFonts reapplies
 * typefaces to live editor elements once their files exist.
 */
package com.elrebex.design.draft;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.CanvasEditElementGroup;
import com.elrebex.design.edit.CanvasEditElementText;
import com.elrebex.design.edit.EditElement;
import com.elrebex.design.edit.model.CanvasContent;
import com.elrebex.design.edit.model.CanvasGroupContent;
import com.elrebex.design.edit.model.CanvasModel;
import com.elrebex.design.edit.model.CanvasTextContent;
import com.elrebex.design.model.DesignContent;
import com.elrebex.design.model.DesignContentItem;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.DownloadResponseBody;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.BitmapUtils;
import com.elrebex.design.util.DownloadUtils;
import com.elrebex.design.util.LoadingDialogUtil;
import com.elrebex.design.util.PathUtil;
import com.elrebex.design.util.PermissionUtil;
import com.elrebex.design.util.StringUtils;
import com.elrebex.design.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;

public class CanvasExportUtils {

    /**
     * 导出进度回调
     */
    public interface ExportCallback {
        /**
         * 下载进度回调
         *
         * @param totalBytes 当前文件大小
         * @param progress   总下载进度
         */
        void onProgress(float totalBytes, float progress);

        /**
         * 导出完成回调
         *
         * @param isDownloadSuccess 字体文件是否下载成功
         * @param json              画布模型的json
         */
        void onComplete(boolean isDownloadSuccess, String json);
    }

    /**
     * 字体下载回调
     */
    public interface FontDownloadCallback {
        /**
         * Receives every update for one font: error is null during progress and on completion,
         * while on failure progress and totalBytes are 0, completed is false and error holds the
         * message.
         */
        void onFontProgress(String fontName, float progress, float totalBytes, boolean completed, String error);
    }

    /**
     * 检测全部文字是不是都下载了
     *
     * @param canvasModel 画布模型
     * @return 是否包含自定义字体
     */
    public static boolean hasCustomFont(CanvasModel canvasModel) {
        // Returns true as soon as any text, at any group depth, names a typeface whose file is not
        // yet on disk; a null model or a null content list yields false.
        if (null == canvasModel) {
            return false;
        }
        List<CanvasContent> contentList = canvasModel.data.contents;
        if (null == contentList) {
            return false;
        }
        return containsCustomFont(contentList);
    }

    /**
     * 递归检测是否包含自定义字体
     *
     * @param contentList 内容列表
     * @return 是否包含自定义字体
     */
    private static boolean containsCustomFont(List<CanvasContent> contentList) {
        // Depth-first scan: a group recurses into its members and a true from it stops the scan at
        // once; items of other types are skipped, and texts with an empty typeface name count as
        // available.
        for (CanvasContent content : contentList) {
            if ("text".equals(content.type)) {
                CanvasTextContent textContent = (CanvasTextContent) content;
                String typefaceName = textContent.textTypeface;
                if (!TextUtils.isEmpty(typefaceName)) {
                    if (!isFontDownloaded(typefaceName)) {
                        return true;
                    }
                }
            } else if ("group".equals(content.type)) {
                CanvasGroupContent canvasGroupContent = (CanvasGroupContent) content;
                if (containsCustomFont(canvasGroupContent.members)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends every text item found at any depth to out, in tree order, with no filtering by
     * typeface and no de-duplication.
     */
    private static void collectTextContents(List<CanvasContent> contents, List<CanvasTextContent> out) {
        for (CanvasContent content : contents) {
            if ("text".equals(content.type)) {
                out.add((CanvasTextContent) content);
            } else if ("group".equals(content.type)) {
                collectTextContents(((CanvasGroupContent) content).members, out);
            }
        }
    }


    /**
     * Empty names count as downloaded, so texts without a typeface never trigger a download. The
     * .ttf suffix is added when it is missing, so "Sans" and "Sans.ttf" resolve to the same file.
     * Only the file's existence is checked, not its contents.
     */
    public static boolean isFontDownloaded(String fontName) {
        if (TextUtils.isEmpty(fontName)) {
            return true;
        }
        if (!fontName.endsWith(".ttf")) {
            fontName = fontName + ".ttf";
        }
        String savePath = PathUtil.getResourcePath(fontName);
        File file = new File(savePath);
        return file.exists();
    }

    /**
     * Downloads one font to the resource path using the same .ttf naming as isFontDownloaded, and
     * returns the request Call so the caller can cancel it. callback must not be null, because
     * every progress and error event calls it.
     */
    public static Call downloadFont(String fontName, String fontUrl, FontDownloadCallback callback) {
        fontName = fontName.endsWith(".ttf") ? fontName : fontName + ".ttf";
        String savePath = PathUtil.getResourcePath(fontName);
        String finalFontName = fontName;
        Call call = ApiManager.getInstance().downloadImage(fontUrl, new DownloadResponseBody(savePath) {
            @Override
            public void onProgress(float progress, long length, boolean completed) {
                super.onProgress(progress, length, completed);
                // Progress events at 1 that are not yet marked completed are dropped, so a full
                // progress value is forwarded only together with completed set.
                if (progress != 1 || completed) {
                    callback.onFontProgress(finalFontName, progress, length, completed, null);
                }
            }

            @Override
            public void onError(String e) {
                super.onError(e);
                // Failure is reported with zero progress, zero size and the error text.
                callback.onFontProgress(finalFontName, 0, 0, false, e);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
            }
        });
        return call;
    }

    /**
     * 下载自定义字体
     *
     * @param canvasModelDs 画布模型
     * @param callback      回调
     */
    public static List<BaseDownloadTask> downloadCustomFonts(CanvasModel canvasModelDs, ExportCallback callback) {
        // Returns the created tasks so the caller can hold or stop them. The list stays empty when
        // nothing needs downloading, and in that case onComplete has already been called
        // synchronously before the return.
        List<BaseDownloadTask> tasks = new ArrayList<>();
        if (null == canvasModelDs) {
            // A null model reports failure with an empty JSON string.
            callback.onComplete(false, "");
            return tasks;
        }
        final List<CanvasContent> contents = canvasModelDs.data.contents;
        // The model is serialized once, before any download starts, so every onComplete carries
        // the JSON of the model as it was at call time.
        String json = new Gson().toJson(canvasModelDs);
        if (null == contents) {
            callback.onComplete(true, json);
            return tasks;
        }
        List<String> filterList = new ArrayList<>();
        List<CanvasTextContent> textContentList = new ArrayList<>();
        // 转换数据，从group中取出独立的文字
        for (CanvasContent content : contents) {
            // Top-level texts, direct group members and, through collectTextContents, texts in
            // deeper groups all end up in textContentList.
            if ("text".equals(content.type)) {
                CanvasTextContent textContent = (CanvasTextContent) content;
                textContentList.add(textContent);
            } else if ("group".equals(content.type)) {
                CanvasGroupContent groupContent = (CanvasGroupContent) content;
                for (CanvasContent groupMember : groupContent.members) {
                    if ("text".equals(groupMember.type)) {
                        CanvasTextContent textContent = (CanvasTextContent) groupMember;
                        textContentList.add(textContent);
                    } else if ("group".equals(groupMember.type)) {
                        collectTextContents(((CanvasGroupContent) groupMember).members, textContentList);
                    }
                }
            }
        }

        // 下载字体
        for (CanvasTextContent textContent : textContentList) {
            String typefaceName = textContent.textTypeface;
            // Skips texts whose font file already exists, and also texts without a typeface.
            if (isFontDownloaded(typefaceName)) {
                continue;
            }
            typefaceName = typefaceName.endsWith(".ttf") ? typefaceName : typefaceName + ".ttf";
            // The URL is the fixed base plus the file name, so a typeface "Title" maps to
            // Title.ttf on the server and is saved under the same name in the resource path.
            String downloadUrl = "https://cdn.fonts.example/" + typefaceName;
            String savePath = PathUtil.getResourcePath(typefaceName);
            // Several texts that use the same font share one URL; only the first of them adds a
            // task, so each font file is downloaded once.
            if (filterList.contains(downloadUrl)) {
                continue;
            }
            filterList.add(downloadUrl);
            // The tag is only the creation time in milliseconds. Tasks are collected here and
            // started together below.
            BaseDownloadTask task = FileDownloader.getImpl().create(downloadUrl)
                    .setPath(savePath)
                    .setTag(System.currentTimeMillis());
            tasks.add(task);
        }
        // Every font is already present, or no text has a typeface, so success is reported
        // immediately and no listener is created.
        if (tasks.size() == 0) {
            callback.onComplete(true, json);
            return tasks;
        }

        // One listener serves all tasks, and its fields persist across callbacks for the whole
        // queue.
        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(new FileDownloadListener() {
            // Holds the latest fraction for each task; tasks that have not reported yet are absent
            // and so count as 0 in the average.
            Map<BaseDownloadTask, Float> progressMap = new HashMap<>();
            private int finishedCount = 0;
            private boolean errorReported = false;

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                progressMap.put(task, soFarBytes * 1.0f / totalBytes);
                float totalProgress = 0;
                for (Map.Entry<BaseDownloadTask, Float> entry : progressMap.entrySet()) {
                    totalProgress += entry.getValue();
                }
                // Overall progress is the mean over all tasks: with 2 tasks, one at 0.5 and the
                // other not yet reported, this passes 0.25. The first argument is the size of the
                // task that just reported, not a sum over tasks.
                callback.onProgress(totalBytes, totalProgress / tasks.size());
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                finishedCount++;
                // Success is reported only when every task has completed; for example 3 tasks need
                // 3 completed calls.
                if (finishedCount >= tasks.size()) {
                    callback.onComplete(true, json);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // The first task error reports failure right away; later errors are ignored. The
                // failed task is not added to finishedCount.
                if (errorReported) {
                    return;
                }
                errorReported = true;
                callback.onComplete(false, json);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                // Warnings are only logged and count toward neither completion nor error.
                Log.w("FileDownloadQueueSet", "warn:" + task);
            }
        });
        // Each task gets one automatic retry before its error reaches the listener.
        queueSet.setAutoRetryTimes(1);
        // downloadTogether runs the tasks in parallel rather than one after another; nothing
        // downloads until start is called.
        queueSet.downloadTogether(tasks);
        queueSet.start();
        return tasks;
    }

    /**
     * 保存设计内容图片
     *
     * @param context 上下文
     * @param data    设计内容
     */
    public static void saveDesignImages(Activity context, DesignContent data, boolean showLoadingDialog) {
        // A missing context or data returns silently, with no toast and no dialog.
        if (null == context || null == data) {
            return;
        }
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // 先判断是否有权限
        if (PermissionUtil.hasDeniedPermission(permissions)) {
            // When either storage permission is denied, the request is made and this call ends;
            // the save does not resume on its own after the user grants the permission.
            ActivityCompat.requestPermissions(context, permissions, 10160);
            return;
        }
        int designType = data.getDesignType();
        // 图片
        if (1 == designType) {
            // Type 1 saves every item image; a null or empty item list ends the call before the
            // dialog appears.
            if (null == data.getItemList() || data.getItemList().isEmpty()) {
                return;
            }
            if (showLoadingDialog) {
                LoadingDialogUtil.showLoading(context, context.getString(R.string.string_saving), 0);
            }
            // Single-element arrays let the Glide callbacks share and update the counter and the
            // failure flag across all items, since captured locals must be effectively final.
            int[] count = {0};
            boolean[] failed = {false};
            for (DesignContentItem contentItem : data.getItemList()) {
                String suffix = StringUtils.getFileExtension(contentItem.getImageURL());
                // The PNG flag comes from the URL's extension and is passed on to addMarker.
                boolean isPng = TextUtils.equals(suffix, "png");
                Glide.with(context).asBitmap().load(contentItem.getImageURL()).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@androidx.annotation.NonNull Bitmap bitmap, @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                        count[0]++;
                        // Watermark choice: VIP users get none. For other users, a VIP design gets
                        // none once bought, and otherwise the big or the small marker depending on
                        // the app's VIP setting. A non-VIP design always gets the small marker.
                        if (UserCache.getInstance().isVip()) {
                            BitmapUtils.addMarker(context, bitmap, BitmapUtils.Marker.NONE_MARKER, isPng);
                        } else if (data.isVip()) {
                            if (data.isBuy()) {
                                BitmapUtils.addMarker(context, bitmap, BitmapUtils.Marker.NONE_MARKER, isPng);
                            } else {
                                BitmapUtils.addMarker(context, bitmap, AppConfigManager.getInstance().isVipEnabled() ? BitmapUtils.Marker.BIG_MARKER : BitmapUtils.Marker.SMALL_MARKER, isPng);
                            }
                        } else {
                            BitmapUtils.addMarker(context, bitmap, BitmapUtils.Marker.SMALL_MARKER, isPng);
                        }
                        // The dialog closes and the toast shows only after every item has loaded.
                        // Failed loads are counted too.
                        if (count[0] >= data.getItemList().size()) {
                            if (showLoadingDialog) {
                                LoadingDialogUtil.dismissLoading();
                            }
                            if (failed[0]) {
                                ToastUtils.showToastTextWithAppContext("保存失败");
                            } else {
                                ToastUtils.showToastRes(R.string.string_save_success);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(@androidx.annotation.Nullable Drawable errorDrawable) {
                        count[0]++;
                        // Sets the flag that makes whichever callback arrives last, here or in
                        // onResourceReady, show the failure toast.
                        failed[0] = true;
                        if (count[0] >= data.getItemList().size()) {
                            if (showLoadingDialog) {
                                LoadingDialogUtil.dismissLoading();
                            }
                            ToastUtils.showToastTextWithAppContext("保存失败");
                        }
                    }

                    @Override
                    public void onLoadCleared(@androidx.annotation.Nullable Drawable placeholder) {

                    }
                });
            }
        } else if (2 == designType) {
            // 视频
            if (null == data.getItemList() || data.getItemList().isEmpty()) {
                return;
            }
            // Type 2 saves only the first item's video URL into the movies directory through
            // saveMedia, which repeats the permission check.
            DesignContentItem contentItem = data.getItemList().get(0);
            if (null == contentItem || TextUtils.isEmpty(contentItem.getVideoURL())) {
                return;
            }
            saveMedia(context, contentItem.getVideoURL(), true, showLoadingDialog);
        }
    }

    public static void saveImages(Activity activity, List<String> urlList, boolean isVideo, boolean showLoadingDialog) {
        // Downloads all URLs in one batch, each to a new randomly named file: images go to the
        // album directory and videos to the movies directory. Permission handling matches
        // saveDesignImages.
        if (activity == null || urlList == null || urlList.isEmpty()) {
            return;
        }
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // 先判断是否有权限
        if (PermissionUtil.hasDeniedPermission(permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, 10160);
            return;
        }
        String oldSaveDir = PathUtil.getAlbumDir() + File.separator;
        String newSaveDir = oldSaveDir;
        if (isVideo) {
            newSaveDir = PathUtil.getMoviesDir() + File.separator;
        }
        List<String> pathList = new ArrayList<>();
        for (int i = 0; i < urlList.size(); i++) {
            String imageExtension = StringUtils.getFileExtension(urlList.get(i));
            // Extensions that are empty or longer than three characters are replaced: "jpeg"
            // becomes png for images or mp4 for videos, while "jpg" is kept.
            if (TextUtils.isEmpty(imageExtension) || imageExtension.length() > 3) {
                imageExtension = isVideo ? "mp4" : "png";
            }
            // pathList is built index by index, so pathList.get(i) is the target for
            // urlList.get(i).
            pathList.add(newSaveDir + UUID.randomUUID().toString() + "." + imageExtension);
        }
        if (showLoadingDialog) {
            LoadingDialogUtil.showLoading(activity, "正在保存...", 0);
        }
        DownloadUtils.downloadAll(urlList, pathList, new DownloadUtils.DownloadCallback() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onComplete(boolean success) {
                if (success) {
                    // Only on success are the new files handed to the media scanner, so they show
                    // up in gallery apps; a failure gives one toast for the whole batch.
                    MediaScannerConnection.scanFile(DesignApplication.getAppContext(), pathList.toArray(new String[0]),
                            null, null);
                    ToastUtils.showToastTextWithAppContext("保存成功");
                } else {
                    ToastUtils.showToastTextWithAppContext("保存失败");
                }
                if (showLoadingDialog) {
                    LoadingDialogUtil.dismissLoading();
                }
            }
        });
    }

    public static void saveMedia(Activity activity, String url, boolean isDownload, boolean showLoadingDialog) {
        // Saves one URL to a new randomly named file: the album directory when isDownload is
        // false, the movies directory when it is true. isDownload also picks the fallback
        // extension, mp4 or png, by the same three-character rule as saveImages.
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // 先判断是否有权限
        if (PermissionUtil.hasDeniedPermission(permissions)) {
            ActivityCompat.requestPermissions(activity, permissions, 10160);
            return;
        }
        String imageExtension = StringUtils.getFileExtension(url);
        if (TextUtils.isEmpty(imageExtension) || imageExtension.length() > 3) {
            imageExtension = isDownload ? "mp4" : "png";
        }
        // 保存至公共空间
        String savePath = PathUtil.getAlbumDir() + File.separator + UUID.randomUUID().toString() + "." + imageExtension;
        if (isDownload) {
            // The movies path draws a fresh UUID and replaces the album path built above.
            savePath = PathUtil.getMoviesDir() + File.separator + UUID.randomUUID().toString() + "." + imageExtension;
        }
        // Copied into an effectively final local so the callback can pass it to the media scanner.
        String finalSavePath = savePath;
        if (showLoadingDialog) {
            LoadingDialogUtil.showLoading(activity, "正在保存...", 0);
        }
        DownloadUtils.downloadFile(url, savePath, new DownloadUtils.DownloadCallback() {
            @Override
            public void onProgress(float progress) {

            }

            @Override
            public void onComplete(boolean success) {
                if (success) {
                    MediaScannerConnection.scanFile(DesignApplication.getAppContext(), new String[]{finalSavePath},
                            null, null);
                    ToastUtils.showToastTextWithAppContext("保存成功");
                } else {
                    ToastUtils.showToastTextWithAppContext("保存失败");
                }
                if (showLoadingDialog) {
                    LoadingDialogUtil.dismissLoading();
                }
            }
        });
    }

    /**
     * 重新设置字体
     *
     * @param canvas 画布控制器
     */
    public static void reloadMissingFonts(CanvasEditController canvas) {
        // Walks top-level elements and the direct members of each group. For every text element
        // whose typeface file now exists, the typeface is applied again through
        // setTextTypefaceWithNotify; texts whose file is still missing are left as they are.
        for (EditElement editElement : canvas.getElementList()) {
            // 独立元素
            if (editElement instanceof CanvasEditElementText) {
                CanvasEditElementText editText = (CanvasEditElementText) editElement;
                CanvasTextContent textContent = (CanvasTextContent) editText.getContentData();
                if (isFontDownloaded(textContent.textTypeface)) {
                    editText.setTextTypefaceWithNotify(textContent.textTypeface, true, false);
                }
            }
            // Group中的元素
            if (editElement instanceof CanvasEditElementGroup) {
                CanvasEditElementGroup editGroup = (CanvasEditElementGroup) editElement;
                // Only one level of group members is visited here; a group inside a group is not
                // descended into.
                for (CanvasEditElementGroup.GroupMember member : editGroup.getGroupMemberList()) {
                    EditElement subElement = member.element;
                    if (subElement instanceof CanvasEditElementText) {
                        CanvasEditElementText editText = (CanvasEditElementText) subElement;
                        CanvasTextContent textContent = (CanvasTextContent) editText.getContentData();
                        if (isFontDownloaded(textContent.textTypeface)) {
                            editText.setTextTypefaceWithNotify(textContent.textTypeface, true, false);
                        }
                    }
                }
            }
        }
    }
}
