/*
 * Holds the rounding of each sticker corner. Copies, equality and hash come from its Gson JSON.
 */
package com.elrebex.base.edit.model;

/**
 * Corner radii of a sticker: left-top, right-top, left-bottom, right-bottom.
 */
public class CanvasRoundCorner {
    public float ltRadius;
    public float rtRadius;
    public float lbRadius;
    public float rbRadius;

    /**
     * One positive radius is enough to turn rounding on. All zero or negative means square
     * corners.
     */
    public boolean isEnable() {
        return ltRadius > 0 || rtRadius > 0 || lbRadius > 0 || rbRadius > 0;
    }

    public CanvasRoundCorner clone() {
        return CanvasModel.copy(this, CanvasRoundCorner.class);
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
