/*
 * Holds a drop shadow that is either built directly or read from JSON. Copies and comparisons use
 * the model's Gson JSON.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

/**
 * A drop shadow: offset (dx, dy), blur radius and colour; no colour means no shadow.
 */
public class CanvasShadow {
    public float dx;
    public float dy;
    public float blur;
    public String color;

    /**
     * Leaves color null, so a bare shadow stays disabled until a colour is set.
     */
    public CanvasShadow() {
    }

    public CanvasShadow(float dx, float dy, float blur, String color) {
        this.dx = dx;
        this.dy = dy;
        this.blur = blur;
        this.color = color;
    }

    public boolean isEnable() {
        return !TextUtils.isEmpty(color);
    }

    public CanvasShadow clone() {
        return CanvasModel.copy(this, CanvasShadow.class);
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
