/*
 * Builds the app-layer entry points directly with Robolectric, without AppRun's stub-server setup:
 * the share callback activity, the push click activity and message service, and the application's
 * exit-ad dialog. Each test reads its result through Robolectric shadows, such as the latest
 * toast, the next started intent and the posted notifications.
 */
package com.elrebex.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.open.aweme.share.Share;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.callshow.douyinapi.DouYinEntryActivity;
import com.elrebex.design.push.CustomMessageService;
import com.elrebex.design.push.PushNotifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app layer as DesignApplication joins it: the Douyin callback, a push notification's click and
 * the exit ad that the main screen's back key shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLayerTest {
    @Test
    public void douyinCallbackClosesOnAnIntentDouyinDidNotSend() {
        // Built with no intent extras, so create alone leads to the toast and to finishing.
        DouYinEntryActivity activity = Robolectric.buildActivity(DouYinEntryActivity.class).create().get();
        assertEquals("Intent出错", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void douyinSuccessfulShareShowsNoFailure() {
        DouYinEntryActivity activity = Robolectric.buildActivity(DouYinEntryActivity.class).create().get();
        // A default response adds no toast of its own, so the latest toast is still the one shown
        // by create.
        activity.onResp(new Share.Response());
        assertEquals("Intent出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushClickOpensTheMessagesWebPage() {
        // The link sits under body.custom.info.data next to msgType; the activity starts the web
        // page with it and finishes itself.
        String body = "{\"body\":{\"title\":\"t\",\"custom\":{\"info\":{\"msgType\":2,\"data\":\"http://127.0.0.1/sign\"}}}}";
        Intent intent = new Intent().putExtra("body", body);
        PushNotifyActivity activity = Robolectric.buildActivity(PushNotifyActivity.class, intent).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://127.0.0.1/sign", started.getStringExtra("EXTRA_WEB_URL"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aNotificationPushIsPostedWithTheAppsIcon() {
        // setupService creates the service, so onMessage runs against the shadowed notification
        // manager.
        CustomMessageService service = Robolectric.setupService(CustomMessageService.class);
        String body = "{\"display_type\":\"notification\",\"body\":{\"title\":\"t\",\"text\":\"x\",\"ticker\":\"k\"}}";
        service.onMessage(service, new Intent().putExtra("body", body));
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        // getSmallIcon returns an Icon, and its resource id is compared with the launcher mipmap.
        assertEquals(R.mipmap.ic_launcher, posted.getSmallIcon().getResId());
    }

    @Test
    public void exitAdWithNoAdOffersTheExitButton() {
        // A bare FragmentActivity is enough as host here.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array, so the lambda can record that it ran.
        boolean[] exited = {false};
        DesignApplication.getInstance().showExitAd(activity, () -> exited[0] = true);
        // Running the main looper commits the dialog's transaction, so the fragment can be found
        // by its tag.
        ShadowLooper.idleMainLooper();
        View exitLayout = activity.getSupportFragmentManager().findFragmentByTag("ExitAdDialog").getView();
        assertEquals(View.VISIBLE, exitLayout.findViewById(R.id.flayout_ad_exit).getVisibility());
        exitLayout.findViewById(R.id.txt_exit).performClick();
        // The click runs the callback before this line, with no looper step in between.
        assertTrue(exited[0]);
    }
}
