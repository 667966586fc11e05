/*
 * A bottom popup whose seek bar sets a thickness between a minimum and a maximum. It shows the
 * value as text and reports each change to a listener. onProgressChanged maps progress to a value.
 * setThickness clamps a value into range and maps it back to progress, and when that changes the
 * progress the seek bar calls onProgressChanged again, so the listener is notified there as well.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

/**
 * 编辑模式下厚度调节
 */
public class EditThicknessWindow extends PopupWindow implements SeekBar.OnSeekBarChangeListener
{

    private Activity mActivity;
    private SeekBar mThicknessSeekbar;
    private TextView mThicknessValueTextView;
    //当前厚度
    private int mThicknessValue = 0;
    //最大值
    private int mMaxThicknessValue = 100;
    //最小值
    private int mMinThicknessValue = 0;

    private OnEditThicknessListener mListener = null;

    public interface OnEditThicknessListener
    {
        void onThicknessChanged(int value);
    }

    public EditThicknessWindow(Context context, Activity activity)
    {
        super(context);
        mActivity = activity;
        View view = View.inflate(context, R.layout.view_edit_thickness, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Fixed 60 dp height, full width, with the bottom dialog animation.
        setHeight(ScreenUtil.dp2px(60.0f));
        setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        mThicknessSeekbar = view.findViewById(R.id.sb_thickness);
        mThicknessValueTextView = view.findViewById(R.id.txt_thickness_value);
        // The minimum is set before the maximum, and only the maximum is pushed to the seek bar.
        setMinThickness(0);
        setMaxThickness(100);
        mThicknessSeekbar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // value = progress × (1 − min/max) + min, where the seek bar's maximum is max, so full
        // progress gives exactly max. For example, with min 20 and max 100, progress 50 gives 50 ×
        // 0.8 + 20 = 60. fromUser is ignored, so changes made in code also reach the listener.
        mThicknessValue = Math.round(progress * (1 - mMinThicknessValue / (float)mMaxThicknessValue) + mMinThicknessValue);
        if(mThicknessValueTextView != null)
        {
            mThicknessValueTextView.setText(String.valueOf(mThicknessValue));
        }
        if (mListener != null)
        {
            mListener.onThicknessChanged(mThicknessValue);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Also sets the seek bar's maximum, which the mapping in onProgressChanged depends on.
     */
    public void setMaxThickness(int value)
    {
        mMaxThicknessValue = value;

        if(mThicknessSeekbar != null)
        {
            mThicknessSeekbar.setMax(mMaxThicknessValue);
        }
    }

    /**
     * Changes only the stored minimum, and the seek bar's range is left as it is.
     */
    public void setMinThickness(int value)
    {
        mMinThicknessValue = value;
    }

    public int getMaxThickness() { return mMaxThicknessValue; }

    public int getMinThickness() { return mMinThicknessValue; }

    public int getThickness() { return mThicknessValue; }

    public void setOnEditThicknessListener(OnEditThicknessListener listener)
    {
        mListener = listener;
    }

    public void setThickness(int value)
    {
        mThicknessValue = value;
        // Clamped into [min, max] first. For example, 150 with a max of 100 becomes 100.
        if(mThicknessValue < mMinThicknessValue)
        {
            mThicknessValue = mMinThicknessValue;
        }
        if(mThicknessValue > mMaxThicknessValue)
        {
            mThicknessValue = mMaxThicknessValue;
        }
        if(mThicknessSeekbar != null)
        {
            // The inverse of the mapping in onProgressChanged. With min 20 and max 100, a value of
            // 60 gives (60 − 20) / 0.8 = 50.
            int progress = Math.round((mThicknessValue - mMinThicknessValue) / (1 - mMinThicknessValue / (float)mMaxThicknessValue));
            mThicknessSeekbar.setProgress(progress);
        }
        if(mThicknessValueTextView != null)
        {
            mThicknessValueTextView.setText(String.valueOf(mThicknessValue));
        }
    }
}
