/*
 * Short-lived activity that receives a notification-click intent from its push SDK base class,
 * logs the data, info and body extras, and finishes on every path. Launched from recents it
 * restarts through SplashActivity, with no body it simply closes, and otherwise it first hands
 * body to CustomNotificationClickHandler.
 */
package com.elrebex.design.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.elrebex.design.R;
import com.elrebex.base.activity.SplashActivity;
import com.umeng.message.UmengNotifyClickActivity;

public class PushNotifyActivity extends UmengNotifyClickActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_notify);
    }

    @Override
    public void onMessage(Intent intent)
    {
        super.onMessage(intent);
        String strData = intent.getStringExtra("data");
        String info = intent.getStringExtra("info");
        String body = intent.getStringExtra("body");

        Log.d("PushNotifyActivity", "body:" + body);
        Log.d("PushNotifyActivity", "strData:" + strData);
        Log.d("PushNotifyActivity", "info:" + info);

        // Reads the activity's own launch intent: when reopened from recents the old click would
        // be replayed, so the app restarts through the splash screen instead.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
        {
            Intent splashIntent = new Intent(this, SplashActivity.class);
            startActivity(splashIntent);
            finish();
            return;
        }

        if (TextUtils.isEmpty(body))
        {
            finish();
            return;
        }

        CustomNotificationClickHandler.handle(this, body);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    }
}
