/*
 * Snaps a selected TransformView into line with the other TransformViews and with the container's
 * edge midpoints. setSelectedView collects the eight reference points of every other TransformView
 * once. On each draw, the selected view's current eight points are compared with them. Red dashed
 * guides are drawn where points already line up, and the view is moved by the smallest in-range
 * offset, which locks that axis. applyDrag and applyRotation then hold back small movements, so
 * the view stays snapped until the user pulls past the threshold. draw does nothing unless start()
 * was called and enabled is true.
 */
package com.elrebex.design.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.elrebex.design.edit.view.CanvasEditLayout;
import com.elrebex.design.edit.view.MarkView;
import com.elrebex.design.edit.view.TransformView;
import com.elrebex.design.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//  选择的边界图层的吸附计算
public class SnapHelper {
    /**
     * Set by start() and cleared by reset(). draw returns early while it is false.
     */
    private boolean started = false;
    /**
     * Callers set this public flag directly. reset() clears it, so it has to be set again after
     * each reset.
     */
    public boolean enabled;
    // 吸附阈值
    private int snapThreshold = 10;

    //水平吸附组件
    private final Map<Integer, SnapLine> horizontalLines = new HashMap<>();
    //垂直吸附组件
    private final Map<Integer, SnapLine> verticalLines = new HashMap<>();
    // 目标点
    private final List<Point> targetPoints = new ArrayList<>();
    // 内容边界顶点
    private final List<Point> contentPoints = new ArrayList<>();
    private final CanvasEditLayout editLayout;

    /**
     * While this is true the view stays at its snapped x, and drags on x are summed in dragOffsetX
     * instead of being applied.
     */
    private boolean lockedX = false;
    private float dragOffsetX;
    private boolean lockedY = false;
    private float dragOffsetY;
    private Paint linePaint;
    private TransformView selectedView;

    /**
     * Rotation summed by applyRotation while the angle is within 3 degrees above a multiple of 45.
     */
    private float rotateOffset = 0f;

    public SnapHelper(Context context, CanvasEditLayout transformEditLayout) {
        editLayout = transformEditLayout;
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(DisplayUtils.dpToPxWithContext(context, 1));
        linePaint.setStyle(Paint.Style.STROKE);
        // Dashes of 5 dp with 4 dp gaps, on a 1 dp red stroke.
        DashPathEffect effect = new DashPathEffect(new float[]{DisplayUtils.dpToPxWithContext(context,5),DisplayUtils.dpToPxWithContext(context,4)},0);
        linePaint.setPathEffect(effect);
        snapThreshold=  DisplayUtils.dpToPxWithContext(context,3);
    }
    // 水平线的添加
    private void addHorizontalLine(Point start, Point end) {
        SnapLine line = horizontalLines.get(end.y);
        if (line == null) {
            horizontalLines.put(end.y, new SnapLine(start, end));
        } else {
            if (line.start.x > line.end.x) {
                if (start.x > line.start.x) {
                    line.start = start;
                }
                if (end.x > line.start.x) {
                    line.start = end;
                }
                if (start.x < line.end.x) {
                    line.end = start;
                }
                if (end.x < line.end.x) {
                    line.end = end;
                }
            } else {
                if (start.x > line.end.x) {
                    line.end = start;
                }
                if (end.x > line.end.x) {
                    line.end = end;

                }

                if (start.x < line.start.x) {
                    line.start = start;
                }
                if (end.x < line.start.x) {
                    line.start = end;
                }
            }
        }
    }

    // 垂直线的添加
    private void addVerticalLine(Point start, Point end) {
        SnapLine line = verticalLines.get(end.x);
        if (line == null) {
            verticalLines.put(end.x, new SnapLine(start, end));
        } else {
            if (line.start.y > line.end.y) {
                if (start.y > line.start.y) {
                    line.start = start;
                }
                if (end.y > line.start.y) {
                    line.start = end;
                }
                if (start.y < line.end.y) {
                    line.end = start;
                }
                if (end.y < line.end.y) {
                    line.end = end;
                }
            } else {
                if (start.y > line.end.y) {
                    line.end = start;

                }
                if (end.y > line.end.y) {
                    line.end = end;
                }
                if (start.y < line.start.y) {
                    line.start = start;
                }
                if (end.y < line.start.y) {
                    line.start = end;
                }
            }
        }
    }

    /**
     * Measures the distance to the nearest multiple of 45 degrees and, when it is under 3, passes
     * a signed step toward that multiple. Example: angle 44 gives 44, then 45 - 44 = 1; |44 + 1| %
     * 45 = 0 < 1, so it passes +1. Angle 2 gives 4 % 45 = 4, which is not below 2, so it passes
     * -2.
     */
    private void snapRotation() {
        float rotate = Math.abs(selectedView.getContentRotate()) % 45;
        if (rotate > 22.5f) {
            rotate = Math.abs(45 - rotate);
        }
        Log.d("旋转" + selectedView.getContentRotate(), "旋转:" + rotate);
        if (rotate < 3) {
            if (Math.abs(selectedView.getContentRotate() + rotate) % 45 < rotate) {
                selectedView.rotateContent(rotate);
            } else {
                selectedView.rotateContent(-rotate);

            }
        }
    }

    /**
     * A mutable segment whose ends are replaced as more aligned points join it during one draw.
     */
    static class SnapLine {
        public Point start;
        public Point end;

        public SnapLine(Point start, Point end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Returns the axis-aligned box around the content after its four corners are rotated about the
     * content center by getContentRotate. Min and max start from two corners, and the loop then
     * checks all four. Example: a 100x40 box rotated 90 degrees gives a 40x100 box with the same
     * center.
     */
    public static RectF getBounds(TransformView item) {

        PointF center = new PointF(item.getContentCenterX(), item.getContentCenterY());
        PointF leftTop = new PointF(item.getContentPosX(), item.getContentPosY());
        PointF rightTop = new PointF(item.getContentPosX() + item.getContentWidth(), item.getContentPosY());
        PointF rightBottom = new PointF(item.getContentPosX() + item.getContentWidth(), item.getContentPosY() + item.getContentHeight());
        PointF leftBottom = new PointF(item.getContentPosX(), item.getContentPosY() + item.getContentHeight());

        PointF leftTopRotate = rotatePoint(leftTop, item.getContentRotate(), center);
        PointF rightTopRotate = rotatePoint(rightTop, item.getContentRotate(), center);
        PointF rightBottomRotate = rotatePoint(rightBottom, item.getContentRotate(), center);
        PointF leftBottomRotate = rotatePoint(leftBottom, item.getContentRotate(), center);
        float top = leftTopRotate.y;
        float left = leftTopRotate.x;

        float right = leftBottomRotate.x;
        float bottom = leftBottomRotate.y;

        PointF[] points = new PointF[]{leftTopRotate, rightTopRotate, rightBottomRotate, leftBottomRotate};
        for (PointF point : points) {
            if (point.x < left) {
                left = point.x;
            }
            if (point.y < top) {
                top = point.y;
            }
            if (point.x > right) {
                right = point.x;

            }
            if (point.y > bottom) {
                bottom = point.y;
            }
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * Returns eight int points of the bounds box, re-centered on the content center. Indices 0-3
     * are the corners, clockwise from top-left. Indices 4-7 are the midpoints of the top, right,
     * bottom and left edges. Example: center (100,50) with bounds 40x20 gives left 80, right 120,
     * top 40, bottom 60. The int casts drop fractions.
     */
    private Point[] getCorners(TransformView item) {
        Point[] points = new Point[8];
        RectF rectF ;
        rectF = getBounds(item);

        int xLeft = (int) (rectF.width());
        int left = (int) (item.getContentCenterX() - xLeft / 2f);
        int centerX = (int) item.getContentCenterX();
        int right = (int) (item.getContentCenterX() + xLeft / 2f);

        int height = (int) (rectF.height());
        int top = (int) (item.getContentCenterY() - height / 2f);
        int centerY = (int) item.getContentCenterY();
        int bottom = (int) (item.getContentCenterY() + height / 2f);

        points[0] = new Point(left, top);
        points[1] = new Point(right, top);
        points[2] = new Point(right, bottom);
        points[3] = new Point(left, bottom);

        points[4] = new Point(centerX, top);
        points[5] = new Point(right, centerY);
        points[6] = new Point(centerX, bottom);
        points[7] = new Point(left, centerY);
        return points;
    }

    /**
     * Only the translation entries (pts[2] and pts[5]) are read back. postRotate maps that
     * translation as a point rotated about the pivot, so the other entries do not affect the
     * result.
     */
    private static PointF rotatePoint(PointF point, float degrees, PointF rotatePoint) {

        float[] pts = new float[9];
        Matrix matrix = new Matrix();
        pts[0] = point.x;
        pts[1] = -(pts[0]);
        pts[2] = point.x;

        pts[3] = pts[4] = point.y;
        pts[5] = point.y;

        pts[6] = 0.0F;
        pts[7] = 0.0F;
        pts[8] = 1.0F;

        matrix.setValues(pts);
        matrix.postRotate(degrees, rotatePoint.x, rotatePoint.y);


        float[] dsF = new float[9];
        matrix.getValues(dsF);
        return new PointF(dsF[2], dsF[5]);
    }

    /**
     * Skips the selected view and any child that is not a TransformView. The last four points are
     * the midpoints of the container's top, bottom, left and right edges, so the view also snaps
     * to the canvas centre lines.
     */
    private void collectTargets() {
        targetPoints.clear();


        ViewGroup container = (ViewGroup) editLayout.getViewContainer();

        for (int i = 0; i < container.getChildCount(); i++) {

            View view = container.getChildAt(i);
            //只以框为吸附标准
            if (view instanceof TransformView) {
                if (selectedView == view) {
                    continue;
                }
                targetPoints.addAll(Arrays.asList(getCorners((TransformView) view)));
            }
        }
        targetPoints.add(new Point((int) (container.getWidth() / 2f), 0));
        targetPoints.add(new Point((int) (container.getWidth() / 2f), container.getHeight()));
        targetPoints.add(new Point((0), (int) (container.getHeight() / 2f)));
        targetPoints.add(new Point(container.getWidth(), (int) (container.getHeight() / 2f)));
    }

    /**
     * 收集当前操作的view的顶点
     */
    private void collectContentPoints() {
        contentPoints.clear();
        contentPoints.addAll(Arrays.asList(getCorners(selectedView)));
        RectF rectF = getBounds(selectedView);
    }

    /**
     * Returns, for each axis, whether the caller should apply this drag itself; it is false when
     * that axis was locked on entry. A locked axis sums drags until the sum exceeds snapThreshold,
     * then moves by the whole sum and unlocks. Example: threshold 9, x locked, drags 4, 4, 2 sum
     * to 4, 8, 10. The third call moves 10 and still returns false, because the sum already
     * includes it.
     */
    public boolean[] applyDrag(float dx, float dy) {
        boolean xChanged = !lockedX;
        boolean yChanged = !lockedY;
        if (lockedX) {
            dragOffsetX += dx;
        }
        if (lockedY) {
            dragOffsetY += dy;
        }
        if (Math.abs(dragOffsetX) > snapThreshold) {
            lockedX = false;
            selectedView.moveContent(dragOffsetX, 0);
            dragOffsetX = 0;
        }
        if (Math.abs(dragOffsetY) > snapThreshold) {
            lockedY = false;
            selectedView.moveContent(0, dragOffsetY);
            dragOffsetY = 0;
        }
        return new boolean[]{xChanged, yChanged};
    }

    /*
     * 旋转吸附
     */
    public boolean applyRotation(float rotation) {
        snapRotation();
        if (Math.abs(selectedView.getContentRotate()) % 45 <= 3) {
            rotateOffset += rotation;
            if (Math.abs(rotateOffset) > 3) {
                // Applies the held sum minus the current step, which the true return leaves to the
                // caller.
                selectedView.rotateContent(rotateOffset - rotation);
            } else {
                return false;
            }
        }else {
            rotateOffset = 0;
        }
        return true;
    }

    /**
     * startX, startY and getContentScale map layout points onto the canvas, so x is drawn at x *
     * scale + startX. Snapping moves happen here, once per redraw.
     */
    public void draw(Canvas canvas, float startX, float startY) {
        Log.d("manager_draw", "sX:" + startX + "startY:" + startY);
        if (selectedView == null || editLayout == null || started == false || enabled == false) {
            return;
        }

        //view的scale
        float scale = editLayout.getContentScale();
        // Until a candidate is found on an axis, the first target within range always replaces it.
        float minOffsetX = 0, minOffsetY = 0;
        boolean foundX = false, foundY = false;
        collectContentPoints();
        horizontalLines.clear();
        verticalLines.clear();
        //开始遍历拖拽的view各点相对于其他view各点的偏移
        for (int i = 0; i < contentPoints.size(); i++) {
            Point s = contentPoints.get(i);
            for (Point e : targetPoints) {
                // dx is the signed distance from target to content point, so moving by -dx places
                // the point on the target.
                float dx = s.x - e.x;
                float dy = s.y - e.y;
                //水平方向的吸附
                if (Math.abs(e.x - s.x) < snapThreshold) {
                    if (Math.abs(dx) < Math.abs(minOffsetX) || !foundX) {
                        minOffsetX = dx;
                        foundX = true;
                    }
                    // Guides are drawn only where the coordinates are equal or one pixel apart.
                    // Points that are farther away but still in range snap without a guide.
                    if (Math.abs(e.x - s.x) < 1.5f) {
                        addVerticalLine(e, s);
                    }
                }
                // 垂直方向的吸附
                if (Math.abs(e.y - s.y) < snapThreshold) {

                    if (Math.abs(dy) < Math.abs(minOffsetY) || !foundY) {
                        minOffsetY = dy;
                        foundY = true;
                    }
                    if (Math.abs(e.y - s.y) < 1.5f) {
                        addHorizontalLine(e, s);
                    }
                }
            }
        }
        //画出吸附线
        for (SnapLine line : verticalLines.values()) {
            Path path = new Path();

            path.moveTo(line.start.x * scale + startX, line.start.y * scale + startY);
            path.lineTo(line.end.x * scale + startX, line.end.y * scale + startY);
            canvas.drawPath(path, linePaint);
        }
        //画出吸附线
        for (SnapLine line : horizontalLines.values()) {
            Path path = new Path();

            path.moveTo(line.start.x * scale + startX, line.start.y * scale + startY);
            path.lineTo(line.end.x * scale + startX, line.end.y * scale + startY);
            canvas.drawPath(path, linePaint);
        }
        // Content of type MarkView still locks an axis but is never moved.
        boolean isMarkView = selectedView.getContentView() instanceof MarkView;
        // 垂直水平都有 同时吸附
        if (minOffsetX != 0 || minOffsetY != 0) {
                if (!lockedX) {
                    lockedX = minOffsetX != 0;
                    if (lockedX&&!isMarkView) {

                        selectedView.moveContent(-minOffsetX,0);
                    }
                }
                if (!lockedY) {
                    lockedY = minOffsetY != 0;
                    if (lockedY&&!isMarkView) {

                        selectedView.moveContent(0,-minOffsetY);
                    }
                }
        }

    }

    public void start() {
        started = true;
    }

    /**
     * Also clears started and enabled, so draw stays idle until both are set again. The selected
     * view and its targets are kept.
     */
    public void reset() {
        rotateOffset = 0;
        dragOffsetX = 0;
        dragOffsetY = 0;
        lockedX = false;
        lockedY = false;
        started = false;
        enabled = false;
    }

    /**
     * Call this before applyDrag or applyRotation, which use selectedView without a null check;
     * targets are gathered only here.
     */
    public void setSelectedView(TransformView selectedView) {
        this.selectedView = selectedView;
        collectTargets();
    }
}
