/*
 * Computes two-finger gesture geometry from a MotionEvent (the midpoint, angle and distance
 * between pointer indexes 0 and 1), ignoring any further pointers and returning NaN values when
 * fewer than two pointers are down, so callers must check with Float.isNaN before using a result.
 */
package com.elrebex.design.edit.view;

import android.graphics.PointF;
import android.view.MotionEvent;

public class MultiTouchUtils {
    public static PointF getMidpoint(MotionEvent event) {
        PointF point = new PointF();
        if (event.getPointerCount() >= 2) {
            float x = (event.getX(0) + event.getX(1)) / 2;
            float y = (event.getY(0) + event.getY(1)) / 2;
            point.set(x, y);
        } else {
            point.set(Float.NaN, Float.NaN);
        }
        return point;
    }

    /**
     * Angle in degrees of the line from pointer 1 to pointer 0, in the range (-180, 180]; pointer
     * 0 at (0,0) and pointer 1 at (10,10) give atan2(-10, -10), which is -135.
     */
    public static float getRotationAngle(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            double deltaX = event.getX(0) - event.getX(1);
            double deltaY = event.getY(0) - event.getY(1);
            double radians = Math.atan2(deltaY, deltaX);
            return (float) Math.toDegrees(radians);
        } else {
            return Float.NaN;
        }
    }

    /**
     * Straight-line distance between the two pointers; pointers at (0,0) and (3,4) give sqrt(9 +
     * 16) = 5.
     */
    public static float getSpacing(MotionEvent event) {
        if (event.getPointerCount() >= 2) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        } else {
            return Float.NaN;
        }
    }
}
