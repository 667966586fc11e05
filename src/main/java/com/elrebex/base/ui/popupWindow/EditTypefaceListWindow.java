/*
 * Shows a bottom popup with two font lists: a paged list fetched from the server and a list of
 * recent fonts read from the local LitePal table of TypefaceDetail rows. The "recent" and "more"
 * tabs switch which RecyclerView is visible and whether load-more is on. Picking an entry in
 * either list passes its TypefaceDetail to the registered listener at once. A pick made in the
 * full list is also kept and saved to the database through saveToDB when the window is dismissed.
 * init binds the views, requests page 1 and fills the recent list, and showWindowAndAutoState
 * chooses a tab before showing the window.
 */
package com.elrebex.base.ui.popupWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.adapter.TypefaceListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.model.TypefaceDetail;
import com.elrebex.base.model.TypefaceEntry;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.SwipePopupRecyclerView;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class EditTypefaceListWindow extends SwipeBottomPopupWindow implements View.OnClickListener, OnLoadMoreListener, TypefaceListAdapter.OnTypefaceSelectedListener
{
    // 列表请求参数
    private int mReqPageNumber = 1;

    /**
     * Last font chosen from the full list, or null if there is nothing to save on dismiss. Picks
     * from the recent list never overwrite it.
     */
    private TypefaceDetail mNeedSavedTypeface;

    private SmartRefreshLayout mRefreshLayout;

    private TextView mRecentTxtView;
    private TextView mMoreTxtView;

    private SwipePopupRecyclerView mFullTypefaceRecyView;
    private TypefaceListAdapter mFullTypefaceListAdapter;

    private SwipePopupRecyclerView mRecentTypefaceRecyView;
    private TypefaceListAdapter mRecentTypefaceListAdapter;

    /**
     * Stops page requests from overlapping. It is set before subscribing and cleared in
     * onCompleted or onError.
     */
    private boolean mReqIsRunning = false;

    private OnEditTypefaceListListener mOnTypefaceListListener;

    public EditTypefaceListWindow(Context context)
    {
        super(context);
    }

    @Override
    protected View getChildContentView()
    {
        return LayoutInflater.from(mContext).inflate(R.layout.window_edit_typeface_list, rootView, false);
    }

    @NonNull
    @Override
    protected View getChangeHeightScrollView()
    {
        return mFullTypefaceRecyView;
    }

    @Override
    protected List<RecyclerView> getRecyclerViewList()
    {
        // Only the full list is registered here; the recent list is left out.
        List<RecyclerView> recyclerViewList = new ArrayList<>();
        recyclerViewList.add(mFullTypefaceRecyView);
        return recyclerViewList;
    }

    @Override
    protected void init()
    {
        //设置空的Drawable，确保outside的监听有效
        setBackgroundDrawable(new BitmapDrawable());

        mRecentTxtView = rootView.findViewById(R.id.txt_recent);
        mMoreTxtView = rootView.findViewById(R.id.txt_more);
        mRefreshLayout = rootView.findViewById(R.id.srlayout_refresh);
        mFullTypefaceRecyView = rootView.findViewById(R.id.recyv_full_typeface_list);
        mRecentTypefaceRecyView = rootView.findViewById(R.id.recyv_recent_typeface_list);

        // Paging runs only through onLoadMore, so pull-to-refresh is turned off.
        mRefreshLayout.setOnLoadMoreListener(this);
        mRefreshLayout.setEnableRefresh(false);

        mRecentTxtView.setOnClickListener(this);
        mMoreTxtView.setOnClickListener(this);
        rootView.findViewById(R.id.imgv_confirm).setOnClickListener(this);

        mFullTypefaceRecyView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mFullTypefaceRecyView.setOnTouchListener(this);
        mFullTypefaceListAdapter = new TypefaceListAdapter();
        mFullTypefaceListAdapter.setOnTypefaceSelectedListener(this);
        mFullTypefaceRecyView.setAdapter(mFullTypefaceListAdapter);

        mRecentTypefaceRecyView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecentTypefaceRecyView.setOnTouchListener(this);
        mRecentTypefaceListAdapter = new TypefaceListAdapter();
        mRecentTypefaceListAdapter.setOnTypefaceSelectedListener(this);
        mRecentTypefaceRecyView.setAdapter(mRecentTypefaceListAdapter);

        // Saving waits until dismiss, so only the last full-list pick is stored, however many
        // fonts were tried while the window was open.
        setOnDismissListener(() ->
        {
            if (mNeedSavedTypeface != null)
            {
                mNeedSavedTypeface.saveToDB();
            }
        });

        // Starts on the "more" tab: page 1 goes out over the network while the recent list loads
        // synchronously from the database.
        mMoreTxtView.setSelected(true);
        mReqPageNumber = 1;
        requestFullTypefaceList();
        getRecentTypefaceList();
    }

    @Override
    protected boolean canChangeState()
    {
        return true;
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        if (R.id.txt_recent == viewId)
        {
            setRecentState();
        }
        else if (R.id.txt_more == viewId)
        {
            setMoreState();
        }
        else if (R.id.imgv_confirm == viewId)
        {
            dismiss();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout)
    {
        requestFullTypefaceList();
    }

    @Override
    public void onTypefaceSelected(TypefaceEntry typefaceInfo)
    {
        // Entries without a detail carry nothing to report or save, so they are ignored.
        if (typefaceInfo == null || typefaceInfo.detail == null)
        {
            return;
        }
        if (mOnTypefaceListListener != null)
        {
            mOnTypefaceListListener.onEditTypefaceSelected(typefaceInfo.detail);
        }

        // 只有在全部列表中选择的字体才会被保存到最近使用中
        if (mFullTypefaceRecyView.getVisibility() == View.VISIBLE)
        {
            mNeedSavedTypeface = typefaceInfo.detail;
        }
    }

    @Override
    public int getNormalWindowHeight()
    {
        // Collapsed height is a fixed 286dp.
        return ScreenUtil.dp2px(286.0f);
    }

    /**
     * 展开时候的高度
     */
    @Override
    public int getExpandWindowHeight()
    {
        // The expanded window fills the raw screen height minus the status bar, the edit title bar
        // and the navigation bar. For example, 2400 − 80 − 144 − 120 gives 2056 px.
        return ScreenUtil.getRawScreenHeight(BaseApplication.getDefaultApplication()) - QMUIDisplayHelper.getStatusBarHeight(BaseApplication.getDefaultApplication()) - BaseApplication.getDefaultApplication().getResources().getDimensionPixelOffset(R.dimen.edit_title_bar_height) - ScreenUtil.getNavMenuHeightEx(BaseApplication.getDefaultApplication());
    }

    public void setOnEditTypefaceListListener(OnEditTypefaceListListener onTypefaceListListener)
    {
        mOnTypefaceListListener = onTypefaceListListener;
    }

    private void requestFullTypefaceList()
    {
        if (mReqIsRunning)
        {
            return;
        }

        mReqIsRunning = true;
        // Requests 50 fonts per page.
        Api.getInstance().getTypefaceList2(mReqPageNumber, 50).subscribe(new ApiListener<BaseListResponse<TypefaceDetail>>()
        {
            @Override
            public void onCompleted()
            {
                super.onCompleted();
                // Both terminal callbacks clear the guard and stop the load-more indicator;
                // otherwise later load-more calls would return early.
                mReqIsRunning = false;
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Throwable e)
            {
                super.onError(e);
                mReqIsRunning = false;
                mRefreshLayout.finishLoadMore();
            }

            @Override
            public void onResponse(BaseListResponse<TypefaceDetail> resp)
            {
                // A null response is ignored. A response that did not succeed shows its message as
                // a toast. An empty page returns without advancing the page number.
                if (resp != null && resp.isSucceed() && resp.getResultList() != null)
                {
                    List<TypefaceDetail> typefaceList = resp.getResultList().getList();
                    if (typefaceList == null || typefaceList.isEmpty())
                    {
                        return;
                    }

                    List<TypefaceEntry> typefaceInfoList = new ArrayList<>();
                    for (TypefaceDetail typefaceDetail : typefaceList)
                    {
                        typefaceInfoList.add(typefaceDetailToEntry(typefaceDetail));
                    }

                    if (mFullTypefaceListAdapter != null)
                    {
                        // Page 1 replaces the adapter contents and later pages append. For
                        // example, the first call loads page 1 and sets the counter to 2, so the
                        // next load-more appends page 2.
                        if (1 == mReqPageNumber)
                        {
                            mFullTypefaceListAdapter.setTypefaceList(typefaceInfoList);
                        }
                        else
                        {
                            mFullTypefaceListAdapter.addTypefaceList(typefaceInfoList);
                        }
                    }

                    mReqPageNumber++;
                }
                else if (resp != null)
                {
                    ToastUtil.showShort(resp.getMsg());
                }
            }
        });
    }

    /**
     * 获取最近使用的字体列表
     */
    private void getRecentTypefaceList()
    {
        // Takes at most 20 rows, newest first by time. The true argument asks LitePal to load
        // associated models eagerly.
        List<TypefaceDetail> typefaceDetailList = LitePal.order("time desc").limit(20).find(TypefaceDetail.class, true);
        if (typefaceDetailList == null || typefaceDetailList.isEmpty())
        {
            // With no rows the adapter keeps whatever it already held.
            return;
        }

        List<TypefaceEntry> typefaceInfoList = new ArrayList<>();
        for (TypefaceDetail typefaceDetail : typefaceDetailList)
        {
            typefaceInfoList.add(typefaceDetailToEntry(typefaceDetail));
        }

        if (mRecentTypefaceListAdapter != null)
        {
            mRecentTypefaceListAdapter.setTypefaceList(typefaceInfoList);
        }
    }

    /**
     * 字体数据格式转化成字体列表的数据格式
     */
    private TypefaceEntry typefaceDetailToEntry(TypefaceDetail typefaceDetail)
    {
        // state starts at 0 and becomes 2 only when DesignsManager reports that the font file
        // already exists.
        TypefaceEntry typefaceInfo = new TypefaceEntry();
        typefaceInfo.detail = typefaceDetail;
        typefaceInfo.fileName = typefaceDetail.getTypefaceFileName();
        typefaceInfo.state = 0;
        if (DesignsManager.checkTypefaceExist(typefaceInfo.fileName))
        {
            typefaceInfo.state = 2;
        }

        return typefaceInfo;
    }

    /**
     * Does nothing when parent is null, because the window needs a parent view to anchor to.
     */
    public void showWindowAndAutoState(View parent)
    {
        if (parent == null)
        {
            return;
        }

        // Reads every saved row with no limit, only to check whether any recent font exists. If
        // one does, the recent tab opens; otherwise the more tab opens.
        List<TypefaceDetail> typefaceDetailList = LitePal.order("time desc").find(TypefaceDetail.class, true);
        if (typefaceDetailList != null && !typefaceDetailList.isEmpty())
        {
            setRecentState();
        }
        else
        {
            setMoreState();
        }

        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Every view is null-checked, so a call before the views are bound skips those steps.
     * Load-more is turned off because the recent list is not paged.
     */
    public void setRecentState()
    {
        if (mRecentTxtView != null)
        {
            mRecentTxtView.setSelected(true);
        }

        if (mMoreTxtView != null)
        {
            mMoreTxtView.setSelected(false);
        }

        if (mRecentTypefaceRecyView != null)
        {
            mRecentTypefaceRecyView.setVisibility(View.VISIBLE);
        }

        if (mFullTypefaceRecyView != null)
        {
            mFullTypefaceRecyView.setVisibility(View.GONE);
        }

        if (mRefreshLayout != null)
        {
            mRefreshLayout.setEnableLoadMore(false);
        }

        // Reloads from the database on every switch, so fonts saved on an earlier dismiss show up.
        getRecentTypefaceList();
    }

    /**
     * Mirrors setRecentState but does not reload. The full list keeps the pages it already has,
     * and load-more fetches the next one.
     */
    public void setMoreState()
    {
        if (mRecentTxtView != null)
        {
            mRecentTxtView.setSelected(false);
        }

        if (mMoreTxtView != null)
        {
            mMoreTxtView.setSelected(true);
        }

        if (mRecentTypefaceRecyView != null)
        {
            mRecentTypefaceRecyView.setVisibility(View.GONE);
        }

        if (mFullTypefaceRecyView != null)
        {
            mFullTypefaceRecyView.setVisibility(View.VISIBLE);
        }

        if (mRefreshLayout != null)
        {
            mRefreshLayout.setEnableLoadMore(true);
        }
    }

    /**
     * Marks the name as selected in both adapters. Each list scrolls only when its adapter finds a
     * matching file name, that is, when the index is 0 or more.
     */
    public void setSelectedTypefaceName(String typefaceName)
    {
        if (mFullTypefaceListAdapter != null)
        {
            mFullTypefaceListAdapter.updateSelectedTypefaceName(typefaceName);
            int index = mFullTypefaceListAdapter.getIndexByTypefaceFileName(typefaceName);
            if (index >= 0 && mFullTypefaceRecyView != null)
            {
                mFullTypefaceRecyView.scrollToPosition(index);
            }
        }

        if (mRecentTypefaceListAdapter != null)
        {
            mRecentTypefaceListAdapter.updateSelectedTypefaceName(typefaceName);
            int index = mRecentTypefaceListAdapter.getIndexByTypefaceFileName(typefaceName);
            if (index >= 0 && mRecentTypefaceRecyView != null)
            {
                mRecentTypefaceRecyView.scrollToPosition(index);
            }
        }
    }

    /**
     * Called for every valid selection from either list, whether or not it will be saved.
     */
    public interface OnEditTypefaceListListener
    {
        void onEditTypefaceSelected(TypefaceDetail typefaceDetail);
    }
}
