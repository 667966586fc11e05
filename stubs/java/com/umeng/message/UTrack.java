// Stand-in for the Umeng push SDK as the app calls it (com.umeng.message; the served 6.0.1 lacks these members): logs the messages shown.
package com.umeng.message;

import android.app.Notification;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final UTrack sInstance = new UTrack();

    public static UTrack getInstance() {
        return sInstance;
    }

    public void trackMsgShow(UMessage msg, Notification notification) {
        Log.i("UTrack", "shown: " + msg.title);
    }
}
