/*
 * Shows a full-screen, bottom-anchored dialog offering the overseas yearly VIP subscription, with
 * actions to pay, view more plans, read the terms or privacy policy, restore purchases or cancel.
 * The isBack flag decides what dismissal does: cancel and mask taps keep it true, so onDismiss may
 * broadcast a follow-up discount or invite window for non-VIP users, while pay and more clear it
 * first, so no follow-up is requested. setParentActivity must be called before
 * showAllowingStateLoss, pay or more, because all three use mActivity. The cancel button is made
 * visible 300 ms after the view is built and is hidden again before any delayed action runs.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.UrlUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

public class VipOverseasDialog extends DialogFragment implements View.OnClickListener
{
    /**
     * Stays null until setParentActivity is called; it supplies the fragment manager, the pay flow
     * and the VIP screen launch.
     */
    private FragmentActivity mActivity;
    private View mContentView;
    private ImageView dismissBtn;

    // 关闭时是否需要发送优惠提示事件
    private boolean isBack = true;

    /**
     * Resets isBack to true so onDismiss goes on to decide whether a follow-up window should be
     * requested.
     */
    public void onCancelClick()
    {
        isBack = true;

        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.txt_pay == id)
        {
            // Hides the cancel button, then runs the pay step 100 ms later on the main thread.
            dismissBtn.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    onPayClick();
                }
            }, 100);

        }
        else if (R.id.txt_more == id)
        {
            dismissBtn.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    onMoreClick();
                }
            }, 100);
        }
        else if (R.id.txt_terms_of_use == id)
        {
            WebViewActivity.launchActivity(getContext(), getString(R.string.user_agreement), UrlUtil.getUserAgreeUrl());
        }
        else if (R.id.txt_privary_policy == id)
        {
            WebViewActivity.launchActivity(getContext(), getString(R.string.privacy_policy), UrlUtil.getPrivacyPolicyUrl());
        }
        else if (R.id.txt_restore == id)
        {
            // The loading dialog stays up until the restore callback dismisses it.
            ProgressUtils.showLoadingDialog(getContext(), "Restoring", 1);
            BaseApplication.getDefaultApplication().restoreGooglePay(() -> ProgressUtils.dismissLoadingDialog());
        }
        else if (R.id.txt_cancel == id || R.id.maskView == id)
        {
            dismissBtn.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    onCancelClick();
                }
            }, 100);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
// 设置view
        Window window = getDialog().getWindow();
        // The window is sized to full width and screen height, anchored at the bottom, and given
        // an empty ColorDrawable so that only the inflated layout draws.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = ScreenUtil.getScreenHeightPx(getContext());
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        mContentView = inflater.inflate(R.layout.dialog_vip_overseas, container, false);
        TextView productDescTextView = mContentView.findViewById(R.id.txt_product_desc);
        // The price text is substituted into the format resource to build the product description.
        productDescTextView.setText(String.format(getString(R.string.vip_overseas_yearly_free_end_format), "$36.99"));
        mContentView.findViewById(R.id.txt_pay).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_more).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_terms_of_use).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_privary_policy).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_restore).setOnClickListener(this);
        dismissBtn = mContentView.findViewById(R.id.txt_cancel);
        dismissBtn.setOnClickListener(this);
        mContentView.findViewById(R.id.maskView).setOnClickListener(this);
        // Reveals the cancel button 300 ms after the view is created.
        new Handler().postDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                dismissBtn.setVisibility(View.VISIBLE);
            }
        }, 300);
        // Reset on every view creation, so a re-shown instance defaults to requesting a follow-up
        // window.
        isBack = true;

        return mContentView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Example: for a non-VIP user when the discount window cannot be shown on its own, an
        // overseas build sends nothing, while any other build sends the invite-window event.
        if (this.isBack)
        {
            if (!UserCache.getInstance().isVip())
            {
                if (VipPromotionManager.getInstance().canShowDiscountWindowSeparately())
                {
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_CHECK_AND_SHOW_VIP_DISCOUNT_WINDOW);
                }
                else
                {
                    if (!BaseApplication.getDefaultApplication().isOverseasVersion())
                    {
                        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_SHOW_VIP_INVITE_WINDOW);
                    }
                }
            }
        }
    }

    /**
     * Clearing isBack before dismissing stops onDismiss from requesting a follow-up window.
     */
    public void onMoreClick()
    {
        StartUtil.startVipActivity(mActivity, 0, "");
        this.isBack = false;
        dismissAllowingStateLoss();
    }

    /**
     * The yearly subscription product is purchased through mActivity, and isBack is cleared before
     * dismissing so no discount or invite window follows.
     */
    public void onPayClick()
    {
        BaseApplication.getDefaultApplication().doGooglePay(mActivity, VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID, null);
        this.isBack = false;
        dismissAllowingStateLoss();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setParentActivity(FragmentActivity parentActivity)
    {
        mActivity = parentActivity;
    }

    /**
     * Reflection sets DialogFragment's private mDismissed flag to false and mShownByMe to true,
     * the state its own show method sets, and then the fragment is added with
     * commitAllowingStateLoss so the add can go ahead even after the activity has saved its state.
     * Any reflection exception is only printed, and the add still happens.
     */
    public void showAllowingStateLoss(@Nullable String tag)
    {
        try
        {
            Constructor<?> declaredConstructor = DialogFragment.class.getConstructor(new Class[0]);
            declaredConstructor.newInstance(new Object[0]);
            Field field = DialogFragment.class.getDeclaredField("mDismissed");
            field.setAccessible(true);
            field.set(this, false);
            field = DialogFragment.class.getDeclaredField("mShownByMe");
            field.setAccessible(true);
            field.set(this, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }
}
