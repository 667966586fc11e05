/*
 * Supplies the overseas variant of the application: it reports the "play" channel and an overseas
 * flag, and forwards most other hooks to static helpers that keep their own state. StartupTasks
 * handles startup work, and SessionHelper handles session setup. ActivityHelper handles activity
 * values, results and permissions, and PushNotificationHelper handles push extras, notifications
 * and push results. Activity results are routed by request code. Push payloads become extras on an
 * Intent for the push handler activity.
 */
package com.elrebex.design;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.SessionReceiver;
import com.elrebex.base.util.PermissionUtils;
import com.elrebex.design.helper.ActivityHelper;
import com.elrebex.design.helper.BundleChecker;
import com.elrebex.design.helper.PushNotificationHelper;
import com.elrebex.design.helper.SessionHelper;
import com.elrebex.design.helper.StartupTasks;
import com.elrebex.design.push.FirebasePushMessageHandlerActivity;

import java.util.List;

public class DesignOverseasApplication extends BaseApplication
{
    @Override
    public String getChannel() {
        return "play";
    }

    @Override
    public boolean isOverseas() {
        return true;
    }

    @Override
    public void runStartupTask() {
        StartupTasks.runStartupTask();
    }

    @Override
    public void runPendingTask() {
        StartupTasks.runPendingTask();
    }

    @Override
    public void runFinalTask() {
        StartupTasks.runFinalTask();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void initModules() {
        super.initModules();
        // The base class sets up its modules first, then BundleChecker is initialised; its check
        // method is what checkBundle below returns.
        BundleChecker.init();
    }

    @Override
    public String getSecondaryValue() {
        return ActivityHelper.getSecondaryValue();
    }

    @Override
    public void resetHelper() {
        ActivityHelper.reset();
    }

    @Override
    public void attachActivity(Activity activity) {
        ActivityHelper.attach(activity);
    }

    public void prepareStartupTasks() {
        StartupTasks.prepare();
    }

    @Override
    public void startSession(FragmentActivity activity, String requestResult) {
        // Prepares the startup tasks before SessionHelper.start runs, so whatever
        // StartupTasks.prepare sets up is in place when the session begins.
        prepareStartupTasks();

        SessionHelper.start(activity, requestResult);
    }

    @Override
    public String getPrimaryValue() {
        return ActivityHelper.getPrimaryValue();
    }

    @Override
    public String readPrimaryExtra(Intent intent) {
        return PushNotificationHelper.readPrimaryExtra(intent);
    }

    @Override
    public String readSecondaryExtra(Intent intent) {
        return PushNotificationHelper.readSecondaryExtra(intent);
    }

    @Override
    public void attachSessionActivity(FragmentActivity activity) {
        SessionHelper.attach(activity);
    }

    @Override
    public void setSessionReceiver(SessionReceiver receiver) {
        SessionHelper.setReceiver(receiver);
    }

    @Override
    public boolean checkBundle(Bundle pushData) {
        // Returns BundleChecker's verdict on the push bundle; that checker is the one initialised
        // in initModules.
        return BundleChecker.check(pushData);
    }

    @Override
    public void openPushMessage(Context context, Bundle pushData)
    {
        Intent intent = new Intent(context, FirebasePushMessageHandlerActivity.class);
        // A null bundle is allowed: the handler activity then starts with no extras.
        if (null != pushData)
        {
            intent.putExtras(pushData);
        }
        context.startActivity(intent);
    }

    @Override
    public void cancelAllNotifications() {
        PushNotificationHelper.cancelAll();
    }

    @Override
    public void dispatchActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        // 请求码8001交由推送模块处理
        if (8001 == requestCode) {
            PushNotificationHelper.onActivityResult(activity, requestCode, resultCode, data);
        }
        else
        {
            // Every request code other than 8001 comes here, for example 100, so ActivityHelper
            // sees all results except the push one.
            ActivityHelper.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
        // Unlike dispatchActivityResult, this passes every request code, 8001 included, straight
        // to ActivityHelper.handleActivityResult.
        ActivityHelper.handleActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void registerPushActivity(Activity activity) {
        PushNotificationHelper.register(activity);
    }

    @Override
    public void cancelNotification(int notificationId) {
        PushNotificationHelper.cancel(notificationId);
    }

    @Override
    public void handlePermissionRequest(Activity activity, int requestCode, List<String> permissions, String sessionId, String bundleId, PermissionUtils.ResultNotifier permissionResultNotifier) {
        // Only request code 5 is acted on; any other code returns without calling the notifier.
        // sessionId and bundleId are not used by this override.
        if (5 == requestCode) {
            ActivityHelper.requestPermissions(activity, permissions, permissionResultNotifier);
        }
    }
}
