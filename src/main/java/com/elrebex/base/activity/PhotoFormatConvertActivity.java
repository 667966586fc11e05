/*
 * Shows a bitmap with its resolution and file size, lets the user pick PNG or JPEG and a JPEG
 * quality, and saves the result to the photo album. The launcher puts the bitmap in the
 * EditAssistManager singleton and passes the original width, height and file size as extras for
 * display only. Picking a format or a spinner quality updates mFormatType or mJPEGQualityData and
 * then recomputes the predicted size. Save checks media write permission first, and may resume
 * after the permission callback. It then writes on an io thread, reading both fields at that
 * moment. On success it broadcasts a finish event for the photo picker and closes.
 */
package com.elrebex.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.Const;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.EditAssistManager;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PermissionUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhotoFormatConvertActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    /**
     * These are compared by value against mFormatType, and only these two values are used.
     */
    public static int FORMAT_TYPE_PNG = 0;
    public static int FORMAT_TYPE_JPEG = 1;

    private TextView mSaveTxtView;
    private ImageView mPhotoImgView;
    private TextView mPhotoSizeTxtView;
    private TextView mPhotoResolutionTxtView;
    private TextView mPngTxtView;
    private TextView mJpegTxtView;
    private LinearLayout mFormatQualityLayout;
    private Spinner mQualitySpinner;
    private TextView mConvertedPredictSizeTxtView;
    private TextView mConvertedResolutionTxtView;
    private Bitmap mPhotoBitmap;
    private int mFormatType = FORMAT_TYPE_JPEG;
    /**
     * Filled once in onCreate; its order matches the spinner positions, so position i maps to
     * entry i.
     */
    private List<JPEGQualityData> mJPEGQualityList;
    /**
     * Null until the spinner first reports a selection; every reader then falls back to quality
     * 100, which matches entry 0.
     */
    private JPEGQualityData mJPEGQualityData;

    public static void launchActivity(Context context, Bitmap bitmap, int pixelWidth, int pixelHeight, long fileSize)
    {
        // A null bitmap means nothing is started.
        if(bitmap == null)
        {
            return;
        }

        EditAssistManager.getInstance().setFormatConvertBitmap(bitmap);

        Intent intent = new Intent(context, PhotoFormatConvertActivity.class);
        intent.putExtra("EXTRA_WIDTH", pixelWidth);
        intent.putExtra("EXTRA_HEIGHT", pixelHeight);
        intent.putExtra("EXTRA_FILE_SIZE", fileSize);
        context.startActivity(intent);
    }

    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        return Color.WHITE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_format_convert);

        mSaveTxtView = findViewById(R.id.txt_save);
        mPhotoImgView = findViewById(R.id.imgv_photo);
        mPhotoSizeTxtView = findViewById(R.id.txt_photo_size);
        mPhotoResolutionTxtView = findViewById(R.id.txt_photo_resolution);
        mPngTxtView = findViewById(R.id.txt_png);
        mJpegTxtView = findViewById(R.id.txt_jpeg);
        mFormatQualityLayout = findViewById(R.id.llayout_format_quality);
        mQualitySpinner = findViewById(R.id.spinner_quality);
        mConvertedPredictSizeTxtView = findViewById(R.id.txt_converted_predict_size);
        mConvertedResolutionTxtView = findViewById(R.id.txt_converted_resolution);

        findViewById(R.id.imgv_back).setOnClickListener(this);
        mSaveTxtView.setOnClickListener(this);
        mPngTxtView.setOnClickListener(this);
        mJpegTxtView.setOnClickListener(this);

        mPhotoBitmap = EditAssistManager.getInstance().getFormatConvertBitmap();
        // Glide draws a rounded copy for display only; the stored bitmap itself is what gets
        // measured and saved.
        if (mPhotoBitmap != null) {
            Glide.with(this)
                    .load(mPhotoBitmap)
                    .transform(new RoundedCorners(ScreenUtil.dp2px(6.0f)))
                    .into(mPhotoImgView);
        }

        if(getIntent() != null)
        {
            // The original resolution comes from the extras, while the converted resolution in
            // updateConvertedInfo uses the bitmap's own size, so the two can differ. Example:
            // extras 4000 and 3000 give "4000 x 3000 " followed by the pixel string.
            String resolution = getIntent().getIntExtra("EXTRA_WIDTH", 0) + " x " + getIntent().getIntExtra("EXTRA_HEIGHT", 0) + " " + getString(R.string.pixel);
            mPhotoResolutionTxtView.setText(String.format(getString(R.string.resolution_format), resolution));

            long fileSize = getIntent().getLongExtra("EXTRA_FILE_SIZE", 0);
            mPhotoSizeTxtView.setText(String.format(getString(R.string.file_size_format), FileUtil.formatFileSize(fileSize)));
        }

        // Quality values run from highest to lowest: 100, 90, 70, 40, 20.
        mJPEGQualityList = new ArrayList<>();
        mJPEGQualityList.add(new JPEGQualityData(100, getString(R.string.best_quality)));
        mJPEGQualityList.add(new JPEGQualityData(90, getString(R.string.better_quality)));
        mJPEGQualityList.add(new JPEGQualityData(70, getString(R.string.good_quality)));
        mJPEGQualityList.add(new JPEGQualityData(40, getString(R.string.normal_quality)));
        mJPEGQualityList.add(new JPEGQualityData(20, getString(R.string.bad_quality)));

        List<String> qualityDescList = new ArrayList<>();
        for(JPEGQualityData qualityData : mJPEGQualityList)
        {
            qualityDescList.add(qualityData.desc);
        }
        ArrayAdapter adapter = new ArrayAdapter<String>(
                this, R.layout.item_spinner_adjust_stage_size, qualityDescList);
        // The adapter holds only the labels, so a selected position is turned back into a quality
        // through mJPEGQualityList.
        mQualitySpinner.setAdapter(adapter);
        mQualitySpinner.setOnItemSelectedListener(this);
        // Selecting position 0 makes best quality (100) the default.
        mQualitySpinner.setSelection(0);

        // JPEG is the starting format, so the quality row is visible and the predicted size is
        // shown right away.
        selectFormatType(FORMAT_TYPE_JPEG);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Out-of-range positions are ignored so get() cannot throw; the previous selection stays.
        if(mJPEGQualityList == null || position < 0 || position >= mJPEGQualityList.size())
        {
            return;
        }

        mJPEGQualityData = mJPEGQualityList.get(position);
        updateConvertedInfo();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    public void onPngClick()
    {
        selectFormatType(FORMAT_TYPE_PNG);
    }

    public void onJpegClick()
    {
        selectFormatType(FORMAT_TYPE_JPEG);
    }

    private void selectFormatType(int formatType)
    {
        mFormatType = formatType;
        mPngTxtView.setSelected(FORMAT_TYPE_PNG == formatType);
        mJpegTxtView.setSelected(FORMAT_TYPE_JPEG == formatType);

        // The quality row is hidden for PNG, but the chosen quality is still passed on along with
        // the PNG flag.
        mFormatQualityLayout.setVisibility(FORMAT_TYPE_JPEG == mFormatType ? View.VISIBLE : View.GONE);

        updateConvertedInfo();
    }

    private void updateConvertedInfo()
    {
        // Without a bitmap both converted-info texts keep their layout defaults.
        if(mPhotoBitmap == null)
        {
            return;
        }

        // 根据类型和质量计算转换格式后的文件大小
        int pixelWidth = mPhotoBitmap.getWidth();
        int pixelHeight = mPhotoBitmap.getHeight();
        // The prediction depends only on the pixel size, the PNG flag and the quality. Nothing is
        // encoded here, so this is cheap enough to run on every selection change.
        long predictFileSize = ImageUtil.predictBitmapSaveFileSize(pixelWidth, pixelHeight, FORMAT_TYPE_PNG == mFormatType, null != mJPEGQualityData ? mJPEGQualityData.quality : 100);
        mConvertedPredictSizeTxtView.setText(String.format(getString(R.string.predict_file_size_format), FileUtil.formatFileSize(predictFileSize)));

        String resolution = mPhotoBitmap.getWidth() + " x " + mPhotoBitmap.getHeight() + " " + getString(R.string.pixel);
        mConvertedResolutionTxtView.setText(String.format(getString(R.string.resolution_format), resolution));
    }

    public void onSaveClick()
    {
        // If permission is missing, it is requested and the method returns; saving resumes only
        // through onRequestPermissionsResult with the same request code.
        if(PermissionUtil.lackMediaWritePermission())
        {
            PermissionUtil.requestMediaWritePermission(this, Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM);
            return;
        }

        saveAlbumImpl();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            finish();
        }
        else if(R.id.txt_save == id)
        {
            onSaveClick();
        }
        else if(R.id.txt_png == id)
        {
            onPngClick();
        }
        else if(R.id.txt_jpeg == id)
        {
            onJpegClick();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The grant check runs for any request code, but only the album-save code uses it. A
        // denial does nothing, and the user can tap save again.
        boolean isAllGranted = PermissionUtil.checkPermissionsGrantResults(permissions, grantResults);
        if(Const.PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM == requestCode)
        {
            if(isAllGranted)
            {
                saveAlbumImpl();
            }
        }
    }

    private void saveAlbumImpl()
    {
        // No dialog is shown and the button is not disabled when there is nothing to save.
        if(mPhotoBitmap == null)
        {
            return;
        }

        ProgressUtils.showLoadingDialog(this, getString(R.string.saving), 0);
        // Disabled so the save cannot run twice at once; each callback enables it again.
        mSaveTxtView.setEnabled(false);
        Observable.just(mPhotoBitmap)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Bitmap, Boolean>() {
                    @Override
                    public Boolean call(Bitmap bitmap) {
                        if (bitmap == null) {
                            return false;
                        }

                        // mFormatType and mJPEGQualityData are read when this runs on the io
                        // thread, not when save was tapped. The saved image gets no watermark.
                        return ImageUtil.saveBitmapToAlbum(PhotoFormatConvertActivity.this, bitmap, FORMAT_TYPE_PNG == mFormatType, null != mJPEGQualityData ? mJPEGQualityData.quality : 100, ImageUtil.WATER_MARKER_TYPE.NONE_MARKER);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        mSaveTxtView.setEnabled(true);
                        if (result) {
                            ToastUtil.showShort(R.string.image_save_album_succeed);
                            ProgressUtils.dismissLoadingDialog();
                            // An event is broadcast before finishing, under the action that names
                            // the photo picker activity.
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
                        mSaveTxtView.setEnabled(true);
                        ToastUtil.showShort(R.string.save_failed);
                        ProgressUtils.dismissLoadingDialog();
                    }
                });
    }

    /**
     * Pairs a JPEG quality value with its spinner label. It is an inner class, so each instance
     * holds a reference to the activity.
     */
    class JPEGQualityData
    {
        public int quality;
        public String desc;

        public JPEGQualityData(int quality, String desc)
        {
            this.quality = quality;
            this.desc = desc;
        }
    }
}
