/*
 * Shows a bitmap behind a crop outline, lets the user pan, pinch-zoom and rotate it, and renders
 * the cropped result as a new bitmap. The display transform is a translate to the view centre, a
 * uniform scale by mImageScale, then mImageMatrix, with the bitmap drawn centred on its own
 * origin. Touch handling edits mImageMatrix, and scaleToFitCropBounds then enlarges or shifts it
 * so the image covers the crop region, optionally animated. A crop path (setCropPath,
 * setRealCropPath) or a frame bitmap with a crop rectangle (setFrame) is turned by
 * generateMaskBitmap into screen-space paths centred on mVisibleBounds, used for the dark overlay
 * and outline. generateBitmap reverses the same transforms to cut pixels out at source resolution,
 * and setImage reads the view size, so it needs a laid-out view before the crop setters run.
 */
package com.elrebex.base.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;

/**
 * 形状图可缩放裁剪的View
 */
public class ShapeImageCropView extends View
{
    private static final String TAG = "ShapeImageCropView";

    // The three states (events) which the user is trying to perform.
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;

    private Path mTmpPath = new Path();
    /**
     * Scratch bounds shared by several methods; generateMaskBitmap expects it to hold mCropPath's
     * raw bounds on entry and leaves the on-screen crop bounds in it.
     */
    private RectF mTmpCropBounds = new RectF();
    /**
     * Screen rectangle the crop outline is centred on; setFrame narrows it to the frame's crop
     * area, and other setters restore it from mTmpVisibleBounds.
     */
    private Rect mVisibleBounds = new Rect();
    Path mCropPath;// 剪裁框Path
    /**
     * Screen position of the first finger at ACTION_DOWN; drag offsets are measured from it.
     */
    PointF mStart = new PointF();
    /**
     * Screen midpoint of the two fingers at ACTION_POINTER_DOWN, the pivot for pinch scaling and
     * rotation.
     */
    PointF mMid = new PointF();
    /**
     * Finger distance at ACTION_POINTER_DOWN; the pinch scale factor is the current distance
     * divided by this.
     */
    float mOldDist = 1f;

    float mStartX0, mStartX1;// 手指按下点的x坐标
    float mStartY0, mStartY1;// 手指按下点的y坐标

    /**
     * Applied after the mImageScale scale in onDraw, so its translations are in units before that
     * scale; touch edits, the fit step and setmImageMatrix all write it.
     */
    public final Matrix mImageMatrix = new Matrix();// 缩放矩阵
    /**
     * Copy of mImageMatrix taken at each finger-down; every move rebuilds from it so gestures do
     * not compound per event.
     */
    final Matrix mTouchMatrix = new Matrix();
    final Matrix mTmpMatrix = new Matrix();
    final Matrix mInvertMatrix = new Matrix();

    int mode = NONE;
    private Paint mPaint;

    public float mImageScale = 1;// 图片的缩放比例
    private float mCropPathScale = 1; // 剪裁框Path的缩放比例
    /**
     * Total rotation applied by pinch gestures after snapping, wrapped by 360; mDegAccumTmp is its
     * value when the current gesture started.
     */
    private float mDegAccum = 0;
    private float mDegAccumTmp = 0;
    Bitmap mImage;// 最终显示的图片
    /**
     * Fit animation; while it runs, touches are rejected and onDraw adds the interpolated
     * adjustment.
     */
    ValueAnimator mAnimation;
    private boolean mOriginalMode = false;// 原始显示模式

    private static final int MASK_COLOR_TO_MULTIPLY = 0x4c;
    private Paint mMaskBitmapPaint;

    /**
     * Last bounds passed to setVisibleBounds, used to restore mVisibleBounds after a frame
     * narrowed it.
     */
    private Rect mTmpVisibleBounds = new Rect();

    /**
     * Final scale and translation of the pending fit step, in image-local units, applied with
     * preScale then preTranslate.
     */
    public float mTargetScale;
    public float mTargetTransX;
    public float mTargetTransY;
    /**
     * Interpolated share of the target adjustment, used only while mAnimation runs.
     */
    float mAnimateScale;
    float mAnimateTransX;
    float mAnimateTransY;

    Bitmap mFrame;
    /**
     * Scale from frame bitmap pixels to on-screen size.
     */
    private float mFrameScale = 1;
    /**
     * On-screen rectangle of the scaled frame, centred in the view.
     */
    private Path mFramePath;

    // 前景框的显示大小
    float mExpectFrameWidth = ScreenUtil.dp2px(231);
    float mExpectFrameHeight = ScreenUtil.dp2px(307);
    // 裁剪框的大小
    float mExpectShapeWidth = ScreenUtil.dp2px(217);
    float mExpectShapeHeight = ScreenUtil.dp2px(289);

    /**
     * Screen-space copy of the crop path, stroked as the outline when there is no frame.
     */
    private Path mTipPath = new Path();

    private Rect mSrcRect = new Rect();
    private Rect mDstRect = new Rect();
    private Rect mFrameSrcRect = new Rect();
    private Rect mFrameDstRect = new Rect();

    /**
     * Screen-space copy of the crop path that is erased from the dark overlay.
     */
    private Path mTmpMaskPath = new Path();

    public ShapeImageCropView(Context context)
    {
        super(context);
        init();
    }

    public ShapeImageCropView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ShapeImageCropView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Rebuilds the screen-space crop paths for the new size; the bounds are recomputed first
     * because generateMaskBitmap reads mTmpCropBounds as the raw path bounds. mVisibleBounds is
     * not touched here.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if (w == 0 || h == 0)
        {
            return;
        }

        if (mCropPath != null)
        {
            mCropPath.computeBounds(mTmpCropBounds, true);
        }
        generateMaskBitmap();
    }

    private boolean isAnimating()
    {
        return mAnimation != null && mAnimation.isRunning();
    }

    private void init()
    {
        mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mMaskBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Distance between pointers 0 and 1; it is only called while two pointers are down, at
     * POINTER_DOWN or in ZOOM mode.
     */
    private float spacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the average of the first two pointers in point, in view coordinates.
     */
    private void midPoint(PointF point, MotionEvent event)
    {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Returns the turn in degrees, in [0, 360), between vector (x1, y1) and vector (x0, y0): the
     * sine comes from the 2D cross product and is clamped against rounding outside [-1, 1], asin
     * gives -90..90, a negative cosine reflects it into the other half, and negatives wrap up by
     * 360. For (0, 1) and (1, 0) the sine is 1 and the result 90; for (-1, 0) and (1, 0) the
     * cosine is -1 and the result 180; for (0, -1) and (1, 0) it is 270.
     */
    private float getRotation(float x0, float y0, float x1, float y1)
    {
        double denom = Math.sqrt((x0 * x0 + y0 * y0) * (x1 * x1 + y1 * y1));
        float cosVal = (float) ((x0 * x1 + y0 * y1) / denom);
        float sinVal = Math.max(-1f, Math.min(1f, (float) ((y0 * x1 - x0 * y1) / denom)));

        float degrees = (float) Math.toDegrees((float) Math.asin(sinVal));
        if (cosVal < 0.0f)
        {
            degrees = 180.0f - degrees;
        }
        if (degrees < 0.0f)
        {
            degrees += 360.0f;
        }
        return degrees;
    }

    /**
     * The image is drawn centred on the canvas origin after the view-centre translate, mImageScale
     * and mImageMatrix, so image-local coordinates run from minus to plus half the bitmap size;
     * during the fit animation the interpolated scale and shift are appended in the same order the
     * end listener bakes them in. The overlay and outline follow, then the frame bitmap on top.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mImage != null)
        {
            canvas.save();

            canvas.translate(this.getWidth() / 2, this.getHeight() / 2);
            canvas.scale(mImageScale, mImageScale);
            canvas.concat(mImageMatrix);
            // animation
            if (isAnimating())
            {
                canvas.scale(mAnimateScale, mAnimateScale);
                canvas.translate(mAnimateTransX, mAnimateTransY);
            }
            mSrcRect.set(0, 0, mImage.getWidth(), mImage.getHeight());
            mDstRect.set(-mImage.getWidth() / 2, -mImage.getHeight() / 2, mImage.getWidth() / 2, mImage.getHeight() / 2);
            try
            {
                canvas.drawBitmap(mImage, mSrcRect, mDstRect, mPaint);
            }
            catch (Exception e)
            {
            }

            canvas.restore();
        }
        // Original mode shows the bare image with no overlay or outline; the frame block below
        // still runs, though setOriginalMode clears mFrame.
        if (!mOriginalMode)
        {
            drawMaskPath(canvas);
            if (mFrame == null)
            {
                drawTipPath(canvas);
            }
        }

        if (mFrame != null)
        {
            // Same size and centring as mFramePath built in setFrame, so the drawn frame lines up
            // with the visible bounds derived from it.
            int frameWidth = (int) (mFrame.getWidth() * mFrameScale);
            int frameHeight = (int) (mFrame.getHeight() * mFrameScale);

            int left = (this.getWidth() - frameWidth) / 2;
            int top = (this.getHeight() - frameHeight) / 2;
            // 绘制前景图
            mFrameSrcRect.set(0, 0, mFrame.getWidth(), mFrame.getHeight());
            mFrameDstRect.set(left, top, left + frameWidth, top + frameHeight);
            try
            {
                canvas.drawBitmap(mFrame, mFrameSrcRect, mFrameDstRect, null);
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * 剪裁框线
     */
    private void drawTipPath(Canvas canvas)
    {
        if (mCropPath != null)
        {
            mMaskBitmapPaint.setStyle(Paint.Style.STROKE);
            mMaskBitmapPaint.setColor(ConvertUtil.convertColorToInt("#bfbfbf"));
            mMaskBitmapPaint.setStrokeWidth(1);
            canvas.drawPath(mTipPath, mMaskBitmapPaint);
        }
    }

    /**
     * Fills an offscreen layer with translucent black, then erases the crop shape from it with
     * DST_OUT, so the image shows through only inside the crop; the layer confines the erase to
     * the overlay instead of the image already drawn beneath, and restoreToCount composites it
     * back.
     */
    private void drawMaskPath(Canvas canvas)
    {
        if (mCropPath != null)
        {
            mMaskBitmapPaint.setStyle(Paint.Style.FILL);
            int saved = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), mMaskBitmapPaint,
                    Canvas.ALL_SAVE_FLAG);
            canvas.drawColor(Color.parseColor("#CC000000"));
            mMaskBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawPath(mTmpMaskPath, mMaskBitmapPaint);
            mMaskBitmapPaint.setXfermode(null);
            canvas.restoreToCount(saved);
        }
    }

    /**
     * While the fit animation runs every event is refused, so a gesture cannot change mImageMatrix
     * mid-animation. One finger drags, a second finger starts a pinch that scales and rotates
     * about the fingers' midpoint, lifting a non-final finger ends the gesture, and lifting the
     * last finger runs the animated fit.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (isAnimating())
        {
            return false;
        }
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                mStart.set(event.getX(), event.getY());
                mode = DRAG;
                // Each gesture starts from a snapshot; moves recompute from it with the total
                // offset since touch down.
                mTouchMatrix.set(mImageMatrix);
                mDegAccumTmp = mDegAccum;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                if (MotionEvent.ACTION_UP == event.getActionMasked())
                {
                    // Only the last finger up snaps the image back to cover the crop, animated.
                    scaleToFitCropBounds(true);
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                mStartX0 = event.getX(0);
                mStartX1 = event.getX(1);
                mStartY0 = event.getY(0);
                mStartY1 = event.getY(1);
                mOldDist = spacing(event);
                // Fingers 10 px apart or closer leave the mode as DRAG, so the pinch branch always
                // divides by a start distance above 10 px and has a nonzero start vector.
                if (mOldDist > 10f)
                {
                    midPoint(mMid, event);
                    mode = ZOOM;
                }
                // Snapshot again so a pinch starting mid-drag builds on the drag done so far.
                mTouchMatrix.set(mImageMatrix);
                mDegAccumTmp = mDegAccum;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG)
                {
                    // start from the matrix at touch down
                    mImageMatrix.set(mTouchMatrix);

                    // map commands so that x moves
                    // consistent with what you see
                    mTmpMatrix.setScale(mImageScale, mImageScale);
                    mTmpMatrix.preConcat(mImageMatrix);
                    // Vectors ignore translation, so leaving out the view-centre translate is
                    // harmless; the inverse of scale times image matrix turns the screen delta
                    // into image-local units, keeping the image under the finger when zoomed or
                    // rotated. Example: with total scale 2, a 100 px finger move becomes a 50 unit
                    // translate.
                    mTmpMatrix.invert(mInvertMatrix);

                    float[] points = new float[]{event.getX() - mStart.x, event.getY() - mStart.y};
                    // adjust points so they correspond to
                    // the displayed rectangle
                    mInvertMatrix.mapVectors(points);
                    mImageMatrix.preTranslate(points[0], points[1]);
                }
                else if (mode == ZOOM)
                {
                    float newDist = spacing(event);
                    if (newDist > 10f)
                    {
                        // Rebuilds from the gesture snapshot, so f and the angle are totals since
                        // the second finger went down, not per-event steps.
                        mImageMatrix.set(mTouchMatrix);
                        float cx = 0.5f * getWidth();
                        float cy = 0.5f * getHeight();
                        // The midpoint relative to the view centre is mapped by the inverse into
                        // image-local coordinates, because preScale and preRotate pivot in those
                        // coordinates.
                        float[] mid = new float[]{mMid.x - cx, mMid.y - cy};
                        mTmpMatrix.setScale(mImageScale, mImageScale);
                        mTmpMatrix.preConcat(mImageMatrix);

                        // map commands so that x moves
                        // consistent with what you see
                        mTmpMatrix.invert(mInvertMatrix);
                        mInvertMatrix.mapPoints(mid);

                        // scaling
                        float f = newDist / mOldDist;
                        mImageMatrix.preScale(f, f, mid[0], mid[1]);

                        // rotation
                        float[] newV = {event.getX(0) - event.getX(1), event.getY(0) - event.getY(1),
                                mStartX0 - mStartX1, mStartY0 - mStartY1};
                        // Both finger vectors go through the same inverse so the angle is measured
                        // in image space; getRotation gets the current vector first and the start
                        // vector second, giving the turn from start to now.
                        mInvertMatrix.mapVectors(newV);
                        float deg = getRotation(newV[0], newV[1], newV[2], newV[3]);
                        // The gesture angle is added to the rotation held when the gesture began
                        // and wrapped, then snapped to 0, 90, 180, 270 or 360 when within 2
                        // degrees. Example: held 88 plus a 1.5 degree turn gives 89.5, snapped to
                        // 90, so dif is 2 and mDegAccum becomes 90.
                        deg = deg + mDegAccumTmp;
                        if (deg > 360)
                        {
                            deg %= 360;
                        }
                        if (deg < 2 && deg > -2)
                        {
                            deg = 0;
                        }
                        if (deg < 92 && deg > 88)
                        {
                            deg = 90;
                        }
                        if (deg < 182 && deg > 178)
                        {
                            deg = 180;
                        }
                        if (deg < 272 && deg > 268)
                        {
                            deg = 270;
                        }
                        if (deg < 362 && deg > 358)
                        {
                            deg = 360;
                        }
                        // Only the difference from the held rotation is applied, because the
                        // snapshot matrix already contains mDegAccumTmp.
                        float dif = deg - mDegAccumTmp;
                        mImageMatrix.preRotate(dif, mid[0], mid[1]);
                        // The modulo turns a snapped 360 back into 0.
                        mDegAccum = (mDegAccumTmp + dif) % 360;
                    }
                }
                break;
        }

        // Every handled event redraws and is consumed, including moves while mode is NONE.
        invalidate();
        return true;
    }

    /**
     * Immediate, unanimated fit used by the crop setters.
     */
    private void scaleToFitCropBounds()
    {
        scaleToFitCropBounds(false);
    }

    /**
     * Checks whether the image covers the crop region and, if not, computes the smallest uniform
     * scale and then the shift in image-local units that make it cover; without animation both go
     * into mImageMatrix at once, with it they are interpolated over 200 ms and baked in when the
     * animation ends. It overwrites mTmpMatrix, mInvertMatrix and mTmpCropBounds as scratch.
     */
    private void scaleToFitCropBounds(boolean animated)
    {
        if (mImage == null)
        {
            return;
        }

        if (mCropPath == null || mVisibleBounds == null)
        {
            return;
        }

        // computing cropping rectangle and its scaling
        mCropPath.computeBounds(mTmpCropBounds, true);
        mTmpMatrix.setTranslate(mVisibleBounds.centerX() - mTmpCropBounds.centerX(),
                mVisibleBounds.centerY() - mTmpCropBounds.centerY());
        mTmpMatrix.postScale(mCropPathScale, mCropPathScale, mVisibleBounds.centerX(), mVisibleBounds.centerY());
        mCropPath.transform(mTmpMatrix, mTmpPath);
        float hw = mImage.getWidth() * 0.5f;
        float hh = mImage.getHeight() * 0.5f;
        mTmpMatrix.setTranslate(this.getWidth() / 2, this.getHeight() / 2);
        mTmpMatrix.preScale(mImageScale, mImageScale);
        mTmpMatrix.preConcat(mImageMatrix);
        mTmpMatrix.invert(mInvertMatrix);
        mTmpPath.transform(mInvertMatrix);
        mTmpPath.computeBounds(mTmpCropBounds, true);
        Rect safeCropRect = new Rect();
        mTmpCropBounds.roundOut(safeCropRect);
        // A ratio above 1 means the crop is larger than the image on that axis. Example: a crop of
        // 1200 by 600 image-local units over a 1000 by 800 bitmap gives max(1.2, 0.75) = 1.2; the
        // floor of 1 means the fit never shrinks the image.
        float fitScale = Math.max(1, Math.max((float) safeCropRect.width() / mImage.getWidth(),
                (float) safeCropRect.height() / mImage.getHeight()));
        if (fitScale > 1)
        {
            // After preScale(fitScale) the same screen crop covers 1/fitScale as many image units,
            // so its bounds are divided before measuring overhang.
            mTmpCropBounds.set(mTmpCropBounds.left / fitScale, mTmpCropBounds.top / fitScale,
                    mTmpCropBounds.right / fitScale, mTmpCropBounds.bottom / fitScale);
        }
        float tx = 0;
        float ty = 0;
        // Overhang on each axis becomes the shift; checking one side per axis suffices because
        // after scaling the crop is no wider or taller than the image. Example: with hw = 500 and
        // crop left at -560, tx = -60, and preTranslate(-60, ..) moves the image's left edge out
        // to the crop edge.
        if (mTmpCropBounds.left < -hw)
        {
            tx = mTmpCropBounds.left + hw;
        }
        else if (mTmpCropBounds.right > hw)
        {
            tx = mTmpCropBounds.right - hw;
        }
        if (mTmpCropBounds.top < -hh)
        {
            ty = mTmpCropBounds.top + hh;
        }
        else if (mTmpCropBounds.bottom > hh)
        {
            ty = mTmpCropBounds.bottom - hh;
        }

        if (!(fitScale > 1 || tx != 0 || ty != 0))
        {
            // no need to animate/change anything
            return;
        }

        mTargetScale = fitScale;
        mTargetTransX = tx;
        mTargetTransY = ty;

        if (!animated)
        {
            // Scale then translate puts the shift in scaled image units, the same order onDraw
            // uses for the animated values, so the animated end state and this result match.
            mImageMatrix.preScale(fitScale, fitScale);
            mImageMatrix.preTranslate(mTargetTransX, mTargetTransY);
            mAnimation = null;
            invalidate();
            return;
        }

        mAnimation = ValueAnimator.ofFloat(0, 1);
        mAnimation.setDuration(200);
        mAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float fraction = (Float) animation.getAnimatedValue();
                // Linear blend from no change to the target: at fraction 0.5 with target scale 1.2
                // and shift -60, onDraw applies 1.1 and -30.
                mAnimateScale = 1 + (mTargetScale - 1) * fraction;
                mAnimateTransX = mTargetTransX * fraction;
                mAnimateTransY = mTargetTransY * fraction;
                invalidate();
            }
        });

        mAnimation.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Bakes the target into the matrix and clears mAnimation, so onDraw stops adding
                // the animated values and touches are accepted again.
                mImageMatrix.preScale(mTargetScale, mTargetScale);
                mImageMatrix.preTranslate(mTargetTransX, mTargetTransY);
                mAnimation = null;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }
        });

        mAnimation.start();
    }

    /**
     * 生成剪裁图Path
     */
    private void generateMaskBitmap()
    {
        if ((getWidth() <= 0 || getHeight() <= 0) || null == mCropPath)
        {
            return;
        }

        // 填充层颜色
        mMaskBitmapPaint.setStyle(Paint.Style.FILL);
        mMaskBitmapPaint.setColor(Color.rgb(MASK_COLOR_TO_MULTIPLY, MASK_COLOR_TO_MULTIPLY, MASK_COLOR_TO_MULTIPLY));

        mTmpMatrix.setTranslate(mVisibleBounds.centerX() - mTmpCropBounds.centerX(),
                mVisibleBounds.centerY() - mTmpCropBounds.centerY());
        mTmpMatrix.postScale(mCropPathScale, mCropPathScale, mVisibleBounds.centerX(), mVisibleBounds.centerY());
        mCropPath.transform(mTmpMatrix, mTmpPath);
        mCropPath.transform(mTmpMatrix, mTmpMaskPath);
        mCropPath.transform(mTmpMatrix, mTipPath);
        mTmpPath.computeBounds(mTmpCropBounds, true);
        mMaskBitmapPaint.setColor(0xFFFFFFFF);
    }

    public Path getCropPath()
    {
        return mCropPath;
    }

    /**
     * 获取截取图片的真正区域
     */
    public RectF getCropRectF()
    {
        RectF rect = new RectF();
        if (mFrame != null)
        {
            mFramePath.computeBounds(rect, false);
        }
        else
        {
            Matrix matrix = new Matrix();
            matrix.setScale(mCropPathScale, mCropPathScale);
            Path path = new Path();
            mCropPath.transform(matrix, path);
            path.computeBounds(rect, false);
        }
        return rect;
    }

    /**
     * Switches to a plain crop shape: drops any frame, restores the full visible bounds, sizes the
     * image to the path's raw bounds and the path to the expected shape size, then fits the image
     * to cover the crop without animation. The image scale and fit steps return early without an
     * image, so setImage should come first.
     */
    public void setCropPath(Path cropPath)
    {

        mVisibleBounds.set(mTmpVisibleBounds);

        mFrame = null;

        mCropPath = cropPath;

        updateImageScale();

        updateCropPathScale();

        // 先缩小图片，再由scaleToFitCropBounds放大到覆盖裁剪框
        mImageMatrix.postScale(0.1f, 0.1f);

        scaleToFitCropBounds();

        invalidate();
    }

    /**
     * @param cropPath 裁剪图
     * @param frameW   裁剪后的真实宽度
     * @param frameH   裁剪后的真实高度
     */
    public void setCropPath(Path cropPath, int frameW, int frameH)
    {
        // 放大倍数
        mImageScale = frameH * 1.0F / mImage.getHeight();

        setCropPath(cropPath);
    }

    /**
     * 设置真实的裁剪路径
     */
    public void setRealCropPath(Path cropPath)
    {
        // Unlike setCropPath the path keeps scale 1, so its on-screen size equals its own
        // coordinates, while generateMaskBitmap still recentres it on mVisibleBounds. A null path
        // removes the crop, after which generateBitmap takes its no-crop branch.
        mCropPath = cropPath;
        if (mCropPath == null)
        {
            return;
        }
        // These raw bounds are what generateMaskBitmap centres by.
        mCropPath.computeBounds(mTmpCropBounds, true);
        mCropPathScale = 1;
        generateMaskBitmap();
        scaleToFitCropBounds();
        invalidate();
    }

    /**
     * Sets the image.
     *
     * @param image the new image
     */
    public void setImage(Bitmap image)
    {
        // The visible bounds become the whole view at its current size, so calling this before
        // layout leaves them empty.
        int lw = getWidth();
        int lh = getHeight();
        setVisibleBounds(new Rect(0, 0, lw, lh));

        // updateImage keeps the current pan and zoom when the new bitmap has the same size as the
        // old one.
        updateImage(image);
        invalidate();
    }

    /**
     * Installs an overlay frame bitmap whose crop area is given by cropRect in frame-pixel
     * coordinates. The frame is scaled to fit the expected frame size and centred, and the crop
     * area, scaled the same way, becomes both the visible bounds and the crop path. With a null
     * frame or rect the visible bounds revert; a non-null frame with a null rect is still drawn.
     */
    public void setFrame(Bitmap frame, Path cropRect)
    {
        mFrame = frame;
        if (frame == null || cropRect == null)
        {
            mVisibleBounds.set(mTmpVisibleBounds);
            invalidate();
            return;
        }
        updateFramePathScale();

        int frameWidth = (int) (frame.getWidth() * mFrameScale);
        int frameHeight = (int) (frame.getHeight() * mFrameScale);

        int left = (this.getWidth() - frameWidth) / 2;
        int top = (this.getHeight() - frameHeight) / 2;

        mFramePath = new Path();
        mFramePath.moveTo(left, top);
        mFramePath.rLineTo(frameWidth, 0);
        mFramePath.rLineTo(0, frameHeight);
        mFramePath.rLineTo(-frameWidth, 0);
        mFramePath.close();

        // 缩放成和mFramePath相同大小
        Matrix m = new Matrix();
        m.setScale(mFrameScale, mFrameScale);
        // This scales the caller's path in place, and that same object becomes mCropPath below.
        cropRect.transform(m);

        RectF cropRectBound = new RectF();
        cropRect.computeBounds(cropRectBound, false);
        RectF frameRectBound = new RectF();
        mFramePath.computeBounds(frameRectBound, false);
        // The crop area's screen rectangle is its scaled offset added to the frame's top-left
        // corner. Example: a frame at (100, 200) and scaled crop bounds starting at (20, 30), 400
        // by 500, give visible bounds (120, 230, 520, 730).
        int l2 = (int) (frameRectBound.left + cropRectBound.left);
        int t2 = (int) (frameRectBound.top + cropRectBound.top);
        mVisibleBounds.set(l2, t2, (int) cropRectBound.width() + l2, (int) cropRectBound.height() + t2);

        // Runs after mFramePath exists, so the image scale is fitted to the frame rectangle rather
        // than the crop.
        updateImageScale();

        // generateMaskBitmap moves the crop path by the difference of centres, which here equals
        // the frame's top-left corner, so the cut-out lands on the frame's crop area.
        setRealCropPath(cropRect);
    }

    /**
     * Picks the largest uniform scale that keeps the path within the expected shape size, then
     * rebuilds the screen paths; mTmpCropBounds is filled with the raw bounds first, as
     * generateMaskBitmap needs. Example: a 100 by 100 path with an expected box of 651 by 867 px
     * gets min(6.51, 8.67) = 6.51.
     */
    private void updateCropPathScale()
    {
        if (null == mCropPath)
        {
            return;
        }

        mCropPath.computeBounds(mTmpCropBounds, true);
        float croppedAreaWidth = mTmpCropBounds.width();
        float croppedAreaHeight = mTmpCropBounds.height();
        mCropPathScale = 1;
        mCropPathScale = Math.min(mExpectShapeWidth / croppedAreaWidth, mExpectShapeHeight / croppedAreaHeight);
        generateMaskBitmap();
    }

    /**
     * Same fit for the frame bitmap against the expected frame size. Example: a 1386 by 1842 frame
     * with an expected box of 693 by 921 px gets 0.5.
     */
    private void updateFramePathScale()
    {
        if (null == mFrame)
        {
            return;
        }

        float croppedAreaWidth = mFrame.getWidth();
        float croppedAreaHeight = mFrame.getHeight();
        mFrameScale = Math.min(mExpectFrameWidth / croppedAreaWidth, mExpectFrameHeight / croppedAreaHeight);
    }

    private void updateCropPath()
    {
        if (mCropPath != null)
        {
            mCropPath.computeBounds(mTmpCropBounds, true);
            float pw = mTmpCropBounds.width();// 剪裁框的宽度
            float ph = mTmpCropBounds.height();// 剪切框的高度
            float w = mVisibleBounds.width();
            float h = mVisibleBounds.height();
            mCropPathScale = 1;
            if (pw > w || ph > h)
            {
                // try to fit it
                if (pw * h < ph * w)
                {
                    mCropPathScale = h / ph;
                }
                else
                {
                    mCropPathScale = w / pw;
                }
            }
            else if (pw < 0.6f * w && ph < 0.7f * h)
            {
                // if initial path rect is too small
                float sw = 0.6f * w / pw;
                float sh = 0.7f * h / ph;
                sw = Math.min(sw, sh);
                mCropPathScale = sw;
            }

            generateMaskBitmap();
        }
    }

    /**
     * 基于Image的scale
     */
    private void updateImageScale()
    {
        if (mImage == null)
        {
            return;
        }
        float iw = mImage.getWidth();
        float ih = mImage.getHeight();
        RectF r = new RectF();
        if (mFrame != null && mFramePath != null)
        {
            mFramePath.computeBounds(r, false);
        }
        else if (!mOriginalMode && mCropPath != null)
        {
            mCropPath.computeBounds(r, false);
        }
        if (r.width() > 0 && r.height() > 0)
        {
            mImageScale = Math.min(r.width() / iw, r.height() / ih);

            // 放缩
            RectF r2 = new RectF();
            mImageMatrix.mapRect(r2, r);
            float unzoomScale = r.width() / r2.width();
            mImageMatrix.postScale(unzoomScale, unzoomScale);
        }
    }

    /**
     * Sets the visible bounds.
     *
     * @param r the new visible bounds
     */
    public void setVisibleBounds(Rect r)
    {
        if (r != null)
        {
            // Kept twice: mTmpVisibleBounds survives setFrame narrowing mVisibleBounds and is
            // copied back by setCropPath, setOriginalPath and setFrame with no frame.
            mTmpVisibleBounds.set(r);
            mVisibleBounds.set(r);
        }
    }

    /**
     * Replaces the bitmap; only when its size differs from the old one, or either is null, does it
     * reset mImageMatrix and pick the scale at which the image covers the whole view. Example: a
     * 2000 by 1000 bitmap in a 1000 by 1000 view has 2000*1000 > 1000*1000, so the scale is
     * 1000/1000 = 1 and the width overflows while the height fills the view.
     */
    private void updateImage(Bitmap image)
    {
        boolean sameAsBefore = mImage != null && image != null && mImage.getWidth() == image.getWidth()
                && mImage.getHeight() == image.getHeight();
        mImage = image;
        if (!sameAsBefore)
        {
            if (image != null)
            {
                float iw = image.getWidth();
                float ih = image.getHeight();
                float w = getWidth();
                float h = getHeight();
                if (iw * h > w * ih)
                {
                    mImageScale = h / ih;
                }
                else
                {
                    mImageScale = w / iw;
                }
            }
            mImageMatrix.reset();
        }
    }

    /**
     * Generate cropped bitmap as result
     *
     * @param preferRGB565 to request RGB565 format of bitmap
     * @return cropped image as Bitmap
     */
    public Bitmap generateBitmap(boolean preferRGB565)
    {
        return generateBitmap(preferRGB565, false);
    }

    /**
     * 返回生成目标图
     */
    public Bitmap generateBitmap(boolean preferRGB565, boolean directDraw)
    {
        if (mImage == null)
            return null;

        // RGB_565 has no alpha channel, so it is honoured only for opaque images and only on the
        // no-crop branch.
        boolean rgb565 = preferRGB565 && !mImage.hasAlpha();

        if (mOriginalMode)
            return mImage;

        if (mCropPath == null)
        {
            // image w/o cropping
            if (null != mImage)
            {
                return generateBitmapWithoutMask(rgb565);
            }
            else
            {
                return null;
            }
        }
        if (isAnimating())
        {
            // Ending the animation runs onAnimationEnd, which bakes the pending fit into
            // mImageMatrix before it is read.
            mAnimation.end();
        }
        mImageMatrix.invert(mInvertMatrix);
        float[] scales = {1, 1};
        // sx and sy are the matrix's scale magnitudes with rotation removed, so together with
        // mImageScale they convert screen lengths to image pixels.
        getScaleFromMatrix(mImageMatrix, scales);
        float sx = scales[0];
        float sy = scales[1];

        mCropPath.computeBounds(mTmpCropBounds, true);
        float pw = mTmpCropBounds.width();
        float ph = mTmpCropBounds.height();
        // Crop size in image pixels is its on-screen size over the total display scale. Example: a
        // 100 wide path with mCropPathScale 6, mImageScale 0.5 and sx 2 gives 100*6/0.5/2 = 600.
        float wi = pw * mCropPathScale / mImageScale / sx;
        float hi = ph * mCropPathScale / mImageScale / sy;
        // Offset of the visible bounds centre from the view centre, converted to image pixels
        // below so the clip rectangle sits where the crop is drawn; it is zero when the visible
        // bounds span the whole view.
        float w = mVisibleBounds.centerX() - getWidth() * 0.5f;
        float h = mVisibleBounds.centerY() - getHeight() * 0.5f;
        float si = mImageScale;

        int iw2 = mImage.getWidth() / 2;
        int ih2 = mImage.getHeight() / 2;

        float dx = w / si / sx;
        float dy = h / si / sy;
        Rect safeRect = new Rect();
        RectF finalClipRect = new RectF(0, 0, wi, hi);
        finalClipRect.offset(dx - wi * 0.5f, dy - hi * 0.5f);

        finalClipRect.round(safeRect);
        float unzoomScaleX = 1 / sx;
        float unzoomScaleY = 1 / sy;
        // m is the shared scratch mTmpMatrix, so nothing may reset it between the loop and the
        // draws that use it.
        Matrix m = mTmpMatrix;
        float fitScale = 1;
        // Translating by the clip rectangle's negative top-left puts its corner at the output
        // bitmap's origin.
        float cropX = -finalClipRect.left;
        float cropY = -finalClipRect.top;
        // expand by 2px on each side
        RectF safeRectProtected = new RectF(0, 0, safeRect.width(), safeRect.height());
        safeRectProtected.inset(-2, -2);
        RectF previewRect = new RectF();
        int maxTry = 5;
        int tryCount = 0;
        // Tries up to five times to make the image cover the output: previewRect is the bitmap's
        // bounds under m, and for each uncovered edge fitScale grows to the gap from the image
        // centre to that edge over the image's half-extent, since preScale about the image-local
        // origin keeps the centre fixed. Example: centre x 300, image left 10 and target left -2
        // give 302/290, about 1.041. After five passes it continues with the scale it has.
        do
        {
            m.reset();
            // 与裁剪一致，必须按照此顺序，否则无法裁剪到准确位置
            m.setTranslate(cropX, cropY);
            m.preScale(unzoomScaleX, unzoomScaleY);
            m.preConcat(mImageMatrix);
            m.preScale(fitScale, fitScale);
            previewRect.set(-iw2, -ih2, iw2, ih2);
            m.mapRect(previewRect);
            if (previewRect.contains(safeRectProtected))
            {
                break;
            }
            if (safeRectProtected.left < previewRect.left)
            {
                fitScale = Math.max(fitScale, (previewRect.centerX() - safeRectProtected.left)
                        / (previewRect.centerX() - previewRect.left));
            }
            if (safeRectProtected.top < previewRect.top)
            {
                fitScale = Math.max(fitScale, (previewRect.centerY() - safeRectProtected.top)
                        / (previewRect.centerY() - previewRect.top));
            }
            if (safeRectProtected.right > previewRect.right)
            {
                fitScale = Math.max(fitScale, (previewRect.centerX() - safeRectProtected.right)
                        / (previewRect.centerX() - previewRect.right));
            }
            if (safeRectProtected.bottom > previewRect.bottom)
            {
                fitScale = Math.max(fitScale, (previewRect.centerY() - safeRectProtected.bottom)
                        / (previewRect.centerY() - previewRect.bottom));
            }
        }
        while (++tryCount < maxTry);

        Log.i(TAG, "tryCount=" + tryCount);

        // A crop that rounds to zero width or height cannot become a bitmap, so the user is told
        // the crop failed and null is returned.
        if (safeRect.width() <= 0 || safeRect.height() <= 0)
        {
            ToastUtil.showShort("图片剪切失败");
            return null;
        }

        // draw result bitmap
        Bitmap resultBitmap =
                Bitmap.createBitmap(safeRect.width(), safeRect.height(), Bitmap.Config.ARGB_8888);

        // directDraw returns the transformed image rectangle without the crop shape's mask.
        if (directDraw)
        {
            Canvas c2 = new Canvas();
            c2.setBitmap(resultBitmap);
            c2.save();
            c2.concat(m);
            c2.drawBitmap(mImage, new Rect(0, 0, mImage.getWidth(), mImage.getHeight()),
                    new Rect(-iw2, -ih2, iw2, ih2), mPaint);
            c2.restore();
            return resultBitmap;
        }

        // The crop shape, scaled so its width equals the output width and moved to the origin, is
        // filled first; SRC_IN then keeps image pixels only where that shape was painted. Example:
        // a 600 px output and a 100 wide path give scaleRatio 6.
        if (resultBitmap != null)
        {
            Canvas c2 = new Canvas();
            c2.setBitmap(resultBitmap);
            RectF maskRect = new RectF();
            mCropPath.computeBounds(maskRect, true);
            float scaleRatio = resultBitmap.getWidth() / (maskRect.width());
            Path maskPath = new Path();
            Matrix matrixPath = new Matrix();
            matrixPath.setScale(scaleRatio, scaleRatio);
            mCropPath.transform(matrixPath, maskPath);
            maskPath.computeBounds(maskRect, true);
            maskPath.offset(-maskRect.left, -maskRect.top);
            c2.drawPath(maskPath, mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            c2.save();
            c2.concat(m);
            c2.drawBitmap(mImage, new Rect(0, 0, mImage.getWidth(), mImage.getHeight()),
                    new Rect(-iw2, -ih2, iw2, ih2), mPaint);
            // mPaint is shared with onDraw, so the transfer mode is cleared before returning.
            mPaint.setXfermode(null);
            c2.restore();
            Log.v(TAG,
                    "origin: " + mImage.getWidth() + ", " + mImage.getHeight() + "   " + "mask: " + safeRect.width() + ", " + safeRect.height() + "   " + "result: " + resultBitmap.getWidth() + ", " + resultBitmap.getHeight());

            // With a frame, the cropped bitmap is stretched into the crop path's bounds, which
            // setFrame left in frame-scaled coordinates, and the frame is drawn over it, giving a
            // bitmap at the frame's on-screen size.
            if (mFrame != null)
            {
                // maskRect still holds the offset path's bounds, so it is recomputed from
                // mCropPath.
                mCropPath.computeBounds(maskRect, true);

                Bitmap bitmap = Bitmap.createBitmap((int) (mFrame.getWidth() * mFrameScale),
                        (int) (mFrame.getHeight() * mFrameScale), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas();
                c.setBitmap(bitmap);
                Rect srcRect = new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
                c.drawBitmap(resultBitmap, srcRect, maskRect, null);

                Matrix m2 = new Matrix();
                m2.setScale(mFrameScale, mFrameScale);
                c.drawBitmap(mFrame, m2, null);
                return bitmap;
            }
        }

        return resultBitmap;
    }

    /**
     * Without RGB_565 the source bitmap itself is returned; otherwise its pixels are drawn with
     * dithering into a new RGB_565 bitmap of the same size.
     */
    private Bitmap generateBitmapWithoutMask(boolean preferRGB565)
    {
        if (!preferRGB565)
        {
            return mImage;
        }
        Bitmap resultBitmap = Bitmap.createBitmap(mImage.getWidth(), mImage.getHeight(), preferRGB565
                        ? Bitmap.Config.RGB_565
                        : Bitmap.Config.ARGB_8888);
        Paint p = preferRGB565 ? new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG) :
                new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        Canvas c = new Canvas();
        c.setBitmap(resultBitmap);

        c.drawBitmap(mImage, 0, 0, p);
        return resultBitmap;
    }

    public boolean isOriginalMode()
    {
        return mOriginalMode;
    }

    /**
     * Turning the mode on drops the frame, resets the transform and frames the whole image with a
     * rectangular crop; turning it off only redraws and leaves that state in place.
     */
    public void setOriginalMode(boolean originalMode)
    {
        mOriginalMode = originalMode;
        if (mOriginalMode)
        {
            mFrame = null;
            mTmpMatrix.reset();
            mInvertMatrix.reset();
            mImageMatrix.reset();
            mImageScale = 1;
            setOriginalPath();
        }
        invalidate();
    }

    /**
     * Builds a rectangle the size of the image shrunk, never enlarged, to fit the measured view
     * minus a 30 dp margin per axis, and installs it as the crop. Example: a 2000 by 1000 image
     * with 1000 by 1000 left after margins gives imageScale 0.5 and a 1000 by 500 rectangle.
     */
    private void setOriginalPath()
    {
        if (mImage == null)
        {
            return;
        }
        mVisibleBounds.set(mTmpVisibleBounds);

        int iw = mImage.getWidth();
        int ih = mImage.getHeight();
        float marginW = ScreenUtil.dp2px(30);
        float marginH = ScreenUtil.dp2px(30);
        float w = getMeasuredWidth() - marginW;
        float h = getMeasuredHeight() - marginH;
        float imageScale = 1;
        if (iw > w || ih > h)
        {
            imageScale = Math.min(w / iw, h / ih);
        }

        int l = (int) ((w - (int) (iw * imageScale)) / 2);
        int t = (int) ((h - (int) (ih * imageScale)) / 2);

        int visibleW = (int) (imageScale * iw);
        int visibleH = (int) (imageScale * ih);

        Path p = new Path();
        p.moveTo(l, t);
        p.rLineTo(visibleW, 0);
        p.rLineTo(0, visibleH);
        p.rLineTo(-visibleW, 0);
        p.close();

        // setRealCropPath runs its fit while mImageScale is still the 1 set by setOriginalMode, so
        // a rectangle no larger than the image changes nothing; the scale assigned afterwards
        // makes the drawn image match the rectangle.
        setRealCropPath(p);
        this.mImageScale = imageScale;
    }

    public Bitmap getFrame()
    {
        return mFrame;
    }

    public Bitmap getImage()
    {
        return mImage;
    }

    /**
     * Returns the nine matrix values, which setmImageMatrix accepts back to restore pan, zoom and
     * rotation; mImageScale and the crop are not included.
     */
    public float[] getImageMatrix()
    {
        float[] values = new float[9];
        mImageMatrix.getValues(values);
        return values;
    }

    public void setmImageMatrix(float[] values)
    {
        mImageMatrix.setValues(values);
        invalidate();
    }

    /**
     * Writes the lengths of the matrix's x and y basis vectors into space[0] and space[1], the
     * scale with rotation removed. Example: a 90 degree rotation with scale 2 has MSCALE_X 0 and
     * MSKEW_Y 2, giving 2.
     */
    public void getScaleFromMatrix(Matrix matrix, float[] space)
    {
        float[] values = new float[9];
        matrix.getValues(values);
        space[0] = (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
        space[1] = (float) Math.sqrt(values[Matrix.MSCALE_Y] * values[Matrix.MSCALE_Y]
                + values[Matrix.MSKEW_X] * values[Matrix.MSKEW_X]);

    }
}
