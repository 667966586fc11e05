/*
 * Lists the current user's stored AI writing records in a vertical list with pull-to-refresh, and
 * lets a host switch on a batch-delete mode in which taps select records instead of opening a
 * preview. initView wires the views, adapter and listeners, then initData shows the list page,
 * which loads the records from the database through AIWritingManager and either fills the adapter
 * or switches to the empty page. Selected record IDs live in mSelectedRecordIDList, are mirrored
 * into the adapter with setRecordSelected, and each selection change is reported as a count to the
 * optional OnAIWritingRecordListListener. setIsBatchDeleting, selectAllRecords and removeRecord
 * use views created in initView, so they must be called after it.
 */
package com.elrebex.base.fragment;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.activity.AIWritingGenerateActivity;
import com.elrebex.base.adapter.AIWritingRecordListAdapter;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.AIWritingManager;
import com.elrebex.base.model.AIWritingRecord;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * AI文案历史记录列表
 */
public class AIWritingRecordListFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, AIWritingRecordListAdapter.OnAIWritingRecordClickListener {
    /**
     * Callback for a host that shows the selection size; it receives 0 when batch mode starts and
     * after a confirmed delete, and the new size after each tap or select-all.
     */
    public interface OnAIWritingRecordListListener {
        void onWritingSelectedRecordCountChanged(int count);
    }

    // 批量删除标志位
    private boolean mIsBatchDeleting = false;
    private SmartRefreshLayout mRecordRefreshLayout;
    private RecyclerView mRecordListRecyView;
    private LinearLayout mNoRecordLayout;
    private TextView mConfirmDeleteTxtView;
    private AIWritingRecordListAdapter mRecordListAdapter;
    /**
     * Optional; every notification checks it for null, so a fragment without a host listener still
     * works.
     */
    private OnAIWritingRecordListListener mListener;
    // 选中历史记录ID列表
    private List<String> mSelectedRecordIDList;

    @Override
    public int layoutResID() {
        return R.layout.fragment_ai_writing_record_list;
    }

    @Override
    public void initView() {
        super.initView();
        mRecordRefreshLayout = mContentView.findViewById(R.id.srlayout_record_refresh);
        mRecordListRecyView = mContentView.findViewById(R.id.recyv_record_list);
        mNoRecordLayout = mContentView.findViewById(R.id.llayout_no_record);
        mConfirmDeleteTxtView = mContentView.findViewById(R.id.txt_confirm_delete);
        mConfirmDeleteTxtView.setOnClickListener(this);

        mRecordListRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mRecordListAdapter = new AIWritingRecordListAdapter();
        mRecordListAdapter.setOnAIWritingRecordClickListener(this);
        mRecordListRecyView.setAdapter(mRecordListAdapter);
        // Adds 4dp above and below each item, so neighbouring records end up 8dp apart.
        mRecordListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, ScreenUtil.dp2px(4f), 0, ScreenUtil.dp2px(4f));
            }
        });
        mRecordRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        super.initData();
        showRecordListPage();
    }

    public void setOnAIWritingRecordListListener(OnAIWritingRecordListListener listener) {
        mListener = listener;
    }

    public void setIsBatchDeleting(boolean isBatchDeleting) {
        // Returns early when the mode is unchanged, so repeated calls with true do not wipe a
        // selection in progress.
        if (mIsBatchDeleting == isBatchDeleting) {
            return;
        }

        mIsBatchDeleting = isBatchDeleting;
        // Leaving the mode hides the confirm button and select views but keeps
        // mSelectedRecordIDList; re-entering clears it and the adapter's selection, then reports
        // 0.
        if (!mIsBatchDeleting) {
            mConfirmDeleteTxtView.setVisibility(View.GONE);
            mRecordListAdapter.setHasSelectView(false);
        } else {
            mConfirmDeleteTxtView.setVisibility(View.VISIBLE);
            mRecordListAdapter.setHasSelectView(true);
            mRecordListAdapter.clearSelectedIDList();

            if (mSelectedRecordIDList == null) {
                mSelectedRecordIDList = new ArrayList<>();
            }
            mSelectedRecordIDList.clear();
            if (null != mListener) {
                mListener.onWritingSelectedRecordCountChanged(mSelectedRecordIDList.size());
            }
        }
    }

    public boolean isBatchDeleting() {
        return mIsBatchDeleting;
    }

    private void doRefresh() {
        // Loads every record for the current user id in one query; the callback swaps between the
        // list and the empty page, replaces the adapter data, and ends the pull-to-refresh
        // animation.
        AIWritingManager.getInstance().getAIWritingListFromDB(UserCache.getInstance().getUserId(), new DesignCallback.OnComplete1<List<AIWritingRecord>>() {
            @Override
            public void onComplete(List<AIWritingRecord> recordList) {
                // 列表为空刷新，展示空列表页
                if (recordList.isEmpty()) {
                    // showEmptyPage also disables pull-to-refresh, and this branch is the only way
                    // back to the list, through showRecordListPage.
                    showEmptyPage();
                } else {
                    // Only visibility is restored here; refresh stays enabled because this path is
                    // reached from the list page.
                    mRecordListRecyView.setVisibility(View.VISIBLE);
                    mNoRecordLayout.setVisibility(View.GONE);
                }
                if (mRecordListAdapter != null) {
                    mRecordListAdapter.setRecordList(recordList);
                }
                if (mRecordRefreshLayout != null) {
                    mRecordRefreshLayout.finishRefresh();
                }
            }
        });
    }

    private void onConfirmDeleteClick() {
        // With nothing selected, no confirmation dialog is shown.
        if (mSelectedRecordIDList == null || mSelectedRecordIDList.isEmpty()) {
            return;
        }

        BaseTipDialog baseTipDialog = new BaseTipDialog(getLifecycleActivity());
        baseTipDialog.setText(R.string.confirm_delete_ai_writing, R.string.cancel, R.string.confirm);
        baseTipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {
            }

            @Override
            public void onRightButtonClick() {
                // removeRecord never changes mSelectedRecordIDList, so it can be iterated while
                // records are removed; the list is cleared only after the loop.
                for (String recordUUID : mSelectedRecordIDList) {
                    removeRecord(recordUUID);
                }
                mSelectedRecordIDList.clear();

                if (null != mListener) {
                    mListener.onWritingSelectedRecordCountChanged(mSelectedRecordIDList.size());
                }
            }
        });
        baseTipDialog.show();
    }


    /**
     * 选择全部记录
     */
    public void selectAllRecords() {
        // Outside batch mode, select-all does nothing, so the adapter's selection state cannot get
        // out of step with its select views.
        if (!mIsBatchDeleting) {
            return;
        }

        if (mSelectedRecordIDList == null) {
            mSelectedRecordIDList = new ArrayList<>();
        }
        // Clearing first means the rebuild cannot duplicate IDs: with 3 records and 1 already
        // selected, the list ends with 3 IDs and the count reported is 3.
        mSelectedRecordIDList.clear();

        for (AIWritingRecord record : mRecordListAdapter.getRecordList()) {
            mSelectedRecordIDList.add(record.uuid);
            mRecordListAdapter.setRecordSelected(record.uuid, true);
        }
        if (null != mListener) {
            mListener.onWritingSelectedRecordCountChanged(mSelectedRecordIDList.size());
        }
    }

    private void showEmptyPage() {
        if (mRecordRefreshLayout != null) {
            // Load-more stays off in both page states because doRefresh fetches every record at
            // once.
            mRecordRefreshLayout.setEnableRefresh(false);
            mRecordRefreshLayout.setEnableLoadMore(false);
        }

        if (mRecordListRecyView != null) {
            mRecordListRecyView.setVisibility(View.GONE);
        }

        if (mNoRecordLayout != null) {
            mNoRecordLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the list before the load finishes; doRefresh then switches to the empty page if the
     * query returns nothing.
     */
    private void showRecordListPage() {
        if (mRecordRefreshLayout != null) {
            mRecordRefreshLayout.setEnableRefresh(true);
            mRecordRefreshLayout.setEnableLoadMore(false);
        }

        if (mRecordListRecyView != null) {
            mRecordListRecyView.setVisibility(View.VISIBLE);
        }

        if (mNoRecordLayout != null) {
            mNoRecordLayout.setVisibility(View.GONE);
        }
        doRefresh();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if (R.id.txt_confirm_delete == viewID) {
            onConfirmDeleteClick();
        }
    }

    /**
     * Removes from the adapter first and deletes from the database only when the adapter returned
     * a record, so an unknown ID changes nothing; once the last record is gone, the empty page is
     * shown.
     */
    public void removeRecord(String recordUUID) {
        if (mRecordListAdapter != null) {
            // 删除数据库中的历史记录
            AIWritingRecord record = mRecordListAdapter.removeRecordByID(recordUUID);
            if (record != null) {
                record.deleteFromDB();
            }

            if (mRecordListAdapter.getRecordList() == null || mRecordListAdapter.getRecordList().isEmpty()) {
                showEmptyPage();
            }
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        doRefresh();
    }

    @Override
    public void onAIWritingRecordItemClick(AIWritingRecord record) {
        // Outside batch mode, a tap opens the generate screen in preview, passing the record's
        // configId, keyword and result text.
        if (!mIsBatchDeleting) {
            // 进入历史记录预览
            AIWritingGenerateActivity.launchActivityForPreview(getLifecycleActivity(), record.configId, record.keyword, record.resultContent);
        } else {
            if (mSelectedRecordIDList == null) {
                mSelectedRecordIDList = new ArrayList<>();
            }

            boolean isChecked;
            // Toggles membership; for example, with [a, b] selected, tapping b leaves [a] and
            // reports 1, and tapping c gives [a, b, c] and reports 3.
            if (mSelectedRecordIDList.contains(record.uuid)) {
                isChecked = false;
                mSelectedRecordIDList.remove(record.uuid);
            } else {
                isChecked = true;
                mSelectedRecordIDList.add(record.uuid);
            }

            mRecordListAdapter.setRecordSelected(record.uuid, isChecked);
            if (null != mListener) {
                mListener.onWritingSelectedRecordCountChanged(mSelectedRecordIDList.size());
            }
        }
    }
}
