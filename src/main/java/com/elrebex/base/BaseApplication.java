/*
 * Serves as the shared application base. When the class loads, it loads a native library and sets
 * default pull-to-refresh header and footer views. In onCreate it creates the main-thread handler,
 * a worker pool and an activity stack fed by lifecycle callbacks, then records the first-launch
 * timestamp in preferences. Helper methods post work to the UI thread or the pool, find or finish
 * tracked activities, and restart into the main screen. Ads, login, payment, sharing and reporting
 * are public hooks that do nothing or return empty values here, for a subclass to override.
 */
package com.elrebex.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.api.Api;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.ui.RefreshLoadingHeader;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.JSave.JSave;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.StartUtil;
import com.danikula.videocache.HttpProxyCacheServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

/**
 * Abstract only because of getChannelName; every other method has a body, so a subclass must
 * supply at least the channel name.
 */
public abstract class BaseApplication extends Application {
    /**
     * Process-wide instance returned by getDefaultApplication; getProxy also builds from it, so it
     * must be set before that call.
     */
    private static BaseApplication g_application;

    /**
     * 这里这里初始化了一个HttpProxyCacheServer
     * 用于视频边播放，边换成，提高用户体验
     */
    private static HttpProxyCacheServer g_httpProxyCacheServer;

    static {
        // 动态库
        System.loadLibrary("biku-image-tools");

        // Runs once when the class loads, right after the native library loads, so every
        // SmartRefreshLayout created later gets these defaults. A missing library makes class
        // loading fail with UnsatisfiedLinkError. The footer creator returns the same
        // RefreshLoadingHeader type as the header.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                return new RefreshLoadingHeader(context);
            }
        });

        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new RefreshLoadingHeader(context);
            }
        });
    }

    // 主线程
    private Thread mMainThread;
    // 主线程Handler
    private Handler mMainHandler;
    // 工作队列
    private LinkedBlockingQueue<Runnable> mWorkQueue;
    // 线程池
    private ThreadPoolExecutor mThreadPoolExecutor;
    // Activity栈
    private Stack<Activity> mActivityStack;

    // 是否是当前应用第一次启动
    private boolean mAppFirstOpenFlag = false;

    /**
     * Holds -1 until onCreate reads or writes the stored first-launch time, which is in epoch
     * milliseconds.
     */
    private long mAppFirstOpenTimestamp = -1;

    /**
     * Kept so showPiratedPromptDialog can tell whether its dialog is already on screen and avoid
     * opening a second one.
     */
    private BaseTipDialog mPiratedPromptDialog;

    /**
     * Only the first instance registers itself, so a second construction in the same process does
     * not replace g_application.
     */
    public BaseApplication() {
        if (g_application == null) {
            g_application = this;
        }
    }

    /**
     * Keeps mActivityStack in creation order: each activity is pushed when created and removed
     * when destroyed. The top is therefore the most recently created live activity, which need not
     * be the one in the foreground. mActivityStack must exist before registration, and onCreate
     * creates it first.
     */
    private void activityLifecycleListener() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                mActivityStack.push(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                mActivityStack.remove(activity);
            }
        });
    }

    /**
     * 关闭Android P 弹框
     */
    private void closeAndroidPDialog() {
        // Only looks up the hidden PackageParser$Package constructor that takes a String and makes
        // it accessible; nothing is invoked, and any reflection failure is printed and ignored.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Gets the current ActivityThread through its static currentActivityThread method and sets
        // its mHiddenApiWarningShown field to true; onCreate calls this only on API 28 and above,
        // and failures are printed and ignored.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread", new Class[0]);
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null, new Object[0]);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Application
     */
    public static BaseApplication getDefaultApplication() {
        // Null until the first BaseApplication constructor runs.
        return g_application;
    }

    /**
     * 用以视频边缓存边播放功能，提高用户播放体验
     */
    public static HttpProxyCacheServer getProxy() {
        // Built lazily on the first call with a cap of 1024 * 1024 * 1024 = 1,073,741,824 bytes;
        // later calls return the same server.
        if (g_httpProxyCacheServer == null) {
            g_httpProxyCacheServer = new HttpProxyCacheServer.Builder(g_application)
                    .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                    .build();
        }
        return g_httpProxyCacheServer;
    }

    /**
     * 设置在UI线程执行的任务
     */
    public void executeRunnableOnUiThread(Runnable runnable) {
        // Compares thread ids. On the main thread the runnable runs inline before this method
        // returns; from any other thread it is posted to the main looper and runs later.
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            // Creates the handler if onCreate has not yet set it.
            if (mMainHandler == null) {
                mMainHandler = new Handler(Looper.getMainLooper());
            }
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            mMainHandler.post(runnable);
        }
    }

    /**
     * 延时在UI线程执行的任务
     */
    public void executeRunnableOnUiThreadDelayed(Runnable runnable, long delay) {
        // Unlike executeRunnableOnUiThread, this always posts, even from the main thread with a
        // delay of 0, so the runnable never runs inline; the delay is in milliseconds.
        if (mMainHandler == null) {
            try {
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        mMainHandler.postDelayed(runnable, delay);
    }

    /**
     * 设置在工作线程去执行的任务
     */
    public void executeRunnableOnWorkThread(Runnable runnable) {
        // Needs onCreate to have created the pool. The first task runs on the core thread and the
        // next waits in the one-slot queue. Further concurrent tasks start extra threads. Once
        // 1500 threads are busy and the queue is full, the executor's default policy throws
        // RejectedExecutionException.
        mThreadPoolExecutor.execute(runnable);
    }

    /**
     * Finishes every tracked activity whose runtime class equals activityCls exactly, so instances
     * of subclasses are left alone. Locking the stack keeps its other synchronized methods out
     * while indexes shift. Each entry is removed before finish, so the later onActivityDestroyed
     * removal finds nothing.
     */
    public void finishActivity(Class activityCls) {
        synchronized (mActivityStack) {
            for (int i = 0; i < mActivityStack.size(); i++) {
                Activity activity = mActivityStack.elementAt(i);
                if (activity.getClass().equals(activityCls)) {
                    mActivityStack.remove(activity);
                    activity.finish();
                    // 移除后下一个元素前移到当前位置
                    i--;
                }
            }
        }
    }

    /**
     * 获取当前存活Activity栈
     */
    public Stack<Activity> getActivityStack() {
        // Returns the live stack itself, so changes a caller makes affect the tracking here.
        return mActivityStack;
    }

    /**
     * 获取应用首次启动的时间戳
     */
    public long getAppFirstOpenTimestamp() {
        // Epoch milliseconds stored under PREF_APP_FIRST_OPEN_TIMESTAMP, or -1 before onCreate.
        return mAppFirstOpenTimestamp;
    }

    /**
     * Matches this process id against the running app processes and returns that process name, or
     * an empty string when none matches.
     */
    public String getCurProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * Default returns an empty string without reading data; getGoogleLoginName below does the
     * same.
     */
    public String getGoogleLoginInfo(@NonNull Intent data) {
        return "";
    }

    public String getGoogleLoginName(@NonNull Intent data) {
        return "";
    }

    /**
     * Null before onCreate unless one of the UI-thread helpers has already created it.
     */
    public Handler getMainHandler() {
        return mMainHandler;
    }

    public Thread getMainThread() {
        return mMainThread;
    }

    /**
     * 获取栈顶Activity
     */
    public Activity getTopActivity() {
        // Returns the last created activity still tracked, even if it is finishing;
        // getTopValidActivity skips those.
        if (mActivityStack == null || mActivityStack.isEmpty()) {
            return null;
        }

        return mActivityStack.peek();
    }

    /**
     * 获取栈顶有效Activity
     */
    public Activity getTopValidActivity() {
        if (mActivityStack == null || mActivityStack.isEmpty()) {
            return null;
        }
        // Walks from the top down and returns the first entry that is not null, finishing or
        // destroyed, or null if none qualifies. Example: with stack [A, B] and B finishing, it
        // returns A.
        for (int i = mActivityStack.size() - 1; i >= 0; i--) {
            Activity activity = mActivityStack.get(i);
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                continue;
            }
            return activity;
        }
        return  null;
    }

    public boolean isAppFirstOpen() {
        // True only in the process run that first wrote the timestamp, and only within 24 * 60 *
        // 60 * 1000 = 86,400,000 ms of it. Three hours after first launch in that same process it
        // gives true. After any process restart mAppFirstOpenFlag is false, so it gives false at
        // any time.
        return mAppFirstOpenFlag && (System.currentTimeMillis() - mAppFirstOpenTimestamp) < 24 * 60 * 60 * 1000;
    }

    public boolean isMainProcess() {
        // The default process is named after the package, so a separately declared process, or an
        // empty name from getCurProcessName, gives false.
        return getCurProcessName().equals(getPackageName());
    }

    /**
     * onCreate does not call this; it has to be invoked separately. It runs in order: storage
     * (JSave, PathUtil), the LitePal database, the initThirdSDKs hook, the config and VIP
     * promotion managers, canvas editing, then a user info refresh.
     */
    public void laterInitialize() {
        // 初始化JSave
        JSave.init(this);

        PathUtil.init();

        LitePal.initialize(this);

        // 初始化第三方SDK
        initThirdSDKs();

        AppConfigManager.getInstance().initialize();
        VipPromotionManager.getInstance().initialize();

        // 初始化画布编辑
        CanvasEditManager.getInstance().initialize(this);

        // 初始化完毕，建议进行一次用户生命周期接口调用
        UserCache.getInstance().updateUserInfo();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change, such as rotation or a locale switch, releases user state and
        // restarts into the main screen.
        resetAndRestartMainActivity();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs on the main thread, so this records that thread.
        mMainThread = Thread.currentThread();
        mMainHandler = new Handler(Looper.getMainLooper());
        // Queue capacity 1, with core size 1 and maximum 1500, makes the pool add threads rather
        // than queue work; extra threads idle for 1 second are ended.
        mWorkQueue = new LinkedBlockingQueue<>(1);
        mThreadPoolExecutor = new ThreadPoolExecutor(1, 1500, 1,
                TimeUnit.SECONDS, mWorkQueue);
        // Created before the lifecycle listener is registered, since its callbacks push into it.
        mActivityStack = new Stack<>();

        activityLifecycleListener();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            closeAndroidPDialog();
        }

        // 是否是应用第一次启动
        mAppFirstOpenFlag = false;
        // A value of -1 means nothing is stored yet. The first launch then stores the current time
        // and sets the flag, and every later launch reuses the stored value with the flag left
        // false.
        long appFirstOpenTimestamp = PreferenceUtil.getLong("PREF_APP_FIRST_OPEN_TIMESTAMP", -1);
        if (appFirstOpenTimestamp == -1) {
            mAppFirstOpenFlag = true;
            appFirstOpenTimestamp = System.currentTimeMillis();
            PreferenceUtil.putLong("PREF_APP_FIRST_OPEN_TIMESTAMP", appFirstOpenTimestamp);
        }
        mAppFirstOpenTimestamp = appFirstOpenTimestamp;
    }

    /**
     * The ad hooks from here to showSplashAd do nothing in this class; a subclass that shows ads
     * overrides them.
     */
    public void preloadExitAd(FragmentActivity activity) {
        // no-op
    }

    /**
     * This default never calls onExitAdCallback, so a caller waiting on onExitApp gets no call
     * unless a subclass overrides the method.
     */
    public void showExitAd(FragmentActivity activity, AdCallback.OnExitAdCallback onExitAdCallback) {
        // no-op
    }

    public void showInterstitialAd(FragmentActivity activity) {
        // no-op
    }

    /**
     * Likewise, this default calls neither onDismissedSplashAd nor onNoSplashAd.
     */
    public void showSplashAd(FragmentActivity activity, ViewGroup adContainer, AdCallback.OnSplashAdCallback onSplashAdCallback) {
        // no-op
    }

    /**
     * The attribution and Baidu action hooks below are no-ops; their arguments, such as amount and
     * userToken, are ignored.
     */
    public void reportAdAttributionRegister() {
        // no-op
    }

    public void reportAdAttributionInstall() {
        // no-op
    }

    public void reportAdAttributionPayment(int amount, String userToken) {
        // no-op
    }

    public void initBaiduActionSDK() {
        // no-op
    }

    public void onBaiduActionRequestPermissionsResult(int requestCode,
                                                      @NonNull String[] permissions, @NonNull int[] grantResults) {
        // no-op
    }

    /**
     * The only abstract method; each concrete application returns its channel name.
     */
    public abstract String getChannelName();

    /**
     * Defaults to false, so no extras count as a push message.
     */
    public boolean hasFirebasePushMessage(Bundle extras) {
        return false;
    }

    public void initThirdSDKs() {
        // no-op
    }

    public boolean isOverseasVersion() {
        return false;
    }

    public void logBaiduActionPurchase(int paidAmount) {
        // no-op
    }

    public void logBaiduActionRegister() {
        // no-op
    }

    /**
     * 检查平台应用是否安装
     *
     * @return 应用是否安装
     */
    public boolean checkAppInstalled(Activity activity, int platform) {
        // Returns false here, whatever platform value is passed.
        return false;
    }

    /**
     * 走谷歌登录流程
     */
    public void doGoogleLogin(int requestCode) {
    }

    /**
     * The login, payment, reporting and sharing hooks from here through shareWebToPlatform have
     * empty bodies; callbacks passed to them are never invoked unless a subclass overrides the
     * method.
     */
    public void doGoogleLogout() {
        // no-op
    }

    public void doGooglePay(FragmentActivity activity, String goodsId, DesignCallback.OnComplete1<Boolean> onComplete) {
        // no-op
    }

    public void doPhoneOneKeyLogin(Activity activity, DesignCallback.OnComplete2<Integer, String> onComplete) {
        // no-op
    }

    public void reportEvent(String event, Map<String, String> map) {
        // no-op
    }

    public void reportFirebaseBeginCheckout() {
        // no-op
    }

    public void reportFirebaseLogin() {
        // no-op
    }

    public void reportFirebasePurchase() {
        // no-op
    }

    public void reportFirebaseRegister() {
        // no-op
    }

    public void initGooglePaySDK(FragmentActivity activity) {
        // no-op
    }

    public void initGoogleLoginSDK(Activity activity) {
        // no-op
    }

    public void shareTextToPlatform(Activity activity, int platform, String text) {
        // no-op
    }

    public void aliPay(Activity activity, String paramString1, String paramString2) {
        // no-op
    }

    public void openWXMiniProgram(String path) {
        // no-op
    }

    public void shareWXMiniProgram(Activity activity, String userName, String path, String title, Bitmap image, String webpageUrl, String description) {
        // no-op
    }

    public void weixinPay(Activity activity, String appId, String partnerId, String prepayId, String nonceStr, String timeStamp, String formatStr, String sign, String nullStr) {
        // no-op
    }

    public void restoreGooglePay(DesignCallback.OnComplete0 onComplete) {
        // no-op
    }

    public void getPlatformOauth(Activity activity, int type, DesignCallback.OnComplete3<Boolean, String, Map<String, String>> mapOnComplete3) {
        // no-op
    }

    public void onShareActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        // no-op
    }

    public void onLoginActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        // no-op
    }

    /**
     * 启动推送的页面
     */
    public void startFirebasePushHandlerActivity(Context context, Bundle bundle) {
    }

    /**
     * 分享到第三方平台
     */
    public void shareImageToPlatform(Activity activity, int type, List<String> pathList, String shareDes,
                                     String shareUrl, ImageUtil.WATER_MARKER_TYPE imageType) {
    }

    public void shareVideoToPlatform(Activity activity, int type, List<String> pathList, String shareDes, String shareUrl){

    }

    /**
     * 分享网页到第三方平台
     */
    public void shareWebToPlatform(Activity activity, int type, String shareUrl, Bitmap thumb, String title, String description) {
    }

    /**
     * 还原到默认应用并重启进入主页面
     */
    public void resetAndRestartMainActivity() {
        // 释放用户相关
        Api.getInstance().release();
        AppConfigManager.getInstance().unInitialize();
        Intent intent = StartUtil.getMainIntent(this, 0);
        // NEW_TASK is required when starting an activity from the application context, and
        // CLEAR_TASK finishes the activities already in that task, so only the new main screen
        // remains.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 显示盗版提示对话框
     */
    public void showPiratedPromptDialog() {
        // Does nothing without a tracked activity, since the dialog needs one as its host.
        Activity topActivity = getTopActivity();
        if (topActivity == null) {
            return;
        }
        // A dialog is built only when none exists or the previous one is no longer showing, so
        // repeated calls do not stack dialogs.
        if (mPiratedPromptDialog == null || !mPiratedPromptDialog.isShowing()) {
            mPiratedPromptDialog = new BaseTipDialog(topActivity);
            mPiratedPromptDialog.setText(R.string.pirated_application_prompt, R.string.free_download_legal,
                    R.string.not_for_time_being);
            mPiratedPromptDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                // The right button adds no action of its own here.
                @Override
                public void onRightButtonClick() {
                }

                @Override
                public void onLeftButtonClick() {
                    // 跳转到主市场下载页面
                    StartUtil.gotoMarket(topActivity);
                }
            });
            mPiratedPromptDialog.show();
        }
    }

}
