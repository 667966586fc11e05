/*
 * Records the insertion or deletion of one canvas element so the change can be reversed and
 * replayed. Undo makes the opposite stage call to the recorded operation, and redo repeats it.
 * Both directions pass the same two flags to the stage, and both do nothing when the stage or the
 * element is null.
 */
package com.elrebex.base.edit.record;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditStage;

public class CanvasEditAddDelRecord extends CanvasEditRecord {
    public static final int TYPE_ADD_ELEMENT = 0x1;
    public static final int TYPE_REMOVE_ELEMENT = 0x2;

    private CanvasEditStage mStage = null;
    /**
     * The default of -1 matches neither TYPE_ADD_ELEMENT nor TYPE_REMOVE_ELEMENT, so an
     * unrecognised type makes undo and redo do nothing.
     */
    private int mOpType = -1;

    public CanvasEditAddDelRecord(Context context, CanvasEditElement recordElement,
            CanvasEditStage stage, int type) {
        super(context, recordElement);
        mStage = stage;
        mOpType = type;
    }

    public int getOpType() {
        return mOpType;
    }

    @Override
    public void undo() {
        if (mStage == null || mRecordElement == null) {
            return;
        }

        if (TYPE_ADD_ELEMENT == mOpType) {
            mStage.removeElement(mRecordElement, true, false);
        } else if (TYPE_REMOVE_ELEMENT == mOpType) {
            mStage.addElementByZOrder(mRecordElement, true, false);
        }
    }

    @Override
    public void redo() {
        if (mStage == null || mRecordElement == null) {
            return;
        }

        if (TYPE_ADD_ELEMENT == mOpType) {
            mStage.addElementByZOrder(mRecordElement, true, false);
        }else if (TYPE_REMOVE_ELEMENT == mOpType) {
            mStage.removeElement(mRecordElement, true, false);
        }
    }
}
