/*
 * Gives dialogs a shared setup: the constructors size and place the window, onCreate inflates the
 * subclass layout and then calls initView followed by initData, and show fades the host Activity
 * window from full alpha down to bgAlpha over 250 ms. The hasDim flag links show to dismiss, so
 * only a dialog that was dimmed fades the host back on dismiss; noneDimShow shows without touching
 * either.
 */
package com.elrebex.base.ui.dialog;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseDialog extends Dialog {

    /**
     * Target alpha and dim amount of the host window while dimmed; both animators run between 1
     * and this value.
     */
    private float bgAlpha = 0.6f;
    /**
     * Set by dimWindow and cleared by dismiss, so restoreWindow runs once per dimmed showing and
     * not after noneDimShow.
     */
    private boolean hasDim = false;


    public BaseDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    protected BaseDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    /**
     * Runs from every constructor, before any subclass field initializers, so an override of
     * getLayoutParams must not rely on its own instance fields.
     */
    private void init() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        // 此处可以设置dialog显示的位置
        final WindowManager.LayoutParams params = getLayoutParams();
        // A non-null result from getLayoutParams replaces the window attributes whole; otherwise
        // the existing attributes are changed to a wrap-content window centred on screen.
        if (params != null) {
            window.setAttributes(params);
        } else {
            final WindowManager.LayoutParams defaultParams = window.getAttributes();

            defaultParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            defaultParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            defaultParams.gravity = Gravity.CENTER;
            window.setAttributes(defaultParams);
        }

    }

    protected abstract int getLayoutId();


    protected WindowManager.LayoutParams getLayoutParams() {
        return null;
    }

    /**
     * Animates from 1 down to bgAlpha, e.g. 1 to 0.6 over 250 ms, passing each frame's value to
     * setWindowAlpha.
     */
    protected void dimWindow() {
        hasDim = true;
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, bgAlpha);
        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            setWindowAlpha(value);
        });
        valueAnimator.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (hasDim) {
            hasDim = false;
            restoreWindow();
        }

    }

    public void noneDimShow() {
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initData();
    }

    protected abstract void initView();

    protected abstract void initData();

    protected void restoreWindow() {
        final ValueAnimator valueAnimator = ValueAnimator.ofFloat(bgAlpha, 1);

        valueAnimator.setDuration(250);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setWindowAlpha(value);
            }
        });
        valueAnimator.start();
    }

    /**
     * Acts only when the dialog's context is an Activity; the same value sets both the host
     * window's alpha and dimAmount, and FLAG_DIM_BEHIND is added to this dialog's window on each
     * frame.
     */
    protected void setWindowAlpha(float alpha) {
        if (getContext() instanceof Activity) {
            WindowManager.LayoutParams params = ((Activity) getContext()).getWindow().getAttributes();
            params.alpha = alpha;
            params.dimAmount = alpha;
            ((Activity) getContext()).getWindow().setAttributes(params);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    @Override
    public void show() {
        super.show();
        dimWindow();
    }
}
