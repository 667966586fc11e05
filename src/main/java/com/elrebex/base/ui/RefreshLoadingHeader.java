/*
 * A loading indicator for SmartRefreshLayout that works as either the pull-down header or the
 * load-more footer, since it implements both interfaces. It holds one centred ImageView, 8 dp
 * high, playing a frame animation. The layout calls onStartAnimator when a refresh or load starts
 * and onFinish when it ends, and these two start and stop the frames. The remaining callbacks are
 * empty or return fixed values, so dragging, colours and state changes leave the view unchanged.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.util.SmartUtil;

// 刷新进度条
public class RefreshLoadingHeader extends LinearLayout implements RefreshHeader, RefreshFooter {
    private ImageView mProgressView;
    private AnimationDrawable mAnimationDrawable;

    public RefreshLoadingHeader(Context context) {
        super(context);

        initView();
    }

    public RefreshLoadingHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public RefreshLoadingHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    public RefreshLoadingHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        mProgressView = new ImageView(getContext());
        // The height is fixed at 8 dp and the width follows the drawable; setMinimumHeight below
        // gives the row itself 60 dp.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtil.dp2px(8));
        layoutParams.gravity = Gravity.CENTER;
        addView(mProgressView, layoutParams);

        // The cast requires the drawable resource to be an animation list; any other drawable type
        // throws a ClassCastException here.
        mAnimationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.animation_drawable_loading);
        mProgressView.setImageDrawable(mAnimationDrawable);
        setMinimumHeight(SmartUtil.dp2px(60));
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate style moves the indicator along with the content as it is pulled, rather than
        // stretching or staying fixed.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
        // The frames run only between this call and onFinish; nothing else starts them.
        mAnimationDrawable.start();
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // The animation is stopped here, and the returned 500 is the delay in
        // milliseconds before the layout closes.
        mAnimationDrawable.stop();
        return 500;
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // The flag is returned unchanged, and no no-more-data text or state is shown.
        return noMoreData;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is not supported, so onHorizontalDrag above stays empty.
        return false;
    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        // Returning false means this view does not open itself automatically.
        return false;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }
}
