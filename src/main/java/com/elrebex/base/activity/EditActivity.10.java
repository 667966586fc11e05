package com.elrebex.base.activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.adapter.EditContentItemListAdapter;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditSvgElement;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.WatermarkEditManager;
import com.elrebex.base.model.DesignDetectItem;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.DesignTemplateDetectInfo;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditElementCustomData;
import com.elrebex.base.ui.EditBarView;
import com.elrebex.base.ui.EditBottomBar;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.elrebex.base.ui.EditTitleBar;
import com.elrebex.base.ui.popupWindow.BGFrameStyleWindow;
import com.elrebex.base.ui.popupWindow.ColorPickerPopupWindow;
import com.elrebex.base.ui.popupWindow.EditQuickInputWindow;
import com.elrebex.base.ui.popupWindow.GalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.PixabayGalleryPopupWindow;
import com.elrebex.base.ui.popupWindow.SelectPhotoPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyEditPopupWindow;
import com.elrebex.base.ui.popupWindow.StickyPopupWindow;
import com.elrebex.base.ui.popupWindow.WatermarkTemplateWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.DownloadUtils;
import com.elrebex.base.util.EditStageHelper;
import com.elrebex.base.util.KeyboardHeightObserver;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.StringUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 模板编辑页面
 */
public class EditActivity extends BaseFragmentActivity implements View.OnClickListener,
        EditContentItemListAdapter.OnEditContentItemListener,
        CanvasEditListener,
        EditTitleBar.OnEditBtnClickListener,
        EditBottomBar.OnEditBottomBarListener,
        EditQuickInputWindow.OnTextTemplateSelectedListener,
        SelectPhotoPopupWindow.OnSelectPhotoListener,
        StickyPopupWindow.OnSelectedStickyListener,
        GalleryPopupWindow.OnSelectedGalleryListener,
        PixabayGalleryPopupWindow.OnSelectedGalleryListener,
        StickyEditPopupWindow.OnSelectedStickyListener,
        BGFrameStyleWindow.OnBGFrameListener,
        WatermarkTemplateWindow.OnWatermarkTemplateListener,
        EditSpliceTemplateWndView.OnSpliceTemplateWndViewListener,
        KeyboardHeightObserver {

    private EditTitleBar mEditTitleBar;

    private CanvasEditStage mEditStage;

    private EditSpliceTemplateWndView mEditSpliceTemplateWndView;

    // 选中的内容元素
    private CanvasEditElement mSelectedElement;
    // 选中的组合元素
    private CanvasEditElementGroup mSelectedElementGroup;

    // 图片编辑栏相关
    private List<CanvasEditPhotoElement> mPhotoElementListForSplice;
    private EditBarView mTransparencyEb;
    private EditBarView mReplaceEb;
    private EditBarView mFilterEb;
    private EditBarView mColorEb;
    private EditBarView mCropImageEb;
    private EditBarView mFrameEb;
    private FrameLayout mFrameContainer;

    private int mStatus;

    /**
     * 启动类型，6：网格拼图，7：海报拼图
     */
    private int mLaunchType = 0;

    private final EditStageHelper.ScrollLayoutAdapter mScrollLayoutAdapter;

    /**
     * 贴纸选中回调
     */
    @Override
    public void onSelectedSticky(long stickyTagId, @NotNull String svgData, int width, int height, boolean isReplace, int isVip) {
        // The sticky window is dismissed before the element is added or replaced.
        StickyPopupWindow.dismissPopupWindow(false);

        CanvasEditElement element = null;
        // Any string ending in the letters "svg" takes the vector path and returns early.
        // Everything else is loaded as a bitmap through Glide.
        if (svgData.endsWith("svg")) {
            // An existing SVG is only updated in place when replacing an SVG selection. Otherwise,
            // in replace mode, the selected element is removed and a new one is added.
            if (isReplace && (mSelectedElement instanceof CanvasEditSvgElement)) {
                ((CanvasEditSvgElement) mSelectedElement).setSvgURI(svgData);
                CanvasEditSvgElement tempElement = ((CanvasEditSvgElement) mSelectedElement);
                // The colors arrive later, and the element is captured so the callback updates
                // this same element.
                tempElement.getColorListAsync(colors -> _lambda$onSelectedSticky$8(tempElement, colors));
                // 切换到贴纸编辑栏
                showStickyEditBar();
                element = tempElement;

                // 更新自定义数据
                EditElementCustomData elementCustomData = EditElementCustomData.create(tempElement.getCustomData());
                // The sticky tag id is written back only when the custom data holds sticky info.
                // Otherwise the element's custom data is left as it was.
                EditElementCustomData.StickyInfo stickyInfo = (EditElementCustomData.StickyInfo) elementCustomData.getData();
                if (stickyInfo != null) {
                    stickyInfo.setStickyTagId(stickyTagId);
                    tempElement.setCustomData(elementCustomData.toJson());
                }
            } else {
                if (isReplace) {
                    mEditStage.removeElement(mSelectedElement);
                }

                element = EditStageHelper.addSvgElement(mEditStage, mEditStage.getEditLayout(), stickyTagId, svgData, width, height);
            }

            // VIP相关处理
            if (!UserCache.getInstance().isVip() && isVip != 0) {
                StartUtil.startPersonalVipDialog(this, "", "");
                EditStageHelper.setElementVipFlag(element, 1);
            } else {
                EditStageHelper.setElementVipFlag(element, 0);
            }

            // Returning here keeps the vector path from also running the bitmap load below.
            return;
        }

        // 加载到图片位图
        Glide.with(EditActivity.this)
                .asBitmap()
                .load(svgData)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                        // PNG is decided by the file extension alone, not by the bitmap data.
                        boolean isPngImage = false;
                        String extName = StringUtil.getExtensionName(svgData);
                        if (TextUtils.equals(extName, "png")) {
                            isPngImage = true;
                        }

                        // This runs when the bitmap arrives, so mSelectedElement is read at that
                        // moment, not when the sticky was picked. If the load fails, nothing is
                        // added and no message is shown.
                        CanvasEditElement element1 = null;
                        if (isReplace) {
                            if (mSelectedElement instanceof CanvasEditPhotoElement) {
                                ((CanvasEditPhotoElement) mSelectedElement).setPhotoURI(svgData, true);
                                showPhotoEditBar();
                                element1 = (CanvasEditPhotoElement) mSelectedElement;
                            } else {
                                // In replace mode, a selected element that is not a photo is
                                // removed and a new photo element takes its place.
                                mEditStage.removeElement(mSelectedElement);

                                element1 = EditStageHelper.addPhotoElement(mEditStage, mEditStage.getEditLayout(), resource, isPngImage, true, stickyTagId);
                            }
                        } else {
                            element1 = EditStageHelper.addPhotoElement(mEditStage, mEditStage.getEditLayout(), resource, isPngImage, true, stickyTagId);
                        }

                        // VIP相关处理
                        if (!UserCache.getInstance().isVip() && isVip != 0) {
                            StartUtil.startPersonalVipDialog(EditActivity.this, "", "");
                            EditStageHelper.setElementVipFlag(element1, 1);
                        } else {
                            EditStageHelper.setElementVipFlag(element1, 0);
                        }
                    }
                });
    }

    /**
     * 拼图模板相关内容
     */
    @Override
    public void onSpliceContentVisibilityChanged(boolean visibility) {
        // Showing the splice window fits the stage to the window's normal height; hiding it
        // restores the stage layout.
        if (visibility) {
            if (mEditSpliceTemplateWndView != null) {
                adapteEditStageLayout(mEditSpliceTemplateWndView.getNormalHeight());
            }
        } else {
            resumeEditStageLayout();
        }
    }

    /**
     * 拼图模板选中
     */
    @Override
    public void onSpliceTemplateSelected(final int type, final DesignTemplateContent templateContent) {
        // Nothing happens without a template, splice photos or an active edit content.
        if (templateContent == null) {
            return;
        }

        if (mPhotoElementListForSplice == null || mPhotoElementListForSplice.isEmpty()) {
            return;
        }

        final EditContent editContent = EditManager.getInstance().getActiveEditContent();
        if (editContent == null) {
            return;
        }

        // 网格拼图：下载模板数据并按模板更新拼图元素
        if (mLaunchType == 6 && EditSpliceTemplateWndView.TYPE_GRID_SPLICE == type) {
            // Only the first item's jsonUrl is used. A failed download returns silently, with no
            // toast.
            if (templateContent.itemList != null && !templateContent.itemList.isEmpty() && !TextUtils.isEmpty(templateContent.itemList.get(0).jsonUrl)) {
                DownloadUtils.downloadString(templateContent.itemList.get(0).jsonUrl, new DownloadUtils.OnDownloadStringListener() {

                    @Override
                    public void onDownloadComplete(boolean succeed, String string) {
                        if (!succeed) {
                            return;
                        }

                        CanvasModel canvasModel = CanvasModel.parseFromJsonString(string);
                        if (canvasModel == null || canvasModel.data == null || canvasModel.data.contents == null || canvasModel.data.contents.isEmpty()) {
                            ToastUtil.showShort(R.string.open_failed);
                            return;
                        }

                        // 模板尺寸变化，改变画布尺寸
                        if (editContent.width != templateContent.width || editContent.height != templateContent.height) {
                            mEditStage.adjustSize(1, 100, canvasModel.data.width, canvasModel.data.height, false);
                            editContent.width = canvasModel.data.width;
                            editContent.height = canvasModel.data.height;
                        }

                        // 更新模板ID
                        editContent.templateId = templateContent.templateId;
                        editContent.name = templateContent.name;

                        // Only "photo" contents are kept, in their original order.
                        List<CanvasContent> photoContentList = new ArrayList<>();
                        for (CanvasContent canvasContent : canvasModel.data.contents) {
                            if (TextUtils.equals(canvasContent.type, "photo")) {
                                photoContentList.add(canvasContent);
                            }
                        }

                        // Template photos are matched to the splice elements by position in the
                        // list, so both lists must have the same length and order. On a mismatch
                        // no element is moved and only a toast is shown.
                        if (mPhotoElementListForSplice.size() == photoContentList.size()) {
                            // 按模板更新拼图元素的位置和缩放
                            for (int i = 0; i < photoContentList.size(); i++) {
                                CanvasContent photoContent = photoContentList.get(i);
                                CanvasTransform transform = photoContent.transform;

                                CanvasEditPhotoElement photoElement = mPhotoElementListForSplice.get(i);
                                photoElement.setPosition(transform.left, transform.top);
                                // The scale maps the element's own base size onto the template
                                // slot. For example, a slot 300 wide with scaleX 1.0 and an
                                // element content width of 600 gives a scale of 0.5.
                                photoElement.setScale(transform.width * transform.scaleX / photoElement.getContentData().transform.width,
                                        transform.height * transform.scaleY / photoElement.getContentData().transform.height);
                                photoElement.setPhotoImageTransform(0, 0, 0, 1);

                                updateSpliceElementOperate(photoElement);

                                // 拼图模板窗口可见时更新网格边框
                                if (mEditSpliceTemplateWndView != null && mEditSpliceTemplateWndView.getVisibility() == View.VISIBLE) {
                                    updateSpliceElementGridFrame(photoElement, mEditSpliceTemplateWndView.getCurrentGridFrame());
                                }
                            }

                            if (mEditSpliceTemplateWndView != null && mEditSpliceTemplateWndView.getVisibility() == View.VISIBLE) {
                                adapteEditStageLayout(mEditSpliceTemplateWndView.getNormalHeight());
                            }
                        } else {
                            ToastUtil.showShort(R.string.open_failed);
                        }
                    }
                });
            }

            return;
        }

        // 获取设置的图片
        final List<DesignDetectItem> poster = EditManager.getInstance().getSplicePhotoList();
        List<String> posterPaths = null;
        if (poster != null && !poster.isEmpty()) {
            posterPaths = new ArrayList<>();
            for (DesignDetectItem detectItem : poster) {
                posterPaths.add(detectItem.value);
            }
        }

        if (poster != null && !poster.isEmpty()) {
            ProgressUtils.showLoadingDialog(this, "", 1);
            EditManager.getInstance().updateEditContentForSplice(editContent, templateContent, posterPaths, new DesignCallback.OnComplete1<Boolean>() {

                @Override
                public void onComplete(Boolean val) {
                    // The loading dialog is dismissed on both success and failure.
                    ProgressUtils.dismissLoadingDialog();
                    if (val) {
                        // The launch type changes only after a successful rebuild, so later grid
                        // picks take the grid path only from then on.
                        if (EditSpliceTemplateWndView.TYPE_GRID_SPLICE == type) {
                            mLaunchType = 6;
                        } else if (EditSpliceTemplateWndView.TYPE_POSTER_SPLICE == type) {
                            mLaunchType = 7;
                        }
                        setEditItemIndex(0);
                    } else {
                        ToastUtil.showShort(R.string.open_failed);
                    }
                }
            });
        }
    }

    /**
     * 更换贴纸
     */
    @Override
    public void onSvgReplaceClick() {
        showStickyBar(0, mEditStage.getEditLayout(), true);
    }

    /**
     * 快捷输入窗口模板编辑回调
     */
    @Override
    public void onTextTemplateSelected(long wordTemplateId, int inputStyle, @NotNull String elementText, String detectInfoJson, @NotNull String backgroundPath, int isVip, String searchId) {
        CanvasEditElement element = null;
        // Style 1 fills a single text element, reusing the selected one when it is text. Style 2
        // replaces the selection with a new group. Any other style adds nothing and sets no VIP
        // flag.
        if (inputStyle == 1) {
            // 删除选中的组合元素
            if (mSelectedElementGroup != null) {
                mEditStage.removeElement(mSelectedElementGroup, true, false);
            }

            // 如果选中的元素不是文本元素，则创建新的文本元素
            if (mSelectedElement == null || !(mSelectedElement instanceof CanvasEditTextElement)) {
                element = EditStageHelper.addTextElement(mEditStage, mEditStage.getEditLayout(), getResources().getDimensionPixelSize(R.dimen.quick_input_window_height));
            } else {
                element = (CanvasEditTextElement) mSelectedElement;
            }

            EditElementCustomData customData = EditElementCustomData.create(element.getCustomData());
            EditElementCustomData.TextEffectInfo textEffectInfo = new EditElementCustomData.TextEffectInfo();
            textEffectInfo.setWordTemplateId(wordTemplateId);
            customData.setData(textEffectInfo);
            // The text template id is stored as TextEffectInfo with custom type 2, written back as
            // JSON.
            customData.setCustomType(2);
            element.setCustomData(customData.toJson());

            mEditStage.setElementEffectStyle(element, elementText, 1.0f);
        } else if (inputStyle == 2) {
            // 删除选中的组合元素，没有时删除选中的文本元素
            if (mSelectedElementGroup != null) {
                mEditStage.removeElement(mSelectedElementGroup, true, false);
            } else if (mSelectedElement != null && mSelectedElement instanceof CanvasEditTextElement) {
                mEditStage.removeElement(mSelectedElement, true, false);
            }

            CanvasEditElementGroup groupElement = EditStageHelper.addGroupElement(mEditStage,
                    mEditStage.getEditLayout(),
                    elementText,
                    "",
                    "normal",
                    1.0f,
                    0,
                    0,
                    0,
                    true,
                    getResources().getDimensionPixelSize(R.dimen.quick_input_window_height));
            element = groupElement;
            // Group content is checked and replaced only for a logged-in user whose detect info is
            // non-empty.
            if (UserCache.getInstance().isUserLogin() && !TextUtils.isEmpty(detectInfoJson)) {
                DesignTemplateDetectInfo detectInfo = DesignTemplateDetectInfo.parseFromJsonString(detectInfoJson);
                EditManager.getInstance().checkAndReplaceElementGroup(groupElement, detectInfo, mEditStage.getUserDesignRoot(),
                        () -> _lambda$onTextTemplateSelected$5());
            }
        }

        if (element != null) {
            // 是否是会员模板
            if (!UserCache.getInstance().isVip() && isVip != 0) {
                StartUtil.startPersonalVipDialog(this, "", "");
                EditStageHelper.setElementVipFlag(element, 1);
            } else {
                EditStageHelper.setElementVipFlag(element, 0);
            }
        }

        if (element instanceof CanvasEditElementGroup) {
            CanvasEditElement egroup = element;
            // new Handler() binds to the calling thread's looper. The group and search id are
            // handed over 100 ms later.
            new Handler().postDelayed(() -> _lambda$onTextTemplateSelected$6(egroup, searchId), 100);
        }
    }

    private static void _lambda$onTextTemplateSelected$5() {}

    /**
     * 图片透明度点击
     */
    public void onTransparencyClick() {
        // Tapping the transparency bar again while it is selected does nothing.
        if (mTransparencyEb.isSelected()) {
            return;
        }

        unSelectAllPhotoEbView(mTransparencyEb);
        hidePhotoFragmentContainer();
        mTransparencyEb.setSelected(true);
        showTransparencyFragment();
        ((CanvasEditPhotoElement) mSelectedElement).cancelCropPhoto();
        mStatus = 0;

        // The layout is scrolled after the fragment is shown, so it adapts to the new panel.
        mScrollLayoutAdapter.scrollLayoutAdaptPopupWindow();
    }

    /**
     * 水印工具——模版选中
     */
    @Override
    public void onWatermarkTemplateSelected(String string, boolean isRepeat, final float scale, float scaleY, final float opacity, final float contrast, int width, int height, int isVip) {
        CanvasEditElement element;

        if (mSelectedElementGroup != null) {
            CanvasGroupContent groupContent = (CanvasGroupContent) mSelectedElementGroup.getContentData();
            // A selected group is replaced unless its members can be selected one by one. In that
            // case the new watermark is added next to it.
            if (!groupContent.memberSelectivity) {
                mEditStage.removeElement(mSelectedElementGroup);
            }
        }

        // The repeat flag is passed on as "repeat" or "normal".
        String repeatValue = "normal";
        if (isRepeat) {
            repeatValue = "repeat";
        }

        element = EditStageHelper.addGroupElementForWmk(mEditStage,
                mEditStage.getEditLayout(),
                string,
                repeatValue,
                scale,
                scaleY,
                opacity,
                contrast,
                width,
                height,
                ScreenUtil.dp2px(275));

        // 是否是会员模板
        if (!UserCache.getInstance().isVip() && isVip != 0) {
            StartUtil.startPersonalVipDialog(this, "", "");
            EditStageHelper.setElementVipFlag(element, 1);
        } else {
            EditStageHelper.setElementVipFlag(element, 0);
        }

        // 白色文字颜色改为灰色
        final String textColor = WatermarkEditManager.getInstance().getContentColor();
        // A white content color, in either 6 or 8 digit form, becomes grey. This is done after the
        // element is added.
        if (TextUtils.equals(textColor, "#FFFFFF") || TextUtils.equals(textColor, "#FFFFFFFF")) {
            WatermarkEditManager.getInstance().setContentColor("#999999");
        }
    }

    /**
     * 贴纸配色点击
     */
    @Override
    public void showSvgColorPicker(int editStickyStyle) {
        // Only an SVG selection opens the color picker; any other selection does nothing.
        if (mSelectedElement instanceof CanvasEditSvgElement) {
            ColorPickerPopupWindow popupWindow = new ColorPickerPopupWindow(this);
            popupWindow.setElement(((CanvasEditSvgElement) mSelectedElement), editStickyStyle);
            popupWindow.show(mEditStage.getEditLayout());
            popupWindow.setOnColorConfirmListener(new ColorPickerPopupWindow.OnColorConfirmListener() {
                @Override
                public void onColorConfirm(@NotNull String colorText) {
                    // Confirming reloads the sticky edit window's colors from the element. Cancel
                    // and change only move the selected color swatch.
                    StickyEditPopupWindow stickyEditPopupWindow = StickyEditPopupWindow.getPopupWindow();
                    stickyEditPopupWindow.setColorList(((CanvasEditSvgElement) mSelectedElement).getColorList());
                }

                @Override
                public void onColorCancel(@NotNull String colorText) {
                    StickyEditPopupWindow stickyEditPopupWindow = StickyEditPopupWindow.getPopupWindow();
                    stickyEditPopupWindow.setSelectedColor(ConvertUtil.convertColorToInt(colorText), false);
                }

                @Override
                public void onColorChange(@NotNull String colorText) {
                    StickyEditPopupWindow stickyEditPopupWindow = StickyEditPopupWindow.getPopupWindow();
                    stickyEditPopupWindow.setSelectedColor(ConvertUtil.convertColorToInt(colorText), false);
                }
            });
        }
    }

    /**
     * 图片编辑模式取消除了当前点击外的选中状态
     */
    public void unSelectAllPhotoEbView(EditBarView eb) {
        // The clicked bar's state is saved, all bars are cleared, then that state is restored. A
        // null bar clears everything and re-enables the title bar.
        boolean isSelected = false;
        if (eb != null) {
            isSelected = eb.isSelected();
        }

        mFilterEb.setSelected(false);
        mTransparencyEb.setSelected(false);
        mColorEb.setSelected(false);
        mCropImageEb.setSelected(false);
        mReplaceEb.setSelected(false);
        mFrameEb.setSelected(false);
        if (eb != null) {
            eb.setSelected(isSelected);
        } else {
            mEditTitleBar.setEnabled(true);
        }

        // The base height is 215dp for a 375dp-wide screen and grows with width on wider screens.
        // For example, at density 2 the base is 430px for 750px; a 1080px-wide screen gives 1080 /
        // 750 * 430 = 619px. Screens at or below 375dp keep 430px.
        int adaptStageHeight = ScreenUtil.dp2px(215);
        if (ScreenUtil.getScreenWidthPx(this) > ScreenUtil.dp2px(375)) {
            adaptStageHeight = (int) (ScreenUtil.getScreenWidthPx(this) * 1.0f / ScreenUtil.dp2px(375) * adaptStageHeight);
        }

        // 修改fragment容器高度
        FrameLayout fragContainer = mFrameContainer;
        // This cast requires the container's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fragContainer.getLayoutParams();
        params.height = adaptStageHeight;
        params.bottomMargin = 0;
        fragContainer.setLayoutParams(params);
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

}
