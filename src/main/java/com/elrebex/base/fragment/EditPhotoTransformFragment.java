/*
 * Lets the user rotate and set the crop aspect ratio of the attached photo element, both from the
 * rotation dial and from a row of ratio buttons. The host calls attachEditPhotoElement before the
 * view is built, because it records the photo's starting width-to-height ratio and initView reads
 * the same element to choose the initial button state. Dial callbacks and button clicks all funnel
 * into the element's edit view or its crop setters. Rotation is tracked as the last reported dial
 * angle so that only the change is applied each time.
 */
package com.elrebex.base.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.ui.RotateDegreeView;
import com.elrebex.base.util.ScreenUtil;

/**
 * Acts as its own click listener for the rotate button and the ratio buttons, and as the dial's
 * degree listener.
 */
public class EditPhotoTransformFragment extends BaseFragment implements View.OnClickListener, RotateDegreeView.OnModifyDegreeListener {
    private RotateDegreeView mRotateDegreeCustomView;
    private TextView mCropRatioOriginTextView;
    private TextView mCropRatioBoundfreeTextView;
    private TextView mCropRatioSquareTextView;
    private TextView mCropRatio2x3TextView;
    private TextView mCropRatio3x2TextView;
    private TextView mCropRatio3x4TextView;
    private TextView mCropRatio4x3TextView;
    private TextView mCropRatio9x16TextView;
    private TextView mCropRatio16x9TextView;
    private View mSetRadioDisableView;

    private FrameLayout mParentContainerLayout;
    private CanvasEditPhotoElement mAttachedPhotoElement;
    /**
     * Displayed width-to-height ratio of the photo when it was attached; it stays 0 when no
     * element or transform was available.
     */
    private float mOriginRadio = 0.0f;
    /**
     * Last dial angle that was applied to the edit view; it turns absolute dial readings into
     * relative rotations.
     */
    private float mPreRotateDegree = 0;

    public EditPhotoTransformFragment() {
        mRotateDegreeCustomView = null;
        mCropRatioOriginTextView = null;
        mCropRatioBoundfreeTextView = null;
        mCropRatioSquareTextView = null;
        mCropRatio2x3TextView = null;
        mCropRatio3x2TextView = null;
        mCropRatio3x4TextView = null;
        mCropRatio4x3TextView = null;
        mCropRatio9x16TextView = null;
        mCropRatio16x9TextView = null;
        mSetRadioDisableView = null;

        mParentContainerLayout = null;
        mAttachedPhotoElement = null;
        mOriginRadio = 0.0f;
        mPreRotateDegree = 0;
    }

    /**
     * Stores the element and derives the origin ratio from the transform's scaled size. For
     * example, width 400, scaleX 1, height 300 and scaleY 1 give 400 / 300 ≈ 1.333. A null
     * element, content or transform leaves the ratio at its previous value.
     */
    public void attachEditPhotoElement(CanvasEditPhotoElement editElement) {
        mAttachedPhotoElement = editElement;

        if (null != mAttachedPhotoElement) {
            if (mAttachedPhotoElement.getContentData() != null) {
                CanvasTransform transform = mAttachedPhotoElement.getContentData().transform;
                if (null != transform) {
                    mOriginRadio = transform.width * transform.scaleX / (transform.height * transform.scaleY);
                }
            }
        }
    }

    @Override
    public int layoutResID() {
        return R.layout.fragment_edit_photo_transform;
    }

    @Override
    public void initView() {
        super.initView();
        // Panel height starts at 136dp and is multiplied by the whole number of 375dp widths that
        // fit in the screen. Because the division is between ints, a screen 1.5 times as wide
        // still gives a factor of 1, while one 2.1 times as wide gives 2.
        int containerHeight = ScreenUtil.dp2px(136);
        int screenWidth = ScreenUtil.getScreenWidthPx(getContext());
        if (screenWidth > ScreenUtil.dp2px(375)) {
            containerHeight *= (screenWidth / ScreenUtil.dp2px(375));
        }

        mRotateDegreeCustomView = mContentView.findViewById(R.id.customv_rotate_degree);
        mCropRatioOriginTextView = mContentView.findViewById(R.id.txt_crop_ratio_origin);
        mCropRatioBoundfreeTextView = mContentView.findViewById(R.id.txt_crop_ratio_boundfree);
        mCropRatioSquareTextView = mContentView.findViewById(R.id.txt_crop_ratio_square);
        mCropRatio2x3TextView = mContentView.findViewById(R.id.txt_crop_ratio_2x3);
        mCropRatio3x2TextView = mContentView.findViewById(R.id.txt_crop_ratio_3x2);
        mCropRatio3x4TextView = mContentView.findViewById(R.id.txt_crop_ratio_3x4);
        mCropRatio4x3TextView = mContentView.findViewById(R.id.txt_crop_ratio_4x3);
        mCropRatio9x16TextView = mContentView.findViewById(R.id.txt_crop_ratio_9x16);
        mCropRatio16x9TextView = mContentView.findViewById(R.id.txt_crop_ratio_16x9);
        mSetRadioDisableView = mContentView.findViewById(R.id.view_set_radio_disable);

        mContentView.findViewById(R.id.imgv_rotate_90).setOnClickListener(this);
        mCropRatioOriginTextView.setOnClickListener(this);
        mCropRatioBoundfreeTextView.setOnClickListener(this);
        mCropRatioSquareTextView.setOnClickListener(this);
        mCropRatio2x3TextView.setOnClickListener(this);
        mCropRatio3x2TextView.setOnClickListener(this);
        mCropRatio3x4TextView.setOnClickListener(this);
        mCropRatio4x3TextView.setOnClickListener(this);
        mCropRatio9x16TextView.setOnClickListener(this);
        mCropRatio16x9TextView.setOnClickListener(this);

        // The container lives in the host activity, not in this fragment's layout. Its parent must
        // use LinearLayout params, or the cast throws.
        mParentContainerLayout = getLifecycleActivity().findViewById(R.id.frameContainer);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mParentContainerLayout.getLayoutParams();
        layoutParams.height = containerHeight;
        mParentContainerLayout.setLayoutParams(layoutParams);

        mRotateDegreeCustomView.setListener(this);

        // A photo inside a parent group gets the disabling overlay over the ratio buttons; a
        // standalone photo starts with the free-bounds button selected. If no element is attached,
        // neither happens.
        if (null != mAttachedPhotoElement) {
            if (null != mAttachedPhotoElement.getParentGroup()) {
                mSetRadioDisableView.setVisibility(View.VISIBLE);
            } else {
                mSetRadioDisableView.setVisibility(View.GONE);
                mCropRatioBoundfreeTextView.setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.imgv_rotate_90 == viewId) {
            onRotate90Click();
        } else if (R.id.txt_crop_ratio_origin == viewId
                || R.id.txt_crop_ratio_boundfree == viewId
                || R.id.txt_crop_ratio_square == viewId
                || R.id.txt_crop_ratio_2x3 == viewId
                || R.id.txt_crop_ratio_3x2 == viewId
                || R.id.txt_crop_ratio_4x3 == viewId
                || R.id.txt_crop_ratio_3x4 == viewId
                || R.id.txt_crop_ratio_9x16 == viewId
                || R.id.txt_crop_ratio_16x9 == viewId) {
            onCropRatioClick(v);
        }
    }

    @Override
    public void onModifyDegreeStart() {

    }

    @Override
    public void onModifyRotateDegree(int rotateDegree) {
        // The dial reports absolute angles, so only the difference from the previous reading is
        // applied. For example, going from 10 to 15 rotates by 5. The stored angle changes only
        // when an edit view exists, so a later reading still gets the full pending difference.
        if (mPreRotateDegree != ((float)rotateDegree)) {
            if (null != mAttachedPhotoElement && null != mAttachedPhotoElement.getEditView()) {
                mAttachedPhotoElement.getEditView().doImageRotate(rotateDegree - mPreRotateDegree);
                mPreRotateDegree = rotateDegree;
            }
        }
    }

    @Override
    public void onModifyDegreeEnd() {
        // Finalises the dial gesture with true; the 90-degree button below finalises the same way
        // but with false.
        if (null != mAttachedPhotoElement && null != mAttachedPhotoElement.getEditView()) {
            mAttachedPhotoElement.getEditView().doImageTransformEnd(true);
        }
    }

    /**
     * Each press adds a further 90 degrees on top of the current rotation and finishes the
     * transform immediately. It does not update the stored dial angle.
     */
    public void onRotate90Click() {
        if (null != mAttachedPhotoElement && null != mAttachedPhotoElement.getEditView()) {
            mAttachedPhotoElement.getEditView().doImageRotate(90.0f);
            mAttachedPhotoElement.getEditView().doImageTransformEnd(false);
        }
    }

    /**
     * Exactly one ratio button ends up selected: the one whose id matches.
     */
    public void onCropRatioClick(View view) {
        int viewId = view.getId();
        mCropRatioOriginTextView.setSelected(viewId == R.id.txt_crop_ratio_origin);
        mCropRatioBoundfreeTextView.setSelected(viewId == R.id.txt_crop_ratio_boundfree);
        mCropRatioSquareTextView.setSelected(viewId == R.id.txt_crop_ratio_square);
        mCropRatio2x3TextView.setSelected(viewId == R.id.txt_crop_ratio_2x3);
        mCropRatio3x2TextView.setSelected(viewId == R.id.txt_crop_ratio_3x2);
        mCropRatio3x4TextView.setSelected(viewId == R.id.txt_crop_ratio_3x4);
        mCropRatio4x3TextView.setSelected(viewId == R.id.txt_crop_ratio_4x3);
        mCropRatio9x16TextView.setSelected(viewId == R.id.txt_crop_ratio_9x16);
        mCropRatio16x9TextView.setSelected(viewId == R.id.txt_crop_ratio_16x9);

        if (null != mAttachedPhotoElement) {
            // Every ratio sets mode 0 except free bounds, which sets mode 1. The mode is applied
            // after any ratio is set.
            int photoCropMode = 0;
            if (viewId == R.id.txt_crop_ratio_origin) {
                // When no origin ratio was computed, it stays 0 and this branch sets no ratio, but
                // mode 0 is still applied.
                if (mOriginRadio > 0.0f) {
                    mAttachedPhotoElement.setPhotoCropRatio(mOriginRadio);
                }
            } else if (viewId == R.id.txt_crop_ratio_boundfree) {
                photoCropMode = 1;
            } else if (viewId == R.id.txt_crop_ratio_square) {
                mAttachedPhotoElement.setPhotoCropRatio(1.0f);
            } else if (viewId == R.id.txt_crop_ratio_2x3) {
                mAttachedPhotoElement.setPhotoCropRatio(2.0f / 3.0f);
            } else if (viewId == R.id.txt_crop_ratio_3x2) {
                mAttachedPhotoElement.setPhotoCropRatio(3.0f / 2.0f);
            } else if (viewId == R.id.txt_crop_ratio_3x4) {
                mAttachedPhotoElement.setPhotoCropRatio(3.0f / 4.0f);
            } else if (viewId == R.id.txt_crop_ratio_4x3) {
                mAttachedPhotoElement.setPhotoCropRatio(4.0f / 3.0f);
            } else if (viewId == R.id.txt_crop_ratio_9x16) {
                mAttachedPhotoElement.setPhotoCropRatio(9.0f / 16.0f);
            } else if (viewId == R.id.txt_crop_ratio_16x9) {
                mAttachedPhotoElement.setPhotoCropRatio(16.0f / 9.0f);
            }

            mAttachedPhotoElement.setPhotoCropMode(photoCropMode);
        }
    }
}
