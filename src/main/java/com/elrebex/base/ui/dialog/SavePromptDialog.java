/*
 * Bottom-anchored dialog fragment offering two save choices, high definition without a watermark
 * and standard definition with one, plus cancel. showDialog builds an instance, adds it through
 * showAllowingStateLoss and then attaches the listener. onCreateView styles the window and sends
 * the three text views' clicks to onClick, which dispatches by view id. Each save choice dismisses
 * first and then notifies the listener if one is set; cancel only dismisses.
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

import java.lang.reflect.Field;

public class SavePromptDialog extends DialogFragment implements View.OnClickListener{
    private View mContentView;
    private OnSavePromptListener mListener;

    /**
     * 显示对话框
     * @param fragmentManager
     * @param listener
     */
    public static void showDialog(FragmentManager fragmentManager, OnSavePromptListener listener) {
        // A null manager makes the call a no-op, so nothing is shown and no listener is stored.
        if(fragmentManager == null) {
            return;
        }

        SavePromptDialog savePromptDialog = new SavePromptDialog();
        savePromptDialog.showAllowingStateLoss(fragmentManager, "");
        // Setting the listener after the commit still works because the commit is scheduled rather
        // than run at once, and clicks can only arrive once the view has been created.
        savePromptDialog.setOnSavePromptListener(listener);
    }

    public void onCancelClick(){
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(R.id.txt_hd_vip_desc == id){
            onHDVipClick();
        }else if(R.id.txt_sd_desc == id) {
            onSDClick();
        } else if(R.id.txt_cancel == id) {
            onCancelClick();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();

        View decorView = window.getDecorView();
        // Zero decor padding together with MATCH_PARENT width lets the sheet reach both screen
        // edges.
        decorView.setPadding(0, 0, 0, 0);

        // 设置窗口属性
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(layoutParams);
        // An empty ColorDrawable is transparent, so it replaces the theme's window background and
        // only the inflated layout is drawn.
        window.setBackgroundDrawable(new ColorDrawable());

        mContentView = inflater.inflate(R.layout.dialog_save_prompt, container, false);

        mContentView.findViewById(R.id.txt_hd_vip_desc).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_sd_desc).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_cancel).setOnClickListener(this);

        return mContentView;
    }

    public void onHDVipClick(){
        // Dismissal happens before the callback, so the listener runs while the fragment is
        // already being removed and should not rely on this dialog's views.
        dismissAllowingStateLoss();
        if(null != mListener) {
            mListener.onSaveHDWithoutWatermark();
        }
    }

    public void onSDClick(){
        dismissAllowingStateLoss();
        if(null != mListener) {
            mListener.onSaveSDWithWatermark();
        }
    }

    public void setOnSavePromptListener(OnSavePromptListener listener) {
        mListener = listener;
    }

    /**
     * 允许状态丢失的方式显示对话框
     * @param manager
     * @param tag
     */
    public void showAllowingStateLoss(@NonNull FragmentManager manager, @Nullable String tag) {
        // Reflection sets the same two private flags that DialogFragment.show() sets, so the
        // fragment's own dismiss logic treats it as shown by itself. If either field cannot be
        // found, the exception is only printed and the dialog is still added.
        try {
            // 通过反射设置DialogFragment的mDismissed与mShownByMe字段
            DialogFragment dialogFragment = this;
            Field mDismissedFiled = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissedFiled.setAccessible(true);
            mDismissedFiled.set(dialogFragment, false);
            Field mShownByMeFiled = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeFiled.setAccessible(true);
            mShownByMeFiled.set(dialogFragment, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Unlike show(), a commit that allows state loss does not throw when the activity's state
        // has already been saved, but the add may then be lost if the activity is recreated.
        ft.commitAllowingStateLoss();
    }

    public interface OnSavePromptListener{
        void onSaveHDWithoutWatermark();
        void onSaveSDWithWatermark();
    }
}
