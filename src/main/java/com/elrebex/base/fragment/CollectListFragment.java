/*
 * Shows the logged-in user's collected designs in a two-column staggered grid, paged from the
 * server 30 at a time with pull-to-refresh and load-more. initData picks either the collect list
 * page or a login prompt; a refresh resets the page number to 1, and requestCollectList fetches
 * mReqCollectPageNumber, replacing the adapter content for page 1 and appending otherwise. The
 * page number advances only when a page returned items. Each request's subscription is held in
 * mSubscriptions and cleared in onDestroy, while updateCollectName and removeCollect let other
 * screens patch the adapter in place.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.dialog.DesignMoreOperateDialog;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

import rx.subscriptions.CompositeSubscription;

/**
 * 收藏列表
 */
public class CollectListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, DesignContentListAdapter.OnDesignContentListener {
    private RecyclerView mCollectListRecyView;
    private SmartRefreshLayout mCollectsRefreshLayout;
    private EmptyPageView mEmptyPageView;
    private DesignContentListAdapter mCollectListAdapter;
    /**
     * 1-based number of the next page to fetch; doRefresh resets it and successful non-empty
     * responses advance it.
     */
    private int mReqCollectPageNumber = 1;
    /**
     * Collects request subscriptions so that onDestroy can unsubscribe any request still in flight
     * in a single call.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    public int layoutResID() {
        return R.layout.fragment_collect_list;
    }

    @Override
    public void initView() {
        super.initView();
        mCollectsRefreshLayout = (SmartRefreshLayout) mContentView.findViewById(R.id.srlayout_collects_refresh);
        mCollectListRecyView = (RecyclerView) mContentView.findViewById(R.id.recyv_collect_list);
        mEmptyPageView = (EmptyPageView) mContentView.findViewById(R.id.customv_empty_page);
        mCollectListRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));
        mCollectListAdapter = new DesignContentListAdapter();
        mCollectListAdapter.setDisplaySource(DesignContentListAdapter.DISPLAY_SOURCE_COLLECTS);
        mCollectListAdapter.setOnDesignContentListener(this);
        mCollectListRecyView.setAdapter(mCollectListAdapter);
        // Each cell gets 6dp on its left and top and 3dp on its right and bottom.
        mCollectListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(ScreenUtil.dp2px(6f), ScreenUtil.dp2px(6f), ScreenUtil.dp2px(3f), ScreenUtil.dp2px(3f));
            }
        });
        // Item width is recomputed only when the grid's width changes; for example, a 1080px grid
        // with dp2px(22f) giving 66px sets each item to 540 - 66 = 474px.
        mCollectListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                if (width != oldWidth) {
                    // 设置每个Item的宽度
                    mCollectListAdapter.setItemViewWidth(width / 2 - ScreenUtil.dp2px(22f));
                }
            }
        });

        mCollectsRefreshLayout.setOnLoadMoreListener(this);
        mCollectsRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        super.initData();

        // Login is checked only here, so a later login or logout needs showCollectListPage or
        // showUnLoginPage to be called.
        if (UserCache.getInstance().isUserLogin()) {
            showCollectListPage();
        } else {
            showUnLoginPage();
        }
    }

    /**
     * 刷新
     */
    public void doRefresh() {
        // Resetting to 1 makes the response report page 1, which replaces the adapter content
        // instead of appending to it.
        mReqCollectPageNumber = 1;
        requestCollectList();
    }

    /**
     * 请求收藏列表
     */
    private void requestCollectList() {
        // Asks for 30 items per page; the same request serves both refresh and load-more.
        mSubscriptions.add(Api.getInstance().getCollectListV2(mReqCollectPageNumber, 30).subscribe(new ApiListener<BaseListResponse<DesignCollectContent>>() {
            @Override
            public void onCompleted() {
                // Both completion and error end both the refresh and load-more animations, since
                // either gesture may have started this request.
                super.onCompleted();
                if (mCollectsRefreshLayout != null) {
                    mCollectsRefreshLayout.finishRefresh();
                    mCollectsRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (mCollectsRefreshLayout != null) {
                    mCollectsRefreshLayout.finishRefresh();
                    mCollectsRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onResponse(BaseListResponse<DesignCollectContent> response) {
                // An unsuccessful response or a missing result list leaves the adapter and the
                // page number untouched.
                if (response != null && response.isSucceed() && response.getResultList() != null) {
                    // 设置数据到adapter
                    List<DesignCollectContent> list = response.getResultList().getList();
                    if (list != null) {
                        // 当前分页信息
                        BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                        boolean hasContent = !list.isEmpty();
                        if (mCollectListAdapter != null) {
                            // The choice between replacing and appending follows the page number
                            // reported by the server; a response without page info is appended.
                            if (pageInfoBean != null && pageInfoBean.getPageNum() == 1) {
                                mCollectListAdapter.setContentList(list);
                            } else {
                                mCollectListAdapter.addContentList(list);
                            }

                            // The empty page depends on the adapter's total content, not on this
                            // page, so an empty later page keeps the grid visible.
                            boolean hasListContent = mCollectListAdapter.getContentList() != null && !mCollectListAdapter.getContentList().isEmpty();
                            if (mCollectListRecyView != null) {
                                mCollectListRecyView.setVisibility(hasListContent ? View.VISIBLE : View.GONE);
                            }
                            if (mEmptyPageView != null) {
                                mEmptyPageView.setVisibility(!hasListContent ? View.VISIBLE : View.GONE);
                                if (!hasListContent) {
                                    mEmptyPageView.setIsError(false);
                                    mEmptyPageView.setContent(getResources().getString(R.string.nothing));
                                }
                            }
                        }

                        // An empty page does not advance the number, so the next load-more asks
                        // for the same page again; a non-empty page 2 makes the next request page
                        // 3.
                        if (hasContent) {
                            if (pageInfoBean != null) {
                                mReqCollectPageNumber = pageInfoBean.getPageNum() + 1;
                            } else {
                                mReqCollectPageNumber++;
                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * 更新收藏记录名称
     * @param concreteId 设计具体ID
     * @param name 设计名称
     */
    public void updateCollectName(long concreteId, String name) {
        if (mCollectListAdapter != null) {
            mCollectListAdapter.updateContentNameByConcreteID(concreteId, name);
        }
    }

    /**
     * 移除设计
     * @param concreteId 设计具体ID
     */
    public void removeCollect(long concreteId) {
        if (mCollectListAdapter != null) {
            mCollectListAdapter.removeContentByConcreteID(concreteId);
        }
    }

    /**
     * 展示收藏列表
     */
    public void showCollectListPage() {
        // Turns both gestures back on and triggers a first-page load right away.
        if (mCollectsRefreshLayout != null) {
            mCollectsRefreshLayout.setEnableRefresh(true);
            mCollectsRefreshLayout.setEnableLoadMore(true);
        }

        if (mCollectListRecyView != null) {
            mCollectListRecyView.setVisibility(View.VISIBLE);
        }

        if (mEmptyPageView != null) {
            mEmptyPageView.setVisibility(View.GONE);
        }
        doRefresh();
    }

    /**
     * 展示未登录的页面
     */
    public void showUnLoginPage() {
        // Disables both gestures so that no request can start while logged out.
        if (mCollectsRefreshLayout != null) {
            mCollectsRefreshLayout.setEnableRefresh(false);
            mCollectsRefreshLayout.setEnableLoadMore(false);
        }

        if (mCollectListRecyView != null) {
            mCollectListRecyView.setVisibility(View.GONE);
        }

        if (mEmptyPageView != null) {
            // 展示空页面
            mEmptyPageView.setVisibility(View.VISIBLE);
            mEmptyPageView.setIsError(false);
            mEmptyPageView.setContent(getResources().getString(R.string.please_login_first));
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribes pending requests before the base teardown, so no callback touches the views
        // afterwards.
        mSubscriptions.clear();
        super.onDestroy();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        requestCollectList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        doRefresh();
    }

    @Override
    public void onDesignContentClick(DesignContent designContent, int position) {
        if (designContent == null) {
            return;
        }

        // Only DesignCollectContent items open the edit preview; a design type of 1 is passed on
        // as the crowdfunding flag.
        if (designContent instanceof DesignCollectContent) {
            boolean isCrowdfunding = (1 == ((DesignCollectContent) designContent).detailToDesignContent().getDesignType());
            EditManager.getInstance().showDesignPreviewDialogForEdit(getChildFragmentManager(), designContent, 2, 0, true, isCrowdfunding, null);
        }
    }

    @Override
    public void onDesignOperateClick(DesignContent designContent, int position, int operateType) {
        if (designContent == null) {
            return;
        }

        // Only operate type 0 is handled, by opening the more-operations dialog; other types are
        // ignored.
        if (operateType == 0) {
            DesignMoreOperateDialog.showDialog(getChildFragmentManager(), designContent, false, false, false, false, false, true, false);
        }
    }
}
