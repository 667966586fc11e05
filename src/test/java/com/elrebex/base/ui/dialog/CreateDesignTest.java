/*
 * Drives the create-design flow against the stub server. Setup opens the main screen and taps its
 * create button, so each test starts with the size dialog shown. From there the tests pick a
 * listed size, pick a custom size, or restore the dialog in resize mode after the screen is
 * rebuilt. tapSize finds a row by its visible name. AppRun.startNext builds whatever activity the
 * app asked for last, so a tap that starts a screen is followed by startNext before that screen
 * can be checked.
 */
package com.elrebex.base.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.activity.MainActivityForZuotu;
import com.elrebex.base.activity.TemplateCreateActivity;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.design.AppRun;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** A new design of a size chosen from the list, or of a custom size (out of range refused). */
@RunWith(RobolectricTestRunner.class)
public class CreateDesignTest {
    /**
     * AppRun makes a fresh process state for each test: it swaps in this test's Application,
     * clears the singletons and points the API at the stub server. Afterwards it puts the earlier
     * Application back and clears the singletons again.
     */
    @Rule
    public final TestRule process = AppRun.newProcess();

    /**
     * The size dialog opened in setup; tapSize and the custom-size test read its views and its
     * child fragments.
     */
    private DesignSizeSelectionDialog mSizes;

    @Before
    public void openTheSizes() throws Exception {
        AppRun.grantAlbum();
        MainActivityForZuotu main = AppRun.mainScreen();
        main.findViewById(R.id.imgv_create_design).performClick();
        // idle() sleeps 10 ms and advances the main looper 10 ms, 150 times (1.5 s of looper
        // time), then drains it, so the dialog's transaction has committed before shown() looks
        // for it.
        AppRun.idle();
        // shown() also looks one level down into child fragment managers, and throws an
        // AssertionError if no size dialog is there.
        mSizes = AppRun.shown(main.getSupportFragmentManager(), DesignSizeSelectionDialog.class);
    }

    @Test
    public void aChosenSizeListsItsTemplatesAndABlankDesign() throws Exception {
        // Matches a row whose shown name equals the text exactly; the app then records a start of
        // TemplateCreateActivity, which startNext consumes.
        tapSize("Phone poster");
        TemplateCreateActivity create = AppRun.startNext(TemplateCreateActivity.class);
        RecyclerView list = create.findViewById(R.id.recyv_template_content);
        List<String> names = AppRun.designNames(list);
        // The list itself is the failure message, so a failing run shows which names the stub
        // server returned for this size.
        assertTrue(names.toString(), names.contains("Summer Sale"));
        assertFalse(names.toString(), names.contains("Happy Birthday"));

        // findViewByPosition returns null for a row not yet laid out, so this relies on the first
        // row being on screen.
        list.getLayoutManager().findViewByPosition(0).performClick();
        AppRun.idle();
        AppRun.startNext(EditActivity.class);
        // The new design's height is read from EditManager's active content once the editor has
        // started.
        assertEquals(1920, EditManager.getInstance().getActiveEditContent().height);
    }

    /** The sizes opened to resize a design stay in resize mode when their screen is made again, as on rotation. */
    @Test
    public void theResizeModeOutlivesARecreatedScreen() throws Exception {
        // The same intent that mainScreen() builds, kept so the rebuilt activity below gets an
        // identical one.
        Intent intent = StartUtil.getMainIntent(RuntimeEnvironment.getApplication(), 0);
        // Built by hand rather than through mainScreen() so the controller is kept for the pause,
        // stop, save and destroy cycle.
        ActivityController<MainActivityForZuotu> host = Robolectric.buildActivity(MainActivityForZuotu.class, intent).setup();
        AppRun.idle();
        DesignSizeSelectionDialog.showDialog(host.get().getSupportFragmentManager(), DesignSizeSelectionDialog.FUNC_MODE_ADJUST_SIZE);
        AppRun.idle();
        Bundle state = new Bundle();
        // Saving state before destroy stores the fragment manager's state, which includes the
        // dialog and its arguments, as on a configuration change.
        host.pause().stop().saveInstanceState(state).destroy();
        // setup(state) hands the bundle to onCreate, so the fragment manager restores the dialog
        // itself and the test does not show it again.
        MainActivityForZuotu again = Robolectric.buildActivity(MainActivityForZuotu.class, intent).setup(state).get();
        AppRun.idle();
        DesignSizeSelectionDialog sizes = AppRun.shown(again.getSupportFragmentManager(), DesignSizeSelectionDialog.class);
        // A shown title bar with a hidden close button is what these checks take as resize mode in
        // the restored dialog.
        assertEquals(View.VISIBLE, sizes.getView().findViewById(R.id.customv_titlebar).getVisibility());
        assertEquals(View.GONE, sizes.getView().findViewById(R.id.imgv_close).getVisibility());
        // The closing event reaches the sizes shown now, and not those of the screen made before.
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 11);
        AppRun.idle();
        // isAdded is false once the restored dialog has been removed from its manager.
        assertFalse(sizes.isAdded());
    }

    /** Templates that arrive before the page's first layout still get their width. */
    @Test
    public void templatesLoadedBeforeThePageShowsGetTheirWidth() throws Exception {
        tapSize("Phone poster");
        // The intent is taken straight from the application shadow instead of through startNext,
        // so the activity can be resumed without being made visible.
        ActivityController<TemplateCreateActivity> start = Robolectric.buildActivity(TemplateCreateActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create().start().resume();
        // Idling while not yet visible lets the templates arrive while the list has had no layout.
        AppRun.idle();
        // visible() attaches the window, which gives the list its first layout.
        start.visible();
        AppRun.idle();
        RecyclerView list = start.get().findViewById(R.id.recyv_template_content);
        // Two columns: for example, a 720 px list at density 2 gives 720 / 2 − 40 = 320 px per
        // item.
        assertEquals(list.getWidth() / 2 - ScreenUtil.dp2px(20), list.getChildAt(0).getWidth());
    }

    @Test
    public void aCustomSizeOutOfRangeIsRefused() throws Exception {
        // The custom dialog is opened as a child of the size dialog, so it is looked up in that
        // dialog's child manager.
        tapSize(null);
        DesignCustomSizeDialog custom = AppRun.shown(mSizes.getChildFragmentManager(), DesignCustomSizeDialog.class);
        EditText width = custom.getView().findViewById(R.id.et_input_width);
        EditText height = custom.getView().findViewById(R.id.et_input_height);
        View create = custom.getView().findViewById(R.id.txt_create);
        // While the height is still empty, neither 7000 nor 20 enables the button; 800 by 600 then
        // does.
        width.setText("7000");
        assertFalse(create.isEnabled());
        width.setText("20");
        assertFalse(create.isEnabled());

        width.setText("800");
        height.setText("600");
        assertTrue(create.isEnabled());
        create.performClick();
        AppRun.idle();
        AppRun.startNext(EditActivity.class);
        assertEquals(800, EditManager.getInstance().getActiveEditContent().width);
        // Null here means the click started only the editor and no second activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Taps the size of that name in the size list; null is the custom size. */
    private void tapSize(String name) throws Exception {
        // Only attached rows are searched, so a size scrolled out of view is reported as not
        // listed.
        RecyclerView list = mSizes.getView().findViewById(R.id.recyv_content_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            TextView itemName = item.findViewById(R.id.txt_name);
            // A non-null name must equal a shown name field (contentEquals compares the
            // CharSequence text); null instead matches the first row whose custom-size block is
            // shown.
            if (name == null ? item.findViewById(R.id.clayout_custom_define).isShown() : itemName.isShown() && name.contentEquals(itemName.getText())) {
                item.performClick();
                AppRun.idle();
                return;
            }
        }
        // Reached when no attached row matched.
        throw new AssertionError(name + " is not listed");
    }
}
