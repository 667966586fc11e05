/*
 * Downloads a response body to a file path and reports its lifecycle on the main thread through
 * overridable callbacks. As a Retrofit callback, onResponse streams the body to disk and then
 * posts progress, success or error, and end messages to a main-looper Handler that calls the
 * matching hook. As a ResponseBody wrapper, source() wraps a body given through
 * setProgressResponseBody in a counting source that updates the shared progress fields and posts a
 * progress message on every read. errorMsg, mProgress, mLength and mFinish are written by the
 * worker side and read by the handler when each message is handled.
 */
package com.elrebex.design.api;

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

/**
 * Subclasses override the empty start, success, progress, error and end methods; all of them run
 * on the main thread.
 */
public class ApiDownloadListener extends ResponseBody implements retrofit2.Callback<ResponseBody> {
  private static final String TAG = "ApiDownload";

  /**
   * Stays null until onResponse runs, so cancel does nothing and isCancel reports true before that
   * point.
   */
  private Call<ResponseBody> mCall;
  // 实际的待包装请求响应对象
  private ResponseBody mResponseBody;
  // 包装完成的BufferedSource
  private BufferedSource mBufferedSource;
  private String errorMsg;
  private String mFilePath;

  private boolean mFinish;
  private float mProgress;
  private long mLength;

  /**
   * The message codes the handler switches on; they must stay distinct.
   */
  private final int START = 0;
  private final int SUCCESS = 1;
  private final int ERROR = 2;
  private final int PROGRESS = 3;
  private final int END = 4;

  /**
   * Reads the shared fields when a message is handled, not when it is sent, so it reports the
   * latest values at that moment.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        case START:
          Log.i(TAG, "start");
          start();
          break;
        case SUCCESS:
          Log.i(TAG, "success");
          success();
          break;
        case ERROR:
          Log.e(TAG, errorMsg);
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

  public void start() {
  }

  public void success() {
  }

  public void progress(final float progress, final long max, boolean finish) {
  }

  public void error(String msg) {
  }

  public void end() {
  }

  /**
   * @param filePath 文件下载到本地的路径
   */
  public ApiDownloadListener(String filePath) {
    // 设置文件下载路径
    mFilePath = filePath;
  }

  /**
   * 取消下载
   */
  public void cancel() {
    if (mCall != null){
      mCall.cancel();
    }
  }

  public boolean isCancel(){
    return mCall == null || mCall.isCanceled();
  }

  /**
   * 设置ResponseBody进行包装
   *
   * @param body 原始的ResponseBody
   */
  public void setProgressResponseBody(ResponseBody body) {
    mResponseBody = body;
  }

  @Override
  public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
    mCall = call;

    // A non-2xx status skips writing the body and reports the failure text through the ERROR
    // message.
    if (response.isSuccessful()) {
      if (writeResponseBodyToDisk(response.body())) {
        mFinish = true;
        // mFinish is set before this PROGRESS message, so the final progress callback sees finish
        // as true; messages run in the order they are sent, so it comes before SUCCESS and END.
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
    mHandler.sendEmptyMessage(END);
  }

  @Override
  public void onFailure(Call<ResponseBody> call, Throwable t) {
    t.printStackTrace();
    // Builds the user-facing text from the throwable's type through ApiError.
    errorMsg = ApiError.getExceptionMsg(t);
    mHandler.sendEmptyMessage(ERROR);
  }

  /**
   * 把数据写入文件
   *
   * @param body body 数据
   */
  private boolean writeResponseBodyToDisk(ResponseBody body) {
    try {
      // 保存到本地的文件对象
      File futureStudioIconFile = new File(mFilePath);

      File parentFile = futureStudioIconFile.getParentFile();
      // A failure to create the folder is only logged; opening the output stream then fails and
      // the method returns false.
      if (parentFile != null && !parentFile.exists()) {
        if (parentFile.mkdirs()) {
          Log.d(TAG, "writeResponseBodyToDisk: 创建文件夹成功： " + parentFile.getName());
        } else {
          Log.d(TAG, "writeResponseBodyToDisk: 创建文件夹失败： " + parentFile.getName());
        }
      }

      InputStream inputStream = null;
      OutputStream outputStream = null;

      try {
        byte[] fileReader = new byte[4096];

        long fileSize = body.contentLength();

        inputStream = body.byteStream();
        outputStream = new FileOutputStream(futureStudioIconFile);

        // Copies the body in chunks of 4096 bytes until read returns -1 at the end of the stream.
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
        // Closing can throw an IOException, which the outer catch turns into a false result.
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
    // Builds the wrapped source only once and reuses it on later calls; START is posted only on
    // that first call.
    if (mBufferedSource == null) {
      try {
        mHandler.sendEmptyMessage(START);
        // 包装完成的BufferedSource
        mBufferedSource = Okio.buffer(source(mResponseBody.source()));
      } catch (Exception e) {
        errorMsg = ApiError.getExceptionMsg(e);
        mHandler.sendEmptyMessage(ERROR);
      }
    }
    return mBufferedSource;
  }

  /**
   * 读取，回调进度接口
   *
   * @param source Source
   * @return Source
   */
  private Source source(Source source) {
    return new ForwardingSource(source) {
      // 当前读取字节数
      long totalBytesRead = 0L;

      @Override
      public long read(Buffer sink, long byteCount) throws IOException {
        long bytesRead = super.read(sink, byteCount);

        // 增加当前读取的字节数，如果读取完成了bytesRead会返回-1
        totalBytesRead += bytesRead != -1 ? bytesRead : 0;
        // For example, 1024 bytes read of a 4096-byte body gives 0.25.
        mProgress = totalBytesRead * 1.0f / mResponseBody.contentLength();
        mLength = mResponseBody.contentLength();
        mFinish = false;
        mHandler.sendEmptyMessage(PROGRESS);
        return bytesRead;
      }
    };
  }
}
