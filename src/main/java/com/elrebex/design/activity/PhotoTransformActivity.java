/*
 * Runs a photo crop screen that takes a bitmap plus a starting scale, rotation, translation and
 * crop-area ratio, lets the user rotate the photo and pick a crop shape, and returns the edited
 * transform. The caller goes through start, which puts the bitmap in the BitmapHolder singleton
 * and the numbers in the Intent; onCreate reads both back and builds the initial Matrix.
 * Crop-ratio taps and rotation events all write into the PhotoTransformView, which owns the live
 * matrix. Confirm reads that matrix back into the same extra keys and finishes with RESULT_OK,
 * while back finishes with RESULT_CANCELED.
 */
package com.elrebex.design.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elrebex.design.R;
import com.elrebex.design.manager.BitmapHolder;
import com.elrebex.design.utils.MatrixUtils;
import com.elrebex.design.ui.PhotoTransformView;
import com.elrebex.design.ui.RotateDegreeView;

public class PhotoTransformActivity extends BaseFragmentActivity implements RotateDegreeView.RotateListener {

    /**
     * Editor view that holds the bitmap, the current matrix, the area ratio and the area mode;
     * every edit on this screen goes through it.
     */
    @BindView(R.id.photo_entry_ctrl)
    PhotoTransformView mPhotoEntryCtrl = null;
    @BindView(R.id.rotate_degree_ctrl)
    RotateDegreeView mRotateDegreeCtrl = null;
    @BindView(R.id.tv_crop_origin)
    TextView mCropRatioOriginTextView = null;
    @BindView(R.id.tv_boundfree)
    TextView mCropRatioBoundfreeTextView = null;
    @BindView(R.id.tv_square)
    TextView mCropRatioSquareTextView = null;
    @BindView(R.id.tv_ratio_2_3)
    TextView mCropRatio2x3TextView = null;
    @BindView(R.id.tv_ratio_3_2)
    TextView mCropRatio3x2TextView = null;
    @BindView(R.id.tv_ratio_3_4)
    TextView mCropRatio3x4TextView = null;
    @BindView(R.id.tv_ratio_4_3)
    TextView mCropRatio4x3TextView = null;
    @BindView(R.id.tv_ratio_9_16)
    TextView mCropRatio9x16TextView = null;
    @BindView(R.id.tv_ratio_16_9)
    TextView mCropRatio16x9TextView = null;

    /**
     * Taken from BitmapHolder in onCreate rather than from the Intent.
     */
    private Bitmap bitmap = null;

    /**
     * Set from the Intent in onCreate and reapplied whenever the "original" crop option (position
     * 0) is picked.
     */
    private float areaRatio = 1f;//区域的宽高比,大于1表示宽比高大
    /**
     * Starting translation, scale and rotation read from the Intent; they are not updated when the
     * user edits.
     */
    private float transX = 0;
    private float transY = 0;
    /**
     * Used for both axes when the starting matrix is built, so the scale is always uniform.
     */
    private float scaleX = 1;
    private float rotate = 0;
    /**
     * Sum of the 90-degree button presses, kept in 0..270; added to the slider degree so that the
     * slider does not undo those turns.
     */
    private float rotateOffset = 0;

    /**
     * Returns without starting anything when bitmap is null; otherwise the bitmap is handed over
     * through BitmapHolder, and only the numbers travel as extras.
     */
    public static void start(Activity activity, int requestCode, Bitmap bitmap, float areaRatio, float transX, float transY, float scaleX, float rotate, boolean needCorrect) {
        if(null == bitmap) {
            return;
        }
        BitmapHolder.getInstance().setBitmap(bitmap);

        Intent intent = new Intent(activity, PhotoTransformActivity.class);
        intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
        intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
        // The needCorrect flag travels under the "EXTRA_DATAS" key; onCreate defaults it to true
        // when the key is absent.
        intent.putExtra("EXTRA_DATAS", needCorrect);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Highlights only the tab matching position and sets the area ratio and mode; a position
     * outside 0..8 clears every tab, sets mode 0 and leaves the ratio unchanged.
     */
    private void selectCropRatio(int position) {
        //position : 0（原始）  1（任意）  2（1:1）  3（2:3）  4（3:2）  5（3:4）  6（4:3）  7（9:16）  8（16:9）
        mCropRatioOriginTextView.setSelected(position == 0);
        mCropRatioBoundfreeTextView.setSelected(1 == position);
        mCropRatioSquareTextView.setSelected(2 == position);
        mCropRatio2x3TextView.setSelected(3 == position);
        mCropRatio3x2TextView.setSelected(4 == position);
        mCropRatio3x4TextView.setSelected(5 == position);
        mCropRatio4x3TextView.setSelected(6 == position);
        mCropRatio9x16TextView.setSelected(7 == position);
        mCropRatio16x9TextView.setSelected(8 == position);

        // Mode 1 is used only for the free option; every fixed ratio and "original" use mode 0.
        int mode = 0;
        if (position == 0) {
            mPhotoEntryCtrl.setAreaRatio(this.areaRatio);
        } else if (1 == position) {
            // The free option sets no ratio, so the view keeps whatever ratio it already had.
            mode = 1;
        } else if (2 == position) {
            mPhotoEntryCtrl.setAreaRatio(1f);
        } else if (3 == position) {
            // Ratios are width over height, so 2:3 gives about 0.667 and a frame taller than it is
            // wide.
            mPhotoEntryCtrl.setAreaRatio(2f / 3f);
        } else if (4 == position) {
            mPhotoEntryCtrl.setAreaRatio(3f / 2f);
        } else if (5 == position) {
            mPhotoEntryCtrl.setAreaRatio(3f / 4f);
        } else if (6 == position) {
            mPhotoEntryCtrl.setAreaRatio(4f / 3f);
        } else if (7 == position) {
            mPhotoEntryCtrl.setAreaRatio(9f / 16f);
        }
        else if (8 == position) {
            mPhotoEntryCtrl.setAreaRatio(16f / 9f);
        }

        mPhotoEntryCtrl.setAreaMode(mode);
    }

    @Override
    public void onRotateStart() {

    }

    @Override
    public void onRotateEnd() {
        // Correction runs once, when the drag ends, not on each degree change.
        mPhotoEntryCtrl.applyCorrection(true);
    }

    @Override
    public void onDegreeChanged(int degree) {
        // Rotation is absolute, not cumulative: with a start rotate of 30, two 90-degree presses
        // (offset 180) and a slider at -5, the view is set to 205.
        mPhotoEntryCtrl.setRotate(rotate + rotateOffset + degree);
    }

    @OnClick(R.id.iv_title_bar_back)
    public void onBackClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.tv_title_bar_confirm)
    public void onConfirmClick() {
        // Indices 0, 1, 2 and 4 of the array returned by MatrixUtils are read as translate X,
        // translate Y, scale and rotate, in the same extra keys that start uses.
        float[] values = MatrixUtils.getMatrixValues(mPhotoEntryCtrl.getMatrix());
        Intent data = new Intent();
        data.putExtra("EXTRA_TRANSFORM_AREA_RATIO", mPhotoEntryCtrl.getAreaRatio());
        data.putExtra("EXTRA_TRANSFORM_TRANS_X", values[0]);
        data.putExtra("EXTRA_TRANSFORM_TRANS_Y", values[1]);
        data.putExtra("EXTRA_TRANSFORM_SCALE_X", values[2]);
        data.putExtra("EXTRA_TRANSFORM_ROTATE", values[4]);

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_transform);
        ButterKnife.bind(this);

        // The bitmap must have been put in the holder by start before this activity is created.
        bitmap = BitmapHolder.getInstance().getBitmap();
        mPhotoEntryCtrl.setBitmap(bitmap);
        mRotateDegreeCtrl.setListener(this);
        // The free mode is selected before the Intent ratio is applied, so the screen opens in
        // mode 1 with the caller's ratio.
        selectCropRatio(1);

        if (getIntent() != null) {
            this.areaRatio = getIntent().getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO", 1f);
            this.transX = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0f);
            this.transY = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0f);
            this.scaleX = getIntent().getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1f);
            this.rotate = getIntent().getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0f);
            boolean needCorrect = getIntent().getBooleanExtra("EXTRA_DATAS", true);
            mPhotoEntryCtrl.setNeedCorrect(needCorrect);
            mPhotoEntryCtrl.setAreaRatio(areaRatio);
            // Post-ops apply in call order: a point (10,0) with scale 2, rotate 90 and translate
            // (5,5) becomes (20,0), then (0,20), then (5,25).
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleX);
            matrix.postRotate(rotate);
            matrix.postTranslate(transX, transY);
            mPhotoEntryCtrl.setMatrix(matrix);
        }
    }

    @OnClick({R.id.tv_crop_origin, R.id.tv_boundfree, R.id.tv_square, R.id.tv_ratio_2_3, R.id.tv_ratio_3_2, R.id.tv_ratio_4_3, R.id.tv_ratio_3_4, R.id.tv_ratio_9_16, R.id.tv_ratio_16_9})
    public void onCropRatioClick(View view) {
        // Stays 0 ("original") for a view whose id matches none of the branches.
        int position = 0;
        //position : 0（原始）  1（任意）  2（1:1）  3（2:3）  4（3:2）  5（3:4）  6（4:3）  7（9:16）  8（16:9）
        if (R.id.tv_crop_origin == view.getId()) {
            position = 0;
        } else if (R.id.tv_boundfree == view.getId()) {
            position = 1;
        } else if (R.id.tv_square == view.getId()) {
            position = 2;
        } else if (R.id.tv_ratio_2_3 == view.getId()) {
            position = 3;
        } else if (R.id.tv_ratio_3_2 == view.getId()) {
            position = 4;
        } else if (R.id.tv_ratio_4_3 == view.getId()) {
            // The 4:3 id maps to 6 and the 3:4 id to 5, matching the position table even though
            // the checks come in a different order.
            position = 6;
        } else if (R.id.tv_ratio_3_4 == view.getId()) {
            position = 5;
        } else if (R.id.tv_ratio_9_16 == view.getId()) {
            position = 7;
        } else if (R.id.tv_ratio_16_9 == view.getId()) {
            position = 8;
        }

        selectCropRatio(position);
    }

    @OnClick(R.id.iv_rotate_90)
    public void onRotate90Click() {
        rotateOffset += 90;
        // Four presses give 90, 180, 270 and then back to 0.
        rotateOffset %= 360;
        // The current view rotation already includes any slider degree, so this press adds 90 on
        // top of it; it does not rebuild the angle from rotate and rotateOffset.
        float rotate = mPhotoEntryCtrl.getRotate();
        mPhotoEntryCtrl.setRotate(rotate + 90);
        mPhotoEntryCtrl.applyCorrection(true);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }
}
