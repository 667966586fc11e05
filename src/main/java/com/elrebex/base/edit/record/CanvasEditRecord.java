/*
 * Base type for undo and redo records. It keeps the Android context and the element an operation
 * touched, and each subclass reverses or replays the change from the state it captured.
 */
package com.elrebex.base.edit.record;

import android.content.Context;

import com.elrebex.base.edit.CanvasEditElement;

public abstract class CanvasEditRecord {
    protected CanvasEditElement mRecordElement = null;
    protected Context mContext = null;

    public CanvasEditRecord(Context context, CanvasEditElement element) {
        mContext = context;
        mRecordElement = element;
    }

    public CanvasEditElement getRecordElement() {
        return mRecordElement;
    }

    public abstract void undo();

    public abstract void redo();
}
