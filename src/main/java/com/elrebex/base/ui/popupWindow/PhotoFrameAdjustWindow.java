/*
 * Bottom popup with two seek bars that edit a frame width and opacity live. Every progress change
 * updates the value label beside the bar and pushes both current values to an
 * OnFrameChangedListener, and each drag is bracketed by start and end callbacks. show() snapshots
 * the values set through setFrameWidth and setFrameOpacity, so those setters must be called before
 * show(). The close button replays that snapshot to the listener to undo the edits, while confirm
 * only dismisses and keeps them.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.ui.CustomSeekBar;
import com.elrebex.base.util.ScreenUtil;

public class PhotoFrameAdjustWindow extends PopupWindow implements View.OnClickListener, CustomSeekBar.OnSeekBarChangeListener
{
    /**
     * Supplies resources for the background and the decor view that show() anchors the popup to.
     */
    private Activity mActivity;

    private OnFrameChangedListener mListener = null;

    private CustomSeekBar mWidthSeekbarCtrl;
    private TextView mWidthValueTextView;
    private CustomSeekBar mOpacitySeekbarCtrl;
    private TextView mOpacityValueTextView;

    /**
     * Snapshot taken in show(); the close button sends these back to the listener. Width starts at
     * 0 and opacity at 100 until set.
     */
    private int mOriginFrameWidth = 0;
    private int mFrameWidth = 0;
    private int mOriginFrameOpacity = 100;
    private int mFrameOpacity = 100;

    /**
     * Callbacks for the host that applies the frame; start and end fire once per touch on either
     * bar, the value callbacks on every progress change.
     */
    public interface OnFrameChangedListener
    {
        void onFrameWidthChanged(int width);
        void onFrameOpacityChanged(int opacity);
        void onFrameInfoChangeStart();
        void onFrameInfoChangeEnd();
    }

    public PhotoFrameAdjustWindow(Context context, Activity activity)
    {
        super(context);

        mActivity = activity;

        // Inflated without a parent, so the popup's own size set below decides the layout: full
        // width and 280dp tall.
        View view = View.inflate(context, R.layout.view_photo_frame_adjust, null);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ScreenUtil.dp2px(280));
        setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        mWidthSeekbarCtrl = (CustomSeekBar) view.findViewById(R.id.ctrl_frame_width_seekbar);
        mWidthValueTextView = (TextView) view.findViewById(R.id.txt_frame_width_value);
        mOpacitySeekbarCtrl = (CustomSeekBar) view.findViewById(R.id.ctrl_frame_opacity_seekbar);
        mOpacityValueTextView = (TextView) view.findViewById(R.id.txt_frame_opacity_value);
        view.findViewById(R.id.imgv_confirm).setOnClickListener(this);
        view.findViewById(R.id.imgv_close).setOnClickListener(this);

        // Both bars allow progress down to 0, which matches the lower clamp in the setters.
        mWidthSeekbarCtrl.setMiniProgress(0);
        mWidthSeekbarCtrl.setOnSeekBarChangeListener(this);
        mOpacitySeekbarCtrl.setMiniProgress(0);
        mOpacitySeekbarCtrl.setOnSeekBarChangeListener(this);
    }

    public int getFrameOpacity()
    {
        return mFrameOpacity;
    }

    public int getFrameWidth()
    {
        return mFrameWidth;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.imgv_confirm == id)
        {
            dismiss();
        }
        else if (R.id.imgv_close == id)
        {
            // Replaying the snapshot undoes the live edits already applied by the listener; with
            // no listener, close just dismisses.
            if (mListener != null)
            {
                mListener.onFrameWidthChanged(mOriginFrameWidth);
                mListener.onFrameOpacityChanged(mOriginFrameOpacity);
            }
            dismiss();
        }
    }

    @Override
    public void onProgressChanged(CustomSeekBar seekBarCtrl, int progress)
    {
        if (mWidthSeekbarCtrl == seekBarCtrl)
        {
            mFrameWidth = progress;
            mWidthValueTextView.setText(String.valueOf(progress));
        }
        else if (mOpacitySeekbarCtrl == seekBarCtrl)
        {
            mFrameOpacity = progress;
            mOpacityValueTextView.setText(String.valueOf(progress));
        }

        // Both values are sent whichever bar moved, so the listener gets a full pair each time;
        // dragging width to 12 with opacity at 100 sends 12, then 100.
        if (mListener != null)
        {
            mListener.onFrameWidthChanged(mFrameWidth);
            mListener.onFrameOpacityChanged(mFrameOpacity);
        }
    }

    @Override
    public void onStartTrackingTouch(CustomSeekBar seekBarCtrl)
    {
        // Only the two bars owned here bracket an edit with start and end callbacks.
        if (mWidthSeekbarCtrl == seekBarCtrl || mOpacitySeekbarCtrl == seekBarCtrl)
        {
            if (mListener != null)
            {
                mListener.onFrameInfoChangeStart();
            }
        }
    }

    @Override
    public void onStopTrackingTouch(CustomSeekBar seekBarCtrl)
    {
        if (mWidthSeekbarCtrl == seekBarCtrl || mOpacitySeekbarCtrl == seekBarCtrl)
        {
            if (mListener != null)
            {
                mListener.onFrameInfoChangeEnd();
            }
        }
    }

    /**
     * Clamps only from below: -5 becomes 0, while a value above the bar's range is stored as
     * given. The bar and label are updated so the popup shows the value before it opens.
     */
    public void setFrameOpacity(int frameOpacity)
    {
        mFrameOpacity = frameOpacity;
        if (mFrameOpacity < 0)
        {
            mFrameOpacity = 0;
        }

        if (mOpacitySeekbarCtrl != null)
        {
            mOpacitySeekbarCtrl.setProgress(mFrameOpacity);
        }

        if (mOpacityValueTextView != null)
        {
            mOpacityValueTextView.setText(String.valueOf(mFrameOpacity));
        }
    }

    public void setFrameWidth(int frameWidth)
    {
        mFrameWidth = frameWidth;
        if (mFrameWidth < 0)
        {
            mFrameWidth = 0;
        }

        if (mWidthSeekbarCtrl != null)
        {
            mWidthSeekbarCtrl.setProgress(mFrameWidth);
        }

        if (mWidthValueTextView != null)
        {
            mWidthValueTextView.setText(String.valueOf(mFrameWidth));
        }
    }

    public void setOnFrameChangedListener(OnFrameChangedListener listener)
    {
        mListener = listener;
    }

    public void show()
    {
        // Taken on every show, so a later close restores the values current at this opening, not
        // the first ones ever set.
        mOriginFrameWidth = mFrameWidth;
        mOriginFrameOpacity = mFrameOpacity;

        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
