package com.elrebex.base.activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import com.elrebex.base.adapter.EditContentItemListAdapter;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.fragment.PhotoStyleFragment;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.model.DesignDetectItem;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.ui.EditBarView;
import com.elrebex.base.ui.EditBottomBar;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.elrebex.base.ui.EditTitleBar;
import com.elrebex.base.ui.MarkToolView;
import com.elrebex.base.ui.TextEditView;
import com.elrebex.base.ui.popupWindow.BGFrameStyleWindow;
import com.elrebex.base.ui.popupWindow.EditGuideWindow;
import com.elrebex.base.ui.popupWindow.EditQuickInputWindow;
import com.elrebex.base.ui.popupWindow.GalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.PixabayGalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.SelectPhotoPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyEditPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.ui.popupWindow.WatermarkTemplateWindow;
import com.elrebex.base.util.EditStageHelper;
import com.elrebex.base.util.KeyboardHeightObserver;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StringUtil;
import java.util.List;

/**
 * Editing screen. mLaunchType decides which tool or popup opens once the edit layout has finished
 * initialising.
 */
public class EditActivity extends BaseFragmentActivity
        implements View.OnClickListener, EditContentItemListAdapter.OnEditContentItemListener,
        CanvasEditListener, EditTitleBar.OnEditBtnClickListener,
        EditBottomBar.OnEditBottomBarListener, EditQuickInputWindow.OnTextTemplateSelectedListener,
        SelectPhotoPopupWindow.OnSelectPhotoListener, StickyPopupWindow.OnSelectedStickyListener,
        GalleryPopupWindow.OnSelectedGalleryListener, PixabayGalleryPopupWindow.OnSelectedGalleryListener,
        StickyEditPopupWindow.OnSelectedStickyListener, BGFrameStyleWindow.OnBGFrameListener,
        WatermarkTemplateWindow.OnWatermarkTemplateListener, EditSpliceTemplateWndView.OnSpliceTemplateWndViewListener,
        KeyboardHeightObserver {

    private String mEditRootPath;

    // 进入的类型
    private int mLaunchType = 0;

    // 是否在返回时删除缓存数据
    private boolean mIsDeleteDatasWithBack;

    private EditTitleBar mEditTitleBar;
    private CanvasEditLayout mEditLayout;

    private CanvasEditStage mEditStage;
    private int mStatus;

    private TextEditView mEditTextBar;
    private EditBarView mCropImageEb;
    private EditBarView mFilterEb;
    private EditBarView mFrameEb;
    private EditBarView mMattingEb;
    private EditBarView mReplaceEb;
    private MarkToolView mEditMarkBar;

    private CanvasEditElement mSelectedElement;
    private CanvasEditElementGroup mSelectedElementGroup;

    // 拼图页选中的图片列表
    private List<CanvasEditPhotoElement> mPhotoElementListForSplice;


    // 键盘高度
    private int keyboardUnderHeight;

    private final EditStageHelper.ScrollLayoutAdapter mScrollLayoutAdapter;

    @Override
    public void onEditLayoutInitCompleted() {
        if (null != mEditTitleBar) {
            // The third flag is set only for launch type 6, the fourth for types 6 and 7.
            mEditTitleBar.setElementSelectedState(
                    0, false,
                    6 == mLaunchType,
                    6 == mLaunchType
                            || 7 == mLaunchType);
        }

        if (0 == mLaunchType) {
            // 自动拼图拼接图列表
            List<DesignDetectItem> spliceList = getCurrentSpliceInfo();
            if (null != spliceList && !spliceList.isEmpty()) {
                mPhotoElementListForSplice = getPhotoElementListBySpliceInfo(spliceList);
            }
            // This call runs even when spliceList was null or empty, so it then gets whatever
            // mPhotoElementListForSplice already holds, possibly null.
            checkAndUpdatePhotoElementReplaceFlag(mPhotoElementListForSplice);
            // 首次进入制作页的引导
            if (PreferenceUtil.getBoolean("PREF_SHOW_EDIT_COMMON_GUIDE", true)) {
                EditGuideWindow editGuideWindow = new EditGuideWindow(this);
                editGuideWindow.setGuideMode(EditGuideWindow.GUIDE_MODE_COMMON);
                editGuideWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                PreferenceUtil.putBoolean("PREF_SHOW_EDIT_COMMON_GUIDE", false);
            }
        } else if (2 == mLaunchType) {
            mEditMarkBar.setVisibility(View.VISIBLE);
        } else if (8 == mLaunchType) {
            showStickyBar(0, mEditTitleBar, false);
        } else if (3 == mLaunchType) {
            handleWatermarkTemplate();
        } else if (4 == mLaunchType) {
            handleBGFrameStyle();
        } else if (5 == mLaunchType) {
            showEditQuickInputWindow();
        } else if (6 == mLaunchType
                || 7 == mLaunchType) {
            mPhotoElementListForSplice = getPhotoElementListBySpliceInfo(EditManager.getInstance().getSplicePhotoList());
            if (null != mPhotoElementListForSplice && !mPhotoElementListForSplice.isEmpty()) {
                // Posted so that it runs after the current layout pass of mEditLayout.
                mEditLayout.post(() -> _lambda$onEditLayoutInitCompleted$3());

                // 更新每一个图片元素的操作权限与网格边框
                for (CanvasEditPhotoElement editPhotoElement : mPhotoElementListForSplice) {
                    updateSpliceElementOperate(editPhotoElement);
                    updateSpliceElementGridFrame(editPhotoElement, EditSpliceTemplateWndView.GRID_FRAME_SMALL);
                }

                // 首次进入拼图编辑页的引导
                boolean isFirstInSpliceEditPage = PreferenceUtil.getBoolean("PREF_SHOW_EDIT_SPLICE_GUIDE", true);
                // The guide needs more than one photo, and the flag is cleared only when the guide
                // is shown, so a single-photo session does not use up the first-time guide.
                if (mPhotoElementListForSplice.size() > 1 && isFirstInSpliceEditPage) {
                    EditGuideWindow editGuideWindow = new EditGuideWindow(this);
                    editGuideWindow.setGuideMode(EditGuideWindow.GUIDE_MODE_SPLICE);
                    editGuideWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    PreferenceUtil.putBoolean("PREF_SHOW_EDIT_SPLICE_GUIDE", false);
                }
            }
        }
    }

    @Override
    public void onEditRedoEnabled(boolean enabled) {
        mEditTitleBar.canRedo(enabled);
    }

    @Override
    public void onEditTextSizeChanged(CanvasEditTextElement textElement, float textSize) {
        // 当改变的的文本元素和当前选中文本元素相同时，才进行处理
        if (textElement == mSelectedElement) {
            mEditTextBar.setTextSize(textSize);
        }
    }

    @Override
    public void onEditUndoEnabled(boolean enabled) {
        mEditTitleBar.canUndo(enabled);
        // An auto save is triggered each time undo availability is reported, whether it became
        // true or false.
        autoSaveEditItemResource(null);
    }

    @Override
    public void onGridSpliceFrameChanged(int gridFrame) {
        // Grid frame changes apply only for launch type 6, not type 7, although both build the
        // splice list.
        if (6 == mLaunchType) {
            if (null != mPhotoElementListForSplice && !mPhotoElementListForSplice.isEmpty()) {
                for (CanvasEditPhotoElement editPhotoElement : mPhotoElementListForSplice) {
                    updateSpliceElementGridFrame(editPhotoElement, gridFrame);
                }
            }
        }
    }

    public void onImageBarCloseClick() {
        // 是否需要对已有裁剪状态进行保存
        if (mSelectedElement != null && 1 == mSelectedElement.getElementType()) {
            ((CanvasEditPhotoElement) mSelectedElement).confirmCropPhoto();
        }
        showBottomBar();
        mScrollLayoutAdapter.restoreScrollLayout();
        mEditTitleBar.setEnabled(true);
    }

    public void onImageCropClick() {
        if (mSelectedElement == null || mSelectedElement.getElementType() != 1) {
            return;
        }
        // Tapping crop again while it is selected does not restart the crop.
        if (mCropImageEb.isSelected()) {
            return;
        }

        unSelectAllPhotoEbView(mCropImageEb);
        hidePhotoFragmentContainer();

        mCropImageEb.setSelected(true);

        // 首先保存原来的裁剪状态，然后继续裁剪
        ((CanvasEditPhotoElement) mSelectedElement).confirmCropPhoto();
        ((CanvasEditPhotoElement) mSelectedElement).readyToCropPhoto(true);

        showPhotoTransformFragment();

        // 进入裁剪状态
        mStatus = 1;
        // 初始值
        float cropImageBarH = ScreenUtil.dp2px(197.0f);
        // The 197dp bar height grows in proportion on screens wider than 375dp. At density 2.75,
        // 375dp is about 1031px, so a 1080px screen scales 197dp (about 542px) by about 1.047, to
        // roughly 567px.
        float cropImageBarH_bigPadding = cropImageBarH;
        int screenWidthPx = ScreenUtil.getScreenWidthPx(this);
        if (screenWidthPx > ScreenUtil.dp2px(375.0f)) {
            cropImageBarH_bigPadding *= 1.0f * screenWidthPx / ScreenUtil.dp2px(375.0f);
        }
        mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow((int) cropImageBarH_bigPadding);
    }

    public void onImageFilterClick() {
        if (mFilterEb.isSelected()) {
            return;
        }

        unSelectAllPhotoEbView(mFilterEb);
        hidePhotoFragmentContainer();

        mFilterEb.setSelected(true);
        showFilterFragment();
        mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow();
    }

    public void onImageFrameClick() {
        if (mSelectedElement == null || mSelectedElement.getElementType() != 1) {
            return;
        }
        if (mFrameEb.isSelected()) {
            return;
        }

        unSelectAllPhotoEbView(mFrameEb);
        hidePhotoFragmentContainer();
        mFrameEb.setSelected(true);

        PhotoStyleFragment fragment = new PhotoStyleFragment();
        fragment.attachEditStageAndElement(mEditStage, (CanvasEditPhotoElement) mSelectedElement);
        showPhotoEditFragment(fragment);

        mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow();
        ((CanvasEditPhotoElement) mSelectedElement).cancelCropPhoto();
        mStatus = 0;
    }

    public void onImageMattingClick() {
        if (mSelectedElement == null || mSelectedElement.getElementType() != 1) {
            return;
        }
        // There is no isSelected guard here, so every tap cancels any crop and tries the matting
        // launch again.
        unSelectAllPhotoEbView(mMattingEb);
        hidePhotoFragmentContainer();
        mScrollLayoutAdapter.restoreScrollLayout();

        ((CanvasEditPhotoElement) mSelectedElement).cancelCropPhoto();
        mStatus = 0;

        // 进行抠图跳转
        Bitmap bitmap = ((CanvasEditPhotoElement) mSelectedElement).getPhotoBitmap();
        // If no bitmap is available, nothing is launched, but the crop has already been cancelled
        // and the bars reset.
        if (bitmap != null) {
            String extension = StringUtil.getExtensionName(((CanvasPhotoContent) mSelectedElement.getContentData()).imageURI);
            // The extension check is an exact match, so "PNG" counts as not png.
            PhotoMattingActivity.launchActivity(EditActivity.this, bitmap, TextUtils.equals(extension, "png"), 1, 101);
        }
    }

    public void onImageReplaceClick() {
        if (mSelectedElement == null || mSelectedElement.getElementType() != 1) {
            return;
        }
        if (mReplaceEb.isSelected()) {
            return;
        }

        unSelectAllPhotoEbView(mReplaceEb);
        hidePhotoFragmentContainer();

        String customData = mSelectedElement.getCustomData();
        // Sticky elements are replaced through the sticker bar instead of the photo picker, and
        // mReplaceEb stays unselected in that case.
        if (!TextUtils.isEmpty(customData) && EditElementCustomData.create(customData).isSticky()) {
            showStickyBar(0, mEditStage.getEditLayout(), true);
            return;
        }
        mReplaceEb.setSelected(true);

        mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow();
        // The picker opens 250ms later, after the layout scroll adaptation has been started.
        mEditStage.getEditLayout().postDelayed(() -> _lambda$onImageReplaceClick$9(), 250);
    }

    @Override
    public void onKeyboardHeightChanged(int height, int orientation) {
        // Positive heights are applied as a delta from the last non-positive height reported. For
        // example, a hide reporting -120 stores -120, so a later show of 800 passes 920 to
        // keyBoardShow.
        if (height > 0) {
            int deltaHeight = height - keyboardUnderHeight;
            mEditTextBar.keyBoardShow(deltaHeight);
        } else {
            keyboardUnderHeight = height;
            mEditTextBar.keyBoardHide();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean granted = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);

        // The design is saved only for request 10170, and only when PermissionUtil reports the
        // results as granted.
        if (10170 == requestCode && granted) {
            saveDesignToAlbum();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, any leftover loading dialog is dismissed and the title bar is enabled
        // again.
        ProgressUtils.dismissLoadingDialog();
        mEditTitleBar.setEnabled(true);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only launch type, root path and the delete-on-back flag are saved. mStatus and the
        // current selection are not kept across recreation.
        outState.putInt("EXTRA_LAUNCH_TYPE", mLaunchType);
        outState.putString("EXTRA_ROOT_PATH", mEditRootPath);
        outState.putBoolean("EXTRA_DEL_DATAS_WITH_BACK", mIsDeleteDatasWithBack);
    }

    @Override
    public void onSelectOnePhoto(String photoPath, final int clipWidth, final int clipHeight, boolean replaceSelected) {
        if (replaceSelected) {
            // The selected element is cast without a type check, so a replace needs a photo
            // element to be selected. With nothing selected, nothing happens.
            if (mSelectedElement != null) {
                final CanvasEditPhotoElement photoElement = (CanvasEditPhotoElement) mSelectedElement;
                // Any path starting with "http", https included, is loaded as a URI and skips the
                // matting check.
                if (photoPath.startsWith("http")) {
                    photoElement.setPhotoURI(photoPath, true);
                } else {
                    // 需要抠图的图片元素先进入抠图页
                    boolean matting = EditStageHelper.getMattingFlagFromCustomData(photoElement.getCustomData()) == 1;
                    if (matting) {
                        Bitmap bitmap = FunctionManager.getInstance().preprocessPhoto(photoPath);
                        if (bitmap != null) {
                            String extension = StringUtil.getExtensionName(photoPath);
                            PhotoMattingActivity.launchActivity(this, bitmap, TextUtils.equals(extension, "png"), 1, 101);
                        }
                    } else {
                        // 设置图片元素路径
                        EditStageHelper.setPhotoElementPath(photoElement, photoPath);
                        photoElement.setReplaceFlag(false);
                    }
                }
                // This runs in every replace branch, including the matting one where the element's
                // path has not been set yet.
                EditManager.getInstance().updateSplicePhotoPath(photoElement.getName(), photoPath);
            }
        } else {
            if (mEditStage != null && mEditStage.getEditLayout() != null) {
                EditStageHelper.addPhotoElement(mEditStage, mEditStage.getEditLayout(), clipWidth, clipHeight, photoPath, false);
            }
        }
    }

    @Override
    public void onSelectedGallery(String photoPath, int clipWidth, int clipHeight, boolean replaceSelected) {
        // Unlike onSelectOnePhoto, this path does no matting check, replace-flag reset or splice
        // path update.
        GalleryPopupWindow.dismissPopupWindow(false);
        if (replaceSelected) {
            if (mSelectedElement != null) {
                final CanvasEditPhotoElement photoElement = (CanvasEditPhotoElement) mSelectedElement;
                if (photoPath.startsWith("http")) {
                    photoElement.setPhotoURI(photoPath, true);
                } else {
                    // 设置图片元素路径
                    EditStageHelper.setPhotoElementPath(photoElement, photoPath);
                }
            }
        } else {
            if (mEditStage != null && mEditStage.getEditLayout() != null) {
                EditStageHelper.addPhotoElement(mEditStage, mEditStage.getEditLayout(), clipWidth, clipHeight, photoPath, false);
            }
        }
    }

    @Override
    public void onSelectedKeyBoard() {
        if (mSelectedElement instanceof CanvasEditTextElement) {
            mEditTextBar.setCanvasEditTextElement(mEditStage, mScrollLayoutAdapter, (CanvasEditTextElement) mSelectedElement);
        } else if (mSelectedElementGroup != null) {
            // A selected group is removed and a new text element is added in its place.
            mEditStage.removeElement(mSelectedElementGroup);
            EditStageHelper.addTextElement(mEditStage, mEditStage.getEditLayout());
        } else {
            EditStageHelper.addTextElement(mEditStage, mEditStage.getEditLayout());
            // 复制元素
            mEditTextBar.cloneTextContent();
        }
        // The text bar state is reset to 0 after whichever branch ran.
        mEditTextBar.setState(0);
    }

    @Override
    public void onSelectedPixabayGallery(@NonNull String photoPath, int clipWidth, int clipHeight, boolean replaceSelected) {
        PixabayGalleryPopupWindow.dismissPopupWindow(false);
        if (replaceSelected) {
            if (mSelectedElement != null) {
                final CanvasEditPhotoElement photoElement = (CanvasEditPhotoElement) mSelectedElement;
                if (photoPath.startsWith("http")) {
                    photoElement.setPhotoURI(photoPath, true);
                } else {
                    // 设置图片元素路径
                    EditStageHelper.setPhotoElementPath(photoElement, photoPath);
                }
            }
        } else {
            if (mEditStage != null && mEditStage.getEditLayout() != null) {
                EditStageHelper.addPhotoElement(mEditStage, mEditStage.getEditLayout(), clipWidth, clipHeight, photoPath, false);
            }
        }
    }
}
