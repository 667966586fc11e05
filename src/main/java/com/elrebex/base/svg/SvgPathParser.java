package com.elrebex.base.svg;

import android.graphics.Path;
import android.graphics.RectF;

import androidx.core.graphics.PathParser;

import com.elrebex.base.exception.SVGParseException;

/**
 * Reads a crop shape written as "minX minY width height" on the first line (the SVG viewBox) and
 * SVG path data after it, e.g. "0 0 300 200\nM0,0L0,200L300,200L300,0z".
 */
public class SvgPathParser {
    /**
     * @param bounds receives the viewBox, or the path's own bounds when there is no viewBox line
     * @return the path, in viewBox coordinates
     */
    public static Path parsePathAndBounds(String pathString, RectF bounds) {
        String pathData = pathString.trim();
        int lineEnd = pathData.indexOf('\n');
        String firstLine = lineEnd < 0 ? "" : pathData.substring(0, lineEnd).trim();
        boolean hasViewBox = !firstLine.isEmpty() && firstLine.matches("[-+0-9.eE,\\s]+");
        if (hasViewBox) {
            String[] values = firstLine.split("[\\s,]+");
            if (values.length != 4) {
                throw new SVGParseException("viewBox needs 4 numbers: " + firstLine);
            }
            float left = Float.parseFloat(values[0]);
            float top = Float.parseFloat(values[1]);
            bounds.set(left, top, left + Float.parseFloat(values[2]), top + Float.parseFloat(values[3]));
            pathData = pathData.substring(lineEnd + 1);
        }
        Path path;
        try {
            path = PathParser.createPathFromPathData(pathData.replace('\n', ' '));
        } catch (RuntimeException e) {
            throw new SVGParseException("bad path data: " + pathData, e);
        }
        if (!hasViewBox) {
            path.computeBounds(bounds, true);
        }
        return path;
    }
}
