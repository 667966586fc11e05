/*
 * Serves as both the pull-to-refresh header and the load-more footer of a SmartRefreshLayout,
 * showing a single frame-animation drawable centred in the view. Only two callbacks matter:
 * onStartAnimator starts the animation and onFinish stops it. The remaining callbacks are left
 * empty or return fixed values, so drag progress, colours and state changes do not change its
 * look.
 */
package com.elrebex.design.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrebex.design.R;
import com.elrebex.base.util.ScreenUtil;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.util.SmartUtil;

public class DesignRefreshHeader extends LinearLayout implements RefreshHeader, RefreshFooter {

    private ImageView mProgressView;
    private AnimationDrawable mAnimationDrawable;

    public DesignRefreshHeader(Context context) {
        super(context);
        initView();
    }

    public DesignRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DesignRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public DesignRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        setGravity(Gravity.CENTER);

        mProgressView = new ImageView(getContext());
        // The image is a fixed 8dp tall and as wide as the drawable needs. The layout itself is at
        // least 60dp tall, via the minimum height below.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtil.dp2px(8f));
        params.gravity = Gravity.CENTER;
        addView(mProgressView, params);

        // The drawable is cast to AnimationDrawable, so the resource must be an animation-list;
        // any other drawable type throws ClassCastException here.
        mAnimationDrawable = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.animation_drawable_loading);
        mProgressView.setImageDrawable(mAnimationDrawable);

        setMinimumHeight(SmartUtil.dp2px(60));
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate makes the view move along with the content as it is dragged, instead of
        // staying fixed behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        mAnimationDrawable.start();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // The animation is stopped here. The returned 500 is the delay in
        // milliseconds before the layout finishes collapsing.
        mAnimationDrawable.stop();
        return 500;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {

    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

    }

    @Override
    public boolean autoOpen(int duration, float dragRate, boolean animationOnly) {
        // Returning false means this view never opens itself; only user drags or the layout
        // trigger it.
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        // The flag is returned unchanged as the result, and the view keeps no no-more-data state
        // and shows nothing different.
        return noMoreData;
    }
}
