/*
 * Drives the app from its launcher activity through three paths: a first run that taps through the
 * agreement dialog and the guide to the main screen's template list, a back press during the
 * splash, and a later run with both first-run preferences cleared. Each test builds an activity,
 * calls AppRun.idle, then reads the latest dialog or the next started activity.
 */
package com.elrebex.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.GuideActivity;
import com.elrebex.base.activity.MainActivityForZuotu;
import com.elrebex.base.activity.SplashActivity;
import com.elrebex.base.ui.popupWindow.UserAgreementPopupWindow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** From the launcher the app reaches its main screen, whose home tab lists the server's templates. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final TestRule process = AppRun.newProcess();

    @Test
    public void firstRunGoesThroughAgreementAndGuideToTheHomeTemplates() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The agreement dialog is looked for only after idling; if another dialog or none is
        // found, the assertion message prints it.
        AppRun.idle();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(agreement), agreement instanceof UserAgreementPopupWindow);
        agreement.findViewById(R.id.btn_user_agreement_ok).performClick();
        AppRun.idle();

        Activity guide = AppRun.startNext(GuideActivity.class);
        // Four taps on next reach the VIP page checked below; after each tap only the main looper
        // is idled.
        for (int page = 0; page < 4; page++) {
            guide.findViewById(R.id.txt_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the VIP page's chosen plan (the second) shows its mark in another colour than the first plan's
        RecyclerView plans = guide.findViewById(R.id.rv_price_list);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // throws if fewer than two plans are shown.
        View chosen = plans.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txt_selector);
        View other = plans.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txt_selector);
        assertTrue(chosen.isShown() && chosen.isSelected() && !other.isSelected());
        assertNotEquals(markColour(other), markColour(chosen));
        guide.findViewById(R.id.ivDismiss).performClick();
        AppRun.idle();

        Activity main = AppRun.startNext(MainActivityForZuotu.class);
        RecyclerView home = main.findViewById(R.id.recyv_content_entry);
        List<String> names = new ArrayList<>();
        // Each row is scrolled into view and idled before its names are read, because the list
        // only binds rows near the visible area; names read in several passes are added again,
        // which the contains checks don't mind.
        for (int row = 0; row < home.getAdapter().getItemCount(); row++) {
            home.scrollToPosition(row);
            AppRun.idle();
            names.addAll(AppRun.designNames(home));
        }
        assertTrue(names.toString(), names.contains("Summer Sale"));
        assertTrue(names.toString(), names.contains("Happy Birthday"));
    }

    @Test
    public void backDuringTheSplashStartsNoScreen() throws Exception {
        com.elrebex.base.util.PreferenceUtil.putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false);
        com.elrebex.base.util.PreferenceUtil.putBoolean("PREF_NEED_SPLASH_GUIDE", false);
        org.robolectric.android.controller.ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // the user leaves before the splash's second is up
        splash.get().onBackPressed();
        // Teardown comes before idling, so the test passes only if nothing the splash left queued
        // starts an activity afterwards.
        splash.pause().stop().destroy();
        AppRun.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static int markColour(View mark) {
        // getCurrent picks the state-list child matching the view's selected state; the cast
        // assumes that child is a GradientDrawable.
        return ((GradientDrawable) mark.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void laterRunsGoStraightToTheMainScreen() throws Exception {
        com.elrebex.base.util.PreferenceUtil.putBoolean("PREF_NEED_USER_AGREEMENT_POPUPWINDOW", false);
        com.elrebex.base.util.PreferenceUtil.putBoolean("PREF_NEED_SPLASH_GUIDE", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.idle();
        // Null if nothing was started, which fails here with a NullPointerException rather than an
        // assertion.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivityForZuotu.class.getName(), next.getComponent().getClassName());
    }
}
