/*
 * Hosts TransformView children on an editing canvas and turns touch input into selection, taps,
 * double taps, dragging, handle-based scaling and rotation, and two-finger pinch and rotate of the
 * selected child. Children are measured from their layout params and laid out at their current
 * left and top with the measured size. Fields such as touchMode, the last touch point,
 * pressedView, activeHandle and the press times carry state from ACTION_DOWN through the moves to
 * the lift. Drags and rotations pass through the SnapHelper, which onTouchEvent calls directly, so
 * setAlignmentLineManager must run before touches arrive.
 */
package com.elrebex.design.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elrebex.design.edit.SnapHelper;

public class EditViewGroup extends ViewGroup {
    /**
     * No selected view callback listener
     */
    public interface OnNoViewFocusListener {
        /**
         * A click hit no view
         */
        void onNoViewFocus();

        /**
         * The selection was cleared by a click
         */
        void onSelectionCleared();
    }

    //Parent layout
    private CanvasEditLayout editLayout = null;

    //Click times
    private long pressTime = 0;
    /**
     * Time of the previous ACTION_DOWN; compared with pressTime on release to tell a double tap.
     */
    private long lastPressTime = 0;

    //Operate state: 0 none, 1 drag, 2 zoom
    private int touchMode = 0;
    /**
     * Pointer position at the previous step, in this group's coordinates; each drag step moves by
     * the difference from it.
     */
    private float lastTouchX = 0;
    private float lastTouchY = 0;
    /**
     * Holds the finger spacing from the previous pinch step, not a scale factor; the ratio of new
     * to old spacing gives the scale.
     */
    private float lastScale = 1.0f;
    private float lastRotation = 0;
    /**
     * View hit on ACTION_DOWN; it becomes the selection if the press ends as a tap.
     */
    private TransformView pressedView = null;
    private TransformView selectedView = null;
    /**
     * Handle code from hitTestAuxiliary: 51 rotates, 102 to 109 scale by edge or corner, anything
     * else drags; -1 until a selected view is pressed.
     */
    private int activeHandle = -1;

    /**
     * Set by a tap that hits no view and cleared by a tap that hits one.
     */
    private boolean fullFrameVisible = false;
    private OnNoViewFocusListener noViewFocusListener = null;

    //Alignment line manager, used to adjust the selected view
    private SnapHelper alignmentLineManager = null;

    /**
     * create an edit group
     *
     * @param context the context
     * @param editLayout the canvas edit layout
     */
    public EditViewGroup(Context context, CanvasEditLayout editLayout) {
        this(context, null, editLayout);
    }

    /**
     * create an edit group
     *
     * @param context the context
     * @param attrs the attribute set
     * @param editLayout the canvas edit layout
     */
    public EditViewGroup(Context context, AttributeSet attrs, CanvasEditLayout editLayout) {
        this(context, attrs, 0, editLayout);
    }

    /**
     * create an edit group
     *
     * @param context the context
     * @param attrs the attribute set
     * @param defStyle the style
     * @param editLayout the canvas edit layout
     */
    public EditViewGroup(Context context, AttributeSet attrs, int defStyle, CanvasEditLayout editLayout) {
        super(context, attrs, defStyle);

        this.editLayout = editLayout;
    }

    /**
     * Get a child view spec
     *
     * @param spec the spec of edit group
     * @param childDimension the dimension of child view
     * @return the child view spec
     */
    private int makeChildSpec(int spec, int childDimension) {
        // The spec argument is a plain size, since onMeasure passes MeasureSpec.getSize values: a
        // fixed child size becomes EXACTLY that size, MATCH_PARENT becomes EXACTLY the parent
        // size, e.g. EXACTLY 300 in a 300 wide group, and any other value UNSPECIFIED.
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        } else if (childDimension == LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(spec, MeasureSpec.EXACTLY);
        } else {
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
    }

    /**
     * Get the specific child at the given index
     *
     * @param index the index
     * @return the child view at the index, maybe null
     */
    private TransformView getEditViewAt(int index) {
        // Children that are not a TransformView yield null, so measuring, layout and hit testing
        // skip them.
        View childView = getChildAt(index);
        if (childView instanceof TransformView) {
            return (TransformView) childView;
        }

        return null;
    }

    /**
     * Find an edit view contain the given position
     *
     * @param x The x value of position
     * @param y The y value of position
     * @return the found edit view, maybe null
     */
    private TransformView findEditViewAt(float x, float y) {
        // Used both as a box half-size in content coordinates and as a search radius in bitmap
        // pixels.
        final int CLICK_RANGE = 20;
        int childCount = getChildCount();
        // Walks from the last child to the first so the view drawn on top wins.
        for (int i = childCount - 1; i >= 0; i--) {
            TransformView editView = getEditViewAt(i);
            if (editView == null || !editView.getSelectEnable()) {
                continue;
            }

            float contentPosition[] = new float[2];

            // Convert to the content coordinate system
            editView.mapToLocal(x, y, contentPosition);
            // A 40 by 40 box around the touch; Rect.intersect then counts a hit even when the
            // touch lies up to 20 units outside the content bound.
            Rect range = new Rect((int) (contentPosition[0] - CLICK_RANGE),
                    (int) (contentPosition[1] - CLICK_RANGE),
                    (int) (contentPosition[0] + CLICK_RANGE),
                    (int) (contentPosition[1] + CLICK_RANGE));

            Rect boundRect = editView.getContentViewBound();
            if(boundRect == null){
                continue;
            }
            if (!range.intersect(boundRect)) {
                continue;
            }

            View contentView = editView.getContentView();
            if (contentView instanceof FrameLayout) {
                FrameLayout frameLayout = (FrameLayout) contentView;
                // A group that is being edited is passed over so the press can reach the views
                // beneath it.
                if (editLayout.isGroupEditing(frameLayout)) {
                    continue;
                }
            }
            if (contentView instanceof EffectImageView) {
                EffectImageView effectIV = (EffectImageView) contentView;
                Bitmap contentBitmap = effectIV.getContentBitmap();
                if (contentBitmap != null) {
                    // Maps content units to bitmap pixels; a 200 pixel wide bitmap shown 100 units
                    // wide gives scaleX 2, so a touch 30 units right of the bound's left edge
                    // reads pixel 60.
                    float scaleX = contentBitmap.getWidth() / editView.getContentWidth();
                    float scaleY = contentBitmap.getHeight() / editView.getContentHeight();
                    int pX = (int) ((contentPosition[0] - boundRect.left) * scaleX);
                    int pY = (int) ((contentPosition[1] - boundRect.top) * scaleY);
                    boolean isAllTransparent = true;
                    // Skip the view if the touched pixel and its surroundings are all transparent
                    if(pX >= 0 && pX < contentBitmap.getWidth() && pY >= 0 && pY < contentBitmap.getHeight() &&
                            Color.alpha(contentBitmap.getPixel(pX, pY)) == 0){
                        // The scan runs only when the touched pixel lies inside the bitmap and is
                        // fully transparent; an opaque pixel or a touch outside the bitmap keeps
                        // the view as the hit.
                        isAllTransparent = true;
                        // Checks the 41 by 41 square of pixels around the touched one; the first
                        // non-transparent pixel ends both loops and keeps the view.
                        for(int x2 = - CLICK_RANGE; x2 <= CLICK_RANGE; x2++){
                            if(!isAllTransparent){
                                break;
                            }
                            for(int y2 = - CLICK_RANGE; y2 <= CLICK_RANGE; y2++){
                                if(x2 == 0 && y2 == 0){
                                    continue;
                                }
                                int tmpX = pX + x2;
                                int tmpY = pY + y2;
                                if(tmpX >= 0 && tmpX < contentBitmap.getWidth() && tmpY >= 0 && tmpY < contentBitmap.getHeight() &&
                                        Color.alpha(contentBitmap.getPixel(tmpX, tmpY)) != 0){
                                    isAllTransparent = false;
                                    break;
                                }
                            }
                        }
                        // A fully transparent neighbourhood lets the search fall through to the
                        // views beneath.
                        if(isAllTransparent){
                            continue;
                        }
                    }
                }
            }
            return editView;
        }

        return null;
    }

    /**
     * Refresh the view
     */
    private void refreshAll() {
        // Both the parent layout, when set, and this group are invalidated.
        if (editLayout != null) {
            editLayout.invalidate();
        }
        invalidate();
    }

    /**
     * The view's layout
     *
     * @param childView the view need to layout
     */
    private void layoutChild(TransformView childView) {
        // Keeps the child's current left and top and applies only the new measured size; GONE
        // children keep their old bounds.
        if (childView == null) {
            return;
        }

        int measuredWidth = childView.getMeasuredWidth();
        int measuredHeight = childView.getMeasuredHeight();
        if (childView.getVisibility() != View.GONE) {
            childView.layout(childView.getLeft(), childView.getTop(), childView.getLeft() + measuredWidth,
                    childView.getTop() + measuredHeight);
        }
    }

    /**
     * The view's measure
     *
     * @param childView the view need to measure
     * @param widthMeasureSpec The width spec
     * @param heightMeasureSpec The height spec
     */
    private void measureChild(TransformView childView, int widthMeasureSpec, int heightMeasureSpec) {
        if (childView == null) {
            return;
        }

        // Every child must have layout params, as their width and height are read directly.
        LayoutParams popViewLayoutParams = childView.getLayoutParams();
        childView.measure(makeChildSpec(widthMeasureSpec, popViewLayoutParams.width),
                makeChildSpec(heightMeasureSpec, popViewLayoutParams.height));
    }

    /**
     * The override of ViewGroup.dispatchDraw
     *
     * @param canvas the canvas
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public boolean isFullFrameVisible() {
        return fullFrameVisible;
    }

    /**
     * @return the AlignmentLineManager
     * */
    public SnapHelper getAlignmentLineManager() {
        return alignmentLineManager;
    }

    /**
     * @return the CanvasEditLayout
     */
    public CanvasEditLayout getEditLayout() {
        return editLayout;
    }

    /**
     * @return the OnNoViewFocusListener
     * */
    public OnNoViewFocusListener getOnNoViewFocusListener() {
        return noViewFocusListener;
    }

    /**
     * @return the TransformView that selected
     * */
    public TransformView getSelectedEditView() {
        return selectedView;
    }

    /**
     * The override of ViewGroup.onLayout
     *
     * @param changed whether we need to measure
     * @param l left
     * @param t top
     * @param r right
     * @param b bottom
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The bounds passed in are not used; each child is placed by its own left and top.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TransformView childView = getEditViewAt(i);
            if (childView != null) {
                layoutChild(childView);
            }
        }
    }

    /**
     * The override of ViewGroup.onMeasure
     *
     * @param widthMeasureSpec The width spec
     * @param heightMeasureSpec The height spec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sizes are taken whatever the measure mode, passed to each child, and reported as this
        // group's own size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TransformView childView = getEditViewAt(i);
            if (childView == null || childView.getVisibility() == View.GONE) {
                continue;
            }

            measureChild(childView, width, height);
        }
        setMeasuredDimension(width, height);
    }

    /**
     * The override of view.onTouchEvent
     *
     * @param event the motion event
     * @return whether we interested in the motion event, true means we handle the event and will not dispatch to other
     * views, false means we don't interest the event, and will dispatch to other views
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // While the mark drawing view is shown, returning false lets the touches go elsewhere.
        if(editLayout != null && editLayout.getMarkDrawView() != null &&
                editLayout.getMarkDrawView().getVisibility() == VISIBLE){
            // The mark draw is being used, do not interest on touch event
            return false;
        }

        // During cropping or group editing of the selected content every event is consumed without
        // any transform.
        if (selectedView != null) {
            if (selectedView.getContentView() instanceof FrameLayout) {
                if (selectedView.getSelectedChildView() != null && selectedView.getSelectedChildView().isImageCropping()) {
                    return true;
                }
                if (editLayout.isGroupEditing((FrameLayout) selectedView.getContentView())) {
                    return true;
                }
            } else if (selectedView.isImageCropping()) {
                return true;
            }
        }

        boolean interested = true;

        int action = event.getActionMasked();
        // Coordinates come from the pointer that caused the action, which on pointer down or up is
        // the finger that changed.
        int actionIndex = event.getActionIndex();
        float x = event.getX(actionIndex);
        float y = event.getY(actionIndex);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (1 == touchMode) {
                    // Handle 51 turns the content about its centre by the angle between the
                    // previous and current touch, both taken from the centre.
                    if (51 == activeHandle) {
                        //Rotate the content around its center point
                        if (selectedView != null) {
                            // Snapping is switched off while rotating or scaling; the drag branch
                            // switches it back on.
                            alignmentLineManager.enabled = false;
                            float centerX = selectedView.getContentCenterX();
                            float centerY = selectedView.getContentCenterY();
                            float[] vector1 = {lastTouchX - centerX, lastTouchY - centerY}; //Vector 1
                            float[] vector2 = {x - centerX, y - centerY}; //Vector 2
                            // The step angle is asin of the cross product over the product of the
                            // vector lengths, so it stays within ±90 degrees; from (10, 0) to (0,
                            // 10) the cross product is 100 and the length product 100, giving 90
                            // degrees, positive for a clockwise turn on screen.
                            float det = (vector1[0] * vector2[1] - vector1[1] * vector2[0]); //Cross product
                            float norm = (vector1[0] * vector1[0] + vector1[1] * vector1[1]) * (vector2[0] * vector2[0] + vector2[1] * vector2[1]);
                            //The angle between Vector 1 and Vector 2 from the cross product
                            float angleDegree = (float) Math.toDegrees((float) Math.asin((float) (det / Math.sqrt(norm))));

                            // The rotation is applied only when the SnapHelper accepts it.
                            if (alignmentLineManager.applyRotation(angleDegree)) {
                                selectedView.rotateContent(angleDegree);
                            }
                        }

                    } else if (activeHandle >= 102 && activeHandle <= 109) {
                        //Handle the scale transform
                        if (selectedView != null && selectedView.getContentWidth() > 0 &&
                                selectedView.getContentHeight() > 0) {
                            alignmentLineManager.enabled = false;
                            float[] lastContentPosition = new float[2];
                            float[] currentContentPosition = new float[2];
                            float xScale = 1, yScale = 1;

                            // Both touches are mapped into the content's own frame so the deltas
                            // follow its axes even when it is rotated.
                            selectedView.mapToLocal(lastTouchX, lastTouchY, lastContentPosition);
                            selectedView.mapToLocal(x, y, currentContentPosition);

                            switch (activeHandle) {
                                case 103: //top
                                    // Dragging the top edge up grows the height: height 100,
                                    // previous y 10 and current y 0 give (10 - 0 + 100) / 100 =
                                    // 1.1; the bottom and right handles use the opposite sign.
                                    yScale = (lastContentPosition[1] - currentContentPosition[1] + selectedView.getContentHeight()) /
                                            selectedView.getContentHeight();
                                    break;

                                case 105: //bottom
                                    yScale = (currentContentPosition[1] - lastContentPosition[1] + selectedView.getContentHeight()) /
                                            selectedView.getContentHeight();
                                    break;

                                case 102: //left
                                    xScale = (lastContentPosition[0] - currentContentPosition[0] + selectedView.getContentWidth()) /
                                            selectedView.getContentWidth();
                                    break;

                                case 104: //right
                                    xScale = (currentContentPosition[0] - lastContentPosition[0] + selectedView.getContentWidth()) /
                                            selectedView.getContentWidth();
                                    break;

                                // Corners scale uniformly, driven by the horizontal delta when the
                                // content is wider than tall and by the vertical one otherwise.
                                case 106: //top left
                                    if (selectedView.getContentWidth() > selectedView.getContentHeight()) {
                                        xScale = (lastContentPosition[0] - currentContentPosition[0] + selectedView.getContentWidth()) /
                                                selectedView.getContentWidth();
                                        yScale = xScale;
                                    } else {
                                        xScale = (lastContentPosition[1] - currentContentPosition[1] + selectedView.getContentHeight()) /
                                                selectedView.getContentHeight();
                                        yScale = xScale;
                                    }
                                    break;

                                case 107: //top right
                                    if (selectedView.getContentWidth() > selectedView.getContentHeight()) {
                                        xScale = (currentContentPosition[0] - lastContentPosition[0] + selectedView.getContentWidth()) /
                                                selectedView.getContentWidth();
                                        yScale = xScale;
                                    } else {
                                        xScale = (lastContentPosition[1] - currentContentPosition[1] + selectedView.getContentHeight()) /
                                                selectedView.getContentHeight();
                                        yScale = xScale;
                                    }
                                    break;

                                case 108: //bottom left
                                    if (selectedView.getContentWidth() > selectedView.getContentHeight()) {
                                        xScale = (lastContentPosition[0] - currentContentPosition[0] + selectedView.getContentWidth()) /
                                                selectedView.getContentWidth();
                                        yScale = xScale;
                                    } else {
                                        xScale = (currentContentPosition[1] - lastContentPosition[1] + selectedView.getContentHeight()) /
                                                selectedView.getContentHeight();
                                        yScale = xScale;
                                    }
                                    break;

                                case 109: //bottom right
                                    if (selectedView.getContentWidth() > selectedView.getContentHeight()) {
                                        xScale = (currentContentPosition[0] - lastContentPosition[0] + selectedView.getContentWidth()) /
                                                selectedView.getContentWidth();
                                        yScale = xScale;
                                    } else {
                                        xScale = (currentContentPosition[1] - lastContentPosition[1] + selectedView.getContentHeight()) /
                                                selectedView.getContentHeight();
                                        yScale = xScale;
                                    }
                                    break;

                            }
                            // The handle code is passed along with both factors; side handles
                            // leave the other factor at 1.
                            selectedView.transformContent(activeHandle, xScale, yScale);
                        }

                    } else if (selectedView != null) {
                        //Handle the move transform, just apply the alignment lines adjustment
                        boolean[] moveFreeze = alignmentLineManager.applyDrag(x - lastTouchX, y - lastTouchY);
                        // Each flag from applyDrag allows movement on one axis; with both false
                        // the content stays put for this step.
                        if (moveFreeze[0] && moveFreeze[1]) {
                            selectedView.moveContent(x - lastTouchX, y - lastTouchY);
                        } else if (moveFreeze[0]) {
                            selectedView.moveContent(x - lastTouchX, 0);
                        } else if (moveFreeze[1]) {
                            selectedView.moveContent(0, y - lastTouchY);
                        }

                        // Turns snapping back on for later steps after rotation or scaling turned
                        // it off.
                        alignmentLineManager.enabled = true;
                    }

                    // The reference point advances on every move, so each step applies only the
                    // movement since the last event.
                    lastTouchX = x;
                    lastTouchY = y;

                } else if (2 == touchMode) {
                    float newDist = MultiTouchUtils.getSpacing(event);
                    float newRotation = MultiTouchUtils.getRotationAngle(event);

                    // Both values are step changes: spacing going from 200 to 220 gives scale 1.1,
                    // and the rotation is the angle difference since the last move.
                    float scale = newDist / lastScale;
                    float rotation = newRotation - lastRotation;

                    if (selectedView != null) {
                        if (selectedView.getGestureScaleEnable()) {
                            // 101 is the handle code used for pinch scaling.
                            selectedView.transformContent(101, scale, scale);
                        }
                        if (selectedView.getGestureRotateEnable()) {
                            selectedView.rotateContent(rotation);
                        }
                    }

                    lastScale = newDist;
                    lastRotation = newRotation;
                }
                // Redrawn on every move, whatever the mode.
                refreshAll();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Runs on any finger lift, so lifting one finger of a pinch also resets snapping
                // and ends the transform.
                alignmentLineManager.reset();
                if (selectedView != null && selectedView.isContentSelected()) {
                    selectedView.endTransform();
                }
                //Click the view
                if ((System.currentTimeMillis() - pressTime) < 200) {
                    if (selectedView != pressedView) {
                        setSelectedEditView(pressedView);
                        // onSelectionCleared fires only when a tap replaced a selection with
                        // nothing.
                        if (selectedView == null && noViewFocusListener != null) {
                            noViewFocusListener.onSelectionCleared();
                        }
                    }

                    // A tap on empty space shows the full frame and calls onNoViewFocus even when
                    // nothing was selected.
                    if (pressedView == null) {
                        fullFrameVisible = true;
                        if (noViewFocusListener != null) {
                            noViewFocusListener.onNoViewFocus();
                        }
                    } else {
                        fullFrameVisible = false;


                        // Two presses starting under 300 ms apart make a double tap; the point
                        // passed is in this group's coordinates.
                        if (pressTime - lastPressTime < 300) {
                            pressedView.onContentDoubleClicked(x, y);
                        } else {
                            pressedView.onContentClicked(x, y);
                        }
                    }


                }
                // Back to no mode; after a pointer lift the remaining finger's moves are ignored
                // until a new ACTION_DOWN.
                touchMode = 0;
                refreshAll();
                break;

            case MotionEvent.ACTION_DOWN:
                touchMode = 1;  //拖拽模式

                lastTouchX = x;
                lastTouchY = y;

                // A selected view marked as always selected stays the target wherever the press
                // lands.
                if (selectedView != null && selectedView.getSelectEnable() && selectedView.getAlwaysSelected()) {
                    pressedView = selectedView;
                } else {
                    pressedView = findEditViewAt(x, y);
                }

                activeHandle = -1;
                // Handles are tested only on content that is already selected, so the first tap
                // selects and a later press can grab a handle.
                if (selectedView != null && selectedView.isContentSelected()) {
                    activeHandle = selectedView.hitTestAuxiliary(x, y);
                    selectedView.startTransform(activeHandle);
                    alignmentLineManager.setSelectedView(selectedView);
                    alignmentLineManager.start();
                }
                // Shifts the press times so the next release can compare the two latest presses.
                lastPressTime = pressTime;
                pressTime = System.currentTimeMillis();

                interested = true;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = 2;  //缩放模式
                // Baseline spacing and angle for the pinch; later moves measure their step changes
                // against these.
                lastScale = MultiTouchUtils.getSpacing(event);
                lastRotation = MultiTouchUtils.getRotationAngle(event);
                if (selectedView != null && selectedView.isContentSelected()) {
                    // 201 marks the start of a two-finger transform.
                    selectedView.startTransform(201);
                }
                break;

            default:
                break;

        }

        // Every event that reaches the switch is reported as handled.
        return interested;
    }

    public void setAlignmentLineManager(SnapHelper alignmentLineManager) {
        this.alignmentLineManager = alignmentLineManager;
    }

    public void setFullFrameVisible(boolean fullFrameVisible) {
        this.fullFrameVisible = fullFrameVisible;
        refreshAll();
    }

    public void setOnNoViewFocusListener(OnNoViewFocusListener noViewFocusListener) {
        this.noViewFocusListener = noViewFocusListener;
    }

    /**
     * The old view is deselected before the new one is selected, so passing the current view keeps
     * it selected and null clears the selection; no listener is called here.
     */
    public void setSelectedEditView(TransformView selectedView) {
        if (this.selectedView != null) {
            this.selectedView.setContentSelected(false);
        }

        if (selectedView != null) {
            selectedView.setContentSelected(true);
        }

        this.selectedView = selectedView;
        refreshAll();
    }
}
