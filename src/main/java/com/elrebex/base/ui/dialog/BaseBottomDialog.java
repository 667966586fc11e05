/*
 * Base for dialogs docked to the bottom of the screen at full width and content height, themed and
 * animated with BottomDialogStyle. Subclasses provide the layout id and the view and data setup,
 * and getLayoutParams supplies the window placement to BaseDialog.
 */
package com.elrebex.base.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;

public abstract class BaseBottomDialog extends BaseDialog {
    public BaseBottomDialog(@NonNull Context context) {
        super(context, R.style.BottomDialogStyle);
    }

    public BaseBottomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseBottomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected WindowManager.LayoutParams getLayoutParams() {
        Window window = getWindow();
        // Zero decor padding lets the content reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT.
        params.width = -1;
        params.height = -2;
        params.windowAnimations = R.style.BottomDialogStyle;
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    /**
     * Declared abstract again so that every bottom dialog must supply its layout, view setup and
     * data setup.
     */
    @Override
    protected abstract int getLayoutId();

    @Override
    protected abstract void initView();

    @Override
    protected abstract void initData();
}
