/*
 * Reapplies an element's earlier or later z-index through the stage on undo and redo.
 */
package com.elrebex.base.edit.record;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditStage;

/**
 *	 元素Z轴索引位置改变操作
 */
public class CanvasEditZIndexRecord extends CanvasEditRecord {

    private CanvasEditStage mStage = null;
    /**
     * -1 marks an index that was not captured; whichever direction holds -1 does nothing.
     */
    private int mOldZIndex = -1;
    private int mNewZIndex = -1;

    public CanvasEditZIndexRecord(Context context, CanvasEditStage stage, CanvasEditElement element, int oldIndex, int newIndex) {
        super(context, element);
        mStage = stage;
        mOldZIndex = oldIndex;
        mNewZIndex = newIndex;
    }

    @Override
    public void undo() {
        // Returns early, leaving the z-order unchanged, when the stage, the element or the old
        // index is missing.
        if (mStage == null || mRecordElement == null || -1 == mOldZIndex) {
            return;
        }

        mStage.setElementZIndex(mRecordElement, mOldZIndex, false);
    }

    @Override
    public void redo() {
        if (mStage == null || mRecordElement == null || -1 == mNewZIndex) {
            return;
        }

        mStage.setElementZIndex(mRecordElement, mNewZIndex, false);
    }
}
