/*
 * Base for popups that inflate their own content in a subclass hook and can dim the host Activity
 * window while shown. The constructor calls the abstract initView first, then sets the bottom
 * slide animation unless showAnimation is overridden to false, and finally makes the content view
 * clickable, so initView must have set a content view by then. The show and showCenter methods
 * display the popup and then dim the window, and dismiss restores full brightness before closing.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elrebex.base.R;

public abstract class BaseBottomPopupWindow extends PopupWindow {
    protected Context mContext;
    /**
     * Dim level passed to setWindowAlpha when the popup is shown; subclasses may change it from
     * initView through setBgAlpha.
     */
    private float bgAlpha = 0.6f;
    /**
     * Set only by dimWindow, so dismiss restores brightness only after a dim actually happened; it
     * is never reset to false.
     */
    private boolean hasChangeAlpha = false;

    public BaseBottomPopupWindow(Context context) {
        super(context);
        mContext = context;
        // initView runs inside the superclass constructor, before any subclass field initializers,
        // so a subclass field with an explicit initializer would overwrite a value assigned in
        // initView.
        initView();
        if (showAnimation()) {
            setAnimationStyle(R.style.BottomDialogStyle);
        }
        getContentView().setClickable(true);
    }

    protected void dimWindow() {
        hasChangeAlpha = true;
        setWindowAlpha(bgAlpha);
    }

    @Override
    public void dismiss() {
        if (hasChangeAlpha) {
            restoreWindow();
        }
        // Brightness has already been restored above, but the real dismiss is skipped when the
        // Activity is finishing or destroyed.
        if (mContext instanceof Activity) {
            Activity activity = (Activity)(mContext);
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
        }
        super.dismiss();
    }


    protected abstract void initView();

    protected boolean showAnimation() {
        return true;
    }


    protected void restoreWindow() {
        setWindowAlpha(1);
    }

    public void setBgAlpha(float bgAlpha) {
        this.bgAlpha = bgAlpha;
    }

    /**
     * The same value goes to both the window alpha and the dim amount, so 0.6 makes the Activity
     * 60% opaque and dims by 0.6; a non-Activity context is left unchanged.
     */
    protected void setWindowAlpha(float alpha) {
        if (mContext instanceof Activity) {
            WindowManager.LayoutParams layoutParams = (((Activity) mContext)).getWindow().getAttributes();
            layoutParams.alpha = alpha;
            layoutParams.dimAmount = alpha;
            (((Activity) mContext)).getWindow().setAttributes(layoutParams);
            (((Activity) mContext)).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }


    /**
     * The window is dimmed only if showAtLocation did not throw; a failure is printed and the
     * popup stays hidden.
     */
    public void show(View parent) {
        try {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            dimWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showCenter(View parent) {
        try {
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
            dimWindow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows centred without calling dimWindow, so hasChangeAlpha stays false and dismiss leaves
     * the window alpha alone.
     */
    public void showNotAnimation(View parent) {
        try {
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
