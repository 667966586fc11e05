/*
 * Bottom-anchored dialog fragment, narrower than the screen, for the overseas membership offer;
 * its content is a child VipOverseasFragment placed in the layout's container. The dialog acts as
 * the child's listener: the child's dismiss request closes it and the child's price selection is
 * ignored. Click handling covers a Google Play purchase of the yearly subscription, restoring
 * earlier purchases behind a loading dialog, the terms and privacy pages, and cancel. onResume
 * shows the child's close button again and restarts its auto-scroll. setParentActivity must be
 * called before showing or paying.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.fragment.VipOverseasFragment;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.UrlUtil;

import java.lang.reflect.Field;

public class VipExpendOverseasDialog extends DialogFragment implements View.OnClickListener, VipOverseasFragment.OnVipOverseasListener
{
    private FragmentActivity mActivity;
    private VipOverseasFragment vipFragment;
    private View mContentView;

    public void setParentActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Window window = getDialog().getWindow();
        //去掉Dialog默认的padding
        window.getDecorView().setPadding(0, 0, 0, 0);
        //设置Dialog的宽高
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is 50 dp narrower than the screen and 100 dp shorter than the area below the
        // status bar.
        lp.width = ScreenUtil.getRawScreenWidth(getContext())-ScreenUtil.dp2px(50);
        lp.height = ScreenUtil.getRawScreenHeight(getContext()) - ScreenUtil.getStatusBarHeight(getContext())-ScreenUtil.dp2px(100);

        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        //设置Dialog的背景为null防止四个直角有白色
        window.setBackgroundDrawable(new ColorDrawable());

        mContentView = inflater.inflate(R.layout.dialog_vip_expend_overseas, container, false);



        // Built on every view creation and put in the container through the child fragment
        // manager, replacing whatever the container held, under the tag Sub.
        vipFragment=new VipOverseasFragment();
        vipFragment.setOnVipPersonalDetailListener(this);
        vipFragment.setIsFullScreen(false);
         getChildFragmentManager().beginTransaction().replace(R.id.flayout_container, vipFragment, "Sub").commit();
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.btn_continue) {
            onPayClick();
        } else if (id == R.id.txt_terms_of_use) {
            //进入用户协议界面
            WebViewActivity.launchActivity(getContext(), getString(R.string.user_agreement), UrlUtil.getUserAgreeUrl());
        } else if (id == R.id.txt_privary_policy) {
            //进入隐私条款界面
            WebViewActivity.launchActivity(getContext(), getString(R.string.privacy_policy), UrlUtil.getPrivacyPolicyUrl());
        } else if (id == R.id.txt_restore) {
            //恢复google购买
            ProgressUtils.showLoadingDialog(getContext(),"Restoring", 1);
            // The loading dialog is closed only from the restore callback.
            BaseApplication.getDefaultApplication().restoreGooglePay(() -> ProgressUtils.dismissLoadingDialog());
        } else if (id == R.id.txt_cancel) {
            onCancelClick();
        }
    }

  @Override
    public void onVipPersonalPriceSelected(VipComboContent vipPersonalContent)
    {

    }

    public void onCancelClick() {
        dismissAllowingStateLoss();
    }

    public void onPayClick() {
        // Starts the purchase of the fixed yearly subscription product, then closes the dialog at
        // once without waiting for the result.
        BaseApplication.getDefaultApplication().doGooglePay(mActivity,VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID,null);
        dismissAllowingStateLoss();
    }
    @Override
    public void onDismissClick()
    {
        // The child's dismiss request closes the whole dialog.
        dismissAllowingStateLoss();
    }

    /**
     * 绕过不能show的问题
     */
    public void showAllowingStateLoss(@Nullable String tag)
    {
        try
        {
            Field dismissed = DialogFragment.class
                    .getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shownByMe = DialogFragment.class
                    .getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Needs mActivity; the commit allows state loss, so it does not throw after the activity
        // has saved its state.
        FragmentManager fm = mActivity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The child exists only once onCreateView has run.
        if(vipFragment!=null){
            vipFragment.showDismissBtn();
            vipFragment.startAutoScroll();
        }
    }
}
