/*
 * Draws a highlight frame around a chosen RecyclerView item by adding views to an enclosing
 * FrameLayout, together with two 16dp dark strips at its left and right edges. showSelectedRect
 * creates the frame and strips lazily and positions the frame from the item's coordinates. A
 * scroll listener registered in the constructor shifts the frame by each dx so it follows the
 * item. clearView removes all three views so that the next show rebuilds them.
 */
package com.elrebex.design.util;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.R;

/**
 * @类描述：矩形选中框帮助类
 */
public class ColorSelectRectHelper {
    // 矩形的宽度
    private float rectWidth = 2;
    /**
     * The RecyclerView's bottom margin, read once in the constructor. It is added to the frame's
     * bottom margin because the frame is bottom-aligned in the same FrameLayout.
     */
    private int marginBottom;
    private int maskMarginTop;
    /**
     * Added to the item's x, because getX is relative to the RecyclerView rather than to the
     * FrameLayout.
     */
    private int maskMarginLeft;
    private FrameLayout viewGroup;
    private RecyclerView recyclerView;
    private View rectView;
    private View leftView;
    private View rightView;

    public ColorSelectRectHelper(FrameLayout viewGroup, RecyclerView recyclerView) {
        this(viewGroup, recyclerView, 0, ScreenUtil.dp2px(18));
    }

    public ColorSelectRectHelper(FrameLayout viewGroup, RecyclerView recyclerView, int topMargin) {
        this(viewGroup, recyclerView, topMargin, ScreenUtil.dp2px(18));
    }

    public ColorSelectRectHelper(FrameLayout viewGroup, RecyclerView recyclerView, int topMargin, int maskMarginLeft) {
        maskMarginTop = topMargin;
        this.maskMarginLeft = maskMarginLeft;
        this.viewGroup = viewGroup;
        this.recyclerView = recyclerView;
        // The cast requires MarginLayoutParams and throws ClassCastException otherwise. Later
        // margin changes are not seen.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        marginBottom = layoutParams.bottomMargin;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (rectView != null) {
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rectView.getLayoutParams();
                    // A positive dx moves the frame left by the same number of pixels. It only
                    // applies while a frame exists.
                    params.leftMargin = params.leftMargin - dx;
                    rectView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * 显示矩形框
     */
    public void showSelectedRect(View targetView) {
        // The frame's size is fixed when it is created, so an item of a different size discards
        // the old views and forces a rebuild.
        if (rectView != null && (rectView.getWidth() != targetView.getWidth() || rectView.getHeight() != targetView.getHeight())) {
            clearView();
        }

        if (rectView == null) {
            rectView = new View(viewGroup.getContext());
            rectView.setBackgroundResource(R.drawable.bg_color_item_select_rect);
            // The frame is rectWidth dp larger on every side. At 3x density the border is 6 px, so
            // a 40 px item gets a 52 px frame.
            FrameLayout.LayoutParams rectParams = new FrameLayout.LayoutParams(targetView.getWidth() + 2 * ScreenUtil.dp2px(rectWidth), targetView.getHeight() + 2 * +ScreenUtil.dp2px(rectWidth));
            rectParams.gravity = Gravity.BOTTOM;
            viewGroup.addView(rectView, rectParams);

            leftView = new View(viewGroup.getContext());
            FrameLayout.LayoutParams leftMask = new FrameLayout.LayoutParams(ScreenUtil.dp2px(16), FrameLayout.LayoutParams.MATCH_PARENT);
            leftMask.gravity = Gravity.CENTER_VERTICAL;
            leftMask.topMargin = maskMarginTop;
            leftView.setBackgroundColor(Color.parseColor("#1F1F1E"));
            viewGroup.addView(leftView, leftMask );

            rightView = new View(viewGroup.getContext());
            final FrameLayout.LayoutParams rightMask = new FrameLayout.LayoutParams(ScreenUtil.dp2px(16), FrameLayout.LayoutParams.MATCH_PARENT);
            rightMask.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            rightView.setBackgroundColor(Color.parseColor("#1F1F1E"));
            rightMask.topMargin = maskMarginTop;
            viewGroup.addView(rightView, rightMask );
        }

        float rectViewLeft = targetView.getX();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rectView.getLayoutParams();
        // For example, item x 100, maskMarginLeft 54 and border 6 give a leftMargin of 148, so the
        // frame starts one border-width left of the item.
        params.leftMargin = (int) (rectViewLeft + maskMarginLeft - ScreenUtil.dp2px(rectWidth));

        int recyclerViewHeight = recyclerView.getHeight();
        // Distance from the item's bottom to the RecyclerView's bottom. For example, height 200,
        // item y 20 and item height 160 give 20; with marginBottom 10 and border 6 the
        // bottomMargin becomes 24.
        float bottom = recyclerViewHeight - targetView.getY() - targetView.getHeight();
        params.bottomMargin = (int) bottom + marginBottom - ScreenUtil.dp2px(rectWidth);
        rectView.setLayoutParams(params);
    }

    /**
     * Removes the frame and both strips and nulls the fields, so showSelectedRect recreates them.
     * With nothing shown, it only resets fields that are already null.
     */
    public void clearView() {
        if (rightView != null) {
            viewGroup.removeView(rightView);
        }

        if (rectView != null) {
            viewGroup.removeView(rectView);
        }

        if (leftView != null) {
            viewGroup.removeView(leftView);
        }

        rightView = null;
        leftView = null;
        rectView = null;
    }
}
