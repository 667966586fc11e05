/*
 * Stores an element's geometry before and after an edit and restores either end. redo writes
 * scale, position and rotation from finalTransform, and undo does the same from initialTransform.
 * Text elements also get a font size, and photo elements get an image rescale and an optional crop
 * layout. That extra data comes from setFontSizes, setLayoutTransforms and setScaleFactor, which
 * must be called before the first redo or undo for those parts to take effect.
 */
package com.elrebex.design.edit.undo;

import android.content.Context;

import com.elrebex.design.edit.CanvasEditElementText;
import com.elrebex.design.edit.EditElement;
import com.elrebex.design.edit.PhotoEditElement;
import com.elrebex.design.edit.model.CanvasTransform;

public class TransformCommand extends EditCommand {
    //起始变换矩阵
    private CanvasTransform initialTransform = null;
    //最终变换矩阵
    private CanvasTransform finalTransform = null;

    //起始裁剪框
    private CanvasTransform initialLayout = null;
    //最终裁剪框
    private CanvasTransform finalLayout = null;

    //起始字号
    private float initialFontSize = -1;
    //最终字号
    private float finalFontSize = -1;

    /**
     * Scale applied to a photo's image on redo, with its reciprocal applied on undo: with 2.0,
     * redo calls onImageScaled(2, 2) and undo calls onImageScaled(0.5, 0.5); at the default 1.0
     * both calls receive 1.
     */
    private float scaleFactor = 1.0f;

    public TransformCommand(Context context, EditElement element, CanvasTransform initialTransform,
                            CanvasTransform finalTransform) {
        super(context, element);
        this.initialTransform = initialTransform;
        this.finalTransform = finalTransform;
    }

    @Override
    public void redo() {
        if (null != element && null != finalTransform) {
            element.setScale(finalTransform.scaleX, finalTransform.scaleY);
            element.setPosition(finalTransform.left, finalTransform.top);
            element.setRotation(finalTransform.rotate);

            if (3 == element.getElementType() && -1 != finalFontSize) {
                //文字类型
                CanvasEditElementText textItem = (CanvasEditElementText) element;
                textItem.setTextSizeWithNotify(finalFontSize, false, false);
            }

            if (1 == element.getElementType()) {
                //图片类型
                PhotoEditElement photoItem = (PhotoEditElement) element;
                // Runs for every photo element, whether or not setScaleFactor was called.
                photoItem.onImageScaled(scaleFactor, scaleFactor);
                // Only left, top and scaleX of the layout are used for the image transform.
                if(finalLayout != null){
                    ((PhotoEditElement) element).setImageTransform(finalLayout.left, finalLayout.top, finalLayout.scaleX);
                }
            }
        }

    }

    @Override
    public void undo() {
        if (null != element && null != initialTransform) {
            element.setScale(initialTransform.scaleX, initialTransform.scaleY);
            element.setPosition(initialTransform.left, initialTransform.top);
            element.setRotation(initialTransform.rotate);

            if (3 == element.getElementType() && -1 != initialFontSize) {
                //文字类型
                CanvasEditElementText textItem = (CanvasEditElementText) element;
                textItem.setTextSizeWithNotify(initialFontSize, false, false);
            }

            if (1 == element.getElementType()) {
                //图片类型
                PhotoEditElement photoItem = (PhotoEditElement) element;
                // Dividing by scaleFactor inverts the redo step, so redo followed by undo
                // multiplies the image scale by scaleFactor and then by its reciprocal, a net
                // factor of 1.
                photoItem.onImageScaled(1.0f / scaleFactor, 1.0f / scaleFactor);
                if(initialLayout != null){
                    ((PhotoEditElement) element).setImageTransform(initialLayout.left, initialLayout.top, initialLayout.scaleX);
                }
            }
        }

    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setLayoutTransforms(CanvasTransform initialLayout, CanvasTransform finalLayout){
        this.initialLayout = initialLayout;
        this.finalLayout = finalLayout;
    }

    /**
     * A font size of -1 means none was recorded; redo or undo then leaves the text size of that
     * side untouched.
     */
    public void setFontSizes(float initialFontSize, float finalFontSize) {
        this.initialFontSize = initialFontSize;
        this.finalFontSize = finalFontSize;
    }
}
