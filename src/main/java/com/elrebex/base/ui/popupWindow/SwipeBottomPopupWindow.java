/*
 * Provides a bottom popup whose content slides between a collapsed and an expanded height, or is
 * dismissed, in response to vertical drags. initView sizes the popup and places the content with
 * setY, then calls the subclass hooks init and getRecyclerViewList; a shared scroll listener sums
 * list scrolling into totalDy. handleTouchEvent moves the content while dragging and, on release,
 * dismisses, switches state through setExpandState or snaps back, but only when canChangeState
 * returns true. While collapsed, the touch interceptor can forward touches to an EditActivity's
 * edit layout. The view from getChangeHeightScrollView is resized on each state change.
 */
package com.elrebex.base.ui.popupWindow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;

import java.util.List;

public abstract class SwipeBottomPopupWindow extends BaseBottomPopupWindow implements View.OnTouchListener
{
    /**
     * Subclass heights are scaled by screen width against a 375dp reference but never reduced. A
     * screen 1.2 times the reference scales heights by 1.2; a narrower one keeps 1.0. All three
     * values are computed once, when the class loads.
     */
    private static final int DEFAULT_REFERENCE_WIDTH = ScreenUtil.dp2px(375);
    private static final int SCREEN_WIDTH = ScreenUtil.getScreenWidthPx(BaseApplication.getDefaultApplication());
    private static final float WIDTH_RATIO = SCREEN_WIDTH > DEFAULT_REFERENCE_WIDTH ? SCREEN_WIDTH * 1.0f / DEFAULT_REFERENCE_WIDTH : 1.0f;

    //窗口的Y坐标
    protected int WINDOW_Y;
    //窗口展开的Y坐标
    protected int EXPAND_WINDOW_Y;
    //窗口的高度
    protected int WINDOW_HEIGHT;
    //window展开的高度
    protected int EXPAND_WINDOW_HEIGHT;

    private float touchY = -1;
    private float beginTouchY = -1;
    //当前是否是展开状态
    protected boolean isRealExpand = false;
    //是否完全将事件分发处理
    private boolean isFullDispatchTouch = false;
    protected FrameLayout rootView;
    private View childView;
    protected int totalDy = 0;
    protected int scrollDownOffset = 0;
    private final int ACTION_OFFSET = ScreenUtil.dp2px(100);
    private OnScrollListener onScrollListener;

    public abstract int getNormalWindowHeight();
    public abstract int getExpandWindowHeight();
    protected abstract void init();

    protected boolean isFullScrollView()
    {
        return true;
    }

    protected abstract List<RecyclerView> getRecyclerViewList();

    @NonNull
    protected abstract View getChangeHeightScrollView();


    public SwipeBottomPopupWindow(Context context) {
        super(context);
    }

    @Override
    protected final void initView()
    {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup covers the screen height minus 50dp. The visible part is chosen by moving the
        // content down with setY, not by resizing the popup.
        setHeight(QMUIDisplayHelper.getScreenHeight(mContext) - ScreenUtil.dp2px(50));
        rootView = new FrameLayout(mContext);
        childView = getChildContentView();
        rootView.addView(childView);
        setContentView(rootView);
        //初始化窗口高度、坐标
        WINDOW_HEIGHT = (int) (getNormalWindowHeight() * WIDTH_RATIO);
        EXPAND_WINDOW_HEIGHT = (int) (getExpandWindowHeight() * WIDTH_RATIO);
        // Clamping keeps EXPAND_WINDOW_Y at zero or above, so expanded content never starts above
        // the popup's top.
        if(EXPAND_WINDOW_HEIGHT > getHeight())
        {
            EXPAND_WINDOW_HEIGHT = getHeight();
        }
        // Example: a popup height of 1800 with collapsed 600 and expanded 1500 gives WINDOW_Y 1200
        // and EXPAND_WINDOW_Y 300.
        WINDOW_Y = getHeight() - WINDOW_HEIGHT;
        EXPAND_WINDOW_Y = getHeight() - EXPAND_WINDOW_HEIGHT;

        getContentView().setY(WINDOW_Y);

        // Posted so it runs after attachment. The child's layout params get the expanded height
        // and are applied to the content view; then the collapsed state and list height are set.
        childView.post(() ->
        {
            //设置childView高度为展开高度
            ViewGroup.LayoutParams layoutParams = childView.getLayoutParams();
            layoutParams.height = EXPAND_WINDOW_HEIGHT;
            getContentView().setLayoutParams(layoutParams);
            //根据当前状态修改效果

            onExpandStateChange(false);
            changeScrollViewNormalHeight();
        });

        // init runs after the heights are known. The listener is created before initScrollListener
        // so the lists register a real instance.
        init();
        onScrollListener = new OnScrollListener();
        initScrollListener();
        //根据父容器高度消费事件
        setTouchInterceptor((v, event) ->
        {
            // While expanded, the interceptor does nothing and events reach the popup normally.
            if(isRealExpand)
            {
                return false;
            }
            float x = event.getX();
            float y = event.getY();
            float rawY = event.getRawY();
            int[] location = new int[2];
            getContentView().getLocationOnScreen(location);
            EditActivity editActivity = null;

            if(getContentView().getContext() instanceof EditActivity)
            {
                editActivity = (EditActivity) getContentView().getContext();
            }

            // In full-dispatch mode each event goes to the edit layout with y converted from
            // screen to layout coordinates, then still continues to the popup.
            if(isFullDispatchTouch)
            {
                if(editActivity != null && editActivity.getEditLayout() != null)
                {
                    int[] editLayoutLocation = new int[2];
                    editActivity.getEditLayout().getLocationOnScreen(editLayoutLocation);
                    event.setLocation(x, rawY - editLayoutLocation[1]);
                    editActivity.getEditLayout().dispatchTouchEvent(event);
                }
            }
            else if (rawY < location[1])
            {
                //抬手并点击在窗口外
                if(MotionEvent.ACTION_UP == event.getAction() && beginTouchY < location[1] && isClickOutsideDismiss())
                {
                    // Dismisses only on an up event whose touch also began above the content top,
                    // using beginTouchY from handleTouchEvent, and only when the subclass allows
                    // outside dismissal.
                    dismiss();
                }

                // Touches above the content are passed to the edit layout and consumed here, so
                // the popup never receives them.
                if(editActivity != null && editActivity.getEditLayout() != null)
                {
                    int[] editLayoutLocation = new int[2];
                    editActivity.getEditLayout().getLocationOnScreen(editLayoutLocation);
                    event.setLocation(x, rawY - editLayoutLocation[1]);
                    editActivity.getEditLayout().dispatchTouchEvent(event);
                    return true;
                }
            }
            else if(MotionEvent.ACTION_UP == event.getAction())
            {
                // An up inside the content is also sent to the edit layout, so a gesture there
                // receives its end, while the popup still handles it.
                if(editActivity != null && editActivity.getEditLayout() != null)
                {
                    int[] editLayoutLocation = new int[2];
                    editActivity.getEditLayout().getLocationOnScreen(editLayoutLocation);
                    event.setLocation(x, rawY - editLayoutLocation[1]);
                    editActivity.getEditLayout().dispatchTouchEvent(event);
                }
            }
            // Restores the coordinates because the same event object, altered for forwarding,
            // continues on to the popup.
            event.setLocation(x, y);
            return false;
        });
    }

    protected boolean isClickOutsideDismiss()
    {
        return true;
    }

    protected void initScrollListener()
    {
        List<RecyclerView> recyclerViews = getRecyclerViewList();
        if(recyclerViews == null)
        {
            return;
        }
        for (RecyclerView recyclerView : recyclerViews)
        {
            // Removing before adding keeps repeated calls from registering twice on a list. A null
            // list leaves nothing to track.
            recyclerView.removeOnScrollListener(onScrollListener);
            recyclerView.addOnScrollListener(onScrollListener);
        }
    }

    protected abstract View getChildContentView();

    class OnScrollListener extends RecyclerView.OnScrollListener
    {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Holds the negated sum of scrolling across all registered lists, so a positive dy
            // makes it more negative.
            totalDy -= dy;
        }
    }

    //根据expand状态修改效果
    protected void onExpandStateChange(boolean isExpand)
    {
        // Expanding clears the scroll view's bottom margin. Subclasses that override this lose
        // that reset unless they call super.
        if(isExpand)
        {
            resetBottomToZero();
        }
    }

    private boolean handleTouchEvent(View view, MotionEvent event)
    {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchY = event.getRawY();
                beginTouchY = event.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                // A move with no preceding down only seeds the start point and is consumed.
                if(touchY == -1)
                {
                    touchY = event.getRawY();
                    return true;
                }
                // Total drag since the down event, positive downward.
                int dy = (int) (event.getRawY() - touchY);

                if(isRealExpand)
                {
                    // Expanded content may be dragged down but never above EXPAND_WINDOW_Y.
                    if(EXPAND_WINDOW_Y + dy < EXPAND_WINDOW_Y)
                    {
                        getContentView().setY(EXPAND_WINDOW_Y);
                    }
                    else
                    {
                        getContentView().setY(EXPAND_WINDOW_Y + dy);
                    }

                }
                else
                {
                    // Collapsed content follows the finger up until it reaches the expanded top,
                    // and down without limit. While it moves, the list is stretched to fill the
                    // revealed space.
                    if(WINDOW_Y + dy < EXPAND_WINDOW_Y)
                    {
                        getContentView().setY(EXPAND_WINDOW_Y);
                    }
                    else
                    {
                        getContentView().setY(WINDOW_Y + dy);
                        if(isFullScrollView())
                        {
                            changeScrollViewMatchHeight(true);
                        }
                    }
                }
                return  true;
            case MotionEvent.ACTION_UP:
                beginTouchY = -1;
                touchY = -1;
                // The base implementation returns false, so without an override the content stays
                // where the drag left it.
                if(!canChangeState())
                {
                    return false;
                }
                if(isRealExpand)
                {
                    int moveUp = (int) (getContentView().getY() - EXPAND_WINDOW_Y);
                    //直接关闭
                    if(EXPAND_WINDOW_HEIGHT - moveUp < WINDOW_HEIGHT)
                    {
                        dismiss();
                        return true;
                    }
                    // A shorter drag that still exceeds ACTION_OFFSET (100dp) collapses. Drags
                    // shorter than that fall through and snap back to expanded.
                    if(Math.abs(moveUp) > ACTION_OFFSET)
                    {
                        setExpandState(false);
                        return true;
                    }
                }
                else
                {
                    // Negative when dragged up from the collapsed position. More than 100dp up
                    // expands, more than 100dp down dismisses, and anything less snaps back.
                    int moveUp = (int) (getContentView().getY() - WINDOW_Y);
                    if(moveUp < 0)
                    {
                        if(Math.abs(moveUp) > ACTION_OFFSET)
                        {
                            setExpandState(true);
                            return true;
                        }
                    }
                    else if(moveUp > 0)
                    {
                        if(moveUp > ACTION_OFFSET)
                        {
                            dismiss();
                            return true;
                        }
                    }
                }

                //回到原状态
                setExpandState(isRealExpand);
                return false;
        }
        return false;
    }

    protected boolean canChangeState()
    {
        return false;
    }
    
    private void resetBottomToZero()
    {
        // Unlike changeScrollViewMatchHeight, this checks the params type and does nothing when
        // they carry no margins.
        View view = getChangeHeightScrollView();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(layoutParams instanceof ViewGroup.MarginLayoutParams)
        {
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
            view.setLayoutParams(layoutParams);
        }
    }

    private void startAnimation(int endValue)
    {
        // Animates only the content's y, from its current value to endValue over 150ms; the popup
        // itself does not move.
        ValueAnimator animator = ValueAnimator.ofFloat(getContentView().getY(), endValue);
        animator.setDuration(150);
        animator.addUpdateListener(animation ->
        {
            float value = (float) animator.getAnimatedValue();
            getContentView().setY(value);
        });
        animator.start();
    }

    //改变滑动列表的高度
    protected void changeScrollViewMatchHeight(boolean isChildAnimation)
    {
        View scrollView = getChangeHeightScrollView();
        // The scroll view's params must be MarginLayoutParams or this cast throws.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        // False once the list cannot scroll any further toward its end.
        boolean canScroll = scrollView.canScrollVertically(1);
        // When a drag reaches the list's end, the current totalDy is recorded. A bottom margin
        // equal to the hidden part is then reserved, for example 1500 - 600 = 900, so the list
        // ends above the part of the content still off screen.
        if(isChildAnimation && !canScroll && scrollDownOffset == 0)
        {
            scrollDownOffset = totalDy;
            layoutParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT;
        }
        else
        {
            // The margin is kept while the list stays within 20px of the recorded position.
            // Otherwise, and whenever called with false, margin and record are cleared; zero
            // doubles as nothing recorded.
            if (scrollDownOffset != 0 && Math.abs(totalDy - scrollDownOffset) < 20 && isChildAnimation)
            {
                layoutParams.bottomMargin = EXPAND_WINDOW_HEIGHT - WINDOW_HEIGHT;
            }
            else
            {
                layoutParams.bottomMargin = 0;
                scrollDownOffset = 0;
            }
        }
        Log.d("ScrollViewMatchHeight", "layoutParams.bottomMargin:" + layoutParams.bottomMargin);
        Log.d("ScrollViewMatchHeight", "getScrollY:" + totalDy + "   scrolldownOffset:" + scrollDownOffset);

        // The list fills its parent minus any margin, replacing the fixed height set for the
        // collapsed state.
        if(layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT)
        {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        scrollView.setLayoutParams(layoutParams);
    }

    //恢复滑动列表的高度
    protected void changeScrollViewNormalHeight()
    {
        View scrollView = getChangeHeightScrollView();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        // When collapsed, the list gets the collapsed height minus the title area. For example,
        // 600 - 180 = 420 with a 180px title.
        layoutParams.height = WINDOW_HEIGHT - getTitleHeight();
        scrollView.setLayoutParams(layoutParams);
        scrollDownOffset = 0;
    }

    protected int getTitleHeight()
    {
        return ScreenUtil.dp2px(60);
    }


    /**
     * Skips the call when the state is already as requested. setExpandState always animates, which
     * is how a release snaps back.
     */
    public void setExpand(boolean isRealExpand)
    {
        if(this.isRealExpand == isRealExpand)
        {
            return;
        }
        setExpandState(isRealExpand);
    }

    public void setExpandState(boolean isRealExpand)
    {
        if(!isRealExpand)
        {
            startAnimation(WINDOW_Y);
            changeScrollViewNormalHeight();
        }
        else
        {
            startAnimation(EXPAND_WINDOW_Y);
            changeScrollViewMatchHeight(false);
        }

        // The flag changes after the animation starts and before onExpandStateChange, so that hook
        // sees the new state.
        this.isRealExpand = isRealExpand;
        onExpandStateChange(isRealExpand);
    }

    public void setFullDispatchTouch(boolean fullDispatchTouch)
    {
        // While this is true and the popup is collapsed, the interceptor forwards every event to
        // the edit layout.
        isFullDispatchTouch = fullDispatchTouch;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Returning true consumes the event on whichever view this listener is attached to.
        return handleTouchEvent(v, event);
    }
}
