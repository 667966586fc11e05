/*
 * Drives a bottom style panel for a photo element in the editor. The panel holds a vertical list
 * of style tags beside a three-column grid of style previews, and both are filled from API calls.
 * Picking a tag resets the grid to a leading "no style" entry, then loads pages of 20 as the grid
 * nears its end. Picking a preview downloads that style's JSON on a worker thread and applies it
 * to the element through the handler. Touches on the grid also drag the panel by changing its
 * container's bottom margin, snapping between a default, a fully expanded and a hidden position.
 * The element's style JSON is captured in setEditElement and handed over with the current JSON in
 * onStop.
 */
package com.elrebex.design.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrebex.design.AppContextHolder;
import com.elrebex.design.R;
import com.elrebex.design.activity.EditActivity;
import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.PhotoEditElement;
import com.elrebex.design.edit.model.CanvasEffectStyle;
import com.elrebex.design.edit.model.CanvasFrame;
import com.elrebex.design.edit.model.CanvasPhotoContent;
import com.elrebex.design.fragment.common.BaseFragment;
import com.elrebex.design.listener.OnRecyclerViewItemClickListener;
import com.elrebex.design.model.EditStyleContent;
import com.elrebex.design.model.EditStyleTag;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.ui.popupWindow.PhotoFrameAdjustWindow;
import com.elrebex.design.ui.recyclerView.SwipePopupRecyclerView;
import com.elrebex.design.user.UserCache;
import com.elrebex.design.util.CanvasElementUtils;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.util.FileUtil;
import com.elrebex.design.util.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The frame listener callbacks receive slider values from PhotoFrameAdjustWindow, and the touch
 * listener is attached to the content grid to drag the whole panel.
 */
public class PhotoStyleFragment extends BaseFragment implements PhotoFrameAdjustWindow.OnFrameChangedListener, View.OnTouchListener {

    @BindView(R.id.rv_tag)
    RecyclerView mTagRecyclerView = null;

    @BindView(R.id.rv_content)
    SwipePopupRecyclerView mContentRecyclerView = null;

    private CanvasEditController editController = null;

    private PhotoEditElement element = null;

    /**
     * Style JSON of the element as it was when setEditElement ran; onStop passes it to the
     * controller together with the JSON at that moment.
     */
    private String elementKey = null;

    private List<EditStyleTag> tagList = null;

    /**
     * Compared by reference in the content request callbacks, so a response for a tag that is no
     * longer selected can be recognised and dropped.
     */
    private EditStyleTag selectedTag = null;

    /**
     * After resetContentList this always starts with the sentinel entry whose styleId is -1,
     * followed by the loaded pages in order.
     */
    private List<EditStyleContent> contentList = null;

    /**
     * Matched to grid rows by styleId rather than by position, and not cleared when the tag
     * changes.
     */
    private EditStyleContent selectedContent = null;

    /**
     * 1-based number of the next page to request; it only advances when a page actually brings
     * items.
     */
    private int pageIndex = 1;

    /**
     * True while a content request is in flight, so scroll events near the end do not start
     * overlapping requests.
     */
    private boolean loading = false;

    private PhotoFrameAdjustWindow adjustWindow = null;

    private Handler handler = null;

    private FrameLayout panelContainer = null;

    /**
     * Negative bottom margin of the default position, where only the list area of the panel is on
     * screen; 0 means fully expanded.
     */
    private int expandedBottomMargin = 0;

    /**
     * Margin captured at ACTION_DOWN, used at ACTION_UP to decide which way to snap.
     */
    private int dragStartMargin = 0;

    /**
     * Height in pixels of both lists, equal to the visible part of the panel at the default
     * margin.
     */
    private int listHeight = 0;

    private int panelHeight = 0;

    /**
     * Raw screen Y of the previous touch event, so each move applies only the change since then.
     */
    private float lastTouchY = 0;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_photo_style;
    }

    @Override
    public void initViews() {
        super.initViews();

        // Binding must happen before the two init calls, which use the bound recycler views.
        ButterKnife.bind(this, mRootView);

        initTagRecycler();
        initContentRecycler();

        // 215dp is scaled by the integer quotient of screen width over 375dp. A screen 1.5 times
        // that width still gets a factor of 1; only a screen at least twice as wide doubles the
        // height.
        int defaultListHeight = DisplayUtils.dpToPx(215);
        int screenWidth = DisplayUtils.getScreenWidth(getContext());
        if (screenWidth > DisplayUtils.dpToPx(375)) {
            listHeight = defaultListHeight * (screenWidth / DisplayUtils.dpToPx(375));
        } else {
            listHeight = defaultListHeight;
        }

        // 计算面板总高度
        panelHeight = DisplayUtils.getRealScreenHeight(getContext()) - ScreenUtils.getStatusBarHeight(getContext())
                - ScreenUtils.getNavigationBarHeight(getContext()) - AppContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.edit_toolbar_icon_height_total)
                - DisplayUtils.dpToPx(69);

        // 计算面板的bottomMargin
        expandedBottomMargin = -(panelHeight - listHeight);
        // The container sits in the activity's layout and must have a LinearLayout parent for this
        // cast. Example: with panelHeight 1600px and listHeight 600px, expandedBottomMargin is
        // -1000, so 1000px of the panel sit below the screen edge and only the 600px list area
        // shows.
        panelContainer = getActivity().findViewById(R.id.container_edit_panel);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) panelContainer.getLayoutParams();
        layoutParams.height = panelHeight;
        layoutParams.bottomMargin = expandedBottomMargin;

        // Both lists start at listHeight so they fit the visible part at the default margin;
        // animatePanelTo resizes them after each move.
        FrameLayout.LayoutParams tagLayoutParams = (FrameLayout.LayoutParams) mTagRecyclerView.getLayoutParams();
        tagLayoutParams.height = listHeight;
        FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) mContentRecyclerView.getLayoutParams();
        contentLayoutParams.height = listHeight;
    }


    @Override
    public void initData() {
        super.initData();
        // The worker thread in applySelectedStyle posts its parsed style through this handler back
        // to the thread that ran initData.
        handler = new Handler();

        loadTags();
    }

    public void loadTags() {
        ApiManager.getInstance().getStyleTagList(-1).subscribe(new BaseApiObserver<BaseListResponse<EditStyleTag>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseListResponse<EditStyleTag> editStyleTagBaseListResponse) {
                // Only a successful response with a result list replaces the tags; any other
                // response leaves the previous tags and grid as they were.
                if (null != editStyleTagBaseListResponse && editStyleTagBaseListResponse.isSucceed() && editStyleTagBaseListResponse.getResultList() != null) {
                    tagList = editStyleTagBaseListResponse.getResultList().getList();

                    // The grid is reset before the first tag's first page is requested, so the
                    // sentinel stays at position 0. With an empty tag list selectedTag keeps its
                    // old value and nothing is loaded.
                    resetContentList();
                    if (!tagList.isEmpty()) {
                        selectedTag = tagList.get(0);
                        pageIndex = 1;
                        loadMoreContents();
                    }

                    // The response may arrive after the views are gone, hence the null checks
                    // before notifying.
                    if (null != mTagRecyclerView && mTagRecyclerView.getAdapter() != null) {
                        mTagRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        });
    }

    /**
     * Reuses the same list object, so the adapter, which reads contentList directly, always sees
     * the current contents.
     */
    private void resetContentList() {
        if (contentList == null) {
            contentList = new ArrayList<>();
        }
        contentList.clear();
        // 添加无样式
        EditStyleContent noneStyleContent = new EditStyleContent();
        // The -1 id marks the "no style" entry: the adapter shows the none icon for it and
        // applySelectedStyle resets the element's effects instead of downloading a style.
        noneStyleContent.styleId = -1;
        contentList.add(noneStyleContent);
        if (null != mContentRecyclerView && mContentRecyclerView.getAdapter() != null) {
            mContentRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    private void initTagRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mTagRecyclerView.setLayoutManager(layoutManager);
        mTagRecyclerView.setAdapter(new TagAdapter());
    }

    private void initContentRecycler() {
        // GridLayoutManager extends LinearLayoutManager, which allows this declared type; the grid
        // shows three cells per row.
        LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mContentRecyclerView.setLayoutManager(layoutManager);
        // Because onTouch returns false, the grid still scrolls and clicks while the same events
        // drag the panel.
        mContentRecyclerView.setOnTouchListener(this);
        mContentRecyclerView.setAdapter(new ContentAdapter());
        mContentRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 2dp above and below each cell and no horizontal gap.
                outRect.set(0, DisplayUtils.dpToPx(2), 0, DisplayUtils.dpToPx(2));
            }
        });
        mContentRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only scrolling toward the end can trigger a load. Example: range 3000, extent
                // 600, offset 2330 gives 2930; with 76dp at 228px the threshold is 2772, so the
                // next page is requested.
                if (dy > 0) {
                    int extent = recyclerView.computeVerticalScrollExtent();
                    int offset = recyclerView.computeVerticalScrollOffset();
                    if ((extent + offset) >= recyclerView.computeVerticalScrollRange() - DisplayUtils.dpToPx(76)) {
                        loadMoreContents();
                    }
                }
            }
        });

        // Item clicks come from this touch-based listener instead of click listeners on each cell.
        mContentRecyclerView.addOnItemTouchListener(new ContentItemClickListener(mContentRecyclerView));
    }

    private void loadMoreContents() {
        if (selectedTag == null || loading) {
            return;
        }

        loading = true;
        // Captured so the callbacks can tell whether the user switched tags while the request was
        // running.
        final EditStyleTag requestTag = selectedTag;

        ApiManager.getInstance().getStyleContentList(selectedTag.styleTagId, pageIndex, 20).subscribe(new BaseApiObserver<BaseListResponse<EditStyleContent>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // After a tag switch, loading was already reset for the new tag, so a late error
                // from the old request must not clear the new request's flag.
                if (requestTag == selectedTag) {
                    loading = false;
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onResponse(BaseListResponse<EditStyleContent> editStyleContentBaseListResponse) {
                // Stale response for an earlier tag: dropped without touching loading, which now
                // belongs to the new tag's request.
                if (requestTag != selectedTag) {
                    return;
                }
                if (null == editStyleContentBaseListResponse || !editStyleContentBaseListResponse.isSucceed() || null == editStyleContentBaseListResponse.getResultList()) {
                    loading = false;
                    return;
                }

                List<EditStyleContent> newList = editStyleContentBaseListResponse.getResultList().getList();
                // An empty page leaves pageIndex unchanged and only clears loading, so the next
                // scroll near the end asks for the same page again.
                if (newList != null && !newList.isEmpty()) {
                    // preCount includes the sentinel. Example: sentinel plus 20 items gives 21, so
                    // the next 20 are reported as inserted at positions 21 to 40.
                    int preCount = contentList.size();
                    contentList.addAll(newList);
                    pageIndex++;

                    if (null != mContentRecyclerView && mContentRecyclerView.getAdapter() != null) {
                        mContentRecyclerView.getAdapter().notifyItemRangeInserted(preCount, newList.size());
                    }
                }

                loading = false;
            }
        });
    }

    public void setEditElement(CanvasEditController editController, PhotoEditElement element) {
        this.editController = editController;
        this.element = element;
        // elementKey is only captured when both arguments are present; otherwise it keeps its
        // previous value.
        if (null != this.editController && null != this.element) {
            elementKey = editController.getEffectStyleJson(this.element);
        }
    }

    @Override
    public void onOpacityChanged(int opacity) {
        if (null == element) {
            return;
        }

        // Only an enabled frame is changed. Every other frame setting is copied unchanged and the
        // 0–100 slider value becomes 0–1, e.g. 80 gives 0.8.
        CanvasFrame frame = ((CanvasPhotoContent) element.getContentData()).imageFrame;
        if (frame != null && frame.isEnable()) {
            element.setFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.scaleY, opacity / 100F, false);
        }
    }

    @Override
    public void onScaleChanged(int scale) {
        if (null == element) {
            return;
        }

        CanvasFrame frame = ((CanvasPhotoContent) element.getContentData()).imageFrame;
        if (frame != null && frame.isEnable()) {
            // The 0–100 slider maps to a scale of 0–3 applied to both axes, e.g. 50 gives 1.5.
            float realScale = scale / 100F * 3;
            element.setFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, realScale, realScale, frame.opacity, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != adjustWindow && adjustWindow.isShowing()) {
            adjustWindow.dismiss();
        }

        // Hands the controller the JSON from setEditElement together with the JSON after this
        // panel's changes.
        if (null != editController && null != element) {
            String key = editController.getEffectStyleJson(element);
            editController.changeElementString(element, elementKey, key);
        }
    }

    private void applySelectedStyle() {
        if (null == editController || null == element || null == selectedContent) {
            return;
        }

        // The sentinel is handled synchronously by resetting effects; every other entry goes
        // through the download path.
        if (-1 == selectedContent.styleId) {
            editController.resetElementEffects(element);
        } else {
            // Captured so a result that arrives after the user picked something else can be
            // ignored.
            final EditStyleContent content = selectedContent;
            // Glide's get() blocks until the file is downloaded, so the download and file read run
            // off the handler's thread.
            new Thread() {
                private void applyStyle(CanvasEffectStyle effectStyle) {
                    // Runs on the handler's thread; if the selection changed during the download,
                    // this style is dropped.
                    if (content != selectedContent) {
                        return;
                    }
                    editController.applyStyleToElement(element, effectStyle, 1);
                    // 添加会员标签
                    if (UserCache.getInstance().isVip() || selectedContent.isVip == 0) {
                        CanvasElementUtils.applyVipBadge(element, 0);
                    } else {
                        CanvasElementUtils.applyVipBadge(element, 1);
                    }

                    // When the applied style carries an enabled frame, the entry is marked and its
                    // row redrawn so the frame icon appears.
                    if (null != effectStyle && null != effectStyle.frame && effectStyle.frame.isEnable()) {
                        selectedContent.hasFrame = true;
                        if (null != mContentRecyclerView && null != mContentRecyclerView.getAdapter()) {
                            mContentRecyclerView.getAdapter().notifyItemChanged(indexOfContent(selectedContent.styleId));
                        }
                    }
                }

                @Override
                public void run() {
                    // If the download or read throws, this stays empty and nothing is posted, so
                    // the element keeps its current style.
                    String styleJson = "";
                    try {
                        File file = Glide.with((Context) mActivity)
                                .load(content.jsonUrl)
                                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                                .get();
                        styleJson = FileUtil.readFileToString(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (!TextUtils.isEmpty(styleJson)) {
                        CanvasEffectStyle effectStyle = null;
                        try {
                            effectStyle = new Gson().fromJson(styleJson, CanvasEffectStyle.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        CanvasEffectStyle finalEffectStyle = effectStyle;
                        // The copy is needed for the lambda; it holds null when Gson threw, and
                        // that null reaches applyStyle.
                        handler.post(() -> applyStyle(finalEffectStyle));
                    }
                }
            }.start();
        }

        // 恢复面板默认位置
        animatePanelTo(expandedBottomMargin);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        // Raw screen coordinates are used because the grid moves with the panel, so coordinates
        // local to the view would shift as the margin changes.
        float currentTouchY = event.getRawY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = currentTouchY;
                dragStartMargin = getPanelBottomMargin();
                break;

            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a negative dy, which raises the margin toward 0; e.g.
                // dy -30 on margin -1000 gives -970.
                float dy = currentTouchY - lastTouchY;
                int currentMargin = getPanelBottomMargin();

                // 计算新的margin
                int newMargin = (int) (currentMargin - dy);

                // 限制范围
                if (newMargin > 0) {
                    newMargin = 0; // 最大完全展开
                }

                // Only the top is clamped while dragging; the panel may go below its default
                // position and is sorted out on release.
                setPanelBottomMargin(newMargin);

                lastTouchY = currentTouchY;
                break;

            case MotionEvent.ACTION_UP:
                int finalMargin = getPanelBottomMargin();
                // Negative means the panel was released below default. Example: default -1000 and
                // release at -1500 gives -500; with 150dp at 450px that exceeds the limit, so the
                // panel hides.
                int dragDistance = finalMargin - expandedBottomMargin;
                if (dragDistance < 0) {
                    if (Math.abs(dragDistance) > DisplayUtils.dpToPx(150)) {
                        // 拖拽距离超过阈值，收起面板
                        animatePanelHide();
                    } else {
                        // 拖拽距离未超过阈值，恢复原位
                        animatePanelTo(expandedBottomMargin);
                    }
                } else {
                    // From fully expanded (start 0), more than 100dp of travel snaps to default,
                    // otherwise back to 0. From any other start, more than 100dp snaps to fully
                    // expanded, otherwise to default.
                    int distance = Math.abs(finalMargin - dragStartMargin);
                    if (dragStartMargin == 0) {
                        animatePanelTo(distance > DisplayUtils.dpToPx(100) ? expandedBottomMargin : 0);
                    } else {
                        animatePanelTo(distance > DisplayUtils.dpToPx(100) ? 0 : expandedBottomMargin);
                    }
                }
                break;
        }

        // Returning false keeps the event flowing to the grid for scrolling and item clicks.
        return false;
    }

    /**
     * 获取面板的bottomMargin
     */
    private int getPanelBottomMargin() {
        if (panelContainer == null) {
            // 0 is also the fully expanded margin, so a missing container reads as expanded.
            return 0;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panelContainer.getLayoutParams();
        return params.bottomMargin;
    }

    /**
     * 设置面板的bottomMargin
     */
    private void setPanelBottomMargin(int bottomMargin) {
        if (panelContainer == null) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) panelContainer.getLayoutParams();
        params.bottomMargin = bottomMargin;
        // Setting the params again triggers a relayout so the new margin takes effect.
        panelContainer.setLayoutParams(params);
    }

    private void showFrameAdjustWindow() {
        if (null == adjustWindow) {
            // Created once and reused; the listener is set on each call.
            adjustWindow = new PhotoFrameAdjustWindow(getContext(), getActivity());
        }
        adjustWindow.setOnFrameChangedListener(this);
        CanvasFrame originFrame = ((CanvasPhotoContent) element.getContentData()).imageFrame;
        if (null != originFrame && originFrame.isEnable()) {
            // Inverse of the listener mappings with truncation: scaleX 1.5 gives 50 and opacity
            // 0.8 gives 80. Without an enabled frame the window keeps its previous values.
            int scale = (int) (originFrame.scaleX / 3F * 100);
            adjustWindow.setScale(scale);
            adjustWindow.setOpacity((int) (originFrame.opacity * 100));
        }
        if (!adjustWindow.isShowing()) {
            adjustWindow.show();
        }

        // Opening the window also returns the panel to its default position.
        animatePanelTo(expandedBottomMargin);
    }

    /**
     * 使用ValueAnimator实现动画
     */
    private void animatePanelTo(int targetMargin) {
        int startMargin = getPanelBottomMargin();
        // When the panel is already at the target, the lists are not resized and the selected row
        // is not scrolled into view.
        if (startMargin == targetMargin) {
            return;
        }

        ValueAnimator animator = ValueAnimator.ofInt(startMargin, targetMargin);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) animation.getAnimatedValue();
                setPanelBottomMargin(margin);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (null != mContentRecyclerView) {
                    if (selectedContent != null && contentList != null && !contentList.isEmpty()) {
                        int index = indexOfContent(selectedContent.styleId);
                        // Brings the selected style back into view once the panel settles.
                        mContentRecyclerView.scrollToPosition(index);
                    }
                    FrameLayout.LayoutParams tagLayoutParams = (FrameLayout.LayoutParams) mTagRecyclerView.getLayoutParams();
                    // At the end the animated value equals the target. Adding panelHeight gives
                    // the visible height: the default margin -(panelHeight - listHeight) yields
                    // listHeight, and margin 0 yields the full panelHeight.
                    tagLayoutParams.height = (int) ((ValueAnimator) animation).getAnimatedValue() + panelHeight;
                    mTagRecyclerView.setLayoutParams(tagLayoutParams);
                    FrameLayout.LayoutParams contentLayoutParams = (FrameLayout.LayoutParams) mContentRecyclerView.getLayoutParams();
                    contentLayoutParams.height = (int) ((ValueAnimator) animation).getAnimatedValue() + panelHeight;
                    mContentRecyclerView.setLayoutParams(contentLayoutParams);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * 收起面板
     */
    private void animatePanelHide() {
        int currentMargin = getPanelBottomMargin();
        // A margin of minus the panel's height places the whole panel below the screen edge.
        int targetMargin = -panelHeight; // 完全移出屏幕

        ValueAnimator animator = ValueAnimator.ofInt(currentMargin, targetMargin);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int margin = (int) animation.getAnimatedValue();
                setPanelBottomMargin(margin);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only when hosted by EditActivity, the activity is told, after the panel is off
                // screen, to clear its current edit fragment and close the panel.
                if (getActivity() instanceof EditActivity) {
                    EditActivity editActivity = (EditActivity) getActivity();
                    editActivity.setCurrentEditFragment(null);
                    editActivity.onEditPanelClosed();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {

        @NonNull
        @Override
        public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_style_tag_item, parent, false);
            return new TagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
            // Guards against binding before tags load or against a stale position.
            if (tagList == null || position >= tagList.size()) {
                return;
            }

            EditStyleTag tag = tagList.get(position);
            if (null == tag) {
                return;
            }

            // The selected tag, matched by id, gets a darker background and white 17sp text; the
            // others get grey 13sp text.
            holder.itemBackground.setBackgroundColor(Color.parseColor(selectedTag != null && tag.styleTagId == selectedTag.styleTagId ? "#1F1F1E" : "#262626"));
            holder.nameText.setTextColor(selectedTag != null && tag.styleTagId == selectedTag.styleTagId ? Color.WHITE : Color.parseColor("#999999"));
            holder.nameText.setTextSize(selectedTag != null && tag.styleTagId == selectedTag.styleTagId ? 17 : 13);
            holder.nameText.setText(tag.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected tag does nothing, so its loaded pages are kept.
                    if (selectedTag != null && tag.styleTagId == selectedTag.styleTagId) {
                        return;
                    }

                    // Indices are taken before selectedTag changes, so the previously highlighted
                    // row can be redrawn.
                    int preIndex = selectedTag != null ? indexOfTag(selectedTag.styleTagId) : -1;
                    int currentIndex = indexOfTag(tag.styleTagId);

                    resetContentList();
                    selectedTag = tag;
                    pageIndex = 1;
                    // Cleared so the new tag's first page can start even while the old tag's
                    // request is still running; that old response is then dropped by the
                    // requestTag check.
                    loading = false;

                    loadMoreContents();

                    if (-1 != preIndex) {
                        notifyItemChanged(preIndex);
                    }
                    notifyItemChanged(currentIndex);
                }
            });
        }

        @Override
        public int getItemCount() {
            return tagList == null ? 0 : tagList.size();
        }

        class TagViewHolder extends RecyclerView.ViewHolder {
            View itemBackground = null;
            TextView nameText = null;

            public TagViewHolder(View itemView) {
                super(itemView);
                itemBackground = itemView.findViewById(R.id.v_bg);
                nameText = itemView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Linear search by id; returns -1 when the list is null or no tag matches.
     */
    private int indexOfTag(long tagStyleId) {
        if (tagList != null) {
            for (int i = 0; i < tagList.size(); i++) {
                if (tagList.get(i).styleTagId == tagStyleId) {
                    return i;
                }
            }
        }
        return -1;
    }

    class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder> {

        @NonNull
        @Override
        public ContentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_style_content_item, parent, false);
            return new ContentViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ContentViewHolder holder, int position) {
            if (contentList == null || position >= contentList.size()) {
                return;
            }

            EditStyleContent content = contentList.get(position);
            if (null == content) {
                return;
            }

            // The sentinel row shows only the none icon, without preview, VIP or frame icons.
            if (-1 == content.styleId) {
                holder.noneIcon.setVisibility(View.VISIBLE);
                holder.previewImage.setVisibility(View.GONE);
                holder.vipIcon.setVisibility(View.GONE);
                holder.frameIcon.setVisibility(View.GONE);
            } else {
                holder.noneIcon.setVisibility(View.GONE);
                holder.previewImage.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions();
                // Previews skip the memory cache and use Glide's automatic disk caching.
                options.skipMemoryCache(true);
                options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                Glide.with(mContentRecyclerView)
                        .load(content.previewImgUrl)
                        .apply(options)
                        .into(holder.previewImage);

                // The frame icon appears only on the selected row, and only after a style with an
                // enabled frame has been applied to it.
                holder.frameIcon.setVisibility(null != selectedContent && selectedContent.styleId == content.styleId && content.hasFrame ? View.VISIBLE : View.GONE);

                holder.vipIcon.setVisibility(content.isVip == 0 ? View.GONE : View.VISIBLE);
            }

            // The selection border follows styleId, so a row of another tag with the same id also
            // shows as selected.
            holder.selectedBorder.setVisibility(selectedContent != null && selectedContent.styleId == content.styleId ? View.VISIBLE : View.GONE);

            // Set on every bind; the icon is only visible on the selected framed row, where it
            // opens the frame adjust window.
            holder.frameIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFrameAdjustWindow();
                }
            });
        }

        @Override
        public int getItemCount() {
            return contentList == null ? 0 : contentList.size();
        }

        class ContentViewHolder extends RecyclerView.ViewHolder {
            ImageView noneIcon = null;
            ImageView previewImage = null;
            ImageView vipIcon = null;
            View selectedBorder = null;
            ImageView frameIcon = null;

            public ContentViewHolder(View itemView) {
                super(itemView);
                noneIcon = itemView.findViewById(R.id.iv_none);
                previewImage = itemView.findViewById(R.id.iv_preview);
                vipIcon = itemView.findViewById(R.id.iv_vip);
                selectedBorder = itemView.findViewById(R.id.view_selected);
                frameIcon = itemView.findViewById(R.id.iv_frame);
            }
        }
    }

    /**
     * Returns the first position whose styleId matches, or -1 when there is none or the list is
     * null.
     */
    private int indexOfContent(long styleId) {
        if (contentList != null) {
            for (int i = 0; i < contentList.size(); i++) {
                if (contentList.get(i).styleId == styleId) {
                    return i;
                }
            }
        }
        return -1;
    }

    class ContentItemClickListener extends OnRecyclerViewItemClickListener {

        public ContentItemClickListener(RecyclerView mRecyclerView) {
            super(mRecyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            // The adapter position can be NO_POSITION while the list is being updated, so it is
            // checked below.
            int position = vh.getAdapterPosition();
            if (contentList == null || position == RecyclerView.NO_POSITION || position >= contentList.size()) {
                return;
            }

            EditStyleContent styleContent = contentList.get(position);
            // Re-selecting the current style is ignored, so no second download starts.
            if (styleContent == null || (selectedContent != null && selectedContent.styleId == styleContent.styleId)) {
                return;
            }

            // The old index is found before selectedContent changes, so both the old and new rows
            // are redrawn with the right border.
            int preIndex = selectedContent != null ? indexOfContent(selectedContent.styleId) : -1;
            selectedContent = styleContent;
            if (null != mContentRecyclerView && null != mContentRecyclerView.getAdapter()) {
                if (preIndex != -1) {
                    mContentRecyclerView.getAdapter().notifyItemChanged(preIndex);
                }
                mContentRecyclerView.getAdapter().notifyItemChanged(position);
            }

            // Applying also animates the panel back to its default position.
            applySelectedStyle();
        }
    }
}
