/*
 * Bottom dialog fragment that lets the user enter a width and height in pixels or millimetres,
 * keeps both units in step, and hands the size in both units back through a listener. The static
 * showDialog entry point fills the fields through setters before show, so the view callbacks read
 * state that exists before the view does. onViewCreated writes the stored values into the inputs;
 * each later edit runs afterTextChanged, which may rewrite the other side under a locked ratio,
 * derives the other unit and re-checks the limits that enable the confirm button. The unit panel
 * swaps with the value panel and re-shows the same stored size in the chosen unit.
 */
package com.elrebex.base.ui.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.elrebex.base.R;
import com.elrebex.base.manager.EditManager;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.InputMethodUtils;

/**
 * 设计的自定义尺寸
 */
public class DesignCustomSizeDialog extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
    /**
     * Default pixel limits, used by the shorter showDialog overload.
     */
    public static final int MAX_CUSTOM_SIZE_PX = 6000;
    public static final int MIN_CUSTOM_SIZE_PX = 40;

    /**
     * Extra-data values that pick the confirm button's label; any other value leaves the label
     * from the layout.
     */
    public static final String EXTRA_DATA_CREATE = "EXTRA_DATA_CREATE";
    public static final String EXTRA_DATA_CONFIRM = "EXTRA_DATA_CONFIRM";

    /**
     * Called from onCreateClick with the active unit and the size in both pixels and millimetres.
     */
    public interface OnDesignCustomSizeListener {
        void onGetDesignCustomSize(int sizeUnit, int widthPx, int heightPx, int widthMM, int heightMM);
    }

    private View mContentView;
    private LinearLayout mSizeValueLayout;
    private LinearLayout mSizeUnitLayout;
    private LinearLayout mWidthLayout;
    private LinearLayout mHeightLayout;
    private EditText mWidthEditText;
    private EditText mHeightEditText;
    private ImageView mLockImgView;
    private TextView mUnitNameTxtView;
    private TextView mPxUnitTxtView;
    private TextView mMmUnitTxtView;
    private TextView mCreateTxtView;

    /**
     * The size is held in both units at once: the active unit is the source and the other is
     * derived through mDpi.
     */
    private int mWidthPx;
    private int mHeightPx;
    private int mWidthMM;
    private int mHeightMM;

    // 真实的长宽比（毫米）
    private float mRatio;
    /**
     * Resolution for px-mm conversion, taken from EditManager for the current millimetre size; in
     * pixel mode it stays fixed while the user types.
     */
    private int mDpi;
    // 单位（1:px, 2:mm）
    private int mSizeUnit;
    // 是否锁定长宽比
    private boolean mIsLockRatio;
    // 获取数据的Listener
    private OnDesignCustomSizeListener mListener;
    // 额外数据用于标示类型（点击创建还是重新设置）
    private String mExtraData;

    // 最小宽高的像素
    private int mMinLimitSizePx;
    // 最大宽高的像素
    private int mMaxLimitSizePx;

    /**
     * Same as the full overload, with limits of 40 to 6000 pixels.
     */
    public static void showDialog(FragmentManager fragmentManager, int sizeUnit, int widthPx, int heightPx, int widthMM, int heightMM, boolean isLockRatio, String extraData, OnDesignCustomSizeListener listener) {
        showDialog(fragmentManager, sizeUnit, widthPx, heightPx, widthMM, heightMM, MIN_CUSTOM_SIZE_PX, MAX_CUSTOM_SIZE_PX, isLockRatio, extraData, listener);
    }

    public static void showDialog(FragmentManager fragmentManager, int sizeUnit, int widthPx, int heightPx, int widthMM, int heightMM, int minLimitPx, int maxLimitPx,
                                  boolean isLockRatio, String extraData, OnDesignCustomSizeListener listener) {
        // With no manager the dialog is simply not shown.
        if (fragmentManager == null) {
            return;
        }

        DesignCustomSizeDialog designCustomSizeDialog = new DesignCustomSizeDialog();
        designCustomSizeDialog.setSizeUnit(sizeUnit);
        designCustomSizeDialog.setSizeValue(widthPx, heightPx, widthMM, heightMM);
        designCustomSizeDialog.setSizeLimitValue(minLimitPx, maxLimitPx);
        designCustomSizeDialog.setLockRatio(isLockRatio);
        designCustomSizeDialog.setExtraData(extraData);
        designCustomSizeDialog.setOnCustomSizeListener(listener);
        designCustomSizeDialog.show(fragmentManager, "");
    }

    public void setLockRatio(boolean lockRatio) {
        mIsLockRatio = lockRatio;
    }

    private void setSizeUnit(int sizeUnit) {
        mSizeUnit = sizeUnit;
    }

    public void setSizeLimitValue(int minLimitPx, int maxLimitPx) {
        // An invalid pair, such as min 0 or min 40 with max 30, is ignored and the earlier limits
        // stay in place.
        if (minLimitPx <= 0 || maxLimitPx < minLimitPx) {
            return;
        }

        mMinLimitSizePx = minLimitPx;
        mMaxLimitSizePx = maxLimitPx;
    }

    public void setSizeValue(int widthPx, int heightPx, int widthMM, int heightMM) {
        mWidthPx = widthPx;
        mHeightPx = heightPx;
        mWidthMM = widthMM;
        mHeightMM = heightMM;
        // The ratio is width over height in millimetres, e.g. 200 by 100 mm gives 2.0.
        mRatio = widthMM / (float) heightMM;
        mDpi = EditManager.getInstance().getEditSizeDPI(mWidthMM, mHeightMM);
    }

    public void setExtraData(String data) {
        mExtraData = data;
    }

    public void setOnCustomSizeListener(OnDesignCustomSizeListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Pins the window to the bottom at full width with a slide style and a transparent
        // background.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        mContentView = inflater.inflate(R.layout.view_design_custom_size, container, false);
        mSizeValueLayout = mContentView.findViewById(R.id.llayout_size_value);
        mSizeUnitLayout = mContentView.findViewById(R.id.llayout_size_unit);
        mWidthLayout = mContentView.findViewById(R.id.llayout_width);
        mHeightLayout = mContentView.findViewById(R.id.llayout_height);
        mWidthEditText = mContentView.findViewById(R.id.et_input_width);
        mHeightEditText = mContentView.findViewById(R.id.et_input_height);
        mLockImgView = mContentView.findViewById(R.id.imgv_lock);
        mUnitNameTxtView = mContentView.findViewById(R.id.txt_unit_name);
        mPxUnitTxtView = mContentView.findViewById(R.id.txt_px_unit);
        mMmUnitTxtView = mContentView.findViewById(R.id.txt_mm_unit);
        mCreateTxtView = mContentView.findViewById(R.id.txt_create);

        mLockImgView.setOnClickListener(this);
        mPxUnitTxtView.setOnClickListener(this);
        mMmUnitTxtView.setOnClickListener(this);
        mCreateTxtView.setOnClickListener(this);
        // Tapping the unit row opens the unit picker panel in place of the value panel.
        mContentView.findViewById(R.id.llayout_input_unit).setOnClickListener(this);
        // Focus only drives the selected look of the surrounding row, see onFocusChange.
        mWidthEditText.setOnFocusChangeListener(this);
        mHeightEditText.setOnFocusChangeListener(this);
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The width row starts selected and gets the keyboard.
        mWidthLayout.setSelected(true);
        mHeightLayout.setSelected(false);
        InputMethodUtils.showKeyBoard(mWidthEditText);

        mSizeValueLayout.setVisibility(View.VISIBLE);
        mSizeUnitLayout.setVisibility(View.GONE);
        mLockImgView.setImageResource(mIsLockRatio ? R.drawable.ic_lock : R.drawable.ic_unlock);

        // Hints are set before the values so empty inputs already have a fallback, and the check
        // runs last so the button state matches the shown values.
        invalidateSizeUnit();
        invalidateSizeValue();
        checkSizeValue();

        // Unknown or null extra data keeps the button text from the layout.
        if (TextUtils.equals(mExtraData, EXTRA_DATA_CREATE)) {
            mCreateTxtView.setText(R.string.create);
        } else if (TextUtils.equals(mExtraData, EXTRA_DATA_CONFIRM)) {
            mCreateTxtView.setText(R.string.confirm);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_lock == id) {
            onLockClick();
        } else if (R.id.llayout_input_unit == id) {
            onInputUnitClick();
        } else if (R.id.txt_px_unit == id || R.id.txt_mm_unit == id) {
            // Both unit labels go to the same handler, which tells them apart by id.
            onPxUnitClick(v);
        } else if (R.id.txt_create == id) {
            onCreateClick();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int id = v.getId();
        if (R.id.et_input_width == id) {
            mWidthLayout.setSelected(hasFocus);
        } else if (R.id.et_input_height == id) {
            mHeightLayout.setSelected(hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both sides are read each time, since either field may have changed and the other is
        // needed for the conversion and limits.
        int width = getEditTextSizeValue(mWidthEditText);
        int height = getEditTextSizeValue(mHeightEditText);

        // 锁定长宽比时按比例修改另一边
        if (mIsLockRatio) {
            // The watcher is detached while the other field is rewritten, otherwise that setText
            // would call afterTextChanged again and recurse.
            mWidthEditText.removeTextChangedListener(this);
            mHeightEditText.removeTextChangedListener(this);
            // The Editable passed in is the field's own text object, so identity tells which field
            // the user edited.
            if (s == mWidthEditText.getText()) {
                // With mRatio 2.0, typing 301 in width sets height to (int) 150.5 = 150; the cast
                // truncates.
                height = (int) (width / mRatio);
                mHeightEditText.setText(String.valueOf(height));
            } else if (s == mHeightEditText.getText()) {
                width = (int) (height * mRatio);
                mWidthEditText.setText(String.valueOf(width));
            }
            mWidthEditText.addTextChangedListener(this);
            mHeightEditText.addTextChangedListener(this);
        }

        // The entered numbers are stored as the active unit and the other unit is derived from
        // them.
        if (2 == mSizeUnit) {
            mWidthMM = width;
            mHeightMM = height;
            // In millimetre mode the resolution is re-fetched for the new size before converting
            // to pixels.
            mDpi = EditManager.getInstance().getEditSizeDPI(width, height);
            mWidthPx = ConvertUtil.convertMMToPx(width, mDpi);
            mHeightPx = ConvertUtil.convertMMToPx(height, mDpi);
        } else if (1 == mSizeUnit) {
            mWidthPx = width;
            mHeightPx = height;
            // In pixel mode the millimetres come from the unchanged mDpi.
            mWidthMM = ConvertUtil.convertPxToMM(width, mDpi);
            mHeightMM = ConvertUtil.convertPxToMM(height, mDpi);
        }
        checkSizeValue();
    }

    private void checkSizeValue() {
        // Only the active unit is checked; the confirm button is enabled only while both sides lie
        // inside the limits, inclusive at both ends.
        if (1 == mSizeUnit) {
            if (mWidthPx < mMinLimitSizePx || mWidthPx > mMaxLimitSizePx || mHeightPx < mMinLimitSizePx || mHeightPx > mMaxLimitSizePx) {
                mCreateTxtView.setEnabled(false);
            } else {
                mCreateTxtView.setEnabled(true);
            }
        } else if (2 == mSizeUnit) {
            // Millimetre limits are the pixel limits converted at a fixed 72, not at mDpi.
            int min = ConvertUtil.convertPxToMM(mMinLimitSizePx, 72);
            int max = ConvertUtil.convertPxToMM(mMaxLimitSizePx, 72);
            if (mWidthMM < min || mWidthMM > max || mHeightMM < min || mHeightMM > max) {
                mCreateTxtView.setEnabled(false);
            } else {
                mCreateTxtView.setEnabled(true);
            }
        }
    }

    private int getEditTextSizeValue(EditText editText) {
        //如果没有输入的值默认用占位符的
        int size = Integer.parseInt(editText.getHint().toString().trim());
        String sizeString = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(sizeString)) {
            // Text that fails to parse is logged and the hint value is kept.
            try {
                size = Integer.parseInt(sizeString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    private void invalidateSizeValue() {
        // The watcher is detached while the stored values are written; the adds below are also
        // what first attaches it after onViewCreated.
        mWidthEditText.removeTextChangedListener(this);
        mHeightEditText.removeTextChangedListener(this);
        if (1 == mSizeUnit) {
            mWidthEditText.setText(String.valueOf(mWidthPx));
            mHeightEditText.setText(String.valueOf(mHeightPx));
        } else if (2 == mSizeUnit) {
            mWidthEditText.setText(String.valueOf(mWidthMM));
            mHeightEditText.setText(String.valueOf(mHeightMM));
        }
        mWidthEditText.addTextChangedListener(this);
        mHeightEditText.addTextChangedListener(this);
    }

    private void invalidateSizeUnit() {
        if (1 == mSizeUnit) {
            mUnitNameTxtView.setText(R.string.px_unit);
            // Placeholder sizes per unit, also the fallback values read by getEditTextSizeValue.
            mWidthEditText.setHint(String.valueOf(1242));
            mHeightEditText.setHint(String.valueOf(2208));
        } else if (2 == mSizeUnit) {
            mUnitNameTxtView.setText(R.string.mm_unit);
            mWidthEditText.setHint(String.valueOf(400));
            mHeightEditText.setHint(String.valueOf(400));
        }

        // The active unit's label gets the grey background, the other white.
        mPxUnitTxtView.setBackgroundColor((1 == mSizeUnit) ? Color.parseColor("#EEEEEE") : Color.parseColor("#FFFFFF"));
        mMmUnitTxtView.setBackgroundColor((2 == mSizeUnit) ? Color.parseColor("#EEEEEE") : Color.parseColor("#FFFFFF"));
    }

    public void onCreateClick() {
        if (mListener != null) {
            mListener.onGetDesignCustomSize(mSizeUnit, mWidthPx, mHeightPx, mWidthMM, mHeightMM);
        }
        // The dialog closes whether or not a listener is set.
        dismiss();
    }

    public void onLockClick() {
        // 设置高宽锁定
        mIsLockRatio = !mIsLockRatio;
        mLockImgView.setImageResource(mIsLockRatio ? R.drawable.ic_lock : R.drawable.ic_unlock);
        // 重新计算宽高比
        if (mIsLockRatio) {
            // Re-locking takes the ratio from the current millimetre size, not the size the dialog
            // opened with.
            mRatio = mWidthMM / (float) mHeightMM;
        }
    }

    public void onInputUnitClick() {
        mSizeValueLayout.setVisibility(View.GONE);
        mSizeUnitLayout.setVisibility(View.VISIBLE);
    }

    public void onPxUnitClick(View v) {
        int id = v.getId();
        if (R.id.txt_px_unit == id) {
            mSizeUnit = 1;
        } else if (R.id.txt_mm_unit == id) {
            mSizeUnit = 2;
        }
        // Switching unit returns to the value panel and re-shows the stored size in the new unit;
        // no conversion is needed since both units are already kept.
        mSizeValueLayout.setVisibility(View.VISIBLE);
        mSizeUnitLayout.setVisibility(View.GONE);

        invalidateSizeUnit();
        invalidateSizeValue();
        checkSizeValue();
    }
}
