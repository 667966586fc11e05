/*
 * Plain holder pairing an android Path with a RectF.
 */
package com.elrebex.design.model;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * 矢量图形：路径及其边界
 */
public class SVGModel {
    public Path path;
    public RectF rect;
}
