/*
 * Sends Retrofit calls and delivers their outcome to a Callback, dropping it when the Activity or
 * Fragment that asked has been destroyed. Activity and Fragment callbacks are stored in the static
 * callbackList keyed by Call; an outcome removes the entry and checks that UI before calling back,
 * while other callbacks are not stored and are always called. For 2xx bodies a BaseResponse or
 * BaseListResponse is unwrapped into its result or turned into a failure, and ret 41000 logs out
 * and opens login instead; non-2xx responses go through onFailure. An optional loading dialog is
 * shown before enqueue and dismissed on either outcome.
 */
package com.elrebex.base.api;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.exception.CustomHttpException;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.LoginUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 网络请求辅助类，提供Callback
 * 简化Activity/Fragment退出后，请求返回的Response处理
 */
public class RequestHelper {
    /**
     * Holds entries only for Activity and Fragment callbacks; they leave on response, on failure
     * or through clearCanceledCall, and the concurrent map allows removal during iteration and
     * from callback threads.
     */
    private static Map<Call, Callback> callbackList = new ConcurrentHashMap<>();

    /**
     * 清除已经取消的Call
     */
    public static void clearCanceledCall() {
        // Removes only the first cancelled call it finds, then stops.
        for (Call call : callbackList.keySet()) {
            if (call.isCanceled()) {
                callbackList.remove(call);
                break;
            }
        }
    }

    public static <T> void request(Call<T> call, Callback callback) {
        request(call, callback, false);
    }

    public static void stopRequest(Call call) {
        // Cancel and pruning run on a worker thread, pruning after cancel so the call is already
        // marked cancelled.
        BaseApplication.getDefaultApplication().executeRunnableOnWorkThread(() -> {
            call.cancel();
            clearCanceledCall();
        });
    }

    /**
     * Receives a callback, or the value removed from the map. A callback that was never registered gives null
     * here, which counts as live.
     */
    private static boolean uiIsDestroyed(Callback callback) {
        if (callback instanceof Activity && ((Activity) callback).isDestroyed()) {
            return true;
        } else if (callback instanceof Fragment) {
            // A Fragment counts as gone when detached, without an activity, or when its activity
            // is destroyed; any other type never does.
            return ((Fragment) callback).isDetached() || ((Fragment) callback).getActivity() == null || ((Fragment) callback).getActivity().isDestroyed();
        }
        return false;
    }

    public static <T> void request(Call<T> call, Callback callback, boolean showProgress) {
        request(call, callback, null, showProgress);
    }

    public static <T> void request(Call<T> call, Callback callback, Object tag, boolean showProgress) {
        Context context = null;
        // An Activity is its own context and a Fragment lends its context; for anything else the
        // top activity serves only the dialog and the login page, and no map entry is made.
        if (callback instanceof Activity) {
            context = (Context) callback;
            callbackList.put(call, callback);
        } else if (callback instanceof Fragment) {
            context = ((Fragment) callback).getContext();
            callbackList.put(call, callback);
        } else {
            context = BaseApplication.getDefaultApplication().getTopActivity();
        }
        //显示进度条
        if (showProgress && context != null) {
            // The dialog needs a context, so a Fragment without one, or no top activity, means no
            // dialog.
            ProgressUtils.showLoadingDialog(context, context.getString(R.string.requesting), 1, false, false, -1, null);
        }
        // Effectively final copy for the anonymous callback, used to open login on ret 41000.
        Context finalContext = context;
        call.enqueue(new retrofit2.Callback() {
            // The tag is passed back unchanged to every callback method.
            private Object mTag = tag;

            @Override
            public void onFailure(Call call, Throwable t) {
                // Dismissed only when a dialog was requested, as in onResponse below.
                if (showProgress) {
                    ProgressUtils.dismissLoadingDialog();
                }
                // The destroyed check uses the captured callback, not the map value, so plain
                // callbacks are still checked by type and called.
                callbackList.remove(call);
                if (uiIsDestroyed(callback)) {
                    return;
                }
                if (callback != null) {
                    callback.onFailure(call, t, mTag);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (showProgress) {
                    ProgressUtils.dismissLoadingDialog();
                }
                // Anything outside 2xx goes through onFailure as the response's HttpException, which
                // also removes the call from the map.
                if (response.code() >= 200 && response.code() < 300) {
                    // remove returns the stored callback, or null for plain callbacks, which
                    // uiIsDestroyed treats as live.
                    if (uiIsDestroyed(callbackList.remove(call))) {
                        return;
                    }
                    if (callback != null) {
                        try {
                            Object data = response.body();
                            if (data instanceof BaseResponse) {
                                BaseResponse baseResponse = (BaseResponse) data;
                                //判断是否请求成功
                                if (baseResponse.isSucceed()) {
                                    // A succeeded BaseResponse delivers its getResult value as the
                                    // result.
                                    callback.onResponse(call, response, ((BaseResponse) data).getResult(), mTag);
                                } else {
                                    //判断是否为登录信息过期
                                    if (baseResponse.getRet() == 41000) {
                                        //清除缓存的登录信息
                                        LoginUtil.logout(BaseApplication.getDefaultApplication());
                                        // For ret 41000 the callback gets neither onResponse nor
                                        // onFailure; the user is logged out and sent to login
                                        // instead.
                                        ToastUtil.showShort(R.string.invaild_token_login_again);
                                        //打开登录界面
                                        if (finalContext != null) {
                                            StartUtil.startLoginActivity(finalContext);
                                        }
                                    } else {
                                        // Any other failed ret becomes a CustomHttpException built
                                        // from the response.
                                        callback.onFailure(call, new CustomHttpException(baseResponse), mTag);
                                    }
                                }
                            } else if (data instanceof BaseListResponse) {
                                BaseListResponse listResponse = (BaseListResponse) data;
                                //判断是否请求成功
                                if (listResponse.isSucceed()) {
                                    callback.onResponse(call, response, ((BaseListResponse) data).getResultList(), mTag);
                                } else {
                                    //判断是否为登录信息过期
                                    if (listResponse.getRet() == 41000) {
                                        //清除缓存的登录信息
                                        LoginUtil.logout(BaseApplication.getDefaultApplication());
                                        ToastUtil.showShort(R.string.invaild_token_login_again);
                                        //打开登录界面
                                        if (finalContext != null) {
                                            StartUtil.startLoginActivity(finalContext);
                                        }
                                    } else {
                                        // List failures carry only the server message, in a plain
                                        // Throwable.
                                        callback.onFailure(call, new Throwable(listResponse.getMsg()), mTag);
                                    }
                                }
                            } else {
                                // Other body types arrive with a null result; the raw body is
                                // still in response.
                                callback.onResponse(call, response, null, mTag);
                            }
                        } catch (Exception e) {
                            // An exception thrown by the callback's own onResponse lands here too,
                            // so a callback can get onFailure after its onResponse has started.
                            callback.onFailure(call, e, mTag);
                        }
                    }
                } else {
                    // A 404, for example, goes to onFailure above, which dismisses the dialog
                    // again, removes the map entry and delivers an HttpException carrying the
                    // response.
                    onFailure(call, new HttpException(response));
                }
            }
        });
    }

    /**
     * result is the unwrapped payload (getResult, getResultList or null) and tag is the value
     * given to request, null from the shorter overloads.
     */
    public interface Callback {
        /**
         * @param call     The call being issued.
         * @param response The response
         */
        void onResponse(Call call, Response response, Object result, @Nullable Object tag);

        /**
         * @param call      The call being issued.
         * @param throwable The throwable
         */
        void onFailure(Call call, Throwable throwable, @Nullable Object tag);
    }
}
