/*
 * Draws a selection frame around a chosen item of a RecyclerView, plus two fixed 16dp dark mask
 * strips at the left and right edges. All three views are added as overlays to the enclosing
 * FrameLayout. showSelectedRect creates the overlays lazily and positions the frame from the
 * item's coordinates. The scroll listener shifts the frame by -dx so it follows the item while the
 * list scrolls horizontally. clearView removes all three views and nulls them so the next show
 * recreates them.
 */
package com.elrebex.base.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;

public class ColorSelectRectHelper {

    private int maskMarginTop;
    private FrameLayout viewGroup;
    private RecyclerView recyclerView;
    private View rightView;
    private View leftView;
    private View rectView;
    /**
     * Border thickness of the frame. The frame is larger than the item by twice this and offset by
     * it on each side, so the border surrounds the item: a 40x40 item with a 4px border gives a
     * 48x48 frame.
     */
    private float rectWidth = ScreenUtil.dp2px(2);
    /**
     * Horizontal offset added to the item's x, which is relative to the RecyclerView, when placing
     * the frame in the FrameLayout. It defaults to 18dp.
     */
    private int maskMarginLeft;
    private int marginBottom;
    public ColorSelectRectHelper(FrameLayout layout, RecyclerView recyclerView) {
        this(layout, recyclerView, 0, ScreenUtil.dp2px(18));
    }

    public ColorSelectRectHelper(FrameLayout layout,RecyclerView recyclerView,int maskMarginTop) {
        this(layout, recyclerView, maskMarginTop, ScreenUtil.dp2px(18));
    }


    public ColorSelectRectHelper(FrameLayout viewGroup,final RecyclerView recyclerView, int maskMarginTop,int maskMarginLeft) {
        this.maskMarginTop = maskMarginTop;
        this.maskMarginLeft = maskMarginLeft;
        this.viewGroup = viewGroup;
        this.recyclerView = recyclerView;
        // The RecyclerView's layout params must be MarginLayoutParams. Its bottom margin is
        // captured once here and reused in every bottom-offset calculation.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
        marginBottom = lp.bottomMargin;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (rectView != null) {
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)rectView.getLayoutParams();
                    // Scrolling the content by dx pixels moves the frame the same distance the
                    // other way. Only the frame moves; the masks stay put.
                    lp.leftMargin -= dx;
                    rectView.setLayoutParams(lp);
                }
            }
        });

    }

    public void clearView() {
        if (rightView != null) {
            viewGroup.removeView(rightView);
        }
        if (rectView != null){
            viewGroup.removeView(rectView);
        }
        if (leftView != null){
            viewGroup.removeView(leftView);
        }
        rightView = null;
        leftView = null;
        rectView = null;
    }

    public void showSelectedRect(View selectView) {
        // An existing frame is discarded when its measured size differs from the selected item's,
        // and it is then rebuilt below.
        if (rectView != null && (rectView.getWidth() != selectView.getWidth() || rectView.getHeight() != selectView.getHeight())){
            clearView();
        }
        if (rectView == null) {
            rectView = new View(viewGroup.getContext());
            rectView.setBackgroundResource(R.drawable.bg_color_item_select_rect);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(selectView.getWidth() + (int) rectWidth * 2, selectView.getHeight() + (int) rectWidth * 2);
            // BOTTOM gravity makes bottomMargin the distance from the frame's bottom edge up from
            // the FrameLayout's bottom.
            layoutParams.gravity = Gravity.BOTTOM;
            viewGroup.addView(rectView, layoutParams);

            leftView = new View(viewGroup.getContext());
            FrameLayout.LayoutParams leftLayoutParams = new FrameLayout.LayoutParams(ScreenUtil.dp2px(16), FrameLayout.LayoutParams.MATCH_PARENT);
            leftLayoutParams.gravity = Gravity.CENTER_VERTICAL;
            // Both masks start maskMarginTop below the top edge and span the remaining height.
            leftLayoutParams.topMargin = maskMarginTop;
            leftView.setBackgroundColor(ConvertUtil.convertColorToInt("#1F1F1E"));
            viewGroup.addView(leftView,leftLayoutParams);

            rightView = new View(viewGroup.getContext());
            FrameLayout.LayoutParams rightLayoutParams = new FrameLayout.LayoutParams(ScreenUtil.dp2px(16), FrameLayout.LayoutParams.MATCH_PARENT);
            rightLayoutParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            rightView.setBackgroundColor(ConvertUtil.convertColorToInt("#1F1F1E"));
            rightLayoutParams.topMargin = maskMarginTop;
            viewGroup.addView(rightView,rightLayoutParams);
        }
        //横坐标
        float xPos = selectView.getX();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rectView.getLayoutParams();
        // Example: item x 100, maskMarginLeft 36 and border 4 give leftMargin 132.
        layoutParams.leftMargin = (int) (xPos + maskMarginLeft - (int) rectWidth);
        // Distance from the item's bottom to the RecyclerView's bottom. Example: height 200, item
        // y 50 and item height 100 give 50; adding marginBottom 10 and subtracting a border of 4
        // gives bottomMargin 56.
        int pos = (int) (recyclerView.getHeight() - selectView.getY() - selectView.getHeight());
        layoutParams.bottomMargin =  pos + marginBottom - (int) rectWidth;

        rectView.setLayoutParams(layoutParams);

    }


}
