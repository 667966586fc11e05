package com.elrebex.base.edit.model;

import android.text.TextUtils;

/**
 * An image fill: mode "repeat" tiles it, "centerCrop" covers the area; uri is relative to the
 * design folder or an http url.
 */
public class CanvasTexture {
    public String mode;
    public String uri;

    public boolean isEnable() {
        return !TextUtils.isEmpty(mode) && !TextUtils.isEmpty(uri);
    }

    public CanvasTexture clone() {
        return CanvasModel.copy(this, CanvasTexture.class);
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
