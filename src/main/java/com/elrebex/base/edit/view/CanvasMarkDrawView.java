/*
 * Turns one touch gesture into a mark. Touch events build mPath and keep the start and end points,
 * and mDrawing is set while a stroke is in progress. onDraw previews the stroke only during that
 * time, through drawStroke, which the final render also uses. On ACTION_UP, finishStroke draws the
 * stroke again into a view-sized bitmap, crops it with padding, resets the path and passes the
 * crop to the Listener. For a mosaic or blur preview, setBlendBitmap must be called first; without
 * it the stroke is drawn in the mark colour.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.util.ConvertUtil;

/**
 * The layer a finger draws marks on. Types: 0 straight line, 1 free line, 2 rectangle, 3 ellipse,
 * 4 arrow, 5 mosaic and 6 blur (the stroke shows the blend bitmap), 7 erase and 8 restore (the
 * stroke is applied to a photo's mask). When the finger lifts, the stroke is handed on as a bitmap
 * cut to its bounds, with its top-left in view pixels.
 */
public class CanvasMarkDrawView extends View {

    public interface Listener {
        void onMarkDrawEnd(int markType, Bitmap markBitmap, float left, float top);
    }

    /**
     * Compared with 0 to 8 in onDraw and drawStroke; types 1, 5, 6, 7, 8 and any unknown value
     * draw the free path.
     */
    private int mMarkType = 0;
    private String mMarkColor = "#ff0000";
    /**
     * Stroke width in view pixels; it also sets the arrow barb length and the crop padding in
     * finishStroke.
     */
    private float mMarkWidth = 8;
    private Bitmap mBlendBitmap = null;
    private Listener mListener = null;
    private final Path mPath = new Path();
    /**
     * Only these two points shape lines, arrows, rectangles and ellipses; the path is used for
     * every other type.
     */
    private float mStartX, mStartY, mEndX, mEndY;
    /**
     * Set from ACTION_DOWN until up or cancel; moves that come without a down are ignored.
     */
    private boolean mDrawing = false;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBlendPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public CanvasMarkDrawView(Context context) {
        this(context, null);
    }

    public CanvasMarkDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // SRC_IN keeps the blend bitmap only where the stroke has already put pixels in the layer,
        // so only the stroke's alpha counts.
        mBlendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public int getMarkType() {
        return mMarkType;
    }

    public void setMarkType(int markType) {
        mMarkType = markType;
        invalidate();
    }

    public int getMarkColor() {
        return ConvertUtil.convertColorToInt(mMarkColor);
    }

    /**
     * No invalidate here; the new colour shows on the next draw, which the next touch event
     * triggers.
     */
    public void setMarkColor(String markColor) {
        mMarkColor = markColor;
    }

    public void setMarkWidth(float markWidth) {
        mMarkWidth = markWidth;
    }

    /**
     * What a mosaic or blur stroke shows while it is drawn, at the view's size.
     */
    public void setBlendBitmap(Bitmap bitmap) {
        mBlendBitmap = bitmap;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every new gesture starts from an empty path, so nothing left from a cancelled
                // stroke carries over.
                mPath.reset();
                mPath.moveTo(x, y);
                mStartX = mEndX = x;
                mStartY = mEndY = y;
                mDrawing = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawing) {
                    mPath.lineTo(x, y);
                    mEndX = x;
                    mEndY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDrawing) {
                    // The last point is added before finishStroke so the crop bounds include it.
                    mPath.lineTo(x, y);
                    mEndX = x;
                    mEndY = y;
                    // Cleared so the invalidate below draws no preview; from then on the stroke
                    // exists only in the bitmap given to the listener.
                    mDrawing = false;
                    finishStroke();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped without calling the listener.
                mDrawing = false;
                mPath.reset();
                break;
            default:
                break;
        }
        invalidate();
        // Consuming ACTION_DOWN is what makes the view receive the following MOVE and UP events.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mDrawing) {
            return;
        }
        if ((5 == mMarkType || 6 == mMarkType) && mBlendBitmap != null) {
            // An offscreen layer makes SRC_IN see only the stroke, not the pixels beneath the
            // view.
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            drawStroke(canvas, "#FFFFFF");
            canvas.drawBitmap(mBlendBitmap, null, new Rect(0, 0, getWidth(), getHeight()), mBlendPaint);
            canvas.restoreToCount(saveCount);
        } else {
            // Erase and restore preview in half-transparent white; mosaic or blur without a blend
            // bitmap also ends up here, in the mark colour.
            drawStroke(canvas, 7 == mMarkType || 8 == mMarkType ? "#80FFFFFF" : mMarkColor);
        }
    }

    private void drawStroke(Canvas canvas, String color) {
        mPaint.setColor(ConvertUtil.convertColorToInt(color));
        mPaint.setStrokeWidth(mMarkWidth);
        // Sorted corners, so dragging up or left still gives a valid box: start (100,50) and end
        // (40,80) give (40,50,100,80).
        RectF rect = new RectF(Math.min(mStartX, mEndX), Math.min(mStartY, mEndY), Math.max(mStartX, mEndX), Math.max(mStartY, mEndY));
        if (0 == mMarkType) {
            canvas.drawLine(mStartX, mStartY, mEndX, mEndY, mPaint);
        } else if (2 == mMarkType) {
            canvas.drawRect(rect, mPaint);
        } else if (3 == mMarkType) {
            canvas.drawOval(rect, mPaint);
        } else if (4 == mMarkType) {
            canvas.drawLine(mStartX, mStartY, mEndX, mEndY, mPaint);
            // Two barbs at the end, 30 degrees off the line, three stroke widths long.
            double angle = Math.atan2(mEndY - mStartY, mEndX - mStartX);
            // The barb is never shorter than 20 px: width 8 gives 24, width 4 gives 20.
            float length = Math.max(mMarkWidth * 3, 20);
            for (double side : new double[]{Math.PI / 6, -Math.PI / 6}) {
                // Stepping back from the tip by angle ±30°: for a rightward line of length 24, the
                // barbs end near (endX−20.8, endY∓12).
                canvas.drawLine(mEndX, mEndY, (float) (mEndX - length * Math.cos(angle + side)), (float) (mEndY - length * Math.sin(angle + side)), mPaint);
            }
        } else {
            canvas.drawPath(mPath, mPaint);
        }
    }

    private void finishStroke() {
        // A zero-sized view cannot back a bitmap, so nothing is delivered; the path stays as it is
        // until the next ACTION_DOWN resets it.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        Bitmap full = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(full);
        // Mosaic, blur, erase and restore are rendered in opaque white, so their bitmap serves as
        // a mask.
        drawStroke(canvas, 5 == mMarkType || 6 == mMarkType || 7 == mMarkType || 8 == mMarkType ? "#FFFFFF" : mMarkColor);
        RectF bound = new RectF();
        // The path holds the start and the end point, so its bounds hold every shape's box.
        mPath.computeBounds(bound, true);
        // The padding covers the arrow barbs, half the stroke width and 2 px more: width 8 gives
        // 24 + 4 + 2 = 30.
        float inset = Math.max(mMarkWidth * 3, 20) + mMarkWidth / 2 + 2;
        bound.inset(-inset, -inset);
        // Right and bottom are rounded up so partly covered pixels are kept.
        Rect area = new Rect((int) bound.left, (int) bound.top, (int) Math.ceil(bound.right), (int) Math.ceil(bound.bottom));
        mPath.reset();
        // The crop is clipped to the view; if it lies fully outside, the listener is not called.
        if (!area.intersect(0, 0, getWidth(), getHeight()) || area.isEmpty()) {
            return;
        }
        Bitmap markBitmap = Bitmap.createBitmap(full, area.left, area.top, area.width(), area.height());
        if (mListener != null) {
            mListener.onMarkDrawEnd(mMarkType, markBitmap, area.left, area.top);
        }
    }
}
