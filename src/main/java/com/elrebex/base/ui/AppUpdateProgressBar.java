/*
 * Horizontal progress bar for app updates that draws one line of white monospace text centred over
 * the bar, with the text chosen by a state code. setState and setProgress both invalidate, so
 * onDraw repaints the bar and then resolves the text through getText. Depending on the state,
 * getText may overwrite the stored text.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

public class AppUpdateProgressBar extends ProgressBar {

    public static final float TEXT_SIZE_SP = 16;

    public static final float ICON_TEXT_SPACING_DP = 5;

    public static final int STATE_DEFAULT = 101;

    public static final int STATE_DOWNLOADING = 102;

    public static final int STATE_PAUSE = 103;

    public static final int STATE_DOWNLOAD_FINISH = 104;


    private Paint mPaint;

    private String text = "";

    /**
     * Starts at 0, which matches no state constant and so is drawn as STATE_DEFAULT.
     */
    private int mState;

    public AppUpdateProgressBar(Context context) {
        // Only this constructor passes the horizontal style explicitly; the attribute constructor
        // uses whatever style the attributes supply.
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        init();
    }

    public AppUpdateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setIndeterminate(false);
        // A maximum of 100 lets progress values read as percentages.
        setMax(100);
        mPaint = new Paint();
        // 设置抗锯齿
        mPaint.setDither(true);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(ScreenUtil.sp2px(TEXT_SIZE_SP));
        mPaint.setTypeface(Typeface.MONOSPACE);//等宽字体
        mPaint.setColor(Color.WHITE);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Unknown states, including the initial 0, fall through to the default text.
        switch (mState) {
            case STATE_DEFAULT:
                drawIconAndText(canvas, STATE_DEFAULT, true);
                break;
            case STATE_DOWNLOADING:
                drawIconAndText(canvas, STATE_DOWNLOADING, false);
                break;
            case STATE_PAUSE:
                drawIconAndText(canvas, STATE_PAUSE, false);
                break;
            case STATE_DOWNLOAD_FINISH:
                drawIconAndText(canvas, STATE_DOWNLOAD_FINISH, true);
                break;
            default:
                drawIconAndText(canvas, STATE_DEFAULT, false);
                break;
        }

    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        invalidate();
    }

    public synchronized void setState(int state) {
        this.mState = state;
        invalidate();
    }


    /**
     * Centres the text box on the view. With width 300 and bounds left 1, right 121, x is 150 - 61
     * = 89. Bounds are measured from the baseline, so with height 100 and bounds top -30, bottom
     * 6, the baseline lands at 50 - (-12) = 62.
     */
    private void drawIconAndText(Canvas canvas, int state, boolean centerX) {
        String str = getText(state);
        Rect rect = new Rect();
        mPaint.getTextBounds(str, 0, str.length(), rect);
        canvas.drawText(str,
                getWidth() / 2 - rect.centerX(), getHeight() / 2 - rect.centerY(), mPaint);
    }

    private float getOffsetX(float iconWidth, float dpValue, float textWidth, boolean centerX) {
        float totalWidth = iconWidth + textWidth + dpValue * 2;
        if (centerX) {
            return totalWidth / 2 - iconWidth - textWidth;
        }
        return totalWidth / 2 - iconWidth;
    }

    /**
     * Downloading always replaces text with the updating string; default fills text only when it
     * is empty, keeping any setText value. Pause and finish return whatever text already holds,
     * which is the last string set or drawn.
     */
    private String getText(int state) {
        switch (state) {
            case STATE_DOWNLOADING:
                text = getResources().getString(R.string.app_version_updating);
                break;
            case STATE_DEFAULT:
                if (TextUtils.isEmpty(text)) {
                    text = getResources().getString(R.string.new_version_update);
                }
                break;
            default:
        }
        return text;
    }

    /**
     * Does not invalidate, so the new text shows on the next redraw, and the downloading state
     * will replace it.
     */
    public void setText(String text) {
        this.text = text;
    }
}
