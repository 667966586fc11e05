/*
 * Scroll container for the edit screen that lets the hosting EditActivity gate touches and shows
 * its bottom bar when a finger lifts. dispatchTouchEvent decides whether events reach the scroll
 * logic at all, and onTouchEvent reacts to the lift. onLayout and onScrollChanged keep the public
 * isBottom flag in step with the scroll position. canClick, set from outside, overrides everything
 * else.
 */
package com.elrebex.design.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.elrebex.base.activity.EditActivity;

//滑动控件，包含底部工具栏滑动逻辑
public class EditScrollView extends ScrollView {
    /**
     * When false, dispatchTouchEvent swallows every event, so neither children nor scrolling see
     * any touch.
     */
    private boolean canClick = true;
    /**
     * Set only when the view's context is itself an EditActivity; under any other context it stays
     * null and touches pass straight through.
     */
    private EditActivity editActivity;
    public boolean isBottom = false;

    public EditScrollView(Context context) {
        super(context);
        init();
    }

    public EditScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        setEnabled(false);
        if (getContext() instanceof EditActivity)
            editActivity = (EditActivity) getContext();
        // This runs in the constructor, before layout. isBottom is kept current by
        // onLayout and onScrollChanged.
        if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputed after every layout because children may have grown or shrunk, which changes
        // the scroll range.
        isBottom = getScrollY() + getHeight() >= computeVerticalScrollRange();
    }




    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 有选中元素时禁止父控件的事件拦截
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true claims the event without passing it on, which freezes both scrolling and
        // child clicks.
        if (!canClick)
            return true;

        if (editActivity == null)
            return super.dispatchTouchEvent(ev);
        if (!editActivity.isSelectedElement())
            return super.dispatchTouchEvent(ev);

        // Parents are asked not to intercept only when at least one direct child is a
        // LinearLayout; the request lasts for the current gesture.
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof LinearLayout) {
                requestDisallowInterceptTouchEvent(true);
                break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // The bottom bar appears on any finger lift, whether after a tap or a scroll, as long
            // as the first child is a LinearLayout.
            if (getChildAt(0) instanceof LinearLayout) {
                Context context = getContext();
                if (context instanceof EditActivity) {
                    EditActivity activity = (EditActivity) context;
                    activity.showBottomBar();
                }
            }
        }
        Log.d("EditScrollView", ev.getAction() + "");
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        Log.d("onScrollChanged", "l:" + l + "t:" + t + "oldl:" + oldl + "+oldt:" + oldt);
        // t is the new scroll offset. With height 800 and range 2000, t 1200 gives 2000 >= 2000,
        // so isBottom is true, while t 1199 gives false.
        if (t + getHeight() >= computeVerticalScrollRange()) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }
}
