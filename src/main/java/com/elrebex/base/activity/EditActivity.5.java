package com.elrebex.base.activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.adapter.EditContentItemListAdapter;
import com.elrebex.base.db.RecentlyUsedStickyModel;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditSvgElement;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasRoundCorner;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.fragment.EditSelectPhotoFragment;
import com.elrebex.base.fragment.EditTransparencyFragment;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.FunctionManager;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateDetectInfo;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.ui.EditBottomBar;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.elrebex.base.ui.EditTitleBar;
import com.elrebex.base.ui.TextEditView;
import com.elrebex.base.ui.TransparencyPopupWindow;
import com.elrebex.base.ui.WatermarkEditBar;
import com.elrebex.base.ui.dialog.BaseTipDialog;
import com.elrebex.base.ui.popupWindow.BGFrameStyleWindow;
import com.elrebex.base.ui.popupWindow.EditQuickInputWindow;
import com.elrebex.base.ui.popupWindow.EditRecommendTemplateWindow;
import com.elrebex.base.ui.popupWindow.GalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.PixabayGalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.SelectPhotoPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyEditPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.ui.popupWindow.WatermarkTemplateWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.EditStageHelper;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.KeyboardHeightObserver;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StringUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.ViewUtils;
import java.util.List;
import org.litepal.LitePal;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EditActivity extends BaseFragmentActivity implements View.OnClickListener,
        EditContentItemListAdapter.OnEditContentItemListener, CanvasEditListener, EditTitleBar.OnEditBtnClickListener, EditBottomBar.OnEditBottomBarListener,
        EditQuickInputWindow.OnTextTemplateSelectedListener, SelectPhotoPopupWindow.OnSelectPhotoListener, StickyPopupWindow.OnSelectedStickyListener,
        GalleryPopupWindow.OnSelectedGalleryListener, PixabayGalleryPopupWindow.OnSelectedGalleryListener, StickyEditPopupWindow.OnSelectedStickyListener,
        BGFrameStyleWindow.OnBGFrameListener, WatermarkTemplateWindow.OnWatermarkTemplateListener, EditSpliceTemplateWndView.OnSpliceTemplateWndViewListener,
        KeyboardHeightObserver {
    private final EditStageHelper.ScrollLayoutAdapter mScrollLayoutAdapter;

    private FrameLayout mFrameContainer;

    /**
     * Index into the active edit content's item list. It is -1 until an item is set.
     */
    private int mEditItemIndex = -1;

    private CanvasEditStage mEditStage;
     private CanvasEditLayout mEditLayout;
    private TextEditView mEditTextBar;
    private WatermarkEditBar mEditWatermarkBar;
    private EditTitleBar mEditTitleBar;
    private EditSpliceTemplateWndView mEditSpliceTemplateWndView;
    private ImageView mEditSnapshotImgView;
    /*当前编辑的元素*/
    private CanvasEditElement mSelectedElement;
    /*当前编辑的元素组*/
    private CanvasEditElementGroup mSelectedElementGroup;
    private EditTransparencyFragment mTransparencyFragment;
    private EditQuickInputWindow mQuickInputWindow;// 快速输入弹窗

    private String mEditRootPath;

    private EditSelectPhotoFragment mSelectPhotoFragment;

    private TransparencyPopupWindow mEditTransparencyBar;
    // 拼接编辑时的图片信息（元素列表）
    private List<CanvasEditPhotoElement> mPhotoElementListForSplice;
    private int mStatus;

    /**
     * 显示图片编辑的fragment
     */
    private void showSelectPhotoFragment() {
        // 权限检测
        if (PermissionUtil.lackMediaReadPermission()) {
            // 没有权限则申请权限
            PermissionUtil.requestMediaReadPermission(EditActivity.this, 10100);
            // The fragment is not opened in this call. After the permission request it returns
            // without retrying.
            return;
        }

        mSelectPhotoFragment = new EditSelectPhotoFragment();
        showPhotoEditFragment(mSelectPhotoFragment);

        // The element is set even when it is null or not a photo. The photo-only setup below is
        // skipped in that case.
        mSelectPhotoFragment.setElement(mSelectedElement);
        if (mSelectedElement != null && (mSelectedElement instanceof CanvasEditPhotoElement)) {
            mStatus = 1;

            // 获取图层的抠图标记
            int mattingFlag = EditStageHelper.getMattingFlagFromCustomData(mSelectedElement.getCustomData());
            // The photo is readied for cropping only for flag 0. Other flags leave the element as
            // it is.
            if (mattingFlag == 0) {
                ((CanvasEditPhotoElement) mSelectedElement).readyToCropPhoto(false);
            }
            // The title bar is disabled while a photo replacement is open.
            mEditTitleBar.setEnabled(false);
            // 设置图片替换回调
            mSelectPhotoFragment.setOnReplacePhotoCallback(new EditSelectPhotoFragment.OnReplacePhotoCallback() {
                @Override
                public void onReplacePhoto(String path) {
                    // This reads mSelectedElement when the callback fires, not when the fragment
                    // opened, so it acts on whatever is selected at that moment.
                    CanvasEditPhotoElement canvasEditPhotoElement = ((CanvasEditPhotoElement) mSelectedElement);
                    // mattingFlag was read when the fragment opened. Flag 1 sends the new photo to
                    // the matting screen instead of setting it on the element directly.
                    if (1 == mattingFlag) {// 跳转至抠图操作
                        Bitmap bitmap = FunctionManager.getInstance().preprocessPhoto(path);
                        if (null != bitmap) {
                            boolean isPNG = TextUtils.equals(StringUtil.getExtensionName(path), "png");
                            // If preprocessing returns null, nothing is launched. The splice path
                            // below is still updated in both branches.
                            PhotoMattingActivity.launchActivity(EditActivity.this, bitmap, isPNG, 1, 101);
                        }
                    } else {
                        EditStageHelper.setPhotoElementPath(canvasEditPhotoElement, path);
                        canvasEditPhotoElement.setReplaceFlag(false);// 图片更换完成, 移除可编辑状态
                    }

                    // 更新拼接图片的路径
                    EditManager.getInstance().updateSplicePhotoPath(canvasEditPhotoElement.getName(), path);
                }
            });

            mSelectPhotoFragment.setOnCloseListener(() -> EditActivity.this._lambda$showSelectPhotoFragment$35());

            DesignTemplateDetectInfo detectInfo = getCurrentDetectInfo();
            // 业务化导入检测并提示
            if (UserCache.getInstance().isUserLogin() && EditManager.getInstance().checkEditElementReplaceability(mSelectedElement, detectInfo)) {
                checkAndShowBusinessialImportWindow();
            }
        }
    }

    /**
     * 拼接式样弹出窗
     */
    private void showSpliceTemplateWndView(int type) {
        // A splice window needs at least one photo element, so an empty or null list returns.
        if (mEditStage == null || mEditLayout == null || mPhotoElementListForSplice == null || mPhotoElementListForSplice.isEmpty()) {
            return;
        }

        // Any type outside the three known splice types is ignored.
        if (type != EditSpliceTemplateWndView.TYPE_NONE_SPLICE && type != EditSpliceTemplateWndView.TYPE_GRID_SPLICE && type != EditSpliceTemplateWndView.TYPE_POSTER_SPLICE) {
            return;
        }

        mEditSpliceTemplateWndView.setVisibility(View.VISIBLE);
        mEditSpliceTemplateWndView.setSpliceType(type);
        mEditSpliceTemplateWndView.setSpliceImageCount(mPhotoElementListForSplice.size());
        mEditSpliceTemplateWndView.setOnSpliceTemplateWndViewListener(EditActivity.this);

        // The none type shows the window without resizing the stage. Grid and poster shrink the
        // stage by the window's normal height.
        if (type != EditSpliceTemplateWndView.TYPE_NONE_SPLICE) {
            adapteEditStageLayout(mEditSpliceTemplateWndView.getNormalHeight());
        }
    }


    private void showStickyBar(long templateId, View target, boolean isReplace) {
        StickyEditPopupWindow.dismissPopupWindow();
        dismissEditCommonCloseWindow();

        ViewUtils.hideView(mFrameContainer);
        hideBgBar();
        hideImageBar();
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        ViewUtils.hideView(mEditTransparencyBar);
        //从数据库LitePal读取最近贴纸列表，并且降序排列
        List<RecentlyUsedStickyModel> recentlyStickyList = LitePal.order("time desc").find(RecentlyUsedStickyModel.class);
        StickyPopupWindow stickyPopupWindow;
        // Recent mode (0) is used only when the recent list is non-empty and no category is given
        // (templateId 0). Otherwise the category mode (1) opens with templateId.
        if (recentlyStickyList != null && recentlyStickyList.size() != 0 && templateId == 0L) {//最近使用的列表不为空，且未指定分类
            stickyPopupWindow = StickyPopupWindow.showPopupWindow(target, mEditTitleBar, 0);
        } else {
            stickyPopupWindow = StickyPopupWindow.showPopupWindow(templateId, target, mEditTitleBar, 1);
        }
        stickyPopupWindow.setOnSelectedStickyListener(this);
        stickyPopupWindow.isReplace(isReplace);
        stickyPopupWindow.setOnDismissListener(() -> EditActivity.this._lambda$showStickyBar$12());

        stickyPopupWindow.setOnCloseClickListener(() -> EditActivity.this._lambda$showStickyBar$13());

        stickyPopupWindow.setOnStickySelectListener(this);
    }

    private void showStickyEditBar() {
        dismissEditCommonCloseWindow();
        // 关闭选择照片的弹窗
        dismissPhotoSelectPopupWindow();
        // 关闭拼接弹窗
        dismissSpliceTemplateWndView();

        ViewUtils.hideView(mFrameContainer);
        hideBgBar();
        hideImageBar();
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditWatermarkBar);
        ViewUtils.hideView(mEditTransparencyBar);

        // This assumes the selected element is an svg element. When nothing is selected it returns
        // before any popup opens.
        CanvasEditSvgElement svgElement = (CanvasEditSvgElement) mSelectedElement;
        if (svgElement == null) {
            return;
        }

        //保存原始的数据
        CanvasSvgContent svgContent = (CanvasSvgContent) svgElement.getContentData();
        //克隆边框线对象数据
        CanvasStroke stroke = svgContent.imageStroke != null ? svgContent.imageStroke.clone() : new CanvasStroke();
        //克隆圆角对象数据
        CanvasRoundCorner roundCorner = svgContent.imageRoundCorner != null ? svgContent.imageRoundCorner.clone() : new CanvasRoundCorner();

        //贴纸调色弹窗
        StickyEditPopupWindow stickyEditPopupWindow =
                StickyEditPopupWindow.showPopupWindow(EditActivity.this, mEditStage, svgElement, mScrollLayoutAdapter, mEditTitleBar);
        svgElement.getColorListAsync(colorList -> _lambda$showStickyEditBar$14(stickyEditPopupWindow, colorList));
        // The second step runs 30 ms after the popup is shown, through the title bar's message
        // queue.
        mEditTitleBar.postDelayed(() -> _lambda$showStickyEditBar$16(svgElement, stickyEditPopupWindow), 30L);
        stickyEditPopupWindow.setOnCloseClickListener(view -> EditActivity.this._lambda$showStickyEditBar$17(view));

        stickyEditPopupWindow.setOnDismissListener(() -> EditActivity.this._lambda$showStickyEditBar$18(svgContent, stroke, svgElement,
                roundCorner));

        stickyEditPopupWindow.setOnSelectedStickyListener(this);

        // 关闭贴纸列表弹窗
        StickyPopupWindow.dismissPopupWindow(false);
    }

    private void showTemplatePopupWindow() {
        if (mEditStage == null || mEditLayout == null) {
            return;
        }

        // 获取当前的编辑内容
        EditContent editContent = EditManager.getInstance().getActiveEditContent();
        if (editContent == null) {
            return;
        }

        EditRecommendTemplateWindow templateWindow = new EditRecommendTemplateWindow(this);
        templateWindow.show(mEditLayout, editContent.templateId, mEditStage.getStageWidth(), mEditStage.getStageHeight());
        // The title bar stays disabled while the template window is open.
        mEditTitleBar.setEnabled(false);
        templateWindow.setOnRecommendTemplateListener(new EditRecommendTemplateWindow.OnRecommendTemplateListener() {
            @Override
            public void onRecommendTemplateSelected(DesignTemplateContent designTemplateContent) {
                if (designTemplateContent == null) {
                    return;
                }

                BaseTipDialog baseTipDialog = new BaseTipDialog(EditActivity.this);
                baseTipDialog.setText(R.string.template_switch_prompt, R.string.confirm, R.string.cancel);
                baseTipDialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                    @Override
                    public void onLeftButtonClick() {
                        // 用所选模板更新编辑内容
                        ProgressUtils.showLoadingDialog(EditActivity.this, "", 1);
                        EditManager.getInstance().updateEditContent(editContent, designTemplateContent, true, new DesignCallback.OnComplete1<Boolean>() {
                            @Override
                            public void onComplete(Boolean result) {
                                ProgressUtils.dismissLoadingDialog();
                                if (result) {
                                    // After a successful switch, editing restarts from the first
                                    // item of the content.
                                    EditActivity.this.setEditItemIndex(0);
                                } else {
                                    ToastUtil.showShort(R.string.open_failed);
                                }
                            }
                        });
                    }

                    @Override
                    public void onRightButtonClick() {
                    }
                });
                baseTipDialog.show();
                // The template window closes as soon as the dialog is shown. Cancel then does
                // nothing, so the template stays unchanged.
                templateWindow.dismiss();
            }
        });

        templateWindow.setOnDismissListener(() -> EditActivity.this._lambda$showTemplatePopupWindow$23());
    }

    private void showTextEditBar() {
        hideImageBar();

        mEditTextBar.setCanvasEditTextElement(mEditStage, mScrollLayoutAdapter, null);
        ViewUtils.showView(mEditTextBar);

        ViewUtils.hideView(mFrameContainer);
        ViewUtils.hideView(mEditWatermarkBar);
        ViewUtils.hideView(mEditTransparencyBar);

        StickyEditPopupWindow.dismissPopupWindow();

        dismissEditCommonCloseWindow();
        dismissSpliceTemplateWndView();
        dismissPhotoSelectPopupWindow();
        hideBgBar();
    }

    private void showTransparencyFragment() {
        if (mSelectedElement == null) {
            return;
        }

        mTransparencyFragment = new EditTransparencyFragment();
        mTransparencyFragment.setElement(mSelectedElement);
        showPhotoEditFragment(mTransparencyFragment);
    }

    // 仅在没有选中元素时显示透明度栏
    private void showTransparencyPopupWindow(CanvasEditElement element) {
        // The bar shows only while nothing is selected. The element passed in is the one it
        // adjusts.
        if (mSelectedElement != null) {
            return;
        }
        mEditTransparencyBar.init(element);
        ViewUtils.showView(mEditTransparencyBar);
        mEditTransparencyBar.setOnDismissBtnClickListener(new TransparencyPopupWindow.OnDismissBtnClickListener() {
            @Override
            public void onDismissBtnClick() {
                ViewUtils.hideView(mEditTransparencyBar);
                showBottomBar();
            }
        });
    }

    /**
     * 编辑水印
     *
     * @param launchCode 调起水印编辑的方式
     */
    private void showWatermarkEditBar(int launchCode) {
        ViewUtils.showView(mEditWatermarkBar);
        mEditWatermarkBar.setEditEntryType(launchCode);
        // 水印编辑栏回调
        mEditWatermarkBar.setOnWatermarkEditListener(new WatermarkEditBar.OnWatermarkEditListener() {
            @Override
            public void onWatermarkBarLayoutChanged(boolean visibilityChanged, int left, int top, int right, int bottom) {
                if (!visibilityChanged) {
                    return;
                }
                // 计算水印工具栏的高度
                int watermarkBarHeight = bottom - top;
                // A bar taller than 60dp resizes the stage and locks canvas editing. A shorter bar
                // is handled as if it had been closed.
                if (watermarkBarHeight > ScreenUtil.dp2px(60.0F)) {
                    adapteEditStageLayout(watermarkBarHeight);
                    // 水印编辑状态下，不允许编辑画布上的元素
                    mEditStage.getEditLayout().setEnabled(false);
                } else {
                    onWatermarkBarVisibilityChanged(View.GONE);
                }
            }

            @Override
            public void onWatermarkBarVisibilityChanged(int visibility) {
                if (visibility != View.VISIBLE) {
                    // 关闭水印编辑栏时，还原图层的布局状态
                    if (mEditWatermarkBar.getHeight() > ScreenUtil.dp2px(60.0F)) {
                        resumeEditStageLayout();
                    }
                    // 关闭水印编辑栏时，恢复对画布上元素的编辑功能
                    mEditStage.getEditLayout().setEnabled(true);
                }
            }

            @Override
            public void onWatermarkEditClosed() {
                // 关闭水印栏时置空选择的元素
                mSelectedElement = null;
                mSelectedElementGroup = null;
                mEditStage.getEditLayout().setSelectedEditView(null);
                showBottomBar();
            }
        });

        hideBgBar();
        hideImageBar();
        ViewUtils.hideView(mFrameContainer);
        ViewUtils.hideView(mEditTextBar);
        ViewUtils.hideView(mEditTransparencyBar);

        StickyEditPopupWindow.dismissPopupWindow();

        dismissEditCommonCloseWindow();
        dismissPhotoSelectPopupWindow();
    }

    private void showWordTemplateWindow(String mInputKeyword) {
        mQuickInputWindow = new EditQuickInputWindow(this);
        // 设置文本标签选择回调
        mQuickInputWindow.setOnTextTemplateSelectedListener(this);

        if (mEditStage != null) {
            // Posting to the edit layout runs the window after pending layout has finished.
            mEditStage.getEditLayout().post(() -> EditActivity.this._lambda$showWordTemplateWindow$28(mInputKeyword));
        }
    }

    private void updateEditItemResource(DesignCallback.OnComplete1<Boolean> callback) {
        if (mEditStage == null) {
            return;
        }

        // 显示当前画布快照
        Bitmap bitmap = mEditStage.getSnapshotBitmap(true);
        mEditSnapshotImgView.setImageBitmap(bitmap);
        mEditSnapshotImgView.setVisibility(View.VISIBLE);

        // 移除图层可编辑状态，并且隐藏水印按钮
        removePhotoElementReplaceFlag(mPhotoElementListForSplice);
        EditStageHelper.removeCustomWatermarkButton(mEditStage);

        mEditStage.getThumbBitmap(new CanvasEditManager.OnCallback<Bitmap>() {
            @Override
            public void call(Bitmap bitmap) {
                mEditSnapshotImgView.setImageBitmap(null);
                mEditSnapshotImgView.setVisibility(View.GONE);

                checkAndUpdatePhotoElementReplaceFlag(mPhotoElementListForSplice);

                EditContent editContent = EditManager.getInstance().getActiveEditContent();

                // A non-VIP user gets the watermark button back when the template is VIP and not
                // bought, or when it is free and the config does not allow removing the watermark.
                if (!UserCache.getInstance().isVip()) {// 非会员重新添加水印按钮
                    if ((editContent.isVipTemplate && !editContent.isBuyTemplate)
                            || (!editContent.isVipTemplate && !AppConfigManager.getInstance().enableRemoveWmkLogo())) {
                        EditStageHelper.addCustomWatermarkButton(EditActivity.this, mEditStage);
                    }
                }

                // The model is cloned here on the main thread so the io thread writes a snapshot
                // that later edits on the stage cannot change.
                CanvasModel canvasModel = mEditStage.getCanvasModel().clone();
                // 保存当前改变的页面
                Observable.just(bitmap).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        if (bitmap == null) {
                            return false;
                        }

                        // 保存当前编辑项的数据
                        EditContent editContent = EditManager.getInstance().getActiveEditContent();
                        // mEditItemIndex must index an existing item. Otherwise nothing is saved.
                        if (editContent == null || editContent.itemList == null || mEditItemIndex >= editContent.itemList.size()) {
                            return false;
                        }

                        EditContentItem editContentItem = editContent.itemList.get(mEditItemIndex);
                        if (editContentItem == null) {
                            return false;
                        }

                        if (!canvasModel.saveToJsonFile(editContentItem.jsonPath)) {
                            return false;
                        }

                        // 保存缩略图到对应的路径下
                        String concretePath = PathUtil.getDesignConcretePath(mEditRootPath, UserCache.getInstance().getUserId(), editContent.worksId, editContentItem.designId);
                        PathUtil.createPath(concretePath);
                        // Both extensions are deleted so that only the thumbnail written below
                        // remains, even when transparency changed since the last save.
                        FileUtil.deleteDirOrFile(concretePath + "thumb.jpg");
                        FileUtil.deleteDirOrFile(concretePath + "thumb.png");

                        // PNG is used only when the background view has transparent parts, since
                        // JPG would lose them. With no background view, JPG is used.
                        boolean isHasTransparentPart = mEditLayout.getBackgroundView() != null ? mEditLayout.getBackgroundView().hasTransparentPart() : false;
                        String thumbPath = concretePath + (isHasTransparentPart ? "thumb.png" : "thumb.jpg");
                        // The thumbnail is first saved at quality 100. A JPG over 10 * 1024 * 1024
                        // = 10,485,760 bytes is saved again at 95. A PNG is never re-saved.
                        if (ImageUtil.saveBitmapToPath(bitmap, thumbPath, isHasTransparentPart, 100)) {
                            // 检查是否超过10M，超过则压缩保存
                            if (FileUtil.getFileSize(thumbPath) > 10 * 1024 * 1024 && !isHasTransparentPart) {
                                ImageUtil.saveBitmapToPath(bitmap, thumbPath, isHasTransparentPart, 95);
                            }
                            editContentItem.thumbURI = thumbPath;
                        }

                        // Image resources for this item are filtered against the local images the
                        // stage still uses.
                        EditManager.getInstance().filterEditImageResource(editContent, mEditItemIndex, mEditStage.getDesignLocalImageList());
                        return true;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (callback != null) {
                            // The callback gets false for any early exit in the map step. If that
                            // step throws, the error action is empty and the callback never runs.
                            callback.onComplete(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
            }
        });
    }

}
