package com.elrebex.base.edit.view;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * A handle on the corner or edge of a selection area: its drawable, size, place (gravity plus an
 * offset) and the hit-test value a touch on it reports.
 */
public class CanvasAlphaAreaCorner {
    public int width;
    public int height;
    public Drawable drawable;
    public int gravity;
    public int hitTest;
    public int[] gravityOffset = new int[]{0, 0};
    public Rect bound;

    public CanvasAlphaAreaCorner(int width, int height, Drawable drawable, int gravity, int hitTest) {
        this.width = width;
        this.height = height;
        this.drawable = drawable;
        this.gravity = gravity;
        this.hitTest = hitTest;
    }

    public void setGravityOffset(int offsetX, int offsetY) {
        gravityOffset[0] = offsetX;
        gravityOffset[1] = offsetY;
    }

    /**
     * The handle's box around its anchor on the area, with size and offset times scale (so it
     * keeps its on-screen size in a scaled view). Offsets move left and up.
     */
    public Rect getGravityBound(Rect area, float scale) {
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        float x = Gravity.LEFT == horizontal ? area.left : (Gravity.RIGHT == horizontal ? area.right : area.exactCenterX());
        float y = Gravity.TOP == vertical ? area.top : (Gravity.BOTTOM == vertical ? area.bottom : area.exactCenterY());
        x -= gravityOffset[0] * scale;
        y -= gravityOffset[1] * scale;
        float halfWidth = width * scale / 2.0f;
        float halfHeight = height * scale / 2.0f;
        return new Rect((int) (x - halfWidth), (int) (y - halfHeight), (int) (x + halfWidth), (int) (y + halfHeight));
    }
}
