package com.elrebex.base.activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.adapter.EditContentItemListAdapter;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.record.CanvasEditModifyRecord;
import com.elrebex.base.edit.record.CanvasEditRecord;
import com.elrebex.base.edit.record.CanvasEditRecordCombination;
import com.elrebex.base.edit.record.CanvasEditTransformRecord;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.manager.MattingManager;
import com.elrebex.base.model.DesignTemplateDetectInfo;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.model.EditContentItem;
import com.elrebex.base.model.MattingResult;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.ui.EditBottomBar;
import com.elrebex.base.ui.EditSpliceTemplateWndView;
import com.elrebex.base.ui.EditTitleBar;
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
import com.elrebex.base.util.EditStageHelper;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.KeyboardHeightObserver;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 编辑界面
 */
public class EditActivity extends BaseFragmentActivity implements View.OnClickListener, EditContentItemListAdapter.OnEditContentItemListener, CanvasEditListener,
        EditTitleBar.OnEditBtnClickListener, EditBottomBar.OnEditBottomBarListener,
        EditQuickInputWindow.OnTextTemplateSelectedListener, SelectPhotoPopupWindow.OnSelectPhotoListener,
        StickyPopupWindow.OnSelectedStickyListener, GalleryPopupWindow.OnSelectedGalleryListener, PixabayGalleryPopupWindow.OnSelectedGalleryListener, StickyEditPopupWindow.OnSelectedStickyListener,
        BGFrameStyleWindow.OnBGFrameListener, WatermarkTemplateWindow.OnWatermarkTemplateListener, EditSpliceTemplateWndView.OnSpliceTemplateWndViewListener, KeyboardHeightObserver {

    // 启动类型（6：拼图模板，7：拼图模板外的另一种拼图启动方式）
    private int mLaunchType = 0;
    // 编辑主界面
    private FrameLayout mFrameContainer;
    private CanvasEditLayout mEditLayout;
    private CanvasEditStage mEditStage;
    private Fragment mVisibleFragment;
    // 当前所选图形
    private CanvasEditElement mSelectedElement;
    // 选中的图层组
    private CanvasEditElementGroup mSelectedElementGroup;
    // 记录点击的图片编辑项索引
    private int mEditItemIndex = -1;
    // 拼图元素列表
    private List<CanvasEditPhotoElement> mPhotoElementListForSplice;
    // 界面
    private EditTitleBar mEditTitleBar;
    private EditBottomBar mEditBottomBar;

    /**
     * Applies only to launch type 6 and to ungrouped elements that have a view. Small maps to
     * scale 0.5, large to 1.5, and any other frame to 1.
     */
    private void updateSpliceElementGridFrame(CanvasEditPhotoElement element, int frame) {
        if (mLaunchType != 6) {
            return;
        }

        if (element == null || element.getEditView() == null) {
            return;
        }

        // 组内元素不设置裁切
        if (element.getParentGroup() != null) {
            return;
        }

        float scaleRatio = 1;
        if (frame == EditSpliceTemplateWndView.GRID_FRAME_SMALL) {
            scaleRatio = 0.5f;
        } else if (frame == EditSpliceTemplateWndView.GRID_FRAME_LARGE) {
            scaleRatio = 1.5f;
        }
        float margin = 56;
        // Margins are in a 1000x1000 space, so the image frame is [56, 56, 944, 944].
        List<Float> imageFrame = Arrays.asList(margin, margin, 1000 - margin, 1000 - margin);
        CanvasPhotoContent photoContent = (CanvasPhotoContent) element.getContentData();
        // 无边框时清除图片框
        if (frame == EditSpliceTemplateWndView.GRID_FRAME_NONE) {
            element.setPhotoFrame("", "", null, null, 1, 1, 1, false);
        } else {
            // 图片框对齐画布边框
            List<Float> coordinationFrame = new ArrayList<>(imageFrame);
            RectF rectF = photoContent.transform.getBoundRect();
            if (Math.abs(rectF.left) < 5) {
                coordinationFrame.set(0, imageFrame.get(0) * 2);
            }
            if (Math.abs(rectF.top) < 5) {
                coordinationFrame.set(1, imageFrame.get(1) * 2);
            }
            if (Math.abs(rectF.right - mEditStage.getStageWidth()) < 5) {
                coordinationFrame.set(2, imageFrame.get(2) - imageFrame.get(0));
            }
            if (Math.abs(rectF.bottom - mEditStage.getStageHeight()) < 5) {
                coordinationFrame.set(3, imageFrame.get(3) - imageFrame.get(1));
            }

            // 拼图元素有图片框需要根据比例调整裁切区域
            CanvasFrame canvasFrame =photoContent.imageFrame;
            if (canvasFrame != null && canvasFrame.isEnable()) {
                element.setPhotoFrame(canvasFrame.mode, canvasFrame.uri, imageFrame, coordinationFrame, scaleRatio, scaleRatio, 0, false);
            } else {
                // With no enabled frame, a blank 1000x1000 bitmap is stretched as the frame so it
                // matches the 1000-unit frame coordinates.
                Bitmap bitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.RGB_565);
                if (bitmap != null) {
                    element.setPhotoFrameByBitmap("stretch", bitmap, imageFrame, coordinationFrame, scaleRatio, scaleRatio, 0, false);
                }
            }
        }
    }

    /**
     * Ungrouped photos get their operations set by launch type. In type 6, auxiliaries 106-109 and
     * 51 and all gestures are off, and linkage and direct image transform are on. Type 7 is the
     * reverse.
     */
    private void updateSpliceElementOperate(CanvasEditPhotoElement element) {
        if (mLaunchType != 6 && mLaunchType != 7) {
            return;
        }

        if (element == null || element.getEditView() == null) {
            return;
        }

        // 独立照片元素根据启动类型设置操作项
        if (element.getParentGroup() == null) {
            element.getEditView().setAuxiliaryEnable(106, 6 != mLaunchType);
            element.getEditView().setAuxiliaryEnable(107, 6 != mLaunchType);
            element.getEditView().setAuxiliaryEnable(108, 6 != mLaunchType);
            element.getEditView().setAuxiliaryEnable(109, 6 != mLaunchType);
            element.getEditView().setAuxiliaryEnable(51, 6 != mLaunchType);

            // 照片元素边缘，判断若照片元素和画布边缘对齐屏蔽对应方向的拉伸操作
            RectF rectF = element.getContentData().transform.getBoundRect();
            // Auxiliaries 102-105 map to the left, top, right and bottom sides. In type 6, each is
            // off only when that side is within 5 units of the stage edge.
            element.getEditView().setAuxiliaryEnable(102, 6 != mLaunchType || !(Math.abs(rectF.left) < 5));
            element.getEditView().setAuxiliaryEnable(103, 6 != mLaunchType || !(Math.abs(rectF.top) < 5));
            element.getEditView().setAuxiliaryEnable(104, 6 != mLaunchType || !(Math.abs(rectF.right - mEditStage.getStageWidth()) < 5));
            element.getEditView().setAuxiliaryEnable(105, 6 != mLaunchType || !(Math.abs(rectF.bottom - mEditStage.getStageHeight()) < 5));


            // 拼图模版内禁止手势操作
            element.getEditView().setGestureTranslateEnable(6 != mLaunchType);
            element.getEditView().setGestureRotateEnable(6 != mLaunchType);
            element.getEditView().setGestureScaleEnable(6 != mLaunchType);

            //在拼图模版内，照片变化涉及联动其他照片
            element.setLinkageEnable(6 == mLaunchType);
            // 设置能否直接调整内部图片
            element.setDirectImageTransformEnable(6 == mLaunchType);
        }

        // Long press needs at least two splice elements, and a null list counts as none. The
        // parent group is kept in step with the element.
        boolean longClickEnable = mPhotoElementListForSplice != null && mPhotoElementListForSplice.size() > 1;
        // 更新长按事件状态
        element.setLongClickEnable(longClickEnable);
        if (element.getParentGroup() != null) {
            element.getParentGroup().setLongClickEnable(longClickEnable);
        }
    }

    @Override
    public void OnClickSearchPhotoBtn(SelectPhotoPopupWindow selectWindow) {
        PhotoSearchPopupWindow searchWindow = new PhotoSearchPopupWindow(this);
        searchWindow.show(mEditStage.getEditLayout());
        // The chosen result is handled together with both the select window and the search window.
        searchWindow.setOnSelectPhotoListener((path, photoType, flag) -> _lambda$OnClickSearchPhotoBtn$7(selectWindow, searchWindow, path, photoType, flag));
    }

    public CanvasEditLayout getEditLayout() {
        return mEditLayout;
    }

    public CanvasEditStage getEditStage() {
        return mEditStage;
    }

    /**
     * Does nothing when no fragment is visible. Removing the fragment also hides the container and
     * re-enables the title bar.
     */
    public void hidePhotoFragmentContainer() {
        if (mVisibleFragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(mVisibleFragment);
        transaction.commit();

        mFrameContainer.setVisibility(View.GONE);
        mEditTitleBar.setEnabled(true);
    }

    @Override
    public void onActivityEventReceive(int eventType, Intent intent) {
        switch (eventType) {
            case 4:
                // Saving runs only when login was started for saving. The flag is reset afterwards
                // so the save runs once.
                if (LoginManager.RESULT_FLAG_SAVE_DESIGN == LoginManager.getInstance().getLoginResultFlag()) {
                    saveDesign();
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                }
                break;
            case 0:
                // 登录后继续保存设计
                if (LoginManager.RESULT_FLAG_SAVE_DESIGN == LoginManager.getInstance().getLoginResultFlag()) {
                    EditContent editContent = EditManager.getInstance().getActiveEditContent();
                    EditContentItem editContentItem = editContent.itemList.get(mEditItemIndex);
                    // Before saving, the design directory moves to the logged-in user's, but only
                    // when the content belongs to that user.
                    if (mEditStage != null && editContent.userId == UserCache.getInstance().getUserId() && editContentItem != null) {
                        mEditStage.updateUserDesignDir(UserCache.getInstance().getUserId(), editContent.worksId, editContentItem.designId);
                    }
                    saveDesign();
                    LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_NULL);
                }
                break;
            case 3:
                // Opens the personal space with 0, notifies events 66 and 67, and then closes this
                // editor.
                long designId1 = intent.getLongExtra("EXTRA_WORKS_ID", 0);
                PersonalSpaceActivity.launchActivity(this, 0, designId1);
                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 66);
                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 67);
                if (!isFinishing()) {
                    finish();
                }
                break;
            case 100:
                // Same as case 3, but opens the personal space with 1.
                long designId2 = intent.getLongExtra("EXTRA_WORKS_ID", 0);
                PersonalSpaceActivity.launchActivity(this, 1, designId2);
                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 66);
                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 67);
                if (!isFinishing()) {
                    finish();
                }
                break;
            case 70:
                Bitmap bitmap = null;
                MattingResult result = MattingManager.getInstance().getMattingResultInfo();
                if (result != null && result.resultBitmap != null) {
                    // The result is used only when a non-empty crop area exists. Otherwise the
                    // bitmap stays null and the selected element is left unchanged.
                    if (result.cropArea != null && !result.cropArea.isEmpty()) {
                        bitmap = ImageUtil.getCropBitmap(result.resultBitmap, result.cropArea);
                    }
                }
                // Type 1 is the photo element type, which makes the cast below valid.
                if (bitmap != null && mSelectedElement != null && 1 == mSelectedElement.getElementType()) {
                    CanvasEditPhotoElement element = (CanvasEditPhotoElement) mSelectedElement;
                    if (element.getParentGroup() != null) {
                        // A grouped photo only swaps its bitmap. No fitting happens and no undo
                        // record is added here.
                        element.setPhotoBitmap(bitmap, true, true);
                    } else {
                        String oldImageUri = ((CanvasPhotoContent) element.getContentData()).imageURI;
                        CanvasTransform oldTransform = element.getContentData().transform.clone();
                        float left = oldTransform.left;
                        float top = oldTransform.top;
                        float width = oldTransform.width * oldTransform.scaleX;
                        float height = oldTransform.height * oldTransform.scaleY;
                        CanvasTransform oldImageTransform = ((CanvasPhotoContent) element.getContentData()).imageTransform.clone();

                        // 抠图替换自动正中间填充
                        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
                        // Fit the matting result inside the old box, centred, keeping the bitmap's
                        // aspect ratio. Example: a 400x200 box and a 100x100 bitmap give 2 > 1, so
                        // width becomes 200 and left moves right by (400 - 200) / 2 = 100.
                        if (width / height > ratio) {
                            float newWidth = height * ratio;
                            width = newWidth;
                            left += (oldTransform.width * oldTransform.scaleX - newWidth) / 2;
                        } else {
                            float newHeight = width / ratio;
                            height = newHeight;
                            top += (oldTransform.height * oldTransform.scaleY - newHeight) / 2;
                        }
                        // 使用抠图bitmap
                        element.setPhotoBitmap(bitmap, true, false);
                        // 根据变换关系缩放照片
                        element.setScale(width / oldTransform.width, height / oldTransform.height);
                        // 重设位置
                        element.setPosition(left, top);
                        // 重置图片内部变换
                        element.setPhotoImageTransform(0, 0, 0, 1);

                        // The three records go into one combination, so a single undo restores the
                        // box transform, the image URI (4096) and the inner image transform
                        // (4099). The old values were cloned before any change, so later edits
                        // cannot alter them.
                        List<CanvasEditRecord> recordList = new ArrayList<>();
                        // 照片元素变换记录
                        recordList.add(new CanvasEditTransformRecord(EditActivity.this, element, oldTransform, element.getContentData().transform.clone()));
                        // 照片uri变换记录
                        recordList.add(new CanvasEditModifyRecord(EditActivity.this, element, 4096, oldImageUri, ((CanvasPhotoContent) element.getContentData()).imageURI));
                        // 照片transform变换记录
                        recordList.add(new CanvasEditModifyRecord(EditActivity.this, element, 4099, oldImageTransform, ((CanvasPhotoContent) element.getContentData()).imageTransform.clone()));
                        // 添加到撤销栈中
                        if (mEditStage != null) {
                            mEditStage.appendEditRecord(new CanvasEditRecordCombination(EditActivity.this, recordList));
                        }
                    }
                    // 重置标记
                    element.setReplaceFlag(false);
                }
                break;
            case 6666:
                // VIP users lose every watermark: the title and bottom bar buttons, the background
                // watermark view, and the top views on each element.
                if (UserCache.getInstance().isVip()) {
                    mEditTitleBar.setEditRemoveWmkVisibility(false);
                    mEditBottomBar.setRemoveWatermarkVisibility(View.GONE);

                    // 普通水印，非组合水印
                    if (mEditStage != null) {
                        EditStageHelper.removeCustomWatermarkButton(mEditStage);
                        mEditStage.removeCustomTopView(EditStageHelper.getBgWatermarkView());

                        // 文字组合水印
                        if (mEditStage.getEditElemList() != null && !mEditStage.getEditElemList().isEmpty()) {
                            for (CanvasEditElement element : mEditStage.getEditElemList()) {
                                element.setCustomTopView(null);
                            }
                        }
                    }

                    // 开通会员后允许截屏
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                } else {
                    mEditTitleBar.setEditRemoveWmkVisibility(true);
                    mEditBottomBar.setRemoveWatermarkVisibility(View.VISIBLE);

                    // 禁止截屏
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 调整背景框结果
        if (3004 == requestCode) {
            if (RESULT_OK == resultCode) {
                float areaRatio = data.getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", 1);
                float transX = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0);
                float transY = data.getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0);
                float scale = data.getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1);
                float rotate = data.getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0);

                // 背景框调整和画布比例保持一致
                if (Math.abs(areaRatio - (float) mEditStage.getStageWidth() / mEditStage.getStageHeight()) < 0.001f) {
                    // 设置调整信息
                    mEditStage.setBackgroundTransform(transX, transY, scale, scale, rotate, true);
                } else {
                    // 根据画布宽高计算出新的画布宽高
                    float newW = mEditStage.getStageHeight() * areaRatio;
                    float newH = mEditStage.getStageHeight();
                    // 新的画布宽度超出当前画布宽度
                    if (newW > mEditStage.getStageWidth()) {
                        newW = mEditStage.getStageWidth();
                        newH = mEditStage.getStageWidth() / areaRatio;
                    }
                    // 更新画布宽高
                    mEditStage.adjustSize(1, 100, (int) newW, (int) newH, true);
                    // 设置新的调整信息
                    mEditStage.setBackgroundTransform(transX, transY, scale, scale, rotate, false);
                }
            }
            return;
        }

        // 登录用户按检测信息校验替换文字和图片元素
        if (6001 == requestCode) {
            // Checks run only on success with a logged-in user and available detect info. Text
            // (type 3) and photo (type 1) elements are checked, and the callback results are
            // ignored.
            if (RESULT_OK != resultCode) {
                return;
            }
            if (!UserCache.getInstance().isUserLogin()) {
                return;
            }

            DesignTemplateDetectInfo detectInfo = getCurrentDetectInfo();
            if (detectInfo == null) {
                return;
            }
            for (CanvasEditElement element : mEditStage.getEditElemList()) {
                if (3 == element.getElementType()) {
                    // 文本限制校验替换
                    EditManager.getInstance().checkAndReplaceTextElement((CanvasEditTextElement) element, detectInfo, new DesignCallback.OnComplete1<Boolean>() {
                        @Override
                        public void onComplete(Boolean aBoolean) {
                        }
                    });
                } else if (1 == element.getElementType()) {
                    // 图片限制校验替换
                    EditManager.getInstance().checkAndReplacePhotoElement((CanvasEditPhotoElement) element, detectInfo, mEditStage.getUserDesignRoot(), new DesignCallback.OnComplete1<Boolean>() {
                        @Override
                        public void onComplete(Boolean aBoolean) {
                        }
                    });
                }
            }

            UserBusinessInfo businessInfo = UserCache.getInstance().getBusinessInfo();
            // The business apply status is reported at most once per user. The per-user preference
            // defaults to true and is set to false after reporting.
            if (businessInfo != null && PreferenceUtil.getBooleanByUser("PREF_NEED_REPORT_BUSINESS_APPLY_STATUS", true)) {
                reportApplyBusinessInfo(detectInfo, businessInfo);
                PreferenceUtil.putBooleanByUser("PREF_NEED_REPORT_BUSINESS_APPLY_STATUS", false);
            }

            return;
        }

        // 从相册选择水印图片
        if (3010 == requestCode) {
            if (RESULT_OK != resultCode) {
                return;
            }
            // Only the first selected path is used. An empty or missing file shows a toast and
            // adds nothing.
            ArrayList<String> selectedList = data.getStringArrayListExtra("EXTRA_PHOTO_PATH_LIST");
            String detailUri = "";
            if (selectedList != null && !selectedList.isEmpty()) {
                detailUri = selectedList.get(0);
            }
            if (TextUtils.isEmpty(detailUri) || !FileUtil.isFileExist(detailUri)) {
                ToastUtil.showShort(com.elrebex.base.R.string.image_not_exist);
                return;
            }
            // 移除水印图层
            if (mSelectedElementGroup != null && !((CanvasGroupContent) mSelectedElementGroup.getContentData()).memberSelectivity) {
                mEditStage.removeElement(mSelectedElementGroup);
            }
            // The new watermark is sized with 275 dp converted to pixels.
            EditStageHelper.addGroupElementForPhotoWmk(mEditStage, mEditStage.getEditLayout(), detailUri, "normal", 1, 0, 0, 0, ScreenUtil.dp2px(275));
        }
    }

    @Override
    public void onAddWatermarkFromPhoneAlbum() {
        // The selection comes back through the 3010 branch of onActivityResult.
        PhotoPickerActivity.launchActivityForResult(this, 3010, false, 1, "");
    }

    @Override
    public void onBGFrameOpacityChanged(int opacity) {
        // The opacity percentage is divided by 100, so 40 becomes 0.4. All other frame fields are
        // passed as currently stored.
        CanvasBackground background = mEditStage.getCanvasModel().data.background;
        mEditStage.setBackgroundFrame(background.frame.mode, background.frame.uri, background.frame.stretchArea, background.frame.displayArea, background.frame.scaleX, opacity / 100f, false);
    }

}
