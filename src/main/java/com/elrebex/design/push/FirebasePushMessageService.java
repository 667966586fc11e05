/*
 * Receives Firebase Cloud Messaging events. Each incoming message is shown as a system
 * notification, and tapping it opens FirebasePushMessageHandlerActivity with the message's data
 * map as string extras. Each new registration token is saved to preferences and then reported to
 * the backend. Notification text comes from the message's notification payload when there is one,
 * otherwise the app name and an empty body are used. Every notification is posted with the same
 * id, so a new one replaces the one shown before.
 */
package com.elrebex.design.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.elrebex.base.api.ApiService;
import com.elrebex.base.api.ApiSubscriber;
import com.elrebex.base.model.BannerContent;
import com.elrebex.base.util.PrefUtils;
import com.elrebex.base.response.BaseListResponse;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;
import java.util.Map;

import org.litepal.R;

public class FirebasePushMessageService extends FirebaseMessagingService
{
    @Override
    public void onDeletedMessages()
    {
        super.onDeletedMessages();
        // Only logs, after the base handling, when pending messages were deleted on the server
        // side.
        Log.i("PushMessageService", "onDeletedMessages");
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage)
    {
        Log.d("PushMessageService", "From: " + remoteMessage.getFrom());

        // Defaults for data-only messages: the app name as title, an empty body, and no extras.
        String title = getString(R.string.app_name);
        String body = "";
        Bundle pushData = null;

        // Check if message contains a notification payload.
        if (null != remoteMessage.getNotification())
        {
            // A notification payload that lacks a title or body sets these to null, replacing the
            // defaults.
            title = remoteMessage.getNotification().getTitle();
            body = remoteMessage.getNotification().getBody();
        }

        // 获取数据
        Map<String, String> dataMap = remoteMessage.getData();
        // An empty or missing data map leaves pushData null, so the intent carries no extras.
        if (null != dataMap && !dataMap.isEmpty()) {
            pushData = new Bundle();
            // 参数保存到bundle
            Iterator iter = dataMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                // Every value is stored as a String extra under its original key.
                pushData.putString((String) entry.getKey(), (String) entry.getValue());
            }
        }

        Intent intent = new Intent(this, FirebasePushMessageHandlerActivity.class);
        // If the handler activity is already in the task, the activities above it are closed
        // instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (null != pushData)
        {
            intent.putExtras(pushData);
        }

        // The cast keeps the low 32 bits of the current time, so messages arriving at different
        // milliseconds get different request codes and separate PendingIntents. FLAG_ONE_SHOT lets
        // each one fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis() /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        // 通知音频
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The builder's channel id must match the channel created below on Android 8.0 and later.
        String channelId = "firebase";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(2131558400)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8.0及以上需要先创建通知渠道
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Channel", NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists keeps the user's settings for it, so
            // repeating this on every message does not reset them.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // Id 0 is used for every message, so each new notification replaces the previous one
        // instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onNewToken(@NonNull String pushToken) {
        Log.d("PushMessageService", "Refreshed token");

        // An empty or null token is neither saved nor uploaded.
        if (!TextUtils.isEmpty(pushToken)) {
            // 保存token
            PrefUtils.putString("PREF_PUSH_FCM_TOKEN", pushToken);

            // The token is stored first, and the upload call is given no argument. The response
            // body is ignored, while completion and errors go to the base subscriber.
            ApiService.getInstance().uploadPushToken().v(new ApiSubscriber<BaseListResponse<BannerContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable throwable)
                {
                    super.onError(throwable);
                }

                @Override
                public void onResponse(BaseListResponse<BannerContent> response) {
                }
            });
        }
    }
}
