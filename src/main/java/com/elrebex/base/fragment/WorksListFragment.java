/*
 * Shows the signed-in user's works in a two-column staggered grid with pull-to-refresh and paging,
 * and offers a batch mode to copy, delete or rename selected works. A refresh first reads the
 * user's local edit records from the database to collect their work IDs, then fetches page 1 from
 * the server, drops server items with those IDs, and may open a share preview for a pending work.
 * While any listed video work has generateStatus 1, a Handler-posted runnable re-queries those
 * videos every 5 seconds and patches the adapter. Other screens push changes in through the public
 * update and remove methods, and selection changes go out through OnWorkListChangeListener.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.Const;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.activity.WorksRenameActivity;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.DesignWorksItem;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.H5MessageInfo;
import com.elrebex.base.model.VideoTemplateContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.ui.dialog.DesignMoreOperateDialog;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own click, refresh, load-more and adapter listener. initView must run before
 * any list request because it creates the adapter, the views and mMainHandler that the callbacks
 * use.
 */
public class WorksListFragment extends BaseFragment implements View.OnClickListener,
        OnRefreshListener, OnLoadMoreListener, DesignContentListAdapter.OnDesignContentListener {
    /**
     * Display mode: tapping a work opens its preview, the batch bar is hidden and the cloud-space
     * bar is shown.
     */
    public static final int MODE_SHOW = 0;
    /**
     * Batch mode: tapping a work toggles its selection instead of previewing it, and the batch bar
     * replaces the cloud-space bar.
     */
    public static final int MODE_BATCH_EDIT = 1;

    private EmptyPageView mEmptyPageView;
    private SmartRefreshLayout mWorkRefreshLayout;
    private RecyclerView mWorksListRecyView;
    private DesignContentListAdapter mWorksListAdapter;
    private LinearLayout mBatchEditbarLayout;
    private LinearLayout mCloudSpaceLayout;
    private TextView mSpaceCapacityTxtView;
    private TextView mSpaceUsedTxtView;
    private TextView mSpaceUpgradeTxtView;
    private Handler mMainHandler;

    /**
     * Current mode, changed only through switchMode, which returns early when the requested mode
     * is already set.
     */
    private int mMode = MODE_SHOW;
    /**
     * Next server page to request. doRefresh resets it to 1, and requestWorksList advances it only
     * when the returned page is not empty.
     */
    private int mReqWorkPageNumber = 1;

    //正在同步且待分享的作品
    private DesignWorksContent mSynchingAndNeedShareWorksContent;

    //待分享的作品ID
    private long mNeedShareWorksID = 0;

    //待分享的h5作品code
    private String mNeedShareH5WorksCode;

    /**
     * IDs of works found in the local edit database, except records with state 4. It is rebuilt on
     * each doRefresh before page 1 is requested, and server items whose userWorksId is in it are
     * left out of the list.
     */
    private List<Long> mLocalWorksIDList;
    /**
     * Work IDs selected in batch mode, created lazily. The copy, delete and rename flows clear it,
     * and so do resetAll and entering batch mode.
     */
    private List<Long> mSelectedWorksIDList;

    /**
     * Receives whether the batch action buttons should be visible: true while at least one work is
     * selected, FALSE after a batch operation finishes.
     */
    private OnWorkListChangeListener mOnWorkListChangeListener;

    /**
     * The current video polling runnable, or null when no polling is running. The runnable checks
     * that it is still this value before it posts itself again, so setting the field to null stops
     * the loop.
     */
    private Runnable mVideoRefresher;

    /**
     * Collects the videoId of every video work (design type 2) whose first item has generateStatus
     * 1 and joins them with commas. For example, IDs 11 and 12 give "11,12," and then "11,12" once
     * the trailing comma is cut. It fetches those videos in one call and pushes each result into
     * the adapter by video ID.
     */
    private void onVideoRefreshProc() {
        if (null == mWorksListAdapter || null == mWorksListAdapter.getContentList()
                || mWorksListAdapter.getContentList().isEmpty()) {
            return;
        }

        List<DesignContent> contentList = mWorksListAdapter.getContentList();
        DesignWorksContent worksContent;
        String videoIDs = "";
        for (int i = 0; i < contentList.size(); i++) {
            // The cast expects every adapter entry to be a DesignWorksContent.
            worksContent = (DesignWorksContent) (contentList.get(i));
            if (2 != worksContent.getDesignType()) {
                continue;
            }

            // Only the first item of a work decides whether it is still being generated.
            if (null == worksContent.itemList ||
                    worksContent.itemList.isEmpty() ||
                    1 !=  worksContent.itemList.get(0).generateStatus){
                continue;
            }
            videoIDs = videoIDs + worksContent.itemList.get(0).videoId;
            videoIDs = videoIDs + ",";
        }

        // No video is left in generation, so polling stops. When this runs inside the runnable,
        // clearing the field also makes its identity check skip the next post.
        if (TextUtils.isEmpty(videoIDs)) {
            if (null != mVideoRefresher) {
                mMainHandler.removeCallbacks(mVideoRefresher);
                mVideoRefresher = null;
            }
            return;
        }
        // Removes the single trailing comma. It cannot fail here because at least one ID and comma
        // were appended.
        videoIDs = videoIDs.substring(0, videoIDs.length()-1);
        Api.getInstance().getVideoByVideoId(videoIDs).subscribe(new ApiListener<BaseListResponse<VideoTemplateContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<VideoTemplateContent> response) {
                if (null == response || !response.isSucceed() || null == response.getResultList()
                        || null == response.getResultList().getList()) {
                    return;
                }

                List<VideoTemplateContent> videoContentList = response.getResultList().getList();
                JsonObject jsonObject;
                for (VideoTemplateContent content : videoContentList) {

                    jsonObject = null;
                    // The jsonUrl text is parsed as a JSON object. An empty string leaves
                    // jsonObject null for the adapter.
                    if (!TextUtils.isEmpty(content.jsonUrl)) {
                        jsonObject = new JsonParser().parse(content.jsonUrl).getAsJsonObject();
                    }

                    mWorksListAdapter.updateVideoInfoByVideoID(content.videoId, content.previewImg, content.videoUrl,
                            jsonObject, content.generateStatus, content.finishTimeStamp);
                }
            }
        });
    }

    /**
     * Requests page mReqWorkPageNumber with 30 works per page. onResponse merges the result into
     * the adapter, onCompleted and onError both end the refresh and load-more spinners, and only
     * onCompleted re-checks video polling.
     */
    private void requestWorksList() {
        Api.getInstance().getWorksListV2(mReqWorkPageNumber, 30).subscribe(new ApiListener<BaseListResponse<DesignWorksContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                if (mWorkRefreshLayout != null) {
                    mWorkRefreshLayout.finishRefresh();
                    mWorkRefreshLayout.finishLoadMore();
                }
                // The loaded page may add or replace video works that are still generating, so
                // polling is started or stopped against the updated adapter list.
                startOrRemoveVideoRefresher();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (mWorkRefreshLayout != null) {
                    mWorkRefreshLayout.finishRefresh();
                    mWorkRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onResponse(BaseListResponse<DesignWorksContent> response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed() && response.getResultList() != null) {
                    List<DesignWorksContent> worksContentList = response.getResultList().getList();
                    if (worksContentList == null) {
                        return;
                    }

                    BaseListResponse.PageInfoBean pageInfo = response.getResultList().getPageInfo();
                    // Taken from the raw server list before local works are filtered out, so a
                    // page whose items are all local still advances the page number.
                    boolean workExist = !worksContentList.isEmpty();

                    DesignWorksContent needShowWorksContent = null;
                    List<DesignContent> finalContentList = new ArrayList<>();
                    // A local work that is still syncing and matches the pending share ID goes
                    // first in the list and becomes the share target. Clearing the ID keeps the
                    // loop below from matching its server copy again.
                    if (null != mSynchingAndNeedShareWorksContent &&
                            mSynchingAndNeedShareWorksContent.userWorksId == mNeedShareWorksID) {
                        finalContentList.add(mSynchingAndNeedShareWorksContent);
                        needShowWorksContent = mSynchingAndNeedShareWorksContent;
                        mNeedShareWorksID = 0;
                    }

                    // Each server work not found locally is appended. At most one of them becomes
                    // the share target: by ID when mNeedShareWorksID is non-zero, otherwise an h5
                    // work (type 3) whose first item code equals mNeedShareH5WorksCode. Once a
                    // target is found, later items are only appended.
                    for (DesignWorksContent worksContent : worksContentList) {
                        if (null != mLocalWorksIDList && !mLocalWorksIDList.isEmpty() &&
                                mLocalWorksIDList.contains(worksContent.userWorksId)) {
                            continue;
                        }

                        finalContentList.add(worksContent);//被过滤的本地作品不添加

                        if (null != needShowWorksContent) {//已经找到待分享的作品
                            continue;
                        }

                        if (0 != mNeedShareWorksID) {//按作品ID查找待分享作品
                            if (worksContent.userWorksId != mNeedShareWorksID) {
                                continue;
                            }

                            // Clearing the pending ID makes the share dialog open once, not again
                            // on a later page or refresh.
                            mNeedShareWorksID = 0;//找到待分享作品，清零
                        } else if (3 == worksContent.getDesignType() && !TextUtils.isEmpty(mNeedShareH5WorksCode)) {//待分享作品是h5作品
                            if (null == worksContent.itemList || worksContent.itemList.isEmpty()) {
                                continue;
                            }

                            DesignWorksItem h5WorksItem = worksContent.itemList.get(0);
                            if (!TextUtils.equals(h5WorksItem.code, mNeedShareH5WorksCode)) {
                                continue;
                            }

                            //是待分享的h5云作品，清空待分享的h5云作品code
                            mNeedShareH5WorksCode = null;
                        } else {
                            // With no pending ID and no pending h5 code, nothing is chosen for
                            // sharing.
                            continue;
                        }

                        needShowWorksContent = worksContent;
                    }

                    if (mWorksListAdapter != null) {
                        // The server's pageNum decides the merge: page 1 replaces the adapter
                        // list, and any other page, or a missing pageInfo, appends to it.
                        if (pageInfo != null && 1 == pageInfo.getPageNum()) {
                            mWorksListAdapter.setContentList(finalContentList);
                        } else {
                            mWorksListAdapter.addContentList(finalContentList);
                        }

                        // Emptiness is judged on the merged adapter list, so an empty later page
                        // does not blank a list that already has items.
                        if (mWorksListAdapter.getContentList() == null ||
                                mWorksListAdapter.getContentList().isEmpty()) {
                            showEmptyPage();
                        } else {
                            mWorksListRecyView.setVisibility(View.VISIBLE);
                            mEmptyPageView.setVisibility(View.GONE);
                        }
                    }

                    // Java lambdas can capture only effectively final locals, and
                    // needShowWorksContent is reassigned in the loop, so a final copy is passed to
                    // the dismiss callback.
                    if (null != needShowWorksContent) {
                        DesignWorksContent finalNeedShowWorksContent = needShowWorksContent;
                        EditManager.getInstance().showDesignPreviewDialogForShare(getChildFragmentManager(),
                                needShowWorksContent, 1, () -> {
                                    onShareDialogDismissed(finalNeedShowWorksContent);
                                });
                    }

                    // The next page follows the server's reported pageNum, for example pageNum 3
                    // gives 4. Without pageInfo the counter is just incremented. An empty page
                    // leaves it unchanged, so the next load-more asks for the same page again.
                    if (workExist) {
                        if (pageInfo != null) {
                            mReqWorkPageNumber = pageInfo.getPageNum() + 1;
                        } else {
                            mReqWorkPageNumber++;
                        }
                    }
                } else {
                    ToastUtil.showShort(response.getMsg());
                }
            }

            // When the shared work's editState is 3, the uploading dialog is shown again.
            // updateWorksUploadResult dismisses it. For any work that is not a video, event 12 is
            // broadcast with an empty Intent.
            private void onShareDialogDismissed(DesignWorksContent worksContent) {
                if (3 == worksContent.editState) {
                    ProgressUtils.showLoadingDialog(getContext(), getString(R.string.uploading),
                            0, true, false, -1, null);
                }

                //非视频作品
                if (worksContent.getDesignType() != 2) {
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 12);
                }
            }
        });
    }

    /**
     * Starts polling when at least one video work's first item has generateStatus 1 and no poller
     * exists. Otherwise, when no such work is listed, it cancels the poller. The runnable calls
     * onVideoRefreshProc and then posts itself again 5000 ms later.
     */
    private void startOrRemoveVideoRefresher() {
        if (null == mWorksListAdapter || null == mWorksListAdapter.getContentList()
                || mWorksListAdapter.getContentList().isEmpty()) {
            if (null != mVideoRefresher) {
                mMainHandler.removeCallbacks(mVideoRefresher);
                mVideoRefresher = null;
            }
            return;
        }

        List<DesignContent> contentList = mWorksListAdapter.getContentList();
        DesignWorksContent worksContent;
        for (int i = 0; i < contentList.size(); i++) {
            worksContent = (DesignWorksContent) (contentList.get(i));
            if (2 != worksContent.getDesignType()) {
                continue;
            }

            if (null == worksContent.itemList ||
                    worksContent.itemList.isEmpty() ||
                    1 !=  worksContent.itemList.get(0).generateStatus){
                continue;
            }

            // An existing poller is kept, so repeated list loads never stack several 5-second
            // loops.
            if (null == mVideoRefresher) {
                mVideoRefresher = new Runnable() {
                    @Override
                    public void run() {
                        onVideoRefreshProc();
                        //已被移除时不再继续轮询
                        if (mVideoRefresher == this) {
                            mMainHandler.postDelayed(this, 5000);
                        }
                    }
                };
                mMainHandler.postDelayed(mVideoRefresher, 5000);
            }
            return;
        }

        // Reached only when the list has no generating video, so any running poller is removed.
        if (null != mVideoRefresher) {
            mMainHandler.removeCallbacks(mVideoRefresher);
            mVideoRefresher = null;
        }
    }

    /**
     * Closes any open preview and drops the previous syncing share candidate. It then reads the
     * current user's edit records asynchronously. The server request starts only from that
     * callback, because the filter in requestWorksList needs mLocalWorksIDList to be rebuilt
     * first.
     */
    public void doRefresh() {
        //关闭作品预览
        EditManager.getInstance().dismissDesignPreviewDialog();
        mSynchingAndNeedShareWorksContent = null;

        if (null == mLocalWorksIDList) {
            mLocalWorksIDList = new ArrayList<>();
        }

        EditManager.getInstance().getEditContentListFromDB(
                UserCache.getInstance().getUserId(), new DesignCallback.OnComplete1<List<EditContent>>() {
                    @Override
                    public void onComplete(List<EditContent> result) {
                        mLocalWorksIDList.clear();
                        if (null != result && !result.isEmpty()) {
                            for (EditContent content : result) {

                                // Records with state 4 are left out of the local ID list, so their
                                // server copies stay visible.
                                if (4 == content.state) {
                                    continue;
                                }

                                // A state-3 record whose worksId equals the pending share ID is
                                // turned into a works content and marked local. requestWorksList
                                // then places it first and previews it for sharing.
                                if (3 == content.state &&
                                        content.worksId == mNeedShareWorksID) {
                                    mSynchingAndNeedShareWorksContent = content.toWorksContent();
                                    mSynchingAndNeedShareWorksContent.isLocal = true;
                                }

                                mLocalWorksIDList.add(content.worksId);
                            }
                        }

                        // A refresh always restarts paging, so the response for page 1 replaces
                        // the adapter contents.
                        mReqWorkPageNumber = 1;
                        requestWorksList();
                    }
                });
    }

    @Override
    public void initData() {
        super.initData();

        if(UserCache.getInstance().isUserLogin()){
            showWorksListPage();
        }else {
            showUnLoginPage();
        }

        updateCloudSpaceInfo();
    }

    @Override
    public void initView() {
        super.initView();

        mWorkRefreshLayout = mContentView.findViewById(R.id.srlayout_works_refresh);
        mWorksListRecyView = mContentView.findViewById(R.id.recyv_works_list);
        mEmptyPageView = mContentView.findViewById(R.id.customv_empty_page);
        mBatchEditbarLayout = mContentView.findViewById(R.id.llayout_batch_editbar);
        mCloudSpaceLayout = mContentView.findViewById(R.id.llayout_cloud_space);
        mSpaceCapacityTxtView = mContentView.findViewById(R.id.txt_space_capacity);
        mSpaceUsedTxtView = mContentView.findViewById(R.id.txt_space_already_used);
        mSpaceUpgradeTxtView = mContentView.findViewById(R.id.txt_space_upgrade);
        mSpaceUpgradeTxtView.setOnClickListener(this);

        mContentView.findViewById(R.id.txt_batch_delete).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_batch_copy).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_batch_rename).setOnClickListener(this);

        // Two vertical columns. The layout-change listener below sizes each item to half of the
        // list width.
        mWorksListRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mWorksListAdapter = new DesignContentListAdapter();
        mWorksListAdapter.setDisplaySource(DesignContentListAdapter.DISPLAY_SOURCE_WORKS);
        mWorksListAdapter.setOnDesignContentListener(this);
        mWorksListRecyView.setAdapter(mWorksListAdapter);

        mWorksListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // Each item gets 6dp of space on its left and top and 3dp on its right and bottom.
                outRect.set(ScreenUtil.dp2px(6), ScreenUtil.dp2px(6), ScreenUtil.dp2px(3), ScreenUtil.dp2px(3));
            }
        });

        mWorksListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Item width is recomputed only when the list width changes: half the width minus
                // dp2px(22). For example, a 1080 px list with dp2px(22) equal to 66 px gives 540 −
                // 66 = 474 px.
                int newWidth = right - left;
                int oldWidth = oldRight - oldLeft;
                if (newWidth != oldWidth) {
                    int itemWidth = newWidth / 2 - ScreenUtil.dp2px(11 * 2);
                    mWorksListAdapter.setItemViewWidth(itemWidth);
                }
            }
        });

        // The no-argument Handler binds to the Looper of the thread running initView. The video
        // poller posts to and removes from this handler.
        mMainHandler = new Handler();

        mWorkRefreshLayout.setOnLoadMoreListener(this);
        mWorkRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public int layoutResID() {
        return R.layout.fragment_works_list;
    }

    @Override
    public void onDestroyView() {
        // Stops polling before the views go away, so the runnable no longer reaches the adapter
        // after the view is destroyed.
        if (null != mVideoRefresher) {
            mMainHandler.removeCallbacks(mVideoRefresher);
            mVideoRefresher = null;
        }
        super.onDestroyView();
    }

    /**
     * Does nothing when nothing is selected. It shows a loading dialog and asks the server to copy
     * the selected works. onCompleted clears the selection and hides the batch buttons. A
     * successful response broadcasts ACTION_WORKS_COPY and does not reload the list here.
     */
    public void onBatchCopyClick() {
        if (null == mSelectedWorksIDList || mSelectedWorksIDList.isEmpty()) {
            return;
        }

        ProgressUtils.showLoadingDialog(getContext(), "", 0);
        Api.getInstance().copyWorksV2(mSelectedWorksIDList).subscribe(new ApiListener<BaseResponse>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                // Only onCompleted clears the selection, and onError just closes the loading
                // dialog.
                mSelectedWorksIDList.clear();
                if (null != mWorksListAdapter) {
                    mWorksListAdapter.clearSelectedIDList();
                }

                if (null != mOnWorkListChangeListener) {
                    mOnWorkListChangeListener.onResetVisibility(Boolean.FALSE);
                }

                ProgressUtils.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ProgressUtils.dismissLoadingDialog();
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_WORKS_COPY);
                } else {
                    ToastUtil.showShort(response.getMsg());
                }
            }
        });
    }

    /**
     * Asks for confirmation first, and only the right button starts the delete. On success it
     * deletes each work's local directory for the current user and broadcasts ACTION_WORKS_DELETE
     * with the deleted IDs.
     */
    public void onBatchDeleteClick() {
        if (null == mSelectedWorksIDList || mSelectedWorksIDList.isEmpty()) {
            return;
        }

        BaseTipDialog baseTipDialog = new BaseTipDialog(getLifecycleActivity());
        baseTipDialog.setText(R.string.confirm_delete_design, R.string.cancel, R.string.confirm);
        baseTipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {

            }

            @Override
            public void onRightButtonClick() {
                ProgressUtils.showLoadingDialog(getContext(), "", 0);
                Api.getInstance().deleteWorkV2(mSelectedWorksIDList).subscribe(new ApiListener<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();

                        // The selection is cleared here, so onResponse must be delivered before
                        // onCompleted: onResponse reads the same list to delete files and build
                        // the broadcast.
                        mSelectedWorksIDList.clear();
                        if (null != mWorksListAdapter) {
                            mWorksListAdapter.clearSelectedIDList();
                        }

                        if (null != mOnWorkListChangeListener) {
                            mOnWorkListChangeListener.onResetVisibility(Boolean.FALSE);
                        }

                        ProgressUtils.dismissLoadingDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ProgressUtils.dismissLoadingDialog();
                    }

                    @Override
                    public void onResponse(BaseResponse response) {
                        if (response == null) {
                            return;
                        }

                        if (response.isSucceed()) {
                            //删除本地
                            for (long id : mSelectedWorksIDList) {
                                FileUtil.deleteDirOrFile(PathUtil.getDesignWorksPath(Const.DESIGN_DATA_WORKS_PATH,
                                        UserCache.getInstance().getUserId(), id));
                            }

                            // Intent extras take a long[] rather than a List<Long>, so the IDs are
                            // copied into a primitive array.
                            long[] worksIDs = new long[mSelectedWorksIDList.size()];
                            for (int i=0; i<mSelectedWorksIDList.size(); i++) {
                                worksIDs[i] = mSelectedWorksIDList.get(i);
                            }

                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_WORKS_ID_LIST", worksIDs);
                            BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_WORKS_DELETE);
                        } else {
                            ToastUtil.showShort(response.getMsg());
                        }
                    }
                });
            }
        });
        baseTipDialog.show();
    }

    /**
     * Opens the rename screen for the selected IDs and clears the selection right away, without
     * waiting for the rename to finish.
     */
    public void onBatchRenameClick() {
        if (null == mSelectedWorksIDList || mSelectedWorksIDList.isEmpty()) {
            return;
        }

        long[] worksIDs = new long[mSelectedWorksIDList.size()];
        for (int i = 0; i < mSelectedWorksIDList.size(); i++) {
            worksIDs[i] = mSelectedWorksIDList.get(i);
        }
        WorksRenameActivity.launchActivity(getContext(), worksIDs, "", false);

        mSelectedWorksIDList.clear();
        if (null != mWorksListAdapter) {
            mWorksListAdapter.clearSelectedIDList();
        }

        if (null != mOnWorkListChangeListener) {
            mOnWorkListChangeListener.onResetVisibility(Boolean.FALSE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Routes the three batch buttons and the upgrade link wired up in initView. Other view IDs
        // are ignored.
        if (R.id.txt_batch_delete == id) {
            onBatchDeleteClick();
        } else if (R.id.txt_batch_copy == id) {
            onBatchCopyClick();
        } else if (R.id.txt_batch_rename == id) {
            onBatchRenameClick();
        } else if (R.id.txt_space_upgrade == id) {
            onUpgradeClick();
        }
    }

    @Override
    public void onDesignContentClick(DesignContent content, int position) {
        if (null == content) {
            return;
        }

        if (MODE_SHOW == mMode) {//显示模式，点击后进行预览
            if (content instanceof DesignWorksContent) {
                //视频未生成完成时不预览
                if (2 == content.getDesignType() && content.getItemList() != null && !content.getItemList().isEmpty() &&
                        ((DesignWorksItem) content.getItemList().get(0)).generateStatus != 2) {
                    return;
                }

                Api.getInstance().getWorksDetailV2(((DesignWorksContent) content).userWorksId).subscribe(new ApiListener<BaseResponse<DesignWorksContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignWorksContent> response) {
                        if(response != null && response.isSucceed()){
                            EditManager.getInstance().showDesignPreviewDialogForEdit(getChildFragmentManager(),
                                    response.getResult(), 1, 0, true, false, null);
                        }
                    }
                });
            }
        } else if (MODE_BATCH_EDIT == mMode) {
            // h5 works (type 3) are rejected with a toast before any selection change.
            if (3 == content.getDesignType()) {
                //h5作品不支持批量操作
                ToastUtil.showShort(R.string.h5_not_support_batch_op_prompt);
                return;
            }

            boolean isContentSelected = false;
            if (null == mSelectedWorksIDList) {
                mSelectedWorksIDList = new ArrayList<>();
            }

            // The explicit Long.valueOf selects List.remove(Object). Passing a long would not
            // compile against remove(int) and would never remove by value.
            if (mSelectedWorksIDList.contains(content.getID())) {
                mSelectedWorksIDList.remove(Long.valueOf(content.getID()));
            } else {
                mSelectedWorksIDList.add(content.getID());
                isContentSelected = true;
            }

            // The adapter's own selected state is updated with the same ID, keeping it in step
            // with mSelectedWorksIDList.
            mWorksListAdapter.setContentSelected(content.getID(), isContentSelected);

            if (null != mOnWorkListChangeListener) {
                mOnWorkListChangeListener.onResetVisibility(!mSelectedWorksIDList.isEmpty());
            }
        }
    }

    @Override
    public void onDesignOperateClick(DesignContent content, int position, int operateType) {
        if (null == content) {
            return;
        }

        if (content instanceof DesignWorksContent) {
            if (0 == operateType) {//更多点击，显示更多操作对话框
                DesignMoreOperateDialog.showDialog(getChildFragmentManager(), content, true, true, true,
                        true, true, true, false);
            } else if (1 == operateType) {//上传云
                if (UserCache.getInstance().isUserLogin()) {
                    uploadWorks((DesignWorksContent) content);
                }
            } else if (2 == operateType) {//查看留言
                if (!UserCache.getInstance().isUserLogin()) {
                    return;
                }

                // The messages call needs the first item's code, so a work without items or
                // without a code is skipped.
                if (null != ((DesignWorksContent) content).getItemList() &&
                        !((DesignWorksContent) content).itemList.isEmpty() &&
                        !TextUtils.isEmpty(((DesignWorksContent) content).itemList.get(0).code)) {
                    viewH5Message(((DesignWorksContent) content).itemList.get(0).code);
                }
            }
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        requestWorksList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        doRefresh();
    }

    public void onUpgradeClick() {
        StartUtil.startVipActivity(getContext(), "vippage_design_cloud_limit_pop");
    }

    /**
     * Removes the work by its ID, shows the empty page if nothing is left, and closes any open
     * preview in every case.
     */
    public void removeWorks(long worksID) {
        if (null != mWorksListAdapter) {
            mWorksListAdapter.removeContentByConcreteID(worksID);
            if (null == mWorksListAdapter.getContentList() ||
                    mWorksListAdapter.getContentList().isEmpty()) {
                showEmptyPage();
            }
        }

        //关闭作品预览
        EditManager.getInstance().dismissDesignPreviewDialog();
    }

    //重置选择状态
    public void resetAll() {
        // Turns the adapter's selection views on and empties both selection lists without changing
        // mMode. initView must have run, since the adapter is used without a null check.
        mWorksListAdapter.setHasSelectView(true);
        mWorksListAdapter.clearSelectedIDList();
        if (null == mSelectedWorksIDList) {
            mSelectedWorksIDList = new ArrayList<>();
        }
        mSelectedWorksIDList.clear();
    }

    /**
     * Stores the work to share on the next list load. A non-zero ID is searched first, and the h5
     * code is tried only while the ID is 0. Each value is cleared once matched.
     */
    public void setNeedShareWorksID(long needShareWorksID, String h5WorksCode) {
        mNeedShareWorksID = needShareWorksID;
        mNeedShareH5WorksCode = h5WorksCode;
    }

    public void setmOnWorkListChangeListener(OnWorkListChangeListener onWorkListChangeListener) {
        mOnWorkListChangeListener = onWorkListChangeListener;
    }

    /**
     * Refresh and load-more stay enabled so the user can pull to retry, unlike the login prompt,
     * which disables both.
     */
    public void showEmptyPage() {
        if (mWorkRefreshLayout != null) {
            mWorkRefreshLayout.setEnableRefresh(true);
            mWorkRefreshLayout.setEnableLoadMore(true);
        }

        if (mWorksListRecyView != null) {
            mWorksListRecyView.setVisibility(View.GONE);
        }

        if (mEmptyPageView != null) {
            mEmptyPageView.setVisibility(View.VISIBLE);
            mEmptyPageView.setIsError(false);
            mEmptyPageView.setContent(getResources().getString(R.string.nothing));
        }
    }

    /**
     * With refresh and load-more disabled, the list cannot be reloaded until the list page is
     * shown again.
     */
    public void showUnLoginPage(){
        if (null != mWorkRefreshLayout) {
            mWorkRefreshLayout.setEnableRefresh(false);
            mWorkRefreshLayout.setEnableLoadMore(false);
        }

        if (null != mWorksListRecyView) {
            mWorksListRecyView.setVisibility(View.GONE);
        }

        if (mEmptyPageView != null) {
            mEmptyPageView.setVisibility(View.VISIBLE);
            mEmptyPageView.setIsError(false);
            mEmptyPageView.setContent(getResources().getString(R.string.please_login_first));
        }
    }

    /**
     * Re-enables refresh and load-more, shows the list, then starts a full refresh.
     */
    public void showWorksListPage() {
        if (mWorkRefreshLayout != null) {
            mWorkRefreshLayout.setEnableRefresh(true);
            mWorkRefreshLayout.setEnableLoadMore(true);
        }

        if (mWorksListRecyView != null) {
            mWorksListRecyView.setVisibility(View.VISIBLE);
        }

        if (mEmptyPageView != null) {
            mEmptyPageView.setVisibility(View.GONE);
        }

        doRefresh();
    }

    /**
     * The new mode is stored before the branches, so a value other than the two constants is kept
     * but changes no views. Entering batch mode always starts with an empty selection.
     */
    public void switchMode(int mode) {
        if (mMode == mode) {
            return;
        }

        mMode = mode;
        if (MODE_SHOW == mode) {
            mBatchEditbarLayout.setVisibility(View.GONE);
            mWorksListAdapter.setHasSelectView(false);

            mCloudSpaceLayout.setVisibility(View.VISIBLE);
        } else if (MODE_BATCH_EDIT == mode) {
            mBatchEditbarLayout.setVisibility(View.VISIBLE);
            mWorksListAdapter.setHasSelectView(true);
            mWorksListAdapter.clearSelectedIDList();

            if (null == mSelectedWorksIDList) {
                mSelectedWorksIDList = new ArrayList<>();
            }
            mSelectedWorksIDList.clear();

            mCloudSpaceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Without cached user info, only the upgrade link's visibility is set. Otherwise it shows
     * total capacity and used percentage, for example 650 of 1000 gives 0.65, shown as "65%" in
     * red because it is above 0.6. The cast truncates, so 0.659 still shows 65%. A zero total
     * avoids division and shows 0%.
     */
    public void updateCloudSpaceInfo() {
        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if (null == userInfo) {
            if (null != mSpaceUpgradeTxtView) {
                mSpaceUpgradeTxtView.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);
            }
            return;
        }

        long totalSpace = 0;
        if (null != userInfo.getTotalCloudSize()) {
            totalSpace = userInfo.getTotalCloudSize().longValue();
        }

        if (null != mSpaceCapacityTxtView) {
            mSpaceCapacityTxtView.setText(FileUtil.formatFileSize(totalSpace));
        }

        long usedSpace = 0;
        if (null != userInfo.getUsedCloudSize()) {
            usedSpace = userInfo.getUsedCloudSize().longValue();
        }

        float usedPercent = 0;
        if (0 != totalSpace) {
            usedPercent = (float)(usedSpace) / (float)(totalSpace);
        }

        if (null != mSpaceUsedTxtView) {
            mSpaceUsedTxtView.setText(((int)(usedPercent * 100)) + "%");
            mSpaceUsedTxtView.setTextColor(usedPercent > 0.6f ? Color.RED : Color.parseColor("#333333"));
        }

        if (null != mSpaceUpgradeTxtView) {
            mSpaceUpgradeTxtView.setVisibility(UserCache.getInstance().isVip() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Forwards the change to the adapter by work ID. Before initView it is ignored.
     */
    public void updateWorksCollect(long worksID, boolean isCollect) {
        if (null != mWorksListAdapter) {
            mWorksListAdapter.updateContentCollectByConcreteID(worksID, isCollect);
        }
    }

    public void updateWorksName(long worksID, String newName) {
        if (null != mWorksListAdapter) {
            mWorksListAdapter.updateContentNameByConcreteID(worksID, newName);
        }
    }

    /**
     * Maps the network result to an edit state: 0 becomes 4 and anything else becomes 2. The state
     * is applied to the list item and to the syncing share candidate, which may not be in the
     * adapter under that ID. The method then closes the uploading dialog.
     */
    public void updateWorksUploadResult(long worksID, int netOpResult) {
        int state;
        if (0 == netOpResult) {
            state = 4;
        } else {
            state = 2;
        }

        if (null != mWorksListAdapter) {
            mWorksListAdapter.updateContentEditStateByConcreteID(worksID, state);
        }

        // The field is read once into a local, so the null check and the ID comparison see the
        // same object.
        DesignWorksContent worksContent = mSynchingAndNeedShareWorksContent;
        if (null != worksContent && worksContent.userWorksId == worksID) {
            worksContent.setEditState(state);
        }

        ProgressUtils.dismissLoadingDialog();
    }

    /**
     * Converts the work into an edit record for the current user and stops if that returns null.
     * The list item is marked with state 3 before uploading. When done, it broadcasts
     * ACTION_WORKS_UPLOAD_COMPLETED with the work ID and upload result code, and does not update
     * the adapter state itself.
     */
    public void uploadWorks(DesignWorksContent content) {
        if (null == content) {
            return;
        }

        final EditContent editContent = EditContent.fromWorksContent(UserCache.getInstance().getUserId(), content);
        if (null == editContent) {
            return;
        }

        if (mWorksListAdapter != null) {
            mWorksListAdapter.updateContentEditStateByConcreteID(
                    editContent.worksId, 3);
        }

        ProgressUtils.showLoadingDialog(getContext(), getString(R.string.uploading), 0, true, false, -1, null);
        EditManager.getInstance().uploadAndSaveEditContent(editContent,
                new DesignCallback.OnComplete3<Integer, String, DesignSaveResult>() {
            @Override
            public void onComplete(Integer uploadResult, String cloudVersionID, DesignSaveResult designSaveResult) {
                ProgressUtils.dismissLoadingDialog();

                Intent intent = new Intent();
                intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
                intent.putExtra("EXTRA_WORKS_UPLOADED_CODE", uploadResult);
                BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_WORKS_UPLOAD_COMPLETED);
            }
        });
    }

    /**
     * Asks the server for the message page of the h5 work with this code and opens it in the web
     * view screen when a non-empty URL comes back. Errors show a generic toast, and a failed
     * response shows its message.
     */
    public void viewH5Message(String h5WorksCode) {
        if (TextUtils.isEmpty(h5WorksCode)) {
            return;
        }

        Api.getInstance().getH5MessageUrl(h5WorksCode).subscribe(new ApiListener<BaseResponse<H5MessageInfo>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showShort(getString(R.string.unknown_error));
            }

            @Override
            public void onResponse(BaseResponse<H5MessageInfo> response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    if (!TextUtils.isEmpty(response.getResult().messageUrl)) {
                        WebViewActivity.launchActivity(getContext(), getString(R.string.view_message), response.getResult().messageUrl);
                    }
                } else {
                    ToastUtil.showShort(response.getMsg());
                }
            }
        });
    }

    /**
     * Implemented by the host to show or hide the batch action buttons.
     */
    public interface OnWorkListChangeListener {
        void onResetVisibility(Boolean isBtnVisible);
    }
}
