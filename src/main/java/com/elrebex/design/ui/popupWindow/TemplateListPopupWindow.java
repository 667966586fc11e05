/*
 * Shows a draggable bottom popup that lists design templates in a three-column staggered grid,
 * fetched page by page from the API. showForCategory stores the category, sort and filter, resets
 * paging, and loads page one. Load-more from the refresh layout fetches further pages with the
 * same settings. Page one replaces the adapter's contents, later pages append, and the next page
 * number comes from the server's page info. Tapping a template item passes it to the registered
 * listener.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.design.AppContextHolder;
import com.elrebex.design.DesignApplication;
import com.elrebex.design.R;
import com.elrebex.design.adapter.DesignContentListAdapter;
import com.elrebex.design.listener.OnRecyclerViewItemClickListener;
import com.elrebex.design.model.DesignTemplateContent;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.ui.recyclerView.SwipePopupRecyclerView;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.util.ScreenUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class TemplateListPopupWindow extends DraggablePopupWindow implements OnLoadMoreListener {

    /**
     * The position check covers NO_POSITION (-1) for holders that are being removed and positions
     * beyond the current list.
     */
    class TemplateItemClickListener extends OnRecyclerViewItemClickListener {

        public TemplateItemClickListener(RecyclerView recyclerView) {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh) {
            int position = vh.getAdapterPosition();
            if (adapter == null || adapter.getContents() == null || position < 0 || position >= adapter.getContents().size()) {
                return;
            }

            // Items that are not DesignTemplateContent are ignored, and nothing happens when no
            // listener is set.
            if (adapter.getContents().get(position) instanceof DesignTemplateContent) {
                DesignTemplateContent templateContent = (DesignTemplateContent) adapter.getContents().get(position);
                if(recommendListener != null) {
                    recommendListener.onTemplateSelected(templateContent);
                }
            }
        }
    }
    private DesignContentListAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private SwipePopupRecyclerView templateList;
    /**
     * Zero means no category, which selects the general list that uses sort and filter.
     */
    private long categoryId = 0;
    private int sortType = 0, filterType = 0;
    /**
     * This is the next page to request, starting at 1.
     */
    private int pageNum = 1;

    public TemplateListPopupWindow(Context context) {
        super(context);
    }

    private void loadTemplates() {
        final BaseApiObserver<BaseListResponse<DesignTemplateContent>> apiObserver = new BaseApiObserver<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                refreshLayout.k();
            }

            @Override
            public void onComplete() {
                super.onComplete();
                refreshLayout.k();
            }

            @Override
            public void onSuccess(BaseListResponse<DesignTemplateContent> baseResponse) {
                // A rejected response leaves pageNum unchanged, so the next load-more asks for the
                // same page again.
                if (baseResponse == null || !baseResponse.isSucceed() || baseResponse.getResultList() == null) {
                    return;
                }

                List<DesignTemplateContent> contentList = baseResponse.getResultList().getList();
                if (adapter != null && contentList != null) {
                    // On the first load, page 1 replaces the list. If the server then reports page
                    // 1, pageNum becomes 2 and the next load appends.
                    if (1 == pageNum) {
                        adapter.setContents(contentList);
                    } else {
                        adapter.addContents(contentList);
                    }
                }

                if (baseResponse.getResultList().getPageInfo() != null) {
                    // The counter is taken from the server's reported page plus one rather than
                    // incremented locally. Without page info it stays the same.
                    pageNum = baseResponse.getResultList().getPageInfo().getPageNum() + 1;
                }
            }
        };
        // Both endpoints request 30 items per page.
        if(0 == categoryId) {
            ApiManager.getInstance().getTemplateContentList(sortType, filterType, pageNum, 30).subscribe(apiObserver);
        } else {
            ApiManager.getInstance().getDesignTemplateContents(categoryId, pageNum, 30).subscribe(apiObserver);
        }

    }

    @Override
    protected void setupScrollView() {
        setBackgroundDrawable(new BitmapDrawable());
        // 模板列表列表
        templateList = (SwipePopupRecyclerView) (contentContainer.findViewById(R.id.template_list));
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        templateList.setLayoutManager(layoutManager);
        adapter = new DesignContentListAdapter();
        templateList.setAdapter(adapter);
        templateList.addOnItemTouchListener(new TemplateItemClickListener(templateList));
        // Touches on the list and on the title are passed to this popup's own touch listener,
        // which comes from DraggablePopupWindow.
        templateList.setOnTouchListener(this);

        templateList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                // Item width is recomputed only when the list width changes. For example, 1080 px
                // gives 360 per column, and integer division drops any remainder.
                if (width != oldRight - oldLeft) {
                    adapter.setItemWidth(width / 3);
                }
            }
        });

        ConstraintLayout clTitle = contentContainer.findViewById(R.id.cl_title);
        clTitle.setOnTouchListener(this);

        refreshLayout = contentContainer.findViewById(R.id.srl_template);
        refreshLayout.E(this);
        refreshLayout.C(false);
        ImageView ivClose = contentContainer.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    private OnRecommendTemplateListener recommendListener = null;

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(2131427648, contentContainer, false);
    }

    @Override
    public int getContentHeight() {
        // The real screen height minus the status bar, a dimension resource and the navigation
        // bar. For example, 2340 - 72 - 144 - 126 = 1998 px.
        return DisplayUtils.getRealScreenHeight(AppContextHolder.getContext()) - ScreenUtils.getStatusBarHeight(AppContextHolder.getContext()) - AppContextHolder.getContext().getResources().getDimensionPixelOffset(2131099802) - ScreenUtils.getNavigationBarHeight(DesignApplication.getInstance());
    }

    @Override
    public int getContentRatio() {
        // Returns 275 dp converted to pixels.
        return DisplayUtils.dpToPx(275);
    }

    @Override
    protected boolean canStartDrag() {
        return true;
    }

    /**
     * The popup is shown first, then the settings are stored and pageNum is reset to 1, so the
     * load replaces whatever an earlier category left in the list. styleType is stored as
     * filterType.
     */
    public void showForCategory(View anchor, long categoryId, int sortType, int styleType) {
        super.showAtBottom(anchor);
        this.categoryId = categoryId;
        this.sortType = sortType;
        this.filterType = styleType;
        this.pageNum = 1;
        loadTemplates();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Reuses the current category, sort, filter and pageNum.
        loadTemplates();
    }

    public interface OnRecommendTemplateListener {
        void onTemplateSelected(DesignTemplateContent templateContent);
    }

    public void setOnRecommendTemplateListener(OnRecommendTemplateListener listener) {
        this.recommendListener = listener;
    }
    @NonNull
    @Override
    protected View getScrollableView() {
        return templateList;
    }

    @Override
    protected List<RecyclerView> getScrollableViews() {
        // A single-element list holding the template grid.
        List<RecyclerView> list = new ArrayList<>();
        list.add(templateList);
        return list;
    }
}
