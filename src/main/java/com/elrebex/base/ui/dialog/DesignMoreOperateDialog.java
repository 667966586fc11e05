/*
 * A bottom-sheet menu of actions for one design: view detail, upload, save to album, copy external
 * link, view messages, rename, copy and delete. showDialog builds the fragment, sets the design
 * first and then the caller's flags. The upload, save-album and copy-link setters re-run checks
 * that can force their flag off from the design's type or edit state, so those rules beat a
 * caller's true. onCreateView wires every button to onClick, and onViewCreated turns the flags
 * into visibility and corner backgrounds. Handlers then open activities, call the Api, or show
 * confirm dialogs, and report results through BroadcastReceiverManager events.
 */
package com.elrebex.base.ui.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.Const;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.activity.DesignDetailActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.activity.WorksRenameActivity;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignContentItem;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.H5MessageInfo;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.google.gson.Gson;

import org.litepal.LitePal;

/**
 * 设计详情顶部更多dialog
 */
public class DesignMoreOperateDialog extends DialogFragment implements View.OnClickListener {

    // 按照顺序从上到下显示
    // 查看详情，表示是否显示
    private boolean mSupportShowDetail = true;
    // 更新，表示是否显示
    private boolean mSupportUpload = true;
    // 保存到相册，表示是否显示
    private boolean mSupportSaveAlbum = true;
    // 复制站外链接，表示是否显示
    private boolean mSupportCopyLink = true;
    // 查看留言
    private boolean mSupportViewMessage = true;
    // 重命名，表示是否显示
    private boolean mSupportRename = true;
    // 复制，表示是否显示
    private boolean mSupportCopy = true;
    // 删除，表示是否显示
    private boolean mSupportDelete = true;

    private View mContentView;
    private Button mDetailBtn;
    private Button mUploadBtn;
    private Button mSaveAlbumBtn;
    private Button mCopyLinkBtn;
    private Button mViewMessageBtn;
    private Button mRenameBtn;
    private Button mCopyBtn;
    private Button mDeleteBtn;

    /**
     * Divider views that are shown or hidden with their buttons in onViewCreated: line0 with
     * detail, line5 with upload, line1 with save album, line7 with copy link, line6 with view
     * message, line2 with rename and line3 with copy.
     */
    private View mLine0View, mLine1View, mLine2View, mLine3View, mLine4View, mLine5View, mLine6View, mLine7View;

    /**
     * Can be any DesignContent subtype; each handler checks for DesignWorksContent,
     * DesignCollectContent or DesignTemplateContent before acting.
     */
    private DesignContent mDesignContent;

    /**
     * Only reached from the delete confirmation when the content is a DesignCollectContent, so the
     * casts hold. On success it broadcasts ACTION_CANCEL_COLLECT_WORKS with typeId as
     * EXTRA_CONCRETE_ID; on failure it shows the server message; a null response does nothing.
     */
    private void cancelCollectAndSendBroadcast() {
        int type = ((DesignCollectContent) mDesignContent).type;
        long typeId = ((DesignCollectContent) mDesignContent).typeId;
        Api.getInstance().cancelCollectTemplateOrWorkV2(type, typeId).subscribe(new ApiListener<BaseResponse>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_CONCRETE_ID", typeId);
                    // 设计库个人作品去掉收藏标记
                    BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_CANCEL_COLLECT_WORKS);
                } else {
                    ToastUtil.showShort(response.getMsg());
                }
            }
        });
    }

    /**
     * Can only turn the flag off: design types 1 and 2 hide copy link, and a null design leaves
     * the flag as it was.
     */
    private void checkAndUpdateCopyLinkSupport() {
        if (mDesignContent != null && (1 == mDesignContent.getDesignType()
                || 2 == mDesignContent.getDesignType())) {
            mSupportCopyLink = false;
        }
    }

    private void checkAndUpdateSaveAlbumSupport() {
        // Design type 3 hides save album; like the other checks, this never turns the flag back
        // on.
        if (mDesignContent != null && 3 == mDesignContent.getDesignType()) {
            mSupportSaveAlbum = false;
        }
    }

    private void checkAndUpdateUploadSupport() {
        // An edit state of 3 or 4 hides upload.
        if (mDesignContent != null && (mDesignContent.getEditState() == 4
                || mDesignContent.getEditState() == 3)) {
            mSupportUpload = false;
        }
    }

    /**
     * There is no setter for this flag, so only this check decides it. Unlike the other checks, it
     * first resets the flag to false; with a null design the default true stays.
     */
    private void checkAndUpdateViewMessageSupport() {
        if (mDesignContent != null) {
            mSupportViewMessage = false;

            DesignContent tempDesignContent = mDesignContent;
            // A collect entry is first turned into the design it points to, so a collected works
            // item can also show messages.
            if (mDesignContent instanceof DesignCollectContent) {
                tempDesignContent = ((DesignCollectContent) mDesignContent).detailToDesignContent();
            }

            if (tempDesignContent instanceof DesignWorksContent) {
                // The instance test uses the converted content, but the type 3 test reads the
                // original mDesignContent. Example: a collect entry that converts to works, with
                // design type 3, shows the button; a works item of type 1 hides it.
                mSupportViewMessage = 3 == mDesignContent.getDesignType();
            }
        }
    }

    /**
     * Local works are not copied, because the server call needs a remote ID.
     */
    private void copyWorksAndSendBroadcast() {
        // 本地作品直接返回
        if (mDesignContent.isLocal()) {
            return;
        }

        Api.getInstance().copyWorksV2(mDesignContent.getID()).subscribe(new ApiListener<BaseResponse>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseResponse response) {
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    ToastUtil.showShort(R.string.copy_succeed);
                    // The empty Intent only signals that a copy happened; receivers get no ID.
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_WORKS_COPY);
                } else {
                    ToastUtil.showShort(response.getMsg());
                }
                // 如果是H5作品，则更新本地配额信息
                if (3 == mDesignContent.getDesignType()) {
                    UserCache.getInstance().updateUserInfo();
                }
            }
        });
    }

    private void deleteWorksAndSendBroadcast() {
        // userId is read once, before the branch, so the callback below builds its path and delete
        // event from the same user.
        long userId = UserCache.getInstance().getUserId();

        // Local works are removed right away: the folder under the edit path, the EditContent rows
        // that match both userId and worksId, and then a delete event with a one-element ID array.
        if (mDesignContent.isLocal()) {
            // 删除设计文件
            String dirPath = PathUtil.getDesignWorksPath(Const.DESIGN_DATA_EDIT_PATH, userId, mDesignContent.getID());
            FileUtil.deleteDirOrFile(dirPath);

            // 删除历史记录
            LitePal.deleteAll(EditContent.class, "userId=? and worksId=?",
                    String.valueOf(userId), String.valueOf(mDesignContent.getID()));

            // 删除作品广播
            long[] worksIdList = new long[]{mDesignContent.getID()};
            Intent intent = new Intent();
            intent.putExtra("EXTRA_WORKS_ID_LIST", worksIdList);
            BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_WORKS_DELETE);
        } else {
            // Remote works are deleted on the server first. Files under the works path are removed
            // and the event is sent only after a successful reply; a failure shows the server
            // message and leaves the files.
            Api.getInstance().deleteWorkV2(mDesignContent.getID()).subscribe(new ApiListener<BaseResponse>() {
                @Override
                public void onResponse(BaseResponse response) {
                    if (response == null) {
                        return;
                    }

                    if (response.isSucceed()) {
                        String dirPath = PathUtil.getDesignWorksPath(Const.DESIGN_DATA_WORKS_PATH, userId, mDesignContent.getID());
                        // 删除设计文件
                        FileUtil.deleteDirOrFile(dirPath);

                        // 删除作品广播
                        long[] worksIdList = new long[]{mDesignContent.getID()};
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_WORKS_ID_LIST", worksIdList);
                        BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_WORKS_DELETE);
                    } else {
                        ToastUtil.showShort(response.getMsg());
                    }
                }
            });
        }
    }

    /**
     * 显示pop对话框
     *
     * @param fragmentManager
     */
    public static void showDialog(FragmentManager fragmentManager, DesignContent designContent,
                                  boolean supportShowDetail,
                                  boolean supportSaveAlbum,
                                  boolean supportCopyLink,
                                  boolean supportRename,
                                  boolean supportCopy,
                                  boolean supportDelete,
                                  boolean supportUpload) {
        // With a null manager nothing is shown.
        if (fragmentManager == null) {
            return;
        }
        DesignMoreOperateDialog dialog = new DesignMoreOperateDialog();
        // The design must be set before the flags. The upload, save-album and copy-link setters
        // re-run their checks and so apply the design's limits again. Note that supportUpload is
        // the last parameter but is applied second.
        dialog.setDesignContent(designContent);
        dialog.setSupportShowDetail(supportShowDetail);
        dialog.setSupportUpload(supportUpload);
        dialog.setSupportSaveAlbum(supportSaveAlbum);
        dialog.setSupportCopyLink(supportCopyLink);
        dialog.setSupportRename(supportRename);
        dialog.setSupportCopy(supportCopy);
        dialog.setSupportDelete(supportDelete);
        dialog.show(fragmentManager, "");
    }

    public void onCancelClick() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Sends each button ID to its handler; IDs not listed here are ignored.
        int id = v.getId();
        if (R.id.btn_detail == id) {
            onDetailClick();
        } else if (R.id.btn_upload == id) {
            onUploadClick();
        } else if (R.id.btn_save_album == id) {
            onSaveAlbumClick();
        } else if (R.id.btn_copy_link == id) {
            onCopyLinkClick();
        } else if (R.id.btn_view_message == id) {
            onViewMessageClick();
        } else if (R.id.btn_rename == id) {
            onRenameClick();
        } else if (R.id.btn_copy == id) {
            onCopyClick();
        } else if (R.id.btn_delete == id) {
            onDeleteClick();
        } else if (R.id.btn_cancel == id) {
            onCancelClick();
        }
    }

    public void onCopyClick() {
        // The sheet is dismissed before any check, so a click on a non-works or local item just
        // closes it.
        dismiss();

        if (mDesignContent != null && mDesignContent instanceof DesignWorksContent) {
            if (mDesignContent.isLocal()) {
                return;
            }

            // Copying a type 3 design uses quota, so the user must first confirm in
            // UnlockH5RightsDialog; other types are copied right away.
            if (3 == mDesignContent.getDesignType()) {
                UnlockH5RightsDialog.showDialog(getActivity(), getString(R.string.use_quota_to_copy), new UnlockH5RightsDialog.OnUnlockH5RightsListener() {
                    @Override
                    public void onUnlockH5DesignClick() {
                        copyWorksAndSendBroadcast();
                    }
                });
            } else {
                copyWorksAndSendBroadcast();
            }
        }
    }

    public void onCopyLinkClick() {
        // Acts only on type 3 designs that have at least one item; the link is the first item's H5
        // URL.
        if (mDesignContent != null && 3 == mDesignContent.getDesignType()
                && mDesignContent.getItemList() != null && !mDesignContent.getItemList().isEmpty()) {
            // An empty URL or a missing clipboard service returns before the dismiss at the end,
            // so the sheet stays open.
            if (TextUtils.isEmpty(((DesignContentItem) mDesignContent.getItemList().get(0)).getH5URL())) {
                return;
            }

            ClipboardManager manager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager == null) {
                return;
            }
            // The clip has an empty label; only the URL text matters for pasting.
            ClipData clipData = ClipData.newPlainText("", ((DesignContentItem) mDesignContent.getItemList().get(0)).getH5URL());
            manager.setPrimaryClip(clipData);
            ToastUtil.showShort(R.string.copied_to_pasteboard);
        }
        dismiss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Makes the dialog window a full-width sheet anchored at the bottom, with no decor
        // padding, the bottom slide style and a transparent ColorDrawable background.
        Window window = getDialog().getWindow();
        //去掉dialog默认的padding
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());
        // Inflated with attachToRoot false because the DialogFragment attaches the returned view
        // itself.
        mContentView = inflater.inflate(R.layout.view_design_more_operate, container, false);

        // 查看详情
        mDetailBtn = mContentView.findViewById(R.id.btn_detail);
        // 更新
        mUploadBtn = mContentView.findViewById(R.id.btn_upload);
        // 保存到相册
        mSaveAlbumBtn = mContentView.findViewById(R.id.btn_save_album);
        // 复制站外链接
        mCopyLinkBtn = mContentView.findViewById(R.id.btn_copy_link);
        // 查看留言
        mViewMessageBtn = mContentView.findViewById(R.id.btn_view_message);
        // 重命名
        mRenameBtn = mContentView.findViewById(R.id.btn_rename);
        // 复制
        mCopyBtn = mContentView.findViewById(R.id.btn_copy);
        // 删除
        mDeleteBtn = mContentView.findViewById(R.id.btn_delete);

        mLine0View = mContentView.findViewById(R.id.view_line0);
        mLine1View = mContentView.findViewById(R.id.view_line1);
        mLine2View = mContentView.findViewById(R.id.view_line2);
        mLine3View = mContentView.findViewById(R.id.view_line3);
        mLine4View = mContentView.findViewById(R.id.view_line4);
        mLine5View = mContentView.findViewById(R.id.view_line5);
        mLine6View = mContentView.findViewById(R.id.view_line6);
        mLine7View = mContentView.findViewById(R.id.view_line7);

        mDetailBtn.setOnClickListener(this);
        mUploadBtn.setOnClickListener(this);
        mSaveAlbumBtn.setOnClickListener(this);
        mCopyLinkBtn.setOnClickListener(this);
        mViewMessageBtn.setOnClickListener(this);
        mRenameBtn.setOnClickListener(this);
        mCopyBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        // The cancel button is not kept in a field; it is only wired to onClick, which dismisses.
        mContentView.findViewById(R.id.btn_cancel).setOnClickListener(this);

        return mContentView;
    }

    public void onDeleteClick() {
        // The sheet closes first; a confirm dialog then appears only for works or collect entries.
        dismiss();

        if (mDesignContent == null) {
            return;
        }

        if (!(mDesignContent instanceof DesignWorksContent) && !(mDesignContent instanceof DesignCollectContent)) {
            return;
        }

        BaseTipDialog baseTipDialog = new BaseTipDialog(getActivity());
        baseTipDialog.setText(R.string.confirm_delete_design, R.string.cancel, R.string.confirm);
        baseTipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
            @Override
            public void onLeftButtonClick() {

            }

            @Override
            public void onRightButtonClick() {
                if (mDesignContent instanceof DesignWorksContent) {
                    deleteWorksAndSendBroadcast();
                } else if (mDesignContent instanceof DesignCollectContent) {
                    cancelCollectAndSendBroadcast();
                }
            }
        });
        baseTipDialog.show();
    }

    public void onDetailClick() {
        dismiss();

        if (mDesignContent == null) {
            return;
        }

        // Collect entries and other types get no detail page; the sheet just closes.
        if (mDesignContent instanceof DesignWorksContent || mDesignContent instanceof DesignTemplateContent) {
            DesignDetailActivity.launchActivity(getContext(), mDesignContent);
        }
    }

    public void onRenameClick() {
        dismiss();

        if (mDesignContent != null && mDesignContent instanceof DesignWorksContent) {
            // WorksRenameActivity takes an array of IDs, so the single ID is wrapped. The local
            // flag is passed so that it can tell local works from remote ones.
            long[] worksIdList = new long[1];
            worksIdList[0] = mDesignContent.getID();
            WorksRenameActivity.launchActivity(getContext(), worksIdList, mDesignContent.getName(), mDesignContent.isLocal());
        }
    }

    /**
     * Unlike most handlers, this one never dismisses the sheet. It reads mDesignContent with no
     * null check, so a design must have been set.
     */
    public void onSaveAlbumClick() {

        if (getActivity() == null) {
            return;
        }

        // Saves right away unless the size type is 2 and the bleed is not zero. Example: size type
        // 2 with bleed 3 shows the bleed prompt with 3 filled in; size type 2 with bleed 0 saves
        // directly.
        if (2 != mDesignContent.getSizeType() || mDesignContent.getBleedMM() == 0) {
            DesignsManager.saveDesignContentToAlbum(getActivity(), mDesignContent, true);
        } else {
            BaseTipDialog baseTipDialog = new BaseTipDialog(getContext());

            // The empty left text leaves only the confirm button. Confirming saves with the same
            // arguments as the direct path.
            baseTipDialog.setText(String.format(getContext().getString(R.string.edit_bleed_prompt_format), mDesignContent.getBleedMM()),
                    "", getContext().getString(R.string.confirm));
            baseTipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                @Override
                public void onLeftButtonClick() {
                }

                @Override
                public void onRightButtonClick() {
                    DesignsManager.saveDesignContentToAlbum(getActivity(), mDesignContent, true);
                }
            });
            baseTipDialog.show();
        }
    }

    /**
     * Casts mDesignContent to DesignWorksContent on both paths, so the button must only be offered
     * for works.
     */
    public void onUploadClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            // Before the login screen opens, the upload flag and the works content as JSON are
            // stored in LoginManager.
            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_UPLOAD);
            LoginManager.getInstance().setLoginResultFlagParamString(
                    new Gson().toJson((DesignWorksContent) mDesignContent));
            StartUtil.startLoginActivity(getContext());
            dismiss();
            return;
        }

        dismiss();
        // A null EditContent from fromWorksContent aborts with the sheet already closed and no
        // loading dialog shown.
        final EditContent editContent = EditContent.fromWorksContent(UserCache.getInstance().getUserId(), (DesignWorksContent) mDesignContent);
        if (editContent == null) {
            return;
        }

        // The Context is kept in a local variable because the sheet is already dismissed when the
        // callback runs.
        final Context context = getContext();
        ProgressUtils.showLoadingDialog(context, getString(R.string.uploading), 0, true, false, -1, null);
        EditManager.getInstance().uploadAndSaveEditContent(editContent, new DesignCallback.OnComplete3<Integer, String, DesignSaveResult>() {

            @Override
            public void onComplete(Integer resultCode, String errMsg, DesignSaveResult designSaveResult) {
                // The loading dialog is closed before any branch, so it goes away for every result
                // code.
                ProgressUtils.dismissLoadingDialog();
                // Result 0 sends a draft-update event with the works ID. 40101 shows the VIP
                // dialog for the design upload limit, whose click listener does nothing. Any other
                // code shows a generic upload-failed toast.
                if (resultCode == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);
                    BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_DRAFT_UPDATE);
                } else if (40101 == resultCode) {
                    // 如果达到上传上限，则弹出提示
                    VipPrivilegeTipDialog.Companion.showMaxDesignUploadTipDialog(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    ToastUtil.showShort(R.string.upload_failed);
                }
            }
        });
    }

    /**
     * Runs after onCreateView, which fills the button and divider fields this method needs. Delete
     * has no divider of its own.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mDetailBtn.setVisibility(mSupportShowDetail ? View.VISIBLE : View.GONE);
        mLine0View.setVisibility(mSupportShowDetail ? View.VISIBLE : View.GONE);

        mUploadBtn.setVisibility(mSupportUpload ? View.VISIBLE : View.GONE);
        mLine5View.setVisibility(mSupportUpload ? View.VISIBLE : View.GONE);

        mSaveAlbumBtn.setVisibility(mSupportSaveAlbum ? View.VISIBLE : View.GONE);
        mLine1View.setVisibility(mSupportSaveAlbum ? View.VISIBLE : View.GONE);
        // When detail and upload are both hidden, save album gets the rounded background. Copy
        // link and view message below use the same test.
        if (!mSupportShowDetail && !mSupportUpload) {
            mSaveAlbumBtn.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }

        mCopyLinkBtn.setVisibility(mSupportCopyLink ? View.VISIBLE : View.GONE);
        mLine7View.setVisibility(mSupportCopyLink ? View.VISIBLE : View.GONE);
        if (!mSupportShowDetail && !mSupportUpload) {
            mCopyLinkBtn.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }

        mViewMessageBtn.setVisibility(mSupportViewMessage ? View.VISIBLE : View.GONE);
        mLine6View.setVisibility(mSupportViewMessage ? View.VISIBLE : View.GONE);
        if (!mSupportShowDetail && !mSupportUpload) {
            mViewMessageBtn.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }

        mRenameBtn.setVisibility(mSupportRename ? View.VISIBLE : View.GONE);
        mLine2View.setVisibility(mSupportRename ? View.VISIBLE : View.GONE);
        // Rename gets rounded corners when save album is hidden, copy when rename is hidden, and
        // delete only when rename, copy and view message are all hidden.
        if (!mSupportSaveAlbum) {
            mRenameBtn.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }

        mCopyBtn.setVisibility(mSupportCopy ? View.VISIBLE : View.GONE);
        mLine3View.setVisibility(mSupportCopy ? View.VISIBLE : View.GONE);
        if (!mSupportRename) {
            mCopyBtn.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }

        mDeleteBtn.setVisibility(mSupportDelete ? View.VISIBLE : View.GONE);
        if (!mSupportRename && !mSupportCopy && !mSupportViewMessage) {
            mDeleteBtn.setBackgroundResource(R.drawable.bg_rounded_corner_9dp);
        }
    }

    /**
     * The sheet is dismissed only in the Api callbacks, so each early return below leaves it open.
     */
    public void onViewMessageClick() {
        if (mDesignContent == null) {
            return;
        }

        DesignContent tempDesignContent = mDesignContent;
        // Collect entries are turned into their target design, to match
        // checkAndUpdateViewMessageSupport.
        if (tempDesignContent instanceof DesignCollectContent) {
            tempDesignContent = ((DesignCollectContent) mDesignContent).detailToDesignContent();
        }

        if (!(tempDesignContent instanceof DesignWorksContent)) {
            return;
        }

        DesignWorksContent worksContent = (DesignWorksContent) tempDesignContent;
        if (worksContent.getItemList() == null || worksContent.itemList.isEmpty()) {
            return;
        }

        // The first item's code identifies the published design for the message URL request.
        if (TextUtils.isEmpty(worksContent.itemList.get(0).code)) {
            return;
        }

        Api.getInstance().getH5MessageUrl(worksContent.itemList.get(0).code)
                .subscribe(new ApiListener<BaseResponse<H5MessageInfo>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        // Dismissing in onCompleted and onError closes the sheet whether the
                        // request succeeds or fails.
                        dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        ToastUtil.showShort(getString(R.string.unknown_error));
                        dismiss();
                    }

                    @Override
                    public void onResponse(BaseResponse<H5MessageInfo> response) {
                        if (response == null) {
                            return;
                        }

                        if (response.isSucceed()) {
                            // The WebView opens only when the reply has a non-empty messageUrl;
                            // otherwise a successful reply shows nothing.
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
     * Runs all four checks on the new design. Because view-message visibility is only computed
     * here, setting a new design is the only way to update it.
     */
    public void setDesignContent(DesignContent designContent) {
        this.mDesignContent = designContent;
        checkAndUpdateUploadSupport();
        checkAndUpdateSaveAlbumSupport();
        checkAndUpdateCopyLinkSupport();
        checkAndUpdateViewMessageSupport();
    }

    public void setSupportCopy(boolean supportCopy) {
        this.mSupportCopy = supportCopy;
    }

    /**
     * The check runs again after storing, so a caller's true cannot show copy link for design
     * types 1 or 2.
     */
    public void setSupportCopyLink(boolean supportCopyLink) {
        this.mSupportCopyLink = supportCopyLink;
        checkAndUpdateCopyLinkSupport();
    }

    public void setSupportDelete(boolean supportDelete) {
        this.mSupportDelete = supportDelete;
    }

    public void setSupportRename(boolean supportRename) {
        this.mSupportRename = supportRename;
    }

    /**
     * Re-checking after storing keeps save album hidden for type 3 designs. Example: type 3 with
     * supportSaveAlbum true still ends up false.
     */
    public void setSupportSaveAlbum(boolean supportSaveAlbum) {
        this.mSupportSaveAlbum = supportSaveAlbum;
        checkAndUpdateSaveAlbumSupport();
    }

    public void setSupportShowDetail(boolean supportShowDetail) {
        this.mSupportShowDetail = supportShowDetail;
    }

    /**
     * Re-checking keeps upload hidden for edit states 3 and 4, whatever the caller passed.
     */
    public void setSupportUpload(boolean supportUpload) {
        this.mSupportUpload = supportUpload;
        checkAndUpdateUploadSupport();
    }
}
