/*
 * Draws a circular progress indicator: a grey track circle, a white arc from the 3 o'clock
 * position sweeping clockwise, and a small white rounded square in the middle. onSizeChanged
 * derives every geometry field from the smaller side and onDraw only reads them, so drawing needs
 * a size change first.
 */
package com.elrebex.design.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.util.DisplayUtils;

public class RingProgressBar extends View
{
    private final float cornerRadius = DisplayUtils.dpToPx(1.0f);
    private Paint fillPaint;
    private Paint progressPaint;
    private Paint trackPaint;

    private float progress;

    private int strokeWidth;

    private int radius;
    private int center;
    private int squareSize;
    private int left;
    private int top;

    private RectF arcRect;

    public RingProgressBar(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        strokeWidth = DisplayUtils.dpToPx(4.0f);

        initPaints();
    }

    private void initPaints()
    {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(ColorUtils.parseHexColor("#ffffff"));

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(ColorUtils.parseHexColor("#666666"));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(ColorUtils.parseHexColor("#ffffff"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        canvas.drawRoundRect(left, top, left + squareSize, top + squareSize, cornerRadius, cornerRadius, fillPaint);

        canvas.drawCircle(center, center, radius, trackPaint);

        // Sweep is progress x 3.6 degrees: 100 gives a full circle, 25 gives 90 degrees.
        canvas.drawArc(arcRect, 0, (progress * 3.6f), false, progressPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The radius is half the smaller side, and the centre equals it, so in a non-square view
        // the ring sits at the top-left.
        if (w < h)
        {
            radius = w / 2;
        }
        else
        {
            radius = h / 2;
        }
        center = radius;

        // The arc rect is inset by half a stroke so the stroke stays inside the 2r square; the
        // track circle gets the same inset through the reduced radius. Example: a 100x80 view with
        // an 8 px stroke gives radius 40, arc rect (4, 4, 76, 76), radius 36, and a 16 px square
        // at (32, 32).
        arcRect = new RectF(strokeWidth / 2, strokeWidth / 2, radius * 2 - strokeWidth / 2, radius * 2 - strokeWidth / 2);

        radius -= strokeWidth / 2;

        squareSize = (int) (radius * 2 * 0.227f);

        left = top = center - squareSize / 2;
    }

    public void setProgress(float progress)
    {
        // Values above 100 are capped; lower values are used unchanged.
        this.progress = progress > 100 ? 100 : progress;

        invalidate();
    }
}
