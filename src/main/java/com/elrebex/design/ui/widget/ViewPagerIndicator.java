/*
 * Draws a centered row of page dots for a ViewPager, with a highlighted dot that slides between
 * positions as pages scroll. bindViewPager reads the page count and current page, then adds a
 * page-change listener that keeps the current page and scroll offset up to date. onDraw lays out
 * the dots from those fields. A DataSetObserver registered in onAttachedToWindow refreshes the
 * count when the adapter's data changes, and onDetachedFromWindow removes it.
 */
package com.elrebex.design.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.design.util.ScreenUtil;

public class ViewPagerIndicator extends View {
    // 画笔
    private Paint mPaint;

    // 颜色与尺寸
    private int mColorUnselected = Color.parseColor("#666666");
    private int mColorSelected = Color.parseColor("#ffffff");
    private int mRadius = ScreenUtil.dp2px(3);
    private int mSpace = ScreenUtil.dp2px(6);

    // ViewPager
    private ViewPager mViewPager;
    // 页面数量
    private int mPageCount;
    // 当前页面
    private int mCurrentPage;
    // 偏移的百分比
    private float mPositionOffset;

    /**
     * Created once in init, so the same instance is used for both registering and unregistering.
     */
    private DataSetObserver mDataSetObserver;
    // Adapter the data observer is currently registered with
    private PagerAdapter mObservedAdapter;

    public ViewPagerIndicator(Context context) {
        super(context);
        init();
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mDataSetObserver = new DataSetObserver() {

            @Override
            public void onChanged() {
                // Changes are ignored while no pager with an adapter is bound.
                if (mViewPager == null || mViewPager.getAdapter() == null) {
                    return;
                }
                mPageCount = mViewPager.getAdapter().getCount();
                mCurrentPage = mViewPager.getCurrentItem();
                invalidate();
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageCount <= 0) {
            return;
        }

        // For example, 3 pages with a 6px radius and 12px space give a total width of 60; in a
        // 100px view the first center is 26, and the others are 50 and 74.
        int totalWidth = mRadius * 2 * mPageCount + (mPageCount - 1) * mSpace;
        int startX = (getWidth() - totalWidth) / 2 + mRadius;
        int centerY = getHeight() / 2;

        // 绘制所有点
        mPaint.setColor(mColorUnselected);
        int pageOffsetX = 0;
        for (int i = 0; i < mPageCount; i++) {
            canvas.drawCircle(startX, centerY, mRadius, mPaint);
            if (i == mCurrentPage) {
                // The highlight moves from the current dot toward the next by the offset times one
                // step, so offset 0.5 on page 0 puts it at 38 in that example.
                pageOffsetX = (int) (startX + mPositionOffset * (mRadius * 2 + mSpace));
            }
            startX = startX + mRadius * 2 + mSpace;
        }

        // 绘制偏移点
        if (pageOffsetX > 0) {
            mPaint.setColor(mColorSelected);
            canvas.drawCircle(pageOffsetX, centerY, mRadius, mPaint);
            mPaint.setColor(mColorUnselected);
        }
    }

    public void bindViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Without an adapter the pager is kept, but no listener is added and the count stays as it
        // was.
        PagerAdapter pagerAdapter = mViewPager.getAdapter();
        if (pagerAdapter == null) {
            return;
        }
        mPageCount = pagerAdapter.getCount();
        mCurrentPage = mViewPager.getCurrentItem();
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mCurrentPage = position;
                invalidate();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // position is the leftmost visible page and positionOffset its 0 to 1 fraction
                // toward the next page, which onDraw turns into the sliding highlight.
                mCurrentPage = position;
                mPositionOffset = positionOffset;
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The observer is registered only if a pager with an adapter is bound by the time the view
        // is attached.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        // The adapter is remembered, so detaching unregisters from this same adapter even if the
        // pager's adapter changes.
        mObservedAdapter = mViewPager.getAdapter();
        mObservedAdapter.registerDataSetObserver(mDataSetObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mObservedAdapter == null) {
            return;
        }
        mObservedAdapter.unregisterDataSetObserver(mDataSetObserver);
        mObservedAdapter = null;
    }
}
