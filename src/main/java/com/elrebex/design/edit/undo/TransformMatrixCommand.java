/*
 * Replays a canvas size change through changeCanvasSize. redo passes the first and second entries
 * of endPosition together with the recorded scale and offsets. undo passes startPosition with the
 * inverse scale and with the offsets negated and divided by scale.
 */
package com.elrebex.design.edit.undo;

import android.content.Context;

import com.elrebex.design.edit.CanvasEditController;

public class TransformMatrixCommand extends EditCommand {
    private CanvasEditController editor = null;
    private int[] startPosition = null;
    private int[] endPosition = null;
    private float scale = 1.0f;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;

    public TransformMatrixCommand(Context context, CanvasEditController editor, int[] startPosition,
                                  int[] endPosition, float scale, float offsetX, float offsetY) {
        super(context, null);
        this.editor = editor;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.scale = scale;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public void redo() {
        if (null == editor || null == endPosition || 2 != endPosition.length) {
            return;
        }

        editor.changeCanvasSize(endPosition[0], endPosition[1], scale, offsetX, offsetY, false);
    }

    @Override
    public void undo() {
        // A zero scale skips undo because its inverse would divide by zero; both position arrays
        // must hold exactly two entries.
        if (null == editor || null == startPosition || 2 != startPosition.length || 0 == scale) {
            return;
        }

        // With scale 2 and offsetX 10, undo passes a scale of 0.5 and an offsetX of -5.
        editor.changeCanvasSize(startPosition[0], startPosition[1], 1 / scale, -offsetX / scale, -offsetY / scale, false);
    }
}
