/*
 * Snaps a dragged canvas element to nearby guide points and draws red dashed lines for each match.
 * setSelectedView gathers fixed targets: the corners and center of every other CanvasEditView
 * child's bounding box, plus the midpoints of the container's edges. Between onTouchDown and
 * onTouchUp, when the hit was on the content, each draw call recomputes the selected view's five
 * points. For every pair whose x or y lies within the tolerance, it moves the view a sixth of the
 * gap closer, so snapping advances one step per redraw.
 */
package com.elrebex.base.edit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import com.elrebex.base.edit.view.CanvasEditView;
import com.elrebex.base.edit.view.CanvasEditViewContainer;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlignmentLineManager {

    private CanvasEditView selectedView;
    private CanvasEditViewContainer canvasEditViewContainer;
    /**
     * Red, 1dp wide, dashed 4dp on and 4dp off.
     */
    private Paint paint;

    /**
     * 是否在拖动中
     */
    private boolean isTouching = false;
    /**
     * 容差
     */
    private final int errorRang = ScreenUtil.dp2px(1.5F);

    /**
     * 其他要用来吸附的点集
     */
    private final List<PointF> pointFS = new ArrayList<>();
    /**
     * 选中的view的点集合
     */
    private final List<PointF> selectedPoints = new ArrayList<>();

    /**
     * Hit-test code from the last onTouchDown; draw snaps only when it equals
     * CanvasEditView.HT_CONTENT_VIEW.
     */
    private int selectedViewHitTest;

    public AlignmentLineManager(CanvasEditViewContainer canvasEditViewContainer) {
        this.canvasEditViewContainer = canvasEditViewContainer;
        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStrokeWidth(ScreenUtil.dp2px(1));
        paint.setPathEffect(new DashPathEffect(new float[]{ScreenUtil.dp2px(4), ScreenUtil.dp2px(4)}, 0));
        paint.setAntiAlias(true);
    }

    /**
     * Drawing and moving are one step: doTranslate runs from here. Each axis is tested alone with
     * a strict less-than, so one pair can cause two moves and two identical lines. Example: with a
     * 4 px tolerance, a selected x of 103 against a target x of 100 shifts the view by -0.5 px
     * this frame, leaving a 2.5 px gap.
     */
    public void draw(Canvas canvas) {
        Log.d("selectedViewHitTest", "selectedViewHitTest:" + selectedViewHitTest);
        if (selectedView == null ||
                canvasEditViewContainer == null ||
                !isTouching ||
                selectedViewHitTest != CanvasEditView.HT_CONTENT_VIEW) {
            return;
        }
        // Rebuilt every frame because the view moves during the drag, whereas pointFS changes only
        // in setSelectedView.
        updateSelectedPoints();
        for (int i = 0; i < selectedPoints.size(); i++) {
            final PointF selectedPoint = selectedPoints.get(i);
            for (PointF pointFS : pointFS) {
                if (Math.abs(pointFS.x - selectedPoint.x) < errorRang) {
                    float offsetX = selectedPoint.x - pointFS.x;
                    selectedView.doTranslate(-offsetX / 6.0F, 0);
                    canvas.drawLine(pointFS.x, pointFS.y, selectedPoint.x, selectedPoint.y, paint);
                }
                if (Math.abs(selectedPoint.y - pointFS.y) < errorRang) {
                    float offsetY = selectedPoint.y - pointFS.y;
                    selectedView.doTranslate(0, -offsetY / 6.0F);
                    canvas.drawLine(pointFS.x, pointFS.y, selectedPoint.x, selectedPoint.y, paint);
                }
            }
        }
    }

    public void onTouchDown(int viewHitTest) {
        this.isTouching = true;
        this.selectedViewHitTest = viewHitTest;

    }

    public void onTouchUp() {
        this.isTouching = false;
    }

    /**
     * 设置当前的selectedview，并重新收集其他view的吸附点
     */
    public void setSelectedView(CanvasEditView selectedView) {
        this.selectedView = selectedView;
        // Reads the container's width and height, so it needs a laid-out container; targets stay
        // fixed until the next call, even if other children move.
        initPoints();
    }

    private void initPoints() {
        pointFS.clear();
        int childCount = canvasEditViewContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childAt = canvasEditViewContainer.getChildAt(i);
            // Skipping the selected view keeps it from snapping to its own points.
            if (childAt instanceof CanvasEditView && selectedView != childAt) {
                CanvasEditView editView = (CanvasEditView) childAt;
                pointFS.addAll(Arrays.asList(getPointArray(editView)));
            }
        }
        pointFS.add(new PointF(canvasEditViewContainer.getWidth() / 2.0F, 0));
        pointFS.add(new PointF(canvasEditViewContainer.getWidth() / 2.0F, canvasEditViewContainer.getHeight()));
        pointFS.add(new PointF(0, canvasEditViewContainer.getHeight() / 2.0F));
        pointFS.add(new PointF(canvasEditViewContainer.getWidth(), canvasEditViewContainer.getHeight() / 2.0F));
    }


    /**
     * 更新选中view的点集合
     */
    private void updateSelectedPoints() {
        selectedPoints.clear();
        selectedPoints.addAll(Arrays.asList(getPointArray(selectedView)));
        final RectF bound = getBound(selectedView);
    }

    /**
     * Top-left, top-right, bottom-right, bottom-left and center of the rotated content's bounding
     * box, placed around the content center, so a rotated element snaps by its visible extent.
     */
    private PointF[] getPointArray(CanvasEditView editView) {
        final PointF[] pointFS = new PointF[5];
        final RectF rectF = getBound(editView);
        pointFS[0] = new PointF(editView.getContentCenterX() - rectF.width() / 2.0F,
                editView.getContentCenterY() - rectF.height() / 2.0F);
        pointFS[1] = new PointF(editView.getContentCenterX() + rectF.width() / 2.0F,
                editView.getContentCenterY() - rectF.height() / 2.0F);
        pointFS[2] = new PointF(editView.getContentCenterX() + rectF.width() / 2.0F,
                editView.getContentCenterY() + rectF.height() / 2.0F);
        pointFS[3] = new PointF(editView.getContentCenterX() - rectF.width() / 2.0F,
                editView.getContentCenterY() + rectF.height() / 2.0F);
        pointFS[4] = new PointF(editView.getContentCenterX(), editView.getContentCenterY());
        return pointFS;
    }


    /**
     * Rotates the four content corners by getContentRotate about the content center and takes
     * their extremes. Example: 100 by 50 content turned 90 degrees gives a 50 by 100 box with the
     * same center.
     */
    public static RectF getBound(CanvasEditView editView) {
        final PointF centerPoint = new PointF(editView.getContentCenterX(), editView.getContentCenterY());

        PointF c1 = new PointF(editView.getContentPosX(), editView.getContentPosY());
        PointF c2 = new PointF(editView.getContentPosX() + editView.getContentWidth(), editView.getContentPosY());
        PointF c3 = new PointF(editView.getContentPosX() + editView.getContentWidth(), editView.getContentPosY() + editView.getContentHeight());
        PointF c4 = new PointF(editView.getContentPosX(), editView.getContentPosY() + editView.getContentHeight());
        float rotation = editView.getContentRotate();
        final PointF[] pointFS = new PointF[4];
        pointFS[0] = getRotatePoint(c1, rotation, centerPoint);
        pointFS[1] = getRotatePoint(c2, rotation, centerPoint);
        pointFS[2] = getRotatePoint(c3, rotation, centerPoint);
        pointFS[3] = getRotatePoint(c4, rotation, centerPoint);

        float left = pointFS[0].x;
        float top = pointFS[0].y;
        float right = pointFS[3].x;
        float bottom = pointFS[3].y;

        // Starting from corners 0 and 3 is harmless because every corner is compared.
        for (int i = 0; i < 4; i++) {
            PointF point = pointFS[i];
            if (point.x < left) left = point.x;
            if (point.y < top) top = point.y;
            if (point.x > right) right = point.x;
            if (point.y > bottom) bottom = point.y;
        }
        return new RectF(left, top, right, bottom);
    }


    /**
     * Rotates point about centerPoint by angle degrees. Example: (10, 0) at 90 degrees about (0,
     * 0) becomes (0, 10), a clockwise turn on screen where y grows downward.
     */
    private static PointF getRotatePoint(PointF point, float angle, PointF centerPoint) {
        float[] m = new float[9];
        Matrix matrix = new Matrix();
        // The point goes in the translation column, m[2] and m[5]. After postRotate that same column is
        // read back as the result.
        m[0] = 1;
        m[1] = 0;
        m[2] = point.x;
        m[3] = 0;
        m[4] = 1;
        m[5] = point.y;
        m[6] = 0;
        m[7] = 0;
        m[8] = 1;
        matrix.setValues(m);
        //按照给定点旋转指定角度
        matrix.postRotate(angle, centerPoint.x, centerPoint.y);
        matrix.getValues(m);
        PointF pointF = new PointF(m[2], m[5]);
        Log.d("getRotatePoint", point.toString() + "~~~" + pointF.toString());
        return pointF;
    }


}
