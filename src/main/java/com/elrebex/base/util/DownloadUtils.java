/*
 * Downloads files to local paths through the FileDownloader library and fetches text bodies over
 * OkHttp, reporting back through two callback interfaces. A static initializer creates one shared
 * OkHttpClient and sets up FileDownloader before any method here runs. downloadAll queues several
 * tasks under one listener that counts finishes and folds them into a single completion.
 * downloadFile reports one task's byte progress, and fetchJson hands the body back on the UI
 * thread. A second set of interfaces and methods forwards to these under other names, so either
 * callback style reaches the same code.
 */
package com.elrebex.base.util;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.WorkerThread;

import com.elrebex.base.BaseApplication;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.umcrash.UMCrash;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadUtils {
    private static final String logTag = "k";

    /**
     * One client serves every fetchJson call, so requests share its connection pool and threads.
     */
    private static OkHttpClient httpClient;
    
    static {
        httpClient = new OkHttpClient();
        // FileDownloader needs the application context before its first task; nothing else sets
        // it up.
        FileDownloader.setup(BaseApplication.getDefaultApplication());
    }

    /**
     * Downloads urlList[i] to pathList[i] for each i, all in parallel, and reports one combined
     * result; the two lists are paired by index. Null lists or lists of different sizes return at
     * once without calling the callback.
     */
    public static void downloadAll(List<String> urlList, List<String> pathList, final DownloadCallback callback) {
        if (null == urlList || null == pathList) {
            return;
        }

        if (urlList.size() != pathList.size()) {
            return;
        }

        final List<BaseDownloadTask> tasks = new ArrayList<>();
        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            String path = pathList.get(i);

            BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(path);
            tasks.add(task);
        }
        
        // With empty lists total is 0 and no task is queued, so the listener has nothing to report
        // and the callback is never called.
        final int total = tasks.size();

        FileDownloadQueueSet queueTarget = new FileDownloadQueueSet(new FileDownloadListener() {
            // Listener state is shared by every task in the queue: failed remembers any error, and
            // count tallies tasks that ended either way.
            private boolean failed = false;
            private int count = 0;

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                // Only finished tasks are counted, not bytes, so progress moves in steps of
                // 1/total: with 4 tasks the first three completions report 0.25, 0.5 and 0.75, and
                // the fourth calls onComplete instead.
                count += 1;

                if (count >= total) {
                    if (null != callback) {
                        // Whichever task ends last triggers onComplete, and it reports false if
                        // any earlier task errored.
                        callback.onComplete(!failed);
                    }
                } else {
                    if (null != callback) {
                        callback.onProgress(((float) count) / ((float) total));
                    }
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // An error counts toward the total like a completion but reports no progress; if
                // it is the last task to end, the result is false.
                failed = true;
                count += 1;
                if (count >= total) {
                    if (null != callback) {
                        callback.onComplete(false);
                    }
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        });
        // Per-task byte progress is turned off, since the listener tracks only how many tasks have
        // ended.
        queueTarget.disableCallbackProgressTimes();
        // downloadTogether runs the tasks in parallel; start then launches them all with the
        // shared listener.
        queueTarget.downloadTogether(tasks);
        queueTarget.start();
    }

    /**
     * Downloads one file; an empty url or path returns without calling the callback. Progress is
     * soFarBytes divided by totalBytes, so 512 of 2048 bytes reports 0.25.
     */
    public static void downloadFile(String url, String path, DownloadCallback callback) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            return;
        }

        BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(path);
        task.setListener(new FileDownloadListener() {

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (null != callback) {
                    callback.onProgress(soFarBytes / ((float) totalBytes));
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (null != callback) {
                    callback.onComplete(true);
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (null != callback) {
                    callback.onComplete(false);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        });
        task.start();
    }
    
    /**
     * Fetches the body of url as a string with a GET request. A null url calls onResult(false, "")
     * at once on the calling thread; every other outcome is delivered through the application's
     * UI-thread runner.
     */
    public static void fetchJson(final String url, final JsonCallback callback) {
        if (null == url) {
            if(null != callback){
                callback.onResult(false, "");
            }
            return;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        Request request = builder.build();
        
        // enqueue runs the request on OkHttp's own threads, so this method returns before any
        // result arrives.
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback(){
            @Override
            public void onFailure(Call call, IOException e) {
                if(null != callback){
                    BaseApplication.getDefaultApplication().executeRunnableOnUiThread(() -> callback.onResult(false, ""));
                }

                // Besides the callback, a failure is logged to the crash reporter together with
                // the url.
                String msg = "下载json失败:" + url;
                UMCrash.generateCustomLog(e, msg);
                Log.e(logTag, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's background thread before switching threads. Only a
                // successful status counts as success.
                if (!response.isSuccessful()) {
                    response.close();
                    if(null != callback){
                        BaseApplication.getDefaultApplication().executeRunnableOnUiThread(() -> callback.onResult(false, ""));
                    }
                    return;
                }
                String json;
                try {
                    json = response.body().string();
                } catch (IOException e) {
                    // A body read error takes the same path as a network failure, so the callback
                    // sees false and the error is logged.
                    onFailure(call, e);
                    return;
                }
                if(null != callback){
                    BaseApplication.getDefaultApplication().executeRunnableOnUiThread(() -> callback.onResult(true, json));
                }
            }
        });
    }

    public static interface JsonCallback{
        /**
         * 获取到json回调
         * @param success 是否成功
         * @param json json
         */
        void onResult(boolean success, String json);
    }

    public interface DownloadCallback {
        /**
         * 下载进度改变
         *
         * @param downloadPercent 下载百分比
         */
        void onProgress(float downloadPercent);

        /**
         * 下载完成
         *
         * @param success 是否成功
         */
        void onComplete(boolean success);
    }

    /**
     * 使用HttpURLConnection获取 Content-Length
     * @return Content-Length
     */
    @WorkerThread
    public static int getContentLength2(String fileUrl) {
        // Opens a connection and returns the server's Content-Length for the URL. A malformed URL
        // or an IOException returns 0, while a server that sends no length gives
        // HttpURLConnection's -1. The network request happens on the calling thread, so this must
        // not run on the main thread.
        URL url = null;
        try {
            url = new URL(fileUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (url == null) {
            return 0;
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection)url.openConnection();
            return con.getContentLength();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                // disconnect runs on every path once the connection is open, including the return
                // inside the try.
                con.disconnect();
            }
        }
        return 0;
    }

    // The names base's callers use. Their callbacks are the ones above under other method names.

    public interface OnDownloadCallback extends DownloadCallback {
        /**
         * Implementers write only onDownloadProgress and onDownloadFinish; the default methods
         * below route DownloadCallback's calls to them, so an instance can go straight to
         * downloadFile or downloadAll.
         */
        void onDownloadProgress(float progress);

        void onDownloadFinish(boolean success);

        @Override
        default void onProgress(float downloadPercent) {
            onDownloadProgress(downloadPercent);
        }

        @Override
        default void onComplete(boolean success) {
            onDownloadFinish(success);
        }
    }

    public interface OnDownloadStringListener extends JsonCallback {
        /**
         * The default onResult forwards here, so fetchJson delivers to this listener with the same
         * null-url and UI-thread rules.
         */
        void onDownloadComplete(boolean success, String string);

        @Override
        default void onResult(boolean success, String json) {
            onDownloadComplete(success, json);
        }
    }

    public static void downloadSingleFile(String url, String path, OnDownloadCallback callback) {
        downloadFile(url, path, callback);
    }

    public static void downloadMultiFiles(List<String> urlList, List<String> pathList, OnDownloadCallback callback) {
        downloadAll(urlList, pathList, callback);
    }

    public static void downloadString(String url, OnDownloadStringListener listener) {
        fetchJson(url, listener);
    }

    @WorkerThread
    public static int getFileSize(String fileUrl) {
        return getContentLength2(fileUrl);
    }
}
