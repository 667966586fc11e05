/*
 * Lets the user share a piece of AI text from a bottom sheet of share targets. onClick maps each
 * target button to an integer share type. That type, the stored text and the hosting activity are
 * handed to ShareManager. showDialog refuses to open without a FragmentManager or with empty text.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.manager.ShareManager;

/**
 * AI文案分享弹框
 */
public class AIWritingShareDialog extends BaseDialogFragment implements View.OnClickListener {
    private String mTextContent;

    /**
     * The text is stored on the instance before showing, so it is in place when a button is
     * clicked.
     */
    public static void showDialog(FragmentManager fragmentManager, String textContent) {
        if (fragmentManager == null || TextUtils.isEmpty(textContent)) {
            return;
        }

        AIWritingShareDialog dialog = new AIWritingShareDialog();
        dialog.setTextContent(textContent);
        dialog.showAllowingStateLoss(fragmentManager, "");
    }

    @Override
    public void initView(@NonNull View parentView, @Nullable Bundle savedInstanceState) {
        parentView.findViewById(R.id.llayout_facebook_share).setOnClickListener(this);
        parentView.findViewById(R.id.llayout_messenger_share).setOnClickListener(this);
        parentView.findViewById(R.id.llayout_instagram_share).setOnClickListener(this);
        parentView.findViewById(R.id.llayout_wechat_share).setOnClickListener(this);
        parentView.findViewById(R.id.llayout_moment_share).setOnClickListener(this);
        parentView.findViewById(R.id.llayout_qzone_share).setOnClickListener(this);
        parentView.findViewById(R.id.llayout_more_share).setOnClickListener(this);
    }

    @Override
    public int layoutResID() {
        return R.layout.dialog_ai_writing_share;
    }

    @Override
    public int styleResID() {
        return R.style.BottomDialogStyle;
    }

    @Override
    public int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Maps each target to the share type ShareManager expects, with the more button passing 100;
     * the dialog stays open after sharing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.llayout_facebook_share == id) {
            shareImpl(5);
        } else if (R.id.llayout_messenger_share == id) {
            shareImpl(7);
        } else if (R.id.llayout_instagram_share == id) {
            shareImpl(6);
        } else if (R.id.llayout_wechat_share == id) {
            shareImpl(0);
        } else if (R.id.llayout_moment_share == id) {
            shareImpl(1);
        } else if (R.id.llayout_qq_share == id) {
            shareImpl(2);
        } else if (R.id.llayout_qzone_share == id) {
            shareImpl(3);
        } else if (R.id.llayout_tiktok_share == id) {
            shareImpl(4);
        } else if (R.id.llayout_more_share == id) {
            shareImpl(100);
        }
    }

    public void setTextContent(String textContent) {
        mTextContent = textContent;
    }

    /**
     * Does nothing if the text was set to empty or null through setTextContent after creation.
     */
    private void shareImpl(int type) {
        if (TextUtils.isEmpty(mTextContent)) {
            return;
        }

        ShareManager.getInstance().shareText(getLifecycleActivity(), type, mTextContent);
    }
}
