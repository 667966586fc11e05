/*
 * Edits one mark element on the canvas: a MarkView that draws in one of three styles ("blur",
 * "mosaic" or a default) and can show a bitmap loaded with Glide. The CanvasMarkContent model
 * holds template coordinates, while the on-screen TransformView works in screen units, which are
 * template units times the stage's getScale(). Drag callbacks divide by that scale before storing
 * values in the model. setPosition and setScale multiply first and then run through the same
 * callbacks, so the model and the view stay consistent. renderEditView rebuilds the view from the
 * model without recording history, and each transform gesture becomes a TransformCommand undo
 * entry.
 */
package com.elrebex.design.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.design.edit.model.CanvasMarkContent;
import com.elrebex.design.edit.model.CanvasPhotoContent;
import com.elrebex.design.edit.model.CanvasTransform;
import com.elrebex.design.edit.undo.TransformCommand;
import com.elrebex.design.edit.view.MarkView;
import com.elrebex.design.edit.view.TransformView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class MarkEditItem extends EditElement implements TransformView.TransformListener, TransformView.FunctionListener
{
    /**
     * Copy of the model transform taken when a gesture starts; onViewTransformEnd compares the
     * final transform against it to decide whether an undo entry is needed.
     */
    private CanvasTransform transformStart = null;

    private MarkView markView;
    /**
     * Last bitmap delivered by Glide in loadImage, also handed to markView.
     */
    private Bitmap markBitmap;

    public MarkEditItem(Context context, CanvasEditController editStage)
    {
        // The 4 is this element's type code; the same value is reported to mEditListener on
        // selection and on removal.
        super(context, editStage, 4);

        // Created once here and never replaced, so the markView null checks below only guard
        // against use before construction finishes.
        markView = new MarkView(context);

        // 初始化四角功能图标
        mEditView.addFunctionButton(68, 68, 2131165437, Gravity.LEFT | Gravity.TOP, null, 106);
        mEditView.addFunctionButton(68, 68, 2131165437, Gravity.LEFT | Gravity.BOTTOM, null, 108);
        mEditView.addFunctionButton(68, 68, 2131165437, Gravity.RIGHT | Gravity.TOP, null, 107);
        mEditView.addFunctionButton(68, 68, 2131165437, Gravity.RIGHT | Gravity.BOTTOM, null, 109);
        // 初始化上、下、左、右功能图标
        mEditView.addFunctionButton(75, 68, 2131165438, Gravity.CENTER_HORIZONTAL | Gravity.TOP, null, 103);
        mEditView.addFunctionButton(68, 68, 2131165447, Gravity.LEFT | Gravity.CENTER_VERTICAL, null, 102);
        mEditView.addFunctionButton(75, 68, 2131165438, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, null, 105);
        mEditView.addFunctionButton(68, 75, 2131165447, Gravity.RIGHT | Gravity.CENTER_VERTICAL, null, 104);
        // Unlike the eight edge buttons, this larger button carries an explicit offset pair.
        mEditView.addFunctionButton(90, 90, 2131165443, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, new int[] {0, -90}, 51);

        // Registering this item as both listeners is what makes the onView* callbacks below fire
        // for gestures on mEditView.
        mEditView.setTransformListener(this);
        mEditView.setFunctionListener(this);
    }

    /**
     * Re-maps the stored template transform by a ratio and an offset. For example, scaleRatio 2,
     * offsetX 10 and left 5 give a new template left of 20. setPosition and setScale then convert
     * to screen units and write the result back into the model through the onView* callbacks.
     */
    public void applyTransform(float scaleRatio, float offsetX, float offsetY) {
        CanvasMarkContent content = (CanvasMarkContent) mContentData;
        if (content == null) {
            return;
        }

        CanvasTransform transform = content.transform;
        setPosition(offsetX + scaleRatio * transform.left, offsetY + scaleRatio * transform.top);
        setScale(scaleRatio * transform.scaleX, scaleRatio * transform.scaleY);
    }

    /**
     * Stores the style name in the model and maps it to a MarkView code: "blur" is 1, "mosaic" is
     * 2 and any other name is 0. When record is true, the old and new names are reported to the
     * stage. An empty style returns before the model is touched.
     */
    public void applyStyle(String style, boolean record) {
        if (mContentData == null || markView == null) {
            return;
        }

        if (TextUtils.isEmpty(style)) {
            return;
        }

        // Read before the overwrite so the recorded change carries the previous style.
        String oldStyle = ((CanvasMarkContent)mContentData).style;
        ((CanvasMarkContent)mContentData).style = style;

        int markStyle = 0;
        if (TextUtils.equals(style, "blur"))
        {
            markStyle = 1;
        }
        else if (TextUtils.equals(style, "mosaic"))
        {
            markStyle = 2;
        }
        markView.setMarkStyle(markStyle);

        if (record)
        {
            if (mEditStage != null)
            {
                mEditStage.recordElementChange(this, 16385, oldStyle, style);
            }
        }
    }

    /**
     * Resolves the URI through the stage and decodes it with Glide. The model URI, markBitmap and
     * the view change only in onResourceReady, so they keep their old values until the bitmap
     * arrives, and keep them if it never does.
     */
    public void loadImage(String imageUri, final boolean record) {
        if (mContentData == null || markView == null) {
            return;
        }

        if (TextUtils.isEmpty(imageUri)) {
            return;
        }

        String path = mEditStage.resolvePath(imageUri);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Read now, before the asynchronous load, so the recorded change holds the URI that was in
        // place when the load began.
        String oldUri = ((CanvasMarkContent)mContentData).imageURI;

        // 加载图片
        Glide.with(mContext).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                ((CanvasPhotoContent)mContentData).imageURI = imageUri;

                markBitmap = resource;

                markView.setMarkBitmap(markBitmap);

                if (record)
                {
                    if (mEditStage != null)
                    {
                        mEditStage.recordElementChange(MarkEditItem.this, 16384, oldUri, imageUri);
                    }
                }
            }
        });
    }

    /**
     * 模糊，马赛克样式需要更新背景图片
     */
    public void refreshBgBitmap() {
        if (markView == null) {
            return;
        }

        if (mEditStage == null || mEditStage.getBackgroundView() == null) {
            return;
        }

        // Only blur and mosaic receive the background's current render bitmap; for other styles
        // markView's background is left untouched.
        CanvasMarkContent markContent = (CanvasMarkContent) mContentData;
        if (TextUtils.equals(markContent.style, "blur") || TextUtils.equals(markContent.style, "mosaic")) {
            Bitmap bgBitmap = mEditStage.getBackgroundView().getRenderBitmap();
            markView.setMarkBgBitmap(bgBitmap);
        }
    }

    @Override
    public void onViewDimensionChanged(float w, float h) {
        // Rejects zero or negative sizes; NaN passes this comparison, hence the separate check
        // below.
        if (w <= 0 || h <= 0) {
            return;
        }

        if (Float.isNaN(w) || Float.isNaN(h)) {
            return;
        }

        float scale = mEditStage.getScale();
        CanvasTransform transform = mContentData.transform;
        // Inverse of setScale: with width 100 and stage scale 2, a view width of 300 gives scaleX
        // = 300 / 100 / 2 = 1.5.
        transform.scaleX = w / transform.width / scale;
        transform.scaleY = h / transform.height / scale;
    }

    @Override
    public void onViewDoubleClicked(float rawX, float rawY) {
        if (mEditListener != null) {
            // Double-clicking asks the listener to remove the element; the item itself detaches
            // nothing here.
            mEditListener.onElementRemoved(4, this);
        }
    }

    @Override
    public void onViewClicked(float x, float y) {

    }

    @Override
    public void onViewPositionChanged(float x, float y) {
        if (Float.isNaN(x) || Float.isNaN(y)) {
            return;
        }

        // 转换到模板坐标
        float scale = mEditStage.getScale();
        CanvasTransform transform = mContentData.transform;
        // Screen to template: at stage scale 0.5, a view x of 40 stores left 80.
        transform.left = x / scale;
        transform.top = y / scale;

        if (markView != null)
        {
            // markView gets the screen-space offset, while the model keeps template units.
            markView.setMarkOffset(x, y);
        }
    }

    @Override
    public void onViewRotateChanged(float rotate) {
        if (Float.isNaN(rotate)) {
            return;
        }

        mContentData.transform.rotate = rotate;

        if (markView != null)
        {
            // Rotation is kept in the same units in the model and the view, so no conversion is
            // applied.
            markView.setMarkRotate(rotate);
        }
    }

    @Override
    public void onViewSelected(boolean selected) {
        if (selected && mEditListener != null) {
            mEditListener.onElementSelected(4, this);
        }
    }

    @Override
    public void onViewTransformEnd() {
        // 记录转换操作，用于恢复
        if (transformStart != null && !mContentData.transform.equals(transformStart)) {
            // The end transform is cloned so later edits to the live model cannot alter the
            // command's stored state; nothing is pushed when the gesture left the transform equal
            // to its start.
            TransformCommand action = new TransformCommand(mContext, this, transformStart, mContentData.transform.clone());
            if (mEditStage != null)
            {
                // 压入撤销栈中
                mEditStage.pushAction(action);
            }
        }
    }

    @Override
    public void onViewTransformStart(int type) {
        // A clone, not a reference, because the callbacks change mContentData.transform in place
        // during the gesture.
        transformStart = mContentData.transform.clone();
    }

    @Override
    public void renderEditView() {
        if (mEditStage == null || mContentData == null || markView == null) {
            return;
        }

        float scale = mEditStage.getScale();
        CanvasMarkContent content = (CanvasMarkContent) mContentData;

        // Starts from an empty edit view, so renderEditView can be called repeatedly.
        mEditView.removeAllViews();
        mEditView.setContentView(markView);
        // Model values are in template units, and multiplying by the stage scale gives screen
        // units.
        mEditView.setViewPosition(scale * content.transform.left, scale * content.transform.top);
        mEditView.setViewSize(content.transform.width * content.transform.scaleX * scale,
                content.transform.height * content.transform.scaleY * scale);
        mEditView.setRotation(content.transform.rotate);
        mEditView.setContentOpacity(content.opacity);
        if (mCustomTopView != null) {
            mEditView.setForegroundView(mCustomTopView);
        }

        // Both calls pass record false, so re-rendering from the model never adds history entries;
        // the image is applied later, when Glide delivers it.
        applyStyle(content.style, false);
        loadImage(content.imageURI, false);

        if (TextUtils.equals(content.style, "blur") || TextUtils.equals(content.style, "mosaic"))
        {
            // Background, offset and rotation are set here because no drag callback has yet fed
            // markView after a fresh render.
            refreshBgBitmap();
            markView.setMarkOffset(scale * content.transform.left, scale * content.transform.top);
            markView.setMarkRotate(content.transform.rotate);
        }
    }

    @Override
    public void setPosition(float x, float y) {
        if (mContentData == null || mContentData.transform == null) {
            return;
        }

        if (mEditView == null) {
            return;
        }

        // Takes template coordinates and converts them to screen units. onViewPositionChanged then
        // stores them divided by the same scale, so left ends up equal to the input x.
        float scale = mEditStage.getScale();
        x = x * scale;
        y = y * scale;
        onViewPositionChanged(x, y);
        mEditView.setViewPosition(x, y);
    }

    @Override
    public void setRotation(float rotation) {
        if (mContentData == null || mContentData.transform == null) {
            return;
        }

        if (mEditView == null) {
            return;
        }

        // Rotation needs no scaling, so the value goes to the model and the view unchanged.
        onViewRotateChanged(rotation);
        mEditView.setRotation(rotation);
    }

    @Override
    public void setScale(float scaleXTo, float scaleYTo) {
        if (mContentData == null || mContentData.transform == null) {
            return;
        }

        if (mEditView == null) {
            return;
        }

        float scale = mEditStage.getScale();
        float w = mContentData.transform.width * scaleXTo * scale;
        float h = mContentData.transform.height * scaleYTo * scale;

        // onViewDimensionChanged recovers scaleXTo from w. A zero or negative size is dropped
        // there but is still passed to setViewSize.
        onViewDimensionChanged(w, h);
        mEditView.setViewSize(w, h);
    }
}
