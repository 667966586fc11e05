/*
 * Runs a full-screen editor for one photo. The static launchers put the bitmap, mask, transform,
 * effect style, stage size and background into the EditAssistManager singleton, and only three
 * feature flags travel in the Intent. After layout, onCreate builds a CanvasModel and asks
 * CanvasEditManager for a stage with this activity as its listener; the stage then calls
 * onEditLayoutInitCompleted, which adds the photo element and enters erase mode. Bottom-bar taps
 * switch among erase, repair, move, background, effect-style and crop tools, and whether their
 * popups are showing decides the title-bar enabling and the edit-area margins. Fields such as
 * mPreBackground, mPreTransform and mPreEffectStyleString are captured when a tool opens, so its
 * changes can be reverted or recorded as one history entry. Confirm writes restore data and a
 * thumbnail result back to EditAssistManager before finishing.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditElementGroup;
import com.elrebex.base.edit.CanvasEditListener;
import com.elrebex.base.edit.CanvasEditManager;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.manager.EditAssistManager;
import com.elrebex.base.ui.GestureAlphaAreaView;
import com.elrebex.base.ui.popupWindow.ColorPickerPopupWindow;
import com.elrebex.base.ui.popupWindow.EditPhotoEffectStyleWindow;
import com.elrebex.base.ui.popupWindow.EditRotateAndRatioWindow;
import com.elrebex.base.ui.popupWindow.EditThicknessWindow;
import com.elrebex.base.ui.popupWindow.SelectPhotoPopupWindow;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImagePool;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.QMUI.QMUIStatusBarHelper;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StringUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the stage listener and the popup listener interfaces, so the stage and every popup
 * call back into this activity directly instead of through separate adapter objects.
 */
public class PhotoEditActivity extends BaseFragmentActivity implements CanvasEditListener, View.OnClickListener,
        EditThicknessWindow.OnEditThicknessListener,
        EditPhotoEffectStyleWindow.OnEditPhotoEffectStyleListener,
        EditRotateAndRatioWindow.OnEditRotateAndRatioListener,
        SelectPhotoPopupWindow.OnSelectBackgroundListener {
    // 照片编辑页面用户id
    private final int PHOTO_EDIT_USERID = -100;
    // 照片编辑页面作品id
    private final int PHOTO_EDIT_WORKSID = -100;
    // 照片编辑页面设计id
    private final int PHOTO_EDIT_DESIGNID = -100;
    // 默认底部工具栏高度
    private final int DEFAULT_BOTTOM_TOOL_HEIGHT = ScreenUtil.dp2px(120);

    /**
     * Holds the stage content; its content position and size are read to set up the crop overlay,
     * to convert the crop rect back to stage units and to compute the spare vertical space.
     */
    private CanvasEditLayout mEditLayout;
    /**
     * Crop overlay, visible only in the adjust-size state; its area rect is read when the
     * rotate/ratio popup is dismissed.
     */
    private GestureAlphaAreaView mAlphaAreaCustomView;
    /**
     * Anchor for the thickness popup, which is dropped upward from it.
     */
    private LinearLayout mBottomEditBarLayout;

    /**
     * Disabled while any tool popup is open and while the result thumbnail is being built.
     */
    private TextView mConfirmTxtView;
    /**
     * Swapped with the confirm button: only the repair state shows it.
     */
    private TextView mPreviewTxtView;
    private TextView mMoveOrZoomTxtView;
    private TextView mEraseTxtView;
    private TextView mRepairTxtView;
    private TextView mBackgroundTxtView;
    private TextView mStrokeTxtView;
    private TextView mCropTxtView;
    /**
     * For undo and redo, the selected flag stores the last value the stage reported, and
     * adjustTitleBarState reads it back when popups close.
     */
    private TextView mUndoTxtView;
    private TextView mRedoTxtView;

    /**
     * Shows a still snapshot over the edit area while the asynchronous thumbnail is generated on
     * confirm.
     */
    private ImageView mEditSnapshotImgView;

    /**
     * Stays null until the post in onCreate runs, and also when no valid bitmap was handed over;
     * most handlers return early while it is null.
     */
    private CanvasEditStage mEditStage = null;
    /**
     * Set in onEditLayoutInitCompleted and stays null if addPhotoElement returns null; the tool
     * handlers check it before acting.
     */
    private CanvasEditPhotoElement mEditPhotoElement = null;
    /**
     * Working copy of the element's effect style; color and scale changes are applied to it so
     * later reapplications keep them.
     */
    private CanvasEffectStyle mEditEffectStyle = null;

    // 粗细弹窗
    private EditThicknessWindow mThicknessWindow = null;
    // 照片效果样式弹窗
    private EditPhotoEffectStyleWindow mEffectStyleWindow = null;
    // 背景弹窗
    private SelectPhotoPopupWindow mBackgroundWindow = null;
    // 旋转与比例弹窗
    private EditRotateAndRatioWindow mRotateAndRatioWindow = null;

    // 进入当前编辑中属性
    // 背景属性
    private CanvasBackground mPreBackground;
    // 变换属性
    private CanvasTransform mPreTransform;
    // 擦除或修复画笔粗细值
    private int mEraseThicknessProgresValue = 0;
    // 进入当前编辑中属性
    private String mPreEffectStyleString;
    // 效果风格缩放值
    private float mEffectScale = 1.0f;
    // 触摸角度环
    private float mAuxTouchRotate = 0;
    // 旋转90度角度环
    private float mAuxClickRotate = 0;
    // 初始编辑空间高度
    private float mOriginEditSpaceHeight = 0;

    // 更新标题栏按钮状态
    private void adjustTitleBarState() {
        // 当前没有任何弹窗还能操作标题
        if ((mBackgroundWindow == null || !mBackgroundWindow.isShowing())
                && (mEffectStyleWindow == null || !mEffectStyleWindow.isShowing())
                && (mEffectStyleWindow == null || mEffectStyleWindow.getColorSelectorWindow() == null || !mEffectStyleWindow.getColorSelectorWindow().isShowing())
                && (mRotateAndRatioWindow == null || !mRotateAndRatioWindow.isShowing())) {
            // Undo and redo are re-enabled from their selected flags rather than forced on, so the
            // enabled state matches what the stage last reported.
            mConfirmTxtView.setEnabled(true);
            mUndoTxtView.setEnabled(mUndoTxtView.isSelected());
            mRedoTxtView.setEnabled(mRedoTxtView.isSelected());
        } else {
            // An open background, effect-style, effect color-selector or rotate/ratio popup
            // disables confirm, undo and redo; the thickness popup is not in this check.
            mConfirmTxtView.setEnabled(false);
            mUndoTxtView.setEnabled(false);
            mRedoTxtView.setEnabled(false);
        }
    }

    // 更新编辑界面
    private void adjustEditLayoutDisplay() {
        // Called from popup dismiss listeners, which can run before the layout is bound.
        if (mEditLayout == null) {
            return;
        }

        //恢复大小
        mEditLayout.resumeSize();

        // Height reserved for the bottom tools, chosen by the popup that is showing: background
        // 290dp, effect style 150dp or 275dp with its color selector, rotate/ratio 186dp,
        // otherwise the 120dp default.
        int bottomToolHeight = DEFAULT_BOTTOM_TOOL_HEIGHT;
        if (mBackgroundWindow != null && mBackgroundWindow.isShowing()) {
            bottomToolHeight = ScreenUtil.dp2px(290);
        } else if (mEffectStyleWindow != null && mEffectStyleWindow.isShowing()){
            PopupWindow colorSelectorWindow = mEffectStyleWindow.getColorSelectorWindow();
            if (colorSelectorWindow != null && colorSelectorWindow.isShowing()) {
                bottomToolHeight = ScreenUtil.dp2px(275);
            } else {
                bottomToolHeight = ScreenUtil.dp2px(150);
            }
        } else if (mRotateAndRatioWindow != null && mRotateAndRatioWindow.isShowing()) {
            bottomToolHeight = ScreenUtil.dp2px(186);
        }

        int topMargin = 0;
        int bottomMargin = ScreenUtil.dp2px(60);
        // When the content left no spare room (origin equals the default), the margin grows by the
        // overshoot once: with the background popup, 60dp + (290dp - 120dp) = 230dp. Otherwise the
        // overshoot is doubled: with an origin of 200dp, 60dp + (290dp - 200dp) * 2 = 240dp. A
        // tool height at or below the origin leaves the 60dp margin.
        if (mOriginEditSpaceHeight == DEFAULT_BOTTOM_TOOL_HEIGHT) {
            if (bottomToolHeight > mOriginEditSpaceHeight) {
                bottomMargin = (int) (bottomMargin + (bottomToolHeight - mOriginEditSpaceHeight));
            }
        } else {
            if (bottomToolHeight > mOriginEditSpaceHeight) {
                bottomMargin = (int) (bottomMargin + (bottomToolHeight - mOriginEditSpaceHeight) * 2);
            }
        }

        // 旋转与比例弹窗显示时四周留边
        int leftMargin = 0;
        int rightMargin = 0;
        // The crop popup adds 15dp on all four sides, on top of the bottom margin computed above.
        if (mRotateAndRatioWindow != null && mRotateAndRatioWindow.isShowing()) {
            int defaultMargin = ScreenUtil.dp2px(15);
            leftMargin = defaultMargin;
            rightMargin = defaultMargin;
            topMargin += defaultMargin;
            bottomMargin += defaultMargin;
        }

        // The cast relies on the edit layout sitting inside a ConstraintLayout; setLayoutParams
        // makes the new margins take effect.
        ConstraintLayout.LayoutParams mEditLayoutParams = (ConstraintLayout.LayoutParams) mEditLayout.getLayoutParams();
        mEditLayoutParams.topMargin = topMargin;
        mEditLayoutParams.bottomMargin = bottomMargin;
        mEditLayoutParams.leftMargin = leftMargin;
        mEditLayoutParams.rightMargin = rightMargin;
        mEditLayout.setLayoutParams(mEditLayoutParams);
    }

    // 消失背景弹窗
    private void dismissBackgroundWindow() {
        if (mBackgroundWindow != null && mBackgroundWindow.isShowing()) {
            mBackgroundWindow.dismiss();
        }
    }

    // 消失描边弹窗
    private void dismissEffectStyleWindow() {
        if (mEffectStyleWindow != null && mEffectStyleWindow.isShowing()) {
            mEffectStyleWindow.dismiss();
        }
    }

    // 消失旋转和比例弹窗
    private void dismissRotateAndRatioWindow() {
        if (mRotateAndRatioWindow != null && mRotateAndRatioWindow.isShowing()) {
            mRotateAndRatioWindow.dismiss();
        }
        // Unlike the other dismiss helpers, this one drops the instance, so
        // showRotateAndRatioWindow always builds a new window.
        mRotateAndRatioWindow = null;
    }

    // 消失粗细弹窗
    private void dismissThicknessWindow() {
        if (mThicknessWindow != null && mThicknessWindow.isShowing()) {
            mThicknessWindow.dismiss();
        }
    }

    // 启动照片编辑界面
    public static void launchActivity(Context context, Bitmap editBitmap, boolean isRecycleBitmap, Bitmap maskBitmap,
                                      CanvasTransform transform, CanvasEffectStyle effectStyle, int[] stageSize, CanvasBackground canvasBackground,
                                      boolean enableEditEffect, boolean enableEditBackground, boolean enableEditCrop) {
        // With no bitmap, nothing is stored in EditAssistManager and no activity starts.
        if (editBitmap == null) {
            return;
        }

        // The bitmaps and edit state go through the EditAssistManager singleton rather than the
        // Intent; onCreate and onEditLayoutInitCompleted read them back.
        EditAssistManager.getInstance().setEditBitmap(editBitmap, isRecycleBitmap);
        EditAssistManager.getInstance().setEditAuxInfos(maskBitmap, transform, effectStyle, stageSize, canvasBackground);
        Intent intent = new Intent(context, PhotoEditActivity.class);
        // These flags decide in onCreate whether the stroke, background and crop buttons are
        // visible; a missing flag counts as true.
        intent.putExtra("EXTRA_ENABLE_EDIT_EFFECT", enableEditEffect);
        intent.putExtra("EXTRA_ENABLE_EDIT_BACKGROUND", enableEditBackground);
        intent.putExtra("EXTRA_ENABLE_EDIT_CROP", enableEditCrop);
        context.startActivity(intent);
    }

    // 启动照片编辑界面获取返回结果
    public static void launchActivityForResult(Activity activity, int requestCode, Bitmap editBitmap, boolean isRecycleBitmap, Bitmap maskBitmap,
                                               CanvasTransform transform, CanvasEffectStyle effectStyle, int[] stageSize, CanvasBackground canvasBackground,
                                               boolean enableEditEffect, boolean enableEditBackground, boolean enableEditCrop) {
        // Same hand-off as launchActivity, but started for a result; onConfirmClick sets RESULT_OK
        // and leaves the result bitmap in EditAssistManager.
        if (activity == null || editBitmap == null) {
            return;
        }

        EditAssistManager.getInstance().setEditBitmap(editBitmap, isRecycleBitmap);
        EditAssistManager.getInstance().setEditAuxInfos(maskBitmap, transform, effectStyle, stageSize, canvasBackground);
        Intent intent = new Intent(activity, PhotoEditActivity.class);
        intent.putExtra("EXTRA_ENABLE_EDIT_EFFECT", enableEditEffect);
        intent.putExtra("EXTRA_ENABLE_EDIT_BACKGROUND", enableEditBackground);
        intent.putExtra("EXTRA_ENABLE_EDIT_CROP", enableEditCrop);
        activity.startActivityForResult(intent, requestCode);
    }

    // 根据进度获取粗细
    private int convertProgressToThickness(int progress) {
        // Converts the popup's slider progress into the brush width passed to the mark draw view,
        // with 0.01f and 0.1f as the bounds handed to ConvertUtil.
        return ConvertUtil.convertProgressToThickness(0.01f, 0.1f, progress);
    }

    /**
     * Free vertical space is screen height minus status bar, title bar, default tool height and
     * content height; half of it is added to the default. For a 2000px screen, an 80px status bar,
     * a 150px title bar, 360px of tools and 1000px of content: 410px free, so the origin is 360 +
     * 205 = 565px. With no free space the origin equals the default, which picks the
     * single-overshoot branch in adjustEditLayoutDisplay. It reads the content height, so it must
     * run after layout.
     */
    private void resetOriginSpaceHeight() {
        int statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(this);
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.edit_title_bar_height);
        int screenHeight = ScreenUtil.getScreenHeightPx(this);
        float canUsedHeight = screenHeight - statusBarHeight - titleBarHeight - DEFAULT_BOTTOM_TOOL_HEIGHT - mEditLayout.getContentHeight();
        if (canUsedHeight <= 0) {
            mOriginEditSpaceHeight = DEFAULT_BOTTOM_TOOL_HEIGHT;
        } else {
            mOriginEditSpaceHeight = DEFAULT_BOTTOM_TOOL_HEIGHT + canUsedHeight / 2;
        }
    }

    /**
     * Acts only while the background popup is showing, because the picker callbacks dereference
     * mBackgroundWindow.
     */
    private void showBackgroundColorPicker() {
        // 背景弹窗还在的情况
        if (mBackgroundWindow != null && mBackgroundWindow.isShowing()) {
            // Takes the first color of the stage's current colour background; onColorCancel
            // restores this captured value.
            String preBgColor = "";
            /*
            取当前纯色背景颜色
             */
            if (mEditStage != null && mEditStage.getCanvasModel() != null && mEditStage.getCanvasModel().data != null
                    && mEditStage.getCanvasModel().data.background != null) {
                CanvasColour canvasColour = mEditStage.getCanvasModel().data.background.colour;
                if (canvasColour != null && canvasColour.colors != null && !canvasColour.colors.isEmpty()) {
                    preBgColor = canvasColour.colors.get(0);
                }
            }

            ColorPickerPopupWindow colorPickerPopupWindow = new ColorPickerPopupWindow(this);
            // Effectively final copy, so the anonymous listener can capture the value as it was
            // when the picker opened.
            String finalPreBgColor = preBgColor;
            colorPickerPopupWindow.setOnColorConfirmListener(new ColorPickerPopupWindow.OnColorConfirmListener() {
                @Override
                public void onColorChange(@NotNull String color) {
                    // Live preview: keeps the texture currently selected in the background popup
                    // and only swaps the color on the stage.
                    String textureUrl = mBackgroundWindow.getSelectedTextureUrl();
                    if (mEditStage != null) {
                        mEditStage.setBackground("repeat", textureUrl, color, false);
                    }
                }

                @Override
                public void onColorConfirm(@NotNull String color) {
                    // Confirm only updates the background popup's selection; the stage already
                    // shows this color from onColorChange.
                    mBackgroundWindow.setSelectedColor(ConvertUtil.convertColorToInt(color));
                }

                @Override
                public void onColorCancel(@Nullable String color) {
                    // Cancel reverts both the popup selection and the stage background to the
                    // color captured when the picker opened.
                    mBackgroundWindow.setSelectedColor(ConvertUtil.convertColorToInt(finalPreBgColor));
                    String textureUrl = mBackgroundWindow.getSelectedTextureUrl();
                    if (mEditStage != null) {
                        mEditStage.setBackground("repeat", textureUrl, finalPreBgColor, false);
                    }
                }
            });
            if (getWindow() != null && getWindow().getDecorView() != null) {
                colorPickerPopupWindow.show(getWindow().getDecorView());
            }
        }
    }

    // 显示背景弹窗
    private void showBackgroundWindow() {
        // Without media read permission this only requests it and returns, so the popup does not
        // open on this tap.
        if (PermissionUtil.lackMediaReadPermission()) {
            PermissionUtil.requestMediaReadPermission(this, Const.PERMISSION_ASK_CODE);
            return;
        }

        // Built once and reused; the listeners below are set again on every opening.
        if (mBackgroundWindow == null) {
            mBackgroundWindow = new SelectPhotoPopupWindow(this);
        }

        // Preselects the color the stage currently uses.
        if (mEditStage != null && mEditStage.getBackground() != null) {
            mBackgroundWindow.setSelectedColor(ConvertUtil.convertColorToInt(mEditStage.getBackground().getColor()));
        }
        mBackgroundWindow.setOnSelectBackgroundListener(this);
        // Closing restores mPreBackground, which onBackgroundClick captured, so unconfirmed
        // previews are undone; a missing texture or colour yields empty strings for those
        // arguments.
        mBackgroundWindow.setOnCloseListener(new SelectPhotoPopupWindow.OnCloseListener() {
            @Override
            public void onClose() {
                // 恢复为进入背景弹窗之前的背景
                if (mEditStage != null && mPreBackground != null) {
                    String texMode = mPreBackground.texture != null ? mPreBackground.texture.mode : "";
                    String texUrl = mPreBackground.texture != null ? mPreBackground.texture.uri : "";
                    String bgColor = (mPreBackground.colour != null && mPreBackground.colour.colors != null && !mPreBackground.colour.colors.isEmpty()) ? mPreBackground.colour.colors.get(0) : "";
                    mEditStage.setBackground(texMode, texUrl, bgColor,false);
                }
            }
        });

        // Runs after isShowing turns false, so the title-bar state and margins are recomputed
        // without the 290dp tool height.
        mBackgroundWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mBackgroundTxtView != null) {
                    mBackgroundTxtView.setSelected(false);
                }
                adjustTitleBarState();
                adjustEditLayoutDisplay();
            }
        });

        if (getWindow() != null && getWindow().getDecorView() != null) {
            mBackgroundWindow.show(getWindow().getDecorView(), 1);
        }
    }

    // 显示效果风格弹窗
    private void showEffectStyleWindow() {
        // Built once and reused, so the popup keeps its selections between openings until reset is
        // called from undo or redo.
        if (mEffectStyleWindow == null) {
            mEffectStyleWindow = new EditPhotoEffectStyleWindow(this, this);
        }
        mEffectStyleWindow.setOnEditEffectStyleListener(this);
        // Each opening ends in one history record pairing the style string captured in
        // onStrokeClick with the current one, so undo reverts the whole session.
        mEffectStyleWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mStrokeTxtView != null) {
                    mStrokeTxtView.setSelected(false);
                }

                if (mEditStage != null) {
                    // 记录描边变化操作
                    String curPostEffectStyleString = mEditStage.getElementEffectStyleString(mEditPhotoElement);
                    mEditStage.appendElementEffectStyleRecord(mEditPhotoElement, mPreEffectStyleString, curPostEffectStyleString);
                }

                adjustTitleBarState();
                adjustEditLayoutDisplay();
            }
        });
        if (getWindow() != null && getWindow().getDecorView() != null) {
            mEffectStyleWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    // 显示旋转和比例弹窗
    private void showRotateAndRatioWindow() {
        // A new window on every opening, because dismissRotateAndRatioWindow clears the field.
        mRotateAndRatioWindow = new EditRotateAndRatioWindow(this, this);
        mRotateAndRatioWindow.setOnEditRotateAndRatioListener(this);
        mRotateAndRatioWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (mCropTxtView != null) {
                    mCropTxtView.setSelected(false);
                }

                // On dismiss, the crop rect in view pixels is turned into stage units by dividing
                // by the zoom. With zoom 2, a 400x300 rect at (100,50) and content at (60,40): the
                // new size is 200x150, left (60-100)/2 = -20 and top (40-50)/2 = -5, which places
                // the content relative to the crop corner.
                if (mEditStage != null && mEditLayout != null) {
                    float zoom = mEditStage.getZoomFactor();
                    RectF rect = mAlphaAreaCustomView.getAreaRect();
                    if (rect != null && !rect.isEmpty()) {
                        int targetWidth = (int) (rect.width() / zoom);
                        int targetHeight = (int) (rect.height() / zoom);
                        float targetLeft = (mEditLayout.getContentPositionX() - rect.left) / zoom;
                        float targetTop = (mEditLayout.getContentPositionY() - rect.top) / zoom;

                        mEditStage.adjustSize(targetWidth, targetHeight, 1, targetLeft, targetTop, true);
                        // Posted so that the spare space is measured after the layout has applied
                        // the new content size.
                        mEditLayout.post(() -> {
                            resetOriginSpaceHeight();
                        });
                    }
                }

                // Whether closed from its own UI or from onCropClick, the crop above is applied
                // before returning to the neutral state.
                switchToEmptyState();

                adjustTitleBarState();
                adjustEditLayoutDisplay();
            }
        });
        if (getWindow() != null && getWindow().getDecorView() != null) {
            mRotateAndRatioWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    // 显示粗细弹窗
    private void showThicknessWindow() {
        // Reused between openings; range and current value are set again each time from
        // mEraseThicknessProgresValue.
        if (mThicknessWindow == null) {
            mThicknessWindow = new EditThicknessWindow(this, this);
        }
        mThicknessWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#282828")));
        // Progress runs from 1 to 100; onCreate starts it at 50.
        mThicknessWindow.setMinThickness(1);
        mThicknessWindow.setMaxThickness(100);
        mThicknessWindow.setOnEditThicknessListener(this);
        mThicknessWindow.setThickness(mEraseThicknessProgresValue);

        if (mBottomEditBarLayout != null) {
            // Shown above the bottom bar, so it does not cover the tool buttons.
            mThicknessWindow.showAsDropDown(mBottomEditBarLayout, 0, 0, Gravity.TOP);
        }
    }

    // 切换到调整大小状态
    private void switchToAdjustSizeState() {
        // Crop setup: erase and repair are unhighlighted and the brush overlay is removed, so
        // touches shape the crop area instead of painting.
        if (mEditStage == null || mEditLayout == null || mEditPhotoElement == null) {
            return;
        }
        mEraseTxtView.setSelected(false);
        mRepairTxtView.setSelected(false);
        mConfirmTxtView.setVisibility(View.VISIBLE);
        mPreviewTxtView.setVisibility(View.GONE);

        // Posted so that the content bounds are read after the margins set by
        // adjustEditLayoutDisplay in onCropClick have been laid out.
        mEditLayout.post(() -> {
            mAlphaAreaCustomView.setVisibility(View.VISIBLE);
            // The crop area is limited to the content's on-screen bounds, and its starting ratio
            // is that of the content.
            mAlphaAreaCustomView.setMaxAreaRect(mEditLayout.getContentPositionX(), mEditLayout.getContentPositionY(), mEditLayout.getContentPositionX() + mEditLayout.getContentWidth(),
                    mEditLayout.getContentPositionY() + mEditLayout.getContentHeight());
            mAlphaAreaCustomView.setAreaRatio(mEditLayout.getContentWidth() / mEditLayout.getContentHeight());
            mAlphaAreaCustomView.setAreaMode(1);
        });

        // Touch rotation is off while cropping; the popup sets rotation through
        // onRotateChangedForTouch instead.
        if (mEditPhotoElement.getEditView() != null) {
            mEditPhotoElement.getEditView().setGestureRotateEnable(false);
        }
        mEditPhotoElement.setMode(2);
        mEditStage.hideMarkDrawView();

        dismissThicknessWindow();
    }

    // 切换到空状态
    private void switchToEmptyState() {
        // Neutral state used before other tools open and after crop: only move/zoom is
        // highlighted, with no overlay, no brush and no thickness popup.
        if (mEditStage == null || mEditLayout == null || mEditPhotoElement == null) {
            return;
        }

        // 只能当前被选中的操作
        mMoveOrZoomTxtView.setSelected(true);
        mEraseTxtView.setSelected(false);
        mRepairTxtView.setSelected(false);
        mConfirmTxtView.setVisibility(View.VISIBLE);
        mPreviewTxtView.setVisibility(View.GONE);
        mAlphaAreaCustomView.setVisibility(View.GONE);

        if (mEditPhotoElement.getEditView() != null) {
            mEditPhotoElement.getEditView().setGestureRotateEnable(true);
        }
        mEditStage.hideMarkDrawView();

        dismissThicknessWindow();
    }

    // 切换到擦除状态
    private void switchToEraseState() {
        // Unlike the empty and adjust-size states, this does not need mEditLayout.
        if (mEditStage == null || mEditPhotoElement == null) {
            return;
        }


        // 只能当前被选中的操作
        mMoveOrZoomTxtView.setSelected(false);
        mEraseTxtView.setSelected(true);
        mRepairTxtView.setSelected(false);
        mConfirmTxtView.setVisibility(View.VISIBLE);
        mPreviewTxtView.setVisibility(View.GONE);
        mAlphaAreaCustomView.setVisibility(View.GONE);

        if (mEditPhotoElement.getEditView() != null) {
            mEditPhotoElement.getEditView().setGestureRotateEnable(true);
        }
        // Shows the brush overlay at the current thickness; erase passes 7 to showMarkDrawView
        // where repair passes 8.
        mEditStage.showMarkDrawView(7, convertProgressToThickness(mEraseThicknessProgresValue), "#FFFFFF", mEditPhotoElement);

        // 显示粗细弹窗
        showThicknessWindow();
    }

    // 切换到修复状态
    private void switchToRepairState() {
        if (mEditStage == null || mEditPhotoElement == null) {
            return;
        }

        // 只能当前被选中的操作
        mMoveOrZoomTxtView.setSelected(false);
        mEraseTxtView.setSelected(false);
        mRepairTxtView.setSelected(true);
        // Repair hides confirm and shows preview; tapping preview goes back to the empty state,
        // which brings confirm back.
        mConfirmTxtView.setVisibility(View.GONE);
        mPreviewTxtView.setVisibility(View.VISIBLE);
        mAlphaAreaCustomView.setVisibility(View.GONE);

        if (mEditPhotoElement.getEditView() != null) {
            mEditPhotoElement.getEditView().setGestureRotateEnable(true);
        }
        // Same brush setup as erase, with 8 in place of 7 and the same stored thickness.
        mEditStage.showMarkDrawView(8, convertProgressToThickness(mEraseThicknessProgresValue), "#FFFFFF", mEditPhotoElement);

        // 展示修复粗细弹窗
        showThicknessWindow();
    }

    // 背景
    public void onBackgroundClick() {
        if (mEditStage == null || mBackgroundTxtView == null) {
            return;
        }

        // The button's selected flag is the toggle: selecting opens the popup and deselecting
        // closes it.
        boolean isSelected = mBackgroundTxtView.isSelected();
        mBackgroundTxtView.setSelected(!isSelected);

        if (mBackgroundTxtView.isSelected()) {
           /*
           保存进入背景编辑的状态，用于撤销背景
            */
            if (mEditStage.getCanvasModel().data != null && mEditStage.getCanvasModel().data.background != null) {
                // A clone is kept as the restore point for onClose and as the before-state of
                // background history records.
                mPreBackground = mEditStage.getCanvasModel().data.background.clone();
            }

            /*
            如果背景为空，则创建透明纯色背景
             */
            if (mPreBackground == null) {
                // Also covers a stage with no background, so onClose and the history records
                // always have a before-state.
                mPreBackground = new CanvasBackground();
                mPreBackground.colour = new CanvasColour();
                mPreBackground.colour.type = "solid";
                mPreBackground.colour.colors = Arrays.asList("#00000000");
            }

            // The popup is shown first so adjustEditLayoutDisplay sees it showing and reserves
            // 290dp.
            showBackgroundWindow();

            switchToEmptyState();
            adjustEditLayoutDisplay();
        } else {
            // Dismissal fires the listener set in showBackgroundWindow, which clears the selection
            // and recomputes the layout.
            dismissBackgroundWindow();
        }

        adjustTitleBarState();
    }

    /**
     * Finishes without setting a result or writing a result bitmap to EditAssistManager.
     */
    public void onCancelClick() {
        finish();
    }

    @Override
    public void onChangePhotoEffectColors(List<CanvasEffectColor> canvasEffectColorList) {
        if (mEditStage == null || mEditPhotoElement == null) {
            return;
        }

        if (canvasEffectColorList == null || canvasEffectColorList.isEmpty()) {
            return;
        }

        // Each color goes both to the stage element and to the working copy, so a later scale
        // change in onScalePhotoEffectThickness reapplies the new colors instead of the old ones.
        for (CanvasEffectColor canvasEffectColor : canvasEffectColorList) {
            mEditStage.modifyElementEffectStyleColor(mEditPhotoElement, canvasEffectColor.layerIndex, canvasEffectColor.type, canvasEffectColor.index, canvasEffectColor.color);
            if (mEditEffectStyle != null) {
                mEditEffectStyle.modifyEffectStyleColor(canvasEffectColor);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes each button id to its handler; other ids are ignored.
        int id = v.getId();
        if (R.id.imgv_cancel == id) {
            onCancelClick();
        } else if (R.id.txt_confirm == id) {
            onConfirmClick();
        } else if (R.id.txt_preview == id) {
            onPreviewClick();
        } else if (R.id.txt_move_or_zoom == id) {
            onMoveOrZoomClick();
        } else if (R.id.txt_erase == id) {
            onEraseClick();
        } else if (R.id.txt_repair == id) {
            onRepairClick();
        } else if (R.id.txt_background == id) {
            onBackgroundClick();
        } else if (R.id.txt_stroke == id) {
            onStrokeClick();
        } else if (R.id.txt_crop == id) {
            onCropClick();
        } else if (R.id.txt_manual_matting == id) {
            onManualMattingClick();
        } else if (R.id.txt_undo == id) {
            onUndoClick();
        } else if (R.id.txt_redo == id) {
            onRedoClick();
        }
    }

    public void onConfirmClick() {
        if (mEditStage == null) {
            return;
        }

        // Blocks a second tap until the thumbnail callback enables the button again.
        mConfirmTxtView.setEnabled(false);

        /*
        保存还原数据
         */
        EditAssistManager.getInstance().setEditRestoreAuxInfos(
                mEditPhotoElement != null ? mEditPhotoElement.getPhotoMaskBitmap() : null,
                mEditPhotoElement != null ? mEditPhotoElement.getContentData().transform : null,
                mEditPhotoElement != null ? mEditStage.getElementEffectStyle(mEditPhotoElement) : null,
                new int[]{mEditStage.getStageWidth(), mEditStage.getStageHeight()},
                mEditStage.getCanvasModel().data.background);

        /*
        隐藏标记
         */
        mEditStage.hideMarkDrawView();
        /*
        生成截图
         */
        mEditSnapshotImgView.setImageBitmap(mEditStage.getSnapshotBitmap(true));
        // The snapshot covers the live stage while getThumbBitmap builds the result, and the
        // overlay is hidden first so the snapshot does not show it.
        mEditSnapshotImgView.setVisibility(View.VISIBLE);

        /*
        生成结果缩略图
         */
        mEditStage.getThumbBitmap(new CanvasEditManager.OnCallback<Bitmap>() {
            // The result bitmap is left in EditAssistManager for the caller to read after
            // RESULT_OK.
            @Override
            public void call(Bitmap param) {
                // 完成时
                mEditSnapshotImgView.setImageBitmap(null);
                mEditSnapshotImgView.setVisibility(View.GONE);
                mConfirmTxtView.setEnabled(true);

                // 设置编辑结果图像
                EditAssistManager.getInstance().setEditResultBitmap(param);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_edit);

        mEditLayout = findViewById(R.id.customv_canvas_edit_layout);
        mAlphaAreaCustomView = findViewById(R.id.customv_gesture_alpha_area);
        mBottomEditBarLayout = findViewById(R.id.llayout_bottom_editbar);

        mEditSnapshotImgView = findViewById(R.id.imgv_edit_snapshot);

        mConfirmTxtView = findViewById(R.id.txt_confirm);
        mPreviewTxtView = findViewById(R.id.txt_preview);
        mMoveOrZoomTxtView = findViewById(R.id.txt_move_or_zoom);
        mEraseTxtView = findViewById(R.id.txt_erase);
        mRepairTxtView = findViewById(R.id.txt_repair);
        mBackgroundTxtView = findViewById(R.id.txt_background);
        mStrokeTxtView = findViewById(R.id.txt_stroke);
        mCropTxtView = findViewById(R.id.txt_crop);
        mUndoTxtView = findViewById(R.id.txt_undo);
        mRedoTxtView = findViewById(R.id.txt_redo);

        // Each button is routed through onClick on this activity.
        findViewById(R.id.imgv_cancel).setOnClickListener(this);
        mConfirmTxtView.setOnClickListener(this);
        mPreviewTxtView.setOnClickListener(this);
        mMoveOrZoomTxtView.setOnClickListener(this);
        mEraseTxtView.setOnClickListener(this);
        mRepairTxtView.setOnClickListener(this);
        mBackgroundTxtView.setOnClickListener(this);
        mStrokeTxtView.setOnClickListener(this);
        mCropTxtView.setOnClickListener(this);
        mUndoTxtView.setOnClickListener(this);
        mRedoTxtView.setOnClickListener(this);

        findViewById(R.id.txt_manual_matting).setOnClickListener(this);

        // Defaults used when there is no Intent; getBooleanExtra also defaults to true, so a
        // missing flag keeps the feature.
        boolean isEnableEditEffect = true;
        boolean isEnableEditBackground = true;
        boolean isEnableEditCrop = true;

        Intent intent = getIntent();
        if (intent != null) {
            isEnableEditEffect = getIntent().getBooleanExtra("EXTRA_ENABLE_EDIT_EFFECT", true);
            isEnableEditBackground = getIntent().getBooleanExtra("EXTRA_ENABLE_EDIT_BACKGROUND", true);
            isEnableEditCrop = getIntent().getBooleanExtra("EXTRA_ENABLE_EDIT_CROP", true);
        }

        int enableEditEffect = isEnableEditEffect ? View.VISIBLE : View.GONE;
        int enableEditBackground = isEnableEditBackground ? View.VISIBLE : View.GONE;
        int enableEditCrop = isEnableEditCrop ? View.VISIBLE : View.GONE;

        mStrokeTxtView.setVisibility(enableEditEffect);
        mBackgroundTxtView.setVisibility(enableEditBackground);
        mCropTxtView.setVisibility(enableEditCrop);

        // 默认画笔粗细
        mEraseThicknessProgresValue = 50;
        // Stage creation is posted until mEditLayout has been laid out; until then mEditStage is
        // null and the handlers return early.
        mEditLayout.post(() -> {
            Bitmap editBitmap = EditAssistManager.getInstance().getEditBitmap();
            // A missing or empty bitmap leaves the screen without a stage, and the buttons stay
            // inactive.
            if (editBitmap == null || editBitmap.getWidth() <= 0 || editBitmap.getHeight() <= 0) {
                return;
            }

            CanvasModel canvasModel = new CanvasModel();
            canvasModel.data = new CanvasModel.CanvasData();
            int[] stageSize = EditAssistManager.getInstance().getEditStageSize();
            // The passed stage size is used only with exactly two positive entries: {1080, 1920}
            // gives a 1080x1920 canvas, while null, {0, 0} or three entries fall back to the
            // bitmap's own size.
            if (stageSize != null && 2 == stageSize.length && stageSize[0] > 0 && stageSize[1] > 0) {
                canvasModel.data.width = stageSize[0];
                canvasModel.data.height = stageSize[1];
            } else {
                canvasModel.data.width = editBitmap.getWidth();
                canvasModel.data.height = editBitmap.getHeight();
            }

            canvasModel.data.background = EditAssistManager.getInstance().getEditBackground();

            // With no background passed in, the canvas starts with a solid transparent background,
            // matching the fallback in onBackgroundClick.
            if (canvasModel.data.background == null) {
                canvasModel.data.background = new CanvasBackground();
                canvasModel.data.background.colour = new CanvasColour();
                canvasModel.data.background.colour.type = "solid";
                canvasModel.data.background.colour.colors = Arrays.asList("#00000000");
            }
            // Working directory for the stage; onDestroy deletes the stage's user design root.
            String designRootDir = Const.FILE_ROOT_PATH + "image_edit/";
            File edieStageDir = new File(designRootDir);
            if (!edieStageDir.exists()) {
                edieStageDir.mkdirs();
            }

            // The fixed PHOTO_EDIT_* values fill the user, works and design ids, and this activity
            // becomes the stage listener that receives onEditLayoutInitCompleted and the undo/redo
            // callbacks.
            mEditStage = CanvasEditManager.getInstance().createEditStage(canvasModel, PHOTO_EDIT_USERID, PHOTO_EDIT_WORKSID, PHOTO_EDIT_DESIGNID, designRootDir,"https://cdn.example/",mEditLayout, PhotoEditActivity.this);
        });

        // Kept disabled until onEditLayoutInitCompleted enables confirm and the stage reports undo
        // or redo availability.
        mConfirmTxtView.setEnabled(false);
        mUndoTxtView.setEnabled(false);
        mRedoTxtView.setEnabled(false);
    }

    public void onCropClick() {
        if (mEditStage == null || mEditPhotoElement == null || mCropTxtView == null) {
            return;
        }

        boolean isSelected = mCropTxtView.isSelected();
        mCropTxtView.setSelected(!isSelected);
        if (mCropTxtView.isSelected()) {
            // The saved transform's rotation is the base angle that onRotateChangedForTouch adds
            // to; both extra angles restart at zero.
            mPreTransform = mEditPhotoElement.getContentData().transform.clone();
            mAuxTouchRotate = 0;
            mAuxClickRotate = 0;
            // Order matters: the popup is shown first so adjustEditLayoutDisplay adds 186dp plus
            // the 15dp side margins, and switchToAdjustSizeState then posts its overlay setup
            // after that relayout.
            showRotateAndRatioWindow();
            adjustEditLayoutDisplay();
            switchToAdjustSizeState();
        } else {
            // Dismissal runs the listener from showRotateAndRatioWindow, which applies the crop
            // and returns to the empty state.
            dismissRotateAndRatioWindow();
        }

        adjustTitleBarState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Deletes the stage's working files before releasing the stage.
        if (mEditStage != null) {
            FileUtil.deleteDirOrFile(mEditStage.getUserDesignRoot());
            mEditStage.release();
        }
    }

    @Override
    public void onEditLayoutInitCompleted() {
        // 布局初始化完毕，创建照片元素
        Bitmap editBitmap = EditAssistManager.getInstance().getEditBitmap();
        // Called by the stage once its layout is ready; without a stage, layout or valid bitmap no
        // element is added.
        if (mEditStage == null || mEditLayout == null || editBitmap == null || editBitmap.getWidth() <= 0 || editBitmap.getHeight() <= 0) {
            return;
        }

        /*
        创建照片元素
         */
        Bitmap maskBitmap = EditAssistManager.getInstance().getEditMaskBitmap();
        mEditPhotoElement = mEditStage.addPhotoElement(editBitmap, true, maskBitmap, false);
        if (mEditPhotoElement != null) {
            // 添加编辑元素，然后设置参数
            CanvasTransform editTransform = EditAssistManager.getInstance().getEditTransform();
            if (editTransform != null) {
                mEditPhotoElement.setPosition(editTransform.left, editTransform.top);
                // Scale maps the bitmap onto the transform's displayed size: a transform width of
                // 500 with scaleX 1.2 over a 1000px bitmap gives 0.6.
                mEditPhotoElement.setScale(editTransform.width * editTransform.scaleX / editBitmap.getWidth(), editTransform.height * editTransform.scaleY / editBitmap.getHeight());
                mEditPhotoElement.setRotation(editTransform.rotate);
            }

            CanvasEffectStyle effectStyle = EditAssistManager.getInstance().getEditEffectStyle();
            if(effectStyle != null) {
                // The incoming effect style is reapplied at scale 1.
                mEditStage.setElementEffectStyle(mEditPhotoElement, effectStyle, 1);
            }

            mEditPhotoElement.setMode(1);
            if (mEditPhotoElement.getEditView() != null) {
                // Hides the selection frame and the auxiliary handles around the photo.
                mEditPhotoElement.getEditView().setSelectedFrameVisible(false);
                mEditPhotoElement.getEditView().setAllAuxiliaryEnable(false);
            }
        }

        mEditLayout.setIsShowAlignLine(false);
        mConfirmTxtView.setEnabled(true);
        // Content height is known only now, so the spare space is measured here before the first
        // popup opens.
        resetOriginSpaceHeight();

        // 切换到擦除状态
        switchToEraseState();
    }

    @Override
    public void onEditRedoEnabled(boolean enabled) {
        // The selected flag stores the reported value so adjustTitleBarState can restore it after
        // popups close; this call also sets enabled while a popup is open.
        mRedoTxtView.setEnabled(enabled);
        mRedoTxtView.setSelected(enabled);
    }

    @Override
    public void onEditUndoEnabled(boolean enabled) {
        mUndoTxtView.setEnabled(enabled);
        mUndoTxtView.setSelected(enabled);
    }

    public void onEraseClick() {
        if (mEditStage == null || mEditPhotoElement == null) {
            return;
        }

        // Toggle: selecting enters erase, deselecting returns to the empty state.
        boolean isSelected = mEraseTxtView.isSelected();
        mEraseTxtView.setSelected(!isSelected);
        if (mEraseTxtView.isSelected()) {
            // 擦除
            switchToEraseState();
        } else {
            switchToEmptyState();
        }
    }

    @Override
    public void onEventReceive(int msgId, Intent intent) {
        super.onEventReceive(msgId, intent);
        switch (msgId) {
            // A finish message for this screen closes it; other messages are left to the base
            // class.
            case ReceiverAction.ACTION_FINISH_PHOTO_EDIT_ACTIVITY:
                finish();
                break;
            default:
                break;
        }
    }

    public void onManualMattingClick() {
        if (mEditStage == null || mEditPhotoElement == null) {
            return;
        }

        // 手动抠图之前先切换为空状态
        switchToEmptyState();

        Bitmap editBitmap = mEditPhotoElement.getPhotoBitmap();
        if (editBitmap == null || editBitmap.getWidth() <= 0 || editBitmap.getHeight() <= 0) {
            return;
        }

        // The bitmap is handed over through ImagePool under this key, and onActivityResult reads
        // the same key back.
        ImagePool.getInstance().putImage("KEY_MATTING_BITMAP", editBitmap);
        MattingActivity.launchActivityForResult(this, Const.REQUEST_CODE_MANUAL_MATTING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The cut-out refined by strokes becomes the photo's mask.
        if (Const.REQUEST_CODE_MANUAL_MATTING == requestCode && RESULT_OK == resultCode) {
            // The key is freed right after reading, so a later matting session starts without an
            // old entry.
            Bitmap mattingBitmap = ImagePool.getInstance().getImage("KEY_MATTING_BITMAP");
            ImagePool.getInstance().freeImage("KEY_MATTING_BITMAP");
            if (mattingBitmap != null && mEditPhotoElement != null) {
                // Only a RESULT_OK return changes the mask; cancelling leaves the current mask.
                mEditPhotoElement.setPhotoMaskBitmap(mattingBitmap);
            }
        }
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    public void onMoveOrZoomClick() {
        if (mEditStage == null || mEditPhotoElement == null) {
            return;
        }

        // 保证只有自己显示选中状态
        switchToEmptyState();
    }

    public void onPreviewClick() {
        if (mEditStage == null || mEditPhotoElement == null) {
            return;
        }

        // Leaves the repair state, which also swaps preview back to confirm.
        switchToEmptyState();
    }

    @Override
    public void onRatioTypeChanged(int ratioType) {
        // 类型1使用模式1，其余使用模式0
        int mode = 0;
        // Only the bound-free type uses area mode 1; every fixed ratio, the original one included,
        // uses mode 0. The original ratio is taken from the content's width over height, and
        // unmatched types keep the previous ratio.
        if (EditRotateAndRatioWindow.RATIO_TYPE_ORIGIN == ratioType) {
            if (mEditLayout != null) {
                mAlphaAreaCustomView.setAreaRatio(mEditLayout.getContentWidth() / mEditLayout.getContentHeight());
            }
        } else if (EditRotateAndRatioWindow.RATIO_TYPE_BOUNDFREE == ratioType) {
            mode = 1;
        } else if (EditRotateAndRatioWindow.RATIO_TYPE_SQUARE == ratioType) {
            mAlphaAreaCustomView.setAreaRatio(1);
        } else if (EditRotateAndRatioWindow.RATIO_TYPE_2X3 == ratioType) {
            mAlphaAreaCustomView.setAreaRatio(2f / 3f);
        } else if (EditRotateAndRatioWindow.RATIO_TYPE_3X2 == ratioType) {
            mAlphaAreaCustomView.setAreaRatio(3f / 2f);
        } else if (EditRotateAndRatioWindow.RATIO_TYPE_3X4 == ratioType) {
            mAlphaAreaCustomView.setAreaRatio(3f / 4f);
        } else if (EditRotateAndRatioWindow.RATIO_TYPE_4X3 == ratioType) {
            mAlphaAreaCustomView.setAreaRatio(4f / 3f);
        } else if (EditRotateAndRatioWindow.RATIO_TYPE_9X16 == ratioType) {
            mAlphaAreaCustomView.setAreaRatio(9f / 16f);
        } else if (EditRotateAndRatioWindow.RATIO_TYPE_16X9 == ratioType) {
            mAlphaAreaCustomView.setAreaRatio(16f / 9f);
        }
        mAlphaAreaCustomView.setAreaMode(mode);
    }

    public void onRedoClick() {
        // The effect popup, if built, is reset before the stage redoes.
        if (mEffectStyleWindow != null) {
            mEffectStyleWindow.reset();
        }

        if (mEditStage != null) {
            mEditStage.redoEdit();
        }
    }

    public void onRepairClick() {
        if (mEditStage == null || mEditPhotoElement == null) {
            return;
        }

        boolean isSelected = mRepairTxtView.isSelected();
        mRepairTxtView.setSelected(!isSelected);
        if (mRepairTxtView.isSelected()) {
            // 修复
            switchToRepairState();
        } else {
            switchToEmptyState();
        }
    }

    @Override
    public void onRotate90ChangedForClick() {
        // 角度累加
        mAuxClickRotate = (mAuxClickRotate + 90) % 360;

        // Reapplies the current touch angle, so the new total includes the added 90 degrees.
        int rotate = (int) mAuxTouchRotate;

        // 改变触摸旋转
        onRotateChangedForTouch(rotate);
    }

    @Override
    public void onRotateChangedForTouch(int rotate) {
        // 记录触摸角度
        mAuxTouchRotate = rotate;

        // 设置元素旋转
        if (mEditPhotoElement != null) {
            // Total rotation is saved base + touch + click, modulo 360: base 30, touch 45, click
            // 270 gives 345.
            mEditPhotoElement.setRotation(((mPreTransform != null ? mPreTransform.rotate : 0) + mAuxTouchRotate + mAuxClickRotate) % 360f);
        }
    }

    @Override
    public void onScalePhotoEffectThickness(float scale) {
        if (mEditStage == null || mEditPhotoElement == null) {
            return;
        }

        // Needs a style chosen first through onSelectPhotoEffectStyle.
        if (mEditEffectStyle == null) {
            return;
        }

        // A repeated value is skipped; mEffectScale persists and is also used by
        // onSelectPhotoEffectStyle.
        if (mEffectScale == scale) {
            return;
        }

        mEffectScale = scale;
        mEditStage.setElementEffectStyle(mEditPhotoElement, mEditEffectStyle, scale);
    }

    @Override
    public void onSelectBackground(boolean isConfirm, int selectType, String resUrl, String localResPath, int selectedColor, String textureUrl){
        // 点击颜色按钮
        if (100 == selectedColor && !isConfirm) {
            showBackgroundColorPicker();
            return;
        }

        switch (selectType) {
            // 颜色
            case 0:
            // Types 0 and 3 apply the color together with the selected texture; on confirm,
            // history pairs mPreBackground with a clone of the new background.
            case 3:
                if (mEditStage != null) {
                    CanvasBackground canvasBackground = mEditStage.setBackground("repeat", textureUrl, ConvertUtil.convertColorToString(selectedColor, true), false);
                    if (isConfirm) {
                        mEditStage.appendBackgroundRecord(0, mPreBackground, canvasBackground.clone());
                    }
                }
                break;
            // 从手机中获取
            case 1:
            // 网络收藏
            case 2:
                // Type 1 uses the local path only if that file exists; type 2 keeps resUrl if it
                // is not empty; any other case clears it and returns. For example, type 1 with a
                // missing local file returns even when resUrl is set.
                if (1 == selectType && !TextUtils.isEmpty(localResPath) && FileUtil.isFileExist(localResPath)) {
                    resUrl = localResPath;
                } else if (2 != selectType || TextUtils.isEmpty(resUrl)) {
                    resUrl = null;
                }

                if (mEditStage == null || TextUtils.isEmpty(resUrl)) {
                    return;
                }

                // The png flag, taken from the file extension, is passed to setBackgroundAsync.
                boolean isPngRes = TextUtils.equals(StringUtil.getExtensionName(resUrl), "png");
                Glide.with(this).asBitmap().load(resUrl)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                if (resource != null) {
                                    // 从图片中取出适当部分
                                    Rect srcRect = ImageUtil.getCenterProportionBitmap(resource, mEditStage.getStageWidth(), mEditStage.getStageHeight());
                                    Bitmap bgBitmap = Bitmap.createBitmap(resource, srcRect.left, srcRect.top, srcRect.width(), srcRect.height());

                                    // A preview edits the existing background's texture in place
                                    // without a history record; a confirm sets the background
                                    // asynchronously and records history in its callback.
                                    if (!isConfirm) {
                                        /*
                                        如果正在预览,则调整纹理属性
                                         */
                                        if (mEditStage.getBackground() != null) {
                                            mEditStage.getBackground().setTexture("centerCrop", bgBitmap, mEditStage.getStageWidth(), mEditStage.getStageHeight());
                                            mEditStage.getBackground().setTextureTransform(0, 0, 1, 1, 0);
                                        } else {
                                            // With no background object, the preview sets it
                                            // asynchronously without a callback, so no record is
                                            // made.
                                            mEditStage.setBackgroundAsync("centerCrop", bgBitmap, isPngRes, "", null, null, false, null);
                                        }
                                    } else {
                                        mEditStage.setBackgroundAsync("centerCrop", bgBitmap, isPngRes, "", null, null, false, new CanvasEditManager.OnCallback<CanvasBackground>() {
                                            @Override
                                            public void call(CanvasBackground param) {
                                                mEditStage.appendBackgroundRecord(0, mPreBackground, param.clone());
                                            }
                                        });
                                    }
                                }
                            }

                            // No action is needed when the load is cleared; the stage receives its
                            // own cropped copy.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });

                break;
            default:
                break;
        }
    }

    @Override
    public void onSelectPhotoEffectStyle(CanvasEffectStyle canvasEffectStyle) {
        if (mEditStage == null || mEditPhotoElement == null) {
            return;
        }

        CanvasPhotoContent canvasPhotoContent = (CanvasPhotoContent) mEditPhotoElement.getContentData();
        // With no style chosen, an empty one is built whose imageAdjustSize is the displayed size:
        // a width of 400 with scaleX 1.5 gives 600. A chosen style is cloned so the popup's object
        // is not changed.
        if (canvasEffectStyle == null) {
            mEditEffectStyle = new CanvasEffectStyle();
            mEditEffectStyle.imageAdjustSize = Arrays.asList(canvasPhotoContent.transform.width * canvasPhotoContent.transform.scaleX,
                    canvasPhotoContent.transform.height * canvasPhotoContent.transform.scaleY);
        } else {
            mEditEffectStyle = canvasEffectStyle.clone();
        }

        if (mEditEffectStyle.effects == null) {
            mEditEffectStyle.effects = new ArrayList<>();
        }

        // At least one layer is guaranteed, so the loop below always has a layer to give the mask
        // to.
        if (mEditEffectStyle.effects.isEmpty()) {
            mEditEffectStyle.effects.add(new CanvasEffectLayer());
        }

        // Layers without their own mask URI take the photo's mask URI.
        for (CanvasEffectLayer canvasEffectLayer : mEditEffectStyle.effects) {
            // 效果图层没有蒙版时使用照片内容的蒙版
            if (TextUtils.isEmpty(canvasEffectLayer.maskURI)) {
                canvasEffectLayer.maskURI = canvasPhotoContent.imageMaskURI;
            }
        }

        // 设置效果风格到元素
        mEditStage.setElementEffectStyle(mEditPhotoElement, mEditEffectStyle, mEffectScale);
    }

    @Override
    public void onShowPhotoEffectColorSelector(boolean isShow) {
        // Recomputes the margins so the effect tools take 275dp with the color selector and 150dp
        // without it.
        adjustEditLayoutDisplay();
    }

    public void onStrokeClick() {
        if (mEditStage == null || mEditPhotoElement == null || mStrokeTxtView == null) {
            return;
        }

        boolean isSelected = mStrokeTxtView.isSelected();
        mStrokeTxtView.setSelected(!isSelected);
        if (mStrokeTxtView.isSelected()) {
            /*
            进入效果编辑之前记录编辑前效果确保都能够撤销回去
             */
            mPreEffectStyleString = mEditStage.getElementEffectStyleString(mEditPhotoElement);
            // The popup is shown before adjustEditLayoutDisplay so the larger tool height is
            // reserved.
            showEffectStyleWindow();

            switchToEmptyState();
            adjustEditLayoutDisplay();
        } else {
            dismissEffectStyleWindow();
        }

        adjustTitleBarState();
    }

    @Override
    public void onThicknessChanged(int thickness) {
        // Stored so the next opening of the popup and the next erase or repair state use it; the
        // brush width also changes right away.
        mEraseThicknessProgresValue = thickness;
        if (mEditStage != null && mEditStage.getMarkDrawView() != null) {
            mEditStage.getMarkDrawView().setMarkWidth(convertProgressToThickness(thickness));
        }
    }

    public void onUndoClick() {
        // The effect popup, if built, is reset before the stage undoes.
        if (mEffectStyleWindow != null) {
            mEffectStyleWindow.reset();
        }

        if (mEditStage != null) {
            mEditStage.undoEdit();
        }
    }

    /**
     * This screen takes no action on the stage callbacks from here to the end of the class.
     */
    @Override
    public void onEditBackgroundClicked(CanvasBackground canvasBackground) {

    }

    @Override
    public void onEditElementBoxSelected(List<CanvasEditElement> list) {

    }

    @Override
    public void onEditElementDoubleClicked(int type, CanvasEditElement canvasEditElement) {

    }

    @Override
    public void onEditElementSelected(int type, CanvasEditElement canvasEditElement) {

    }

    @Override
    public void onEditTextSizeChanged(CanvasEditTextElement canvasEditElement, float size) {

    }

    @Override
    public void onEditGroupMemberDoubleClicked(CanvasEditElementGroup canvasEditElementGroup, int type, CanvasEditElement canvasEditElement) {

    }

    @Override
    public void onEditGroupMemberSelected(CanvasEditElementGroup canvasEditElementGroup, int type, CanvasEditElement canvasEditElement) {

    }
}
