package com.elrebex.base.activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.elrebex.base.adapter.EditContentItemListAdapter;
import com.elrebex.base.db.RecentlyUsedStickyModel;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.fragment.EditFilterFragment;
import com.elrebex.base.fragment.EditPhotoTransformFragment;
import com.elrebex.base.fragment.EditSelectPhotoFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.EditEffectManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.ui.EditBottomBar;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.elrebex.base.ui.EditTitleBar;
import com.elrebex.base.ui.MarkToolView;
import com.elrebex.base.ui.TextEditView;
import com.elrebex.base.ui.TransparencyPopupWindow;
import com.elrebex.base.ui.WatermarkEditBar;
import com.elrebex.base.ui.popupWindow.BGFrameStyleWindow;
import com.elrebex.base.ui.popupWindow.ColorPickerPopupWindow;
import com.elrebex.base.ui.popupWindow.EditCommonCloseWindow;
import com.elrebex.base.ui.popupWindow.EditPhotoCropPopupWindow;
import com.elrebex.base.ui.popupWindow.EditQuickInputWindow;
import com.elrebex.base.ui.popupWindow.GalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.PixabayGalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.SelectPhotoPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyEditPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.ui.popupWindow.WatermarkTemplateWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.EditStageHelper;
import com.elrebex.base.util.KeyboardHeightObserver;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ViewUtils;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

public class EditActivity extends BaseFragmentActivity implements View.OnClickListener, EditContentItemListAdapter.OnEditContentItemListener,
        CanvasEditListener, EditTitleBar.OnEditBtnClickListener, EditBottomBar.OnEditBottomBarListener,
        EditQuickInputWindow.OnTextTemplateSelectedListener,
        SelectPhotoPopupWindow.OnSelectPhotoListener,
        StickyPopupWindow.OnSelectedStickyListener, GalleryPopupWindow.OnSelectedGalleryListener, PixabayGalleryPopupWindow.OnSelectedGalleryListener,
        StickyEditPopupWindow.OnSelectedStickyListener, BGFrameStyleWindow.OnBGFrameListener, WatermarkTemplateWindow.OnWatermarkTemplateListener,
        EditSpliceTemplateWndView.OnSpliceTemplateWndViewListener, KeyboardHeightObserver {

    private EditTitleBar mEditTitleBar;
    private EditBottomBar mEditBottomBar;
    private EditCommonCloseWindow mCommonCloseWindow;

    // Edit Layout
    private CanvasEditLayout mEditLayout;

    private CanvasEditStage mEditStage;

    // 图片编辑
    private View mEditImageBar;

    private FrameLayout mFrameContainer;

    // 添加文本
    private TextEditView mEditTextBar;
    // 添加水印
    private WatermarkEditBar mEditWatermarkBar;

    private MarkToolView mEditMarkBar;

    // 背景编辑
    private View mEditBgBar;

    private TransparencyPopupWindow mEditTransparencyBar;

    // Current Status
    private int mStatus;

    // 当前选中的元素
    private CanvasEditElement mSelectedElement;
    // 当前选中的元素组
    private CanvasEditElementGroup mSelectedElementGroup;

    // Photo Select Dialog
    private SelectPhotoPopupWindow mPhotoSelectWindow;

    private EditSelectPhotoFragment mSelectPhotoFragment;
    private CanvasBackground mTempCanvasBackground;

    // 滤镜页面
    private EditFilterFragment mFilterFragment;
    // 照片编辑页面
    private EditPhotoTransformFragment mPhotoTransformFragment;

    // 当前选中的fragment
    private Fragment mVisibleFragment;

    private final EditEffectManager mEditEffectManager;

    private final EditStageHelper.ScrollLayoutAdapter mScrollLayoutAdapter;

    // 当前编辑条目索引，-1 表示未选择
    private int mEditItemIndex = -1;

    private String mEditRootPath;

    // 编辑界面启动模式
    private int mLaunchType = 0;

    /**
     * 切换编辑条目
     *
     * @param index 索引
     */
    private void setEditItemIndex(int index) {
        EditContent activeEditContent = EditManager.getInstance().getActiveEditContent();
        // An out-of-range index, or no active content or item list, returns without touching
        // mEditItemIndex or the current stage.
        if (activeEditContent == null || activeEditContent.itemList == null || index < 0 || index >= activeEditContent.itemList.size()) {
            return;
        }

        // The index is stored before the null-item check, so a null item leaves mEditItemIndex
        // changed while the previous stage stays active.
        mEditItemIndex = index;
        final EditContentItem item = activeEditContent.itemList.get(mEditItemIndex);
        if (item == null)
            return;


        // The previous stage is released before a new one is built on the same mEditLayout and
        // passed to EditManager, the effect manager and the mark bar.
        if (mEditStage != null)
            mEditStage.release();

        // 初始化新的Stage
        mEditStage = CanvasEditManager.getInstance().createEditStage(
                item.jsonPath,
                UserCache.getInstance().getUserId(),
                activeEditContent.worksId,
                item.designId,
                mEditRootPath,
                activeEditContent.resDomain,
                mEditLayout,
                this );

        EditManager.getInstance().setActiveEditStage(mEditStage);

        // 更新一些相应的状态
        mEditTitleBar.canUndo(false);
        mEditTitleBar.canRedo(false);

        mEditEffectManager.setStage(mEditStage);
        mEditMarkBar.bind(mEditStage);

        // Defaults to 0 when the canvas model or its data is missing; only a purpose of 1 turns on
        // the remove-watermark layout.
        int editRemoveWmkMode = 0;
        if (mEditStage != null && mEditStage.getCanvasModel() != null && mEditStage.getCanvasModel().data != null) {
            editRemoveWmkMode = EditStageHelper.getPurposeFromCustomData(mEditStage.getCanvasModel().data.customData);
        }
        // 用于是否显示当前的去水印按钮
        mEditTitleBar.setEditRemoveWmkDisplay(1 == editRemoveWmkMode);

        // 启动模式为6和7时使用固定的底部条模式
        if (!(6 == mLaunchType || 7 == mLaunchType)) {
            // Purpose 1 gives mode 1 with function views 0 and 1 hidden and view 6 shown; any
            // other purpose gives mode 0 and the reverse.
            mEditBottomBar.setMode(1 == editRemoveWmkMode ? 1 : 0);
            // 根据去水印用途切换底部条按钮的显示
            mEditBottomBar.setFunctionViewVisibility(0, 1 == editRemoveWmkMode ? View.GONE : View.VISIBLE);
            mEditBottomBar.setFunctionViewVisibility(1, 1 == editRemoveWmkMode ? View.GONE : View.VISIBLE);
            mEditBottomBar.setFunctionViewVisibility(6, 1 == editRemoveWmkMode ? View.VISIBLE : View.GONE);
        } else {
            // Launch types 6 and 7 always use mode 2, whatever the canvas purpose.
            mEditBottomBar.setMode(2);
        }

        // 展开底部栏
        if (EditManager.getInstance().isExpandBottomBar()) {
            mEditBottomBar.setmIsExpand(false);
            mEditBottomBar.onExpandClick(false);
        }

        // 如果是会员则不增加
        if(!UserCache.getInstance().isVip()) {
            if( activeEditContent.isVipTemplate ) {
                if( !activeEditContent.isBuyTemplate )  // 会员模板但没有购买
                    EditStageHelper.addCustomWatermarkButton(this, mEditStage);
            } else if( !AppConfigManager.getInstance().enableRemoveWmkLogo() ) {
                // 加一个删除自定义水印按钮
                EditStageHelper.addCustomWatermarkButton(this, mEditStage);
            }

            // 需要添加背景水印
            if(mEditStage != null && mEditStage.getCanvasModel() != null && mEditStage.getCanvasModel().data != null && mEditStage.getCanvasModel().data.background != null &&
                    !TextUtils.isEmpty(mEditStage.getCanvasModel().data.background.customData)) {

                // Any non-zero VIP flag in the background custom data adds the watermark overlay.
                if(EditStageHelper.getVipFlagFromCustomData(mEditStage.getCanvasModel().data.background.customData) != 0) {
                    // 添加一个背景水印view
                    mEditStage.addCustomTopView(EditStageHelper.getBgWatermarkView());
                }
            }

            // Posted to the layout's queue, so it runs after this method returns and the new stage
            // is in place; only non-VIP users reach it.
            mEditLayout.post(() -> _lambda$setEditItemIndex$10());
        }
    }

    /**
     * 显示背景颜色编辑界面
     */
    private void showBackgroundColorPicker() {
        // Expects mEditStage and its canvas background to be non-null; the clone below uses both
        // without checks.
        ColorPickerPopupWindow colorPickWnd = new ColorPickerPopupWindow(this);
        colorPickWnd.setElement(mSelectedElement);
        colorPickWnd.show(mEditStage.getEditLayout());

        // 当前选中的纹理
        final String urispath = SelectPhotoPopupWindow.getInstance().getSelectedTextureUrl();
        // 存储背景副本
        final CanvasBackground canvasBackground = mEditStage.getCanvasModel().data.background.clone();
        colorPickWnd.setOnColorConfirmListener(new ColorPickerPopupWindow.OnColorConfirmListener() {
            @Override
            public void onColorConfirm(@NotNull String color) {
                // 点击确定，记录颜色到picker
                SelectPhotoPopupWindow.getInstance().setSelectedColor(ConvertUtil.convertColorToInt(color));
                // Confirm applies mode 3 with true, while live changes use mode 0 with false; both
                // keep the texture URL read when the picker opened.
                setBackground(3, "", "", ConvertUtil.convertColorToInt(color), urispath, true);
            }

            @Override
            public void onColorChange(@NotNull String color) {
                // 颜色滑动，设置背景预览
                mEditTitleBar.setActionState(EditTitleBar.ActionState.SELECT_BG_COLOR);
                setBackground(0, "", "", ConvertUtil.convertColorToInt(color), urispath, false);
            }

            @Override
            public void onColorCancel( @NotNull String color) {
                // 取消颜色时 恢复之前的背景
                CanvasTexture canvasTexture = canvasBackground.texture;
                // Restores the background cloned before the picker opened; the clone must hold at
                // least one colour.
                mEditStage.setBackground(canvasTexture.mode, canvasTexture.uri, canvasBackground.colour.colors.get(0), false);

            }

        });
    }

    /**
     * fragmentIndex is the tab selected in the background window. Without media permission it only
     * requests it with code 10100 and returns, so the selector must be opened again after the
     * grant.
     */
    private void showBackgroundSelector(int fragmentIndex) {
        if (PermissionUtil.lackMediaReadPermission()) {
            PermissionUtil.requestMediaReadPermission(this, 10100);
            return;
        }
        if (null == mEditStage || null == mEditStage.getEditLayout())
            return;

        // 如果背景dialog已经显示了，则直接退出
        if (null != SelectPhotoPopupWindow.getInstance() && SelectPhotoPopupWindow.getInstance().isShowing()
                && SelectPhotoPopupWindow.getInstance().mode == 1)
            return;

        mEditBottomBar.setFunctionViewEnable(1, false);
        // Resets the screen first: clears the selection, hides the other bars and sets mStatus to
        // 0.
        showBottomBar();

        // 切换到背景tab
        mEditTitleBar.setActionState(EditTitleBar.ActionState.SHOW_BG_SELECTOR);
        mEditTitleBar.setLeftEnable(false);
        mEditTitleBar.setTvRightEnable(false);
        if (6 == mLaunchType) {
            // Launch type 6 opens the window in mode 3, every other launch type in mode 1.
            SelectPhotoPopupWindow.showWindow(mEditStage.getEditLayout(), 3);
        } else {
            SelectPhotoPopupWindow.showWindow(mEditStage.getEditLayout(), 1);
        }
        SelectPhotoPopupWindow selectPhotoWindow = SelectPhotoPopupWindow.getInstance();
        selectPhotoWindow.selectPager(fragmentIndex);

        // 如果之前的背景类型是纯色--则恢复选中的状态
        if (mEditStage.getCanvasModel().data.background != null && mEditStage.getCanvasModel().data.background.colour != null
                && mEditStage.getCanvasModel().data.background.colour.colors != null && mEditStage.getCanvasModel().data.background.colour.colors.size() > 0
                && (!TextUtils.isEmpty(mEditStage.getCanvasModel().data.background.colour.colors.get(0)))) {
            // When the current background has a non-empty first colour, that colour is marked as
            // selected again.
            selectPhotoWindow.setSelectedColor(ConvertUtil.convertColorToInt(mEditStage.getCanvasModel().data.background.colour.colors.get(0)));
        }

        if (mEditStage.getCanvasModel().data.background != null) {
            // Snapshot of the background as it was before the selector opened.
            mTempCanvasBackground = mEditStage.getCanvasModel().data.background.clone();
        }

        mEditStage.getEditLayout().getViewContainer().setFullFrameVisible(false);
        selectPhotoWindow.setOnSelectBackgroundListener((record, textureMode, picUrl, thumbnailUrl, color, frameUrls) ->
                _lambda$showBackgroundSelector$24(record, textureMode, picUrl, thumbnailUrl, color, frameUrls));

        // Fits the stage layout to the window's normal height.
        adapteEditStageLayout(selectPhotoWindow.getNormalWindowHeight());

        // 禁止触屏
        mEditStage.getEditLayout().setEnabled(false);

        selectPhotoWindow.setOnDismissListener(() -> _lambda$showBackgroundSelector$25());

        selectPhotoWindow.setOnCloseListener(() -> _lambda$showBackgroundSelector$26());
    }

    private void showBgBar() {
        ViewUtils.showViewAnimation(mEditBgBar);
    }

    /**
     * Returns the screen to its neutral state: every sub-bar and popup is hidden, layer and photo
     * selections are cleared and mStatus becomes 0.
     */
    private void showBottomBar() {
        hideImageBar();
        ViewUtils.showView(mEditBottomBar);

        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        hideBgBar();
        ViewUtils.hideView(mFrameContainer);

        // 隐藏已选择图库
        if(mSelectPhotoFragment != null)
            mSelectPhotoFragment.onClose();

        // 隐藏透明度
        ViewUtils.hideView(mEditTransparencyBar);
        dismissEditCommonCloseWindow();
        dismissPhotoSelectPopupWindow();

        if(null != mEditStage && null != mEditStage.getEditLayout()) {
            mEditStage.getEditLayout().setSelectedEditView(null);//取消图层的选中状态
        }
        unSelectAllPhotoEbView(null);
        StickyPopupWindow.dismissPopupWindow(true);
        StickyEditPopupWindow.dismissPopupWindow();

        mSelectedElement = null;
        mSelectedElementGroup = null;

        // The last two flags depend on the launch type: type 6 for the first, type 6 or 7 for the
        // second.
        mEditTitleBar.setElementSelectedState(0, false, 6 == mLaunchType, 6 == mLaunchType || 7 == mLaunchType);
        mScrollLayoutAdapter.restoreScrollLayout();
        mStatus = 0;
    }

    /**
     * 显示裁剪底部栏
     */
    private void showCropBottomBar() {
        // Only photo elements can be cropped; for any other selection this does nothing. Any
        // pending crop is confirmed before a new crop starts.
        if (mSelectedElement instanceof CanvasEditPhotoElement) {
            ((CanvasEditPhotoElement) mSelectedElement).confirmCropPhoto();
            ((CanvasEditPhotoElement) mSelectedElement).readyToCropPhoto(true);
            // 将Title栏禁用
            mEditTitleBar.setEnabled(false);
            EditPhotoCropPopupWindow.Companion.show(this, mEditStage.getEditLayout(), (CanvasEditPhotoElement) mSelectedElement)
                    .setOnDismissListener(() -> _lambda$showCropBottomBar$34());
        }
    }

    private void showEditCommonCloseWindow() {
        // Created once and reused; the show call below is skipped while it is already showing or
        // the window has no decor view.
        if (mCommonCloseWindow == null) {
            mCommonCloseWindow = new EditCommonCloseWindow(this, this);
            mCommonCloseWindow.setOnEditCommonCloseListener(() -> _lambda$showEditCommonCloseWindow$30());
        }

        if (mCommonCloseWindow != null && !mCommonCloseWindow.isShowing() && getWindow() != null && getWindow().getDecorView() != null) {
            mCommonCloseWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private void showEditQuickInputWindow() {
        onSelectedKeyBoard();
    }

    private void showGalleryBar(long categoryId, View view, boolean isReplace) {
        StickyEditPopupWindow.dismissPopupWindow();
        dismissEditCommonCloseWindow();

        ViewUtils.hideView(mFrameContainer);

        hideBgBar();
        hideImageBar();
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        ViewUtils.hideView(mEditTransparencyBar);

        // 批量查询最近使用的贴图
        List<RecentlyUsedStickyModel> recentlyUsedStickyModels = LitePal.order("time desc").find(RecentlyUsedStickyModel.class);

        GalleryPopupWindow galleryPopupWindow;
        // A non-zero category, or no recently used stickers, opens that category in mode 1;
        // otherwise the recent list opens in mode 0.
        if (recentlyUsedStickyModels == null || recentlyUsedStickyModels.size() == 0 || categoryId != 0) {
            galleryPopupWindow = GalleryPopupWindow.showPopupWindow(categoryId, view, mEditTitleBar, 1);
        } else {
            galleryPopupWindow = GalleryPopupWindow.showPopupWindow(view, mEditTitleBar, 0);
        }
        galleryPopupWindow.setOnSelectedGalleryListener(this);
        // 设置贴图添加窗口是否为替换模式
        galleryPopupWindow.isReplace(isReplace);

        galleryPopupWindow.setOnDismissListener(() -> _lambda$showGalleryBar$19());

        galleryPopupWindow.setOnCloseClickListener(() -> _lambda$showGalleryBar$20());

        galleryPopupWindow.setOnGallerySelectListener(this);
    }

    private void showPixabayGalleryBar(long categoryId, View view, boolean isReplace) {
        StickyEditPopupWindow.dismissPopupWindow();
        dismissEditCommonCloseWindow();

        ViewUtils.hideView(mFrameContainer);

        hideBgBar();
        hideImageBar();
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        ViewUtils.hideView(mEditTransparencyBar);

        // 批量查询最近使用的贴图
        List<RecentlyUsedStickyModel> recentlyUsedStickyModels = LitePal.order("time desc").find(RecentlyUsedStickyModel.class);

        PixabayGalleryPopupWindow pixabayGalleryPopupWindow;
        // Same rule as the plain gallery: a non-zero category or no recent stickers gives mode 1,
        // otherwise mode 0.
        if (recentlyUsedStickyModels == null || recentlyUsedStickyModels.size() == 0 || categoryId != 0) {
            pixabayGalleryPopupWindow = PixabayGalleryPopupWindow.showPopupWindow(categoryId, view, mEditTitleBar, 1);
        } else {
            pixabayGalleryPopupWindow = PixabayGalleryPopupWindow.showPopupWindow(view, mEditTitleBar, 0);
        }
        pixabayGalleryPopupWindow.setOnSelectedGalleryListener(this);
        pixabayGalleryPopupWindow.isReplace(isReplace);

        pixabayGalleryPopupWindow.setOnDismissListener(() -> _lambda$showPixabayGalleryBar$21());

        pixabayGalleryPopupWindow.setOnCloseClickListener(() -> _lambda$showPixabayGalleryBar$22());

        pixabayGalleryPopupWindow.setOnGallerySelectListener(this);
    }

    // 图片编辑
    private void showPhotoEditBar() {
        // 显示图片编辑的bar
        hideImageBar();
        ViewUtils.hideView(mFrameContainer);

        unSelectAllPhotoEbView(null);

        ViewUtils.showView(mEditImageBar);
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        ViewUtils.hideView(mEditTransparencyBar);

        hideBgBar();
        StickyEditPopupWindow.dismissPopupWindow();
        dismissEditCommonCloseWindow();
        dismissSpliceTemplateWndView();
        dismissPhotoSelectPopupWindow();
    }

    private void showPhotoTransformFragment() {
        // A new fragment is built each time; the element is attached only when a photo element is
        // selected.
        mPhotoTransformFragment = new EditPhotoTransformFragment();
        if (mSelectedElement != null && mSelectedElement instanceof CanvasEditPhotoElement) {
            mPhotoTransformFragment.attachEditPhotoElement((CanvasEditPhotoElement) mSelectedElement);
        }
        showPhotoEditFragment(mPhotoTransformFragment);
    }

    private void showFilterFragment() {
        mFilterFragment = new EditFilterFragment();
        // The selected element must be a photo element (or null); any other type makes this cast
        // throw.
        mFilterFragment.setElement((CanvasEditPhotoElement) mSelectedElement);
        showPhotoEditFragment(mFilterFragment);
    }

    private void showPhotoEditFragment(Fragment fragment) {
        mFrameContainer.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(com.elrebex.base.R.id.frameContainer, fragment);
        // Unlike commit(), this does not throw after the activity has saved its state, but the
        // change can be lost if that state is restored.
        transaction.commitAllowingStateLoss();
        // Tracked so the visible fragment can be found later; the title bar stays disabled while
        // it is shown.
        mVisibleFragment = fragment;

        // 将Title栏禁用
        mEditTitleBar.setEnabled(false);
    }

    /**
     * 显示照片选择窗口
     *
     * @param mode              照片显示模式
     * @param isReplace         是否为替换操作
     * @param isClickDismiss    是否点击外围dismiss
     * @param fullDispatchTouch 是否分发所有事件
     * @param runnable          关闭时回调
     */
    private void showPhotoSelectPopupWindow(int mode, boolean isReplace, boolean isClickDismiss, boolean fullDispatchTouch, Runnable runnable) {
        // Without media permission it only requests it and returns, so the title bar stays enabled
        // and no window appears.
        if (PermissionUtil.lackMediaReadPermission()) {
            PermissionUtil.requestMediaReadPermission(this, 10100);
            return;
        }
        // 将Title栏禁用
        mEditTitleBar.setEnabled(false);

        // 窗口不存在或未显示时创建新的实例
        if (mPhotoSelectWindow == null || !mPhotoSelectWindow.isShowing()) {
            mPhotoSelectWindow = new SelectPhotoPopupWindow(this);
        }

        mPhotoSelectWindow.isReplace = isReplace;
        mPhotoSelectWindow.isClickOutsideDismiss = isClickDismiss;
        mPhotoSelectWindow.setFullDispatchTouch(fullDispatchTouch);

        mPhotoSelectWindow.setOnSelectPhotoListener(this);
        // The runnable is passed to the dismiss handler, not run here.
        mPhotoSelectWindow.setOnDismissListener(() -> _lambda$showPhotoSelectPopupWindow$29(runnable));

        // Only launch type 6 fits the stage layout to the window height.
        if (6 == mLaunchType) {
            adapteEditStageLayout(mPhotoSelectWindow.getNormalWindowHeight());
        }

        mPhotoSelectWindow.show(mEditLayout, mode);
    }
}
