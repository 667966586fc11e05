/*
 * Shows a bitmap under a dimmed overlay with a clearer rectangular area. The user can pan and
 * pinch-zoom the image and resize the area with drag handles, and setRotate rotates the image. The
 * image pose is one Matrix, applied after a view-centre translation and a cover-fit scale.
 * onLayout fits the area and derives that scale, onTouchEvent edits the matrix or area from
 * snapshots taken at ACTION_DOWN, and onDraw paints image, overlay, then handles. On the last
 * finger lift, correctTransform enlarges and shifts the image until it covers the area again,
 * optionally animated, and setAreaMode picks which of the eight handles are enabled.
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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.elrebex.base.R;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.MathUtil;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：自由图片变形
 */
public class PhotoTransformView extends View
{
    /**
     * Gesture state: DRAG_IMAGE from the first finger down, ZOOM once a second finger lands, and
     * NONE after any finger lifts, after which further moves only redraw.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DRAG_IMAGE = 1;
    private static final int TOUCH_ZOOM = 2;

    /**
     * 区域外观模式
     */
    public static final int AREA_TRANS_MODE = 0; //变形模式
    public static final int AREA_CROP_MODE = 1; //裁切模式
    public static final int AREA_FIXED_MODE = 2; //固定区域模式: no handles, only the image moves

    /**
     * Length of the correction animation in milliseconds, as passed to ValueAnimator.setDuration.
     */
    private static final int ANIMATION_DURATION = 100;
    /**
     * HANDLE_NONE is what findHandleAt returns on a miss. Ids 1001 to 1008 must stay contiguous,
     * because onTouchEvent treats any id between HANDLE_AREA_LEFT and HANDLE_AREA_RIGHT_BOTTOM as
     * an area handle.
     */
    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_AREA_LEFT = 1001;
    private static final int HANDLE_AREA_TOP = 1002;
    private static final int HANDLE_AREA_RIGHT = 1003;
    private static final int HANDLE_AREA_BOTTOM = 1004;
    private static final int HANDLE_AREA_LEFT_TOP = 1005;
    private static final int HANDLE_AREA_RIGHT_TOP = 1006;
    private static final int HANDLE_AREA_LEFT_BOTTOM = 1007;
    private static final int HANDLE_AREA_RIGHT_BOTTOM = 1008;

    /**
     * 区域变形操作柄
     */
    public class TransformHandle
    {
        public int width; //宽
        public int height; //高
        public int gravity; //对齐区域变形边框
        public Drawable icon;//操作图标
        /**
         * Subtracted from the computed rect, so {-38, -38} moves the rect 38 px right and 38 px
         * down; the constructor starts it at zero.
         */
        public int[] offset; //偏移量
        public boolean enabled;

        /**
         * Identifies the handle in setHandleEnabled and is the value findHandleAt returns when a
         * touch lands on it.
         */
        public int handleId;
        /**
         * Screen-space rect used both to draw the icon and to hit-test it; null until
         * updateHandleBounds first runs, and onDraw skips it while null or empty.
         */
        public Rect bounds;

        /**
         * Handles start enabled with no offset; addHandle applies any offset, and setAreaMode
         * later toggles enabled.
         */
        public TransformHandle(int width, int height, Drawable drawable, int gravity, int handleId)
        {
            this.width = width;
            this.height = height;
            this.icon = drawable;
            this.gravity = gravity;
            this.offset = new int[]{0, 0};
            this.handleId = handleId;
            this.enabled = true;
        }

        public void setOffset(int ofx, int ofy)
        {
            this.offset[0] = ofx;
            this.offset[1] = ofy;
        }

        /**
         * Picks an anchor on the area from the gravity (an edge or the centre on each axis), then
         * builds a width by height rect around it, shifted by minus offset. Example: LEFT|TOP on
         * an area at (60, 120), size 102 and offset {-38, -38}, gives left 60-51+38 = 47, right
         * 149, top 107, bottom 209, so the corner icon sits mostly inside the area.
         */
        public Rect computeBounds(Rect area) {
            int left, right, top, bottom;

            // Any horizontal gravity other than LEFT or RIGHT, including none, falls back to the
            // centre; the vertical switch below does the same.
            switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.LEFT:
                    left = area.left;
                    break;
                case Gravity.RIGHT:
                    left = area.right;
                    break;
                case Gravity.CENTER_HORIZONTAL:
                default:
                    left = area.centerX();
            }

            switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    top = area.top;
                    break;
                case Gravity.BOTTOM:
                    top = area.bottom;
                    break;
                case Gravity.CENTER_VERTICAL:
                default:
                    top = area.centerY();
            }

            // Halves use integer division, so an odd size loses a pixel: width 99 gives a 98 px
            // rect.
            right = left + width / 2 - offset[0];
            left = left - width / 2 - offset[0];
            bottom = top + height / 2 - offset[1];
            top = top - height / 2 - offset[1];

            return new Rect(left, top, right, bottom);
        }
    }

    /**
     * 原始图
     */
    private Bitmap bitmap = null;
    /**
     * Resampled copy of bitmap at the current scale. onDraw stretches it over the original
     * bitmap's size in image units, and the canvas scale then brings it to screen size.
     */
    private Bitmap scaledBitmap = null;
    /**
     * 缩放图的缩放值
     */
    private float scale = 1.0f;
    /**
     * 旋转角度
     */
    private float rotate = 0.0f;
    /**
     * Image pose in image units. The bitmap is drawn centred on the origin at its original size,
     * and screen point = translate(view centre) x scale(scale) x matrix x image point.
     * Pre-operations on it act in image space and post-operations act after it.
     */
    private Matrix matrix = null;
    /**
     * 区域比例
     */
    private float areaRatio = 1.0f;
    /**
     * 区域
     */
    private RectF areaRect = null;
    /**
     * 区域外观模式
     */
    private int areaMode = AREA_TRANS_MODE;
    /**
     * Space left around the area, in px: left, top, right, bottom. 20 dp each unless set.
     */
    private float[] areaMargins = null;

    /**
     * When false, correctAndInvalidate only redraws, and the image may leave uncovered parts inside
     * the area.
     */
    private boolean needCorrect = true; //进行变换矫正

    /**
     * 动画
     */
    private float animScale = 1.0f;
    /**
     * Scale and translation of a running correction, in image units; onDraw reads them only while
     * the animator is running.
     */
    private float animTranslateX = 1.0f;
    private float animTranslateY = 1.0f;
    /**
     * Non-null from the start of an animated correction until its end listener clears it; while it
     * runs, touches are refused.
     */
    private ValueAnimator animator = null;

    /**
     * Handle hit at ACTION_DOWN. HANDLE_NONE means the drag moves the image; -1 is held only until
     * the first ACTION_DOWN.
     */
    private int activeHandleId = -1; //被按下的句柄 Id
    /**
     * 触摸模式
     */
    private int touchMode = TOUCH_NONE;
    /**
     * Touch DOWN 的 X/Y 坐标
     */
    private float downX = 0f;
    private float downY = 0f;
    /**
     * Finger spacing when the second pointer landed; each zoom move divides the current spacing by
     * it.
     */
    private float startDistance = 1f;
    /**
     * 按下手指时刻的 Matrix
     */
    private Matrix savedMatrix = null;
    /**
     * 按下手指时刻的 AreaRect
     */
    private RectF savedRect = null;

    /**
     * Shared by the bitmap, layer and handle draws. onDraw sets an XOR xfermode for the area and
     * clears it again before the paint is next used for the bitmap.
     */
    private Paint paint;

    /**
     * 拖动控制句柄
     */
    private List<TransformHandle> handles;

    /**
     * 触摸时禁止拦截事件的父 ScrollView
     */
    private ScrollView parentScrollView = null;

    public PhotoTransformView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PhotoTransformView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        matrix = new Matrix();
        savedMatrix = new Matrix();
        areaRect = new RectF();
        savedRect = new RectF();
        // Corners are added before the edge bars, so where their touch rects overlap, findHandleAt
        // reports the corner. The 102 px corner icons are pulled 38 px inward on both axes, toward
        // the area's interior.
        addHandle(102, 102, R.mipmap.photo_trans_drag_lt, Gravity.LEFT | Gravity.TOP, new int[]{-38, -38}, HANDLE_AREA_LEFT_TOP);
        addHandle(102, 102, R.mipmap.photo_trans_drag_lb, Gravity.LEFT | Gravity.BOTTOM, new int[]{-38, 38}, HANDLE_AREA_LEFT_BOTTOM);
        addHandle(102, 102, R.mipmap.photo_trans_drag_rt, Gravity.RIGHT | Gravity.TOP, new int[]{38, -38}, HANDLE_AREA_RIGHT_TOP);
        addHandle(102, 102, R.mipmap.photo_trans_drag_rb, Gravity.RIGHT | Gravity.BOTTOM, new int[]{38, 38}, HANDLE_AREA_RIGHT_BOTTOM);
        // Edge bars keep a zero offset, so each is centred on the middle of its edge.
        addHandle(99, 24, R.mipmap.photo_trans_drag_hb, Gravity.CENTER_HORIZONTAL | Gravity.TOP, null, HANDLE_AREA_TOP);
        addHandle(24, 99, R.mipmap.photo_trans_drag_vb, Gravity.LEFT | Gravity.CENTER_VERTICAL, null, HANDLE_AREA_LEFT);
        addHandle(99, 24, R.mipmap.photo_trans_drag_hb, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, null, HANDLE_AREA_BOTTOM);
        addHandle(24, 99, R.mipmap.photo_trans_drag_vb, Gravity.RIGHT | Gravity.CENTER_VERTICAL, null, HANDLE_AREA_RIGHT);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // Starts in transform mode, which enables the four corners and disables the four edge
        // bars.
        setAreaMode(AREA_TRANS_MODE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Runs on every layout pass. Without a bitmap, or with a ratio of zero or less, the area,
        // scale and handles stay as they were.
        if (areaRatio <= 0 || bitmap == null)
        {
            return;
        }

        // Rebuilding the area from the ratio discards where the area was dragged; only its ratio
        // survives, because the touch code stores it on release.
        areaRect = fitAreaRect(areaRatio);
        // Cover-fit scale: the larger of the two axis ratios, so the unrotated bitmap fills the
        // area in both directions. Example: a 960x960 area over a 2000x1000 bitmap gives max(0.48,
        // 0.96) = 0.96, making the image 1920x960.
        scale = Math.max(areaRect.width() / bitmap.getWidth(), areaRect.height() / bitmap.getHeight());
        // The resampled copy is rebuilt on every layout, even when the scale is unchanged.
        scaledBitmap = ImageUtil.scaleBitmap(bitmap, scale, scale);

        // Handle rects depend on areaRect, so they are refreshed after it changes and before the
        // correction redraws.
        updateHandleBounds();

        //矫正显示
        correctAndInvalidate(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Nothing is drawn, not even the overlay, until a bitmap has been laid out into a
        // non-empty area.
        if (bitmap == null || scaledBitmap == null || areaRect == null || areaRect.isEmpty())
        {
            return;
        }

        //绘制图片
        canvas.save();
        // The same chain that correctTransform inverts: view centre, then scale, then matrix.
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        canvas.scale(scale, scale);
        canvas.concat(matrix);
        // The animation terms are applied after the matrix, matching the
        // preScale-then-preTranslate that the end listener commits, so the last frame and the
        // committed matrix agree.
        if (animator != null && animator.isRunning())
        {
            canvas.scale(animScale, animScale);
            canvas.translate(animTranslateX, animTranslateY);
        }
        Rect srcRect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        // The destination is the original bitmap's size centred on the origin, in image units;
        // integer halves drop a pixel for odd sizes.
        Rect dstRect = new Rect(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        canvas.drawBitmap(scaledBitmap, srcRect, dstRect, paint);
        canvas.restore();

        //绘制变形框
        int saved =  canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        // A separate layer holds the translucent black fill, so the XOR below blends only with the
        // overlay and not with the image under it.
        canvas.drawColor(Color.parseColor("#CC000000"));
        // XOR against the dim fill leaves the area far less dark than its surroundings, so the
        // image shows through it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawRect(areaRect, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(saved);

        //绘制按钮
        if (handles != null)
        {
            // Handles are drawn after the layer is restored, so they are not dimmed; disabled,
            // empty or unset ones are skipped.
            for (TransformHandle handle : handles)
            {
                if (handle.icon == null || handle.bounds == null || handle.bounds.isEmpty() || !handle.enabled)
                {
                    continue;
                }

                handle.icon.setBounds(handle.bounds);
                handle.icon.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches are refused while a correction animates. Refusing an ACTION_DOWN means the rest
        // of that gesture is not delivered to this view.
        if (animator != null && animator.isRunning())
        {
            return false;
        }

        // The action index picks the pointer that went down or up. For ACTION_MOVE it is 0, so
        // drags follow the first pointer.
        final int action = event.getActionMasked();
        final int index = event.getActionIndex();
        final float x = event.getX(index);
        final float y = event.getY(index);

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                //滑动冲突，禁止父View拦截触摸事件
                if (parentScrollView != null)
                {
                    // Keeps the parent ScrollView from taking the gesture over as a scroll;
                    // released again on any up or cancel.
                    parentScrollView.requestDisallowInterceptTouchEvent(true);
                }

                touchMode = TOUCH_DRAG_IMAGE;
                downX = x;
                downY = y;
                // Moves are measured from these snapshots, so each ACTION_MOVE rebuilds the matrix
                // or area from scratch instead of adding increments.
                savedMatrix.set(matrix);
                savedRect.set(areaRect);
                // Only enabled handles can be hit, with a margin added around each rect.
                activeHandleId = findHandleAt(x, y);

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // A second finger switches to zoom and re-snapshots the matrix. savedRect and
                // activeHandleId keep their first-finger values, which the release code still
                // reads.
                touchMode = TOUCH_ZOOM;
                startDistance = getPointerDistance(event);
                savedMatrix.set(matrix);

                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                if (TOUCH_DRAG_IMAGE == touchMode)
                {
                    if (HANDLE_NONE == activeHandleId) //拖动图片
                    {
                        // Restarts from the snapshot, then adds the full offset since ACTION_DOWN.
                        matrix.set(savedMatrix);

                        // The screen delta is converted into image units by inverting scale x
                        // matrix (the centre translation does not affect vectors), then
                        // pre-translated so the image tracks the finger. Example: scale 0.5 and an
                        // identity matrix turn a 30 px move into 60 image units, which draw back
                        // as 30 px.
                        Matrix mtx = new Matrix();
                        mtx.setScale(scale, scale);
                        mtx.preConcat(matrix);

                        Matrix inverse = new Matrix();
                        mtx.invert(inverse);

                        float[] pts = new float[]{x - downX, y - downY};
                        inverse.mapVectors(pts);
                        matrix.preTranslate(pts[0], pts[1]);
                    }
                    else if (activeHandleId >= HANDLE_AREA_LEFT && activeHandleId <= HANDLE_AREA_RIGHT_BOTTOM) //拖动区域句柄
                    {
                        // The area may not shrink below 40 px on either side. In transform mode
                        // the minimums keep the saved ratio, with 40 px on the shorter side.
                        final float sizeMin = 40;
                        float sizeXMin = 0;
                        float sizeYMin = 0;

                        if (areaMode == AREA_TRANS_MODE)
                        {
                            // Example: a 400x800 saved area gives minimums of 40x80; an 800x400
                            // one gives 80x40.
                            if (savedRect.width() / savedRect.height() < 1)
                            {
                                sizeXMin = sizeMin;
                                sizeYMin = sizeMin / savedRect.width() * savedRect.height();
                            }
                            else
                            {
                                sizeXMin = sizeMin * savedRect.width() / savedRect.height();
                                sizeYMin = sizeMin;
                            }
                        }
                        else
                        {
                            sizeXMin = sizeMin;
                            sizeYMin = sizeMin;
                        }

                        // Each move starts from the area at ACTION_DOWN, so the finger's total
                        // offset is applied once.
                        areaRect.set(savedRect);
                        if (HANDLE_AREA_LEFT == activeHandleId || HANDLE_AREA_RIGHT == activeHandleId)
                        {
                            if (HANDLE_AREA_LEFT == activeHandleId)
                            {
                                // Clamping keeps the opposite edge fixed, so dragging past the
                                // minimum stops the moving edge instead of flipping the rect.
                                areaRect.left += x - downX;
                                if (areaRect.width() < sizeXMin)
                                {
                                    areaRect.left = areaRect.right - sizeXMin;
                                }
                            }
                            else if (HANDLE_AREA_RIGHT == activeHandleId)
                            {
                                areaRect.right += x - downX;
                                if (areaRect.width() < sizeXMin)
                                {
                                    areaRect.right = areaRect.left + sizeXMin;
                                }
                            }

                            // In transform mode, an edge drag also trims the other axis equally on
                            // both sides, to keep the saved width-to-height ratio.
                            if (areaMode == AREA_TRANS_MODE)
                            {
                                float cropHeight = areaRect.width() / savedRect.width() * savedRect.height();
                                areaRect.top += (savedRect.height() - cropHeight) / 2;
                                areaRect.bottom -= (savedRect.height() - cropHeight) / 2;
                            }
                        }
                        else if (HANDLE_AREA_TOP == activeHandleId || HANDLE_AREA_BOTTOM == activeHandleId)
                        {
                            if (HANDLE_AREA_TOP == activeHandleId)
                            {
                                areaRect.top += y - downY;
                                if (areaRect.height() < sizeYMin)
                                {
                                    areaRect.top = areaRect.bottom - sizeYMin;
                                }
                            }
                            else if (HANDLE_AREA_BOTTOM == activeHandleId)
                            {
                                areaRect.bottom += y - downY;
                                if (areaRect.height() < sizeYMin)
                                {
                                    areaRect.bottom = areaRect.top + sizeYMin;
                                }
                            }

                            if (areaMode == AREA_TRANS_MODE)
                            {
                                float cropWidth = areaRect.height() / savedRect.height() * savedRect.width();
                                areaRect.left += (savedRect.width() - cropWidth) / 2;
                                areaRect.right -= (savedRect.width() - cropWidth) / 2;
                            }
                        }
                        else if (HANDLE_AREA_LEFT_TOP == activeHandleId || HANDLE_AREA_RIGHT_TOP == activeHandleId)
                        {
                            if (HANDLE_AREA_LEFT_TOP == activeHandleId)
                            {
                                areaRect.left += x - downX;
                                if (areaRect.width() < sizeXMin)
                                {
                                    areaRect.left = areaRect.right - sizeXMin;
                                }
                            }
                            else if (HANDLE_AREA_RIGHT_TOP == activeHandleId)
                            {
                                areaRect.right += x - downX;
                                if (areaRect.width() < sizeXMin)
                                {
                                    areaRect.right = areaRect.left + sizeXMin;
                                }
                            }

                            // Transform mode ignores vertical finger motion for corners: height
                            // follows the new width at the saved ratio, and the top moves so the
                            // bottom stays put. Example: a 400x800 area dragged 100 px inward
                            // gives width 300 and height 600, and the top moves down by 200.
                            if (areaMode == AREA_TRANS_MODE)
                            {
                                float cropHeight = areaRect.width() / savedRect.width() * savedRect.height();
                                areaRect.top += savedRect.height() - cropHeight;
                            }
                            else
                            {
                                // Outside transform mode, a corner also moves its horizontal edge
                                // with the finger's vertical motion, clamped like the width.
                                areaRect.top += y - downY;
                                if (areaRect.height() < sizeYMin)
                                {
                                    areaRect.top = areaRect.bottom - sizeYMin;
                                }
                            }
                        }
                        else if (HANDLE_AREA_LEFT_BOTTOM == activeHandleId || HANDLE_AREA_RIGHT_BOTTOM == activeHandleId)
                        {
                            if(HANDLE_AREA_LEFT_BOTTOM == activeHandleId)
                            {
                                areaRect.left += x - downX;
                                if (areaRect.width() < sizeXMin)
                                {
                                    areaRect.left = areaRect.right - sizeXMin;
                                }
                            }
                            else if(HANDLE_AREA_RIGHT_BOTTOM == activeHandleId)
                            {
                                areaRect.right += x - downX;
                                if (areaRect.width() < sizeXMin)
                                {
                                    areaRect.right = areaRect.left + sizeXMin;
                                }
                            }

                            // Same ratio rule for the bottom corners, except that the bottom edge
                            // moves and the top stays fixed.
                            if (areaMode == AREA_TRANS_MODE)
                            {
                                float cropHeight = areaRect.width() / savedRect.width() * savedRect.height();
                                areaRect.bottom += cropHeight - savedRect.height();
                            }
                            else
                            {
                                areaRect.bottom += y - downY;
                                if (areaRect.height() < sizeYMin)
                                {
                                    areaRect.bottom = areaRect.top + sizeYMin;
                                }
                            }
                        }

                        // Handles track the area live while dragging; the matrix is not touched
                        // until release.
                        updateHandleBounds();
                    }
                }

                else if (TOUCH_ZOOM == touchMode)
                {
                    // Zoom rebuilds from the snapshot and pre-scales by the spacing ratio, so the
                    // image scales about the bitmap's centre. Example: fingers moving from 200 to
                    // 300 px apart give f = 1.5.
                    matrix.set(savedMatrix);
                    float newDistance = getPointerDistance(event);
                    float f = newDistance / startDistance;
                    matrix.preScale(f, f);
                }

                //刷新
                invalidate();

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            {
                //允许父View拦截触摸事件
                if (parentScrollView != null)
                {
                    parentScrollView.requestDisallowInterceptTouchEvent(false);
                }

                // Lifting any finger ends the gesture; the remaining finger cannot resume dragging
                // or zooming until a new ACTION_DOWN.
                touchMode = TOUCH_NONE;
                savedMatrix.reset();

                // Correction and area refit run only when the last finger leaves or the gesture is
                // cancelled, not on ACTION_POINTER_UP.
                if (MotionEvent.ACTION_UP == action || MotionEvent.ACTION_CANCEL == action)
                {
                    // An image drag or zoom ends by restoring full coverage of the area.
                    if (activeHandleId == HANDLE_NONE)
                    {
                        correctAndInvalidate(true);
                    }
                    else if (activeHandleId >= HANDLE_AREA_LEFT && activeHandleId <= HANDLE_AREA_RIGHT_BOTTOM)
                    {
                        // The dragged shape's ratio becomes the stored areaRatio, so later layout
                        // passes keep it, and the area is refitted at that ratio inside the
                        // margins.
                        areaRatio = areaRect.width() / areaRect.height();
                        RectF newAreaRect = fitAreaRect(areaRatio);
                        // Factor by which the released area grows or shrinks into its refitted
                        // size; both rects share the ratio, so the two axis factors agree up to
                        // rounding. Example: a 300x600 drag in a 960x1080 space refits to
                        // 540x1080, giving 1.8.
                        float areaScale = Math.min(newAreaRect.width() / areaRect.width(), newAreaRect.height() / areaRect.height());

                        if (areaMode == AREA_TRANS_MODE)
                        {
                            // Scales the image about the edge or corner opposite the dragged
                            // handle. Pivots are in matrix output units (screen px / scale) with
                            // the origin at the view centre, so savedRect edges are taken relative
                            // to it.
                            if (HANDLE_AREA_LEFT == activeHandleId)
                            {
                                matrix.postScale(areaScale, areaScale, (savedRect.right - getWidth() / 2f) / scale, (savedRect.centerY() - getHeight() / 2f) / scale);
                            }
                            else if (HANDLE_AREA_TOP == activeHandleId)
                            {
                                matrix.postScale(areaScale, areaScale, (savedRect.centerX() - getWidth() / 2f) / scale, (savedRect.bottom - getHeight() / 2f) / scale);
                            }
                            else if(HANDLE_AREA_RIGHT == activeHandleId)
                            {
                                matrix.postScale(areaScale, areaScale, (savedRect.left - getWidth() / 2f) / scale, (savedRect.centerY() - getHeight() / 2f) / scale);
                            }
                            else if(HANDLE_AREA_BOTTOM == activeHandleId)
                            {
                                matrix.postScale(areaScale, areaScale, (savedRect.centerX() - getWidth() / 2f) / scale, (savedRect.top - getHeight() / 2f) / scale);
                            }
                            else if (HANDLE_AREA_LEFT_TOP == activeHandleId)
                            {
                                matrix.postScale(areaScale, areaScale, (savedRect.right - getWidth() / 2f) / scale, (savedRect.bottom - getHeight() / 2f) / scale);
                            }
                            else if (HANDLE_AREA_RIGHT_TOP == activeHandleId)
                            {
                                matrix.postScale(areaScale, areaScale, (savedRect.left - getWidth() / 2f) / scale, (savedRect.bottom - getHeight() / 2f) / scale);
                            }
                            else if (HANDLE_AREA_LEFT_BOTTOM == activeHandleId)
                            {
                                matrix.postScale(areaScale, areaScale, (savedRect.right - getWidth() / 2f) / scale, (savedRect.top - getHeight() / 2f) / scale);
                            }
                            else if (HANDLE_AREA_RIGHT_BOTTOM == activeHandleId)
                            {
                                matrix.postScale(areaScale, areaScale, (savedRect.left - getWidth() / 2f) / scale, (savedRect.top - getHeight() / 2f) / scale);
                            }
                        }
                        else
                        {
                            // Other modes shift the image by half the size change toward the
                            // dragged side, in matrix units. Example: a left edge dragged 200 px
                            // inward shifts the image 100 px left on screen, recentring what the
                            // area shows.
                            if (HANDLE_AREA_LEFT == activeHandleId)
                            {
                                matrix.postTranslate(-(savedRect.width() - areaRect.width()) / 2 / scale, 0);
                            }
                            else if (HANDLE_AREA_TOP == activeHandleId)
                            {
                                matrix.postTranslate(0, -(savedRect.height() - areaRect.height()) / 2 / scale);
                            }
                            else if(HANDLE_AREA_RIGHT == activeHandleId)
                            {
                                matrix.postTranslate((savedRect.width() - areaRect.width()) / 2 / scale, 0);
                            }
                            else if(HANDLE_AREA_BOTTOM == activeHandleId)
                            {
                                matrix.postTranslate(0, (savedRect.height() - areaRect.height()) / 2 / scale);
                            }
                            else if( HANDLE_AREA_LEFT_TOP == activeHandleId)
                            {
                                matrix.postTranslate(-(savedRect.width() - areaRect.width()) / 2 / scale, -(savedRect.height() - areaRect.height()) / 2 / scale);
                            }
                            else if (HANDLE_AREA_RIGHT_TOP == activeHandleId)
                            {
                                matrix.postTranslate((savedRect.width() - areaRect.width()) / 2 / scale, -(savedRect.height() - areaRect.height()) / 2 / scale);
                            }
                            else if (HANDLE_AREA_LEFT_BOTTOM == activeHandleId)
                            {
                                matrix.postTranslate(-(savedRect.width() - areaRect.width()) / 2 / scale, (savedRect.height() - areaRect.height()) / 2 / scale);
                            }
                            else if( HANDLE_AREA_RIGHT_BOTTOM == activeHandleId)
                            {
                                matrix.postTranslate((savedRect.width() - areaRect.width()) / 2 / scale, (savedRect.height() - areaRect.height()) / 2 / scale);
                            }

                            // The whole pose is then scaled by areaScale about the saved area's
                            // centre, expressed in matrix units relative to the view centre.
                            matrix.postScale(areaScale, areaScale, (savedRect.centerX() - getWidth() / 2f) / scale, (savedRect.centerY() - getHeight() / 2f) / scale);
                            // The scale then switches to the cover-fit value for the new area; the
                            // resampled copy is rebuilt only when that value differs.
                            float newScale = Math.max(newAreaRect.width() / bitmap.getWidth(), newAreaRect.height() / bitmap.getHeight());
                            if (newScale != scale)
                            {
                                scaledBitmap = ImageUtil.scaleBitmap(bitmap, newScale, newScale);
                            }
                            // Compensates for the scale change so the image on screen stays the
                            // same: newScale x (scale / newScale) x matrix equals scale x matrix.
                            matrix.postScale(scale / newScale, scale / newScale);
                            scale = newScale;
                        }

                        // areaRect must hold the new rect before correctAndInvalidate, since
                        // correction measures against it.
                        areaRect.set(newAreaRect);
                        updateHandleBounds();

                        //刷新
                        correctAndInvalidate(true);
                    }
                }

                break;
            }
        }

        // Every event that passes the animation check is consumed, including ones that no case
        // handles.
        return true;
    }

    /**
     * 获取区域外观模式
     *
     * @return AREA_TRANS_MODE, AREA_CROP_MODE or AREA_FIXED_MODE
     */
    public int getAreaMode()
    {
        return areaMode;
    }

    /**
     * 获取当前变形框比例
     *
     * @return 宽/高
     */
    public float getAreaRatio()
    {
        return areaRatio;
    }

    /**
     * 获取待变形图片
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * 获取变形信息
     *
     * @return Matrix
     */
    @Override
    public Matrix getMatrix()
    {
        // Returns the live image matrix, not a copy, overriding View.getMatrix; changing it
        // changes what this view draws next.
        return matrix;
    }

    /**
     * 获取旋转角度
     *
     * @return 旋转角度
     */
    public float getRotate()
    {
        return rotate;
    }

    /**
     * 刷新变换矩阵
     * @param animate 是否使用动画来表现
     */
    public void correctAndInvalidate(boolean animate)
    {
        if (needCorrect)
        {
            correctTransform(animate);
        }
        else
        {
            invalidate();
        }
    }

    /**
     * 设置区域外观模式
     *
     * @param mode AREA_TRANS_MODE, AREA_CROP_MODE or AREA_FIXED_MODE
     */
    public void setAreaMode(int mode)
    {
        // Unknown modes are ignored, leaving the mode and the handles unchanged.
        if (mode != AREA_TRANS_MODE && mode != AREA_CROP_MODE && mode != AREA_FIXED_MODE)
        {
            return;
        }

        areaMode = mode;

        // Edge bars are enabled only in crop mode; corners are enabled in transform and crop
        // modes.
        setHandleEnabled(HANDLE_AREA_LEFT, areaMode == AREA_CROP_MODE);
        setHandleEnabled(HANDLE_AREA_TOP, areaMode == AREA_CROP_MODE);
        setHandleEnabled(HANDLE_AREA_RIGHT, areaMode == AREA_CROP_MODE);
        setHandleEnabled(HANDLE_AREA_BOTTOM, areaMode == AREA_CROP_MODE);
        // Fixed mode has no handles at all, so every touch moves or zooms the image.
        setHandleEnabled(HANDLE_AREA_LEFT_TOP, areaMode != AREA_FIXED_MODE);
        setHandleEnabled(HANDLE_AREA_RIGHT_TOP, areaMode != AREA_FIXED_MODE);
        setHandleEnabled(HANDLE_AREA_LEFT_BOTTOM, areaMode != AREA_FIXED_MODE);
        setHandleEnabled(HANDLE_AREA_RIGHT_BOTTOM, areaMode != AREA_FIXED_MODE);

        invalidate();
    }

    /**
     * 设置区域四周的留白 (px)
     */
    public void setAreaMargin(float left, float top, float right, float bottom)
    {
        // Values replace the default margins; the next layout pass refits the area and rescales
        // the image.
        areaMargins = new float[]{left, top, right, bottom};
        requestLayout();
    }

    /**
     * 设置指定区域比例
     *
     * @param areaRatio 宽/高
     */
    public void setAreaRatio(float areaRatio)
    {
        // A ratio of zero or less makes onLayout skip fitting, leaving the previous area in place.
        this.areaRatio = areaRatio;

        requestLayout();
    }

    /**
     * 设置原始图片
     *
     * @param bitmap 原始图
     */
    public void setBitmap(Bitmap bitmap)
    {
        // A null bitmap is ignored and the current image stays.
        if (bitmap == null)
        {
            return;
        }

        this.bitmap = bitmap;
        // A new image starts with no transform and no rotation; the layout pass then computes its
        // cover scale and corrects it.
        matrix.reset();
        rotate = 0.0f;

        requestLayout();
    }

    public void setDisallowTouchScrollView(ScrollView scrollView)
    {
        this.parentScrollView = scrollView;
    }

    /**
     * 设置图片变形矩阵
     *
     * @param matrix 变形矩阵
     */
    public void setMatrix(Matrix matrix)
    {
        if (matrix == null)
            return;

        // The passed object itself becomes the pose, so later gestures and corrections modify the
        // caller's Matrix.
        this.matrix = matrix;
        float[] data = MathUtil.getTransformFromMatrix(matrix);
        // The value taken from MathUtil's result becomes the stored angle, so later setRotate
        // calls turn relative to this matrix.
        rotate = data[4];

        requestLayout();
    }

    /**
     * 设置是否需要变换矫正
     */
    public void setNeedCorrect(boolean needCorrect) {
        this.needCorrect = needCorrect;
    }

    /**
     * 图片旋转
     *
     * @param rotate 绝对旋转角度
     */
    public void setRotate(float rotate)
    {
        // Rotates by the difference from the stored angle, pre-applied, so the bitmap turns about
        // its centre in image space.
        matrix.preRotate(rotate - this.rotate);
        // The stored angle is normalised by adding 360: -90 is stored as 270, which later
        // differences treat as the same orientation.
        this.rotate = (rotate + 360) % 360;
        invalidate();
    }

    /**
     * Loads the icon, applies any offset and appends the handle; list order decides hit priority
     * and draw order.
     */
    private void addHandle(int width, int height, int drawableId, int gravity, int[] offset, int handleId)
    {
        if (handles == null)
        {
            handles = new ArrayList<>();
        }

        TransformHandle handle = new TransformHandle(width, height, getContext().getResources().getDrawable(drawableId), gravity, handleId);

        if (offset != null)
        {
            handle.setOffset(offset[0], offset[1]);
        }
        handles.add(handle);
    }

    /**
     * 矫正图片位置
     * @param anim 是否用动画表现
     */
    private void correctTransform(boolean anim)
    {
        // No correction without a bitmap or with an empty area.
        if (bitmap == null || areaRect == null || areaRect.isEmpty()) {
            return;
        }

        // Builds the same image-to-screen transform that onDraw uses and inverts it, to express
        // the area in image units, where the bitmap spans plus and minus half its size around the
        // origin.
        final Matrix imgMatrix = new Matrix();
        float scale = this.scale;
        imgMatrix.setTranslate(getWidth() / 2f, getHeight() / 2f);
        imgMatrix.preScale(scale, scale);
        imgMatrix.preConcat(matrix);

        Matrix mtx = new Matrix();
        imgMatrix.invert(mtx);

        RectF rc = new RectF(areaRect);
        mtx.mapRect(rc);

        //放大缩放比
        float scaleRatio = rc.width() / bitmap.getWidth();
        // Enlargement needed for the bitmap to span the area on both axes, never below 1. Example:
        // an area 1200 image units wide over a 1000 px wide bitmap needs 1.2.
        scaleRatio = Math.max(1.0f, Math.max(scaleRatio, rc.height() / bitmap.getHeight()));

        //偏移
        float tX = 0f;
        float tY = 0f;

        if (1 < scaleRatio) {
            // Pre-scaling by scaleRatio about the origin shrinks the area's image coordinates by
            // the same factor.
            rc.set(rc.left / scaleRatio, rc.top / scaleRatio, rc.right / scaleRatio, rc.bottom / scaleRatio);
        }

        //宽
        if (rc.left < -bitmap.getWidth() / 2f) {
            tX = rc.left + bitmap.getWidth() / 2f;
        }
        else if (rc.right > bitmap.getWidth() / 2f) {
            tX = rc.right - bitmap.getWidth() / 2f;
        }
        //高
        if (rc.top < -bitmap.getHeight() / 2f) {
            tY = rc.top + bitmap.getHeight() / 2f;
        }
        else if (rc.bottom > bitmap.getHeight() / 2f) {
            tY = rc.bottom - bitmap.getHeight() / 2f;
        }

        // When nothing needs fixing, the view just redraws.
        if (1 < scaleRatio || 0 != tX || 0 != tY)
        {
            if (anim)
            {
                // The new animator replaces the field; onDraw and onTouchEvent check that field to
                // tell whether an animation is running.
                animator = ValueAnimator.ofFloat(0, 1);
                animator.setDuration(ANIMATION_DURATION);
                final float fs = scaleRatio;
                final float ftx = tX;
                final float fty = tY;
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator)
                    {
                        float value = (float) animator.getAnimatedValue();
                        animScale = 1 + value * (fs - 1);
                        animTranslateX = value * ftx;
                        animTranslateY = value * fty;
                        invalidate();
                    }
                });
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator)
                    {
                        // The field is cleared before the matrix changes, so the redraw applies
                        // the correction once, from the matrix, and not again from the animation
                        // terms.
                        PhotoTransformView.this.animator = null;
                        matrix.preScale(fs, fs);
                        matrix.preTranslate(ftx, fty);

                        invalidate();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator)
                    {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator)
                    {
                    }
                });
                animator.start();
            }
            else
            {
                animator = null;
                // Without animation, the correction is committed at once, in the same
                // scale-then-translate order.
                matrix.preScale(scaleRatio, scaleRatio);
                matrix.preTranslate(tX, tY);

                invalidate();
            }
        }
        else
        {
            invalidate();
        }
    }

    /**
     * 根据触摸按下的坐标来找到用户想要拖动的那个 句柄
     *
     * @return 句柄的 handle id，未命中时为 HANDLE_NONE
     */
    private int findHandleAt(float x, float y)
    {
        // Margin added around each handle rect when hit testing.
        final int dragHandleMargin = ScreenUtil.dp2px(5.0f);

        // 根据点击坐标判断落在哪一个句柄上面
        if (handles != null)
        {
            for (TransformHandle handle : handles)
            {
                if (!handle.enabled)
                    continue;

                // Works on a copy, so growing the touch target does not change the drawn bounds.
                Rect bounds = new Rect(handle.bounds);
                if (bounds.isEmpty())
                    continue;

                bounds.inset(-dragHandleMargin, -dragHandleMargin);  // expand touch target

                // Coordinates are truncated to int, and Rect.contains excludes the right and
                // bottom edges.
                if (bounds.contains((int) x, (int) y))
                {
                    return handle.handleId;
                }
            }
        }

        return HANDLE_NONE;
    }

    /**
     * 将编辑框适配到可视区域
     */
    private RectF fitAreaRect(float areaRatio)
    {
        // Leaves the area margins (20 dp on each side unless setAreaMargin changed them) and
        // centres the largest rect of the given ratio that fits between them. Example: a 1080x1200
        // view with a 120 px total margin gives 960x1080. Ratio 1 is width-bound, giving 960x960 at
        // (60, 120).
        float defaultMargin = ScreenUtil.dp2px(20.0f);
        float[] margins = areaMargins != null ? areaMargins : new float[]{defaultMargin, defaultMargin, defaultMargin, defaultMargin};
        float tW = getWidth() - margins[0] - margins[2];
        float tH = getHeight() - margins[1] - margins[3];
        float tWidth = 0f;
        float tHeight = 0f;
        float tX = 0f;
        float tY = 0f;


        // Width-bound when the ratio at full height would overflow the width. Example: ratio 0.5
        // in a 960x1080 space gives 540 ≤ 960, so it is height-bound: a 540x1080 area at (270,
        // 60).
        if (areaRatio * tH > tW) {
            tWidth = tW;
            tHeight = tWidth / areaRatio;
        }
        else {
            tHeight = tH;
            tWidth = tHeight * areaRatio;
        }

        // Leftover space is split evenly on the free axis, centring the area inside the margins;
        // it sits at the view centre only when opposite margins are equal.
        tX = margins[0] + (tW - tWidth) / 2;
        tY = margins[1] + (tH - tHeight) / 2;
        return new RectF(tX, tY, tX + tWidth, tY + tHeight);
    }

    private float getPointerDistance(MotionEvent event)
    {
        // Uses pointers 0 and 1 whichever finger went down second; it is only called while at
        // least two pointers are down.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void setHandleEnabled(int handleId, boolean enabled)
    {
        if (handles == null)
            return;

        for (TransformHandle handle : handles)
        {
            // The constructor gives each handle a distinct id, so the first match is the only one.
            if (handle.handleId == handleId)
            {
                handle.enabled = enabled;
                break;
            }
        }
    }

    private void updateHandleBounds()
    {
        if (handles == null || areaRect == null || areaRect.isEmpty())
        {
            return;
        }

        Rect rc = new Rect();
        // Area edges are rounded to whole pixels before the handles are placed.
        areaRect.round(rc);

        for (TransformHandle handle : handles)
        {
            handle.bounds = handle.computeBounds(rc);
        }
    }
}
