package com.elrebex.base.edit.model;

import android.text.TextUtils;

import java.util.List;

/**
 * A fill: type "solid" uses colors[0]; type "gradient" runs colors at positions (0 to 1) along
 * direction, in degrees (0 left to right, 90 top to bottom). Colours are "#RRGGBB" or
 * "#AARRGGBB".
 */
public class CanvasColour {
    public String type = "solid";
    public List<String> colors;
    public List<Float> positions;
    public float direction;

    public boolean isEnable() {
        return !TextUtils.isEmpty(type) && colors != null && !colors.isEmpty() && !TextUtils.isEmpty(colors.get(0));
    }

    /**
     * Start and end point {x0, y0, x1, y1} of a linear gradient at the angle across a box of the
     * size, through its centre. Example: 100x50 at 0 degrees gives {0, 25, 100, 25}.
     */
    public static float[] getGradientCoordinates(int width, int height, float direction) {
        double radian = Math.toRadians(direction);
        float cos = (float) Math.cos(radian);
        float sin = (float) Math.sin(radian);
        float halfLength = (Math.abs(width * cos) + Math.abs(height * sin)) / 2.0f;
        float centerX = width / 2.0f;
        float centerY = height / 2.0f;
        return new float[]{centerX - cos * halfLength, centerY - sin * halfLength, centerX + cos * halfLength, centerY + sin * halfLength};
    }

    public CanvasColour clone() {
        return CanvasModel.copy(this, CanvasColour.class);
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
