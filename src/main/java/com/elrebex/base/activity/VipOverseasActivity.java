/*
 * Shows the overseas VIP page by hosting one full-screen VipOverseasFragment under a white status
 * bar. The launch source from the intent decides, on close, whether a follow-up event is
 * broadcast; a missing or empty source becomes "unknown". The fragment's auto-scroll is restarted
 * on every resume. The page closes on the fragment's dismiss click or when activity event 14
 * arrives.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.fragment.VipOverseasFragment;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.user.UserCache;

public class VipOverseasActivity extends BaseFragmentActivity implements VipOverseasFragment.OnVipOverseasListener
{
    private VipOverseasFragment vipFragment;

    private String mLaunchSource;

    public static void launchActivity(Context context, String launchSource)
    {
        // Delegates with page index 0.
        launchActivity(context, 0, launchSource);
    }

    public static void launchActivity(Context context, int pageIndex, String launchSource)
    {
        Intent intent = new Intent(context, VipOverseasActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", pageIndex);
        intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_overseas);

        vipFragment = new VipOverseasFragment();
        vipFragment.setOnVipPersonalDetailListener(this);
        vipFragment.setIsFullScreen(true);
        addAndShowFragment(R.id.flayout_container, vipFragment);

        if (getIntent() != null)
        {
            mLaunchSource = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");
        }
        // Defaulting here means the source comparisons in onDestroy never see null or an empty
        // string.
        if (TextUtils.isEmpty(mLaunchSource))
        {
            mLaunchSource = "unknown";
        }
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        return Color.parseColor("#ffffff");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (vipFragment != null)
        {
            vipFragment.startAutoScroll();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // For non-VIP users only. When the discount window can be shown separately, event 19 is
        // sent unless the source is the main-page check or the unlock pop. Otherwise, event 20 is
        // sent only when isOverseasVersion is false. VIP users trigger neither event.
        if (!UserCache.getInstance().isVip())
        {
            if (VipPromotionManager.getInstance().canShowDiscountWindowSeparately())
            {
                if (!TextUtils.equals(mLaunchSource, "vippage_main_page_check") && !TextUtils.equals(mLaunchSource, "vippage_unlock_pop"))
                {
                    // 关闭后弹出折扣会员弹窗
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 19);
                }
            }
            else
            {
                if (!BaseApplication.getDefaultApplication().isOverseasVersion())
                {
                    // 关闭后弹出Vip弹窗
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 20);
                }
            }
        }
    }

    @Override
    public void onVipPersonalPriceSelected(VipComboContent vipComboContent)
    {
    }

    @Override
    public void onDismissClick()
    {
        finish();
    }

    @Override
    public void onActivityEventReceive(int event, Intent intent)
    {
        if (14 == event)
        {
            finish();
        }
    }
}
