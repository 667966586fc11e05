/*
 * Shows one DesignContent as a preview row and, when adjustHeight is true, a second row of
 * recommended contents from the same template. Row 0 holds a ViewPager2 backed by
 * DesignPreviewListAdapter, with a horizontal dot indicator kept in step through the page-change
 * callback. Row 1 holds a three-column staggered grid of DesignContentListAdapter, filled by an
 * ApiManager request each time the row is bound. setAdjustHeight and setSelectedPosition do not
 * notify, so they take effect on the next bind, such as the one setContent triggers. Taps on
 * recommended items go to RecommendListener, and action taps are dropped.
 */
package com.elrebex.design.adapter;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager2.widget.ViewPager2;

import com.elrebex.design.R;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.model.DesignContent;
import com.elrebex.design.model.DesignTemplateContent;
import com.elrebex.design.response.BaseListResponse;

import java.util.List;

public class DesignPreviewAndRecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type IDs: 0 is the preview and 1 is the recommendations.
     */
    private static int previewViewType = 0;
    private static int recommendViewType = previewViewType + 1;

    /**
     * Stays null until setContent is called, and until then onBindViewHolder binds nothing.
     */
    private DesignContent content;

    /**
     * Controls two things: whether the preview row is resized, and whether the recommendation row
     * exists (two rows instead of one).
     */
    private boolean adjustHeight;
    /**
     * Passed to the preview adapter as the page position on each bind.
     */
    private int selectedPosition;

    private PreviewViewHolder previewHolder;
    private RecommendViewHolder recommendHolder;

    private RecommendListener recommendListener;

    class RecommendViewHolder extends RecyclerView.ViewHolder implements DesignContentListAdapter.OnDesignContentListener {
        private RecyclerView recyclerView;
        private DesignContentListAdapter adapter;

        public RecommendViewHolder(@NonNull View itemView) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.rv_list);
            adapter = new DesignContentListAdapter();
            adapter.setOnDesignContentListener(this);
            // Three vertical columns, matching the width/3 cell size set in the layout listener
            // below.
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each cell gets 4 dp on the left, 3 dp on top and bottom, and nothing on the
                    // right.
                    outRect.set(DisplayUtils.dpToPx(4.0f), DisplayUtils.dpToPx(3.0f), 0, DisplayUtils.dpToPx(3.0f));
                }
            });

            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int curWidth = right - left;
                    int oldWidth = oldRight - oldLeft;
                    // Reacts only when the width changes, because setItemWidth rebinds the whole
                    // grid. Each cell is a third of the width minus 10 dp: for a width of 1080 px
                    // where 10 dp is 30 px, that is 360 - 30 = 330.
                    if (curWidth != oldWidth) {
                        adapter.setItemWidth(curWidth / 3 - DisplayUtils.dpToPx(10.0f));
                    }
                }
            });
        }

        @Override
        public void onItemClick(DesignContent designContent, int position) {
            if (null != recommendListener) {
                recommendListener.onRecommendClick(designContent, position);
            }
        }

        /**
         * Edit and more taps from the grid are ignored here.
         */
        @Override
        public void onActionClick(DesignContent designContent, int position, int action) {

        }

        /**
         * Runs on every bind of this row, so each rebind sends a new request. A successful result
         * replaces the grid contents, and nothing is loaded while content is null.
         */
        public void loadRecommendations() {
            // 设置推荐数据
            if (content != null) {
                long templateId = content.getTemplateID();
                ApiManager.getInstance().getDesignTemplateContents(templateId, 1, 24)
                        .subscribe(new BaseApiObserver<BaseListResponse<DesignTemplateContent>>() {
                            @Override
                            public void onError(Throwable t) {
                                super.onError(t);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                            }

                            @Override
                            public void onSuccess(BaseListResponse<DesignTemplateContent> baseModel) {
                                // A null or unsuccessful response, or one with no list, leaves the
                                // current grid unchanged.
                                if (baseModel == null) {
                                    return;
                                }

                                // 解析数据
                                if (baseModel.isSucceed() && baseModel.getResultList() != null) {
                                    List<DesignTemplateContent> list = baseModel.getResultList().getList();
                                    if (list != null && adapter != null) {
                                        adapter.setContents(list);
                                    }
                                }
                            }
                        })
                ;
            }
        }
    }

    class PreviewViewHolder extends RecyclerView.ViewHolder {
        private ViewPager2 viewPager;
        private DesignPreviewListAdapter previewAdapter;

        private RecyclerView indicatorList;
        private IndicatorAdapter indicatorAdapter;

        /**
         * The size is captured once and reused, because applyContent itself changes itemView's
         * height. Reading it again on the next bind would start from the adjusted height instead
         * of the original one.
         */
        private int cachedWidth = 0;
        private int cachedHeight = 0;

        public PreviewViewHolder(@NonNull View itemView) {
            super(itemView);

            viewPager = itemView.findViewById(R.id.view_pager);
            indicatorList = itemView.findViewById(R.id.rv_indicator);

            previewAdapter = new DesignPreviewListAdapter();
            viewPager.setAdapter(previewAdapter);

            viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    if (null != indicatorAdapter) {
                        indicatorAdapter.setSelectedIndex(position);
                    }
                }
            });

            indicatorAdapter = new IndicatorAdapter();
            indicatorList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            indicatorList.setAdapter(indicatorAdapter);
            indicatorList.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int padding = DisplayUtils.dpToPx(3.0f);
                    outRect.set(padding, 0, padding, 0);
                }
            });
        }

        private void applyContent(DesignContent content, int position) {
            // A zero value means the view was not laid out yet, so the size is read again.
            if (cachedWidth == 0 || cachedHeight == 0) {
                cachedWidth = itemView.getWidth();
                cachedHeight = itemView.getHeight();
            }

            if (adjustHeight) {
                int padding = DisplayUtils.dpToPx(30.0f);
                int contentHeight = cachedHeight - padding;

                // The content is scaled to fit the cached area. With an area of 1080x1600 and
                // padding of 90 px (contentHeight 1510): a 1000x1000 content becomes 1080x1080,
                // which fits and is not taller than wide, so the target is 1080 + 180 = 1260. A
                // 900x1200 content becomes 1080x1440, which is taller, so it stays 1440. A
                // 1000x2000 content becomes 800x1600, which is over 1510, so it is capped at 1510.
                float scale = Math.min((float) cachedWidth / content.getWidth(), (float) cachedHeight / content.getHeight());
                int newWidth = (int) (content.getWidth() * scale);
                int newHeight = (int) (content.getHeight() * scale);

                int targetHeight = newHeight;
                if (newHeight <= contentHeight) {
                    if (newHeight <= newWidth) {
                        targetHeight = newHeight + padding * 2;
                    } else {
                        targetHeight = newHeight;
                    }
                } else {
                    targetHeight = contentHeight;
                }

                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.height = targetHeight;
                itemView.setLayoutParams(layoutParams);
            }

            // The indicator is hidden when there are fewer than two items, since a single page
            // needs no dots.
            if (null == content.getItemList() || content.getItemList().size() < 2) {
                indicatorList.setVisibility(View.GONE);
            } else {
                indicatorList.setVisibility(View.VISIBLE);
            }

            if (null != previewAdapter) {
                previewAdapter.setPreviewContent(position, content);
            }

            if (null != indicatorAdapter) {
                // A null item list gives a count of 0, matching the hidden indicator.
                indicatorAdapter.setCount(null == content.getItemList() ? 0 : content.getItemList().size());
            }
        }

        public void bind(int position, DesignContent content) {
            if (null == content) {
                return;
            }

            // Posting delays the work until after layout, so applyContent can read the measured
            // width and height. The lambda captures this content and position at bind time.
            itemView.post(() -> applyContent(content, position));
        }
    }

    public void setContent(DesignContent content) {
        this.content = content;
        notifyDataSetChanged();
    }

    public void setAdjustHeight(boolean adjustHeight) {
        this.adjustHeight = adjustHeight;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        // The recommendation row exists only when adjustHeight is true.
        return adjustHeight ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the preview, and any other position is the recommendations.
        if (position == 0) {
            return previewViewType;
        } else {
            return recommendViewType;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Without content, both holders stay unbound; setContent triggers the rebind.
        if (null == this.content) {
            return;
        }

        if (holder instanceof PreviewViewHolder) {
            PreviewViewHolder previewHolder = (PreviewViewHolder) holder;
            previewHolder.bind(selectedPosition, this.content);
        } else if (holder instanceof RecommendViewHolder) {
            RecommendViewHolder recommendHolder = (RecommendViewHolder) holder;
            recommendHolder.loadRecommendations();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Remains null only for an unknown view type, and getItemViewType returns only 0 or 1.
        RecyclerView.ViewHolder viewHolder = null;

        if (previewViewType == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_preview_recommend_preview, parent, false);
            viewHolder = this.previewHolder = new PreviewViewHolder(itemView);

        } else if (recommendViewType == viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_preview_recommend_recommend, parent, false);
            viewHolder = this.recommendHolder = new RecommendViewHolder(itemView);
        }

        return viewHolder;
    }

    public void setRecommendContentListener(RecommendListener listener) {
        this.recommendListener = listener;
    }

    public interface RecommendListener {
        public void onRecommendClick(DesignContent designContent, int position);
    }
}
