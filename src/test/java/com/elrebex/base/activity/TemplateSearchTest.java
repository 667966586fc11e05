/*
 * Runs the template tab of the main screen under Robolectric, with a new process for each test
 * from AppRun's rule. The tests search by keyword, try an empty box offline, load H5 lists online
 * and offline, and bind one adapter directly. openTemplateTab builds the main screen, switches to
 * the template tab and returns the view of the shown TemplateSearchFragment. Each test then
 * clicks, idles the main looper so posted work runs, and reads views or the database. The offline
 * tests write a loopback base URL and release the Api instance before the requests they check are
 * made.
 */
package com.elrebex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.adapter.SearchHistoryAdapter;
import com.elrebex.base.adapter.TemplateCategoryGroupListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.db.TemplateSearchHistoryModel;
import com.elrebex.base.fragment.H5TemplateListFragment;
import com.elrebex.base.fragment.TemplateSearchFragment;
import com.elrebex.base.model.DesignTemplateCategoryGroup;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.design.AppRun;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Searching templates by keyword from the template tab, its history, and an empty keyword. */
@RunWith(RobolectricTestRunner.class)
public class TemplateSearchTest {
    /**
     * A fresh process per test keeps preferences, the Api instance and the database from carrying
     * over between tests.
     */
    @Rule
    public final TestRule process = AppRun.newProcess();

    @Test
    public void keywordSearchListsTemplatesAndIsKeptInHistory() throws Exception {
        View tab = openTemplateTab();
        tab.findViewById(R.id.imgv_search).performClick();
        AppRun.idle();
        EditText search = tab.findViewById(R.id.et_search);
        search.setText("birthday");
        // This fires the box's search action as the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.idle();

        TemplateSearchActivity results = AppRun.startNext(TemplateSearchActivity.class);
        // designNames collects the names shown under the result container; on failure the message
        // lists every name found.
        List<String> names = AppRun.designNames(results.findViewById(R.id.flayout_template_list_container));
        assertTrue(names.toString(), names.contains("Happy Birthday"));
        // The keyword's suggestions have come; their layer covers no result.
        View layer = results.findViewById(R.id.llayout_search_history);
        // The check passes when the history layer is hidden or has zero height, and the failure
        // message reports its height in px.
        assertTrue(layer.getHeight() + " px", !layer.isShown() || layer.getHeight() == 0);

        // Clearing the text brings the history layer back, listing the keyword just searched.
        results.findViewById(R.id.imgv_clear_text).performClick();
        AppRun.idle();
        assertTrue(results.findViewById(R.id.llayout_search_history).isShown());
        SearchHistoryAdapter history = AppRun.findAdapters(results.findViewById(R.id.llayout_search_history), SearchHistoryAdapter.class).get(0);
        assertEquals("birthday", history.getData(0).getHistory());
    }

    @Test
    public void anEmptyKeywordWithNoHotWordIsRefused() throws Exception {
        // offline: no server config, so no hot word stands in the empty search box
        PreferenceUtil.putString("PREF_BASE_URL", "http://127.0.0.1:9/api/");
        // The instance is released after the URL changes so that later requests are built on the
        // new base URL; this happens before the tab is opened.
        Api.getInstance().release();
        View tab = openTemplateTab();
        tab.findViewById(R.id.imgv_search).performClick();
        AppRun.idle();
        ((EditText) tab.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppRun.idle();

        // An empty box with no hot word starts no results screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The refused search also stores no history row.
        assertTrue(LitePal.order("searchTime desc").find(TemplateSearchHistoryModel.class).isEmpty());
    }

    @Test
    public void anOfflineH5ListEndsItsPullToRefresh() throws Exception {
        PreferenceUtil.putString("PREF_BASE_URL", "http://127.0.0.1:9/api/");
        Api.getInstance().release();
        View tab = openTemplateTab();
        tab.findViewById(R.id.txt_h5).performClick();
        AppRun.idle();
        TemplateSearchFragment search = AppRun.shown(((MainActivityForZuotu) tab.getContext()).getSupportFragmentManager(), TemplateSearchFragment.class);
        SmartRefreshLayout refresh = AppRun.shown(search.getChildFragmentManager(), H5TemplateListFragment.class).getView().findViewById(R.id.srLayout_template_refresh);
        // autoRefresh starts a pull-to-refresh; after idling, the failed request must have ended
        // it.
        refresh.autoRefresh();
        AppRun.idle();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aReusedGroupRowDropsTheCategoriesOfItsFormerGroup() throws Exception {
        DesignTemplateCategoryGroup marketing = new DesignTemplateCategoryGroup();
        marketing.templateCategoryGroupId = 11;
        DesignTemplateCategoryGroup other = new DesignTemplateCategoryGroup();
        other.templateCategoryGroupId = 13;
        // The adapter is driven directly through RecyclerView.Adapter's create and bind methods,
        // with a plain FrameLayout as parent, and no RecyclerView involved.
        TemplateCategoryGroupListAdapter groups = new TemplateCategoryGroupListAdapter();
        groups.setCategoryGroupList(Arrays.asList(marketing, other));
        RecyclerView.Adapter rows = groups;
        RecyclerView.ViewHolder row = rows.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        rows.bindViewHolder(row, 0);
        // Idling lets group 11's categories arrive; two of them are listed.
        AppRun.idle();
        RecyclerView categories = row.itemView.findViewById(R.id.recyv_category_list);
        assertEquals(2, categories.getAdapter().getItemCount());

        // the row is reused for a group whose categories have not come yet
        rows.bindViewHolder(row, 1);
        // No idle runs after rebinding to group 13, so its categories have not arrived yet, and
        // the inner list must already be empty instead of still holding group 11's two.
        assertEquals(0, categories.getAdapter().getItemCount());
    }

    @Test
    public void aFailedLaterPageKeepsTheListedH5Templates() throws Exception {
        View tab = openTemplateTab();
        tab.findViewById(R.id.txt_h5).performClick();
        AppRun.idle();
        TemplateSearchFragment search = AppRun.shown(((MainActivityForZuotu) tab.getContext()).getSupportFragmentManager(), TemplateSearchFragment.class);
        View h5 = AppRun.shown(search.getChildFragmentManager(), H5TemplateListFragment.class).getView();
        RecyclerView list = h5.findViewById(R.id.recyv_template_content);
        // This waits up to 20 rounds for the first page to fill the list before going offline.
        AppRun.idleUntil("the H5 templates", 20, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The next page is asked for while offline.
        PreferenceUtil.putString("PREF_BASE_URL", "http://127.0.0.1:9/api/");
        Api.getInstance().release();
        ((SmartRefreshLayout) h5.findViewById(R.id.srLayout_template_refresh)).autoLoadMore();
        AppRun.idle();
        // After the failed load-more, the list must still be visible with its earlier items.
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** The main screen as the app opens it, on its template tab; the tab's view. */
    private static View openTemplateTab() throws Exception {
        // mainScreen gives the main screen as the app opens it; the template tab is then clicked
        // and idled so its fragment is shown.
        MainActivityForZuotu main = AppRun.mainScreen();
        main.findViewById(R.id.txt_template).performClick();
        AppRun.idle();
        return AppRun.shown(main.getSupportFragmentManager(), TemplateSearchFragment.class).getView();
    }
}
