/*
 * A bottom popup that the user drags between a normal height and a taller expanded height, or
 * drags down to dismiss. initView wraps the subclass's content in a FrameLayout and derives two
 * resting Y positions from the window height and the subclass's heights. It then calls init and
 * attaches one shared scroll listener to the subclass's RecyclerViews. While a finger drags, touch
 * events move the content's Y directly; on release, if canChangeState allows it, the drag distance
 * picks expand, collapse, dismiss or a snap back, animated by startAnimation. The touch path and
 * the scroll-view resizing methods share the expanded flag, the summed RecyclerView scroll in
 * totalDy, and scrollDownOffset.
 */
package com.elrebex.design.ui.popupWindow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.util.ScreenUtil;

import java.util.List;

// 可以拖动切换普通/扩展高度的底部弹窗
public abstract class SwipeBottomPopupWindow extends BaseBottomPopupWindow implements View.OnTouchListener {

    /**
     * Raw screen Y of the last DOWN; -1 means no start point is recorded, and it is set back to -1
     * on every UP.
     */
    private float touchY = -1;
    protected int WINDOW_HEIGHT;//普通高度
    protected int EXPAND_WINDOW_HEIGHT;//扩展高度(不超过窗口高度)
    protected int WINDOW_Y;//普通状态Y
    protected int EXPAND_WINDOW_Y;//扩展状态Y
    protected FrameLayout rootView;//根容器
    /**
     * Set by setExpandState and chooses which resting Y a drag is measured from and how a release
     * is judged.
     */
    private boolean isRealExpand = false;
    //滚动距离,向上滚动为正值，向下滚动为负值
    protected int totalDy = 0;
    protected int scrollDownOffset = 0;
    private View childView;
    private OnScrollListener onScrollListener;
    /**
     * Drag distance, 100dp in pixels, that a release must pass before the state changes or the
     * popup is dismissed from the normal position.
     */
    private final int ACTION_OFFSET = ScreenUtil.dp2px(100);

    public SwipeBottomPopupWindow(Context context) {
        super(context);
    }

    @Override
    protected final void initView() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The window is the screen height less 50dp, and every resting Y below is measured from
        // the top of this window.
        setHeight(ScreenUtil.getScreenHeightPx(mContext) - ScreenUtil.dp2px(50));

        rootView = new FrameLayout(mContext);
        childView = getChildContentView();
        rootView.addView(childView);
        setContentView(rootView);

        WINDOW_HEIGHT = getNormalWindowHeight();
        EXPAND_WINDOW_HEIGHT = getExpandWindowHeight();
        // Clamp so the expanded content never reaches above the window top; for example, an
        // expanded height of 2000 in an 1800px window becomes 1800, and EXPAND_WINDOW_Y becomes 0.
        if (EXPAND_WINDOW_HEIGHT > getHeight()) {
            EXPAND_WINDOW_HEIGHT = getHeight();
        }
        // Each resting Y pushes the content down so only that height shows at the bottom; for
        // example, an 1800px window and a 600px normal height give WINDOW_Y 1200.
        WINDOW_Y = getHeight() - WINDOW_HEIGHT;
        EXPAND_WINDOW_Y = getHeight() - EXPAND_WINDOW_HEIGHT;
        getContentView().setY(WINDOW_Y);
        // Posted so it runs after the child has its layout params; the content gets the expanded
        // height here once, later moves change only its Y, and the scroll view starts at normal
        // height.
        childView.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = childView.getLayoutParams();
                params.height = EXPAND_WINDOW_HEIGHT;
                getContentView().setLayoutParams(params);
                onExpandStateChange(false);
                changeScrollViewNormalHeight();
            }
        });

        init();
        onScrollListener = new OnScrollListener();
        initScrollListener();
    }

    /**
     * Removing the listener before adding it keeps a RecyclerView from holding the shared listener
     * twice if this runs again; a null list means scroll is not tracked.
     */
    protected void initScrollListener() {
        List<RecyclerView> recyclerViewList = getRecyclerViewList();
        if (recyclerViewList == null) {
            return;
        }

        for (RecyclerView recyclerView : recyclerViewList) {
            recyclerView.removeOnScrollListener(onScrollListener);
            recyclerView.addOnScrollListener(onScrollListener);
        }
    }

    protected abstract void init();

    protected abstract View getChildContentView();

    protected abstract List<RecyclerView> getRecyclerViewList();

    public abstract int getExpandWindowHeight();

    public abstract int getNormalWindowHeight();

    protected abstract View getChangeHeightScrollView();

    protected int getTitleHeight() {
        return ScreenUtil.dp2px(60);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return handleTouchEvent(v, event);
    }

    private boolean handleTouchEvent(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE with no recorded start only stores its position, so the content does not
                // jump on that step.
                if (touchY == -1) {
                    touchY = event.getRawY();
                    return true;
                }

                // Positive when the finger has moved down since the start point.
                int distance = (int) (event.getRawY() - touchY);
                if (isRealExpand) {
                    // While expanded, upward drags are clamped, so the content never rises above
                    // EXPAND_WINDOW_Y.
                    if (EXPAND_WINDOW_Y + distance < EXPAND_WINDOW_Y) {
                        getContentView().setY(EXPAND_WINDOW_Y);
                    } else {
                        getContentView().setY(EXPAND_WINDOW_Y + distance);
                    }
                } else {
                    // From the normal state the content can be dragged up as far as the expanded
                    // position and no further.
                    if (WINDOW_Y + distance < EXPAND_WINDOW_Y) {
                        getContentView().setY(EXPAND_WINDOW_Y);
                    } else {
                        getContentView().setY(WINDOW_Y + distance);
                        // While dragging from normal, the scroll view is stretched with
                        // isScrollDown true, so a list already at its bottom gets a bottom margin.
                        if (isFullScrollView()) {
                            changeScrollViewMatchHeight(true);
                        }
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                touchY = -1;
                // With the default canChangeState the release is not handled, and the content
                // stays wherever the drag left it.
                if (!canChangeState()) {
                    return false;
                }

                if (isRealExpand) {
                    int currentDis = (int) (getContentView().getY() - EXPAND_WINDOW_Y);
                    // Dismiss if less than the normal height would stay visible; for example,
                    // expanded 1800 and normal 600 dismiss after a downward drag of more than
                    // 1200px.
                    if (EXPAND_WINDOW_HEIGHT - currentDis < WINDOW_HEIGHT) {
                        dismiss();
                        return true;
                    } else if (Math.abs(currentDis) > ACTION_OFFSET) {
                        setExpandState(false);
                        return true;
                    }
                } else {
                    int dis = (int) (getContentView().getY() - WINDOW_Y);
                    // From normal, an upward drag past ACTION_OFFSET expands the popup and a
                    // downward one dismisses it.
                    if (dis < 0 && Math.abs(dis) > ACTION_OFFSET) {
                        setExpandState(true);
                        return true;
                    } else if (dis > 0 && dis > ACTION_OFFSET) {
                        dismiss();
                        return true;
                    }
                }

                // Any smaller drag re-applies the current state, which animates the content back
                // to its resting Y.
                this.setExpandState(isRealExpand);
                break;
        }
        return false;
    }

    public void setExpand(boolean isExpand) {
        // Skips the animation and the callback when the popup is already in the requested state.
        if (isRealExpand == isExpand) {
            return;
        }
        setExpandState(isExpand);
    }

    private void setExpandState(boolean isExpand) {
        if (isExpand == false) {
            startAnimation(WINDOW_Y);
            changeScrollViewNormalHeight();
        } else {
            startAnimation(EXPAND_WINDOW_Y);
            changeScrollViewMatchHeight(false);
        }
        // The flag and the callback change as the 150ms animation starts, not when it ends.
        isRealExpand = isExpand;
        onExpandStateChange(isExpand);
    }

    private void resetBottomToZero() {
        View scrollView = getChangeHeightScrollView();
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        // Layout params without margins are left untouched here, while the two resize methods
        // below cast them.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = 0;
            scrollView.setLayoutParams(params);
        }
    }

    /**
     * 将scrollView高度变为match_parent
     */
    protected void changeScrollViewMatchHeight(boolean isScrollDown) {
        View scrollView = getChangeHeightScrollView();
        // The scroll view's layout params must be MarginLayoutParams, or this cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        // 用来判断是否滚动到最底部,无法滚动代表是非滚动布局，或者已经到最底部
        boolean isScrollBottom = !scrollView.canScrollVertically(1);

        // The first time the list is at its bottom during a drag, the current totalDy is recorded;
        // with expanded 1800 and normal 600 the margin becomes 1200px, so the list ends that far
        // above the bottom of the stretched area.
        if (isScrollDown && isScrollBottom && scrollDownOffset == 0) {
            // 向下滚动到底部，记录当前滚动距离作为offset，并设置底部margin为扩展的大小
            scrollDownOffset = totalDy;
            params.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT;
        } else if (scrollDownOffset != 0 && Math.abs(totalDy - scrollDownOffset) < 20 && isScrollDown) {
            // 当前是已经滚动到底部了。可以通过totalDy判断是否滚动到底部
            params.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT;
        } else {
            // 释放offset为0
            params.bottomMargin = 0;
            scrollDownOffset = 0;
        }

        Log.d("ScrollViewMatchHeight", "layoutParams.bottomMargin:" + params.bottomMargin);
        Log.d("ScrollViewMatchHeight", "getScrollY:" + totalDy + "   scrolldownOffset:" + scrollDownOffset);

        if (params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        scrollView.setLayoutParams(params);
    }

    /**
     * 将scrollView高度恢复为普通状态的高度
     */
    protected void changeScrollViewNormalHeight() {
        View scrollView = getChangeHeightScrollView();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        // Leaves room for the title, 60dp by default, so a 600px normal height with a 180px title
        // gives 420px.
        params.height = WINDOW_HEIGHT - getTitleHeight();
        scrollView.setLayoutParams(params);
        scrollDownOffset = 0;
    }

    private void startAnimation(int y) {
        // Starts from the current Y, so a release mid-drag animates from wherever the finger left
        // the content.
        ValueAnimator animator = ValueAnimator.ofFloat(getContentView().getY(), y);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                getContentView().setY(value);
                Log.d("onAnimationUpdate", value + "");
            }
        });
        animator.start();
    }

    /**
     * 展开状态变化时回调，展开时底部margin归零
     */
    protected void onExpandStateChange(boolean isExpand) {
        // On expand, any bottom margin added while dragging is removed.
        if (isExpand == true) {
            resetBottomToZero();
        }
    }

    /**
     * 重写决定状态是否可以切换
     */
    protected boolean canChangeState() {
        return false;
    }

    /**
     * 是不是全屏布局
     */
    protected boolean isFullScrollView() {
        return true;
    }

    class OnScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // One listener instance is shared by every list, so totalDy sums the negated dy of all
            // the RecyclerViews.
            totalDy -= dy;
        }
    }
}
