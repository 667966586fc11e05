/*
 * Turns a network or parsing failure into a short readable message: getExceptionMsg sorts the
 * throwable by type and either looks up the HTTP status in ResponseResult or puts a localized
 * prefix from parseReason2Str in front of the exception's own text. The prefixes come from string
 * resources read through the default application context.
 */
package com.elrebex.base.api;

import android.content.Context;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.google.gson.JsonParseException;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * API接口错误异常处理
 */
public class ApiError {
  public enum ExceptionReason {
    PARSE_ERROR,
    BAD_NETWORK,
    CONNECT_ERROR,
    CONNECT_TIMEOUT,
    UNKNOWN_ERROR,
    NULL_POINT,
  }

  /**
   * A SocketTimeoutException is an InterruptedIOException, so timeouts reach the CONNECT_TIMEOUT
   * branch; for example, a ConnectException with message "refused" yields the connect_error string
   * followed directly by "refused", with no separator.
   */
  public static String getExceptionMsg(Throwable e) {
    if (e instanceof HttpException) {
      // Gives an empty string, not null, when the status code has no ResponseResult entry.
      return getMessageByCode(((HttpException) e).code());
    } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
      return parseReason2Str(ExceptionReason.CONNECT_ERROR) + e.getMessage();
    } else if (e instanceof InterruptedIOException) {
      return parseReason2Str(ExceptionReason.CONNECT_TIMEOUT) + e.getMessage();
    } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException) {
      return parseReason2Str(ExceptionReason.PARSE_ERROR) + e.getMessage();
    } else {
      // Falls back to the raw message, which may be null for exceptions built without one.
      return e.getMessage();
    }
  }

  private static String getMessageByCode(int code) {
    ResponseResult responseResult = ResponseResult.getResultByCode(code);
    return responseResult != null ? responseResult.getReason() : "";
  }

  private static String parseReason2Str(ExceptionReason reason) {
    // Needs the default application to be set before any message is built, since every case reads
    // its string through this context.
    Context context = BaseApplication.getDefaultApplication();
    switch (reason) {
      case CONNECT_ERROR:
        return context.getResources().getString(R.string.connect_error);
      case CONNECT_TIMEOUT:
        return context.getResources().getString(R.string.connect_timeout);
      case BAD_NETWORK:
        return context.getResources().getString(R.string.bad_network);
      case PARSE_ERROR:
        return context.getResources().getString(R.string.parse_error);
      case NULL_POINT:
        return context.getResources().getString(R.string.null_error);
      case UNKNOWN_ERROR:
      default:
        return context.getResources().getString(R.string.unknown_error);
    }
  }
}
