/*
 * Edits the tiling settings of a watermark through one switch and four seek bars, keeping each
 * value in an int field, its seek bar and its number label in step. Each value setter clamps or
 * wraps its input, writes the field, then moves the seek bar and label. User drags come back
 * through onProgressChanged, which routes to the same setter and then passes the new value to the
 * listener, mostly as a fraction of 100. The constructor applies defaults before attaching the
 * listeners, so those first setter calls reach no callback. While tiling is off, the view with id
 * view_tile_edit_disable is made visible.
 */
package com.elrebex.base.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrebex.base.R;

public class WatermarkTileEditView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Activity mParentActivity = null;
    private OnWatermarkTileEditListener mListener = null;

    private boolean mTileEnable = false;
    /**
     * Held in percent, 20 to 300; the constructor replaces this start value with 100.
     */
    private int mTileSizeScale = 20;
    /**
     * Spacing and crisscross are percents clamped to 0..100; rotation is in degrees, reduced
     * modulo 360 by its setter.
     */
    private int mTileSpacing = 0;
    private int mTileCrisscross = 0;
    private int mTileRotate = 0;

    private ScrollView mContainerScrollView;
    private TextView mTileSwitchTxtView;
    private SeekBar mWatermarkScaleSeekBar;
    private TextView mWatermarkScaleTxtView;
    private SeekBar mWatermarkSpacingSeekBar;
    private TextView mWatermarkSpacingTxtView;
    private SeekBar mWatermarkCrisscrossSeekBar;
    private TextView mWatermarkCrisscrossTxtView;
    private SeekBar mWatermarkRotateSeekBar;
    private TextView mWatermarkRotateTxtView;
    /**
     * Visible while tiling is off and gone while it is on, see setTileEnable.
     */
    private View mTileEditDisableView;

    /**
     * Spacing, size scale and crisscross arrive as fractions of 100; rotation arrives in whole
     * degrees.
     */
    public interface OnWatermarkTileEditListener {
        void onEnableWatermarkTile(boolean enable);

        void onModifyWatermarkTileSpacing(float spacing);

        void onModifyWatermarkTileSizeScale(float sizeScale);

        void onModifyWatermarkTileCrisscross(float crisscross);

        void onModifyWatermarkRotate(float rotate);
    }

    public WatermarkTileEditView(Context context) {
        this(context, null);
    }

    public WatermarkTileEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WatermarkTileEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_watermark_tile_edit, this);

        mContainerScrollView = (ScrollView) findViewById(R.id.scroll_watermark_tile_container);
        mTileSwitchTxtView = (TextView) findViewById(R.id.txt_watermark_tile_switch);
        mWatermarkScaleSeekBar = (SeekBar) findViewById(R.id.sb_watermark_scale);
        mWatermarkScaleTxtView = (TextView) findViewById(R.id.txt_watermark_scale_value);
        mWatermarkSpacingSeekBar = (SeekBar) findViewById(R.id.sb_watermark_spacing);
        mWatermarkSpacingTxtView = (TextView) findViewById(R.id.txt_watermark_spacing_value);
        mWatermarkCrisscrossSeekBar = (SeekBar) findViewById(R.id.sb_watermark_crisscross);
        mWatermarkCrisscrossTxtView = (TextView) findViewById(R.id.txt_watermark_crisscross_value);
        mWatermarkRotateSeekBar = (SeekBar) findViewById(R.id.sb_watermark_rotate);
        mWatermarkRotateTxtView = (TextView) findViewById(R.id.txt_watermark_rotate_value);
        mTileEditDisableView = findViewById(R.id.view_tile_edit_disable);

        // Defaults are set before the listeners are attached below, so these calls notify nobody;
        // a size scale of 100 puts the scale seek bar at progress 80.
        setTileEnable(false);
        setTileSizeScale(100);
        setTileSpacing(0);
        setTileCrisscross(0);
        setTileRotate(0);

        mTileSwitchTxtView.setOnClickListener(this);
        mWatermarkScaleSeekBar.setOnSeekBarChangeListener(this);
        mWatermarkSpacingSeekBar.setOnSeekBarChangeListener(this);
        mWatermarkCrisscrossSeekBar.setOnSeekBarChangeListener(this);
        mWatermarkRotateSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // 平铺开关
        if (R.id.txt_watermark_tile_switch == id) {
            // The switch's selected state mirrors mTileEnable, so this flips it; the listener
            // hears of the new state only on a click, not when setTileEnable is called directly.
            setTileEnable(!mTileSwitchTxtView.isSelected());

            if (mListener != null) {
                mListener.onEnableWatermarkTile(mTileEnable);
            }
        }
    }

    /**
     * Handles both user drags and programmatic setProgress calls, since fromUser is not checked.
     * The setter sets the progress the seek bar already holds, so no second callback follows.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mWatermarkScaleSeekBar == seekBar) {
            // The scale seek bar counts up from 20 percent: progress 80 gives 100, sent to the
            // listener as 1.0f.
            setTileSizeScale(20 + progress);

            if (mListener != null) {
                mListener.onModifyWatermarkTileSizeScale(mTileSizeScale / 100.0f);
            }
        } else if (mWatermarkSpacingSeekBar == seekBar) {
            setTileSpacing(progress);

            if (mListener != null) {
                // Example: progress 35 is sent as 0.35f.
                mListener.onModifyWatermarkTileSpacing(mTileSpacing / 100.0f);
            }
        } else if (mWatermarkCrisscrossSeekBar == seekBar) {
            setTileCrisscross(progress);

            if (mListener != null) {
                mListener.onModifyWatermarkTileCrisscross(mTileCrisscross / 100.0f);
            }
        } else if (mWatermarkRotateSeekBar == seekBar) {
            setTileRotate(progress);

            if (mListener != null) {
                // Rotation is passed in degrees, without dividing by 100.
                mListener.onModifyWatermarkRotate(mTileRotate);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void scrollToTop() {
        mContainerScrollView.scrollTo(0, 0);
    }

    public void setParentActivity(Activity parentActivity) {
        mParentActivity = parentActivity;
    }

    /**
     * Clamps to 0..100, e.g. 150 becomes 100 and -5 becomes 0, before updating the seek bar and
     * label.
     */
    public void setTileCrisscross(int tileCrisscross) {
        mTileCrisscross = tileCrisscross;

        if (mTileCrisscross < 0) {
            mTileCrisscross = 0;
        }

        if (mTileCrisscross > 100) {
            mTileCrisscross = 100;
        }

        // Once listeners are attached, a changed progress here also reaches onProgressChanged and
        // so the listener.
        mWatermarkCrisscrossSeekBar.setProgress(mTileCrisscross);
        mWatermarkCrisscrossTxtView.setText(String.valueOf(mTileCrisscross));
    }

    public int getTileCrisscross() {
        return mTileCrisscross;
    }

    public void setTileEditListener(OnWatermarkTileEditListener listener) {
        mListener = listener;
    }

    /**
     * Updates only the field and the UI; no listener call is made here.
     */
    public void setTileEnable(boolean enable) {
        mTileEnable = enable;
        mTileSwitchTxtView.setSelected(mTileEnable);
        mTileEditDisableView.setVisibility(mTileEnable ? GONE : VISIBLE);
    }

    public int getTileSizeScale() {
        return mTileSizeScale;
    }

    public void setTileRotate(int tileRotate) {
        mTileRotate = tileRotate;
        // 370 becomes 10 and 360 becomes 0.
        mTileRotate = mTileRotate % 360;
        mWatermarkRotateSeekBar.setProgress(mTileRotate);
        mWatermarkRotateTxtView.setText(String.valueOf(mTileRotate));
    }

    public void setTileSizeScale(int sizeScale) {
        mTileSizeScale = sizeScale;

        // 范围20到300
        if (mTileSizeScale < 20) {
            mTileSizeScale = 20;
        }

        if (mTileSizeScale > 300) {
            mTileSizeScale = 300;
        }

        // The seek bar holds the offset from the 20 minimum, so 300 maps to progress 280.
        mWatermarkScaleSeekBar.setProgress(mTileSizeScale - 20);
        mWatermarkScaleTxtView.setText(String.valueOf(mTileSizeScale));
    }

    public void setTileSpacing(int tileSpacing) {
        mTileSpacing = tileSpacing;

        // 范围0到100
        if (mTileSpacing < 0) {
            mTileSpacing = 0;
        }

        if (mTileSpacing > 100) {
            mTileSpacing = 100;
        }

        mWatermarkSpacingSeekBar.setProgress(mTileSpacing);
        mWatermarkSpacingTxtView.setText(String.valueOf(mTileSpacing));
    }

    public int getTileSpacing() {
        return mTileSpacing;
    }
}
