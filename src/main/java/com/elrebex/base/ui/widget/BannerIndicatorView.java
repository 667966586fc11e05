/*
 * Draws a centred row of small rounded bars for a ViewPager2 banner, one per page, with the
 * current page's bar wider and opaque. bindWithViewPager follows page changes and redraws;
 * setCellCount sets how many bars appear.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.util.ScreenUtil;

/**
 * A row of cells, one per banner, centred; the cell of the page shown is wider and white.
 */
public class BannerIndicatorView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mCellWidth = ScreenUtil.dp2px(6);
    private final int mSelectedCellWidth = ScreenUtil.dp2px(14);
    private final int mCellHeight = ScreenUtil.dp2px(3);
    private final int mSpace = ScreenUtil.dp2px(4);
    /**
     * 0 or less draws nothing.
     */
    private int mCellCount;
    /**
     * May be any pager position; onDraw reduces it modulo the cell count.
     */
    private int mCurrentCell;

    public BannerIndicatorView(Context context) {
        super(context);
    }

    public BannerIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindWithViewPager(ViewPager2 viewPager) {
        // Each call registers a new callback on the pager.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                mCurrentCell = position;
                invalidate();
            }
        });
        mCurrentCell = viewPager.getCurrentItem();
    }

    public void setCellCount(int cellCount) {
        mCellCount = cellCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Guards the modulo below from dividing by zero.
        if (mCellCount <= 0) {
            return;
        }

        // Example: 3 cells of 18 and 42 px with 12 px gaps make 102 px, centred in the view.
        float totalWidth = mSelectedCellWidth + (mCellCount - 1) * (mCellWidth + mSpace);
        float x = (getWidth() - totalWidth) / 2f;
        float top = (getHeight() - mCellHeight) / 2f;
        // Lets a pager with more positions than cells map onto the row; example: position 7 with 3
        // cells selects cell 1.
        int selected = mCurrentCell % mCellCount;
        for (int i = 0; i < mCellCount; i++) {
            int width = i == selected ? mSelectedCellWidth : mCellWidth;
            // Unselected bars are white at about half opacity.
            mPaint.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
            // A corner radius of half the height gives fully rounded ends.
            canvas.drawRoundRect(x, top, x + width, top + mCellHeight, mCellHeight / 2f, mCellHeight / 2f, mPaint);
            x += width + mSpace;
        }
    }
}
