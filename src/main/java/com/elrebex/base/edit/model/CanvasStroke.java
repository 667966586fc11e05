/*
 * Holds one outline's settings and decides whether it is drawn: isEnable needs a non-empty type, a
 * width above zero and a non-empty colour. Copying and equality go through CanvasModel helpers,
 * and the hash is taken from the Gson JSON text of the fields.
 */
package com.elrebex.base.edit.model;

import android.text.TextUtils;

/**
 * An outline: type "center", "inner" or "outer", width in canvas units and a colour.
 */
public class CanvasStroke {
    public String type;
    public float width;
    public String color;

    public CanvasStroke() {
    }

    public CanvasStroke(String type, float width, String color) {
        this.type = type;
        this.width = width;
        this.color = color;
    }

    public boolean isEnable() {
        // Example: ("center", 0, some colour) is off because the width is not above zero, and so
        // is any stroke with a null type.
        return !TextUtils.isEmpty(type) && width > 0 && !TextUtils.isEmpty(color);
    }

    public CanvasStroke clone() {
        return CanvasModel.copy(this, CanvasStroke.class);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || CanvasModel.same(this, o);
    }

    @Override
    public int hashCode() {
        // The hash comes from the JSON text of all the fields, so it can change whenever a field
        // changes; a stroke should not be changed while it is a key in a hash-based collection.
        return CanvasModel.GSON.toJson(this).hashCode();
    }
}
