/*
 * Wraps the Shanyan one-key phone login SDK. init starts the SDK once with the app id from
 * AppUtil.getMetaDataValue and then prefetches phone info. phoneOneKeyLogin builds a customized
 * authorization page, opens it and reports the login result. The page and the action listener
 * share the static mPrivacyAlertView: a tag 3 action with code 0 shows it, and agreeing in it
 * ticks the checkbox and re-runs the login click.
 */
package com.elrebex.design.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.ui.PrivacyAlertView;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;
import com.elrebex.design.R;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ShanyanSDK {
    private static final String TAG = "ShanyanSDK";

    private static boolean mIsInit;
    /**
     * Shared between the UI config and the action listener, and replaced each time
     * getShanYanUIAConfig runs.
     */
    private static PrivacyAlertView mPrivacyAlertView;

    /**
     * Builds the authorization page from four custom parts: a privacy alert view, a hint under the
     * number, an alternative login text at the bottom and a top-right close text. The SDK's own
     * logo, number, login button and privacy line sit at fixed offsets. onComplete2 is called only
     * from the close text, with code 10000.
     */
    private static ShanYanUIConfig getShanYanUIAConfig(Activity activity, DesignCallback.OnComplete2<Integer, String> onComplete2) {
        final Drawable navReturnDrawable = activity.getDrawable(R.drawable.ic_back);
        final Drawable logoDrawable = activity.getDrawable(R.drawable.ic_logout_no_avatar);
        Drawable bgDrawable = activity.getDrawable(R.drawable.bg_login_and_register_button);
        Drawable checkedDrawable = activity.getDrawable(R.drawable.ic_check2);
        Drawable uncheckedDrawable = activity.getDrawable(R.drawable.ic_uncheck2);
        Drawable systemObtainButtonDrawable = activity.getDrawable(R.drawable.bg_rounded_corner_15dp_3);

        mPrivacyAlertView = new PrivacyAlertView(activity);

        try {
            Gson gson = new Gson();
            // Operator info JSON from the SDK is mapped to OperatorBean. When it names both a
            // protocol and its URL, the alert also lists that agreement; parse errors are ignored
            // and the alert is left without it.
            OperatorBean operatorBean = gson.fromJson(OneKeyLoginManager.getInstance().getOperatorInfo(activity), OperatorBean.class);
            if(operatorBean != null && !TextUtils.isEmpty(operatorBean.protocolName) && !TextUtils.isEmpty(operatorBean.protocolUrl)) {
                mPrivacyAlertView.setExtraPrivacy(operatorBean.protocolName, operatorBean.protocolUrl);
            }
        } catch (Exception e) {
        }

        mPrivacyAlertView.setOnPrivacyAlertListener(new PrivacyAlertView.OnPrivacyAlertListener() {
            @Override
            public void onAgreePrivacyClick() {
                // Ticking the checkbox before performLoginClick lets the retried click proceed as
                // if the user had checked it on the page.
                OneKeyLoginManager.getInstance().setCheckBoxValue(true);
                OneKeyLoginManager.getInstance().performLoginClick();

                // Hidden after agreeing so it no longer covers the page while login continues.
                mPrivacyAlertView.setVisibility(View.GONE);
            }
        });

        TextView hintTextView = new TextView(activity);
        hintTextView.setText("未注册手机认证后自动注册");
        hintTextView.setTextColor(Color.parseColor("#999999"));
        hintTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        RelativeLayout.LayoutParams hintLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A 205dp top margin places the hint between the number field (offset 165) and the login
        // button (offset 284) set in the builder below.
        hintLayoutParams.setMargins(0, ScreenUtil.dp2px(205), 0, 0);
        hintLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        hintTextView.setLayoutParams(hintLayoutParams);

        TextView systemObtainButtonTextView = new TextView(activity);
        systemObtainButtonTextView.setText("其它方式登录");
        systemObtainButtonTextView.setTextColor(Color.parseColor("#333333"));
        systemObtainButtonTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        systemObtainButtonTextView.setBackground(systemObtainButtonDrawable);
        systemObtainButtonTextView.setGravity(Gravity.CENTER);
        // A fixed 113 by 30 dp button sitting 75dp above the bottom; ScreenUtil.dp2px converts
        // each size to pixels.
        RelativeLayout.LayoutParams systemObtainButtonLayoutParams = new RelativeLayout.LayoutParams(ScreenUtil.dp2px(113),
                ScreenUtil.dp2px(30));
        systemObtainButtonLayoutParams.setMargins(0, 0, 0, ScreenUtil.dp2px(75));
        systemObtainButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        systemObtainButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        systemObtainButtonTextView.setLayoutParams(systemObtainButtonLayoutParams);

        TextView closeTextView = new TextView(activity);
        closeTextView.setText(R.string.not_for_time_being);
        closeTextView.setTextColor(Color.parseColor("#333333"));
        closeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        closeTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams closeTextViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeTextViewLayoutParams.setMargins(0, ScreenUtil.dp2px(13), ScreenUtil.dp2px(10), 0);
        closeTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeTextViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeTextView.setLayoutParams(closeTextViewLayoutParams);

        // 设置授权界面元素
        ShanYanUIConfig uiConfig = new ShanYanUIConfig.Builder()
                .addCustomPrivacyAlertView(mPrivacyAlertView)
                //设置授权页背景颜色
                .setAuthBGImgPath(new ColorDrawable(Color.parseColor("#F5F5F5")))
                //导航栏定义
                .setNavText(activity.getResources().getString(R.string.login))
                .setNavTextColor(Color.parseColor("#333333"))
                .setNavTextSize(18)
                .setNavReturnImgPath(navReturnDrawable)
                .setNavReturnBtnWidth(30)
                .setNavReturnBtnHeight(30)
                .setNavReturnBtnOffsetX(6)
                .setNavReturnBtnOffsetY(0)
                //logo定义
                .setLogoWidth(107)
                .setLogoHeight(107)
                .setLogoOffsetY(40)
                .setLogoImgPath(logoDrawable)
                //设置号码
                .setNumberSize(25)
                .setNumFieldOffsetY(165)
                //隐藏一键登录归属品牌
                .setSloganHidden(true)
                .addCustomView(hintTextView, false, false, null)
                .setLogBtnWidth(267)
                .setLogBtnHeight(42)
                .setLogBtnOffsetY(284)
                .setLogBtnImgPath(bgDrawable)
                .setLogBtnTextSize(18)
                .setLogBtnTextBold(true)
                .setCheckedImgPath(checkedDrawable)
                .setUncheckedImgPath(uncheckedDrawable)
                .setCheckBoxWH(15, 15)
                .setcheckBoxOffsetXY(0, 5)
                .setCheckBoxMargin(20, 20, 5, 20)
                .setAppPrivacyOne("用户协议", UrlUtil.getUserAgreeUrl())
                .setAppPrivacyTwo("隐私政策", UrlUtil.getPrivacyPolicyUrl())
                .setPrivacyText("同意 ", "、", " 和 ", "", "")
                //隐私协议文字颜色
                .setAppPrivacyColor(Color.parseColor("#999999"), Color.parseColor("#61A5EA"))
                //设置协议语义配置(协议处文字)是否隐藏
                .setPrivacySmhHidden(true)
                //隐私协议文字大小
                .setPrivacyTextSize(13)
                .setPrivacyOffsetY(340)
                .setPrivacyState(false)
                //设置协议处于左下方---复选框是否可见
                .setPrivacyOffsetGravityLeft(true)
                .setCheckBoxTipDisable(true)
                .addCustomView(systemObtainButtonTextView, true, false, new ShanYanCustomInterface() {
                    @Override
                    public void onClick(Context context, View view) {
                    }
                })
                //顶部"暂不"按钮
                .addCustomView(closeTextView, true, true, new ShanYanCustomInterface() {
                    // Reports 10000 with its own message, a value that getOneKeyLoginStatus also
                    // excludes from hiding the loading indicator.
                    @Override
                    public void onClick(Context context, View view) {
                        if (onComplete2 != null) {
                            onComplete2.onComplete(10000, "点击暂不按钮");
                        }
                    }
                })
                .build();

        return uiConfig;
    }

    /**
     * Gson target for the operator info; only protocolName and protocolUrl are read.
     */
    private class OperatorBean {
        public String protocolName;
        public String protocolUrl;
        public String telecom;
    }

    /**
     * mIsInit is set right after the asynchronous init call, before its listener runs, so a later
     * call returns early even if initialization failed. An empty app id returns without setting
     * the flag, so a later call can try again.
     */
    public static void init(Context context) {
        if (mIsInit) {
            return;
        }

        String appId = AppUtil.getMetaDataValue("SHANYAN_APP_ID");
        if(TextUtils.isEmpty(appId)) {
            return;
        }

        //闪验SDK初始化
        OneKeyLoginManager.getInstance().init(context, appId, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                Log.i(TAG, "initStatus：" + "code == " + code + ", result == " + result);

                //成功与失败均会回调此方法
                OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                    @Override
                    public void getPhoneInfoStatus(int code, String result) {
                        Log.i(TAG, "phoneInfo：" + "code == " + code + ", result == " + result);
                    }
                });
            }
        });

        mIsInit = true;
    }

    //闪验手机号一键登录
    public static void phoneOneKeyLogin(Activity activity, DesignCallback.OnComplete2<Integer, String> onComplete2) {
        // The theme config and the action listener are set before openLoginAuth so the page opens
        // with them; each call replaces the previous config and alert view.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(getShanYanUIAConfig(activity, onComplete2), null);

        OneKeyLoginManager.getInstance().setActionListener(new ActionListener() {
            @Override
            public void ActionListner(int tag, int code, String result) {
                switch (tag) {
                    case 3://按钮点击时间及是否选中返回
                        // Tag 3 reports a login-button click. Code 0 shows the custom privacy
                        // alert, and setCheckBoxTipDisable(true) in the config turns off the SDK's
                        // own tip.
                        if(code == 0) {
                            if(mPrivacyAlertView != null) {
                                mPrivacyAlertView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                //监听授权页面拉起状态
                if(code != 1000) {
                    // Any code other than 1000 is treated as a failed page launch. The innerDesc
                    // field of the result JSON is toasted, and an unparsable result is only
                    // printed.
                    try {
                        //监听失败提示吐司
                        JSONObject jsonObject = new JSONObject(result);
                        ToastUtil.showShort(activity, jsonObject.optString("innerDesc"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                // Code 1000 closes the page and drops every listener, so a later phoneOneKeyLogin
                // must set them again. Codes other than 1011 and 10000 hide the loading indicator
                // and leave the page open. The code and result are forwarded to onComplete2 in
                // every case.
                if (code == 1000) {
                    //登录成功，关闭授权页并移除监听
                    OneKeyLoginManager.getInstance().finishAuthActivity();
                    OneKeyLoginManager.getInstance().removeAllListener();
                }
                else if(code != 1011 && code != 10000) {
                    //关闭加载框
                    OneKeyLoginManager.getInstance().setLoadingVisibility(false);
                }
                if(onComplete2 != null) {
                    onComplete2.onComplete(code, result);
                }
            }
        });
    }
}
