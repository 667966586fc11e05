/*
 * Lists the user's design works in a two-column staggered grid with pull-to-refresh and load-more,
 * placing works stored on the device ahead of the server's first page. reloadWorks reads the local
 * works, resets pageIndex to 1 and calls loadWorks. loadWorks drops server entries whose ids match
 * local ones, replaces or appends to the adapter data and advances pageIndex. Each load that
 * reaches onFinish calls updatePollingState, which keeps a repeating 5 second Runnable on handler
 * while any video work has status 1; each tick calls refreshGeneratingWorks to fetch fresh
 * statuses for those videos. Item clicks and the more menu come back through the adapter listener,
 * and initView must run first because it creates the adapter, the handler and the view bindings.
 */
package com.elrebex.design.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elrebex.design.R;
import com.elrebex.design.ResultCallback;
import com.elrebex.design.SaveResultCallback;
import com.elrebex.design.adapter.DesignContentListAdapter;
import com.elrebex.design.f.ApiCallback;
import com.elrebex.design.f.DesignApiService;
import com.elrebex.design.fragment.common.BaseFragment;
import com.elrebex.design.j.DesignManager;
import com.elrebex.design.j.EventBus;
import com.elrebex.design.k.DensityUtil;
import com.elrebex.design.k.LoadingDialogUtil;
import com.elrebex.design.k.ToastUtil;
import com.elrebex.design.model.DesignContent;
import com.elrebex.design.model.DesignSaveResult;
import com.elrebex.design.model.DesignWorksContent;
import com.elrebex.design.model.DesignWorksItem;
import com.elrebex.design.model.EditContent;
import com.elrebex.design.model.VideoTemplateContent;
import com.elrebex.design.response.BaseListResponse;
import com.elrebex.design.ui.dialog.DesignContentPreviewDialog;
import com.elrebex.design.ui.dialog.DesignMoreOperateDialog;
import com.elrebex.design.ui.dialog.ErrorDialogHelper;
import com.elrebex.design.ui.widget.EmptyPageView;
import com.elrebex.design.user.UserCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the refresh, load-more and item listener; initView hands this instance to the refresh
 * layout and the adapter.
 */
public class WorksListFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener,
        DesignContentListAdapter.OnDesignContentListener {

    /**
     * The last preview dialog opened, kept so reload, delete and rename can close or update it
     * while it is showing.
     */
    private DesignContentPreviewDialog previewDialog;

    @BindView(R.id.smart_layout_works)
    SmartRefreshLayout mWorkRefreshLayout;
    @BindView(R.id.recy_view_works_list)
    RecyclerView mWorksListRecyView;
    @BindView(R.id.empty_page_view)
    EmptyPageView mEmptyPageView;

    private DesignContentListAdapter adapter;
    /**
     * Ids of the local works, used to drop server entries for the same work; rebuilt together with
     * localWorks on each reloadWorks.
     */
    private List<Long> localWorkIds;
    private List<DesignWorksContent> localWorks;
    /**
     * Created in initView. refreshRunnable is non-null only while a polling tick is scheduled or
     * running on it.
     */
    private Handler handler;
    private Runnable refreshRunnable;

    /**
     * Next server page to request, counting from 1; reloadWorks resets it to 1.
     */
    private int pageIndex = 1;
    /**
     * Id of a work to preview as soon as a loaded page contains it; 0 means none is pending.
     */
    private long pendingWorksId = 0;

    /**
     * 轮询作品合成状态
     */
    private void refreshGeneratingWorks() {
        if (adapter == null) {
            return;
        }
        List<? super DesignContent> dataList = adapter.getData();
        if (dataList == null || dataList.isEmpty()) {
            return;
        }

        String idList = "";
        // Builds a comma-separated list of the video ids of generating works; ids 11 and 42 give
        // "11,42,", and the trailing comma is cut below to give "11,42".
        for (int i = 0; i < dataList.size(); i++) {
            // Each adapter entry is cast to DesignWorksContent, so the list must hold only that
            // type; loadWorks and reloadWorks supply only that type.
            DesignWorksContent worksContent = (DesignWorksContent) dataList.get(i);
            // 类型2为视频作品
            if (2 != worksContent.getDesignType()) {
                continue;
            }

            if (worksContent.itemList == null
                    || worksContent.itemList.isEmpty()) {
                continue;
            }
            // 状态1为合成中
            if (1 != worksContent.itemList.get(0).generateStatus) {
                continue;
            }
            idList += String.valueOf(worksContent.itemList.get(0).videoId) + ",";
        }

        // With no work still generating, the polling Runnable is cancelled and cleared, which also
        // stops a running tick from reposting itself.
        if (TextUtils.isEmpty(idList)) {
            if (refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
                refreshRunnable = null;
            }
            return;
        }

        // 去除尾部的逗号
        idList = idList.substring(0, idList.length() - 1);
        // Asks the server for the current status of only those videos; a failure is left to the
        // ApiCallback defaults, and the next tick asks again.
        DesignApiService.getInstance().getVideoGenerateStatus(idList).subscribe(
                new ApiCallback<BaseListResponse<VideoTemplateContent>>() {
                    @Override
                    public void onFailure(Throwable th) {
                        super.onFailure(th);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onSuccess(
                            BaseListResponse<VideoTemplateContent> listResponse) {
                        if (listResponse == null) {
                            return;
                        }
                        if (listResponse.isSucceed() && listResponse.getResultList() != null
                                && listResponse.getResultList().getList() != null) {
                            List<VideoTemplateContent> list = listResponse
                                    .getResultList().getList();

                            for (VideoTemplateContent template : list) {
                                JsonObject jsonObject = null;
                                // The jsonUrl text is parsed as a JSON object when present; an
                                // empty value passes null to the adapter.
                                if (!TextUtils.isEmpty(template.jsonUrl)) {
                                    // jsonUrl不为空才解析
                                    jsonObject = new JsonParser().parse(template.jsonUrl).getAsJsonObject();
                                }
                                // Hands each result to the adapter by videoId with its preview,
                                // video URL, parsed JSON, status and finish time, so the next
                                // status check sees the updated generateStatus.
                                adapter.updateVideoWorks(template.videoId,
                                        template.previewImg, template.videoUrl, jsonObject, template.generateStatus, template.finishTimeStamp);
                            }
                        }
                    }
                });
    }

    private void loadWorks() {
        // Requests page pageIndex with a page size of 30.
        DesignApiService.getInstance().getUserWorksList(pageIndex, 30).subscribe(
                new ApiCallback<BaseListResponse<DesignWorksContent>>() {
                    @Override
                    public void onFailure(Throwable th) {
                        super.onFailure(th);
                        // Makes the same two refresh layout calls as onFinish and skips them once
                        // the views are unbound.
                        if (mWorkRefreshLayout != null) {
                            mWorkRefreshLayout.p();
                            mWorkRefreshLayout.k();
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (mWorkRefreshLayout != null) {
                            mWorkRefreshLayout.p();
                            mWorkRefreshLayout.k();
                        }
                        // Polling is checked again after each load that finishes, so newly listed
                        // generating videos start the 5 second cycle.
                        updatePollingState();
                    }

                    @Override
                    public void onSuccess(BaseListResponse<DesignWorksContent> listResponse) {
                        if (listResponse == null) {
                            return;
                        }

                        // A failed response, or one without a result list, shows the server
                        // message; a missing list inside the result ends silently.
                        if (!listResponse.isSucceed()
                                || listResponse.getResultList() == null) {
                            ToastUtil.showText(listResponse.getMsg());
                            return;
                        }

                        List<DesignWorksContent> list = listResponse.getResultList()
                                .getList();

                        if (list == null) {
                            return;
                        }

                        BaseListResponse.PageInfoBean pagingInfo = listResponse.getResultList().getPageInfo();
                        // Taken before local entries are filtered out, so a page made up only of
                        // local works still advances pageIndex.
                        boolean hasData = !list.isEmpty();

                        // 过滤本地作品
                        List<DesignContent> dataList = new ArrayList<>();
                        DesignWorksContent showDetailWorks = null;
                        for (DesignWorksContent work : list) {
                            // Entries whose userWorksId is among the local ids are skipped, so a
                            // work does not appear twice, once from the device and once from the
                            // server.
                            if (localWorkIds != null && !localWorkIds.isEmpty()
                                    && localWorkIds.contains(work.userWorksId)) {
                                // 排查本地作品
                                continue;
                            }
                            dataList.add(work);
                            // 需要显示预览的作品
                            if (pendingWorksId != 0 && work.userWorksId == pendingWorksId) {
                                pendingWorksId = 0;
                                showDetailWorks = work;
                            }
                        }

                        if (adapter != null) {
                            // Only a page reported as number 1 replaces the list, with local works
                            // placed in front; any other page, or one without page info, is
                            // appended.
                            if (pagingInfo != null && pagingInfo.getPageNum() == 1) {
                                // 如果是第一页，加上本地作品
                                if (localWorks != null && !localWorks.isEmpty()) {
                                    dataList.addAll(0, localWorks);
                                }

                                adapter.setData(dataList);
                            } else {
                                adapter.addData(dataList);
                            }
                            // Visibility depends on the adapter's whole list, not just this page,
                            // so an empty later page keeps the grid on screen.
                            boolean hasContent = adapter.getData() != null
                                    && !adapter.getData().isEmpty();

                            if (mWorksListRecyView != null) {
                                mWorksListRecyView
                                        .setVisibility(hasContent ? View.VISIBLE
                                                : View.GONE);
                            }
                            if (mEmptyPageView != null) {
                                mEmptyPageView
                                        .setVisibility(hasContent ? View.GONE
                                                : View.VISIBLE);
                                if (!hasContent) {
                                    mEmptyPageView.setIsError(false);
                                    mEmptyPageView.setContent(getResources().getString(R.string.common_no_more_data));
                                }
                            }
                        }

                        if (showDetailWorks != null) {
                            // Opens the pending work in preview mode 1; when the dialog closes, an
                            // empty Intent is posted on the app EventBus with code 12.
                            previewDialog = new DesignContentPreviewDialog();
                            previewDialog.setPreviewMode(1);
                            previewDialog.setContentType(1);
                            previewDialog.setDesignContent(showDetailWorks);
                            previewDialog.setOnDismissListener(() -> EventBus.getInstance().post(new Intent(), 12));
                            previewDialog.show(getChildFragmentManager(), "");
                        }

                        // pageIndex advances only after a non-empty page. With page info it
                        // becomes the server page plus one, so page 3 gives 4; without page info
                        // it is incremented.
                        if (hasData) {
                            // 有数据，增加页号
                            if (pagingInfo != null) {
                                pageIndex = pagingInfo.getPageNum() + 1;
                            } else {
                                pageIndex++;
                            }
                        }
                    }
                });
    }


    /**
     * 更新轮询状态
     */
    private void updatePollingState() {
        // With nothing in the list there is nothing to poll, so any scheduled tick is cancelled.
        if (adapter == null || adapter.getData() == null || adapter.getData().isEmpty()) {
            if (refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
                refreshRunnable = null;
            }
            return;
        }

        // Uses the same test as refreshGeneratingWorks: a type 2 work whose first item has
        // generateStatus 1.
        boolean workInGenerating = false;
        List<? super DesignContent> dataList = adapter.getData();
        for (int i = 0; i < dataList.size(); i++) {
            DesignWorksContent worksContent = (DesignWorksContent) dataList.get(i);
            if (2 != worksContent.getDesignType()) {
                continue;
            }
            if (worksContent.itemList == null || worksContent.itemList.isEmpty()) {
                continue;
            }
            if (1 != worksContent.itemList.get(0).generateStatus) {
                continue;
            }
            workInGenerating = true;
            break;
        }

        if (workInGenerating) {
            // Only one Runnable is scheduled at a time; an existing one keeps its own cycle.
            if (refreshRunnable == null) {
                refreshRunnable = new Runnable() {
                    public void run() {
                        refreshGeneratingWorks();
                        // The Runnable reposts itself only while it is still the current one, so
                        // clearing or replacing refreshRunnable ends the loop after the current
                        // tick.
                        if (refreshRunnable == this) {
                            handler.postDelayed(this, 5000L);
                        }
                    }
                };
                handler.postDelayed(refreshRunnable, 5000L);
            }
        } else {
            if (refreshRunnable != null) {
                handler.removeCallbacks(refreshRunnable);
                refreshRunnable = null;
            }
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more reuses the current pageIndex, which the last non-empty load already advanced.
        loadWorks();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_works_list;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Signed-in users get the list and a reload each time the fragment is shown; everyone else
        // sees the no-works message.
        if (UserCache.getInstance().isUserLogin()) {
            showList();
        } else {
            showEmpty();
        }
    }

    @Override
    public void onContentOperate(DesignContent designContent, int position, int opCode) {
        if (designContent == null) {
            return;
        }

        if (designContent instanceof DesignWorksContent) {
            // 点击了更多按钮
            if (opCode == 0) {
                DesignMoreOperateDialog.showDialog(getChildFragmentManager(), designContent, true, true, !designContent.isLocal(), true);
            } else if (1 == opCode) {
                EditContent editContent = EditContent.fromWorksContent(UserCache.getInstance().getUserId(), (DesignWorksContent) designContent);
                if (editContent == null) {
                    return;
                }

                LoadingDialogUtil.showLoadingDialog(getContext(),
                        getString(R.string.upload_save), 0, true, false);
                DesignManager.getInstance().uploadWorks(editContent, new SaveResultCallback<Integer, String, DesignSaveResult>() {
                    @Override
                    public void onResult(Integer status, String statusDesc, DesignSaveResult result) {
                        LoadingDialogUtil.dismissLoading();
                        // Status 0 reloads the whole list after a 500 ms delay.
                        if (status == 0) {
                            new Handler().postDelayed(() -> reloadAfterSave(), 500);
                        } else {
                            // Status 40101 shows the login guide with a click handler that does
                            // nothing; any other non-zero status shows the save failure toast.
                            if (40101 == status.intValue()) {
                                ErrorDialogHelper.LoginGuide.show(getContext(), v -> {

                                });
                            } else {
                                ToastUtil.showTextRes(R.string.upload_save_fail);
                            }
                        }
                    }

                    private void reloadAfterSave() {
                        reloadWorks();
                    }
                });
            }
        }
    }

    @Override
    public void onContentClick(DesignContent designContent, int opCode) {
        if (designContent == null) {
            return;
        }
        if (designContent instanceof DesignWorksContent) {
            // A type 2 work whose first item has not reached generateStatus 2 is ignored, so a
            // video cannot be previewed before it has finished; a work with no items still passes.
            if (2 == designContent.getDesignType()) {
                List<?> list = designContent.getItemList();
                if (list != null && !list.isEmpty()) {
                    DesignWorksItem item = (DesignWorksItem) list.get(0);
                    if (item.generateStatus != 2) {
                        // 还没生成完成不给预览
                        return;
                    }
                }
            }

            // Local works open through DesignManager.openDesign behind a loading dialog; a false
            // result shows the open failure toast.
            if (designContent.isLocal()) {
                // 本地作品直接打开
                LoadingDialogUtil.showLoading(getContext(), "", 0);
                DesignManager.getInstance().openDesign(getActivity(),
                        0, designContent, false, new ResultCallback<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                                LoadingDialogUtil.dismissLoading();
                                if (!result) {
                                    ToastUtil.showTextRes(R.string.warning_open_pdd_fail);
                                }
                            }
                        });

            } else {
                // 预览作品
                previewDialog = new DesignContentPreviewDialog();
                // Server works open in preview mode 0 and not full screen, unlike the pending
                // preview, which uses mode 1.
                previewDialog.setPreviewMode(0);
                previewDialog.setContentType(1);
                previewDialog.setDesignContent(designContent);
                previewDialog.setFullScreen(false);
                previewDialog.show(getChildFragmentManager(), "");
            }
        }
    }

    /**
     * Takes effect on the next load whose page contains this id.
     */
    public void setPendingWorksId(long pendingWorksId) {
        this.pendingWorksId = pendingWorksId;
    }

    /**
     * Calls C(false) and a(false) on the refresh layout and replaces the grid with the no-works
     * message.
     */
    public void showEmpty() {
        if (mWorkRefreshLayout != null) {
            mWorkRefreshLayout.C(false);
            mWorkRefreshLayout.a(false);
        }
        if (mWorksListRecyView != null) {
            mWorksListRecyView.setVisibility(View.GONE);
        }
        if (mEmptyPageView != null) {
            mEmptyPageView.setVisibility(View.VISIBLE);
            mEmptyPageView.setIsError(false);
            mEmptyPageView.setContent(getResources().getString(R.string.warning_no_works));
        }
    }

    public void showList() {
        if (mWorkRefreshLayout != null) {
            mWorkRefreshLayout.C(true);
            mWorkRefreshLayout.a(true);
        }
        if (mWorksListRecyView != null) {
            mWorksListRecyView.setVisibility(View.VISIBLE);
        }
        if (mEmptyPageView != null) {
            mEmptyPageView.setVisibility(View.GONE);
        }

        // Showing the list always triggers a full reload from page 1.
        reloadWorks();
    }

    public void reloadWorks() {
        // Closes a preview that is still on screen before the data behind it is replaced.
        if (previewDialog != null && previewDialog.getDialog() != null && previewDialog.getDialog().isShowing()) {
            previewDialog.dismissAllowingStateLoss();
        }

        // Both local lists are created together on first use and then reused, so localWorkIds is
        // non-null whenever localWorks is.
        if (localWorks == null) {
            localWorks = new ArrayList<>();
            localWorkIds = new ArrayList<>();
        }

        DesignManager.getInstance().loadLocalWorks(UserCache.getInstance()
                        .getUserId(),
                new ResultCallback<List<EditContent>>() {
                    @Override
                    public void onComplete(List<EditContent> result) {
                        // The lists are cleared before refilling, so a local work removed since
                        // the last reload disappears; paging then restarts at 1.
                        localWorks.clear();
                        localWorkIds.clear();

                        if (result != null && !result.isEmpty()) {
                            for (EditContent content : result) {
                                DesignWorksContent worksContent = content
                                        .toWorksContent();
                                // Marks each converted entry as local, which onContentClick and
                                // the more menu use to tell it from server works.
                                worksContent.isLocal = true;
                                localWorks.add(worksContent);
                                localWorkIds
                                        .add(content.worksId);
                            }
                        }

                        pageIndex = 1;
                        loadWorks();
                    }
                });
    }

    public void onWorkDeleted(long worksId) {
        if (adapter != null) {
            // Removes the work from the grid without reloading, then closes any open preview.
            adapter.removeWorks(worksId);
        }

        if (previewDialog != null && previewDialog.getDialog() != null && previewDialog.getDialog().isShowing()) {
            previewDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        reloadWorks();
    }

    @Override
    public void onDestroyView() {
        // Cancels polling before the views go away; clearing refreshRunnable also stops a tick
        // already running from reposting.
        if (handler != null && refreshRunnable != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        refreshRunnable = null;
        super.onDestroyView();
    }

    public void setWorkSelected(long worksId, boolean selected) {
        if (adapter != null) {
            adapter.setWorksSelected(worksId, selected);
        }
    }

    public void renameWork(long worksId, String name) {
        if (adapter != null) {
            adapter.renameWorks(worksId, name);
        }

        if (previewDialog != null && previewDialog.getDialog() != null && previewDialog.getDialog().isShowing()) {
            // Keeps the title of an open preview in step with the renamed grid entry.
            previewDialog.setWorksName(name);
        }
    }

    @Override
    public void initView() {
        super.initView();
        ButterKnife.bind(this, rootView);
        // Two staggered columns that scroll vertically.
        mWorksListRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        adapter = new DesignContentListAdapter();
        adapter.setPageType(3);
        adapter.setOnDesignContentListener(this);
        mWorksListRecyView.setAdapter(adapter);
        mWorksListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Puts 6dp on the left and top and 3dp on the right and bottom of each item.
                outRect.set(DensityUtil.dp2px(6.0F), DensityUtil.dp2px(6.0F), DensityUtil.dp2px(3.0F), DensityUtil.dp2px(3.0F));
            }
        });

        // 视图显示完成后调用
        mWorksListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Recomputes the item width only when the grid's width changes, as half the width
                // minus 22dp; a 1080px grid with dp2px(22) at 66px gives 540 - 66 = 474px.
                int width = right - left;
                if (width == (oldRight - oldLeft)) {
                    return;
                }
                adapter.setItemWidth(width / 2 - DensityUtil.dp2px(22.0F));
            }
        });

        // Created without a looper argument, so the handler uses the thread that runs initView,
        // and polling ticks run on that thread.
        handler = new Handler();

        mWorkRefreshLayout.E(this);
        mWorkRefreshLayout.F(this);
    }
}
