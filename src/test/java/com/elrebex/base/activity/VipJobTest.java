/*
 * Covers the VIP screens against a server that JobSupport sets up. One test taps invite in the
 * invite dialog and closes it at once. Another chooses a plan, then tries both payment methods in
 * turn without any payment completing, and then buys the same plan from the VIP popup. Server-side
 * effects are read back from JobSupport's log, the API and UserCache. Screen effects are read
 * through Robolectric shadows of started activities, toasts and shown dialogs.
 */
package com.elrebex.base.activity;

import static com.elrebex.design.AppRun.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.ui.dialog.VipDialog;
import com.elrebex.base.ui.dialog.VipInviteDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.design.AppRun;
import com.rentarex.poster.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipJobTest {
    private final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();

    /** Invite tapped, then the dialog closed before the server answers: the code is kept for the next tap and no failure is shown. */
    @Test
    public void inviteClosedBeforeTheAnswerKeepsTheCode() throws Exception {
        JobSupport.useStubServer();
        AppRun.login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VipInviteDialog.showDialog(host.getSupportFragmentManager());
        AppRun.idle();
        View invite = AppRun.shown(host.getSupportFragmentManager(), VipInviteDialog.class).getView();
        // Close is tapped straight after invite, before any idle, so the request is still pending
        // when the dialog goes.
        invite.findViewById(R.id.txt_invite).performClick();
        invite.findViewById(R.id.imgv_close).performClick();
        // An empty string is the default, so a non-empty value means the per-user preference was
        // written after the dialog closed.
        idleUntil("the invite code", 10, () -> !PreferenceUtil.getStringByUser("PREF_KEY_INVITE_CODE", "").isEmpty());
        // One more idle lets any late failure toast appear before the check below.
        AppRun.idle();
        assertFalse("getInviteCode failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void choosePlanAndPayStaysUnpaid() throws Exception {
        JobSupport.useStubServer();
        AppRun.login();
        StartUtil.startVipActivity(app, "mine_page");
        Intent vipIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), vipIntent.getComponent().getClassName());
        VipActivity vip = Robolectric.buildActivity(VipActivity.class, vipIntent).setup().get();
        // This waits until the list exists and has laid out a holder at position 1, so the click
        // below has a view to hit.
        idleUntil("plans", 10, () -> vip.findViewById(R.id.recyv_vip_price) != null
                && ((RecyclerView) vip.findViewById(R.id.recyv_vip_price)).findViewHolderForAdapterPosition(1) != null);
        RecyclerView plans = vip.findViewById(R.id.recyv_vip_price);
        assertEquals(3, plans.getAdapter().getItemCount());
        plans.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Picking the plan at position 1 of 3 must show its price, ¥98.00, in the summary.
        assertEquals("¥98.00", ((TextView) vip.findViewById(R.id.txt_vip_price)).getText().toString());
        vip.findViewById(R.id.txt_commit_order).performClick();
        Intent payIntent = shadowOf(vip).getNextStartedActivity();
        assertEquals(PaymentMethodActivity.class.getName(), payIntent.getComponent().getClassName());
        PaymentMethodActivity pay = Robolectric.buildActivity(PaymentMethodActivity.class, payIntent).setup().get();

        // WeChat is chosen first: the order is made; WeChat is not on this machine, so nothing is paid
        pay.findViewById(R.id.tv_pay).performClick();
        // The (?s) flag lets .* cross the newlines between log entries.
        idleUntil("WeChat order", 10, () -> JobSupport.log().matches("(?s).*wechat order \\d+ for product 4024594574704704: unpaid.*"));
        // WeChat answers in <app package>.wxapi.WXPayEntryActivity
        Intent wxAnswer = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXPayEntryActivity");
        // The intent names a class under the app's own package. targetActivity is set on an
        // activity-alias, so this shows the manifest maps that name onto WXPayEntryActivity in its
        // other package.
        assertEquals(WXPayEntryActivity.class.getName(), app.getPackageManager().resolveActivity(wxAnswer, 0).activityInfo.targetActivity);
        // Alipay's stand-in answers unpaid
        pay.findViewById(R.id.tv_ali_pay).performClick();
        pay.findViewById(R.id.tv_pay).performClick();
        // The latest toast must equal this exact text once the second method's answer arrives.
        idleUntil("Alipay answer", 10, () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(JobSupport.log().matches("(?s).*alipay order \\d+ for product 4024594574704704: unpaid.*"));
        assertFalse(pay.isFinishing());
        // The server's user info and the local UserCache must both still show no VIP after the two
        // unpaid orders.
        assertEquals(0, Api.getInstance().getApiService().getUserInfo().execute().body().getResult().getIsVip());
        assertFalse(UserCache.getInstance().isVip());

        // The VIP popup sells the same yearly plan: its Pay opens the payment for it
        StartUtil.startPersonalVipDialog(vip, "", "");
        AppRun.idle();
        View popup = AppRun.shown(vip.getSupportFragmentManager(), VipDialog.class).getView();
        // The popup loads its plan on its own, so this waits for the 98.00 price before paying.
        idleUntil("the popup's plan", 10, () -> ((TextView) popup.findViewById(R.id.txt_pay)).getText().toString().contains("98.00"));
        popup.findViewById(R.id.btn_pay).performClick();
        idleUntil("the popup's payment", 10, () -> shadowOf(vip).peekNextStartedActivityForResult() != null);
        // The popup starts its payment for a result, and the product id must match the one the
        // order log lines named.
        assertEquals(4024594574704704L, shadowOf(vip).getNextStartedActivityForResult().intent.getLongExtra("productId", 0));
    }
}
