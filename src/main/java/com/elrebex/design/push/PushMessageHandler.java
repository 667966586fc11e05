/*
 * Turns a push notification's JSON payload into navigation. The SDK callback handleMessage passes
 * the message to handleUMessage, which stringifies the raw payload for handleMessageJson. That
 * method walks body.custom.info and switches on msgType: 1 opens template search, 2 opens a web
 * page titled with the notification title, 3 broadcasts event 10, and 4 opens either the page from
 * UrlUtils.getSignUrl or an activity named in the payload. needsMainActivity decides whether
 * MainActivity is started beneath the target so Back has somewhere to go.
 */
package com.elrebex.design.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.activity.LoginActivity;
import com.elrebex.design.activity.MainActivity;
import com.elrebex.design.activity.TemplateSearchActivity;
import com.elrebex.design.activity.WebViewActivity;
import com.elrebex.design.draft.EventBroadcaster;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.DeviceUtils;
import com.elrebex.design.util.ToastUtils;
import com.elrebex.design.util.UrlUtils;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟消息处理类
 */
public class PushMessageHandler extends UmengNotificationClickHandler
{
    /**
     * Only serializes the raw payload and delegates, so all parsing rules live in
     * handleMessageJson.
     */
    public static void handleUMessage(Context context, UMessage msg)
    {
        String jsonString = msg.getRaw().toString();
        handleMessageJson(context, jsonString);
    }

    /**
     * 解析数据
     */
    public static void handleMessageJson(Context context, String jsonString)
    {
        Log.d("handleMessage:", jsonString);
        // Null or empty input returns before the JSON parse, so nothing is logged as an exception
        // for it.
        if (TextUtils.isEmpty(jsonString))
        {
            return;
        }

        // 解析数据
        try
        {
            // Expected shape, e.g.
            // {"body":{"title":"T","custom":{"info":{"msgType":1,"data":"cat"}}}}; a missing or
            // JSON-null body, custom or info ends handling silently, while a wrong type, such as
            // custom given as a string, makes getJSONObject throw and lands in the catch.
            JSONObject rootJsonObject = new JSONObject(jsonString);
            if (rootJsonObject.isNull("body"))
            {
                return;
            }

            JSONObject bodyJson = rootJsonObject.getJSONObject("body");
            // title is read before custom is checked, so a payload without a title aborts through
            // JSONException even when custom and info are present.
            String title = bodyJson.getString("title");
            if (bodyJson.isNull("custom"))
            {
                return;
            }

            JSONObject customObject = bodyJson.getJSONObject("custom");
            if (customObject.isNull("info"))
            {
                return;
            }

            // 消息内容
            JSONObject infoObject = customObject.getJSONObject("info");
            // org.json coerces numeric strings, so "1" works like 1; values other than 1 to 4 fall
            // out of the switch with no action.
            int msgType = infoObject.getInt("msgType");
            switch (msgType)
            {
                case 1:
                {
                    // 打开模版搜索页面
                    String data = infoObject.getString("data");
                    // Stacks MainActivity under the search screen in one startActivities call so
                    // Back returns to the main screen; NEW_TASK is added only for a non-Activity
                    // context, since the first intent needs it to start from there.
                    if (needsMainActivity(context))
                    {
                        Intent mainIntent = new Intent(context, MainActivity.class);
                        if (!(context instanceof Activity))
                        {
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        Intent searchIntendt = new Intent(context, TemplateSearchActivity.class);
                        searchIntendt.putExtra("EXTRA_SEARCH_KEYWORD", data);
                        searchIntendt.putExtra("EXTRA_SEARCH_MODE", 1);
                        searchIntendt.putExtra("EXTRA_DISPLAY_MODE", 1);
                        context.startActivities(new Intent[]{mainIntent, searchIntendt});
                    }
                    else
                    {
                        // 不需要拉起Activity
                        TemplateSearchActivity.launch(context, data, 1, 1);
                    }
                    break;
                }
                case 2:
                {
                    // 打开网页
                    String data = infoObject.getString("data");
                    // The notification title from body becomes the page title, and data is passed
                    // as the address.
                    WebViewActivity.start(context, title, data);
                    break;
                }
                case 3:
                {
                    // Sends an empty Intent with event code 10; nothing from info is read for this
                    // message type.
                    Intent intent = new Intent();
                    EventBroadcaster.getInstance().sendEvent(intent, 10);
                    break;
                }
                case 4:
                {
                    // 跳转到某个窗口
                    String data = infoObject.getString("data");
                    // data is itself a JSON string parsed a second time; both activity and action
                    // must be present, or JSONException ends handling before anything starts.
                    JSONObject dataJsonObject = new JSONObject(data);

                    // 获取到跳转窗口
                    String activityName = dataJsonObject.getString("activity");
                    String action = dataJsonObject.getString("action");

                    Intent intent = new Intent();
                    Activity currentActivity = DesignApplication.getInstance().getCurrentActivity();
                    // Only the exact fully-qualified WebViewActivity name is special-cased, and
                    // within it only action "1" does anything; other actions for that name are
                    // ignored.
                    if (TextUtils.equals(activityName, "com.elrebex.design.activity.WebViewActivity"))
                    {
                        // 网页窗口
                        if (TextUtils.equals("1", action))
                        {
                            // 跳转到签到界面
                            if (!UserCache.getInstance().isUserLogin())
                            {
                                // A logged-out user gets a toast and the login screen instead of
                                // the page.
                                ToastUtils.showToastRes(R.string.qing_xian_deng_lu_ci_hao);
                                // 之前没有登陆，直接拉起登陆界面
                                LoginActivity.launch(context);
                            }
                            else
                            {
                                // Same stacking rule as msgType 1: MainActivity goes beneath, with
                                // NEW_TASK only for a non-Activity context.
                                if (needsMainActivity(context))
                                {
                                    Intent mainIntent = new Intent(context, MainActivity.class);
                                    if (!(context instanceof Activity))
                                    {
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    Intent webIntent = new Intent(context, WebViewActivity.class);
                                    webIntent.putExtra("EXTRA_WEB_URL", UrlUtils.getSignUrl());
                                    webIntent.putExtra("EXTRA_WEB_TITLE", "");
                                    webIntent.putExtra("EXTRA_WEB_SHOW_TITLEBAR", false);
                                    webIntent.putExtra("EXTRA_WEB_APPEND_TOKEN_TO_URL", true);
                                    context.startActivities(new Intent[]{mainIntent, webIntent});
                                }
                                else
                                {
                                    // 不需要拉起Activity
                                    WebViewActivity.startWithOptions(context, "", UrlUtils.getSignUrl(), false, true, "", "");
                                }
                            }
                        }
                    }
                    else
                    {
                        // Any other name is resolved inside the app's own package; starting from
                        // the tracked current activity keeps it in that task, and only when there
                        // is none does it fall back to the passed context with NEW_TASK.
                        if (currentActivity != null)
                        {
                            intent.setClassName(currentActivity, activityName);
                            currentActivity.startActivity(intent);
                        }
                        else
                        {
                            intent.setClassName(context, activityName);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                    break;
                }
            }
        }
        catch (JSONException e)
        {
            // Only JSON errors are caught; they are printed and the remaining steps are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Returns false only when the app is in the foreground and the top of the stack is not
     * PushNotifyActivity. E.g. backgrounded gives true, foreground with MainActivity on top gives
     * false, and foreground with PushNotifyActivity on top gives true because that screen finishes
     * after handling the click.
     */
    private static boolean needsMainActivity(Context context)
    {
        if (!DeviceUtils.isAppOnTop(context))
        {
            // 应用进入后台
            return true;
        }

        Stack<Activity> activityStack = DesignApplication.getInstance().getActivityStack();
        if (activityStack == null || activityStack.isEmpty())
        {
            return true;
        }

        // 看下栈顶的Activity是否是PushNotifyActivity
        Activity topActivity = activityStack.peek();
        if (!(topActivity instanceof PushNotifyActivity))
        {
            return false;
        }

        return true;
    }

    @Override
    public void handleMessage(Context context, UMessage msg)
    {
        handleUMessage(context, msg);
    }
}
