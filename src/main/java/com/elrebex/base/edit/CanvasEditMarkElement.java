/*
 * Drives an editable mark layer: a CanvasMarkView showing an image in none, blur or mosaic style,
 * wrapped in the element's CanvasEditView with stretch and rotate handles. The content transform
 * is kept in canvas units, while the edit view works in screen units, which are canvas units times
 * the stage zoom. View callbacks divide back down; setters multiply up. Each gesture is bracketed
 * by onViewTransformStart and onViewTransformEnd, which append one undo record when the transform
 * changed. New images are copied into the design's images folder and loaded asynchronously through
 * Glide.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasMarkContent;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.record.CanvasEditModifyRecord;
import com.elrebex.base.edit.record.CanvasEditTransformRecord;
import com.elrebex.base.edit.view.CanvasEditView;
import com.elrebex.base.edit.view.CanvasMarkView;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.UUID;

public class CanvasEditMarkElement extends CanvasEditElement implements CanvasEditView.OnViewTransformListener, CanvasEditView.OnViewFunctionListener {
    private final String TAG = getClass().getName();

    private CanvasMarkView mMarkView;
    private Bitmap mMarkBitmap = null;
    /**
     * Transform snapshot taken when a gesture starts, compared and recorded when it ends.
     */
    private CanvasTransform mPreTransform = null;

    public CanvasEditMarkElement(Context context, CanvasEditStage editStage) {
        // Type 4 is also the value this element reports to the edit listener on selection and
        // double click.
        super(context, editStage, 4);

        mMarkView = new CanvasMarkView(context);

        // Corner and edge stretch handles, plus the rotate handle below the content
        mEditView.addAuxiliaryInfo(68, 68, R.drawable.edit_circle, Gravity.TOP | Gravity.LEFT, null, CanvasEditView.HT_SCALE_LEFT_TOP);
        mEditView.addAuxiliaryInfo(68, 68, R.drawable.edit_circle, Gravity.BOTTOM | Gravity.LEFT, null, CanvasEditView.HT_SCALE_LEFT_BOTTOM);
        mEditView.addAuxiliaryInfo(68, 68, R.drawable.edit_circle, Gravity.TOP | Gravity.RIGHT, null, CanvasEditView.HT_SCALE_RIGHT_TOP);
        mEditView.addAuxiliaryInfo(68, 68, R.drawable.edit_circle, Gravity.BOTTOM | Gravity.RIGHT, null, CanvasEditView.HT_SCALE_RIGHT_BOTTOM);
        mEditView.addAuxiliaryInfo(75, 68, R.drawable.edit_horizontal_line, Gravity.TOP | Gravity.CENTER_HORIZONTAL, null, CanvasEditView.HT_SCALE_TOP);
        mEditView.addAuxiliaryInfo(68, 68, R.drawable.edit_vertical_line, Gravity.LEFT | Gravity.CENTER_VERTICAL, null, CanvasEditView.HT_SCALE_LEFT);
        mEditView.addAuxiliaryInfo(75, 68, R.drawable.edit_horizontal_line, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, null, CanvasEditView.HT_SCALE_BOTTOM);
        mEditView.addAuxiliaryInfo(68, 75, R.drawable.edit_vertical_line, Gravity.RIGHT | Gravity.CENTER_VERTICAL, null, CanvasEditView.HT_SCALE_RIGHT);
        mEditView.addAuxiliaryInfo(90, 90, R.drawable.edit_rotate, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new int[]{0, -90}, CanvasEditView.HT_ROTATE);
        // The element listens to its own edit view, so gestures flow back into the transform
        // through the onView callbacks.
        mEditView.setTransformListener(this);
        mEditView.setFunctionListener(this);
    }

    /**
     * Places the element from its stored transform using the given zoom and offset. For example,
     * left 100, zoomFactor 0.5 and offsetLeft 20 call setPosition(70, ...), which then stores left
     * 70 and moves the view to 70 times the stage zoom. Does nothing until content data is set.
     */
    public void adjustMarkContent(float zoomFactor, float offsetLeft, float offsetTop) {
        if (mContentData == null) {
            return;
        }

        CanvasMarkContent markContentData = (CanvasMarkContent) mContentData;
        CanvasTransform transform = markContentData.transform;
        setPosition(offsetLeft + transform.left * zoomFactor, offsetTop + transform.top * zoomFactor);
        setScale(transform.scaleX * zoomFactor, transform.scaleY * zoomFactor);
    }

    @Override
    public void onViewClicked(float x, float y) {

    }

    @Override
    public void onViewDimensionChanged(float width, float height) {
        // Zero, negative and NaN sizes are dropped so they never reach the scale. The scale is the
        // view size divided by the base size and the zoom: 600 wide at base width 200 and zoom 2
        // gives scaleX 1.5.
        if (width <= 0 || height <= 0 || Float.isNaN(width) || Float.isNaN(height)) {
            return;
        }

        float zoomFactor = mEditStage.getZoomFactor();
        CanvasTransform transform = mContentData.transform;
        transform.scaleX = width / transform.width / zoomFactor;
        transform.scaleY = height / transform.height / zoomFactor;
    }

    @Override
    public void onViewDoubleClicked(float x, float y) {
        if (mEditListener != null) {
            mEditListener.onEditElementDoubleClicked(4, this);
        }
    }

    @Override
    public void onViewLongClicked(float x, float y) {

    }

    @Override
    public void onViewPositionChanged(float x, float y) {
        if (Float.isNaN(x) || Float.isNaN(y)) {
            return;
        }

        // The screen position divided by zoom gives canvas units: x 300 at zoom 2 stores left 150.
        // The mark view still receives the screen position.
        float zoomFactor = mEditStage.getZoomFactor();
        CanvasTransform transform = mContentData.transform;
        transform.left = x / zoomFactor;
        transform.top = y / zoomFactor;

        if (mMarkView != null) {
            mMarkView.setMarkPosition(x, y);
        }
    }

    @Override
    public void onViewRotateChanged(float angle) {
        if (Float.isNaN(angle)) {
            return;
        }

        mContentData.transform.rotate = angle;

        if (mMarkView != null) {
            mMarkView.setMarkRotate(angle);
        }
    }

    @Override
    public void onViewSelected(boolean selected) {
        // Only selection is reported; deselection does nothing here.
        if (selected) {
            if (mEditListener != null) {
                mEditListener.onEditElementSelected(4, this);
            }
        }
    }

    @Override
    public void onViewTransformEnd() {
        // Without a snapshot no gesture start was seen, so there is nothing to compare.
        if (mPreTransform == null) {
            return;
        }

        // A gesture that left the transform unchanged adds no undo record.
        if (mContentData.transform.equals(mPreTransform)) {
            return;
        }

        // The live transform is cloned so later edits do not alter what the record holds.
        CanvasEditTransformRecord transformRecord = new CanvasEditTransformRecord(mContext, this, mPreTransform, mContentData.transform.clone());
        if (mEditStage != null) {
            mEditStage.appendEditRecord(transformRecord);
        }
    }

    @Override
    public void onViewTransformStart(int type) {
        // Cloned so the snapshot stays fixed while the gesture mutates the live transform.
        mPreTransform = mContentData.transform.clone();
    }

    @Override
    public void renderEditView() {
        if (mEditStage == null || mContentData == null || mMarkView == null) {
            return;
        }

        float zoomFactor = mEditStage.getZoomFactor();
        CanvasMarkContent markContentData = (CanvasMarkContent) mContentData;
        // The view is cleared and the mark view reinstalled, then position, size, rotation and
        // opacity are applied in screen units.
        mEditView.removeAllViews();
        mEditView.setContentView(mMarkView);
        mEditView.setContentPosition(markContentData.transform.left * zoomFactor, markContentData.transform.top * zoomFactor);
        CanvasTransform transform = markContentData.transform;
        mEditView.setContentDimension(transform.width * transform.scaleX * zoomFactor, transform.height * transform.scaleY * zoomFactor);
        mEditView.setRotation(markContentData.transform.rotate);
        mEditView.setContentOpacity(markContentData.opacity);
        if (mCustomTopView != null) {
            mEditView.setForegroundView(mCustomTopView);
        }

        // Style and image are reapplied with appendRecord false, so rendering adds no undo
        // history. The image appears later, once Glide finishes.
        setMarkStyle(markContentData.style, false);
        setMarkURI(markContentData.imageURI, false);
        // Blur and mosaic also need the background's render bitmap and the mark's screen position
        // and rotation passed to the mark view.
        if (TextUtils.equals(markContentData.style, "blur") ||
                TextUtils.equals(markContentData.style, "mosaic")) {
            updateMarkBackground();
            mMarkView.setMarkPosition(markContentData.transform.left * zoomFactor, markContentData.transform.top * zoomFactor);
            mMarkView.setMarkRotate(markContentData.transform.rotate);
        }
    }

    public void setMarkBitmap(Bitmap bitmap) {
        if (mContentData == null || mMarkView == null) {
            return;
        }

        if (bitmap == null) {
            return;
        }

        // Each bitmap is saved as a PNG under a fresh random name in the design's images folder,
        // so an earlier image file is not overwritten. Only the relative URI is stored, and a
        // failed save leaves the element unchanged.
        String contentImageURI = "images/" + UUID.randomUUID().toString() + ".png";
        if (!ImageUtil.saveBitmapToPath(bitmap, mEditStage.getUserDesignRoot() + contentImageURI, true)) {
            return;
        }
        setMarkURI(contentImageURI, true);
    }

    public void setMarkPath(String assetsPath) {
        if (mContentData == null || mMarkView == null) {
            return;
        }

        // The source must be a non-empty path to an existing file. It is copied, not moved, under
        // a new random name; a failed copy is logged and ignored.
        if (TextUtils.isEmpty(assetsPath) || !FileUtil.isFileExist(assetsPath)) {
            return;
        }

        String contentImageURI = "images/" + UUID.randomUUID().toString() + ".png";
        if (!FileUtil.copyFile(assetsPath, mEditStage.getUserDesignRoot() + contentImageURI)) {
            Log.e(TAG, "copy sign failed, path: " + assetsPath);
            return;
        }
        setMarkURI(contentImageURI, true);
    }

    public void setMarkStyle(String style) {
        setMarkStyle(style, true);
    }

    /**
     * Any style other than blur or mosaic maps to view style 0. The old style is read before it is
     * overwritten so the record holds both values, and appendRecord false applies the style
     * without undo history.
     */
    public void setMarkStyle(String style, boolean appendRecord) {
        if (mContentData == null || mMarkView == null) {
            return;
        }

        if (TextUtils.isEmpty(style)) {
            return;
        }

        String originStyle = ((CanvasMarkContent) mContentData).style;
        ((CanvasMarkContent) mContentData).style = style;
        // 0: none, 1: blur, 2: mosaic
        int markStyle = 0;
        if (TextUtils.equals(style, "blur")) {
            markStyle = 1;
        } else if (TextUtils.equals(style, "mosaic")) {
            markStyle = 2;
        }
        mMarkView.setMarkStyle(markStyle);

        if (appendRecord && mEditStage != null) {
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_MARK_STYLE, originStyle, style);
        }
    }

    /**
     * Resolves the relative URI through the stage and loads it with Glide. The URI is stored and
     * the change recorded only when the bitmap arrives. Empty URIs, or ones resolving to no path,
     * are ignored.
     */
    public void setMarkURI(String uri, boolean appendRecord) {
        if (mContentData == null || mMarkView == null) {
            return;
        }

        if (TextUtils.isEmpty(uri)) {
            return;
        }


        String path = mEditStage.convertURIToPath(uri);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Read before the asynchronous load so the undo record pairs the old URI with the new one.
        String originUri = ((CanvasMarkContent) mContentData).imageURI;

        Glide.with(mContext)
                .asBitmap()
                .load(path)
                .into(new SimpleTarget<Bitmap>() {
                    // Runs when Glide delivers the decoded bitmap; if loading fails it never runs,
                    // leaving the URI, view and history as they were.
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        ((CanvasPhotoContent) mContentData).imageURI = uri;
                        mMarkBitmap = resource;
                        mMarkView.setMarkBitmap(mMarkBitmap);
                        if (appendRecord && mEditStage != null) {
                            mEditStage.appendElementModifyRecord(CanvasEditMarkElement.this, CanvasEditModifyRecord.TYPE_MARK_IMAGEURI, originUri, uri);
                        }
                    }
                });
    }

    @Override
    public void setPosition(float x, float y) {
        if (mContentData == null || mContentData.transform == null || mEditView == null) {
            return;
        }

        // Takes canvas coordinates and multiplies them by zoom for the view. onViewPositionChanged
        // divides back, so x 150 at zoom 2 moves the view to 300 and stores left 150.
        float zoomFactor = mEditStage.getZoomFactor();
        float left = x * zoomFactor;
        float top = y * zoomFactor;
        onViewPositionChanged(left, top);
        mEditView.setContentPosition(left, top);
    }

    @Override
    public void setRotation(float angle) {
        if (mContentData == null || mContentData.transform == null || mEditView == null) {
            return;
        }

        onViewRotateChanged(angle);
        mEditView.setRotation(angle);
    }

    @Override
    public void setScale(float sx, float sy) {
        if (mContentData == null || mContentData.transform == null || mEditView == null) {
            return;
        }
        float zoomFactor = mEditStage.getZoomFactor();
        CanvasTransform transform = mContentData.transform;
        // The scale becomes a view size and back through onViewDimensionChanged, so the stored
        // scale ends equal to sx and sy: base 200, sx 1.5 and zoom 2 give width 600 and scaleX
        // 1.5.
        float width = transform.width * sx * zoomFactor;
        float height = transform.height * sy * zoomFactor;
        onViewDimensionChanged(width, height);
        mEditView.setContentDimension(width, height);
    }

    public void updateMarkBackground() {
        if (mMarkView == null || mEditStage == null || mEditStage.getBackground() == null) {
            return;
        }

        CanvasMarkContent markContentData = (CanvasMarkContent) mContentData;
        // Only blur and mosaic marks take the background's render bitmap; other styles leave the
        // mark view's background bitmap as it was.
        if (TextUtils.equals(markContentData.style, "blur") ||
                TextUtils.equals(markContentData.style, "mosaic")) {
            Bitmap bitmap = mEditStage.getBackground().getRenderBitmap();
            mMarkView.setMarkBgBitmap(bitmap);
        }
    }
}
