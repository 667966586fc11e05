/*
 * Lets the user choose a new width and height for a bitmap, in pixels or in millimetres at a
 * chosen dpi, and saves a re-rendered copy to the photo album. launchActivity places the bitmap in
 * EditAssistManager and passes source details as extras, and onCreate starts from the bitmap's own
 * size in pixels at 300 dpi with the ratio locked. Typed values flow through afterTextChanged into
 * correctSizeValue and invalidateConvertedInfo. Unit and dpi changes go through selectSizeUnit or
 * selectDpi, which also redraw the fields. The pixel pair and the millimetre pair are kept in
 * step, and the pixel pair drives the preview ratio, the predicted size and the saved image.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditAssistManager;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.ui.PhotoTransformView;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.MathUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.Arrays;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhotoModifyDimensionActivity extends BaseFragmentActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher, AdapterView.OnItemSelectedListener
{
    /**
     * These values double as spinner positions: onItemSelected compares the position with them, so
     * the adapter must list pixel first and millimetre second.
     */
    public static final int SIZE_UNIT_PX = 0;
    public static final int SIZE_UNIT_MM = 1;

    /**
     * The three choices behind the dpi buttons. mDpi always holds one of them and is used in every
     * px/mm conversion here.
     */
    private final int DPI_VALUE_300 = 300;
    private final int DPI_VALUE_150 = 150;
    private final int DPI_VALUE_72 = 72;

    /**
     * Upper bounds for each side. The pixel bound is fixed, while the millimetre bound depends on
     * the dpi, and a lower dpi allows a larger millimetre value.
     */
    private final int MAX_SIZE_PX_VALUE = 6000;
    private final int MAX_SIZE_300DPI_MM_VALUE = 500;
    private final int MAX_SIZE_150DPI_MM_VALUE = 1000;
    private final int MAX_SIZE_72DPI_MM_VALUE = 2000;

    /**
     * 图片
     */
    private Bitmap mPhotoBitmap;

    /**
     * Computed once in onCreate and passed to both the size prediction and the save, so the
     * estimate and the output use the same alpha setting.
     */
    private boolean mHasAlpha;

    /**
     * 保存
     */
    private TextView mSaveTxtView;

    /**
     * Handed to the transform view so that touch gestures on the preview can stop this scroll view
     * from scrolling.
     */
    private ScrollView mMainContentScrollView;

    /**
     * 图片
     */
    private ImageView mPhotoImgView;

    private TextView mPhotoSizeTxtView;

    private TextView mPhotoResolutionTxtView;

    /**
     * 调整尺寸
     */
    private LinearLayout mWidthLayout;

    private LinearLayout mHeightLayout;

    private EditText mWidthEditText;

    private EditText mHeightEditText;

    private ImageView mLockImgView;

    private Spinner mDimUnitSpinner;

    private LinearLayout mDimDpiLayout;

    private TextView m300dpiTxtView;

    private TextView m150dpiTxtView;

    private TextView m72dpiTxtView;

    private TextView mMaxDimPromptTxtView;

    /**
     * Preview in which the user places the bitmap inside an area whose aspect ratio follows the
     * target size. Its matrix is read when saving.
     */
    private PhotoTransformView mPhotoTransformCustomView;

    /**
     * 变化之后的信息
     */
    private TextView mConvertedPredictSizeTxtView;

    private TextView mConvertedResolutionTxtView;

    /**
     * 长宽比例
     */
    private float mLockRatio;

    /**
     * 目标尺寸（像素）
     */
    private float mWidthPx;

    /**
     * Pixel targets are floats so ratio divisions stay fractional. The save step casts them to int
     * for the output size.
     */
    private float mHeightPx;

    /**
     * 目标尺寸（毫米）
     */
    private float mWidthMM;

    private float mHeightMM;

    /**
     * Current dpi, used to convert between mm and px in both directions.
     */
    private int mDpi;

    private int mSizeUnit = SIZE_UNIT_PX;

    /**
     * When true, editing one side derives the other from mLockRatio (width / height). The ratio is
     * captured in onCreate and again on every re-lock, and it also shapes the maximum limits in
     * correctSizeValue.
     */
    private boolean mIsLockRatio;

    @Override
    protected int getStateBarColor() {
        return Color.WHITE;
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo_modify_dimension);

        mSaveTxtView = (TextView) findViewById(R.id.txt_save);

        mMainContentScrollView = (ScrollView) findViewById(R.id.scrollv_main_content);

        mPhotoImgView = (ImageView) findViewById(R.id.imgv_photo);
        mPhotoSizeTxtView = (TextView) findViewById(R.id.txt_photo_size);
        mPhotoResolutionTxtView = (TextView) findViewById(R.id.txt_photo_resolution);

        mWidthLayout = (LinearLayout) findViewById(R.id.llayout_width);
        mHeightLayout = (LinearLayout) findViewById(R.id.llayout_height);
        mWidthEditText = (EditText) findViewById(R.id.et_input_width);
        mHeightEditText = (EditText) findViewById(R.id.et_input_height);
        mLockImgView = (ImageView) findViewById(R.id.imgv_lock);
        mDimUnitSpinner = (Spinner) findViewById(R.id.spinner_dim_unit);
        mDimDpiLayout = (LinearLayout) findViewById(R.id.llayout_dim_dpi);
        m300dpiTxtView = (TextView) findViewById(R.id.txt_300dpi);
        m150dpiTxtView = (TextView) findViewById(R.id.txt_150dpi);
        m72dpiTxtView = (TextView) findViewById(R.id.txt_72dpi);
        mMaxDimPromptTxtView = (TextView) findViewById(R.id.txt_max_dim_prompt);
        mPhotoTransformCustomView = (PhotoTransformView) findViewById(R.id.customv_photo_transform);

        mConvertedPredictSizeTxtView = (TextView) findViewById(R.id.txt_converted_predict_size);
        mConvertedResolutionTxtView = (TextView) findViewById(R.id.txt_converted_resolution);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mSaveTxtView.setOnClickListener(this);
        mLockImgView.setOnClickListener(this);
        m300dpiTxtView.setOnClickListener(this);
        m150dpiTxtView.setOnClickListener(this);
        m72dpiTxtView.setOnClickListener(this);

        mWidthEditText.setOnFocusChangeListener(this);
        mHeightEditText.setOnFocusChangeListener(this);

        // The bitmap must already be stored by launchActivity, which returns early for null. It is
        // dereferenced below without a check.
        mPhotoBitmap = EditAssistManager.getInstance().getModifyDimensionBitmap();
        mHasAlpha = NativeImageUtils.hasTransparentPixels(mPhotoBitmap);

        // 加载圖片
        Glide.with(this).load(mPhotoBitmap).transform(new RoundedCorners(ScreenUtil.dp2px(6.0f))).into(mPhotoImgView);

        // Extras describe only the source shown at the top. Missing extras read as 0.
        if (getIntent() != null)
        {
            int resWidth = getIntent().getIntExtra("EXTRA_WIDTH", 0);
            int resHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 0);
            String resolutionTxt = resWidth + " x " + resHeight + " " + getString(R.string.pixel);
            mPhotoResolutionTxtView.setText(String.format(getString(R.string.resolution_format), resolutionTxt));

            long fileSize = getIntent().getLongExtra("EXTRA_FILE_SIZE", 0);
            mPhotoSizeTxtView.setText(String.format(getString(R.string.file_size_format), FileUtil.formatFileSize(fileSize)));
        }

        // 调整尺寸Spinner
        ArrayAdapter sizeUnitAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_adjust_stage_size, Arrays.asList(getString(R.string.pixel), getString(R.string.millimetre)));
        mDimUnitSpinner.setAdapter(sizeUnitAdapter);
        mDimUnitSpinner.setOnItemSelectedListener(this);
        // The listener is registered before the selection is made, so the spinner reports the
        // initial pixel selection through onItemSelected.
        mDimUnitSpinner.setSelection(0);

        // 尺寸
        mWidthEditText.setHint(String.valueOf(mPhotoBitmap.getWidth()));
        // A hint holds the original dimension in the current unit. getEditTextSizeValue and
        // afterTextChanged fall back to it when a field is empty or zero.
        mHeightEditText.setHint(String.valueOf(mPhotoBitmap.getHeight()));

        // 锁定
        mIsLockRatio = true;
        mLockImgView.setImageResource(R.drawable.ic_lock);

        // 单位
        mSizeUnit = SIZE_UNIT_PX;
        // Default state is pixels at 300 dpi. The mm pair below is derived at this dpi so that
        // switching units shows consistent values.
        mDpi = DPI_VALUE_300;

        mWidthPx = mPhotoBitmap.getWidth();
        mHeightPx = mPhotoBitmap.getHeight();
        mWidthMM = ConvertUtil.convertPxToMM(mWidthPx, mDpi);
        mHeightMM = ConvertUtil.convertPxToMM(mHeightPx, mDpi);
        // Example: a 4000 x 3000 bitmap gives a ratio of about 1.333. Both operands are floats, so
        // there is no integer truncation.
        mLockRatio = mWidthPx / mHeightPx;

        mPhotoTransformCustomView.setBitmap(mPhotoBitmap);
        mPhotoTransformCustomView.setAreaMode(0);
        // The placement area starts with the bitmap's own aspect ratio. correctSizeValue updates
        // it as the target changes.
        mPhotoTransformCustomView.setAreaRatio(mWidthPx / mHeightPx);
        mPhotoTransformCustomView.setDisallowTouchScrollView(mMainContentScrollView);

        // 刷新大小信息
        invalidateSizeInfo();
    }

    /**
     * Redraws the dpi row, which is visible only in mm mode, the dpi highlight, the maximum prompt
     * and both fields from the stored values.
     */
    private void invalidateSizeInfo()
    {
        mDimDpiLayout.setVisibility(SIZE_UNIT_MM == mSizeUnit ? View.VISIBLE : View.GONE);
        m300dpiTxtView.setSelected(DPI_VALUE_300 == mDpi);
        m150dpiTxtView.setSelected(DPI_VALUE_150 == mDpi);
        m72dpiTxtView.setSelected(DPI_VALUE_72 == mDpi);

        // maxParam stays empty only in mm mode with an unlisted dpi. In that case the prompt keeps
        // its previous text.
        String maxParam = "";
        if (mSizeUnit == SIZE_UNIT_PX)
        {
            maxParam = 0 + "~" + MAX_SIZE_PX_VALUE + "px";
        }
        else if (SIZE_UNIT_MM == mSizeUnit)
        {
            if (DPI_VALUE_300 == mDpi)
            {
                maxParam = 0 + "~" + MAX_SIZE_300DPI_MM_VALUE + "mm";
            }
            else if (DPI_VALUE_150 == mDpi)
            {
                maxParam = 0 + "~" + MAX_SIZE_150DPI_MM_VALUE + "mm";
            }
            else if (DPI_VALUE_72 == mDpi)
            {
                maxParam = 0 + "~" + MAX_SIZE_72DPI_MM_VALUE + "mm";
            }
        }
        if (!TextUtils.isEmpty(maxParam))
        {
            mMaxDimPromptTxtView.setText(String.format(getString(R.string.max_dimension_format), maxParam));
        }

        // 显示数值
        mWidthEditText.removeTextChangedListener(this);
        mHeightEditText.removeTextChangedListener(this);
        if (mSizeUnit == SIZE_UNIT_PX)
        {
            // The int cast truncates, so 1234.9 px is shown as 1234.
            mWidthEditText.setText(String.valueOf((int) mWidthPx));
            mHeightEditText.setText(String.valueOf((int) mHeightPx));
        }
        else if (SIZE_UNIT_MM == mSizeUnit)
        {
            mWidthEditText.setText(String.valueOf((int) mWidthMM));
            mHeightEditText.setText(String.valueOf((int) mHeightMM));
        }
        mWidthEditText.addTextChangedListener(this);
        mHeightEditText.addTextChangedListener(this);
    }

    /**
     * 刷新下方转化之后的信息（大小和分辨率）
     */
    private void invalidateConvertedInfo()
    {
        // The estimate uses the pixel target, the alpha flag and quality 100, the same arguments
        // the save passes.
        long fileSize = ImageUtil.predictBitmapSaveFileSize((int) mWidthPx, (int) mHeightPx, mHasAlpha, 100);
        mConvertedPredictSizeTxtView.setText(String.format(getString(R.string.predict_file_size_format), FileUtil.formatFileSize(fileSize)));

        String resolution = (int) mWidthPx + " x " + (int) mHeightPx + " " + getString(R.string.pixel);
        mConvertedResolutionTxtView.setText(String.format(getString(R.string.resolution_format), resolution));
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Routes clicks by view id. Each dpi button shares one handler that picks the dpi again
        // from the id.
        if (R.id.imgv_back == id)
        {
            finish();
        }
        else if (R.id.txt_save == id)
        {
            onSaveClick();
        }
        else if (R.id.imgv_lock == id)
        {
            onLockClick();
        }
        else if(R.id.txt_300dpi == id || R.id.txt_150dpi == id || R.id.txt_72dpi == id)
        {
            onPxUnitClick(v);
        }
    }

    /**
     * 保存
     */
    public void onSaveClick()
    {
        // Without write permission this asks for it and stops. onRequestPermissionsResult resumes
        // the save for the same request code once it is granted.
        if (PermissionUtil.lackMediaWritePermission())
        {
            PermissionUtil.requestMediaWritePermission(this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
            return;
        }

        saveAlbumImpl();
    }

    private void saveAlbumImpl()
    {
        if(mPhotoBitmap == null)
        {
            return;
        }

        // The transform is read on the main thread before the background work starts. The array
        // order consumed is translate x and y, scale x and y, then rotation.
        float[] transXY = MathUtil.getTransformFromMatrix(mPhotoTransformCustomView.getMatrix());
        float transX = transXY[0];
        float transY = transXY[1];
        float scaleX = transXY[2];
        float scaleY = transXY[3];
        float rotate = transXY[4];

        ProgressUtils.showLoadingDialog(this, getString(R.string.saving), 0);

        // The button stays disabled until the success or the error callback re-enables it, so a
        // second save cannot start meanwhile.
        mSaveTxtView.setEnabled(false);
        // The mapping runs on the io scheduler, and the result is delivered back on the main
        // thread for the UI updates.
        Observable.just(mPhotoBitmap).subscribeOn(Schedulers.io()).map(new Func1<Bitmap, Boolean>()
        {
            @Override
            public Boolean call(Bitmap photoBitmap)
            {
                if (photoBitmap == null)
                {
                    return false;
                }

                // First the user's placement from the preview is replayed: scale and rotate about
                // the bitmap centre, then translate.
                Matrix matrix = new Matrix();
                // 缩放
                matrix.postScale(scaleX, scaleY, photoBitmap.getWidth() / 2f, photoBitmap.getHeight() / 2f);
                // 旋转
                matrix.postRotate(rotate, photoBitmap.getWidth() / 2f, photoBitmap.getHeight() / 2f);
                // 平移
                matrix.postTranslate(transX, transY);

                // Next the image is scaled to cover the target and centred. Example: 4000 x 3000
                // into 2000 x 2000 gives scale max(0.5, 0.667) = 0.667, a 2667 x 2000 image, tranX
                // of about -333 and tranY of 0, which trims the sides equally.
                float scale = Math.max(mWidthPx / photoBitmap.getWidth(), mHeightPx / photoBitmap.getHeight());
                matrix.postScale(scale, scale);
                float tranX = (mWidthPx - photoBitmap.getWidth() * scale) / 2;
                float tranY = (mHeightPx - photoBitmap.getHeight() * scale) / 2;
                matrix.postTranslate(tranX, tranY);

                // 变换后的图
                Bitmap bitmap = ImageUtil.setTransform(photoBitmap, (int) mWidthPx, (int) mHeightPx, matrix);

                // 保存图片，系统图库
                return ImageUtil.saveBitmapToAlbum(PhotoModifyDimensionActivity.this, bitmap, mHasAlpha, 100, ImageUtil.WATER_MARKER_TYPE.NONE_MARKER);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>()
        {
            @Override
            public void call(Boolean ret)
            {
                mSaveTxtView.setEnabled(true);

                // On success a broadcast is sent with the finish-photo-picker action, then this
                // screen closes. On failure it stays open for another try.
                if (ret)
                {
                    ToastUtil.showShort(R.string.image_save_album_succeed);
                    ProgressUtils.dismissLoadingDialog();

                    // 发送事件广播
                    Intent intent = new Intent();
                    BroadcastReceiverManager.getInstance().sendEvent(intent, ReceiverAction.ACTION_FINISH_PHOTO_PICKER_ACTIVITY);

                    finish();
                }
                else
                {
                    ToastUtil.showShort(R.string.save_failed);
                    ProgressUtils.dismissLoadingDialog();
                }
            }
        }, new Action1<Throwable>()
        {
            @Override
            public void call(Throwable throwable)
            {
                // Exceptions thrown inside the mapping arrive here. The button and the dialog are
                // restored exactly as on a false result.
                mSaveTxtView.setEnabled(true);

                ToastUtil.showShort(R.string.save_failed);
                ProgressUtils.dismissLoadingDialog();
            }
        });
    }

    /**
     * 切换px和mm单位
     *
     * @param sizeUnit
     */
    private void selectSizeUnit(int sizeUnit)
    {
        // Stored sizes are not converted here, because both pairs are already kept in step. Only
        // the hints, the limits and the display change.
        mSizeUnit = sizeUnit;

        if (mSizeUnit == SIZE_UNIT_PX)
        {
            mWidthEditText.setHint(String.valueOf(mPhotoBitmap.getWidth()));
            mHeightEditText.setHint(String.valueOf(mPhotoBitmap.getHeight()));
        }
        else if (SIZE_UNIT_MM == mSizeUnit)
        {
            mWidthEditText.setHint(String.valueOf(ConvertUtil.convertPxToMM(mPhotoBitmap.getWidth(), mDpi)));
            mHeightEditText.setHint(String.valueOf(ConvertUtil.convertPxToMM(mPhotoBitmap.getHeight(), mDpi)));
        }

        // Clamping runs under the new unit's limits before redrawing, so the fields never show a
        // value over the new maximum.
        correctSizeValue();

        invalidateSizeInfo();
        invalidateConvertedInfo();
    }

    private void selectDpi(int dpi)
    {
        // The millimetre values are kept and the pixel values are recomputed at the new dpi. The
        // physical size is preserved, while the output pixel count changes.
        mDpi = dpi;

        mWidthPx = ConvertUtil.convertMMToPx(mWidthMM, mDpi);
        mHeightPx = ConvertUtil.convertMMToPx(mHeightMM, mDpi);

        if (SIZE_UNIT_MM == mSizeUnit)
        {
            mWidthEditText.setHint(String.valueOf(ConvertUtil.convertPxToMM(mPhotoBitmap.getWidth(), mDpi)));
            mHeightEditText.setHint(String.valueOf(ConvertUtil.convertPxToMM(mPhotoBitmap.getHeight(), mDpi)));
        }

        correctSizeValue();

        invalidateSizeInfo();
        invalidateConvertedInfo();
    }

    /**
     * Returns the typed integer, or the hint's value when the field is empty. Text that does not
     * parse as an int is logged and also falls back to the hint.
     */
    private int getEditTextSizeValue(EditText editText)
    {
        int sizeVal = Integer.parseInt(editText.getHint().toString().trim());

        String value = editText.getText().toString().trim();

        if (!TextUtils.isEmpty(value))
        {
            try
            {
                sizeVal = Integer.parseInt(value);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return sizeVal;
    }

    /**
     * Clamps the target to the maximum for the current unit and dpi, updating the paired unit and
     * the field for each side it changes. No lower bound is enforced.
     */
    private void correctSizeValue()
    {
        mWidthEditText.removeTextChangedListener(this);
        mHeightEditText.removeTextChangedListener(this);

        // 限制最大尺寸
        if (mSizeUnit == SIZE_UNIT_PX)
        {
            int widthMaxValue = MAX_SIZE_PX_VALUE;
            int heightMaxValue = MAX_SIZE_PX_VALUE;
            // With the ratio locked, the longer side gets the full limit and the other follows the
            // ratio. A ratio of 1.5 gives 6000 x 4000, a ratio of 0.5 gives 3000 x 6000, and
            // exactly 1 takes the else branch for 6000 x 6000.
            if (mIsLockRatio)
            {
                if (mLockRatio > 1)
                {
                    widthMaxValue = MAX_SIZE_PX_VALUE;
                    heightMaxValue = (int) (widthMaxValue / mLockRatio);
                }
                else
                {
                    heightMaxValue = MAX_SIZE_PX_VALUE;
                    widthMaxValue = (int) (heightMaxValue * mLockRatio);
                }
            }

            if (mWidthPx > widthMaxValue)
            {
                mWidthPx = widthMaxValue;
                mWidthMM = ConvertUtil.convertPxToMM(mWidthPx, mDpi);

                mWidthEditText.setText(String.valueOf((int) mWidthPx));
            }

            if (mHeightPx > heightMaxValue)
            {
                mHeightPx = heightMaxValue;
                mHeightMM = ConvertUtil.convertPxToMM(mHeightPx, mDpi);

                mHeightEditText.setText(String.valueOf((int) mHeightPx));
            }
        }
        else if (SIZE_UNIT_MM == mSizeUnit)
        {
            // The millimetre limit is 500 at 300 dpi, 1000 at 150 dpi, and 2000 for any other dpi.
            int widthMaxValue;
            int heightMaxValue;
            if (DPI_VALUE_300 == mDpi)
            {
                widthMaxValue = MAX_SIZE_300DPI_MM_VALUE;
                heightMaxValue = MAX_SIZE_300DPI_MM_VALUE;
            }
            else if (DPI_VALUE_150 == mDpi)
            {
                widthMaxValue = MAX_SIZE_150DPI_MM_VALUE;
                heightMaxValue = MAX_SIZE_150DPI_MM_VALUE;
            }
            else
            {
                widthMaxValue = MAX_SIZE_72DPI_MM_VALUE;
                heightMaxValue = MAX_SIZE_72DPI_MM_VALUE;
            }

            // This is the same lock rule as for pixels. At 300 dpi a ratio of 2 limits width to
            // 500 mm and height to 250 mm.
            if (mIsLockRatio)
            {
                if (mLockRatio > 1)
                {
                    heightMaxValue = (int) (widthMaxValue / mLockRatio);
                }
                else
                {
                    widthMaxValue = (int) (heightMaxValue * mLockRatio);
                }
            }

            if (mWidthMM > widthMaxValue)
            {
                mWidthMM = widthMaxValue;
                mWidthPx = ConvertUtil.convertMMToPx(mWidthMM, mDpi);

                mWidthEditText.setText(String.valueOf((int) mWidthMM));
            }

            if (mHeightMM > heightMaxValue)
            {
                mHeightMM = heightMaxValue;
                mHeightPx = ConvertUtil.convertMMToPx(mHeightMM, mDpi);

                mHeightEditText.setText(String.valueOf((int) mHeightMM));
            }
        }

        mWidthEditText.addTextChangedListener(this);
        mHeightEditText.addTextChangedListener(this);

        // The area ratio is pushed only when both sides are positive, which keeps a zero height
        // out of the division.
        if (mWidthPx > 0 && mHeightPx > 0)
        {
            mPhotoTransformCustomView.setAreaRatio(mWidthPx / mHeightPx);
        }
    }

    /**
     * Re-locking captures the current ratio, so sizes edited while unlocked define the new lock.
     * Unlocking leaves mLockRatio as it is, but it is not used.
     */
    public void onLockClick()
    {
        mIsLockRatio = !mIsLockRatio;
        mLockImgView.setImageResource(mIsLockRatio ? R.drawable.ic_lock : R.drawable.ic_unlock);
        if (mIsLockRatio)
        {
            mLockRatio = mWidthPx / mHeightPx;
        }
    }

    public void onPxUnitClick(View v)
    {
        int id = v.getId();
        if (R.id.txt_300dpi == id)
        {
            selectDpi(DPI_VALUE_300);
        }
        else if (R.id.txt_150dpi == id)
        {
            selectDpi(DPI_VALUE_150);
        }
        else if (R.id.txt_72dpi == id)
        {
            selectDpi(DPI_VALUE_72);
        }
    }

    /**
     * The bitmap goes through the shared manager instead of the intent, and only numbers travel as
     * extras. A null bitmap starts nothing.
     */
    public static void launchActivity(Context context, Bitmap srcBitmap, int width, int height, long fileSize)
    {
        if (srcBitmap == null)
        {
            return;
        }

        // 設置原圖
        EditAssistManager.getInstance().setModifyDimensionBitmap(srcBitmap);

        Intent intent = new Intent(context, PhotoModifyDimensionActivity.class);
        intent.putExtra("EXTRA_WIDTH", width);
        intent.putExtra("EXTRA_HEIGHT", height);
        intent.putExtra("EXTRA_FILE_SIZE", fileSize);
        context.startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean granted = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);

        // The save resumes only for the album-save request code with every permission granted. A
        // denial does nothing further.
        if (Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM == requestCode && granted)
        {
            saveAlbumImpl();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Mirrors each field's focus onto its surrounding layout's selected state.
        int id = v.getId();
        if (R.id.et_input_width == id)
        {
            mWidthLayout.setSelected(hasFocus);
        }
        else if (R.id.et_input_height == id)
        {
            mHeightLayout.setSelected(hasFocus);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }

    /**
     * Runs for edits to either field and reads both values in the current unit.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        int width = getEditTextSizeValue(mWidthEditText);
        int height = getEditTextSizeValue(mHeightEditText);

        mWidthEditText.removeTextChangedListener(this);
        mHeightEditText.removeTextChangedListener(this);

        // A zero value falls back to the original dimension and the field is cleared, so the hint
        // shows again.
        if (width == 0)
        {
            width = Integer.parseInt(mWidthEditText.getHint().toString().trim());
            mWidthEditText.setText("");
        }

        if (height == 0)
        {
            height = Integer.parseInt(mHeightEditText.getHint().toString().trim());
            mHeightEditText.setText("");
        }

        if (mIsLockRatio)
        {
            // The edited field is identified by comparing the Editable's identity with each
            // field's text. Example: with a ratio of 1.5, typing 3000 in width sets height to
            // 2000, and typing 1000 in height sets width to 1500.
            if (s == mWidthEditText.getText())
            {
                height = (int) (width / mLockRatio);
                mHeightEditText.setText(String.valueOf(height));
            }
            else if (s == mHeightEditText.getText())
            {
                width = (int) (height * mLockRatio);
                mWidthEditText.setText(String.valueOf(width));
            }
        }

        mWidthEditText.addTextChangedListener(this);
        mHeightEditText.addTextChangedListener(this);

        // Typed numbers are read in the current unit, and the other unit's pair is derived from
        // them at the current dpi.
        if (SIZE_UNIT_MM == mSizeUnit)
        {
            mWidthMM = width;
            mHeightMM = height;

            mWidthPx = ConvertUtil.convertMMToPx(width, mDpi);
            mHeightPx = ConvertUtil.convertMMToPx(height, mDpi);
        }
        else if (mSizeUnit == SIZE_UNIT_PX)
        {
            mWidthPx = width;
            mHeightPx = height;

            mWidthMM = ConvertUtil.convertPxToMM(width, mDpi);
            mHeightMM = ConvertUtil.convertPxToMM(height, mDpi);
        }

        // invalidateSizeInfo is not called here, so the typed text stays unless clamping rewrites
        // it.
        correctSizeValue();
        invalidateConvertedInfo();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 maps to pixels and position 1 to millimetres, matching the order of the
        // adapter list.
        if (position == 0)
        {
            selectSizeUnit(SIZE_UNIT_PX);
        }
        else if (SIZE_UNIT_MM == position)
        {
            selectSizeUnit(SIZE_UNIT_MM);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }
}
