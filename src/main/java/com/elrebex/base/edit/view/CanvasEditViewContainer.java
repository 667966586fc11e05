/*
 * Lays out CanvasEditView children at their own positions, turns touches into edits of the
 * selected child and paints selection overlays above them. A down picks the topmost child under
 * the finger, skipping fully transparent image pixels, and hit-tests the selected child's handles.
 * Later moves rotate, scale or drag that child by the change since the previous event, and a
 * second finger switches to pinch scale and twist. Up or cancel ends the transform, and a short
 * press changes the selection or reports a click or double click. dispatchDraw then draws the
 * frame, auxiliary drawables and alignment lines for the current selection.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elrebex.base.R;
import com.elrebex.base.edit.AlignmentLineManager;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class CanvasEditViewContainer extends ViewGroup {

    public CanvasEditViewContainer(Context context) {
        this(context, null);
    }

    public CanvasEditViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Loads the selection frame drawable and builds both overlay paints once, so dispatchDraw
     * allocates no paints per frame; the alignment manager gets this container to work against.
     */
    public CanvasEditViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSelectedFrameDrawable = getResources().getDrawable(R.drawable.edit_selected_frame);

        //预览虚线画笔
        mDashFramePaint = new Paint();
        mDashFramePaint.setStyle(Paint.Style.STROKE);
        mDashFramePaint.setStrokeWidth(ScreenUtil.dp2px(1f));
        float lineWidth = ScreenUtil.dp2px(5f);
        // Equal on and off intervals with phase 0 give 5dp dashes separated by 5dp gaps.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[] {lineWidth, lineWidth}, 0);
        mDashFramePaint.setPathEffect(dashPathEffect);
        mDashFramePaint.setColor(ConvertUtil.convertColorToInt("#888888"));

        //子item的边框
        mChildBoundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mChildBoundPaint.setStyle(Paint.Style.STROKE);
        mChildBoundPaint.setStrokeWidth(ScreenUtil.dp2px(1f));
        mChildBoundPaint.setColor(ConvertUtil.convertColorToInt("#FFFFFF"));

        alignmentLineManager = new AlignmentLineManager(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used as they are, whatever the spec mode, so the container always
        // takes exactly the size its parent offers.
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Measure all children.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            CanvasEditView childView = getEditViewByIndex(i);
            if (childView != null && childView.getVisibility() != GONE) {
                // Plain pixel sizes are passed here, not specs; the private getChildMeasureSpec
                // below takes a size and builds the child's spec itself.
                onMeasureChild(childView, sizeWidth, sizeHeight);
            }
        }

        setMeasuredDimension(sizeWidth, sizeHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The l, t, r, b arguments are ignored; each child is placed by its own current left and
        // top, which start at 0 for a newly added view.
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            CanvasEditView childView = getEditViewByIndex(i);
            if (childView != null) {
                onLayoutChild(childView);
            }
        }
    }

    private void onMeasureChild(CanvasEditView child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        if (child == null) {
            return;
        }

        final LayoutParams lp = child.getLayoutParams();
        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec, lp.width);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec, lp.height);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    // Children keep their current left/top position and only take their measured size.
    private void onLayoutChild(CanvasEditView child) {
        if (child == null) {
            return;
        }

        final int childWidth = child.getMeasuredWidth();
        final int childHeight = child.getMeasuredHeight();

        // GONE children were skipped in onMeasure, so their measured size may be stale and they
        // are left where they are.
        if (child.getVisibility() != GONE) {
            child.layout(child.getLeft(), child.getTop(), childWidth + child.getLeft(), childHeight + child.getTop());
        }
    }

    /**
     * 画布的触摸模式 NONE:无触摸 NORMAL:一个手指触摸 POINTER：多个手指触摸
     */
    public final int TOUCH_MODE_NONE = 0;
    public final int TOUCH_MODE_NORMAL = 1;
    public final int TOUCH_MODE_POINTER = 2;

    /**
     * onNoViewFocus fires when a short tap clears an existing selection; the default body lets
     * listeners ignore onBackgroundClicked.
     */
    public interface OnNoViewFocusListener {
        void onNoViewFocus();

        /**
         * A tap on the page where no element is, while none was selected.
         */
        default void onBackgroundClicked() {
        }
    }

    /**
     * NONE between gestures, NORMAL after the first finger goes down, POINTER once a second finger
     * joins; there is no way back from POINTER to NORMAL.
     */
    private int mTouchMode = TOUCH_MODE_NONE;
    /**
     * Position of the previous event, so every single-finger move applies only the step since the
     * last one.
     */
    private float mPreTouchX = 0;
    private float mPreTouchY = 0;
    /**
     * Finger distance and line angle from the previous two-finger event; both are reset on
     * ACTION_POINTER_DOWN before any pinch move reads them.
     */
    private float mPreTouchSpacing = 1;
    private float mPreTouchRotate = 0;

    private CanvasEditView mTouchDownEditView = null;
    /**
     * The view and time of the down before the current one, kept only to detect a double click.
     */
    private CanvasEditView mLastTouchDownEditView = null;
    private long mTouchDownTime = 0;
    private long mLastTouchDownTime = 0;

    private CanvasEditView mSelectedEditView = null;
    /**
     * Which part of the selected view the last down hit; it chooses between rotate, scale and drag
     * for the whole gesture.
     */
    private int mSelectedViewHitTest = CanvasEditView.HT_NONE;

    private OnNoViewFocusListener mOnNoViewFocusListener = null;

    private Drawable mSelectedFrameDrawable = null;
    private Paint mDashFramePaint = null;
    private Paint mChildBoundPaint = null;

    private AlignmentLineManager alignmentLineManager;

    private boolean mShowAuxiliary = true;
    private boolean mShowFrame = true;
    private boolean mShowAlignLine = true;
    /**
     * setDrawOverlay does not invalidate, unlike the other setters, so its change shows at the
     * next draw.
     */
    private boolean mDrawOverlay = true;

    /**
     * Off while the page is drawn into a picture, so no frame or handle gets into it.
     */
    public void setDrawOverlay(boolean drawOverlay) {
        mDrawOverlay = drawOverlay;
    }

    public void setShowAuxiliary(boolean show) {
        mShowAuxiliary = show;
        invalidate();
    }

    public boolean isShowAuxiliary() {
        return mShowAuxiliary;
    }

    public void setFullFrameVisible(boolean show) {
        mShowFrame = show;
        invalidate();
    }

    public void setShowAlignLine(boolean show) {
        mShowAlignLine = show;
        invalidate();
    }

    public void setOnNoViewFocusListener(OnNoViewFocusListener listener) {
        mOnNoViewFocusListener = listener;
    }

    /**
     * The old view is told first, then the new one; passing the view that is already selected
     * sends it false and then true, and passing null clears the selection.
     */
    public void setSelectedEditView(CanvasEditView editView) {
        if (mSelectedEditView != null) {
            mSelectedEditView.onViewSelected(false);
        }

        if (editView != null) {
            editView.onViewSelected(true);
        }
        mSelectedEditView = editView;
        invalidate();
    }

    public CanvasEditView getSelectedEditView() {
        return mSelectedEditView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For ACTION_MOVE the action index is 0, so x and y follow the first pointer; for
        // ACTION_POINTER_UP they are the lifting finger's position.
        int action = event.getActionMasked();
        int actionIndex = event.getActionIndex();
        float x = event.getX(actionIndex);
        float y = event.getY(actionIndex);

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mTouchMode = TOUCH_MODE_NORMAL;
                mPreTouchX = x;
                mPreTouchY = y;

                //检测手指点击到的图层
                mLastTouchDownEditView = mTouchDownEditView;
                // The topmost view is picked on every down, even if the gesture turns into a drag,
                // and the previous pick is kept for double-click detection.
                mTouchDownEditView = getTopEditViewByPoint(x, y);
                //判断是否选中选中框的边框
                mSelectedViewHitTest = CanvasEditView.HT_NONE;
                // Handles are tested only on the view already selected, and its transform starts
                // on the down, before it is known whether the finger will move.
                if (mSelectedEditView != null && mSelectedEditView.isViewSelected()) {
                    mSelectedViewHitTest = mSelectedEditView.worldHitTest(x, y);

                    mSelectedEditView.doTransformStart();
                    alignmentLineManager.setSelectedView(mSelectedEditView);
                    alignmentLineManager.onTouchDown(mSelectedViewHitTest);
                }

                mLastTouchDownTime = mTouchDownTime;
                mTouchDownTime = System.currentTimeMillis();

                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // The scale branch relies on all scale hit codes lying between HT_SCALE_LEFT and
                // HT_SCALE_RIGHT_BOTTOM; any other result, including HT_NONE for a down away from
                // the selected view, drags the selected view.
                if (TOUCH_MODE_NORMAL == mTouchMode) {
                    if (CanvasEditView.HT_ROTATE == mSelectedViewHitTest) {
                        final float centerX, centerY;
                        if (mSelectedEditView != null) {
                            centerX = mSelectedEditView.getContentCenterX();
                            centerY = mSelectedEditView.getContentCenterY();
                            final float[] sVec = new float[]{mPreTouchX - centerX, mPreTouchY - centerY};
                            final float[] newVec = new float[]{x - centerX, y - centerY};
                            final float lSVec = sVec[0] * sVec[0] + sVec[1] * sVec[1];
                            final float lNewVec = newVec[0] * newVec[0] + newVec[1] * newVec[1];
                            final float cross = sVec[0] * newVec[1] - sVec[1] * newVec[0];
                            // The asin of cross/(|a|·|b|) gives the signed angle between the
                            // previous and current finger vectors from the content centre, limited
                            // to −90..90°. For example (10,0) then (0,10) gives cross 100 over
                            // 100, so +90°. A finger resting exactly on the centre makes a length
                            // zero, and no rotation is applied for that move.
                            final double len = Math.sqrt(lSVec * lNewVec);
                            if (len > 0) {
                                double rad = (float) Math.asin(Math.max(-1.0, Math.min(1.0, cross / len)));
                                final float dAngle = (float) Math.toDegrees(rad);

                                mSelectedEditView.doRotate(dAngle);
                            }
                        }
                    } else if (mSelectedViewHitTest >= CanvasEditView.HT_SCALE_LEFT && mSelectedViewHitTest <= CanvasEditView.HT_SCALE_RIGHT_BOTTOM) {
                        if (mSelectedEditView != null) {
                            // Both points are taken into the view's local axes, so a handle drag
                            // is measured along the view's own edges even when it is rotated.
                            float[] sPtInLocal = new float[2];
                            mSelectedEditView.convertWorldPtToLocalPt(mPreTouchX, mPreTouchY, sPtInLocal);
                            float[] ePtInLocal = new float[2];
                            mSelectedEditView.convertWorldPtToLocalPt(x, y, ePtInLocal);

                            float scaleX = 1f;
                            float scaleY = 1f;
                            if (CanvasEditView.HT_SCALE_LEFT == mSelectedViewHitTest) {
                                // The factor is the new edge length over the old for this step.
                                // Example: width 200 and a left-handle drag from local x 0 to x
                                // -20 gives (0 + 20 + 200) / 200 = 1.1, so moving outward grows
                                // the view.
                                scaleX = (sPtInLocal[0] - ePtInLocal[0] + mSelectedEditView.getWidth()) / mSelectedEditView.getWidth();
                            } else if (CanvasEditView.HT_SCALE_TOP == mSelectedViewHitTest) {
                                scaleY = (sPtInLocal[1] - ePtInLocal[1] + mSelectedEditView.getHeight()) / mSelectedEditView.getHeight();
                            } else if (CanvasEditView.HT_SCALE_RIGHT == mSelectedViewHitTest) {
                                scaleX = (ePtInLocal[0] - sPtInLocal[0] + mSelectedEditView.getWidth()) / mSelectedEditView.getWidth();
                            } else if (CanvasEditView.HT_SCALE_BOTTOM == mSelectedViewHitTest) {
                                scaleY = (ePtInLocal[1] - sPtInLocal[1] + mSelectedEditView.getHeight()) / mSelectedEditView.getHeight();
                            } else if (CanvasEditView.HT_SCALE_LEFT_TOP == mSelectedViewHitTest) {
                                // Corners average the horizontal and vertical factors and apply
                                // the result to both axes, keeping the aspect ratio. Example:
                                // width 200 stretched by 20 gives 1.1, height 100 unchanged gives
                                // 1.0, so both axes scale by 1.05.
                                scaleX = (((sPtInLocal[0] - ePtInLocal[0] + mSelectedEditView.getWidth()) / mSelectedEditView.getWidth()) + ((sPtInLocal[1] - ePtInLocal[1] + mSelectedEditView.getHeight()) / mSelectedEditView.getHeight())) / 2.0f;
                                scaleY = scaleX;
                            } else if (CanvasEditView.HT_SCALE_RIGHT_TOP == mSelectedViewHitTest) {
                                scaleX = (((ePtInLocal[0] - sPtInLocal[0] + mSelectedEditView.getWidth()) / mSelectedEditView.getWidth()) + ((sPtInLocal[1] - ePtInLocal[1] + mSelectedEditView.getHeight()) / mSelectedEditView.getHeight())) / 2.0f;
                                scaleY = scaleX;
                            } else if (CanvasEditView.HT_SCALE_LEFT_BOTTOM == mSelectedViewHitTest) {
                                scaleX = (((sPtInLocal[0] - ePtInLocal[0] + mSelectedEditView.getWidth()) / mSelectedEditView.getWidth()) + ((ePtInLocal[1] - sPtInLocal[1] + mSelectedEditView.getHeight()) / mSelectedEditView.getHeight())) / 2.0f;
                                scaleY = scaleX;
                            } else if (CanvasEditView.HT_SCALE_RIGHT_BOTTOM == mSelectedViewHitTest) {
                                scaleX = (((ePtInLocal[0] - sPtInLocal[0] + mSelectedEditView.getWidth()) / mSelectedEditView.getWidth()) + ((ePtInLocal[1] - sPtInLocal[1] + mSelectedEditView.getHeight()) / mSelectedEditView.getHeight())) / 2.0f;
                                scaleY = scaleX;
                            }

                            mSelectedEditView.doScale(mSelectedViewHitTest, scaleX, scaleY);
                        }
                    } else {
                        final float dx, dy;
                        if (mSelectedEditView != null) {
                            dx = x - mPreTouchX;
                            dy = y - mPreTouchY;
                            // Direct image transform wins over gesture translation; with neither
                            // enabled the move changes nothing, but the previous point is still
                            // updated below.
                            if (mSelectedEditView.isDirectImageTransformEnable()) {
                                mSelectedEditView.doImageTranslate(dx, dy);
                            } else if (mSelectedEditView.isGestureTranslateEnable()) {
                                mSelectedEditView.doTranslate(dx, dy);
                            }
                        }
                    }
                    // Updated after every single-finger move, so the next rotate, scale or drag
                    // uses only the new step.
                    mPreTouchX = x;
                    mPreTouchY = y;
                } else if (TOUCH_MODE_POINTER == mTouchMode) {
                    // The spacing ratio is the scale for this step and the angle difference the
                    // rotation. Example: fingers moving from 100 to 110 px apart give a factor of
                    // 1.1.
                    final float newSpacing = getTouchSpacing(event);
                    final float deltaX = newSpacing / mPreTouchSpacing;
                    final float newRotate = getTouchRotation(event);
                    final float deltaRotation = newRotate - mPreTouchRotate;

                    if (mSelectedEditView != null) {
                        if (mSelectedEditView.isDirectImageTransformEnable()) {
                            mSelectedEditView.doImageScale(deltaX);
                        } else if (mSelectedEditView.isGestureScaleEnable()) {
                            mSelectedEditView.doScale(101, deltaX, deltaX);
                        }
                        // Rotation is applied apart from the scale branch above, so the whole view
                        // still turns while its image is scaled directly.
                        if (mSelectedEditView.isGestureRotateEnable()) {
                            mSelectedEditView.doRotate(deltaRotation);
                        }
                    }

                    mPreTouchSpacing = newSpacing;
                    mPreTouchRotate = newRotate;
                }

                invalidate();
                break;
            }

            // Baselines are taken here so that the first pinch move yields a factor near 1 and a
            // rotation near 0; only pointers 0 and 1 are used, even with more fingers down.
            case MotionEvent.ACTION_POINTER_DOWN:
                mTouchMode = TOUCH_MODE_POINTER;
                mPreTouchSpacing = getTouchSpacing(event);
                mPreTouchRotate = getTouchRotation(event);
                if (mSelectedEditView != null && mSelectedEditView.isViewSelected()) {
                    mSelectedEditView.doTransformStart();
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // POINTER_UP already resets the mode to NONE, so the final ACTION_UP of a pinch
                // stops here with no second transform end and no click.
                if (TOUCH_MODE_NONE == mTouchMode) {
                    break;
                }
                alignmentLineManager.onTouchUp();

                if (mSelectedEditView != null && mSelectedEditView.isViewSelected()) {
                    mSelectedEditView.doTransformEnd();
                    if (mSelectedEditView.isDirectImageTransformEnable()) {
                        mSelectedEditView.doImageTransformEnd();
                    }
                }

                //点击
                if (System.currentTimeMillis() - mTouchDownTime < 200) {
                    //touch down与当前选中层不同，选中当前层
                    if (mSelectedEditView == null && mTouchDownEditView == null) {
                        // With nothing selected and nothing hit, only onBackgroundClicked fires
                        // and the selection stays empty.
                        if (mOnNoViewFocusListener != null) {
                            mOnNoViewFocusListener.onBackgroundClicked();
                        }
                    } else if (mSelectedEditView != mTouchDownEditView) {
                        //选中新的editview
                        setSelectedEditView(mTouchDownEditView);
                        //点击了空白的区域，选中editview为null
                        if (mSelectedEditView == null) {
                            if (mOnNoViewFocusListener != null) {
                                mOnNoViewFocusListener.onNoViewFocus();
                            }
                        }
                    }

                    //如果是选中了editview看是否是双击
                    if (mTouchDownEditView != null) {
                        // Both downs must hit the same view and begin less than 300 ms apart,
                        // measured between down times. Example: downs at 1000 ms and 1250 ms on
                        // one view give a double click.
                        if (mTouchDownEditView == mLastTouchDownEditView && mTouchDownTime - mLastTouchDownTime < 300) {
                            mTouchDownEditView.onViewDoubleClicked(x, y);
                        } else {
                            mTouchDownEditView.onViewClicked(x, y);
                        }
                    }
                }

                mTouchMode = TOUCH_MODE_NONE;
                invalidate();
                break;

            // Cancel ends a transform exactly like up but never changes the selection or reports
            // clicks.
            case MotionEvent.ACTION_CANCEL:
                if (TOUCH_MODE_NONE != mTouchMode) {
                    alignmentLineManager.onTouchUp();
                    if (mSelectedEditView != null && mSelectedEditView.isViewSelected()) {
                        mSelectedEditView.doTransformEnd();
                        if (mSelectedEditView.isDirectImageTransformEnable()) {
                            mSelectedEditView.doImageTransformEnd();
                        }
                    }
                    mTouchMode = TOUCH_MODE_NONE;
                    invalidate();
                }
                break;

            default:
                break;
        }
        // Every event is consumed, so this view keeps receiving the whole gesture after the down.
        return true;
    }

    /**
     * Draws the selection frame, the selected child bound and the auxiliary drawables over the children.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the overlay always lies on top of them.
        super.dispatchDraw(canvas);

        if (mSelectedEditView != null && mDrawOverlay) {
            canvas.save();
            Log.d("dispatchDraw", "x:" + mSelectedEditView.getContentPosX() + "  width:" + mSelectedEditView.getContentWidth());
            Matrix matrix = new Matrix();
            // A rotation about the content centre lets the frame be drawn in container coordinates
            // yet turn with the view; setMatrix replaces the canvas matrix instead of combining
            // with it.
            matrix.postRotate(mSelectedEditView.getRotation(), mSelectedEditView.getContentCenterX(), mSelectedEditView.getContentCenterY());

            canvas.setMatrix(matrix);

            if (mSelectedFrameDrawable != null && mShowFrame && mSelectedEditView.isSelectedFrameVisible()) {
                // The frame is pushed 4 px outside the content on each side; rect.inset(4, 4)
                // below brings it back to the exact content box for the dashed line.
                Rect rect = new Rect((int) mSelectedEditView.getContentPosX() - 4,
                        (int) mSelectedEditView.getContentPosY() - 4,
                        (int) (mSelectedEditView.getContentPosX() + mSelectedEditView.getContentWidth()) + 4,
                        (int) (mSelectedEditView.getContentPosY() + mSelectedEditView.getContentHeight()) + 4);
                mSelectedFrameDrawable.setBounds(rect);
                mSelectedFrameDrawable.draw(canvas);

                // The dashed preview and the child bound are drawn only when the content view is a
                // FrameLayout.
                if(mSelectedEditView.getContentView() instanceof FrameLayout) {
                    //预览虚线框
                    rect.inset(4, 4);
                    canvas.drawRect(rect, mDashFramePaint);

                    //选中图层的子边框
                    List<PointF> selectedChildBound = mSelectedEditView.getSelectedChildLocalBound();
                    if (selectedChildBound != null) {
                        Path path = new Path();
                        float[] padding = mSelectedEditView.getContentPadding();
                        // Local bound points are offset by the content position minus the padding.
                        // They are joined in the order 0, 1, 3, 2, so the list must hold at least
                        // four points, with 3 next to 1 and 2 next to 0 on the outline.
                        path.moveTo(mSelectedEditView.getContentPosX() - padding[0] + selectedChildBound.get(0).x,
                                mSelectedEditView.getContentPosY() - padding[1] + selectedChildBound.get(0).y);
                        path.lineTo(mSelectedEditView.getContentPosX() - padding[0] + selectedChildBound.get(1).x,
                                mSelectedEditView.getContentPosY() - padding[1] + selectedChildBound.get(1).y);
                        path.lineTo(mSelectedEditView.getContentPosX() - padding[0] + selectedChildBound.get(3).x,
                                mSelectedEditView.getContentPosY() - padding[1] + selectedChildBound.get(3).y);
                        path.lineTo(mSelectedEditView.getContentPosX() - padding[0] + selectedChildBound.get(2).x,
                                mSelectedEditView.getContentPosY() - padding[1] + selectedChildBound.get(2).y);
                        path.close();
                        canvas.drawPath(path, mChildBoundPaint);
                    }

                }
            }

            //画布在变换(矩阵或者裁剪参数)时不绘制辅助drawable
            if (mShowAuxiliary && !mSelectedEditView.isTransforming() && !mSelectedEditView.isImageCropping()) {
                //绘制辅助drawable
                float[] padding = mSelectedEditView.getContentPadding();
                List<CanvasEditView.AuxiliaryInfo> auxiliaryInfoList = mSelectedEditView.getAuxiliaryList();
                for (CanvasEditView.AuxiliaryInfo info : auxiliaryInfoList) {
                    if (info.visible && info.enable && info.drawable != null) {
                        info.drawable.setBounds((int)(mSelectedEditView.getContentPosX() + info.bound.left - padding[0]),
                                (int)(mSelectedEditView.getContentPosY() + info.bound.top - padding[1]),
                                (int)(mSelectedEditView.getContentPosX() + info.bound.right - padding[0]),
                                (int)(mSelectedEditView.getContentPosY() + info.bound.bottom - padding[1]));
                        info.drawable.draw(canvas);
                    }
                }
            }

            // Restoring drops the rotation before the alignment lines, so those are drawn
            // unrotated in container coordinates.
            canvas.restore();

            //将对齐线绘制到界面
            if (mShowAlignLine) {
                alignmentLineManager.draw(canvas);
            }

            // A null matrix sets the canvas back to identity after the overlay.
            canvas.setMatrix(null);
        }
    }

    /**
     * @param index
     * @return The child at the specified index, if it is a CanvasEditView.
     */
    private CanvasEditView getEditViewByIndex(int index) {
        final View child = getChildAt(index);
        if (child instanceof CanvasEditView) {
            return (CanvasEditView) child;
        }
        return null;
    }

    /**
     * 根据像素位置获取此处最顶图层
     * @param x
     * @param y
     * @return
     */
    private CanvasEditView getTopEditViewByPoint(float x, float y) {
        //查找所有图层是否下方是透明区域，不是透明区域才返回
        for (int i = getChildCount() - 1; i >= 0; i--) {
            CanvasEditView editView = getEditViewByIndex(i);
            if (editView == null) {
                continue;
            }
            float[] localPoint = new float[2];
            editView.convertWorldPtToLocalPt(x, y, localPoint);
            //点击位置周围20像素的检测区域
            Rect clickRect = new Rect((int)(localPoint[0] - 20), (int)(localPoint[1] - 20), (int)(localPoint[0] + 20), (int)(localPoint[1] + 20));
            Rect contentBound = editView.getContentViewBound();
            if (contentBound == null) {
                continue;
            }
            //有交集检测颜色值
            if (clickRect.intersect(contentBound)) {
                //获取对应层内容View
                View contentView = editView.getContentView();
                if (contentView instanceof CanvasImageView) {
                    Bitmap bitmap = ((CanvasImageView)contentView).getContentBitmap();
                    if (bitmap != null) {
                        //图片与显示框比例
                        float bitmapScaleX = bitmap.getWidth() / editView.getContentWidth();
                        float bitmapScaleY = bitmap.getHeight() / editView.getContentHeight();
                        int bitmapX = (int)((localPoint[0] - contentBound.left) * bitmapScaleX);
                        int bitmapY = (int)((localPoint[1] - contentBound.top) * bitmapScaleY);

                        //判断是否是透明区域
                        if (bitmapX >= 0 && bitmapX < bitmap.getWidth() && bitmapY >= 0 && bitmapY < bitmap.getHeight()) {
                            boolean isAllTransparent = true;
                            int pixel = bitmap.getPixel(bitmapX, bitmapY);
                            // A transparent pixel is still a hit if any pixel in the 41 x 41
                            // bitmap-pixel square around it has alpha; only a fully transparent
                            // square passes the touch to the view below.
                            if (Color.alpha(pixel) == 0) {
                                for (int dx = -20; dx <= 20 && isAllTransparent; dx++) {
                                    for (int dy = -20; dy <= 20; dy++) {
                                        if (bitmapX + dx >= 0 && bitmapX + dx < bitmap.getWidth()
                                                && bitmapY + dy >= 0 && bitmapY + dy < bitmap.getHeight()
                                                && Color.alpha(bitmap.getPixel(bitmapX + dx, bitmapY + dy)) != 0) {
                                            isAllTransparent = false;
                                            break;
                                        }
                                    }
                                }
                            } else {
                                isAllTransparent = false;
                            }
                            if (isAllTransparent) {
                                continue;
                            }
                        }
                    }
                }
                // Non-image content, a missing bitmap or a point mapping outside the bitmap counts
                // as a hit on the rectangle test alone.
                return editView;
            }
        }
        return null;
    }

    /**
     * Unlike the tap test, this uses the whole view size and no transparency check; views are
     * listed top first, and null is returned rather than an empty list when none contains the
     * point.
     */
    private List<CanvasEditView> getEditViewListByPoint(float x, float y) {
        List<CanvasEditView> list = null;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            CanvasEditView editView = getEditViewByIndex(i);
            if (editView == null) {
                continue;
            }

            float[] localPoint = new float[2];
            editView.convertWorldPtToLocalPt(x, y, localPoint);
            if (localPoint[0] >= 0 && localPoint[0] < editView.getWidth() && localPoint[1] >= 0 && localPoint[1] < editView.getHeight()) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(editView);
            }
        }
        return list;
    }

    /**
     * A fixed size becomes EXACTLY that size, MATCH_PARENT becomes EXACTLY the given size, and any
     * other negative value such as WRAP_CONTENT becomes UNSPECIFIED with size 0.
     */
    private int getChildMeasureSpec(int size, int childDimension) {
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        } else if (childDimension == ViewGroup.LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }
        return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    }

    /**
     * Determine the distance between the first two fingers of the MotionEvent
     *
     * @param event
     */
    private float getTouchSpacing(MotionEvent event) {
        // Needs at least two pointers in the event; the result is in pixels and is 0 when the two
        // fingers coincide.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Calculate the angle of the line between the first two fingers, in degrees
     *
     * @param event
     */
    private float getTouchRotation(MotionEvent event) {
        // atan2 gives the angle of the vector from pointer 1 to pointer 0, in degrees from -180 to
        // 180.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
    }
}
