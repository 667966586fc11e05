/*
 * Draws a dial image that slides left and right under a fixed indicator image, so the user picks a
 * step by dragging a finger across it. Touch handling turns the drag into a horizontal offset,
 * snaps it to 21-pixel steps and limits it to ±1890. It stores the result in rotateOffset, which
 * onDraw then uses to shift the dial. The listener is told when a gesture starts and ends, and
 * each time the step index changes.
 */
package com.elrebex.design.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.design.util.DensityUtil;

public class RotateDegreeView extends View {
    /**
     * 刻度盘
     */
    private Bitmap dialBitmap = null;
    /**
     * 指示器
     */
    private Bitmap indicatorBitmap = null;
    /**
     * 单指按下时的刻度偏移量
     */
    private int downDegree = 0;
    /**
     * 刻度偏移量，左右滑动时有效
     */
    private int rotateOffset = 0;

    /**
     * 触摸按下时的x坐标
     */
    private float downX = 0;

    /**
     * Step index before and after the latest move, kept so the listener is only told about real
     * changes.
     */
    private int previousIndex = 0;
    private int degreeIndex = 0;

    /**
     * 角度调整监听
     */
    private RotateListener listener = null;

    /**
     * 画笔
     */
    private Paint paint = null;

    public RotateDegreeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateDegreeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turns off density scaling so both bitmaps keep their stored pixel size.
        options.inScaled = false;
        dialBitmap = BitmapFactory.decodeResource(getResources(), 2131165989, options);
        indicatorBitmap = BitmapFactory.decodeResource(getResources(), 2131165990, options);

        paint = new Paint();
        paint.setAntiAlias(true); // 去锯齿
        paint.setDither(true); // 抖动
        paint.setFilterBitmap(true); // 图片过滤
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Matrix matrix;
        if (dialBitmap != null) {
            matrix = new Matrix();
            // Centers the dial in the canvas, nudged up and left by small dp amounts; the next
            // line then adds the drag offset horizontally.
            matrix.postTranslate((canvas.getWidth() - dialBitmap.getWidth()) / 2.0f - DensityUtil.dp2px(2), (canvas.getHeight() - dialBitmap.getHeight()) / 2.0f - DensityUtil.dp2px(6));
            matrix.postTranslate(rotateOffset, 0.0f);
            canvas.drawBitmap(dialBitmap, matrix, paint);
        }

        if (indicatorBitmap != null) {
            // The indicator never moves: it stays centered horizontally and sits 8dp above the
            // bottom edge.
            canvas.drawBitmap(indicatorBitmap, (canvas.getWidth() - indicatorBitmap.getWidth()) / 2.0f, canvas.getHeight() - indicatorBitmap.getHeight() - DensityUtil.dp2px(8), paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int inputIndex = event.getActionIndex();
        float x = event.getX(inputIndex);
        switch (action) {
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onRotateEnd();
                }
                break;
            case MotionEvent.ACTION_DOWN:
                downX = x;
                // Remembering the offset at press time makes each drag continue from where the
                // dial already is, instead of jumping back to zero.
                downDegree = rotateOffset;
                if (listener != null) {
                    listener.onRotateStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A drag shorter than one 21-pixel step from the press point is ignored and leaves
                // the offset as it was.
                if (Math.abs(x - downX) < 21) {
                    break;
                }

                float fixDegreeOffset = 0;
                fixDegreeOffset = downDegree + (x - downX);
                fixDegreeOffset = Math.round(fixDegreeOffset);

                // Worked example: with downDegree 0, a 52px drag gives 52/21 ≈ 2.48, which rounds
                // to 2 steps, so 42. A 53px drag gives about 2.52, which rounds to 3, so 63.
                rotateOffset = Math.round(fixDegreeOffset / 21) * 21;
                // 左右至多偏移90个刻度
                if (rotateOffset < -1890) {
                    rotateOffset = -1890;
                } else if (rotateOffset > 1890) {
                    rotateOffset = 1890;
                }

                previousIndex = degreeIndex;
                // Dragging right gives a negative index, so the index runs from -90 to 90; an
                // offset of 42 gives index -2.
                degreeIndex = -rotateOffset / 21;
                if (listener != null && degreeIndex != previousIndex) {
                    listener.onDegreeChanged(degreeIndex);
                }

                invalidate();
                break;
        }

        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }

    public void setListener(RotateListener listener) {
        this.listener = listener;
    }

    public interface RotateListener {
        void onDegreeChanged(int index);

        void onRotateStart();

        void onRotateEnd();
    }
}
