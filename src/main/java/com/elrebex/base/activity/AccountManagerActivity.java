/*
 * Shows which sign-in methods (phone, WeChat, QQ) are linked to the current account and lets the
 * user link, unlink or change them, or delete the account. Each onResume fetches the binding state
 * from the server into mBindMessageModel, and setBindMessage renders it into the item labels,
 * visibility and the current-account line. Click handlers read that model to decide whether to
 * bind or unbind, run an RxJava request, and on success flip the matching flag and re-render. A
 * loading dialog is shown before each request and dismissed in the success or failure handlers.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.PlatformType;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.api.ResponseResult;
import com.elrebex.base.model.BindMessageModel;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.ui.dialog.ConfirmDeleteAccountDialog;
import com.elrebex.base.ui.dialog.LoadingDialog;
import com.elrebex.base.ui.widget.AccountManagerItemView;
import com.elrebex.base.user.Token;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.LoginUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ToastUtil;

import java.util.Map;

import retrofit2.HttpException;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 账号管理界面
 */
public class AccountManagerActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * View references are assigned in initView, which onCreate calls before anything that renders
     * into them.
     */
    AccountManagerItemView mItemPhone;
    AccountManagerItemView mItemWechat;
    AccountManagerItemView mItemQQ;
    TextView mTvCurrentAccount;
    TextView mTvUnregister;

    /**
     * Stays null until the first successful binding fetch; the item click handlers return early
     * while it is null, so later code can dereference it freely.
     */
    private BindMessageModel mBindMessageModel;

    /**
     * Binding starts at once behind a loading dialog, while unbinding first asks for confirmation;
     * cancelling that dialog does nothing and leaves the state unchanged.
     */
    private void bindOrUnbindThirdPlatform(final int platformType, boolean isBind) {
        if (isBind) {
            ProgressUtils.showLoadingDialog(this, "绑定中...", LoadingDialog.BG_MODE_WHITE);
            bindThirdPlatform(platformType);
        } else {
            final BaseTipDialog dialog = new BaseTipDialog(this);
            dialog.setText("解绑帐号后，该手帐账号将无法用此方式登录", "取消", "解绑");
            dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                @Override
                public void onRightButtonClick() {
                    // The dialog opened here is closed by bindOrUnBindSucceed, bindOrUnBindFailed
                    // or the non-success branch in unbindThirdPlatform.
                    ProgressUtils.showLoadingDialog(AccountManagerActivity.this, "解绑中...", LoadingDialog.BG_MODE_WHITE);
                    unbindThirdPlatform(platformType);
                }

                @Override
                public void onLeftButtonClick() {

                }
            });
            dialog.show();
        }
    }

    /**
     * Opens the bind screen in bind mode and passes whether a phone is already linked; the updated
     * state is picked up by the fetch in onResume when the user returns.
     */
    private void clickItemPhone() {
        if (mBindMessageModel == null) {
            return;
        }

        Intent intent = new Intent(this, RegisterOrBindActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "bind");
        intent.putExtra("EXTRA_ALREADY_BIND", mBindMessageModel.isBindPhone);
        startActivity(intent);
    }

    private void clickItemQQ() {
        if (mBindMessageModel == null) {
            return;
        }

        // The action is the opposite of the current state: if isBindQQ is true, isBind is false
        // and the click unlinks QQ (type 2); if it is false, the click links it.
        bindOrUnbindThirdPlatform(2, !mBindMessageModel.isBindQQ);
    }

    private void clickItemWechat() {
        if (mBindMessageModel == null) {
            return;
        }

        bindOrUnbindThirdPlatform(0, !mBindMessageModel.isBindWechat);
    }

    /**
     * Deletion goes ahead only if the text typed into the dialog equals the
     * confirm_delete_account_text resource; any other input shows a toast that repeats the
     * required text.
     */
    private void clickUnregisterUser() {
        ConfirmDeleteAccountDialog dialog = new ConfirmDeleteAccountDialog(this);
        dialog.show();
        dialog.setOnDialogButtonClickListener(new ConfirmDeleteAccountDialog.OnDialogButtonClickListener() {
            @Override
            public void confirmClick(String result) {
                String confirmText = getResources().getString(R.string.confirm_delete_account_text);
                // The comparison is an exact String.equals, so extra spaces or a different case
                // count as a mismatch.
                if (confirmText.equals(result)) {
                    ProgressUtils.showLoadingDialog(AccountManagerActivity.this, "正在注销", LoadingDialog.BG_MODE_WHITE);
                    Api.getInstance().destroyUserData().subscribe(new ApiListener<BaseResponse>() {

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            super.onError(throwable);
                            ProgressUtils.dismissLoadingDialog();
                            ToastUtil.showShort("注销失败");
                        }

                        @Override
                        public void onResponse(BaseResponse response) {
                            ProgressUtils.dismissLoadingDialog();
                            // A completed request is not enough; the body must also report success
                            // before the local session is cleared through LoginUtil.unregister and
                            // the screen closes.
                            if (response.isSucceed()) {
                                LoginUtil.unregister(AccountManagerActivity.this);
                                finish();
                            } else {
                                ToastUtil.showShort("注销失败");
                            }
                        }
                    });
                } else {
                    ToastUtil.showShort("请输入:" + confirmText);
                }
            }

            @Override
            public void cancelClick() {

            }
        });
    }

    /**
     * Wraps the callback-based platform OAuth in an Observable that emits the returned data map
     * once and then completes, or emits an error carrying the callback's message. It emits at most
     * one item, so no backpressure buffering is configured.
     */
    private Observable<Map<String, String>> getThirdPlatformOauth(final Activity activity, final int platformType) {
        return Observable.create(new Action1<Emitter<Map<String, String>>>() {
            @Override
            public void call(final Emitter<Map<String, String>> mapEmitter) {
                BaseApplication.getDefaultApplication().getPlatformOauth(activity, platformType, new DesignCallback.OnComplete3<Boolean, String, Map<String, String>>() {
                    @Override
                    public void onComplete(Boolean result, String message, Map<String, String> data) {
                        if (result) {
                            mapEmitter.onNext(data);
                            mapEmitter.onCompleted();
                        } else {
                            mapEmitter.onError(new Throwable(message));
                            mapEmitter.onCompleted();
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE);
    }

    /**
     * An HTTP error only shows a dialog when its status equals THIRD_ACCOUNT_HAS_BIND; other HTTP
     * codes just close the loading dialog. Non-HTTP errors show their message as a toast.
     */
    public void bindOrUnBindFailed(Throwable throwable) {
        ProgressUtils.dismissLoadingDialog();
        if (throwable instanceof HttpException) {
            int code = ((HttpException) throwable).code();
            if (code == ResponseResult.THIRD_ACCOUNT_HAS_BIND.getValue()) {
                BaseTipDialog dialog = new BaseTipDialog(this);
                dialog.setText("此账号已被绑定，请登录该账号解绑后方可重新绑定", null, "确定");
                dialog.show();
            }
            return;
        }

        ToastUtil.showShort(throwable.getMessage());
    }

    /**
     * Sets the flag for the given type (2 for QQ, 8 for Sina, 0 for WeChat) and re-renders, so the
     * item label flips between bind and unbind without another server round trip. A type other
     * than 0, 2 or 8 changes no flag but still re-renders.
     */
    public void bindOrUnBindSucceed(int platformType, boolean isBind) {
        if (isBind) {
            ToastUtil.showShort("绑定成功");
        } else {
            ToastUtil.showShort("解绑成功");
        }

        if (platformType == 2) {
            mBindMessageModel.isBindQQ = isBind;
        } else if (platformType == 8) {
            mBindMessageModel.isBindSina = isBind;
        } else if (platformType == 0) {
            mBindMessageModel.isBindWechat = isBind;
        }

        setBindMessage(mBindMessageModel);
        ProgressUtils.dismissLoadingDialog();
    }

    /**
     * Chains OAuth, then the bind request, then the UI update. observeOn(io) moves the flatMap,
     * and so the subscription to the bind call, off the OAuth callback's thread. The second
     * observeOn brings results back to the main thread for dialogs and views. The subscription is
     * registered through addSubscribe.
     */
    public void bindThirdPlatform(final int platformType) {
        addSubscribe(getThirdPlatformOauth(this, platformType)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Map<String, String>, Observable<BaseResponse>>() {
                    @Override
                    public Observable<BaseResponse> call(Map<String, String> data) {
                        // A null OAuth map becomes an error, so it ends up in bindOrUnBindFailed
                        // and is shown as a toast.
                        if (data == null) {
                            return Observable.error(new Throwable("第三方数据错误"));
                        }
                        Token token = LoginUtil.parseToken(data, platformType);
                        String uid = "";
                        // A uid is sent only for types 0 and 1; every other type sends an empty
                        // string in its place.
                        if (platformType == 0 || platformType == 1) {
                            uid = token.getUid();
                        }
                        return Api.getInstance().getApiService().bindThirdPlatform(token.getUnionid(), token.getOpenId(),
                                uid, token.getSource(), token.getToken());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        bindOrUnBindFailed(e);
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        // A ret of 0 counts as success; any other value keeps the current binding
                        // state and shows the server's message.
                        if (baseResponse.getRet() == 0) {
                            bindOrUnBindSucceed(platformType, true);
                        } else {
                            ProgressUtils.dismissLoadingDialog();
                            ToastUtil.showShort("操作失败:" + baseResponse.getMsg());
                        }
                    }
                }));
    }

    /**
     * Runs on every resume, so a change made in the bind screen shows up when the user comes back.
     * Failures go only to ApiListener's default handling, which leaves the previous display in
     * place.
     */
    public void getBindMessage() {
        addSubscribe(Api.getInstance().getApiService().getBindMessage()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiListener<BaseResponse<BindMessageModel>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                    }

                    @Override
                    public void onResponse(BaseResponse<BindMessageModel> response) {
                        // A null result is ignored by setBindMessage, which keeps the earlier
                        // model.
                        setBindMessage(response.getResult());
                    }
                }));
    }

    public void initView() {
        mItemPhone = (AccountManagerItemView) findViewById(R.id.item_phone);
        mItemWechat = (AccountManagerItemView) findViewById(R.id.item_wechat);
        mItemQQ = (AccountManagerItemView) findViewById(R.id.item_qq);
        mTvCurrentAccount = (TextView) findViewById(R.id.tv_current_account);
        mTvUnregister = (TextView) findViewById(R.id.tv_unregister_user);

        mItemPhone.setOnClickListener(this);
        mItemQQ.setOnClickListener(this);
        mItemWechat.setOnClickListener(this);
        mTvUnregister.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Routes clicks by view id; only the four views registered in initView reach this method.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.item_phone == id) {
            clickItemPhone();
        } else if (R.id.item_qq == id) {
            clickItemQQ();
        } else if (R.id.item_wechat == id) {
            clickItemWechat();
        } else if (R.id.tv_unregister_user == id) {
            clickUnregisterUser();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate refreshes the state after any screen that was
        // opened on top of this one.
        getBindMessage();
    }

    /**
     * Stores the model, then sets each item's label from its flag. For example, isBindPhone true
     * gives "change binding", and WeChat or QQ show "unbind" when linked and "bind" when not.
     */
    public void setBindMessage(BindMessageModel bindMessage) {
        if (bindMessage == null) {
            return;
        }

        mBindMessageModel = bindMessage;

        if (bindMessage.isBindPhone) {
            mItemPhone.setDesc("更换绑定");
        } else {
            mItemPhone.setDesc("绑定手机");
        }

        if (bindMessage.isBindWechat) {
            mItemWechat.setDesc("解绑");
        } else {
            mItemWechat.setDesc("绑定");
        }

        if (bindMessage.isBindQQ) {
            mItemQQ.setDesc("解绑");
        } else {
            mItemQQ.setDesc("绑定");
        }

        // Starts from the cached user name; a phone login with a non-empty number replaces it
        // below.
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (userInfo != null) {
            mTvCurrentAccount.setText(userInfo.getUserName());
        }

        Drawable drawable = null;
        // All three items are made visible again before the current login method's item is hidden,
        // so an item hidden by an earlier render comes back. For example, nowLoginType "qq" hides
        // only the QQ item and shows the QQ icon.
        mItemPhone.setVisibility(View.VISIBLE);
        mItemQQ.setVisibility(View.VISIBLE);
        mItemWechat.setVisibility(View.VISIBLE);
        // A login type other than the three cases leaves the drawable null, so no icon is set and
        // every item stays visible.
        switch (bindMessage.nowLoginType) {
            case "phone":
                drawable = getResources().getDrawable(R.drawable.settingpage_icon_number);
                if (!TextUtils.isEmpty(bindMessage.phoneNumber)) {
                    mTvCurrentAccount.setText(bindMessage.phoneNumber);
                }
                mItemPhone.setVisibility(View.GONE);
                break;
            case "wechat":
                drawable = getResources().getDrawable(R.drawable.accountmanager_icon_wechat);
                mItemWechat.setVisibility(View.GONE);
                break;
            case "qq":
                drawable = getResources().getDrawable(R.drawable.accountmanager_icon_qq);
                mItemQQ.setVisibility(View.GONE);
                break;
        }

        if (drawable != null) {
            mTvCurrentAccount.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    /**
     * The integer type is turned into the server's source string through PlatformType before the
     * unbind request is sent.
     */
    public void unbindThirdPlatform(final int platformType) {
        String source = PlatformType.getPlatformSource(platformType);
        addSubscribe(Api.getInstance().getApiService().unbindThirdPlatform(source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiListener<BaseResponse>() {
                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // ApiListener's own error handling runs first; the shared failure handler
                        // then closes the dialog and reports the error.
                        bindOrUnBindFailed(throwable);
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        // Only a succeeded response is shown as a successful unbind; other results
                        // show the server's message.
                        if (response != null && response.isSucceed()) {
                            bindOrUnBindSucceed(platformType, false);
                        } else {
                            ProgressUtils.dismissLoadingDialog();
                            ToastUtil.showShort("操作失败:" + response.getMsg());
                        }
                    }
                }));
    }

    /**
     * Paired with isHandleStateBar returning true, so the base activity colors the status bar
     * white for this screen.
     */
    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    public void initData() {

    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }
}
