/*
 * Shows a bottom-anchored prompt offering watermark removal. The remove button opens the VIP page
 * through StartUtil and dismisses, and the cancel button only dismisses. showDialog builds a fresh
 * instance and hands it to showAllowingStateLoss. That method sets DialogFragment's internal
 * mDismissed and mShownByMe flags by reflection, then adds the fragment with
 * commitAllowingStateLoss so it can appear even after the host has saved its state. onCreateView
 * styles the dialog window before inflating the layout and wiring both buttons to onClick.
 */
package com.elrebex.base.ui.dialog;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.R;
import com.elrebex.base.util.StartUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * 设计去除水印
 */
public class DesignRemoveWatermarkDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Root view inflated in onCreateView; it is only stored, not read again in this class.
     */
    private View mContentView;

    /**
     * A null manager makes this a silent no-op, and the fragment is always added under an empty
     * tag.
     */
    public static void showDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }

        DesignRemoveWatermarkDialog designRemoveWatermarkDialog = new DesignRemoveWatermarkDialog();
        designRemoveWatermarkDialog.showAllowingStateLoss(fragmentManager, "");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Only the two buttons wired in onCreateView send clicks here; any other id falls through
        // and does nothing.
        if(R.id.btn_remove_watermark == id) {
            StartUtil.startVipActivity(getContext(), "");
            // Dismissing right after starting the VIP page keeps the prompt from staying behind
            // it.
            dismiss();
        }else if(R.id.btn_cancel == id){
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getDialog() is already set here because DialogFragment creates its dialog before asking
        // for the view, so the window can be styled first.
        Window window = getDialog().getWindow();
        //去除内边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width, content height and bottom gravity give a sheet along the screen's lower
        // edge; setAttributes is what applies the edited copy.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(layoutParams);
        //设置背景背景色,否则会有默认背景色
        window.setBackgroundDrawable(new ColorDrawable());

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        mContentView = inflater.inflate(R.layout.view_design_remove_watermark, container, false);
        mContentView.findViewById(R.id.btn_remove_watermark).setOnClickListener(this);
        mContentView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 允许 状态丢失时，弹出对话框
     * @param manager
     * @param tag
     */
    public void showAllowingStateLoss(@NonNull FragmentManager manager, @Nullable String tag) {
        // Setting mDismissed false and mShownByMe true mirrors what DialogFragment.show does
        // before committing, so a later dismiss treats the dialog as shown by this fragment. Any
        // failure, such as a missing field, is only printed and the fragment is still added.
        try {
            Constructor constructor = DialogFragment.class.getConstructor();

            // 反射得到 DialogFragment源码中得到 mDismissed、mShownByMe的状态来改变状态。
            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedField.setAccessible(true);

            mDismissedField.set(this, false);

            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);

            mShownByMeField.set(this, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
        // onSaveInstanceState, at the cost that the add may be lost on restore.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
