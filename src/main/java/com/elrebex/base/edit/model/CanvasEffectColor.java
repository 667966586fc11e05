package com.elrebex.base.edit.model;

/**
 * One colour of an effect style that can be changed: layerIndex -1 is the element itself, 0 and
 * up the extra layers; type is solid, gradient, stroke or shadow; index the gradient stop.
 */
public class CanvasEffectColor {
    public int layerIndex;
    public String type;
    public int index;
    public int color;

    public CanvasEffectColor(int layerIndex, String type, int index, int color) {
        this.layerIndex = layerIndex;
        this.type = type;
        this.index = index;
        this.color = color;
    }
}
