/*
 * Crops the image at a path from the launch intent to a shape given by an SVG path and returns the
 * saved result to the caller. onCreate turns the path into a Uri, using a FileProvider Uri on API
 * 24 and later and a file Uri before that. It decodes the image into ShapeImageCropView and, after
 * the view's first layout, sets its visible bounds and a crop path from a raw SVG resource. The
 * title bar's confirm action renders the crop, saves it under a random UUID name on a worker
 * thread, and returns its path in "EXTRA_IMAGE_URL" with RESULT_OK.
 */
package com.elrebex.base.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.svg.SVGParser;
import com.elrebex.base.svg.SvgPathParser;
import com.elrebex.base.ui.ShapeImageCropView;
import com.elrebex.base.ui.TitleBar;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.PathUtil;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ToastUtil;

import java.io.File;
import java.util.UUID;

/**
 * 照片裁剪界面
 */

public class PhotoCropActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ShapeImageCropView mCropImageView;
    private String imagePath;
    private String mSvgPath;

    /**
     * The caller reads the cropped file's path from the same "EXTRA_IMAGE_URL" extra in its
     * onActivityResult.
     */
    public static void launchActivityForResult(Activity activity, int requestCode, String imagePath) {
        Intent intent = new Intent(activity, PhotoCropActivity.class);
        intent.putExtra("EXTRA_IMAGE_URL", imagePath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getStateBarColor() {
        return getResources().getColor(R.color.status_bar_color);
    }

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);

        imagePath = getIntent().getStringExtra("EXTRA_IMAGE_URL");
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtil.showShort("图片为空");
            finish();
            return;
        }

        //从文件路径获取 Uri
        Uri imageUri = null;
        // If building the Uri fails, it stays null, and setCropView then treats this as a failed
        // image load and cancels.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Context context = getApplication();
                imageUri = FileProvider.getUriForFile(context, FileUtil.getFileProviderAuthority(this),
                        new File(imagePath));

            } else {
                imageUri = Uri.fromFile(new File(imagePath));
            }

        } catch (Exception e) {

        }
        // initView must run first so that mCropImageView is bound before the image is set and
        // before initData queues its post.
        initView();
        setCropView(imageUri);
        initData();
    }

    public void initView() {
        titleBar = findViewById(R.id.titleBar);
        mCropImageView = findViewById(R.id.image);
        titleBar.setTvRightText("确定");
        titleBar.setOnRightTextViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void confirm() {
        ProgressUtils.showLoadingDialog(PhotoCropActivity.this, "裁剪中", 1);
        String fileName = UUID.randomUUID().toString();
        // The bitmap is generated on the UI thread before the hand-off, so only the file write
        // runs on the worker thread.
        Bitmap bitmap = mCropImageView.generateBitmap(false);//生成裁剪图片
        BaseApplication.getDefaultApplication().executeRunnableOnWorkThread(new Runnable() {
            @Override
            public void run() {
                String cacheImagePath = PathUtil.getCacheImagePath(fileName, true);
                // If saving fails, the dialog is dismissed and the screen stays open so the user
                // can try again.
                if (!ImageUtil.saveBitmapToPath(bitmap, cacheImagePath, true, 100)) {
                    BaseApplication.getDefaultApplication().executeRunnableOnUiThread(() -> {
                        ToastUtil.showShort("裁剪图片失败");
                        ProgressUtils.dismissLoadingDialog();
                    });
                    return;
                }
                BaseApplication.getDefaultApplication().executeRunnableOnUiThread(() -> {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_IMAGE_URL", cacheImagePath);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                    ProgressUtils.dismissLoadingDialog();
                });
            }
        });

    }

    public void initData() {
        // Posting waits until after layout, when getWidth and getHeight return the view's real
        // size rather than zero.
        mCropImageView.post(new Runnable() {
            @Override
            public void run() {
                int w = mCropImageView.getWidth();
                int h = mCropImageView.getHeight();

                mCropImageView.setVisibleBounds(new Rect(0, 0, w, h));
                selectCropPath(getDefaultPath());
            }
        });

    }

    private String getDefaultPath() {
        int svgResouceId = R.raw.svg_for_crop_avatar;
        return SVGParser.getSVGFromResource(getResources(), svgResouceId).getPathString();
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Decodes the Uri into a bitmap. A null Uri or a failed decode shows a toast and finishes with
     * RESULT_CANCELED.
     */
    private void initImageBitmapFromUri(Uri imageUri) throws Exception {
        ContentResolver resolver = this.getContentResolver();
        Bitmap bitmap = null;
        if (imageUri != null) {
            bitmap = ImageUtil.decodeLargeBitmapFromUri(resolver, imageUri, false, true);
        }

        if (bitmap != null) {
            mCropImageView.setImage(bitmap);
        } else {
            ToastUtil.showShort("获取图片失败");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void setCropView(Uri imageUri) {
        try {
            initImageBitmapFromUri(imageUri);
        } catch (Exception e) {
            // 获取图片失败，直接关闭当前界面
            ToastUtil.showShort("获取图片失败");
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Clears any frame and leaves original mode. It then parses the SVG path data into a Path,
     * fills the RectF with its bounds, and sets the Path as the crop shape.
     */
    private void selectCropPath(final String svgPath) {
        mCropImageView.setFrame(null, null);
        mCropImageView.setOriginalMode(false);

        mSvgPath = svgPath;
        RectF bounds = new RectF();
        Path cropPath = SvgPathParser.parsePathAndBounds(mSvgPath, bounds);
        mCropImageView.setCropPath(cropPath);
    }
}
