/*
 * Drives the settings screen and the screens it opens under Robolectric by clicking their views,
 * then checks the toasts, clipboard text, started intents and files that result. setUp switches
 * JobSupport to its stub server and then builds a fresh, resumed SettingsActivity for each test.
 * Tests that change what the screen reads when it is created, such as a cache file or package
 * metadata, rebuild it after the change. openFromSettings clicks a row, checks that the next
 * started intent names the expected class, and builds that activity from the same intent.
 */
package com.elrebex.base.activity;

import static com.elrebex.design.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ui.widget.SettingItemView;
import com.elrebex.base.util.LanguageUtils;
import com.elrebex.design.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * The cast assumes Robolectric's application is the app's BaseApplication, and it throws
     * ClassCastException otherwise.
     */
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        // The server is switched before the activity is built, so the choice is already in place
        // when the screen is created.
        JobSupport.useStubServer();
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views can be clicked at once.
        settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent from the queue it reads; if the click started
     * nothing, the intent is null and the assertion throws NullPointerException instead of
     * failing.
     */
    private <T extends Activity> T openFromSettings(int item, Class<T> type) {
        settings.findViewById(item).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void changeLanguageAndClearCache() throws Exception {
        // 2048 zero bytes are written before the screen is rebuilt below, so the size it computes
        // on creation includes this file; the screen from setUp was created before the file
        // existed.
        File cached = new File(app.getCacheDir(), "page.tmp");
        Files.write(cached.toPath(), new byte[2048]);
        settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        SettingItemView cache = settings.findViewById(R.id.item_clear_cache);
        // The size arrives later, so this waits up to 10 rounds for a description ending in B that
        // is not 0B.
        idleUntil("cache size", 10, () -> cache.getDesc().endsWith("B") && !"0B".equals(cache.getDesc()));
        // The size is read before the click because the toast's format string is filled with the
        // size from before clearing.
        String size = cache.getDesc();
        cache.performClick();
        assertEquals(String.format(app.getString(R.string.clear_cache_tips), size), ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        // the language row shows in the overseas build; its picker keeps the choice and starts the main screen again
        settings.findViewById(R.id.item_multi_language).performClick();
        // The picker is a separate window root, not part of the activity's views, so every root is
        // searched; if several contain the container, the last one wins.
        ViewGroup items = null;
        for (String root : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View found = WindowManagerGlobal.getInstance().getRootView(root).findViewById(R.id.ll_pop_container);
            items = found != null ? (ViewGroup) found : items;
        }
        assertNotNull("language picker", items);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            // Every TextView showing the English label is clicked, and the loop still runs to the
            // end after a match.
            if (item instanceof TextView && app.getString(R.string.english).equals(((TextView) item).getText().toString())) {
                item.performClick();
            }
        }
        assertEquals("en", LanguageUtils.getAppLanguage());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivityForZuotu.class.getName(), restart.getComponent().getClassName());
        // The restart must carry the clear-task bit, so the old task is dropped and only the new
        // main screen remains.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void aboutChecksForUpdatesAndCopiesAContact() {
        // an older build is installed; the server knows 1.0.0
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        // The version code is set to 0 before About opens, so the check it runs finds an installed
        // build older than 1.0.0.
        AboutActivity about = openFromSettings(R.id.item_about, AboutActivity.class);
        TextView newVersion = about.findViewById(R.id.tv_app_new_version);
        idleUntil("update found", 10, () -> newVersion.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.new_version) + "1.0.0", newVersion.getText().toString());
        newVersion.performClick();
        // Clicking the new-version label shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // a contact row copies the value it shows
        about.findViewById(R.id.item_email).performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@app.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void sendFeedbackWithPhotos() throws Exception {
        // Only the contact field is filled, so the first send is refused with the
        // add_text_or_image toast.
        FeedbackActivity feedback = openFromSettings(R.id.item_feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_contact_info)).setText("13710000003");
        feedback.findViewById(R.id.txt_send_feedback).performClick();
        assertEquals(app.getString(R.string.add_text_or_image), ShadowToast.getTextOfLatestToast());

        // the add item opens the photo picker of the photo tools, whose answer is given here
        RecyclerView photos = feedback.findViewById(R.id.recyv_feedback_photo_list);
        // Position 0 is the add item; the test waits until the list has laid it out.
        idleUntil("photo list", 10, () -> photos.findViewHolderForAdapterPosition(0) != null);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        // This removes the pending for-result intent so that the result below can be matched to
        // it.
        ShadowActivity.IntentForResult pick = shadowOf(feedback).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>(Collections.singletonList(ToolsTestSupport.pictureFile("red.png", 40, 40).getPath()));
        // One path comes back under EXTRA_PHOTO_PATH_LIST; the count of 2 shows the picked photo
        // listed next to the item clicked at position 0.
        shadowOf(feedback).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("EXTRA_PHOTO_PATH_LIST", picked));
        assertEquals(2, photos.getAdapter().getItemCount());

        ((EditText) feedback.findViewById(R.id.et_feedback_desc)).setText("The export button is hard to find.");
        feedback.findViewById(R.id.txt_send_feedback).performClick();
        // The screen finishes only after the send completes, so isFinishing marks the end of the
        // job.
        idleUntil("feedback sent", 10, feedback::isFinishing);
        assertEquals(app.getString(R.string.toast_thanks_your_feedback), ShadowToast.getTextOfLatestToast());
        // The job log records the description followed by the with-photos marker.
        assertTrue(JobSupport.log().contains("feedback: The export button is hard to find. (with photos)"));
    }

    @Test
    public void filingRowCopiesItsNumber() {
        // the filing row shows in the builds for the oppo store
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("UMENG_CHANNEL", "oppo");
        // The screen is rebuilt after the channel metadata is set, because the row's visibility is
        // decided when the screen is created.
        settings = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
        assertTrue(settings.findViewById(R.id.item_filing).isShown());
        FilingInfoActivity filing = openFromSettings(R.id.item_filing, FilingInfoActivity.class);
        filing.findViewById(R.id.flayout_algorithm_no).performClick();
        ClipboardManager clipboard = (ClipboardManager) filing.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(((TextView) filing.findViewById(R.id.txt_algorithm_no)).getText().toString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The toast text is a fixed string and is not read from resources.
        assertEquals("已复制到粘贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherProductsCopyTheSiteAndTheAccount() throws Exception {
        MainActivityForZuotu main = AppRun.mainScreen();
        main.findViewById(R.id.txt_mine).performClick();
        // Idling runs the posted tab switch so that the other-products row is laid out before it
        // is clicked.
        AppRun.idle();
        main.findViewById(R.id.clayout_other_products).performClick();
        OtherProductsActivity products = AppRun.startNext(OtherProductsActivity.class);
        // The Facebook row exists in the layout but is hidden in this build.
        assertFalse(products.findViewById(R.id.llayout_facebook).isShown());
        ClipboardManager clipboard = (ClipboardManager) products.getSystemService(Context.CLIPBOARD_SERVICE);
        products.findViewById(R.id.llayout_pc_web).performClick();
        assertEquals("www.sample-studio.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_succeed), ShadowToast.getTextOfLatestToast());

        // the official account is copied; WeChat, not installed here, is not opened
        products.findViewById(R.id.llayout_official_account).performClick();
        assertEquals("示例工坊", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the account must start no activity, so the queue stays empty.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
