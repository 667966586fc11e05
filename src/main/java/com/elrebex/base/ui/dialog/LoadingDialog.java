/*
 * Shows a fixed-size progress dialog with a frame animation, an optional prompt and a cancel text
 * that can appear after a delay. The constructor inflates the layout, sizes the window from the
 * prompt's measured width and attaches the animation drawable. showDialog and dismissDialog start
 * and stop that animation around show and dismiss. setCancelShowIntervalAndClickCb later enlarges
 * both the content layout and the window and reveals the cancel row. The cancel text's listener
 * runs whatever callback is stored at that moment, and dismissDialog clears it.
 */
package com.elrebex.base.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

public class LoadingDialog extends Dialog {
    /**
     * Values accepted by setBackgroundMode; any other value leaves the current background and
     * colors unchanged.
     */
    public static final int BG_MODE_WHITE = 0;
    public static final int BG_MODE_BLACK = 1;

    private LinearLayout mContentLayout;
    private ImageView mLoadingImgView;
    private TextView mPromptTxtView;
    private View mLineView;
    private TextView mCancelTxtView;
    private AnimationDrawable mAnimationDrawable;
    /**
     * Null until the delayed task in setCancelShowIntervalAndClickCb assigns it, and reset to null
     * by dismissDialog; while null, a tap on the cancel text does nothing.
     */
    private Runnable mCancelClickCb;

    public LoadingDialog(@NonNull Context context) {
        // An empty prompt skips text measurement below, so the window gets the minimum width and
        // the prompt view keeps its layout text.
        this(context, "");
    }

    public LoadingDialog(@NonNull Context context, String prompt) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_loading);
        mContentLayout = (LinearLayout) findViewById(R.id.llayout_content);
        mLoadingImgView = (ImageView) findViewById(R.id.imgv_loading);
        mPromptTxtView = findViewById(R.id.txt_prompt);
        mLineView = findViewById(R.id.view_line);
        mCancelTxtView = findViewById(R.id.txt_cancel);
        mCancelTxtView.setOnClickListener(view -> {
            if (mCancelClickCb != null) {
                mCancelClickCb.run();
            }
        });

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        int textWidth = 0;
        if (!TextUtils.isEmpty(prompt)) {
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(ScreenUtil.sp2px(15));
            textWidth = (int) textPaint.measureText(prompt);
        }
        // Width is the prompt width plus 48dp of padding, but never under 96dp. If dp2px(48)
        // returns 144 and dp2px(96) returns 288, a 200px prompt gives 344px, while a 100px prompt
        // gives 244px and is raised to 288px.
        attributes.width = Math.max(textWidth + ScreenUtil.dp2px(48), ScreenUtil.dp2px(96));
        attributes.height = ScreenUtil.dp2px(96);
        getWindow().setAttributes(attributes);
        if (!TextUtils.isEmpty(prompt)) {
            mPromptTxtView.setText(prompt);
        }

        // The same drawable instance is kept in a field so showDialog and dismissDialog can start
        // and stop the animation that the image view displays.
        mAnimationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.animation_drawable_loading);
        mLoadingImgView.setImageDrawable(mAnimationDrawable);
    }

    public void dismissDialog() {
        if (null != mAnimationDrawable) {
            mAnimationDrawable.stop();
        }
        mCancelClickCb = null;
        try {
            // dismiss() can throw IllegalArgumentException, for instance when the window is no
            // longer attached; it is logged here instead of propagated to the caller.
            dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void showDialog() {
        if (null != mAnimationDrawable) {
            // Started before show() so the frames are already running when the dialog appears.
            mAnimationDrawable.start();
        }
        show();
    }

    /***
     * 功能描述：设置背景模式
     *
     * @param mode {@link #BG_MODE_WHITE}
     *             {@link #BG_MODE_BLACK}
     */
    public void setBackgroundMode(int mode) {
        if (BG_MODE_WHITE == mode) {
            mContentLayout.setBackground(getContext().getDrawable(R.drawable.bg_dialog_shape));
            mPromptTxtView.setTextColor(Color.parseColor("#ff999999"));
            mLineView.setBackgroundColor(Color.parseColor("#ff999999"));
            mCancelTxtView.setTextColor(Color.parseColor("#ff999999"));
        } else if (BG_MODE_BLACK == mode) {
            mContentLayout.setBackground(getContext().getDrawable(R.drawable.bg_dialog_shape_2));
            mPromptTxtView.setTextColor(Color.parseColor("#ffffffff"));
            mLineView.setBackgroundColor(Color.parseColor("#ff999999"));
            mCancelTxtView.setTextColor(Color.parseColor("#ffffffff"));
        }
    }

    /**
     * 功能描述：设置取消按钮
     * 取消按钮在指定时间显示，按钮显示后会增加显示的区域高度
     *
     * @param delayTime    显示间隔
     * @param cancelClickCb 取消按钮的点击回调
     */
    public void setCancelShowIntervalAndClickCb(int delayTime, Runnable cancelClickCb) {
        // A negative delay is ignored: no callback is stored and the cancel row stays hidden.
        if (delayTime < 0) {
            return;
        }

        // All of the work runs after the delay, so the callback becomes reachable only once the
        // cancel row is made visible.
        new Handler().postDelayed(() -> {
            mCancelClickCb = cancelClickCb;

            ConstraintLayout.LayoutParams contentLayoutParams = (ConstraintLayout.LayoutParams) mContentLayout.getLayoutParams();
            // Grows the content from the initial 96dp to 120dp to make room for the line and the
            // cancel text; the window is then resized to the same 120dp so both heights stay
            // equal.
            contentLayoutParams.height = ScreenUtil.dp2px(120);
            mContentLayout.setLayoutParams(contentLayoutParams);

            // 设置窗口大小
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.height = ScreenUtil.dp2px(120);
            getWindow().setAttributes(attributes);

            mLineView.setVisibility(View.VISIBLE);
            mCancelTxtView.setVisibility(View.VISIBLE);
        }, delayTime);
    }
}
