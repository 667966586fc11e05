/*
 * Runs the login screen, which offers login by SMS code or by password, login through two
 * third-party platforms, and a one-key phone login that starts by itself on a first launch or when
 * the last login used it. Code and password requests go through RequestHelper with this activity
 * as callback, and onResponse and onFailure tell them apart by comparing the returned Call with
 * the Call fields stored when each request was sent. Each path ends in loginSucceed or
 * loginFailed, which share the loading dialog, the VIP-page redirect and the result reporting.
 * Preferences keep the last login marker and the last form mode for the next launch. Every exit
 * goes through back() or the system back key, and onDestroy then either reports failure or clears
 * the LoginManager result flags, depending on the flag back() stored.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.PlatformType;
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.api.ResponseResult;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.ui.PrivacyAlertView;
import com.elrebex.base.ui.widget.ThirdAccountLayout;
import com.elrebex.base.ui.dialog.LoadingDialog;
import com.elrebex.base.user.Token;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.LoginUtil;
import com.elrebex.base.util.Md5;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ReportUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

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
import rx.schedulers.Schedulers;

/**
 * The activity is its own listener for view clicks, request results, third-party icon taps and the
 * privacy alert's agree button, so every entry point below runs on the main thread inside this
 * instance.
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener, RequestHelper.Callback, ThirdAccountLayout.OnThirdAccountIconClickListener, PrivacyAlertView.OnPrivacyAlertListener {
    /**
     * These values are also written to the PREF_PASSWORD_OR_VERIFY_LOGIN preference, so changing
     * them changes what a stored value means on the next launch.
     */
    private static final int LOGIN_TYPE_VERIFICATION_CODE = 1;   //短信验证码登录方式 <默认>
    private static final int LOGIN_TYPE_PASSWORD = 2;   //密码登录方式

    /**
     * Changed only through setupLoginType, which also clears the input field and updates the hint
     * and buttons to match.
     */
    private int mLoginType = LOGIN_TYPE_VERIFICATION_CODE;
    private LinearLayout mContentWrapperLayout;//内容显示布局
    private TextView mTvCheckoutLoginType;//切换登录方式
    private ImageView mIvPasswordVisibility;//切换密码可见的ImageView
    private TextView mTvVerificationCode;//验证码发送
    private EditText mEtPassword;//输入密码
    private EditText mEtPhoneNumber;//输入手机号码
    private ThirdAccountLayout mThirdAccountLayout;
    private CheckBox mProtocolCheckBox;//协议同意按钮
    private TextView mAgreementAndPolicyTxtView;
    private PrivacyAlertView mPrivacyAlertView;

    //验证码和token
    private ValidateCodeModel mValidateCodeModel;
    //倒计时订阅
    private Subscription mCountDownSubscription;
    //验证码Call
    private Call getValidateCodeCall;
    //密码登录Call
    private Call passwordLoginCall;
    //验证码登录Call
    private Call validateCodeLoginCall;

    /**
     * When non-empty, a successful login or registration also starts the VIP page with this source
     * before the screen closes.
     */
    private String mLaunchSourceForVipPage;  // 跳转来源

    /**
     * Time of the last one-key attempt that phoneOneKeyLogin accepted; it starts at 0, so the
     * first call always passes the 1100 ms check.
     */
    private long mPhoneOneKeyTime; //防止手机一键登录重复点击
    /**
     * Becomes true only when the user taps the one-key icon and never goes back to false. While it
     * is false, as it is during the automatic attempt from initView, a cancel result or code 10000
     * closes this screen.
     */
    private boolean mPhoneOneKeyFlag = false; //一键登录标志位
    /**
     * Platform type of the last tapped third-party icon, kept so onAgreePrivacyClick can resume
     * that login after the user agrees in the privacy alert.
     */
    private int mPlatformType;
    /**
     * Set only by back() and read in onDestroy: true reports a failed login there, false clears
     * the LoginManager result flags.
     */
    private boolean mNotifyLoginFailedAtFinished = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        isCheckInviteCode = false;

        // initView must run before initProtocolContent, which writes into the agreement TextView
        // that initView looks up.
        initView();
        if (getIntent() != null) {
            // Read once at creation; an absent extra leaves the field null, which
            // TextUtils.isEmpty treats like an empty source.
            mLaunchSourceForVipPage = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");
        }
        // 初始化协议内容
        initProtocolContent();
    }

    /**
     * Builds the text "read and agree, user agreement, and, privacy policy" by appending, with
     * each document title made a ClickableSpan over its whole string that opens WebViewActivity
     * with that title and its URL.
     */
    private void initProtocolContent() {
        SpannableString userAgreementText = new SpannableString(getString(R.string.user_agreement));
        userAgreementText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link look with a fixed color and no underline.
                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebViewActivity.launchActivity(LoginActivity.this, getString(R.string.user_agreement), UrlUtil.getUserAgreeUrl());
            }
        }, 0, userAgreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPolicyText = new SpannableString(getString(R.string.privacy_policy));
        privacyPolicyText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                WebViewActivity.launchActivity(LoginActivity.this, getString(R.string.privacy_policy), UrlUtil.getPrivacyPolicyUrl());
            }
        }, 0, privacyPolicyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // setText resets the view first; append then adds the spanned strings with their spans
        // intact, so the pieces appear in the order they are appended.
        mAgreementAndPolicyTxtView.setText(getString(R.string.read_and_agree));
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(userAgreementText);
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(getString(R.string.and));
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(privacyPolicyText);
        // Without LinkMovementMethod the ClickableSpans draw in link color but never receive taps.
        mAgreementAndPolicyTxtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Looks up the views, routes clicks to onClick, restores the last successful form mode and
     * last-login marker from preferences, and may start the one-key login.
     */
    public void initView() {
        setContentView(R.layout.activity_login);
        mContentWrapperLayout = findViewById(R.id.llayout_content_wrapper);
        mTvCheckoutLoginType = (TextView) findViewById(R.id.tv_checkout_login_type);
        mIvPasswordVisibility = (ImageView) findViewById(R.id.iv_password_visibility);
        mTvVerificationCode = (TextView) findViewById(R.id.tv_verification_code);
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtPhoneNumber = findViewById(R.id.et_phone_number);
        mThirdAccountLayout = findViewById(R.id.account_layout);
        mProtocolCheckBox = findViewById(R.id.cb_protocol);
        mAgreementAndPolicyTxtView = findViewById(R.id.txt_agreement_and_policy);
        mPrivacyAlertView = findViewById(R.id.customv_privacy_alert);

        // All of these views share onClick, which dispatches on the view id.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.llayout_protocol_content).setOnClickListener(this);
        findViewById(R.id.tv_not_now).setOnClickListener(this);
        mTvCheckoutLoginType.setOnClickListener(this);
        mIvPasswordVisibility.setOnClickListener(this);
        mTvVerificationCode.setOnClickListener(this);
        mPrivacyAlertView.setOnPrivacyAlertListener(this);

        // 获取上一次记录的登录使用验证码或者密码登录成功方式
        int loginNumOrPassword = PreferenceUtil.getInt("PREF_PASSWORD_OR_VERIFY_LOGIN", LOGIN_TYPE_VERIFICATION_CODE);
        // Defaults to SMS-code mode on a first launch. A stored value other than 1 or 2 would set
        // mLoginType without updating any view.
        setupLoginType(loginNumOrPassword);
        // 注册第三方登录监听
        mThirdAccountLayout.setOnThirdAccountIconClickListener(this);

        // 获取上一次登录类型
        int lastLoginType = PreferenceUtil.getInt("PREF_LAST_LOGIN_TYPE", -1);
        // On a first launch this passes -1, which setLastLogin ignores; otherwise it highlights
        // the matching icon and writes back the same value.
        setLastLogin(lastLoginType);

        // 没有登录记录或上次为一键登录时，先尝试一键登录
        if (-1 == lastLoginType || 8 == lastLoginType) {
            // Hides the form for one second while the one-key flow starts, then shows it again
            // whatever the outcome of that flow.
            mContentWrapperLayout.setVisibility(View.GONE);
            new Handler().postDelayed(() -> mContentWrapperLayout.setVisibility(View.VISIBLE), 1000);
            // Runs with mPhoneOneKeyFlag still false, so if the user cancels this automatic
            // attempt the whole screen closes.
            phoneOneKeyLogin();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.iv_back == id) {
            // The back arrow finishes without the failure flag and then calls
            // LoginUtil.loginCancel; "not now" below instead finishes with the flag, so onDestroy
            // calls LoginUtil.loginFailed.
            back(false);
            LoginUtil.loginCancel();
        } else if (R.id.tv_register == id) {
            clickRegister();
        } else if (R.id.tv_checkout_login_type == id) {
            clickLoginType();
        } else if (R.id.iv_password_visibility == id) {
            clickPasswordVisibility();
        } else if (R.id.tv_login == id) {
            clickConfirm();
        } else if (R.id.tv_verification_code == id) {
            clickValidateCode();
        } else if (R.id.tv_forget_password == id) {
            clickForgetPassword();
        } else if (R.id.llayout_protocol_content == id) {
            onProtocolLayoutClick();
        } else if (R.id.tv_not_now == id) {
            back(true);
        }
    }

    private void onProtocolLayoutClick() {
        // Taps anywhere on the protocol row toggle the checkbox, not only taps on the box itself.
        mProtocolCheckBox.setChecked(!mProtocolCheckBox.isChecked());
    }

    private void back(boolean notifyLoginFailed) {
        // Stored before finish() so that onDestroy, which runs later, sees the value for this
        // exit.
        mNotifyLoginFailedAtFinished = notifyLoginFailed;
        finish();
    }

    /**
     * 注册
     */
    private void clickRegister() {
        Intent intent = new Intent(LoginActivity.this, RegisterOrBindActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
        // Uses the register request code so that onActivityResult closes this screen when
        // registration returns RESULT_OK.
        startActivityForResult(intent, Const.REQUEST_CODE_REGISTER);
    }

    /**
     * 设置登录方式
     */
    private void clickLoginType() {
        // Flips between the two modes; setupLoginType also clears whatever was typed.
        if (mLoginType == LOGIN_TYPE_PASSWORD) {
            setupLoginType(LOGIN_TYPE_VERIFICATION_CODE);
        } else {
            setupLoginType(LOGIN_TYPE_PASSWORD);
        }
    }

    /**
     * 输入密码隐藏
     */
    private void clickPasswordVisibility() {
        // The eye icon's selected state mirrors whether the text is shown, so each tap inverts it.
        if (mIvPasswordVisibility.isSelected()) {
            setPasswordVisible(false);
        } else {
            setPasswordVisible(true);
        }
    }

    /**
     * 登录
     */
    private void clickConfirm() {
        // Checks run in order: agreement ticked, phone number format, then a non-empty second
        // field. The first that fails shows a toast and stops, so no request is sent.
        if (!mProtocolCheckBox.isChecked()) {
            ToastUtil.showShort(R.string.please_click_agree_agreement);
            return;
        }
        String phoneNumberStr = mEtPhoneNumber.getText().toString();
        if (!LoginUtil.checkIsPhoneNumber(phoneNumberStr)) {
            ToastUtil.showShort(R.string.incorrect_mobile_number);
            return;
        }
        // The same field holds either the password or the SMS code, depending on mLoginType.
        String password = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            if (mLoginType == LOGIN_TYPE_VERIFICATION_CODE) {
                ToastUtil.showShort(R.string.please_input_verification_code);
            } else {
                ToastUtil.showShort(R.string.please_input_password);
            }
            return;
        }

        // In password mode, for example, the text "abc123" is MD5-encoded and sent with the phone
        // number. In code mode the validate id from an earlier successful send is required,
        // otherwise an error toast is shown.
        if (mLoginType == LOGIN_TYPE_PASSWORD) {
            // 密码登录：提交md5后的密码和手机账号
            passwordLogin(phoneNumberStr, Md5.encode(password));
        } else {
            // 验证码登录：提交验证码和token
            if (mValidateCodeModel == null) {
                ToastUtil.showShort(R.string.verification_code_error);
                return;
            }
            // Pairs the validate id returned by the send request with the code the user typed; the
            // phone number is not sent on this path.
            validateCodeLogin(mValidateCodeModel.getValidateId(), password);
        }
    }

    /**
     * 获取验证码
     */
    private void clickValidateCode() {
        // The phone number must pass the same format check as login before a code is requested.
        String phoneNumberStr = mEtPhoneNumber.getText().toString();
        if (!LoginUtil.checkIsPhoneNumber(phoneNumberStr)) {
            ToastUtil.showShort(R.string.incorrect_mobile_number);
            return;
        }
        // 请求验证码
        getValidateCode(phoneNumberStr);
    }

    /**
     * 忘记密码
     */
    private void clickForgetPassword() {
        Intent intent = new Intent(LoginActivity.this, RegisterOrBindActivity.class);
        // Started without a request code, so finishing the reset screen does not close this one.
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "reset");
        startActivity(intent);
    }

    /**
     * 设置输入的密码文本可见还是隐藏
     */
    private void setPasswordVisible(boolean visible) {
        if (visible) {
            // The visible-password variation shows the characters while keeping the field a text
            // field, so switching back needs no other change.
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        mIvPasswordVisibility.setSelected(visible);
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        mEtPassword.setSelection(mEtPassword.length());
        // Resets the typeface so both visibility states use the default font rather than any font
        // that changing the input type may set.
        mEtPassword.setTypeface(Typeface.DEFAULT);
    }

    /**
     * 刷新登录方式的显示
     *
     * @param loginType 登录方式
     */
    private void setupLoginType(int loginType) {
        // Clearing on every switch keeps a typed password from being sent as a code, or a code as
        // a password.
        mEtPassword.setText("");
        mLoginType = loginType;
        if (loginType == LOGIN_TYPE_VERIFICATION_CODE) {
            mTvCheckoutLoginType.setText(R.string.password_login);
            mTvVerificationCode.setVisibility(View.VISIBLE);
            mIvPasswordVisibility.setVisibility(View.GONE);
            mEtPassword.setHint(R.string.please_input_verification_code);
            // Code mode always ends with the text hidden and the eye deselected; password mode
            // keeps whatever visibility state was last set.
            setPasswordVisible(false);
        } else if (loginType == LOGIN_TYPE_PASSWORD) {
            mTvCheckoutLoginType.setText(R.string.verification_code_login);
            mTvVerificationCode.setVisibility(View.GONE);
            mIvPasswordVisibility.setVisibility(View.VISIBLE);
            mEtPassword.setHint(R.string.please_input_password);
        }
    }

    /**
     * 请求验证码
     *
     * @param phoneNumberStr 电话号码
     */
    private void getValidateCode(String phoneNumberStr) {
        // The dialog is dismissed in onValidateCodeSendSucceed or onValidateCodeSendFailed.
        ProgressUtils.showLoadingDialog(LoginActivity.this, getString(R.string.verification_code_sending), LoadingDialog.BG_MODE_WHITE);

        //md5根据手机号码算出校验码
        String md5Code = Md5.encode(phoneNumberStr + "YOUR_VALIDATE_CODE_SALT");
        // The check value is the MD5 of the phone number followed by a fixed suffix, in lowercase
        // hex, sent together with the number and the purpose "login".
        md5Code = md5Code.toLowerCase(); // 全小写
        // Kept in a field so onResponse can recognise this request by reference. A newer request
        // replaces the field, so a late callback from an older Call matches no branch and is
        // ignored.
        getValidateCodeCall = Api.getInstance().getApiService().getValidateCode(phoneNumberStr, "login", md5Code);
        RequestHelper.request(getValidateCodeCall, this);
    }

    /**
     * 验证码登录
     *
     * @param validateId     token
     * @param validateCodeId 验证码
     */
    private void validateCodeLogin(long validateId, String validateCodeId) {
        // Every login path reports the start before its request, so each later success or failure
        // has a matching start.
        ReportUtil.reportLoginStart();

        validateCodeLoginCall = Api.getInstance().getApiService().validateCodeLogin(validateId, validateCodeId);
        RequestHelper.request(validateCodeLoginCall, this, true);
    }

    /**
     * 密码登录
     *
     * @param phoneNumber 传入的手机号码
     * @param password    传入的登录密码
     */
    private void passwordLogin(String phoneNumber, String password) {
        ReportUtil.reportLoginStart();

        passwordLoginCall = Api.getInstance().getApiService().passwordLogin(phoneNumber, password);
        RequestHelper.request(passwordLoginCall, this, true);
    }

    /**
     * 倒计时方法
     *
     * @param textView 要倒计时的TextView
     */
    public void startCountDown(final TextView textView) {
        //已经开始倒计时就不执行之后的操作
        if (mCountDownSubscription != null && !mCountDownSubscription.isUnsubscribed()) {
            return;
        }
        // interval(0, 1s) emits 0, 1, 2 and so on from the first second, and take(60) stops after
        // 0..59; mapping 60 - n shows 60 on the first tick and 1 on the last, and completion about
        // a second later restores the send label.
        addSubscribe(mCountDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return 60 - aLong;
                    }
                }).subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        textView.setClickable(true);
                        textView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        textView.setClickable(true);
                        textView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (aLong != null) {
                            textView.setText(String.format(getString(R.string.resend_format), aLong));
                        }
                        // The send button stays unclickable for the whole countdown and becomes
                        // clickable again on completion or error.
                        textView.setClickable(false);
                    }
                }));

    }

    /************************************网络请求回调******************************************/
    @Override
    public void onResponse(Call call, Response response, Object data, Object extra) {
        // Both code and password logins store marker 4 and remember their form mode, so the next
        // launch opens in the same mode. loginSucceed has already called finish here, but the
        // preference writes still run.
        if (call == passwordLoginCall) {
            loginSucceed((UserInfo) data);
            setLastLogin(4);
            PreferenceUtil.putInt("PREF_PASSWORD_OR_VERIFY_LOGIN", LOGIN_TYPE_PASSWORD);
        } else if (call == getValidateCodeCall) {
            onValidateCodeSendSucceed((ValidateCodeModel) data);
        } else if (call == validateCodeLoginCall) {
            loginSucceed((UserInfo) data);
            setLastLogin(4);
            PreferenceUtil.putInt("PREF_PASSWORD_OR_VERIFY_LOGIN", LOGIN_TYPE_VERIFICATION_CODE);
        }
    }

    @Override
    public void onFailure(Call call, Throwable t, Object data) {
        // Each Call is routed by reference like in onResponse: login failures go to loginFailed,
        // and a code-send failure goes to its own handler.
        if (call == passwordLoginCall) {
            loginFailed(t);
        } else if (call == getValidateCodeCall) {
            onValidateCodeSendFailed(t);
        } else if (call == validateCodeLoginCall) {
            loginFailed(t);
        }
    }


    /**
     * 登录成功
     *
     * @param userInfo 用户信息
     */
    public void loginSucceed(UserInfo userInfo) {
        // Hands the user info to LoginUtil first, then dismisses the dialog, starts the VIP page
        // if there is a source, sets RESULT_OK and finishes without the failure flag, so onDestroy
        // clears the LoginManager flags.
        LoginUtil.loginSucceed(this, userInfo);

        // 隐藏正在进行的动画
        ProgressUtils.dismissLoadingDialog();
        // 有来源时跳转vip页面
        if (!TextUtils.isEmpty(mLaunchSourceForVipPage)) {
            StartUtil.startVipActivity(this, mLaunchSourceForVipPage);
        }
        setResult(Activity.RESULT_OK);
        back(false);
    }

    /**
     * 登录失败
     *
     * @param t 失败原因
     */
    public void loginFailed(Throwable t) {
        // The dialog is dismissed on every failure, including when no dialog was shown.
        ProgressUtils.dismissLoadingDialog();

        // 如果是因为手机号没有注册的话，提示用户先注册后再进行登录
        if (null != t && t instanceof HttpException) {
            HttpException exception = (HttpException) t;
            int responseCode = exception.code();
            // An unregistered phone opens registration with the typed number filled in and returns
            // without a toast of the error or a failure report.
            if (responseCode == ResponseResult.PHONE_NO_REGISTER.getValue()) {
                ToastUtil.showShort(R.string.please_register_first);
                Intent intent = new Intent(LoginActivity.this, RegisterOrBindActivity.class);
                intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
                intent.putExtra("EXTRA_PHONE_NUMBER", mEtPhoneNumber.getText().toString());
                startActivityForResult(intent, Const.REQUEST_CODE_REGISTER);
                return;
            }
        }
        // Used when the throwable is null or has an empty message; the message shown is the one
        // reported.
        String msg = "unknown error.";
        if (null != t && !TextUtils.isEmpty(t.getMessage())) {
            msg = t.getMessage();
        }
        ToastUtil.showShort(msg);

        ReportUtil.reportLoginFailed(msg);
    }

    /************************************验证码请求回调******************************************/
    public void onValidateCodeSendSucceed(ValidateCodeModel validateCodeModel) {
        // The countdown starts and the returned model is stored only on success, so code login
        // becomes possible only after a successful send.
        ToastUtil.showShort(R.string.verification_code_sended);
        startCountDown(mTvVerificationCode);
        mValidateCodeModel = validateCodeModel;

        ProgressUtils.dismissLoadingDialog();
    }

    public void onValidateCodeSendFailed(Throwable t) {
        ProgressUtils.dismissLoadingDialog();
        // The unregistered-phone code leads to the register screen; any other error shows a
        // generic send failure.
        if (t instanceof HttpException) {
            // 如果是因为手机号没有注册的话，提示用户先注册后再进行登录
            HttpException exception = (HttpException) t;
            // Unlike loginFailed, this path opens registration without passing the typed phone
            // number.
            int responseCode = exception.code();
            if (responseCode == ResponseResult.PHONE_NO_REGISTER.getValue()) {
                ToastUtil.showShort(R.string.please_register_first);

                Intent intent = new Intent(LoginActivity.this, RegisterOrBindActivity.class);
                intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
                startActivityForResult(intent, Const.REQUEST_CODE_REGISTER);
            } else {
                ToastUtil.showShort(R.string.verification_code_send_failed);
            }
        } else {
            ToastUtil.showShort(R.string.verification_code_send_failed);
        }
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    /**
     * Starts the screen without a source, so no VIP page follows login.
     */
    public static void launchActivity(Context context) {
        launchActivity(context, null);
    }

    public static void launchActivity(Context context, String launchSource) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!TextUtils.isEmpty(launchSource)) {
            intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        }
        // A non-activity context such as the Application can only start an activity with
        // FLAG_ACTIVITY_NEW_TASK.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Lets the caller get RESULT_OK back, which loginSucceed sets before finishing.
     */
    public static void launchActivityForResult(Activity activity, int requestCode, String launchSource) {
        Intent intent = new Intent(activity, LoginActivity.class);
        if (!TextUtils.isEmpty(launchSource)) {
            intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful registration also ends login: the VIP page opens if there is a source, then
        // the screen finishes without the failure flag.
        if (Const.REQUEST_CODE_REGISTER == requestCode && Activity.RESULT_OK == resultCode) {
            // 注册成功后，有来源时跳转vip页面
            if (!TextUtils.isEmpty(mLaunchSourceForVipPage)) {
                StartUtil.startVipActivity(this, mLaunchSourceForVipPage);
            }
            back(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // true only after the "not now" button or one-key code 10000; every other exit clears the
        // LoginManager result flag and parameter list.
        if (mNotifyLoginFailedAtFinished) {
            LoginUtil.loginFailed();
        } else {
            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
            LoginManager.getInstance().setLoginResultFlagParamList(null);
        }
    }

    @Override
    public void onBackPressed() {
        // System back finishes without going through back(), so the failure flag keeps its value
        // and onDestroy clears the LoginManager flags, while loginCancel is also called.
        super.onBackPressed();
        // 登录回调
        LoginUtil.loginCancel();
    }

    /**
     * Negative values are ignored. The values written elsewhere are 4 after code or password
     * login, 8 after one-key login, 1 after platform type 2 and 2 after platform type 0.
     */
    public void setLastLogin(int type) {
        if (type < 0) {
            return;
        }
        mThirdAccountLayout.setLastLoginType(type);
        PreferenceUtil.putInt("PREF_LAST_LOGIN_TYPE", type);
    }

    @Override
    public void onWechatClick() {
        // The type is saved before the consent check, so agreeing in the alert resumes this same
        // platform.
        mPlatformType = 0;
        if (!mProtocolCheckBox.isChecked()) {
            mPrivacyAlertView.setVisibility(View.VISIBLE);
            return;
        }

        thirdPlatformLogin(0);
    }

    @Override
    public void onFacebookClick() {

    }

    @Override
    public void onQQClick() {
        mPlatformType = 2;
        if (!mProtocolCheckBox.isChecked()) {
            mPrivacyAlertView.setVisibility(View.VISIBLE);
            return;
        }

        thirdPlatformLogin(2);
    }

    @Override
    public void onGoogleClick() {

    }

    @Override
    public void onPhoneOneKeyClick() {
        // Marks the attempt as user-initiated, so a later cancel keeps the screen open instead of
        // closing it.
        mPhoneOneKeyFlag = true;
        phoneOneKeyLogin();
    }

    @Override
    public void onAgreePrivacyClick() {
        // Agreeing in the alert counts as ticking the checkbox, then resumes the login of the
        // platform saved in mPlatformType.
        mProtocolCheckBox.setChecked(true);
        mPrivacyAlertView.setVisibility(View.GONE);
        thirdPlatformLogin(mPlatformType);
    }

    /**
     * Wraps the callback-based platform authorization in an Observable: success emits the result
     * map and completes, failure emits an error carrying errMsg.
     */
    private Observable<Map<String, String>> getThirdPlatformOauth(Activity activity, int type) {
        return Observable.create(new Action1<Emitter<Map<String, String>>>() {
            @Override
            public void call(final Emitter<Map<String, String>> mapEmitter) {
                BaseApplication.getDefaultApplication().getPlatformOauth(activity, type, new DesignCallback.OnComplete3<Boolean, String, Map<String, String>>() {

                    @Override
                    public void onComplete(Boolean isSucceed, String errMsg, Map<String, String> resultMap) {
                        if (isSucceed) {
                            mapEmitter.onNext(resultMap);
                            mapEmitter.onCompleted();
                        } else {
                            mapEmitter.onError(new Throwable(errMsg));
                            mapEmitter.onCompleted();
                        }
                    }
                });
            }
        }, Emitter.BackpressureMode.NONE);
    }

    /**
     * 第三方平台登录
     *
     * @param type 微信/QQ
     */
    public void thirdPlatformLogin(final int type) {
        // Types 0 and 2 need their app installed; any other type skips these checks.
        if (type == 0 && !BaseApplication.getDefaultApplication().checkAppInstalled(this, type)) {
            ToastUtil.showShort(R.string.please_install_wechat_first);
            return;
        }

        if (type == 2 && !BaseApplication.getDefaultApplication().checkAppInstalled(this, type)) {
            ToastUtil.showShort(R.string.please_install_qq);
            return;
        }

        ReportUtil.reportLoginStart();

        // The dialog appears on subscribe, the authorization result moves to a new thread, the
        // server login request is built from it, and the outcome is handled on the main thread.
        addSubscribe(getThirdPlatformOauth(this, type)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // 显示正在进行的动画
                        ProgressUtils.showLoadingDialog(LoginActivity.this, getString(R.string.logining), LoadingDialog.BG_MODE_WHITE);
                    }
                })
                .observeOn(Schedulers.newThread())
                .flatMap(new Func1<Map<String, String>, Observable<BaseResponse<LoginUserInfo>>>() {
                    @Override
                    public Observable<BaseResponse<LoginUserInfo>> call(Map<String, String> stringStringMap) {
                        // A null map fails the chain with "data error", which reaches loginFailed
                        // through onError.
                        if (stringStringMap == null) {
                            return Observable.<BaseResponse<LoginUserInfo>>error(new Throwable("data error"));
                        }

                        // The token fields are read by platform type, and PlatformType maps the
                        // same type to the source value sent to the server.
                        Token token = LoginUtil.parseToken(stringStringMap, type);
                        return Api.getInstance().getApiService().thirdPartyLogin(
                                token.getUnionid(),
                                token.getOpenId(),
                                token.getUid(),
                                PlatformType.getPlatformSource(type),
                                token.getToken());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<LoginUserInfo>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from authorization or the request ends here, and loginFailed
                        // also dismisses the dialog.
                        loginFailed(e);
                    }

                    @Override
                    public void onNext(BaseResponse<LoginUserInfo> userInfoBaseResponse) {
                        // A response that arrives but has a non-zero ret is a failure; its
                        // message, followed by a space, becomes the toast and report text.
                        if (userInfoBaseResponse.getRet() != 0) {
                            loginFailed(new Throwable(userInfoBaseResponse.getMsg() + " "));
                            return;
                        }

                        // For example type 2 stores marker 1 and type 0 stores marker 2; the
                        // marker is saved before loginSucceed closes the screen.
                        if (type == 2) {
                            setLastLogin(1);
                        } else if (type == 0) {
                            setLastLogin(2);
                        }
                        loginSucceed(userInfoBaseResponse.getResult());
                    }
                }));
    }

    public void phoneOneKeyLogin() {
        // Calls less than 1100 ms after the last accepted one are dropped, and only accepted calls
        // update the time: for example calls at 5000, 5800 and 6200 ms run the first and the
        // third.
        long time = System.currentTimeMillis();
        if ((float) (time - mPhoneOneKeyTime) < 1100) {
            return;
        }
        mPhoneOneKeyTime = time;

        BaseApplication.getDefaultApplication().doPhoneOneKeyLogin(LoginActivity.this, new DesignCallback.OnComplete2<Integer, String>() {
            @Override
            public void onComplete(Integer code, String data) {
                try {
                    // 授权成功的回调
                    if (1000 == code) {
                        ReportUtil.reportLoginStart();

                        JSONObject jsonObject = new JSONObject(data);
                        String token = jsonObject.optString("token");
                        if (TextUtils.isEmpty(token)) {
                            loginFailed(new Throwable("shanyan token is empty"));
                            return;
                        }
                        // 显示正在进行的动画
                        ProgressUtils.showLoadingDialog(LoginActivity.this, getString(R.string.logining), LoadingDialog.BG_MODE_WHITE);
                        Api.getInstance().localPhoneLogin(token).subscribe(new ApiListener<BaseResponse<LoginUserInfo>>() {

                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                loginFailed(e);
                            }

                            @Override
                            public void onResponse(BaseResponse<LoginUserInfo> response) {
                                // A null response returns without success or failure handling.
                                if (response == null) {
                                    return;
                                }
                                if (response.isSucceed()) {
                                    loginSucceed(response.getResult());
                                    // Storing marker 8 makes the next launch start the one-key
                                    // login again by itself.
                                    setLastLogin(8);
                                } else {
                                    loginFailed(new Throwable(response.getMsg() + " "));
                                }
                            }
                        });
                    } else if (code == 1011) {       // 用户取消后返回原来界面
                        // Only the automatic attempt closes the screen on cancel; after a user tap
                        // the form stays open.
                        if (!mPhoneOneKeyFlag) {
                            back(false);
                            LoginUtil.loginCancel();
                        }
                    } else if (code == 10000) {      // 返回上一个界面并通知登录失败
                        if (!mPhoneOneKeyFlag) {
                            back(true);
                        }
                    } else {
                        // Any other code counts as a failed attempt, with the innerDesc field of
                        // the JSON data used as the message.
                        ReportUtil.reportLoginStart();

                        JSONObject jsonObject = new JSONObject(data);
                        String innerDesc = jsonObject.optString("innerDesc");
                        loginFailed(new Throwable(innerDesc));
                    }
                } catch (Exception e) {
                    // A JSON parse error is only printed, so no toast or failure report follows
                    // it.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For this request code the grant results are not read: the VIP page opens if there is a
        // source, then the screen finishes directly, leaving the failure flag unchanged.
        if (requestCode == 10100) {
            // 有来源时跳转vip页面
            if (!TextUtils.isEmpty(mLaunchSourceForVipPage)) {
                StartUtil.startVipActivity(this, mLaunchSourceForVipPage);
            }
            finish();
        }
    }
}
