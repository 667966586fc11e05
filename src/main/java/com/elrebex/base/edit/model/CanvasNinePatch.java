package com.elrebex.base.edit.model;

import java.util.List;

/**
 * The stretchable part {left, top, right, bottom} of a photo that is drawn nine-patch style.
 */
public class CanvasNinePatch {
    public List<Float> stretchArea;

    public CanvasNinePatch clone() {
        return CanvasModel.copy(this, CanvasNinePatch.class);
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
