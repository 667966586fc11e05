/*
 * Hosts a design preview at the top and, optionally, a grid of recommended templates below it, as
 * a RecyclerView with one or two rows. setDesignContent stores the design and rebinds both rows.
 * The preview row hands the design to a ViewPager2 of pages with an indicator strip and an
 * auto-advancing timer. The recommendation row fetches a template list from Api, keyed by the
 * design's template ID. When recommendations are shown, the preview row is shrunk to fit the
 * scaled content so the grid shows below it, and taps on recommended items go to the registered
 * OnRecommendContentListener.
 */
package com.elrebex.base.adapter;

import android.graphics.Rect;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.util.ScreenUtil;

import java.util.List;

public class DesignPreviewAndRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Callback for a tap on an item of the recommendation grid; the design and position are passed
     * through unchanged from DesignContentListAdapter's click callback.
     */
    public interface OnRecommendContentListener
    {
        /**
         * 推荐模版被点击
         * @param designContent
         */
        void onRecommendContentClick(DesignContent designContent, int position);
    }

    /**
     * Passed to the preview pages on bind, where DesignPreviewListAdapter tests it against 0 and 1
     * to decide the corner badge and watermark rules.
     */
    private int mSourceType;

    /**
     * Drives both the row count and whether the preview row is resized. The setter does not
     * notify, so set it before setDesignContent, whose notifyDataSetChanged makes it take effect.
     */
    private boolean mRecommendListVisible;
    /**
     * Null until setDesignContent is called; while null, both onBindViewHolder and
     * requestRecommendList return early, so both rows stay empty.
     */
    private DesignContent mDesignContent;

    private OnRecommendContentListener mRecommendContentListener;

    private PreviewListViewHolder mPreviewListViewHolder;
    private RecommendListViewHolder mRecommendListViewHolder;

    /**
     * Row 0 is always the preview pager; row 1 exists only when the recommendation list is visible
     * and is the recommendation grid.
     */
    private static int VIEW_TYPE_PREVIEW_PAGER = 0;
    private static int VIEW_TYPE_RECOMMEND_LIST = 1;

    @Override
    public int getItemCount() {
        // Example: visible true gives 2 rows (preview, then recommendations); false gives the
        // preview row alone.
        return mRecommendListVisible ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_PREVIEW_PAGER : VIEW_TYPE_RECOMMEND_LIST;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        if(mDesignContent == null)
        {
            return;
        }

        // Dispatch goes by holder class, not position. The recommendation holder ignores position
        // and issues a new network request on every bind.
        if(holder instanceof PreviewListViewHolder)
        {
            ((PreviewListViewHolder) holder).updatePreviewContent(mSourceType, mDesignContent);
        }
        else if(holder instanceof RecommendListViewHolder)
        {
            ((RecommendListViewHolder) holder).requestRecommendList();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // getItemViewType only ever returns 0 or 1, so one of the two branches below always runs.
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        if(VIEW_TYPE_PREVIEW_PAGER == viewType)
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_preview_pager, parent, false);
            PreviewListViewHolder previewListViewHolder = new PreviewListViewHolder(itemView);
            viewHolder = previewListViewHolder;
            mPreviewListViewHolder = previewListViewHolder;
        }
        else if(VIEW_TYPE_RECOMMEND_LIST == viewType)
        {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_design_recommend_list, parent, false);
            RecommendListViewHolder recommendListViewHolder = new RecommendListViewHolder(itemView);
            viewHolder = recommendListViewHolder;
            mRecommendListViewHolder = recommendListViewHolder;
        }

        return viewHolder;
    }

    public void setDesignContent(DesignContent designContent)
    {
        mDesignContent = designContent;
        // Rebinds both rows: the preview is re-measured and reloaded, and the recommendation list
        // is requested again.
        notifyDataSetChanged();
    }

    public void setRecommendContentListener(OnRecommendContentListener recommendContentListener) {
        this.mRecommendContentListener = recommendContentListener;
    }

    public void setRecommendListVisible(boolean recommendListVisible) {
        mRecommendListVisible = recommendListVisible;
    }

    public void setSourceType(int sourceType) {
        // Read only when the preview row binds, so a change takes effect on the next
        // setDesignContent.
        mSourceType = sourceType;
    }

    /**
     * Binds the recommendation row: a three-column vertical staggered grid whose item width
     * follows the grid's own width, and which forwards item taps to the outer listener.
     */
    class RecommendListViewHolder extends RecyclerView.ViewHolder implements DesignContentListAdapter.OnDesignContentListener
    {
        private RecyclerView mRecommendListRecyView;
        private DesignContentListAdapter mContentListAdapter;

        public RecommendListViewHolder(@NonNull View itemView)
        {
            super(itemView);

            mRecommendListRecyView = itemView.findViewById(R.id.recyv_recommend_list);

            // 推荐列表
            mContentListAdapter = new DesignContentListAdapter();
            mContentListAdapter.setOnDesignContentListener(this);

            mRecommendListRecyView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            mRecommendListRecyView.setAdapter(mContentListAdapter);
            mRecommendListRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
            {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);

                    // Leaves a 4dp gap on the left and 3dp above and below each cell, with nothing
                    // on the right.
                    outRect.set(ScreenUtil.dp2px(4), ScreenUtil.dp2px(3), 0, ScreenUtil.dp2px(3));
                }
            });
            // Item width is recomputed only when the grid's width actually changes, so height-only
            // relayouts leave the adapter alone. Example: if the width becomes 1080px and
            // dp2px(10) returns 30, each item gets 1080 / 3 - 30 = 330px.
            mRecommendListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
                {
                    int newWidth = right - left;
                    int oldWidth = oldRight - oldLeft;
                    if(newWidth != oldWidth)
                    {
                        mContentListAdapter.setItemViewWidth(newWidth / 3 - ScreenUtil.dp2px(10));
                    }
                }
            });
        }

        /**
         * Operation clicks are ignored in this grid.
         */
        @Override
        public void onDesignOperateClick(DesignContent designContent, int position, int operate) {
        }

        @Override
        public void onDesignContentClick(DesignContent designContent, int position)
        {
            // The tap is dropped if no listener has been set.
            if(mRecommendContentListener != null)
            {
                mRecommendContentListener.onRecommendContentClick(designContent, position);
            }
        }

        /**
         * Fetches recommendations for the current design's template ID and replaces the grid
         * content with the returned list.
         */
        public void requestRecommendList()
        {
            if(mDesignContent == null)
            {
                return;
            }
            // Passes the template ID with the fixed arguments 1 and 24.
            Api.getInstance().getRecommendTemplateListV2(mDesignContent.getTemplateID(), 1, 24)
                    .subscribe(new ApiListener<BaseListResponse<DesignTemplateContent>>()
                    {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onResponse(BaseListResponse<DesignTemplateContent> baseListReponse)
                        {
                            // A null response, a failed one, or a missing result list leaves the
                            // grid's previous content in place; errors go only to the ApiListener
                            // base handling.
                            if(baseListReponse == null)
                            {
                                return;
                            }

                            if(baseListReponse.isSucceed() && baseListReponse.getResultList() != null)
                            {
                                List<DesignTemplateContent> designList = baseListReponse.getResultList().getList();
                                if(designList != null && mContentListAdapter != null)
                                {
                                    mContentListAdapter.setContentList(designList);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Binds the preview row: a ViewPager2 of design pages, and a horizontal indicator strip kept
     * in step with the selected page. A Handler loop advances one page every mLoopDelayMills while
     * the row is attached and has two or more pages.
     */
    public class PreviewListViewHolder extends RecyclerView.ViewHolder
    {
        private ViewPager2 mContentViewPager;
        private RecyclerView mContentIndicatorRecyView;

        private DesignPreviewListAdapter mPreviewListAdapter;
        private IndicatorAdapter mIndicatorAdapter;

        /**
         * Row size as first laid out, before any resize below. It is cached so later binds compute
         * from the full size, not from a height this holder already shrank.
         */
        private int mFullItemViewWidth = 0;
        private int mFullItemViewHeight = 0;

        /**
         * Page the loop advances from; onPageSelected keeps it equal to the shown page, so a
         * manual swipe moves the loop's starting point.
         */
        private int mLoopIndex = 0;
        private Handler mLoopHandler;
        private Runnable mLoopRunnable;
        private long mLoopDelayMills = 3000L;

        public PreviewListViewHolder(@NonNull View itemView) {
            super(itemView);

            mContentViewPager = itemView.findViewById(R.id.vp_preview_content);
            mContentIndicatorRecyView = itemView.findViewById(R.id.recyv_preview_content_indicator);

            mPreviewListAdapter = new DesignPreviewListAdapter();
            mContentViewPager.setAdapter(mPreviewListAdapter);
            mContentViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
            {
                @Override
                public void onPageScrollStateChanged(int state)
                {
                    super.onPageScrollStateChanged(state);

                    // The timer only matters with two or more pages and once the loop objects
                    // exist. This callback is registered before the constructor creates them.
                    if(mPreviewListAdapter.getItemCount() < 2 || mLoopHandler == null || mLoopRunnable == null)
                    {
                        return;
                    }

                    // Settling on a page restarts the full delay, so an auto-advance never follows
                    // a manual swipe at once; dragging cancels any pending advance.
                    if(ViewPager2.SCROLL_STATE_IDLE == state)
                    {
                        mLoopHandler.removeCallbacks(mLoopRunnable);
                        mLoopHandler.postDelayed(mLoopRunnable, mLoopDelayMills);
                    }
                    else if(ViewPager2.SCROLL_STATE_DRAGGING == state)
                    {
                        mLoopHandler.removeCallbacks(mLoopRunnable);
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position)
                {
                    // Keeps mLoopIndex and the indicator on the page actually shown, whether it
                    // was reached by swipe or by the timer.
                    mLoopIndex = position;
                    if(mIndicatorAdapter != null)
                    {
                        mIndicatorAdapter.setIndicatePosition(position);
                    }
                }
            });

            mIndicatorAdapter = new IndicatorAdapter();
            mContentIndicatorRecyView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            mContentIndicatorRecyView.setAdapter(mIndicatorAdapter);
            mContentIndicatorRecyView.addItemDecoration(new RecyclerView.ItemDecoration()
            {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);

                    // Puts 3dp on each side of every indicator item, so neighbours sit 6dp apart.
                    int padding = ScreenUtil.dp2px(3);
                    outRect.set(padding, 0, padding, 0);
                }
            });

            mLoopIndex = 0;
            // The no-argument Handler binds to the constructing thread's Looper, so the loop runs
            // on that thread.
            mLoopHandler = new Handler();
            mLoopRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    // Wraps to 0 after the last page, and the jump back is not animated because
                    // smooth scrolling is off only for index 0. Example: with 3 pages, index 2
                    // becomes 3, wraps to 0, and the pager jumps straight to page 0.
                    mLoopIndex++;

                    if(mLoopIndex >= mPreviewListAdapter.getItemCount())
                    {
                        mLoopIndex = 0;
                    }
                    mContentViewPager.setCurrentItem(mLoopIndex, mLoopIndex != 0);

                    // Re-posts itself, so the loop keeps running until removeCallbacks stops it.
                    mLoopHandler.postDelayed(this, mLoopDelayMills);
                }
            };
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener()
            {
                @Override
                public void onViewAttachedToWindow(View v)
                {
                    // Removing first keeps at most one advance pending, even when an earlier bind
                    // already posted one.
                    mLoopHandler.removeCallbacks(mLoopRunnable);
                    if(mPreviewListAdapter.getItemCount() >= 2)
                    {
                        mLoopHandler.postDelayed(mLoopRunnable, mLoopDelayMills);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v)
                {
                    // Stops the loop while the row is off screen, so the runnable does not keep
                    // re-posting.
                    mLoopHandler.removeCallbacks(mLoopRunnable);
                }
            });
        }

        public void updatePreviewContent(int sourceType, DesignContent designContent)
        {
            if(designContent == null)
            {
                return;
            }

            // Deferred with post so the row's width and height are read after layout.
            itemView.post(() ->
            {
                if(mFullItemViewWidth == 0 || mFullItemViewHeight == 0)
                {
                    mFullItemViewWidth = itemView.getWidth();
                    mFullItemViewHeight = itemView.getHeight();
                }

                // Example: with a 1080x1200 row, a 1000x500 design and dp2px(30) returning 90,
                // scale = min(1.08, 2.4) = 1.08, giving 1080x540. That fits within 1200 - 90 =
                // 1110, and since 540 <= 1080 the row becomes 540 + 180 = 720px tall.
                if(mRecommendListVisible)
                {
                    int headerHeight = mFullItemViewHeight - ScreenUtil.dp2px(30);
                    float scale = Math.min((float) mFullItemViewWidth / designContent.getWidth(), (float) mFullItemViewHeight / designContent.getHeight());
                    int contentNewWidth = (int)(designContent.getWidth() * scale);
                    int contentNewHeight = (int)(designContent.getHeight() * scale);
                    // If the scaled content is taller than the row minus 30dp, the row keeps that
                    // reduced height.
                    if(contentNewHeight <= headerHeight)
                    {
                        // 高不大于宽时上下各留出30dp，否则按内容高度
                        headerHeight = contentNewHeight <= contentNewWidth ? contentNewHeight + ScreenUtil.dp2px(30) * 2 : contentNewHeight;
                    }

                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    layoutParams.height = headerHeight;
                    itemView.setLayoutParams(layoutParams);
                }

                // Cleared before any repost so a rebind never leaves two advances pending; the
                // loop restarts only when the design has two or more items.
                mLoopHandler.removeCallbacks(mLoopRunnable);
                if(designContent.getItemList() != null && designContent.getItemList().size() >= 2)
                {
                    mLoopHandler.postDelayed(mLoopRunnable, mLoopDelayMills);
                    mContentIndicatorRecyView.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Hidden for zero or one page.
                    mContentIndicatorRecyView.setVisibility(View.GONE);
                }
                if(mPreviewListAdapter != null)
                {
                    mPreviewListAdapter.setDesignSourceAndContent(sourceType, designContent);
                }
                if(mIndicatorAdapter != null)
                {
                    // The indicator count matches the pager's page count: the item list size, or 0
                    // when the list is null.
                    mIndicatorAdapter.setIndicateCount(designContent.getItemList() != null ? designContent.getItemList().size() : 0);
                }
            });
        }
    }
}
