/*
 * Stores an element's effect style as strings from before and after a change, and hands the old
 * string to the stage on undo and the new one on redo.
 */
package com.elrebex.base.edit.record;

import android.content.Context;
import android.text.TextUtils;

import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditStage;

public class CanvasEditEffectStyleRecord extends CanvasEditRecord {
    private CanvasEditStage mStage = null;
    private String mOldStyleString = null;
    private String mNewStyleString = null;

    public CanvasEditEffectStyleRecord(Context context, CanvasEditElement recordElement,
            CanvasEditStage stage, String oldStyleString, String newStyleString) {
        super(context, recordElement);
        mStage = stage;
        mOldStyleString = oldStyleString;
        mNewStyleString = newStyleString;
    }

    @Override
    public void undo() {
        // A null or empty old style string makes undo a no-op, so the stage is never asked to
        // apply an empty style.
        if (mStage == null || TextUtils.isEmpty(mOldStyleString)) {
            return;
        }

        mStage.setElementEffectStyle(mRecordElement, mOldStyleString);
    }

    @Override
    public void redo() {
        if (mStage == null || TextUtils.isEmpty(mNewStyleString)) {
            return;
        }

        mStage.setElementEffectStyle(mRecordElement, mNewStyleString);
    }
}
