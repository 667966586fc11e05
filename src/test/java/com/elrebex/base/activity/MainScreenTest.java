package com.elrebex.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.util.StartUtil;
import com.elrebex.design.AppRun;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Issue 8: the main screen's tabs, and its home list with pull to refresh and load more. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public final TestRule process = AppRun.newProcess();

    private MainActivityForZuotu mMain;

    @Before
    public void startMainScreen() throws Exception {
        mMain = (MainActivityForZuotu) Robolectric.buildActivity(MainActivityForZuotu.class,
                StartUtil.getMainIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        AppRun.idle();
    }

    @Test
    public void tabsSwitchPagesAndTheTemplateTabListsTemplates() throws Exception {
        ViewPager pages = mMain.findViewById(R.id.vp_main_content);
        mMain.findViewById(R.id.txt_template).performClick();
        AppRun.idle();
        assertEquals(MainActivityForZuotu.PAGE_INDEX_TEMPLATE, pages.getCurrentItem());
        assertTrue(mMain.findViewById(R.id.txt_template).isSelected());
        assertFalse(mMain.findViewById(R.id.txt_design).isSelected());
        List<String> names = new ArrayList<>();
        for (DesignContentListAdapter list : AppRun.findAdapters(pages, DesignContentListAdapter.class)) {
            for (DesignContent content : list.getContentList()) {
                names.add(((DesignTemplateContent) content).name);
            }
        }
        assertTrue(names.toString(), names.contains("Summer Sale"));

        mMain.findViewById(R.id.txt_mine).performClick();
        AppRun.idle();
        assertEquals(MainActivityForZuotu.PAGE_INDEX_MINE, pages.getCurrentItem());
        assertTrue(mMain.findViewById(R.id.txt_mine).isSelected());
        mMain.findViewById(R.id.txt_design).performClick();
        AppRun.idle();
        assertEquals(MainActivityForZuotu.PAGE_INDEX_DESIGN, pages.getCurrentItem());
    }

    @Test
    public void homeListPullsToRefreshAndLoadsMoreWithoutRepeatingCategories() throws Exception {
        RecyclerView home = mMain.findViewById(R.id.recyv_content_entry);
        SmartRefreshLayout refresh = mMain.findViewById(R.id.srlayout_content_refresh);
        // banners, functions and the server's three template categories
        assertEquals(5, home.getAdapter().getItemCount());

        refresh.autoRefresh();
        AppRun.idle();
        assertEquals(5, home.getAdapter().getItemCount());
        assertFalse(refresh.isRefreshing());

        refresh.autoLoadMore();
        AppRun.idle();
        assertEquals(5, home.getAdapter().getItemCount());
        assertFalse(refresh.isLoading());
    }

    @Test
    public void theOtherPackageMainScreenListsTemplatesAndOpensATool() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.idle();
        ViewPager pages = main.findViewById(R.id.vp_main_content);
        // the template categories lie below the banners and functions
        RecyclerView home = main.findViewById(R.id.recyv_content_entry);
        home.scrollToPosition(home.getAdapter().getItemCount() - 1);
        AppRun.idle();
        List<String> names = new ArrayList<>();
        for (DesignContentListAdapter list : AppRun.findAdapters(pages, DesignContentListAdapter.class)) {
            for (DesignContent content : list.getContentList()) {
                names.add(((DesignTemplateContent) content).name);
            }
        }
        assertTrue(names.toString(), names.contains("Summer Sale"));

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
        assertFalse(main.findViewById(R.id.txt_toolbox).isSelected());
    }

    @Test
    public void thePosterMainScreenListsTemplatesAndOpensTheMineDrawer() throws Exception {
        MainActivityForPoster main = Robolectric.buildActivity(MainActivityForPoster.class).setup().get();
        AppRun.idle();
        RecyclerView home = main.findViewById(R.id.recyv_content_entry);
        home.scrollToPosition(home.getAdapter().getItemCount() - 1);
        AppRun.idle();
        List<String> names = new ArrayList<>();
        for (DesignContentListAdapter list : AppRun.findAdapters(home, DesignContentListAdapter.class)) {
            for (DesignContent content : list.getContentList()) {
                names.add(((DesignTemplateContent) content).name);
            }
        }
        assertTrue(names.toString(), names.contains("Summer Sale"));

        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.imgv_mine).performClick();
        AppRun.idle();
        // the drawer slides in as the screen draws
        View screen = main.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            screen.draw(new Canvas(frame));
            AppRun.idle();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(main.findViewById(R.id.nav_mine).isShown());
    }
}
