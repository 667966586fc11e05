/*
 * Shows a bitmap that the user pans and pinch-zooms behind a fixed crop frame, and cuts out the
 * part of the bitmap under that frame. getSize fits and centres the image and places the frame
 * each time an image is set or the view is resized. Gesture callbacks change mBitmapTransX,
 * mBitmapTransY and mBitmapScale, which onDraw and toX/toY all use, so view pixel = bitmap pixel ×
 * scale + translation. keepCanvasInScreen runs when a gesture ends to pull the image back into
 * reach. createCropImageBitmap reverses the same mapping on the frame edges.
 */
package com.elrebex.design.ui;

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

import cn.forward.androids.ScaleGestureDetectorApi27;
import cn.forward.androids.TouchGestureDetector;

import com.elrebex.design.R;
import com.elrebex.design.util.ScreenUtil;

public class CropView extends View {

    private TouchGestureDetector mTouchGestureDetector;
    private Bitmap mBitmap;

    private float mBitmapTransX;
    private float mBitmapTransY;
    /**
     * Current zoom: one bitmap pixel covers mBitmapScale view pixels. getSize replaces it with the
     * fit-to-view value.
     */
    private float mBitmapScale = 1f;
    private float initScale = 1f;
    //缩放后图片宽高
    private int mCenterWidth;
    private int mCenterHeight;

    /**
     * Focus point of the current pinch in view coordinates, written on each scale step.
     */
    private float mTouchCentreX;
    private float mTouchCentreY;

    //移动使用
    private Float mLastX;
    /**
     * Boxed so that null can mark "no previous point yet" at the start of each drag.
     */
    private Float mLastY;
    private Paint mPaint = new Paint();
    private Canvas bgCanvas; //专门用于背景Canvas
    /**
     * The frame edges are in view pixels and are set in getSize; they do not move during gestures.
     */
    private float frameLeft;  //裁切框左边
    private float frameRight;  //裁切框右边
    private float frameTop;  //裁切框上边
    private float frameBottom; //裁切框下边

    /**
     * DST_OUT clears the destination wherever the source is drawn, which is used to punch a hole
     * in the dimmed overlay.
     */
    private PorterDuffXfermode mDuffXfermode;


    public CropView(Context context) {
        super(context);
        init();
    }

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        //确保onDraw被调用
        setWillNotDraw(false);

        //用于在背景上挖出裁切框区域
        mDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);


        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mTouchGestureDetector = new TouchGestureDetector(getContext(), new TouchGestureDetector.OnTouchGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetectorApi27 detector) {
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetectorApi27 detector) {
                //放大缩小也需要及时重新调整位置
                keepCanvasInScreen();
            }

            @Override
            public boolean onScale(ScaleGestureDetectorApi27 detector) {
                mTouchCentreX = detector.getFocusX();
                mTouchCentreY = detector.getFocusY();
                //>1 放大
                //<1 缩小
                float scaleFactor = detector.getScaleFactor();
                // The new scale is the current scale times this step's factor, with a floor of 0.2
                // and no upper limit.
                float newScale = mBitmapScale * scaleFactor;
                if (newScale < 0.2f) { //限制缩最小
                    newScale = 0.2f;
                }
                // The translation is adjusted before the scale is stored, because getScaleTransX/Y
                // map the focus point with the old scale. This keeps the bitmap point under the
                // fingers fixed on screen.
                mBitmapTransX = mBitmapTransX - getScaleTransX(mBitmapScale, newScale, mTouchCentreX);
                mBitmapTransY = mBitmapTransY - getScaleTransY(mBitmapScale, newScale, mTouchCentreY);
                mBitmapScale = newScale;
                invalidate();
                return true;
            }

            @Override
            public void onScrollBegin(MotionEvent e) {
                mLastX = null;
                mLastY = null;
                invalidate();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The first scroll event after onScrollBegin only records the position. Later
                // events move the image by the finger's change since the previous event, not by
                // the detector's distance arguments.
                if (mLastX != null && mLastY != null) {
                    float moveX = e2.getX() - mLastX;
                    float moveY = e2.getY() - mLastY;
                    mBitmapTransX = mBitmapTransX + moveX;
                    mBitmapTransY = mBitmapTransY + moveY;
                }
                mLastX = e2.getX();
                mLastY = e2.getY();
                invalidate();
                return true;
            }

            @Override
            public void onScrollEnd(MotionEvent e) {
                keepCanvasInScreen();
                invalidate();
            }
        });
        mTouchGestureDetector.setScaleSpanSlop(1);
        mTouchGestureDetector.setScaleMinSpan(1);
        mTouchGestureDetector.setIsLongpressEnabled(false);
        mTouchGestureDetector.setIsScrollAfterScaled(false);
    }


    /**
     * 设置加载的照片
     */
    public void setImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        setImage(bitmap);
    }

    /**
     * A null bitmap is ignored and the current image kept. A non-null one resets zoom, position
     * and frame through getSize.
     */
    public void setImage(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        this.mBitmap = bitmap;
        invalidate();
        getSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before an image is set there is nothing to fit. Afterwards, each size change recomputes
        // the fit and frame from scratch, discarding any pan or zoom.
        if (mBitmap == null) {
            return;
        }
        getSize();
    }

    private void getSize() {

        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        // The image is fitted into the view minus a 30dp margin, and the larger ratio of image
        // size to available space sets the scale, so the whole image fits. Example: with 30dp =
        // 90px, a 2000×1000 bitmap in a 1080×1920 view gives ratios 2000/990 ≈ 2.02 and 1000/1830
        // ≈ 0.55. So scale ≈ 0.495, the drawn size is 990×495, and transX = (1080 - 990) / 2 = 45.
        int w = (int) (getWidth() - ScreenUtil.dp2px(30f));
        int h = (int) (getHeight() - ScreenUtil.dp2px(30f));
        float mapWidth = width * 1.0f / w;
        float mapHeight = height * 1.0f / h;
        // /后中大的，scale会变小；/后小，scale会变大
        if (mapWidth > mapHeight) {
            mBitmapScale = 1 / mapWidth;
        } else {
            mBitmapScale = 1 / mapHeight;
        }
        mCenterWidth = (int) (width * mBitmapScale);
        mCenterHeight = (int) (height * mBitmapScale);
        initScale = mBitmapScale;
        //居中处理
        mBitmapTransX = (getWidth() - mCenterWidth) / 2f;
        mBitmapTransY = (getHeight() - mCenterHeight) / 2f;

        // The frame spans a fixed fraction of the view inset from each side, and its bottom sits
        // 5dp above the view bottom. Example: a 1080px-wide view gives frameLeft ≈ 244.8 and
        // frameRight ≈ 835.2.
        frameLeft = getWidth() * 0.22666667f;
        frameRight = getWidth() - frameLeft;
        frameTop = getHeight() * 0.14285715f;
        frameBottom = getHeight() - ScreenUtil.dp2px(5f);
        invalidate();
    }

    /**
     * 当scale发生变化时候  TransX的变化（未在屏幕展示）
     */
    private float getScaleTransX(float oldScale, float newScale, float touchX) {
        // The focus point is taken as a fraction p of the bitmap width, and the shift is how far
        // that fraction moves when the drawn width changes. Example: a 1000px bitmap, old scale
        // 0.5, new scale 1, focus at bitmap x 200 give p = 0.2 and shift 200 - 100 = 100. The
        // caller then subtracts 100 from transX, so the focus stays on the same screen x.
        float touchRawX = toX(touchX);
        int preScreenWidth = (int) (mBitmap.getWidth() * oldScale);
        int currScreenWidth = (int) (mBitmap.getWidth() * newScale);
        float p = touchRawX / mBitmap.getWidth();
        //不能只改最后一个参数，得重具体位置计算，
        int trans = (int) (currScreenWidth * p) - (int) (preScreenWidth * p);
        return trans;
    }

    /**
     * Same calculation as getScaleTransX, using heights and the focus y.
     */
    private float getScaleTransY(float oldScale, float newScale, float touchY) {
        float touchRawY = toY(touchY);

        int preScreenHeight = (int) (mBitmap.getHeight() * oldScale);
        int currentScreenHeight = (int) (mBitmap.getHeight() * newScale);

        float p = touchRawY / mBitmap.getHeight();
        int trans = (int) (currentScreenHeight * p) - (int) (preScreenHeight * p);

        return trans;
    }

    //将屏幕坐标转换为原图坐标
    public final float toX(float x) {
        // This is the inverse of the draw transform in onDraw (translate, then scale). Example:
        // transX 45, scale 0.5, view x 145 gives bitmap x 200.
        return (x - mBitmapTransX) / mBitmapScale;
    }

    public final float toY(float y) {
        return (y - mBitmapTransY) / mBitmapScale;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without a bitmap, gestures are not handled, since the gesture callbacks read mBitmap.
        if (mBitmap == null) {
            return super.dispatchTouchEvent(event);
        }
        boolean consume = mTouchGestureDetector.onTouchEvent(event);
        if (consume) {
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            Log.e("加载要剪切的图失败", "mBitmap is null:" + (mBitmap == null) + "or  mBitmap.isRecycled");
            return;
        }
        //画需要剪切的图
        canvas.save();
        // The translate must come before the scale, so the translation stays in view pixels and
        // matches toX/toY.
        canvas.translate(mBitmapTransX, mBitmapTransY);
        canvas.scale(mBitmapScale, mBitmapScale);
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        canvas.restore();
        // The overlay is drawn into a separate full-view bitmap, because DST_OUT on the view
        // canvas itself would also erase the photo inside the frame.
        Bitmap bgBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        bgCanvas = new Canvas(bgBitmap);
        //绘制背景
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getResources().getColor(R.color.cropViewBg));
        bgCanvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        //画选框的区域部分：去掉部分背景
        mPaint.setXfermode(mDuffXfermode);
        mPaint.setColor(getResources().getColor(R.color.cropViewBg));
        bgCanvas.drawRect(frameLeft, frameTop, frameRight, frameBottom, mPaint);
        //用完需要取消xfermode
        mPaint.setXfermode(null);
        canvas.drawBitmap(bgBitmap, 0, 0, null);


        canvas.save();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(ScreenUtil.dp2px(1));
        canvas.drawRect(frameLeft, frameTop, frameRight, frameBottom, mPaint);

        //绘制4个定位圆点
        mPaint.setStyle(Paint.Style.FILL);
        float frameCircle = ScreenUtil.dp2px(2f);
        canvas.drawCircle(frameLeft, frameTop, frameCircle, mPaint);
        canvas.drawCircle(frameLeft, frameBottom, frameCircle, mPaint);
        canvas.drawCircle(frameRight, frameTop, frameCircle, mPaint);
        canvas.drawCircle(frameRight, frameBottom, frameCircle, mPaint);
        canvas.restore();

    }

    public Bitmap getBitmap() {
        return mBitmap;
    }


    //绘制一个实心小圆（用于绘制当一个点时候）
    private void drawCircle(Canvas canvas, float x, float y, float r, Paint p) {
        canvas.drawCircle(x, y, r, p);
    }


    /**
     * Draws the rectangle between two corner points given in any order, ordering the coordinates
     * so that left < right and top < bottom whichever corner came first.
     */
    public void drawRect(Canvas canvas, float fx, float fy, float tx, float ty, Paint paint) {
        //传进来的参数是 Down 的点 和 up 的点
        if (fx < tx) {
            //down 在左边
            if (fy < ty) {
                //down 在上边 down(fx,fy)  up(tx,ty)
                canvas.drawRect(fx, fy, tx, ty, paint);
            } else {
                //down 在下边
                canvas.drawRect(fx, ty, tx, fy, paint);
            }
        } else {
            //down在 右边
            if (fy < ty) {
                //down 在上边
                canvas.drawRect(tx, fy, fx, ty, paint);
            } else {
                canvas.drawRect(tx, ty, fx, fy, paint);
            }
        }
    }

    /**
     * 限制图片平移范围，至少保留图片的1/5在可见区域内
     */
    private void keepCanvasInScreen() {
        // The drawn image size is used so the clamp scales with zoom: at least a fifth of the
        // image stays on screen. Example: a drawn width of 1000 clamps transX below -800 to -800.
        // The right limit uses the device screen width from ScreenUtil, while the bottom limit
        // uses this view's height.
        int screenWidth = (int) (mBitmap.getWidth() * mBitmapScale);
        int screenHeight = (int) (mBitmap.getHeight() * mBitmapScale);
        Log.d("keepCanvasInScreen", "screenWidth:" + screenWidth + "  mBitmapTransX:" + mBitmapTransX + "   screenHeight:" + screenHeight + "  mBitmapTransY:" + mBitmapTransY);
        if (mBitmapTransX < -screenWidth * 4 / 5.0f) {
            mBitmapTransX = -screenWidth * 0.8f;
        } else if (mBitmapTransX > ScreenUtil.getScreenWidthPx(getContext()) - screenWidth / 5.0f) {
            mBitmapTransX = ScreenUtil.getScreenWidthPx(getContext()) - screenWidth * 0.2f;
        }

        if (mBitmapTransY < -(screenHeight * 4 / 5.0f)) {
            mBitmapTransY = -screenHeight * 0.8f;
        } else if (mBitmapTransY > getHeight() - screenHeight / 5.0f) {
            mBitmapTransY = getHeight() - screenHeight * 0.2f;
        }
        invalidate();
    }

    private boolean checkIsClickBitmap(MotionEvent event) {

        int x = (int) toX(event.getX());
        int y = (int) toY(event.getY());
        if (x < 0) {
            return false;
        }
        if (y < 0) {
            return false;
        }
        if (x > mBitmap.getWidth()) {
            return false;
        }
        if (y > mBitmap.getHeight()) {
            return false;
        }
        return true;
    }

    //生成剪切后的图片
    public Bitmap createCropImageBitmap() {
        // The frame edges are mapped from view pixels to bitmap pixels and clipped to the bitmap
        // bounds to form the source rectangle.
        int left = Math.max(0, (int) toX(frameLeft));
        int top = Math.max(0, (int) toY(frameTop));
        int right = Math.min(mBitmap.getWidth(), (int) toX(frameRight));
        int bottom = Math.min(mBitmap.getHeight(), (int) toY(frameBottom));
        // The frame must overlap the image: if it lies wholly outside, the width or height here is
        // zero or negative and Bitmap.createBitmap throws IllegalArgumentException.
        return Bitmap.createBitmap(mBitmap, left, top, right - left, bottom - top);
    }
}
