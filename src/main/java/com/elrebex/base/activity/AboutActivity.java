/*
 * Shows the app's about screen: the installed version, contact items whose values can be copied,
 * links to the user agreement and privacy policy, and a prompt for a newer version. initView
 * inflates the layout, starts the update check, binds the views and hides the update views. The
 * asynchronous result in checkAppVersion stores the returned model in app and reveals those views.
 * onClick sends each tapped view, by id, to copyToClipboard, to a WebViewActivity launch, or to an
 * AppUpdateDialog built from app.
 */
package com.elrebex.base.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.response.BaseResponseAppUpdate;
import com.elrebex.base.ui.dialog.AppUpdateDialog;
import com.elrebex.base.ui.widget.AboutItemView;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.PhoneUtil;
import com.elrebex.base.util.UrlUtil;

import rx.Subscriber;
import rx.Subscription;

/**
 * 关于页面
 */
public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener {
    TextView mTvAppVersion;
    TextView mTvNewAppVersion;
    TextView mtvAppUpdate;
    AboutItemView mItemQqGroup;
    AboutItemView mItemWechat;
    AboutItemView mItemWeibo;
    AboutItemView mItemEmail;
    /**
     * Stays null until a successful update check stores the returned model; only the update dialog
     * in onClick reads it.
     */
    private AppUpdateModel app;

    /**
     * 检查当前版本是否有更新
     */
    private void checkAppVersion() {
        // Requests update info for this package, channel and version code. onError and onCompleted
        // are empty, so a failed check leaves the new-version and update views invisible, as
        // initView left them.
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
                        // The prefix from R.string.new_version stays plain while both spans below
                        // cover only the appended version name. With a five-character prefix and
                        // version "2.1.0", the spans run from index 5 to 10.
                        String str = getString(R.string.new_version) + app.getVersionName();
                        SpannableString spannableString = new SpannableString(str);
                        //设置版本号文字颜色
                        spannableString.setSpan(new ForegroundColorSpan(ConvertUtil.convertColorToInt("#3FB59D")),
                                getString(R.string.new_version).length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new UnderlineSpan(), getString(R.string.new_version).length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTvNewAppVersion.setText(spannableString);
                        // INVISIBLE views receive no clicks, so these two only become tappable
                        // here, after app has been set.
                        mTvNewAppVersion.setVisibility(View.VISIBLE);
                        mtvAppUpdate.setVisibility(View.VISIBLE);
                    }
                });
        addSubscribe(subscription);
    }

    /**
     * 复制信息到粘贴板
     *
     * @param content 复制的信息
     */
    private void copyToClipboard(String content) {
        // Empty or null content returns early, so a blank item copies nothing and shows no toast.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // If no clipboard service is returned, nothing is copied and no toast appears.
        if (clipboardManager == null) {
            return;
        }
        // 将信息放入剪切板
        ClipData clipData = ClipData.newPlainText("", content);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this, "已复制到粘贴板", Toast.LENGTH_SHORT).show();
    }

    public void initView() {
        setContentView(R.layout.activity_about);

        //查看app是否可以更新
        checkAppVersion();

        // Every view found here gets this activity as its click listener. tv_app_version has no
        // branch in onClick, so tapping it does nothing.
        mTvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        mTvNewAppVersion = (TextView) findViewById(R.id.tv_app_new_version);
        mtvAppUpdate = (TextView)findViewById(R.id.tv_app_update);
        mItemQqGroup = (AboutItemView) findViewById(R.id.item_qq_group);
        mItemWechat = (AboutItemView) findViewById(R.id.item_wechat);
        mItemWeibo = (AboutItemView) findViewById(R.id.item_weibo);
        mItemEmail = (AboutItemView) findViewById(R.id.item_email);
        mTvAppVersion.setOnClickListener(this);
        mTvNewAppVersion.setOnClickListener(this);
        mtvAppUpdate.setOnClickListener(this);
        mItemQqGroup.setOnClickListener(this);
        mItemWechat.setOnClickListener(this);
        mItemWeibo.setOnClickListener(this);
        mItemEmail.setOnClickListener(this);
        findViewById(R.id.txt_user_agreement).setOnClickListener(this);
        findViewById(R.id.txt_privacy_policy).setOnClickListener(this);

        String appVersionName = PhoneUtil.getAppVersionName();
        // replace removes every "-debug" occurrence, so "1.4.0-debug" is shown as "1.4.0".
        if (appVersionName.contains("-debug")){
            appVersionName = appVersionName.replace("-debug","");
        }
        mTvAppVersion.setText(getResources().getText(R.string.version_num) + appVersionName);
        // Both stay hidden, and so unclickable, until the onNext callback in checkAppVersion makes
        // them visible.
        mTvNewAppVersion.setVisibility(View.INVISIBLE);
        mtvAppUpdate.setVisibility(View.INVISIBLE);

        // 指定包名不显示微信公众号和官方微博
        String packageName = getPackageName();
        // For these two package names the WeChat and Weibo items are set to GONE, so they take no
        // space and cannot be tapped.
        if (TextUtils.equals(packageName, "com.dalnevel.poster") || TextUtils.equals(packageName, "com.rentarex.poster")) {
            mItemWechat.setVisibility(View.GONE);
            mItemWeibo.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The view id is compared against layout ids in turn; an id with no matching branch is
        // ignored.
        int id = view.getId();
        if (R.id.item_qq_group == id) {
            // 复制QQ群号到剪贴板
            copyToClipboard(mItemQqGroup.getItemValue());
        } else if (R.id.item_wechat == id) {
            // 复制微信公众号到剪贴板
            copyToClipboard(mItemWechat.getItemValue());
        } else if (R.id.item_weibo == id) {
            // 复制官方微博到剪贴板
            copyToClipboard(mItemWeibo.getItemValue());
        } else if (R.id.item_email == id) {
            //复制邮箱到剪贴板
            copyToClipboard(mItemEmail.getItemValue());
        }else if (R.id.txt_user_agreement == id) {
            WebViewActivity.launchActivity(this, "用户协议", UrlUtil.getUserAgreeUrl());
        }else if (R.id.txt_privacy_policy == id) {
            WebViewActivity.launchActivity(this,"隐私政策", UrlUtil.getPrivacyPolicyUrl());
        }else if (R.id.tv_app_new_version == id || R.id.tv_app_update == id){
            // app is set here because these two views only become clickable once onNext has stored
            // it. The download listener is attached after show and ignores its callback.
            AppUpdateDialog appUpdateDialog = new AppUpdateDialog(this, app, false);
            appUpdateDialog.show();
            appUpdateDialog.setOnDownListener(type -> {
            });
        }
    }

    /**
     * Opts this screen into the base activity's status bar handling, using the white returned by
     * getStateBarColor.
     */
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
        // Layout inflation, view binding and the update check all happen in initView, once
        // super.onCreate has returned.
        initView();
    }
}
