/*
 * Shows recommended templates in a bottom popup as a three-column staggered grid, pages them in
 * from the Api, and hands a tapped template to a listener. show(anchor, id, width, height) stores
 * the query, resets the page counter to 1 and sends the first request. Later pages come from
 * SmartRefreshLayout's load-more callback, which calls the same request method. The shared
 * mReqTemplatePageNumber decides whether a response replaces or appends to the adapter list, and
 * it is advanced from the page info each response returns. The views that init() looks up are used
 * by the request callbacks, the item-click handler and the height and recycler overrides.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.listener.OnRecyclerViewItemClickListener;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑模式下的推荐模板
 */
public class EditRecommendTemplateWindow extends SwipeBottomPopupWindow implements OnLoadMoreListener
{
    /**
     * Receives the template whose grid item the user tapped.
     */
    public interface OnRecommendTemplateListener
    {
        void onRecommendTemplateSelected(DesignTemplateContent templateContent);
    }

    private SmartRefreshLayout mTemplateRefreshLayout;
    private SwipePopupRecyclerView mTemplateContentRecyView;
    private DesignContentListAdapter mTemplateListAdapter;
    //推荐模板Id
    private long mTemplateId = 0;
    //推荐模板尺寸宽高
    private int mTemplateWidth = 0;
    private int mTemplateHeight = 0;
    /**
     * Next page to ask for. A value of 1 makes the response replace the adapter list, and any
     * other value makes it append. show() sets it back to 1, and each response that carries page
     * info sets it to pageNum + 1.
     */
    private int mReqTemplatePageNumber = 1;
    private OnRecommendTemplateListener mListener = null;

    public EditRecommendTemplateWindow(Context context)
    {
        super(context);
    }

    /**
     * Sends one request for 30 templates on the current page. The listener it builds writes the
     * result into the adapter and moves the page counter forward.
     */
    private void requestTemplateList()
    {
        ApiListener templateListener = new ApiListener<BaseListResponse<DesignTemplateContent>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
                // Load-more is finished on completion and on error alike, so the footer spinner
                // stops whether or not the request succeeded.
                mTemplateRefreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                mTemplateRefreshLayout.finishLoadMore();
            }

            @Override
            public void onResponse(BaseListResponse<DesignTemplateContent> response)
            {
                if (response != null && response.isSucceed())
                {
                    if (response.getResultList() != null)
                    {
                        List<DesignTemplateContent> list = response.getResultList().getList();
                        if (mTemplateListAdapter != null && list != null)
                        {
                            // The page number is read when the response arrives. For example,
                            // show() sets 1, and a response with pageNum 1 replaces the list and
                            // sets the counter to 2. The next load-more then requests page 2,
                            // appends the results and sets the counter to 3.
                            if (1 == mReqTemplatePageNumber)
                            {
                                mTemplateListAdapter.setContentList(list);
                            }
                            else
                            {
                                mTemplateListAdapter.addContentList(list);
                            }
                        }

                        // When page info is missing the counter stays the same, so the next
                        // load-more asks for the same page again.
                        if (response.getResultList().getPageInfo() != null)
                        {
                            mReqTemplatePageNumber = response.getResultList().getPageInfo().getPageNum() + 1;
                        }
                    }
                }
            }
        };

        // An id of 0 means no particular template, so the query goes by the stored width and
        // height instead of by id.
        if (0L == mTemplateId)
        {
            Api.getInstance().getRecommendTemplateListV2(mTemplateWidth, mTemplateHeight, mReqTemplatePageNumber, 30).subscribe(templateListener);
        }
        else
        {
            Api.getInstance().getRecommendTemplateListV2(mTemplateId, mReqTemplatePageNumber, 30).subscribe(templateListener);
        }
    }

    @NonNull
    @Override
    protected View getChangeHeightScrollView()
    {
        return mTemplateContentRecyView;
    }

    @Override
    protected boolean canChangeState()
    {
        return true;
    }

    @Override
    protected View getChildContentView()
    {
        return LayoutInflater.from(mContext).inflate(R.layout.view_edit_recommend_template, rootView, false);
    }

    @Override
    protected List<RecyclerView> getRecyclerViewList()
    {
        List<RecyclerView> list = new ArrayList<>();
        list.add(mTemplateContentRecyView);
        return list;
    }

    @Override
    public int getNormalWindowHeight()
    {
        // Collapsed height is a fixed 275 dp.
        return ScreenUtil.dp2px(275.0f);
    }

    @Override
    public int getExpandWindowHeight()
    {
        // Expanded height is the raw screen height minus the status bar, the edit title bar
        // dimension and the navigation menu height.
        return ScreenUtil.getRawScreenHeight(BaseApplication.getDefaultApplication()) - QMUIDisplayHelper.getStatusBarHeight(BaseApplication.getDefaultApplication()) - BaseApplication.getDefaultApplication().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) - ScreenUtil.getNavMenuHeightEx(BaseApplication.getDefaultApplication());
    }

    @Override
    protected void init()
    {
        setBackgroundDrawable(new BitmapDrawable());

        mTemplateContentRecyView = rootView.findViewById(R.id.recyv_template_content);
        //设置3列网格布局
        mTemplateContentRecyView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        //设置模板列表适配器
        mTemplateListAdapter = new DesignContentListAdapter();
        mTemplateContentRecyView.setAdapter(mTemplateListAdapter);
        //图片列表点击事件
        mTemplateContentRecyView.addOnItemTouchListener(new OnTemplateContentItemClickListener(mTemplateContentRecyView));
        // Touches on the list go to this window's own touch handling, just like the top bar below.
        mTemplateContentRecyView.setOnTouchListener(this);
        mTemplateContentRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                // The item width is recomputed only when the list width changes, as a third of it.
                // For example, a 900 px wide list gives 300 px items.
                int newWidth = right - left;
                int oldWidth = oldRight - oldLeft;
                if (newWidth != oldWidth)
                {
                    mTemplateListAdapter.setItemViewWidth(newWidth / 3);
                }
            }
        });

        ConstraintLayout constraintLayoutTopBar = rootView.findViewById(R.id.clayout_top_bar);
        constraintLayoutTopBar.setOnTouchListener(this);

        mTemplateRefreshLayout = rootView.findViewById(R.id.srlayout_template_refresh);
        mTemplateRefreshLayout.setOnLoadMoreListener(this);
        // Pull-to-refresh is turned off, so load-more is the only way to get further pages.
        mTemplateRefreshLayout.setEnableRefresh(false);

        //关闭按钮点击事件
        ImageView imgvClose = (ImageView) rootView.findViewById(R.id.imgv_close);
        imgvClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout)
    {
        requestTemplateList();
    }

    public void setOnRecommendTemplateListener(OnRecommendTemplateListener listener)
    {
        mListener = listener;
    }

    /**
     * The base show runs first, and then the query is stored. Resetting the page to 1 makes the
     * first response replace any list left over from an earlier show.
     */
    public void show(View anchor, long templateId, int width, int height)
    {
        super.show(anchor);

        mTemplateId = templateId;
        mTemplateWidth = width;
        mTemplateHeight = height;
        mReqTemplatePageNumber = 1;
        requestTemplateList();
    }

    class OnTemplateContentItemClickListener extends OnRecyclerViewItemClickListener
    {
        public OnTemplateContentItemClickListener(@NonNull RecyclerView recyclerView)
        {
            super(recyclerView);
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder)
        {
            // The position can be negative when the holder is no longer bound, which the check
            // below rejects.
            int position = holder.getAdapterPosition();

            // The position must be within the list and the entry must be a
            // DesignTemplateContent before it is handed to the listener.
            if (mTemplateListAdapter != null && mTemplateListAdapter.getContentList() != null && position >= 0 && position < mTemplateListAdapter.getContentList().size() && mTemplateListAdapter.getContentList().get(position) instanceof DesignTemplateContent)
            {
                DesignTemplateContent templateContent = (DesignTemplateContent) mTemplateListAdapter.getContentList().get(position);
                if (mListener != null)
                {
                    mListener.onRecommendTemplateSelected(templateContent);
                }
            }
        }
    }
}
