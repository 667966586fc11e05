/*
 * Shows a dimming mask over the whole view with a clear rectangle cut out, and lets the user
 * resize that rectangle by dragging its four edge or four corner handles. setMaxAreaRect and
 * setAreaRatio fit the rectangle, centred, inside the allowed area. The constructor registers
 * eight CanvasAlphaAreaCorner handles, each tagged with a hit code from 1001 to 1008. On each
 * touch-down, getHitTest picks a handle, and onTouchEvent then rebuilds mAreaRect from the
 * touch-down snapshot on every move. After any change, updateAreaCornerBound repositions the
 * handles before onDraw paints mask and handles.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.elrebex.base.R;
import com.elrebex.base.edit.view.CanvasAlphaAreaCorner;
import com.elrebex.base.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Also keeps the last rectangle when a drag would collapse it, and never lets it leave
 * mMaxAreaRect during a drag.
 */
public class GestureAlphaAreaView extends View {
    /**
     * 固定比例模式
     */
    public static final int AREA_MODE_FIX = 0;
    /**
     * 自由比例模式
     */
    public static final int AREA_MODE_FREE = 1;

    /**
     * 最大显示区域
     */
    private RectF mMaxAreaRect = null;
    /**
     * 显示区域
     */
    private RectF mAreaRect = null;
    /**
     * 显示比例，宽度/高度
     */
    private float mAreaRatio = 1.0f;
    /**
     * 当前模式
     */
    private int mAreaMode = AREA_MODE_FIX;

    /**
     * Order matters: getHitTest returns the first handle whose enlarged bound contains the touch,
     * so corners, added first, win where their touch zones overlap an edge's.
     */
    private List<CanvasAlphaAreaCorner> mCornerInfoList;

    /**
     * 上次点击点 X坐标
     */
    private float mTouchDownX = 0.0f;
    /**
     * 上次点击点 Y坐标
     */
    private float mTouchDownY = 0.0f;

    /**
     * 上次点击时区域rect
     */
    private RectF mTouchDownRect = null;

    /**
     * 当前触摸区域
     * 1001~1004: 左、上、右、下边；1005~1008: 左上、右上、左下、右下角
     */
    private int mHitTest = -1;

    private Paint mPaint;

    public GestureAlphaAreaView(Context context) {
        this(context, null);
    }

    public GestureAlphaAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureAlphaAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaxAreaRect = new RectF();
        mAreaRect = new RectF();
        mTouchDownRect = new RectF();

        // Corner handles are square. The ±45 offsets and the edge offsets of
        // ±cornerBoundInsideSize are handed to setGravityOffset, with signs matching each
        // gravity's side.
        int cornerSize = 51 * 2;
        int cornerBoundInsideSize = 3 * 2 - 1;

        // 添加矩形的四个角
        addAlphaAreaCornerInfo(cornerSize, cornerSize, R.drawable.transform_lt_corner, Gravity.LEFT | Gravity.TOP, new int[] {-45, -45}, 1005);
        addAlphaAreaCornerInfo(cornerSize, cornerSize, R.drawable.transform_lb_corner, Gravity.LEFT | Gravity.BOTTOM, new int[] {-45, 45}, 1007);
        addAlphaAreaCornerInfo(cornerSize, cornerSize, R.drawable.transform_rt_corner, Gravity.RIGHT | Gravity.TOP, new int[] {45, -45}, 1006);
        addAlphaAreaCornerInfo(cornerSize, cornerSize, R.drawable.transform_rb_corner, Gravity.RIGHT | Gravity.BOTTOM, new int[] {45, 45}, 1008);

        // 添加矩形的四个边
        int cornerEdgeSizeHorizontal = 33 * 3;
        int cornerEdgeSizeVertical = 8 * 3;
        int resIdHorizontal = R.drawable.transform_horizontal_edge;
        int resIdVertical = R.drawable.transform_vertical_edge;
        addAlphaAreaCornerInfo(cornerEdgeSizeHorizontal, cornerEdgeSizeVertical, resIdHorizontal, Gravity.TOP | Gravity.CENTER_HORIZONTAL, new int[] {0, -cornerBoundInsideSize}, 1002);
        addAlphaAreaCornerInfo(cornerEdgeSizeVertical, cornerEdgeSizeHorizontal, resIdVertical, Gravity.LEFT | Gravity.CENTER_VERTICAL, new int[] {-cornerBoundInsideSize, 0}, 1001);
        addAlphaAreaCornerInfo(cornerEdgeSizeHorizontal, cornerEdgeSizeVertical, resIdHorizontal, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new int[] {0, cornerBoundInsideSize}, 1004);
        addAlphaAreaCornerInfo(cornerEdgeSizeVertical, cornerEdgeSizeHorizontal, resIdVertical, Gravity.RIGHT | Gravity.CENTER_VERTICAL, new int[] {cornerBoundInsideSize, 0}, 1003);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }

    /**
     * Lazily creates the list, so it is also safe to call before the constructor's own
     * registrations. A null offset leaves the handle at its unshifted gravity position.
     */
    public void addAlphaAreaCornerInfo(int width, int height, int drawableResId, int gravity, int[] offset, int hitTestType) {
        if (mCornerInfoList == null) {
            mCornerInfoList = new ArrayList<>();
        }

        CanvasAlphaAreaCorner canvasAlphaAreaCorner = new CanvasAlphaAreaCorner(width, height, getContext().getResources().getDrawable(drawableResId), gravity, hitTestType);
        if (offset != null) {
            canvasAlphaAreaCorner.setGravityOffset(offset[0], offset[1]);
        }

        mCornerInfoList.add(canvasAlphaAreaCorner);
    }

    /**
     * 获得点击和拖拽到哪个区域
     */
    private int getHitTest(float x, float y) {
        // 点击偏差
        int gapSize = ScreenUtil.dp2px(15);
        // The bound is copied so that inset enlarges only the test rectangle and not the handle's
        // stored bound. Empty bounds, such as before any layout of the area, are skipped. Returns
        // -1 when no handle is hit.
        if (mCornerInfoList != null) {
            for (CanvasAlphaAreaCorner cornerInfo : mCornerInfoList) {
                Rect bound = new Rect(cornerInfo.bound);
                if (bound.isEmpty()) {
                    continue;
                }

                bound.inset(-gapSize, -gapSize);
                if (bound.contains((int) x, (int) y)) {
                    return cornerInfo.hitTest;
                }
            }
        }

        return -1;
    }

    /**
     * 按比例在最大显示区域内居中计算显示区域
     */
    private void updateAndInvalidate() {
        // Starts from a width:height box of mAreaRatio:1, scaled up by the max width. The smaller
        // of the two fit factors then makes it touch the max area on one axis. For example, with a
        // 1000x800 max area and a ratio of 2, the box is 2000x1000 and the scale is min(0.5, 0.8)
        // = 0.5. That gives 1000x500, placed 150 down from the max top. With a ratio of 1, it
        // gives 800x800, 100 in from the left.
        RectF areaRect = new RectF(0, 0, mMaxAreaRect.width() * mAreaRatio, mMaxAreaRect.width());

        // 计算缩放比例
        float scale = Math.min(mMaxAreaRect.width() / areaRect.width(), mMaxAreaRect.height() / areaRect.height());

        // 缩放后的宽度
        float newWidth = areaRect.width() * scale;
        // 缩放后的高度
        float newHeight = areaRect.height() * scale;

        // 左间距
        mAreaRect.left = mMaxAreaRect.left + (mMaxAreaRect.width() - newWidth) / 2;
        // 上间距
        mAreaRect.top = mMaxAreaRect.top + (mMaxAreaRect.height() - newHeight) / 2;
        // 右边界
        mAreaRect.right = mAreaRect.left + newWidth;
        // 下边界
        mAreaRect.bottom = mAreaRect.top + newHeight;

        updateAreaCornerBound();
        invalidate();
    }

    /**
     * 更新边角位置
     */
    private void updateAreaCornerBound() {
        // When the area is empty, handles keep whatever bounds they had.
        if (mCornerInfoList == null || mAreaRect == null || mAreaRect.isEmpty()) {
            return;
        }

        Rect centerRect = new Rect();
        mAreaRect.round(centerRect);
        for (CanvasAlphaAreaCorner cornerInfo : mCornerInfoList) {
            // The area is rounded to whole pixels, and the inverse of the view's X scale is passed
            // along with it.
            cornerInfo.bound = cornerInfo.getGravityBound(centerRect, 1 / getScaleX());
        }
    }

    /**
     * 获得显示区域
     */
    public RectF getAreaRect() {
        // Returns the live field rather than a copy, so a caller's edits change what is drawn and
        // dragged.
        return mAreaRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAreaRect == null || mAreaRect.isEmpty()) {
            return;
        }

        // 绘制区域外的半透明遮罩
        int layerCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(Color.parseColor("#CC000000"));
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        canvas.drawRect(mAreaRect, mPaint);
        mPaint.setXfermode(null);
        canvas.restoreToCount(layerCount);

        if (mCornerInfoList != null) {
            for (CanvasAlphaAreaCorner cornerInfo : mCornerInfoList) {
                if (cornerInfo.drawable != null && cornerInfo.bound != null && !cornerInfo.bound.isEmpty()) {
                    cornerInfo.drawable.setBounds(cornerInfo.bound);
                    cornerInfo.drawable.draw(canvas);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Ignores touches until an area exists.
        if (mAreaRect == null || mAreaRect.isEmpty()) {
            return false;
        }

        int action = event.getActionMasked();
        int index = event.getActionIndex();
        float x = event.getX(index);
        float y = event.getY(index);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchDownX = x;
                mTouchDownY = y;
                // 保存当前绘制区域的Rect
                mTouchDownRect.set(mAreaRect);
                mHitTest = getHitTest(x, y);
                // Returning false on ACTION_DOWN means the rest of this gesture is not delivered
                // to the view, so touches away from the handles fall through.
                if (-1 == mHitTest) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 只处理边和4个角的事件
                if (mHitTest < 1001 || mHitTest > 1008) {
                    return true;
                }

                // The previous frame's rectangle is kept so that a move producing an empty
                // rectangle can be undone.
                RectF lastAreaRect = new RectF(mAreaRect);
                // 恢复触摸按下时的区域
                mAreaRect.set(mTouchDownRect);

                // 处理左右边
                if (1001 == mHitTest || 1003 == mHitTest) {
                    // 更新左侧/右侧
                    if (1001 == mHitTest) {
                        mAreaRect.left += (x - mTouchDownX);
                    } else if (1003 == mHitTest) {
                        mAreaRect.right += (x - mTouchDownX);
                    }

                    // Fixed mode scales the height by the same factor as the width and splits the
                    // change evenly between top and bottom. For example, with a 400x200 snapshot,
                    // dragging the left edge by -100 gives width 500 and height 250. Top then
                    // moves up 25 and bottom moves down 25.
                    if (mAreaMode == AREA_MODE_FIX) {
                        // 保持宽高比例
                        float height = (mAreaRect.width() / mTouchDownRect.width() * mTouchDownRect.height());

                        mAreaRect.top += (mTouchDownRect.height() - height) / 2.0f;
                        mAreaRect.bottom -= (mTouchDownRect.height() - height) / 2.0f;
                    }
                } else if (1002 == mHitTest || 1004 == mHitTest) {
                    // 更新上测/下侧
                    if (1002 == mHitTest) {
                        mAreaRect.top += (y - mTouchDownY);
                    } else if (1004 == mHitTest) {
                        mAreaRect.bottom += (y - mTouchDownY);
                    }

                    // Same idea turned sideways: the new height sets the width, and left and right
                    // each absorb half the difference.
                    if (mAreaMode == AREA_MODE_FIX) {
                        // 保持宽高比例
                        float width = (mAreaRect.height() / mTouchDownRect.height() * mTouchDownRect.width());
                        mAreaRect.left += (mTouchDownRect.width() - width) / 2.0f;
                        mAreaRect.right -= (mTouchDownRect.width() - width) / 2.0f;
                    }
                } else if (1005 == mHitTest || 1006 == mHitTest) {
                    // 更新上侧/左侧
                    if (1005 == mHitTest) {
                        mAreaRect.left += (x - mTouchDownX);
                    } else if (1006 == mHitTest) {
                        mAreaRect.right += (x - mTouchDownX);
                    }

                    // For the top corners, fixed mode keeps the bottom fixed and moves only the
                    // top. For example, if width goes from 400 to 300 with a 200 height, the new
                    // height is 150, so top moves down by 50. Free mode takes the raw vertical
                    // drag instead.
                    if (mAreaMode == AREA_MODE_FIX) {
                        // 保持宽高比例
                        float height = (mAreaRect.width() / mTouchDownRect.width() * mTouchDownRect.height());
                        mAreaRect.top += (mTouchDownRect.height() - height);
                    } else {
                        mAreaRect.top += (y - mTouchDownY);
                    }
                } else if (1007 == mHitTest || 1008 == mHitTest) {
                    // 更新下侧/右侧
                    if (1007 == mHitTest) {
                        mAreaRect.left += (x - mTouchDownX);
                    } else if (1008 == mHitTest) {
                        mAreaRect.right += (x - mTouchDownX);
                    }

                    // For the bottom corners, the top stays put and the bottom grows or shrinks by
                    // the height change in fixed mode. In free mode it follows the vertical drag.
                    if (mAreaMode == AREA_MODE_FIX) {
                        // 保持宽高比例
                        float height = (mAreaRect.width() / mTouchDownRect.width() * mTouchDownRect.height());
                        mAreaRect.bottom += (height - mTouchDownRect.height());
                    } else {
                        mAreaRect.bottom += (y - mTouchDownY);
                    }
                }

                // 限制在最大显示区域内
                mAreaRect.left = Math.max(mAreaRect.left, mMaxAreaRect.left);
                mAreaRect.right = Math.min(mAreaRect.right, mMaxAreaRect.right);
                mAreaRect.top = Math.max(mAreaRect.top, mMaxAreaRect.top);
                mAreaRect.bottom = Math.min(mAreaRect.bottom, mMaxAreaRect.bottom);
                if (mAreaRect.isEmpty()) {
                    mAreaRect.set(lastAreaRect);
                }

                updateAreaCornerBound();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            // Nothing to release. mHitTest keeps its value until the next ACTION_DOWN overwrites
            // it.
            case MotionEvent.ACTION_UP:
                break;
        }

        return true;
    }

    /**
     * 设置区域模式
     */
    public void setAreaMode(int areaMode) {
        // Values other than the two mode constants are silently ignored. The new mode applies from
        // the next move event.
        if (areaMode != AREA_MODE_FIX && areaMode != AREA_MODE_FREE) {
            return;
        }

        this.mAreaMode = areaMode;
    }

    /**
     * 设置宽度和高度的比例
     */
    public void setAreaRatio(float ratio) {
        // Recentres and resizes the area from scratch, discarding any size the user dragged to.
        mAreaRatio = ratio;
        updateAndInvalidate();
    }

    /**
     * 设置屏幕可显示区域
     */
    public void setMaxAreaRect(float left, float top, float right, float bottom) {
        // Like setAreaRatio, this rebuilds the area centred at the current ratio inside the new
        // bounds.
        mMaxAreaRect.set(left, top, right, bottom);
        updateAndInvalidate();
    }
}
