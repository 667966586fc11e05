package com.elrebex.base.edit.model;

/**
 * The path text is laid along: type "none" or "circular_arc" with the arc angle in degrees
 * (negative bends downwards).
 */
public class CanvasDrawPath {
    public String type = "none";
    public float centralAngle;

    public CanvasDrawPath clone() {
        return CanvasModel.copy(this, CanvasDrawPath.class);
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
