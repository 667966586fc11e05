/*
 * Receives push payloads from the Umeng service, parses the JSON in the "body" extra into a
 * UMessage and routes it by display type. Notification messages are posted through
 * NotificationManager and their display is reported to UTrack. Each one gets a click intent that
 * opens PushNotifyActivity carrying the raw message, and a dismiss intent built by the Umeng
 * handler. Custom messages are only logged, and any other display type is ignored.
 */
package com.elrebex.design.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.elrebex.design.R;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class CustomMessageService extends UmengMessageService {
    private static final String TAG = "CustomMessageService";

    @Override
    public void onMessage(Context context, Intent intent) {
        // A missing extra or malformed JSON throws inside this block and is only printed, so that
        // message is dropped without any notification.
        try {
            //通过"body"取得消息体
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            if("notification".equals(msg.display_type)) {
                handleNotificationMessage(msg);
            }else if("custom".equals(msg.display_type)) {
                handleCustomMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理通知消息
     */
    private void handleNotificationMessage(UMessage msg){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From API 26 a notification must name a channel, so the default channel is created the
        // first time it is missing and reused for later messages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android8.0版本开始, Notification使用NotificationChannel来标记Notification的渠道，这里创建一个默认渠道
            String channelName = PushAgent.getInstance(this).getNotificationChannelName();
            String MAIN_CHANNEL_ID = "upush_default";
            if (notificationManager.getNotificationChannel(MAIN_CHANNEL_ID) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(MAIN_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new Notification.Builder(this, MAIN_CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }

        builder.setContentTitle(msg.title)
                .setContentText(msg.text)
                .setTicker(msg.ticker)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);

        Notification notification = builder.getNotification();
        PendingIntent clickPendingIntent = getClickPendingIntent(this, msg);
        PendingIntent deletePendingIntent = getDismissPendingIntent(this, msg);

        notification.deleteIntent = deletePendingIntent;
        notification.contentIntent = clickPendingIntent;
        // The id is the uptime in milliseconds cast to int, so successive notifications usually
        // get different ids and do not replace each other.
        notificationManager.notify((int)SystemClock.elapsedRealtime(), notification);

        UTrack.getInstance().trackMsgShow(msg, notification);
    }

    /**
     * 处理自定义消息
     */
    private void handleCustomMessage(UMessage msg){
        Log.i(TAG, "handleCustomMessage: " + msg.getRaw().toString());
    }

    public PendingIntent getClickPendingIntent(Context context, UMessage msg) {
        // A time-based request code keeps each notification's PendingIntent distinct.
        // PendingIntents that differ only in extras would otherwise match, and FLAG_CANCEL_CURRENT
        // would cancel the earlier notification's intent along with its body.
        int requestCode = (int)(System.currentTimeMillis());
        Intent intent = new Intent(context, PushNotifyActivity.class);
        intent.setPackage(context.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity receives the whole raw message JSON, not just its text fields.
        intent.putExtra("body", msg.getRaw().toString());
        int flags;
        // FLAG_IMMUTABLE is only added from API 23, where the flag exists; newer Android versions
        // require a PendingIntent to declare its mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
        } else {
            flags = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    public PendingIntent getDismissPendingIntent(Context context, UMessage msg) {
        // A fresh UmengMessageHandler is created only to reuse its getDismissPendingIntent for
        // this message.
        UmengMessageHandler handler = new UmengMessageHandler();
        return handler.getDismissPendingIntent(context, msg);
    }
}
