/*
 * Provides a panel that edits rounded corners: an on/off switch, a radius seek bar with a value
 * label, and four corner toggles. Each control's handler updates a field together with the view's
 * selected state, then calls OnRoundCornerEditListener.onModifyRoundCornerInfo with the whole
 * current state. The seek bar also sends start and end events around a drag. The boolean fields
 * mirror the views' selected flags, and the toggle handlers read the views to flip them, so the
 * fields and views must always be changed through the setters.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrebex.base.R;

public class EditRoundCornerStyleView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    private TextView mSwitchTxtView = null;
    private SeekBar mRadiusSeekBar = null;
    private TextView mRadiusTxtView = null;
    private LinearLayout mLeftTopLayout = null;
    private LinearLayout mRightTopLayout = null;
    private LinearLayout mLeftBottomLayout = null;
    private LinearLayout mRightBottomLayout = null;

    private View mDisableView = null;

    /**
     * Stored by setParentActivity; no method shown here reads it.
     */
    private Activity mParentActivity = null;

    private OnRoundCornerEditListener mListener;

    /**
     * Kept in the range 0 to 1 by setRoundCornerRadius; 0.5 maps to seek bar progress 50.
     */
    private float mRoundCornerRadiusPercent;
    private boolean mRoundCornerEnable = false;
    private boolean mLeftTopEnable = false;
    private boolean mRightTopEnable = false;
    private boolean mLeftBottomEnable = false;
    private boolean mRightBottomEnable = false;

    public EditRoundCornerStyleView(Context context)
    {
        this(context, null);
    }

    public EditRoundCornerStyleView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public EditRoundCornerStyleView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        // The one-argument and two-argument constructors both chain into this one, so every
        // instance inflates the layout and applies the same defaults.
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_round_corner_edit, this);
        mSwitchTxtView = (TextView)findViewById(R.id.txt_switch);
        mRadiusSeekBar = (SeekBar)findViewById(R.id.sb_radius);
        mRadiusTxtView = (TextView)findViewById(R.id.txt_radius_value);
        mLeftTopLayout = (LinearLayout) findViewById(R.id.llayout_left_top);
        mRightTopLayout = (LinearLayout) findViewById(R.id.llayout_right_top);
        mLeftBottomLayout = (LinearLayout) findViewById(R.id.llayout_left_bottom);
        mRightBottomLayout = (LinearLayout) findViewById(R.id.llayout_right_bottom);
        mDisableView = findViewById(R.id.view_content_disable);

        mSwitchTxtView.setOnClickListener(this);
        mLeftTopLayout.setOnClickListener(this);
        mRightTopLayout.setOnClickListener(this);
        mLeftBottomLayout.setOnClickListener(this);
        mRightBottomLayout.setOnClickListener(this);
        // Registered before the defaults below, so setRoundCornerRadius already runs with this
        // listener in place; mListener is still null at that point, so nothing is reported.
        mRadiusSeekBar.setOnSeekBarChangeListener(this);

        // Defaults: the switch is off, so the disable overlay is visible, the radius is 0.5, and
        // all four corners are on.
        setRoundCornerEnable(false);
        setRoundCornerRadius(0.5f);
        setLeftTopEnable(true);
        setRightTopEnable(true);
        setLeftBottomEnable(true);
        setRightBottomEnable(true);
    }


    public void setParentActivity(Activity activity)
    {
        this.mParentActivity = activity;
    }

    public void setOnRoundCornerEditListener(OnRoundCornerEditListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (R.id.txt_switch == id)
        {
            onSwitchClick();
        }else if (R.id.llayout_left_top == id || R.id.llayout_right_top == id
                || R.id.llayout_left_bottom == id || R.id.llayout_right_bottom == id)
        {
            onFourCornersEnableClick(view);
        }
    }

    /**
     * Flips one corner using the layout's selected state as the current value, then reports the
     * stored radius percent whatever the switch state is.
     */
    public void onFourCornersEnableClick(View view)
    {
        int id = view.getId();
        if (R.id.llayout_left_top == id)
        {
            setLeftTopEnable(!mLeftTopLayout.isSelected());
        }
        else if (R.id.llayout_right_top == id)
        {
            setRightTopEnable(!mRightTopLayout.isSelected());
        }
        else if (R.id.llayout_left_bottom == id)
        {
            setLeftBottomEnable(!mLeftBottomLayout.isSelected());
        }
        else if (R.id.llayout_right_bottom == id)
        {
            setRightBottomEnable(!mRightBottomLayout.isSelected());
        }

        if (mListener != null)
        {
            mListener.onModifyRoundCornerInfo(mRoundCornerRadiusPercent, mLeftTopEnable, mRightTopEnable,
                    mLeftBottomEnable, mRightBottomEnable);
        }
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (mRadiusSeekBar == seekBar)
        {
            // Progress is read as hundredths, so progress 37 gives 0.37.
            float percent = progress / 100.0f;
            // setRoundCornerRadius stores the value before it moves the seek bar, so when that
            // call re-enters here the values are equal and nothing repeats; for example, 0.5 sets
            // progress 50, which reads back as exactly 0.5.
            if (percent != mRoundCornerRadiusPercent)
            {
                setRoundCornerRadius(percent);

                if (mListener != null)
                {
                    mListener.onModifyRoundCornerInfo(mRoundCornerRadiusPercent, mLeftTopEnable, mRightTopEnable,
                            mLeftBottomEnable, mRightBottomEnable);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        if (mRadiusSeekBar == seekBar)
        {
            if (mListener != null)
            {
                mListener.onRoundCornerRadiusModifyStart();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if (mRadiusSeekBar == seekBar)
        {
            if (mListener != null)
            {
                mListener.onRoundCornerRadiusModifyEnd();
            }
        }
    }

    public void onSwitchClick()
    {
        // Flips the switch using its selected state, which setRoundCornerEnable keeps equal to
        // mRoundCornerEnable.
        setRoundCornerEnable(!mSwitchTxtView.isSelected());
        if (mListener != null)
        {
            if (mRoundCornerEnable)
            {
                mListener.onModifyRoundCornerInfo(mRoundCornerRadiusPercent, mLeftTopEnable, mRightTopEnable,
                        mLeftBottomEnable, mRightBottomEnable);
            }
            else
            {
                // When the switch is turned off, radius 0 is reported, but the stored percent
                // stays unchanged, so turning it on again reports the earlier radius.
                mListener.onModifyRoundCornerInfo(0, mLeftTopEnable, mRightTopEnable,
                        mLeftBottomEnable, mRightBottomEnable);
            }
        }
    }

    public void setLeftBottomEnable(boolean bEnable)
    {
        mLeftBottomEnable = bEnable;
        mLeftBottomLayout.setSelected(bEnable);
    }

    public void setLeftTopEnable(boolean bEnable)
    {
        mLeftTopEnable = bEnable;
        mLeftTopLayout.setSelected(bEnable);
    }

    public void setRightBottomEnable(boolean bEnable)
    {
        mRightBottomEnable = bEnable;
        mRightBottomLayout.setSelected(bEnable);
    }

    public void setRightTopEnable(boolean bEnable)
    {
        mRightTopEnable = bEnable;
        mRightTopLayout.setSelected(bEnable);
    }

    public void setRoundCornerEnable(boolean bEnable)
    {
        mRoundCornerEnable = bEnable;
        mSwitchTxtView.setSelected(bEnable);
        // The overlay view is shown whenever rounded corners are off and removed when they are on.
        mDisableView.setVisibility(bEnable ? GONE : VISIBLE);
    }

    /**
     * Clamps the value to 0 to 1, then shows it as a whole percentage on both the seek bar and the
     * label; for example, 1.7 becomes 1 and shows 100, -0.2 becomes 0, and 0.456 truncates to 45.
     */
    public void setRoundCornerRadius(float radiusPercent)
    {
        mRoundCornerRadiusPercent = radiusPercent;

        if (mRoundCornerRadiusPercent < 0)
        {
            mRoundCornerRadiusPercent = 0;
        }
        if (mRoundCornerRadiusPercent > 1)
        {
            mRoundCornerRadiusPercent = 1;
        }

        mRadiusSeekBar.setProgress((int)(mRoundCornerRadiusPercent * 100));
        mRadiusTxtView.setText(String.valueOf((int)(mRoundCornerRadiusPercent * 100)));
    }


    /**
     * onModifyRoundCornerInfo always carries the full radius and four-corner state rather than
     * just the change; the start and end calls fire only for touches on the radius seek bar.
     */
    public interface OnRoundCornerEditListener
    {
        void onModifyRoundCornerInfo(float radiusPercent, boolean lefttop, boolean righttop, boolean leftbottom, boolean rightbottom);
        void onRoundCornerRadiusModifyStart();
        void onRoundCornerRadiusModifyEnd();
    }
}
