package com.elrebex.base.edit.model;

import android.text.TextUtils;

import java.util.List;

/**
 * A picture frame image laid over a photo or the background. stretchArea {left, top, right,
 * bottom} is the part of the frame image that stretches (nine-patch style), displayArea the part
 * the content shows through; mode "stretch" or "repeat".
 */
public class CanvasFrame {
    public String mode;
    public String uri;
    public List<Float> stretchArea;
    public List<Float> displayArea;
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;
    public float opacity = 1.0f;

    public boolean isEnable() {
        return !TextUtils.isEmpty(uri);
    }

    public CanvasFrame clone() {
        return CanvasModel.copy(this, CanvasFrame.class);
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
