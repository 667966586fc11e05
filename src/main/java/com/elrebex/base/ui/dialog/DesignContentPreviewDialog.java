/*
 * Bottom-sheet dialog that previews one design and offers collect, share, more-operations and
 * start-or-edit actions on it. The static show methods fill fields through the setters before
 * showing, and onViewCreated reads those fields once to build the adapter and set which views are
 * visible, so the setters must run before the view is created. The dialog registers for broadcast
 * events in onCreateView and unregisters in onDismiss. A tap on a recommendation replaces
 * mDesignContent, and every later action uses the new value. Designs of type 3 are previewed in a
 * WebView instead of the list, and only for that type does the WebView get destroyed on dismiss
 * and audio focus get handled on pause and resume.
 */
package com.elrebex.base.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.activity.PhotoPickerActivity;
import com.elrebex.base.activity.VideoMultiPhotoEditActivity;
import com.elrebex.base.activity.VideoPhotoSelectionActivity;
import com.elrebex.base.adapter.DesignPreviewAndRecommendAdapter;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.DesignsManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.model.DesignCollectContent;
import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignWorksContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.ui.DesignSaveAndShareView;
import com.elrebex.base.ui.RefreshNullHeader;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Acts as its own listener for view clicks, pull-to-refresh, broadcast events and recommendation
 * taps, so every callback reads and writes the same m-fields.
 */
public class DesignContentPreviewDialog extends DialogFragment implements View.OnClickListener, OnRefreshListener,
        BroadcastReceiverManager.OnEventReceiveListener,
        DesignPreviewAndRecommendAdapter.OnRecommendContentListener {
    /**
     * Within this class, COLLECT differs from COMMON only by hiding the more-operations button in
     * onViewCreated; WORK changes the title, share, start and edit rows and the watermark button.
     */
    public static final int SOURCE_TYPE_COMMON = 0;
    public static final int SOURCE_TYPE_WORK = 1;
    public static final int SOURCE_TYPE_COLLECT = 2;

    /**
     * EDIT shows mEditContainerLayout and SHARE shows mSaveAndShareCustomView; onViewCreated makes
     * exactly one of them visible.
     */
    public static final int DISPLAY_MODE_EDIT = 0;
    public static final int DISPLAY_MODE_SHARE = 1;

    private int mDisplayMode = DISPLAY_MODE_EDIT;
    private int mSourceType = SOURCE_TYPE_COMMON;
    private DesignPreviewAndRecommendAdapter mPreviewAndRecAdapter;
    /**
     * Passed to EditManager.startEditActivity only for design type 1; the overloads without this
     * argument pass 0.
     */
    private int mEditLaunchType = 0;
    private boolean mCollectVisible = true;
    private boolean mRecommendListVisible = false;
    /**
     * Stops showAllowingStateLoss from adding this same instance twice; onDismiss resets it, so a
     * dismissed instance can be shown again.
     */
    private boolean mIsShowing = false;

    private View mContentView;
    private SmartRefreshLayout mPreviewAndRecRefreshLayout;
    private RecyclerView mPreviewAndRecRecyView;
    private DesignContent mDesignContent;
    private TextView mTitleTxtView;
    private FrameLayout mEditContainerLayout;
    private ImageView mRemoveWmkImgView;
    private ImageView mCollectImgView;
    private ImageView mMoreOperateImgView;
    private TextView mStartDesignTxtView;
    private LinearLayout mEditAndSaveShareLayout;
    private DesignSaveAndShareView mSaveAndShareCustomView;
    private OnDialogDismissListener mDismissListener;
    private ImageView mShareImgView;
    private ConstraintLayout mH5PreviewLayout;
    private WebView mH5PreviewWebView;

    /**
     * Time of the last start-or-edit tap, used with MIN_CLICK_DELAY_TIME (1000 ms) to drop quick
     * repeats. It starts at 0, so the first tap always passes.
     */
    private long mEditViewLastClickTime;
    private final int MIN_CLICK_DELAY_TIME = 1000;

    /**
     * A null FragmentManager returns without showing anything. Each call builds a new instance and
     * sets every field before showAllowingStateLoss, so onViewCreated sees the final values.
     */
    public static void showEditDialog(FragmentManager fm, DesignContent designContent, int sourceType, int launchEditType, boolean isCollectVisible, boolean isRecommendListVisible, OnDialogDismissListener listener) {
        if (fm == null) {
            return;
        }

        DesignContentPreviewDialog dialog = new DesignContentPreviewDialog();
        dialog.setDisplayMode(DISPLAY_MODE_EDIT);
        dialog.setSourceType(sourceType);
        dialog.setDesignContent(designContent);
        dialog.setEditLaunchType(launchEditType);
        dialog.setCollectVisible(isCollectVisible);
        dialog.setRecommendListVisible(isRecommendListVisible);
        dialog.setOnDismissListener(listener);
        dialog.showAllowingStateLoss(fm, "");
    }

    /**
     * Defaults the edit launch type to 0.
     */
    public static void showEditDialog(FragmentManager fm, DesignContent designContent, int sourceType, boolean isCollectVisible, boolean isRecommendListVisible, OnDialogDismissListener listener) {
        showEditDialog(fm, designContent, sourceType, 0, isCollectVisible, isRecommendListVisible, listener);
    }

    /**
     * Defaults the launch type to 0, shows the collect button and passes no dismiss listener.
     */
    public static void showEditDialog(FragmentManager fm, DesignContent designContent, int sourceType, boolean isRecommendListVisible) {
        showEditDialog(fm, designContent, sourceType, 0, true, isRecommendListVisible, null);
    }

    /**
     * Share mode always shows the collect button and hides the recommendation list; the edit
     * launch type stays at 0.
     */
    public static void showShareDialog(FragmentManager fm, DesignContent designContent, int sourceType, OnDialogDismissListener listener) {
        if (fm == null) {
            return;
        }

        DesignContentPreviewDialog dialog = new DesignContentPreviewDialog();
        dialog.setDisplayMode(DISPLAY_MODE_SHARE);
        dialog.setSourceType(sourceType);
        dialog.setDesignContent(designContent);
        dialog.setCollectVisible(true);
        dialog.setRecommendListVisible(false);
        dialog.setOnDismissListener(listener);
        dialog.showAllowingStateLoss(fm, "");
    }

    public static void showShareDialog(FragmentManager fm, DesignContent designContent, int sourceType) {
        showShareDialog(fm, designContent, sourceType, null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sizes the window to full width and 90% of screen height, so a 2400 px tall screen gives
        // a 2160 px dialog. Bottom gravity and zero decor padding let it sit flush against the
        // bottom edge.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = (int) (ScreenUtil.getScreenHeightPx(getContext()) * 0.9f);
        // 底部显示
        params.gravity = Gravity.BOTTOM;
        // 动画
        params.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(params);
        // A ColorDrawable built without a color is transparent, so only the inflated layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable());

        // 注册事件接收
        BroadcastReceiverManager.getInstance().registerEventReceive(this);

        // The view references below are cached in fields and used by later callbacks, which assume
        // onCreateView has already run.
        mContentView = inflater.inflate(R.layout.view_design_content_preview, container, false);
        mTitleTxtView = mContentView.findViewById(R.id.txt_title);
        mRemoveWmkImgView = mContentView.findViewById(R.id.imgv_remove_watermark);
        mCollectImgView = mContentView.findViewById(R.id.imgv_collect);
        mShareImgView = mContentView.findViewById(R.id.imgv_share);
        mMoreOperateImgView = mContentView.findViewById(R.id.imgv_more_operate);
        mPreviewAndRecRefreshLayout = mContentView.findViewById(R.id.srlayout_preview_and_recommend_refresh);
        mPreviewAndRecRecyView = mContentView.findViewById(R.id.recyv_preview_and_recommend);
        mH5PreviewLayout = mContentView.findViewById(R.id.clayout_h5_preview);
        mH5PreviewWebView = mContentView.findViewById(R.id.webv_h5_preview);
        mEditContainerLayout = mContentView.findViewById(R.id.flayout_edit_container);
        mStartDesignTxtView = mContentView.findViewById(R.id.txt_start_design);
        mEditAndSaveShareLayout = mContentView.findViewById(R.id.llayout_edit_and_saveshare_design);
        mSaveAndShareCustomView = mContentView.findViewById(R.id.customv_save_and_share_design);

        // Every clickable view routes to onClick, which dispatches on the view id.
        mRemoveWmkImgView.setOnClickListener(this);
        mCollectImgView.setOnClickListener(this);
        mShareImgView.setOnClickListener(this);
        mMoreOperateImgView.setOnClickListener(this);
        mStartDesignTxtView.setOnClickListener(this);
        mContentView.findViewById(R.id.imgv_takeback).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_saveshare_design).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_edit_design).setOnClickListener(this);

        // JavaScript, a wide viewport with overview mode (the page fits the dialog width) and zoom
        // are turned on for the H5 preview. Media may start without a user tap, which is why
        // onPause and onResume handle audio focus for type 3.
        WebSettings webSettings = mH5PreviewWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        WebChromeClient webChromeCilent = new WebChromeClient();
        mH5PreviewWebView.setWebChromeClient(webChromeCilent);

        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Pull-down does not reload anything: a header-less refresh triggers onRefresh, which
        // closes the dialog. Content translation and load-more are off, so the list itself does
        // not move.
        mPreviewAndRecRefreshLayout.setRefreshHeader(new RefreshNullHeader(getContext()));
        mPreviewAndRecRefreshLayout.setOnRefreshListener(this);
        mPreviewAndRecRefreshLayout.setEnableHeaderTranslationContent(false);
        mPreviewAndRecRefreshLayout.setEnableLoadMore(false);

        // The adapter gets copies of the fields as they stand now. After this point only
        // onRecommendContentClick pushes a new design into it.
        mPreviewAndRecAdapter = new DesignPreviewAndRecommendAdapter();
        mPreviewAndRecAdapter.setSourceType(mSourceType);
        mPreviewAndRecAdapter.setDesignContent(mDesignContent);
        mPreviewAndRecAdapter.setRecommendListVisible(mRecommendListVisible);
        mPreviewAndRecAdapter.setRecommendContentListener(this);
        mPreviewAndRecRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        mPreviewAndRecRecyView.setAdapter(mPreviewAndRecAdapter);

        // Visibility depends on display mode and source type. For example, a WORK source in edit
        // mode shows the edit container, title, more-operations button and the edit/save-share
        // row, and hides the share and start-design buttons.
        mEditContainerLayout.setVisibility(DISPLAY_MODE_EDIT == mDisplayMode ? View.VISIBLE : View.GONE);
        mSaveAndShareCustomView.setVisibility(DISPLAY_MODE_SHARE == mDisplayMode ? View.VISIBLE : View.GONE);
        mTitleTxtView.setVisibility(SOURCE_TYPE_WORK == mSourceType ? View.VISIBLE : View.GONE);
        mShareImgView.setVisibility(SOURCE_TYPE_WORK == mSourceType ? View.GONE : View.VISIBLE);
        mMoreOperateImgView.setVisibility(SOURCE_TYPE_WORK == mSourceType || SOURCE_TYPE_COMMON == mSourceType ? View.VISIBLE : View.GONE);
        // 我的作品中的使用模板按钮隐藏，改用编辑按钮
        mStartDesignTxtView.setVisibility(SOURCE_TYPE_WORK == mSourceType ? View.GONE : View.VISIBLE);
        mEditAndSaveShareLayout.setVisibility(SOURCE_TYPE_WORK == mSourceType ? View.VISIBLE : View.GONE);
        // 海外隐藏去水印按钮
        if (AppUtil.isForeignLocale()) {
            mRemoveWmkImgView.setVisibility(View.GONE);
        } else {
            if (SOURCE_TYPE_WORK == mSourceType) {
                // 非vip时显示移除按钮
                if (!UserCache.getInstance().isVip()) {
                    mRemoveWmkImgView.setVisibility(View.VISIBLE);
                } else {
                    mRemoveWmkImgView.setVisibility(View.GONE);
                }
            } else {
                mRemoveWmkImgView.setVisibility(View.GONE);
            }
        }

        // With a null design, neither the list nor the H5 layout visibility is changed, so both
        // keep their layout defaults.
        if (null != mDesignContent) {
            mTitleTxtView.setText(mDesignContent.getName());
            if (3 == mDesignContent.getDesignType()) {
                mPreviewAndRecRefreshLayout.setVisibility(View.GONE);
                mH5PreviewLayout.setVisibility(View.VISIBLE);
                // The WebView loads only the first item's H5 URL, and only when the item list is
                // non-empty and that URL is not empty; otherwise it stays blank.
                if (null != mDesignContent.getItemList() && !mDesignContent.getItemList().isEmpty()
                        && !TextUtils.isEmpty(mDesignContent.getItemList().get(0).getH5URL())) {
                    mH5PreviewWebView.loadUrl(mDesignContent.getItemList().get(0).getH5URL());
                }
            } else {
                mPreviewAndRecRefreshLayout.setVisibility(View.VISIBLE);
                mH5PreviewLayout.setVisibility(View.GONE);
            }
        }
        // The selected state mirrors isCollect, and a null design shows as not collected. When the
        // button is hidden, its selected state is left untouched.
        mCollectImgView.setVisibility(mCollectVisible ? View.VISIBLE : View.GONE);
        if (mCollectVisible) {
            mCollectImgView.setSelected(null != mDesignContent && mDesignContent.isCollect());
        }
        // The save-and-share view needs the hosting activity and the current design before it can
        // act.
        mSaveAndShareCustomView.setParentActivity(getActivity());
        mSaveAndShareCustomView.setDesignContent(mDesignContent);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Clears mIsShowing and unregisters from events before notifying the listener. The WebView
        // is destroyed only for type 3 designs, and a destroyed WebView cannot be loaded again.
        super.onDismiss(dialog);
        mIsShowing = false;
        BroadcastReceiverManager.getInstance().unregisterEventReceive(this);

        if (mDesignContent != null && 3 == mDesignContent.getDesignType()) {
            if (null != mH5PreviewWebView) {
                mH5PreviewWebView.destroy();
            }
        }

        if (null != mDismissListener) {
            mDismissListener.onDialogDismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives up the audio focus that onPause requested. Both calls pass a null listener, so the
        // abandon call matches the earlier request.
        if (mDesignContent != null && 3 == mDesignContent.getDesignType()) {
            if (null != mH5PreviewWebView) {
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    // 恢复音频播放
                    audioManager.abandonAudioFocus(null);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Requests transient focus until it is granted (return value 1,
        // AUDIOFOCUS_REQUEST_GRANTED) or ten requests have been made. The pre-increment stops the
        // loop after the tenth failed request.
        if (mDesignContent != null && 3 == mDesignContent.getDesignType()) {
            if (null != mH5PreviewWebView) {
                // 暂停音频播放，最多尝试10次获取音频焦点
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                int tryCount = 0;
                while (audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) != 1
                        && ++tryCount < 10) {
                }
            }
        }
    }

    @Override
    public void onRecommendContentClick(DesignContent designContent, int pos) {
        // A null recommendation is ignored.
        if (null == designContent) {
            return;
        }

        // Only the title, collect state, save-share view and adapter are refreshed. The
        // list-or-WebView choice and the button visibilities set in onViewCreated stay as they
        // were. The list scrolls back to the top so the new preview is in view.
        mDesignContent = designContent;
        mTitleTxtView.setText(mDesignContent.getName());
        mCollectImgView.setSelected(mDesignContent.isCollect());
        mSaveAndShareCustomView.setDesignContent(mDesignContent);
        mPreviewAndRecAdapter.setDesignContent(mDesignContent);
        mPreviewAndRecRecyView.scrollToPosition(0);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Ends the refresh first so the header resets, then closes the dialog. A pull-down is the
        // gesture that closes it.
        if (refreshLayout == mPreviewAndRecRefreshLayout) {
            mPreviewAndRecRefreshLayout.finishRefresh();
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        // The start and edit buttons share one handler, which tells them apart by view id for type
        // 2 designs.
        int id = v.getId();
        if (R.id.imgv_takeback == id) {
            onTakebackClick();
        } else if (R.id.imgv_remove_watermark == id) {
            onRemoveWatermarkClick();
        } else if (R.id.imgv_collect == id) {
            onCollectClick();
        } else if (R.id.imgv_share == id) {
            onShareClick();
        } else if (R.id.txt_saveshare_design == id) {
            onSaveAndShareClick();
        } else if (R.id.imgv_more_operate == id) {
            onMoreOperateClick();
        } else if (R.id.txt_start_design == id || R.id.txt_edit_design == id) {
            onStartOrEditDesignClick(v);
        }
    }

    /**
     * These setters only store values. Apart from the dismiss listener, they take effect only if
     * called before onViewCreated.
     */
    public void setOnDismissListener(OnDialogDismissListener listener) {
        mDismissListener = listener;
    }

    public void setDesignContent(DesignContent content) {
        mDesignContent = content;
    }

    public void setSourceType(int sourceType) {
        mSourceType = sourceType;
    }

    public void setEditLaunchType(int editLaunchType) {
        mEditLaunchType = editLaunchType;
    }

    public void setCollectVisible(boolean collectVisible) {
        mCollectVisible = collectVisible;
    }

    public void setRecommendListVisible(boolean recommendListVisible) {
        mRecommendListVisible = recommendListVisible;
    }

    public void setDisplayMode(int displayMode) {
        mDisplayMode = displayMode;
    }

    /**
     * Shows the dialog through a transaction committed with commitAllowingStateLoss, so it can be
     * shown even after the host has saved its state. Reflection sets DialogFragment's private
     * mDismissed to false and mShownByMe to true, the flags a normal show would set, so that later
     * dismiss calls behave. If any reflective step throws, the exception is printed and the
     * fragment is still added.
     */
    public void showAllowingStateLoss(@NonNull FragmentManager manager, @Nullable String tag) {
        if (mIsShowing) {
            return;
        }

        try {
            // 1. 实例化DialogFragment对象
            Constructor<DialogFragment> constructor = DialogFragment.class.getConstructor();
            DialogFragment dialogFragment = constructor.newInstance();

            // 2. 修改mDismissed的值（反射调用修改私有成员变量）
            Field mDismissedField = DialogFragment.class.getDeclaredField("mDismissed");
            // 设置这项的值可以操作此变量
            mDismissedField.setAccessible(true);
            // 修改值
            mDismissedField.set(this, false);

            // 3. 同上修改mShownByMe的值（反射调用修改私有成员变量）
            Field mShownByMeField = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMeField.setAccessible(true);
            mShownByMeField.set(this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
        mIsShowing = true;
    }

    /**
     * Updates both the model and the title. mTitleTxtView is used without a null check, so this
     * must only be called after onCreateView.
     */
    public void updateContentName(String name) {
        if (null != mDesignContent) {
            mDesignContent.setName(name);
        }
        mTitleTxtView.setText(name);
    }

    public void onTakebackClick() {
        dismissAllowingStateLoss();
    }

    public void onRemoveWatermarkClick() {
        // Opens the VIP page with a fixed source string that identifies this entry point.
        StartUtil.startVipActivity(getContext(), "vippage_design_detail_pop_removewmk");
    }

    /**
     * Toggles the collect state on the server. If the user is not logged in, only the login page
     * opens. The request is chosen by mDesignContent.isCollect(): not collected sends the collect
     * request, collected sends the cancel request.
     */
    public void onCollectClick() {
        if (!UserCache.getInstance().isUserLogin()) {
            StartUtil.startLoginActivity(getContext());
            return;
        }

        if (null == mDesignContent) {
            return;
        }

        // Collected items are converted to their detail content so the template-or-work check
        // below sees the real type.
        DesignContent designContent = null;
        if (mDesignContent instanceof DesignCollectContent) {
            designContent = ((DesignCollectContent) mDesignContent).detailToDesignContent();
        } else {
            designContent = mDesignContent;
        }

        long id = -1;
        int contentType = -1;
        // The content type sent to the server is 1 for template design types 1 and 2, 3 for an H5
        // template (type 3), and 2 for a work. The template check uses the converted content, but
        // a template's id comes from mDesignContent; a work's id comes from the converted content.
        if (designContent instanceof DesignTemplateContent) {
            if ((1 == designContent.getDesignType())
                    || (2 == designContent.getDesignType())) {
                contentType = 1;
            } else if (3 == designContent.getDesignType()) {
                contentType = 3;
            }
            id = mDesignContent.getID();
        } else if (designContent instanceof DesignWorksContent) {
            contentType = 2;
            id = designContent.getID();
        }

        // -1 marks a design that is neither a template nor a work, or a template with a design
        // type other than 1, 2 or 3. For example, a template of type 2 with id 57 sends content
        // type 1 and id 57, and anything unmatched shows the unknown-error toast.
        if (-1 == contentType || -1 == id) {
            ToastUtil.showShort(R.string.unknown_error);
            return;
        }

        // The anonymous listeners need an effectively final copy of id to put into the broadcast.
        long finalId = id;
        if (!mDesignContent.isCollect()) {
            Api.getInstance().collectTemplateOrWorkV2(contentType, id).subscribe(new ApiListener<BaseResponse>() {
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
                    // A null response is ignored. On success, the icon and the model flag are
                    // updated and a broadcast carries the id under EXTRA_CONCRETE_ID so other
                    // screens can sync. On failure, the server message is shown as a toast. Errors
                    // are left to ApiListener's default handling.
                    if (null == response) {
                        return;
                    }

                    if (response.isSucceed()) {
                        mCollectImgView.setSelected(true);
                        mDesignContent.setCollect(true);
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_CONCRETE_ID", finalId);
                        BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_COLLECT_WORKS);
                    } else {
                        ToastUtil.showShort(response.getMsg());
                    }
                }
            });
        } else {
            // 取消收藏
            Api.getInstance().cancelCollectTemplateOrWorkV2(contentType, id).subscribe(new ApiListener<BaseResponse>() {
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
                    if (null == response) {
                        return;
                    }

                    // Mirrors the collect branch: clears the icon and flag, then broadcasts the
                    // cancel action with the same id extra.
                    if (response.isSucceed()) {
                        mCollectImgView.setSelected(false);
                        mDesignContent.setCollect(false);
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_CONCRETE_ID", finalId);
                        BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_CANCEL_COLLECT_WORKS);
                    } else {
                        ToastUtil.showShort(response.getMsg());
                    }
                }
            });
        }
    }

    public void onShareClick() {
        if (null == mDesignContent) {
            return;
        }

        // Opened with the child fragment manager so the share dialog is tied to this dialog's
        // lifecycle. This call passes false for both flags, while onSaveAndShareClick passes true
        // for both.
        DesignSaveAndShareDialog.showDialog(getChildFragmentManager(), mDesignContent, false, false);
    }

    public void onSaveAndShareClick() {
        if (null == mDesignContent) {
            return;
        }

        DesignSaveAndShareDialog.showDialog(getChildFragmentManager(), mDesignContent, true, true);
    }

    public void onMoreOperateClick() {
        if (null == mDesignContent) {
            return;
        }

        // Local designs always use one fixed flag set. Remote designs vary the flags by whether
        // the source is WORK.
        boolean watermarkVisible = false;
        boolean editVisible = SOURCE_TYPE_WORK == mSourceType;
        boolean shareVisible = SOURCE_TYPE_WORK == mSourceType;
        if (mDesignContent.isLocal()) {
            DesignMoreOperateDialog.showDialog(getChildFragmentManager(), mDesignContent, watermarkVisible, false,
                    false, true, false, true, true);
        } else {
            DesignMoreOperateDialog.showDialog(getChildFragmentManager(), mDesignContent, true, false,
                    false, SOURCE_TYPE_WORK == mSourceType, editVisible, shareVisible, false);
        }
    }

    public void onStartOrEditDesignClick(View view) {
        if (null == mDesignContent) {
            return;
        }

        // 防止快速重复点击
        long nowMillis = System.currentTimeMillis();
        long timeSpan = nowMillis - mEditViewLastClickTime;
        mEditViewLastClickTime = nowMillis;
        if (timeSpan < MIN_CLICK_DELAY_TIME) {
            return;
        }

        // Design type 1: ID-photo templates (isPassport not 0) hand the design to DesignsManager,
        // open the photo picker and close the dialog. All other type 1 designs start the editor
        // behind a loading dialog and close only when the editor reports success. The button stays
        // disabled until the editor callback runs.
        if (1 == mDesignContent.getDesignType()) {
            view.setEnabled(false);
            // 证件照模板跳转图片选择页面
            if (mDesignContent instanceof DesignTemplateContent && (0 != ((DesignTemplateContent) mDesignContent).isPassport)) {
                DesignsManager.getInstance().setDesignContentForIDPhoto(mDesignContent);
                PhotoPickerActivity.launchActivityForTool(getActivity(), 1, "TOOL_TYPE_IDPHOTO");
                dismissAllowingStateLoss();
            } else {
                ProgressUtils.showLoadingDialog(getContext(), "", 0);

                // The fourth argument is true when the design is not local.
                EditManager.getInstance().startEditActivity(getActivity(), mEditLaunchType, mDesignContent, !mDesignContent.isLocal(), new DesignCallback.OnComplete1<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        ProgressUtils.dismissLoadingDialog();
                        view.setEnabled(true);

                        if (result) {
                            dismissAllowingStateLoss();
                        } else {
                            ToastUtil.showShort(R.string.open_failed);
                        }
                    }
                });
            }
        } else if (2 == mDesignContent.getDesignType()) {
            // Design type 2: if media-read permission is missing, it is requested and nothing is
            // launched. Otherwise the start button opens the selection screen and the edit button
            // opens the multi-photo editor. Either way the button is re-enabled at once and the
            // dialog closes.
            view.setEnabled(false);
            if (PermissionUtil.lackMediaReadPermission()) {
                PermissionUtil.requestMediaReadPermission(getActivity(), 10100);
            } else {
                if (R.id.txt_start_design == view.getId()) {
                    VideoPhotoSelectionActivity.launchActivity(getContext(), mDesignContent);
                } else if (R.id.txt_edit_design == view.getId()) {
                    VideoMultiPhotoEditActivity.launchActivity(getContext(), mDesignContent);
                }
            }
            view.setEnabled(true);
            dismissAllowingStateLoss();
        } else if (3 == mDesignContent.getDesignType()) {
            // Design type 3 requires login. Before opening the login page, the result flag is set
            // so the login flow knows it came from saving a design.
            if (!UserCache.getInstance().isUserLogin()) {
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_SAVE_DESIGN);
                StartUtil.startLoginActivity(getContext());
                return;
            }

            DesignContent designContent;
            if (mDesignContent instanceof DesignCollectContent) {
                designContent = ((DesignCollectContent) mDesignContent).detailToDesignContent();
            } else {
                designContent = mDesignContent;
            }

            // Templates go through the unlock dialog first, and the editor starts only when the
            // user taps unlock. The dialog is dismissed right away instead of waiting for the
            // editor callback. Works start the H5 editor directly.
            if (designContent instanceof DesignTemplateContent) {
                UnlockH5RightsDialog.showDialog(getActivity(), new UnlockH5RightsDialog.OnUnlockH5RightsListener() {
                    @Override
                    public void onUnlockH5DesignClick() {
                        view.setEnabled(false);
                        startH5EditImpl(designContent, () -> {
                            view.setEnabled(true);
                            dismissAllowingStateLoss();
                        });
                        dismissAllowingStateLoss();
                    }
                });
            } else if (designContent instanceof DesignWorksContent) {
                view.setEnabled(false);
                startH5EditImpl(designContent, () -> {
                    view.setEnabled(true);
                    dismissAllowingStateLoss();
                });
            }

            // 更新用户信息
            UserCache.getInstance().updateUserInfo();
        }
    }

    @Override
    public void onEventReceive(int eventCode, Intent intent) {
        // Event code 17 starts the H5 editor, but only when the current design is type 3. It
        // passes mDesignContent as is, without the collect-to-detail conversion used in
        // onStartOrEditDesignClick.
        if (17 == eventCode) {
            if (null != mDesignContent && 3 == mDesignContent.getDesignType()) {
                ProgressUtils.showLoadingDialog(getContext(), "", 0);
                EditManager.getInstance().startH5EditActivity(getActivity(), mDesignContent, new DesignCallback.OnComplete1<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        ProgressUtils.dismissLoadingDialog();

                        if (result) {
                            dismissAllowingStateLoss();
                        } else {
                            ToastUtil.showShort(R.string.open_failed);
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows a loading dialog, starts the H5 editor and, when it reports back, hides the loading
     * dialog. It closes this dialog on success and shows a toast on failure. The caller's callback
     * runs afterwards in both cases, when it is not null.
     */
    private void startH5EditImpl(DesignContent designContent, DesignCallback.OnComplete0 callback) {
        ProgressUtils.showLoadingDialog(getContext(), "", 0);

        EditManager.getInstance().startH5EditActivity(getActivity(), designContent, new DesignCallback.OnComplete1<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                ProgressUtils.dismissLoadingDialog();

                if (result) {
                    dismissAllowingStateLoss();
                } else {
                    ToastUtil.showShort(R.string.open_failed);
                }

                if (null != callback) {
                    callback.onComplete();
                }
            }
        });
    }

    /**
     * Called from onDismiss after the dialog has unregistered from events and, for type 3,
     * destroyed its WebView.
     */
    public interface OnDialogDismissListener {
        void onDialogDismiss();
    }
}
