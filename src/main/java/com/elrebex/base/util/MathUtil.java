/*
 * Splits an Android graphics Matrix made of translation, scale and rotation into translation,
 * per-axis scale and a rotation angle in degrees.
 */
package com.elrebex.base.util;

import android.graphics.Matrix;

public class MathUtil {
    /**
     * 分解Matrix矩阵
     * @param matrix
     * @return 分解后的数组[0]x方向上的平移量，[1]y方向上的平移量, [2]x方向上的缩放量，[3]y方向上的缩放量，[4]x方向上的旋转值
     */
    public static float[] getTransformFromMatrix(Matrix matrix)
    {
        float[] m = new float[9];
        matrix.getValues(m);

        float[] ret = new float[5];
        float translateX = m[Matrix.MTRANS_X];
        float translateY = m[Matrix.MTRANS_Y];
        // A scale is the length of a column: for scale s and angle θ, MSCALE_X = s·cosθ and
        // MSKEW_X = −s·sinθ.
        float scaleX = (float) Math.sqrt(m[Matrix.MSCALE_X] * m[Matrix.MSCALE_X] + m[Matrix.MSKEW_X] * m[Matrix.MSKEW_X]);
        float scaleY = (float) Math.sqrt(m[Matrix.MSKEW_Y] * m[Matrix.MSKEW_Y] + m[Matrix.MSCALE_Y] * m[Matrix.MSCALE_Y]);
        ret[0] = translateX;
        ret[1] = translateY;
        ret[2] = scaleX;
        ret[3] = scaleY;
        float cos = m[Matrix.MSCALE_X] / scaleX;
        float sin = -m[Matrix.MSKEW_X] / scaleX;
        // asin covers only −90..90°, so a negative cos gives 180 − asin: sin 0.707 with cos −0.707
        // gives 135.
        float rotateZ = (float) (Math.asin(sin) * 180 / Math.PI);
        if (sin >= 0) {
            if (cos >= 0) {
                ret[4] = rotateZ;
            } else {
                ret[4] = (180 - rotateZ);
            }
        } else if (cos <= 0) {
            ret[4] = (180 - rotateZ);
        } else {
            ret[4] = rotateZ;
        }

        // Maps into [0, 360), so −30 becomes 330.
        ret[4] = (ret[4] + 360) % 360;
        return ret;
    }
}
