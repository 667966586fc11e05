/*
 * Shows the current user's local drafts in a two-column staggered grid, and lets the user open,
 * preview, share or upload them. Loading runs initView, initData, showDraftListPage, doRefresh,
 * then refreshImpl. doRefresh reads edit records from the local database through EditManager,
 * drops those with state 4, marks the rest local, and hands them to refreshImpl, which fills the
 * adapter and toggles the empty page. Item taps and operate buttons come back through the adapter
 * listener, and upload results go out as a broadcast. A caller can set a works ID with
 * setNeedShareWorksID before a refresh, so that the share preview opens once for that item.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.adapter.DesignContentListAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.dialog.DesignMoreOperateDialog;
import com.elrebex.base.ui.widget.EmptyPageView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both the pull-to-refresh listener and the adapter's item listener, so refresh
 * gestures and item taps are routed back into this fragment.
 */
public class DraftListFragment extends BaseFragment implements OnRefreshListener, DesignContentListAdapter.OnDesignContentListener
{
    private SmartRefreshLayout mDraftRefreshLayout;
    private RecyclerView mDraftListRecyView;
    private EmptyPageView mEmptyPageView;
    private DesignContentListAdapter mDraftListAdapter;

    /**
     * Pending share target, where 0 means none. refreshImpl resets it to 0 once a matching item is
     * found, so the share preview opens only once per request.
     */
    private long mNeedShareWorksID = 0;

    @Override
    public int layoutResID()
    {
        return R.layout.fragment_draft_list;
    }

    @Override
    public void initView()
    {
        super.initView();
        mDraftRefreshLayout = mContentView.findViewById(R.id.srlayout_draft_refresh);
        mDraftListRecyView = mContentView.findViewById(R.id.recyv_draft_list);
        mEmptyPageView = mContentView.findViewById(R.id.customv_empty_page);
        // Two columns laid out vertically, so each item gets roughly half the list width (see the
        // layout listener below).
        mDraftListRecyView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        mDraftListAdapter = new DesignContentListAdapter();
        mDraftListAdapter.setDisplaySource(DesignContentListAdapter.DISPLAY_SOURCE_WORKS);
        mDraftListAdapter.setOnDesignContentListener(this);
        mDraftListRecyView.setAdapter(mDraftListAdapter);
        mDraftListRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every item gets 6dp of space on the left and top and 3dp on the right and
                // bottom, whichever column it lands in.
                outRect.set(ScreenUtil.dp2px(6), ScreenUtil.dp2px(6), ScreenUtil.dp2px(3), ScreenUtil.dp2px(3));
            }
        });
        // Item width is derived from the list width: half of it minus 22dp. For example, a
        // 1080px-wide list on a screen where 22dp is 66px gives 540 - 66 = 474px per item.
        mDraftListRecyView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int oldWidth = oldRight - oldLeft;
                // Only a width change resizes the items, so height-only layout passes don't reset
                // the adapter's item width.
                if(width != oldWidth)
                {
                    mDraftListAdapter.setItemViewWidth(width / 2 - ScreenUtil.dp2px(22));
                }
            }
        });
        mDraftRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData()
    {
        super.initData();
        // The first load goes through showDraftListPage, which shows the list view before the
        // asynchronous database read returns.
        showDraftListPage();
    }

    @Override
    public void onDesignContentClick(DesignContent content, int position)
    {
        if(content == null)
        {
            return;
        }

        // Only DesignWorksContent items react to a tap; any other DesignContent subtype is
        // ignored.
        if(content instanceof DesignWorksContent)
        {
            DesignWorksContent worksContent = (DesignWorksContent) content;

            if(worksContent.isLocal)
            {
                // 预览图尺寸与设计尺寸不一致时直接进入编辑
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the image dimensions without allocating a bitmap.
                // If the file can't be decoded, outWidth and outHeight are -1, which never match
                // the design size, so that case also goes straight to the editor.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(content.getPreviewImageURL(), opts);
                if(opts.outWidth != content.getWidth() || opts.outHeight != content.getHeight())
                {
                    // The loading dialog is dismissed in the callback whatever the result, and a
                    // toast appears only when the editor could not be opened.
                    ProgressUtils.showLoadingDialog(getContext(), "", 0);

                    // 打开草稿
                    EditManager.getInstance().startEditActivity(getLifecycleActivity(), 0, content, false,
                            new DesignCallback.OnComplete1<Boolean>() {
                                @Override
                                public void onComplete(Boolean result) {
                                    ProgressUtils.dismissLoadingDialog();
                                    if(!result)
                                    {
                                        ToastUtil.showShort(R.string.open_failed);
                                    }
                                }
                            });
                    // Returning here keeps the preview dialog below from also opening over the
                    // editor.
                    return;
                }

                // The preview image matches the design size, so a preview dialog for editing is
                // shown instead of opening the editor directly.
                EditManager.getInstance().showDesignPreviewDialogForEdit(getChildFragmentManager(), content,
                        1, 0, false, false, null);
            }
            else
            {
                // Non-local items are fetched from the server by userWorksId before the same
                // preview is shown.
                ProgressUtils.showLoadingDialog(getContext(), "", 0);
                Api.getInstance().getWorksDetailV2(worksContent.userWorksId)
                        .subscribe(new ApiListener<BaseResponse<DesignWorksContent>>() {
                            @Override
                            public void onCompleted() {
                                super.onCompleted();
                                // The dialog is dismissed on completion here and on error below,
                                // so it closes whichever way the request ends.
                                ProgressUtils.dismissLoadingDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                ProgressUtils.dismissLoadingDialog();
                            }

                            @Override
                            public void onResponse(BaseResponse<DesignWorksContent> response) {
                                // A null or unsuccessful response just leaves the dialog to be
                                // dismissed, with no message to the user.
                                if(response == null || !response.isSucceed())
                                {
                                    return;
                                }

                                EditManager.getInstance().showDesignPreviewDialogForEdit(getChildFragmentManager(), response.getResult(),
                                        1, 0, false, false, null);
                            }
                        });
            }
        }
    }

    @Override
    public void onDesignOperateClick(DesignContent content, int position, int operateCode)
    {
        if(content == null)
        {
            return;
        }

        // Operate code 0 opens the more-operations dialog, and code 1 (below) uploads the draft,
        // provided the user is logged in.
        if(0 == operateCode)
        {
            DesignMoreOperateDialog.showDialog(getChildFragmentManager() , content, false, true,
                    true, true, false, true, true);
        }
        else if(1 == operateCode)
        {
            // When the user is not logged in, an upload flag and the item serialized to JSON with
            // Gson are stored in LoginManager before the login screen opens. No upload happens on
            // this path.
            if(!UserCache.getInstance().isUserLogin())
            {
                // 记录登录的动作
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_UPLOAD);
                LoginManager.getInstance().setLoginResultFlagParamString(new Gson().toJson((DesignWorksContent)content));
                StartUtil.startLoginActivity(getContext());
                return;
            }

            // 上传草稿
            uploadDraft((DesignWorksContent) content);
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout)
    {
        // Pull-to-refresh simply reloads the whole list from the database.
        doRefresh();
    }

    private void refreshImpl(List<DesignWorksContent> contentList)
    {
        // An empty list switches to the empty page, but is still passed to the adapter below so
        // that old items are cleared.
        if(!contentList.isEmpty())
        {
            mDraftListRecyView.setVisibility(View.VISIBLE);
            mEmptyPageView.setVisibility(View.GONE);
        }
        else
        {
            showEmptyPage();
        }

        if(mDraftListAdapter != null)
        {
            mDraftListAdapter.setContentList(contentList);
        }

        // 需要分享
        DesignWorksContent needShareContent = null;
        // Looks for the pending share ID. The non-zero check keeps an item with ID 0 from
        // matching. With the field set to 42 and an item whose userWorksId is 42, that item is
        // chosen and the field reset. If no item matches, the field keeps its value for a later
        // refresh.
        for(DesignWorksContent worksContent : contentList)
        {
            if(mNeedShareWorksID != 0 && worksContent.userWorksId == mNeedShareWorksID)
            {
                needShareContent = worksContent;
                mNeedShareWorksID = 0;
                break;
            }
        }

        if(needShareContent != null)
        {
            final DesignWorksContent shareContent = needShareContent;
            // The share preview opens after a 500ms delay rather than inside this refresh
            // callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The callback given to the share preview rereads the item from the database.
                    // It sends event 3 only if that record has state 4 and the user is still
                    // logged in. Event 12 is sent straight after the lookup starts, without
                    // waiting for its result.
                    EditManager.getInstance().showDesignPreviewDialogForShare(getChildFragmentManager(),
                            shareContent, 1,
                            () -> {
                                // 更新用户作品的状态
                                EditManager.getInstance().getEditContentFromDB(UserCache.getInstance().getUserId(), shareContent.userWorksId,
                                        new DesignCallback.OnComplete1<EditContent>() {
                                            @Override
                                            public void onComplete(EditContent editContent) {
                                                if (editContent != null && 4 == editContent.state && UserCache.getInstance().isUserLogin()) {
                                                    // 发送作品更新事件
                                                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 3);
                                                }
                                            }
                                        });
                                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 12);
                            });
                }
            }, 500);
        }

        if(mDraftRefreshLayout != null)
        {
            // The refresh spinner is stopped on both the empty and the non-empty path.
            mDraftRefreshLayout.finishRefresh();
        }
    }

    /**
     * Any open preview is dismissed first, then the draft list is read asynchronously for the
     * current user ID, and refreshImpl runs in the callback.
     */
    public void doRefresh()
    {
        // 关闭预览
        EditManager.getInstance().dismissDesignPreviewDialog();

        // 获取草稿数据
        EditManager.getInstance().getEditContentListFromDB(UserCache.getInstance().getUserId(), new DesignCallback.OnComplete1<List<EditContent>>() {
            @Override
            public void onComplete(List<EditContent> editContentList) {
                List<DesignWorksContent> worksContentList = new ArrayList<>();
                // A null or empty result still produces an empty list, so refreshImpl shows the
                // empty page rather than failing.
                if(editContentList != null && !editContentList.isEmpty())
                {
                    // 草稿列表过滤掉已发布的草稿
                    for(EditContent content : editContentList)
                    {
                        // Records with state 4 are left out of this list.
                        if(4 == content.state)
                        {
                            continue;
                        }

                        DesignWorksContent worksContent = content.toWorksContent();
                        // Marking items local makes a tap take the local-file path in
                        // onDesignContentClick instead of the server request.
                        worksContent.isLocal = true;
                        worksContentList.add(worksContent);
                    }
                }

                refreshImpl(worksContentList);
            }
        });

    }

    /**
     * Only stores the ID. It takes effect on the next refreshImpl and doesn't start a refresh by
     * itself.
     */
    public void setNeedShareWorksID(long needShareWorksID)
    {
        mNeedShareWorksID = needShareWorksID;
    }

    public void showDraftListPage()
    {
        // Each view is null-checked, so this can be called before initView without crashing. The
        // data reload still runs in that case.
        if(mDraftRefreshLayout != null)
        {
            mDraftRefreshLayout.setEnableRefresh(true);
            mDraftRefreshLayout.setEnableLoadMore(true);
        }
        if(mDraftListRecyView != null)
        {
            mDraftListRecyView.setVisibility(View.VISIBLE);
        }
        if(mEmptyPageView != null)
        {
            mEmptyPageView.setVisibility(View.GONE);
        }
        doRefresh();
    }

    /**
     * Refresh stays enabled on the empty page, so the user can pull to reload.
     */
    public void showEmptyPage()
    {
        if(mDraftRefreshLayout != null)
        {
            mDraftRefreshLayout.setEnableRefresh(true);
            mDraftRefreshLayout.setEnableLoadMore(true);
        }
        if(mDraftListRecyView != null)
        {
            mDraftListRecyView.setVisibility(View.GONE);
        }
        if(mEmptyPageView != null)
        {
            mEmptyPageView.setVisibility(View.VISIBLE);
            mEmptyPageView.setIsError(false);
            mEmptyPageView.setContent(getResources().getString(R.string.nothing));
        }
    }

    /**
     * Refresh and load-more are disabled here, and the adapter's content is left as it is, only
     * hidden.
     */
    public void showUnLoginPage()
    {
        if(mDraftRefreshLayout != null)
        {
            mDraftRefreshLayout.setEnableRefresh(false);
            mDraftRefreshLayout.setEnableLoadMore(false);
        }
        if(mDraftListRecyView != null)
        {
            mDraftListRecyView.setVisibility(View.GONE);
        }
        if(mEmptyPageView != null)
        {
            mEmptyPageView.setVisibility(View.VISIBLE);
            mEmptyPageView.setIsError(false);
            mEmptyPageView.setContent(getResources().getString(R.string.please_login_first));
        }
    }

    public void updateDraftName(long designID, String name)
    {
        if(mDraftListAdapter != null)
        {
            // Matching by concrete ID is done inside the adapter. If no item matches, nothing
            // visible happens here.
            mDraftListAdapter.updateContentNameByConcreteID(designID, name);
        }
    }

    public void removeDraft(long worksID)
    {
        if(mDraftListAdapter != null)
        {
            mDraftListAdapter.removeContentByConcreteID(worksID);
            // The adapter's list is checked after the removal, and a null list counts as empty, so
            // removing the last draft switches to the empty page.
            if(mDraftListAdapter.getContentList() == null || mDraftListAdapter.getContentList().isEmpty())
            {
                showEmptyPage();
            }
        }
    }

    /**
     * Reloads a single record. Unlike doRefresh, a state 4 record is kept in the list but marked
     * non-local, so a later tap fetches it from the server by userWorksId.
     */
    public void refreshDraftContent(long worksID)
    {
        EditManager.getInstance().getEditContentFromDB(UserCache.getInstance().getUserId(), worksID, new DesignCallback.OnComplete1<EditContent>() {
            @Override
            public void onComplete(EditContent editContent) {
                // A record that is no longer in the database leaves the list unchanged.
                if(editContent == null)
                {
                    return;
                }

                if(mDraftListAdapter != null)
                {
                    DesignWorksContent worksContent = editContent.toWorksContent();
                    if(4 == editContent.state)
                    {
                        worksContent.setLocal(false);
                    }
                    else
                    {
                        worksContent.setLocal(true);
                    }
                    mDraftListAdapter.updateContent(worksContent);
                }
            }
        });
    }

    // 草稿上传发布
    public void uploadDraft(DesignWorksContent worksContent)
    {
        if(worksContent == null)
        {
            return;
        }

        // 构造发布的数据
        final EditContent editContent = EditContent.fromWorksContent(UserCache.getInstance().getUserId(), worksContent);
        // If no EditContent can be built, the method returns before the item state changes or any
        // dialog is shown.
        if(editContent == null)
        {
            return;
        }

        // 更新列表项的编辑状态
        if(mDraftListAdapter != null)
        {
            // The item's edit state is set to 3 before the upload starts, so the list reflects it
            // while the upload runs.
            mDraftListAdapter.updateContentEditStateByConcreteID(editContent.worksId, 3);
        }

        //正在发布提示框
        ProgressUtils.showLoadingDialog(getContext(), getString(R.string.uploading), 0,
                true, false, -1, null);
        // 上传并保存
        EditManager.getInstance().uploadAndSaveEditContent(editContent, new DesignCallback.OnComplete3<Integer, String, DesignSaveResult>() {
            @Override
            public void onComplete(Integer status, String errorMessage, DesignSaveResult result) {
                // The dialog closes and the broadcast carries the works ID and status for every
                // outcome. This fragment does not change the list item in this callback.
                ProgressUtils.dismissLoadingDialog();
                // 发送上传结果广播
                Intent intent = new Intent();
                intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
                intent.putExtra("EXTRA_WORKS_UPLOADED_CODE", status);
                BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_WORKS_UPLOAD_COMPLETED);
            }
        });
    }
}
