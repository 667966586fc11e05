/*
 * Draws a dot per ViewPager page, with a highlighted dot that slides between positions as the
 * pager scrolls. bindViewPager reads the page count and current item and adds a page-change
 * listener that feeds mCurrentPage and mPositionOffset into onDraw. A DataSetObserver keeps the
 * count in sync with adapter changes. It is registered on attach and removed on detach, and only
 * when a pager with an adapter was bound before the view attached.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;

public class ViewPagerIndicator extends View {

    // 未选中圆点的颜色
    private int mColorUnselected = ConvertUtil.convertColorToInt("#666666");
    // 选中圆点的颜色
    private int mColorSelected = ConvertUtil.convertColorToInt("#ffffff");
    // 圆点的半径
    private int mRadius = ScreenUtil.dp2px(3.0F);
    // 圆之间的空隙
    private int mSpace = ScreenUtil.dp2px(6.0F);

    private ViewPager mViewPager;
    private Paint mPaint;
    private int mPageCount;
    private int mCurrentPage;
    /**
     * Fraction of the way from mCurrentPage toward the next page, as reported by onPageScrolled;
     * it is 0 when the pager is at rest.
     */
    private float mPositionOffset;

    private DataSetObserver mDataSetObserver;
    // 当前注册了数据观察者的适配器
    private PagerAdapter mObservedAdapter;

    public ViewPagerIndicator(Context context) {
        super(context);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                if (mViewPager == null || mViewPager.getAdapter() == null) {
                    return;
                }

                // Re-reads the count and current page so that added or removed pages change the
                // number of dots.
                mPageCount = mViewPager.getAdapter().getCount();
                mCurrentPage = mViewPager.getCurrentItem();
                invalidate();
            }
        };
    }


    public ViewPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void bindViewPager(ViewPager viewPager) {
        this.mViewPager = viewPager;
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter the pager is stored but no listener is added and the count stays
        // unset, so binding has to happen after the adapter is set.
        if (adapter == null) {
            return;
        }

        mPageCount = adapter.getCount();
        mCurrentPage = mViewPager.getCurrentItem();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // While scrolling, position is the left one of the two visible pages and the
                // offset runs toward the next one.
                mCurrentPage = position;
                mPositionOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                mCurrentPage = position;
                invalidate();
            }
        });

        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The adapter is remembered so that detach unregisters from the same one, even if the
        // pager's adapter changes in between.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            mObservedAdapter = mViewPager.getAdapter();
            mObservedAdapter.registerDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mDataSetObserver);
            mObservedAdapter = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPageCount <= 0) {
            return;
        }

        // 计算最左边中心坐标
        int width = mRadius * 2 * mPageCount + (mPageCount - 1) * mSpace;
        // Example: 3 pages, radius 9px and space 18px give width 90; in a 300px view the first
        // centre is at 105 + 9 = 114.
        int startX = (getWidth() - width) / 2 + mRadius;
        int startY = getHeight() / 2;

        mPaint.setColor(mColorUnselected);
        int selectedX = 0;
        for (int i = 0; i < mPageCount; i++) {
            if (i == mCurrentPage) {
                // Shifts the highlight by a fraction of the dot pitch; an offset of 0.5 puts it
                // midway between the two dots.
                selectedX = (int) (startX + (mSpace + mRadius * 2) * mPositionOffset);
            }
            canvas.drawCircle(startX, startY, mRadius, mPaint);
            startX += mSpace + mRadius * 2;
        }

        // Drawn after the loop so the highlight lies over the grey dots; the paint is reset to the
        // unselected colour for the next draw.
        if (selectedX > 0) {
            mPaint.setColor(mColorSelected);
            canvas.drawCircle(selectedX, startY, mRadius, mPaint);
            mPaint.setColor(mColorUnselected);
        }
    }


}
