/*
 * Exercises the personal space screen over a logged-in user's drafts, works and collections.
 * Before each test, a blank 800x600 draft is started through EditManager. Tests then open one tab
 * of PersonalSpaceActivity, upload that draft, and act on the first work through its
 * more-operations dialog or through batch mode. Other tests cover the screen rebuilt from saved
 * state, a server answer arriving after the screen is gone, and saving or sharing a template's
 * pictures.
 */
package com.elrebex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.ShareManager;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.dialog.DesignMoreOperateDialog;
import com.elrebex.base.util.PathUtil;
import com.elrebex.design.AppRun;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The user's drafts, works and collections, and a work renamed, copied and deleted. */
@RunWith(RobolectricTestRunner.class)
public class WorksTest {
    @Rule
    public final TestRule process = AppRun.newProcess();

    private MainActivityForZuotu mMain;

    @Before
    public void loggedInUserWithADraft() throws Exception {
        AppRun.grantAlbum();
        mMain = AppRun.mainScreen();
        AppRun.login();
        // a blank design the user began, as the create-design dialog begins it
        EditManager.getInstance().startEditActivity(mMain, 0, 1, 800, 600, 0, 0, 0, true, null);
        AppRun.idle();
        // The editor's queued intent is taken off here, so later startNext and
        // getNextStartedActivity calls see only the intents the tests cause.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aWorkIsRenamedCopiedAndDeleted() throws Exception {
        // The draft is listed, then uploaded into the works, and leaves the drafts.
        PersonalSpaceActivity space = openSpace(PersonalSpaceActivity.PAGE_INDEX_DRAFT);
        RecyclerView drafts = space.findViewById(R.id.recyv_draft_list);
        // The one draft from setup is listed.
        assertEquals(1, drafts.getAdapter().getItemCount());
        RecyclerView works = upload(space);
        assertEquals(1, works.getAdapter().getItemCount());
        ((SmartRefreshLayout) space.findViewById(R.id.srlayout_draft_refresh)).autoRefresh();
        AppRun.idle();
        // After the upload, a refresh of the drafts tab must show no drafts left.
        assertEquals(0, drafts.getAdapter().getItemCount());
        String name = AppRun.designNames(works).get(0);

        // An empty name is submitted, and the work keeps its old name.
        rename(space, works, "");
        assertEquals(name, AppRun.designNames(works).get(0));
        rename(space, works, "Poster A");
        assertEquals("Poster A", AppRun.designNames(works).get(0));

        more(space, works, R.id.btn_copy);
        assertEquals(2, works.getAdapter().getItemCount());
        more(space, works, R.id.btn_delete);
        // Delete asks for confirmation, and tv_save on the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        AppRun.idle();
        assertEquals(1, works.getAdapter().getItemCount());

        // Batch mode: its bar replaces the cloud space row, and the work picked in it is deleted.
        assertFalse(space.findViewById(R.id.txt_batch_delete).isShown());
        space.findViewById(R.id.imgv_batch_operate).performClick();
        assertTrue(space.findViewById(R.id.txt_batch_delete).isShown());
        assertFalse(space.findViewById(R.id.txt_space_upgrade).isShown());
        // In batch mode, tapping a work selects it instead of opening it.
        works.getChildAt(0).performClick();
        assertTrue(space.findViewById(R.id.txt_cancel).isShown());
        space.findViewById(R.id.txt_batch_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save).performClick();
        AppRun.idle();
        assertEquals(0, works.getAdapter().getItemCount());
    }

    @Test
    public void theRecreatedPersonalSpaceStillDrivesItsShownPages() throws Exception {
        PersonalSpaceActivity.launchActivity(mMain, PersonalSpaceActivity.PAGE_INDEX_WORKS, 0L);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PersonalSpaceActivity> controller = Robolectric.buildActivity(PersonalSpaceActivity.class, intent).setup();
        AppRun.idle();
        // the screen is rebuilt from its saved state, as after a rotation or the process's restore
        Bundle state = new Bundle();
        // The activity is saved into the bundle and destroyed. A new one is then built from the
        // same intent and that state, and the batch button must still reach its page.
        controller.pause().saveInstanceState(state).stop().destroy();
        PersonalSpaceActivity space = Robolectric.buildActivity(PersonalSpaceActivity.class, intent).setup(state).get();
        AppRun.idle();
        space.findViewById(R.id.imgv_batch_operate).performClick();
        assertTrue(space.findViewById(R.id.txt_batch_delete).isShown());
    }

    @Test
    public void collectedTemplatesAreListed() throws Exception {
        // Template 101 is collected through the API before the tab opens, and the list is then
        // expected to show its name.
        Api.getInstance().getApiService().collectTemplateOrWorkV2(1, 101).toBlocking().first();
        PersonalSpaceActivity space = openSpace(PersonalSpaceActivity.PAGE_INDEX_COLLECT);
        RecyclerView collects = space.findViewById(R.id.recyv_collect_list);
        assertEquals(List.of("Summer Sale"), AppRun.designNames(collects));
    }

    @Test
    public void collectionsLeftBeforeTheyArriveAreDropped() throws Exception {
        PersonalSpaceActivity.launchActivity(mMain, PersonalSpaceActivity.PAGE_INDEX_WORKS, 0L);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PersonalSpaceActivity> controller = Robolectric.buildActivity(PersonalSpaceActivity.class, intent).setup();
        AppRun.idle();
        // Toasts already shown are counted, so the check below catches only toasts raised after
        // the screen was destroyed.
        int toasts = ShadowToast.shownToastCount();
        // The user, who has collected nothing, opens the collections and leaves before the server answers.
        controller.get().findViewById(R.id.txt_collects).performClick();
        // Destroying right after the tap leaves the collections request unanswered until the idle
        // that follows.
        controller.pause().stop().destroy();
        AppRun.idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void aPictureThatFailsToLoadEndsTheSaveToTheAlbum() throws Exception {
        DesignTemplateContent template = Api.getInstance().getApiService().getTemplateDetailV2(102).toBlocking().first().getResult();
        // Appending .missing to the first picture's URL makes its load fail. The loading dialog
        // must then close, and save_failed must be the last toast.
        template.itemList.get(0).imgUrl += ".missing";
        DesignsManager.saveDesignContentToAlbum(mMain, template, true);
        Dialog loading = ShadowDialog.getLatestDialog();
        AppRun.idleUntil("the save", 10, () -> !loading.isShowing());
        assertEquals(mMain.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureSharedToDouyinIsKeptForItsAppToRead() throws Exception {
        AppRun.downloads();
        DesignTemplateContent template = Api.getInstance().getApiService().getTemplateDetailV2(102).toBlocking().first().getResult();
        // Share target 4 must leave exactly one picture in the picture path. A missing folder
        // lists as null and counts as 0.
        ShareManager.getInstance().shareDesignContent(mMain, 4, template, "", "");
        Dialog sharing = ShadowDialog.getLatestDialog();
        AppRun.idleUntil("the share", 10, () -> !sharing.isShowing());
        File[] kept = new File(PathUtil.getPicturePath()).listFiles();
        assertEquals(1, kept == null ? 0 : kept.length);
    }

    @Test
    public void aWorksDetailShowsItsNameSizeAndTime() throws Exception {
        PersonalSpaceActivity space = openSpace(PersonalSpaceActivity.PAGE_INDEX_DRAFT);
        RecyclerView works = upload(space);
        String name = AppRun.designNames(works).get(0);

        more(space, works, R.id.btn_detail);
        DesignDetailActivity detail = AppRun.startNext(DesignDetailActivity.class);
        assertEquals("Works: " + name, ((TextView) detail.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Size: 800x600px", ((TextView) detail.findViewById(R.id.txt_dimension)).getText().toString());
        assertTrue(detail.findViewById(R.id.txt_create_time).isShown());
        assertTrue(detail.findViewById(R.id.txt_file_size).isShown());
        detail.findViewById(R.id.imgv_back).performClick();
        assertTrue(detail.isFinishing());
    }

    /** The personal space on the given tab, opened the way the mine tab opens it. */
    private PersonalSpaceActivity openSpace(int page) throws Exception {
        PersonalSpaceActivity.launchActivity(mMain, page, 0L);
        return AppRun.startNext(PersonalSpaceActivity.class);
    }

    /** Uploads the draft, and pulls the works list, which then holds it, to refresh. */
    private static RecyclerView upload(PersonalSpaceActivity space) throws Exception {
        RecyclerView drafts = space.findViewById(R.id.recyv_draft_list);
        drafts.getChildAt(0).findViewById(R.id.imgv_cloud).performClick();
        // The upload is counted as done once LitePal holds an EditContent row whose state column
        // is 4.
        AppRun.idleUntil("the upload", 10, () -> !LitePal.where("state=?", "4").find(EditContent.class).isEmpty());
        ((SmartRefreshLayout) space.findViewById(R.id.srlayout_works_refresh)).autoRefresh();
        AppRun.idle();
        return space.findViewById(R.id.recyv_works_list);
    }

    /** Taps the first work's more button, then the given operation. */
    private void more(PersonalSpaceActivity space, RecyclerView works, int operation) throws Exception {
        // Every operation here acts on child 0, the first work on screen.
        works.getChildAt(0).findViewById(R.id.clayout_more).performClick();
        AppRun.idle();
        AppRun.shown(space.getSupportFragmentManager(), DesignMoreOperateDialog.class).getView().findViewById(operation).performClick();
        AppRun.idle();
    }

    private void rename(PersonalSpaceActivity space, RecyclerView works, String newName) throws Exception {
        more(space, works, R.id.btn_rename);
        WorksRenameActivity rename = AppRun.startNext(WorksRenameActivity.class);
        ((EditText) rename.findViewById(R.id.et_name)).setText(newName);
        // The title bar's right-hand text submits the new name, and the screen must finish even
        // when the name is empty.
        rename.findViewById(R.id.customv_titlebar).findViewById(R.id.tvRight).performClick();
        AppRun.idle();
        assertTrue(rename.isFinishing());
    }
}
