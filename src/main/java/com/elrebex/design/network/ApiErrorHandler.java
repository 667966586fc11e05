/*
 * Turns a Throwable from a network call into text for the user. HTTP errors are looked up by
 * status code in ApiErrorCode. Connection, timeout and parse exceptions get a localized prefix
 * from string resources, followed by the exception's own message, and anything else returns that
 * message unchanged. The resource lookups go through the application context, which must exist
 * first.
 */
package com.elrebex.design.network;

import android.content.Context;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.google.gson.JsonParseException;

import retrofit2.HttpException;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import org.json.JSONException;

/**
 * Net请求错误处理
 */
public class ApiErrorHandler {
    /**
     * Each constant selects one string resource in getErrorTypeMessage, and UNKNOWN_ERROR is also
     * what its default branch returns.
     */
    public enum ErrorType {
        PARSE_ERROR,//解析数据失败
        BAD_NETWORK,//网络问题
        CONNECT_ERROR,//连接错误
        CONNECT_TIMEOUT,//连接超时
        UNKNOWN_ERROR,//未知错误
        NULL_POINT;//空指针
    }

    /**
     * error must not be null, since the last branch calls getMessage on it.
     */
    public static String getErrorMessage(Throwable error){
        if (error instanceof HttpException){
            int code = ((HttpException) error).code();
            return getErrorMessageByCode(code);
        } else if (error instanceof ConnectException ||
                error instanceof UnknownHostException){
            return getErrorTypeMessage(ErrorType.CONNECT_ERROR) + error.getMessage();
        } else if (error instanceof InterruptedIOException){
            // InterruptedIOException covers socket read timeouts, so they are reported as
            // connection timeouts.
            return getErrorTypeMessage(ErrorType.CONNECT_TIMEOUT) + error.getMessage();
        } else if (error instanceof JsonParseException ||
                error instanceof JSONException ||
                error instanceof ParseException){
            // The three parse types come from Gson, org.json and java.text, so a failure in any of
            // these parsers gets the same prefix: the parse-error text directly followed by the
            // parser's message.
            return getErrorTypeMessage(ErrorType.PARSE_ERROR) + error.getMessage();
        } else {
            return error.getMessage();
        }
    }

    private static String getErrorMessageByCode(int code) {
        ApiErrorCode apiErrorCode = ApiErrorCode.fromCode(code);
        // A code with no matching ApiErrorCode gives the localized unknown-error text.
        return apiErrorCode != null ? apiErrorCode.getMessage() : getErrorTypeMessage(ErrorType.UNKNOWN_ERROR);
    }

    /**
     * The text comes from string resources, so the application context must be available
     * whenever this is called.
     */
    private static String getErrorTypeMessage(ErrorType errorType) {
        Context context = DesignApplication.getAppContext();

        switch (errorType) {
            case CONNECT_ERROR:
                return context.getResources().getString(R.string.error_type_no_net_toast);
            case CONNECT_TIMEOUT:
                return context.getResources().getString(R.string.error_type_timeout);
            case BAD_NETWORK:
                return context.getResources().getString(R.string.error_type_bad_network);
            case PARSE_ERROR:
                return context.getResources().getString(R.string.error_type_parse_error);
            case NULL_POINT:
                return context.getResources().getString(R.string.error_http_null);
            default:
                return context.getResources().getString(R.string.unknown_error);
        }
    }
}
