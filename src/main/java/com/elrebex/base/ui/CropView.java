/*
 * Shows a bitmap that can be panned and pinch-zoomed behind a fixed crop frame, and cuts out the
 * part of the image under that frame. Touches go through dispatchTouchEvent to a
 * TouchGestureDetector. Its callbacks change the shared state mBitmapScale, mBitmapTransX and
 * mBitmapTransY, which onDraw applies as translate-then-scale and toX/toY invert. setImage and
 * onSizeChanged call getSize, which fits the image into the view, centres it and places the frame
 * from the view size alone. createCropImageBitmap maps the frame back through toX/toY into bitmap
 * pixels, so it needs an image to be set first.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import cn.forward.androids.ScaleGestureDetectorApi27;
import cn.forward.androids.TouchGestureDetector;

import com.elrebex.base.R;
import com.elrebex.base.util.ScreenUtil;

/**
 * 剪切view
 */
public class CropView extends View
{
    /**
     * Image being cropped, null until setImage receives a non-null bitmap. onDraw, onScale and
     * keepCanvasInScreen return early while it is null, but getSize, checkIsClickBitmap and
     * createCropImageBitmap read its size directly.
     */
    private Bitmap mBitmap;

    /**
     * Shared by every drawing step in onDraw, which changes its style, colour and xfermode as it
     * goes, so each step sets what it needs instead of relying on earlier state.
     */
    private Paint mPaint = new Paint();

    private TouchGestureDetector mTouchGestureDetector;

    /**
     * Screen pixels per bitmap pixel; together with the two translations it maps a bitmap point b
     * to the view point trans + b * scale.
     */
    private float mBitmapScale;

    private float mBitmapTransX;

    private float mBitmapTransY;

    private PorterDuffXfermode mDuffXfermode;

    private Canvas bgCanvas;

    /**
     * Focus point of the current pinch in view coordinates, used as the anchor that stays fixed
     * while zooming.
     */
    private float mTouchCentreX;

    private float mTouchCentreY;

    /**
     * Drawn size of the image right after getSize fits it; only getSize writes these two fields.
     */
    private int mCenterWidth;

    private int mCenterHeight;
    // 裁剪区域四角
    // 左侧距控件边框
    private float frameLeft;
    // 右侧距控件边框
    private float frameRight;
    // 顶部距控件边框
    private float frameTop;
    // 底部距控件边框
    private float frameBottom;

    /**
     * Finger position at the previous drag event. Both are null right after onScrollBegin, so the
     * first onScroll of a drag only records a position and moves nothing.
     */
    private Float mLastX;
    private Float mLastY;

    public CropView(Context context)
    {
        super(context);
        init();
    }

    public CropView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Makes sure onDraw is called, since all of this view's painting happens there.
        this.setWillNotDraw(false);

        mBitmapScale = 1.0f;

        // DST_OUT erases destination pixels wherever the source is drawn; onDraw uses it to cut
        // the frame window out of the dark overlay.
        mDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mTouchGestureDetector = new TouchGestureDetector(getContext(), new TouchGestureDetector.OnTouchGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetectorApi27 detector)
            {
                if (mBitmap == null)
                {
                    return true;
                }
                mTouchCentreX = detector.getFocusX();
                mTouchCentreY = detector.getFocusY();

                // Zooming out stops at 0.2 and there is no upper limit. Example: scale 0.3 with
                // factor 0.5 gives 0.15, which is raised to 0.2.
                float newScale = mBitmapScale * detector.getScaleFactor();
                if (newScale < 0.2f) {
                    newScale = 0.2f;
                }
                // Subtracting the on-screen shift of the focus point keeps the image pixel under
                // the fingers in place while the scale changes.
                float dx = getScaleTransX(mBitmapScale, newScale, mTouchCentreX);
                float dy = getScaleTransY(mBitmapScale, newScale, mTouchCentreY);
                mBitmapTransX -= dx;
                mBitmapTransY -= dy;
                mBitmapScale = newScale;
                CropView.this.invalidate();

                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetectorApi27 detector)
            {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetectorApi27 detector)
            {
                // After a pinch, pulls the image back so that part of it stays in view.
                keepCanvasInScreen();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                if (mLastX != null && mLastY != null)
                {
                    // Moves the image by the finger's travel since the previous event, in view
                    // pixels, independent of the current scale.
                    float dx = e2.getX() - mLastX;
                    float dy = e2.getY() - mLastY;
                    mBitmapTransX = mBitmapTransX + dx;
                    mBitmapTransY = mBitmapTransY + dy;
                }

                mLastX = e2.getX();
                mLastY = e2.getY();
                CropView.this.invalidate();
                return true;
            }

            @Override
            public void onScrollBegin(MotionEvent e)
            {
                mLastX = null;
                mLastY = null;
                CropView.this.invalidate();
            }

            @Override
            public void onScrollEnd(MotionEvent e)
            {
                keepCanvasInScreen();
                CropView.this.invalidate();
            }
        });
        mTouchGestureDetector.setScaleSpanSlop(1);
        mTouchGestureDetector.setScaleMinSpan(1);
        mTouchGestureDetector.setIsLongpressEnabled(false);
        mTouchGestureDetector.setIsScrollAfterScaled(false);
    }

    /**
     * A null bitmap is ignored and the previous image stays. getSize then resets scale, position
     * and frame. If the view has no size yet, onSizeChanged repeats that once it does.
     */
    public void setImage(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return;
        }
        mBitmap = bitmap;
        invalidate();
        getSize();
    }

    /**
     * Decodes the file at full size. An empty path is ignored, and if decoding returns null,
     * setImage keeps the current image.
     */
    public void setImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        setImage(bitmap);
    }


    /**
     * Inverse of onDraw's mapping, from view to bitmap coordinates. Example: transX 100, scale 0.5
     * and view x 300 give bitmap x 400.
     */
    public final float toX(float screenX)
    {
        return (screenX - mBitmapTransX) / mBitmapScale;
    }

    public final float toY(float screenY)
    {
        return (screenY - mBitmapTransY) / mBitmapScale;
    }

    /**
     * Returns how far the point under touchX moves on screen when the scale goes from pre to post,
     * truncated to whole pixels. Example: width 1000, pre 0.5, post 1, image x 200 gives ratio = 0.2,
     * so 200 - 100 = 100. Requires mBitmap.
     */
    private float getScaleTransX(float pre, float post, float touchX)
    {
        float bitmapX = toX(touchX);
        // 这里只是固定了screenX，转换成图像中的坐标，也需要按照相同的方式将其转换回屏幕上。
        // 按照bitmapX计算screenX
        int preScreenX = (int) (mBitmap.getWidth() * pre);
        int postScreenX = (int) (mBitmap.getWidth() * post);
        float ratio = (bitmapX / mBitmap.getWidth()); // 所占百分比一样
        return (int) (postScreenX * ratio) - (int) (preScreenX * ratio);
    }

    private float getScaleTransY(float pre, float post, float touchY)
    {
        float bitmapY = toY(touchY);
        int preScreenY = (int) (mBitmap.getHeight() * pre);
        int postScreenY = (int) (mBitmap.getHeight() * post);
        float ratio = (bitmapY / mBitmap.getHeight());
        return (int) (postScreenY * ratio) - (int) (preScreenY * ratio);
    }

    /**
     * Keeps at least one fifth of the scaled image inside the bounds. Example: scaled width 1000
     * keeps transX at or above -800, so 200 px stay visible on the left. X is bounded by the
     * device screen width and Y by this view's height. Does nothing without mBitmap.
     */
    private void keepCanvasInScreen()
    {
        if (mBitmap == null)
        {
            return;
        }
        int screenWidth = (int) (mBitmap.getWidth() * mBitmapScale);
        int screenHeight = (int) (mBitmap.getHeight() * mBitmapScale);
        Log.d("keepCanvasInScreen", "screenWidth:" + screenWidth + "  mBitmapTransX:" + mBitmapTransX + "   screenHeight:" + screenHeight + "  mBitmapTransY:" + mBitmapTransY);
        if (mBitmapTransX < -screenWidth * 4 / 5f)
        {
            mBitmapTransX = screenWidth * -0.8f;
        }
        else if (mBitmapTransX > ScreenUtil.getScreenWidthPx(getContext()) - screenWidth / 5f)
        {
            mBitmapTransX = screenWidth * -0.2f + ScreenUtil.getScreenWidthPx(getContext());
        }

        if (mBitmapTransY < -screenHeight * 4 / 5f)
        {
            mBitmapTransY = screenHeight * -0.8f;
        }
        else if (mBitmapTransY > getHeight() - screenHeight / 5f)
        {
            mBitmapTransY = screenHeight * -0.2f + getHeight();
        }

        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every event goes to the gesture detector first; only events it does not consume reach
        // the normal View dispatch.
        boolean handle = mTouchGestureDetector.onTouchEvent(ev);
        if (handle)
        {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mBitmap == null || mBitmap.isRecycled()) {
            Log.e("加载要剪切的图失败", "mBitmap is null:" + (mBitmap == null) + "or  mBitmap.isRecycled" );
            return;
        }
        canvas.save();
        // Translating before scaling keeps the translations in view pixels, which is what toX/toY
        // undo.
        canvas.translate(mBitmapTransX, mBitmapTransY);
        canvas.scale(mBitmapScale, mBitmapScale);
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        canvas.restore();

        // The overlay is built in its own bitmap of the view's size, so DST_OUT erases only the
        // overlay and not the image already on the view's canvas. It is recreated on every draw.
        Bitmap bgBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bgCanvas = new Canvas(bgBitmap);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.cropViewBg));
        bgCanvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setXfermode(mDuffXfermode);

        mPaint.setColor(getResources().getColor(R.color.cropViewBg));
        // With DST_OUT set, this rectangle clears the overlay inside the frame, leaving a clear
        // window through which the image shows.
        bgCanvas.drawRect(frameLeft, frameTop, frameRight, frameBottom, mPaint);

        // The xfermode is cleared before the overlay is copied and the frame is outlined;
        // otherwise those draws would erase as well.
        mPaint.setXfermode(null);
        canvas.drawBitmap(bgBitmap, 0, 0, null);

        //绘制裁剪框
        canvas.save();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        // The frame outline is drawn with a 1dp white stroke, and filled 2dp dots are then placed
        // on its four corners.
        mPaint.setStrokeWidth(ScreenUtil.dp2px(1));
        canvas.drawRect(frameLeft, frameTop, frameRight, frameBottom, mPaint);
        //四角加粗
        mPaint.setStyle(Paint.Style.FILL);
        int radius = ScreenUtil.dp2px(2);
        canvas.drawCircle(frameLeft, frameTop, radius, mPaint);
        canvas.drawCircle(frameLeft, frameBottom, radius, mPaint);
        canvas.drawCircle(frameRight, frameTop, radius, mPaint);
        canvas.drawCircle(frameRight, frameBottom, radius, mPaint);
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout is recalculated only when an image exists, because getSize reads its size.
        if (mBitmap == null)
        {
            return;
        }
        getSize();
    }

    /**
     * 是否点到了图形
     *
     * @param event
     * @return
     */
    private boolean checkIsClickBitmap(MotionEvent event)
    {
        // Converts the touch into bitmap pixels. The point counts as on the image when x is in [0,
        // width] and y is in [0, height], both ends included. Requires mBitmap.
        int x = (int) toX(event.getX());
        int y = (int) toY(event.getY());
        if (x < 0)
        {
            return false;
        }
        if (y < 0)
        {
            return false;
        }
        if (x > mBitmap.getWidth())
        {
            return false;
        }
        if (y > mBitmap.getHeight())
        {
            return false;
        }

        return true;
    }

    private void drawCircle(Canvas canvas, float x, float y, float radius, Paint paint)
    {
        canvas.drawCircle(x, y, radius, paint);
    }

    private void getSize()
    {
        // Fits the whole image into the view less 30dp. The larger of the two ratios is used so
        // neither side overflows, and any earlier pan or zoom is discarded. Example: with a
        // 1000×1000 area, a 2000×1000 image gives ratios 2 and 1, so scale 0.5 and a 1000×500
        // image centred in the view.
        int imgWidth = mBitmap.getWidth();
        int imgHeight = mBitmap.getHeight();
        int measuredWidth = getWidth() - ScreenUtil.dp2px(30);
        int measuredHeight = getHeight() - ScreenUtil.dp2px(30);

        float widthRatio = imgWidth * 1.0f / measuredWidth;
        float heightRatio = imgHeight * 1.0f / measuredHeight;

        if (widthRatio > heightRatio)
        {
            mBitmapScale = 1f / widthRatio;
        }
        else
        {
            mBitmapScale = 1f / heightRatio;
        }

        mCenterWidth = (int) (imgWidth * mBitmapScale);
        mCenterHeight = (int) (imgHeight * mBitmapScale);

        mBitmapTransX = (getWidth() - mCenterWidth) / 2f;
        mBitmapTransY = (getHeight() - mCenterHeight) / 2f;

        // 初始化裁剪区域
        frameLeft = getWidth() * 0.22666667f;
        // The frame depends only on the view size. Left and right are inset by the same fraction
        // of the width, top is a fraction of the height, and bottom sits 5dp above the bottom
        // edge.
        frameRight = getWidth() - frameLeft;
        frameTop = getHeight() * 0.14285715f;
        frameBottom = getHeight() - ScreenUtil.dp2px(5);
        invalidate();
    }

    /**
     * 裁剪生成新的图
     *
     * @return
     */
    public Bitmap createCropImageBitmap()
    {
        // Frame corners are mapped into bitmap pixels and clamped to the bitmap, so the result
        // covers only the part of the frame that overlaps the image. If they do not overlap, the
        // width or height is zero or less and Bitmap.createBitmap throws IllegalArgumentException.
        // Requires mBitmap.
        int left = (int) Math.max(0, toX(frameLeft));
        int top = (int) Math.max(0, toY(frameTop));
        int right = (int) Math.min(mBitmap.getWidth(), toX(frameRight));
        int bottom = (int) Math.min(mBitmap.getHeight(), toY(frameBottom));
        return Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
    }

    public void drawRect(Canvas canvas, float left, float top, float right, float bottom, Paint paint){
        // Orders the coordinates so left is at most right and top at most bottom before drawing,
        // so the corners may be passed in any order.
        if(left<right){
            if(top<bottom){
                canvas.drawRect(left, top, right, bottom, paint);
            }else{
                canvas.drawRect(left, bottom, right, top, paint);
            }
        }else{
            if(top<bottom){
                canvas.drawRect(right, top, left, bottom, paint);
            }else{
                canvas.drawRect(right, bottom, left, top, paint);
            }
        }

    }

    public Bitmap getBitmap() {
        // Returns the same bitmap instance the view draws, not the cropped result.
        return mBitmap;
    }
}
