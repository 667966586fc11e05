/*
 * Loads AI painting templates from the server page by page, 30 per request, into a two-column
 * staggered grid with pull-to-refresh and load-more. mReqPageNumber holds the next page to ask
 * for: doRefresh resets it to 1, and each successful non-empty page moves it forward. Tapping a
 * template either hands it to the OnAIPaintingTemplateListListener or opens a preview screen for a
 * result.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.activity.AIPaintingTemplatePreivewActivity;
import com.elrebex.base.adapter.AIPaintingTemplateListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.model.AIPaintingTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.util.ScreenUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class AIPaintingTemplateListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener, AIPaintingTemplateListAdapter.OnAIPaintingTemplateClickListener {
    private SmartRefreshLayout mTemplateRefreshLayout;
    private RecyclerView mTemplateListRecyView;
    private EmptyPageView mEmptyPageView;

    //请求模版列表的页码
    private int mReqPageNumber = 1;
    private AIPaintingTemplateListAdapter mTemplateListAdapter;

    private OnAIPaintingTemplateListListener mListener;

    @Override
    public int layoutResID() {
        return R.layout.fragment_ai_painting_template_list;
    }

    @Override
    public void initView() {
        super.initView();

        mTemplateRefreshLayout = (SmartRefreshLayout) mContentView.findViewById(R.id.srlayout_template_refresh);
        mTemplateListRecyView = (RecyclerView) mContentView.findViewById(R.id.recyv_template_list);
        mEmptyPageView = (EmptyPageView) mContentView.findViewById(R.id.customv_empty_page);

        mTemplateListRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));
        mTemplateListAdapter = new AIPaintingTemplateListAdapter();
        // Half the screen width minus 12dp; with a 1080px screen and dp2px(12) giving 36 that is
        // 540 - 36 = 504px.
        mTemplateListAdapter.setItemViewWidth(ScreenUtil.getScreenWidthPx(getContext()) / 2 - ScreenUtil.dp2px(12));
        mTemplateListAdapter.setOnAIPaintingTemplateClickListener(this);
        mTemplateListRecyView.setAdapter(mTemplateListAdapter);
        mTemplateListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(ScreenUtil.dp2px(6), ScreenUtil.dp2px(6), ScreenUtil.dp2px(3), ScreenUtil.dp2px(6));
            }
        });

        mTemplateRefreshLayout.setOnLoadMoreListener(this);
        mTemplateRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        super.initData();

        doRefresh();
    }

    public void doRefresh() {
        // Resetting to 1 asks for the first page again, and a reply the server marks as page 1
        // replaces the adapter list instead of appending to it.
        mReqPageNumber = 1;
        requestTemplateList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        doRefresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Asks for mReqPageNumber as it stands, which is the page after the last non-empty one
        // received.
        requestTemplateList();
    }

    private void requestTemplateList() {
        Api.getInstance().getAIPaintingTemplateList(mReqPageNumber, 30).subscribe(new ApiListener<BaseListResponse<AIPaintingTemplateContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                if(mTemplateRefreshLayout != null) {
                    mTemplateRefreshLayout.finishRefresh();
                    mTemplateRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if(mTemplateRefreshLayout != null) {
                    mTemplateRefreshLayout.finishRefresh();
                    mTemplateRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onResponse(BaseListResponse<AIPaintingTemplateContent> response) {
                if(response == null
                        || !response.isSucceed()
                        || response.getResultList() == null) {
                    // Null, unsuccessful or list-less replies change nothing, not even the page
                    // number, so the next load-more asks for the same page again.
                    return;
                }

                List<AIPaintingTemplateContent> templateContentList = response.getResultList().getList();
                if(templateContentList != null) {
                    boolean hasContent = !templateContentList.isEmpty();
                    if(mTemplateListAdapter != null) {
                        BaseListResponse.PageInfoBean pageInfoBean = response.getResultList().getPageInfo();
                        // Replace versus append is decided by the page number the server reports,
                        // not by mReqPageNumber; a missing pageInfo counts as a later page and
                        // appends.
                        if(pageInfoBean != null && 1 == pageInfoBean.getPageNum()) {
                            mTemplateListAdapter.setTemplateList(templateContentList);
                        } else {
                            mTemplateListAdapter.addTemplateList(templateContentList);
                        }

                        // 列表是否有内容取决于适配器中的全部数据
                        boolean hasTemplate = !(mTemplateListAdapter.getTemplateList() == null || mTemplateListAdapter.getTemplateList().isEmpty());
                        if(mTemplateListRecyView != null) {
                            mTemplateListRecyView.setVisibility(hasTemplate ? View.VISIBLE : View.GONE);
                        }
                        if(mEmptyPageView != null) {
                            mEmptyPageView.setVisibility(hasTemplate ? View.GONE : View.VISIBLE);
                            // The empty page is shown as a plain no-content state rather than an
                            // error, with the nothing string as its text.
                            if(!hasTemplate) {
                                mEmptyPageView.setIsError(false);
                                mEmptyPageView.setContent(getResources().getString(R.string.nothing));
                            }
                        }
                    }

                    // The page number only advances on a non-empty page; e.g. after pages 1 and 2
                    // it is 3, and an empty page 3 leaves it at 3 for the next try.
                    if(hasContent) {
                        mReqPageNumber += 1;
                    }
                }
            }
        });
    }

    /*
        OnAIPaintingTemplateClickListener接口实现
     */
    @Override
    public void onUseAIPaintingTemplateClick(AIPaintingTemplateContent templateContent) {
        // Without a listener the use action is ignored.
        if(mListener != null) {
            mListener.onAIPaintingTemplateSelected(templateContent);
        }
    }

    @Override
    public void onPreviewAIPaintingTemplateClick(AIPaintingTemplateContent templateContent) {
        // Opens the preview for a result under Const.REQUEST_CODE_USE_AI_PAINTING_TEMPLATE; a null
        // template opens nothing.
        if(templateContent != null) {
            AIPaintingTemplatePreivewActivity.launchActivityForResult(getLifecycleActivity(),
                    Const.REQUEST_CODE_USE_AI_PAINTING_TEMPLATE,
                    templateContent);
        }
    }

    public void setOnAIPaintingTemplateListListener(OnAIPaintingTemplateListListener listener) {
        mListener = listener;
    }

    public interface OnAIPaintingTemplateListListener{
        /**
         * Receives the template chosen by its use action; this fragment does not act on it itself.
         */
        void onAIPaintingTemplateSelected(AIPaintingTemplateContent templateContent);
    }
}
