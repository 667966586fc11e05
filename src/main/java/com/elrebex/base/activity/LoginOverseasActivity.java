/*
 * Lets a user sign in by email with either a one-time code or a password, as a tourist keyed by
 * device id, or through Google sign-in, and closes itself once a login succeeds. Taps are routed
 * through onClick to handlers that check the input and start Retrofit calls via RequestHelper.
 * Their results come back to onResponse and onFailure, which tell requests apart by comparing the
 * returned Call with the stored Call fields. A code login needs an earlier successful code send,
 * because the ValidateCodeModel saved at that point supplies the validate id. After a success, the
 * chosen email mode is saved for the next launch, and a non-empty launch source opens the VIP page
 * before the activity finishes.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.api.ResponseResult;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.LoginUserInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.ui.dialog.LoadingDialog;
import com.elrebex.base.ui.dialog.TouristTipDialog;
import com.elrebex.base.ui.widget.ThirdAccountLayout;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.LoginUtil;
import com.elrebex.base.util.Md5;
import com.elrebex.base.util.PhoneUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ReportUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;

import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as the click listener for its own views, as the RequestHelper callback for every Retrofit
 * call it starts, and as the listener for the third-party account icons.
 */
public class LoginOverseasActivity extends BaseFragmentActivity implements View.OnClickListener,
        RequestHelper.Callback, ThirdAccountLayout.OnThirdAccountIconClickListener {
    /**
     * These two values are also what onResponse writes to PREF_PASSWORD_OR_VERIFY_LOGIN (1 after a
     * code login, 2 after a password login), and initView feeds that stored value back into
     * setupLoginType.
     */
    private static final int LOGIN_TYPE_VERIFICATION_CODE = 1;
    private static final int LOGIN_TYPE_PASSWORD = 2;

    private LinearLayout mContentWrapperLayout;
    private TextView mTvCheckoutLoginType;
    private ImageView mIvPasswordVisibility;
    private TextView mTvVerificationCode;
    private EditText mEtPassword;
    private EditText mEtEmailAddress;
    private ThirdAccountLayout mThirdAccountLayout;

    private CheckBox mProtocolCheckBox;
    private TextView mAgreementAndPolicyTxtView;

    /**
     * Each request's Call is kept so that onResponse and onFailure can match a finished request by
     * reference; starting a new request of the same kind replaces the field.
     */
    private Call getValidateCodeCall;
    private Call passwordLoginCall;
    private Call validateCodeLoginCall;
    private Call uaLoginCall;
    private TextView mTvTourist;

    /**
     * Set only by onValidateCodeSendSucceed; while it is null, clickConfirm refuses a code login.
     */
    private ValidateCodeModel mValidateCodeModel;

    /**
     * Read from EXTRA_LAUNCH_SOURCE; when non-empty, every successful exit path opens the VIP page
     * with it before finishing.
     */
    private String mLaunchSourceForVipPage;

    /**
     * Code login is the starting mode, but initView replaces it with the mode stored in
     * preferences.
     */
    private int mLoginType = LOGIN_TYPE_VERIFICATION_CODE;

    /**
     * Non-null and still subscribed means a resend countdown is running, and startCountDown
     * returns without starting another.
     */
    private Subscription mCountDownSubscription;
    private boolean isShowTourist;

    public static void launchActivity(Context context) {
        launchActivity(context, null);
    }

    /**
     * The extra is added only for a non-empty source, so getStringExtra returns null otherwise.
     * This launcher never sets EXTRA_IS_SHOW_TOURIST, so the tourist entry stays hidden when the
     * screen is opened this way.
     */
    public static void launchActivity(Context context, String launchSource) {
        Intent intent = new Intent(context, LoginOverseasActivity.class);
        if (!TextUtils.isEmpty(launchSource)) {
            intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_overseas);
        isCheckInviteCode = false;
        initView();

        //启动来源
        if (getIntent() != null) {
            mLaunchSourceForVipPage = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");
        }

        // The tourist entry is shown only when the caller passed true; a missing extra defaults to
        // false.
        isShowTourist = getIntent().getBooleanExtra("EXTRA_IS_SHOW_TOURIST", false);
        if (isShowTourist) {
            mTvTourist.setVisibility(View.VISIBLE);
        } else {
            mTvTourist.setVisibility(View.GONE);
        }

        //初始化用户协议与隐私政策文本
        initProtocolContent();

        //初始化谷歌登录SDK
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

    /**
     * Binds the views, wires every clickable view to onClick, restores the email login mode saved
     * by the last successful email login, and passes the saved last-login marker to the account
     * layout.
     */
    public void initView() {
        setContentView(R.layout.activity_login_overseas);
        mContentWrapperLayout = findViewById(R.id.llayout_content_wrapper);
        mTvCheckoutLoginType = findViewById(R.id.tv_checkout_login_type);
        mIvPasswordVisibility = findViewById(R.id.iv_password_visibility);
        mTvVerificationCode = findViewById(R.id.tv_verification_code);
        mEtPassword = findViewById(R.id.et_password);
        mEtEmailAddress = findViewById(R.id.et_email_address);
        mThirdAccountLayout = findViewById(R.id.account_layout);
        mProtocolCheckBox = findViewById(R.id.cb_protocol);
        mAgreementAndPolicyTxtView = findViewById(R.id.txt_agreement_and_policy);
        mTvTourist = findViewById(R.id.tv_tourist);

        mTvCheckoutLoginType.setOnClickListener(this);
        mIvPasswordVisibility.setOnClickListener(this);
        mTvVerificationCode.setOnClickListener(this);
        mTvTourist.setOnClickListener(this);

        // Default 1 opens the code-login mode on first run, before any email login has saved a
        // preference.
        int i = PreferenceUtil.getInt("PREF_PASSWORD_OR_VERIFY_LOGIN", 1);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        findViewById(R.id.llayout_protocol_content).setOnClickListener(this);

        setupLoginType(i);

        mThirdAccountLayout.setOnThirdAccountIconClickListener(this);

        //读取本地保存的最后个人登录方式
        int lastLoginType = PreferenceUtil.getInt("PREF_LAST_LOGIN_TYPE", -1);
        // Default -1 makes setLastLogin do nothing, because it ignores negative values; a stored
        // value is written back unchanged.
        setLastLogin(lastLoginType);
    }

    /**
     * Builds the consent line as "read and agree", the user agreement, "and", then the privacy
     * policy, each separated by a space. Each link span covers its whole string and opens
     * WebViewActivity with that string as title and the matching URL.
     */
    private void initProtocolContent() {
        SpannableString userAgreement = new SpannableString(getString(R.string.user_agreement));
        // 设置该区域为可点击的
        userAgreement.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 设置文本的点击事件
                WebViewActivity.launchActivity(LoginOverseasActivity.this, getString(R.string.user_agreement), UrlUtil.getUserAgreeUrl());

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 设置文本的颜色
                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                ds.setUnderlineText(false);
            }
        }, 0, userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPolicy = new SpannableString(getString(R.string.privacy_policy));
        // 设置该区域为可点击的
        privacyPolicy.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 设置文本的点击事件
                WebViewActivity.launchActivity(LoginOverseasActivity.this, getString(R.string.privacy_policy), UrlUtil.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 设置文本的颜色
                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                ds.setUnderlineText(false);
            }
        }, 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        mAgreementAndPolicyTxtView.setText(getString(R.string.read_and_agree));
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(userAgreement);
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(getString(R.string.and));
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(privacyPolicy);
        // ClickableSpan onClick only fires when the TextView has LinkMovementMethod; long-click is
        // disabled so a long press on the links does nothing.
        mAgreementAndPolicyTxtView.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreementAndPolicyTxtView.setLongClickable(false);
    }

    /**
     * Tapping anywhere on the consent row flips the checkbox; clickConfirm will not log in until
     * it is checked.
     */
    private void onProtocolLayoutClick() {
        mProtocolCheckBox.setChecked(!mProtocolCheckBox.isChecked());
    }

    /**
     * Negative values are ignored. A non-negative value is passed to the account layout and saved,
     * so initView restores it on the next launch.
     */
    public void setLastLogin(int lastLoginType) {
        if (lastLoginType >= 0) {
            mThirdAccountLayout.setLastLoginType(lastLoginType);

            //保存到本地
            PreferenceUtil.putInt("PREF_LAST_LOGIN_TYPE", lastLoginType);
        }
    }

    /**
     * Dispatches on view id; ids without a branch are ignored.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (R.id.iv_back == viewId) {
            back();
        } else if (R.id.tv_register == viewId) {
            clickRegister();
        } else if (R.id.tv_checkout_login_type == viewId) {
            clickLoginType();
        } else if (R.id.iv_password_visibility == viewId) {
            clickPasswordVisibility();
        } else if (R.id.tv_login == viewId) {
            clickConfirm();
        } else if (R.id.tv_verification_code == viewId) {
            clickValidateCode();
        } else if (R.id.tv_forget_password == viewId) {
            clickForgetPassword();
        } else if (R.id.llayout_protocol_content == viewId) {
            onProtocolLayoutClick();
        } else if (R.id.tv_tourist == viewId) {
            touristLogin();
        }
    }

    private void back() {
        finish();
    }

    /**
     * Started for a result with REQUEST_CODE_REGISTER so that a RESULT_OK return is handled in
     * onActivityResult like a successful login.
     */
    private void clickRegister() {
        Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
        startActivityForResult(intent, Const.REQUEST_CODE_REGISTER);
    }

    private void clickLoginType() {
        if (mLoginType == LOGIN_TYPE_PASSWORD) {
            setupLoginType(LOGIN_TYPE_VERIFICATION_CODE);
        } else {
            setupLoginType(LOGIN_TYPE_PASSWORD);
        }
    }

    /**
     * The same EditText holds either the password or the code, so it is cleared on every switch to
     * keep text from one mode out of the other. Switching to code mode also forces masked input
     * and deselects the eye icon. A value other than 1 or 2 only sets mLoginType and clears the
     * field.
     */
    private void setupLoginType(int loginType) {
        //重置输入内容
        mEtPassword.setText("");
        mLoginType = loginType;

        switch (loginType) {
            case LOGIN_TYPE_PASSWORD:
                mTvCheckoutLoginType.setText(R.string.verification_code_login);
                mTvVerificationCode.setVisibility(View.GONE);
                mIvPasswordVisibility.setVisibility(View.VISIBLE);
                mEtPassword.setHint(R.string.please_input_password);
                break;
            case LOGIN_TYPE_VERIFICATION_CODE:
                mTvCheckoutLoginType.setText(R.string.password_login);
                mTvVerificationCode.setVisibility(View.VISIBLE);
                mIvPasswordVisibility.setVisibility(View.GONE);
                mEtPassword.setHint(R.string.please_input_verification_code);
                setPasswordVisible(false);
                break;
        }
    }

    /**
     * The eye icon's selected state mirrors the current visibility, so each tap inverts it.
     */
    private void clickPasswordVisibility() {
        if (mIvPasswordVisibility.isSelected()) {
            setPasswordVisible(false);
        } else {
            setPasswordVisible(true);
        }
    }

    /**
     * Moves the cursor to the end of the text after the input type changes, and resets the
     * typeface because Android applies a monospace font to password input types.
     */
    private void setPasswordVisible(boolean visible) {
        if (visible) {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        mIvPasswordVisibility.setSelected(visible);
        // 设置当前光标位置
        mEtPassword.setSelection(mEtPassword.length());
        mEtPassword.setTypeface(Typeface.DEFAULT);
    }

    /**
     * The code is sent only for text that passes the email check; otherwise a toast is shown and
     * no request is made.
     */
    private void clickValidateCode() {
        String emailAddress = mEtEmailAddress.getText().toString();
        if (!LoginUtil.checkIsEmailAddress(emailAddress)) {
            ToastUtil.showShort(R.string.incorrect_email_address);
            return;
        }
        getValidateCode(emailAddress);
    }

    private void getValidateCode(String user) {
        // The loading dialog shown here is dismissed by onValidateCodeSendSucceed or
        // onValidateCodeSendFailed.
        ProgressUtils.showLoadingDialog(this, getString(R.string.verification_code_sending), LoadingDialog.BG_MODE_WHITE);
        String signString = user + "SIGN_SALT_PLACEHOLDER";
        getValidateCodeCall = Api.getInstance().getApiService().getEmailValidateCode(user, "login", Md5.encode(signString).toLowerCase());
        RequestHelper.request(getValidateCodeCall, this);
    }

    /**
     * Checks run in a fixed order: agreement checked, valid email, non-empty field, then the
     * mode-specific step. The first failing check shows its toast and stops the method.
     */
    private void clickConfirm() {
        if (!mProtocolCheckBox.isChecked()) {
            ToastUtil.showShort(R.string.please_click_agree_agreement);
            return;
        }

        String emailAddress = mEtEmailAddress.getText().toString();
        if (!LoginUtil.checkIsEmailAddress(emailAddress)) {
            ToastUtil.showShort(R.string.incorrect_email_address);
            return;
        }

        String validateCode = mEtPassword.getText().toString();
        if (TextUtils.isEmpty(validateCode)) {
            if (mLoginType == LOGIN_TYPE_VERIFICATION_CODE) {
                ToastUtil.showShort(R.string.please_input_verification_code);
            } else {
                ToastUtil.showShort(R.string.please_input_password);
            }
            return;
        }

        if (mLoginType == LOGIN_TYPE_PASSWORD) {
            // Password mode sends the MD5 of the typed password rather than the plain text.
            passwordLogin(emailAddress, Md5.encode(validateCode));
        } else {
            // Code mode sends only the validate id from the last successful send and the typed
            // code; the email in the field is not included in this request.
            if (mValidateCodeModel == null) {
                ToastUtil.showShort(R.string.verification_code_error);
                return;
            }
            validateCodeLogin(mValidateCodeModel.getValidateId(), validateCode);
        }
    }

    private void passwordLogin(String emailAddress, String password) {
        // 登录开始打点
        ReportUtil.reportLoginStart();

        passwordLoginCall = Api.getInstance().getApiService().emailPasswordLogin(emailAddress, password);
        RequestHelper.request(passwordLoginCall, this, true);
    }

    private void validateCodeLogin(long validateId, String validateCode) {
        // 登录开始打点
        ReportUtil.reportLoginStart();

        validateCodeLoginCall = Api.getInstance().getApiService().validateCodeLogin(validateId, validateCode);
        RequestHelper.request(validateCodeLoginCall, this, true);
    }

    /**
     * 游客登陆
     */
    private void touristLogin() {
        // Only the left button leads to uaLogin; the right-button handler is empty, so that choice
        // starts no request.
        TouristTipDialog dialog = new TouristTipDialog(this);
        dialog.setText(R.string.tourist_title, R.string.tourist_tip, R.string.continue_tourist_buy, R.string.go_to_login);
        dialog.setOnButtonClickListener(new TouristTipDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
                uaLogin();
            }

            @Override
            public void onRightButtonClick() {

            }
        });
        dialog.show();
    }

    /**
     * 游客登录
     */
    private void uaLogin() {
        ReportUtil.reportLoginStart();
        // The tourist identity is the device id with "v" appended. It is stored on the Api
        // singleton before the call is created, and uaLogin itself takes no arguments.
        String ua = PhoneUtil.getDeviceId() + "v";
        Api.getInstance().setmUa(ua);
        uaLoginCall = Api.getInstance().getApiService().uaLogin();
        RequestHelper.request(uaLoginCall, this, true);
    }

    /**
     * Both email logins record 5 as the last login type and save the mode (2 for password, 1 for
     * code), so the next launch opens in the same mode. A tourist login records neither. rawData
     * is cast to UserInfo for logins and to ValidateCodeModel for a code send.
     */
    @Override
    public void onResponse(Call call, Response response, Object rawData, Object innerData) {
        if (call == passwordLoginCall) {
            //邮箱密码登录
            loginSucceed((UserInfo) rawData);
            setLastLogin(5);
            PreferenceUtil.putInt("PREF_PASSWORD_OR_VERIFY_LOGIN", 2);
        } else if (call == getValidateCodeCall) {
            onValidateCodeSendSucceed((ValidateCodeModel) rawData);
        } else if (call == validateCodeLoginCall) {
            //验证码登录
            loginSucceed((UserInfo) rawData);
            setLastLogin(5);
            PreferenceUtil.putInt("PREF_PASSWORD_OR_VERIFY_LOGIN", 1);
        } else if (call == uaLoginCall) {
            //游客登录
            loginSucceed((UserInfo) rawData);
        }
    }

    /**
     * All three login calls share loginFailed, and a failed code send goes to its own handler.
     */
    @Override
    public void onFailure(Call call, Throwable throwable, Object rawData) {
        if (call == passwordLoginCall) {
            loginFailed(throwable);
        } else if (call == getValidateCodeCall) {
            onValidateCodeSendFailed(throwable);
        } else if (call == validateCodeLoginCall) {
            loginFailed(throwable);
        } else if (call == uaLoginCall) {
            //游客登录
            loginFailed(throwable);
        }
    }

    /**
     * Lets LoginUtil apply the login, dismisses any loading dialog, optionally opens the VIP page,
     * then finishes. The same VIP-then-finish steps are repeated in onRequestPermissionsResult and
     * after a successful registration.
     */
    public void loginSucceed(UserInfo userInfo) {
        LoginUtil.loginSucceed(this, userInfo);
        ProgressUtils.dismissLoadingDialog();

        if (!TextUtils.isEmpty(mLaunchSourceForVipPage)) {
            // 如果启动来源是空，则不用跳转
            StartUtil.startVipActivity(LoginOverseasActivity.this, mLaunchSourceForVipPage);

        }
        finish();
    }

    /**
     * An HTTP error whose status equals the PHONE_NO_REGISTER value opens registration with the
     * typed email prefilled and is not reported. Any other error toasts the throwable's message,
     * or "unknown error." when there is none, and reports it. The instanceof test already rules
     * out null.
     */
    public void loginFailed(Throwable throwable) {
        ProgressUtils.dismissLoadingDialog();

        //对错误进行处理
        if (throwable != null && throwable instanceof HttpException &&
                ((HttpException) throwable).code() == ResponseResult.PHONE_NO_REGISTER.getValue()) {
            ToastUtil.showShort(R.string.please_register_first);
            Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
            intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
            intent.putExtra("EXTRA_EMAIL_ADDRESS", mEtEmailAddress.getText().toString());
            startActivityForResult(intent, Const.REQUEST_CODE_REGISTER);
        } else {
            String errMsg;
            if (throwable != null && !TextUtils.isEmpty(throwable.getMessage())) {
                errMsg = throwable.getMessage();
            } else {
                errMsg = "unknown error.";
            }
            ToastUtil.showShort(errMsg);

            // 登录出错打点
            ReportUtil.reportLoginFailed(errMsg);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 10100 the activity leaves the same way as after a login, whatever the
        // grant results are.
        if (requestCode == 10100) {
            if (!TextUtils.isEmpty(mLaunchSourceForVipPage)) {
                // 如果启动来源是空，则不用跳转
                StartUtil.startVipActivity(LoginOverseasActivity.this, mLaunchSourceForVipPage);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Registration ending with RESULT_OK counts as logged in; any other result leaves the
        // login screen open.
        if (Const.REQUEST_CODE_REGISTER == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                if (!TextUtils.isEmpty(mLaunchSourceForVipPage)) {
                    // 如果启动来源是空，则不用跳转
                    StartUtil.startVipActivity(LoginOverseasActivity.this, mLaunchSourceForVipPage);
                }
                finish();
            }
        } else if (Const.REQUEST_CODE_GOOGLE_LOGIN == requestCode) {//处理谷歌三方登录返回的登录信息
            // An empty openId from the Google result goes straight to loginFailed with the
            // unknown_error text.
            String openId = BaseApplication.getDefaultApplication().getGoogleLoginInfo(data);
            if (!TextUtils.isEmpty(openId)) {
                Api.getInstance().thirdPartyLoginV2(openId, "google")
                        .subscribe(new ApiListener<BaseResponse<LoginUserInfo>>() {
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
                                if (!response.isSucceed()) {
                                    // The appended space keeps the message non-empty. For example,
                                    // an empty getMsg becomes " ", which TextUtils.isEmpty treats
                                    // as non-empty, so loginFailed toasts " " instead of its own
                                    // fallback text.
                                    loginFailed(new Throwable(response.getMsg() + " "));
                                    return;
                                }
                                // Google logins record 11 as the last login type before the shared
                                // success steps run.
                                setLastLogin(11);
                                loginSucceed(response.getResult());
                            }
                        });
            } else {
                loginFailed(new Throwable(getString(R.string.unknown_error)));
            }
        }

        // The application-level hook runs for every result code, including the register and Google
        // branches handled above.
        BaseApplication.getDefaultApplication().onLoginActivityResult(this, requestCode, resultCode, data);
    }


    /**
     * Like loginFailed, an unregistered account is sent to registration, but the email is not
     * prefilled and no failure is reported. Every other error, HTTP or not, shows the same
     * send-failed toast.
     */
    public void onValidateCodeSendFailed(Throwable throwable) {
        ProgressUtils.dismissLoadingDialog();

        //未注册，先去注册页面
        if (throwable instanceof HttpException) {
            if (((HttpException) throwable).code() == ResponseResult.PHONE_NO_REGISTER.getValue()) {
                ToastUtil.showShort(R.string.please_register_first);
                Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
                intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "register");
                startActivityForResult(intent, Const.REQUEST_CODE_REGISTER);
            } else {
                ToastUtil.showShort(R.string.verification_code_send_failed);
            }
        } else {
            //其他错误信息
            ToastUtil.showShort(R.string.verification_code_send_failed);
        }
    }

    /**
     * Each successful send replaces the stored model, so a later login uses the validate id of the
     * most recent code.
     */
    public void onValidateCodeSendSucceed(ValidateCodeModel validateCodeModel) {
        ToastUtil.showShort(R.string.verification_code_sended);
        startCountDown(mTvVerificationCode);
        mValidateCodeModel = validateCodeModel;
        ProgressUtils.dismissLoadingDialog();
    }

    /**
     * Emits 0 to 59 one second apart, starting with no delay, and maps each value to 60 minus it,
     * so the label shows 60 down to 1. take(60) completes as soon as the 60th value arrives, so
     * the label returns to the send text right after it shows 1, about 59 seconds after the start.
     * The guard at the top prevents a second countdown while one is running.
     */
    public void startCountDown(final TextView countDownTextView) {
        if (mCountDownSubscription != null && !mCountDownSubscription.isUnsubscribed()) {
            return;
        }
        mCountDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS).take(60)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return 60 - aLong;
                    }
                })
                .subscribe(new Subscriber<Long>() {
                    @Override
                    public void onCompleted() {
                        countDownTextView.setClickable(true);
                        countDownTextView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        countDownTextView.setClickable(true);
                        countDownTextView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onNext(Long aLong) {
                        if (aLong != null) {
                            countDownTextView.setText(String.format(getString(R.string.resend_format), aLong));
                        }

                        // Applied on every tick, including the first one at zero delay, so the
                        // button is disabled at once; only onCompleted or onError make it
                        // clickable again.
                        countDownTextView.setClickable(false);
                    }
                });

        addSubscribe(mCountDownSubscription);
    }


    @Override
    public void onQQClick() {

    }

    @Override
    public void onWechatClick() {

    }

    @Override
    public void onFacebookClick() {

    }

    @Override
    public void onPhoneOneKeyClick() {

    }

    /**
     * The Google result comes back through onActivityResult under REQUEST_CODE_GOOGLE_LOGIN.
     */
    @Override
    public void onGoogleClick() {
        // 启动谷歌登录
        BaseApplication.getDefaultApplication().doGoogleLogin(Const.REQUEST_CODE_GOOGLE_LOGIN);
    }

    /**
     * Reuses the register screen in "reset" mode. It is started without a result, so returning
     * from it neither finishes this screen nor opens the VIP page.
     */
    private void clickForgetPassword() {
        Intent intent = new Intent(this, RegisterOrBindOverseasActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", "reset");
        startActivity(intent);
    }
}
