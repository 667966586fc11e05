/*
 * Restores an element's scale, position and rotation from transforms captured before and after a
 * change. Text elements can also carry an old and new font size, given through
 * setTransformTextSize. Photo elements can carry an effect scale, given through
 * setTransformEffectScale. Both setters must be called before undo or redo for those values to
 * take part. Undo applies the old values and the reciprocal of the effect scale; redo applies the
 * new values and the scale itself.
 */
package com.elrebex.base.edit.record;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasTransform;

public class CanvasEditTransformRecord extends CanvasEditRecord {
    private CanvasTransform mOldTransform = null;
    private CanvasTransform mNewTransform = null;

    /**
     * -1 means no text size was recorded, and the text size step is then skipped in that
     * direction.
     */
    private float mOldTextSize = -1;
    private float mNewTextSize = -1;

    /**
     * Defaults to 1, so if no effect scale is set, the photo call passes 1 in both directions.
     */
    private float mEffectScale = 1;

    public CanvasEditTransformRecord(Context context, CanvasEditElement element,
            CanvasTransform oldTransform, CanvasTransform newTransform) {
        super(context, element);
        mOldTransform = oldTransform;
        mNewTransform = newTransform;
    }

    @Override
    public void undo() {
        if (mRecordElement == null || mOldTransform == null) {
            return;
        }

        // Both directions apply scale first, then position, then rotation.
        mRecordElement.setScale(mOldTransform.scaleX, mOldTransform.scaleY);
        mRecordElement.setPosition(mOldTransform.left, mOldTransform.top);
        mRecordElement.setRotation(mOldTransform.rotate);

        // The text size is reapplied only for text elements, and only when a size other than -1
        // was set.
        if (CanvasEditElement.TYPE_ELEMENT_TEXT == mRecordElement.getElementType() && mOldTextSize != -1) {
            CanvasEditTextElement textElement = (CanvasEditTextElement) mRecordElement;
            textElement.setTextSize(mOldTextSize, false, false);
        }

        if (CanvasEditElement.TYPE_ELEMENT_PHOTO == mRecordElement.getElementType()) {
            CanvasEditPhotoElement imageElement = (CanvasEditPhotoElement) mRecordElement;
            // Undo divides by the effect scale to reverse what redo applies: an effect scale of 2
            // is reversed here with 0.5.
            imageElement.onImageEffectChanged(1/mEffectScale, 1/mEffectScale);
        }
    }

    @Override
    public void redo() {
        if (mRecordElement == null || mNewTransform == null) {
            return;
        }

        mRecordElement.setScale(mNewTransform.scaleX, mNewTransform.scaleY);
        mRecordElement.setPosition(mNewTransform.left, mNewTransform.top);
        mRecordElement.setRotation(mNewTransform.rotate);

        if (CanvasEditElement.TYPE_ELEMENT_TEXT == mRecordElement.getElementType() && mNewTextSize != -1) {
            CanvasEditTextElement textElement = (CanvasEditTextElement) mRecordElement;
            textElement.setTextSize(mNewTextSize, false, false);
        }

        if (CanvasEditElement.TYPE_ELEMENT_PHOTO == mRecordElement.getElementType()) {
            CanvasEditPhotoElement imageElement = (CanvasEditPhotoElement) mRecordElement;
            imageElement.onImageEffectChanged(mEffectScale, mEffectScale);
        }
    }

    public void setTransformTextSize(float oldTextSize, float newTextSize) {
        mOldTextSize = oldTextSize;
        mNewTextSize = newTextSize;
    }

    public void setTransformEffectScale(float effectScale) {
        mEffectScale = effectScale;
    }
}
