/*
 * A settings panel for an outline (stroke): a toggle, a width slider and a color swatch that opens
 * a color picker window. State lives in mStrokeEnable, mStrokeWidthPercent and mStrokeColorString,
 * and the setters update both that state and the widgets without notifying anyone. Only user
 * actions (toggle click, slider drag, color pick) reach OnStrokeEditListener. The host must call
 * setParentActivity before the swatch can open the picker.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.model.EditColorInfoModel;
import com.elrebex.base.ui.popupWindow.ColorSelectorWindow;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class EditStrokeStyleView extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, ColorSelectorWindow.OnColorSelectListener
{

    /**
     * Its selected state mirrors mStrokeEnable and is what onStrokeSwitchClick reads to decide the
     * new value.
     */
    private TextView mStrokeSwitchTxtView = null;

    private SeekBar mStrokeWidthSeekBar = null;
    private TextView mStrokeWidthTxtView = null;

    private View mStrokeColorView = null;
    /**
     * The color as text; it is parsed with Color.parseColor whenever the swatch is drawn or
     * compared, so it must stay a string that parser accepts.
     */
    private String mStrokeColorString;

    /**
     * Stroke width as a fraction kept within 0..1; the slider and label show it times 100.
     */
    private float mStrokeWidthPercent;

    /**
     * Shown while the stroke is off and hidden while it is on, as set by setStrokeEnable.
     */
    private View mStrokeDisableView = null;

    private Activity mParentActivity = null;
    private OnStrokeEditListener mListener = null;
    /**
     * Created on first use and then reused for every later opening.
     */
    private ColorSelectorWindow mColorSelectorWindow = null;

    private boolean mStrokeEnable = false;

    /**
     * Receives only user-driven changes; the public setters never call it.
     */
    public interface OnStrokeEditListener
    {
        /**
         * When enabling, width and color are the current panel values; when disabling, they are 0
         * and null.
         */
        void onEnableStroke(boolean enable, float width, String colorString);

        void onStrokeWidthModifyStart();

        void onStrokeWidthModifying(float width);

        void onStrokeWidthModifyEnd();

        void onStrokeColorModified(String colorString);
    }

    public void setOnStrokeEditListener(OnStrokeEditListener l)
    {
        this.mListener = l;
    }

    public EditStrokeStyleView(Context context)
    {
        this(context, null);
    }

    public EditStrokeStyleView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EditStrokeStyleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_stroke_edit, this);

        mStrokeSwitchTxtView = (TextView) findViewById(R.id.txt_stroke_switch);

        mStrokeWidthSeekBar = (SeekBar) findViewById(R.id.sb_stroke_width);
        mStrokeWidthTxtView = (TextView) findViewById(R.id.txt_stroke_width_value);

        mStrokeColorView = findViewById(R.id.view_color_value);

        mStrokeDisableView = findViewById(R.id.view_stroke_disable);

        mStrokeSwitchTxtView.setOnClickListener(this);
        findViewById(R.id.clayout_stroke_color).setOnClickListener(this);

        mStrokeWidthSeekBar.setOnSeekBarChangeListener(this);

        // Defaults: stroke off, width 0.5 (slider at 50), white swatch.
        setStrokeEnable(false);
        setStrokeWidth(0.5f);
        setStrokeColor("#FFFFFF");
    }

    public void setParentActivity(Activity activity)
    {
        this.mParentActivity = activity;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.txt_stroke_switch == id)
        {
            onStrokeSwitchClick();
        }
        else if (R.id.clayout_stroke_color == id)
        {
            onStrokeColorClick();
        }
    }

    /**
     * Toggles from the switch's selected state, then reports the new state with the values a
     * listener needs to apply or clear the stroke.
     */
    public void onStrokeSwitchClick()
    {
        setStrokeEnable(!mStrokeSwitchTxtView.isSelected());
        if (mListener != null)
        {
            if (mStrokeEnable)
            {
                mListener.onEnableStroke(true, mStrokeWidthPercent, mStrokeColorString);
            }
            else
            {
                mListener.onEnableStroke(false, 0, null);
            }
        }
    }

    public void onStrokeColorClick()
    {
        showColorSelectorWindow();
    }

    public void setStrokeEnable(boolean enable)
    {
        mStrokeEnable = enable;
        mStrokeSwitchTxtView.setSelected(mStrokeEnable);
        mStrokeDisableView.setVisibility(mStrokeEnable ? View.GONE : View.VISIBLE);
    }

    /**
     * Clamps to 0..1 before storing, so for example 1.4 becomes 1 and the slider and label show
     * 100; values are truncated, not rounded, when scaled to the slider's integer progress.
     */
    public void setStrokeWidth(float percent)
    {
        mStrokeWidthPercent = percent;
        if (mStrokeWidthPercent < 0)
        {
            mStrokeWidthPercent = 0;
        }

        if (mStrokeWidthPercent > 1)
        {
            mStrokeWidthPercent = 1;
        }
        // The field is already updated here, so the onProgressChanged call this may trigger finds
        // the values equal and returns without notifying the listener.
        mStrokeWidthSeekBar.setProgress((int) (mStrokeWidthPercent * 100));
        mStrokeWidthTxtView.setText(String.valueOf((int) (mStrokeWidthPercent * 100)));
    }

    /**
     * Null or empty input is ignored and the previous color is kept.
     */
    public void setStrokeColor(String colorString)
    {
        if (TextUtils.isEmpty(colorString))
        {
            return;
        }

        mStrokeColorString = colorString;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor(mStrokeColorString));
        // The swatch is a filled rectangle with 16dp rounded corners in the chosen color.
        gradientDrawable.setCornerRadius(ScreenUtil.dp2px(16));
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        mStrokeColorView.setBackground(gradientDrawable);
    }

    /**
     * Does nothing until setParentActivity has been called; the picker is anchored to the
     * activity's decor view.
     */
    private void showColorSelectorWindow()
    {
        if (mParentActivity == null)
        {
            return;
        }

        if (mColorSelectorWindow == null)
        {
            mColorSelectorWindow = new ColorSelectorWindow(getContext(), mParentActivity);
        }
        // Re-registered on each opening and preloaded with the current color as the only entry,
        // selected at index 0.
        mColorSelectorWindow.setOnColorSelectListener(this);
        List<EditColorInfoModel> selectedColors = new ArrayList<>();
        selectedColors.add(new EditColorInfoModel(Color.parseColor(mStrokeColorString)));
        mColorSelectorWindow.setSelectedColorInfo(selectedColors, 0);
        if (mParentActivity.getWindow() != null && mParentActivity.getWindow().getDecorView() != null)
        {
            mColorSelectorWindow.showAtLocation(mParentActivity.getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Only the first color of the list is used; an empty or null list is ignored.
     */
    @Override
    public void onColorSelected(List<EditColorInfoModel> colors)
    {
        if (colors == null || colors.isEmpty())
        {
            return;
        }

        EditColorInfoModel colorInfoModel = colors.get(0);

        // 没有改变
        if (Color.parseColor(mStrokeColorString) == colorInfoModel.color)
        {
            return;
        }

        // 修改了颜色
        setStrokeColor(ConvertUtil.convertColorToString(colorInfoModel.color, true));
        if (mListener != null)
        {
            mListener.onStrokeColorModified(mStrokeColorString);
        }
    }

    /**
     * Fires both for drags and for setProgress calls; progress 50 becomes 0.5 here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (mStrokeWidthSeekBar == seekBar)
        {
            // 没有改变
            float percent = progress / 100f;
            if (percent == mStrokeWidthPercent)
            {
                return;
            }
            setStrokeWidth(percent);

            if (mListener != null)
            {
                mListener.onStrokeWidthModifying(percent);
            }
        }
    }

    /**
     * Together with onStopTrackingTouch, this brackets a drag so a listener can group the many
     * onStrokeWidthModifying calls into one edit.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        if (mStrokeWidthSeekBar == seekBar)
        {
            if (mListener != null)
            {
                mListener.onStrokeWidthModifyStart();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if (mStrokeWidthSeekBar == seekBar)
        {
            if (mListener != null)
            {
                mListener.onStrokeWidthModifyEnd();
            }
        }
    }
}
