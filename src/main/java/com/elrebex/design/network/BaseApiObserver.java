/*
 * Base RxJava subscriber for API calls: subclasses implement only onSuccess, while onNext screens
 * every response for an expired login and onError turns failures into toasts. A BaseResponse or
 * BaseListResponse whose ret equals ResultCode.INVALID_TOKEN never reaches onSuccess. Instead the
 * user cache is cleared, an event is broadcast and the login screen is opened. onCompleted does
 * nothing.
 */
package com.elrebex.design.network;

import android.content.Intent;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.api.ResultCode;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.design.draft.EventBroadcaster;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.design.util.ToastUtils;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Subscriber;

import java.net.UnknownHostException;
import java.util.Locale;

/**
 * 接口请求初步封装
 */
public abstract class BaseApiObserver<T> extends Subscriber<T> {

    public abstract void onSuccess(T t);

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // 首先判断是否接口有错误码，有错误码统一处理
            int code = httpException.code();

            // A status known to ApiErrorCode gets its own toast here, and the method still
            // continues, so a second toast from the 502 check or the error body can follow.
            ApiErrorCode apiErrorCode = ApiErrorCode.fromCode(code);
            if (apiErrorCode != null) {
                ToastUtils.showToastTextWithAppContext(apiErrorCode.getCode() + ": " + apiErrorCode.getMessage());
            }

            // 502 stops here, before the error body is read.
            if (code == 502) {
                ToastUtils.showToastTextWithAppContext("502: 服务器正在升级...");
                return;
            }

            BaseResponse baseResponse = null;
            try {
                ResponseBody responseBody = ((HttpException) e).response().errorBody();
                if (responseBody != null) {
                    // The body is read as a string and parsed as a BaseResponse. Any failure,
                    // including a missing body, leaves baseResponse null, so the plain status
                    // toast is used, for example "HTTP: 404".
                    String json = responseBody.string();
                    baseResponse = new Gson().fromJson(json, BaseResponse.class);
                }
            } catch (Exception ignore) {
            }

            if (baseResponse != null) {
                ToastUtils.showToastTextWithAppContext(httpException.code() + ": " + baseResponse.getMsg());
            } else {
                ToastUtils.showToastTextWithAppContext(String.format(Locale.getDefault(), "HTTP: %d", code));
            }

        } else if (e instanceof UnknownHostException) {
            ToastUtils.showToastTextWithAppContext("请检查您的网络连接~");
        } else if (e instanceof Exception) {// 统一给提示异常信息
            e.printStackTrace();
            ToastUtils.showToastTextWithAppContext("异常..., " + e.getMessage());
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(T t) {
        // For any other type of t these defaults remain, and -1 is the value compared with
        // INVALID_TOKEN.
        int ret = -1;
        String msg = "";

        //统一处理请求畸形错误
        if (t instanceof BaseResponse) {
            BaseResponse baseResponse = (BaseResponse) t;
            ret = baseResponse.getRet();
            msg = baseResponse.getMsg();
        } else if (t instanceof BaseListResponse) {
            BaseListResponse baseListResponse = (BaseListResponse) t;
            ret = baseListResponse.getRet();
            msg = baseListResponse.getMsg();
        }

        // 避免订阅时在onSuccess处理成功逻辑时需要再判断ret
        if (ResultCode.INVALID_TOKEN == ret) {
            ToastUtils.showToastRes(R.string.error_user_not_login_toast);
            UserCache.getInstance().clearUserInfo();
            EventBroadcaster.getInstance().sendEvent(new Intent(), 1);
            // 跳转到登录界面
            Intent intent = new Intent(DesignApplication.getInstance(), LoginActivity.class);
            // The activity is started from the application context rather than an Activity, which
            // Android allows only with FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DesignApplication.getInstance().startActivity(intent);
        } else {
            onSuccess(t);
        }
    }
}
