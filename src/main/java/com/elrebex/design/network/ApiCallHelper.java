/*
 * Wraps Retrofit call enqueueing so UI code gets results through one ResponseCallback. It can show
 * a loading dialog, unwraps BaseResponse or BaseListResponse bodies into a result or a failure,
 * and handles the invalid-token code by logging out and opening the login screen. Activity and
 * Fragment callers are recorded in a static map keyed by Call when the request starts and removed
 * when it finishes. If that page was destroyed or detached in the meantime, the result is dropped.
 * enqueue and enqueueWithLoading both pass into executeRequest with null extra data.
 */
package com.elrebex.design.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.api.ResultCode;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.exception.CustomHttpException;
import com.elrebex.design.util.LoadingDialogUtil;
import com.elrebex.base.util.LoginUtil;
import com.elrebex.design.util.ToastUtils;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class ApiCallHelper
{
    /**
     * Receives request results; when it is an Activity or Fragment, that page's lifecycle decides
     * whether results are delivered at all.
     */
    public interface ResponseCallback
    {
        void onFailure(Call call, Throwable t, @Nullable Object data);

        /**
         * result is the unwrapped getResult or getResultList value for the envelope types, or null
         * for any other body such as a raw ResponseBody; data is the tag given to executeRequest.
         */
        void onResponse(Call call, Response response, Object result, @Nullable Object data);
    }

    // Activity/Fragment callbacks per pending call, so results can be dropped once the page is gone
    private static Map<Call, ResponseCallback> callbacks = new HashMap<>();

    public static <T> void enqueue(Call<T> call, ResponseCallback callback)
    {
        enqueueWithLoading(call, callback, false);
    }

    /**
     * Starts the request asynchronously and returns at once; results arrive through the anonymous
     * Callback below.
     */
    public static <T> void executeRequest(Call<T> call, ResponseCallback callback, Object data, boolean isShowLoading)
    {
        Context context;
        // Only Activity and Fragment callbacks go into the map, so for any other callback the
        // later remove returns null, isCallbackInvalid(null) is false, and the callback always
        // runs.
        if(callback instanceof Activity)
        {
            context = (Context) callback;
            callbacks.put(call, callback);
        }
        else if(callback instanceof Fragment)
        {
            context = ((Fragment) callback).getContext();
            callbacks.put(call, callback);
        }
        else
        {
            // This, like a Fragment's getContext, may yield null; then no dialog is shown and the
            // invalid-token path skips opening the login screen.
            context = DesignApplication.getInstance().getTopActivity();
        }

        if(isShowLoading && context != null)
        {
            LoadingDialogUtil.showLoadingWithOptions(context, "请求中", 1, false, false);
        }
        final Context cContext = context;

        call.enqueue(new Callback()
        {
            // Holds the caller's data for every callback invocation; it is null for calls made
            // through enqueue or enqueueWithLoading.
            private Object requestTag = data;

            @Override
            public void onFailure(Call call, Throwable t)
            {
                // Dismissed whenever loading was requested, even if no dialog was shown because
                // the context was null.
                if(isShowLoading)
                {
                    LoadingDialogUtil.dismissLoading();
                }
                // Removing before the liveness check means the static map stops holding the call
                // once it completes, whether or not the result is delivered.
                ResponseCallback responseCallback = callbacks.remove(call);
                if(isCallbackInvalid(responseCallback))
                {
                    return;
                }
                if(callback != null)
                {
                    callback.onFailure(call, t, requestTag);
                }
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                if(isShowLoading)
                {
                    LoadingDialogUtil.dismissLoading();
                }
                //网络请求异常
                if(response.code() < 200 || response.code() >= 300)
                {
                    // Any non-2xx status, for example 404 or 500, is reported as a failure
                    // carrying the HTTP status message and never reaches body parsing; onFailure
                    // then clears the map entry.
                    onFailure(call, new Exception(response.message()));
                    return;
                }

                ResponseCallback responseCallback = callbacks.remove(call);
                if(isCallbackInvalid(responseCallback))
                {
                    return;
                }

                if(callback != null)
                {
                    try
                    {
                        Object body = response.body();
                        if(body instanceof BaseResponse)
                        {
                            BaseResponse baseResponse = (BaseResponse) body;
                            if(baseResponse.isSucceed())
                            {
                                callback.onResponse(call, response, ((BaseResponse) body).getResult(), requestTag);
                            }
                            else if(baseResponse.getRet() == ResultCode.INVALID_TOKEN)
                            {
                                //账户已注销
                                LoginUtil.logout(DesignApplication.getInstance());
                                // On the invalid-token code the callback receives neither
                                // onResponse nor onFailure, so the waiting page gets no reply
                                // beyond the logout and the login screen.
                                ToastUtils.showToastRes(R.string.tips_user_data_deleted2);
                                if(cContext != null)
                                {
                                    cContext.startActivity(new Intent(cContext, LoginActivity.class));
                                }
                            }
                            else
                            {
                                //业务请求出错
                                callback.onFailure(call, new CustomHttpException(baseResponse), requestTag);
                            }
                        }
                        else if(body instanceof BaseListResponse)
                        {
                            BaseListResponse baseListResponse = (BaseListResponse) body;
                            if(baseListResponse.isSucceed())
                            {
                                callback.onResponse(call, response, ((BaseListResponse) body).getResultList(), requestTag);
                            }
                            else if(baseListResponse.getRet() == ResultCode.INVALID_TOKEN)
                            {
                                //账户已注销
                                LoginUtil.logout(DesignApplication.getInstance());
                                ToastUtils.showToastRes(R.string.tips_user_data_deleted2);
                                if(cContext != null)
                                {
                                    cContext.startActivity(new Intent(cContext, LoginActivity.class));
                                }

                            }
                            else
                            {
                                // List failures arrive as a plain Throwable carrying only getMsg,
                                // unlike single-object failures, which arrive as a
                                // CustomHttpException.
                                callback.onFailure(call, new Throwable(baseListResponse.getMsg()), requestTag);
                            }
                        }
                        else
                        {
                            // Any other body lands here; for example a 204 with no body gives
                            // null, matches neither envelope type, and reaches onResponse with a
                            // null result.
                            callback.onResponse(call, response, null, requestTag);
                        }
                    }
                    catch(Exception e)
                    {
                        // Also catches exceptions thrown by the callback's own onResponse, so an
                        // error in caller code is reported back to the same callback as a failure.
                        callback.onFailure(call, e, requestTag);
                    }
                }
            }
        });
    }

    public static <T> void enqueueWithLoading(Call<T> call, ResponseCallback callback, boolean isShowLoading)
    {
        executeRequest(call, callback, null, isShowLoading);
    }

    private static boolean isCallbackInvalid(ResponseCallback callback)
    {
        if(callback instanceof Activity)
        {
            if(((Activity) callback).isDestroyed())
            {
                return true;
            }
        }
        else if(callback instanceof Fragment)
        {
            Fragment fragment = (Fragment) callback;
            // A fragment counts as gone if it is detached, has no activity, or its activity is
            // destroyed; a null callback or any other callback type always counts as valid.
            if(fragment.isDetached() || fragment.getActivity() == null)
            {
                return true;
            }
            if(fragment.getActivity().isDestroyed())
            {
                return true;
            }
        }

        return false;
    }
}
