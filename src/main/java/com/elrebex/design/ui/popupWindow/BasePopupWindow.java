/*
 * Builds a popup whose content view comes from the subclass hook during construction, with an
 * optional enter animation. It dims the host Activity's window while shown. showAtBottom and
 * showAtCenter show the popup and then dim the window. dismiss restores full window alpha before
 * closing, and skips the real dismiss when the Activity is finishing or destroyed.
 */
package com.elrebex.design.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.elrebex.design.R;

/**
 * 弹出框的基类
 */
public abstract class BasePopupWindow extends PopupWindow {
    protected Context context;

    // 是否是调暗的
    private boolean dimmed = false;

    // 背景的透明度
    private float dimAlpha = 0.6f;

    public BasePopupWindow(Context context) {
        super(context);

        this.context = context;

        // Runs inside the base constructor, before any subclass constructor body, so fields a
        // subclass assigns in its own constructor are still unset here.
        initContentView();

        if (hasEnterAnimation()) {
            setAnimationStyle(R.style.popup_animation);
        }

        // initContentView must have set a content view by this point, because it is dereferenced
        // here.
        getContentView().setClickable(true);
    }

    /**
     * 是否有进入动画
     */
    protected boolean hasEnterAnimation() {
        return true;
    }

    /**
     * 子类实现
     */
    protected abstract void initContentView();

    @Override
    public void dismiss() {
        if (dimmed) {
            clearDimming();
        }
        // Dimming is restored first, but the popup itself is not dismissed once the host Activity
        // is finishing or destroyed.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        super.dismiss();
    }

    protected void applyDimming() {
        dimmed = true;
        setWindowAlpha(dimAlpha);
    }

    protected void clearDimming() {
        setWindowAlpha(1.0f);
    }

    public void setDimAlpha(float dimAlpha) {
        this.dimAlpha = dimAlpha;
    }

    protected void setWindowAlpha(float alpha) {
        // With a non-Activity context nothing changes, so the popup shows without dimming.
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            lp.alpha = alpha;
            // The same value drives both window alpha and dim amount; with the default 0.6 the
            // host window becomes 60% opaque and the dim behind uses 0.6.
            lp.dimAmount = alpha;
            ((Activity) context).getWindow().setAttributes(lp);
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    public void showAtBottom(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // Dimming is applied only after the popup has been placed.
        applyDimming();
    }

    public void showAtCenter(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        applyDimming();
    }
}
