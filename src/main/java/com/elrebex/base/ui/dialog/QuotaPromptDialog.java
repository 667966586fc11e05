/*
 * Shows a prompt for when the quota has run out, with links to the VIP screen and the invite-code
 * screen. It plugs into BaseDialogFragment through the width, layout and style hooks and through
 * initView. initView fills in the description set before showing and registers the dialog for
 * broadcast events. While it is registered, a matching event that finds the user is now VIP closes
 * the dialog; onDismiss unregisters it.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.activity.InviteCodeActivity;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;

/**
 * 条数不够时的对话框
 */
public class QuotaPromptDialog extends BaseDialogFragment implements View.OnClickListener, BroadcastReceiverManager.OnEventReceiveListener {
    private TextView mDescTxtView;
    private TextView mVipTxtView;
    private TextView mInviteTxtView;

    // 提示描述
    private String mPromptDesc;

    public static void showDialog(FragmentManager fragmentManager, String promptDesc) {
        if (null == fragmentManager) {
            return;
        }
        QuotaPromptDialog quotaPromptDialog = new QuotaPromptDialog();
        // The description must be set before the add so that initView finds it when the view is
        // built.
        quotaPromptDialog.setPromptDesc(promptDesc);
        quotaPromptDialog.showAllowingStateLoss(fragmentManager, "");
    }

    @Override
    public int getDialogWidth() {
        return ScreenUtil.dp2px(294);
    }

    @Override
    public void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mDescTxtView = view.findViewById(R.id.txt_quota_desc);
        mVipTxtView = view.findViewById(R.id.txt_vip);
        mInviteTxtView = view.findViewById(R.id.txt_invite);

        mVipTxtView.setOnClickListener(this);
        mInviteTxtView.setOnClickListener(this);
        view.findViewById(R.id.imgv_close).setOnClickListener(this);

        if (!TextUtils.isEmpty(mPromptDesc)) {
            mDescTxtView.setText(mPromptDesc);
        }
        // Registers on every view creation, and onDismiss removes it. Until then this dialog
        // receives the events handled in onEventReceive.
        BroadcastReceiverManager.getInstance().registerEventReceive(this);
    }

    @Override
    public int layoutResID() {
        return R.layout.dialog_quota_prompt;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Pairs with the registration in initView so the manager no longer holds this dialog after
        // it closes.
        BroadcastReceiverManager.getInstance().unregisterEventReceive(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The VIP and invite taps leave the dialog open; only the close icon, or a switch to VIP,
        // dismisses it.
        if (R.id.txt_vip == id) {
            // VIP界面
            StartUtil.startVipActivity(getLifecycleActivity(), "unknown");
        } else if (R.id.txt_invite == id) {
            // 邀请码界面
            if (!UserCache.getInstance().isUserLogin()) {
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_INVITE_CODE_ACTIVITY);
                LoginActivity.launchActivity(getLifecycleActivity());
            } else {
                startActivity(new Intent(getContext(), InviteCodeActivity.class));
            }
        } else if (R.id.imgv_close == id) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onEventReceive(int event, Intent intent) {
        // Only event codes 17 and 0 are considered, and even then the dialog closes only if
        // UserCache reports VIP.
        if ((17 == event || 0 == event) && UserCache.getInstance().isVip()) {
            // 检测到变为VIP，关闭dialog
            dismissAllowingStateLoss();
        }
    }

    public void setPromptDesc(String promptDesc) {
        mPromptDesc = promptDesc;
    }

    @Override
    public int styleResID() {
        return R.style.BottomDialogStyle;
    }
}
