/*
 * Base for popups that dim the host activity while they are shown. show and showCenter place the
 * window at the bottom or the centre of the parent and fade the activity window from full opacity
 * to bgAlpha. dismiss fades it back, but only if a dim was started since the last dismiss.
 * Subclasses supply their content in initView, which the constructor calls before it sets the
 * bottom-sheet animation style.
 */
package com.elrebex.design.ui.popupWindow;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.elrebex.design.R;

public abstract class BaseBottomPopupWindow extends PopupWindow {
    protected Context mContext;
    /**
     * Target opacity of the dimmed activity window, 0.6 by default; it is the end of the dim
     * animation and the start of the restore.
     */
    private float bgAlpha = 0.6f;
    private boolean hasChangeAlpha = false;


    public BaseBottomPopupWindow(Context context) {
        super(context);
        this.mContext = context;
        // Runs before any subclass constructor body, so subclass fields still hold their default
        // values during this call.
        initView();
        setAnimationStyle(R.style.BottomDialogStyle);
    }

    /**
     * 背景变暗
     */
    protected void dimWindow() {
        // Reset to false on dismiss, so only the dismiss after a dimmed show animates the
        // restore.
        hasChangeAlpha = true;
        // Animates from 1.0 to bgAlpha over 250 ms; with the default 0.6, the host window goes
        // from fully opaque to 60%.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, bgAlpha);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                float alpha = (float) animator.getAnimatedValue();
                setWindowAlpha(alpha);
            }
        });
        valueAnimator.start();
    }


    /**
     * 恢复背景（消失时恢复背景）
     */
    protected void restoreWindow() {
        // Mirror of dimWindow, from bgAlpha back to 1.0 over 250 ms. It reads bgAlpha at this
        // point, so calling setBgAlpha while the popup is shown changes where the restore starts.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(bgAlpha, 1f);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animator) {
                float alpha = (float) animator.getAnimatedValue();
                setWindowAlpha(alpha);
            }
        });
        valueAnimator.start();
    }

    /**
     * 设置变暗的透明度
     */
    public void setBgAlpha(float alpha) {
        bgAlpha = alpha;
    }

    /**
     * 初始化布局
     */
    protected abstract void initView();

    /**
     * 设置背景透明度
     */
    protected void setWindowAlpha(float alpha) {
        // Only an Activity context has a window to change, so any other context makes this a
        // no-op. Alpha and dimAmount both receive the same value.
        if (mContext instanceof Activity) {
            android.view.WindowManager.LayoutParams lp = ((Activity) mContext).getWindow().getAttributes();
            lp.alpha = alpha;
            lp.dimAmount = alpha;
            ((Activity) mContext).getWindow().setAttributes(lp);
            ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * 弹出窗口，并背景变暗
     */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        dimWindow();
    }

    /**
     * 弹出居中显示窗口，并背景变暗
     */
    public void showCenter(View parent) {
        showAtLocation(parent, Gravity.CENTER, 0, 0);
        dimWindow();
    }

    /**
     * 弹出窗口但是背景不变暗
     */
    public void showNotAnimation(View parent) {
        // Centred like showCenter but without dimWindow, so the next dismiss skips restoreWindow.
        showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    @Override
    public void dismiss() {
        // The popup closes first, and the restore animation then plays on the activity window
        // after the popup is gone.
        super.dismiss();
        if (hasChangeAlpha) {
            hasChangeAlpha = false;
            restoreWindow();
        }
    }
}
