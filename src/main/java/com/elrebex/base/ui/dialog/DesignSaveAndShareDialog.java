/*
 * Bottom-anchored dialog that hosts a DesignSaveAndShareView and hands it the design plus the save
 * and share-team flags. showDialog stores those values through the setters on a new instance
 * before showing it. onCreateView styles the window and finds the custom view, and onViewCreated
 * pushes the stored values into it together with the host activity. The values live only in
 * fields, so an instance the system recreates comes back with both flags true and no design
 * content.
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

import com.elrebex.base.R;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.ui.DesignSaveAndShareView;

public class DesignSaveAndShareDialog extends DialogFragment {
    private View mContentView;
    private DesignSaveAndShareView mSaveAndShareView;
    /**
     * May be null; then the view is left without design content.
     */
    private DesignContent mDesignContent;
    /**
     * Both flags stay true unless a setter changes them before the view is created.
     */
    private boolean mSupportSave = true;
    private boolean mSupportShareTeam = true;

    /**
     * The setters must run before show because the values are only read in onViewCreated. show
     * commits normally, so this must be called before the host saves its state.
     */
    public static void showDialog(FragmentManager fragmentManager, DesignContent designContent, boolean supportSave, boolean supportShareTeam) {
        if(fragmentManager == null) {
            return;
        }

        DesignSaveAndShareDialog saveAndShareDialog = new DesignSaveAndShareDialog();
        saveAndShareDialog.setDesignContent(designContent);
        saveAndShareDialog.setSupportSave(supportSave);
        saveAndShareDialog.setSupportShareTeam(supportShareTeam);
        saveAndShareDialog.show(fragmentManager, "");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same window setup as the other bottom dialogs: no decor padding, full width, content
        // height, bottom gravity and a blank background.
        Window window = getDialog().getWindow();
        //去除内边距
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(layoutParams);
        //设置背景背景色,否则会有默认背景色
        window.setBackgroundDrawable(new ColorDrawable());

        mContentView = inflater.inflate(R.layout.dialog_design_save_and_share, container, false);
        // Null if the layout has no view with this id, which onViewCreated guards against.
        mSaveAndShareView = mContentView.findViewById(R.id.customv_save_and_design);
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Values are copied once here; setter calls made after this point do not reach the view.
        if(null != mSaveAndShareView) {
            mSaveAndShareView.setParentActivity(getActivity());
            mSaveAndShareView.setSupportSave(mSupportSave);
            mSaveAndShareView.setSupportShareTeam(mSupportShareTeam);
            if(null != mDesignContent) {
                mSaveAndShareView.setDesignContent(mDesignContent);
            }
        }
    }

    public void setDesignContent(DesignContent designContent) {
        mDesignContent = designContent;
    }

    public void setSupportSave(boolean supportSave) {
        mSupportSave = supportSave;
    }

    public void setSupportShareTeam(boolean supportShareTeam) {
        this.mSupportShareTeam = supportShareTeam;
    }
}
