/*
 * Draws SVG markup as a cached Picture. setSvgData takes the size from the source, and
 * setReplacements supplies key/value substitutions for it. Each of them re-renders the Picture and
 * then asks the parent ContentDecorView to update its measured size. onDraw stretches the Picture
 * over the current content area.
 */
package com.elrebex.design.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.elrebex.design.svg.SvgUtil;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

public class SvgView extends ContentDecorView {
    private int svgWidth = 0;
    private int svgHeight = 0;
    private String svgData;
    private Picture picture;
    private String[] keys;
    private String[] values;

    public SvgView(Context context) {
        this(context, null);
    }

    public SvgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SvgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A software layer makes drawPicture render through a software canvas instead of the
        // hardware pipeline.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Keys and values are substituted only when the source is non-empty, both sizes are positive
     * and the two arrays match in length; otherwise the raw svgData is rendered. On an empty
     * source or a parse failure the method returns early, and picture keeps whatever it held
     * before.
     */
    private void renderPicture() {
        String data = svgData;
        // Substitute the replacement values into the SVG source before rendering
        if (!TextUtils.isEmpty(data) && svgWidth > 0 && svgHeight > 0 && keys != null && values != null && keys.length == values.length) {
            data = SvgUtil.replaceValues(svgData, keys, values);
        }
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            SVG svg = SVG.getFromString(data);
            // The stored width and height are handed to the parsed SVG before the Picture is taken
            // from it, so a source whose size could not be read passes 0 here.
            svg.r(svgWidth);
            svg.q(svgHeight);
            picture = svg.l();
        } catch (SVGParseException e) {
            e.printStackTrace();
        }
    }

    public String getSvgData() {
        return svgData;
    }

    public int getSvgHeight() {
        return svgHeight;
    }

    public int getSvgWidth() {
        return svgWidth;
    }

    /**
     * Renders at once with the new arrays; passing null or arrays of unequal length falls back to
     * drawing the unsubstituted source.
     */
    public void setReplacements(String[] keys, String[] values) {
        this.keys = keys;
        this.values = values;
        renderPicture();
        updateMeasuredSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (picture == null || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }

        // The Picture is scaled to the destination rectangle, so a 100x50 picture in 200x100
        // content is drawn at twice its size.
        canvas.drawPicture(picture, new RectF(0, 0, contentWidth, contentHeight));
    }

    /**
     * Empty input is ignored and the previous SVG stays. If no size can be read from the new
     * source, the old svgWidth and svgHeight are kept and used for rendering.
     */
    public void setSvgData(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        svgData = data;
        int[] dimension = SvgUtil.getSvgSize(svgData);
        if (dimension != null) {
            svgWidth = dimension[0];
            svgHeight = dimension[1];
        }
        renderPicture();
        updateMeasuredSize();
    }
}
