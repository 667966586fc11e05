/*
 * Base for the app's dialogs. It strips the title and sizes the window at construction, builds the
 * views in a fixed order on first creation, and fades the host activity while the dialog is shown.
 * Subclasses supply a layout, find their views in initView and fill them in initData. show fades
 * the host window from 1 to bgAlpha over 250 ms and dismiss fades it back; hasDim makes sure only
 * a dimmed show is undone, and noneDimShow leaves the host untouched.
 */
package com.elrebex.design.ui.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {
    // 背景透明度
    private float bgAlpha = 0.6f;
    private boolean hasDim = false;

    public BaseDialog(Context context) {
        super(context);
        init();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content must be set before initView so that findViewById finds the layout's views;
        // initData runs last so it can use them.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /**
     * Runs from every constructor, so the title feature is requested before onCreate sets content,
     * as the window API requires.
     */
    private void init()
    {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setPadding(0, 0, 0, 0);
        // Subclass hook called during construction, before subclass fields are initialised. A
        // non-null result replaces the window attributes outright; null keeps the centred
        // wrap-content defaults.
        WindowManager.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            window.setAttributes(layoutParams);
        }else {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }

    protected WindowManager.LayoutParams getLayoutParams(){
        return null;
    }

    @Override
    public void show() {
        super.show();
        dimWindow();
    }

    /**
     * hasDim stays false here, so a later dismiss leaves the host window alone.
     */
    public void noneDimShow(){
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // hasDim is cleared when the host is faded back, so only a dismiss after a dimmed show
        // fades the host back.
        if (hasDim) {
            hasDim = false;
            restoreWindow();
        }
    }

    protected void dimWindow() {
        hasDim = true;
        // Host alpha goes from 1 to 0.6 in 250 ms, reaching 0.8 halfway under the default easing.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1f, bgAlpha);
        alphaAnimator.setDuration(250);
        alphaAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            setWindowAlpha(value);
        });
        alphaAnimator.start();
    }

    protected void setWindowAlpha(float alpha){
        // Only an Activity context has a host window to fade; for any other context this step does
        // nothing.
        if (!(getContext() instanceof Activity)) {
            return;
        }
        WindowManager.LayoutParams lp = ((Activity)getContext()).getWindow().getAttributes();
        lp.alpha = alpha;
        // The same value goes to both the host's alpha and its dimAmount, and the dialog's own
        // window gets FLAG_DIM_BEHIND on every step.
        lp.dimAmount = alpha;
        ((Activity)getContext()).getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    protected void restoreWindow() {
        // Mirror of dimWindow, ending at 1 so the host is fully opaque again.
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(bgAlpha, 1f);
        alphaAnimator.setDuration(250);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (float) animator.getAnimatedValue();
                setWindowAlpha(value);
            }
        });
        alphaAnimator.start();
    }
}
