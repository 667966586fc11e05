/*
 * Saves a download to mFilePath and reports start, progress, success, error and end to empty hook
 * methods on the main thread. As a Retrofit callback, onResponse writes the body to disk in
 * 4096-byte chunks, posts PROGRESS and then SUCCESS or ERROR, and ends with END; onFailure posts
 * ERROR and END. As a ResponseBody it wraps the body given to setProgressResponseBody, and its
 * source counts the bytes read to post progress. Messages carry only a code: the handler reads
 * mProgress, mLength, mFinish and errorMsg when it runs, so it shows whatever was written last.
 * Subclasses override the hooks.
 */
package com.elrebex.base.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import retrofit2.Call;
import retrofit2.Response;

public class ApiDownloadListener extends ResponseBody implements retrofit2.Callback<ResponseBody> {
    private static final String TAG = "ApiDownload";

    private ResponseBody mResponseBody;

    /**
     * Message codes for mHandler; each one maps to exactly one hook in handleMessage.
     */
    private final int START = 0;
    private final int SUCCESS = 1;
    private final int ERROR = 2;
    private final int PROGRESS = 3;
    private final int END = 4;

    /**
     * Bound to the main looper, so every hook runs on the main thread whichever thread posts the
     * message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START:
                    Log.i(TAG, "start");
                    start();
                    break;
                case SUCCESS:
                    Log.i(TAG, "success");
                    success();
                    break;
                case ERROR:
                    Log.e(TAG, errorMsg+"");
                    error(errorMsg);
                    break;
                case PROGRESS:
                    Log.i(TAG, "progress=" + mProgress + ",length=" + mLength);
                    progress(mProgress, mLength, mFinish);
                    break;
                case END:
                    Log.i(TAG, "end");
                    end();
                    break;
            }
        }
    };

    /**
     * Fraction read so far, totalBytesRead divided by contentLength: 2048 of 8192 bytes gives
     * 0.25.
     */
    private float mProgress;
    private long mLength;
    private BufferedSource mBufferedSource;
    private Call<ResponseBody> mCall;
    private String errorMsg;
    /**
     * False for progress posted while reading, true only for the progress posted after the file
     * was fully written.
     */
    private boolean mFinish;
    private String mFilePath;

    public ApiDownloadListener(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Kept so cancel and isCancel have a call to act on; it is set only once a response
        // arrives.
        mCall = call;
        if (response.isSuccessful()) {
            boolean writeFlag = writeResponseBodyToDisk(response.body());
            if (writeFlag) {
                // Set before posting so the PROGRESS message below is handled with the finished
                // flag on.
                mFinish = true;
                //写入完成后再发送一次进度，通知已完成
                mHandler.sendEmptyMessage(PROGRESS);
                mHandler.sendEmptyMessage(SUCCESS);
            } else {
                errorMsg = "保存失败";
                mHandler.sendEmptyMessage(ERROR);
            }
        } else {
            errorMsg = "下载失败";
            mHandler.sendEmptyMessage(ERROR);
        }
        // END follows every outcome of onResponse, after SUCCESS or ERROR, so end is always the
        // last hook.
        mHandler.sendEmptyMessage(END);
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        t.printStackTrace();
        // The message text comes from ApiError; END follows ERROR here as it does in onResponse.
        errorMsg = ApiError.getExceptionMsg(t);
        mHandler.sendEmptyMessage(ERROR);
        mHandler.sendEmptyMessage(END);
    }

    /**
     * 取消下载
     */
    public void cancel() {
        // Before any response mCall is null, so cancel does nothing then.
        if (mCall != null) {
            mCall.cancel();
        }
    }

    /**
     * 判断是否是取消了下载
     */
    public boolean isCancel() {
        // With no stored call, either before a response or after only onFailure ran, this reports
        // cancelled.
        if (mCall == null) {
            return true;
        }
        return mCall.isCanceled();
    }

    /**
     * 将响应数据写入到文件中
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        // Returns true only when the copy reached end of stream and the flush succeeded; an
        // IOException while copying returns false from the inner catch, and one thrown while
        // closing the streams replaces even a true result and falls to the outer catch, which also
        // returns false.
        try {
            File futureStudioIconFile = new File(mFilePath);

            // 判断文件夹是否存在
            File destDir = futureStudioIconFile.getParentFile();
            if (destDir != null) {
                if (!destDir.exists()) {
                    // A failed mkdirs is only logged; opening the FileOutputStream below then
                    // fails and the method returns false.
                    if (destDir.mkdirs()) {
                        Log.d(TAG, "writeResponseBodyToDisk: 创建文件夹成功： " + destDir.getName());
                    } else {
                        Log.d(TAG, "writeResponseBodyToDisk: 创建文件夹失败： " + destDir.getName());
                    }
                }
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                body.contentLength();

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                // read gives -1 at end of stream; otherwise exactly the number of bytes read, at
                // most 4096, is written.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);
                }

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
        }
        return false;
    }

    /**
     * 设置被包装的ResponseBody
     */
    public void setProgressResponseBody(ResponseBody responseBody) {
        // Must be set before contentType, contentLength or source, which all delegate to this
        // body.
        this.mResponseBody = responseBody;
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapper is built once: START is posted only on this first call and later calls
        // return the same source. If building fails, ERROR is posted without END and null is
        // returned.
        if (mBufferedSource == null) {
            try {
                mHandler.sendEmptyMessage(START);
                mBufferedSource = Okio.buffer(source(mResponseBody.source()));
            } catch (Exception e) {
                errorMsg = ApiError.getExceptionMsg(e);
                mHandler.sendEmptyMessage(ERROR);
            }
        }
        return mBufferedSource;
    }

    /**
     * 获取Source
     */
    private Source source(Source source) {
        return new ForwardingSource(source) {
            // Running count for this one wrapper; the final -1 read adds nothing.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // Recomputed on every read, the last -1 read included: with contentLength 10000,
                // after reads of 4096 and 4096 bytes it is 0.8192.
                mProgress = (1.0f * totalBytesRead) / mResponseBody.contentLength();
                mLength = mResponseBody.contentLength();
                mFinish = false;
                // One PROGRESS message per read, with mFinish cleared so listeners see the
                // download as unfinished.
                mHandler.sendEmptyMessage(PROGRESS);
                return bytesRead;
            }
        };
    }

    //以下方法在主线程
    public void start() {
    }

    /**
     * p is the fraction read, l the total length, d true only for the final report after the file
     * is written.
     */
    public void progress(float p, long l, boolean d) {
    }

    public void end() {
    }

    public void success() {
    }

    public void error(String errorMsg) {
    }
}
