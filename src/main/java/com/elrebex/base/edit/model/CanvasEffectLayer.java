package com.elrebex.base.edit.model;

/**
 * One layer of an effect style, drawn offset by (dx, dy) under the element: its own fill,
 * outline, shadow, texture and mask image.
 */
public class CanvasEffectLayer {
    public float dx;
    public float dy;
    public CanvasColour colour;
    public CanvasStroke stroke;
    public CanvasShadow shadow;
    public CanvasTexture texture;
    public String maskURI;

    public CanvasEffectLayer clone() {
        return CanvasModel.copy(this, CanvasEffectLayer.class);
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
