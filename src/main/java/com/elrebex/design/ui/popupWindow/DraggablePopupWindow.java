/*
 * A bottom-sheet style popup whose content slides between a collapsed and an expanded vertical
 * position, and which can be dragged or dismissed. initContentView sizes the window, scales the
 * heights the subclass supplies by SCALE, derives both Y positions, and sets up scroll tracking
 * and a touch interceptor. Touches that reach onTouch move the content with the finger. On
 * release, handleTouch expands, collapses, dismisses, or animates back to the current state. While
 * the content is dragged from collapsed, updateScrollMargin uses the shared scrollOffset and
 * scrollDownOffset pair to give the subclass's scrollable view a bottom margin equal to the extra
 * expanded height.
 */
package com.elrebex.design.ui.popupWindow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.design.DesignApplication;
import com.elrebex.base.activity.EditActivity;
import com.elrebex.design.util.DisplayUtils;

import java.util.List;

public abstract class DraggablePopupWindow extends BasePopupWindow implements android.view.View.OnTouchListener {
    private static final int DESIGN_WIDTH = DisplayUtils.dpToPx(375.0F);
    private static final int SCREEN_WIDTH = DisplayUtils.getScreenWidth(DesignApplication.getInstance());
    /**
     * For example, at 3 px per dp DESIGN_WIDTH is 1125 px, so a 1440 px wide screen gives a SCALE
     * of 1.28, and any screen up to 1125 px wide keeps a SCALE of 1. The value is computed once,
     * at class load, from the application instance.
     */
    private static final float SCALE = SCREEN_WIDTH > DESIGN_WIDTH ? SCREEN_WIDTH * 1.0f / DESIGN_WIDTH : 1f;

    /**
     * Adds the vertical scroll of every RecyclerView registered through attachScrollListeners into
     * scrollOffset, with the sign flipped: a dy of 30 lowers scrollOffset by 30. One instance is
     * shared by all those lists, so their scrolls add together.
     */
    class ScrollTracker extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollOffset -= dy;
        }
    }

    /**
     * Window-relative Y of the content's top in each state, both set in initContentView; a smaller
     * Y shows more content.
     */
    protected int expandedY;
    protected int collapsedY;
    /**
     * Scaled full and collapsed heights in pixels; their difference is the bottom margin that
     * updateScrollMargin applies.
     */
    protected int maxHeight;
    protected int visibleHeight;
    /**
     * -1 means no ACTION_DOWN has been recorded, and in that case the first ACTION_MOVE only sets
     * the start point.
     */
    private float dragStartY = -1;
    protected boolean expanded = false;
    private android.view.View contentView;
    private ScrollTracker scrollListener;
    protected int scrollOffset = 0;
    /**
     * The scrollOffset captured when the bottom margin was first applied; 0 means nothing is
     * captured.
     */
    protected int scrollDownOffset = 0;
    protected FrameLayout contentContainer;
    /**
     * The distance in pixels a release must exceed to change state or, from collapsed, to dismiss.
     */
    private final int dragThreshold = DisplayUtils.dpToPx(100.0F);

    public DraggablePopupWindow(Context context) {
        super(context);
    }

    // 子类创建内容View
    protected abstract View createContentView();

    // 子类返回内容高度
    public abstract int getContentHeight();

    /**
     * The returned value multiplied by SCALE becomes visibleHeight, the collapsed height in
     * pixels.
     */
    public abstract int getContentRatio();

    // 子类在内容创建后做初始化
    protected abstract void setupScrollView();

    // 子类返回需要 margin 调整的滚动 view
    @NonNull
    protected abstract View getScrollableView();

    // 拖动时是否同步调整滚动 view 的底边距
    protected boolean isDragEnabled() {
        return true;
    }

    // 判断松手时是否处理展开、收起或关闭
    protected abstract boolean canStartDrag();

    //处理滚动位置偏移
    protected void updateScrollMargin(boolean isScrollDown) {
        // Three cases, taking maxHeight 1200 and visibleHeight 700. A call with isScrollDown true,
        // while the view cannot scroll further down and nothing is captured, records scrollOffset
        // and sets a 500 px margin. A later such call whose scrollOffset is within 20 px of the
        // captured value keeps the 500 px margin. Anything else, including every call with
        // isScrollDown false, drops the margin to 0 and clears the capture.
        View scrollView = getScrollableView();
        // This cast requires the scrollable view's parent to supply margin layout params, as
        // resetContentMargin does too.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();

        boolean canScroll = scrollView.canScrollVertically(1); // 是否可向下滚动
        if (isScrollDown && !canScroll && scrollDownOffset == 0) {
            // 记录当前滚动偏移，底部留出展开多出的高度
            scrollDownOffset = scrollOffset;
            layoutParams.bottomMargin = maxHeight - visibleHeight;
        } else if (Math.abs(scrollOffset - scrollDownOffset) < 20 && isScrollDown) {
            // 有底边距
            layoutParams.bottomMargin = maxHeight - visibleHeight;
        } else {
            layoutParams.bottomMargin = 0;
            scrollDownOffset = 0;
        }

        Log.d("ScrollViewMatchHeight", "layoutParams.bottomMargin:" + layoutParams.bottomMargin);
        Log.d("ScrollViewMatchHeight", "getScrollY:" + scrollOffset + "   scrolldownOffset:" + scrollDownOffset);
        // Switches to MATCH_PARENT, replacing the fixed height set by resetContentMargin, so the
        // view fills its parent less the margin.
        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        scrollView.setLayoutParams(layoutParams);
    }

    /**
     * Posted from initContentView, so it runs after layout and the layout params exist. It applies
     * the unscaled getContentHeight() as the height, then puts the scrollable view back into its
     * collapsed sizing.
     */
    private void applyContentHeight() {
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.height = getContentHeight();
        getContentView().setLayoutParams(lp);
        onExpandedChanged(false);
        resetContentMargin();
    }

    private void updateContentY(ValueAnimator animator) {
        float animatedValue = (float) animator.getAnimatedValue();
        getContentView().setY(animatedValue);
    }

    /**
     * Hook called after each state change with the new state. The base version only clears the
     * scrollable view's bottom margin on expand, so an override that skips super loses that step.
     */
    protected void onExpandedChanged(boolean expand) {
        if (expand) {
            clearBottomMargin();
        }
    }

    /**
     * Unlike the other margin methods, this checks the params type and does nothing when they
     * carry no margins.
     */
    private void clearBottomMargin() {
        View scrollView = getScrollableView();
        ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
            scrollView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Sets the collapsed sizing, a fixed height of visibleHeight minus getCollapsedPadding() (for
     * example 700 minus 180 gives 520 px at 3 px per dp). It also clears the capture so the next
     * drag can record a fresh offset.
     */
    protected void resetContentMargin() {
        View scrollView = getScrollableView();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
        layoutParams.height = visibleHeight - getCollapsedPadding();
        scrollView.setLayoutParams(layoutParams);
        scrollDownOffset = 0;
    }

    /**
     * Starts the 150 ms slide first, then updates the margins and the flag. Expanding goes through
     * updateScrollMargin(false), which always takes its reset branch, so the view becomes
     * MATCH_PARENT with no margin.
     */
    private void setExpandedState(boolean isExpand) {
        if (!isExpand) {
            animateContentY(collapsedY);
            resetContentMargin();
        } else {
            animateContentY(expandedY);
            updateScrollMargin(false);
        }
        expanded = isExpand;
        onExpandedChanged(isExpand);
    }

    public void setExpanded(boolean expand) {
        // Returns early when already in the requested state; handleTouch calls setExpandedState
        // directly, so it can snap back to the same state.
        if (expanded == expand) return;
        setExpandedState(expand);
    }

    private void animateContentY(int toY) {
        // Starts from the current Y, so a release in the middle of a drag animates from wherever
        // the finger left the content.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(getContentView().getY(), toY);
        valueAnimator.setDuration(150);
        valueAnimator.addUpdateListener(anim -> updateContentY(anim));
        //执行动画
        valueAnimator.start();
    }

    protected void attachScrollListeners() {
        List<RecyclerView> list = getScrollableViews();
        // A null list turns scroll tracking off. Removing before adding keeps a repeated call from
        // registering the shared listener twice on one list.
        if (list == null) return;
        for (RecyclerView recyclerView : list) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Lists whose scrolling feeds scrollOffset; may return null.
     */
    protected abstract List<RecyclerView> getScrollableViews();

    @Override
    protected final void initContentView() {
        // 1. 初始化 PopupWindow 基础参数
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The window height must be set before getHeight() is read below, since maxHeight and both
        // Y positions derive from it.
        setHeight(DisplayUtils.getScreenHeight(context) - DisplayUtils.dpToPx(50.0F));

        // 2. 创建容器（FrameLayout 作为根容器）
        contentContainer = new FrameLayout(context);

        // 3. 子类创建内容
        contentView = createContentView();
        contentContainer.addView(contentView);
        setContentView(contentContainer);

        // 使用 SCALE（缩放）比例计算 visibleHeight（可见高度）
        visibleHeight = (int) (getContentRatio() * SCALE);
        // 计算最大高度，基于内容的高度和缩放比例
        maxHeight = (int) (getContentHeight() * SCALE);
        // 如果计算出来的 maxHeight 大于窗口的高度，则限制 maxHeight 为窗口的实际高度
        if (maxHeight > getHeight()) {
            // The cap keeps expandedY at 0 or more. Example: a 2000 px window with visibleHeight
            // 600 and maxHeight 1500 gives collapsedY 1400 and expandedY 500.
            maxHeight = getHeight();
        }
        // 计算初始（折叠）状态的 Y 坐标：窗口高度减去可见高度
        collapsedY = getHeight() - visibleHeight;
        // 计算展开状态的 Y 坐标：窗口高度减去最大高度
        expandedY = getHeight() - maxHeight;
        // 设置内容的 Y 坐标为折叠状态的 Y 坐标
        getContentView().setY(collapsedY);
        // 在 contentView 上调用 post 来确保布局完成后应用高度
        contentView.post(() -> applyContentHeight());

        // 调用子类方法做初始化
        setupScrollView();
        // 初始化滚动监听器
        scrollListener = new ScrollTracker();
        // 附加滚动监听器到可滚动的 View 上
        attachScrollListeners();

        // 设置触摸事件监听器
        setTouchInterceptor(new android.view.View.OnTouchListener() {
            // Acts only on touches whose Y lies between the pixel size of a dimension resource and
            // the content's current top, both ends included. ACTION_DOWN is forwarded to the edit
            // layout. ACTION_UP dismisses the popup when it is strictly above the content and is
            // then forwarded too. Any other action returns before forwarding. The result is always
            // false, so the popup still processes each touch.
            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                // 点击落在内容区上方时，把事件转发给编辑页
                if (!(event.getY() > getContentView().getY()) && !(event.getY() < context.getResources().getDimensionPixelSize(2131099802))) {
                    // Forwarding happens only when the content view's context is an EditActivity;
                    // otherwise the touch is only observed.
                    EditActivity activity = null;
                    if (getContentView().getContext() instanceof EditActivity) {
                        activity = (EditActivity) getContentView().getContext();
                    }
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            // 抬起时点在内容区上方则关闭弹窗
                            if (event.getY() < getContentView().getY()) {
                                dismiss();
                            }
                            break;
                        default:
                            return false;
                    }

                    if (activity != null) {
                        activity.getEditLayout().dispatchTouchEvent(event);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(android.view.View v, MotionEvent event) {
        return handleTouch(v, event);
    }

    /**
     * Default of 60dp, subtracted from visibleHeight to give the collapsed height of the
     * scrollable view.
     */
    protected int getCollapsedPadding() {
        return DisplayUtils.dpToPx(60.0F); // 提供默认值，子类可覆盖
    }

    /**
     * Offsets are differences in raw screen Y, positive downward. On release, the outcome depends
     * on how far the content ended up from the Y at rest for its state.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记录手指按下
                dragStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                //判断是向上还是向下移动：负值向上，正值向下
                if (dragStartY == -1) {
                    dragStartY = event.getRawY();
                    return true;
                }
                // 计算位移量：手指移动的距离
                int offset = (int) (event.getRawY() - dragStartY);

                // Expanded: the content cannot rise above expandedY and follows any downward drag.
                if (expanded) { //展开状态
                    if ((expandedY + offset) < expandedY) { //更新展开状态临界值（向上处理）
                        getContentView().setY(expandedY);
                    } else { //平常移动开始跟随了
                        getContentView().setY(expandedY + offset);
                    }
                } else { //收起状态
                    // Collapsed: a drag that would lift the content above expandedY is clamped
                    // there. Otherwise the content follows the finger and, if isDragEnabled allows
                    // it, the scrollable view's bottom margin is updated on each move.
                    if ((collapsedY + offset) < expandedY) { //收起状态中途临界值（向上：向下：在原位置基础上处理）
                        getContentView().setY(expandedY);
                    } else {
                        getContentView().setY(collapsedY + offset);

                        if (isDragEnabled()) { //当前处于允许拖动：更新底边的margin
                            updateScrollMargin(true);
                        }
                    }
                }

                return true; //事件被消费：本来就在拖动了，不影响内容展示
            case MotionEvent.ACTION_UP:
                //判断当前控制器是否拥有滑动能力
                if (!canStartDrag()) return false;

                if (expanded) { //展开状态
                    // Example with maxHeight 1500, visibleHeight 600 and a 300 px threshold.
                    // Released 1000 px below expandedY, only 500 px remain showing, which is under
                    // 600, so the popup dismisses. Released 400 px down, it collapses. Released
                    // 200 px down, it snaps back expanded.
                    final int contentOffsetY = (int) (getContentView().getY() - expandedY);
                    //判断可展示的高度和总高度差值，是否太小，超过这个可见的屏幕小于手势判断的临界值，又在下滑操作，直接退出了
                    if (maxHeight - contentOffsetY < visibleHeight) {
                        dismiss();
                        return true;
                    }

                    //当下滑超过临界值，直接转成收缩状态
                    if (Math.abs(contentOffsetY) > dragThreshold) {
                        setExpandedState(false);
                        return true;
                    }
                } else {  //收起状态
                    // From collapsed, moving more than the threshold upward expands and more than
                    // the threshold downward dismisses; smaller moves fall through.
                    final int contentOffsetY = (int) (getContentView().getY() - collapsedY);
                    if (contentOffsetY < 0 && Math.abs(contentOffsetY) > dragThreshold) {
                        //向上移动操作，切换展开状态
                        setExpandedState(true);
                        return true;
                    }

                    if (contentOffsetY > 0 && contentOffsetY > dragThreshold) {
                        //向下移动操作，退出状态
                        dismiss();
                        return true;
                    }
                }

                // No state change here: the content animates back to the current state's Y and the
                // margins reset.
                setExpandedState(expanded);
                break;
        }
        return false;
    }
}
