/*
 * Runs the login screen. It offers a phone form that signs in by password (MD5-hashed before
 * sending) or by SMS code, QQ and WeChat sign-in through UMShareAPI, and one-key login through
 * OneKeyLoginManager. Password and code requests go through ApiCallHelper, and
 * onResponse/onFailure route each reply by comparing the returned Call with the field holding each
 * request; the third-party and one-key flows use Rx chains instead. Successful logins all reach
 * onLoginSuccess, which saves the user and closes the screen, and most failures reach
 * handleLoginError. The last successful method is stored as a preference code (1 QQ, 2 WeChat, 4
 * phone, 8 one-key), which decides on startup whether one-key login opens at once.
 */
package com.elrebex.design.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.network.ApiCallHelper;
import com.elrebex.design.network.ApiErrorCode;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.util.LoadingDialogUtil;
import com.elrebex.design.util.AnalyticsEvents;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.util.ToastUtils;
import com.elrebex.design.util.UrlUtils;
import com.elrebex.design.util.LoginUtil;
import com.elrebex.design.util.Md5Utils;
import com.elrebex.design.util.PermissionUtil;
import com.elrebex.design.util.PrefsUtils;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.response.LoginUserInfo;
import com.elrebex.design.response.UserInfo;
import com.elrebex.design.response.ValidateCodeModel;
import com.elrebex.design.ui.widget.ThirdAccountLayout;
import com.elrebex.design.user.Token;
import com.elrebex.design.user.UmengSdk;
import com.elrebex.design.user.UserCache;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.schedulers.Schedulers;

public class LoginActivity extends BaseFragmentActivity implements ApiCallHelper.ResponseCallback, ThirdAccountLayout.OnIconClickListener
{
    /**
     * Request code for every registration screen started here; onActivityResult closes this screen
     * too when registration returns RESULT_OK.
     */
    private static final int REQUEST_CODE_REGISTER = 1022;

    /**
     * Holds the manual login form; initView hides it while one-key login is attempted and reveals
     * it one second later.
     */
    @BindView(2131230889)
    ConstraintLayout mContentWrapperLayout;
    /**
     * Shows the QQ and WeChat icons, reports their clicks back to this activity and marks the last
     * used login type.
     */
    @BindView(2131230775)
    ThirdAccountLayout mThirdAccountLayout;
    @BindView(2131231094)
    EditText mEtPhoneNumber;
    /**
     * Shared input for the password or the SMS code, depending on loginType; switchLoginType
     * clears it on every mode change.
     */
    @BindView(2131231093)
    EditText mEtPassword;
    @BindView(R.id.iv_password_visibility)
    ImageView mIvPasswordVisibility;
    @BindView(R.id.tv_check_out_login_type)
    TextView mTvCheckoutLoginType;
    @BindView(R.id.tv_validate_code)
    TextView mTvVerificationCode;

    /**
     * Kept so onResponse and onFailure can tell this request apart from the two login calls by
     * reference equality.
     */
    private Call sendCodeCall;
    /**
     * Held so startCountDown can refuse to start a second countdown while one is still running.
     */
    private Subscription countDownSubscription;

    private Call loginCall;
    private Call passwordLoginCall;

    /**
     * Set only when a code has been sent; clickConfirm refuses code login until it exists and
     * sends its validate id with the typed code.
     */
    private ValidateCodeModel validateCodeModel;

    private UMShareAPI shareApi;
    // 1: validate code login, 2: password login
    private int loginType = 1;

    //是否点击了免密登录
    private boolean mIsAuthPageOpened = false;

    public static void launch(Context context)
    {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected int getToolbarLayoutId() {
        return -1;
    }

    /**
     * shareApi is configured after initView, but it is first used only when a third-party icon is
     * clicked, so the order is harmless.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEnableSwipe = false;
        initView();

        //获取UMShareAPI
        shareApi = UMShareAPI.get(this);
        UMShareConfig shareConfig = new UMShareConfig();
        shareConfig.isNeedAuthOnGetUserInfo(true);
        shareApi.setShareConfig(shareConfig);
    }

    /**
     * Starts in password mode (switchLoginType(2)) even though the field default is 1, and binds
     * views before anything touches them.
     */
    public void initView()
    {
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        switchLoginType(2);

        mThirdAccountLayout.setOnThirdAccountIconClickListener(this);
        // -1 means no login has been recorded; saveLastLoginType skips it, otherwise it re-marks
        // the icon and rewrites the same value.
        int lastLoginType = PrefsUtils.getInt("PREF_LAST_LOGIN_TYPE", -1);
        saveLastLoginType(lastLoginType);
        //判断是否需要一键登录
        if (-1 == lastLoginType || 8 == lastLoginType)
        {
            mContentWrapperLayout.setVisibility(View.GONE);
            // The delayed reveal leaves the form available after one second, so the user still has
            // a way in if the auth page fails or is closed.
            new Handler().postDelayed(() -> showContentWrapper(), 1000);
            startOneKeyLogin();
        }
    }

    private void showContentWrapper()
    {
        mContentWrapperLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Negative values are ignored, so the -1 "none" default is never written back into preferences
     * or shown as a marker.
     */
    public void saveLastLoginType(int lastLoginType)
    {
        if (lastLoginType >= 0)
        {
            mThirdAccountLayout.setLastLoginType(lastLoginType);
            PrefsUtils.putInt("PREF_LAST_LOGIN_TYPE", lastLoginType);
        }
    }

    /**
     * Code mode forces the field visible and hides the eye toggle, because codes are typed in
     * plain view; password mode does not call setPasswordVisible, so it keeps whatever visibility
     * state was last set.
     */
    private void switchLoginType(int loginType)
    {
        mEtPassword.setText("");
        this.loginType = loginType;
        switch (loginType)
        {
            case 1:
                //验证码登录
                mTvCheckoutLoginType.setText("密码登录");
                mTvVerificationCode.setVisibility(View.VISIBLE);
                mIvPasswordVisibility.setVisibility(View.GONE);
                mEtPassword.setHint("请输入验证码");
                setPasswordVisible(true);
                break;
            case 2:
                //密码登录
                mTvCheckoutLoginType.setText("验证码登录");
                mTvVerificationCode.setVisibility(View.GONE);
                mIvPasswordVisibility.setVisibility(View.VISIBLE);
                mEtPassword.setHint("请输入密码");
                break;
        }
    }

    /**
     * Changing the input type moves the cursor, so the selection is put back at the end; the
     * icon's selected state mirrors visibility and is what clickPasswordVisibility reads to
     * toggle.
     */
    private void setPasswordVisible(boolean visible)
    {
        if (visible)
        {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else
        {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        mIvPasswordVisibility.setSelected(visible);
        mEtPassword.setSelection(mEtPassword.length());
    }

    private void loginByPassword(String phone, String password)
    {
        AnalyticsEvents.trackLoginStart();
        // Stored in passwordLoginCall so the shared ApiCallHelper callbacks can recognise the
        // reply as a password login.
        passwordLoginCall = ApiManager.getInstance().getApiService().loginByPassword(phone, password);
        ApiCallHelper.enqueue(passwordLoginCall, LoginActivity.this, true);
    }

    private void loginByValidateCode(long validateId, String code)
    {
        AnalyticsEvents.trackLoginStart();
        // Stored in loginCall for the same reference check in onResponse and onFailure.
        loginCall = ApiManager.getInstance().getApiService().loginByValidateCode(validateId, code);
        ApiCallHelper.enqueue(loginCall, LoginActivity.this, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI gets every result so a pending QQ or WeChat authorisation started by
        // getThirdPartyInfo can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

        if (REQUEST_CODE_REGISTER == requestCode && RESULT_OK == resultCode)
        {
            finish();
        }
    }

    @Override
    public void onQqClick()
    {
        //第三方登录
        loginByThirdParty(SHARE_MEDIA.QQ);
    }

    @Override
    public void onWeixinClick()
    {
        //第三方登录
        loginByThirdParty(SHARE_MEDIA.WEIXIN);
    }

    @OnClick(R.id.iv_back)
    void back()
    {
        finish();
    }

    /**
     * Toggles between the two modes; any value other than 2 switches to password mode.
     */
    @OnClick(R.id.tv_check_out_login_type)
    void clickLoginType()
    {
        if (loginType == 2)
        {
            switchLoginType(1);
        } else
        {
            switchLoginType(2);
        }
    }

    @OnClick(R.id.tv_register)
    void clickRegister()
    {
        Intent intent = new Intent(this, RegisterOrBindActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    /**
     * Checks the phone format first, then an empty second field, with a message that fits the
     * current mode. Password mode sends only the MD5 hash of the password. Code mode needs a
     * validateCodeModel from an earlier successful send and pairs its validate id with the typed
     * code.
     */
    @OnClick(2131231840)
    void clickConfirm()
    {
        String phone = mEtPhoneNumber.getText().toString();
        if (!LoginUtil.isPhoneNumber(phone))
        {
            ToastUtils.show("手机号格式不正确");
            return;
        }

        String password = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(password))
        {
            if (loginType == 1)
            {
                ToastUtils.show("请输入验证码");
            } else
            {
                ToastUtils.show("请输入密码");
            }
            return;
        }

        if (loginType == 2)
        {
            loginByPassword(phone, Md5Utils.md5(password));
        } else
        {
            if (null == validateCodeModel)
            {
                ToastUtils.show("验证码错误");
                return;
            }
            loginByValidateCode(validateCodeModel.getValidateId(), password);
        }
    }

    @OnClick(R.id.tv_forget_password)
    void clickForgetPassword()
    {
        Intent intent = new Intent(this, RegisterOrBindActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "reset");
        startActivity(intent);
    }

    @OnClick(R.id.iv_password_visibility)
    void clickPasswordVisibility()
    {
        if (mIvPasswordVisibility.isSelected())
        {
            setPasswordVisible(false);
        } else
        {
            setPasswordVisible(true);
        }
    }

    /**
     * Only a well-formed phone number triggers a send; the countdown, not this method, blocks
     * repeated taps.
     */
    @OnClick(R.id.tv_validate_code)
    void clickValidateCode()
    {
        String phone = mEtPhoneNumber.getText().toString();
        if (!LoginUtil.isPhoneNumber(phone))
        {
            ToastUtils.show("手机号码格式不正确");
            return;
        }
        sendValidateCode(phone);
    }

    /**
     * The loading dialog stays up until onValidateCodeSent or handleSendCodeError dismisses it.
     * The request is signed with the lower-case MD5 hex of the phone number with a fixed suffix
     * appended, and "login" tells the server the purpose of the code.
     */
    private void sendValidateCode(String phoneNumber)
    {
        LoadingDialogUtil.show(this, "验证码发送中...", 0);

        String str = phoneNumber + "YOUR_SIGN_SALT";
        String sign = Md5Utils.md5(str).toLowerCase();
        sendCodeCall = ApiManager.getInstance().getApiService().sendValidateCode(phoneNumber, "login", sign);
        ApiCallHelper.send(sendCodeCall, LoginActivity.this);
    }

    /**
     * Refuses to start when the chosen app is missing. Otherwise the chain shows a loading dialog
     * on subscribe, fetches the platform profile through getThirdPartyInfo, and on a new thread
     * turns the map into a Token and calls thirdPartyLogin. It then switches back to the main
     * thread to handle the server reply.
     */
    public void loginByThirdParty(SHARE_MEDIA platform)
    {
        //检查微信是否安装
        if (platform == SHARE_MEDIA.WEIXIN && !shareApi.isInstall(this, SHARE_MEDIA.WEIXIN))
        {
            ToastUtils.show("请先安装微信");
            return;
        }

        //检查QQ是否安装
        if (platform == SHARE_MEDIA.QQ && !shareApi.isInstall(this, SHARE_MEDIA.QQ))
        {
            ToastUtils.show("请先安装QQ");
            return;
        }

        AnalyticsEvents.trackLoginStart();
        //获取第三方账号信息
        addSubscription(getThirdPartyInfo(this, shareApi, platform)
                .doOnSubscribe(new Action0()
                {
                    @Override
                    public void call()
                    {
                        LoadingDialogUtil.show(LoginActivity.this, "登录中...", 0);
                    }
                })
                .observeOn(Schedulers.newThread())
                .flatMap(new Func1<Map<String, String>, Observable<BaseResponse<LoginUserInfo>>>()
                {
                    @Override
                    public Observable<BaseResponse<LoginUserInfo>> call(Map<String, String> map)
                    {
                        if (null == map)
                        {
                            handleLoginError(new Throwable("数据出错"));
                            return null;
                        } else
                        {
                            //处理并通知服务器
                            Token token = LoginUtil.parseToken(map, platform);
                            // Unionid, openid, uid and token come from LoginUtil.parseToken; the
                            // platform source tells the server which provider they belong to.
                            return ApiManager.getInstance().getApiService().thirdPartyLogin(token.getUnionid(), token.getOpenId(), token.getUid(),
                                    UmengSdk.getPlatformSource(platform), token.getToken());
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<LoginUserInfo>>()
                {
                    @Override
                    public void onError(Throwable throwable)
                    {
                        handleLoginError(throwable);
                    }

                    @Override
                    public void onCompleted()
                    {

                    }

                    @Override
                    public void onNext(BaseResponse<LoginUserInfo> baseResponse)
                    {
                        // A ret other than 0 is a server-side refusal even though the HTTP call
                        // succeeded.
                        if (baseResponse.getRet() != 0)
                        {
                            // Appending a space keeps the message non-empty even when getMsg is
                            // empty or null, so handleLoginError shows it instead of "unknown
                            // error.".
                            handleLoginError(new Throwable(baseResponse.getMsg() + " "));
                            return;
                        }
                        // Records 1 for QQ and 2 for WeChat before saving the user, so the icon
                        // marker and the startup check in initView see the new method.
                        if (platform == SHARE_MEDIA.QQ)
                        {
                            saveLastLoginType(1);
                        } else if (platform == SHARE_MEDIA.WEIXIN)
                        {
                            saveLastLoginType(2);
                        }
                        onLoginSuccess(baseResponse.getResult());
                    }
                }));
    }

    /**
     * Always dismisses the loading dialog first. An HttpException whose status equals the
     * not-registered code opens registration with the typed phone number prefilled, and a later
     * RESULT_OK closes this screen. Anything else, including a null throwable, shows the message
     * (or "unknown error.") and logs it to analytics.
     */
    public void handleLoginError(Throwable throwable)
    {
        LoadingDialogUtil.dismiss();
        if (null != throwable && throwable instanceof HttpException && ((HttpException) throwable).code() == ApiErrorCode.PHONE_NO_REGISTER.getCode())
        {
            ToastUtils.show("请先注册");
            Intent intent = new Intent(this, RegisterOrBindActivity.class);
            intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
            intent.putExtra("EXTRA_PHONE_NUMBER", mEtPhoneNumber.getText().toString());
            startActivityForResult(intent, REQUEST_CODE_REGISTER);
            return;
        }

        String message = "unknown error.";
        if (null != throwable && !TextUtils.isEmpty(throwable.getMessage()))
        {
            message = throwable.getMessage();
        }
        ToastUtils.show(message);
        AnalyticsEvents.trackLoginError(message);
    }

    /**
     * Saves the user before closing anything. When storage permissions are still needed and
     * UserCache reports a logged-in user, the screen stays open for the permission dialog and
     * onRequestPermissionsResult closes it. Otherwise it is closed at once through
     * DesignApplication.
     */
    public void onLoginSuccess(UserInfo loginUserInfo)
    {
        LoginUtil.saveLoginUser(this, loginUserInfo);
        LoadingDialogUtil.dismiss();

        //申请权限
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionUtil.needRequestPermissions(permissions) && UserCache.getInstance().isUserLogin())
        {
            ActivityCompat.requestPermissions(this, permissions, 10160);
        } else
        {
            DesignApplication.getInstance().finishActivity(LoginActivity.class);
        }
    }

    /**
     * Starts the 60-second resend countdown and keeps the returned model for clickConfirm; a
     * second send replaces the model.
     */
    public void onValidateCodeSent(ValidateCodeModel codeModel)
    {
        ToastUtils.show("验证码已发送");
        startCountDown(mTvVerificationCode);
        validateCodeModel = codeModel;
        LoadingDialogUtil.dismiss();
    }

    /**
     * Unlike handleLoginError, only the not-registered HTTP status leads anywhere (registration
     * without a prefilled number); other HTTP errors return with no message, and only non-HTTP
     * errors show the send-failed toast.
     */
    public void handleSendCodeError(Throwable throwable)
    {
        LoadingDialogUtil.dismiss();
        if (throwable instanceof HttpException)
        {
            if (((HttpException) throwable).code() == ApiErrorCode.PHONE_NO_REGISTER.getCode())
            {
                ToastUtils.show("请先注册");
                Intent intent = new Intent(this, RegisterOrBindActivity.class);
                intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
                startActivityForResult(intent, REQUEST_CODE_REGISTER);
            }
            return;
        }
        ToastUtils.show("验证码发送失败");
    }

    /**
     * interval(0, 1s).take(60) emits ticks 0 to 59, and the map turns them into 60 down to 1. For
     * example, tick 0 shows a 60s label and tick 59 shows 1s. The view stays unclickable
     * throughout, and completion or error restores the send label and clickability. The
     * subscription is also registered through addSubscription.
     */
    public void startCountDown(final TextView tvValidateCode)
    {
        // A running countdown is left alone, so a second successful send does not restart the
        // timer.
        if (null != countDownSubscription && !countDownSubscription.isUnsubscribed())
        {
            return;
        }

        final int time = 60;
        countDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(time)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Long, Long>()
                {
                    @Override
                    public Long call(Long aLong)
                    {
                        return time - aLong;
                    }
                })
                .subscribe(new Subscriber<Long>()
                {
                    @Override
                    public void onError(Throwable throwable)
                    {
                        throwable.printStackTrace();
                        tvValidateCode.setClickable(true);
                        tvValidateCode.setText("发送验证码");
                    }

                    @Override
                    public void onCompleted()
                    {
                        tvValidateCode.setClickable(true);
                        tvValidateCode.setText("发送验证码");
                    }

                    @Override
                    public void onNext(Long aLong)
                    {
                        if (aLong != null)
                        {
                            tvValidateCode.setText(String.format("重新发送(%ss)", aLong));
                        }
                        tvValidateCode.setClickable(false);
                    }
                });
        addSubscription(countDownSubscription);
    }

    /**
     * Wraps UMShareAPI's callback API in an Observable. getPlatformInfo runs when the Observable
     * is subscribed, so each subscription starts a new authorisation. A completed auth emits the
     * profile map once and completes. An error, or a cancel turned into a "cancelled" Throwable,
     * goes to onError, which ends in handleLoginError's toast.
     */
    private Observable<Map<String, String>> getThirdPartyInfo(final Activity activity, UMShareAPI umShareApi, final SHARE_MEDIA platform)
    {
        return Observable.create(new Action1<Emitter<Map<String, String>>>()
        {
            @Override
            public void call(final Emitter<Map<String, String>> emitter)
            {
                umShareApi.getPlatformInfo(activity, platform, new UMAuthListener()
                {
                    @Override
                    public void onStart(SHARE_MEDIA share_media)
                    {

                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map)
                    {
                        emitter.onNext(map);
                        emitter.onCompleted();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable)
                    {
                        emitter.onError(throwable);
                        emitter.onCompleted();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i)
                    {
                        emitter.onError(new Throwable("取消操作"));
                        emitter.onCompleted();
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE);
    }

    /**
     * Routes by reference to the stored calls; both login calls share handleLoginError, and a call
     * matching none of the fields is ignored.
     */
    @Override
    public void onFailure(Call call, Throwable throwable, Object tag)
    {
        if (call == passwordLoginCall)
        {
            handleLoginError(throwable);
        } else if (call == sendCodeCall)
        {
            handleSendCodeError(throwable);
        } else if (call == loginCall)
        {
            handleLoginError(throwable);
        }
    }

    /**
     * The parsed body arrives in the tag argument and is cast to the type each request yields.
     * Password and code logins both record 4 as the last login type.
     */
    @Override
    public void onResponse(Call call, Response response, Object tag, Object result)
    {
        if (call == passwordLoginCall)
        {
            onLoginSuccess((UserInfo) tag);
            saveLastLoginType(4);
        } else if (call == sendCodeCall)
        {
            onValidateCodeSent((ValidateCodeModel) tag);
        } else if (call == loginCall)
        {
            onLoginSuccess((UserInfo) tag);
            saveLastLoginType(4);
        }
    }

    /**
     * The screen closes after the permission dialog whether or not access was granted; other
     * request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == 10160)
        {
            DesignApplication.getInstance().finishActivity(LoginActivity.class);
        }
    }

    /**
     * The flag stops a later 1011 result from closing the screen, since here the user opened the
     * auth page from the visible form.
     */
    @Override
    public void onRequestOneKeyLogin()
    {
        mIsAuthPageOpened = true;
        startOneKeyLogin();
    }

    /**
     * Builds the theme for the one-key auth page: background, nav bar and back icon, logo, bold
     * phone number, login button, privacy checkbox with agreement and privacy-policy links, plus
     * two added views. The drawables are loaded by resource id from the application context.
     */
    private ShanYanUIConfig buildOneKeyAuthConfig(Context appContext)
    {
        Drawable navReturnBtnDrawable = appContext.getDrawable(2131165462);
        Drawable logoDrawable = appContext.getDrawable(2131165674);
        Drawable loginBtnDrawable = appContext.getDrawable(2131165307);
        Drawable checkedDrawable = appContext.getDrawable(2131165487);
        Drawable uncheckedDrawable = appContext.getDrawable(2131165883);
        Drawable otherLoginDrawable = appContext.getDrawable(2131165338);

        // Hint text placed under the number, centred horizontally and pushed down by a 205 dp top
        // margin.
        TextView noNumberRegisterTv = new TextView(appContext);
        noNumberRegisterTv.setText("未注册手机认证后自动注册");
        noNumberRegisterTv.setTextColor(Color.parseColor("#999999"));
        noNumberRegisterTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        RelativeLayout.LayoutParams params_noNumberRegisterTv = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params_noNumberRegisterTv.setMargins(0, DisplayUtils.dp2px(205), 0, 0);
        params_noNumberRegisterTv.addRule(RelativeLayout.CENTER_HORIZONTAL);
        noNumberRegisterTv.setLayoutParams(params_noNumberRegisterTv);

        // Bottom-centred 113x30 dp button, raised 75 dp from the bottom edge.
        TextView otherLoginTv = new TextView(appContext);
        otherLoginTv.setText("其它方式登录");
        otherLoginTv.setTextColor(Color.parseColor("#333333"));
        otherLoginTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        otherLoginTv.setBackground(otherLoginDrawable);
        otherLoginTv.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params_otherLoginTv = new RelativeLayout.LayoutParams(
                DisplayUtils.dp2px(113), DisplayUtils.dp2px(30));
        params_otherLoginTv.setMargins(0, 0, 0, DisplayUtils.dp2px(75));
        params_otherLoginTv.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params_otherLoginTv.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        otherLoginTv.setLayoutParams(params_otherLoginTv);

        ShanYanUIConfig.Builder builder = new ShanYanUIConfig.Builder();
        builder.setAuthBGImgPath(new ColorDrawable(Color.parseColor("#F5F5F5")));
        builder.setNavText(getResources().getString(R.string.app_name));
        builder.setNavTextColor(Color.parseColor("#333333"));
        builder.setNavTextSize(18);
        builder.setNavReturnImgPath(navReturnBtnDrawable);
        builder.setNavReturnBtnWidth(30);
        builder.setNavReturnBtnHeight(30);
        builder.setNavReturnBtnOffsetX(6);
        builder.setNavReturnBtnOffsetY(0);
        builder.setLogoWidth(107);
        builder.setLogoHeight(107);
        builder.setLogoOffsetY(40);
        builder.setLogoImgPath(logoDrawable);
        builder.setNumberSize(25);
        builder.setNumFieldOffsetY(165);
        builder.setNumberBold(true);
        builder.addCustomView(noNumberRegisterTv, false, false, null);
        builder.setLogBtnWidth(267);
        builder.setLogBtnHeight(42);
        builder.setLogBtnOffsetY(284);
        builder.setLogBtnImgPath(loginBtnDrawable);
        builder.setLogBtnTextSize(18);
        builder.setLogBtnTextBold(true);
        builder.setCheckedImgPath(checkedDrawable);
        builder.setUncheckedImgPath(uncheckedDrawable);
        builder.setCheckBoxWH(15, 15);
        builder.setCheckBoxOffsetXY(0, 5);
        builder.setCheckBoxMargin(20, 20, 5, 20);
        builder.setAppPrivacyOne("示例应用用户协议", UrlUtils.getUserAgreementUrl());
        builder.setAppPrivacyTwo("隐私政策", UrlUtils.getPrivacyPolicyUrl());
        builder.setPrivacyText("同意 ", "、", " 和 ", "", "");
        builder.setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#61A5EA"));
        builder.setPrivacyOffsetGravityLeft(true);
        builder.setPrivacyTextSize(13);
        builder.setPrivacyOffsetY(340);
        builder.setPrivacyState(false);
        builder.setPrivacySmhHidden(true);
        builder.setOperatorPrivacyAtLast(true);
        builder.addCustomView(otherLoginTv, true, false, new ShanYanCustomInterface()
        {
            @Override
            public void onClick(Context context, View view)
            {
            }
        });
        return builder.build();
    }

    /**
     * The theme must be set before openLoginAuth so the page opens with it. The first listener
     * only reports whether the page opened: any code other than 1000 shows the innerDesc from the
     * JSON result. The second listener receives the final login outcome.
     */
    public void startOneKeyLogin() {
        OneKeyLoginManager.getInstance().setAuthThemeConfig(buildOneKeyAuthConfig(getApplicationContext()), null);
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
                    @Override
                    public void getOpenLoginAuthStatus(int code, String result) {
                        if (code != 1000) {
                            try{
                                JSONObject resultJSON = new JSONObject(result);
                                ToastUtils.showWithContext(getApplicationContext(), resultJSON.optString("innerDesc"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new OneKeyLoginListener() {
                    @Override
                    public void getOneKeyLoginStatus(int code, String result) {
                        try{
                            // 1000 closes the SDK page and drops its listeners, then exchanges the
                            // token with the backend; an empty token is reported as an error
                            // without a request.
                            if (code == 1000) {
                                OneKeyLoginManager.getInstance().finishAuthActivity();
                                OneKeyLoginManager.getInstance().removeAllListener();
                                AnalyticsEvents.trackLoginStart();
                                JSONObject jsonObject = new JSONObject(result);
                                String token = jsonObject.optString("token");
                                if (!TextUtils.isEmpty(token)) {
                                    //请求后端登录
                                    LoadingDialogUtil.show(LoginActivity.this, "登录中...", 0);
                                    ApiManager.getInstance().oneKeyLogin(token)
                                            .subscribe(new BaseApiObserver<BaseResponse<LoginUserInfo>>() {
                                                @Override
                                                public void onError(Throwable throwable)
                                                {
                                                    super.onError(throwable);
                                                    handleLoginError(throwable);
                                                }

                                                @Override
                                                public void onCompleted()
                                                {
                                                    super.onCompleted();
                                                }

                                                @Override
                                                public void onResult(BaseResponse<LoginUserInfo> baseResponse) {
                                                    if (baseResponse == null) {
                                                        return;
                                                    }

                                                    // Success saves the user and records 8, so the next
                                                    // launch opens one-key login again.
                                                    if(baseResponse.isSucceed()) {
                                                        onLoginSuccess(baseResponse.getResult());
                                                        saveLastLoginType(8);
                                                    }else{
                                                        handleLoginError(new Throwable(baseResponse.getMsg() + " "));
                                                    }
                                                }
                                            });
                                } else {
                                    handleLoginError(new Throwable( "shanyan token is empty"));
                                }
                            } else if(code == 1011) {
                                if (!mIsAuthPageOpened ) {
                                    finish();
                                }
                            } else{
                                // Any other code hides the SDK's loading indicator and reports
                                // innerDesc through handleLoginError.
                                AnalyticsEvents.trackLoginStart();
                                OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                                JSONObject jsonObject = new JSONObject(result);
                                String innerDesc = jsonObject.optString("innerDesc");
                                handleLoginError(new Throwable(innerDesc));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
