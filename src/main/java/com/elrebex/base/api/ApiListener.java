/*
 * Base RxJava subscriber that screens server result codes before handing data to onResponse and
 * turns errors into toasts. onNext reads ret from a BaseResponse or BaseListResponse: 41000 clears
 * the user, broadcasts the change and opens login, 40300 shows the pirated prompt, and neither
 * reaches onResponse; any other value calls onResponse first, then 41001 shows the quota dialog
 * and 60010 opens login on the top activity. onError builds toasts from the HTTP status and error
 * body, or from the exception message. Subclasses implement only onResponse.
 */
package com.elrebex.base.api;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.AIQuotaPromptDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.google.gson.Gson;

import java.net.UnknownHostException;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import rx.Subscriber;

/**
 * 监听响应数据
 */
public abstract class ApiListener<T> extends Subscriber<T> {
    public abstract void onResponse(T o);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if (e instanceof HttpException) {
            HttpException exception = ((HttpException) e);
            int httpCode = exception.code();
            // A status mapped in ResponseResult gets its own toast, and the branch below adds a
            // second one.
            ResponseResult responseResult = ResponseResult.getResultByCode(httpCode);
            if(responseResult != null){
                ToastUtil.showShort(String.valueOf(responseResult.getValue()) + ": " + responseResult.getReason());
            }

            if (502 == httpCode) {
                ToastUtil.showShort("502: 服务器正在升级...");
            }else{
                BaseResponse errorObj = null;
                try {
                    // The error body is read once as a string and parsed as a BaseResponse; any
                    // failure here leaves errorObj null and falls back to the bare status toast.
                    ResponseBody error = ((HttpException) e).response().errorBody();
                    if (error != null) {
                        String errorStr = error.string();
                        Gson gson = new Gson();
                        errorObj = gson.fromJson(errorStr, BaseResponse.class);
                    }
                } catch (Exception ex) {
                }

                if (errorObj != null) {
                    ToastUtil.showShort(exception.code() + ": " + errorObj.getMsg());
                } else {
                    ToastUtil.showShort(String.format(Locale.getDefault(), "HTTP: %d", httpCode));
                }
            }
        } else if (e instanceof Exception) {
            // Any other Exception shows its message; Throwables that are not Exceptions get no
            // toast.
            e.printStackTrace();
            ToastUtil.showShort("异常..., " + e.getMessage());
        } else if (e instanceof UnknownHostException) {
            ToastUtil.showShort("请检查您的网络连接~");
        }
    }

    @Override
    public void onNext(T o) {
        // Types other than the two response classes keep -1, which matches no code below and goes
        // straight to onResponse.
        int ret = -1;
        if (o instanceof BaseResponse) {
            BaseResponse response = (BaseResponse) o;
            ret = response.getRet();
            response.getMsg();
        } else if (o instanceof BaseListResponse) {
            BaseListResponse response = (BaseListResponse) o;
            ret = response.getRet();
            response.getMsg();
        }

        // For an expired login the caller's onResponse is never called.
        if (41000 == ret) {
            // 登录信息过期
            ToastUtil.showShort(R.string.invaild_token_login_again);
            // 清除登录信息
            UserCache.getInstance().clearUserInfo();
            // 发送退出登录广播
            BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_USER_INFO_CHANGED);
            // 打开登录页面
            StartUtil.startLoginActivity(BaseApplication.getDefaultApplication());
        } else if (40300 == ret) {
            BaseApplication.getDefaultApplication().showPiratedPromptDialog();
        } else {
            // onResponse runs before the 41001 and 60010 follow-ups, so the caller gets the data
            // first.
            onResponse(o);

            if (41001 == ret || 60010 == ret) {
                // Without a top activity these codes have no follow-up, and the quota dialog also
                // needs a FragmentActivity for its fragment manager.
                Activity activity = BaseApplication.getDefaultApplication().getTopValidActivity();
                if (activity != null) {
                    if (41001 == ret) {
                        if (activity instanceof FragmentActivity) {
                            // AI额度提示对话框
                            AIQuotaPromptDialog.showDialog(((FragmentActivity) activity).getSupportFragmentManager());
                        }
                    } else if (60010 == ret) {
                        // 打开登录页面
                        StartUtil.startLoginActivity(activity);
                    }
                }
            }
        }
    }
}
