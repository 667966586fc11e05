/*
 * Keeps a stage background from before and after a change and reapplies one of them on undo or
 * redo. Each direction first flattens the stored background into the arguments setBackground
 * takes: texture mode and URI, one colour, and the transform. It then passes the whole object to
 * restoreBackgroundFrame, so the frame is restored after the base background has been set.
 */
package com.elrebex.base.edit.record;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.model.CanvasBackground;

public class CanvasEditBackgroundRecord extends CanvasEditRecord {
    private CanvasEditStage mStage = null;
    private CanvasBackground mOldBackground = null;
    private CanvasBackground mNewBackground = null;

    public CanvasEditBackgroundRecord(Context context, CanvasEditStage stage,
            CanvasBackground oldBackground, CanvasBackground newBackground) {
        // No element is involved, so the base record holds null and getRecordElement returns null
        // for this record.
        super(context, null);
        mStage = stage;
        mOldBackground = oldBackground;
        mNewBackground = newBackground;
    }

    @Override
    public void undo() {
        if (mStage == null || mOldBackground == null) {
            return;
        }

        // Missing parts become empty strings: a null texture gives an empty mode and URI, and a
        // null or empty colour list gives an empty colour. With colours [a, b], only a is passed.
        mStage.setBackground(
                mOldBackground.texture == null ? "" : mOldBackground.texture.mode,
                mOldBackground.texture == null ? "" : mOldBackground.texture.uri,
                mOldBackground.colour == null || mOldBackground.colour.colors == null || mOldBackground.colour.colors.isEmpty() ? "" : mOldBackground.colour.colors.get(0),
                mOldBackground.transform,
                false);
        mStage.restoreBackgroundFrame(mOldBackground);
    }

    @Override
    public void redo() {
        if (mStage == null || mNewBackground == null) {
            return;
        }

        mStage.setBackground(
                mNewBackground.texture == null ? "" : mNewBackground.texture.mode,
                mNewBackground.texture == null ? "" : mNewBackground.texture.uri,
                mNewBackground.colour == null || mNewBackground.colour.colors == null || mNewBackground.colour.colors.isEmpty() ? "" : mNewBackground.colour.colors.get(0),
                mNewBackground.transform,
                false);
        mStage.restoreBackgroundFrame(mNewBackground);
    }
}
