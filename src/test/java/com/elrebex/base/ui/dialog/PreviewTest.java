/*
 * Drives the template preview dialog opened from the home screen's nested lists, against the stub
 * server. openPreview scrolls the outer list row by row until an inner DesignContentListAdapter
 * holds the named template, then taps it and returns the dialog. The tests check what the start
 * button launches and that a multi-page preview stops turning pages once dismissed. They also
 * check that a closed H5 preview ignores a later event, and that collecting toggles both the icon
 * and the server's list, which collected() reads back.
 */
package com.elrebex.base.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.MainActivityForZuotu;
import com.elrebex.base.activity.VideoPhotoSelectionActivity;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.design.AppRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A template from the home list previewed, then edited or made into a video, or collected. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PreviewTest {
    /**
     * Each test starts from a fresh process state built by AppRun on the stub server.
     */
    @Rule
    public final TestRule process = AppRun.newProcess();

    private MainActivityForZuotu mMain;

    @Before
    public void startMainScreen() throws Exception {
        AppRun.grantAlbum();
        mMain = AppRun.mainScreen();
    }

    @Test
    public void aPreviewedTemplateOpensInTheEditor() throws Exception {
        DesignContentPreviewDialog preview = openPreview("Summer Sale");
        // The portrait poster takes the dialog's width (to a pixel, as its page scales it).
        assertEquals(preview.getView().getWidth(), preview.getView().findViewById(R.id.imgv_preview).getWidth(), 1);
        preview.getView().findViewById(R.id.txt_start_design).performClick();
        AppRun.idle();
        EditActivity editor = AppRun.startNext(EditActivity.class);
        // Read with −1 as the default, so a missing extra fails instead of passing as 0.
        assertEquals(0, editor.getIntent().getIntExtra("EXTRA_LAUNCH_TYPE", -1));
    }

    @Test
    public void aPreviewedVideoTemplateAsksForPhotos() throws Exception {
        DesignContentPreviewDialog preview = openPreview("Photo Memories");
        preview.getView().findViewById(R.id.txt_start_design).performClick();
        AppRun.idle();
        // startNext asserts the class of the started activity, so this passes only if the photo
        // picker is what the start button asked for.
        AppRun.startNext(VideoPhotoSelectionActivity.class);
    }

    @Test
    public void aTwoPagePreviewStopsTurningItsPagesOnceClosed() throws Exception {
        DesignContentPreviewDialog preview = openPreview("Summer Sale");
        // the poster becomes a design of two pages
        DesignTemplateContent twoPages = null;
        // Finds the home list's own content object, so the change below reaches the instance
        // handed to the preview.
        for (RecyclerView list : AppRun.findLists(mMain.findViewById(R.id.recyv_content_entry), DesignContentListAdapter.class)) {
            for (DesignContent content : ((DesignContentListAdapter) list.getAdapter()).getContentList()) {
                if ("Summer Sale".equals(content.getName())) {
                    twoPages = (DesignTemplateContent) content;
                }
            }
        }
        // Repeating the first item gives two pages; if the name was not found, twoPages is still
        // null and this throws.
        twoPages.itemList.add(twoPages.itemList.get(0));
        // Hands the changed content back to the open dialog, at position 0.
        preview.onRecommendContentClick(twoPages, 0);
        AppRun.idle();
        ViewPager2 pages = preview.getView().findViewById(R.id.vp_preview_content);
        int shown = pages.getCurrentItem();
        // 3100 ms of looper time is enough, as the assertion shows, for the pager to turn once by
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertNotEquals(shown, pages.getCurrentItem());

        preview.dismissAllowingStateLoss();
        AppRun.idle();
        // The pager view is still held after dismissal; it must keep its page over three more 3100
        // ms steps, so no turning callback is left posted.
        shown = pages.getCurrentItem();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
            assertEquals(shown, pages.getCurrentItem());
        }
    }

    /** A closed preview of an H5 template opens no editor when a payment's event comes later. */
    @Test
    public void aClosedH5PreviewOpensNothingOnAPayment() throws Exception {
        // A blocking fetch of the template detail straight from the stub server, outside any
        // screen.
        DesignTemplateContent h5 = Api.getInstance().getApiService().getH5TemplateDetail(105).toBlocking().first().getResult();
        DesignContentPreviewDialog.showEditDialog(mMain.getSupportFragmentManager(), h5, 0, false, false, null);
        AppRun.idle();
        AppRun.shown(mMain.getSupportFragmentManager(), DesignContentPreviewDialog.class).dismissAllowingStateLoss();
        AppRun.idle();
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 17);
        AppRun.idle();
        // peekNextStartedActivity reads the activity's started intents without removing any; null
        // means nothing was started from the main screen.
        assertNull(shadowOf(mMain).peekNextStartedActivity());
    }

    @Test
    public void aTemplateIsCollectedAndUncollected() throws Exception {
        // Logs in a visitor with a random id, so the collections counted below start empty for
        // this test.
        AppRun.login();
        DesignContentPreviewDialog preview = openPreview("Happy Birthday");
        preview.getView().findViewById(R.id.imgv_collect).performClick();
        AppRun.idle();
        // The icon's selected state and the server's count are both checked, so the two must
        // change together.
        assertTrue(preview.getView().findViewById(R.id.imgv_collect).isSelected());
        assertEquals(1, collected());

        preview.getView().findViewById(R.id.imgv_collect).performClick();
        AppRun.idle();
        assertFalse(preview.getView().findViewById(R.id.imgv_collect).isSelected());
        assertEquals(0, collected());
    }

    /** Taps the named template in the home list and returns the preview that opens. */
    private DesignContentPreviewDialog openPreview(String name) throws Exception {
        RecyclerView home = mMain.findViewById(R.id.recyv_content_entry);
        // The outer list recycles rows, and findLists walks only shown views, so a row not yet
        // laid out is scrolled to first.
        for (int row = 0; row < home.getAdapter().getItemCount(); row++) {
            if (home.getLayoutManager().findViewByPosition(row) == null) {
                home.scrollToPosition(row);
                AppRun.idle();
            }
            for (RecyclerView list : AppRun.findLists(home, DesignContentListAdapter.class)) {
                DesignContentListAdapter adapter = (DesignContentListAdapter) list.getAdapter();
                for (int i = 0; i < adapter.getContentList().size(); i++) {
                    if (name.equals(adapter.getContentList().get(i).getName())) {
                        // Scrolling and then 50 ms of looper time lay the item out so
                        // findViewByPosition can return it.
                        list.scrollToPosition(i);
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                        list.getLayoutManager().findViewByPosition(i).performClick();
                        AppRun.idle();
                        return AppRun.shown(mMain.getSupportFragmentManager(), DesignContentPreviewDialog.class);
                    }
                }
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** How many things the server lists as the user's collections. */
    private static int collected() throws Exception {
        // Reads page 1 with 20 per page, as a blocking call; the counts of 0 and 1 checked here
        // fit in it.
        BaseListResponse<DesignCollectContent> list = Api.getInstance().getApiService().getCollectListV2(1, 20).toBlocking().first();
        return list.getResultList().getList().size();
    }
}
