/*
 * Provides a DialogFragment base whose onCreateView configures the dialog window from overridable
 * size, gravity and animation hooks, clears its background and inflates the subclass layout into
 * mContentView. onViewCreated then hands that view to initView, and onDismiss forwards the
 * dismissal to an optional listener after the framework's handling. showAllowingStateLoss sets the
 * framework's private shown flags by reflection and adds the fragment through a transaction
 * committed with state loss allowed.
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

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * 弹窗基类 参考 DialogFragment()
 */

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Holds the view inflated in onCreateView; it stays null until then.
     */
    protected View mContentView = null;
    //存储dialog中取消监听
    private BaseDialogFragment.OnDismissDialogFragmentListener mDismissListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the dialog created before onCreateView; the hooks below decide size, gravity and
        // window animation, defaulting to full width, wrap-content height and centre.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        // 此处可以设置dialog显示的位置
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = getDialogWidth();//宽度全屏
        params.height = getDialogHeight();//自适应高度
        params.gravity = getDialogGravity();
        params.windowAnimations = styleResID();
        window.setAttributes(params);

        // A transparent ColorDrawable replaces the theme's window background, so only the inflated
        // layout draws.
        window.setBackgroundDrawable(new ColorDrawable());
        // Inflated with the container for layout params but not attached, because the fragment
        // attaches the returned view itself.
        mContentView = inflater.inflate(layoutResID(), container, false);
        return mContentView;
    }

    /**
     * 监听dialog是否消失
     *
     * @param dialog
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is called after the framework has handled the dismissal and receives this
        // fragment instance.
        if (mDismissListener != null) {
            mDismissListener.onDismissDialogFragment(BaseDialogFragment.this);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initView(view, savedInstanceState);
    }


    /**
     * 设置布局id
     */
    @LayoutRes
    public abstract int layoutResID();

    @StyleRes
    public abstract int styleResID();

    public abstract void initView(@NonNull View view, @Nullable Bundle savedInstanceState);

    public int getDialogWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    public int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    public int getDialogGravity() {
        return Gravity.CENTER;
    }


    /**
     * 设置监听
     *
     * @param listener
     */
    public void setOnDismissListener(BaseDialogFragment.OnDismissDialogFragmentListener listener) {
        mDismissListener = listener;
    }

    /**
     * dialog取消监听器
     */
    public interface OnDismissDialogFragmentListener {
        void onDismissDialogFragment(BaseDialogFragment instance);
    }


    /**
     * 以允许状态丢失的方式提交事务来显示弹窗
     *
     * @param manager FragmentManager
     * @param tag
     */
    public void showAllowingStateLoss(@NonNull FragmentManager manager, @Nullable String tag) {
        // 反射相关代码
        try {
            Constructor constructor = DialogFragment.class.getConstructor();
            constructor.newInstance();

            // Sets the private fields that the framework's own show sets, so a later dismiss
            // treats this fragment as shown; any reflection failure is printed and the transaction
            // below still runs.
            Field dismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            dismissedField.setAccessible(true);
            dismissedField.set(this, false);
            Field shownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            shownByMeField.setAccessible(true);
            shownByMeField.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Skips the transaction when the fragment is already added, so a repeated call does not
        // add it twice; allowing state loss lets the commit go through after the host has saved
        // its state.
        if (!isAdded()) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * The activity the dialog is attached to, or null when it is not.
     */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
