/*
 * Provides a full-screen popup that loads an image with Glide, shows it in a ShapeImageCropView
 * with a rectangular crop path of the requested target size, and turns the user's adjustment into
 * rotation, translation and scale for a listener. The matrix captured right after setup serves as
 * the baseline, and on confirm the current matrix is compared with it. The last confirmed path and
 * matrix live in static fields shared by all instances and are read through SavedState. When the
 * same path is loaded again, the saved matrix is re-applied, so the user resumes where they left
 * off. Cancel closes the popup without saving anything or notifying the listener.
 */
package com.elrebex.design.ui.popupWindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrebex.design.R;
import com.elrebex.base.svg.SvgPathParser;
import com.elrebex.base.ui.ShapeImageCropView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Objects;

public final class CropImagePopupWindow extends BasePopupWindow implements View.OnClickListener {
    /**
     * Written only on confirm and shared by every instance, these are null until the first
     * confirm.
     */
    private static String savedPath;
    private static float[] savedMatrix;
    public static final SavedState Companion = new SavedState();
    private String imagePath;
    private int targetWidth, targetHeight;
    /**
     * The matrix the crop view reports right after the image and crop path are set, before any
     * saved matrix is restored. It is the baseline in notifyCropResult.
     */
    private float[] imageMatrix;
    private OnCropCompleteListener cropCompleteListener;
    public CropImagePopupWindow(Context context) {
        super(context);
    }

    private void onInitComplete() {
    }

    private void applyCropBitmap(final Bitmap bitmap, int targetWidth, int targetHeight) {
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        // view box of the target size, followed by a rectangle path covering it
        final String pathData = String.format("0 0 %s %s\nM0,0L0,%sL%s,%sL%s,0z", targetWidth, targetHeight, targetHeight, targetWidth, targetHeight, targetWidth);
        final ShapeImageCropView cropView = (ShapeImageCropView) getContentView().findViewById(R.id.cropView);
        // Posting queues the setup on the view's UI thread, behind work already waiting such as
        // layout.
        cropView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        cropView.setImage(bitmap);
                        cropView.setFrame(null, null);
                        cropView.setOriginalMode(false);
                        RectF pathRect = new RectF();
                        Path path = SvgPathParser.parsePathAndBounds(pathData, pathRect);

                        cropView.setCropPath(path);
                        // The baseline is taken before the saved matrix is restored, so a reopened
                        // crop reports its result relative to the fresh fit and not relative to
                        // the restored state.
                        imageMatrix = cropView.getImageMatrix();
                        SavedState companion = Companion;
                        // The matrix is restored only when one was saved and the same path is
                        // loaded. Objects.equals also treats two null paths as equal.
                        if (companion.getMatrixValue() != null && Objects.equals(imagePath, companion.getImagePathValue())) {
                            cropView.setmImageMatrix(companion.getMatrixValue());
                        }
                    }
                }
        );
    }
    @Override
    protected void initContentView() {
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        View contentView = LayoutInflater.from(context).inflate(2131427576, null);
        setContentView(contentView);
        ((TextView) getContentView().findViewById(R.id.tvCancel)).setOnClickListener(this);
        ((TextView) getContentView().findViewById(R.id.tvConfirmCrop)).setOnClickListener(this);

        onInitComplete();
    }

    @Override
    public void onClick(View v) {
        if(Objects.equals(v, (TextView) getContentView().findViewById(R.id.tvConfirmCrop))) {
            ShapeImageCropView cropView = (ShapeImageCropView) getContentView().findViewById(R.id.cropView);
            // savedMatrix is overwritten before the listener runs, and savedPath is set after it.
            savedMatrix = cropView.getImageMatrix();
            float[] initialValue = imageMatrix;
            float[] currentValue = savedMatrix;
            notifyCropResult(initialValue, currentValue);
            savedPath = imagePath;
            dismiss();
        }

        if(Objects.equals(v, (TextView) getContentView().findViewById(R.id.tvCancel))) {
            dismiss();
        }
    }

    public void setOnCropImageCompleteListener(OnCropCompleteListener listener) {
        cropCompleteListener = listener;
    }

    /**
     * 通知缩放结果
     */
    public void notifyCropResult(float[] initialValue, float[] currentValue) {
        // The arrays are read in android.graphics.Matrix value order: index 0 is scale times cos,
        // 3 is scale times sin, and 2 and 5 are the translations.
        double currentRotateAngle, currentScale;
        float currentTx, currentTy;
        double initRotateAngle, initScale;
        float initTx, initTy;

        ShapeImageCropView cropView = (ShapeImageCropView) getContentView().findViewById(R.id.cropView);
        int bitmapWidth = cropView.getImage().getWidth(),
        bitmapHeight = cropView.getImage().getHeight();
        // atan only covers -90 to 90 degrees, so 180 is added when the cos term is negative. For a
        // rotation of 120 degrees at scale 2, [0]=-1 and [3]=1.732; atan gives -60, which becomes
        // 120. The scale is then |-1/cos 120°| = 2.
        currentRotateAngle = Math.atan(currentValue[3] / currentValue[0]) * 180 / Math.PI;
        currentRotateAngle = currentValue[0] < 0 ? currentRotateAngle + 180 : currentRotateAngle;
        currentScale = Math.abs(currentValue[0] / Math.cos(Math.toRadians(currentRotateAngle)));
        currentTx = currentValue[2];
        currentTy = currentValue[5];

        initRotateAngle = Math.atan(initialValue[3] / initialValue[0]) * 180 / Math.PI;
        initRotateAngle = initialValue[0] < 0 ? initRotateAngle + 180 : initRotateAngle;
        initScale = Math.abs(initialValue[0] / Math.cos(Math.toRadians(initRotateAngle)));
        initTx = initialValue[2];
        initTy = initialValue[5];

        // This is the zoom relative to the initial fit. For example, 3 / 1.5 = 2.
        double scaleRatio = currentScale / initScale;
        double tx, ty;
        float translateX = (currentTx - initTx);
        float translateY = (currentTy - initTy);
        // The axis with the smaller bitmap-to-target ratio sets the conversion factor. For a
        // 1000x2000 bitmap and a 500x500 target, 2 < 4, so the width branch is used with a factor
        // of 2. A translateX of 100 at currentScale 1 and scaleRatio 1 then gives tx = 100/1/2*1 =
        // 50.
        if(bitmapWidth * 1f / targetWidth < bitmapHeight * 1f / targetHeight) {
            double incrX = (bitmapWidth);
            tx = translateX / currentScale / (incrX / targetWidth) * scaleRatio;
            ty = translateY / currentScale / (incrX / targetWidth) * scaleRatio;
        } else {
            double incrY = (bitmapHeight);
            ty = translateY / currentScale / (incrY / targetHeight) * scaleRatio;
            tx = translateX / currentScale / (incrY / targetHeight) * scaleRatio;
        }

        if(cropCompleteListener != null) {
            // The angle passed on is the current absolute rotation, not a difference from the
            // baseline, while the scale is the ratio.
            cropCompleteListener.onCropComplete(imagePath, (float) currentRotateAngle, (float) tx, (float) ty, scaleRatio);
        }

        float[] matrix = new float[2];
        cropView.mImageMatrix.mapPoints(matrix);
    }

    /**
     * imagePath is assigned only when the bitmap arrives, on the main thread, so the restore check
     * in applyCropBitmap compares against the path just loaded.
     */
    public void loadCropImageFromPath(final String path, final int width, final int height) {
        Glide.with(context)
                .asBitmap()
                .load(path)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        imagePath = path;
                        applyCropBitmap(resource, width, height);
                    }
                });
    }

    /**
     * Follows the same Glide flow as loadCropImageFromPath, with the string treated as a loadable
     * path.
     */
    public void loadCropImageFromBitmap(final String bitmapPath, final int width, final int height) {
        Glide.with(context)
                .asBitmap()
                .load(bitmapPath)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        imagePath = bitmapPath;
                        applyCropBitmap(resource, width, height);
                    }
                });
    }

    public interface OnCropCompleteListener {
        void onCropComplete(String path, float rotateAngle, float tx, float ty, double scale);
    }

    /**
     * Gives read-only access to the static fields, which return null until a crop is confirmed.
     */
    public static final class SavedState {
        private SavedState(){}
        public final String getImagePathValue()  {
            return savedPath;
        }

        public final float[] getMatrixValue()  {
            return savedMatrix;
        }

    }
}
