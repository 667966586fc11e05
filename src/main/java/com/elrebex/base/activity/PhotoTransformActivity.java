/*
 * Shows a bitmap for the user to rotate, pan, scale and crop to a chosen aspect ratio, then either
 * renders the result and saves it to the album or hands the final transform back to the caller.
 * Both static launchers put the bitmap into the EditAssistManager singleton and pack the starting
 * transform into intent extras, and onCreate reads both back to build the view's first matrix.
 * Rotation comes from a quarter-turn button and a degree dial, and onModifyRotateDegree combines
 * them. On confirm, mUsage decides whether saveAlbumImpl renders on an RxJava io thread or the
 * matrix values are returned as a result intent.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditAssistManager;
import com.elrebex.base.ui.PhotoTransformView;
import com.elrebex.base.ui.RotateDegreeView;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.MathUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ToastUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Listens to its own buttons through onClick and to the rotation dial through the
 * OnModifyDegreeListener callbacks.
 */
public class PhotoTransformActivity extends BaseFragmentActivity implements View.OnClickListener, RotateDegreeView.OnModifyDegreeListener {
    private TextView mConfirmTxtView = null;
    private PhotoTransformView mPhotoEntryCtrl = null;
    private RotateDegreeView mRotateDegreeCtrl = null;
    private HorizontalScrollView mCropRatioContentScrollView = null;
    private TextView mCropRatioOriginTextView = null;
    private TextView mCropRatioBoundfreeTextView = null;
    private TextView mCropRatioSquareTextView = null;
    private TextView mCropRatio2x3TextView = null;
    private TextView mCropRatio3x2TextView = null;
    private TextView mCropRatio3x4TextView = null;
    private TextView mCropRatio4x3TextView = null;
    private TextView mCropRatio9x16TextView = null;
    private TextView mCropRatio16x9TextView = null;

    /**
     * SAVE_ALBUM makes confirm render and save the image. GET_TRANSFORM_INFO and both H5 modes
     * instead return the transform as result extras, and the two H5 modes also hide the crop ratio
     * bar.
     */
    public static final int USAGE_TYPE_SAVE_ALBUM = 0;
    public static final int USAGE_TYPE_GET_TRANSFORM_INFO = 1;
    /**
     * 任意宽高比
     */
    public static final int USAGE_TYPE_H5DESIGN_FREE = 2;
    /**
     * 固定宽高比
     */
    public static final int USAGE_TYPE_H5DESIGN_FIX = 3;

    /**
     * 全部裁剪按钮
     */
    public static final int CROP_RATIO_ORIGIN = 0;
    /**
     * Each value maps to one crop button in selectCropRatio. ORIGIN restores mInitAreaRatio, and
     * BOUNDFREE switches the area mode to 1 without changing the ratio.
     */
    public static final int CROP_RATIO_BOUNDFREE = 1;
    public static final int CROP_RATIO_SQUARE = 2;
    public static final int CROP_RATIO_2X3 = 3;
    public static final int CROP_RATIO_3X2 = 4;
    public static final int CROP_RATIO_3X4 = 5;
    public static final int CROP_RATIO_4X3 = 6;
    public static final int CROP_RATIO_9X16 = 7;
    public static final int CROP_RATIO_16X9 = 8;

    /**
     * Read from EXTRA_USAGE in onCreate and checked again on confirm.
     */
    private int mUsage = USAGE_TYPE_SAVE_ALBUM;
    /**
     * The same bitmap is shown in the view and later rendered by saveAlbumImpl.
     */
    private Bitmap mBitmap = null;
    //初始化区域宽高比、初始化X轴位移、最初Y轴的位移
    private float mInitAreaRatio = 1.0f;
    private float mInitTransX = 0.0f;
    private float mInitTransY = 0.0f;
    /**
     * Read from EXTRA_TRANSFORM_SCALE_X and applied to both axes.
     */
    private float mInitScale = 1.0f;
    /**
     * Base angle that the dial's offset is added to in onModifyRotateDegree.
     */
    private float mInitRotate = 0.0f;
    /**
     * Kept within 0, 90, 180 and 270 by the modulo in onRotate90Click, so a later dial drag keeps
     * the quarter turns already applied.
     */
    private float mAssistRotate = 0.0f;//辅助旋转,每次旋转90度

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_transform);

        mConfirmTxtView = findViewById(R.id.txt_photo_transform_confirm);
        mPhotoEntryCtrl = findViewById(R.id.ctrl_photo_transform_entry);
        mRotateDegreeCtrl = findViewById(R.id.ctrl_photo_rotate_degree);
        mCropRatioContentScrollView = findViewById(R.id.scrollv_photo_crop_ratio_content);
        mCropRatioOriginTextView = findViewById(R.id.txt_photo_crop_ratio_origin);
        mCropRatioBoundfreeTextView = findViewById(R.id.txt_photo_crop_ratio_boundfree);
        mCropRatioSquareTextView = findViewById(R.id.txt_photo_crop_ratio_square);
        mCropRatio2x3TextView = findViewById(R.id.txt_photo_crop_ratio_2x3);
        mCropRatio3x2TextView = findViewById(R.id.txt_photo_crop_ratio_3x2);
        mCropRatio3x4TextView = findViewById(R.id.txt_photo_crop_ratio_3x4);
        mCropRatio4x3TextView = findViewById(R.id.txt_photo_crop_ratio_4x3);
        mCropRatio9x16TextView = findViewById(R.id.txt_photo_crop_ratio_9x16);
        mCropRatio16x9TextView = findViewById(R.id.txt_photo_crop_ratio_16x9);

        findViewById(R.id.imgv_photo_transform_back).setOnClickListener(this);
        findViewById(R.id.imgv_photo_rotate_90).setOnClickListener(this);
        mConfirmTxtView.setOnClickListener(this);

        mCropRatioOriginTextView.setOnClickListener(this);
        mCropRatioBoundfreeTextView.setOnClickListener(this);
        mCropRatioSquareTextView.setOnClickListener(this);
        mCropRatio2x3TextView.setOnClickListener(this);
        mCropRatio3x2TextView.setOnClickListener(this);
        mCropRatio3x4TextView.setOnClickListener(this);
        mCropRatio4x3TextView.setOnClickListener(this);
        mCropRatio9x16TextView.setOnClickListener(this);
        mCropRatio16x9TextView.setOnClickListener(this);

        // 获取图片信息
        mBitmap = EditAssistManager.getInstance().getCropBitmap();
        // 初始化图片
        mPhotoEntryCtrl.setBitmap(mBitmap);
        // Dial callbacks arrive in onModifyDegreeStart, onModifyRotateDegree and
        // onModifyDegreeEnd.
        mRotateDegreeCtrl.setListener(this);

        // 初始化
        mUsage = USAGE_TYPE_SAVE_ALBUM;
        if (getIntent() != null) {
            // Area ratio is width over height. With no extra it defaults to the bitmap's own
            // ratio, so a 1200x800 bitmap gives 1.5.
            mInitAreaRatio = getIntent().getFloatExtra("EXTRA_TRANSFORM_AREA_RATIO",
                    (float)mBitmap.getWidth() / mBitmap.getHeight());
            mInitTransX = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_X", 0.0f);
            mInitTransY = getIntent().getFloatExtra("EXTRA_TRANSFORM_TRANS_Y", 0.0f);
            // Only the X scale key is read; the Y scale that confirm returns is not used on entry.
            mInitScale = getIntent().getFloatExtra("EXTRA_TRANSFORM_SCALE_X", 1.0f);
            mInitRotate = getIntent().getFloatExtra("EXTRA_TRANSFORM_ROTATE", 0.0f);
            mUsage = getIntent().getIntExtra("EXTRA_USAGE", USAGE_TYPE_SAVE_ALBUM);
            // The EXTRA_DATAS key carries the needCorrect flag from the launchers and defaults to
            // true.
            boolean needCorrect = getIntent().getBooleanExtra("EXTRA_DATAS", true);
            mPhotoEntryCtrl.setNeedCorrect(needCorrect);
            mPhotoEntryCtrl.setAreaRatio(mInitAreaRatio);
            // Post-concatenation applies scale, then rotation, then translation, all about the
            // origin. With scale 2, rotate 90 and translate (10, 0), the point (1, 0) becomes (2,
            // 0), then (0, 2), then (10, 2).
            Matrix matrix = new Matrix();
            matrix.postScale(mInitScale, mInitScale);
            matrix.postRotate(mInitRotate);
            matrix.postTranslate(mInitTransX, mInitTransY);
            mPhotoEntryCtrl.setMatrix(matrix);
        }
        //初始化裁切按钮
        if(mUsage == USAGE_TYPE_H5DESIGN_FIX || mUsage == USAGE_TYPE_H5DESIGN_FREE){
            // FIX locks the ratio the caller passed in, FREE allows any shape, and in both cases
            // the ratio bar is hidden so the user cannot change it.
            if(mUsage == USAGE_TYPE_H5DESIGN_FIX){
                //固定宽高比
                selectCropRatio(CROP_RATIO_ORIGIN);
            }else {
                //任意宽高比
                selectCropRatio(CROP_RATIO_BOUNDFREE);
            }
            mCropRatioContentScrollView.setVisibility(View.GONE);
        }else {
            //初始化为任意比例
            selectCropRatio(CROP_RATIO_BOUNDFREE);
            // Other usages start free-form and let the user pick a ratio.
            mCropRatioContentScrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any id other than back, confirm or rotate is treated as a crop button. This depends on only
     * those views having this listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.imgv_photo_transform_back == id) {
            // Back reports RESULT_CANCELED, so a caller waiting for a result gets no transform.
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else if (R.id.txt_photo_transform_confirm == id) {
            onConfirmClick();
        } else if (R.id.imgv_photo_rotate_90 == id) {
            onRotate90Click();
        } else {
            onCropRatioClick(v);
        }
    }

    /**
     * Adds 90 to the view's current angle, which already includes any dial offset. It also adds 90
     * to mAssistRotate, so a following dial drag does not undo the turn; for example 270 + 90
     * wraps to 0.
     */
    public void onRotate90Click() {
        mAssistRotate += 90;
        mAssistRotate = mAssistRotate % 360;
        float oldDegree = mPhotoEntryCtrl.getRotate();
        mPhotoEntryCtrl.setRotate(oldDegree + 90);
        mPhotoEntryCtrl.correctAndInvalidate(false);
        // The parent is invalidated too, so it redraws along with the view.
        if (mPhotoEntryCtrl.getParent() instanceof View) {
            View parentView = ((View) mPhotoEntryCtrl.getParent());
            parentView.invalidate();
        }
    }

    // 点击确定按钮
    public void onConfirmClick() {
        // Nothing happens without a view or a matrix to read.
        if (mPhotoEntryCtrl == null || mPhotoEntryCtrl.getMatrix() == null) {
            return;
        }

        if (USAGE_TYPE_SAVE_ALBUM == mUsage) {
            // Without media write permission the save is deferred. onRequestPermissionsResult
            // calls saveAlbumImpl again once the same request code is granted.
            if (PermissionUtil.lackMediaWritePermission()) {
                PermissionUtil.requestMediaWritePermission(this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
                return;
            } else {
                saveAlbumImpl();
            }
        } else if (USAGE_TYPE_GET_TRANSFORM_INFO == mUsage || USAGE_TYPE_H5DESIGN_FREE == mUsage || USAGE_TYPE_H5DESIGN_FIX == mUsage) {
            // 获取信息
            // 获取变换后矩阵数值
            float[] matrixValues = MathUtil.getTransformFromMatrix(mPhotoEntryCtrl.getMatrix());
            // MathUtil's array is read as transX, transY, scaleX, scaleY, rotate, in that index
            // order.
            float areaRatio = mPhotoEntryCtrl.getAreaRatio();
            float transX = matrixValues[0];
            float transY = matrixValues[1];
            float scaleX = matrixValues[2];
            float scaleY = matrixValues[3];
            float rotate = matrixValues[4];
            Intent dataIntent = new Intent();
            // The extras use the same keys the launchers write, so a caller can feed them back in
            // to reopen the editor in the same state.
            dataIntent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
            dataIntent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
            dataIntent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
            dataIntent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
            dataIntent.putExtra("EXTRA_TRANSFORM_SCALE_Y", scaleY);
            dataIntent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
            // The result is set before finish so it reaches the caller's onActivityResult.
            setResult(Activity.RESULT_OK, dataIntent);
            // After finishing, an empty intent is broadcast with
            // ACTION_FINISH_PHOTO_PICKER_ACTIVITY so that the receivers of that action can close.
            finish();

            //点击确定按钮发送一个空Intent事件
            BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_PICKER_ACTIVITY);
        }
    }

    // 保存图片到相册
    private void saveAlbumImpl() {
        // 获取变换后矩阵数值
        float[] matrixValues = MathUtil.getTransformFromMatrix(mPhotoEntryCtrl.getMatrix());
        // Values are read on the main thread into locals, because the anonymous Func1 below may
        // only capture effectively final variables.
        float areaRatio = mPhotoEntryCtrl.getAreaRatio();
        float transX = matrixValues[0];
        float transY = matrixValues[1];
        float scaleX = matrixValues[2];
        float scaleY = matrixValues[3];
        float rotate = matrixValues[4];
        // The dialog and the disabled confirm button stay until one of the two subscriber
        // callbacks runs. Each callback turns the button back on, which blocks a second save while
        // one is in progress.
        ProgressUtils.showLoadingDialog(PhotoTransformActivity.this, getString(R.string.saving),
                1);
        mConfirmTxtView.setEnabled(false);
        // The bitmap is rendered and saved inside map on an io thread, and the Boolean result is
        // handled back on the main thread.
        Observable.just(mBitmap).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Boolean>() {
            @Override
            public Boolean call(Bitmap sourceBitmap) {
                // A missing bitmap yields false, which takes the failure toast path.
                if (sourceBitmap == null) {
                    return false;
                }
                // Scale and rotation pivot on the bitmap's centre before the saved offsets are
                // applied. Unlike onCreate's matrix, these do not pivot on the origin.
                Matrix matrix = new Matrix();
                matrix.postScale(scaleX, scaleY, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                matrix.postRotate(rotate, sourceBitmap.getWidth() / 2.0f, sourceBitmap.getHeight() / 2.0f);
                matrix.postTranslate(transX, transY);
                // The output fits the area ratio inside the bitmap. For 1200x800 with ratio 2.0,
                // the width would be 1600, which exceeds 1200, so the output becomes 1200x600;
                // with ratio 1.0 it is 800x800.
                float outWidth = sourceBitmap.getHeight() * areaRatio;
                float outHeight = sourceBitmap.getHeight();
                if (outWidth > sourceBitmap.getWidth()) {
                    outWidth = sourceBitmap.getWidth();
                    outHeight = sourceBitmap.getWidth() / areaRatio;
                }
                // For 1200x800 into 800x800, the scale is max(0.667, 1.0), which is 1. The
                // translation is then (800 - 1200) / 2 = -200 and 0, which centres the bitmap
                // horizontally in the output.
                float scale = Math.max(outWidth / sourceBitmap.getWidth(), outHeight / sourceBitmap.getHeight());
                matrix.postScale(scale, scale);
                matrix.postTranslate((outWidth - sourceBitmap.getWidth() * scale) / 2, (outHeight - sourceBitmap.getHeight() * scale) / 2);
                // The float size is truncated to whole pixels for the output bitmap.
                Bitmap outBitmap = ImageUtil.setTransform(sourceBitmap, (int) outWidth, (int) outHeight, matrix);
                // The Boolean returned by the album save becomes the value the main-thread
                // subscriber receives.
                return ImageUtil.saveBitmapToAlbum(PhotoTransformActivity.this, outBitmap,
                        true, 100, ImageUtil.WATER_MARKER_TYPE.NONE_MARKER);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                mConfirmTxtView.setEnabled(true);
                // On success the activity finishes without setResult, and the picker-finish
                // broadcast is sent just as in the info path.
                if (success) {
                    ToastUtil.showShort(R.string.image_save_album_succeed);
                    ProgressUtils.dismissLoadingDialog();
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_FINISH_PHOTO_PICKER_ACTIVITY);
                    finish();
                } else {
                    ToastUtil.showShort(R.string.save_failed);
                    ProgressUtils.dismissLoadingDialog();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An exception thrown while rendering or saving ends up here and gets the same
                // failure handling as a false result.
                mConfirmTxtView.setEnabled(true);
                ToastUtil.showShort(R.string.save_failed);
                ProgressUtils.dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onModifyDegreeStart() {
    }

    /**
     * The dial reports an offset rather than a step, so each call sets an absolute angle. With an
     * initial 30, a quarter turn of 90 and a dial value of -15, the angle is 105.
     */
    @Override
    public void onModifyRotateDegree(int degree) {
        mPhotoEntryCtrl.setRotate(mInitRotate + mAssistRotate + degree);
    }

    @Override
    public void onModifyDegreeEnd() {
        // Correction runs once when the drag ends, not on every degree change.
        mPhotoEntryCtrl.correctAndInvalidate(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean permissionGranted = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);

        // Any other request code, or a denial, leaves the save undone and the confirm button
        // enabled.
        if (Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM == requestCode && permissionGranted) {
            // 授予了权限
            saveAlbumImpl();
        }
    }

    // 点击裁切比例
    public void onCropRatioClick(View v) {
        // An unmatched id falls back to ORIGIN.
        int cropRatioType = CROP_RATIO_ORIGIN;
        int viewId = v.getId();
        if (R.id.txt_photo_crop_ratio_origin == viewId) {
            cropRatioType = CROP_RATIO_ORIGIN;
        } else if (R.id.txt_photo_crop_ratio_boundfree == viewId) {
            cropRatioType = CROP_RATIO_BOUNDFREE;
        } else if (R.id.txt_photo_crop_ratio_square == viewId) {
            cropRatioType = CROP_RATIO_SQUARE;
        } else if (R.id.txt_photo_crop_ratio_2x3 == viewId) {
            cropRatioType = CROP_RATIO_2X3;
        } else if (R.id.txt_photo_crop_ratio_3x2 == viewId) {
            cropRatioType = CROP_RATIO_3X2;
        } else if (R.id.txt_photo_crop_ratio_3x4 == viewId) {
            cropRatioType = CROP_RATIO_3X4;
        } else if (R.id.txt_photo_crop_ratio_4x3 == viewId) {
            cropRatioType = CROP_RATIO_4X3;
        } else if (R.id.txt_photo_crop_ratio_9x16 == viewId) {
            cropRatioType = CROP_RATIO_9X16;
        } else if (R.id.txt_photo_crop_ratio_16x9 == viewId) {
            cropRatioType = CROP_RATIO_16X9;
        }
        selectCropRatio(cropRatioType);
    }
    /**
     * Exactly one crop button ends up selected. Ratios are width over height, so 2x3 gives 0.667;
     * free-form leaves the current ratio and only changes the mode.
     */
    private void selectCropRatio(int type){
        mCropRatioOriginTextView.setSelected(type == CROP_RATIO_ORIGIN);
        mCropRatioBoundfreeTextView.setSelected(CROP_RATIO_BOUNDFREE == type);
        mCropRatioSquareTextView.setSelected(CROP_RATIO_SQUARE == type);
        mCropRatio2x3TextView.setSelected(CROP_RATIO_2X3 == type);
        mCropRatio3x2TextView.setSelected(CROP_RATIO_3X2 == type);
        mCropRatio3x4TextView.setSelected(CROP_RATIO_3X4 == type);
        mCropRatio4x3TextView.setSelected(CROP_RATIO_4X3 == type);
        mCropRatio9x16TextView.setSelected(CROP_RATIO_9X16 == type);
        mCropRatio16x9TextView.setSelected(CROP_RATIO_16X9 == type);

        int areaMode = 0;
        if (type == CROP_RATIO_ORIGIN) {
            mPhotoEntryCtrl.setAreaRatio(mInitAreaRatio);
        } else if (CROP_RATIO_BOUNDFREE == type) {
            areaMode = 1;
        } else if (CROP_RATIO_SQUARE == type) {
            mPhotoEntryCtrl.setAreaRatio(1.0f);
        } else if (CROP_RATIO_2X3 == type) {
            mPhotoEntryCtrl.setAreaRatio(2.0f / 3.0f);
        } else if (CROP_RATIO_3X2 == type) {
            mPhotoEntryCtrl.setAreaRatio(3.0f / 2.0f);
        } else if (CROP_RATIO_3X4 == type) {
            mPhotoEntryCtrl.setAreaRatio(3.0f / 4.0f);
        } else if (CROP_RATIO_4X3 == type) {
            mPhotoEntryCtrl.setAreaRatio(4.0f / 3.0f);
        } else if (CROP_RATIO_9X16 == type) {
            mPhotoEntryCtrl.setAreaRatio(9.0f / 16.0f);
        } else if (CROP_RATIO_16X9 == type) {
            mPhotoEntryCtrl.setAreaRatio(16.0f / 9.0f);
        }
        // Set after the ratio, with 0 for fixed shapes and 1 for free-form.
        mPhotoEntryCtrl.setAreaMode(areaMode);
    }
    /**
     * 启动PhotoTransformActivity
     * @param needCorrect 传给PhotoTransformView.setNeedCorrect
     */
    public static void launchActivity(Context context, Bitmap bitmap,
                                      float areaRatio, float transX, float transY, float scaleX, float rotate,
                                      boolean needCorrect, int usage) {
        // A null bitmap starts nothing.
        if (bitmap == null) {
            return;
        }
        // The bitmap travels through the EditAssistManager singleton rather than the intent, and
        // onCreate reads it back with getCropBitmap. It must therefore be stored before the
        // activity starts.
        EditAssistManager.getInstance().setCropBitmap(bitmap);

        // These keys match what onCreate reads; no Y scale is sent, since onCreate applies the X
        // scale to both axes.
        Intent intent = new Intent(context, PhotoTransformActivity.class);
        intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
        intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
        intent.putExtra("EXTRA_DATAS", needCorrect);
        intent.putExtra("EXTRA_USAGE", usage);
        context.startActivity(intent);
    }

    /**
     * Same as launchActivity, but the caller gets the transform extras in onActivityResult when
     * usage is GET_TRANSFORM_INFO or one of the H5 modes.
     */
    public static void launchActivityForResult(Activity activity, int requestCode, Bitmap bitmap,
                                               float areaRatio, float transX, float transY, float scaleX, float rotate,
                                               boolean needCorrect, int usage) {
        if (bitmap == null) {
            return;
        }
        EditAssistManager.getInstance().setCropBitmap(bitmap);

        Intent intent = new Intent(activity, PhotoTransformActivity.class);
        intent.putExtra("EXTRA_TRANSFORM_AREA_RATIO", areaRatio);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_X", transX);
        intent.putExtra("EXTRA_TRANSFORM_TRANS_Y", transY);
        intent.putExtra("EXTRA_TRANSFORM_SCALE_X", scaleX);
        intent.putExtra("EXTRA_TRANSFORM_ROTATE", rotate);
        intent.putExtra("EXTRA_DATAS", needCorrect);
        intent.putExtra("EXTRA_USAGE", usage);
        activity.startActivityForResult(intent, requestCode);
    }
}
