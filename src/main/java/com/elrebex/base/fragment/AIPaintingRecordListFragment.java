/*
 * Shows the current user's saved AI painting records from the local database in a two-column
 * staggered grid, and supports a batch-delete mode. Outside that mode a tap opens the record for
 * preview; inside it a tap toggles selection. Selected record IDs are kept both in
 * mSelectedRecordIDList and, for drawing, in the adapter, and each change is reported to the
 * OnAIPaintingRecordListListener as a count. setIsBatchDeleting dereferences the views and adapter
 * without null checks, so it needs initView to have run first.
 */
package com.elrebex.base.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.activity.AIPaintingMakeActivity;
import com.elrebex.base.adapter.AIPaintingRecordListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.AIPaintingManager;
import com.elrebex.base.model.AIPaintingRecord;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ScreenUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class AIPaintingRecordListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, AIPaintingRecordListAdapter.OnAIPaintingRecordClickListener {
    // 绘画记录刷新View
    private SmartRefreshLayout mRecordRefreshLayout;
    // 绘画记录列表
    private RecyclerView mRecordListRecyView;
    // 无数据显示的布局
    private LinearLayout mNoRecordLayout;
    // 确认删除按钮
    private TextView mConfirmDeleteTxtView;

    //绘画记录列表适配器
    private AIPaintingRecordListAdapter mRecordListAdapter;

    /**
     * True while in batch-delete mode; switched only through setIsBatchDeleting, and decides what
     * an item tap does.
     */
    private boolean mIsBatchDeleting = false;
    /**
     * UUIDs of records picked for deletion; created lazily, emptied on entering batch mode and
     * after a confirmed delete.
     */
    private List<String> mSelectedRecordIDList;
    private OnAIPaintingRecordListListener mListener;

    @Override
    public int layoutResID() {
        return R.layout.fragment_ai_painting_record_list;
    }

    @Override
    public void initView() {
        super.initView();

        mRecordRefreshLayout = (SmartRefreshLayout) mContentView.findViewById(R.id.srlayout_record_refresh);
        mRecordListRecyView = (RecyclerView) mContentView.findViewById(R.id.recyv_record_list);
        mNoRecordLayout = (LinearLayout) mContentView.findViewById(R.id.llayout_no_record);
        mConfirmDeleteTxtView = (TextView) mContentView.findViewById(R.id.txt_confirm_delete);
        mConfirmDeleteTxtView.setOnClickListener(this);

        mRecordListRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, RecyclerView.VERTICAL));
        mRecordListAdapter = new AIPaintingRecordListAdapter();
        // Half the screen width minus 6dp per item; e.g. a 1080px-wide screen where dp2px(6f)
        // gives 18 yields 540 - 18 = 522px.
        mRecordListAdapter.setItemViewWidth((int)(ScreenUtil.getScreenWidthPx(getContext()) / 2.0F - ScreenUtil.dp2px(6f)));
        mRecordListAdapter.setOnAIPaintingRecordClickListener(this);
        mRecordListRecyView.setAdapter(mRecordListAdapter);
        mRecordListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(ScreenUtil.dp2px(6f), ScreenUtil.dp2px(6f), ScreenUtil.dp2px(3f), ScreenUtil.dp2px(3f));
            }
        });
        mRecordRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        super.initData();

        // Goes through showRecordListPage rather than doRefresh directly so refresh is enabled and
        // the list view is visible before the first load.
        showRecordListPage();
    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        if(R.id.txt_confirm_delete == viewID) {
            onConfirmDeleteClick();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        doRefresh();
    }

    @Override
    public void onAIPaintingRecordItemClick(AIPaintingRecord record) {
        if(!mIsBatchDeleting) {
            //未处于批量删除状态，则点击可以进入详情
            Bitmap referenceBitmap = null;
            // The reference image is optional: a missing path or a file no longer on disk leaves
            // referenceBitmap null, and the preview is launched without it.
            if(!TextUtils.isEmpty(record.referencePath)
           && FileUtil.isFileExist(record.referencePath)) {
                referenceBitmap = BitmapFactory.decodeFile(record.referencePath);
            }

            // The aspect ratio is computed in float because width is cast first; a 1024x768 record
            // gives 1.333 rather than the integer 1.
            AIPaintingMakeActivity.launchActivityForPreview(getContext(),
                    record.prompt,
                    referenceBitmap,
                    record.style,
                    (float)record.width / record.height,
                    record.imagePath);
        } else {
            //处于批量删除状态下，点击则是切换图片的选取状态

            if(null == mSelectedRecordIDList) {
                mSelectedRecordIDList = new ArrayList<>();
            }

            boolean isSelected;
            // Toggles membership: a UUID already selected is removed, otherwise added, and the
            // adapter is given the same state so the item's selection mark matches the list.
            if(mSelectedRecordIDList.contains(record.uuid)) {
                mSelectedRecordIDList.remove(record.uuid);
                isSelected = false;
            } else {
                mSelectedRecordIDList.add(record.uuid);
                isSelected = true;
            }
            mRecordListAdapter.setRecordSelected(record.uuid, isSelected);

            if(null != mListener) {
                mListener.onPaintingSelectedRecordCountChanged(mSelectedRecordIDList.size());
            }
        }
    }

    // 显示列表为空的提示页
    private void showEmptyPage() {
        // Disabling refresh here means the user can no longer pull to reload; only
        // showRecordListPage turns it back on.
        if(mRecordRefreshLayout != null) {
            mRecordRefreshLayout.setEnableRefresh(false);
            mRecordRefreshLayout.setEnableLoadMore(false);
        }

        if (mRecordListRecyView != null) {
            mRecordListRecyView.setVisibility(View.GONE);
        }
        if(mNoRecordLayout != null) {
            mNoRecordLayout.setVisibility(View.VISIBLE);
        }
    }

    // 显示列表正常显示页
    private void showRecordListPage() {
        // Load-more stays off in both states because the whole list comes from a single database
        // query.
        if(mRecordRefreshLayout != null) {
            mRecordRefreshLayout.setEnableRefresh(true);
            mRecordRefreshLayout.setEnableLoadMore(false);
        }

        if (mRecordListRecyView != null) {
            mRecordListRecyView.setVisibility(View.VISIBLE);
        }
        if(mNoRecordLayout != null) {
            mNoRecordLayout.setVisibility(View.GONE);
        }

        doRefresh();
    }

    private void doRefresh() {
        // Queries the records for the current user ID; the callback passes the result, even null
        // or empty, to the adapter and ends any running refresh animation.
        AIPaintingManager.getInstance().getAIPaintingListFromDB(UserCache.getInstance().getUserId(), new DesignCallback.OnComplete1<List<AIPaintingRecord>>() {
            @Override
            public void onComplete(List<AIPaintingRecord> list) {
                // A null or empty result switches to the empty page; a non-empty one only flips
                // the two views' visibility and leaves refresh enablement as it is.
                if(list != null && !list.isEmpty()) {
                    mRecordListRecyView.setVisibility(View.VISIBLE);
                    mNoRecordLayout.setVisibility(View.GONE);
                } else {
                    showEmptyPage();
                }

                if(null != mRecordListAdapter) {
                    mRecordListAdapter.setRecordList(list);
                }

                if(mRecordRefreshLayout != null) {
                    mRecordRefreshLayout.finishRefresh();
                }
            }
        });
    }

    // 批量确认删除按钮的点击事件
    private void onConfirmDeleteClick() {
        // Nothing selected means no dialog at all.
        if(null == mSelectedRecordIDList || mSelectedRecordIDList.isEmpty()) {
            return;
        }

        BaseTipDialog baseTipDialog = new BaseTipDialog(getLifecycleActivity());
        baseTipDialog.setText(R.string.confirm_delete_ai_painting, R.string.cancel,
                R.string.confirm);
        baseTipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener()
        {
            @Override
            public void onLeftButtonClick()
            {
                //取消删除，不做退出编辑处理
            }

            @Override
            public void onRightButtonClick()
            {
                // Iterating the selection while deleting works because removeRecord changes only
                // the adapter, files and database, never mSelectedRecordIDList.
                for (String uuid: mSelectedRecordIDList) {
                    removeRecord(uuid);
                }

                // Cleared only after all removals, then a count of 0 is reported; batch mode
                // itself stays on.
                mSelectedRecordIDList.clear();
                if(null != mListener) {
                    mListener.onPaintingSelectedRecordCountChanged(mSelectedRecordIDList.size());
                }
            }
        });
        baseTipDialog.show();
    }

    public void selectAllRecords() {
        // Ignored outside batch mode, so selections can only exist while the selection views are
        // shown.
        if(!mIsBatchDeleting) {
            return;
        }

        if(null == mSelectedRecordIDList) {
            mSelectedRecordIDList = new ArrayList<>();
        }
        // Cleared first so records selected earlier are not added twice; afterwards the list holds
        // every record currently in the adapter, each marked selected.
        mSelectedRecordIDList.clear();

        for (AIPaintingRecord record : mRecordListAdapter.getRecordList()) {
            mSelectedRecordIDList.add(record.uuid);
            mRecordListAdapter.setRecordSelected(record.uuid, true);
        }

        if(null != mListener) {
            mListener.onPaintingSelectedRecordCountChanged(mSelectedRecordIDList.size());
        }
    }

    public void removeRecord(String recordID) {
        if(null == mRecordListAdapter) {
            return;
        }

        // The adapter returns the removed record, or null for an unknown ID, in which case nothing
        // is deleted from disk or database.
        AIPaintingRecord record = mRecordListAdapter.removeRecordByID(recordID);
        if(null != record) {
            //文件删除
            FileUtil.deleteDirOrFile(record.imagePath);
            //数据删除
            record.deleteFromDB();
        }

        // Runs even when no record matched; once the adapter holds nothing the empty page is
        // shown.
        if(null == mRecordListAdapter.getRecordList() || mRecordListAdapter.getRecordList().isEmpty()) {
            showEmptyPage();
        }
    }

    public void setOnAIPaintingRecordListListener(OnAIPaintingRecordListListener listener) {
        mListener = listener;
    }

    public void setIsBatchDeleting(boolean isBatchDeleting) {
        // Repeating the current mode is a no-op, so calling setIsBatchDeleting(true) twice does
        // not wipe a selection in progress.
        if(mIsBatchDeleting == isBatchDeleting) {
            return;
        }

        mIsBatchDeleting = isBatchDeleting;
        // Leaving the mode hides the button and select views but keeps mSelectedRecordIDList as
        // is; it is cleared the next time the mode is entered.
        if(!mIsBatchDeleting) {
            mConfirmDeleteTxtView.setVisibility(View.GONE);
            mRecordListAdapter.setHasSelectView(false);
        } else {
            mConfirmDeleteTxtView.setVisibility(View.VISIBLE);
            mRecordListAdapter.setHasSelectView(true);
            // Entering the mode starts from an empty selection in both the adapter and the local
            // list, reported to the listener as 0.
            mRecordListAdapter.clearSelectedIDList();

            if(null == mSelectedRecordIDList) {
                mSelectedRecordIDList = new ArrayList<>();
            }
            mSelectedRecordIDList.clear();
            if(null != mListener) {
                mListener.onPaintingSelectedRecordCountChanged(mSelectedRecordIDList.size());
            }
        }
    }

    public boolean isBatchDeleting() {
        return mIsBatchDeleting;
    }

    public interface OnAIPaintingRecordListListener{
        /**
         * Called with the new selection size after each toggle, select-all, confirmed delete and
         * entry into batch mode.
         */
        void onPaintingSelectedRecordCountChanged(int count);
    }
}
