/*
 * Presents a dialog whose VIP button opens the VIP screen and whose close icon dismisses it. It
 * also closes itself once the user becomes VIP. It registers with BroadcastReceiverManager when
 * its view is built and checks the cached VIP flag on each matching event.
 */
package com.elrebex.base.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;

/**
 * AI次数不足弹框
 */
public class AIQuotaPromptDialog extends BaseDialogFragment implements View.OnClickListener, BroadcastReceiverManager.OnEventReceiveListener {
    private TextView mVipTxtView;

    /**
     * Does nothing without a FragmentManager; every dialog shown this way uses the same empty tag.
     */
    public static void showDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }

        AIQuotaPromptDialog dialog = new AIQuotaPromptDialog();
        dialog.showAllowingStateLoss(fragmentManager, "");
    }

    @Override
    public void initView(@NonNull View parentView, @Nullable Bundle savedInstanceState) {
        mVipTxtView = (TextView) parentView.findViewById(R.id.txt_vip);
        mVipTxtView.setOnClickListener(this);
        parentView.findViewById(R.id.imgv_close).setOnClickListener(this);
        BroadcastReceiverManager.getInstance().registerEventReceive(this);
    }

    @Override
    public int getDialogWidth() {
        // Fixed width of 287 dp, converted to pixels for the current screen.
        return ScreenUtil.dp2px(287);
    }

    @Override
    public int layoutResID() {
        return R.layout.dialog_ai_quota_prompt;
    }

    @Override
    public int styleResID() {
        return R.style.BottomDialogStyle;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.txt_vip == id) {
            // The prompt closes right after the VIP screen is launched.
            StartUtil.startVipActivity(getContext(), "");
            dismissAllowingStateLoss();
        } else if (R.id.imgv_close == id) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onEventReceive(int eventCode, Intent intent) {
        // Only event codes 17 and 0 trigger a check, and the dialog closes only if the cached user
        // is now VIP; other events are ignored.
        if (eventCode == 17 || eventCode == 0) {
            if (UserCache.getInstance().isVip()) {
                dismissAllowingStateLoss();
            }
        }
    }
}
