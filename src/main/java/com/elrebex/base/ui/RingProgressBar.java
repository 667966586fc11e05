/*
 * Draws a filled white rounded square inside a grey ring, with a white arc over the ring that
 * shows progress. onSizeChanged computes all the geometry from the smaller side of the view,
 * onDraw only reads those fields, and setProgress stores a 0..100 value that onDraw turns into an
 * arc angle.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;

/**
 * 实心正方形+空心环
 */
public class RingProgressBar extends View {
    private int centerRectWidth;    // 中心矩形宽度
    private final float centerRectRadius = ScreenUtil.dp2px(1);     // 中心矩形圆角半径
    private int centerRectX; // 中心矩形X坐标
    private int centerRectY; // 中心矩形Y坐标

    /**
     * Used for both x and y, so in a view that is not square the ring is anchored to the top-left
     * corner rather than centred.
     */
    private int circleCenter; // 圆心位置
    private int circleWidth = ScreenUtil.dp2px(4);     // 圆环的宽度
    private int radius; // 圆的半径
    private Paint bgCirclePaint;    // 背景圆画笔
    private Paint circlePaint;  // 进度圆画笔
    private Paint centerRectPaint;  // 中心矩形画笔
    private RectF progressRect; // 内弧的外接矩形

    private float progress; // 当前进度

    public RingProgressBar(Context context) {
        super(context);
        initView();
    }

    public RingProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RingProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public RingProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        centerRectPaint = new Paint();
        centerRectPaint.setAntiAlias(true);
        centerRectPaint.setColor(ConvertUtil.convertColorToInt("#ffffff"));

        bgCirclePaint = new Paint();
        bgCirclePaint.setAntiAlias(true);
        bgCirclePaint.setColor(ConvertUtil.convertColorToInt("#666666"));
        bgCirclePaint.setStyle(Paint.Style.STROKE);
        bgCirclePaint.setStrokeWidth(circleWidth);

        circlePaint = new Paint();
        circlePaint.setStrokeWidth(circleWidth);
        circlePaint.setColor(ConvertUtil.convertColorToInt("#ffffff"));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制正方形
        canvas.drawRoundRect(centerRectX, centerRectY,
                centerRectX + centerRectWidth,
                centerRectY + centerRectWidth,
                centerRectRadius,
                centerRectRadius,
                centerRectPaint);
        // 绘制圆
        canvas.drawCircle(circleCenter, circleCenter, radius, bgCirclePaint);

        // 绘制圆弧
        canvas.drawArc(progressRect, 0, 3.6f * progress, false, circlePaint);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w < h) {
            radius = w / 2;
        } else {
            radius = h / 2;
        }
        circleCenter = radius;
        // The arc rectangle is inset by half the stroke, so the stroke stays inside the view. With
        // a 100 px square and a 12 px stroke it is (6,6,94,94).
        progressRect = new RectF(circleWidth / 2, circleWidth / 2, radius * 2 - circleWidth / 2, radius * 2 - circleWidth / 2);

        // 中心矩形,占大圆的0.227
        centerRectWidth = (int) ((radius -= circleWidth / 2) * 2 * 0.227f);
        // The square is centred on the ring: 50 - 19/2 gives 41 for both x and y.
        centerRectX = circleCenter - centerRectWidth / 2;
        centerRectY = centerRectX;
    }

    public void setProgress(float progress) {
        // Values above 100 are capped at 100, and a redraw is requested on every call.
        this.progress = progress > 100 ? 100 : progress;
        invalidate();
    }
}
