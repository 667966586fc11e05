/*
 * Static launch helpers that pick which screen or dialog to open and start it from the caller's
 * Context. Most launchers branch on BaseApplication's isOverseasVersion() flag to choose between a
 * domestic and an overseas activity, while the main screen is chosen by the app's package name.
 * Dialog launchers need a FragmentActivity: they use the passed Context when it is one, otherwise
 * the application's top activity, and do nothing if neither fits. The VIP overloads funnel into
 * the four-argument startVipActivity, and the personal and enterprise dialog helpers into
 * startVipDialog with a fixed level type.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.activity.AboutActivity;
import com.elrebex.base.activity.AboutOverseasActivity;
import com.elrebex.base.activity.AccountManagerActivity;
import com.elrebex.base.activity.AccountManagerOverseasActivity;
import com.elrebex.base.activity.GuideActivity;
import com.elrebex.base.activity.GuideOverseasActivity;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.MainActivity;
import com.elrebex.base.activity.MainActivityForPoster;
import com.elrebex.base.activity.MainActivityForZuotu;
import com.elrebex.base.activity.VipActivity;
import com.elrebex.base.activity.VipOverseasActivity;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.manager.VipPromotionManager;

import java.io.File;
import java.util.UUID;

/**
 * 工具方法
 */
public class StartUtil {
    /**
     * Picks the main activity class by comparing the package name against two fixed IDs, and any
     * other package gets the third class. Only that last branch carries pageIndex as
     * EXTRA_PAGE_INDEX, so the other two ignore it.
     */
    public static Intent getMainIntent(Context context, int pageIndex) {
        String packageName = context.getPackageName();
        Intent intent = null;
        if (TextUtils.equals(packageName, "com.dalnevel.poster")) {
            intent = new Intent(context, MainActivityForPoster.class);
        } else if (TextUtils.equals(packageName, "com.rentarex.poster")) {
            intent = new Intent(context, MainActivity.class);
        } else {
            intent = new Intent(context, MainActivityForZuotu.class);
            intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        }

        return intent;
    }

    /**
     * 跳转到应用的设置页面
     */
    public static void gotoAppDetailsSettings(Context context) {
        // A null context returns before building the intent; otherwise startActivity is not
        // guarded, so a launch failure reaches the caller.
        if (context == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * 去应用市场
     */
    public static void gotoMarket(Context context) {
        // The try block turns a missing store app, or any other launch failure, into a logged
        // stack trace; nothing is reported back to the caller.
        try {
            String url = "market://details?id=" + context.getPackageName();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开系统相机
     * @return 返回照片的路径
     */
    public static String openCamera(Activity activity, int requestCode) {
        // A null activity returns an empty string, the same value returned when any step below
        // throws, so an empty result means no capture was started.
        if (activity == null) {
            return "";
        }

        String targetPath = "";
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.resolveActivity(activity.getPackageManager());
            // A random UUID is used as the file name, so each call asks PathUtil for a different
            // picture path.
            String fileName = UUID.randomUUID().toString();
            String picturePath = PathUtil.getDesignPicturePath(fileName, false);
            File targetFile = new File(picturePath);

            Uri uri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // 添加这一句表示对目标应用临时授权该Uri所代表的文件
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                uri = FileProvider.getUriForFile(activity, FileUtil.getFileProviderAuthority(activity), targetFile);
            } else {
                uri = Uri.fromFile(targetFile);
            }

            if (uri != null) {
                // EXTRA_OUTPUT makes the camera app write the full image to this URI, so the
                // caller must keep the returned path and read that file when the result for
                // requestCode arrives.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            }
            activity.startActivityForResult(intent, requestCode);
            // The path is recorded only after startActivityForResult returns, so a throw from
            // FileProvider or the launch leaves targetPath empty.
            targetPath = picturePath;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return targetPath;
    }

    // 启动AboutActivity
    public static void startAboutActivity(Context context) {
        // Chooses by AppUtil.isForeignLocale() rather than the isOverseasVersion() flag the other
        // launchers use.
        if (AppUtil.isForeignLocale()) {
            Intent intent = new Intent(context, AboutOverseasActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, AboutActivity.class);
            context.startActivity(intent);
        }
    }

    // 启动AccountManagerActivity
    public static void startAccountManagerActivity(Context context) {
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            Intent intent = new Intent(context, AccountManagerOverseasActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, AccountManagerActivity.class);
            context.startActivity(intent);
        }
    }

    // 启动企业会员弹窗
    public static void startEnterpriseVipDialog(Context context, String source, String plan) {
        // Level type 3 is passed for enterprise; the personal helper passes 0 to the same dialog.
        startVipDialog(context, 3, source, plan);
    }

    // 启动GuideActivity
    public static void startGuideActivity(Context context) {
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            Intent intent = new Intent(context, GuideOverseasActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, GuideActivity.class);
            context.startActivity(intent);
        }
    }

    public static void startLoginActivity(Context context) {
        // Overseas builds show login as a dialog, which needs a FragmentActivity: the context is
        // used if it is one, else the top activity, and when neither qualifies no login UI
        // appears. Other builds open LoginActivity from any context.
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            if (context instanceof FragmentActivity) {
                LoginManager.getInstance().showLoginDialog((FragmentActivity) context);
            } else {
                Activity activity = BaseApplication.getDefaultApplication().getTopActivity();
                if (activity != null && activity instanceof FragmentActivity) {
                    LoginManager.getInstance().showLoginDialog((FragmentActivity) activity);
                }
            }
        } else {
            LoginActivity.launchActivity(context);
        }
    }

    /**
     * 启动主页
     */
    public static void startMainActivity(Context context, int pageIndex) {
        Intent intent = getMainIntent(context, pageIndex);
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    // 启动个人会员弹窗
    public static void startPersonalVipDialog(Context context, String source, String plan) {
        startVipDialog(context, 0, source, plan);
    }

    /**
     * 启动VipActivity
     */
    public static void startVipActivity(Context context, int priorType, String source, String plan) {
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            // The overseas screen takes no plan argument, so plan is dropped on this branch.
            VipOverseasActivity.launchActivity(context, priorType, source);
        } else {
            VipActivity.launchActivity(context, priorType, source, plan);
        }
    }


    // 启动会员弹窗
    public static void startVipDialog(Context context, int priorLevelType, String source, String plan) {
        // A non-activity context, such as the application, falls back to getTopActivity(); if that
        // is null or not a FragmentActivity, the dialog is skipped without notice.
        FragmentActivity fragmentActivity = null;
        if (context instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) context;
        } else {
            Activity activity = BaseApplication.getDefaultApplication().getTopActivity();
            if (activity instanceof FragmentActivity) {
                fragmentActivity = (FragmentActivity) activity;
            }
        }

        if (fragmentActivity != null) {
            VipPromotionManager.getInstance().showVipDialog(fragmentActivity, priorLevelType, source, plan);
        }
    }

    // 启动到期提醒会员续费弹窗
    public static void startVipExpendDialog(Context context) {
        FragmentActivity fragmentActivity = null;
        if (context instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) context;
        } else {
            Activity activity = BaseApplication.getDefaultApplication().getTopActivity();
            if (activity instanceof FragmentActivity) {
                fragmentActivity = (FragmentActivity) activity;
            }
        }

        if (fragmentActivity != null) {
            VipPromotionManager.getInstance().showVipExpendDialog(fragmentActivity);
        }
    }

    /**
     * 启动VipActivity
     */
    public static void startVipActivity(Context context, int priorType, String source) {
        // An empty plan is passed; the two-argument form below also fixes priorType at 0.
        startVipActivity(context, priorType, source, "");
    }

    /**
     * 启动VipActivity
     *
     * @param context 上下文
     * @param source  VIP来源
     */
    public static void startVipActivity(Context context, String source) {
        startVipActivity(context, 0, source, "");
    }

}
