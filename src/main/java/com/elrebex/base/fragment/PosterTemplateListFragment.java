/*
 * Shows poster templates in a two-column staggered grid next to a category list, with
 * pull-to-refresh and load-more paging. When the view is set up it fetches the category groups,
 * then the first group's categories, and uses the first category's search name as the keyword for
 * the first template page. Template pages are requested only through requestTemplateList, which
 * reads the shared keyword, fuzzy flag and page number fields and moves the page number forward
 * after a non-empty page. Refresh, category selection and searchTemplateList reset the page number
 * to 1 before they call it, and TemplateListFragment drives searches and category visibility
 * through the two public methods.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
 * 海报模板列表Fragment
 */
public class PosterTemplateListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, TemplateCategoryGroupListAdapter.OnTemplateCategoryGroupListener, DesignContentListAdapter.OnDesignContentListener {
    private RecyclerView mTemplateCategoryRecyView;
    private RecyclerView mTemplateContentRecyView;
    private SmartRefreshLayout mTemplateRefreshLayout;
    private EmptyPageView mEmptyPageCustomView;

    private TemplateCategoryGroupListAdapter mCategoryGroupListAdapter;
    private DesignContentListAdapter mTemplateListAdapter;

    //请求模板列表的页码
    private int mReqTemplatePageNumber = 1;
    //搜索关键字
    private String mSearchKeyword;
    //0--精确，1--模糊
    private int mFuzzySearch = 1;
    //模板列表是否显示分类
    private boolean mIsDisplayCategory;

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        // The lookups read mContentView, so initView has to run after that view holds this
        // fragment's layout, or these casts see null.
        mTemplateCategoryRecyView = (RecyclerView) mContentView.findViewById(R.id.recyv_template_category);
        mTemplateContentRecyView = (RecyclerView) mContentView.findViewById(R.id.recyv_template_content);
        mTemplateRefreshLayout = (SmartRefreshLayout) mContentView.findViewById(R.id.srLayout_template_refresh);
        mEmptyPageCustomView = (EmptyPageView) mContentView.findViewById(R.id.customv_empty_page);

        // The keyword starts empty and the chained category request replaces it; until then no
        // template page has been requested.
        mFuzzySearch = 1;
        mSearchKeyword = "";

        //模板分类列表
        mTemplateCategoryRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mCategoryGroupListAdapter = new TemplateCategoryGroupListAdapter();
        mCategoryGroupListAdapter.setTemplateType(1);
        mCategoryGroupListAdapter.setOnTemplateCategoryGroupListener(this);
        mTemplateCategoryRecyView.setAdapter(mCategoryGroupListAdapter);

        //模板内容列表
        mTemplateContentRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mTemplateListAdapter = new DesignContentListAdapter();
        mTemplateListAdapter.setDisplaySource(DesignContentListAdapter.DISPLAY_SOURCE_TEMPLATE_SEARCH);
        mTemplateListAdapter.setOnDesignContentListener(this);
        mTemplateContentRecyView.setAdapter(mTemplateListAdapter);
        mTemplateContentRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each item gets 3dp on the left and right and 4dp on the top and bottom, so the
                // two columns sit 6dp apart and rows sit 8dp apart.
                outRect.set(ScreenUtil.dp2px(3), ScreenUtil.dp2px(4), ScreenUtil.dp2px(3), ScreenUtil.dp2px(4));
            }
        });

        mTemplateContentRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                // The item width is recomputed only when the width changes, so height-only layout
                // passes keep it. For a 1080 px wide list each item gets 540 px minus dp2px(14)
                // minus dp2px(6).
                if (width != oldWidth) {
                    mTemplateListAdapter.setItemViewWidth(width / 2 - ScreenUtil.dp2px(14) - ScreenUtil.dp2px(6));
                    //刷新RecyclerView的布局
                    mTemplateContentRecyView.scrollBy(0, 0);
                }
            }
        });

        // Both gestures end in requestTemplateList: load-more keeps the advanced page number and
        // refresh resets it to 1.
        mTemplateRefreshLayout.setOnLoadMoreListener(this);
        mTemplateRefreshLayout.setOnRefreshListener(this);

        // This matches the category list, which is visible at start, so a later
        // setIsDisplayCategory(true) returns early.
        mIsDisplayCategory = true;
        //请求模板分类列表
        requestCategoryGroupList();
    }

    /**
     * This is a chained request. The first group's categories are fetched only after the groups
     * arrive. The search name of that group's first category becomes the initial search keyword.
     */
    private void requestCategoryGroupList() {
        Api.getInstance().getTemplateCategoryGroupList(0, 30)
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
                        // A failed or empty reply at either step ends the chain silently, leaving
                        // the template list empty until a refresh or search sets a keyword.
                        if (response == null || !response.isSucceed() || null == response.getResultList()) {
                            return;
                        }

                        List<DesignTemplateCategoryGroup> categoryGroupList = response.getResultList().getList();
                        if (mCategoryGroupListAdapter == null || categoryGroupList == null || categoryGroupList.isEmpty()) {
                            return;
                        }
                        mCategoryGroupListAdapter.setCategoryGroupList(categoryGroupList);

                        // Only the first group's id is used to find the categories that pick the
                        // initial keyword.
                        Api.getInstance().getTemplateCategoryList(categoryGroupList.get(0).templateCategoryGroupId, 1, 1).subscribe(new ApiListener<BaseListResponse<DesignTemplateCategory>>() {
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
                                if (response == null || !response.isSucceed() || null == response.getResultList()) {
                                    return;
                                }

                                List<DesignTemplateCategory> categoryList = response.getResultList().getList();
                                if (categoryList == null || categoryList.isEmpty()) {
                                    return;
                                }
                                // The first category's search name becomes the keyword, with fuzzy
                                // mode and page 1, and the null callback means nobody is told the
                                // result.
                                mSearchKeyword = categoryList.get(0).searchName;
                                mFuzzySearch = 1;
                                mReqTemplatePageNumber = 1;
                                requestTemplateList(null);
                            }
                        });
                    }
                });

    }

    /**
     * Sends one page request built from mSearchKeyword, mFuzzySearch and mReqTemplatePageNumber as
     * they are when it is called. The callback gets the number of items in the returned page, or 0
     * when the request or response fails.
     */
    private void requestTemplateList(DesignCallback.OnComplete1<Integer> cb) {
        ApiListener apiListener = new ApiListener<BaseListResponse<DesignTemplateContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // On normal completion both refresh indicators stop, and the list is shown again
                // in case an earlier first-page error had replaced it with the empty page.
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
                // On a first-page error the list is hidden and the empty page is shown instead.
                super.onError(e);
                // An error on a later page stops the indicators but keeps the already loaded items
                // visible.
                if (mTemplateRefreshLayout != null) {
                    mTemplateRefreshLayout.finishRefresh();
                    mTemplateRefreshLayout.finishLoadMore();
                }
                if (1 == mReqTemplatePageNumber) {
                    if (mTemplateContentRecyView != null) {
                        mTemplateContentRecyView.setVisibility(View.GONE);
                    }
                    if (mEmptyPageCustomView != null) {
                        mEmptyPageCustomView.setVisibility(View.VISIBLE);
                    }
                }
                if (null != cb) {
                    cb.onComplete(0);
                }
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response) {
                // An unsuccessful response reports 0 without touching the adapter or the page
                // number.
                if (response == null || !response.isSucceed() || response.getResultList() == null) {
                    if (null != cb) {
                        cb.onComplete(0);
                    }
                    return;
                }

                List<DesignTemplateContent> templateList = response.getResultList().getList();
                if (templateList != null) {
                    BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();

                    boolean hasData = !templateList.isEmpty();
                    if (mTemplateListAdapter != null) {
                        // A reply whose page info says page 1 replaces the list, and any other
                        // reply is appended. When page info is missing, even the first request
                        // appends.
                        if (pageInfoBean != null && 1 == pageInfoBean.getPageNum()) {
                            mTemplateListAdapter.setContentList(templateList);
                            // The list jumps back to the top only when the new first page has
                            // items.
                            if (!templateList.isEmpty() && mTemplateContentRecyView != null) {
                                mTemplateContentRecyView.scrollToPosition(0);
                            }
                        } else {
                            mTemplateListAdapter.addContentList(templateList);
                        }
                    }

                    // The page number advances only on a non-empty page. For example, a reply for
                    // page 2 with 30 items sets the next request to page 3, while an empty reply
                    // leaves it unchanged, so the next load-more asks for the same page again.
                    if (hasData) {
                        if (pageInfoBean != null) {
                            mReqTemplatePageNumber = pageInfoBean.getPageNum() + 1;
                        } else {
                            mReqTemplatePageNumber++;
                        }
                    }
                }
                if (null != cb) {
                    // A missing item list counts as 0, so callers treat it as no results.
                    cb.onComplete(templateList == null ? 0 : templateList.size());
                }
            }
        };

        // Pages are requested 30 items at a time.
        Api.getInstance().getTemplateListV2(mSearchKeyword, mFuzzySearch, mReqTemplatePageNumber, 30).subscribe(apiListener);
    }

    @Override
    public int layoutResID() {
        return R.layout.fragment_poster_template_list;
    }

    @Override
    public void onEventReceive(int eventCode, Intent intent) {
        super.onEventReceive(eventCode, intent);
        // Event code 17 reloads from page 1 with the current keyword and fuzzy flag.
        if (eventCode == 17) {
            onRefresh(mTemplateRefreshLayout);
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The request uses the page number already advanced by the last non-empty reply.
        requestTemplateList(null);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        mReqTemplatePageNumber = 1;
        requestTemplateList(null);
    }

    @Override
    public void onTemplateCategroySelected(DesignTemplateCategoryGroup categoryGroup, DesignTemplateCategory category) {
        if (null == categoryGroup && null == category) {
            return;
        }

        // The category's search name is preferred, and the group's is used only when no category
        // is given. Picking the same keyword again makes no request, and the fuzzy flag keeps
        // whatever the last search set.
        String searchKeyword = null == category ? categoryGroup.searchName : category.searchName;
        if (!TextUtils.equals(mSearchKeyword, searchKeyword)) {
            mSearchKeyword = searchKeyword;
            onRefresh(mTemplateRefreshLayout);
        }
    }

    @Override
    public void onDesignContentClick(DesignContent designContent, int position) {
        if (null == designContent) {
            return;
        }

        // Only template items fetch details and open the preview; other content types are ignored.
        if (designContent instanceof DesignTemplateContent) {
            // 请求模板详细信息
            Api.getInstance().getTemplateDetailV2(designContent.getTemplateID())
                    .subscribe(new ApiListener<BaseResponse<DesignTemplateContent>>() {
                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            ToastUtil.showShort(R.string.unknown_error);
                        }

                        @Override
                        public void onResponse(BaseResponse<DesignTemplateContent> response) {
                            // A null response ends quietly, while a failed one shows its message
                            // and a thrown error shows a generic toast.
                            if (response == null) {
                                return;
                            }

                            if (response.isSucceed()) {
                                // Editing is enabled in the preview only when the detail result's
                                // type equals 1.
                                boolean canEdit = 1 == response.getResult().type;
                                EditManager.getInstance().showDesignPreviewDialogForEdit(getChildFragmentManager(),
                                        response.getResult(), 0, 0, true, canEdit, null);
                            } else {
                                ToastUtil.showShort(response.getMsg());
                            }
                        }
                    });
        }
    }

    @Override
    public void onDesignOperateClick(DesignContent designContent, int position, int operateType) {

    }

    /**
     * 搜索模板列表
     */
    public void searchTemplateList(String searchKeyword, int fuzzySearch, DesignCallback.OnComplete1<Boolean> cb) {
        // An empty keyword returns without calling cb, so a caller waiting on the result gets no
        // answer.
        if (TextUtils.isEmpty(searchKeyword)) {
            return;
        }

        mSearchKeyword = searchKeyword;
        mFuzzySearch = fuzzySearch;
        mReqTemplatePageNumber = 1;
        // The item count of the first page is reduced to whether any template matched.
        requestTemplateList(new DesignCallback.OnComplete1<Integer>() {
            @Override
            public void onComplete(Integer count) {
                if (null != cb) {
                    cb.onComplete(count > 0);
                }
            }
        });
    }

    /**
     * @param isDisplayCategory true-显示分类，false-不显示
     */
    public void setIsDisplayCategory(boolean isDisplayCategory) {
        // Repeating the current value does nothing.
        if(mIsDisplayCategory == isDisplayCategory) {
            return;
        }

        mIsDisplayCategory = isDisplayCategory;
        // Both branches keep the template list visible, so only the category list's visibility
        // changes.
        if(mIsDisplayCategory) {
            if(null != mTemplateCategoryRecyView) {
                mTemplateCategoryRecyView.setVisibility(View.VISIBLE);
            }

            if(null != mTemplateContentRecyView) {
                mTemplateContentRecyView.setVisibility(View.VISIBLE);
            }
        } else {
            if(null != mTemplateCategoryRecyView) {
                mTemplateCategoryRecyView.setVisibility(View.GONE);
            }

            if(null != mTemplateContentRecyView) {
                mTemplateContentRecyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
