package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import cn.forward.androids.ScaleGestureDetectorApi27;
import cn.forward.androids.TouchGestureDetector;
import cn.forward.androids.utils.Util;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.nativecode.NativeLazySnapping;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Extends FrameLayout so a status label can be added as a child view, while setWillNotDraw(false)
 * lets this view's own onDraw paint the image, strokes, mask and magnifier.
 */
public class MattingView extends FrameLayout {
    private static final String TAG = "MattingView";

    /**
     * In common mode drags paint strokes and the timer builds masks; in portrait mode drags only
     * pan the image and onDraw stops right after drawing it.
     */
    public static final int COMMON_MATTING_MODE = 0;
    public static final int PORTRAIT_MATTING_MODE = 1;
    @IntDef({COMMON_MATTING_MODE, PORTRAIT_MATTING_MODE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {}

    //涂抹类型  KEEP - 保留区域  DISCARD-丢弃区域  ERASE-橡皮擦除
    public static int SCRIBBLE_KEEP_TYPE = 0x000;
    /**
     * The scribble type is copied into each PathItem when it is created, so changing the type
     * affects only strokes started afterwards.
     */
    public static int SCRIBBLE_DISCARD_TYPE = 0x001;
    public static int SCRIBBLE_ERASE_TYPE = 0x002;

    /**
     * Full-resolution input handed to the native segmenter; the scribble raster is scaled to its
     * size, and the mask and matting bitmaps are allocated at its size.
     */
    private Bitmap mSrcBitmap;
    /**
     * Image that restoreToDefaultState reloads through setImage, which also refits zoom and pan.
     */
    private Bitmap mRestoreBitmap;
    /**
     * Displayed image; stroke coordinates, the display mask and the per-frame stroke layer all use
     * its pixel space.
     */
    private Bitmap mBitmap;
    private Paint mPaint = new Paint();
    /**
     * Strokes currently drawn and counted for segmentation, in drawing order.
     */
    private List<PathItem> mPathList = new CopyOnWriteArrayList<>();
    /**
     * Strokes in the order revoke takes them back, last one first.
     */
    private List<PathItem> mUndoPathList = new CopyOnWriteArrayList<>();
    /**
     * Strokes taken back by revoke and waiting for recover; starting a new stroke clears this
     * list.
     */
    private List<PathItem> mRedoPathList = new CopyOnWriteArrayList<>();
    /**
     * Stroke under construction in common mode; set at scroll begin and nulled at scroll end.
     */
    private PathItem mCurrentPathItem;

    private NativeLazySnapping mLazySnapping = null;

    /**
     * Boxed so null can mean "no previous point" when panning in portrait mode; in common mode
     * they hold the last point in bitmap coordinates, used as the quadratic control point.
     */
    private Float mLastX;
    private Float mLastY;
    private float mTouchCentreX;
    private float mTouchCentreY;

    /**
     * Screen pixels per bitmap pixel; with mBitmapTransX/Y it maps bitmap to view as screen =
     * trans + bitmap * scale.
     */
    private float mBitmapScale = 1.0f;
    /**
     * Set true when a stroke ends, false when a stroke begins and when a mask build starts; the
     * timer only counts down while it is true.
     */
    private boolean mCanMatting = false;
    /**
     * True while onMattingProc is building a mask, so neither the timer nor next() starts a second
     * build.
     */
    private boolean isMatting = false;

    /**
     * Stroke width in bitmap pixels; getSize and setMarkLineThickness divide by initScale so
     * strokes look the intended screen width at the fit scale.
     */
    private int mCurrentLineThickness = ScreenUtil.dp2px(5);
    private Bitmap mShowBitmap = null;
    private Bitmap mSegmentMaskBitmap = null;
    private Bitmap mShowSegmentMaskBitmap = null;
    private Bitmap mMattingBitmap = null;
    private Bitmap mScribbleBitmap = null;
    /**
     * Created and started in init, cancelled in onDetachedFromWindow.
     */
    private Timer mMattingTimer = null;

    private int mCurrentScribbleType = SCRIBBLE_KEEP_TYPE;
    private float mTouchX;
    private float mTouchY;
    /**
     * Set in onSizeChanged to a fraction of the view width; a 1080 px wide view gives a 144 px
     * radius, so the magnifier circle is 288 px across.
     */
    private float mZoomerRadius;
    private Path mZoomerPath;
    private Paint mZoomerTouchPaint;
    private Paint mZooomerPaint;
    private boolean isEnableZoomer = false;
    private TouchGestureDetector mTouchGestureDetector;
    private float mBitmapTransX;
    private float mBitmapTransY;
    private int mCenterWidth;
    private int mCenterHeight;
    /**
     * Fit-to-view scale from the last getSize call, kept separately from mBitmapScale so line
     * thickness conversion ignores later pinch zooming.
     */
    private float initScale = 1;
    private int mattingMode = COMMON_MATTING_MODE;

    private OnScrollEndListener mOnScrollEndListener;

    //标记是否已经编辑
    private Paint mSegmentMaskBitmapPain = new Paint();
    /**
     * Set when a drag touches the image; cleared by restoreToDefaultState and setChange(false).
     */
    private boolean isChange = false;
    private OnMattingListener mOnMattingListener;

    /**
     * Remaining timer ticks before a mask build; volatile because the UI thread resets it while
     * the timer thread reads and decrements it.
     */
    private volatile int mMattingReciprocal = 3;

    private int mZoomerHorizonX = 0;
    /**
     * Magnifier content is drawn at this multiple of the current display scale.
     */
    private float mZoomerScale = 2f;
    private OnRevokeStateChangeListener mOnRevokeStateChangeListener;
    private OnRecoverStateChangeListener mOnRecoverStateChangeListener;
    /**
     * Status label, created the first time a build starts and then only shown or hidden.
     */
    private TextView handingView;
    private Paint tenPaint = new Paint();

    /**
     * Margins used to place the magnifier in a top corner.
     */
    private int leftAndRightPadding = ScreenUtil.dp2px(16);
    private int paddingOffset = ScreenUtil.dp2px(10);
    private int topPadding = ScreenUtil.dp2px(0);

    public MattingView(Context context) {
        super(context);
        init();
    }

    public MattingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MattingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor: starts the timer, sets up the native segmenter, configures
     * paints and installs the gesture listener that drives strokes, panning and zooming.
     */
    private void init() {
        setWillNotDraw(false);
        //初始化定时线程
        mMattingTimer = new Timer();
        // First run is immediate and then once a second; until an image is set and both keep and
        // discard strokes exist, each run returns without work.
        mMattingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                onMattingProc();
            }
        }, 0, 1 * 1000);

        // The segmenter is initialised once here; setSrcBitmap later loads its input image.
        mLazySnapping = new NativeLazySnapping();
        mLazySnapping.initialize();
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        mZoomerTouchPaint = new Paint();
        mZoomerTouchPaint.setStyle(Paint.Style.STROKE);
        mZoomerTouchPaint.setAntiAlias(true);
        mZoomerTouchPaint.setStrokeJoin(Paint.Join.ROUND);
        mZoomerTouchPaint.setStrokeCap(Paint.Cap.ROUND);

        mZooomerPaint = new Paint();
        mZooomerPaint.setColor(Color.WHITE);
        mZooomerPaint.setStyle(Paint.Style.STROKE);
        mZooomerPaint.setAntiAlias(true);
        mZooomerPaint.setStrokeJoin(Paint.Join.ROUND);
        mZooomerPaint.setStrokeCap(Paint.Cap.ROUND);
        mZooomerPaint.setStrokeWidth(Util.dp2px(getContext(), 4));


        mTouchGestureDetector = new TouchGestureDetector(getContext(), new TouchGestureDetector.OnTouchGestureListener() {
            // Previous pinch focus; reset to null in onScaleBegin so the first onScale of a pinch
            // only zooms and does not jump-pan.
            private Float mLastFocusX;
            private Float mLastFocusY;

            @Override
            public boolean onScroll(MotionEvent downEv, MotionEvent ev, float preX, float preY) {
                Log.d(TAG, "onScroll: " + ev.getX() + " " + ev.getY());
                // Portrait mode pans by the change in raw screen coordinates; the first event
                // after a scroll begin only records the position because mLastX/Y were nulled.
                if (mattingMode == PORTRAIT_MATTING_MODE) {
                    if (mLastX != null && mLastY != null) {
                        float transX = ev.getX() - mLastX;
                        float transY = ev.getY() - mLastY;
                        mBitmapTransX += transX;
                        mBitmapTransY += transY;
                    }
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                    invalidate();
                } else {
                    // A stroke is marked as touching the image only if some scroll event lands
                    // inside it; onScrollEnd discards strokes never marked. The same check turns
                    // on the magnifier.
                    if (checkIsClickBitmap(ev)) {
                        mCurrentPathItem.hasDrawBitmap = true;
                        isEnableZoomer = true;
                        isChange = true;
                    }
                    // Stroke points are kept in bitmap coordinates, so zooming and panning later
                    // do not move the strokes relative to the image.
                    float x = toX(ev.getX());
                    float y = toY(ev.getY());

                    mTouchX = ev.getX();
                    mTouchY = ev.getY();

                    // Smooths the line: the previous point is the control point and the midpoint
                    // is the end. From (10,10) to a new point (20,30) the curve ends at (15,20).
                    mCurrentPathItem.mPath.quadTo(mLastX, mLastY, (mLastX + x) / 2, (mLastY + y) / 2);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }

                return true;
            }

            @Override
            public void onScrollBegin(MotionEvent ev) {
                Log.d(TAG, "onScrollBegin: ");
                // A start point inside the image only enables the magnifier and sets isChange;
                // hasDrawBitmap is left to onScroll.
                if (checkIsClickBitmap(ev)) {
                    isEnableZoomer = true;
                    isChange = true;
                }
                // Drawing stops the countdown; it restarts from 3 when the stroke ends.
                mCanMatting = false;
                if (mattingMode == PORTRAIT_MATTING_MODE) {
                    mLastX = null;
                    mLastY = null;
                } else {
                    float x = toX(ev.getX());
                    float y = toY(ev.getY());
                    mLastX = x;
                    mLastY = y;
                    // The new stroke goes into both the drawn and undo lists and the redo list is
                    // emptied, so revoked strokes can no longer be recovered once a new stroke
                    // starts.
                    mCurrentPathItem = new PathItem();
                    mPathList.add(mCurrentPathItem);
                    mUndoPathList.add(mCurrentPathItem);
                    mRedoPathList.clear();
                    mCurrentPathItem.mPath.moveTo(x, y);

                    if (mOnRevokeStateChangeListener != null) {
                        mOnRevokeStateChangeListener.onRevokeStateChange(!mUndoPathList.isEmpty());
                    }

                    if (mOnRecoverStateChangeListener != null) {
                        mOnRecoverStateChangeListener.onRecoverStateChange(!mRedoPathList.isEmpty());
                    }

                    invalidate();
                }
            }

            @Override
            public void onScrollEnd(MotionEvent ev) {
                Log.d(TAG, "onScrollEnd: ");
                // Portrait pan ends by clamping the image back into view.
                if (mattingMode == PORTRAIT_MATTING_MODE) {
                    keepCanvasInScreen();
                } else {
                    float x = toX(ev.getX());
                    float y = toY(ev.getY());
                    isEnableZoomer = false;
                    // Closes the curve at the midpoint between the last point and the release
                    // point.
                    mCurrentPathItem.mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    // Strokes drawn entirely outside the image are removed from both lists, so
                    // they never reach the segmenter or the undo history.
                    if (!mCurrentPathItem.hasDrawBitmap) {
                        mPathList.remove(mCurrentPathItem);
                        mUndoPathList.remove(mCurrentPathItem);
                    }
                    mCurrentPathItem = null;
                    // Arms matting and resets the countdown to 3, so each finished stroke restarts
                    // the wait.
                    setCanMatting(true);
                    invalidate();
                    if (mOnScrollEndListener != null) {
                        mOnScrollEndListener.onScrollEnd();
                    }
                }

            }

            @Override
            public boolean onScale(ScaleGestureDetectorApi27 detector) {
                Log.d(TAG, "onScale: " + detector.getFocusX() + "," + detector.getFocusY());
                // Moving the pinch focus also pans the image with the fingers.
                mTouchCentreX = detector.getFocusX();
                mTouchCentreY = detector.getFocusY();
                if (mLastFocusX != null && mLastFocusY != null) {
                    final float dx = mTouchCentreX - mLastFocusX;
                    final float dy = mTouchCentreY - mLastFocusY;
                    mBitmapTransX += dx;
                    mBitmapTransY += dy;
                }

                // Only a lower bound of 0.2 is applied to the zoom.
                float currentScale = mBitmapScale * detector.getScaleFactor();

                if (currentScale < 0.2f) {
                    currentScale = 0.2f;
                }

                // Shifts the image so the bitmap point under the focus stays put. Width 1000,
                // scale 1 to 2, focus at bitmap x 250: old offset 250, new 500, trans drops by
                // 250, and trans-250+250*2 equals the old trans+250.
                mBitmapTransX -= getScaleTransX(mBitmapScale, currentScale, mTouchCentreX);
                mBitmapTransY -= getScaleTransY(mBitmapScale, currentScale, mTouchCentreY);
                mBitmapScale = currentScale;
                invalidate();

                // Stored for the next onScale delta.
                mLastFocusX = mTouchCentreX;
                mLastFocusY = mTouchCentreY;
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetectorApi27 detector) {
                Log.d(TAG, "onScaleBegin: ");
                mLastFocusX = null;
                mLastFocusY = null;
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetectorApi27 detector) {
                Log.d(TAG, "onScaleEnd: ");
                keepCanvasInScreen();
            }
        });
        mTouchGestureDetector.setScaleSpanSlop(1);
        mTouchGestureDetector.setScaleMinSpan(1);
        mTouchGestureDetector.setIsLongpressEnabled(false);
        mTouchGestureDetector.setIsScrollAfterScaled(false);
    }

    /**
     * 保证背景图片在画布内
     */
    private void keepCanvasInScreen() {
        // Keeps at least a fifth of the scaled image visible on each axis; with a scaled width of
        // 1000 the x offset is held between -800 and the screen width minus 200. Horizontal bounds
        // use the screen width from ScreenUtil, vertical bounds the view height.
        int sWidth = (int) (mBitmap.getWidth() * mBitmapScale);
        int sHeight = (int) (mBitmap.getHeight() * mBitmapScale);
        Log.d("keepCanvasInScreen", "screenWidth:" + sWidth + "  mBitmapTransX:" + mBitmapTransX + "   screenHeight:" + sHeight + "  mBitmapTransY:" + mBitmapTransY);

        if (mBitmapTransX < -sWidth * 4 / 5f) {
            mBitmapTransX = -0.8f * sWidth;
        } else if (mBitmapTransX > ScreenUtil.getScreenWidthPx(getContext()) - sWidth / 5f) {
            mBitmapTransX = -0.2f * sWidth + ScreenUtil.getScreenWidthPx(getContext());
        }
        if (mBitmapTransY < -sHeight * 4 / 5f) {
            mBitmapTransY = -0.8f * sHeight;
        } else if (mBitmapTransY > getHeight() - sHeight / 5f) {
            mBitmapTransY = -0.2f * sHeight + getHeight();
        }

        invalidate();
    }

    /**
     * Fits the image inside the view less a 30dp margin using the tighter axis, then centres it; a
     * 2000x1000 image in a 1000x800 area gives scale_w 2, scale_h 1.25, scale 0.5 and a 1000x500
     * display.
     */
    private void getSize() {
        if (mBitmap == null)
            return;
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();
        int w = getWidth() - ScreenUtil.dp2px(30);
        int h = getHeight() - ScreenUtil.dp2px(30);
        float scale_w = 1.0f * width / w;
        float scale_h = 1.0f * height / h;
        if (scale_w > scale_h) {
            mBitmapScale = 1 / scale_w;
        } else {
            mBitmapScale = 1 / scale_h;
        }
        mCenterWidth = (int) (width * mBitmapScale);
        mCenterHeight = (int) (height * mBitmapScale);
        initScale = mBitmapScale;
        // Every refit also resets the line thickness to 5dp at the fit scale, replacing any value
        // set through setMarkLineThickness.
        mCurrentLineThickness = (int) (ScreenUtil.dp2px(5) / initScale);
        mBitmapTransX = (getWidth() - mCenterWidth) / 2f;
        mBitmapTransY = (getHeight() - mCenterHeight) / 2f;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The circle is built in the magnifier's local coordinates centred at (r, r); drawZoomer
        // translates the canvas before using it as a clip.
        mZoomerRadius = getWidth() / 7.5f;
        mZoomerPath = new Path();
        mZoomerPath.addCircle(mZoomerRadius, mZoomerRadius, mZoomerRadius, Path.Direction.CCW);

        // Any size change refits the image, discarding the user's zoom and pan.
        getSize();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A cancelled Timer cannot schedule again and init runs only from constructors, so the
        // countdown stays stopped after detach.
        super.onDetachedFromWindow();
        //退出时停止定时线程
        if (mMattingTimer != null)
            mMattingTimer.cancel();
    }

    private boolean checkIsClickBitmap(MotionEvent ev) {

        // Casting to int truncates toward zero, so points just left of or above the image, between
        // -1 and 0, count as inside; the right and bottom edges themselves are also accepted.
        int intX = (int) toX(ev.getX());
        int intY = (int) toY(ev.getY());

        if (intX < 0 || intY < 0) {
            return false;
        }

        if (intX > mBitmap.getWidth()) {
            return false;
        }

        if (intY > mBitmap.getHeight()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event first; only events it does not consume reach the child
        // views.
        if (!mTouchGestureDetector.onTouchEvent(ev)) {
            return super.dispatchTouchEvent(ev);
        } else {
            return true;
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * 所有涂的画面
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setImage supplies a bitmap.
        if (mBitmap == null) {
            return;
        }
        canvas.save();
        // Translate then scale, the inverse of toX/toY, so bitmap pixel b lands at trans + b *
        // scale.
        canvas.translate(mBitmapTransX, mBitmapTransY);
        canvas.scale(mBitmapScale, mBitmapScale);
        canvas.drawBitmap(mBitmap, 0, 0, mPaint);
        if (mattingMode == PORTRAIT_MATTING_MODE) {
            canvas.restore();
            return;
        }
        // Strokes are re-rendered into a fresh transparent layer each frame so erase strokes,
        // drawn with a transparent DST_IN paint, clear earlier strokes in that layer rather than
        // the image beneath.
        mShowBitmap = Bitmap.createBitmap(mBitmap.getWidth(),
                mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas showCavas = new Canvas(mShowBitmap);
        for (PathItem item : mPathList) {
            showCavas.save();
            showCavas.translate(item.mX,item.mY);
            showCavas.drawPath(item.mPath, item.mShowPaint);
            showCavas.restore();
        }

        // The tinted mask is drawn at alpha 120 of 255 between the image and the stroke layer.
        if (mShowSegmentMaskBitmap != null) {
            mSegmentMaskBitmapPain.setAlpha(120);
            canvas.drawBitmap(mShowSegmentMaskBitmap, 0, 0, mSegmentMaskBitmapPain);
        }
        canvas.drawBitmap(mShowBitmap, 0, 0, mPaint);
        canvas.restore();
        // Drawn after restore, so the magnifier is positioned in view coordinates.
        drawZoomer(canvas);
    }


    private void drawZoomer(Canvas canvas) {
        // Only shown while a drag is over the image.
        if (!isEnableZoomer) {
            return;
        }
        // The magnifier sits in the top-left unless the finger is inside that corner's area, in
        // which case it moves to the top-right.
        if (mTouchX <= leftAndRightPadding + paddingOffset + 2 * mZoomerRadius && mTouchY <= paddingOffset + topPadding + 2 * mZoomerRadius) {
            canvas.translate(getWidth() - leftAndRightPadding - 2 * mZoomerRadius, topPadding);
        } else {
            canvas.translate(leftAndRightPadding, topPadding);
        }
        // The ring is drawn before clipping so its full stroke stays visible around the circle.
        drawCircle(canvas, mZoomerHorizonX + mZoomerRadius, mZoomerRadius, mZoomerRadius, mZooomerPaint);

        // Nothing is drawn after this in onDraw, so the translation and clip left on the canvas
        // affect only the magnifier.
        canvas.clipPath(mZoomerPath);

        canvas.save();
        float scale = mZoomerScale * mBitmapScale;
        // Puts the point under the finger at the circle centre: bitmap pixel b appears at r -
        // 2*touch + 2*trans + 2*scale*b, and b = (touch - trans) / scale gives r.
        canvas.translate(
                mZoomerRadius - mZoomerScale * mTouchX + mZoomerScale * mBitmapTransX,
                mZoomerRadius - mZoomerScale * mTouchY + mZoomerScale * mBitmapTransY
        );

        canvas.scale(scale, scale);
        canvas.drawBitmap(mBitmap, 0, 0, null);
        if (mShowSegmentMaskBitmap != null) {
            mSegmentMaskBitmapPain.setAlpha(120);
            mSegmentMaskBitmapPain.setColor(Color.WHITE);
            canvas.drawBitmap(mShowSegmentMaskBitmap, 0, 0, mSegmentMaskBitmapPain);
        }

        canvas.drawBitmap(mShowBitmap, 0, 0, null);


        canvas.restore();


        tenPaint.setColor(Color.WHITE);
        tenPaint.setStrokeWidth(ScreenUtil.dp2px(1));
        canvas.drawLine(0, mZoomerRadius, 2 * mZoomerRadius, mZoomerRadius, tenPaint);
        canvas.drawLine(mZoomerRadius, 0, mZoomerRadius, 2 * mZoomerRadius, tenPaint);

        // The crosshair is drawn first in white; the brush preview ring then uses white for keep
        // and erase and black for discard.
        if (mCurrentScribbleType == SCRIBBLE_KEEP_TYPE || mCurrentScribbleType == SCRIBBLE_ERASE_TYPE) {
            tenPaint.setColor(Color.WHITE);
        } else if (mCurrentScribbleType == SCRIBBLE_DISCARD_TYPE) {
            tenPaint.setColor(Color.BLACK);
        }
        // Brush preview thickness in magnifier pixels, capped at 0.9 of the radius; thickness 10
        // at scale 0.5 gives 6.5.
        float brushSize = mCurrentLineThickness * 1.3f * mBitmapScale;

        if (brushSize >= 0.9 * mZoomerRadius) {
            brushSize = 0.9f * mZoomerRadius;
        }


        tenPaint.setStrokeWidth(brushSize);
        drawCircle(canvas, mZoomerRadius, mZoomerRadius, brushSize, tenPaint);
    }

    private void drawCircle(Canvas canvas, float x, float y, float r, Paint paint) {
        canvas.drawCircle(x, y, r, paint);
    }

    /**
     * 设置需要标记的原图
     *
     * @param image
     */
    public void setImage(Bitmap image) {
        // Null is ignored; a new image refits zoom and pan but leaves strokes and masks as they
        // are.
        if (image == null) {
            return;
        }
        mBitmap = image;
        getSize();
    }

    public void setSrcBitmap(Bitmap srcBitmap) {
        if (srcBitmap == null) {
            return;
        }

        mSrcBitmap = srcBitmap;

        // The native segmenter receives the source image as soon as it is set.
        mLazySnapping.loadInputImage(mSrcBitmap);
    }

    public void setRestoreBitmap(Bitmap restoreBitmap) {
        mRestoreBitmap = restoreBitmap;
    }

    /**
     * 设置标记的笔的厚度
     *
     * @param thickness
     */
    public void setMarkLineThickness(int thickness) {
        // Converts a screen-pixel width to bitmap pixels at the fit scale; 10 at initScale 0.5
        // gives 20. Existing strokes keep the width they were created with.
        mCurrentLineThickness = (int) (thickness / initScale);
        mPaint.setStrokeWidth(mCurrentLineThickness);
    }

    public void setScribbleType(int type) {
        mCurrentScribbleType = type;
    }

    public void drawRect(Canvas canvas, float x1, float y1, float x2, float y2, Paint paint) {
        // Orders the corners so any two opposite corners draw the same rectangle.
        if (x1 < x2) {
            if (y1 < y2) {
                canvas.drawRect(x1, y1, x2, y2, paint);
            } else {
                canvas.drawRect(x1, y2, x2, y1, paint);
            }
        } else {
            if (y1 < y2) {
                canvas.drawRect(x2, y1, x1, y2, paint);
            } else {
                canvas.drawRect(x2, y2, x1, y1, paint);
            }
        }
    }

    /**
     * 将触摸点的坐标转换成bitmap坐标
     *
     * @param touchX
     * @return
     */
    public final float toX(float touchX) {
        // Touch 300 with trans 100 and scale 0.5 maps to bitmap x 400.
        return (touchX - mBitmapTransX) / mBitmapScale;
    }

    /**
     * 将触摸点的坐标转换成bitmap坐标
     *
     * @param touchY
     * @return
     */
    public final float toY(float touchY) {
        return (touchY - mBitmapTransY) / mBitmapScale;
    }

    /**
     * Called before mBitmapScale is updated, so toX uses the old transform; the result is in whole
     * screen pixels because both offsets are truncated.
     */
    private float getScaleTransX(float oldScale, float newScale, float touchX) {
        float bitmapX = toX(touchX);

        int oldX = (int) (mBitmap.getWidth() * oldScale);
        int newX = (int) (mBitmap.getWidth() * newScale);

        float oldRatio = bitmapX / mBitmap.getWidth();
        int oldLineToX = (int) (oldX * oldRatio);
        int newLineToX = (int) (newX * oldRatio);

        return newLineToX - oldLineToX;
    }

    private float getScaleTransY(float oldScale, float newScale, float touchY) {
        float bitmapY = toY(touchY);

        int oldY = (int) (mBitmap.getHeight() * oldScale);
        int newY = (int) (mBitmap.getHeight() * newScale);

        float oldRatio = bitmapY / mBitmap.getHeight();
        int oldLineToY = (int) (oldY * oldRatio);
        int newLineToY = (int) (newY * oldRatio);

        return newLineToY - oldLineToY;
    }

    /**
     * A stroke with its own paints: mPaint draws it into the raster sent to the segmenter,
     * mShowPaint draws it on screen. Type and width are fixed at creation from the current view
     * settings.
     */
    private class PathItem {
        Path mPath;
        Paint mPaint;
        Paint mShowPaint;
        float mX;
        float mY;
        boolean hasDrawBitmap = false;
        /**
         * Read by getDrawKeepAndDiscardState to tell keep from discard strokes.
         */
        final int type;

        public PathItem() {
            this.type = mCurrentScribbleType;
            mPath = new Path();
            mPaint = new Paint();
            mShowPaint = new Paint();
            mShowPaint.setStyle(Paint.Style.STROKE);
            mShowPaint.setAntiAlias(true);
            mShowPaint.setStrokeCap(Paint.Cap.ROUND);
            mShowPaint.setStrokeWidth(mCurrentLineThickness);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeWidth(mCurrentLineThickness);

            // Keep and discard strokes use one colour pair for the segmenter raster and another
            // for display.
            if (SCRIBBLE_KEEP_TYPE == mCurrentScribbleType) {
                mPaint.setColor(Color.argb(255, 255, 0, 0));
                mShowPaint.setColor(Color.parseColor("#FF00E698"));
            } else if (mCurrentScribbleType == SCRIBBLE_DISCARD_TYPE) {
                mPaint.setColor(Color.argb(255, 0, 255, 0));
                mShowPaint.setColor(Color.parseColor("#FFFF2E41"));
            } else if (mCurrentScribbleType == SCRIBBLE_ERASE_TYPE) {
                // Erase strokes use a fully transparent DST_IN paint, which clears whatever
                // earlier strokes lie under them in the same raster.
                mPaint.setColor(Color.argb(0, 0, 0, 0));
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

                mShowPaint.setColor(Color.argb(0, 0, 0, 0));
                mShowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }
        }
    }


    public int getScribbleType() {
        return mCurrentScribbleType;
    }


    /**
     * Returns {1,0}, {0,1}, {1,1} or {0,0} for whether keep and discard strokes are currently
     * drawn; erase strokes and revoked strokes are not counted.
     */
    public int[] getDrawKeepAndDiscardState() {
        int[] values = new int[2];

        boolean hasKeep = false;
        boolean hasDiscard = false;


        for (PathItem info : mPathList) {
            if (info.type == SCRIBBLE_KEEP_TYPE) {
                hasKeep = true;
            }
            if (info.type == SCRIBBLE_DISCARD_TYPE) {
                hasDiscard = true;
            }
        }


        // Both default to 0, so an empty list yields {0,0}.
        if (hasKeep) {
            values[0] = 1;
        }
        if (hasDiscard) {
            values[1] = 1;
        }

        return values;
    }

    /**
     * The segmenter needs at least one keep and one discard stroke before a build starts.
     */
    public boolean isDrawDiscardAndKeep() {
        int[] drawKeepAndDiscardState = getDrawKeepAndDiscardState();

        if (drawKeepAndDiscardState[0] == 1 && drawKeepAndDiscardState[1] == 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Switching mode clears strokes, history and masks; setting the current mode again does
     * nothing.
     */
    public void setMode(@Mode int mode) {
        if (mattingMode != mode) {
            mattingMode = mode;
            restoreToDefaultState();
        }
    }

    public int getMode() {
        return mattingMode;
    }

    /**
     * 设置最后一次滑动结束的回调
     *
     * @param onScrollEndListener
     */
    public void setOnScrollEndListener(OnScrollEndListener onScrollEndListener) {
        mOnScrollEndListener = onScrollEndListener;
    }

    public interface OnScrollEndListener {
        void onScrollEnd();
    }

    /**
     * 是否已经编辑
     */
    public boolean isChange() {
        return isChange;
    }

    public void setChange(boolean change) {
        isChange = change;
    }

    public void setOnMattingListener(OnMattingListener onMattingListener) {
        mOnMattingListener = onMattingListener;
    }

    /**
     * 下一步的状态回调
     */
    public interface OnMattingListener {
        void nextState(boolean b);

        void onMatting();

        void onBuildingMask();

        void onMattingFinish(Bitmap mMattingBitmap);

        void onBuildMaskFinish();

        void onMattingReciprocal(int reciprocal);
    }

    public void next() {
        // When a build could start, runs onMattingProc on a worker thread with the countdown
        // zeroed to skip the wait; otherwise makes the final bitmap from whatever mask exists,
        // which does nothing when there is none.
        if (mCanMatting && isDrawDiscardAndKeep() && !isMatting) {
            BaseApplication.getDefaultApplication().executeRunnableOnWorkThread(() -> {
                mMattingReciprocal = 0;
                onMattingProc();
            });
        } else {
            createMattingBitmap();
        }
    }

    /**
     * Every re-arm restarts the countdown at 3 ticks.
     */
    private void setCanMatting(boolean canMatting) {
        mCanMatting = canMatting;
        mMattingReciprocal = 3;
    }

    public void restoreToDefaultState() {
        // Drops masks, results, strokes and both history lists without notifying the undo and redo
        // listeners.
        mMattingBitmap = null;
        mScribbleBitmap = null;
        mSegmentMaskBitmap = null;
        mShowSegmentMaskBitmap = null;
        mPathList.clear();
        mUndoPathList.clear();
        mRedoPathList.clear();

        isChange = false;

        // Reloading the restore image also refits zoom and pan through getSize.
        if (mRestoreBitmap != null) {
            setImage(mRestoreBitmap);
        }

        invalidate();
    }

    public void createMattingBitmap() {

        // Without a mask this returns silently and no listener is called.
        if (mSegmentMaskBitmap != null) {
            if (mOnMattingListener != null) {
                mOnMattingListener.onMatting();
            }
            BaseApplication.getDefaultApplication().executeRunnableOnWorkThread(() -> {
                // The result is allocated at source size and filled by the segmenter from the
                // mask; onMattingFinish is posted to the UI thread.
                mMattingBitmap = Bitmap.createBitmap(mSrcBitmap.getWidth(), mSrcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                mLazySnapping.genarateMattingImage(mSegmentMaskBitmap, mMattingBitmap, true);

                if (mOnMattingListener != null) {
                    post(() -> mOnMattingListener.onMattingFinish(mMattingBitmap));
                }
            });
        }
    }

    /**
     * 倒计时结束后根据涂抹生成分割蒙版
     */
    private synchronized void onMattingProc() {

        // Synchronized because both the timer thread and next()'s worker thread call it. With the
        // countdown at 3, ticks report 3, 2 and 1, and the fourth tick after a stroke ends starts
        // the build.
        if (mCanMatting && isDrawDiscardAndKeep()) {

            if (isMatting) {
                return;
            }

            // Each tick reports the remaining count on the UI thread and returns.
            if (mMattingReciprocal != 0) {
                final int reciprocal = mMattingReciprocal;
                if (mOnMattingListener != null) {
                    post(() -> mOnMattingListener.onMattingReciprocal(reciprocal));
                }
                mMattingReciprocal--;
                return;
            }

            // Both flags change before the slow work, so further ticks return early and no new
            // build starts until another stroke or undo/redo re-arms it.
            isMatting = true;

            mCanMatting = false;

            Log.d("开始抠图", "开始抠图");

            if (mOnMattingListener != null) {
                post(() -> {
                    mOnMattingListener.onBuildingMask();
                    showHandingView();
                });
            }

            // Strokes are rasterised at display-image size with their segmenter paints.
            mScribbleBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas scirbbleCanvas = new Canvas(mScribbleBitmap);

            for (PathItem item : mPathList) {
                scirbbleCanvas.save();
                scirbbleCanvas.translate(item.mX,item.mY);
                scirbbleCanvas.drawPath(item.mPath, item.mPaint);
            }

            // Resized to the source size because the segmenter works on the source image.
            if (mBitmap.getWidth() != mSrcBitmap.getWidth() || mBitmap.getHeight() != mSrcBitmap.getHeight()) {
                mScribbleBitmap = Bitmap.createScaledBitmap(mScribbleBitmap, mSrcBitmap.getWidth(), mSrcBitmap.getHeight(), true);
            }

            // Each native step returns false on failure; onMattingFailed clears isMatting and
            // hides the label, but mCanMatting stays false, so retrying needs a new stroke, revoke
            // or recover.
            if (!mLazySnapping.loadScribbleImage(mScribbleBitmap)) {
                Log.i(TAG, "loadScribbleImage failed!");
                onMattingFailed();
                return;
            }

            mSegmentMaskBitmap = Bitmap.createBitmap(mSrcBitmap.getWidth(), mSrcBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            if (!mLazySnapping.excuteSegment(mSegmentMaskBitmap)) {
                Log.i(TAG, "excuteSegment failed!");
                onMattingFailed();
                return;
            }

            // The display copy is resized from the full mask to the display size and then tinted
            // in place, with one bitmap as both input and output.
            mShowSegmentMaskBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (!NativeImageUtils.resizeBitmap(mSegmentMaskBitmap, mShowSegmentMaskBitmap, mBitmap.getWidth(), mBitmap.getHeight(), 1)) {
                Log.i(TAG, "resizeBitmap failed!");
                onMattingFailed();
                return;
            }

            // Turns the resized mask into a coloured overlay for onDraw and the magnifier.
            if (!NativeImageUtils.convertToColorMask(mShowSegmentMaskBitmap, mShowSegmentMaskBitmap, 255, 0, 0, 0.5f)) {
                Log.i(TAG, "convertToColorMask failed!");
                onMattingFailed();
                return;
            }

            // On success the countdown resets and the redraw runs on the UI thread, so onDraw
            // picks up the new mask.
            isMatting = false;
            mMattingReciprocal = 3;
            post(() -> {
                if (mOnMattingListener != null) {
                    mOnMattingListener.onBuildMaskFinish();
                }
                hideHandingView();
                invalidate();
            });
        }
    }

    private void onMattingFailed() {
        // Only resets the busy flag and the label; no OnMattingListener method is called on
        // failure.
        isMatting = false;
        post(this::hideHandingView);
    }

    public interface OnRevokeStateChangeListener {
        void onRevokeStateChange(boolean hasRevokeHistory);
    }

    public interface OnRecoverStateChangeListener {
        void onRecoverStateChange(boolean hasRecoverHistory);
    }

    public void setOnRecoverStateChangeListener(OnRecoverStateChangeListener onRecoverStateChangeListener) {
        mOnRecoverStateChangeListener = onRecoverStateChangeListener;
    }

    public void setOnRevokeStateChangeListener(OnRevokeStateChangeListener onRevokeStateChangeListener) {
        mOnRevokeStateChangeListener = onRevokeStateChangeListener;
    }

    public void revoke() {
        // Moves the last stroke from undo to redo and removes it from the drawn list; with no
        // strokes left it resets the view, clearing masks, but copies the redo list first because
        // restoreToDefaultState empties it.
        if (mUndoPathList.isEmpty()) {
            return;
        }
        PathItem pathItem = mUndoPathList.get(mUndoPathList.size() - 1);
        mUndoPathList.remove(pathItem);
        mRedoPathList.add(pathItem);
        mPathList.remove(pathItem);

        // When the last stroke is revoked, masks and the edited flag are cleared too.
        if (mPathList.isEmpty()) {
            List<PathItem> redoPathList = new CopyOnWriteArrayList<>(mRedoPathList);
            restoreToDefaultState();
            mRedoPathList.addAll(redoPathList);
        }

        if (mOnRevokeStateChangeListener != null) {
            mOnRevokeStateChangeListener.onRevokeStateChange(mUndoPathList.isEmpty() ? false : true);
        }

        if (mOnRecoverStateChangeListener != null) {
            mOnRecoverStateChangeListener.onRecoverStateChange(mRedoPathList.isEmpty() ? false : true);
        }


        invalidate();
        // Re-arms matting only if keep and discard strokes still remain, restarting the countdown
        // at 3.
        setCanMatting(isDrawDiscardAndKeep());
        if (mOnMattingListener != null) {
            mOnMattingListener.nextState(true);
        }
    }

    public void recover() {
        // Takes the most recently revoked stroke back, so repeated recover calls restore strokes
        // in reverse order of their removal.
        if (mRedoPathList.isEmpty()) {
            return;
        }

        PathItem pathItem = mRedoPathList.get(mRedoPathList.size() - 1);
        mRedoPathList.remove(pathItem);
        mUndoPathList.add(pathItem);
        mPathList.add(pathItem);

        if (mOnRevokeStateChangeListener != null) {
            mOnRevokeStateChangeListener.onRevokeStateChange(mUndoPathList.isEmpty() ? false : true);
        }

        if (mOnRecoverStateChangeListener != null) {
            mOnRecoverStateChangeListener.onRecoverStateChange(mRedoPathList.isEmpty() ? false : true);
        }

        invalidate();
        setCanMatting(isDrawDiscardAndKeep());
        if (mOnMattingListener != null) {
            mOnMattingListener.nextState(true);
        }
    }


    private void showHandingView() {
        // The label is created once as a full-width 16dp strip and later only made visible again.
        if (handingView == null) {

            handingView = new TextView(getContext());
            handingView.setBackgroundColor(ConvertUtil.convertColorToInt("#CCCCCCCC"));
            handingView.setText("正在处理中...");
            handingView.setGravity(Gravity.CENTER);
            handingView.setTextColor(Color.WHITE);
            handingView.setTextSize(12);
            FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(16));
            addView(handingView, layoutParams);

        } else {
            handingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideHandingView() {
        if (handingView != null) {
            handingView.setVisibility(View.GONE);
        }
    }

    public Bitmap resizeBitmapToScreenSize_0_8(Bitmap bitmap){

        // Images larger than 80% of the screen on either axis are scaled by the larger screen
        // ratio, then to 80%: on a 1080x1920 screen a 2160x1920 bitmap gives ratio 2 and 864x768.
        // Smaller bitmaps are returned unchanged.
        if (bitmap.getWidth() > ScreenUtil.getScreenWidthPx(getContext()) * 0.8 || bitmap.getHeight() > ScreenUtil.getScreenHeightPx(getContext()) * 0.8) {
            float widthScale = (float) bitmap.getWidth() / ScreenUtil.getScreenWidthPx(getContext());
            float heightScale = (float) bitmap.getHeight() / ScreenUtil.getScreenHeightPx(getContext());
            float scaleSize = widthScale < heightScale ? heightScale : widthScale;

            return Bitmap.createScaledBitmap(bitmap, (int) ((bitmap.getWidth() / scaleSize) * 0.8), (int) ((bitmap.getHeight() / scaleSize) * 0.8), true);
        }
        return bitmap;
    }

}
