/*
 * Drives one screen that serves three email flows, chosen by the launch extra: registering with a
 * password, binding an email to the current account, and resetting a password. The user first
 * requests a code for the typed email. On success the returned model is kept in mValidateCodeModel
 * and a 60-second countdown locks the send button. Confirming then sends the model's id, the typed
 * code and, for register and reset, the MD5 of the password. The code and register requests are
 * Retrofit calls that report back to onResponse/onFailure, which match the call object; bind and
 * reset use Rx subscriptions passed to addSubscribe.
 */
package com.elrebex.base.activity;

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

import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.api.RequestHelper;
import com.elrebex.base.api.ResponseResult;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.response.ValidateCodeModel;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.LoginUtil;
import com.elrebex.base.util.Md5;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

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
 * Implements RequestHelper.Callback so that calls started with RequestHelper.request report back
 * to this activity's onResponse and onFailure.
 */
public class RegisterOrBindOverseasActivity extends BaseFragmentActivity implements View.OnClickListener, RequestHelper.Callback
{
    private TextView mTvGetValidateCode;
    private TextView mTvConfirm;
    private EditText mEtValidateCode;
    private EditText mEtEmailAddress;
    private EditText mEtPassword;
    private ImageView mIvPasswordVisibility;
    private View mTipContainer;
    private TitleBar titleBar;
    /**
     * Each pending Retrofit call is stored so the callbacks can tell by identity which request
     * finished; each field is overwritten when its request is sent again.
     */
    private Call getValidateCodeCall;
    private Call emailRegisterCall;
    private Call updateUserInfoCall;
    /**
     * Holds "register", "bind" or "reset"; it is read once in initView and later consulted by
     * clickConfirm and by the code-failure handler.
     */
    private String mType;
    private CheckBox mProtocolCheckBox;
    private LinearLayout mProtocolLayout;
    private TextView mAgreementAndPolicyTxtView;
    /**
     * Stays null until a code has been sent successfully; clickConfirm refuses to go on while it
     * is null and takes the validate id from it.
     */
    private ValidateCodeModel mValidateCodeModel;
    /**
     * Kept so startCountDown can tell whether a countdown is still running and refuse to start a
     * second one.
     */
    private Subscription mCountDownSubscription;

    /**
     * Only the type extra is set here, so the email and already-bind extras read in initView come
     * back as null and false.
     */
    public static void launchActivity(Context context, String type)
    {
        Intent intent = new Intent(context, RegisterOrBindOverseasActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", type);
        context.startActivity(intent);
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_bind_overseas);
        initView();
    }

    /**
     * Finds the views and wires the clicks, then shapes the layout from the type extra. Register
     * shows the password field and agreement row and may prefill the email. Bind hides the
     * password and picks its title and tip by whether an email is already bound. Reset shows the
     * password with a new-password hint. A type that matches no case keeps the layout defaults.
     */
    public void initView()
    {
        mEtPassword = findViewById(R.id.et_password);
        mEtEmailAddress = findViewById(R.id.et_email_address);
        mEtValidateCode = findViewById(R.id.et_verification_code);
        mTvGetValidateCode = findViewById(R.id.tv_get_validate_code);
        mIvPasswordVisibility = findViewById(R.id.iv_password_visibility);
        mTvConfirm = findViewById(R.id.tv_confirm);

        mTipContainer = findViewById(R.id.tip_container);
        titleBar = findViewById(R.id.title_bar);
        mProtocolLayout = findViewById(R.id.llayout_protocol_content);
        mProtocolCheckBox = findViewById(R.id.cb_protocol);
        mAgreementAndPolicyTxtView = findViewById(R.id.txt_agreement_and_policy);

        mTvGetValidateCode.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        mIvPasswordVisibility.setOnClickListener(this);
        mProtocolLayout.setOnClickListener(this);

        titleBar.setOnBackBtnClickListener(new TitleBar.OnBackBtnClickListener() {
            @Override
            public void onBackBtnClick() {
                finish();
            }
        });

        Intent intent = getIntent();
        mType = intent.getStringExtra("EXTRA_VALIDATE_CODE_TYPE");
        // A missing or empty type shows a parameter-error toast and finishes; the return skips all
        // type-specific setup.
        if(TextUtils.isEmpty(mType))
        {
            ToastUtil.showShort(R.string.param_error);
            finish();
            return;
        }
        // The agreement text is built for every type, though only the register case makes its row
        // visible.
        initProtocolContent();
        switch (mType)
        {
            case "register":
                titleBar.setTitle(R.string.register);
                mEtPassword.setVisibility(View.VISIBLE);
                mIvPasswordVisibility.setVisibility(View.VISIBLE);
                mTvConfirm.setText(R.string.register);
                String emailAddress = intent.getStringExtra("EXTRA_EMAIL_ADDRESS");
                if (!TextUtils.isEmpty(emailAddress)) {
                    mEtEmailAddress.setText(emailAddress);
                }
                mProtocolLayout.setVisibility(View.VISIBLE);
                break;
            case "bind":
                // Defaults to false when the extra is absent, which gives the first-bind title,
                // the bind button text and a visible tip.
                boolean alreadyBind = intent.getBooleanExtra("EXTRA_ALREADY_BIND", false);
                mEtPassword.setVisibility(View.GONE);
                mIvPasswordVisibility.setVisibility(View.GONE);
                if (alreadyBind) {
                    titleBar.setTitle(R.string.change_bind);
                    mTvConfirm.setText(R.string.change_bind);
                    mTipContainer.setVisibility( View.GONE);
                    mEtEmailAddress.setHint(R.string.input_mail_address_please);
                } else {
                    titleBar.setTitle(R.string.bind_phone);
                    mTvConfirm.setText(R.string.bind);
                    mTipContainer.setVisibility(View.VISIBLE);
                }
                mProtocolLayout.setVisibility(View.GONE);
                break;
            case "reset":
                titleBar.setTitle(R.string.reset_password);
                mEtPassword.setVisibility(View.VISIBLE);
                mIvPasswordVisibility.setVisibility(View.VISIBLE);
                mEtPassword.setHint(R.string.input_new_password);
                mTvConfirm.setText(R.string.reset_password);
                mProtocolLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (R.id.tv_get_validate_code == id) {
            clickGetValidateCode();
        } else if (R.id.tv_confirm == id) {
            clickConfirm();
        } else if (R.id.iv_password_visibility == id) {
            clickPasswordVisibility();
        } else if (R.id.llayout_protocol_content == id) {
            onProtocolLayoutClick();
        }
    }

    /**
     * Compares the finished call by reference with the stored fields. A response from an older
     * call that has since been replaced matches none of them and is dropped. The nickname update
     * only refreshes the cached user info.
     */
    @Override
    public void onResponse(Call call, Response response, Object result, Object model)
    {
        if(call == getValidateCodeCall)
        {
            onValidateCodeSendSucceed((ValidateCodeModel) result);
        }
        else if(call == emailRegisterCall)
        {
            // 注册成功
            registerSucceed((UserInfo) result);
        }else if(call == updateUserInfoCall)
        {
            UserCache.getInstance().updateUserInfo();
        }
    }

    /**
     * Only code and register failures are handled; a failed nickname update matches neither branch
     * and does nothing here.
     */
    @Override
    public void onFailure(Call call, Throwable t, Object model)
    {
        if(call == getValidateCodeCall)
        {
            // 处理验证码发送失败
            onValidateCodeSendFailed(t);
        }
        else if(call == emailRegisterCall)
        {
            // 注册失败
            registerFailed(t);
        }
    }

    /**
     * An invalid address only shows a toast. Otherwise the loading dialog is shown right after the
     * request starts, and it is dismissed in onValidateCodeSendSucceed or
     * onValidateCodeSendFailed.
     */
    void clickGetValidateCode()
    {
        String emailAddress = mEtEmailAddress.getText().toString();
        if (!LoginUtil.checkIsEmailAddress(emailAddress)) {
            // 邮箱地址不合法
            ToastUtil.showShort(R.string.incorrect_email_address);
            return;
        }
        // 获取验证码具体逻辑
        getValidateCode(emailAddress, mType);
        // 显示发送验证码loading对话框
        ProgressUtils.showLoadingDialog(this, getString(R.string.verification_code_sending), 0);
    }

    /**
     * Checks run in this order: email format, a non-empty code, a code already obtained, then for
     * register and reset a valid password, and for register the agreement box. The first check
     * that fails shows a toast and returns, so no request is sent.
     */
    void clickConfirm()
    {
        // 检查邮箱地址是否合法
        if (!LoginUtil.checkIsEmailAddress(mEtEmailAddress.getText().toString())) {
            // 邮箱地址不合法
            ToastUtil.showShort(R.string.incorrect_email_address);
            return;
        }

        // 验证码为空
        String code = mEtValidateCode.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(getString(R.string.verification_code_is_not_empty));
            return;
        }
        // 尚未获取验证码
        if (mValidateCodeModel == null) {
            ToastUtil.showShort(getString(R.string.verification_code_error));
            return;
        }

        String pwd = null;
        // Bind sends no password, so pwd stays null on that path, and Md5.encode is reached only
        // after checkIsPassword has accepted pwd.
        boolean needCheckPwd = TextUtils.equals(mType, "register") || TextUtils.equals(mType, "reset");
        if (needCheckPwd)
        {
            pwd = mEtPassword.getText().toString();
            if (!LoginUtil.checkIsPassword(pwd))
            {
                // 密码不合法
                ToastUtil.showShort(R.string.please_input_password2);
                return;
            }
        }

        if (TextUtils.equals(mType, "register"))
        {
            // 检查是否勾选了用户协议
            if (!mProtocolCheckBox.isChecked())
            {
                ToastUtil.showShort(R.string.please_click_agree_agreement);
                return;
            }
            ProgressUtils.showLoadingDialog(this, getString(R.string.registering), 0);
            String encryptPwd = Md5.encode(pwd);
            emailRegister(mValidateCodeModel.getValidateId(), code, encryptPwd);
        }
        else if (TextUtils.equals(mType, "bind"))
        {
            emailBind(mValidateCodeModel.getValidateId(), code);
            ProgressUtils.showLoadingDialog(this, getString(R.string.binding), 0);
        }
        else if (TextUtils.equals(mType, "reset"))
        {
            // 重置密码
            ProgressUtils.showLoadingDialog(this, getString(R.string.reseting), 0);
            String encryptPwd = Md5.encode(pwd);
            resetPassword(mValidateCodeModel.getValidateId(), code, encryptPwd);
        }
    }

    /**
     * The icon's selected state records whether the password is shown, and each tap flips it.
     */
    void clickPasswordVisibility()
    {
        if (mIvPasswordVisibility.isSelected())
        {
            setPasswordVisible(false);
        }
        else
        {
            setPasswordVisible(true);
        }
    }

    /**
     * Lets a tap anywhere on the agreement row toggle the checkbox.
     */
    void onProtocolLayoutClick()
    {
        mProtocolCheckBox.setChecked(!mProtocolCheckBox.isChecked());
    }

    // 邮箱注册
    private void emailRegister(long validateId, String validateCode, String password)
    {
        // Concatenation turns the long id into its decimal text, so 123 is sent as "123". The call
        // is stored before dispatch so onResponse can match it.
        emailRegisterCall = Api.getInstance().getApiService().emailRegister("" + validateId, validateCode, password);
        RequestHelper.request(emailRegisterCall, this);
    }

    /**
     * The sign is the lower-cased MD5 of the email followed by a fixed salt. The call is stored
     * before dispatch so both callbacks can recognise it.
     */
    private void getValidateCode(String email, String type)
    {
        // 加盐加密
        final String signValue = Md5.encode(email + "SIGN_SALT_PLACEHOLDER").toLowerCase();
        getValidateCodeCall = Api.getInstance().getApiService().getEmailValidateCode(email, type, signValue);
        RequestHelper.request(getValidateCodeCall, this);
    }

    public void bindSucceed()
    {
        ProgressUtils.dismissLoadingDialog();
        ToastUtil.showShort(R.string.bind_succeed);
        finish();
    }

    /**
     * An HttpException only dismisses the dialog with no toast here; any other throwable shows its
     * message.
     */
    public void bindFailed(Throwable t)
    {
        ProgressUtils.dismissLoadingDialog();
        if(t instanceof HttpException)
        {
            return;
        }

        ToastUtil.showShort(t.getMessage());
    }

    /**
     * 邮箱绑定
     */
    public void emailBind(long id, String code)
    {
        // The visitor flag is read when the request is built and sent as 1 for a visitor and 0
        // otherwise.
        boolean isVisitor = UserCache.getInstance().isVisitor();
        // The request runs on the io scheduler and delivers results on the main thread, so the
        // handlers may touch views. The subscription is handed to addSubscribe.
        Subscription subscribe = Api.getInstance().getApiService().bindEmail(id, code, isVisitor ? 1 : 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiListener<BaseResponse>() {
                    @Override
                    public void onError(Throwable t)
                    {
                        super.onError(t);
                        bindFailed(t);
                    }

                    @Override
                    public void onResponse(BaseResponse baseResponse)
                    {
                        // Visitor status is checked again when the response arrives.
                        // changeUserNikeName reads the name back from the cache, so it must come
                        // after setUserName. The visitor is switched to a normal user only after
                        // that request has been started.
                        if(UserCache.getInstance().isVisitor())
                        {
                            // 如果用户是游客,则转为普通用户
                            UserCache.getInstance().getUserInfo().setUserName(getString(R.string.little_qingning));
                            changeUserNikeName();
                            UserCache.getInstance().changeVisitorToNormal();
                        }
                        bindSucceed();
                    }
                });
        addSubscribe(subscribe);
    }

    /**
     * 修改登录的用户的用户昵称
     */
    private void changeUserNikeName()
    {
        // Sends the cached user name as a multipart/form-data body; the third argument to
        // RequestHelper.request is passed as true.
        RequestBody nickName = RequestBody.create(MediaType.parse("multipart/form-data"), UserCache.getInstance().getUserName());
        updateUserInfoCall = Api.getInstance().getApiService().updateUserInfo(nickName);
        RequestHelper.request(updateUserInfoCall, this, true);
    }

    /**
     * 验证码发送失败
     */
    public void onValidateCodeSendFailed(Throwable t)
    {
        // The loading dialog is dismissed first, before either the tip dialog or the toast is
        // shown.
        ProgressUtils.dismissLoadingDialog();
        if(t instanceof HttpException)
        {
            int errorCode = ((HttpException) t).code();
            // If the HTTP status equals PHONE_ALREADY_REGISTER's value on the bind or reset
            // screen, a one-button tip dialog replaces the toast. On the register screen the same
            // status falls through to the generic toast.
            if(errorCode == ResponseResult.PHONE_ALREADY_REGISTER.getValue() &&
                    !TextUtils.equals(mType,"register"))
            {
                final BaseTipDialog dialog = new BaseTipDialog(this);
                String info = getString(R.string.bind_prompt);
                String confirmStr = getString(R.string.confirm);
                dialog.setText(info, null, confirmStr);
                dialog.show();
                return;
            }
        }
        // Other failures show the send-failed text joined to the throwable's message by a colon.
        ToastUtil.showShort(getString(R.string.verification_code_send_failed) + ":" + t.getMessage());
    }

    /**
     * 验证码发送成功
     */
    private void onValidateCodeSendSucceed(ValidateCodeModel validateCodeModel)
    {
        ToastUtil.showShort(R.string.verification_code_sended);
        startCountDown(mTvGetValidateCode);
        // Replaces any earlier model, so confirm always pairs the typed code with the id of the
        // most recent successful request.
        mValidateCodeModel = validateCodeModel;
        ProgressUtils.dismissLoadingDialog();
    }

    /**
     * Emits 60 ticks one second apart, starting at once, and keeps the view unclickable until
     * onCompleted restores the label and the click after the last tick. It returns early while a
     * countdown is still subscribed, so a second successful send does not restart the timer.
     */
    private void startCountDown(final TextView textView)
    {
        if(mCountDownSubscription != null && !mCountDownSubscription.isUnsubscribed())
        {
            return;
        }
        mCountDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.newThread())
                .map(new Func1<Long, Long>()
                {
                    @Override
                    public Long call(Long aLong)
                    {
                        // Tick 0 shows 60 and tick 59 shows 1; because of take(60), 0 is never
                        // shown.
                        return 60 - aLong;
                    }
                })
                .subscribe(new Subscriber<Long>()
                {
                    @Override
                    public void onCompleted()
                    {
                        textView.setClickable(true);
                        textView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        e.printStackTrace();
                        textView.setClickable(true);
                        textView.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onNext(Long aLong)
                    {
                        if(aLong != null)
                        {
                            textView.setText(String.format(getString(R.string.resend_format), aLong));
                        }
                        textView.setClickable(false);
                    }
                });
        addSubscribe(mCountDownSubscription);
    }

    /**
     * 注册失败
     */
    public void registerFailed(Throwable t)
    {
        // Same pattern as bindFailed: an HttpException shows no toast here, while any other error
        // shows its message.
        ProgressUtils.dismissLoadingDialog();
        if(t instanceof HttpException)
        {
            return;
        }
        ToastUtil.showShort(t.getMessage());
    }

    /**
     * 注册成功
     */
    public void registerSucceed(UserInfo userInfo)
    {
        ProgressUtils.dismissLoadingDialog();
        // Passes the new user to LoginUtil.loginSucceed before setting RESULT_OK for the caller
        // and closing.
        LoginUtil.loginSucceed(this, userInfo);

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Switches between the visible and the masked password input types and mirrors the state into
     * the icon's selected flag, which clickPasswordVisibility reads on the next tap.
     */
    private void setPasswordVisible(boolean visible)
    {
        if (visible)
        {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        else
        {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        mIvPasswordVisibility.setSelected(visible);
        // 将光标定位到最后
        mEtPassword.setSelection(mEtPassword.length());
        // 密码显示隐藏后，使用宋体会变丑，把字体设置为系统默认字体
        mEtPassword.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Builds the "read and agree" line with two clickable phrases, the agreement and the privacy
     * policy. Each phrase opens WebViewActivity with its own title and URL and is drawn in a fixed
     * light blue without underline. LinkMovementMethod is needed for the spans to receive taps,
     * and long-click is turned off on the view.
     */
    private void initProtocolContent()
    {
        SpannableString agreement = new SpannableString(getString(R.string.user_agreement));
        ClickableSpan agreementSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                WebViewActivity.launchActivity(RegisterOrBindOverseasActivity.this, getString(R.string.user_agreement), UrlUtil.getUserAgreeUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                ds.setUnderlineText(false);
            }
        };
        // The span runs from 0 to the length and is exclusive at both ends, so it covers the whole
        // phrase and the text appended beside it does not join the link.
        agreement.setSpan(agreementSpan, 0, agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString privacyPolicy = new SpannableString(getString(R.string.privacy_policy));
        ClickableSpan privacyPolicySpan = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                WebViewActivity.launchActivity(RegisterOrBindOverseasActivity.this, getString(R.string.privacy_policy), UrlUtil.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds)
            {
                super.updateDrawState(ds);
                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                ds.setUnderlineText(false);
            }
        };
        privacyPolicy.setSpan(privacyPolicySpan, 0, privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // setText followed by append keeps the spans of the appended SpannableStrings, and the
        // parts are joined by single spaces.
        mAgreementAndPolicyTxtView.setText(getString(R.string.read_and_agree));
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(agreement);
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(getString(R.string.and));
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(privacyPolicy);

        mAgreementAndPolicyTxtView.setMovementMethod(LinkMovementMethod.getInstance());
        mAgreementAndPolicyTxtView.setLongClickable(false);
    }

    /**
     * 重置密码
     */
    public void resetPassword(long id, String code, String newPwd)
    {
        // Same pattern as emailBind: work on the io scheduler, results on the main thread, and the
        // subscription handed to addSubscribe.
        Subscription sb = Api.getInstance().getApiService().resetPassword(id, code, newPwd)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiListener<BaseResponse>() {

                    @Override
                    public void onError(Throwable t)
                    {
                        super.onError(t);
                        resetPasswordFailed(t);
                    }

                    @Override
                    public void onResponse(BaseResponse response)
                    {
                        resetPasswordSucceed();
                    }
                });
        addSubscribe(sb);
    }

    /**
     * 重置密码失败
     */
    public void resetPasswordFailed(Throwable t)
    {
        ProgressUtils.dismissLoadingDialog();
        if (t instanceof HttpException)
        {
            return;
        }
        ToastUtil.showShort(t.getMessage());
    }

    /**
     * 重置密码成功
     */
    public void resetPasswordSucceed()
    {
        ProgressUtils.dismissLoadingDialog();
        ToastUtil.showShort(R.string.password_reset_succeed);
        finish();
    }
}
