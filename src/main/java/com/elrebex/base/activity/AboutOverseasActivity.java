/*
 * Shows the overseas about screen: the installed version, a prompt for a newer version, and one
 * line of text with tappable user agreement and privacy policy links. initView inflates the
 * layout, starts checkAppVersion, binds the views, hides the update views and builds the link line
 * through initProtocolContent. A successful update check stores its model in app and reveals the
 * update views; tapping either one opens AppUpdateDialog through update. Each link span opens
 * WebViewActivity with its own title and URL.
 */
package com.elrebex.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.ui.dialog.AppUpdateDialog;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.PhoneUtil;
import com.elrebex.base.util.UrlUtil;

import rx.Subscriber;
import rx.Subscription;

public class AboutOverseasActivity extends BaseFragmentActivity implements View.OnClickListener{

    TextView mTvAppVersion;
    TextView mTvNewAppVersion;
    TextView mtvAppUpdate;
    TextView mAgreementAndPolicyTxtView;
    /**
     * Stays null until a successful update check; update passes it to the dialog.
     */
    private AppUpdateModel app;


    /**
     * 检查当前版本是否有更新
     */
    private void checkAppVersion() {
        // Requests update info for this package, channel and version code. Because onError is
        // empty, a failed check leaves the update views invisible and unclickable.
        Subscription subscription = Api.getInstance().AppUpdate(getPackageName(), BaseApplication.getDefaultApplication().getChannelName(),
                PhoneUtil.getAppVersionCode(), 1)
                .subscribe(new Subscriber<BaseResponseAppUpdate<AppUpdateModel>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(BaseResponseAppUpdate<AppUpdateModel> appUpdateModelBaseResponseAppUpdate) {
                        app = appUpdateModelBaseResponseAppUpdate.getData();
                        // Only the version name after the R.string.new_version prefix is colored
                        // and underlined. With a five-character prefix and version "3.0.1", both
                        // spans cover index 5 to 10.
                        String str = getString(R.string.new_version) + app.getVersionName();
                        SpannableString spannableString = new SpannableString(str);
                        //设置版本号文字颜色
                        spannableString.setSpan(new ForegroundColorSpan(ConvertUtil.convertColorToInt("#3FB59D")),
                                getString(R.string.new_version).length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new UnderlineSpan(), getString(R.string.new_version).length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTvNewAppVersion.setText(spannableString);
                        mTvNewAppVersion.setVisibility(View.VISIBLE);
                        // INVISIBLE views take no clicks, so update cannot be reached before app
                        // is stored here.
                        mtvAppUpdate.setVisibility(View.VISIBLE);
                    }
                });
        addSubscribe(subscription);
    }

    /**
     * Builds the text "agreement and policy", separated by spaces, in mAgreementAndPolicyTxtView;
     * each title is a ClickableSpan over its whole string.
     */
    private void initProtocolContent() {
        SpannableString agreementText = new SpannableString(getString(R.string.user_agreement));
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.launchActivity(AboutOverseasActivity.this, getString(R.string.user_agreement), UrlUtil.getUserAgreeUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super applies the default link paint first; the color and underline set after it
                // override that, so the link shows in the given color without an underline.
                super.updateDrawState(ds);
                ds.setColor(ConvertUtil.convertColorToInt("#2d6077"));
                ds.setUnderlineText(false);
            }
        };
        // The span runs from 0 to the full length, so every character of the title is tappable.
        agreementText.setSpan(agreementSpan, 0, agreementText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString policyText = new SpannableString(getString(R.string.privacy_policy));
        ClickableSpan policySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewActivity.launchActivity(AboutOverseasActivity.this, getString(R.string.privacy_policy), UrlUtil.getPrivacyPolicyUrl());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ConvertUtil.convertColorToInt("#2d6077"));
                ds.setUnderlineText(false);
            }
        };
        policyText.setSpan(policySpan, 0, policyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAgreementAndPolicyTxtView.setText(agreementText);
        // append keeps the spans already set on agreementText and policyText, so both links
        // survive in the combined text.
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(getString(R.string.and));
        mAgreementAndPolicyTxtView.append(" ");
        mAgreementAndPolicyTxtView.append(policyText);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan onClick
        // methods, and both links would do nothing.
        mAgreementAndPolicyTxtView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Reached only from onClick for the two update views; the listener set after show ignores its
     * callback.
     */
    private void update(){
        AppUpdateDialog appUpdateDialog = new AppUpdateDialog(this, app, false);
        appUpdateDialog.show();
        appUpdateDialog.setOnDownListener(type -> {
        });
    }

    public void initView() {
        setContentView(R.layout.activity_about_overseas);

        //查看app是否可以更新
        checkAppVersion();

        mTvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        mTvNewAppVersion = (TextView) findViewById(R.id.tv_app_new_version);
        mtvAppUpdate = findViewById(R.id.tv_app_update);
        mAgreementAndPolicyTxtView = findViewById(R.id.txt_agreement_and_policy);
        // tv_app_version is registered, but onClick has no branch for it, so tapping it does
        // nothing.
        mTvAppVersion.setOnClickListener(this);
        mTvNewAppVersion.setOnClickListener(this);
        mtvAppUpdate.setOnClickListener(this);

        String appVersionName = PhoneUtil.getAppVersionName();
        // Every "-debug" occurrence is removed, so "2.0.0-debug" is shown as "2.0.0".
        if (appVersionName.contains("-debug")){
            appVersionName = appVersionName.replace("-debug","");
        }
        mTvAppVersion.setText(getResources().getText(R.string.version_num) + appVersionName);
        mTvNewAppVersion.setVisibility(View.INVISIBLE);
        mtvAppUpdate.setVisibility(View.INVISIBLE);

        // Must run after mAgreementAndPolicyTxtView has been found above, since
        // initProtocolContent writes straight into it.
        initProtocolContent();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the new-version text and the update button react; any other id is ignored.
        if (R.id.tv_app_new_version == id || R.id.tv_app_update == id){
            update();
        }
    }

    @Override
    protected boolean isHandleStateBar() {
        // Opts into the base activity's status bar handling, using the white returned by
        // getStateBarColor.
        return true;
    }

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All layout setup and the update check happen in initView, after super.onCreate has
        // returned.
        initView();
    }
}
