/*
 * Shows a searchable two-column list of H5 templates next to a category list, with both lists
 * loaded through Api. initView builds the adapters and calls requestCategoryGroupList, which loads
 * the category groups, then the first group's categories, and runs the first requestTemplateList
 * with the first category's tag. Category selection, searchTemplateList, pull-to-refresh and
 * load-more all set the shared search state (mSearchKeyword, mSearchTemplateTagID, mFuzzySearch,
 * mReqTemplatePageNumber). requestTemplateList reads that state to pick its request and to decide
 * whether a page replaces or extends the grid. Clicking a template fetches its detail and opens
 * the edit preview dialog.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.adapter.TemplateCategoryGroupListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateCategory;
import com.elrebex.base.model.DesignTemplateCategoryGroup;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

/**
 * Registers itself as the listener for the refresh layout and both adapters, so refresh,
 * load-more, category selection and template clicks all arrive as calls on this fragment.
 */
public class H5TemplateListFragment extends BaseFragment implements
        OnRefreshListener, OnLoadMoreListener, View.OnFocusChangeListener, TemplateCategoryGroupListAdapter.OnTemplateCategoryGroupListener, DesignContentListAdapter.OnDesignContentListener {
    private RecyclerView mTemplateCategoryRecyView;
    private RecyclerView mTemplateContentRecyView;
    /**
     * Template grid adapter; it receives pages from requestTemplateList and the per-item width
     * computed by the layout listener in initView.
     */
    private DesignContentListAdapter mTemplateListAdapter;
    private SmartRefreshLayout mTemplateRefreshLayout;
    /**
     * Category adapter whose selections come back through onTemplateCategroySelected.
     */
    private TemplateCategoryGroupListAdapter mCategoryGroupListAdapter;
    /**
     * Takes the place of the template grid when a first-page template request fails.
     */
    private EmptyPageView mEmptyPageCustomView;
    // 左侧分类列表是否可见
    private boolean mIsDisplayCategory;
    // 搜索关键字
    private String mSearchKeyword;
    // 搜索模板类型
    private long mSearchTemplateTagID;
    // 请求模糊搜索
    private int mFuzzySearch = 1;
    // 请求模板列表页码
    private int mReqTemplatePageNumber = 1;

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        mTemplateCategoryRecyView = mContentView.findViewById(R.id.recyv_template_category);
        mTemplateContentRecyView = mContentView.findViewById(R.id.recyv_template_content);
        mTemplateRefreshLayout = mContentView.findViewById(R.id.srLayout_template_refresh);
        mEmptyPageCustomView = mContentView.findViewById(R.id.customv_empty_page);

        // Resets the search state so that no template request is sent until a category or a search
        // supplies a keyword or tag; -1 in mSearchTemplateTagID means no tag is selected.
        mFuzzySearch = 1;
        mSearchKeyword = "";
        mSearchTemplateTagID = -1;

        mTemplateCategoryRecyView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mCategoryGroupListAdapter = new TemplateCategoryGroupListAdapter();
        mCategoryGroupListAdapter.setTemplateType(3);
        mCategoryGroupListAdapter.setOnTemplateCategoryGroupListener(this);
        mTemplateCategoryRecyView.setAdapter(mCategoryGroupListAdapter);

        // Two staggered columns; the item width passed to the adapter below halves the grid width
        // on the basis of this column count.
        mTemplateContentRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mTemplateListAdapter = new DesignContentListAdapter();
        mTemplateListAdapter.setDisplaySource(DesignContentListAdapter.DISPLAY_SOURCE_TEMPLATE_SEARCH);
        mTemplateListAdapter.setOnDesignContentListener(this);
        mTemplateContentRecyView.setAdapter(mTemplateListAdapter);
        mTemplateContentRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 3dp on the left and right and 4dp above and below, so the gap
                // between neighbouring columns is 6dp.
                outRect.set(ScreenUtil.dp2px(3.0F), ScreenUtil.dp2px(4.0F), ScreenUtil.dp2px(3.0F), ScreenUtil.dp2px(4.0F));
            }
        });
        mTemplateContentRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The width is recomputed only when the grid's own width changes, so ordinary
                // relayouts at the same width do not reset the adapter.
                int itemViewWidth = right - left;
                int oldItemViewWidth = oldRight - oldLeft;
                // 设置模板列表ItemView的宽度
                if (itemViewWidth != oldItemViewWidth) {
                    // Each item is half the grid width minus 20dp; for example, a 1080px grid at
                    // 3px per dp gives 540 - 42 - 18 = 480px.
                    mTemplateListAdapter.setItemViewWidth(itemViewWidth / 2 - ScreenUtil.dp2px(14.0F) - ScreenUtil.dp2px(6.0F));
                    // 改变宽度后重新布局
                    mTemplateContentRecyView.scrollBy(0, 0);
                }
            }
        });

        mTemplateRefreshLayout.setOnLoadMoreListener(this);
        // Both gestures end in requestTemplateList, which must finish the indicators on every path
        // or the spinner keeps running.
        mTemplateRefreshLayout.setOnRefreshListener(this);

        // 获取模板分类列表
        mIsDisplayCategory = true;
        // The category chain is what triggers the first template request; otherwise nothing is
        // loaded until a category is picked or a search runs.
        requestCategoryGroupList();
    }

    @Override
    public int layoutResID() {
        return R.layout.fragment_h5_template_list;
    }

    @Override
    public void onDesignContentClick(DesignContent designContent, int position) {
        if(designContent == null) {
            return;
        }

        // Only DesignTemplateContent items open anything; other DesignContent types are ignored.
        if (designContent instanceof DesignTemplateContent) {
            // 请求模板数据
            Api.getInstance().getH5TemplateDetail(designContent.getTemplateID())
                    .subscribe(new ApiListener<BaseResponse<DesignTemplateContent>>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // A thrown error shows a generic message, while an unsuccessful
                            // response below shows the message carried in the response.
                            ToastUtil.showShort(R.string.unknown_error);
                        }

                        @Override
                        public void onResponse(BaseResponse<DesignTemplateContent> response) {
                            if (response == null) {
                                return;
                            }

                            if (response.isSucceed()) {// 跳转到编辑页面
                                // The preview dialog goes through the child fragment manager,
                                // which ties it to this fragment's lifecycle.
                                EditManager.getInstance().showDesignPreviewDialogForEdit(getChildFragmentManager(), response.getResult(), 0,
                                        0, true, false, null);
                            } else {// 提示错误
                                ToastUtil.showShort(response.getMsg());
                            }
                        }
                    });
        }
    }

    private void requestCategoryGroupList() {
        // When the application reports isOverseasVersion, neither categories nor, through this
        // chain, templates are requested.
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            return;
        }
        Api.getInstance().getH5TemplateCategoryGroupList(0, 30)
                .subscribe(new ApiListener<BaseListResponse<DesignTemplateCategoryGroup>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseListResponse<DesignTemplateCategoryGroup> response) {
                        // Failures here are silent: the category list stays empty and no template
                        // request follows.
                        if (response == null || !response.isSucceed() || response.getResultList() == null) {
                            return;
                        }
                        List<DesignTemplateCategoryGroup> categoryGroupList = response.getResultList().getList();
                        if (mCategoryGroupListAdapter != null && categoryGroupList != null && categoryGroupList.size() >= 1) {
                            // Only the first group's categories are fetched, to choose the initial
                            // template query.
                            mCategoryGroupListAdapter.setCategoryGroupList(categoryGroupList);
                            // 获取分组下的第一个分类进行请求
                            Api.getInstance().getH5TemplateCategoryList(categoryGroupList.get(0).templateCategoryGroupId, 1, 1)
                                    .subscribe(new ApiListener<BaseListResponse<DesignTemplateCategory>>() {
                                        @Override
                                        public void onCompleted() {
                                            super.onCompleted();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            super.onError(e);
                                        }

                                        @Override
                                        public void onResponse(BaseListResponse<DesignTemplateCategory> response) {
                                            if (response == null || !response.isSucceed() || response.getResultList() == null) {
                                                return;
                                            }

                                            List<DesignTemplateCategory> categoryList = response.getResultList().getList();
                                            if (categoryList == null || categoryList.isEmpty()) {
                                                return;
                                            }

                                            // 默认选中第一项
                                            mSearchKeyword = "";
                                            // Selects the first category's templateTagId as a tag
                                            // search with an empty keyword. Resetting to page 1
                                            // makes the result replace the grid.
                                            mSearchTemplateTagID = categoryList.get(0).templateTagId;
                                            mFuzzySearch = 1;
                                            mReqTemplatePageNumber = 1;
                                            requestTemplateList(null);
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * 获取H5模板列表
     */
    private void requestTemplateList(DesignCallback.OnComplete1<Integer> cb) {
        // Even when no request is sent, the refresh and load-more indicators are stopped so that a
        // gesture does not leave them spinning.
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            if (mTemplateRefreshLayout != null) {
                mTemplateRefreshLayout.finishRefresh();
                mTemplateRefreshLayout.finishLoadMore();
            }
            return;
        }

        // One listener serves both the keyword and the tag request below. It reads
        // mReqTemplatePageNumber when its callbacks run, not when the request is sent.
        ApiListener<BaseListResponse<DesignTemplateContent>> listener = new ApiListener<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Success shows the list and hides the empty page, and onError on the first page does
                // the reverse. The refresh and load-more indicators are finished in both paths.
                if (mTemplateRefreshLayout != null) {
                    mTemplateRefreshLayout.finishRefresh();
                    mTemplateRefreshLayout.finishLoadMore();
                }
                if (mTemplateContentRecyView != null) {
                    mTemplateContentRecyView.setVisibility(View.VISIBLE);
                }
                if (mEmptyPageCustomView != null) {
                    mEmptyPageCustomView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (mTemplateRefreshLayout != null) {
                    mTemplateRefreshLayout.finishRefresh();
                    mTemplateRefreshLayout.finishLoadMore();
                }
                // mReqTemplatePageNumber advances only after a successful non-empty page, so 1
                // here means the first page failed. A failed load-more leaves the grid as it is.
                if (1 == mReqTemplatePageNumber) {
                    if (mTemplateContentRecyView != null) {
                        mTemplateContentRecyView.setVisibility(View.GONE);
                    }
                    if (mEmptyPageCustomView != null) {
                        mEmptyPageCustomView.setVisibility(View.VISIBLE);
                    }
                }
                if (cb != null) {
                    cb.onComplete(0);
                }
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                // A failed or malformed response reports 0 to cb, which searchTemplateList turns
                // into false.
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    if (cb != null) {
                        cb.onComplete(0);
                    }
                    return;
                }

                List<DesignTemplateContent> contentList = response.getResultList().getList();
                if (contentList != null) {
                    BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                    boolean hasInfo = !contentList.isEmpty();
                    if (mTemplateListAdapter != null) {
                        // 新的搜索结果则重新设置，否则为追加
                        if (pageInfoBean != null && 1 == pageInfoBean.getPageNum()) {
                            // A response whose page info says page 1 replaces the grid and scrolls
                            // it to the top. Any other page number, or missing page info, appends
                            // to the existing items.
                            mTemplateListAdapter.setContentList(contentList);
                            if (!contentList.isEmpty() && mTemplateContentRecyView != null) {
                                mTemplateContentRecyView.scrollToPosition(0);
                            }
                        } else {
                            mTemplateListAdapter.addContentList(contentList);
                        }
                    }
                    // 重置模板页码控制
                    if (hasInfo) {
                        // The next page follows the page number in the response when there is one.
                        // For example, page 2 returned with items sets the next request to page 3.
                        // An empty page leaves the number unchanged, so the next load-more asks
                        // for that same page again.
                        if (pageInfoBean != null) {
                            mReqTemplatePageNumber = pageInfoBean.getPageNum() + 1;
                        } else {
                            mReqTemplatePageNumber += 1;
                        }
                    }
                }

                if (cb != null) {
                    // cb receives the size of this page only, not the accumulated list.
                    cb.onComplete(contentList != null ? contentList.size() : 0);
                }
            }
        };
        // 如果搜索关键字不为空
        if (!TextUtils.isEmpty(mSearchKeyword)) {
            // A non-empty keyword takes priority over the tag; both requests use the current page
            // number.
            Api.getInstance().getH5TemplateList(mSearchKeyword, mFuzzySearch, mReqTemplatePageNumber, 30)
                    .subscribe(listener);
        } else if (mSearchTemplateTagID != -1) {
            Api.getInstance().getH5TemplateList(mSearchTemplateTagID, mReqTemplatePageNumber, 30)
                    .subscribe(listener);
        } else if (mTemplateRefreshLayout != null) {
            // With neither a keyword nor a tag there is nothing to request, so only the indicators
            // are stopped and cb is not called.
            mTemplateRefreshLayout.finishRefresh();
            mTemplateRefreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onRefresh(final @NonNull RefreshLayout refreshLayout) {
        // Pull-to-refresh restarts at page 1 with the current keyword or tag, so the response
        // replaces the grid.
        mReqTemplatePageNumber = 1;
        requestTemplateList(null);
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more keeps the current page number, which the previous non-empty response has
        // already advanced.
        requestTemplateList(null);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    @Override
    public void onDesignOperateClick(DesignContent designContent, int position, int operateType) {

    }

    @Override
    public void onTemplateCategroySelected(DesignTemplateCategoryGroup group, DesignTemplateCategory category) {
        // A selection with neither a group nor a category is ignored.
        if (group == null && category == null) {
            return;
        }

        // 选中项变化时才重新请求
        if (category != null) {
            // A category searches by its searchName as the keyword and keeps whatever mFuzzySearch
            // was last set. Selecting the same name again sends nothing.
            String searchKeyword = category.searchName;
            if (!TextUtils.equals(mSearchKeyword, searchKeyword)) {
                mSearchKeyword = searchKeyword;
                mSearchTemplateTagID = -1;
                // onRefresh is called directly to reset the page to 1 and request, as if the user
                // had pulled to refresh.
                onRefresh(mTemplateRefreshLayout);
            }
        } else {
            // With only a group, the group id becomes the tag. Setting the keyword to null makes
            // requestTemplateList take the tag branch, because TextUtils.isEmpty treats null as
            // empty.
            long templateTagId = group.templateCategoryGroupId;
            if (mSearchTemplateTagID != templateTagId) {
                mSearchKeyword = null;
                mSearchTemplateTagID = templateTagId;
                onRefresh(mTemplateRefreshLayout);
            }
        }
    }

    /**
     * 搜索模板列表
     *
     * @param keyword     搜索的关键字
     * @param fuzzySearch 是否模糊搜索
     * @param cb          搜索回调
     */
    public void searchTemplateList(String keyword, int fuzzySearch, DesignCallback.OnComplete1<Boolean> cb) {
        // An empty or null keyword returns at once without calling cb.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        mSearchKeyword = keyword;
        mFuzzySearch = fuzzySearch;
        mSearchTemplateTagID = -1;
        mReqTemplatePageNumber = 1;
        // The search replaces any selected tag and starts from page 1. cb gets true when that page
        // returned at least one template, and false on an error, a failed response or an empty
        // page.
        requestTemplateList(new DesignCallback.OnComplete1<Integer>() {
            @Override
            public void onComplete(Integer count) {
                if (cb != null) {
                    cb.onComplete(count > 0);
                }
            }
        });
    }

    /**
     * 是否显示左侧模板分类类型列表和模板列表
     */
    public void setIsDisplayCategory(boolean isDisplayCategory) {
        // A repeated value returns early, so visibility is touched only when the flag changes.
        if (mIsDisplayCategory == isDisplayCategory) {
            return;
        }
        mIsDisplayCategory = isDisplayCategory;
        // Only the category list's visibility differs between the two branches; the template grid
        // is set visible in both.
        if (isDisplayCategory) {
            if (mTemplateCategoryRecyView != null) {
                mTemplateCategoryRecyView.setVisibility(View.VISIBLE);
            }
            if (mTemplateContentRecyView != null) {
                mTemplateContentRecyView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mTemplateCategoryRecyView != null) {
                mTemplateCategoryRecyView.setVisibility(View.GONE);
            }
            if (mTemplateContentRecyView != null) {
                mTemplateContentRecyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
