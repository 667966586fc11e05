package com.elrebex.base.edit.record;

import android.content.Context;

import java.util.List;

/**
 * Several records undone and redone as one step: undo runs them last to first, redo first to
 * last. The element is the first record's.
 */
public class CanvasEditRecordCombination extends CanvasEditRecord {
    private final List<CanvasEditRecord> mRecordList;

    public CanvasEditRecordCombination(Context context, List<CanvasEditRecord> recordList) {
        super(context, recordList == null || recordList.isEmpty() ? null : recordList.get(0).getRecordElement());
        mRecordList = recordList;
    }

    @Override
    public void undo() {
        if (mRecordList == null) {
            return;
        }
        for (int i = mRecordList.size() - 1; i >= 0; i--) {
            mRecordList.get(i).undo();
        }
    }

    @Override
    public void redo() {
        if (mRecordList == null) {
            return;
        }
        for (CanvasEditRecord record : mRecordList) {
            record.redo();
        }
    }
}
