/*
 * A bottom popup that adjusts rotation and aspect ratio and reports each change to a listener.
 * Tapping confirm dismisses it, and tapping rotate-90 forwards a click callback. Any other click
 * goes to onRatioClick, which maps the view id to a RATIO_TYPE constant, marks only the matching
 * ratio button as selected, and notifies the listener only when the type actually changes.
 * Dragging the RotateDegreeView forwards each new degree through onModifyRotateDegree. The window
 * starts with bound-free selected.
 */
package com.elrebex.base.ui.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.ui.RotateDegreeView;
import com.elrebex.base.util.ScreenUtil;

/**
 * 旋转和比例调节
 */
public class EditRotateAndRatioWindow extends PopupWindow implements View.OnClickListener, RotateDegreeView.OnModifyDegreeListener
{
    /**
     * These ratio type codes are passed to onRatioTypeChanged and run from 0 through 8.
     */
    public static final int RATIO_TYPE_ORIGIN = 0; //原尺寸
    public static final int RATIO_TYPE_BOUNDFREE = 1; //无边框
    public static final int RATIO_TYPE_SQUARE = 2; //方形
    public static final int RATIO_TYPE_2X3 = 3; //2:3
    public static final int RATIO_TYPE_3X2 = 4; //3:2
    public static final int RATIO_TYPE_3X4 = 5; //3:4
    public static final int RATIO_TYPE_4X3 = 6; //4:3
    public static final int RATIO_TYPE_9X16 = 7; //9:16
    public static final int RATIO_TYPE_16X9 = 8; //16:9


    private Activity mActivity;

    private RotateDegreeView mRotateCustomView;
    private TextView mRatioOriginTxtView;
    private TextView mRatioBoundfreeTxtView;
    private TextView mRatioSquareTxtView;
    private TextView mRatio2x3TxtView;
    private TextView mRatio3x2TxtView;
    private TextView mRatio3x4TxtView;
    private TextView mRatio4x3TxtView;
    private TextView mRatio9x16TxtView;
    private TextView mRatio16x9TxtView;
    //当前比例类型
    private int mRatioType = RATIO_TYPE_BOUNDFREE;

    private OnEditRotateAndRatioListener mListener = null;

    /**
     * Callbacks for a 90-degree rotation tap, a dragged rotation degree and a new ratio type.
     */
    public interface OnEditRotateAndRatioListener
    {
        void onRotate90ChangedForClick();
        void onRotateChangedForTouch(int degree);
        void onRatioTypeChanged(int imgRadioType);
    }

    /**
     * Inflates the layout full width and 186 dp high with the bottom dialog animation. The
     * background is loaded through the activity's resources, so the activity must be non-null.
     */
    public EditRotateAndRatioWindow(Context context, Activity activity)
    {
        super(context);
        mActivity = activity;
        View view = View.inflate(context, R.layout.view_edit_rotate_and_ratio, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ScreenUtil.dp2px(186.0f));
        setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_photo_frame_adjust));
        setAnimationStyle(R.style.BottomDialogStyle);

        mRotateCustomView = view.findViewById(R.id.customv_rotate_degree);
        mRatioOriginTxtView = view.findViewById(R.id.txt_ratio_origin);
        mRatioBoundfreeTxtView = view.findViewById(R.id.txt_ratio_boundfree);
        mRatioSquareTxtView = view.findViewById(R.id.txt_ratio_square);
        mRatio2x3TxtView = view.findViewById(R.id.txt_ratio_2x3);
        mRatio3x2TxtView = view.findViewById(R.id.txt_ratio_3x2);
        mRatio3x4TxtView = view.findViewById(R.id.txt_ratio_3x4);
        mRatio4x3TxtView = view.findViewById(R.id.txt_ratio_4x3);
        mRatio9x16TxtView = view.findViewById(R.id.txt_ratio_9x16);
        mRatio16x9TxtView = view.findViewById(R.id.txt_ratio_16x9);

        view.findViewById(R.id.imgv_confirm).setOnClickListener(this);
        view.findViewById(R.id.imgv_rotate_90).setOnClickListener(this);
        mRatioOriginTxtView.setOnClickListener(this);
        mRatioBoundfreeTxtView.setOnClickListener(this);
        mRatioSquareTxtView.setOnClickListener(this);
        mRatio2x3TxtView.setOnClickListener(this);
        mRatio3x2TxtView.setOnClickListener(this);
        mRatio3x4TxtView.setOnClickListener(this);
        mRatio4x3TxtView.setOnClickListener(this);
        mRatio9x16TxtView.setOnClickListener(this);
        mRatio16x9TxtView.setOnClickListener(this);

        // The window receives degree changes from the rotate view.
        mRotateCustomView.setListener(this);

        // Bound-free is marked selected at construction without notifying the listener, and it
        // matches the field's default.
        mRatioType = RATIO_TYPE_BOUNDFREE;
        mRatioBoundfreeTxtView.setSelected(true);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (R.id.imgv_confirm == id)
        {
            dismiss();
        }
        else if (R.id.imgv_rotate_90 == id)
        {
            if (mListener != null)
            {
                mListener.onRotate90ChangedForClick();
            }
        }
        else
        {
            // Any other view with this listener is handled as a ratio button. Only the nine ratio
            // views and the two image views above are registered.
            onRatioClick(v);
        }
    }

    /**
     * Drag start and end do nothing, and only degree changes are forwarded.
     */
    @Override
    public void onModifyDegreeStart()
    {

    }

    @Override
    public void onModifyRotateDegree(int degree)
    {
        if(mListener != null)
        {
            // The degree from the rotate view is passed along unchanged.
            mListener.onRotateChangedForTouch(degree);
        }
    }

    @Override
    public void onModifyDegreeEnd()
    {

    }

    /**
     * Maps the tapped view's id to a ratio type, and an unknown id falls back to
     * RATIO_TYPE_ORIGIN. For example, tapping 3:4 while bound-free is selected gives type 5, which
     * differs from 1. All nine buttons are then updated so only 3:4 is selected, and the listener
     * receives 5.
     */
    public void onRatioClick(View v)
    {
        int ratioType = RATIO_TYPE_ORIGIN;
        int viewId = v.getId();
        if (R.id.txt_ratio_origin == viewId)
        {
            ratioType = RATIO_TYPE_ORIGIN;
        }
        else if (R.id.txt_ratio_boundfree == viewId)
        {
            ratioType = RATIO_TYPE_BOUNDFREE;
        }
        else if (R.id.txt_ratio_square == viewId)
        {
            ratioType = RATIO_TYPE_SQUARE;
        }
        else if (R.id.txt_ratio_2x3 == viewId)
        {
            ratioType = RATIO_TYPE_2X3;
        }
        else if (R.id.txt_ratio_3x2 == viewId)
        {
            ratioType = RATIO_TYPE_3X2;
        }
        else if (R.id.txt_ratio_3x4 == viewId)
        {
            ratioType = RATIO_TYPE_3X4;
        }
        else if (R.id.txt_ratio_4x3 == viewId)
        {
            ratioType = RATIO_TYPE_4X3;
        }
        else if (R.id.txt_ratio_9x16 == viewId)
        {
            ratioType = RATIO_TYPE_9X16;
        }
        else if (R.id.txt_ratio_16x9 == viewId)
        {
            ratioType = RATIO_TYPE_16X9;
        }

        // Tapping the already selected ratio returns here, so no duplicate callback is sent.
        if (mRatioType == ratioType)
        {
            return;
        }

        mRatioType = ratioType;
        // Every button is set, not just the old and new one, so exactly one stays selected.
        mRatioOriginTxtView.setSelected(RATIO_TYPE_ORIGIN == ratioType);
        mRatioBoundfreeTxtView.setSelected(RATIO_TYPE_BOUNDFREE == ratioType);
        mRatioSquareTxtView.setSelected(RATIO_TYPE_SQUARE == ratioType);
        mRatio2x3TxtView.setSelected(RATIO_TYPE_2X3 == ratioType);
        mRatio3x2TxtView.setSelected(RATIO_TYPE_3X2 == ratioType);
        mRatio3x4TxtView.setSelected(RATIO_TYPE_3X4 == ratioType);
        mRatio4x3TxtView.setSelected(RATIO_TYPE_4X3 == ratioType);
        mRatio9x16TxtView.setSelected(RATIO_TYPE_9X16 == ratioType);
        mRatio16x9TxtView.setSelected(RATIO_TYPE_16X9 == ratioType);

        if (mListener != null)
        {
            mListener.onRatioTypeChanged(mRatioType);
        }
    }

    public void setOnEditRotateAndRatioListener(OnEditRotateAndRatioListener listener)
    {
        mListener = listener;
    }
}
