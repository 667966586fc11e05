// Stand-in for the Umeng push SDK as the app calls it (com.umeng.message; the served 6.0.1 lacks these members): there is no push server here, so no message comes and the handlers the app sets are not kept; registering answers a device token made from the device id.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.umeng.message.api.UPushRegisterCallback;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushAgent {
    private static PushAgent sInstance;
    private final Context mContext;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void setup(Context context, String appKey, String messageSecret) {
        Log.i("PushAgent", "setup " + appKey);
        getInstance(context);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent(context);
        }
        return sInstance;
    }

    public void setResourcePackageName(String packageName) {
    }

    public void setDisplayNotificationNumber(int number) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }

    public String getNotificationChannelName() {
        return mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()).toString();
    }

    public void register(UPushRegisterCallback callback) {
        String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String token = UUID.nameUUIDFromBytes(("upush:" + deviceId).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        callback.onSuccess(token);
    }
}
