package com.elrebex.base.activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.elrebex.base.adapter.EditContentItemListAdapter;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditSvgElement;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasRoundCorner;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.record.CanvasEditModifyRecord;
import com.elrebex.base.edit.record.CanvasEditRecord;
import com.elrebex.base.edit.record.CanvasEditRecordCombination;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.manager.AnalyticsManager;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditEffectManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.manager.WatermarkEditManager;
import com.elrebex.base.model.DesignSaveResult;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.EditBarView;
import com.elrebex.base.ui.EditBottomBar;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.elrebex.base.ui.EditTitleBar;
import com.elrebex.base.ui.TextEditView;
import com.elrebex.base.ui.VipWatermarkView;
import com.elrebex.base.ui.WatermarkEditBar;
import com.elrebex.base.ui.dialog.DesignSavePromptDialog;
import com.elrebex.base.ui.popupWindow.BGFrameStyleWindow;
import com.elrebex.base.ui.popupWindow.EditQuickInputWindow;
import com.elrebex.base.ui.popupWindow.GalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.PhotoSearchPopupWindow;
import com.elrebex.base.ui.popupWindow.PixabayGalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.SelectPhotoPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyEditPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.ui.popupWindow.WatermarkTemplateWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.EditStageHelper;
import com.elrebex.base.util.KeyboardHeightObserver;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ViewUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * 主编辑画面
 */
public class EditActivity extends BaseFragmentActivity implements View.OnClickListener,
        EditContentItemListAdapter.OnEditContentItemListener, CanvasEditListener, EditTitleBar.OnEditBtnClickListener,
        EditBottomBar.OnEditBottomBarListener, EditQuickInputWindow.OnTextTemplateSelectedListener, SelectPhotoPopupWindow.OnSelectPhotoListener,
        StickyPopupWindow.OnSelectedStickyListener, GalleryPopupWindow.OnSelectedGalleryListener, PixabayGalleryPopupWindow.OnSelectedGalleryListener,
        StickyEditPopupWindow.OnSelectedStickyListener, BGFrameStyleWindow.OnBGFrameListener, WatermarkTemplateWindow.OnWatermarkTemplateListener, EditSpliceTemplateWndView.OnSpliceTemplateWndViewListener, KeyboardHeightObserver {

    private EditTitleBar mEditTitleBar;
    private CanvasEditLayout mEditLayout;
    private EditBottomBar mEditBottomBar;
    private View mEditBgBar;
    private View mEditImageBar; // 图片编辑bar
    private TextEditView mEditTextBar;  //文本编辑bar
    private EditBarView mTransparencyEb;        //透明度编辑bar
    private EditBarView mCropImageEb;           //裁剪图片编辑bar
    private WatermarkEditBar mEditWatermarkBar;    //水印编辑bar
    private EditSpliceTemplateWndView mEditSpliceTemplateWndView;      //拼图模板选择view
    private CanvasEditStage mEditStage;
    private EditQuickInputWindow mQuickInputWindow;     //文字快捷输入view
    private int mLaunchType = 0;       //启动类型

    private CanvasEditElement mSelectedElement;    //当前选择的元素
    private CanvasEditElementGroup mSelectedElementGroup;   //当前选择的组合元素
    private List<CanvasEditElement> mBoxedElementList;      //选中的元素列表
    private List<CanvasEditPhotoElement> mPhotoElementListForSplice;        //拼图的图片元素列表

    private Fragment mVisibleFragment;
    private int mStatus;
    private CanvasBackground mTempCanvasBackground;
    private final EditEffectManager mEditEffectManager;
    private final EditStageHelper.ScrollLayoutAdapter mScrollLayoutAdapter;

    private void handleSaveSucceed(DesignSaveResult result) {
        EditContent editContent = EditManager.getInstance().getActiveEditContent();
        if (!result.isUpdate) {
            // 首次保存作品，统计使用模板量
            long templateId = result.templateId;
            // A templateId of 0 is not reported. Only a first save (not an update) is counted.
            if (templateId != 0) {
                AnalyticsManager.usedTemplateReport(templateId);
            }
        }

        if (VipPromotionManager.getInstance().canShowWindow()) {
            VipPromotionManager.getInstance().setVipDiscountFlag(true);
        }
        // A prompt is needed only when VIP is enabled in config, and the user is neither a VIP nor
        // a buyer of this template.
        boolean needVip = !(UserCache.getInstance().isVip() || editContent.isBuyTemplate) && AppConfigManager.getInstance().enableVip();
        if (needVip) {
            // 非会员且未购买模板时弹出保存提示
            boolean needShareVip = editContent.isVipTemplate;
            DesignSavePromptDialog.showDialog(getSupportFragmentManager(), editContent.templateId, editContent.name, needShareVip);
        } else {
            // 通知作品已保存
            Intent intent = new Intent();
            intent.putExtra("EXTRA_WORKS_ID", editContent.worksId);

            // Event 3 carries the saved works id to registered receivers.
            BroadcastReceiverManager.getInstance().sendEvent(intent, 3);
        }
    }

    private void handleSelectedElement(int editType, CanvasEditElement selectedElement, CanvasEditElementGroup elementGroup) {
        // 裁剪图片的状态下，不允许选中元素
        if (mStatus == 1) {
            return;
        }

        mSelectedElement = selectedElement;
        mSelectedElementGroup = elementGroup;

        // 移除要框选的元素列表
        mBoxedElementList = null;

        //处理特效
        mEditEffectManager.addDefaultEffect(selectedElement);

        // 滑动适配和记录选中的元素
        mScrollLayoutAdapter.setSelectedElement(mEditStage, selectedElement, mSelectedElementGroup,  mEditStage.getEditLayout());

        // 该图片是否包含在拼图模板选择列表中
        boolean contain = false;
        if (mPhotoElementListForSplice != null) {
            contain = mPhotoElementListForSplice.contains(selectedElement);
        }

        switch (editType) {
            case 0:
                showBottomBar();
                mEditTitleBar.setElementSelectedState(4, false, 6 == mLaunchType || 7 == mLaunchType, 6 == mLaunchType || 7 == mLaunchType);
                mSelectedElement = selectedElement;
                break;
            case 1:

                if (contain) {

                    if (6 == mLaunchType) {
                        showPhotoSelectPopupWindow(2, true, false, false, null);
                    } else {

                        // The cast holds because contain is only true for a member of the splice
                        // list, which holds photo elements.
                        CanvasEditPhotoElement canvasEditPhotoElement = (CanvasEditPhotoElement) selectedElement;
                        if (canvasEditPhotoElement.getReplaceFlag()) {
                            // The layout is scrolled to leave room for the picker. The dismiss
                            // callback restores it.
                            mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow(ScreenUtil.dp2px(305));
                            // 弹出替换选择图
                            showPhotoSelectPopupWindow(2, true, false, false, () -> _lambda$handleSelectedElement$11());
                        } else {
                            showPhotoEditBar();
                        }
                    }
                } else {
                    showPhotoEditBar();
                }
                break;

            case 2:
                showStickyEditBar();
                break;

            case 3:
                showTextEditBar();
                // Editor type 3 is cast to a text element, so callers must pass a text element
                // with it.
                mEditTextBar.setCanvasEditTextElement(mEditStage, mScrollLayoutAdapter, (CanvasEditTextElement) selectedElement);
                break;
            case 4:
                showBottomBar();
                mEditTitleBar.setElementSelectedState(4, false, 6 == mLaunchType || 7 == mLaunchType, 6 == mLaunchType || 7 == mLaunchType);
                mSelectedElement = selectedElement;
                break;
            default:
                break;
        }
        // 是否选中组合
        boolean selectedInGroup = elementGroup != null;

        // This runs for every editType, after the per-type call in cases 0 and 4, and it also
        // reports whether the selection lies inside a group.
        mEditTitleBar.setElementSelectedState(editType, selectedInGroup, 6 == mLaunchType || 7 == mLaunchType, 6 == mLaunchType || 7 == mLaunchType);
        if (selectedInGroup) {
            CanvasGroupContent groupContent = (CanvasGroupContent) elementGroup.getContentData();
            //是否可选中组合内图片或元素
            if (groupContent.memberSelectivity) {
                // A null element with a member-selectable group means the group itself was picked,
                // so the transparency window replaces the photo picker.
                if (selectedElement == null) {
                    showTransparencyPopupWindow(mSelectedElementGroup);
                    dismissPhotoSelectPopupWindow();
                }
            } else {
                // A group whose members can't be selected is treated as a watermark and gets the
                // watermark bar.
                WatermarkEditManager.getInstance().setCurrentWatermarkElement(elementGroup);
                if (mEditWatermarkBar != null) {
                    mEditWatermarkBar.resetEditView();
                }
                showWatermarkEditBar(0);
            }
        }

        // The transparency and crop bars are hidden only for splice photos in launch type 6. Every
        // other selection shows them again.
        if (contain && 6 == mLaunchType) {
            mTransparencyEb.setVisibility(View.GONE);
            mCropImageEb.setVisibility(View.GONE);
        } else {
            mTransparencyEb.setVisibility(View.VISIBLE);
            mCropImageEb.setVisibility(View.VISIBLE);
        }
    }

    private void handleWatermarkTemplate() {
        WatermarkTemplateWindow watermarkTemplateWindow = new WatermarkTemplateWindow(this, this);
        watermarkTemplateWindow.setOnWatermarkTemplateListener(this);
        // Posting defers showing until the edit layout's queued work runs, with the layout as the
        // anchor.
        mEditStage.getEditLayout().post(() -> _lambda$handleWatermarkTemplate$33(watermarkTemplateWindow));
    }

    private void hideBgBar() {
        ViewUtils.hideView(mEditBgBar);
        // Each link in the chain can be null before the stage layout exists.
        if (mEditStage != null && mEditStage.getEditLayout() != null && mEditStage.getEditLayout().getViewContainer() != null) {
            mEditStage.getEditLayout().getViewContainer().setFullFrameVisible(false);
        }
    }

    private void hideImageBar() {
        ViewUtils.hideView(mEditImageBar);
        if (mVisibleFragment != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Detaching keeps the fragment instance in the manager. A commit that throws, for
                // example after state is saved, is only logged.
                transaction.detach(mVisibleFragment);
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void _lambda$OnClickSearchPhotoBtn$7(SelectPhotoPopupWindow popupWindow, PhotoSearchPopupWindow photoSearchPopupWindow, String photoPath, int photoWidth, int photoHeight) {
        onSelectOnePhoto(photoPath, photoWidth, photoHeight, popupWindow.isReplace);
        popupWindow.dismiss();
        photoSearchPopupWindow.dismiss();
    }

    private void _lambda$handleBGFrameStyle$31(BGFrameStyleWindow frameStyleWindow, CanvasBackground canvasBackground) {
        mEditTitleBar.setEnabled(true);
        // 取消调整边框弹窗
        frameStyleWindow.dismissFrameAdjustWindow();

        // 恢复SVG创作区布局
        resumeEditStageLayout();
        mEditStage.getEditLayout().setEnabled(true);

        // 记录背景边框变换
        mEditStage.appendBackgroundRecord(0, canvasBackground, mEditStage.getCanvasModel().data.background.clone());
    }

    private void _lambda$handleBGFrameStyle$32(BGFrameStyleWindow frameStyleWindow, CanvasBackground canvasBackground) {
        frameStyleWindow.showAtLocation(mEditStage.getEditLayout(), Gravity.BOTTOM, 0, 0);
        mEditTitleBar.setEnabled(false);

        // 适配窗口高度
        int windowHeight = frameStyleWindow.getNormalWindowHeight();
        adapteEditStageLayout(windowHeight);

        mEditStage.getEditLayout().setEnabled(false);
        // The title bar and edit layout disabled above are re-enabled only by this dismiss
        // listener, so both steps must stay paired.
        frameStyleWindow.setOnDismissListener(() -> _lambda$handleBGFrameStyle$31(frameStyleWindow, canvasBackground));
    }

    private void _lambda$handleSelectedElement$11() {
        mScrollLayoutAdapter.restoreScrollLayout();
        showPhotoEditBar();
    }

    private void _lambda$handleWatermarkTemplate$33(WatermarkTemplateWindow watermarkTemplateWindow) {
        watermarkTemplateWindow.showAtLocation(mEditStage.getEditLayout(), Gravity.BOTTOM, 0, 0);
    }

    private void _lambda$onCreate$0() {
        handleBackConfirmLogic();
    }

    private void _lambda$onCreate$1(View view) {
        // 未登录时先登录，再保存设计
        if (!UserCache.getInstance().isUserLogin()) {
            // The flag tells the login flow that saving the design is pending, so it can continue
            // after login.
            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_SAVE_DESIGN);
            StartUtil.startLoginActivity(this);
        } else {
            saveDesign();
        }
    }

    private void _lambda$onCreate$2() {
        mEditLayout.setSelectedEditView(null);
        showBottomBar();
    }

    private void _lambda$onEditBtnClick$4(String photoUri, float rotate, float left, float top, double scale) {
        SelectPhotoPopupWindow.dismissWindow();
        CanvasTransform transform = new CanvasTransform();
        transform.left = left;
        transform.top = top;
        // One scale value is applied to both axes, narrowed from double to float.
        transform.scaleY = transform.scaleX = (float) scale;
        transform.rotate = rotate;
        mEditStage.setBackground("centerCrop", photoUri, "", transform, true);
    }

    private void _lambda$onEditLayoutInitCompleted$3() {
        // The right-hand size check is evaluated only for launch type 6, so the splice list must
        // be non-null in that mode. The grid type needs at least 2 photos.
        showSpliceTemplateWndView(6 == mLaunchType && mPhotoElementListForSplice.size() > 1
                ? EditSpliceTemplateWndView.TYPE_GRID_SPLICE : EditSpliceTemplateWndView.TYPE_POSTER_SPLICE);
    }

    private void _lambda$onImageReplaceClick$9() {
        showSelectPhotoFragment();
    }

    private static void _lambda$onSelectedSticky$8(CanvasEditSvgElement element, List list) {
        // 单色贴纸的默认灰色替换为深灰色
        if (element.getColorList().size() == 1
                && (Integer) element.getColorList().get(0) == ConvertUtil.convertColorToInt("#999999")) {
            element.replaceColor(0, ConvertUtil.convertColorToInt("#333333"), false);
        }
    }

    private static void _lambda$onTextTemplateSelected$6(CanvasEditElement element, String name) {
        EditStageHelper.selectGroupMemberByName((CanvasEditElementGroup) element, name);
    }

    private void _lambda$setEditItemIndex$10() {
        if (mEditStage != null && mEditStage.getEditElemList() != null && !mEditStage.getEditElemList().isEmpty()) {
            for (CanvasEditElement element : mEditStage.getEditElemList()) {
                // 会员元素加上水印
                if (EditStageHelper.getVipFlagFromCustomData(element.getCustomData()) != 0) {
                    // Repeat-mode groups (type 10) get their own watermark drawable. The continue
                    // keeps them from being overwritten below. Elements whose VIP flag is 0 are
                    // left untouched.
                    if (10 == element.getElementType()
                            && TextUtils.equals("repeat", ((CanvasGroupContent) element.getContentData()).mode)) {
                        element.setCustomTopView(new VipWatermarkView(this, com.elrebex.base.R.drawable.bg_watermark));
                        continue;
                    }
                    element.setCustomTopView(new VipWatermarkView(this, com.elrebex.base.R.drawable.bg_watermark2));
                }
            }
        }
    }

    private void _lambda$showBackgroundSelector$24(boolean isRecord, int type, String url, String path, int selectedColor, String uri) {
        // Colour 100 without the record flag opens the colour picker instead of applying a
        // background.
        if (100 == selectedColor && !isRecord) {
            // 选择颜色
            showBackgroundColorPicker();
        } else {
            // 设置背景
            setBackground(type, url, path, selectedColor, uri, isRecord);

            // 切换标题栏按钮
            if (type != 1 && type != 2) {
                // Types 1 and 2 switch the title bar to the photo state. Any other type uses the
                // colour state.
                mEditTitleBar.setActionState(EditTitleBar.ActionState.SELECT_BG_COLOR);
            } else {
                mEditTitleBar.setActionState(EditTitleBar.ActionState.SELECT_BG_PHOTO);
            }
        }
    }

    private void _lambda$showBackgroundSelector$25() {
        // 启用底部的背景
        mEditBottomBar.setFunctionViewEnable(1, true);
        mEditTitleBar.setElementSelectedState(0, false, 6 == mLaunchType, 6 == mLaunchType || 7 == mLaunchType);

        //恢复SVG创作区大小
        resumeEditStageLayout();
        mEditStage.getEditLayout().setEnabled(true);

        //恢复标题栏按钮
        mEditTitleBar.setLeftEnable(true);
        mEditTitleBar.setTvRightEnable(true);
        mEditTitleBar.setEnabled(true);
    }

    private void _lambda$showBackgroundSelector$26() {
        //恢复之前的背景
        if (mTempCanvasBackground == null) {
            mEditStage.setBackground("repeat", "", "#ffffff", false);
        } else {
            mEditStage.setBackground(mTempCanvasBackground.texture.mode,
                    mTempCanvasBackground.texture.uri,
                    mTempCanvasBackground.colour.colors.get(0),
                    mTempCanvasBackground.transform,
                    mTempCanvasBackground.maskURI,
                    mTempCanvasBackground.frame,
                    mTempCanvasBackground.stroke,
                    mTempCanvasBackground.shadow,
                    mTempCanvasBackground.effectLayers, false);
        }
    }

    private void _lambda$showCropBottomBar$34() {
        mEditTitleBar.setEnabled(true);
        mScrollLayoutAdapter.restoreScrollLayout();
        // Returning to status 0 leaves the crop state, so element selection works again.
        mStatus = 0;
    }
    private void _lambda$showEditCommonCloseWindow$30() {
        showBottomBar();
    }
    private void _lambda$showGalleryBar$19() {
        showBottomBar();
    }
    private void _lambda$showGalleryBar$20() {
        showBottomBar();
    }
    private void _lambda$showPhotoSelectPopupWindow$29(Runnable onDismiss) {
        mEditTitleBar.setEnabled(true);

        if (6 == mLaunchType) {
            mEditLayout.setSelectedEditView(null);
            // In launch type 6 the stage layout is restored only while the grid content is hidden.
            if (mEditSpliceTemplateWndView.getGridContentVisibility() == false) {
                resumeEditStageLayout();
            }
        }

        // onDismiss may be null. It runs last, after the title bar is enabled again.
        if (onDismiss != null) {
            onDismiss.run();
        }
    }
    private void _lambda$showPixabayGalleryBar$21() {
        showBottomBar();
    }
    private void _lambda$showPixabayGalleryBar$22() {
        showBottomBar();
    }
    private void _lambda$showSelectPhotoFragment$35() {
        // The crop is confirmed only when leaving the crop state, and that requires the selected
        // element to be a photo. mStatus is reset either way.
        if (mStatus == 1) {
            mEditTitleBar.setEnabled(true);
            mScrollLayoutAdapter.restoreScrollLayout();

            CanvasEditPhotoElement canvasEditPhotoElement = (CanvasEditPhotoElement) mSelectedElement;
            canvasEditPhotoElement.confirmCropPhoto();
        }
        mStatus = 0;
    }
    private void _lambda$showStickyBar$12() {
        showBottomBar();
    }
    private void _lambda$showStickyBar$13() {
        showBottomBar();
    }
    private static void _lambda$showStickyEditBar$14(StickyEditPopupWindow popupWindow, List colorList) {
        popupWindow.setColorList(colorList);
    }
    private static void _lambda$showStickyEditBar$15(StickyEditPopupWindow popupWindow, List colorList) {
        popupWindow.setColorList(colorList);
    }
    private static void _lambda$showStickyEditBar$16(CanvasEditSvgElement element, StickyEditPopupWindow popupWindow) {
        // Colours load asynchronously, and the popup is filled in from the callback.
        element.getColorListAsync(colorList -> _lambda$showStickyEditBar$15(popupWindow, colorList));
    }
    private void _lambda$showStickyEditBar$17(View v) {
        StickyEditPopupWindow.dismissPopupWindow();

        showBottomBar();
    }
    private void _lambda$showStickyEditBar$18(CanvasSvgContent canvasSvgContent,
                                    CanvasStroke tempCanvasStroke,
                                    CanvasEditSvgElement element,
                                    CanvasRoundCorner tempCanvasRoundCorner) {
        // A missing corner or stroke is compared as a fresh default instance, and a present one is
        // cloned, so the recorded old value doesn't change with later edits.
        CanvasRoundCorner oldRoundCorner = canvasSvgContent.imageRoundCorner != null ? canvasSvgContent.imageRoundCorner.clone() : new CanvasRoundCorner();
        CanvasStroke oldCanvasStroke = canvasSvgContent.imageStroke != null ? canvasSvgContent.imageStroke.clone() : new CanvasStroke();
        List<CanvasEditRecord> recordList = new ArrayList<>();
        // 描边有修改时记录
        if (!tempCanvasStroke.equals(oldCanvasStroke)) {
            CanvasEditRecord record = new CanvasEditModifyRecord(this, element, 12289, tempCanvasStroke, oldCanvasStroke);
            recordList.add(record);
        }

        // 圆角有修改时记录
        if (!tempCanvasRoundCorner.equals(oldRoundCorner)) {
            CanvasEditRecord record = new CanvasEditModifyRecord(this, element, 12290, tempCanvasRoundCorner, oldRoundCorner);
            recordList.add(record);
        }
        // Stroke and corner changes go into one combined record, so a single undo reverts both.
        // Nothing is appended when neither changed.
        if (!recordList.isEmpty()) {
            mEditStage.appendEditRecord(new CanvasEditRecordCombination(this, recordList));
        }
    }
    private void _lambda$showTemplatePopupWindow$23() {
        mEditTitleBar.setEnabled(true);
    }
    private void _lambda$showWordTemplateWindow$27() {
        // 文本编辑栏未显示时才恢复标题栏
        if (mEditTextBar.getVisibility() == View.GONE) {
            mEditTitleBar.setEnabled(true);
        }
    }
    private void _lambda$showWordTemplateWindow$28(String type) {
        mQuickInputWindow.show(mEditStage.getEditLayout());
        mEditTitleBar.setEnabled(false);

        if (!TextUtils.isEmpty(type)) {
            mQuickInputWindow.selectTab(type);
        }
        // This listener is the only place that can re-enable the title bar disabled above.
        mQuickInputWindow.setOnDismissListener(() -> _lambda$showWordTemplateWindow$27());
    }
}
