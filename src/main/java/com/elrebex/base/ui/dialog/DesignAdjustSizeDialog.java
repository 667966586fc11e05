/*
 * A bottom-sheet dialog fragment that previews how the current canvas content fits a new target
 * size and, on confirm, applies that size to the edit stage. showDialog creates it, attaches the
 * stage (taking background and content snapshots) and stores the target size before showing it.
 * onCreateView sizes the window and binds the views; onViewCreated sets defaults and, 200 ms
 * later, fills the alignment spinner, whose selection drives resetPreviewView. That method gets
 * scale and translation from the canvas model and lays out the preview, and dragging the preview
 * rewrites the translation. Confirm requires VIP, then resizes the stage, saves the size,
 * broadcasts the change and dismisses.
 */
package com.elrebex.base.ui.dialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.ui.DesignAdjustSizePreviewView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;

import java.util.Arrays;
import java.util.List;

/**
 * 设计尺寸调整
 */
public class DesignAdjustSizeDialog extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        DesignAdjustSizePreviewView.OnAdjustTransformListener, AdapterView.OnItemSelectedListener {
    // 尺寸单位
    private int mSizeUnit = 1;
    // 宽高(像素)
    private int mWidthPx;
    /**
     * Both pixel dimensions must be above zero, or updateSpinnerData, resetPreviewView and
     * OnAdjustTranslateChanged do nothing.
     */
    private int mHeightPx;
    // 宽高(毫米)
    private int mWidthMM;
    private int mHeightMM;
    /**
     * Set through attachEditState before the dialog is shown; when null, confirming skips the
     * resize and save but still broadcasts and dismisses.
     */
    private CanvasEditStage mEditStage;

    private View mContentView;
    private DesignAdjustSizePreviewView mPreviewCustomView;
    private LinearLayout mUDAdjustGuideLayout;
    private LinearLayout mLRAdjustGuideLayout;
    private CheckBox mSmartAdaptCheckBox;
    private Spinner mAdjustSpinner;
    private ConstraintLayout mStartConvertLayout;
    /**
     * Built once in onViewCreated and replayed by resetPreviewView on the highlight view.
     */
    private AlphaAnimation mAlphaAnimation = null;

    /**
     * Sized in resetPreviewView to the scaled content bitmap so the flash outlines the content.
     */
    private View mHighlightAnimView;

    // 0:填满 1:智能适应
    private int mFillType;
    // 对齐
    private int mAlignType;

    // 缩放比例
    private float mAdjustScale;
    // X方向平移
    private float mAdjustTransX;
    // Y方向平移
    private float mAdjustTransY;

    private Bitmap mEditBgBitmap;
    private Bitmap mEditContentBitmap;

    /**
     * These two flags limit the highlight animation to one run per fill type for each dialog
     * instance.
     */
    private boolean mIsHighLightInFullType = false;
    private boolean mIsHighLightInSmartType = false;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mFillType = 1;
        // 100 is the code onItemSelected assigns to spinner position 1, the centre option.
        mAlignType = 100;
        mPreviewCustomView.setOnAdjustTransformListener(this);
        mAdjustSpinner.setOnItemSelectedListener(this);
        // 高亮动画
        mAlphaAnimation = new AlphaAnimation(0.6f, 0);
        mAlphaAnimation.setDuration(500);
        mAlphaAnimation.setRepeatCount(2);
        mAlphaAnimation.setRepeatMode(Animation.REVERSE);
        mAlphaAnimation.setFillAfter(true);

        // 延迟200ms更新对齐选项
        view.postDelayed(() -> {
            // Selecting the centre entry leads onItemSelected to build the first preview.
            updateSpinnerData();
            mAdjustSpinner.setSelection(1);
        }, 200);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The dialog takes 90% of the screen height, so a 2000 px screen gives 1800 px.
        lp.height = (int)(ScreenUtil.getScreenHeightPx(getContext()) * 0.9F);
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        // A ColorDrawable with no colour is transparent, so only the inflated layout's own
        // background shows.
        window.setBackgroundDrawable(new ColorDrawable());

        mContentView = inflater.inflate(R.layout.dialog_design_adjust_size, container, false);
        mPreviewCustomView = mContentView.findViewById(R.id.customv_adjust_preview);
        // 高亮动画视图
        mHighlightAnimView = mContentView.findViewById(R.id.view_highlight_anim);
        // 上下引导框
        mUDAdjustGuideLayout = mContentView.findViewById(R.id.llayout_ud_adjust_guide);
        // 左右引导框
        mLRAdjustGuideLayout = mContentView.findViewById(R.id.llayout_lr_adjust_guide);
        // 智能适应选择框
        mSmartAdaptCheckBox = mContentView.findViewById(R.id.cb_smart_adaptation);
        // 对齐选择
        mAdjustSpinner = mContentView.findViewById(R.id.spinner_adjust);
        // 开始转换
        mStartConvertLayout = mContentView.findViewById(R.id.clayout_start_convert);

        // All four clickable views route to onClick, which dispatches by view id.
        mLRAdjustGuideLayout.setOnClickListener(this);
        mUDAdjustGuideLayout.setOnClickListener(this);
        mStartConvertLayout.setOnClickListener(this);
        mContentView.findViewById(R.id.imgv_takeback).setOnClickListener(this);
        mSmartAdaptCheckBox.setOnCheckedChangeListener(this);
        return mContentView;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.llayout_lr_adjust_guide) {
            // 左右引导框
            onLRAdjustGuideClick();
        } else if (id == R.id.llayout_ud_adjust_guide) {
            // 上下引导框
            onUDAdjustGuideClick();
        } else if (id == R.id.imgv_takeback) {
            // 返回
            onTakebackClick();
        } else if (id == R.id.clayout_start_convert) {
            // 开始转换
            onConvertClick();
        }
    }

    /**
     * The guides are only hints; a tap hides them, and updateSpinnerData shows each at most once
     * per user preference key.
     */
    public void onLRAdjustGuideClick() {
        mLRAdjustGuideLayout.setVisibility(View.GONE);
    }

    public void onUDAdjustGuideClick() {
        mUDAdjustGuideLayout.setVisibility(View.GONE);
    }

    public void onTakebackClick() {
        dismiss();
    }

    public void onConvertClick() {
        // Non-VIP users are sent to the VIP page and the dialog stays open with nothing applied.
        if (!UserCache.getInstance().isVip()) {
            StartUtil.startVipActivity(requireContext(), "vippage_design_detail_pop_resize");
            return;
        }

        if (mEditStage != null) {
            // Uses the scale and translation from the latest resetPreviewView call, or the
            // translation from the latest drag if one came after it.
            mEditStage.adjustSize(mWidthPx, mHeightPx, mAdjustScale, mAdjustTransX, mAdjustTransY, true);
            // 保存到数据库
            EditContent editContent = EditManager.getInstance().getActiveEditContent();
            if (editContent != null) {
                editContent.sizeUnit = mSizeUnit;
                editContent.width = mWidthPx;
                editContent.height = mHeightPx;
                editContent.mmWidth = mWidthMM;
                editContent.mmHeight = mHeightMM;
                editContent.saveToDB();
            }
        }
        // Sent whether or not the stage was resized.
        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_CANVAS_STAGE_SIZE_CHANGED);
        // Allowing state loss avoids the exception a plain dismiss throws once the host state is
        // saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void OnAdjustTranslateChanged(float dx, float dy) {
        if (mWidthPx > 0 && mHeightPx > 0) {
            // Converts a drag in preview pixels to target pixels; preview 600x600 and target
            // 1200x1200 give scale 0.5, so a 30 px drag becomes 60.
            float scale = Math.min(((float) mPreviewCustomView.getWidth()) / mWidthPx, ((float) mPreviewCustomView.getHeight()) / mHeightPx);
            mAdjustTransX = dx / scale;
            mAdjustTransY = dy / scale;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // 左/上、居中、右/下
        if (position == 0) {
            mAlignType = 101;
        } else if (1 == position) {
            mAlignType = 100;
        } else if (2 == position) {
            mAlignType = 102;
        }
        // Each selection recomputes the transform from scratch, discarding any earlier drag.
        resetPreviewView();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void updateSpinnerData() {
        if (mEditStage == null || mWidthPx <= 0 || mHeightPx <= 0) {
            return;
        }

        // 宽高比例是否发生变化
        boolean isExceedHalfSize = Math.abs(((float)mEditStage.getStageWidth()) / mEditStage.getStageHeight() - ((float)mWidthPx) / mHeightPx) >= 0.03F;
        // 是否按左右方向对齐，否则按上下方向对齐
        boolean isWidthFullScreen = ((float) mEditStage.getStageWidth()) / mWidthPx >
                ((float) mEditStage.getStageHeight()) / mHeightPx;
        // With smart adaptation checked the chosen axis is swapped.
        isWidthFullScreen = mSmartAdaptCheckBox.isChecked() ? !isWidthFullScreen : isWidthFullScreen;
        List<String> adjustArray;
        if (isWidthFullScreen) {
            // 左中右
            adjustArray = Arrays.asList(getString(R.string.layout_left), getString(R.string.layout_center),
                    getString(R.string.layout_right));
            mUDAdjustGuideLayout.setVisibility(View.GONE);
            // 只有宽高比例发生变化才展示
            if (isExceedHalfSize && PreferenceUtil.getBooleanByUser("PREF_SHOW_DESIGN_ADJUST_LR_GUIDE", true)) {
                mLRAdjustGuideLayout.setVisibility(View.VISIBLE);
                PreferenceUtil.putBooleanByUser("PREF_SHOW_DESIGN_ADJUST_LR_GUIDE", false);
            } else {
                mLRAdjustGuideLayout.setVisibility(View.GONE);
            }
        } else {
            // 上中下
            adjustArray = Arrays.asList(getString(R.string.layout_top), getString(R.string.layout_center),
                    getString(R.string.layout_bottom));
            mLRAdjustGuideLayout.setVisibility(View.GONE);
            // 只有宽高比例发生变化才展示
            if (isExceedHalfSize && PreferenceUtil.getBooleanByUser("PREF_SHOW_DESIGN_ADJUST_UD_GUIDE", true)) {
                mUDAdjustGuideLayout.setVisibility(View.VISIBLE);
                PreferenceUtil.putBooleanByUser("PREF_SHOW_DESIGN_ADJUST_UD_GUIDE", false);
            } else {
                mUDAdjustGuideLayout.setVisibility(View.GONE);
            }
        }
        // A fresh adapter replaces the previous option list each time the axis may change.
        mAdjustSpinner.setAdapter(new ArrayAdapter(requireContext(), R.layout.item_spinner_adjust_stage_size, adjustArray));
    }

    public static void showDialog(FragmentManager fragmentManager, CanvasEditStage editStage, int sizeUnit, int widthPx, int heightPx, int widthMM, int heightMM) {
        // A null manager or stage makes the call a silent no-op.
        if (fragmentManager == null || editStage == null) {
            return;
        }
        DesignAdjustSizeDialog dialog = new DesignAdjustSizeDialog();
        // The stage and size must be set before show, because the view callbacks read them.
        dialog.attachEditState(editStage);
        dialog.setSizeUnit(sizeUnit);
        dialog.setSizeValue(widthPx, heightPx, widthMM, heightMM);
        dialog.show(fragmentManager, "");
    }

    public void setSizeUnit(int sizeUnit) {
        mSizeUnit = sizeUnit;
    }

    public void setSizeValue(int widthPx, int heightPx, int widthMM, int heightMM) {
        mWidthPx = widthPx;
        mHeightPx = heightPx;
        mWidthMM = widthMM;
        mHeightMM = heightMM;
    }

    private void resetPreviewView() {
        if (mEditStage == null || mEditStage.getCanvasModel() == null || mWidthPx <= 0 || mHeightPx <= 0) {
            return;
        }

        // The returned array holds the scale at index 0 and the X and Y translations at 1 and 2,
        // in target pixels.
        float[] matrixArray = mEditStage.getCanvasModel().getAdjustTransform(mFillType, mAlignType, mWidthPx, mHeightPx);
        mAdjustScale = matrixArray[0];
        mAdjustTransX = matrixArray[1];
        mAdjustTransY = matrixArray[2];

        // Fits the target into the preview; after the first resize the preview keeps the target's
        // ratio, so later calls give the same factor, e.g. 0.5 both for 600x800 and, afterwards,
        // for 600x600 against 1200x1200.
        float showScale = Math.min(((float) mPreviewCustomView.getWidth()) / mWidthPx, ((float) mPreviewCustomView.getHeight()) / mHeightPx);
        // 动态设置预览宽高
        float width = mWidthPx * showScale;
        float height = mHeightPx * showScale;
        ViewGroup.LayoutParams lp = mPreviewCustomView.getLayoutParams();
        lp.width = (int) width;
        lp.height = (int) height;
        mPreviewCustomView.setLayoutParams(lp);

        if (mEditBgBitmap != null && mEditBgBitmap.getWidth() > 0 && mEditBgBitmap.getHeight() > 0) {
            // 拉伸到预览图大小
            float scale = Math.max(width / mEditBgBitmap.getWidth(), height / mEditBgBitmap.getHeight());
            float transX = (width - mEditBgBitmap.getWidth() * scale) / 2f;
            float transY = (height - mEditBgBitmap.getHeight() * scale) / 2f;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate(transX, transY);
            Bitmap bitmap = ImageUtil.setTransform(mEditBgBitmap, (int) width, (int) height, matrix);
            mPreviewCustomView.setBackgroundBitmap(bitmap);
        }

        if (mEditContentBitmap != null && mEditContentBitmap.getWidth() > 0 && mEditContentBitmap.getHeight() > 0) {
            // The content bitmap is scaled to preview size here, so the transform below passes a
            // scale of 1 and only the translation converted to preview pixels.
            float scale = mAdjustScale * showScale / mEditStage.getZoomFactor();
            Bitmap bitmap = ImageUtil.scaleBitmap(mEditContentBitmap, scale, scale);
            mPreviewCustomView.setContentBitmap(bitmap);
            mPreviewCustomView.setContentTransform(1.0F, mAdjustTransX * showScale, mAdjustTransY * showScale);

            // 高亮边框动画
            if ((mFillType == 0 && !mIsHighLightInFullType) || (1 == mFillType && !mIsHighLightInSmartType)) {
                mHighlightAnimView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams layoutParams = mHighlightAnimView.getLayoutParams();
                // Matches the highlight to the scaled content bitmap.
                layoutParams.width = bitmap.getWidth();
                layoutParams.height = bitmap.getHeight();
                mHighlightAnimView.setLayoutParams(layoutParams);
                if (mAlphaAnimation != null) {
                    mHighlightAnimView.startAnimation(mAlphaAnimation);
                }
                if (mFillType == 0) {
                    mIsHighLightInFullType = true;
                }
                if (1 == mFillType) {
                    mIsHighLightInSmartType = true;
                }
            } else {
                mHighlightAnimView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Snapshots are taken once here and reused by every preview reset.
     */
    public void attachEditState(CanvasEditStage editStage) {
        mEditStage = editStage;
        if (mEditStage != null) {
            mEditBgBitmap = mEditStage.getBackgroundSnapshotBitmap(true);
            mEditContentBitmap = mEditStage.getContentsSnapshotBitmap();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 1 means smart adaptation and 0 means fill; the spinner axis and options are rebuilt and
        // reset to centre.
        mFillType = mSmartAdaptCheckBox.isChecked() ? 1 : 0;
        updateSpinnerData();
        mAdjustSpinner.setSelection(1);
    }
}
