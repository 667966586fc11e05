/*
 * Runs Retrofit Calls asynchronously and delivers unwrapped results to a Callback, usually an
 * Activity or Fragment. request stores the callback in a shared synchronized map keyed by the Call
 * and can show a progress dialog. It then enqueues the call. On completion it dismisses progress,
 * rejects non-2xx statuses and removes the map entry. It also skips delivery when the screen is
 * gone and unwraps BaseResponse or BaseListResponse bodies. A body whose ret equals
 * ResultCode.INVALID_TOKEN logs the user out and opens LoginActivity instead of reaching the
 * callback. stopRequest cancels a call on a work thread and purges canceled map entries.
 */
package com.elrebex.design.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.activity.LoginActivity;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.util.LoginUtil;
import com.elrebex.design.util.ProgressUtils;
import com.elrebex.design.util.ToastUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class RequestHelper {

    /**
     * Only Activity or Fragment callbacks are stored. For any other callback, remove() later
     * returns null and uiIsDestroyed(null) is false, so those callbacks are always delivered.
     */
    private static Map<Call, Callback> callbackList = Collections.synchronizedMap(new HashMap<>());

    public static <T> void request(final Call<T> call, final Callback callback) {
        request(call, callback, false);
    }

    /**
     * A progress dialog is shown only when the callback is an Activity or Fragment. Otherwise
     * context stays null, and showProgress has no visible effect.
     */
    public static <T> void request(final Call<T> call, final Callback callback, final boolean showProgress) {
        Context context = null;
        if (callback instanceof Activity) {
            context = (Activity)callback;
            callbackList.put(call, callback);
            if (showProgress) {
                ProgressUtils.showProgress(context, false);
            }
        } else if (callback instanceof Fragment) {
            context = ((Fragment)callback).getContext();
            callbackList.put(call, callback);
            if (showProgress) {
                ProgressUtils.showProgress(context, false);
            }
        }

        // 调用 retrofit call 的 enqueue 来发起异步请求
        final Context finalContext = context;
        call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (showProgress) {
                    // 通知发起的上下文dismiss掉
                    ProgressUtils.dismissProgress(finalContext);
                }

                // Any non-2xx status, such as 404, is routed into this listener's own onFailure
                // with an Exception carrying the HTTP message. That path also dismisses the dialog
                // and removes the map entry, so no cleanup is skipped.
                if (response.code() < 200 || response.code() >= 300) {
                    String message = response.message();
                    onFailure(call, new Exception(message));
                    return;
                }

                // 请求结束不管正常失败还是取消都需要从列表中移除
                Callback callbackTemp = callbackList.remove(call);
                // The entry is removed before this check, so a destroyed screen never stays in the
                // map. If the screen is gone, the result is dropped silently.
                if (uiIsDestroyed(callbackTemp)) {
                    return;
                }

                if (callback != null) {
                    try {
                        Object responseObject = response.body();
                        // The body type decides what the callback receives. A successful
                        // BaseResponse yields getResult(), and a successful BaseListResponse
                        // yields getResultList(). Any other type, such as the ResponseBody from
                        // downLoadFile, yields null, and the caller must read response.body()
                        // itself.
                        if (responseObject instanceof BaseResponse) {
                            BaseResponse baseResponse = (BaseResponse)responseObject;
                            if (baseResponse.isSucceed()) {
                                callback.onResponse(call, response, ((BaseResponse)responseObject).getResult());
                            } else {
                                // A ret of 41000 clears the login, shows a toast and starts
                                // LoginActivity from the requesting context. In this case the
                                // callback receives neither onResponse nor onFailure. For
                                // callbacks that are not UI, finalContext is null and no screen is
                                // opened.
                                if (baseResponse.getRet() == ResultCode.INVALID_TOKEN) {
                                    LoginUtil.logout(DesignApplication.getInstance());
                                    ToastUtil.showShort(R.string.invaild_token_login_again);
                                    if (finalContext != null) {
                                        finalContext.startActivity(new Intent(finalContext, LoginActivity.class));
                                    }
                                } else {
                                    callback.onFailure(call, new Throwable(baseResponse.getMsg()));
                                }
                            }
                        } else if (responseObject instanceof BaseListResponse) {
                            BaseListResponse baseListResponse = (BaseListResponse)responseObject;
                            if (baseListResponse.isSucceed()) {
                                callback.onResponse(call, response, ((BaseListResponse)responseObject).getResultList());
                            } else {
                                if (baseListResponse.getRet() == ResultCode.INVALID_TOKEN) {
                                    LoginUtil.logout(DesignApplication.getInstance());
                                    ToastUtil.showShort(R.string.invaild_token_login_again);
                                    if (finalContext != null) {
                                        finalContext.startActivity(new Intent(finalContext, LoginActivity.class));
                                    }
                                } else {
                                    callback.onFailure(call, new Throwable(baseListResponse.getMsg()));
                                }
                            }
                        } else {
                            callback.onResponse(call, response, null);
                        }
                    } catch (Exception e) {
                        // The try also covers the callback's own onResponse, so an exception
                        // thrown inside that handler is reported back to the same callback as a
                        // failure.
                        callback.onFailure(call, e);
                    }
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // 通知发起的上下文dismiss掉
                ProgressUtils.dismissProgress(finalContext);
                // Dismissal runs even when no dialog was requested, and finalContext may be null
                // here.
                Callback callbackTemp = callbackList.remove(call);
                if (uiIsDestroyed(callbackTemp)) {
                    return;
                }
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * A screen counts as gone when an Activity is destroyed, or when a Fragment is detached, has
     * no host Activity, or has a destroyed one.
     */
    private static boolean uiIsDestroyed(Callback callback) {
        if (callback instanceof Activity && ((Activity)callback).isDestroyed()) {
            return true;
        }

        if (callback instanceof Fragment) {
            Fragment fragment = (Fragment)callback;
            if (fragment.isDetached() || fragment.getActivity() == null || fragment
                    .getActivity()
                    .isDestroyed()) {
                return true;
            }
        }
        return false;
    }

    public static void clearCanceledCall() {
        synchronized (callbackList) {
            // Removing while iterating keySet is followed at once by break, which avoids a
            // ConcurrentModificationException. As a result, each call removes at most one canceled
            // entry.
            for (Call call : callbackList.keySet()) {
                if (call.isCanceled()) {
                    callbackList.remove(call);
                    break;
                }
            }
        }
    }

    public static void stopRequest(Call call) {
        // Retrofit reports a canceled enqueued call through onFailure, which also removes its
        // entry. clearCanceledCall then sweeps a canceled entry that is still present.
        DesignApplication.getInstance().executeRunnableOnWorkThread(() -> {
            call.cancel();
            clearCanceledCall();
        });
    }

    /**
     * body holds the unwrapped result, or null for raw bodies; the full Retrofit Response is
     * passed as well.
     */
    public interface Callback {
        void onResponse(Call call, Response response, Object body);

        void onFailure(Call call, Throwable t);
    }
}
