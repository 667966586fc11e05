/*
 * Builds a fixed stack of layers inside one clipping page frame, centred in this layout:
 * background, element container, crop mask, mark drawing layer, box selection layer and a
 * constraint layout for custom views. Their child order sets what draws on top and what gets
 * touches first. The page frame's size is read from its layout params, which the constructor sets
 * to 0x0. Its zoom into view pixels is whatever the background view holds. Most public methods
 * forward to the background view or the element container. Scale and position are the page frame's
 * own view properties, and getContentBitmap forces a measure and layout before drawing the chosen
 * layers into a bitmap.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * The view the canvas editor draws in. It holds the page (content) frame, sized to the canvas
 * times the stage's zoom: the background, the element views, then the crop mask, the mark drawing
 * layer, the box selection layer and any custom views on top. The page can be shown scaled
 * (content scale, about its centre) and moved (content position is its top-left at scale 1).
 */
public class CanvasEditLayout extends FrameLayout {

    /**
     * The box is in the selection layer's own pixels, which match the page frame at its zoom but
     * before any content scale.
     */
    public interface OnBoxSelectListener {
        void onBoxSelected(RectF box);
    }

    private FrameLayout mContentLayout;
    private CanvasBgView mBackgroundView;
    private CanvasEditViewContainer mViewContainer;
    private MaskView mMaskView;
    private CanvasMarkDrawView mMarkDrawView;
    private BoxSelectView mBoxSelectView;
    private ConstraintLayout mCustomTopLayout;

    public CanvasEditLayout(Context context) {
        this(context, null);
    }

    public CanvasEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The outer layout does not clip, so a page that is scaled up or moved can draw past its
        // bounds, while the page frame clips its own children to the page.
        setClipChildren(false);
        mContentLayout = new FrameLayout(context);
        mContentLayout.setClipChildren(true);
        // Starts at 0x0; the page size comes only from these layout params.
        addView(mContentLayout, new LayoutParams(0, 0, Gravity.CENTER));

        mBackgroundView = new CanvasBgView(context);
        mContentLayout.addView(mBackgroundView, new LayoutParams(0, 0));
        mViewContainer = new CanvasEditViewContainer(context);
        mContentLayout.addView(mViewContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The mask, mark and box layers start hidden and sit above the elements, so when shown
        // they take touches first.
        mMaskView = new MaskView(context);
        mMaskView.setVisibility(View.GONE);
        mContentLayout.addView(mMaskView, new LayoutParams(0, 0));
        mMarkDrawView = new CanvasMarkDrawView(context);
        mMarkDrawView.setVisibility(View.GONE);
        mContentLayout.addView(mMarkDrawView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBoxSelectView = new BoxSelectView(context);
        mBoxSelectView.setVisibility(View.GONE);
        mContentLayout.addView(mBoxSelectView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added last, so custom views draw over every other layer.
        mCustomTopLayout = new ConstraintLayout(context);
        mContentLayout.addView(mCustomTopLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public CanvasBgView getBackgroundView() {
        return mBackgroundView;
    }

    public CanvasEditViewContainer getViewContainer() {
        return mViewContainer;
    }

    public MaskView getMaskView() {
        return mMaskView;
    }

    public CanvasMarkDrawView getMarkDrawView() {
        return mMarkDrawView;
    }

    public boolean setBackground(String textureMode, String texturePath, String color, int stageWidth, int stageHeight) {
        return mBackgroundView.setBackground(textureMode, texturePath, color, stageWidth, stageHeight);
    }

    public void setBackgroundTransform(float left, float top, float scaleX, float scaleY, float rotate) {
        mBackgroundView.setTextureTransform(left, top, scaleX, scaleY, rotate);
    }

    public void setOnNoViewFocusListener(CanvasEditViewContainer.OnNoViewFocusListener listener) {
        mViewContainer.setOnNoViewFocusListener(listener);
    }

    public void setSelectedEditView(CanvasEditView editView) {
        mViewContainer.setSelectedEditView(editView);
    }

    public CanvasEditView getSelectedEditView() {
        return mViewContainer.getSelectedEditView();
    }

    public void addEditView(CanvasEditView editView, int index) {
        mViewContainer.addView(editView, index);
    }

    public void removeEditView(CanvasEditView editView) {
        mViewContainer.removeView(editView);
    }

    public void addCustomTopView(View view) {
        // A view already in the custom layer is left as it is rather than added twice.
        if (view == null || view.getParent() == mCustomTopLayout) {
            return;
        }
        // A view can have only one parent, so it is detached from any old one before being added.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Views placed by constraints (such as a corner button) keep them; others cover the page.
        if (view.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            mCustomTopLayout.addView(view);
        } else {
            mCustomTopLayout.addView(view, new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void removeCustomTopView(View view) {
        mCustomTopLayout.removeView(view);
    }

    /**
     * Shows the layer a finger drags a selection box on; the box is reported once, then the layer
     * hides.
     */
    public void showBoxSelectView(OnBoxSelectListener listener) {
        // Each call replaces the previous listener; the layer hides itself on the finger lift.
        mBoxSelectView.mListener = listener;
        mBoxSelectView.setVisibility(View.VISIBLE);
    }

    /**
     * Draws the page at its current size into a bitmap: the background, the elements (without the
     * selection frame) and the custom views on top, as asked.
     */
    public Bitmap getContentBitmap(boolean background, boolean contents, boolean customViews) {
        int width = (int) getContentWidth();
        int height = (int) getContentHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Forces an exact measure and layout at the page size, so children have sizes even if no
        // layout pass has run yet; the frame keeps its current left and top.
        mContentLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mContentLayout.layout(mContentLayout.getLeft(), mContentLayout.getTop(), mContentLayout.getLeft() + width, mContentLayout.getTop() + height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background) {
            mBackgroundView.draw(canvas);
        }
        if (contents) {
            // The overlay is turned off just for this draw so selection frames and guides stay out
            // of the image, then turned back on.
            mViewContainer.setDrawOverlay(false);
            mViewContainer.draw(canvas);
            mViewContainer.setDrawOverlay(true);
        }
        if (customViews) {
            // view.draw paints in the view's own coordinates, so each child is shifted to its
            // place in the layer first.
            for (int i = 0; i < mCustomTopLayout.getChildCount(); i++) {
                View view = mCustomTopLayout.getChildAt(i);
                if (view.getVisibility() == View.VISIBLE) {
                    canvas.save();
                    canvas.translate(view.getLeft(), view.getTop());
                    view.draw(canvas);
                    canvas.restore();
                }
            }
        }
        return bitmap;
    }

    public float getContentWidth() {
        // The size in the layout params, not the measured size.
        return mContentLayout.getLayoutParams().width;
    }

    public float getContentHeight() {
        return mContentLayout.getLayoutParams().height;
    }

    public float getContentScale() {
        // Only the X scale is read; setContentScale always sets both axes to the same value.
        return mContentLayout.getScaleX();
    }

    public void setContentScale(float scale) {
        mContentLayout.setScaleX(scale);
        mContentLayout.setScaleY(scale);
    }

    public float getContentPositionX() {
        return mContentLayout.getX();
    }

    public float getContentPositionY() {
        return mContentLayout.getY();
    }

    public void setContentPosition(float x, float y) {
        // setX and setY work through translation on top of the gravity-centred place, so resetting
        // translation to 0 puts the page back in the centre.
        mContentLayout.setX(x);
        mContentLayout.setY(y);
    }

    /**
     * Back to scale 1 with the page centred.
     */
    public void resumeSize() {
        mContentLayout.setScaleX(1.0f);
        mContentLayout.setScaleY(1.0f);
        mContentLayout.setTranslationX(0);
        mContentLayout.setTranslationY(0);
    }

    /**
     * The stage's zoom: canvas units times this give page view pixels.
     */
    public float getZoomFactor() {
        // The zoom is stored on the background view and read back from there.
        return mBackgroundView.getZoomFactor();
    }

    public boolean getIsShowAuxilary() {
        return mViewContainer.isShowAuxiliary();
    }

    public void setIsShowAuxilary(boolean show) {
        mViewContainer.setShowAuxiliary(show);
    }

    public void setIsShowFullFrame(boolean show) {
        mViewContainer.setFullFrameVisible(show);
    }

    public void setIsShowAlignLine(boolean show) {
        mViewContainer.setShowAlignLine(show);
    }

    /**
     * Dims the page outside the area being cropped and passes drags and pinches to the photo's
     * view, which moves and scales the image inside its frame.
     */
    public static class MaskView extends View {
        /**
         * mTouchMode is 0 for no gesture, 1 for a one-finger drag and 2 for a two-finger pinch.
         */
        private Path mAlphaAreaPath = null;
        private CanvasEditView mEditView = null;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float mLastX, mLastY, mLastDistance;
        private int mTouchMode = 0;
        private boolean mDimVisible = true;

        public MaskView(Context context) {
            super(context);
            // 153 out of 255 alpha, about 60% black.
            mPaint.setColor(Color.argb(153, 0, 0, 0));
        }

        public void setAlphaAreaPath(Path path) {
            mAlphaAreaPath = path;
            invalidate();
        }

        public void attachEditView(CanvasEditView editView) {
            mEditView = editView;
        }

        /**
         * Whether the page outside the cropped area is dimmed; the gestures work either way.
         */
        public void setDimVisible(boolean dimVisible) {
            mDimVisible = dimVisible;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!mDimVisible) {
                return;
            }
            // With even-odd filling, the crop path added inside the full rectangle becomes a hole,
            // so only the area outside the crop is dimmed.
            Path outside = new Path();
            outside.setFillType(Path.FillType.EVEN_ODD);
            outside.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (mAlphaAreaPath != null) {
                outside.addPath(mAlphaAreaPath);
            }
            canvas.drawPath(outside, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // With no photo view attached, touches are still consumed, so nothing under the mask
            // receives them.
            if (mEditView == null) {
                return true;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchMode = 1;
                    mLastX = event.getX();
                    mLastY = event.getY();
                    mEditView.doImageTransformStart();
                    break;
                // A second finger switches from dragging to pinching and records the starting
                // finger distance.
                case MotionEvent.ACTION_POINTER_DOWN:
                    mTouchMode = 2;
                    mLastDistance = spacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (1 == mTouchMode) {
                        // Deltas are in this view's pixels since the previous move event.
                        mEditView.doImageTranslate(event.getX() - mLastX, event.getY() - mLastY);
                        mLastX = event.getX();
                        mLastY = event.getY();
                    } else if (2 == mTouchMode && event.getPointerCount() > 1) {
                        float distance = spacing(event);
                        // A zero start distance is skipped to avoid dividing by zero. Each factor
                        // is relative to the last event: fingers going from 100 to 120 pixels
                        // apart pass 1.2, and the next event compares against 120.
                        if (mLastDistance > 0) {
                            mEditView.doImageScale(distance / mLastDistance);
                        }
                        mLastDistance = distance;
                    }
                    break;
                // Lifting one of two fingers ends the pinch without restarting the drag, so later
                // moves do nothing until a new first-finger down.
                case MotionEvent.ACTION_POINTER_UP:
                    mTouchMode = 0;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mTouchMode = 0;
                    // Pairs with doImageTransformStart from ACTION_DOWN, on both a normal lift and
                    // a cancel.
                    mEditView.doImageTransformEnd();
                    break;
                default:
                    break;
            }
            return true;
        }

        private float spacing(MotionEvent event) {
            // Distance between the first two pointers.
            return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
    }

    /**
     * Draws the box a finger drags and reports it when the finger lifts.
     */
    private static class BoxSelectView extends View {
        private OnBoxSelectListener mListener = null;
        private final RectF mBox = new RectF();
        private float mStartX, mStartY;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BoxSelectView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3);
            mPaint.setColor(Color.argb(255, 0, 150, 255));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Dims the whole layer so it is clear that box selection is active.
            canvas.drawColor(Color.argb(40, 0, 0, 0));
            canvas.drawRect(mBox, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mStartX = x;
                    mStartY = y;
                    mBox.set(x, y, x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Normalised so dragging up or left still gives a box with positive width and
                    // height.
                    mBox.set(Math.min(mStartX, x), Math.min(mStartY, y), Math.max(mStartX, x), Math.max(mStartY, y));
                    break;
                case MotionEvent.ACTION_UP:
                    // Hides before reporting, and reports a copy so clearing mBox afterwards does
                    // not change what the listener got.
                    setVisibility(View.GONE);
                    if (mListener != null) {
                        mListener.onBoxSelected(new RectF(mBox));
                    }
                    mBox.setEmpty();
                    break;
                default:
                    break;
            }
            // Redraws on every event so the box follows the finger.
            invalidate();
            return true;
        }
    }
}
