/*
 * Opens pages that the stub server serves in WebViewActivity and H5EditActivity, and checks which
 * URL their WebView loads. It also covers a running activity that gets a new intent. Robolectric's
 * WebView runs no script, so the bkDesign JavaScript bridge is checked by calling it directly, and
 * the page is fetched first to confirm the page itself contains that call.
 */
package com.elrebex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.web.JsInterface;
import com.elrebex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WebPageJobTest {
    @Test
    public void pageOpensAndCallsTheApp() throws Exception {
        JobSupport.useStubServer();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // The server's base URL contains /api/, and swapping that part for /res/web/ gives the
        // address of a served page.
        String url = StubServer.start().replace("/api/", "/res/web/vip.html");
        WebViewActivity.launchActivity(app, "VIP for friends", url);
        // launchActivity only queues an intent on the application. The activity is built from that
        // queued intent.
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        WebViewActivity web = controller.get();
        WebView view = web.findViewById(R.id.webv_content);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());

        // the page the server serves calls the bridge from its button; the WebView runs no script here, so the call is made as the page makes it
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Fetching the page over HTTP confirms it contains the exact call made by hand below.
        assertTrue(page.contains("bkDesign.launchVipActivity(0, 'webpage')"));
        // The bridge is the object registered under the name bkDesign, cast back to JsInterface.
        JsInterface bridge = (JsInterface) shadowOf(view).getJavascriptInterface("bkDesign");
        bridge.launchVipActivity(0, "webpage");
        Intent vip = shadowOf(web).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vip.getComponent().getClassName());
        // The source argument from the page must reach VipActivity as its launch-source extra.
        assertEquals("webpage", vip.getStringExtra("EXTRA_LAUNCH_SOURCE"));
        controller.pause();
    }

    @Test
    public void reusedPageLoadsTheNewUrl() throws Exception {
        JobSupport.useStubServer();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        String pages = StubServer.start().replace("/api/", "/res/web/");
        WebViewActivity.launchActivity(app, "VIP for friends", pages + "vip.html");
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        WebViewActivity.launchActivity(app, "Party", pages + "party-invitation.html");
        // The second launch goes to the existing activity through newIntent, and the same WebView
        // must then load the new URL.
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        WebView view = controller.get().findViewById(R.id.webv_content);
        assertEquals(pages + "party-invitation.html", shadowOf(view).getLastLoadedUrl());
        controller.pause();
    }

    @Test
    public void reusedH5EditorLoadsTheNewWork() throws Exception {
        JobSupport.useStubServer();
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        String pages = StubServer.start().replace("/api/", "/res/web/");
        H5EditActivity.launchActivity(app, "first", pages + "vip.html");
        ActivityController<H5EditActivity> controller = Robolectric.buildActivity(H5EditActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        H5EditActivity.launchActivity(app, "second", pages + "party-invitation.html");
        controller.newIntent(shadowOf(app).getNextStartedActivity());
        WebView view = controller.get().findViewById(R.id.webv_content);
        // The editor adds a query string to the page URL, so only the prefix up to "?" is
        // compared.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(pages + "party-invitation.html?"));
        controller.pause();
    }
}
