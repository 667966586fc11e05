/*
 * Robolectric tests drive three main screen classes through clicks, refreshes and restarts, then
 * check the pages, lists, dialogs and started activities that result. Each test begins on a
 * MainActivityForZuotu from AppRun.mainScreen, and almost every action is followed by AppRun.idle
 * or AppRun.idleUntil before its result is checked. The helper startAgain builds a fresh
 * MainActivityForZuotu and replaces mMain with it, so later checks in a test read the newest
 * screen. The helper started drains Robolectric's queue of started activities, so each call only
 * sees intents asked for since the one before.
 */
package com.elrebex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.adapter.HomeContentEntryAdapter;
import com.elrebex.base.fragment.HomeFragmentForZuotu;
import com.elrebex.base.fragment.TemplateSearchFragment;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.response.AppUpdateModel;
import com.elrebex.base.ui.dialog.AppUpdateDialog;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.util.StartUtil;
import com.elrebex.design.AppRun;
import com.elrebex.design.ui.dialog.ExitAdDialog;
import com.elrebex.stubserver.StubServer;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The main screens, their tabs and home lists, and the main screen's update, link, exit and promotion prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final TestRule process = AppRun.newProcess();

    /**
     * The screen under test; startAgain overwrites it, so the update and link tests read the
     * restarted screen rather than the first one.
     */
    private MainActivityForZuotu mMain;

    @Before
    public void startMainScreen() throws Exception {
        // Every test starts from this screen, so the theVipScreen test's first startAgain is
        // already the app's second start.
        mMain = AppRun.mainScreen();
    }

    /** The template lists under the view hold the stand-in server's "Summer Sale". */
    private static void assertListsSummerSale(View root) {
        List<String> names = AppRun.designNames(root);
        // The list itself is the failure message, so a failed check shows which template names
        // were found instead.
        assertTrue(names.toString(), names.contains("Summer Sale"));
    }

    @Test
    public void tabsSwitchPagesAndTheTemplateTabListsTemplates() throws Exception {
        ViewPager pages = mMain.findViewById(R.id.vp_main_content);
        mMain.findViewById(R.id.txt_template).performClick();
        AppRun.idle();
        assertEquals(MainActivityForZuotu.PAGE_INDEX_TEMPLATE, pages.getCurrentItem());
        assertTrue(mMain.findViewById(R.id.txt_template).isSelected());
        assertFalse(mMain.findViewById(R.id.txt_design).isSelected());
        assertListsSummerSale(pages);
        // the H5 list's invitation: its preview's web view loads the server's page of it
        AppRun.shown(mMain.getSupportFragmentManager(), TemplateSearchFragment.class).getView().findViewById(R.id.txt_h5).performClick();
        AppRun.idle();
        // Each list backed by a DesignContentListAdapter is searched, and the invitation is
        // clicked in every list that holds it; indexOf gives -1 in lists without it.
        for (RecyclerView list : AppRun.findLists(pages, DesignContentListAdapter.class)) {
            int at = AppRun.designNames(list).indexOf("Party Invitation");
            if (at >= 0) {
                list.getLayoutManager().findViewByPosition(at).performClick();
            }
        }
        AppRun.idle();
        // The preview is taken to be the latest dialog shown, and the web view's last loaded URL
        // is the page it was asked to show.
        String page = shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webv_h5_preview)).getLastLoadedUrl();
        // The URL is fetched directly and decoded as UTF-8; the URL is the failure message, so a
        // wrong page address is visible.
        assertTrue(page, new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8).contains("Party Invitation"));

        mMain.findViewById(R.id.txt_mine).performClick();
        AppRun.idle();
        assertEquals(MainActivityForZuotu.PAGE_INDEX_MINE, pages.getCurrentItem());
        assertTrue(mMain.findViewById(R.id.txt_mine).isSelected());
        mMain.findViewById(R.id.txt_design).performClick();
        AppRun.idle();
        assertEquals(MainActivityForZuotu.PAGE_INDEX_DESIGN, pages.getCurrentItem());
    }

    @Test
    public void theMainScreenOpenedOnATabMarksOnlyThatTab() throws Exception {
        // Building the activity from the intent StartUtil gives for PAGE_INDEX_MINE is what
        // selects the starting tab, unlike the click-driven tab switches in the test above.
        MainActivityForZuotu mine = Robolectric.buildActivity(MainActivityForZuotu.class,
                StartUtil.getMainIntent(RuntimeEnvironment.getApplication(), MainActivityForZuotu.PAGE_INDEX_MINE)).setup().get();
        AppRun.idle();
        assertEquals(MainActivityForZuotu.PAGE_INDEX_MINE, ((ViewPager) mine.findViewById(R.id.vp_main_content)).getCurrentItem());
        assertTrue(mine.findViewById(R.id.txt_mine).isSelected());
        assertFalse(mine.findViewById(R.id.txt_design).isSelected());
    }

    @Test
    public void homeListPullsToRefreshAndLoadsMoreWithoutRepeatingCategories() throws Exception {
        RecyclerView home = mMain.findViewById(R.id.recyv_content_entry);
        SmartRefreshLayout refresh = mMain.findViewById(R.id.srlayout_content_refresh);
        // banners, functions and the server's three template categories
        assertEquals(5, home.getAdapter().getItemCount());

        refresh.autoRefresh();
        AppRun.idle();
        // A refresh that appended instead of replacing would show more than five items, so the
        // unchanged count is what proves no category repeats.
        assertEquals(5, home.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());

        refresh.autoLoadMore();
        AppRun.idle();
        // Loading more must also leave the count at five, and isLoading must be false, so the load
        // has ended rather than hung.
        assertEquals(5, home.getAdapter().getItemCount());
        assertFalse(refresh.isLoading());

        // the third banner, More tools, opens the toolbox
        ViewPager2 banners = mMain.findViewById(R.id.viewpagerBanner);
        // Index 2 is the third banner; passing false for smooth scrolling moves there at once, so
        // no scroll animation has to finish first.
        banners.setCurrentItem(2, false);
        AppRun.idle();
        ((RecyclerView) banners.getChildAt(0)).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNotNull(started(ToolboxActivity.class));
    }

    /** The templates a home category row shows. */
    private static List<String> rowTemplateNames(RecyclerView.ViewHolder row) {
        List<String> names = new ArrayList<>();
        RecyclerView list = row.itemView.findViewById(R.id.recyv_template_list);
        // Names come from the adapter's content list, not from drawn views, so they show what the
        // row holds even if it is not laid out.
        for (DesignContent content : ((DesignContentListAdapter) list.getAdapter()).getContentList()) {
            names.add(content.getName());
        }
        return names;
    }

    @Test
    public void aCategoryRowReusedBeforeItsTemplatesArriveKeepsTheNewCategorysTemplates() throws Exception {
        RecyclerView home = mMain.findViewById(R.id.recyv_content_entry);
        HomeContentEntryAdapter adapter = (HomeContentEntryAdapter) home.getAdapter();
        // The holder is created with row 2's view type, so the same holder can be bound to both
        // category rows 2 and 3.
        RecyclerView.ViewHolder row = adapter.createViewHolder(home, adapter.getItemViewType(2));
        // Clearing the pool makes the first bind of Cards fetch it, so the later rebind of row 3
        // is the cached case the test is about.
        adapter.clearTemplateCachePool();
        // Cards (row 3) is fetched once, so later binds of it come from the cache
        adapter.bindViewHolder(row, 3);
        AppRun.idle();
        List<String> cards = rowTemplateNames(row);
        assertTrue(cards.toString(), cards.contains("Happy Birthday"));
        // the row asks for Posters (row 2) and is reused for Cards before the Posters list arrives
        adapter.bindViewHolder(row, 2);
        // There is no idle between the two binds, so the Posters reply can only arrive after the
        // row already shows Cards; the check below fails if that late reply replaces them.
        adapter.bindViewHolder(row, 3);
        AppRun.idle();
        assertEquals(cards, rowTemplateNames(row));
    }

    @Test
    public void searchAtTheTopOfTheHomeRevealsTheSearchBar() throws Exception {
        View home = AppRun.shown(mMain.getSupportFragmentManager(), HomeFragmentForZuotu.class).getView();
        // at the top of the home the title and Search show; the bar is collapsed
        assertTrue(home.findViewById(R.id.txt_title).isShown());
        assertTrue(home.findViewById(R.id.imgv_search).isShown());
        assertFalse(home.findViewById(R.id.clayout_search_wrapper).isShown());
        assertFalse(home.findViewById(R.id.llayout_search_history).isShown());
        home.findViewById(R.id.imgv_search).performClick();
        AppRun.idle();
        // the bar takes the title's place (no render thread runs its reveal here); its field leads to the search history
        assertTrue(home.findViewById(R.id.clayout_search_wrapper).isShown());
        assertFalse(home.findViewById(R.id.txt_title).isShown());
        // requestFocus returns true only when the field takes focus, which it cannot do while its
        // bar is hidden.
        assertTrue(home.findViewById(R.id.et_search).requestFocus());
        assertTrue(home.findViewById(R.id.llayout_search_history).isShown());
    }

    @Test
    public void theOtherPackageMainScreenListsTemplatesAndOpensATool() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle();
        ViewPager pages = main.findViewById(R.id.vp_main_content);
        // the template categories lie below the banners and functions
        RecyclerView home = main.findViewById(R.id.recyv_content_entry);
        // Scrolling to the last item makes the category rows, which come after the banners and
        // functions, get laid out and bound.
        home.scrollToPosition(home.getAdapter().getItemCount() - 1);
        AppRun.idle();
        assertListsSummerSale(pages);

        main.findViewById(R.id.txt_toolbox).performClick();
        AppRun.idle();
        assertEquals(MainActivity.PAGE_INDEX_TOOLBOX, pages.getCurrentItem());
        assertTrue(main.findViewById(R.id.txt_toolbox).isSelected());
        main.findViewById(R.id.imgv_image_edit).performClick();
        AppRun.idle();
        AppRun.startNext(PhotoPickerActivity.class);

        main.findViewById(R.id.txt_mine).performClick();
        AppRun.idle();
        assertEquals(MainActivity.PAGE_INDEX_MINE, pages.getCurrentItem());
        // Leaving the toolbox for Mine must also clear the toolbox tab's selected state.
        assertFalse(main.findViewById(R.id.txt_toolbox).isSelected());
    }

    @Test
    public void thePosterMainScreenListsTemplatesAndOpensTheMineDrawer() throws Exception {
        MainActivityForPoster main = Robolectric.buildActivity(MainActivityForPoster.class).setup().get();
        AppRun.idle();
        RecyclerView home = main.findViewById(R.id.recyv_content_entry);
        home.scrollToPosition(home.getAdapter().getItemCount() - 1);
        AppRun.idle();
        assertListsSummerSale(home);

        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.imgv_mine).performClick();
        AppRun.idle();
        // the drawer slides in as the screen draws
        View screen = main.getWindow().getDecorView();
        // The bitmap only gives the draw calls a canvas the size of the window; its pixels are
        // never read.
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Up to three frames are drawn, each followed by idling, stopping as soon as the drawer
        // reports open; the assertion below fails if three frames were not enough.
        for (int i = 0; i < 3 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            screen.draw(new Canvas(frame));
            AppRun.idle();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(main.findViewById(R.id.nav_mine).isShown());
    }

    @Test
    public void anOlderVersionIsOfferedTheServersRelease() throws Exception {
        // Setting the installed versionCode to 0 makes the installed app older than the server's
        // release before the screen is started again.
        shadowOf(mMain.getPackageManager()).getInternalMutablePackageInfo(mMain.getPackageName()).versionCode = 0;
        startAgain(null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof AppUpdateDialog);
        assertTrue(update.isShowing());
        assertEquals("Version 1.0.0", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
        // "Update" is drawn on a bar that shows the download's progress; it downloads the release; once it is whole the dialog closes
        assertFalse(((ProgressBar) update.findViewById(R.id.progress_bar)).isIndeterminate());
        // The progress bar is the Update button itself, so clicking it starts the download.
        update.findViewById(R.id.progress_bar).performClick();
        AppRun.idleUntil("the download", 10, () -> !update.isShowing());
        // The release must land as a non-empty file at apk/new_version.apk under the app's files
        // directory.
        assertTrue(new File(mMain.getFilesDir(), "apk/new_version.apk").length() > 0);
    }

    /** A release whose download fails says so, and its button goes back to offering the update. */
    @Test
    public void aFailedUpdateDownloadSaysSoAndCanBeTriedAgain() throws Exception {
        // The address StubServer.start returns has its /api/ part swapped for a path to an APK
        // file, so the dialog downloads from the same server with a failing file.
        String missing = StubServer.start().replace("/api/", "/files/app/missing.apk");
        AppUpdateDialog update = new AppUpdateDialog(mMain,
                new Gson().fromJson("{\"apkUrl\": \"" + missing + "\"}", AppUpdateModel.class), false);
        update.show();
        ProgressBar bar = update.findViewById(R.id.progress_bar);
        bar.performClick();
        // A toast is the sign that the download has ended; getTextOfLatestToast stays null until
        // one is shown.
        AppRun.idleUntil("the download's end", 10, () -> ShadowToast.getTextOfLatestToast() != null);
        // After the failure the bar is at 100 and the dialog is still open, so the button can be
        // pressed again.
        assertEquals(100, bar.getProgress());
        assertTrue(update.isShowing());
    }

    @Test
    public void aLinkOpensItsTemplateAndTheEditLeftOpenIsOfferedOnTheNextStart() throws Exception {
        AppRun.grantAlbum();
        // The link names template id 101, which is the templateId checked on the restored edit at
        // the end.
        startAgain(Uri.parse("bkdesign://type=template&id=101"));
        Intent edit = started(EditActivity.class);
        // The default of -1 makes a missing EXTRA_LAUNCH_TYPE fail the check instead of passing as
        // 0.
        assertEquals(0, edit.getIntExtra("EXTRA_LAUNCH_TYPE", -1));
        // An edit is made and saved in the background; then the process ends with the editor open.
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, edit).setup().visible().get();
        // The wait ends only once an edit stage exists and its view container has a width above
        // zero, so the editor is laid out before it is used.
        AppRun.idleUntil("the editor", 20, () -> EditManager.getInstance().getActiveEditStage() != null
                && EditManager.getInstance().getActiveEditStage().getEditLayout().getViewContainer().getWidth() > 0);
        editor.onSelectedKeyBoard();
        // The draft's page folder is the parent folder of the first item's JSON file; a saved
        // draft shows up there as a thumb.jpg or thumb.png.
        File page = new File(EditManager.getInstance().getActiveEditContent().itemList.get(0).jsonPath).getParentFile();
        AppRun.idleUntil("the draft saved", 20, () -> new File(page, "thumb.jpg").exists() || new File(page, "thumb.png").exists());

        AppRun.prepare();
        startAgain(null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // On the restart the latest dialog must be the tip dialog offering the edit, and tv_save
        // accepts it.
        assertTrue(prompt instanceof BaseTipDialog);
        prompt.findViewById(R.id.tv_save).performClick();
        AppRun.idle();
        assertNotNull(started(EditActivity.class));
        // The editor reopened from the prompt must hold template 101, so it is the edit left open
        // and not some other content.
        assertEquals(101, EditManager.getInstance().getActiveEditContent().templateId);
    }

    @Test
    public void backShowsTheExitPromptWhoseExitLeaves() throws Exception {
        mMain.onBackPressed();
        AppRun.idle();
        ExitAdDialog exit = AppRun.shown(mMain.getSupportFragmentManager(), ExitAdDialog.class);
        // No ad is served: the prompt shows its own exit buttons.
        assertEquals(View.VISIBLE, exit.getView().findViewById(R.id.flayout_ad_exit).getVisibility());
        assertFalse(mMain.isFinishing());
        exit.getView().findViewById(R.id.txt_exit).performClick();
        // Finishing happens directly on the click, with no idle in between.
        assertTrue(mMain.isFinishing());
    }

    @Test
    public void theVipScreenOpensOnTheSecondStartAndNotAgainWithinTheHour() throws Exception {
        startAgain(null);
        // The VIP screen opened by this second start carries vippage_main_page_check as its
        // EXTRA_LAUNCH_SOURCE.
        assertEquals("vippage_main_page_check", started(VipActivity.class).getStringExtra("EXTRA_LAUNCH_SOURCE"));
        startAgain(null);
        // startAgain drains the queue first, so a null here means this third start asked for no
        // VIP screen at all.
        assertNull(started(VipActivity.class));
    }

    private void startAgain(Uri link) throws Exception {
        // Draining the queue here throws away intents from earlier starts, so a later started call
        // only sees what the new screen asked for.
        started(Activity.class);
        // Page 0 is passed as the starting tab; a null link leaves the intent with no data, as on
        // a plain start.
        Intent intent = StartUtil.getMainIntent(RuntimeEnvironment.getApplication(), 0).setData(link);
        mMain = (MainActivityForZuotu) Robolectric.buildActivity(MainActivityForZuotu.class, intent).setup().get();
        AppRun.idle();
    }

    /** The last activity of the given class that the app asked for since the last call, or null. */
    private static Intent started(Class<?> type) {
        Intent found = null;
        // getNextStartedActivity removes each intent it returns and gives null once the queue is
        // empty, so the loop reads the whole queue.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // A later match replaces an earlier one, so a type started twice returns its second
            // intent.
            found = type.getName().equals(intent.getComponent().getClassName()) ? intent : found;
        }
        return found;
    }
}
