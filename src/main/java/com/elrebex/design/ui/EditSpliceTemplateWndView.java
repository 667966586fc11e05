/*
 * Shows a bottom panel where the user picks a splice template for a set of images, from either a
 * tag-filtered grid list or a poster list. setSpliceImageCount starts everything: it stores the
 * image count, loads the tags (whose response then loads grid page 1) and loads poster page 1.
 * Scrolling a list to its bottom requests that list's next page, and a tag click reloads the grid
 * from page 1. Dragging on either list resizes the panel, and release snaps it with an animation.
 * Item clicks either change the selection, which both lists share through selectedContent, or
 * cycle the frame entry at the top of the grid, and each change is reported through
 * SpliceTemplateListener.
 */
package com.elrebex.design.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.design.R;
import com.elrebex.design.activity.LoginActivity;
import com.elrebex.design.activity.VipActivity;
import com.elrebex.design.adapter.EditCommonTemplateListAdapter;
import com.elrebex.design.adapter.EditGridSpliceTagListAdapter;
import com.elrebex.design.adapter.EditGridSpliceTemplateListAdapter;
import com.elrebex.design.network.HttpResponseCallback;
import com.elrebex.design.network.TemplateRequestManager;
import com.elrebex.design.util.DensityUtil;
import com.elrebex.design.util.ToastUtil;
import com.elrebex.design.util.systembar.SystemBarUtil;
import com.elrebex.design.listener.OnRecyclerViewItemClickListener;
import com.elrebex.design.model.DesignTemplateContent;
import com.elrebex.design.model.EditGridSpliceTag;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.ui.recyclerView.RecyclerViewItemDecoration;
import com.elrebex.design.user.UserCache;

import java.util.List;

public class EditSpliceTemplateWndView extends FrameLayout implements View.OnTouchListener, EditGridSpliceTagListAdapter.OnTagClickListener {
    /**
     * Values for spliceType. TYPE_NONE hides the title bar and content area, while TYPE_GRID and
     * TYPE_POSTER show the content area with the matching list.
     */
    public static int TYPE_NONE = 0;

    public static int TYPE_GRID = 1;
    public static int TYPE_POSTER = 2;

    /**
     * Ids of frame-style pseudo templates. The grid's first item always carries one of them, and
     * clicking it advances the frame through the cycle -1 → -2 → -3 → -4 → -1 instead of selecting
     * it.
     */
    public static int SPECIAL_TEMPLATE_ID_1 = -1;
    public static int SPECIAL_TEMPLATE_ID_2 = -2;
    public static int SPECIAL_TEMPLATE_ID_3 = -3;
    public static int SPECIAL_TEMPLATE_ID_4 = -4;

    @BindView(R.id.splice_grid_tab_txt_view)
    TextView mGridSpliceTabTxtView;
    @BindView(R.id.splice_poster_tab_txt_view)
    TextView mPosterSpliceTabTxtView;
    @BindView(R.id.remove_wmk_img_view)
    ImageView mRemoveWmkImgView;

    @BindView(R.id.titlebar_layout)
    ConstraintLayout mTitlebarLayout;
    @BindView(R.id.template_content_layout)
    FrameLayout mTemplateContentLayout;

    @BindView(R.id.splice_grid_tag_recy_view)
    RecyclerView mGridSpliceTagRecyView;
    @BindView(R.id.splice_grid_content_recy_view)
    RecyclerView mGridSpliceContentRecyView;
    @BindView(R.id.splice_poster_content_recy_view)
    RecyclerView mPosterSpliceContentRecyView;

    /**
     * Starts at -1, which matches no TYPE_ value, so the first setSpliceType call passes its
     * equality guard even for TYPE_NONE.
     */
    private int spliceType = -1;
    /**
     * Frame id shown in the grid's first slot. It is re-inserted each time grid page 1 is loaded
     * and is exposed through getCurrentGridFrame.
     */
    private int currentGridFrame = SPECIAL_TEMPLATE_ID_2;
    private SpliceTemplateListener listener = null;

    //图片数量
    private int imageCount;
    /**
     * Stays null until tags load successfully, and loadGridTemplates does nothing while it is
     * null.
     */
    private EditGridSpliceTag currentTag;
    /**
     * Last real template chosen from either list. It is never given one of the SPECIAL_TEMPLATE_ID
     * values.
     */
    private DesignTemplateContent selectedContent;

    /**
     * Tracks whether the title bar and content are shown. The listener hears about it only when
     * the value actually flips.
     */
    private boolean gridContentVisible;
    /**
     * Next page to request for the grid. A value of 1 makes the next response replace the list
     * instead of appending to it.
     */
    private int gridPage = 1;
    /**
     * Blocks overlapping grid requests while one is running. It is cleared in onCompleted or
     * onError, not in onResponse.
     */
    private boolean gridLoading = false;

    private int posterPage = 1;
    private boolean posterLoading = false;
    private EditGridSpliceTagListAdapter tagAdapter;
    private EditGridSpliceTemplateListAdapter gridAdapter;
    private EditCommonTemplateListAdapter posterAdapter;

    public EditSpliceTemplateWndView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditSpliceTemplateWndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating into this view must happen before ButterKnife.bind, so that every @BindView
        // field can be resolved.
        LayoutInflater.from(context).inflate(R.layout.edit_splice_template_wnd_view, this);
        ButterKnife.bind(this);

        mGridSpliceTagRecyView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        tagAdapter = new EditGridSpliceTagListAdapter();
        tagAdapter.setOnTagClickListener(this);
        mGridSpliceTagRecyView.setAdapter(tagAdapter);

        // Four columns. Item width is (screen width - 50dp) / 4; at 3 px per dp on a 1080 px
        // screen that is (1080 - 150) / 4 = 232 px.
        GridLayoutManager agm = new GridLayoutManager(context, 4);
        mGridSpliceContentRecyView.setLayoutManager(agm);
        mGridSpliceContentRecyView.addItemDecoration(new RecyclerViewItemDecoration(0, 0, DensityUtil.dp2px(8f), DensityUtil.dp2px(8f)));

        gridAdapter = new EditGridSpliceTemplateListAdapter();
        gridAdapter.setItemWidth((DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(50f)) / 4);
        mGridSpliceContentRecyView.setAdapter(gridAdapter);
        mGridSpliceContentRecyView.addOnItemTouchListener(new SpliceItemClickListener(mGridSpliceContentRecyView));
        mGridSpliceContentRecyView.setOnTouchListener(this);
        mGridSpliceContentRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Extent plus offset reaching the range means the list sits at its bottom, and
                // this check runs on every scroll callback. Repeated triggers are dropped by the
                // gridLoading guard.
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    loadGridTemplates();
                }
            }
        });

        // Three staggered vertical columns. Item width is (screen width - 32dp) / 3.
        StaggeredGridLayoutManager sglm = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mPosterSpliceContentRecyView.setLayoutManager(sglm);
        mPosterSpliceContentRecyView.addItemDecoration(new RecyclerViewItemDecoration(0, 0, 0, DensityUtil.dp2px(8f)));

        posterAdapter = new EditCommonTemplateListAdapter();
        posterAdapter.setItemWidth((DensityUtil.getScreenWidth(context) - DensityUtil.dp2px(32f)) / 3);
        mPosterSpliceContentRecyView.setAdapter(posterAdapter);
        mPosterSpliceContentRecyView.addOnItemTouchListener(new SpliceItemClickListener(mPosterSpliceContentRecyView));
        mPosterSpliceContentRecyView.setOnTouchListener(this);
        mPosterSpliceContentRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Same bottom check as the grid list, deduplicated here by posterLoading.
                if (recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
                    loadPosterTemplates();
                }
            }
        });
    }

    /**
     * On a successful, non-empty response, a locally built "all" tag is put first and selected,
     * and grid page 1 is then loaded. An empty or failed response leaves currentTag null, so the
     * grid never loads.
     */
    private void loadSpliceTags() {
        TemplateRequestManager.getInstance().getGridSpliceTagList().subscribe(new HttpResponseCallback<BaseListResponse<EditGridSpliceTag>>() {
            @Override
            public void onResponse(BaseListResponse<EditGridSpliceTag> baseListResponse) {
                if (null != baseListResponse && baseListResponse.isSucceed() && null != baseListResponse.getResultList()) {
                    List<EditGridSpliceTag> resultList = baseListResponse.getResultList().getList();
                    if (null != resultList && !resultList.isEmpty()) {
                        EditGridSpliceTag allTag = new EditGridSpliceTag();
                        allTag.spliceTemplateTagId = EditGridSpliceTag.ID_ALL;
                        // Inserts into the list taken from the response, so the adapter receives
                        // it with the "all" entry at index 0.
                        resultList.add(0, allTag);

                        currentTag = resultList.get(0);
                        if (null != tagAdapter) {
                            tagAdapter.setSelectedTagId(currentTag.spliceTemplateTagId);
                            tagAdapter.setTags(resultList);
                        }

                        // Resetting the page before loading makes the response replace the grid
                        // items instead of appending them.
                        gridPage = 1;
                        loadGridTemplates();
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * Requests one grid page for currentTag and imageCount. It needs a loaded tag, no request
     * already running, and a positive image count.
     */
    private void loadGridTemplates() {
        if (null == currentTag || gridLoading) {
            return;
        }

        if (imageCount <= 0) {
            return;
        }

        rx.Observable<BaseListResponse<DesignTemplateContent>> observable;
        //全部
        if (EditGridSpliceTag.ID_ALL == currentTag.spliceTemplateTagId) {
            // The "all" tag uses a page size of 30, while a specific tag uses its own endpoint
            // with a page size of 20.
            observable = TemplateRequestManager.getInstance().getAllGridSpliceTemplateList(imageCount, gridPage, 30);
        } else {
            observable = TemplateRequestManager.getInstance().getGridSpliceTemplateList(currentTag.spliceTemplateTagId, imageCount,
                    gridPage, 20);
        }

        if (null == observable) {
            return;
        }

        // Set before subscribing so that scroll events arriving during the request are ignored.
        gridLoading = true;
        observable.subscribe(new HttpResponseCallback<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> baseListResponse) {
                if (null != baseListResponse && baseListResponse.isSucceed() && null != baseListResponse.getResultList()) {
                    List<DesignTemplateContent> dataList = baseListResponse.getResultList().getList();
                    if (null != gridAdapter && null != dataList) {
                        // On page 1 a pseudo template carrying currentGridFrame is put at index 0.
                        // replaceTemplate(0, ...) in the click handler relies on the frame entry
                        // staying at that position.
                        if (1 == gridPage) {
                            //首项为当前边框样式
                            DesignTemplateContent specialTemplate = new DesignTemplateContent();
                            specialTemplate.templateId = currentGridFrame;
                            dataList.add(0, specialTemplate);
                            gridAdapter.resetTemplates(dataList);
                        } else {
                            gridAdapter.addTemplates(dataList);
                        }

                        // Applies the existing selection again after new items arrive, so the
                        // chosen template keeps its highlight across pages and tag changes.
                        if (null != selectedContent) {
                            gridAdapter.setSelectedTemplateId(selectedContent.templateId);
                        }
                    }

                    if (null != baseListResponse.getResultList().getPageInfo()) {
                        // The next page comes from the server's page number, so pageNum 2 gives
                        // gridPage 3. Without page info the counter stays unchanged.
                        gridPage = baseListResponse.getResultList().getPageInfo().getPageNum() + 1;
                    }
                } else {
                    if (null != baseListResponse) {
                        // A non-success response shows the server message as a toast.
                        ToastUtil.showToast(baseListResponse.getMsg());
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                gridLoading = false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                gridLoading = false;
            }
        });
    }

    /**
     * Works like loadGridTemplates but has no tag filter and no frame pseudo item, and always uses
     * a page size of 30.
     */
    private void loadPosterTemplates() {
        if (posterLoading) {
            return;
        }

        if (imageCount <= 0) {
            return;
        }

        posterLoading = true;
        TemplateRequestManager.getInstance().getPosterSpliceTemplateList(imageCount, posterPage, 30).subscribe(new HttpResponseCallback<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> baseListResponse) {
                if (null != baseListResponse && baseListResponse.isSucceed() && null != baseListResponse.getResultList()) {
                    List<DesignTemplateContent> dataList = baseListResponse.getResultList().getList();

                    if (null != posterAdapter && null != dataList) {
                        if (1 == posterPage) {
                            posterAdapter.resetTemplates(dataList);
                        } else {
                            posterAdapter.addTemplates(dataList);
                        }

                        if (null != selectedContent) {
                            posterAdapter.setSelectedTemplateId(selectedContent.templateId);
                        }
                    }

                    if (null != baseListResponse.getResultList().getPageInfo()) {
                            // Same page advance as the grid: the reported pageNum plus one.
                            posterPage = baseListResponse.getResultList().getPageInfo().getPageNum() + 1;
                    }
                } else {
                    if (null != baseListResponse) {
                        ToastUtil.showToast(baseListResponse.getMsg());
                    }
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                posterLoading = false;
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                posterLoading = false;
            }
        });
    }

    /**
     * Drag state shared across touch events. A touchStartY of -1 means no start position has been
     * recorded for the current gesture.
     */
    private float touchStartY = -1f;
    private boolean dragged = false;
    private boolean expanded = false;
    private boolean animating = false;

    /**
     * Resizes the panel while a finger drags on either list. Returning true on ACTION_MOVE
     * consumes the move in this listener, while DOWN and UP return false so they still reach the
     * list's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are ignored while a snap animation runs, so that drags cannot fight the
        // animator's height updates.
        if (animating) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                float y = event.getRawY();

                // A move with no recorded down event becomes the gesture's starting point.
                if (touchStartY == -1) {
                    touchStartY = y;
                    return true;
                }

                // diff is positive when the finger moves up. For example, from the normal 305dp,
                // an upward move of 50dp gives 355dp. The height is applied only while it stays
                // below the expanded height.
                float diff = touchStartY - y;

                int fromHeight = expanded ? getExpandHeight() : getNormalHeight();

                int height = (int) (fromHeight + diff);

                if (height < getExpandHeight()) {
                    setWndViewHeight(height);
                    dragged = true;
                }
                return true;

            case MotionEvent.ACTION_UP:
                // If the panel is released below 200dp, it animates toward 60dp.
                // animateWndViewHeight clamps that to 110dp, and because 60dp is below the clamp,
                // the panel switches to TYPE_NONE when the animation ends.
                if (getWndViewHeight() < DensityUtil.dp2px(200f)) {
                    animateWndViewHeight(DensityUtil.dp2px(60f));
                    expanded = false;
                } else if (dragged) {
                    float delta = touchStartY - event.getRawY();

                    if (expanded) {
                        if (delta < 0 && Math.abs(delta) > DensityUtil.dp2px(100f)) {
                            animateWndViewHeight(getNormalHeight());
                            expanded = false;
                        } else {
                            animateWndViewHeight(getExpandHeight());
                        }
                    } else {
                        if (delta > 0 && Math.abs(delta) > DensityUtil.dp2px(100f)) {
                            animateWndViewHeight(getExpandHeight());
                            expanded = true;
                        } else {
                            animateWndViewHeight(getNormalHeight());
                        }
                    }

                    dragged = false;
                }
                // Cleared so that the next gesture records a fresh start, including the first-move
                // fallback above.
                touchStartY = -1;
                break;
        }

        return false;
    }

    /**
     * Handles item clicks on both lists, and reads the data from whichever adapter matches the
     * current spliceType.
     */
    class SpliceItemClickListener extends OnRecyclerViewItemClickListener {
        public SpliceItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            List<DesignTemplateContent> datas = null;
            if (TYPE_GRID == spliceType) {
                if (null != gridAdapter) {
                    datas = gridAdapter.getTemplates();
                }
            } else if (TYPE_POSTER == spliceType) {
                if (null != posterAdapter) {
                    datas = posterAdapter.getTemplates();
                }
            }

            //上次选中项的位置
            int lastPos = -1;
            // Position of the previous selection, looked up before the selection changes so that
            // its row can be redrawn without the highlight. It stays -1 when that template is not
            // in this list.
            if (null != selectedContent) {
                if (TYPE_GRID == spliceType) {
                    lastPos = gridAdapter.indexOfTemplateId(selectedContent.templateId);
                } else if (TYPE_POSTER == spliceType) {
                    lastPos = posterAdapter.indexOfTemplateId(selectedContent.templateId);
                }
            }

            int curPos = vh.getAdapterPosition();
            // A stale or out-of-range adapter position, or an adapter with no data, ends the
            // click.
            if (null == datas || curPos < 0 || curPos >= datas.size()) {
                return;
            }

            DesignTemplateContent newSelectedContent = datas.get(curPos);
            if (null == newSelectedContent) {
                return;
            }

            // Clicking the already selected template does nothing, not even the height reset
            // below.
            if (null != selectedContent && selectedContent.templateId == newSelectedContent.templateId) {
                return;
            }

            // Any accepted click snaps the panel back to the normal, non-expanded height.
            setWndViewHeight(getNormalHeight());
            expanded = false;
            // A pseudo frame item never becomes the selection. In grid mode it is replaced at
            // index 0 by the next frame in the cycle and reported as a frame change. In poster
            // mode only the height reset applies.
            if (newSelectedContent.templateId == SPECIAL_TEMPLATE_ID_1 ||
                    newSelectedContent.templateId == SPECIAL_TEMPLATE_ID_2 ||
                    newSelectedContent.templateId == SPECIAL_TEMPLATE_ID_3 ||
                    newSelectedContent.templateId == SPECIAL_TEMPLATE_ID_4) {
                if (TYPE_GRID == spliceType) {
                    DesignTemplateContent template = new DesignTemplateContent();
                    if (SPECIAL_TEMPLATE_ID_1 == newSelectedContent.templateId) {
                        template.templateId = SPECIAL_TEMPLATE_ID_2;
                    } else if (SPECIAL_TEMPLATE_ID_2 == newSelectedContent.templateId) {
                        template.templateId = SPECIAL_TEMPLATE_ID_3;
                    } else if (SPECIAL_TEMPLATE_ID_3 == newSelectedContent.templateId) {
                        template.templateId = SPECIAL_TEMPLATE_ID_4;
                    } else if (SPECIAL_TEMPLATE_ID_4 == newSelectedContent.templateId) {
                        template.templateId = SPECIAL_TEMPLATE_ID_1;
                    }

                    gridAdapter.replaceTemplate(0, template);
                    currentGridFrame = (int) template.templateId;
                    if (null != listener) {
                        listener.onCurrentGridFrameChanged(currentGridFrame);
                    }
                }
            } else {
                selectedContent = newSelectedContent;

                if (TYPE_GRID == spliceType) {
                    gridAdapter.setSelectedTemplateId(selectedContent.templateId);
                    // Both the old and new rows are notified so that the old one loses its
                    // highlight and the new one gains it.
                    if (lastPos != -1) {
                        gridAdapter.notifyItemChanged(lastPos);
                    }
                    gridAdapter.notifyItemChanged(curPos);
                } else if (TYPE_POSTER == spliceType) {
                    posterAdapter.setSelectedTemplateId(selectedContent.templateId);
                    if (lastPos != -1) {
                        posterAdapter.notifyItemChanged(lastPos);
                    }
                    posterAdapter.notifyItemChanged(curPos);
                }

                if (null != listener) {
                    // Reports the tab the template came from together with the template itself.
                    listener.onSpliceTemplateSelected(spliceType, selectedContent);
                }
            }
        }
    }

    public void setOnSpliceTemplateWndViewListener(SpliceTemplateListener listener) {
        this.listener = listener;
    }

    /**
     * Animates the whole-panel height over 150 ms. The start value rebuilds the current total from
     * the content height plus the fixed 110dp, and the target is clamped to at least 110dp.
     */
    private void animateWndViewHeight(int height) {
        int from = mTemplateContentLayout.getLayoutParams().height + DensityUtil.dp2px(110f);
        int to = height;
        if (to < DensityUtil.dp2px(110f)) {
            to = DensityUtil.dp2px(110f);
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(150L);
        animator.addUpdateListener(animation -> applyAnimatedHeight(animation));
        int finalTo = to;
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // height < finalTo holds only when the requested height was below 110dp and got
                // clamped, which is the collapse case, so the panel closes to TYPE_NONE.
                if (height < finalTo) {
                    setSpliceType(TYPE_NONE);
                }
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancelling only unblocks touch handling; it does not close the panel.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void applyAnimatedHeight(ValueAnimator animation) {
        int height = (int) animation.getAnimatedValue();
        setWndViewHeight(height);
    }

    /**
     * Non-positive counts are ignored. A single image forces the poster tab and disables the grid
     * tab. Both lists then restart from page 1, and the grid restarts through the tag load.
     */
    public void setSpliceImageCount(int imageCount) {
        if (imageCount <= 0) {
            return;
        }

        this.imageCount = imageCount;

        if (1 == imageCount) {
            setSpliceType(TYPE_POSTER);
            mGridSpliceTabTxtView.setEnabled(false);
        }

        gridPage = 1;
        loadSpliceTags();

        posterPage = 1;
        loadPosterTemplates();
    }

    /**
     * Clicking the current tag is ignored. Any other tag becomes current, is highlighted, and
     * reloads the grid from page 1.
     */
    @Override
    public void onTagClick(EditGridSpliceTag spliceTag) {
        if (null != currentTag && currentTag.spliceTemplateTagId == spliceTag.spliceTemplateTagId) {
            return;
        }

        currentTag = spliceTag;

        if (null != tagAdapter) {
            tagAdapter.setSelectedTagId(currentTag.spliceTemplateTagId);
        }

        gridPage = 1;
        loadGridTemplates();
    }

    /**
     * Switches tabs or closes the content, and setting the current type again does nothing.
     * Showing either list resets the panel to normal height. The title bar and content visibility
     * are reported only on an actual change.
     */
    public void setSpliceType(int type) {
        if (type == spliceType) {
            return;
        }

        spliceType = type;

        if (TYPE_GRID == type || TYPE_POSTER == type) {
            mTitlebarLayout.setVisibility(View.VISIBLE);
            mTemplateContentLayout.setVisibility(View.VISIBLE);

            if (TYPE_GRID == type) {
                mGridSpliceTagRecyView.setVisibility(View.VISIBLE);
                mGridSpliceContentRecyView.setVisibility(View.VISIBLE);
                mPosterSpliceContentRecyView.setVisibility(View.GONE);
            } else {
                mGridSpliceTagRecyView.setVisibility(View.GONE);
                mGridSpliceContentRecyView.setVisibility(View.GONE);
                mPosterSpliceContentRecyView.setVisibility(View.VISIBLE);
            }

            setWndViewHeight(getNormalHeight());
            expanded = false;

            if (!gridContentVisible) {
                gridContentVisible = true;
                if (null != listener) {
                    listener.onGridContentVisibilityChanged(true);
                }
            }
        } else if (TYPE_NONE == type) {
            mTitlebarLayout.setVisibility(View.GONE);
            mTemplateContentLayout.setVisibility(View.GONE);

            if (gridContentVisible) {
                gridContentVisible = false;
                if (null != listener) {
                    listener.onGridContentVisibilityChanged(false);
                }
            }
        }

        mGridSpliceTabTxtView.setSelected(TYPE_GRID == type);

        mPosterSpliceTabTxtView.setSelected(TYPE_POSTER == type);

        // The remove-watermark button shows only on the poster tab and only for non-VIP users.
        mRemoveWmkImgView.setVisibility((!UserCache.getInstance().isVip() && TYPE_POSTER == type) ? View.VISIBLE : View.GONE);
    }

    public int getCurrentGridFrame() {
        return currentGridFrame;
    }

    public boolean getGridContentVisibility() {
        return gridContentVisible;
    }

    /**
     * Total panel height: 60dp when the content is closed, otherwise the content height plus the
     * fixed 110dp. The result is -1 when a list type is set but the content area is not visible.
     */
    public int getWndViewHeight() {
        int wndViewHeight;
        if (TYPE_NONE == spliceType) {
            wndViewHeight = DensityUtil.dp2px(60f);
        } else {
            if (null != mTemplateContentLayout && mTemplateContentLayout.getVisibility() == View.VISIBLE) {
                wndViewHeight = mTemplateContentLayout.getLayoutParams().height + DensityUtil.dp2px(110f);
            } else {
                wndViewHeight = -1;
            }
        }

        return wndViewHeight;
    }

    /**
     * Fixed resting height of 305dp, which setWndViewHeight turns into a 195dp content area.
     */
    public int getNormalHeight() {
        return DensityUtil.dp2px(305f);
    }

    /**
     * Screen height minus the status bar, the edit title bar dimension and the navigation bar.
     */
    public int getExpandHeight() {
        int height = DensityUtil.getScreenHeight(getContext()) - SystemBarUtil.getStatusBarHeight(getContext()) -
                getContext().getResources().getDimensionPixelOffset(R.dimen.edit_act_base_title_bar_height) -
                SystemBarUtil.getNavigationBarHeight(getContext());
        return height;
    }

    /**
     * Takes a whole-panel height, gives the content area that height minus 110dp, and ignores
     * values below 110dp. It does nothing while the type is TYPE_NONE or the content area is not
     * visible.
     */
    public void setWndViewHeight(int height) {
        if (TYPE_NONE == spliceType) {
            return;
        }

        //设置高度
        if (null != mTemplateContentLayout && mTemplateContentLayout.getVisibility() == View.VISIBLE) {
            if (height < DensityUtil.dp2px(110f)) {
                return;
            }

            ViewGroup.LayoutParams contentLayoutParams = mTemplateContentLayout.getLayoutParams();
            contentLayoutParams.height = height - DensityUtil.dp2px(110f);
            mTemplateContentLayout.setLayoutParams(contentLayoutParams);
        }
    }

    /**
     * Closes the content and hides the whole view, but only if the view is currently visible.
     */
    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            setSpliceType(TYPE_NONE);
            setVisibility(GONE);
        }
    }

    @OnClick(R.id.splice_grid_tab_txt_view)
    public void onGridTabClick() {
        setSpliceType(TYPE_GRID);
    }

    @OnClick(R.id.splice_poster_tab_txt_view)
    public void onPosterTabClick() {
        setSpliceType(TYPE_POSTER);
    }

    /**
     * Sends users who are not logged in to login first. Logged-in users go to the VIP page, which
     * receives a source string.
     */
    @OnClick(R.id.remove_wmk_img_view)
    public void onRemoveWmkClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            LoginActivity.launch(getContext());
        } else {
            VipActivity.launch(getContext(), "vippage_edit_bottom_bar");
        }
    }

    /**
     * Unlike the close button, this also hides the whole view, so it matches hide() without the
     * visibility check.
     */
    @OnClick(R.id.function_tab_layout)
    public void onFunctionTabClick() {
        setSpliceType(TYPE_NONE);
        setVisibility(GONE);
    }

    /**
     * Closes only the content area and leaves the collapsed bar visible.
     */
    @OnClick(R.id.close_img_view)
    public void onCloseClick() {
        setSpliceType(TYPE_NONE);
    }

    /**
     * Callbacks for content visibility changes, frame cycling in the grid's first slot, and
     * selection of a real template.
     */
    public interface SpliceTemplateListener {
        void onGridContentVisibilityChanged(boolean visible);
        void onCurrentGridFrameChanged(int currentGridFrame);
        void onSpliceTemplateSelected(int spliceType, DesignTemplateContent spliceTemplate);
    }
}
