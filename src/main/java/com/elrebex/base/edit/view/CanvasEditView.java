/*
 * Wraps one canvas element's content view in a ViewGroup that adds padding for handle icons and
 * expand margins, places itself so the content's top-left corner lands on a canvas position, and
 * rotates about the content center. Gestures arrive as doTranslate, doRotate and doScale calls
 * between doTransformStart and doTransformEnd. Scaling keeps the point opposite the dragged handle
 * fixed in canvas coordinates through updateScaleAnchorPosition and calculateScalePosition. For
 * image content it also keeps a bitmap offset and zoom, which doImageTranslate and doImageScale
 * change and doImageTransformEnd animates back so the image covers the frame. Position, size and
 * padding changes all go through invalidateRender, and hit tests and clicks first turn canvas
 * points into the unrotated local frame.
 */
package com.elrebex.base.edit.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * AU编辑过程中对单个控件编辑View
 */

public class CanvasEditView extends ViewGroup {
    //触摸测试
    public static final int HT_NONE = -1;               //无
    /**
     * Hit-test results returned by localHitTest: 0 for the content area, 51 and up for handles,
     * HT_NONE for a miss.
     */
    public static final int HT_CONTENT_VIEW = 0;        //视图区域
    /*************辅助区域桉树从51开始********/
    public static final int HT_ROTATE = 51;         //旋转

    /**
     * Scale handles decide the fixed point in updateScaleAnchorPosition: a corner keeps the
     * opposite corner, the right or bottom edge keeps the top-left corner, the left or top edge
     * keeps the bottom-right corner, and the center keeps the content center.
     */
    public static final int HT_SCALE_CENTER = 101;   //中心点
    public static final int HT_SCALE_LEFT = 102;    //左
    public static final int HT_SCALE_TOP = 103;     //上
    public static final int HT_SCALE_RIGHT = 104;   //右
    public static final int HT_SCALE_BOTTOM = 105;  //下

    public static final int HT_SCALE_LEFT_TOP = 106;    //左上
    public static final int HT_SCALE_RIGHT_TOP = 107;   //右上
    public static final int HT_SCALE_LEFT_BOTTOM = 108; //左下
    public static final int HT_SCALE_RIGHT_BOTTOM = 109;//右下

    //文字编辑监听
    public interface OnTextChangeListener {
        void onTextSizeChanged(float scale);

        /**
         * Receives the new content width and height in canvas units, not a factor.
         */
        void onTextBoxResized(float width, float height);
    }

    //图片编辑监听
    public interface OnImageChangeListener {
        /**
         * Receives one factor for both axes, from doScale, doImageScale or the end of the
         * snap-back animation in doImageTransformEnd.
         */
        void onImageEffectChanged(float widthScale, float heightScale);

        void onImagePositionChanged(float offsetX, float offsetY);

        /**
         * The bitmap's size multiplied by the current image zoom.
         */
        void onImageDimensionChanged(float imageWidth, float imageHeight);

        /**
         * Degrees, kept within -360 to 360 by the remainder in doImageRotate.
         */
        default void onImageRotateChanged(float imageRotate) {
        }
    }

    //编辑过程监听
    public interface OnViewTransformListener {
        default void onViewTransformStart() {              //变换开始
        }

        /**
         * type is the hit-test value of the handle last used to scale, or HT_NONE.
         */
        default void onViewTransformStart(int type) {
            // Forwards to the no-argument form, so a listener that overrides only that form still
            // hears every start.
            onViewTransformStart();
        }

        void onViewTransformEnd();                          //变换结束

        /**
         * Receives the content's unrotated top-left corner in canvas coordinates, the same values
         * getContentPosX and getContentPosY then return.
         */
        void onViewPositionChanged(float offsetX, float offsetY);   //位置变化

        void onViewDimensionChanged(float dimenWidth, float dimenHeight);//自身大小变化

        /**
         * Receives this view's rotation in degrees after doRotate's wrap.
         */
        void onViewRotateChanged(float rotate);               //旋转角度变化
    }

    //点击双击选中监听
    public interface OnViewFunctionListener {
        /**
         * Coordinates are in this view's unrotated local frame with the padding included, as
         * produced by convertWorldPtToLocalPt.
         */
        void onViewClicked(float canvasX, float canvasY);

        void onViewDoubleClicked(float canvasX, float canvasY);

        void onViewSelected(boolean selected);

        default void onViewLongClicked(float canvasX, float canvasY) {
        }
    }

    /**
     * onMeasure and onLayout read child index 0 as the content; setContentView keeps this view at
     * that index.
     */
    private View mContentView;
    //内容视图
    private float mContentViewPosX;
    private float mContentViewPosY;
    /**
     * Content size in canvas units from setContentDimension; it drives measuring, hit testing and
     * the handle visibility thresholds.
     */
    private float mContentViewWidth;
    private float mContentViewHeight;
    /**
     * Content rectangle inside the padding in local coordinates, refreshed in onLayout and used to
     * place handles and the foreground.
     */
    private Rect mContentViewBound;
    /**
     * Margins the content may draw into beyond its frame, in left, top, right, bottom order.
     */
    private float[] mContentExpandSize;                       //内容视图Expand Size

    //辅助视图组
    public class AuxiliaryInfo {
        /**
         * Gravity flags; the horizontal and vertical parts are read separately, and anything but
         * left or right, top or bottom means centered on that axis.
         */
        public int gravity;                                     //重力
        public Drawable drawable;                       //辅助图标
        public int width;                                       //辅助视图宽度
        public int height;                                      //辅助视图高度
        public Rect bound;                                      //辅助视图位置
        /**
         * Offset from the gravity point; gravityToBound subtracts it, so positive values move the
         * handle left and up.
         */
        public int[] gravityOffset;                             //重力偏移
        /**
         * Value localHitTest returns when this handle is hit.
         */
        public int hitTest;
        /**
         * Set by invalidateAuxiliary from the content size; a hidden handle is skipped by
         * localHitTest.
         */
        public boolean visible;
        /**
         * Set by the element; a disabled handle is neither drawn nor hit, whatever its size.
         */
        public boolean enable = true;

        /**
         * Starts visible with a zero offset; bound stays null until onLayout runs.
         */
        public AuxiliaryInfo(int imageWidth, int imageHeight, Drawable drawable, int gravity, int hitTest) {
            width = imageWidth;
            height = imageHeight;
            this.drawable = drawable;
            this.gravity = gravity;
            this.hitTest = hitTest;
            gravityOffset = new int[]{0, 0};
            visible = true;
        }

        public void setGravityOffset(int offsetX, int offsetY) {
            gravityOffset[0] = offsetX;
            gravityOffset[1] = offsetY;
        }
    }

    /**
     * Created by the first addAuxiliaryInfo call; list order is hit priority, because localHitTest
     * stops at the first match.
     */
    private List<AuxiliaryInfo> mAuxInfoList;

    /**
     * Largest amount any handle sticks out past each content edge, in left, top, right, bottom
     * order; updateContentAuxPadding only ever raises it.
     */
    private float[] mContentAuxPadding;
    /**
     * Padding in use on each side, the larger of the handle padding and the expand size,
     * recomputed by invalidateRender.
     */
    private float[] mContentViewPadding;

    /**
     * 组合相关
     */
    private boolean mHasGroup = false;                        //是否存在组
    /**
     * Added to the content view's own rotation by getContentRotate while a group exists.
     */
    private float mGroupRotate = 0.0f;                          //组的旋转角度
    /**
     * Stored and returned as given; nothing else in this view reads it.
     */
    private List<PointF> mSelectedChildLocalBound = null;       //当前选中的子元素局部坐标系下的边界四个点

    /**
     * Scratch matrices reused by the point conversion methods; each call resets them before use.
     */
    private Matrix mRotateMatrix = null;
    private Matrix mRotateInvertMatrix = null;

    /**
     * Handle given to the most recent doScale, reused by doTranslate, doRotate and
     * doTransformStart.
     */
    private int mScaleHitTest = HT_NONE;                       //自行缩放使用的点击测试结果
    /**
     * Canvas point kept fixed during a scale, created on first use.
     */
    private PointF mScaleAnchorPosition = null;                //缩放依赖点
    /**
     * Angle in radians of the vector from the anchor to the content center, in canvas coordinates.
     */
    private double mScaleOffsetAngle = 0.0;                    //自身中心点和依赖点的偏移角度

    //子元素相关参数信息
    private Bitmap mImageBitmap = null;
    /**
     * Bitmap offset inside the frame in bitmap pixels; doImageTransformEnd multiplies it by the
     * cover scale to get frame units.
     */
    private float mImageViewPosX = 0.0f;                       //图片视图X方向偏移
    private float mImageViewPosY = 0.0f;
    /**
     * Zoom on top of the cover fit used in doImageTransformEnd, where 1 means the bitmap just
     * covers the frame.
     */
    private float mImageViewScale = 1.0f;
    /**
     * Snap-back animator from doImageTransformEnd, set to null when it ends.
     */
    private ValueAnimator mImageAnimation = null;

    private boolean mIsImageCropping = false;                  //图片是否处于裁剪状态

    private Paint mBoundPaint = null;
    private Paint mChildBoundPaint = null;

    private boolean mIsSelected;
    private boolean mSelectedFrameVisible = true;
    private boolean mGestureTranslateEnable = true;
    private boolean mGestureRotateEnable = true;
    private boolean mGestureScaleEnable = true;
    /**
     * Takes effect only together with image content and a bitmap, see
     * isDirectImageTransformEnable.
     */
    private boolean mDirectImageTransformEnable = false;
    private float mImageViewRotate = 0.0f;
    private View mForegroundView = null;
    /**
     * True between doTransformStart and doTransformEnd.
     */
    private boolean mIsTransforming;

    private OnViewTransformListener mTransformListener = null;
    private OnViewFunctionListener mFunctionListener = null;
    private OnImageChangeListener mImageChangeListener = null;
    private OnTextChangeListener mTextChangeListener = null;

    public void setTransformListener(OnViewTransformListener transformListener) {
        mTransformListener = transformListener;
    }

    public void setFunctionListener(OnViewFunctionListener functionListener) {
        mFunctionListener = functionListener;
    }

    public void setImageChangeListener(OnImageChangeListener imageChangeListener) {
        mImageChangeListener = imageChangeListener;
    }

    public void setTextChangeListener(OnTextChangeListener textChangeListener) {
        mTextChangeListener = textChangeListener;
    }

    /**
     * Sets up two stroke paints with dp-based widths and zeroed padding arrays; there are no
     * handles until addAuxiliaryInfo is called.
     */
    public CanvasEditView(Context context) {
        super(context);

        float dashIntervs = ScreenUtil.dp2px(3);
        mBoundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mBoundPaint.setStyle(Paint.Style.STROKE);
        mBoundPaint.setStrokeWidth(ScreenUtil.dp2px(2));
        mBoundPaint.setColor(ConvertUtil.convertColorToInt("#FFFFFF"));

        mChildBoundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mChildBoundPaint.setStyle(Paint.Style.STROKE);
        mChildBoundPaint.setStrokeWidth(ScreenUtil.dp2px(1));
        mChildBoundPaint.setColor(ConvertUtil.convertColorToInt("#FFff00"));

        mContentViewBound = new Rect();
        mContentExpandSize = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        mContentAuxPadding = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
        mContentViewPadding = new float[]{0.0f, 0.0f, 0.0f, 0.0f};

        mRotateMatrix = new Matrix();
        mRotateInvertMatrix = new Matrix();
    }

    /**
     * 设置内容视图
     *
     * @param contentView
     */
    public void setContentView(View contentView) {
        // A null view is ignored and the current content stays.
        if (contentView == null) {
            return;
        }
        // The old content is removed only when it is a different view still attached here, so
        // passing the current content again does not lose it.
        if (mContentView != null && mContentView != contentView && mContentView.getParent() == this) {
            removeView(mContentView);
        }
        mContentView = contentView;
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Content without layout params gets wrap_content ones, which this view then copies.
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            contentView.setLayoutParams(params);
        }

        // A view can have only one parent, and addView throws if the content is still attached
        // elsewhere.
        if (contentView.getParent() != null) {
            ViewGroup viewParent = (ViewGroup) contentView.getParent();
            viewParent.removeView(contentView);
        }

        // This view takes the content's layout width and height, creating its own params when it
        // has none yet.
        LayoutParams layoutParams = this.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = params.width;
            layoutParams.height = params.height;
        } else {
            layoutParams = new LayoutParams(params.width, params.height);
        }

        this.setLayoutParams(layoutParams);
        addView(contentView);
        // The foreground stays over whatever content the element renders next.
        if (mForegroundView != null) {
            // Removing and re-adding the foreground places it after the content, so the content
            // stays at child index 0 and the foreground draws over it.
            if (mForegroundView.getParent() != null) {
                ((ViewGroup) mForegroundView.getParent()).removeView(mForegroundView);
            }
            addView(mForegroundView);
        }
    }

    /**
     * A view drawn over the content area, such as a watermark; null takes it away.
     */
    public void setForegroundView(View foregroundView) {
        // The old foreground is removed only if it is still a child here.
        if (mForegroundView != null && mForegroundView.getParent() == this) {
            removeView(mForegroundView);
        }
        mForegroundView = foregroundView;
        // Without content the view is only stored; setContentView attaches it later, so it is
        // never added ahead of the content.
        if (foregroundView != null && mContentView != null) {
            if (foregroundView.getParent() != null) {
                ((ViewGroup) foregroundView.getParent()).removeView(foregroundView);
            }
            addView(foregroundView);
        }
        // Leads to onLayout, which sizes the foreground to the content bound.
        requestLayout();
    }

    /**
     * 获取内容视图
     *
     * @return 内容视图
     */
    public View getContentView() {
        return mContentView;
    }

    /**
     * 设置内容位置
     *
     * @param posX
     * @param posY
     */
    public void setContentPosition(float posX, float posY) {
        // Only stores the position and lets invalidateRender move this view; no listener is told.
        mContentViewPosX = posX;
        mContentViewPosY = posY;

        invalidateRender();
    }

    /**
     * 获取内容视图的x坐标
     *
     * @return 内容视图的x坐标
     */
    public float getContentPosX() {
        return mContentViewPosX;
    }

    public float getContentPosY() {
        return mContentViewPosY;
    }

    /**
     * 设置内容视图的尺寸
     *
     * @param dimenWidth  内容视图的宽度
     * @param dimenHeight 内容视图的高度
     */
    public void setContentDimension(float dimenWidth, float dimenHeight) {
        // Negative sizes and calls before setContentView are ignored; zero is accepted.
        if (mContentView == null || dimenWidth < 0.0f || dimenHeight < 0.0f) {
            return;
        }

        mContentViewWidth = dimenWidth;
        mContentViewHeight = dimenHeight;

        // Effect content views receive the same size directly as well.
        if (mContentView instanceof CanvasBaseEffectView) {
            ((CanvasBaseEffectView) mContentView).setContentDimension(dimenWidth, dimenHeight);
        }

        invalidateRender();
    }

    public float getContentWidth() {
        return mContentViewWidth;
    }

    public float getContentHeight() {
        return mContentViewHeight;
    }

    public void setContentOpacity(float opacity) {
        if (mContentView == null) {
            return;
        }

        // Alpha is set on the content view only, so the foreground keeps its own.
        mContentView.setAlpha(opacity);
    }

    public float getContentCenterX() {
        // Unchanged by rotation because onMeasure puts the pivot at the content center, so
        // updateScaleAnchorPosition uses it directly as a canvas point.
        return (mContentViewPosX + mContentViewWidth / 2.0f);
    }

    public float getContentCenterY() {
        return (mContentViewPosY + mContentViewHeight / 2.0f);
    }

    /**
     * Returns the live rectangle that onLayout updates, so callers see later layouts.
     */
    public Rect getContentViewBound() {
        return mContentViewBound;
    }

    public float[] getContentPadding() {
        return mContentViewPadding;
    }

    public float[] getContentExpandSize() {
        return mContentExpandSize;
    }

    /**
     * Values are stored as given, without a sign check; invalidateRender applies them to the
     * padding at once.
     */
    public void updateContentExpandSize(float left, float top, float right, float bottom) {
        mContentExpandSize[0] = left;
        mContentExpandSize[1] = top;
        mContentExpandSize[2] = right;
        mContentExpandSize[3] = bottom;
        invalidateRender();
    }

    public float[] getContentAuxPadding() {
        return mContentAuxPadding;
    }

    public void updateContentAuxPadding(AuxiliaryInfo info) {
        // A handle is centered on a content edge, so half its size plus its offset sticks out.
        // Example: width 40 with offset 10 on the left gives 40 / 2 + 10 = 30, and gravityToBound
        // then places it from 0 to 40 on the x axis. Sizes divide as integers, so width 45 counts
        // as 22.
        int gravity_hor = info.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int gravity_ver = info.gravity & Gravity.VERTICAL_GRAVITY_MASK;

        if (Gravity.LEFT == gravity_hor) {
            float leftPadding = info.width / 2 + info.gravityOffset[0];
            if (leftPadding > mContentAuxPadding[0]) {
                mContentAuxPadding[0] = leftPadding;
            }
        } else if (Gravity.RIGHT == gravity_hor) {
            // On the right side the offset is subtracted, since gravityToBound also subtracts it
            // and a positive value pulls the handle inward.
            float rightPadding = info.width / 2 - info.gravityOffset[0];
            if (rightPadding > mContentAuxPadding[2]) {
                mContentAuxPadding[2] = rightPadding;
            }
        }

        // Centered gravity on an axis adds no padding on that axis.
        if (Gravity.TOP == gravity_ver) {
            float topPadding = info.height / 2 + info.gravityOffset[1];
            if (topPadding > mContentAuxPadding[1]) {
                mContentAuxPadding[1] = topPadding;
            }
        } else if (Gravity.BOTTOM == gravity_ver) {
            float bottomPadding = info.height / 2 - info.gravityOffset[1];
            if (bottomPadding > mContentAuxPadding[3]) {
                mContentAuxPadding[3] = bottomPadding;
            }
        }

        // Applies the new padding and moves the view so the content stays at its canvas position.
        invalidateRender();
    }

    public void setHasGroup(boolean hasGroup) {
        mHasGroup = hasGroup;
    }

    public boolean hasGroup() {
        return mHasGroup;
    }

    public void setSelectedFrameVisible(boolean visible) {
        mSelectedFrameVisible = visible;
        if (getParent() instanceof View) {
            ((View) getParent()).invalidate();
        }
    }

    public boolean isSelectedFrameVisible() {
        return mSelectedFrameVisible;
    }

    public void setGestureTranslateEnable(boolean enable) {
        mGestureTranslateEnable = enable;
    }

    public boolean isGestureTranslateEnable() {
        return mGestureTranslateEnable;
    }

    public void setGestureRotateEnable(boolean enable) {
        mGestureRotateEnable = enable;
    }

    public boolean isGestureRotateEnable() {
        return mGestureRotateEnable;
    }

    public void setGestureScaleEnable(boolean enable) {
        mGestureScaleEnable = enable;
    }

    public boolean isGestureScaleEnable() {
        return mGestureScaleEnable;
    }

    /**
     * When on, drags and pinches on the view move and scale its image instead of the view.
     */
    public void setDirectImageTransformEnable(boolean enable) {
        mDirectImageTransformEnable = enable;
    }

    public boolean isDirectImageTransformEnable() {
        // Callers can test this alone: the flag counts only with image content and a bitmap set.
        return mDirectImageTransformEnable && mContentView instanceof CanvasImageView && mImageBitmap != null;
    }

    public void setGroupRotate(float rotate) {
        mGroupRotate = rotate;
    }

    public float getContentRotate() {
        // Inside a group the angle is the group's plus the content view's own; otherwise it is
        // this view's rotation.
        return mHasGroup ? (mGroupRotate + mContentView.getRotation()) : getRotation();
    }

    /**
     * 设定选中的子元素的局部坐标系下的矩形四点
     *
     * @param points 矩形四点坐标值
     */
    public void setSelectedChildLocalBound(List<PointF> points) {
        mSelectedChildLocalBound = points;
    }

    /**
     * 获取当前选中子元素的局部坐标系下的矩形四个点坐标值
     *
     * @return 矩形四个点坐标值
     */
    public List<PointF> getSelectedChildLocalBound() {
        return mSelectedChildLocalBound;
    }

    /**
     * 设置Image View的位图
     *
     * @param bitmap Image View位图
     */
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap is ignored, so the stored bitmap cannot be cleared here.
        if (bitmap == null ) {
            return;
        }

        // The bitmap is kept only for image content and only when it is a different object; the
        // image view is then asked to measure and redraw.
        if (mContentView instanceof CanvasImageView &&
                mImageBitmap != bitmap) {
            mImageBitmap = bitmap;
            ((CanvasImageView) mContentView).requestMeasureAndInvalidate();
        }
    }

    /**
     * 设置Image View的位置
     *
     * @param offsetX
     * @param offsetY
     */
    public void setImagePosition(float offsetX, float offsetY) {
        // Unchanged values skip the push to the image view; new values are stored even when the
        // content is not an image view.
        if (offsetX == mImageViewPosX &&
                offsetY == mImageViewPosY) {
            return;
        }

        mImageViewPosX = offsetX;
        mImageViewPosY = offsetY;
        if (mContentView instanceof CanvasImageView) {
            ((CanvasImageView) mContentView).setContentPosition(offsetX, offsetY);
        }
    }

    /**
     * 设置Image View的缩放比例
     *
     * @param scale 缩放比例
     */
    public void setImageScale(float scale) {
        // Same rule as setImagePosition: equal values return early, others are stored whatever the
        // content is.
        if (scale == mImageViewScale) {
            return;
        }

        mImageViewScale = scale;

        if (mContentView instanceof CanvasImageView) {
            ((CanvasImageView) mContentView).setContentScale(mImageViewScale);
        }
    }

    /**
     * 设置是否处于图片裁剪中
     *
     * @param isCropping 是否处于图片裁剪状态
     */
    public void setIsImageCropping(boolean isCropping) {
        // The parent is invalidated rather than this view, as in setSelectedFrameVisible and
        // setAuxiliaryEnable.
        mIsImageCropping = isCropping;

        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).invalidate();
        }
    }

    /**
     * 是否处于图片裁剪中
     *
     * @return 是否处于图片裁剪中
     */
    public boolean isImageCropping() {
        return mIsImageCropping;
    }

    public List<AuxiliaryInfo> getAuxiliaryList() {
        return mAuxInfoList;
    }

    /**
     * Loads the icon from resources, applies an optional two-value offset and widens the handle
     * padding at once, which also moves this view through invalidateRender.
     */
    public void addAuxiliaryInfo(int width, int height, int drawableId, int gravity, int[] offset, int hitTest) {
        if (mAuxInfoList == null) {
            mAuxInfoList = new ArrayList<>();
        }

        AuxiliaryInfo info = new AuxiliaryInfo(width, height, getContext().getResources().getDrawable(drawableId), gravity, hitTest);
        if (offset != null) {
            info.setGravityOffset(offset[0], offset[1]);
        }
        mAuxInfoList.add(info);

        updateContentAuxPadding(info);
    }

    /**
     * Changes only the first handle with this hit value and does not itself redraw.
     */
    public void setAuxiliaryVisible(int hitTest, boolean visible) {
        if (mAuxInfoList == null) {
            return;
        }

        for (AuxiliaryInfo info : mAuxInfoList) {
            if (info.hitTest == hitTest) {
                info.visible = visible;
                break;
            }
        }
    }

    /**
     * Unlike setAuxiliaryVisible, every handle with this hit value is changed.
     */
    public void setAuxiliaryEnable(int hitTest, boolean enable) {
        if (mAuxInfoList == null) {
            return;
        }

        for (AuxiliaryInfo info : mAuxInfoList) {
            if (info.hitTest == hitTest) {
                info.enable = enable;
            }
        }
        if (getParent() instanceof View) {
            ((View) getParent()).invalidate();
        }
    }

    public void setAllAuxiliaryEnable(boolean enable) {
        if (mAuxInfoList == null) {
            return;
        }

        for (AuxiliaryInfo info : mAuxInfoList) {
            info.enable = enable;
        }
        if (getParent() instanceof View) {
            ((View) getParent()).invalidate();
        }
    }

    public boolean isImageAnimating() {
        // False when no animation exists; the end listener sets the field back to null.
        return (mImageAnimation == null) ? false : mImageAnimation.isRunning();
    }

    /**
     * 是否处于变化中
     *
     * @return 变化中
     */
    public boolean isTransforming() {
        return mIsTransforming;
    }

    /**
     * 变换开始
     */
    public void doTransformStart() {
        mIsTransforming = true;

        //重绘
        invalidate();

        if (mTransformListener != null) {
            // Reports the handle of the last doScale, or HT_NONE if none has run yet.
            mTransformListener.onViewTransformStart(mScaleHitTest);
        }
    }

    /**
     * 变换结束
     */
    public void doTransformEnd() {
        mIsTransforming = false;

        //重绘
        invalidate();

        if (mTransformListener != null) {
            mTransformListener.onViewTransformEnd();
        }
    }

    /**
     * 平移
     */
    public void doTranslate(float delatX, float deltaY) {
        // setContentPosition must come first: the anchor update converts through getX and getY,
        // which invalidateRender has just moved.
        float posX = mContentViewPosX + delatX;
        float posY = mContentViewPosY + deltaY;
        setContentPosition(posX, posY);

        updateScaleAnchorPosition(mScaleHitTest);

        if (mTransformListener != null) {
            mTransformListener.onViewPositionChanged(posX, posY);
        }
    }

    /**
     * 旋转View
     *
     * @param delta 旋转角度
     */
    public void doRotate(float delta) {
        if (Float.isNaN(delta)) {
            return;
        }

        float rotate = getRotation();
        rotate += delta;
        // Only values past a full turn wrap, keeping the sign: 350 plus 20 gives 10, -350 minus 20
        // gives -10, and exactly 360 stays.
        if (rotate > 360 || rotate < -360) {
            rotate = rotate % 360;
        }
        //设置旋转角度
        setRotation(rotate);

        // The anchor is refreshed after setRotation because the conversion reads the new rotation.
        updateScaleAnchorPosition(mScaleHitTest);

        if (mTransformListener != null) {
            mTransformListener.onViewRotateChanged(getRotation());
        }
    }

    /**
     * 缩放View
     *
     * @param hitTest 自身锚点
     * @param scaleX  缩放比例（X轴方向）
     * @param scaleY  缩放比例（Y轴方向）
     */
    public void doScale(int hitTest, float scaleX, float scaleY) {
        // Factors apply to the current size, so calls compound: width 100 scaled by 1.1 twice
        // becomes 121.
        float dimenWidth = mContentViewWidth * scaleX;
        float dimenHeight = mContentViewHeight * scaleY;
        mScaleHitTest = hitTest;
        // Must run before setContentDimension, because it reads the old width and height to place
        // the fixed point.
        float[] position = calculateScalePosition(hitTest, dimenWidth, dimenHeight);
        if (position == null) {
            return;
        }

        setContentPosition(position[0], position[1]);
        setContentDimension(dimenWidth, dimenHeight);

        if (mTransformListener != null) {
            mTransformListener.onViewDimensionChanged(dimenWidth, dimenHeight);
            mTransformListener.onViewPositionChanged(position[0], position[1]);
        }

        if (mContentView instanceof CanvasImageView) {
            if (mImageChangeListener != null && mImageBitmap != null) {
                float widthScale = dimenWidth / mImageBitmap.getWidth();
                float heightScale = dimenHeight / mImageBitmap.getHeight();
                // Passes the factor of the axis with the larger size-to-bitmap ratio, the same
                // axis the cover scale in doImageTransformEnd follows. Example: bitmap 400x200 and
                // new size 200x150 give ratios 0.5 and 0.75, so scaleY is passed.
                float scale = widthScale < heightScale ? scaleY : scaleX;
                mImageChangeListener.onImageEffectChanged(scale, scale);
            }
        }
        if (mContentView instanceof CanvasTextView) {
            if (mTextChangeListener != null) {
                // The corner and center handles change the text size by scaleX. The edge handles
                // below resize the text box instead.
                if (HT_SCALE_LEFT_TOP == hitTest ||
                        HT_SCALE_RIGHT_TOP == hitTest ||
                        HT_SCALE_LEFT_BOTTOM == hitTest ||
                        HT_SCALE_RIGHT_BOTTOM == hitTest ||
                        HT_SCALE_CENTER == hitTest) {
                    mTextChangeListener.onTextSizeChanged(scaleX);
                } else if (HT_SCALE_LEFT == hitTest ||
                        HT_SCALE_TOP == hitTest ||
                        HT_SCALE_RIGHT == hitTest ||
                        HT_SCALE_BOTTOM == hitTest) {
                    mTextChangeListener.onTextBoxResized(dimenWidth, dimenHeight);
                }
            }
        }
    }

    /**
     * 图片Transform开始的回调处理
     */
    public void doImageTransformStart() {

    }

    /**
     * As doImageTransformEnd(), with the image put back in place at once when not animated.
     */
    public void doImageTransformEnd(boolean animated) {
        // A bitmap is needed, since the snap-back math divides by its size.
        if (mImageBitmap == null) {
            return;
        }
        doImageTransformEnd();
        // end() jumps the animator to its final value, applying the snap and running
        // onAnimationEnd at once; if the image already covered the frame there is no new animation
        // to end.
        if (!animated && mImageAnimation != null) {
            mImageAnimation.end();
        }
    }

    /**
     * Turns the image inside the content frame by delta degrees.
     */
    public void doImageRotate(float delta) {
        // Only image content turns, and a NaN delta is ignored.
        if (!(mContentView instanceof CanvasImageView) || Float.isNaN(delta)) {
            return;
        }
        // Java's remainder keeps the sign, so 350 plus 20 gives 10 and -350 minus 20 gives -10.
        mImageViewRotate = (mImageViewRotate + delta) % 360;
        ((CanvasImageView) mContentView).setContentRotate(mImageViewRotate);
        if (mImageChangeListener != null) {
            mImageChangeListener.onImageRotateChanged(mImageViewRotate);
        }
    }

    /**
     * Sets the angle without telling the listener, for restoring a saved value.
     */
    public void setImageRotate(float rotate) {
        mImageViewRotate = rotate;
        if (mContentView instanceof CanvasImageView) {
            ((CanvasImageView) mContentView).setContentRotate(rotate);
        }
    }

    /**
     * Expects mImageBitmap to be set.
     */
    public void doImageTransformEnd() {
        float widthScale = mContentViewWidth / (float) mImageBitmap.getWidth();
        float heightScale = mContentViewHeight / (float) mImageBitmap.getHeight();

        // Cover scale: the larger ratio makes the bitmap fill the frame on both axes at zoom 1.
        float scale = Math.max(widthScale, heightScale);

        // Frame window inside the zoomed image when the image is centered. Example: frame 200x100,
        // bitmap 400x200, cover 0.5 and zoom 1.2 give left 20, top 10, right 220, bottom 110.
        float left = (mImageViewScale * scale * mImageBitmap.getWidth() - mContentViewWidth) / 2;
        float top = (mImageViewScale * scale * mImageBitmap.getHeight() - mContentViewHeight) / 2;
        float right = left + mContentViewWidth;
        float bottom = top + mContentViewHeight;

        // Where the image actually is, in frame units; in the example with posX 50 and posY 0 it
        // spans 25 to 265 across and 0 to 120 down.
        final RectF boundRect = new RectF(scale * mImageViewPosX,
                scale * mImageViewPosY,
                scale * (mImageViewPosX + mImageViewScale * mImageBitmap.getWidth()),
                scale * (mImageViewPosY + mImageViewScale * mImageBitmap.getHeight()));

        // While the image still covers the window nothing moves and no listener is told.
        boolean isContains = boundRect.contains(left, top, right, bottom);
        if (isContains) {
            return;
        }

        final float recordPosX = scale * mImageViewPosX;
        final float recordPosY = scale * mImageViewPosY;
        final float recordScale = mImageViewScale;

        mImageAnimation = ValueAnimator.ofFloat(0.0f, 1.0f);
        mImageAnimation.setDuration(100);
        mImageAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float fraction = (float) valueAnimator.getAnimatedValue();
                // A zoom below 1 animates back to zoom 1 and offset 0 together; the target offset
                // is recomputed from the current zoom each frame and reaches 0 when the zoom
                // reaches 1.
                if (recordScale < 1.0f) {
                    mImageViewScale = recordScale + (1.0f - recordScale) * fraction;
                    float targetLeft = scale * (mImageViewScale * mImageBitmap.getWidth() - mImageBitmap.getWidth()) / 2;
                    float targetTop = scale * (mImageViewScale * mImageBitmap.getHeight() - mImageBitmap.getHeight()) / 2;
                    mImageViewPosX = (recordPosX + (targetLeft - recordPosX) * fraction) / scale;
                    mImageViewPosY = (recordPosY + (targetTop - recordPosY) * fraction) / scale;
                } else  {

                    // At zoom 1 or more only the offset moves, just enough for the uncovered edge
                    // to meet the window: in the example left 20 is less than 25, so targetLeft is
                    // 20 and posX ends at 20 / 0.5 = 40, while the vertical offset stays 0.
                    float targetLeft = recordPosX;
                    if (left < boundRect.left) {
                        targetLeft = left;
                    } else if (right > boundRect.right) {
                        targetLeft = right - boundRect.width();
                    }

                    float targetTop = recordPosY;

                    if (top < boundRect.top) {
                        targetTop = top;
                    } else if (bottom > boundRect.bottom) {
                        targetTop = bottom - boundRect.height();
                    }

                    // Interpolates in frame units and divides by the cover scale to store bitmap
                    // units.
                    mImageViewPosX = (recordPosX + (targetLeft - recordPosX) * fraction) / scale;
                    mImageViewPosY = (recordPosY + (targetTop - recordPosY) * fraction) / scale;

                }

                if (mContentView instanceof CanvasImageView) {
                    ((CanvasImageView) mContentView).setContentPosition(mImageViewPosX, mImageViewPosY);
                    ((CanvasImageView) mContentView).setContentScale(mImageViewScale);
                }
            }
        });

        mImageAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (mImageChangeListener != null) {
                    mImageChangeListener.onImagePositionChanged(mImageViewPosX, mImageViewPosY);
                    mImageChangeListener.onImageDimensionChanged(mImageBitmap.getWidth() * mImageViewScale, mImageBitmap.getHeight() * mImageViewScale);
                    // Reports the zoom change over the whole animation: from 0.8 to 1 gives 1.25,
                    // and an offset-only snap gives 1.
                    mImageChangeListener.onImageEffectChanged(mImageViewScale / recordScale, mImageViewScale / recordScale);
                }

                // Cleared so isImageAnimating reads false after the snap.
                mImageAnimation = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mImageAnimation.start();
    }

    /**
     * 图片平移处理
     *
     * @param deltaX X轴方向上的偏移量
     * @param deltaY Y轴方向上的偏移量
     */
    public void doImageTranslate(float deltaX, float deltaY) {
        if (mContentView instanceof CanvasImageView) {
            // The drag is turned back by the content rotation so it moves the image along the
            // content's own axes: at 90 degrees a drag of (10, 0) becomes (0, -10).
            float[] delta = {deltaX, deltaY};
            Matrix matrix = new Matrix();
            float rotate = getContentRotate();
            matrix.setRotate(-rotate);
            matrix.mapPoints(delta);

            mImageViewPosX += delta[0];
            mImageViewPosY += delta[1];

            if (mContentView instanceof CanvasImageView) {
                ((CanvasImageView) mContentView).setContentPosition(mImageViewPosX, mImageViewPosY);
            }

            if (mImageChangeListener != null) {
                mImageChangeListener.onImagePositionChanged(mImageViewPosX, mImageViewPosY);
            }
        }
    }

    /**
     * 图片缩放
     *
     * @param scale 缩放比例
     */
    public void doImageScale(float scale) {
        if (mContentView instanceof CanvasImageView) {
            // Zoom compounds across calls: 1.0 times 1.2 then 0.5 gives 0.6, which
            // doImageTransformEnd later animates back to 1.
            mImageViewScale *= scale;
            ((CanvasImageView) mContentView).setContentScale(mImageViewScale);

            if (mImageChangeListener != null) {
                mImageChangeListener.onImageDimensionChanged(mImageBitmap.getWidth() * mImageViewScale, mImageBitmap.getHeight() * mImageViewScale);
                mImageChangeListener.onImageEffectChanged(scale, scale);
            }
        }
    }

    /**
     * Returns the content's new top-left corner for the given size with the handle's fixed point
     * held. Example, no rotation, right edge, box 100x100 at (0, 0) grown to 200x100: the anchor
     * is (0, 0) at pi/4, the edge step moves the angle to atan(0.5), half the diagonal is 111.8,
     * so the new center is (100, 50) and the result stays (0, 0).
     */
    public float[] calculateScalePosition(int hitTest, float dimenWidth, float dimenHeight) {
        //更新缩放锚点位置
        updateScaleAnchorPosition(hitTest);

        // Edge handles change the aspect, so the anchor-to-center angle shifts by the change in
        // atan(width / height), which equals minus the change in atan(height / width).
        if (HT_SCALE_RIGHT == hitTest ||
                HT_SCALE_BOTTOM == hitTest ||
                HT_SCALE_LEFT == hitTest ||
                HT_SCALE_TOP == hitTest) {
            float originAngle = (float) Math.atan(mContentViewWidth / mContentViewHeight);
            float newAngle = (float) Math.atan(dimenWidth / dimenHeight);
            mScaleOffsetAngle += originAngle - newAngle;
        }

        float newCenterX, newCenterY;
        // The center handle keeps the center itself.
        if (HT_SCALE_CENTER == hitTest) {
            newCenterX = mScaleAnchorPosition.x;
            newCenterY = mScaleAnchorPosition.y;
        } else {
            // Other handles place the new center half the new diagonal away from the anchor, along
            // the updated angle.
            double offsetLen = Math.sqrt(dimenWidth * dimenWidth + dimenHeight * dimenHeight) / 2.0;
            double offsetX = offsetLen * Math.cos(mScaleOffsetAngle);
            double offsetY = offsetLen * Math.sin(mScaleOffsetAngle);
            newCenterX = (float) (offsetX + mScaleAnchorPosition.x);
            newCenterY = (float) (offsetY + mScaleAnchorPosition.y);
        }

        // Turning the anchor back by the view's rotation about the new center gives its place in
        // the unrotated box; at zero rotation it is the anchor itself.
        Matrix matrix = new Matrix();
        float rotate = getRotation();
        matrix.setRotate(-rotate, newCenterX, newCenterY);
        float[] centerTemp = new float[]{mScaleAnchorPosition.x, mScaleAnchorPosition.y};
        matrix.mapPoints(centerTemp);
        // Any other hit value, such as HT_NONE or HT_ROTATE, leaves the current position.
        float[] result = new float[]{mContentViewPosX, mContentViewPosY};
        //计算依赖点
        if (HT_SCALE_RIGHT_BOTTOM == hitTest ||
                HT_SCALE_RIGHT == hitTest ||
                HT_SCALE_BOTTOM == hitTest) {
            result[0] = centerTemp[0];
            result[1] = centerTemp[1];
        } else if (HT_SCALE_LEFT_BOTTOM == hitTest) {
            result[0] = centerTemp[0] - dimenWidth;
            result[1] = centerTemp[1];
        } else if (HT_SCALE_RIGHT_TOP == hitTest) {
            result[0] = centerTemp[0];
            result[1] = centerTemp[1] - dimenHeight;
        } else if (HT_SCALE_LEFT_TOP == hitTest ||
                HT_SCALE_LEFT == hitTest ||
                HT_SCALE_TOP == hitTest) {
            result[0] = centerTemp[0] - dimenWidth;
            result[1] = centerTemp[1] - dimenHeight;
        } else if (HT_SCALE_CENTER == hitTest) {
            result[0] = centerTemp[0] - dimenWidth / 2.0f;
            result[1] = centerTemp[1] - dimenHeight / 2.0f;
        }

        return result;
    }

    /**
     * 根据世界坐标系中的坐标进行点击事件测试
     *
     * @param hitX x轴
     * @param hitY y轴
     * @return view 点击测试结果
     */
    public int worldHitTest(float hitX, float hitY) {
        float[] localPt = new float[2];
        convertWorldPtToLocalPt(hitX, hitY, localPt);

        return localHitTest(localPt[0], localPt[1]);
    }

    /**
     * 根据View的局部坐标系点击事件测试
     *
     * @param hitX
     * @param hitY
     * @return
     */
    public int localHitTest(float hitX, float hitY) {
        // Handles are tested before the content, in list order with edges included, so a handle
        // over the content wins.
        int result = HT_NONE;
        //先测试辅助视图，再测试内容区域
        for (AuxiliaryInfo info : mAuxInfoList) {
            Rect bound = info.bound;
            if (!info.visible || !info.enable || bound == null) {
                continue;
            }

            if (hitX >= bound.left - 0 && hitX <= bound.right + 0 && hitY >= bound.top - 0 && hitY <= bound.bottom + 0) {
                result = info.hitTest;
                break;
            }
        }

        // The content area is tested only on a handle miss, with edges excluded, and is offset by
        // the left and top padding.
        if (HT_NONE == result &&
                hitX > mContentViewPadding[0] &&
                hitX < mContentViewPadding[0] + mContentViewWidth &&
                hitY > mContentViewPadding[1] &&
                hitY < mContentViewPadding[1] + mContentViewHeight) {
            result = HT_CONTENT_VIEW;
        }

        return result;
    }

    /**
     * 将世界坐标系中的一点转换成局部坐标
     *
     * @param worldX   世界坐标X
     * @param worldY   世界坐标Y
     * @param localPos 根据世界坐标得到局部坐标值
     */
    public void convertWorldPtToLocalPt(float worldX, float worldY, float[] localPos) {
        // The same center that onMeasure sets as the pivot, so this undoes the view's own
        // rotation.
        float centerX = mContentViewWidth / 2.0f + mContentViewPadding[0];
        float centerY = mContentViewHeight / 2.0f + mContentViewPadding[1];

        mRotateMatrix.reset();
        mRotateMatrix.setRotate(getRotation(), centerX, centerY);

        mRotateInvertMatrix.reset();
        mRotateMatrix.invert(mRotateInvertMatrix);

        // Example at no rotation: world (150, 80) with the view at (80, 20) gives local (70, 60).
        float[] rotateRtn = new float[]{worldX - getX(), worldY - getY()};
        mRotateInvertMatrix.mapPoints(rotateRtn);

        localPos[0] = rotateRtn[0];
        localPos[1] = rotateRtn[1];
    }

    /**
     * 将局部坐标系中的点坐标转换成世界坐标系中的点坐标
     *
     * @param localX   局部坐标系X
     * @param localY   局部坐标系Y
     * @param worldPos 世界坐标系点值
     */
    public void convertLocalPtToWorldPt(float localX, float localY, float[] worldPos) {
        float centerX = mContentViewWidth / 2.0f + mContentViewPadding[0];
        float centerY = mContentViewHeight / 2.0f + mContentViewPadding[1];

        mRotateMatrix.reset();
        // Rotates about the pivot shifted into world coordinates, the inverse of
        // convertWorldPtToLocalPt.
        mRotateMatrix.setRotate(getRotation(), centerX + getX(), centerY + getY());

        float[] rotateRtn = new float[]{localX + getX(), localY + getY()};
        mRotateMatrix.mapPoints(rotateRtn);

        worldPos[0] = rotateRtn[0];
        worldPos[1] = rotateRtn[1];
    }

    /**
     * View被点击
     *
     * @param canvasX 画布坐标系x值
     * @param canvasY 画布坐标系y值
     */
    public void onViewClicked(float canvasX, float canvasY) {
        // The listener gets local coordinates, padding included, not canvas ones.
        float localPt[] = new float[2];
        convertWorldPtToLocalPt(canvasX, canvasY, localPt);
        if (mFunctionListener != null) {
            mFunctionListener.onViewClicked(localPt[0], localPt[1]);
        }
    }

    /**
     * View被双击
     *
     * @param canvasX 画布坐标系x值
     * @param canvasY 画布坐标系y值
     */
    public void onViewDoubleClicked(float canvasX, float canvasY) {
        float localPt[] = new float[2];
        convertWorldPtToLocalPt(canvasX, canvasY, localPt);
        if (mFunctionListener != null) {
            mFunctionListener.onViewDoubleClicked(localPt[0], localPt[1]);
        }
    }

    /**
     * View被选中
     */
    public void onViewSelected(boolean isSelected) {
        // Repeated calls with the same state neither redraw nor notify.
        if (mIsSelected == isSelected) {
            return;
        }

        mIsSelected = isSelected;
        //重绘
        invalidate();

        if (mFunctionListener != null) {
            mFunctionListener.onViewSelected(mIsSelected);
        }
    }

    /**
     * 获取View是否被选中
     *
     * @return 是否选中
     */
    public boolean isViewSelected() {
        return mIsSelected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without content the view measures 0x0.
        int widthSize = 0;
        int heightSize = 0;
        View child0 = getChildAt(0);
        if (child0 != null) {
            measureChild(child0, widthMeasureSpec, heightMeasureSpec);
            // The size comes from the stored content size plus padding, not from the measure
            // specs: content 200x100 with 20 on each side gives 240x140.
            widthSize = (int) (mContentViewWidth + mContentViewPadding[0] + mContentViewPadding[2]);
            heightSize = (int) (mContentViewHeight + mContentViewPadding[1] + mContentViewPadding[3]);

            // Pivot at the content center, so setRotation turns the element about that center;
            // 120, 70 in the example.
            setPivotX(mContentViewWidth / 2.0f + mContentViewPadding[0]);
            setPivotY(mContentViewHeight / 2.0f + mContentViewPadding[1]);
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child0 = getChildAt(0);
        if (child0 == null) {
            return;
        }

        // Content bound is the view rectangle minus the padding on each side.
        mContentViewBound.left = (int) mContentViewPadding[0];
        mContentViewBound.top = (int) mContentViewPadding[1];
        mContentViewBound.right = (int) (r - l - mContentViewPadding[2]);
        mContentViewBound.bottom = (int) (b - t - mContentViewPadding[3]);

        for (AuxiliaryInfo info : mAuxInfoList) {
            // Handle rectangles are rebuilt on every layout from the fresh content bound.
            info.bound = gravityToBound(info.gravity, info.gravityOffset, info.width, info.height);
        }

        // The content child is inset only by how much the handle padding exceeds the expand size:
        // handle padding 30 with expand 10 gives left 20, while the padding is 30, so the child
        // reaches 10 past the content bound into the expand area.
        int left = mContentExpandSize[0] > mContentAuxPadding[0] ? 0 : (int) (mContentAuxPadding[0] - mContentExpandSize[0]);
        int top = mContentExpandSize[1] > mContentAuxPadding[1] ? 0 : (int) (mContentAuxPadding[1] - mContentExpandSize[1]);
        int right = mContentExpandSize[2] > mContentAuxPadding[2] ? (r - l) : (int) (r - l - (mContentAuxPadding[2] - mContentExpandSize[2]));
        int bottom = mContentExpandSize[3] > mContentAuxPadding[3] ? (b - t) : (int) (b - t - (mContentAuxPadding[3] - mContentExpandSize[3]));
        child0.layout(left, top, right, bottom);

        // The foreground covers exactly the content bound, whatever the expand size.
        if (mForegroundView != null && mForegroundView.getParent() == this) {
            mForegroundView.measure(MeasureSpec.makeMeasureSpec(mContentViewBound.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(mContentViewBound.height(), MeasureSpec.EXACTLY));
            mForegroundView.layout(mContentViewBound.left, mContentViewBound.top, mContentViewBound.right, mContentViewBound.bottom);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View child0 = getChildAt(0);
        if (child0 == null) {
            return;
        }
    }

    /**
     * 更新依赖点位置
     *
     * @param hitTest 自身参照点
     */
    private void updateScaleAnchorPosition(int hitTest) {
        if (mScaleAnchorPosition == null) {
            mScaleAnchorPosition = new PointF();
        }

        // Points are given in local coordinates with padding, then turned into canvas points
        // through the current rotation and position.
        if (HT_SCALE_LEFT_TOP == hitTest) {
            float[] topRightTemp = new float[2];
            convertLocalPtToWorldPt(mContentViewWidth + mContentViewPadding[0], mContentViewHeight + mContentViewPadding[1], topRightTemp);
            mScaleAnchorPosition.x = topRightTemp[0];
            mScaleAnchorPosition.y = topRightTemp[1];
        } else if (HT_SCALE_LEFT_BOTTOM == hitTest) {
            float[] topRightTemp = new float[2];
            convertLocalPtToWorldPt(mContentViewWidth + mContentViewPadding[0], mContentViewPadding[1], topRightTemp);
            mScaleAnchorPosition.x = topRightTemp[0];
            mScaleAnchorPosition.y = topRightTemp[1];
        } else if (HT_SCALE_RIGHT_TOP == hitTest) {
            float[] topRightTemp = new float[2];
            convertLocalPtToWorldPt(mContentViewPadding[0], mContentViewHeight + mContentViewPadding[1], topRightTemp);
            mScaleAnchorPosition.x = topRightTemp[0];
            mScaleAnchorPosition.y = topRightTemp[1];
        } else if (HT_SCALE_RIGHT_BOTTOM == hitTest ||
                HT_SCALE_RIGHT == hitTest ||
                HT_SCALE_BOTTOM == hitTest) {
            float[] topRightTemp = new float[2];
            convertLocalPtToWorldPt(mContentViewPadding[0], mContentViewPadding[1], topRightTemp);
            mScaleAnchorPosition.x = topRightTemp[0];
            mScaleAnchorPosition.y = topRightTemp[1];
        } else if (HT_SCALE_CENTER == hitTest) {
            // The center needs no conversion, since rotation happens about it.
            mScaleAnchorPosition.x = getContentCenterX();
            mScaleAnchorPosition.y = getContentCenterY();
        }  else if (HT_SCALE_LEFT == hitTest ||
                HT_SCALE_TOP == hitTest) {
            float[] topRightTemp = new float[2];
            convertLocalPtToWorldPt(mContentViewWidth + mContentViewPadding[0], mContentViewHeight + mContentViewPadding[1], topRightTemp);
            mScaleAnchorPosition.x = topRightTemp[0];
            mScaleAnchorPosition.y = topRightTemp[1];
        }

        //初始化矢量和参照点夹角
        float offsetX = getContentCenterX() - mScaleAnchorPosition.x;
        float offsetY = getContentCenterY() - mScaleAnchorPosition.y;
        // atan only covers -90 to 90 degrees, and a purely vertical offset is set to 0 here.
        if (0.0f == offsetX) {
            mScaleOffsetAngle = 0.0;
        } else {
            mScaleOffsetAngle = Math.atan(offsetY / offsetX);
        }

        // When the center is left of the anchor the angle is turned half a circle into the correct
        // quadrant: offset (-50, -50) gives atan 45 degrees, corrected to -135 degrees.
        if (getContentCenterX() < mScaleAnchorPosition.x) {
            if (mScaleOffsetAngle > 0.0) {
                mScaleOffsetAngle -= Math.PI;
            } else {
                mScaleOffsetAngle += Math.PI;
            }
        }
    }

    private void invalidateRender() {
        // Each side uses whichever is larger, handle padding or expand size.
        mContentViewPadding[0] = Math.max(mContentAuxPadding[0], mContentExpandSize[0]);
        mContentViewPadding[1] = Math.max(mContentAuxPadding[1], mContentExpandSize[1]);
        mContentViewPadding[2] = Math.max(mContentAuxPadding[2], mContentExpandSize[2]);
        mContentViewPadding[3] = Math.max(mContentAuxPadding[3], mContentExpandSize[3]);

        // Shifts the view so the content's corner lands on the canvas position: position (100, 50)
        // with padding 20 left and 30 top puts the view at (80, 20).
        float offsetX = mContentViewPosX - mContentViewPadding[0];
        float offsetY = mContentViewPosY - mContentViewPadding[1];
        setX(offsetX);
        setY(offsetY);

        // Handle visibility and layout follow every position, size or padding change.
        invalidateAuxiliary();
    }

    /**
     * 根据是否显示辅助视图
     */
    private void invalidateAuxiliary() {
        // Hides handles when the content size falls below a threshold, in canvas units; the text
        // layout depends on its orientation and always shows some handles.
        if(mContentView instanceof CanvasTextView) {

            if (CanvasTextView.TEXT_ORIENT_HORIZONTAL == ((CanvasTextView)mContentView).getTextOrientation()) {
                setAuxiliaryVisible(HT_SCALE_LEFT, (mContentViewWidth < 45.0f || mContentViewHeight < 100.0f) ? false : true);
                setAuxiliaryVisible(HT_SCALE_RIGHT, true);
                setAuxiliaryVisible(HT_SCALE_LEFT_BOTTOM, true);
                setAuxiliaryVisible(HT_SCALE_RIGHT_TOP, (mContentViewWidth < 100.0f || mContentViewHeight < 100.0f) ? false : true);
            } else {
                setAuxiliaryVisible(HT_SCALE_TOP, (mContentViewWidth < 100.0f || mContentViewHeight < 45.0f) ? false : true);
                setAuxiliaryVisible(HT_SCALE_BOTTOM, true);
                setAuxiliaryVisible(HT_SCALE_LEFT_BOTTOM, (mContentViewWidth < 100.0f || mContentViewHeight < 100.0f) ? false : true);
                setAuxiliaryVisible(HT_SCALE_RIGHT_TOP, true);
            }
            setAuxiliaryVisible(HT_SCALE_LEFT_TOP, (mContentViewWidth < 100.0f || mContentViewHeight < 100.0f) ? false : true);
            setAuxiliaryVisible(HT_SCALE_RIGHT_BOTTOM, (mContentViewWidth < 100.0f || mContentViewHeight < 100.0f) ? false : true);
        } else {
            // For other content each edge handle needs 45 along its edge and 100 across; the
            // right-bottom handle is not changed here.
            setAuxiliaryVisible(HT_SCALE_LEFT, (mContentViewWidth < 45.0f || mContentViewHeight < 100.0f) ? false : true);
            setAuxiliaryVisible(HT_SCALE_RIGHT, (mContentViewWidth < 45.0f || mContentViewHeight < 100.0f) ? false : true);
            setAuxiliaryVisible(HT_SCALE_TOP, (mContentViewWidth < 100.0f || mContentViewHeight < 45.0f) ? false : true);
            setAuxiliaryVisible(HT_SCALE_BOTTOM, (mContentViewWidth < 100.0f || mContentViewHeight < 45.0f) ? false : true);
            setAuxiliaryVisible(HT_SCALE_LEFT_TOP, (mContentViewWidth < 45.0f || mContentViewHeight < 45.0f) ? false : true);
            setAuxiliaryVisible(HT_SCALE_RIGHT_TOP, (mContentViewWidth < 45.0f || mContentViewHeight < 45.0f) ? false : true);
            setAuxiliaryVisible(HT_SCALE_LEFT_BOTTOM, (mContentViewWidth < 45.0f || mContentViewHeight < 45.0f) ? false : true);
        }

        // Lays out again so handle bounds and the content child follow the new size.
        requestLayout();
    }

    /**
     * Centers a rectangle of the given size on the gravity point of the content bound, minus the
     * offset: left gravity at x 30 with width 40 and offset 10 spans 0 to 40.
     */
    private Rect gravityToBound(int gravity, int[] offset, int width, int height) {
        Rect rect = new Rect();

        int gravity_hor = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int gravity_ver = gravity & Gravity.VERTICAL_GRAVITY_MASK;

        int x = getGravityCoordX(gravity_hor);
        int y = getGravityCoordY(gravity_ver);

        rect.set(x - width / 2 - offset[0],
                y - height / 2 - offset[1] ,
                x + width / 2 - offset[0],
                y + height / 2 - offset[1]);

        return rect;
    }

    /**
     * Left and right map to the content bound's edges; any other value gives its center.
     */
    private int getGravityCoordX(int hor_gravity) {
        int x;

        if(Gravity.LEFT == hor_gravity) {
            x = mContentViewBound.left;
        } else if(Gravity.RIGHT == hor_gravity) {
            x = mContentViewBound.right;
        } else {
            x = mContentViewBound.centerX();
        }

        return x;
    }

    /**
     * Top and bottom map to the content bound's edges; any other value gives its center.
     */
    private int getGravityCoordY(int ver_gravity) {
        int y;

        if(Gravity.TOP == ver_gravity) {
            y = mContentViewBound.top;
        } else if(Gravity.BOTTOM == ver_gravity) {
            y = mContentViewBound.bottom;
        } else {
            y = mContentViewBound.centerY();
        }

        return y;
    }
}
