/*
 * Lets the user crop a bitmap to a target pixel size and returns the saved result to the caller.
 * The launcher puts the bitmap in the EditAssistManager singleton and the target width and height
 * in the intent, and onCreate reads both back. onCreate sets up the transform view, and its crop
 * area follows the target aspect ratio. On confirm, the view's current transform is rebuilt into a
 * matrix on an io thread and rendered into a bitmap of exactly the target size. The main thread
 * saves that bitmap as a cache file and returns its path under EXTRA_IMAGE_URL.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.manager.EditAssistManager;
import com.elrebex.base.ui.PhotoTransformView;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.MathUtil;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;

import java.util.UUID;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhotoCropActivity2 extends BaseFragmentActivity implements View.OnClickListener
{
    private PhotoTransformView mTransformCustomView;
    private TextView mConfirmTxtView;
    /**
     * Set in onCreate from the singleton, not from the intent, so the caller must use
     * launchActivityForResult or set the crop bitmap first.
     */
    private Bitmap mBitmap = null;
    // 目标图片尺寸
    private int mDstWidth = 0;
    private int mDstHeight = 0;

    public static void launchActivityForResult(Activity activity, int requestCode, Bitmap bitmap, int width, int height)
    {
        // With a null bitmap nothing is started, so the caller never gets a result for
        // requestCode.
        if(bitmap == null)
        {
            return;
        }

        // The bitmap goes through the shared manager instead of the intent, and onCreate reads it
        // back with getCropBitmap.
        EditAssistManager.getInstance().setCropBitmap(bitmap);
        Intent intent = new Intent(activity, PhotoCropActivity2.class);
        intent.putExtra("EXTRA_WIDTH", width);
        intent.putExtra("EXTRA_HEIGHT", height);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected boolean isHandleStateBar()
    {
        return true;
    }

    @Override
    protected int getStateBarColor()
    {
        return getResources().getColor(R.color.status_bar_color);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop2);

        mTransformCustomView = findViewById(R.id.customv_photo_transform);
        mConfirmTxtView = findViewById(R.id.txt_confirm);
        mConfirmTxtView.setOnClickListener(this);
        findViewById(R.id.imgv_back).setOnClickListener(this);

        mBitmap = EditAssistManager.getInstance().getCropBitmap();
        mTransformCustomView.setBitmap(mBitmap);
        mTransformCustomView.setAreaMode(2);
        float margin = ScreenUtil.dp2px(this, 50.0f);
        mTransformCustomView.setAreaMargin(margin, margin, margin, margin);

        if(getIntent() != null)
        {
            mDstWidth = getIntent().getIntExtra("EXTRA_WIDTH", 0);
            mDstHeight = getIntent().getIntExtra("EXTRA_HEIGHT", 0);
            // The ratio is set only when both sizes are positive; otherwise the view keeps
            // whatever area ratio it already had.
            if(mDstWidth > 0 && mDstHeight > 0)
            {
                mTransformCustomView.setAreaRatio((float) mDstWidth / mDstHeight);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if(R.id.imgv_back == id)
        {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
        else if(R.id.txt_confirm == id)
        {
            // The transform is read on the main thread, before the work moves to io, and copied
            // into final locals so the anonymous map function can use them; array positions 0 to 4
            // are taken as x and y translation, x and y scale, and rotation.
            final float[] matrixTransformValues = MathUtil.getTransformFromMatrix(mTransformCustomView.getMatrix());
            final float transX = matrixTransformValues[0];
            final float transY = matrixTransformValues[1];
            final float scaleX = matrixTransformValues[2];
            final float scaleY = matrixTransformValues[3];
            final float rotate = matrixTransformValues[4];
            ProgressUtils.showLoadingDialog(this, getString(R.string.saving), 0);
            // Disabling confirm stops a second tap from starting another render while one is
            // running; both the success and error callbacks enable it again.
            mConfirmTxtView.setEnabled(false);
            Observable.just(mBitmap)
                    .subscribeOn(Schedulers.io())
                    .map(new Func1<Bitmap, Bitmap>() {
                        @Override
                        public Bitmap call(Bitmap bitmap) {
                            // In RxJava 1 a null is emitted as a normal value, so this reaches the
                            // subscriber and shows crop_failed instead of reaching the error
                            // callback.
                            if (bitmap == null || mDstWidth == 0 || mDstHeight == 0) {
                                return null;
                            }

                            Matrix imgMatrix = new Matrix();
                            // Scale and rotation are both applied about the bitmap centre, then
                            // the view's translation is added.
                            imgMatrix.postScale(scaleX, scaleY, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                            imgMatrix.postRotate(rotate, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
                            imgMatrix.postTranslate(transX, transY);

                            // The transform is then mapped into target space with the larger of
                            // the two ratios, so the bitmap covers the target. Example: 1000x500
                            // into 300x300 gives max(0.3, 0.6) = 0.6, a 600x300 image, and a shift
                            // of ((300-600)/2, (300-300)/2) = (-150, 0), which centres it.
                            float maxScale = Math.max((float) mDstWidth / bitmap.getWidth(), (float) mDstHeight / bitmap.getHeight());
                            imgMatrix.postScale(maxScale, maxScale);
                            imgMatrix.postTranslate((mDstWidth - bitmap.getWidth() * maxScale) / 2f, (mDstHeight - bitmap.getHeight() * maxScale) / 2f);

                            return ImageUtil.setTransform(bitmap, mDstWidth, mDstHeight, imgMatrix);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            ProgressUtils.dismissLoadingDialog();
                            mConfirmTxtView.setEnabled(true);
                            // 裁剪好的图片路径
                            String imageOutPath = PathUtil.getCacheImagePath(UUID.randomUUID().toString(), true);
                            // If either the render or the save fails, the activity stays open so
                            // the user can try again.
                            if (bitmap != null && ImageUtil.saveBitmapToPath(bitmap, imageOutPath, true, 100)) {
                                Intent intent = new Intent();
                                intent.putExtra("EXTRA_IMAGE_URL", imageOutPath);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtil.showShort(R.string.crop_failed);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            ProgressUtils.dismissLoadingDialog();
                            mConfirmTxtView.setEnabled(true);
                            ToastUtil.showShort(R.string.crop_failed);
                        }
                    });
        }
    }
}
