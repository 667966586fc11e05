/*
 * Routes an incoming push message to a screen or event chosen by its integer tag: 1 opens template
 * search with content as keyword, 6 stores content as a template ID and opens the main screen, 2
 * opens content as a web URL, 4 parses content as JSON naming a target activity and action, and 3
 * broadcasts a check-update event; other tags do nothing. For tags 1 and 4, isNeedJumpToMain
 * decides whether the main screen and the target are started together as a two-activity stack
 * instead of the target alone.
 */
package com.elrebex.base.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PhoneUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.UrlUtil;

import java.util.AbstractCollection;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {
    public static void handleMessage(Context context, int tag, String content) {
        switch (tag) {
            case 1: {
                // 模板搜索结果
                if (isNeedJumpToMain(context)) {
                    // A null main intent means nothing is launched at all, not even the search
                    // page.
                    Intent mainIntent = StartUtil.getMainIntent(context, 0);
                    if (mainIntent != null) {
                        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a
                        // non-Activity context such as a service or receiver.
                        if (!(context instanceof Activity)) {
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        Intent searchIntent = new Intent(context, TemplateSearchActivity.class);
                        searchIntent.putExtra("EXTRA_SEARCH_KEYWORD", content);
                        searchIntent.putExtra("EXTRA_SEARCH_MODE", 1);
                        searchIntent.putExtra("EXTRA_DISPLAY_MODE", 1);
                        // The array order puts main at the bottom and search on top, so leaving
                        // search returns to main.
                        context.startActivities(new Intent[]{mainIntent, searchIntent});
                    }
                } else {
                    TemplateSearchActivity.launchActivity(context, content, 1, 1);
                }
                break;
            }
            case 6: {
                // 模板详情
                if (!TextUtils.isEmpty(content)) {
                    Intent mainIntent = StartUtil.getMainIntent(context, 0);
                    if (mainIntent != null) {
                        // The ID is stored in DesignsManager before main starts, and only when a
                        // main intent exists.
                        DesignsManager.getInstance().setPushedTemplateID(Long.parseLong(content));
                        if (!(context instanceof Activity)) {
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(mainIntent);
                    }
                }
                break;
            }
            case 2: {
                // wap跳转
                WebViewActivity.launchActivity(context, "", content);
                break;
            }
            case 4: {
                // 透传消息
                String targetActivityName = "";
                String action = "";
                try {
                    JSONObject jsonObject=new JSONObject(content);
                    targetActivityName = jsonObject.getString("activity");
                    action = jsonObject.getString("action");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                Activity currentTopActivity = BaseApplication.getDefaultApplication().getTopActivity();
                if (TextUtils.equals(targetActivityName, "com.elrebex.base.activity.WebViewActivity")) {
                    // Only action "1" is acted on for the web target; any other action does
                    // nothing.
                    if (TextUtils.equals("1", action)) {
                        if (!UserCache.getInstance().isUserLogin()) {
                            StartUtil.startLoginActivity(context);
                        } else {
                            if (isNeedJumpToMain(context)) {
                                Intent mainIntent = StartUtil.getMainIntent(context, 0);
                                if (mainIntent != null) {
                                    if (!(context instanceof Activity)) {
                                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    Intent webIntent = new Intent(context, WebViewActivity.class);
                                    webIntent.putExtra("EXTRA_WEB_URL", UrlUtil.getDailyClockinUrl());
                                    webIntent.putExtra("EXTRA_WEB_TITLE", "");
                                    webIntent.putExtra("EXTRA_WEB_SHOW_TITLEBAR", false);
                                    webIntent.putExtra("EXTRA_WEB_APPEND_TOKEN_TO_URL", true);
                                    context.startActivities(new Intent[]{mainIntent, webIntent});
                                }
                            } else {
                                WebViewActivity.launchActivity(context, "", UrlUtil.getDailyClockinUrl(), false, true, "", "");
                            }
                        }
                    }

                } else if (currentTopActivity != null) {
                    intent.setClassName(currentTopActivity, targetActivityName);
                    currentTopActivity.startActivity(intent);
                }else {
                    // With no top activity, fall back to the passed context with
                    // FLAG_ACTIVITY_NEW_TASK; setFlags replaces any flags instead of adding.
                    intent.setClassName(context, targetActivityName);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;
            }
            case 3: {
                // Sends an empty intent under ACTION_CHECK_UPDATE; content is not used for this
                // tag.
                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_CHECK_UPDATE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * True when the app is not active, or when it is active but the activity stack is null or
     * empty; false only when at least one activity is on the stack.
     */
    private static boolean isNeedJumpToMain(Context context) {
        if (!PhoneUtil.isAppActive(context)) {
            return true;
        } else {
            boolean isNeedJump = false;
            AbstractCollection<Activity> activityList = BaseApplication.getDefaultApplication().getActivityStack();
            if (activityList == null || activityList.isEmpty()) {
                isNeedJump = true;
            }
            return isNeedJump;
        }
    }
}
