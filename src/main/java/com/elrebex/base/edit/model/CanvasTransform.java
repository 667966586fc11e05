package com.elrebex.base.edit.model;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Position (left, top), unscaled size (width, height), scale and rotation in degrees about the
 * centre of an element, in canvas units.
 */
public class CanvasTransform {
    public float left;
    public float top;
    public float width;
    public float height;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float rotate;

    public CanvasTransform() {
    }

    public CanvasTransform(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    /**
     * The rectangle the rotated element covers. Example: 100x50 at (0, 0) turned 90 degrees
     * covers (25, -25, 75, 75).
     */
    public RectF getBoundRect() {
        RectF rect = new RectF(left, top, left + width * scaleX, top + height * scaleY);
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotate, rect.centerX(), rect.centerY());
            matrix.mapRect(rect);
        }
        return rect;
    }

    public CanvasTransform clone() {
        return CanvasModel.copy(this, CanvasTransform.class);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || CanvasModel.same(this, o);
    }

    @Override
    public int hashCode() {
        return CanvasModel.GSON.toJson(this).hashCode();
    }
}
