package com.elrebex.base.activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.adapter.EditContentItemListAdapter;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.manager.EditEffectManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.WatermarkEditManager;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.ui.EditBarView;
import com.elrebex.base.ui.EditBottomBar;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.elrebex.base.ui.EditTitleBar;
import com.elrebex.base.ui.MarkToolView;
import com.elrebex.base.ui.TextEditView;
import com.elrebex.base.ui.VipWatermarkView;
import com.elrebex.base.ui.dialog.DesignSizeSelectionDialog;
import com.elrebex.base.ui.popupWindow.BGFrameStyleWindow;
import com.elrebex.base.ui.popupWindow.CropPopupWindow;
import com.elrebex.base.ui.popupWindow.EditCopyWindow;
import com.elrebex.base.ui.popupWindow.EditLayerPopupWindow;
import com.elrebex.base.ui.popupWindow.EditQuickInputWindow;
import com.elrebex.base.ui.popupWindow.GalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.PasteGuideWindow;
import com.elrebex.base.ui.popupWindow.PixabayGalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.SelectPhotoPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyEditPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.ui.popupWindow.WatermarkTemplateWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.EditStageHelper;
import com.elrebex.base.util.KeyboardHeightObserver;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Edit screen that hosts the canvas stage along with its title bar, bottom bar and popup windows.
 * It listens to all of them and keeps track of the current single, group or box selection.
 */
public class EditActivity extends BaseFragmentActivity implements View.OnClickListener,
        EditContentItemListAdapter.OnEditContentItemListener, CanvasEditListener,
        EditTitleBar.OnEditBtnClickListener, EditBottomBar.OnEditBottomBarListener,
        EditQuickInputWindow.OnTextTemplateSelectedListener, SelectPhotoPopupWindow.OnSelectPhotoListener,
        StickyPopupWindow.OnSelectedStickyListener, GalleryPopupWindow.OnSelectedGalleryListener,PixabayGalleryPopupWindow.OnSelectedGalleryListener,
        StickyEditPopupWindow.OnSelectedStickyListener, BGFrameStyleWindow.OnBGFrameListener,
        WatermarkTemplateWindow.OnWatermarkTemplateListener, EditSpliceTemplateWndView.OnSpliceTemplateWndViewListener,
        KeyboardHeightObserver {

    private CanvasEditStage mEditStage;
    private CanvasEditElement mSelectedElement;
    private CanvasEditElementGroup mSelectedElementGroup;
    /**
     * Filled only by box selection, and cleared whenever a single element or group is selected.
     */
    private List<CanvasEditElement> mBoxedElementList;
    private CanvasEditLayout mEditLayout;

    // 编辑工具条控件
    private EditTitleBar mEditTitleBar;
    private EditBottomBar mEditBottomBar;
    private TextView mSelectPageBtn;
    private DiscreteScrollView mEditMultiPageView;

    /**
     * 入口类型，0：为创建新的内容，6：拼图编辑
     */
    private int mLaunchType = 0;
    /**
     * A value of -1 means no page has been chosen yet.
     */
    private int mEditItemIndex = -1;
    private String mEditRootPath;

    //文本编辑相关控件
    private TextEditView mEditTextBar;
    private  MarkToolView mEditMarkBar;
    private int mStatus;

    //替换相关控件
    private EditBarView mReplaceEb;

    // 拼图相关
    private List<CanvasEditPhotoElement> mPhotoElementListForSplice;

    //编辑效果管理器
    private final EditEffectManager mEditEffectManager;

    // 自动编辑模式需要滑动屏幕适配的控件处理
    private final EditStageHelper.ScrollLayoutAdapter mScrollLayoutAdapter;

    @Override
    protected void onDestroy() {
        // The effect manager is released and the splice photo list held by the EditManager
        // singleton is cleared, so the next edit session starts without them.
        super.onDestroy();
        //释放编辑效果管理器
        mEditEffectManager.release();
        EditManager.getInstance().clearSplicePhotoList();
    }

    @Override
    public void onEditBackgroundClicked(CanvasBackground background) {
        //打开背景编辑窗口
        showBgBar();
    }

    @Override
    public void onEditBtnClick(View view, int btnType) {
        switch (btnType) {
            case 0: // 撤销
                if (null != mEditStage) {
                    mEditStage.undoEdit();
                }
                break;
            case 1: // 重做
                if (null != mEditStage) {
                    mEditStage.redoEdit();
                }
                break;
            case 2: // 删除
                if (null != mEditStage) {
                    if (null != mSelectedElementGroup) {
                        mEditStage.removeElement(mSelectedElementGroup);
                    } else if (null != mSelectedElement) {
                        mEditStage.removeElement(mSelectedElement);
                    } else if (mBoxedElementList != null && !mBoxedElementList.isEmpty()) {
                        mEditStage.removeElementList(mBoxedElementList);
                    }
                }
                // The bottom bar is restored even when there was nothing to delete.
                showBottomBar();
                break;
            case 4: // 复制
                if (null != mEditStage && null != view) {
                    final EditCopyWindow editCopyWindow = new EditCopyWindow(this, this);
                    // Integer division runs before the float dimension is subtracted, and the cast
                    // truncates. For example, a width of 101px and a dimension of 30.5px gives 50
                    // - 30.5 = 19.5, so the offset is 19.
                    int xOffset = (int) (view.getWidth() / 2 - getResources()
                            .getDimension(R.dimen.edit_copy_wnd_xoffset));
                    editCopyWindow.showAsDropDown(view, xOffset, 0);
                    editCopyWindow.setOnEditCopyListener(new EditCopyWindow.OnEditCopyListener() {
                        @Override
                        public void onCopyToCurrentPage() {
                            List<CanvasEditElement> copyElements = new ArrayList<>();
                            // The priority is the same as for delete and copy-to-other-page: group
                            // first, then the single element, then the box-selected list.
                            if (null != mSelectedElementGroup) {
                                // The stage makes the copies here, while copy-to-other-page passes
                                // the original elements to the cache.
                                copyElements.add(mEditStage.copyElement(mSelectedElementGroup));
                            } else if (null != mSelectedElement) {
                                copyElements.add(mEditStage.copyElement(mSelectedElement));
                            } else if (mBoxedElementList != null && !mBoxedElementList.isEmpty()) {
                                copyElements = mEditStage.copyElementList(mBoxedElementList);
                            }
                            // The null check is kept because the result of copyElementList
                            // replaces the local list.
                            if (copyElements != null && !copyElements.isEmpty()) {
                                for (CanvasEditElement copyElement : copyElements) {
                                    //复制后的元素的vip标识
                                    int vipFlag = EditStageHelper.getVipFlagFromCustomData(copyElement.getCustomData());
                                    // For a non-VIP user, copies of VIP elements get a watermark
                                    // overlay so that copying never removes the marking.
                                    if (!UserCache.getInstance().isVip() && vipFlag != 0) {
                                        VipWatermarkView watermarkView = new VipWatermarkView(EditActivity.this,
                                                R.drawable.bg_watermark2);
                                        copyElement.setCustomTopView(watermarkView);
                                    }
                                }
                            }
                            editCopyWindow.dismiss();
                        }

                        @Override
                        public void onCopyToOtherPage() {
                            // A non-VIP user is sent to the VIP page and nothing is copied.
                            if (!UserCache.getInstance().isVip()) {
                                StartUtil.startVipActivity(EditActivity.this, "vippage_copy_element_to_other");
                            } else {
                                List<CanvasEditElement> copyElements = new ArrayList<>();
                                if (null != mSelectedElementGroup) {
                                    copyElements.add(mSelectedElementGroup);
                                } else if (null != mSelectedElement) {
                                    copyElements.add(mSelectedElement);
                                } else if (mBoxedElementList != null && !mBoxedElementList.isEmpty()) {
                                    copyElements.addAll(mBoxedElementList);
                                }
                                // Nothing is cached and no loading dialog is shown when there is
                                // no selection.
                                if (!copyElements.isEmpty()) {
                                    ProgressUtils.showLoadingDialog(EditActivity.this, "复制中", 1);
                                    EditManager.getInstance().copyEditElementsToCachePath(copyElements, new DesignCallback.OnComplete1<Boolean>() {
                                        @Override
                                        public void onComplete(Boolean parms) {
                                            ProgressUtils.dismissLoadingDialog();
                                            // The paste guide appears only after a successful copy
                                            // and only once per user, because the preference is
                                            // cleared right after it is shown.
                                            if (parms && PreferenceUtil.getBooleanByUser("PREF_SHOW_ELEMENT_PASTE_GUIDE", true)
                                                    && getWindow() != null && getWindow().getDecorView() != null) {
                                                PasteGuideWindow guideWindow = new PasteGuideWindow(EditActivity.this);
                                                guideWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                                                PreferenceUtil.putBooleanByUser("PREF_SHOW_ELEMENT_PASTE_GUIDE", false);
                                            }
                                            // The result toast is shown whether or not the guide
                                            // appeared, and always after the loading dialog is
                                            // dismissed.
                                            ToastUtil.showShort(parms ? R.string.copy_succeed : R.string.copy_failed);
                                        }
                                    });
                                }
                            }
                            // The window is dismissed on both paths, including the VIP redirect.
                            editCopyWindow.dismiss();
                        }
                    });
                }
                break;
            case 5: // 图层
                EditLayerPopupWindow editLayerPopupWindow = new EditLayerPopupWindow(this, mEditStage);
                editLayerPopupWindow.setCanvasElement(null != mSelectedElementGroup ? mSelectedElementGroup :
                        mSelectedElement);
                int popWidth = getResources().getDimensionPixelOffset(R.dimen.edit_layer_popup_width);
                View layerView = mEditTitleBar.findViewById(R.id.editLayer);
                // The layer anchor is treated as 30dp wide, and the popup is shifted left by this
                // much so that both centers line up. For example, popWidth 300px and dp2px(30) =
                // 90px give 150 - 45 = 105px.
                int wOffset = popWidth / 2 - ScreenUtil.dp2px(30) / 2;
                editLayerPopupWindow.showAsDropDown(layerView, -wOffset, 0);
                break;
            case 6: // 裁剪
                if (null != mEditStage) {
                    CropPopupWindow appCropPopupWindow = new CropPopupWindow(this) ;
                    SelectPhotoPopupWindow selectWnd = SelectPhotoPopupWindow.getInstance();
                    if (null != selectWnd) {
                        final int selectedType = selectWnd.getSelectedType();
                        // Type 2 crops a network image and type 1 a local file. Any other type
                        // crops the current background image.
                        switch (selectedType) {
                            case 2: // 网络图片
                                appCropPopupWindow.setImageUrl(selectWnd.getSelectedUrl(), mEditStage.getStageWidth(), mEditStage.getStageHeight());
                                break;
                            case 1: // 本地图片
                                appCropPopupWindow.setImagePath(selectWnd.getSelectedPath(), mEditStage.getStageWidth(), mEditStage.getStageHeight());
                                break;
                            default:
                                // 裁减背景图
                                CanvasBackground background = mEditStage.getCanvasModel().data.background;
                                if (null == background) {
                                    // This returns from onEditBtnClick itself, so the crop window
                                    // is never shown and no listener is set.
                                    return;
                                }
                                String backgroundUri = background.texture.uri;
                                if (TextUtils.isEmpty(backgroundUri)) {
                                    return;
                                }
                                EditContent editContent = EditManager.getInstance().getActiveEditContent();
                                EditContentItem editContentItem = editContent.itemList.get(mEditItemIndex);
                                String aPath = PathUtil.getDesignConcretePath(mEditRootPath, UserCache.getInstance().getUserId(),
                                        editContent.worksId, editContentItem.designId);
                                // The background uri is appended directly to the design folder
                                // path. If no local file exists there, the image is loaded from
                                // the stage's URL prefix instead.
                                aPath = aPath + backgroundUri;
                                if (!(new File(aPath)).exists()) {
                                    String url1 = mEditStage.getImageUrlPrefix();
                                    aPath = UrlUtil.convertURIToPath(url1, backgroundUri);
                                    appCropPopupWindow.setImageUrl(aPath, mEditStage.getStageWidth(), mEditStage.getStageHeight());
                                } else {
                                    appCropPopupWindow.setImagePath(aPath, mEditStage.getStageWidth(), mEditStage.getStageHeight());
                                }
                                break;
                        }
                    }

                    appCropPopupWindow.show(mEditLayout);
                    // The listener is attached after show, and the result is handed to
                    // onCropImageComplete.
                    appCropPopupWindow.setOnCropImageCompleteListener((cropPath, rotate, left, top, scale) ->
                            onCropImageComplete(cropPath, rotate, left, top, scale)
                    );
                }
                break;
            case 8: // vip
                StartUtil.startVipActivity(this, "vippage_edit_title_bar");
                break;
            case 9: // 粘贴
                if(null != mEditStage) {
                    EditManager.getInstance().pasteEditElementsFromCachePath();
                }
                break;
            case 10: // 框选
                if (null != mEditStage) {
                    mEditStage.showBoxSelectView();
                }
                break;
            case 11: // 调整尺寸
                DesignSizeSelectionDialog.showDialog(getSupportFragmentManager(), 1);
                break;
            case 12: // 取消组合
                if (null != mEditStage && null != mSelectedElementGroup) {
                    // The custom data is read before the group is dissolved, so the group's VIP
                    // flag can still be applied to the members it leaves behind.
                    String customInfo = mSelectedElementGroup.getCustomData();
                    List<CanvasEditElement> elementList = mEditStage.cancelElementGroup(mSelectedElementGroup);
                    //获取复合元素的vip类型
                    int vipFlag = EditStageHelper.getVipFlagFromCustomData(customInfo);
                    //拆分元素依然是vip元素
                    if (!UserCache.getInstance().isVip() && vipFlag != 0 && null != elementList) {
                        for (CanvasEditElement element : elementList) {
                            // For non-VIP users, the split members keep flag 1 so that they still
                            // count as VIP content.
                            EditStageHelper.setElementVipFlag(element, 1);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEditContentItemClick(EditContentItem contentItem, int position) {
        //隐藏多页编辑界面, 显示正常界面
        if (mEditItemIndex != position) {
            setEditItemIndex(position);
        }
        // Returning from the multi-page view turns the edit controls back on and shows the canvas
        // again.
        mEditMultiPageView.setVisibility(View.GONE);
        mEditTitleBar.setEnabled(true);
        mEditBottomBar.setExpandViewEnable(true);
        mEditBottomBar.setMultiPageEnable(true);
        mSelectPageBtn.setEnabled(true);
        mEditLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEditElementBoxSelected(List<CanvasEditElement> selectedElementList) {
        // While mStatus is 1, box selection is ignored and the previous selection state stays as
        // it was.
        if (mStatus == 1) {
            return;
        }
        mScrollLayoutAdapter.restoreScrollLayout();
        // Box selection clears single and group selection, so delete and copy fall through to the
        // box-list branch.
        mBoxedElementList = selectedElementList;
        mSelectedElement = null;
        mSelectedElementGroup = null;
        if (mBoxedElementList != null && !mBoxedElementList.isEmpty()) {
            boolean isSpiceWithElement = false;
            if (mPhotoElementListForSplice != null && !mPhotoElementListForSplice.isEmpty()) {
                for (CanvasEditElement element : mBoxedElementList) {
                    if (mPhotoElementListForSplice.contains(element)) {
                        isSpiceWithElement = true;
                        break;
                    }
                }
            }
            // The box-selected title state is set only in launch types 6 or 7, and only when the
            // box contains a splice photo. An empty or null list leaves the title state untouched.
            if ((6 == mLaunchType ||
                    7 == mLaunchType) && isSpiceWithElement) {
                mEditTitleBar.setElementsBoxSelectedState(true);
            } else {
                mEditTitleBar.setElementsBoxSelectedState(false);
            }
        }
        // Both single and group selection are null at this point, so the scroll adapter sees only
        // the box selection.
        mScrollLayoutAdapter.setSelectedElement(mEditStage, mSelectedElement,
                mSelectedElementGroup, mEditStage.getEditLayout());
        showEditCommonCloseWindow();
    }

    @Override
    public void onEditElementDoubleClicked(int type, CanvasEditElement element) {
        if (1 == type) { // 照片元素
            // In splice mode, the photos that make up the splice ignore double clicks.
            if (6 == mLaunchType) {
                //在拼图编辑模式不响应功能
                if (null != mPhotoElementListForSplice && mPhotoElementListForSplice.contains(element)) {
                    return;
                }
            }
            CanvasEditPhotoElement photoElement = (CanvasEditPhotoElement) element;
            // Double clicks are ignored while the replace flag is set on the photo.
            if (photoElement.getReplaceFlag()) {
                return;
            }
            //判断是否是贴纸元素
            String customData = photoElement.getCustomData();
            if (!TextUtils.isEmpty(customData)) {
                EditElementCustomData editElementCustomData = EditElementCustomData.create(customData);
                // A photo whose custom data marks it as sticky opens the sticky bar instead, with
                // tag id 0 when no effect info is present.
                if (editElementCustomData.isSticky()) {
                    final EditElementCustomData.PhotoEffectInfo photoEffectInfo =
                            (EditElementCustomData.PhotoEffectInfo) editElementCustomData.getData();
                    showStickyBar(photoEffectInfo != null ? photoEffectInfo.getStickyTagId() : 0,
                            mEditStage.getEditLayout(), true);
                    return;
                }
            }
            //双击照片元素，弹出照片替换面板
            showPhotoEditBar();
            showSelectPhotoFragment();
            mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow();
            mReplaceEb.setSelected(true);
        } else if (3 == type) { // 文本元素
            // The text bar reacts only when its state is nonzero and it is visible. The cast
            // assumes the current selection is the double-clicked text element.
            if (mEditTextBar.getState() != 0) {
                if (mEditTextBar.getVisibility() == View.VISIBLE) {
                    showTextEditBar();
                    CanvasEditTextElement textElement =
                            (CanvasEditTextElement) mSelectedElement;
                    mEditTextBar.setCanvasEditTextElement(mEditStage,
                            mScrollLayoutAdapter, textElement);
                    mEditTextBar.initAndDownloadTypeface();
                }
            }
        } else if (2 == type) { // 贴纸元素
            String customData = element.getCustomData();
            // Stays 0 when the element has no custom data or no sticky info.
            long stickyTagId = 0;
            if (!TextUtils.isEmpty(customData)) {
                EditElementCustomData editElementCustomData = EditElementCustomData.create(customData);
                EditElementCustomData.StickyInfo stickyInfo =
                        (EditElementCustomData.StickyInfo) editElementCustomData.getData();
                if (stickyInfo != null) {
                    stickyTagId = stickyInfo.getStickyTagId();
                }
            }
            showStickyBar(stickyTagId, mEditStage.getEditLayout(), true);
        } else if (10 == type) { // 组合元素
            //双击组合元素，若组合成员不可单独选中，则显示水印编辑面板
            CanvasEditElementGroup selectedElementGroup = (CanvasEditElementGroup) element;
            if (null != selectedElementGroup) {
                CanvasGroupContent content = (CanvasGroupContent) selectedElementGroup.getContentData();
                // Only groups whose members cannot be selected one by one open the watermark
                // editor.
                if (!content.memberSelectivity) {
                    // Tab 1 is used when the watermark content can be edited, otherwise tab 2.
                    int tabIndex = WatermarkEditManager.getInstance().supportEditContent() ? 1 : 2;
                    showWatermarkEditBar(tabIndex);
                }
            }
        }
    }

    @Override
    public void onEditElementSelected(int type, CanvasEditElement element) {
        // A selected group goes through the group-member path with no member, so
        // handleSelectedElement receives type -1 together with the group.
        if (element instanceof CanvasEditElementGroup) {
            onEditGroupMemberSelected((CanvasEditElementGroup) element, 0, null);
        } else {
            handleSelectedElement(type, element, null);
        }
        // The mark bar is hidden on every selection, whatever its type.
        mEditMarkBar.setVisibility(View.GONE);
    }

    @Override
    public void onEditGroupMemberDoubleClicked(CanvasEditElementGroup elementGroup, int type, CanvasEditElement element) {
        if (null != element) {
            onEditElementDoubleClicked(type, element);
        }
    }

    @Override
    public void onEditGroupMemberSelected(CanvasEditElementGroup elementGroup, int type, CanvasEditElement element) {
        // Type -1 marks a group selected as a whole, with no member selected.
        handleSelectedElement(null != element ? type : -1, element, elementGroup);
    }

}
