/*
 * Offers two ways to save an AI image from a sheet at the bottom of the screen: the HD option
 * opens the VIP screen, and the standard option calls the caller's listener and then closes. The
 * dialog cannot be cancelled by back press or outside touch, so the standard option is the only
 * path shown that closes it.
 */
package com.elrebex.base.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.util.StartUtil;

public class AISavePromptDialog extends BaseDialogFragment implements View.OnClickListener {
    private ConstraintLayout mHDSaveLayout;
    private ConstraintLayout mSDSaveLayout;
    private OnAISavePromptListener mListener;

    public interface OnAISavePromptListener {
        void onSaveAIImageClick();
    }

    /**
     * A null listener is skipped, so choosing the standard option then just closes the dialog.
     */
    public static void showDialog(FragmentManager fragmentManager, OnAISavePromptListener listener) {
        if (fragmentManager == null) {
            return;
        }

        AISavePromptDialog dialog = new AISavePromptDialog();
        if (listener != null) {
            dialog.setOnAISavePromptListener(listener);
        }
        dialog.showAllowingStateLoss(fragmentManager, "");
    }

    @Override
    public void initView(@NonNull View parentView, @Nullable Bundle savedInstanceState) {
        // Blocks dismissal by back press and outside touch.
        setCancelable(false);
        mHDSaveLayout = (ConstraintLayout) parentView.findViewById(R.id.clayout_hd_save);
        mSDSaveLayout = (ConstraintLayout) parentView.findViewById(R.id.clayout_sd_save);
        mHDSaveLayout.setOnClickListener(this);
        mSDSaveLayout.setOnClickListener(this);
    }

    @Override
    public int layoutResID() {
        return R.layout.dialog_ai_save_prompt;
    }

    @Override
    public int styleResID() {
        return R.style.BottomDialogStyle;
    }

    @Override
    public int getDialogGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (R.id.clayout_hd_save == id) {
            // The dialog stays open, so the user comes back to the same choice after the VIP
            // screen.
            StartUtil.startVipActivity(getContext(), "");
        } else if (R.id.clayout_sd_save == id) {
            if (mListener != null) {
                mListener.onSaveAIImageClick();
            }
            // The listener runs before the dialog is dismissed.
            dismissAllowingStateLoss();
        }
    }

    public void setOnAISavePromptListener(OnAISavePromptListener listener) {
        mListener = listener;
    }
}
