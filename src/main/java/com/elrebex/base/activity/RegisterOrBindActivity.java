/*
 * Runs one screen for three phone flows chosen by the EXTRA_VALIDATE_CODE_TYPE intent extra:
 * "register", "reset" and "bind". initView reads that extra and shows or hides the password field,
 * protocol row and tip. The user first requests an SMS code; on success a ValidateCodeModel is
 * stored and a 60-second resend countdown starts. Confirm checks the inputs and sends the stored
 * validate id with the typed code, plus an MD5 of the password for register and reset. Code
 * sending and registration go through RequestHelper and come back through onResponse and
 * onFailure, matched by Call identity, while bind and reset use Rx subscriptions passed to
 * addSubscribe.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.LoginUtil;
import com.elrebex.base.util.Md5;
import com.elrebex.base.util.ProgressUtils;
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

public class RegisterOrBindActivity extends BaseFragmentActivity implements View.OnClickListener, RequestHelper.Callback{
    private TitleBar titleBar;
    private EditText mEtPassword;
    private EditText mEtPhoneNumber;
    private EditText mEtValidateCode;
    private TextView mTvGetValidateCode;
    private ImageView mIvPasswordVisibility;
    private TextView mTvConfirm;
    private View mTipContainer;
    private LinearLayout mProtocolLayout;
    private CheckBox mProtocolCheckBox;
    private TextView mAgreementAndPolicyTxtView;

    /**
     * Set only after a code is sent successfully. clickConfirm refuses to submit while it is null,
     * and its validate id is what pairs the typed code with that send.
     */
    private ValidateCodeModel mValidateCodeModel;
    /**
     * Live countdown; while it is still subscribed, startCountDown returns early so a second
     * successful send does not start a second timer.
     */
    private Subscription mCountDownSubscription;
    /**
     * Kept so onResponse and onFailure can tell which request finished by comparing Call
     * references; each new send overwrites it, so only the latest send is matched.
     */
    private Call getValidateCodeCall;
    /**
     * One of register, reset or bind, read once in initView; it selects the layout, the code type
     * sent to the server and the branch taken on confirm.
     */
    private String mType;
    /**
     * Compared by reference in the RequestHelper callbacks, like getValidateCodeCall.
     */
    private Call phoneRegisterCall;

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_or_bind);

        initView();
    }

    public void initView() {
        mEtPassword = (EditText) findViewById(R.id.et_password);
        mEtPhoneNumber = (EditText) findViewById(R.id.et_phone_number);
        mEtValidateCode = (EditText) findViewById(R.id.et_verification_code);
        mTvGetValidateCode = (TextView) findViewById(R.id.tv_get_validate_code);
        mIvPasswordVisibility = (ImageView) findViewById(R.id.iv_password_visibility);
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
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
        // Without a type no flow can be chosen, so the screen shows a parameter error and closes
        // before the protocol text is built or any view is configured.
        mType = intent.getStringExtra("EXTRA_VALIDATE_CODE_TYPE");
        if (TextUtils.isEmpty(mType)) {
            ToastUtil.showShort(R.string.param_error);
            finish();
            return;
        }
        initProtocolContent();
        // A type other than these three leaves the layout as inflated, and clickConfirm then
        // reaches none of its request branches.
        switch (mType) {
            case "register":
                titleBar.setTitle(R.string.register);
                mEtPassword.setVisibility(View.VISIBLE);
                mIvPasswordVisibility.setVisibility(View.VISIBLE);
                mTvConfirm.setText(R.string.register);
                // Only register prefills the phone number; launchActivity never sets this extra,
                // so the prefill happens only when a caller adds it.
                String phoneNumber = intent.getStringExtra("EXTRA_PHONE_NUMBER");
                if(!TextUtils.isEmpty(phoneNumber)){
                    mEtPhoneNumber.setText(phoneNumber);
                }
                mProtocolLayout.setVisibility(View.VISIBLE);
                break;
            case "reset":
                titleBar.setTitle(R.string.reset_password);
                mEtPassword.setVisibility(View.VISIBLE);
                mIvPasswordVisibility.setVisibility(View.VISIBLE);
                mEtPassword.setHint(R.string.input_new_password);
                mTvConfirm.setText(R.string.reset_password);
                mProtocolLayout.setVisibility(View.GONE);
                break;
            case "bind":
                // Defaults to false, so a screen opened through launchActivity shows the
                // first-time bind variant with the tip container visible.
                boolean alreadyBind = intent.getBooleanExtra("EXTRA_ALREADY_BIND", false);
                mEtPassword.setVisibility(View.GONE);
                mIvPasswordVisibility.setVisibility(View.GONE);
                if (alreadyBind) {
                    titleBar.setTitle(R.string.change_bind);
                    mTvConfirm.setText(R.string.change_bind);
                    mTipContainer.setVisibility(View.GONE);
                    mEtPhoneNumber.setHint(R.string.input_phone_number_please);
                } else {
                    titleBar.setTitle(R.string.bind_phone);
                    mTvConfirm.setText(R.string.bind);
                    mTipContainer.setVisibility(View.VISIBLE);
                }
                mProtocolLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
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

    void clickGetValidateCode() {
        String phoneNumber = mEtPhoneNumber.getText().toString();
        if (!LoginUtil.checkIsPhoneNumber(phoneNumber)) {
            ToastUtil.showShort(R.string.incorrect_mobile_number);
            return;
        }

        // The loading dialog is shown after the request is handed off; onValidateCodeSendSucceed
        // and onValidateCodeSendFailed both dismiss it.
        getValidateCode(phoneNumber, mType);
        ProgressUtils.showLoadingDialog(this, getString(R.string.verification_code_sending), 0);
    }

    private void getValidateCode(String phoneNumber, String type) {
        //请求签名：手机号加盐后取MD5
        String signValue = Md5.encode(phoneNumber + "SIGN_SALT_PLACEHOLDER").toLowerCase();
        // toLowerCase makes the sent signature lower-case regardless of the letter case Md5.encode
        // produces; the type is passed so the server knows which flow the code is for.
        getValidateCodeCall = Api.getInstance().getApiService().getValidateCode(phoneNumber, type, signValue);
        RequestHelper.request(getValidateCodeCall, this);
    }

    public void onValidateCodeSendFailed(Throwable e) {
        ProgressUtils.dismissLoadingDialog();
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            // A PHONE_ALREADY_REGISTER HTTP status during reset or bind gets an explanatory dialog
            // instead of a toast; during register the same status falls through to the generic
            // toast.
            if (httpException.code() == ResponseResult.PHONE_ALREADY_REGISTER.getValue() && !TextUtils.equals(mType, "register")) {
                BaseTipDialog baseTipDialog = new BaseTipDialog(this);
                baseTipDialog.setText(getString(R.string.bind_prompt), null, getString(R.string.confirm));
                baseTipDialog.show();
                return;
            }
        }
        // Other statuses and non-HTTP failures show the send-failed text joined to the exception
        // message with a colon.
        ToastUtil.showShort(getString(R.string.verification_code_send_failed) + ":" + e.getMessage());
    }

    private void onValidateCodeSendSucceed(ValidateCodeModel validateCodeModel) {
        ToastUtil.showShort(R.string.verification_code_sended);
        startCountDown(mTvGetValidateCode);
        // The new model replaces any earlier one, so confirming after a resend uses the newest
        // validate id.
        mValidateCodeModel = validateCodeModel;
        ProgressUtils.dismissLoadingDialog();
    }

    void clickConfirm() {
        String phoneNumber = mEtPhoneNumber.getText().toString();
        // Same phone rule as clickGetValidateCode, so a number edited after sending is still
        // checked before the code.
        if (!LoginUtil.checkIsPhoneNumber(phoneNumber)) {
            ToastUtil.showShort(R.string.incorrect_mobile_number);
            return;
        }

        String validateCode = mEtValidateCode.getText().toString();
        if (TextUtils.isEmpty(validateCode)) {
            ToastUtil.showShort(R.string.verification_code_is_not_empty);
            return;
        }

        // Stops a typed code from being submitted before any send succeeded on this screen, since
        // there is no validate id to pair it with.
        if (mValidateCodeModel == null) {
            ToastUtil.showShort(R.string.verification_code_error);
            return;
        }

        // Bind has its password field hidden, so only register and reset check the password
        // against LoginUtil.checkIsPassword.
        boolean needPassword = TextUtils.equals(mType, "register")
                || TextUtils.equals(mType, "reset");
        String password = mEtPassword.getText().toString();
        if (needPassword && !LoginUtil.checkIsPassword(password)) {
            ToastUtil.showShort(R.string.please_input_password2);
            return;
        }

        if (TextUtils.equals(mType, "register")) {
            // The checkbox is checked before the dialog appears, so a refusal leaves no loading
            // dialog open.
            if (!mProtocolCheckBox.isChecked()) {
                ToastUtil.showShort(R.string.please_click_agree_agreement);
                return;
            }
            ProgressUtils.showLoadingDialog(this, getString(R.string.registering),0);
            // Only the MD5 of the password is sent; phoneRegister later turns the long validate id
            // into a string, e.g. 42 becomes "42".
            String md5Password = Md5.encode(password);
            phoneRegister(mValidateCodeModel.getValidateId(), validateCode, md5Password);
        } else if (TextUtils.equals(mType, "bind")) {
            // Unlike the other branches, the dialog is shown after the request is subscribed;
            // bindSucceed and bindFailed dismiss it.
            phoneBind(mValidateCodeModel.getValidateId(), validateCode);
            ProgressUtils.showLoadingDialog(this, getString(R.string.binding), 0);
        } else if (TextUtils.equals(mType, "reset")) {
            ProgressUtils.showLoadingDialog(this, getString(R.string.reseting), 0);

            String md5Password = Md5.encode(password);
            resetPassword(mValidateCodeModel.getValidateId(), validateCode, md5Password);
        }
    }

    void clickPasswordVisibility() {
        // The icon's selected state mirrors visibility, so each click toggles from whatever
        // setPasswordVisible last stored.
        boolean selected = mIvPasswordVisibility.isSelected();
        if (selected) {
            setPasswordVisible(false);
        } else {
            setPasswordVisible(true);
        }
    }

    private void setPasswordVisible(boolean visible) {
        // TYPE_CLASS_TEXT is combined with exactly one password variation, so toggling replaces
        // the variation instead of adding to it.
        int inputType = InputType.TYPE_CLASS_TEXT;
        if (visible) {
            inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        } else {
            //密码类型
            inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
        }
        // Changing the input type resets the caret and, for the password variation, switches to a
        // monospace face, which is why the selection and typeface are set again afterwards.
        mEtPassword.setInputType(inputType);
        mIvPasswordVisibility.setSelected(visible);

        //恢复光标位置
        mEtPassword.setSelection(mEtPassword.length());
        //恢复字体样式
        mEtPassword.setTypeface(Typeface.DEFAULT);
    }

    private void startCountDown(final TextView tvGetValidate) {
        if (mCountDownSubscription != null && !mCountDownSubscription.isUnsubscribed()) {
            return;
        }
        // interval emits 0, 1, 2 and so on once a second starting at once, and take(60) stops
        // after 60 ticks, so the map yields 60 down to 1: tick 0 shows 60, tick 59 shows 1, then
        // onCompleted restores the label.
        mCountDownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60)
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
                        // The button is re-enabled only when the countdown ends or fails; each
                        // tick in onNext keeps it unclickable.
                        tvGetValidate.setClickable(true);
                        tvGetValidate.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        tvGetValidate.setClickable(true);
                        tvGetValidate.setText(R.string.send_verification_code);
                    }

                    @Override
                    public void onNext(Long aLong) {

                        if (aLong != null) {
                            tvGetValidate.setText(String.format(getString(R.string.resend_format), aLong));
                        }
                        tvGetValidate.setClickable(false);
                    }
                });
        // Handed to addSubscribe like the bind and reset requests, so the activity's shared
        // subscription handling holds it.
        addSubscribe(mCountDownSubscription);
    }

    /**
     * Sets only the type extra, so the phone field starts empty and bind opens in its first-time
     * variant.
     */
    public static void launchActivity(Context context, String type) {
        Intent intent = new Intent(context, RegisterOrBindActivity.class);
        intent.putExtra("EXTRA_VALIDATE_CODE_TYPE", type);
        context.startActivity(intent);
    }

    @Override
    public void onFailure(Call call, Throwable t, Object extra) {
        // Both checks run independently. A Call matches at most one of the two fields, and a call
        // matching neither, such as an overwritten earlier send, is ignored.
        if(call == getValidateCodeCall){
            onValidateCodeSendFailed(t);
        }

        if (call == phoneRegisterCall){
            registerFailed(t);
        }
    }

    @Override
    public void onResponse(Call call, Response response, Object resp, Object extra) {
        if(call == getValidateCodeCall){
            // The cast relies on RequestHelper delivering the parsed body of getValidateCode for
            // this call.
            ValidateCodeModel model = (ValidateCodeModel) resp;
            onValidateCodeSendSucceed(model);
        }

        if (call == phoneRegisterCall){
            UserInfo userInfo = (UserInfo)resp;
            registerSucceed(userInfo);
        }
    }

    private void phoneRegister(long validateId, String validateCode, String md5Password) {
        // validateId is sent as a decimal string here, while bind and reset pass the long
        // directly.
        phoneRegisterCall = Api.getInstance().getApiService().phoneRegister(validateId+"", validateCode, md5Password);
        RequestHelper.request(phoneRegisterCall, this);
    }

    public void registerSucceed(UserInfo userInfo) {
        ProgressUtils.dismissLoadingDialog();
        // LoginUtil.loginSucceed receives the new user, then RESULT_OK tells a caller that started
        // this screen for a result that registration finished.
        LoginUtil.loginSucceed(RegisterOrBindActivity.this, userInfo);

        setResult(RESULT_OK);
        finish();
    }

    public void registerFailed(Throwable e) {
        ProgressUtils.dismissLoadingDialog();
        // HTTP errors end quietly here once the dialog is dismissed; only other throwables show
        // their message.
        if (e instanceof HttpException) {
            return;
        }
        ToastUtil.showShort(e.getMessage());
    }

    public void phoneBind(long validateId, String validateCode) {
        // Bind and reset bypass RequestHelper, so their results reach this ApiListener and not
        // onResponse; the request runs on the io scheduler and results arrive on the main thread.
        addSubscribe(Api.getInstance().getApiService().bindPhone(validateId, validateCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiListener<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        // The parent handler runs first, then bindFailed dismisses the dialog.
                        super.onError(e);
                        bindFailed(e);
                    }

                    @Override
                    public void onResponse(BaseResponse baseResponse) {
                        bindSucceed();
                    }
                }));
    }

    public void bindSucceed() {
        ProgressUtils.dismissLoadingDialog();
        ToastUtil.showShort(R.string.bind_succeed);
        // Bind closes the screen without setResult, unlike registration.
        finish();
    }

    public void bindFailed(Throwable e) {
        ProgressUtils.dismissLoadingDialog();
        if (e instanceof HttpException) {
            return;
        }
        ToastUtil.showShort(e.getMessage());
    }

    public void resetPassword(long validateId, String validateCode, String md5Password) {
        // Same scheduler and listener pattern as phoneBind, sending the MD5 of the new password
        // with the validate id and code.
        addSubscribe(Api.getInstance().getApiService().resetPassword(validateId, validateCode, md5Password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiListener<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        resetPasswordFailed(e);
                    }

                    @Override
                    public void onResponse(BaseResponse baseResponse) {
                        resetPasswordSucceed();
                    }
                }));
    }

    public void resetPasswordSucceed() {
        ProgressUtils.dismissLoadingDialog();
        ToastUtil.showShort(R.string.password_reset_succeed);
        finish();
    }

    public void resetPasswordFailed(Throwable e) {
        ProgressUtils.dismissLoadingDialog();
        // Same rule as registration and binding: HTTP errors show no toast, other failures show
        // their message.
        if (e instanceof HttpException) {
            return;
        }
        ToastUtil.showShort(e.getMessage());
    }

    void onProtocolLayoutClick(){
        // Tapping anywhere in the row toggles the checkbox, so taps are not limited to the box
        // itself.
        mProtocolCheckBox.setChecked(!mProtocolCheckBox.isChecked());
    }

    private void initProtocolContent(){
        // Each link text is wrapped in a ClickableSpan covering its whole length; a click opens
        // WebViewActivity with that text as the title and the URL from UrlUtil.
        SpannableString userAgreeString = new SpannableString(getString(R.string.user_agreement));
        userAgreeString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.launchActivity(RegisterOrBindActivity.this, getString(R.string.user_agreement), UrlUtil.getUserAgreeUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                //设置文本色
                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                //去掉下划线
                ds.setUnderlineText(false);
            }
        }, 0, userAgreeString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString policyString = new SpannableString(getString(R.string.privacy_policy));
        policyString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.launchActivity(RegisterOrBindActivity.this, getString(R.string.privacy_policy), UrlUtil.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                //设置文本色
                ds.setColor(ConvertUtil.convertColorToInt("#74b5fe"));
                //去掉下划线
                ds.setUnderlineText(false);
            }
        }, 0, policyString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The sentence is built as read-and-agree, user agreement, and, privacy policy, joined by
        // spaces. append keeps the spans, and LinkMovementMethod is what lets the spans receive
        // taps.
        mAgreementAndPolicyTxtView.setText(getString(R.string.read_and_agree));
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(userAgreeString);
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(getString(R.string.and));
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(policyString);
        mAgreementAndPolicyTxtView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
