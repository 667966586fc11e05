/*
 * Handles taps on Umeng push notifications by turning the message into raw JSON and pulling out a
 * message type and a data string for PushMessageHandler. The SDK callback and the static UMessage
 * overload both end in handle(Context, String), so code holding only the serialized JSON can reuse
 * the same parsing.
 */
package com.elrebex.design.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.push.PushMessageHandler;
import com.elrebex.base.util.PhoneUtil;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomNotificationClickHandler extends UmengNotificationClickHandler {

    private static boolean isNeedJumpToMain(Context context) {
        if (!PhoneUtil.isAppActive(context)) {
            return true;
        }
        Stack<Activity> stack = BaseApplication.getDefaultApplication().getActivityStack();
        if (null != stack && !stack.isEmpty()) {
            if (!(stack.peek() instanceof PushNotifyActivity)) {
                return false;
            }
        }
        return true;
    }

    public static void handle(Context context, UMessage msg) {
        String body = msg.getRaw().toString();
        handle(context, body);
    }

    @Override
    public void handleMessage(Context context, UMessage msg) {
        handle(context, msg);
    }

    /**
     * Expects JSON shaped as body.custom.info, with an int msgType and a string data. An empty
     * string, or a null body, custom or info object, returns without dispatch. A missing title,
     * msgType or data, or a value of the wrong type, throws JSONException, which is printed and
     * also ends without dispatch. For example,
     * {"body":{"title":"t","custom":{"info":{"msgType":2,"data":"x"}}}} calls
     * handleMessage(context, 2, "x").
     */
    public static void handle(Context context, String body) {
        if(TextUtils.isEmpty(body)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(body);
            if (jsonObject.isNull("body")) {
                return;
            }
            JSONObject contentJsonObject = jsonObject.getJSONObject("body");
            String title = contentJsonObject.getString("title");
            if (contentJsonObject.isNull("custom")) {
                return;
            }
            JSONObject customJsonObject = contentJsonObject.getJSONObject("custom");
            if (customJsonObject.isNull("info")) {
                return;
            }
            JSONObject infoJsonObject = customJsonObject.getJSONObject("info");
            int msgType = infoJsonObject.getInt("msgType");
            String msgDataString  = infoJsonObject.getString("data");
            PushMessageHandler.handleMessage(context, msgType, msgDataString);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }
}
