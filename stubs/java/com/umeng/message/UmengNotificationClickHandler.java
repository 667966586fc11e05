// Stand-in for the Umeng push SDK as the app calls it (com.umeng.message; the served 6.0.1 lacks these members): what the app does when a notification is tapped.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void handleMessage(Context context, UMessage msg) {
    }
}
