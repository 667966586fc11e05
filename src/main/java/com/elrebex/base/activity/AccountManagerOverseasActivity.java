/*
 * Account management screen for overseas users. It shows which sign-in methods are bound (email,
 * Google), lets the user bind or unbind Google, opens the email binding screen, and deletes the
 * account. Every onResume fetches the bind state from the server, and setBindMessage caches it in
 * mBindMessageModel and redraws the items. Email and Google clicks do nothing until a non-null
 * model has arrived. Binding Google goes through doGoogleLogin and comes back in onActivityResult,
 * while unbinding first asks for confirmation. Both paths end in bindOrUnBindSucceed or
 * bindOrUnBindFailed, which dismiss the loading dialog shown before the request.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.api.ResponseResult;
import com.elrebex.base.model.BindMessageModel;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.ui.dialog.ConfirmDeleteAccountDialog;
import com.elrebex.base.ui.dialog.LoadingDialog;
import com.elrebex.base.ui.widget.AccountManagerItemView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoginUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ToastUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountManagerOverseasActivity extends BaseFragmentActivity implements View.OnClickListener, RequestHelper.Callback {
    AccountManagerItemView mItemEmail;
    AccountManagerItemView mItemGoogle;
    TextView mTvCurrentAccount;
    TextView mTvUnregister;
    /**
     * Last bind state received; null until getBindMessage delivers a result, and since
     * setBindMessage ignores null it is never reset to null once set.
     */
    private BindMessageModel mBindMessageModel;
    /**
     * Kept so onResponse can tell the name-update call apart by identity from any other call
     * reported to this callback.
     */
    private Call updateUserInfoCall;

    public void initView() {
        mItemEmail = (AccountManagerItemView) findViewById(R.id.item_email);
        mItemEmail.setOnClickListener(this);
        mItemGoogle = (AccountManagerItemView) findViewById(R.id.item_google);
        mItemGoogle.setOnClickListener(this);
        mTvCurrentAccount = findViewById(R.id.tv_current_account);
        mTvUnregister = findViewById(R.id.tv_unregister_user);
        mTvUnregister.setOnClickListener(this);
        // The Google sign-in SDK is prepared here, before any click can reach bindGoogleAccount.
        BaseApplication.getDefaultApplication().initGoogleLoginSDK(this);
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager_overseas);
        initView();
        // initData is empty; the bind state is loaded in onResume instead, which also runs right
        // after this.
        initData();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.item_google == vId) {
            // Google授权
            clickItemGoogle();
        } else if (R.id.item_email == vId) {
            // email
            clickItemEmail();
        } else if (R.id.tv_unregister_user == vId) {
            // 用户注销
            clickUnregisterUser();
        }
    }

    /**
     * 点击注销账户
     */
    private void clickUnregisterUser() {
        // The listener is attached after show, which works because the confirm and cancel
        // callbacks only fire on later user taps.
        ConfirmDeleteAccountDialog confirmDeleteAccountDialog = new ConfirmDeleteAccountDialog(this);
        confirmDeleteAccountDialog.show();
        confirmDeleteAccountDialog.setOnDialogButtonClickListener(new ConfirmDeleteAccountDialog.OnDialogButtonClickListener() {
            @Override
            public void confirmClick(String content) {
                String str = getResources().getString(R.string.confirm_delete_account_text);
                // Deletion proceeds only if the typed text exactly matches the resource string,
                // with case counted; otherwise the toast shows the expected text prefixed with
                // "input:".
                if (str.equals(content)) {
                    ProgressUtils.showLoadingDialog(AccountManagerOverseasActivity.this, getString(R.string.deleting), LoadingDialog.BG_MODE_WHITE);
                    // Either callback dismisses the loading dialog; only a non-null succeeded
                    // response unregisters locally and closes the screen, and a null or failed
                    // response just toasts.
                    Api.getInstance().destroyUserData().subscribe(new ApiListener<BaseResponse>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ProgressUtils.dismissLoadingDialog();
                            ToastUtil.showShort(R.string.delete_failed);
                        }

                        @Override
                        public void onResponse(BaseResponse response) {
                            ProgressUtils.dismissLoadingDialog();
                            if (response != null && response.isSucceed()) {
                                // 注销用户
                                LoginUtil.unregister(AccountManagerOverseasActivity.this);
                                finish();
                            } else {
                                ToastUtil.showShort(R.string.delete_failed);
                            }
                        }
                    });
                } else {
                    ToastUtil.showShort("input:" + str);
                }
            }

            @Override
            public void cancelClick() {

            }
        });
    }

    /**
     * 点击邮箱进入绑定邮箱
     */
    private void clickItemEmail() {
        if (mBindMessageModel == null) {
            return;
        }
        Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "bind");
        // The current email flag tells the next screen whether this is a first binding or a change
        // of address.
        intent.putExtra("EXTRA_ALREADY_BIND", mBindMessageModel.isBindEmail);
        startActivity(intent);
    }

    /**
     * Google授权
     */
    private void clickItemGoogle() {
        if (mBindMessageModel == null) {
            return;
        }
        // Acts as a toggle: when Google is already bound, isBind becomes false and the unbind
        // confirmation path runs.
        boolean value = mBindMessageModel.isBindGoogle;
        bindOrUnbindThirdPlatform("google", !value);
    }

    public void initData() {
    }

    /**
     * 绑定第三方平台
     *
     * @param platform Google:"google", Facebook:"facebook"
     * @param isBind   是否绑定或解绑
     */
    private void bindOrUnbindThirdPlatform(String platform, boolean isBind) {
        if (isBind) {
            // The loading dialog is shown before the sign-in flow starts; for Google it is
            // dismissed later by the success or failure handlers reached from onActivityResult.
            ProgressUtils.showLoadingDialog(AccountManagerOverseasActivity.this, getString(R.string.binding), LoadingDialog.BG_MODE_WHITE);

            if (TextUtils.equals("facebook", platform)) {
                bindFacebookAccount();
            } else if (TextUtils.equals("google", platform)) {
                bindGoogleAccount();
            }
        } else {
            // 解绑提示框
            BaseTipDialog tipDialog = new BaseTipDialog(this);
            tipDialog.setText(R.string.unbind_prompt, R.string.cancel, R.string.unbind);
            tipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                }

                @Override
                public void onRightButtonClick() {
                    ProgressUtils.showLoadingDialog(AccountManagerOverseasActivity.this, getString(R.string.unbinding), LoadingDialog.BG_MODE_WHITE);
                    unbindThirdPlatform(platform);
                }
            });
            tipDialog.show();
        }
    }

    /**
     * 前往绑定Facebook帐号
     */
    public void bindFacebookAccount() {

    }

    /**
     * 前往绑定google帐号
     */
    public void bindGoogleAccount() {
        // The request code routes the sign-in result back to onActivityResult on this activity.
        BaseApplication.getDefaultApplication().doGoogleLogin(Const.REQUEST_CODE_GOOGLE_BIND);
    }

    /**
     * 绑定或解绑第三方平台失败
     *
     * @param throwable
     */
    public void bindOrUnBindFailed(Throwable throwable) {
        ProgressUtils.dismissLoadingDialog();
        // For HTTP errors only THIRD_ACCOUNT_HAS_BIND shows a dialog and every other status code
        // returns silently; non-HTTP errors, including the one built for an empty token, toast
        // their message.
        if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).code();
            if (code == ResponseResult.THIRD_ACCOUNT_HAS_BIND.getValue()) {
                BaseTipDialog tipDialog = new BaseTipDialog(this);
                tipDialog.setText(getString(R.string.bind_prompt), null, getString(R.string.confirm));
                tipDialog.show();
            }
            return;
        }
        ToastUtil.showShort(throwable.getMessage());
    }

    /**
     * 绑定或解绑第三方平台成功
     *
     * @param platform
     * @param isBind
     */
    public void bindOrUnBindSucceed(String platform, boolean isBind) {
        // The cached model is updated locally and redrawn, so the labels change without a new
        // server fetch. This relies on mBindMessageModel being non-null, which holds because
        // binding and unbinding can only start from clicks that require it.
        if (isBind) {
            ToastUtil.showShort(R.string.bind_succeed);
        } else {
            ToastUtil.showShort(R.string.unbind_succeed);
        }
        if (TextUtils.equals("google", platform)) {
            mBindMessageModel.isBindGoogle = isBind;
        } else if (TextUtils.equals("facebook", platform)) {
            mBindMessageModel.isBindFacebook = isBind;
        }
        setBindMessage(mBindMessageModel);
        ProgressUtils.dismissLoadingDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume keeps the labels current after returning from the email
        // binding screen or from Google sign-in.
        getBindMessage();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Const.REQUEST_CODE_GOOGLE_BIND == requestCode) {
            // Google登录返回
            String idToken = BaseApplication.getDefaultApplication().getGoogleLoginInfo(data);
            String userName = BaseApplication.getDefaultApplication().getGoogleLoginName(data);
            if (!TextUtils.isEmpty(idToken)) {
                boolean isVisitor = UserCache.getInstance().isVisitor();
                // The visitor state is sent as 1 or 0 so the server knows whether a guest account
                // is being upgraded.
                Subscription bindSubscription = Api.getInstance().bindThirdPlatform(idToken, "google", isVisitor ? 1 : 0).subscribe(new ApiListener<BaseResponse>() {

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        bindOrUnBindFailed(e);
                        ProgressUtils.dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.isSucceed()) {
                            // For a guest, the Google display name is stored before
                            // changeUserNikeName builds its request from UserCache, and only then
                            // is the guest turned into a normal user.
                            if (UserCache.getInstance().isVisitor()) {
                                UserCache.getInstance().getUserInfo().setUserName(userName);
                                changeUserNikeName();
                                UserCache.getInstance().changeVisitorToNormal();
                            }
                            // Runs for both guests and normal users, so the toast, the model
                            // update and the dialog dismissal happen once per successful bind.
                            bindOrUnBindSucceed("google", true);
                        } else {
                            ProgressUtils.dismissLoadingDialog();
                            ToastUtil.showShort(response.getMsg());
                        }
                    }
                });
                addSubscribe(bindSubscription);
            } else {
                Throwable throwable = new Throwable(getString(R.string.unknown_error));
                bindOrUnBindFailed(throwable);
            }
        }
    }

    // 修改用户名称
    private void changeUserNikeName() {
        // The name goes out as a single multipart/form-data body, read from the user cache at the
        // moment of the call.
        RequestBody nameBody = RequestBody.create(MediaType.parse("multipart/form-data"), UserCache.getInstance().getUserName());
        updateUserInfoCall = Api.getInstance().getApiService().updateUserInfo(nameBody);
        // The result comes back through this activity's RequestHelper.Callback methods, onResponse
        // and onFailure.
        RequestHelper.request(updateUserInfoCall, this, true);
    }

    /**
     * 解绑第三方平台
     *
     * @param platform Google:"google", Facebook:"facebook"
     */
    public void unbindThirdPlatform(String platform) {
        // The request runs on the IO scheduler and its callbacks run on the main thread, so the
        // handlers can touch views and dialogs directly.
        Subscription subscription = Api.getInstance().getApiService().unbindThirdPlatform(platform)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiListener<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        bindOrUnBindFailed(e);
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response.isSucceed()) {
                            // Passing false makes the success handler show the unbind toast and
                            // clear the matching flag in the cached model.
                            bindOrUnBindSucceed(platform, false);
                        } else {
                            ProgressUtils.dismissLoadingDialog();
                            ToastUtil.showShort(response.getMsg());
                        }
                    }
                });
        addSubscribe(subscription);
    }

    /**
     * 获取绑定消息
     */
    public void getBindMessage() {
        Subscription subscription = Api.getInstance().getApiService().getBindMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiListener<BaseResponse<BindMessageModel>>() {
                    @Override
                    public void onError(Throwable e) {
                        // Errors only go to the base listener, so a failed fetch leaves the
                        // previously shown state in place.
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse<BindMessageModel> response) {
                        // A null result is passed on as-is and ignored by setBindMessage, which
                        // leaves the old model in place.
                        BindMessageModel bindMessageModel = response.getResult();
                        setBindMessage(bindMessageModel);
                    }
                });
        addSubscribe(subscription);
    }

    /**
     * 设置绑定信息
     *
     * @param bindMessageModel
     */
    public void setBindMessage(BindMessageModel bindMessageModel) {
        // Ignoring null keeps the earlier model and labels when a response carries no result.
        if (bindMessageModel == null) {
            return;
        }
        mBindMessageModel = bindMessageModel;
        if (bindMessageModel.isBindEmail) {
            mItemEmail.setDesc(getString(R.string.change_bind));
        } else {
            mItemEmail.setDesc(getString(R.string.bind_email));
        }
        if (bindMessageModel.isBindGoogle) {
            mItemGoogle.setDesc(getString(R.string.unbind));
        } else {
            mItemGoogle.setDesc(getString(R.string.bind));
        }

        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo != null) {
            // The user name is the default account text; the email case below may replace it with
            // the bound address.
            mTvCurrentAccount.setText(userInfo.getUserName());
        }

        // The Google item is reset to visible on every call because the "google" case hides it;
        // without the reset it would stay hidden after a later refresh with another login type.
        mItemGoogle.setVisibility(View.VISIBLE);
        // 展示当前账户
        Drawable rightDrawable = null;

        // Login types other than these three leave the drawable null, which clears any icon set by
        // an earlier call.
        switch (bindMessageModel.nowLoginType) {
            case "google":
                rightDrawable = getResources().getDrawable(R.drawable.ic_google);
                mItemGoogle.setVisibility(View.GONE);
                break;
            case "email":
                rightDrawable = getResources().getDrawable(R.drawable.ic_email);
                if (!TextUtils.isEmpty(bindMessageModel.email)) {
                    mTvCurrentAccount.setText(bindMessageModel.email);
                }
                break;
            case "facebook":
                rightDrawable = getResources().getDrawable(R.drawable.ic_facebook);
                break;
        }
        if (rightDrawable != null) {
            // The icon is placed in the left (start) slot of the text view at its intrinsic size.
            mTvCurrentAccount.setCompoundDrawablesWithIntrinsicBounds(rightDrawable, null, null, null);
        } else {
            mTvCurrentAccount.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    @Override
    public void onResponse(Call call, Response response, Object tag, @Nullable Object result) {
        // Only the name-update call is handled; its success refreshes the cached user info.
        if (call == updateUserInfoCall) {
            UserCache.getInstance().updateUserInfo();
        }
    }

    @Override
    public void onFailure(Call call, Throwable throwable, @Nullable Object result) {

    }
}
