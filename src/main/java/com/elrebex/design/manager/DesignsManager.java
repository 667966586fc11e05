/*
 * Handles the files, uploads and fonts behind saved designs. Uploads post a multipart form to the
 * login-required save service and dismiss the progress indicator on either outcome.
 * synchronizeSaveFailedDesign retries a failed save by zipping its stored folder, and on success
 * moves that folder to the local folder named by the returned designId and deletes the record.
 * Design folders pass between temp, local and save-failed directories from PathUtil, and the moves
 * that follow a save run on the application's work thread. Font handling downloads the missing
 * .ttf files of text elements one after another and hands the canvas JSON back; setFullTypeface
 * applies fonts found on disk.
 */
package com.elrebex.design.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.api.Api;
import com.elrebex.design.api.ApiDownloadListener;
import com.elrebex.design.api.RequestHelper;
import com.elrebex.design.db.DesignSaveFailedModel;
import com.elrebex.design.edit.CanvasEditElement;
import com.elrebex.design.edit.CanvasEditElementGroup;
import com.elrebex.design.edit.CanvasEditStage;
import com.elrebex.design.edit.CanvasEditTextElement;
import com.elrebex.design.edit.model.CanvasContent;
import com.elrebex.design.edit.model.CanvasModel;
import com.elrebex.design.edit.model.CanvasTextContent;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.SaveDesignResultModel;
import com.elrebex.design.util.DateTimeUtil;
import com.elrebex.design.util.DownloadUtils;
import com.elrebex.design.util.FileUtil;
import com.elrebex.design.util.PathUtil;
import com.elrebex.design.util.ProgressUtils;
import com.elrebex.design.util.ToastUtil;
import com.elrebex.design.util.ZipUtil;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.litepal.LitePal;

import retrofit2.Call;
import retrofit2.Response;

public class DesignsManager {
    private static final String TAG = "DesignsManager";

    /**
     * 上传设计
     * @param context
     * @param filePath 上传文件路径
     * @param width   宽
     * @param height  高
     * @param title  标题
     * @param designId  设计ID
     * @param templateId  模板ID
     * @param callback
     */
    public static void uploadDesigns(Context context, String filePath, int width, int height, String title,long designId, long templateId , RequestHelper.Callback callback){
        // A missing file ends the call at once with a toast and dismissed progress; the callback
        // receives neither onResponse nor onFailure in that case.
        File uploadFile = new File(filePath);
        if (!uploadFile.exists()) {
            ToastUtil.showShort("上传失败，文件不存在");
            ProgressUtils.dismissProgress(context);
            return;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "desgins", RequestBody.create(MultipartBody.FORM, uploadFile))
                .addFormDataPart("title", title)
                .addFormDataPart("width", width+"")
                .addFormDataPart("height", height+"");

        // A zero id is treated as absent and its field is omitted; for example designId 0 with
        // templateId 12 adds only templateId=12 to the form.
        if (designId != 0) {
            builder.addFormDataPart("designId", designId + "");
        }

        if (templateId != 0) {
            builder.addFormDataPart("templateId", templateId+"");
        }

        //构建请求数据
        MultipartBody multipartBody = builder.build();
        Call<BaseResponse<SaveDesignResultModel>> call = Api.getInstance().getNeedLoginService().saveDesign(multipartBody);
        // This wrapper dismisses progress before forwarding, so the caller's callback runs after
        // the indicator is gone; a null callback is allowed.
        RequestHelper.request(call, new RequestHelper.Callback() {
            @Override
            public void onResponse(Call call, Response response, Object body) {
                ToastUtil.showShort("上传成功");
                ProgressUtils.dismissProgress(context);
                if (callback != null) {
                    callback.onResponse(call, response, body);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                ToastUtil.showShort("上传失败");
                // The upload file is deleted on failure, so another upload needs the file rebuilt
                // at filePath; the success path keeps it.
                uploadFile.delete();
                ProgressUtils.dismissProgress(context);

                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * 移动制作的文件到指定的目标文件夹
     * 把之前存放在temp文件夹下的文件移动到新建的项目文件夹下
     * @param targetPath
     */
    public static void moveToLocalDesignFolder(String targetPath, long designId){
        // The move runs on the work thread, so it may finish after this method returns and the new
        // folder may not exist yet when the caller continues.
        DesignApplication.getInstance().executeRunnableOnWorkThread(()->{
            // targetPath is resolved under the temp design directory by PathUtil, and the
            // destination is the local design folder named by designId.
            String sourcePath = PathUtil.getTempDesignPath(targetPath);
            File sourceFile = new File(sourcePath);
            String newPath = PathUtil.getLocalDesignPath(designId + "");
            //移动文件夹
            if (sourceFile.renameTo(new File(newPath))) {
                //删除源文件夹
                sourceFile.delete();
            }
        });
    }

    /**
     * 把之前存放在temp文件夹下的文件移动到存储保存失败文件夹下
     * @param targetPath
     * @param pathName
     */
    public static void moveToSaveFiledDesignFolder(String targetPath, String pathName){
        // Unlike the local move, this one goes through FileUtil.moveDirectory, which can throw; an
        // IOException counts as a failed move.
        DesignApplication.getInstance().executeRunnableOnWorkThread(()->{
            String sourcePath = PathUtil.getTempDesignPath(targetPath);
            File sourceFile = new File(sourcePath);
            String newPath = PathUtil.getSaveFailedDesignPath(pathName + "");

            boolean moveDir;
            //移动文件夹
            try {
                moveDir = FileUtil.moveDirectory(sourceFile.getPath(), newPath);
            } catch (IOException e) {
                e.printStackTrace();
                moveDir = false;
            }
            //删除源文件夹
            if (!moveDir) {
                sourceFile.delete();
            }
        });
    }

    /**
     * 从服务器上获取设计的数据Json
     * @param url
     * @param callback
     */
    public static void getDesignDataJson(String url, DownloadUtils.OnDownloadStringListener callback){
        // Pass-through; the listener receives a success flag and the downloaded text, the form
        // downloadTypefacesByJsonUrl relies on.
        DownloadUtils.downloadString(url, callback);
    }

    /**
     * 通过文件数据下载字体
     * @param canvasModel
     * @param callback
     */
    public static void downloadTypefacesByCanvasModel(CanvasModel canvasModel, DownloadTypefaceListCallback callback){
        // A null model reports failure with empty data, while a model without contents reports
        // success with its JSON because there is nothing to fetch.
        if (canvasModel == null) {
            callback.onDownloadTypefaceCallback(false, "");
            return;
        }

        // canvasModel.data is dereferenced without a check, so a non-null model must carry a data
        // object.
        List<CanvasContent> canvasContentList = canvasModel.data.contents;
        List<BaseDownloadTask> tasks = new ArrayList<>();
        // The JSON is serialized once, before any download, so every callback hands back the same
        // snapshot of the model.
        String fileData = new Gson().toJson(canvasModel);
        if (canvasContentList == null) {
            callback.onDownloadTypefaceCallback(true, fileData);
            return;
        }

        List<String> urlList = new ArrayList<>();
        for (CanvasContent canvasContent : canvasContentList) {
            // Only entries typed "text" are inspected, and each is cast to CanvasTextContent, so a
            // text-typed entry must have been parsed as that class.
            if("text".equals(canvasContent.type)){
                String textTypeface = ((CanvasTextContent) canvasContent).textTypeface;

                // Fonts already on disk are skipped; checkTypefaceExist appends .ttf itself, so
                // both "abc" and "abc.ttf" look for abc.ttf.
                if (TextUtils.isEmpty(textTypeface) || checkTypefaceExist(textTypeface)) {
                    continue;
                }

                if (!textTypeface.endsWith(".ttf")) {
                    textTypeface += ".ttf";
                }
                // Names containing a slash or backslash are skipped, so the font path is built
                // from one file name in the font directory.
                if (!isTypefaceFileName(textTypeface)) {
                    continue;
                }
                String typefaceUrl = "https://typeface-storage.example/common/typeface/" + textTypeface;
                String typefacePath =  PathUtil.getTypefacePath(textTypeface);

                // The same font used by several elements yields one task; three text elements set
                // to abc give one abc.ttf download and tasks.size() of 1 for progress averaging.
                if (urlList.contains(typefaceUrl)) {
                    continue;
                }
                urlList.add(typefaceUrl);

                BaseDownloadTask baseDownloadTask = FileDownloader.getImpl().create(typefaceUrl)
                        .setPath(typefacePath)
                        .setTag(System.currentTimeMillis());
                tasks.add(baseDownloadTask);
            }
        }

        // When every font is present, empty or skipped, no download starts and success is reported
        // at once.
        if (tasks.size() == 0) {
            callback.onDownloadTypefaceCallback(true, fileData);
            return;
        }

        FileDownloadQueueSet queueSet = new FileDownloadQueueSet(new FileDownloadListener() {
            // Per-task byte fractions and the completion count belong to this listener, so each
            // call of the method tracks its own downloads.
            Map<BaseDownloadTask, Float> totalProgress = new HashMap<>();
            private int completeCount = 0;
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Each task's latest fraction replaces its earlier one and the sum is divided by
                // the total task count, so unstarted tasks count as 0: with two tasks, the first
                // last at 0.8 and the second at 0.5, the reported ratio is (0.8 + 0.5) / 2 = 0.65.
                totalProgress.put(task, soFarBytes * 1.0f/totalBytes);

                float downloadFraction = 0;
                for (Map.Entry<BaseDownloadTask, Float> entry : totalProgress.entrySet()) {
                    downloadFraction += entry.getValue();
                }
                downloadFraction = downloadFraction / tasks.size();
                // The size argument is the current task's totalBytes, not a sum over all tasks.
                callback.onDownloadTypefaceProgress(totalBytes, downloadFraction);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                completeCount++;
                // Success is reported once completeCount reaches the task count; with downloads
                // running one after another, that is when the last font finishes.
                if(completeCount >= tasks.size()){
                    callback.onDownloadTypefaceCallback(true, fileData);
                }
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) throws Throwable {
                super.blockComplete(task);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // An error in any task reports failure with the same JSON, and because that task
                // never counts as completed, completeCount stays below the total and success is
                // not reported.
                callback.onDownloadTypefaceCallback(false, fileData);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                Log.w("FileDownloadQueueSet", "warn:" + task);
            }
        });

        // One automatic retry per task and one-at-a-time download in list order are configured
        // before start() launches the queue.
        queueSet.setAutoRetryTimes(1);
        queueSet.downloadSequentially(tasks);
        queueSet.start();
    }

    /**
     * 通过文本数据下载字体
     * @param fileData
     * @param callback
     */
    public static void downloadTypefacesByJsonData(String fileData, DownloadTypefaceListCallback callback){
        // If parsing gives a null model, the callback receives failure with empty data.
        CanvasModel canvasModel = CanvasModel.parseFromJsonString(fileData);
        downloadTypefacesByCanvasModel(canvasModel, callback);
    }

    /**
     * 通过文本数据下载字体
     * @param jsonDataUrl
     * @param callback
     */
    public static void downloadTypefacesByJsonUrl(String jsonDataUrl, DownloadTypefaceListCallback callback){
        // On a failed fetch the listener's second value is forwarded as data; on success the
        // fetched JSON is parsed and searched for missing fonts.
        getDesignDataJson(jsonDataUrl, (result, dataJson) -> {
            if (!result) {
                callback.onDownloadTypefaceCallback(false, dataJson);
            } else {
                downloadTypefacesByJsonData(dataJson, callback);
            }
        });
    }

    public static interface DownloadTypefaceListCallback {
        /**
         * totalSize carries the current task's byte total and downloadRatio the fraction averaged
         * across all tasks.
         */
        void onDownloadTypefaceProgress(float totalSize, float downloadRatio);
        /**
         * data is the canvas JSON, or an empty string when no model was available.
         */
        void onDownloadTypefaceCallback(boolean success, String data);
    }

    /**
     * 下载字体
     * @param typeface
     * @param callback
     * @return
     */
    public static Call downloadTypeface(String typeface, DownloadTypefaceCallback callback){
        // Same .ttf suffix and name check as the batch path, but an invalid name fails at once
        // through the callback and returns null, so callers must handle a null Call.
        if (!typeface.endsWith(".ttf")) {
            typeface += ".ttf";
        }
        if (!isTypefaceFileName(typeface)) {
            callback.onDownloadTypeface(typeface, 0, 0, false, "字体名称无效");
            return null;
        }
        String typefaceUrl = "https://typeface-storage.example/common/typeface/" + typeface;
        String typefacePath = PathUtil.getTypefacePath(typeface);

        String finalTypeface = typeface;
        // A single request whose Call is returned to the caller; the listener base class receives
        // the target font path.
        return Api.getInstance().downloadFile(typefaceUrl, new ApiDownloadListener(typefacePath) {
            @Override
            public void success() {
                // Success adds nothing here; the caller learns of completion through progress
                // calls whose success flag is true.
                super.success();
            }

            @Override
            public void error(String msg) {
                super.error(msg);
                // Errors report ratio 0 and size 0 along with the message.
                callback.onDownloadTypeface(finalTypeface, 0, 0, false, msg);
            }

            @Override
            public void progress(float downloadRatio, long totalSize, boolean success) {
                super.progress(downloadRatio, totalSize, success);

                //进度为1但尚未完成时不回调
                if (downloadRatio == 1f && !success) {
                    return;
                }
                // Progress calls pass totalSize as the callback's size argument and a null
                // message; a ratio of 1 reaches the caller only together with success true.
                callback.onDownloadTypeface(finalTypeface, downloadRatio, totalSize, success, null);
            }
        });
    }

    public static interface DownloadTypefaceCallback {
        void onDownloadTypeface(String typeface, float downloadRatio, float currentSize, boolean success, String msg);
    }

    private static boolean isTypefaceFileName(String typeface) {
        // Callers append .ttf before this check, so a passing name contains no path separator and
        // names a single file in the font directory.
        return !typeface.contains("/") && !typeface.contains("\\")
                && !".".equals(typeface) && !"..".equals(typeface);
    }

    /**
     * Shared by the batch download, the need-download check and setFullTypeface; it appends .ttf
     * the same way the downloads do, so all of them look at the same file.
     */
    public static boolean checkTypefaceExist(String typeface){
        if (!typeface.endsWith(".ttf")) {
            typeface += ".ttf";
        }
        String typefacePath = PathUtil.getTypefacePath(typeface);

        File file = new File(typefacePath);
        return file.exists();
    }

    /**
     * 检查是否需要下载字体
     * @param dataJson
     * @return
     */
    public static boolean checkNeedDownloadDownloadTypeface(String dataJson){
        // Parses and delegates; JSON that yields a null model counts as needing no download.
        CanvasModel canvasModel = CanvasModel.parseFromJsonString(dataJson);
        return checkNeedDownloadDownloadTypeface(canvasModel);
    }

    /**
     * 检查是否需要下载字体
     * @param canvasModel
     * @return
     */
    public static boolean checkNeedDownloadDownloadTypeface(CanvasModel canvasModel){
        // Returns true at the first text element whose font file is missing; contents [text abc,
        // text xyz] with only abc.ttf on disk return true on reaching xyz.
        if (canvasModel == null) {
            return false;
        }
        List<CanvasContent> canvasContentList = canvasModel.data.contents;
        if (canvasContentList == null) {
            return false;
        }

        for (CanvasContent canvasContent : canvasContentList) {
            if("text".equals(canvasContent.type)){
                String textTypeface = ((CanvasTextContent) canvasContent).textTypeface;
                if(TextUtils.isEmpty(textTypeface)){
                    continue;
                }
                if (!checkTypefaceExist(textTypeface)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 把指定的文件移动到temp设计目录下
     * @param sourcePath
     * @param newPathName
     * @return
     */
    public static boolean moveFileToTempDesignFolder(String sourcePath, String newPathName){
        // Runs on the caller's thread and returns renameTo's result; on false the source is not
        // moved.
        File sourceFile = new File(sourcePath);
        String newPath = PathUtil.getTempDesignPath(newPathName);
        return sourceFile.renameTo(new File(newPath));
    }

    /**
     * 拷贝文件夹到temp文件夹
     * @param sourcePath
     * @param newPathName
     * @return
     */
    public static boolean copyFileToTempDesignFolder(String sourcePath, String newPathName){
        // Copies rather than moves, so the source stays in place; an IOException is logged and
        // returned as false.
        String newPath = PathUtil.getTempDesignPath(newPathName);
        try {
            return FileUtil.copyDirectory(sourcePath, newPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void deleteSaveFailedHistory(String pathName){
        // Deletes the database rows matching pathName, using the class's simple name as the table
        // name, then the matching save-failed folder, so the record and its files go together.
        LitePal.deleteAll(DesignSaveFailedModel.class.getSimpleName(), "pathName=?", pathName);
        String pathNameDir = PathUtil.getSaveFailedDesignPath(pathName);
        FileUtil.deleteDirOrFile(pathNameDir);
    }

    /**
     * 创建设计的默认标题
     * @return
     */
    public static String createDesignDefaultTitle(){
        // The title is a fixed prefix followed by today's date as DateTimeUtil formats it.
        return "设计稿-" + DateTimeUtil.getFormatDay(DateTimeUtil.getCurrDate());
    }

    /**
     * 同步保存失败的设计
     * @param context
     * @param designSaveFailedModel
     * @return
     */
    public static Call<BaseResponse<SaveDesignResultModel>> synchronizeSaveFailedDesign(Context context, DesignSaveFailedModel designSaveFailedModel, RequestHelper.Callback callback) {
        // pathName keys both the save-failed folder and the temporary zip, so each failed design
        // gets its own archive.
        String pathName = designSaveFailedModel.getPathName();
        //之前保存失败的文件路径
        String filePath = PathUtil.getSaveFailedDesignPath(pathName);
        //压缩文件的路径
        String zipPath = PathUtil.getEditDesignTempZipPath(pathName);
        try {
            // If zipping fails, a toast shows and null is returned, and neither callback method
            // runs.
            ZipUtil.zipDirectoryContent(filePath, zipPath, true);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showShort("压缩文件失败");
            return null;
        }
        // Same form as uploadDesigns, filled from the stored record, with designId and templateId
        // again omitted when 0.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "desgins", RequestBody.create(MultipartBody.FORM, new File(zipPath)))
                .addFormDataPart("title", designSaveFailedModel.getTitle())
                .addFormDataPart("width", designSaveFailedModel.getItemViewWidth()+"")
                .addFormDataPart("height", designSaveFailedModel.getItemViewHeight()+"");

        if (designSaveFailedModel.getDesignId() != 0) {
            builder.addFormDataPart("designId", designSaveFailedModel.getDesignId() + "");
        }

        if (designSaveFailedModel.getTemplateId() != 0) {
            builder.addFormDataPart("templateId", designSaveFailedModel.getTemplateId()+"");
        }

        //构建请求数据
        MultipartBody multipartBody = builder.build();
        Call<BaseResponse<SaveDesignResultModel>> call = Api.getInstance().getNeedLoginService().saveDesign(multipartBody);
        RequestHelper.request(call, new RequestHelper.Callback() {
            @Override
            public void onResponse(Call call, Response response, Object body) {
                // The body is cast to SaveDesignResultModel, and its designId names the local
                // folder the design moves to.
                long designId = ((SaveDesignResultModel) body).getDesignId();

                //删除压缩文件夹
                FileUtil.deleteDirOrFile(zipPath);
                // The zip is deleted at once, but the folder rename is queued on the work thread,
                // so it may still be pending when the callback and the record deletion run.
                DesignApplication.getInstance().executeRunnableOnWorkThread(() -> new File(filePath).renameTo(new File(PathUtil.getLocalDesignPath(designId + ""))));

                callback.onResponse(call, response, body);

                designSaveFailedModel.delete();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Only the failure path dismisses progress here; on success this method leaves the
                // indicator alone.
                ProgressUtils.dismissProgress(context);
                // The zip is removed on failure as well, while the save-failed folder and its
                // record stay in place.
                FileUtil.deleteDirOrFile(zipPath);

                callback.onFailure(call, t);
            }
        });

        // Returns the upload's Call, or null only when zipping failed.
        return call;
    }

    /**
     * 设置全部字体
     * @param canvasEditStage
     */
    public static void setFullTypeface(CanvasEditStage canvasEditStage) {
        // Walks the top-level elements and one level of group members; a text element gets
        // setTextTypeface only when its font name is set and the file exists, and others keep
        // their current font.
        List<CanvasEditElement> canvasEditElementList = canvasEditStage.getEditElemList();

        for (CanvasEditElement editElement : canvasEditElementList) {
            if (editElement instanceof CanvasEditTextElement) {
                CanvasEditTextElement canvasEditTextElement = (CanvasEditTextElement)editElement;
                // A text element's content is cast to CanvasTextContent, so each text element must
                // hold that content type.
                CanvasTextContent canvasTextContent = (CanvasTextContent)canvasEditTextElement.getContentData();

                if (!TextUtils.isEmpty(canvasTextContent.textTypeface) && DesignsManager.checkTypefaceExist(canvasTextContent.textTypeface)){
                    canvasEditTextElement.setTextTypeface(canvasTextContent.textTypeface, true, false);
                }

            } else if (editElement instanceof CanvasEditElementGroup) {
                List<CanvasEditElementGroup.GroupMemberInfo> groupMemberList = ((CanvasEditElementGroup)editElement).getGroupMemberList();
                for (CanvasEditElementGroup.GroupMemberInfo groupMemberInfo : groupMemberList) {
                    // Members that are not text elements, nested groups included, are skipped, so
                    // text inside a group within a group is not updated.
                    if (!(groupMemberInfo.memberElem instanceof CanvasEditTextElement)) {
                        continue;
                    }

                    CanvasEditTextElement editTextElement = (CanvasEditTextElement)groupMemberInfo.memberElem;
                    CanvasTextContent canvasTextContent = (CanvasTextContent)editTextElement.getContentData();

                    if (!TextUtils.isEmpty(canvasTextContent.textTypeface) && DesignsManager.checkTypefaceExist(canvasTextContent.textTypeface)){
                        editTextElement.setTextTypeface(canvasTextContent.textTypeface, true, false);
                    }
                }
            }
        }
    }
}
