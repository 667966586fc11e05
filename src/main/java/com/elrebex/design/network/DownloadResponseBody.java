/*
 * Downloads a response body to the file at filePath and reports its progress to overridable hooks
 * on the main thread. As a Retrofit callback, onResponse copies the body to disk on a worker
 * thread. As a ResponseBody wrapping the body given by setResponseBody, it counts bytes as they
 * are read from source() and posts progress. Worker code never calls the hooks itself: it stores
 * errorMessage, progress, totalLength or saved in fields and posts a message whose code the
 * main-looper handler maps to a hook. setResponseBody must come before contentLength, contentType
 * or source.
 */
package com.elrebex.design.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadResponseBody extends ResponseBody implements Callback<ResponseBody> {

    private ResponseBody responseBody;
    private BufferedSource bufferedSource;
    private String filePath;
    private Call<ResponseBody> call;

    private String errorMessage;
    private float progress;
    private long totalLength;
    private boolean saved;

    /**
     * Codes are 0 start, 1 success, 2 error, 3 progress and 4 finished. The fields are read when
     * the message is handled, so a progress message shows the latest values rather than those at
     * the time it was sent.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Log.i("ApiDownload", "start");
                    onStart();
                    break;
                case 1:
                    Log.i("ApiDownload", "success");
                    onSuccess();
                    break;
                case 2:
                    Log.e("ApiDownload", "" + errorMessage);
                    onError(errorMessage);
                    break;
                case 3:
                    Log.i("ApiDownload", "progress=" + progress + ",length=" + totalLength);
                    onProgress(progress, totalLength, saved);
                    break;
                case 4:
                    Log.i("ApiDownload", "end");
                    onFinished();
                    break;
            }
        }
    };

    public DownloadResponseBody(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 实现对ResponseBody中的流的处理
     */
    private Source wrapProgress(Source source) {
        Source forwardingSource = new ForwardingSource(source) {
            // Kept per forwarding source, and source() builds the wrapper only once, so the count
            // starts from zero a single time.
            long bytesRead = 0L;
            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytes = super.read(sink, byteCount);
                // A read of -1 marks end of stream and adds nothing, so the last progress message
                // repeats the final fraction.
                bytesRead += (bytes != -1) ? bytes : 0;
                // Example: with a content length of 1000, reads of 400 and 600 bytes give progress
                // 0.4 and then 1.0.
                progress = bytesRead * 1.0F / responseBody.contentLength();
                totalLength = responseBody.contentLength();
                // Stays false while streaming; only onResponse sets it to true after the file is
                // written.
                saved = false;
                handler.sendEmptyMessage(3);
                return bytes;
            }
        };
        return forwardingSource;
    }

    /**
     * 将下载的对象存到本地
     */
    private boolean writeBodyToFile(ResponseBody body) {
        try {
            File file = new File(filePath);

            // 创建父目录
            File parentFile = file.getParentFile();
            if (null != parentFile && !parentFile.exists()) {
                // A failed mkdirs is only logged; opening the FileOutputStream then fails with an
                // IOException and the method returns false.
                boolean mkdirs = parentFile.mkdirs();
                if (mkdirs) {
                    Log.d("ApiDownload", "writeResponseBodyToDisk: 创建文件夹成功： " + parentFile.getName());
                } else {
                    Log.d("ApiDownload", "writeResponseBodyToDisk: 创建文件夹失败： " + parentFile.getName());
                }
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] buffer = new byte[4096];

                body.contentLength();

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(buffer);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(buffer, 0, read);
                }

                // true is returned only after the whole stream is copied and flushed. An
                // IOException from either close in the finally block replaces that result, and the
                // outer catch returns false.
                outputStream.flush();

                return true;
            } catch (IOException e) {
                e.printStackTrace();

                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

            return false;
        }
    }

    public void setResponseBody(ResponseBody responseBody) {
        this.responseBody = responseBody;
    }

    // download call
    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        t.printStackTrace();
        // Only the error message is posted on this path; no finish message follows, so onFinished
        // is not called.
        errorMessage = ApiErrorHandler.getErrorMessage(t);
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        this.call = call;

        // Retrofit calls this on the main thread, so the file is written on a thread of its own.
        // The messages still reach the callbacks through the main-looper handler.
        new Thread() {
            @Override
            public void run() {
                // On success the messages go out in this order: progress with saved true, then
                // success, then finished. An HTTP error or a failed write posts an error instead,
                // and finished is posted in every case.
                if (response.isSuccessful()) {
                    boolean hasResource = writeBodyToFile(response.body());
                    if (hasResource) {
                        saved = true;
                        handler.sendEmptyMessage(3);
                        handler.sendEmptyMessage(1);
                    } else {
                        errorMessage = "保存失败";
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    errorMessage = "下载失败";
                    handler.sendEmptyMessage(2);
                }
                handler.sendEmptyMessage(4);
            }
        }.start();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public BufferedSource source() {
        try {
            // The wrapper is built once, so repeated calls share one stream and one byte count,
            // and the start message is posted only on the first call.
            if (bufferedSource == null) {
                handler.sendEmptyMessage(0);
                bufferedSource = Okio.buffer(wrapProgress(responseBody.source()));
            }
            return bufferedSource;
        } catch (Exception e) {
            // If the wrapper cannot be built, for example with no body set, the error is posted
            // and null is returned.
            errorMessage = ApiErrorHandler.getErrorMessage(e);
            handler.sendEmptyMessage(2);
        }

        return bufferedSource;
    }

    /**
     * 开始下载
     */
    public void onStart() {

    }

    /**
     * 正在下载
     *
     * @param progress    下载进度  0.0 -- 1.0
     * @param totalLength 文件总长度
     * @param saved       是否已经保存完成
     */
    public void onProgress(float progress, long totalLength, boolean saved) {

    }

    /**
     * 下载完毕
     */
    public void onFinished() {

    }

    /**
     * 下载成功
     */
    public void onSuccess() {
    }

    /**
     * 下载失败
     *
     * @param errorMessage 错误信息
     */
    public void onError(String errorMessage) {

    }
}
