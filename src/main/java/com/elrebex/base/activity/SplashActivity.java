/*
 * Runs the launch screen: it hides the system bars, then either starts at once in the overseas
 * build or first shows an agreement popup whose dismissal decides between going on and finishing.
 * Starting runs deferred initialization and an install report. It then either forwards a
 * push-message intent or, after a one-second delay, may show a splash ad bounded by a ten-second
 * timeout before routing to the guide or the main screen. mActivityIsPause and mNeedStartOnResume
 * let an ad closed while paused put off routing until onResume.
 */
package com.elrebex.base.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.AdCallback;
import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.ui.popupWindow.UserAgreementPopupWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ReportUtil;
import com.elrebex.base.util.StartUtil;

public class SplashActivity extends FragmentActivity {

    /**
     * Kept as a field so the dismiss listener can read the agree flag from it.
     */
    private UserAgreementPopupWindow mUserAgreementWindow = null;

    private FrameLayout mAdContainerLayout;

    private boolean mActivityIsPause = false;
    /**
     * Set only when the ad is dismissed while paused; onResume then performs the routing.
     */
    private boolean mNeedStartOnResume = false;

    /**
     * Carries the one-second start delay and the ad timeout; onDestroy clears it so neither runs
     * after the activity is gone.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUI();

        setContentView(R.layout.activity_splash);
        mAdContainerLayout = findViewById(R.id.flayout_ad_container);
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            // 海外版本直接启动
            doStart();
        } else {
            // 如果本地记录过已经阅读过用户协议则直接进入App,否则弹出用户协议窗口
            requestPermission();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityIsPause = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityIsPause = false;
        if (mNeedStartOnResume) {
            doStartImpl();
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, so both delayed runnables are
        // dropped.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 隐藏系统状态栏及虚拟按键
     */
    private void hideSystemUI()
    {
        final Window window = getWindow();

        // Immersive-sticky full-screen layout: content is drawn behind the status and navigation
        // bars, and both bars are hidden.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        // Hide the toolbars.
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );

        // Display cutout mode exists from API 28; short-edges lets the splash extend into the
        // cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(attributes);
        }

    }

    /**
     * 显示系统的状态栏及虚拟按键
     */
    private void showSystemUI()
    {
        View decorView = getWindow().getDecorView();
        // Only LAYOUT_STABLE is kept, which clears the hide and full-screen flags set by
        // hideSystemUI.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 准备跳转
     */
    private void doStart() {
        // Deferred app initialization and the first-install report run before any routing, on both
        // the overseas and the agreement paths.
        BaseApplication.getDefaultApplication().laterInitialize();
        //APP首次安装上报
        ReportUtil.reportAppInstallFirst();

        // Firebase推送跳转，推送点击后，进入这个SplashActivity,然后在这处理跳转事件，跳转到Pushed Activity
        if (AppUtil.isForeignLocale() && getIntent() != null && BaseApplication.getDefaultApplication().hasFirebasePushMessage(getIntent().getExtras())) {
            // A push message on a foreign locale skips the delay, the ad and the guide: its extras
            // are handed on and the splash finishes.
            BaseApplication.getDefaultApplication().startFirebasePushHandlerActivity(SplashActivity.this, getIntent().getExtras());
            finish();
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 广点通广告
                    if (BaseApplication.getDefaultApplication().isOverseasVersion()
                            || !AppConfigManager.getInstance().enableGDTSplashAd()
                            || UserCache.getInstance().isVip()) {
                        // The overseas build, a disabled ad flag or a VIP user skips the ad and
                        // routes at once.
                        doStartImpl();
                        return;
                    }
                    Handler adHandler = mHandler;
                    Runnable doStartRunnable = new Runnable() {
                        @Override
                        public void run() {
                            doStartImpl();
                        }
                    };
                    // 广告开屏10秒超时
                    adHandler.postDelayed(doStartRunnable, 10 * 1000);
                    // The ten-second timeout routes if the ad callback has not yet come; both
                    // callbacks cancel that pending timeout before routing themselves.
                    BaseApplication.getDefaultApplication().showSplashAd(SplashActivity.this, mAdContainerLayout, new AdCallback.OnSplashAdCallback() {
                        @Override
                        public void onDismissedSplashAd() {
                            adHandler.removeCallbacks(doStartRunnable);
                            // If the screen is paused when the ad closes, routing waits for
                            // onResume.
                            if (mActivityIsPause) {
                                // 页面已经暂停,等待页面再次可见时候才开始启动逻辑
                                mNeedStartOnResume = true;
                            } else {
                                doStartImpl();
                            }
                        }

                        @Override
                        public void onNoSplashAd() {
                            adHandler.removeCallbacks(doStartRunnable);
                            doStartImpl();
                        }
                    });
                }
            }, 1000);
        }
    }

    private void doStartImpl() {
        // The preference defaults to true, so until it is stored as false every non-VIP user takes
        // the first branch.
        boolean hasShowGuide = PreferenceUtil.getBoolean("PREF_NEED_SPLASH_GUIDE", true);
        if (hasShowGuide && !UserCache.getInstance().isVip()) {
            // Two specific package names skip the guide and go to the main screen, yet still
            // report the ad attribution install.
            if (!TextUtils.equals(getPackageName(), "com.dalnevel.poster")
                    && !TextUtils.equals(getPackageName(), "com.rentarex.poster")) {
                jumpToGuideActivity();
            } else {
                jumpToMainActivity();
            }
            BaseApplication.getDefaultApplication().reportAdAttributionInstall();
        } else {
            jumpToMainActivity();
        }
    }

    /**
     * 跳转到首页
     */
    private void jumpToMainActivity() {
        // Each jump finishes the splash, so Back does not return to it.
        StartUtil.startMainActivity(this, 0);
        finish();
    }

    /**
     * 跳转到导航页
     */
    private void jumpToGuideActivity() {
        StartUtil.startGuideActivity(this);
        finish();
    }

    /**
     * 请求用户权限
     */
    private void requestPermission() {
        // Defaults to true, so the popup appears until this preference is stored as false.
        boolean needShowUserAgreement = PreferenceUtil.getBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", true);
        if (needShowUserAgreement) {
            mUserAgreementWindow = new UserAgreementPopupWindow(SplashActivity.this);
            // Back may cancel the popup but a touch outside may not. Either way the dismiss
            // listener reads getAgreeFlag, and a dismissal without agreement finishes the
            // activity.
            mUserAgreementWindow.setCancelable(true);
            mUserAgreementWindow.setCanceledOnTouchOutside(false);
            mUserAgreementWindow.show();
            mUserAgreementWindow.setOnDismissListener(dialog -> {
                boolean isAgree = mUserAgreementWindow.getAgreeFlag();
                if (isAgree) {
                    // 用户同意用户协议，继续进入程序
                    doStart();
                } else {
                    // 用户不同意用户协议，直接退出程序
                    finish();
                }
            });
        } else {
            doStart();
        }
    }
}
