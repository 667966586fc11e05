/*
 * Loading dialog that shows a looping frame animation with an optional caption, sized 225 by 96 dp
 * in the centre of the screen. Because it goes through BaseDialog's show and dismiss, the host
 * activity fades while it is up. The caption may be set before the views exist: setTitle stores it
 * and initData applies it once the layout is built.
 */
package com.elrebex.design.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrebex.design.R;
import com.elrebex.base.util.ScreenUtil;

/**
 * 等待效果加载框
 */
public class SJMProgressDialog extends BaseDialog {
    private ImageView mIvLoading;       //显示动画的图片控件
    private AnimationDrawable mAnimationDrawable;   //动画图片序列
    private TextView tvTrip;
    private String title;

    public SJMProgressDialog(Context context) {
        // Defaults to the LoadingDialog theme.
        this(context, R.style.LoadingDialog);
    }

    public SJMProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected SJMProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_progress;
    }

    @Override
    protected void initView() {
        tvTrip = findViewById(R.id.tvTrip);
        mIvLoading = findViewById(R.id.iv_loading);
        mAnimationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.animation_drawable_loading);
        mIvLoading.setImageDrawable(mAnimationDrawable);
    }

    @Override
    protected void initData() {
        setTitle(title);
    }

    @Override
    public void show() {
        // Width and height are converted from dp for the current screen density.
        show(ScreenUtil.dp2px(225), ScreenUtil.dp2px(96));
        mAnimationDrawable.start();
    }

    public void show(int width, int height) {
        // BaseDialog.show creates the dialog on its first call, so the views and the animation
        // exist after it; it also fades the host.
        super.show();
        mAnimationDrawable.start();
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = width;
        lp.height = height;
        // Applied after show, so this size overrides the defaults set at construction.
        dialogWindow.setAttributes(lp);
    }

    public void setTitle(String txt) {
        title = txt;
        // Before the layout is built, the caption is only stored.
        if (tvTrip == null) {
            return;
        }
        if (!TextUtils.isEmpty(txt)) {
            tvTrip.setVisibility(View.VISIBLE);
            tvTrip.setText(txt);
        } else {
            // An empty or null caption hides the text view entirely.
            tvTrip.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Null if the dialog was never shown, since initView has not run yet.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    @Override
    protected WindowManager.LayoutParams getLayoutParams() {
        // Called from BaseDialog's constructor before this class's fields are set, so it touches
        // only the window.
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ScreenUtil.dp2px(225);
        lp.height = ScreenUtil.dp2px(96);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        // Returns null, so BaseDialog then applies its own centred wrap-content defaults over
        // these values; show(int, int) sets the size again.
        return super.getLayoutParams();
    }
}
