package com.elrebex.design.edit.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TransformView extends ViewGroup
{
    /**
     * The single content child; setContentView removes the previous one before adding a new one.
     */
    private View contentView = null;
    /**
     * Top-left of the content area in parent coordinates, before rotation; the view's own X is
     * this minus the left padding, so the content, not the padding, starts here.
     */
    private float contentPosX = 0;
    private float contentPosY = 0;
    /**
     * Content size as set by setContentDimension; onMeasure adds the paddings to get the view
     * size.
     */
    private float contentWidth = 0;
    private float contentHeight = 0;
    /**
     * Content rectangle in this view's local coordinates, refreshed in onLayout; handle hit
     * rectangles are computed from it.
     */
    private Rect contentViewBound = null;
    /**
     * Zoom of the surrounding editor; handle bounds are scaled by 1 / zoom so icons keep their
     * displayed size, and the size thresholds in updateAuxiliaryState compare content size times
     * zoom.
     */
    private float contentZoomFactor = 1;
    /**
     * Per-side extra margin ordered left, top, right, bottom, set by setContentExpandSize.
     */
    private float[] contentExpandSize = null;
    //内容上下左右Padding辅助UI的宽度
    private float[] contentAuxPadding = null;
    /**
     * Effective per-side padding ordered left, top, right, bottom, always recomputed as the larger
     * of contentAuxPadding and contentExpandSize in applyPaddingAndLayout.
     */
    private float[] contentPadding = null;

    //前景view
    private View foregroundView = null;

    //该View是否在一个分组内
    private boolean hasGroup = false;
    /**
     * Added to the content child's own rotation by getContentRotate when hasGroup is true.
     */
    private float groupRotate = 0;

    private TransformView selectedChildView = null;
    /**
     * Points are shifted by the left/top padding when set, so they are relative to this view's
     * content area.
     */
    private List<PointF> selectedChildLocalBound = null;

    /**
     * Scratch matrices rebuilt on every mapToParent/mapToLocal call, so they carry no state
     * between calls.
     */
    private Matrix transformMatrix = null;
    private Matrix inverseMatrix = null;

    /**
     * Handle type of the last accepted transformContent, -1 before any; moveContent and
     * rotateContent recompute the anchor with it, and a type matching no branch of updateAnchor
     * leaves anchorPoint where it was.
     */
    private int operationType = -1;
    //旋转、缩放对应的锚点
    private PointF anchorPoint = null;
    /**
     * Angle in radians from anchorPoint to the content centre in parent coordinates, set by
     * updateAnchor and corrected for aspect change in computeTransformedPoint.
     */
    private double rotateAngle = 0;

    //图片控件相关属性
    private Bitmap imageBitmap = null;// 图片资源的Bitmap
    /**
     * Image offset inside the content, passed to EffectImageView.setContentOffset; animateImageFit
     * and moveImage work in these units.
     */
    private float imagePosX = 0;//图片位置
    private float imagePosY = 0;
    /**
     * Absolute image scale; scaleImage multiplies it, setImageScale replaces it.
     */
    private float imageScale = 1;

    /**
     * Non-null only from the start of an animateImageFit animation until its end callback clears
     * it.
     */
    private ValueAnimator scaleAnimator = null;

    //图片是否正在剪切
    private boolean imageCropping = false;

    //是否允许被选中
    private boolean selectEnable = true;
    /**
     * Changing this fires onViewSelected, but only when the value actually changes.
     */
    private boolean selected = false;
    /**
     * alwaysSelected and selectedFrameVisible are only stored and returned in this class.
     */
    private boolean alwaysSelected = false;
    private boolean selectedFrameVisible = true;
    /**
     * True between startTransform and endTransform.
     */
    private boolean transforming = false;

    /**
     * Both gesture flags are only stored and returned here.
     */
    private boolean gestureRotateEnable = true;
    private boolean gestureScaleEnable = true;

    /**
     * Created on the first addAuxiliary; while null, every handle setter returns at once and hit
     * tests can only report content or -1.
     */
    private List<AuxiliaryItem> auxiliaryList = null;

    //监听
    private TransformListener transformListener = null;
    private FunctionListener functionListener = null;
    private ImageChangeListener imageChangeListener = null;
    private TextChangeListener textChangeListener = null;

    /**
     * Padding arrays start at zero on all four sides, so until a handle or expand margin is added
     * the view is exactly the content size.
     */
    public TransformView(Context context)
    {
        super(context);
        contentViewBound = new Rect();
        contentExpandSize = new float[]{0, 0, 0, 0};
        contentAuxPadding = new float[]{0, 0, 0, 0};
        contentPadding = new float[]{0, 0, 0, 0};
        transformMatrix = new Matrix();
        inverseMatrix = new Matrix();
    }

    /**
     * 根据操作锁定的锚点计算偏移
     */
    private void updateAnchor(int auxiliaryType)
    {
        // Created once and reused by later calls.
        if (anchorPoint == null)
        {
            anchorPoint = new PointF();
        }

        //首先拿到对应操作的锚点
        if (109 == auxiliaryType
          || 104 == auxiliaryType
          || 105 == auxiliaryType)
        {
            //固定点在左上
            float[] anchor = new float[2];
            // For types 109, 104 and 105 the anchor is the top-left content corner, mapped through
            // the current rotation into parent coordinates.
            mapToParent(contentPadding[0], contentPadding[1], anchor);

            anchorPoint.x = anchor[0];
            anchorPoint.y = anchor[1];
        }
        else if (108 == auxiliaryType)
        {
            //固定点在右上
            float[] anchor = new float[2];
            // For type 108 the anchor is the top-right content corner.
            mapToParent(contentWidth + contentPadding[0], contentPadding[1], anchor);

            anchorPoint.x = anchor[0];
            anchorPoint.y = anchor[1];
        }
        else if (106 == auxiliaryType
          || 102 == auxiliaryType
          || 103 == auxiliaryType)
        {
            //固定点在右下
            float[] anchor = new float[2];
            // For types 106, 102 and 103 the anchor is the bottom-right content corner.
            mapToParent(contentWidth + contentPadding[0], contentHeight + contentPadding[1], anchor);

            anchorPoint.x = anchor[0];
            anchorPoint.y = anchor[1];
        }
        else if (107 == auxiliaryType)
        {
            //固定点在左下
            float[] anchor = new float[2];
            // For type 107 the anchor is the bottom-left content corner.
            mapToParent(contentPadding[0], contentHeight + contentPadding[1], anchor);

            anchorPoint.x = anchor[0];
            anchorPoint.y = anchor[1];
        }
        else if (101 == auxiliaryType)
        {
            //固定点在自身中心
            anchorPoint.x = getContentCenterX();
            // The content centre is the rotation pivot, so it needs no mapping through the
            // rotation; any other type leaves anchorPoint unchanged.
            anchorPoint.y = getContentCenterY();
        }

        //计算锚点相对中心点的偏移
        float offsetX = getContentCenterX() - anchorPoint.x;
        // Vector from anchor to centre; atan alone yields angles only in (-π/2, π/2), so the
        // quadrant is fixed below.
        float offsetY = getContentCenterY() - anchorPoint.y;

        if (0 == offsetX)
        {
            // A purely vertical offset collapses to angle 0 here.
            rotateAngle = 0;
        }
        else
        {
            //取tangent得到角度
            rotateAngle = Math.atan(offsetY / offsetX);
        }

        //判断本来是否在负半轴
        if (getContentCenterX() < anchorPoint.x)
        {
            // When the centre lies left of the anchor, the atan result points the wrong way and is
            // turned by π. Example: anchor (100,100), centre (50,50) gives atan(1) = π/4,
            // corrected to -3π/4, whose cos and sin are both negative, pointing up-left.
            if (rotateAngle > 0)
            {
                rotateAngle -= Math.PI;
            }
            else
            {
                rotateAngle += Math.PI;
            }
        }
    }

    /**
     * 更新辅助UI各个点是否响应触摸
     */
    private void updateAuxiliaryState()
    {
        // Handle rules compare the displayed size, content size times zoom. Example: height 60 at
        // zoom 1.5 gives 90, which passes the 75 threshold.
        float contentWidthScale = contentWidth * contentZoomFactor;
        float contentHeightScale = contentHeight * contentZoomFactor;

        // Text content has its own rules for each orientation; orientation 100 takes the first
        // branch and any other value the second.
        if (getContentView() instanceof EffectTextView)
        {
            EffectTextView effectTextView = (EffectTextView) getContentView();
            //文字分为横排和竖排两种模式
            if (100 == effectTextView.getTextOrientation())
            {
                //横排模式
                setAuxiliaryChecked(102, contentHeightScale >= 75 && contentWidthScale >= 30);
                // At a displayed height of 110 or more this handle gets a 68 by 75 icon from one
                // drawable, below that a 68 by 68 icon from another.
                setAuxiliaryIcon(102, 68, contentHeightScale >= 110 ? 75 : 68,
                  contentHeightScale >= 110 ? 2131165447 : 2131165448);

                setAuxiliaryChecked(104, true);
                setAuxiliaryIcon(104, 68, contentHeightScale >= 110 ? 75 : 68,
                  contentHeightScale >= 110 ? 2131165447 : 2131165448);

                // In this branch 103 and 105 are always unchecked, while 104 and 108 are checked
                // whenever they are enabled.
                setAuxiliaryChecked(103, false);
                setAuxiliaryChecked(105, false);
                setAuxiliaryChecked(106, (contentWidthScale >= 75 && contentHeightScale >= 75));
                setAuxiliaryChecked(108, true);

                setAuxiliaryChecked(107, (contentWidthScale >= 75 && contentHeightScale >= 75));
                setAuxiliaryChecked(109, (contentWidthScale >= 75 && contentHeightScale >= 75));
            }
            else
            {
                //竖排模式
                setAuxiliaryChecked(102, false);
                setAuxiliaryChecked(104, false);

                setAuxiliaryChecked(103, contentWidthScale >= 75 && contentHeightScale >= 30);
                setAuxiliaryIcon(103, contentWidthScale >= 110 ? 75 : 68, 68,
                  contentWidthScale >= 110 ? 2131165438 : 2131165439);

                setAuxiliaryChecked(105, true);
                setAuxiliaryIcon(105, contentWidthScale >= 110 ? 75 : 68, 68,
                  contentWidthScale >= 110 ? 2131165438 : 2131165439);

                setAuxiliaryChecked(106, (contentWidthScale >= 75 && contentHeightScale >= 75));
                setAuxiliaryChecked(108, (contentWidthScale >= 75 && contentHeightScale >= 75));

                setAuxiliaryChecked(107, true);

                setAuxiliaryChecked(109, (contentWidthScale >= 75 && contentHeightScale >= 75));
            }
        }
        else
        {
            //尺寸不足时禁用对应的中间点
            setAuxiliaryChecked(102, contentHeightScale >= 75);
            setAuxiliaryIcon(102, 68, contentHeightScale >= 110 ? 75 : 68,
              contentHeightScale >= 110 ? 2131165447 : 2131165448);

            setAuxiliaryChecked(104, contentHeightScale >= 75 && contentWidthScale >= 30);
            setAuxiliaryIcon(104, 68, contentHeightScale >= 110 ? 75 : 68,
              contentHeightScale >= 110 ? 2131165447 : 2131165448);

            setAuxiliaryChecked(103, contentWidthScale >= 75);
            setAuxiliaryIcon(103, contentWidthScale >= 110 ? 75 : 68, 68,
              contentWidthScale >= 110 ? 2131165438 : 2131165439);

            setAuxiliaryChecked(105, contentWidthScale >= 75 && contentHeightScale >= 30);
            setAuxiliaryIcon(105, contentWidthScale >= 110 ? 75 : 68, 68,
              contentWidthScale >= 110 ? 2131165438 : 2131165439);

            setAuxiliaryChecked(106, (contentWidthScale >= 45 && contentHeightScale >= 45));
            setAuxiliaryChecked(108, (contentWidthScale >= 45 && contentHeightScale >= 45));

            setAuxiliaryChecked(107, (contentWidthScale >= 45 && contentHeightScale >= 45));
            setAuxiliaryChecked(109, true);
        }

        // Icon sizes may have changed, and onLayout recomputes the handle bounds from them.
        requestLayout();
    }

    /**
     * 应用Padding，已经Layout的处理逻辑
     */
    private void applyPaddingAndLayout()
    {
        // Each side takes the larger of handle padding and expand margin. Example: handle padding
        // 40 and expand 10 give 40; expand 60 gives 60.
        contentPadding[0] = Math.max(contentAuxPadding[0], contentExpandSize[0]);
        contentPadding[1] = Math.max(contentAuxPadding[1], contentExpandSize[1]);
        contentPadding[2] = Math.max(contentAuxPadding[2], contentExpandSize[2]);
        contentPadding[3] = Math.max(contentAuxPadding[3], contentExpandSize[3]);

        // Shifts the view left and up by the padding so the content area itself lands on
        // contentPosX/contentPosY in the parent.
        setX(contentPosX - contentPadding[0]);
        setY(contentPosY - contentPadding[1]);

        // This ends with requestLayout, so measure and layout run again with the new padding.
        updateAuxiliaryState();
    }

    public boolean isAnimating()
    {
        // Only the fit animation counts; its end callback nulls scaleAnimator, so this turns false
        // after it finishes.
        if (scaleAnimator != null && scaleAnimator.isRunning())
        {
            return true;
        }

        return false;
    }

    public boolean isImageCropping()
    {
        return imageCropping;
    }

    public boolean isTransforming()
    {
        return transforming;
    }

    public boolean isContentSelected()
    {
        return selected;
    }

    /**
     * 判断在内容View内部的点位于哪个辅助UI上面
     *
     * @param x 内容View内部点坐标x
     * @param y 内容View内部点坐标y
     * @return 辅助UI类型，在内容范围内返回0，否则返回-1
     */
    public int findAuxiliaryAt(float x, float y)
    {
        // -1 means outside every enabled handle and outside the content.
        int type = -1;
        // The first matching handle in insertion order wins, and handles take precedence over the
        // content even where they overlap it.
        if (auxiliaryList != null)
        for (AuxiliaryItem auxiliaryItem : auxiliaryList)
        {
            Rect rect = auxiliaryItem.bounds;
            // Only enabled is checked here, not checked; the bounds test includes the edges, and
            // items whose bounds are still null are skipped.
            if (auxiliaryItem.enabled && rect != null && x >= rect.left && x <= rect.right
              && y >= rect.top && y <= rect.bottom)
            {
                type = auxiliaryItem.type;
                break;
            }
        }

        //如果在内容范围内，那么返回中间
        if (-1 == type && contentPadding[0] < x && x < contentWidth + contentPadding[0]
          && contentPadding[1] < y && y < contentHeight + contentPadding[1])
        {
            // The content test is strict, so a point exactly on the content edge is not content.
            // Example: content 100 by 50 with padding 20 accepts x in (20,120) and y in (20,70).
            return 0;
        }

        return type;
    }

    /**
     * 设置辅助控制点icon
     */
    public void setAuxiliaryIcon(int auxiliaryType, int dstWidth, int dstHeight, int drawableResId)
    {
        // Only the first item of the given type is changed, and its new size takes effect in
        // computeBounds at the next layout; contentAuxPadding keeps the value from
        // updateAuxiliaryPadding.
        if (auxiliaryList == null)
        {
            return;
        }

        for (AuxiliaryItem auxiliaryItem : auxiliaryList)
        {
            if (auxiliaryItem.type == auxiliaryType)
            {
                auxiliaryItem.width = dstWidth;
                auxiliaryItem.height = dstHeight;
                auxiliaryItem.icon = getContext().getResources().getDrawable(drawableResId);
                break;
            }
        }
    }

    /**
     * 点击处理
     */
    public void onContentClicked(float x, float y)
    {
        // The tap is given in parent coordinates and mapped into this view's unrotated local
        // space, padding included, before the listener sees it.
        float[] point = new float[2];
        mapToLocal(x, y, point);

        if (functionListener != null)
        {
            functionListener.onViewClicked(point[0], point[1]);
        }
    }

    /**
     * 双击处理
     */
    public void onContentDoubleClicked(float x, float y)
    {
        // Same mapping as for a single tap.
        float[] point = new float[2];
        mapToLocal(x, y, point);

        if (functionListener != null)
        {
            functionListener.onViewDoubleClicked(point[0], point[1]);
        }
    }

    /**
     * 设置选中
     */
    public void setContentSelected(boolean selected)
    {
        // Setting the current value again neither redraws nor notifies.
        if (this.selected != selected)
        {
            this.selected = selected;
            invalidate();

            if (functionListener != null)
            {
                functionListener.onViewSelected(this.selected);
            }
        }
    }

    /**
     * 设置指定辅助UI是否启用，启用了就可以点击获取触发事件
     */
    public void setAuxiliaryEnable(int auxiliaryType, boolean enable)
    {
        // Disabling also unchecks the item; enabling does not re-check it, and that is left to the
        // next setAuxiliaryChecked or updateAuxiliaryState.
        if (auxiliaryList == null)
        {
            return;
        }

        for (AuxiliaryItem auxiliaryItem : auxiliaryList)
        {
            if (auxiliaryItem.type == auxiliaryType)
            {
                auxiliaryItem.enabled = enable;
                if (!enable)
                {
                    auxiliaryItem.checked = false;
                }
                break;
            }
        }
    }

    /**
     * 设置辅助控制点是否选中，默认是选中状态，选中代表能点击操作
     */
    public void setAuxiliaryChecked(int auxiliaryType, boolean checked)
    {
        if (auxiliaryList == null)
        {
            return;
        }

        for (AuxiliaryItem auxiliaryItem : auxiliaryList)
        {
            if (auxiliaryItem.type == auxiliaryType)
            {
                // An item can only be checked while enabled, so checking a disabled item leaves it
                // unchecked.
                auxiliaryItem.checked = auxiliaryItem.enabled && checked;
                break;
            }
        }
    }

    /**
     * Ignored when there is no content view or either size is negative; zero is accepted.
     */
    public void setContentDimension(float dstContentWidth, float dstContentHeight)
    {
        if (contentView != null && dstContentWidth >= 0 && dstContentHeight >= 0)
        {
            contentWidth = dstContentWidth;
            contentHeight = dstContentHeight;

            // A ContentDecorView is given the same size so it can follow the new content size.
            if (contentView instanceof ContentDecorView)
            {
                ((ContentDecorView) contentView).setContentSize(dstContentWidth, dstContentHeight);
            }
            applyPaddingAndLayout();
        }
    }

    /**
     * 设置该View在父布局中相对父布局顶点的偏移值
     */
    public void setContentPosition(float dstContentPosX, float dstContentPosY)
    {
        // Works without a content view; only the stored position and the view's X/Y change.
        contentPosX = dstContentPosX;
        contentPosY = dstContentPosY;

        applyPaddingAndLayout();
    }

    /**
     * Only EffectImageView content takes an image position; for any other content even the stored
     * fields stay unchanged.
     */
    public void setImagePosition(float dstImagePosX, float dstImagePosY)
    {
        if (contentView instanceof EffectImageView)
        {
            imagePosX = dstImagePosX;
            imagePosY = dstImagePosY;
            ((EffectImageView) contentView).setContentOffset(dstImagePosX, dstImagePosY);
        }
    }

    /**
     * Same as setImagePosition, but also reports the new position to the image listener.
     */
    public void setImagePositionAndNotify(float dstImagePosX, float dstImagePosY)
    {
        if (contentView instanceof EffectImageView)
        {
            setImagePosition(dstImagePosX, dstImagePosY);
            if (imageChangeListener != null)
            {
                imageChangeListener.onImagePositionChanged(dstImagePosX, dstImagePosY);
            }
        }
    }

    /**
     * 根据辅助UI的尺寸和偏移更新四周的辅助Padding
     */
    public void updateAuxiliaryPadding(AuxiliaryItem auxiliaryItem)
    {
        // Handle padding only grows, never shrinks. For LEFT gravity the handle reaches width / 2
        // + offset beyond the content edge. Example: width 68 and offset 10 need 44.
        int horizontalGravity = auxiliaryItem.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int verticalGravity = auxiliaryItem.gravity & Gravity.VERTICAL_GRAVITY_MASK;

        if (Gravity.LEFT == horizontalGravity)
        {
            //辅助UI以内容框边上的锚点为中心，再叠加Offset
            float leftPadding = auxiliaryItem.width / 2 + auxiliaryItem.offset[0];
            if (leftPadding > contentAuxPadding[0])
            {
                contentAuxPadding[0] = leftPadding;
            }
        }
        else if (Gravity.RIGHT == horizontalGravity)
        {
            // For RIGHT gravity computeBounds subtracts the offset, so a positive offset pulls the
            // handle inward and needs less padding; centred gravity adds no horizontal padding.
            float rightPadding = auxiliaryItem.width / 2 - auxiliaryItem.offset[0];
            if (rightPadding > contentAuxPadding[2])
            {
                contentAuxPadding[2] = rightPadding;
            }
        }

        if (Gravity.TOP == verticalGravity)
        {
            // The vertical axis follows the same rule: top padding is height / 2 + offset, bottom
            // padding is height / 2 - offset.
            float topPadding = auxiliaryItem.height / 2 + auxiliaryItem.offset[1];
            if (topPadding > contentAuxPadding[1])
            {
                contentAuxPadding[1] = topPadding;
            }
        }
        else if (Gravity.BOTTOM == verticalGravity)
        {
            float bottomPadding = auxiliaryItem.height / 2 - auxiliaryItem.offset[1];
            if (bottomPadding > contentAuxPadding[3])
            {
                contentAuxPadding[3] = bottomPadding;
            }
        }
    }

    /**
     * Order is left, top, right, bottom; a side's margin only counts where it exceeds the handle
     * padding.
     */
    public void setContentExpandSize(float left, float top, float right, float bottom)
    {
        contentExpandSize[0] = left;
        contentExpandSize[1] = top;
        contentExpandSize[2] = right;
        contentExpandSize[3] = bottom;
        applyPaddingAndLayout();
    }

    public void setContentZoomFactor(float contentZoomFactor)
    {
        // Zero or negative zoom is ignored, which also keeps the 1 / zoom below finite.
        if (contentZoomFactor <= 0)
        {
            return;
        }

        this.contentZoomFactor = contentZoomFactor;

        // Bounds are recomputed here only when a layout has already produced a non-empty content
        // rectangle; otherwise onLayout will compute them. Example: zoom 2 gives scale 0.5, so a
        // 68-wide handle covers 34 local units.
        if (auxiliaryList != null && contentViewBound != null && !contentViewBound.isEmpty())
        {
            for (AuxiliaryItem auxiliaryItem : auxiliaryList)
            {
                auxiliaryItem.bounds = auxiliaryItem.computeBounds(contentViewBound, 1 / contentZoomFactor);
            }
        }

        updateAuxiliaryState();
    }

    /**
     * Takes a parent-coordinate point and returns a handle type, 0 for the content, or -1.
     */
    public int hitTestAuxiliary(float x, float y)
    {
        float[] localPoint = new float[2];
        mapToLocal(x, y, localPoint);

        return findAuxiliaryAt(localPoint[0], localPoint[1]);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
    }

    public boolean getAlwaysSelected()
    {
        return alwaysSelected;
    }

    public List<AuxiliaryItem> getAuxiliaryList()
    {
        return auxiliaryList;
    }

    public float[] getContentAuxPadding()
    {
        return contentAuxPadding;
    }

    public float getContentCenterX()
    {
        // Centre of the content in parent coordinates, which is also the rotation pivot.
        return contentPosX + contentWidth / 2;
    }

    public float getContentCenterY()
    {
        return contentPosY + contentHeight / 2;
    }

    public float[] getContentExpandSize()
    {
        return contentExpandSize;
    }

    public float getContentHeight()
    {
        return contentHeight;
    }

    public float[] getContentPadding()
    {
        return contentPadding;
    }

    public float getContentPosX()
    {
        return contentPosX;
    }

    public float getContentPosY()
    {
        return contentPosY;
    }

    public float getContentRotate()
    {
        // Inside a group the reported angle is the group rotation plus the content child's own
        // rotation; otherwise it is this view's rotation.
        if (hasGroup)
        {
            return groupRotate + contentView.getRotation();
        }
        else
        {
            return getRotation();
        }
    }

    public View getContentView()
    {
        return contentView;
    }

    public Rect getContentViewBound()
    {
        return contentViewBound;
    }

    public float getContentWidth()
    {
        return contentWidth;
    }

    public float getContentZoomFactor()
    {
        return contentZoomFactor;
    }

    public View getForegroundView()
    {
        return foregroundView;
    }

    public boolean getGestureRotateEnable()
    {
        return gestureRotateEnable;
    }

    public boolean getGestureScaleEnable()
    {
        return gestureScaleEnable;
    }

    public Bitmap getImageBitmap()
    {
        return imageBitmap;
    }

    public float getImagePosX()
    {
        return imagePosX;
    }

    public float getImagePosY()
    {
        return imagePosY;
    }

    public float getImageScale()
    {
        return imageScale;
    }

    public boolean getSelectEnable()
    {
        return selectEnable;
    }

    public List<PointF> getSelectedChildLocalBound()
    {
        return selectedChildLocalBound;
    }

    public TransformView getSelectedChildView()
    {
        return selectedChildView;
    }

    public boolean getSelectedFrameVisible()
    {
        return selectedFrameVisible;
    }

    public boolean hasGroup()
    {
        return hasGroup;
    }

    /**
     * 添加UI辅助元素
     *
     * @param width         宽度
     * @param height        高度
     * @param drawableResId 资源ID
     * @param gravity       重心位置
     * @param offset        在gravity的基础上的偏移值
     * @param type          类型
     */
    public void addAuxiliary(int width, int height, int drawableResId, int gravity, int[] offset, int type)
    {
        if (auxiliaryList == null)
        {
            auxiliaryList = new ArrayList<>();
        }

        // Duplicate types are accepted, but the per-type setters only ever touch the first item of
        // a type.
        AuxiliaryItem auxiliaryItem = new AuxiliaryItem(width, height,
          getContext().getResources().getDrawable(drawableResId), gravity, type);
        if (offset != null)
        {
            // offset must hold at least two values: x, then y.
            auxiliaryItem.setOffset(offset[0], offset[1]);

        }
        auxiliaryList.add(auxiliaryItem);

        // Grow the padding for the new handle first, so the relayout that follows makes room for
        // it.
        updateAuxiliaryPadding(auxiliaryItem);

        applyPaddingAndLayout();
    }

    /**
     * Returns the new top-left of the content in parent coordinates for a new displayed size,
     * chosen so the anchor that updateAnchor picks for this handle type stays where it is on
     * screen.
     */
    public float[] computeTransformedPoint(int auxiliaryType, float displayContentWidth, float displayContentHeight)
    {
        //旋转、缩放操作锚点
        updateAnchor(auxiliaryType);

        // Edge handles change the aspect ratio, which turns the diagonal from anchor to centre.
        // Example: 100 by 100 resized to 200 by 100 adds π/4 - atan(2) ≈ -0.322 rad, turning π/4
        // into atan(0.5) ≈ 0.464 for a top-left anchor.
        if (104 == auxiliaryType
          || 105 == auxiliaryType
          || 102 == auxiliaryType
          || 103 == auxiliaryType)
        {
            //更新旋转角度
            float originalRotateAngle = (float) Math.atan(contentWidth / contentHeight);
            float extendedRotateAngle = (float) Math.atan(displayContentWidth / displayContentHeight);
            rotateAngle += originalRotateAngle - extendedRotateAngle;
        }

        double centerX;
        double centerY;

        // Scaling about the centre keeps the centre at the anchor.
        if (101 == auxiliaryType)
        {
            centerX = anchorPoint.x;
            centerY = anchorPoint.y;
        }
        else
        {
            //更新子View中心点
            double rotateRadius = Math.sqrt(displayContentWidth * displayContentWidth
              + displayContentHeight * displayContentHeight) / 2;
            centerX = rotateRadius * Math.cos(rotateAngle) + anchorPoint.x;
            centerY = rotateRadius * Math.sin(rotateAngle) + anchorPoint.y;
        }

        // Undoing the rotation around the new centre moves the anchor into the unrotated frame of
        // the new box, where its corner fixes the top-left.
        Matrix matrix = new Matrix();
        matrix.setRotate(-getRotation(), (float) centerX, (float) centerY);

        float[] anchorPoints = new float[2];
        anchorPoints[0] = anchorPoint.x;
        anchorPoints[1] = anchorPoint.y;

        matrix.mapPoints(anchorPoints);

        // Defaults to the current position, so a type matching none of the branches leaves the
        // content where it is.
        float[] parentPoint = new float[]{contentPosX, contentPosY};

        //计算View的有效内容显示左上角位置
        if (109 == auxiliaryType
          || 104 == auxiliaryType
          || 105 == auxiliaryType)
        {
            //锚点在左上
            parentPoint[0] = anchorPoints[0];
            parentPoint[1] = anchorPoints[1];
        }
        else if (108 == auxiliaryType)
        {
            //锚点在右上
            parentPoint[0] = anchorPoints[0] - displayContentWidth;
            parentPoint[1] = anchorPoints[1];
        }
        else if (107 == auxiliaryType)
        {
            //锚点在左下
            parentPoint[0] = anchorPoints[0];
            parentPoint[1] = anchorPoints[1] - displayContentHeight;
        }
        else if (106 == auxiliaryType
          || 102 == auxiliaryType
          || 103 == auxiliaryType)
        {
            //锚点在右下
            parentPoint[0] = anchorPoints[0] - displayContentWidth;
            parentPoint[1] = anchorPoints[1] - displayContentHeight;
        }
        else if (101 == auxiliaryType)
        {
            //锚点在中心
            parentPoint[0] = anchorPoints[0] - displayContentWidth / 2;
            parentPoint[1] = anchorPoints[1] - displayContentHeight / 2;
        }

        return parentPoint;
    }

    /**
     * 把内部坐标系点映射到父布局坐标系
     */
    public void mapToParent(float x, float y, float[] pts)
    {
        // The pivot is the content centre in local coordinates, the same pivot onMeasure gives the
        // view, so this matches how the view is drawn.
        float pivotX = contentWidth / 2 + contentPadding[0];
        float pivotY = contentHeight / 2 + contentPadding[1];
        transformMatrix.reset();
        transformMatrix.setRotate(getRotation(), pivotX + getX(), pivotY + getY());
        // Moves the point into parent coordinates first, then rotates it about the pivot moved by
        // the same X/Y. With rotation 0 the result is just (x + getX(), y + getY()).
        pts[0] = x + getX();
        pts[1] = y + getY();
        transformMatrix.mapPoints(pts);
    }

    /**
     * 把Parent的坐标系点映射到内部坐标系
     */
    public void mapToLocal(float x, float y, float[] pts)
    {
        // Exact inverse of mapToParent, in reverse order: subtract X/Y, then undo the rotation
        // about the local pivot.
        float pivotX = contentWidth / 2 + contentPadding[0];
        float pivotY = contentHeight / 2 + contentPadding[1];
        transformMatrix.reset();
        transformMatrix.setRotate(getRotation(), pivotX, pivotY);

        inverseMatrix.reset();

        // A pure rotation is always invertible, so inverseMatrix is always filled.
        transformMatrix.invert(inverseMatrix);

        pts[0] = x - getX();
        pts[1] = y - getY();
        inverseMatrix.mapPoints(pts);
    }

    public void scaleImage(float imageScale)
    {
        if (contentView instanceof EffectImageView)
        {
            // Relative to the current scale. Example: 1.2 times 1.5 gives 1.8, and a 400 by 300
            // bitmap is then reported as 720 by 540; this reads imageBitmap, so setImageBitmap
            // must have run first.
            float dstImageScale = this.imageScale * imageScale;
            setImageScale(dstImageScale);

            if (imageChangeListener != null)
            {
                imageChangeListener.onImageSizeChanged(imageBitmap.getWidth() * dstImageScale,
                  imageBitmap.getHeight() * dstImageScale);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // With no children nothing is placed, and the previous bounds stay.
        if (getChildCount() == 0)
        {
            return;
        }

        // Content rectangle inside the paddings; since the measured width is content plus
        // paddings, right minus the right padding lands on left padding plus contentWidth,
        // truncated to int.
        contentViewBound.left = (int) contentPadding[0];
        contentViewBound.top = (int) contentPadding[1];
        contentViewBound.right = (int) (right - left - contentPadding[2]);
        contentViewBound.bottom = (int) (bottom - top - contentPadding[3]);

        if (auxiliaryList != null)
        {
            for (AuxiliaryItem auxiliaryItem : auxiliaryList)
            {
                // Handle bounds are recomputed on each layout, so icon size changes and padding
                // changes take effect here.
                auxiliaryItem.bounds = auxiliaryItem.computeBounds(contentViewBound, 1 / contentZoomFactor);
            }
        }

        int width = right - left;
        int height = bottom - top;

        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);

            if (child != null)
            {
                if (contentView == child)
                {
                    // The content child spans the content plus its expand margins: on each side it
                    // starts where the handle padding exceeds the expand margin, and at the view
                    // edge otherwise. Example: handle padding 34 and expand 10 put its left edge
                    // at 24.
                    int contentLeft = contentExpandSize[0] > contentAuxPadding[0] ? 0 :
                      (int) (contentAuxPadding[0] - contentExpandSize[0]);
                    int contentTop = contentExpandSize[1] > contentAuxPadding[1] ? 0 :
                      (int) (contentAuxPadding[1] - contentExpandSize[1]);
                    int contentRight = contentExpandSize[2] > contentAuxPadding[2] ? width :
                      (int) (width - (contentAuxPadding[2] - contentExpandSize[2]));
                    int contentBottom = contentExpandSize[3] > contentAuxPadding[3] ? height :
                      (int) (height - (contentAuxPadding[3] - contentExpandSize[3]));
                    child.layout(contentLeft, contentTop, contentRight, contentBottom);
                }
                else if (foregroundView == child)
                {
                    // The foreground covers exactly the content area inside the full padding;
                    // children other than content and foreground are not placed.
                    int foregroundLeft = (int) Math.max(contentAuxPadding[0], contentExpandSize[0]);
                    int foregroundTop = (int) Math.max(contentAuxPadding[1], contentExpandSize[1]);
                    int foregroundRight = (int) (width - Math.max(contentAuxPadding[2], contentExpandSize[2]));
                    int foregroundBottom = (int) (height - Math.max(contentAuxPadding[3], contentExpandSize[3]));
                    child.layout(foregroundLeft, foregroundTop, foregroundRight, foregroundBottom);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (getChildCount() == 0)
        {
            // Size is content plus paddings with or without children; the children's measured
            // sizes never affect it.
            setMeasuredDimension((int) (contentWidth + contentPadding[0] + contentPadding[2]),
              (int) (contentHeight + contentPadding[1] + contentPadding[3]));
            return;
        }

        for (int i = 0; i < getChildCount(); i++)
        {
            if (getChildAt(i) != null)
            {
                measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
            }
        }

        // Setting the pivot at the content centre makes setRotation turn the view about its
        // content, not its padded box. Example: content 200 by 100 with padding 34 gives a 268 by
        // 168 view with pivot (134, 84).
        setPivotX(contentWidth / 2 + contentPadding[0]);
        setPivotY(contentHeight / 2 + contentPadding[1]);

        setMeasuredDimension((int) (contentWidth + contentPadding[0] + contentPadding[2]),
          (int) (contentHeight + contentPadding[1] + contentPadding[3]));
    }

    //自适应控件内
    public void animateImageFit()
    {
        if (imageBitmap == null)
        {
            return;
        }

        // Cover ratio that makes the bitmap fill the content on both axes. Example: content 300 by
        // 200 and bitmap 600 by 600 give max(0.5, 0.333) = 0.5.
        float fitRatio = Math.max(contentWidth / imageBitmap.getWidth(), contentHeight / imageBitmap.getHeight());

        final float dstImageScale = imageScale;

        final float frameImageWidth = dstImageScale * fitRatio * imageBitmap.getWidth();
        final float frameImageHeight = dstImageScale * fitRatio * imageBitmap.getHeight();
        // The target window is the content size centred on the image's scaled size. In the example
        // at scale 1 the image is 300 by 300, so the window runs from (0, 50) to (300, 250).
        final float dstPosX = 0.5f * (frameImageWidth - contentWidth);
        final float dstPosY = 0.5f * (frameImageHeight - contentHeight);
        final float dstRight = dstPosX + contentWidth;
        final float dstBottom = dstPosY + contentHeight;

        // The image rectangle in the same scaled units, built from its current offset and scale.
        final RectF frame = new RectF(fitRatio * imagePosX, fitRatio * imagePosY,
          fitRatio * (imagePosX + dstImageScale * imageBitmap.getWidth()),
          fitRatio * (imagePosY + dstImageScale * imageBitmap.getHeight()));

        //如果图片已覆盖目标区域，就没有必要做动画
        if (frame.contains(dstPosX, dstPosY, dstRight, dstBottom))
        {
            // With offset (0, 50) the frame runs from (0, 25) to (300, 325) and contains the
            // window, so nothing is animated.
            return;
        }

        //动画起始位置和缩放
        final float startPosX = fitRatio * imagePosX;
        final float startPosY = fitRatio * imagePosY;
        final float startScale = imageScale;
        // Runs 0 to 1 over 100 ms; every update interpolates from the start values captured above.
        scaleAnimator = ValueAnimator.ofFloat(0, 1);
        scaleAnimator.setDuration(100);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float factor = (float) animation.getAnimatedValue();

                float currentPosX = startPosX;
                float currentPosY = startPosY;
                if (startScale < 1.0f)
                {
                    // Below scale 1 the scale grows linearly to 1 while the offset moves toward
                    // centring the image. Example: start 0.8 at factor 0.5 gives scale 0.9 and
                    // target x 0.5 × (540 − 600) × 0.5 = −15.
                    imageScale = startScale + factor * (1 - startScale);
                    float targetPosX = fitRatio * (imageScale * imageBitmap.getWidth() - imageBitmap.getWidth()) * 0.5f;
                    float targetPosY = fitRatio * (imageScale * imageBitmap.getHeight() - imageBitmap.getHeight()) * 0.5f;
                    currentPosX = startPosX + factor * (targetPosX - startPosX);
                    currentPosY = startPosY + factor * (targetPosY - startPosY);
                }
                else
                {
                    // At scale 1 or more only the position moves, and only on an axis where the
                    // window sticks out: it slides to the window's near edge, or so the frame's
                    // far edge meets the window's far edge.
                    if (dstPosX < frame.left)
                    {
                        currentPosX = startPosX + factor * (dstPosX - startPosX);
                    }
                    else if (dstRight > frame.right)
                    {
                        currentPosX = startPosX + factor * (dstRight - frame.width() - startPosX);
                    }

                    if (dstPosY < frame.top)
                    {
                        currentPosY = startPosY + factor * (dstPosY - startPosY);
                    }
                    else if (dstBottom > frame.bottom)
                    {
                        currentPosY = startPosY + factor * (dstBottom - frame.height() - startPosY);
                    }
                }

                // Back from scaled units to offset units by dividing by fitRatio.
                imagePosX = currentPosX / fitRatio;
                imagePosY = currentPosY / fitRatio;

                // Each frame pushes offset and scale into the image view; the listener only hears
                // the final values at the end.
                if (contentView instanceof EffectImageView)
                {
                    ((EffectImageView) contentView).setContentOffset(imagePosX, imagePosY);
                    ((EffectImageView) contentView).setContentScale(imageScale);
                }
            }
        });
        scaleAnimator.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Android also calls onAnimationEnd after a cancel, so position and size are
                // reported and the animator is cleared either way.
                if (imageChangeListener != null)
                {
                    imageChangeListener.onImagePositionChanged(imagePosX, imagePosY);
                    imageChangeListener.onImageSizeChanged(imageBitmap.getWidth() * imageScale, imageBitmap.getHeight() * imageScale);
                }
                // Clearing it makes isAnimating return false.
                scaleAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        scaleAnimator.start();
    }

    public void release()
    {

    }

    public void moveImage(float tx, float ty)
    {
        if (contentView instanceof EffectImageView)
        {
            // Same cover ratio as animateImageFit, but for the zoomed display size, so a drag is
            // turned into image offset units. Example: content 300 by 200 at zoom 1 with a 600 by
            // 600 bitmap gives ratio 0.5, and tx 10 becomes 20.
            float ratio = Math.max(contentWidth * contentZoomFactor / imageBitmap.getWidth(),
              contentHeight * contentZoomFactor / imageBitmap.getHeight());
            float[] offset = new float[]{tx / ratio * contentZoomFactor, ty / ratio * contentZoomFactor};

            //考虑本身View的旋转对坐标系的影响
            Matrix matrix = new Matrix();
            // Undoing the content rotation makes a drag along parent axes move the image along the
            // content's own axes.
            matrix.setRotate(-getContentRotate());
            matrix.mapPoints(offset);

            setImagePositionAndNotify(imagePosX + offset[0], imagePosY + offset[1]);
        }
    }

    public void rotateContent(float deltaAngle)
    {
        // A NaN delta is dropped so the rotation never becomes NaN.
        if (Float.isNaN(deltaAngle))
        {
            return;
        }
        float angle = getRotation() + deltaAngle;
        //角度超过360时取余
        if (angle > 360 || angle < -360)
        {
            // Java's % keeps the sign: 370 becomes 10 and −370 becomes −10, while values within
            // ±360, including 360 itself, are kept.
            angle = angle % 360;
        }
        setRotation(angle);
        // Rotation moves the corners in parent space, so the anchor and angle are recomputed for
        // the current operation; the centre anchor of type 101 does not move.
        updateAnchor(operationType);
        if (transformListener != null)
        {
            transformListener.onViewRotateChanged(getRotation());
        }
    }

    public void setAllAuxiliaryEnable(boolean enable)
    {
        if (auxiliaryList == null)
        {
            return;
        }

        // Same as setAuxiliaryEnable for every handle; enabling does not re-check any item.
        for (AuxiliaryItem auxiliaryItem : auxiliaryList)
        {
            auxiliaryItem.enabled = enable;
            if (!enable)
            {
                auxiliaryItem.checked = false;
            }
        }
    }

    public void setAlwaysSelected(boolean alwaysSelected)
    {
        this.alwaysSelected = alwaysSelected;
    }

    public void setContentOpacity(float opacity)
    {
        if (contentView == null)
        {
            return;
        }

        // Only the content child fades; the foreground is not touched.
        contentView.setAlpha(opacity);
    }

    /**
     * 给View设置内容View
     */
    public void setContentView(View view)
    {
        // A null view is ignored, and the current content stays.
        if (view == null)
        {
            return;
        }

        if (contentView != null)
        {
            int index = indexOfChild(contentView);
            if (index >= 0)
            {
                removeView(contentView);
            }
        }

        contentView = view;

        // addView throws when the child already has a parent, so the view is first detached from
        // any previous one.
        if (view.getParent() != null)
        {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null)
        {
            //没有LayoutParams时使用WRAP_CONTENT
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
        }

        addView(view);

        // This view takes the content's requested width and height as its own layout size.
        ViewGroup.LayoutParams thisLayoutParams = getLayoutParams();
        if (thisLayoutParams != null)
        {
            thisLayoutParams.width = layoutParams.width;
            thisLayoutParams.height = layoutParams.height;
        }
        else
        {
            thisLayoutParams = new ViewGroup.LayoutParams(layoutParams.width, layoutParams.height);
        }
        setLayoutParams(thisLayoutParams);

        //如果有前景View，需要提升前景View为最前面，遮盖住其他View
        if (foregroundView != null && indexOfChild(foregroundView) >= 0)
        {
            foregroundView.bringToFront();
        }
    }

    public void setForegroundView(View view)
    {
        // Passing null removes the current foreground and leaves none.
        if (foregroundView != null && indexOfChild(foregroundView) >= 0)
        {
            removeView(foregroundView);
        }

        foregroundView = view;
        if (view != null)
        {
            if (view.getParent() != null)
            {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            if (view.getLayoutParams() == null)
            {
                //没有LayoutParams时使用WRAP_CONTENT
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // Added last, so it draws above the content.
            addView(view);
        }
    }

    public void setFunctionListener(FunctionListener functionListener)
    {
        this.functionListener = functionListener;
    }

    public void setGestureRotateEnable(boolean enable)
    {
        gestureRotateEnable = enable;
    }

    public void setGestureScaleEnable(boolean enable)
    {
        gestureScaleEnable = enable;
    }

    public void setGroupRotate(float dstGroupRotate)
    {
        groupRotate = dstGroupRotate;
    }

    public void setHasGroup(boolean dstHasGroup)
    {
        hasGroup = dstHasGroup;
    }

    public void setImageBitmap(Bitmap bitmap)
    {
        // Null is ignored; the bitmap is stored only for EffectImageView content, which is then
        // told to update its transform.
        if (bitmap == null)
        {
            return;
        }

        if (contentView instanceof EffectImageView)
        {
            imageBitmap = bitmap;
            ((EffectImageView) contentView).updateTransform();
        }
    }

    public void setImageChangeListener(ImageChangeListener imageChangeListener)
    {
        this.imageChangeListener = imageChangeListener;
    }

    public void setImageScale(float imageScale)
    {
        if (contentView instanceof EffectImageView)
        {
            // Absolute scale, unlike scaleImage which multiplies the current scale.
            this.imageScale = imageScale;
            ((EffectImageView) contentView).setContentScale(imageScale);
        }
    }

    public void setIsImageCropping(boolean imageCropping)
    {
        this.imageCropping = imageCropping;
        // The parent is invalidated as well as the content view so it redraws with the new
        // cropping state.
        if (getParent() != null && getParent() instanceof ViewGroup)
        {
            ((ViewGroup) getParent()).invalidate();
        }
        // The image view gets display mode 1 while cropping and 0 otherwise.
        if (contentView instanceof EffectImageView)
        {
            ((EffectImageView) contentView).setDisplayMode(imageCropping ? 1 : 0);
        }
    }

    public void setSelectEnable(boolean selectEnable)
    {
        this.selectEnable = selectEnable;
    }

    public void setSelectedChildLocalBound(List<PointF> selectedChildLocalBound)
    {
        // PointF.offset changes the caller's points in place; passing the same list twice shifts
        // it twice.
        this.selectedChildLocalBound = selectedChildLocalBound;
        //由于点是相对于父容器的，所以矫正x、y为相对本View的坐标
        if (this.selectedChildLocalBound != null && contentPadding != null)
        {
            float offsetX = contentPadding[0];
            float offsetY = contentPadding[1];
            for (PointF pointF : this.selectedChildLocalBound)
            {
                pointF.offset(-offsetX, -offsetY);
            }
        }
    }

    public void setSelectedChildView(TransformView selectedChildView)
    {
        this.selectedChildView = selectedChildView;
    }

    public void setSelectedFrameVisible(boolean selectedFrameVisible)
    {
        this.selectedFrameVisible = selectedFrameVisible;
    }

    public void setTextChangeListener(TextChangeListener textChangeListener)
    {
        this.textChangeListener = textChangeListener;
    }

    public void setTransformListener(TransformListener transformListener)
    {
        this.transformListener = transformListener;
    }

    public void transformContent(int auxiliaryType, float scaleX, float scaleY)
    {
        // Scales are relative to the current content size. Example: width 200 with scaleX 1.1
        // gives 220.
        final float displayContentWidth = contentWidth * scaleX;
        final float displayContentHeight = contentHeight * scaleY;

        boolean transformValid = true;

        //限制显示框的大小，防止为0
        if (displayContentWidth < 2 || displayContentHeight < 2)
        {
            transformValid = false;
        }

        //判断内容View的缩放状态
        if (transformValid && contentView instanceof EffectImageView)
        {
            Bitmap bitmap = ((EffectImageView) contentView).getFrameBitmap();
            Rect stretchArea = ((EffectImageView) contentView).getFrameStretchRect();
            Rect frameRect = ((EffectImageView) contentView).getFrameDisplayRect();
            float frameScale = ((EffectImageView) contentView).getFrameScale();
            if (bitmap != null && stretchArea != null && frameRect != null && frameScale > 0)
            {
                // The part of the frame outside the stretch area cannot shrink. Example: frame
                // width 100, stretch width 60 and frame scale 2 give a minimum width of 80.
                float minWidth = frameRect.width() > stretchArea.width() ?
                  (frameRect.width() - stretchArea.width()) * frameScale : 0;
                float minHeight = frameRect.height() > stretchArea.height() ?
                  (frameRect.height() - stretchArea.height()) * frameScale : 0;
                //如果有拉伸区域，就需要判断拉伸区域宽高，内容宽高缩放后不得小于拉伸区域宽高
                if ((102 == auxiliaryType || 104 == auxiliaryType)
                  && ((displayContentWidth <= minWidth && displayContentWidth < contentWidth)))
                {
                    transformValid = false;
                }
                else if ((103 == auxiliaryType || 105 == auxiliaryType)
                  && ((displayContentHeight <= minHeight && displayContentHeight < contentHeight)))
                {
                    transformValid = false;
                }
            }
        }

        if (transformValid)
        {
            // Remembered so later moveContent and rotateContent calls recompute the same anchor;
            // computeTransformedPoint then places the box.
            operationType = auxiliaryType;

            //更新内容框的位置
            float[] position = computeTransformedPoint(auxiliaryType, displayContentWidth, displayContentHeight);
            if (position == null)
            {
                return;
            }

            // Position is applied before size; each setter runs applyPaddingAndLayout.
            setContentPosition(position[0], position[1]);
            setContentDimension(displayContentWidth, displayContentHeight);

            if (transformListener != null)
            {
                transformListener.onViewDimensionChanged(displayContentWidth, displayContentHeight);
                transformListener.onViewPositionChanged(position[0], position[1]);
            }

            if (contentView instanceof EffectImageView && imageChangeListener != null)
            {
                // The image listener gets the raw scale factors, not sizes.
                imageChangeListener.onImageScaled(scaleX, scaleY);
            }

            if (contentView instanceof EffectTextView && textChangeListener != null)
            {
                // Corner handles and the centre handle report only scaleX as a text scale; edge
                // handles report the new text box size.
                if (106 == auxiliaryType ||
                  107 == auxiliaryType
                  || 108 == auxiliaryType
                  || 109 == auxiliaryType
                  || 101 == auxiliaryType)
                {
                    //四个角和中心点改变字号
                    textChangeListener.onTextScaleChanged(scaleX);
                }
                //四边中点改变文字框尺寸
                else if (102 == auxiliaryType ||
                  103 == auxiliaryType
                  || 104 == auxiliaryType
                  || 105 == auxiliaryType)
                {
                    textChangeListener.onTextSizeChanged(displayContentWidth, displayContentHeight);
                }
            }
        }
    }

    public void endTransform()
    {
        // Clears the flag and redraws before notifying, so the listener sees transforming as
        // false.
        transforming = false;
        invalidate();

        if (transformListener != null)
        {
            transformListener.onViewTransformEnd();
        }
    }

    public void startTransform(int operationType)
    {
        // The listener receives the type the caller passes in, which need not match the later
        // transformContent type.
        transforming = true;
        invalidate();

        if (transformListener != null)
        {
            transformListener.onViewTransformStart(operationType);
        }
    }

    /**
     * 移动内容
     */
    public void moveContent(float tx, float ty)
    {
        // tx and ty are parent-coordinate deltas added to the content's top-left.
        float dstPosX = contentPosX + tx;
        float dstPosY = contentPosY + ty;
        setContentPosition(dstPosX, dstPosY);
        // Moving shifts every corner in parent space, so anchorPoint and rotateAngle are refreshed
        // for the current operation.
        updateAnchor(operationType);

        if (transformListener != null)
        {
            transformListener.onViewPositionChanged(dstPosX, dstPosY);
        }
    }

    /**
     * Click coordinates are in this view's local, unrotated space, padding included.
     */
    public interface FunctionListener
    {
        void onViewClicked(float x, float y);

        void onViewDoubleClicked(float x, float y);

        void onViewSelected(boolean selected);
    }

    /**
     * Sizes are bitmap pixels times imageScale; positions are in imagePosX/imagePosY units;
     * onImageScaled gets the content scale factors.
     */
    public interface ImageChangeListener
    {
        void onImageSizeChanged(float imageWidth, float imageHeight);

        void onImageScaled(float scalePercentX, float scalePercentY);

        void onImagePositionChanged(float posX, float posY);
    }

    public interface TextChangeListener
    {
        void onTextSizeChanged(float textWidth, float textHeight);

        void onTextScaleChanged(float textScale);
    }

    /**
     * onViewRotateChanged receives this view's rotation in degrees.
     */
    public interface TransformListener
    {
        void onViewDimensionChanged(float dstContentWidth, float dstContentHeight);

        void onViewPositionChanged(float dstContentPosX, float dstContentPosY);

        void onViewRotateChanged(float dstContentRotate);

        void onViewTransformStart(int auxiliaryType);

        void onViewTransformEnd();
    }

    /**
     * One handle: its icon, size, gravity and offset around the content rectangle, plus hit bounds
     * in local coordinates that stay null until first computed.
     */
    public class AuxiliaryItem
    {
        public Rect bounds;
        public Drawable icon;
        public int gravity;
        public int height;
        /**
         * Subtracted in computeBounds, so a positive value moves the handle left or up.
         */
        public int[] offset;
        public int type;
        public int width;
        /**
         * The hit test reads only enabled; checked is written by the setters and
         * updateAuxiliaryState but not read in this class.
         */
        public boolean checked;
        public boolean enabled;

        /**
         * New items start enabled and checked with a zero offset.
         */
        public AuxiliaryItem(int width, int height, Drawable icon, int gravity, int type)
        {
            this.width = width;
            this.height = height;
            this.icon = icon;
            this.gravity = gravity;
            this.type = type;
            this.offset = new int[]{0, 0};
            this.checked = true;
            this.enabled = true;
        }

        /**
         * 按照对齐方式和偏移计算拖动区域
         *
         * @param contentBound 当前控件的显示内容框宽高
         * @param scale        缩放
         * @return 拖动区域
         */
        public Rect computeBounds(Rect contentBound, float scale)
        {
            int anchorX;
            int anchorY;

            // Gravity picks the anchor on each axis: LEFT/RIGHT or TOP/BOTTOM use that edge,
            // anything else the centre.
            final int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (Gravity.LEFT == horizontalGravity)
            {
                anchorX = contentBound.left;
            }
            else if (Gravity.RIGHT == horizontalGravity)
            {
                anchorX = contentBound.right;
            }
            else
            {
                anchorX = contentBound.centerX();
            }

            final int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (Gravity.TOP == verticalGravity)
            {
                anchorY = contentBound.top;
            }
            else if (Gravity.BOTTOM == verticalGravity)
            {
                anchorY = contentBound.bottom;
            }
            else
            {
                anchorY = contentBound.centerY();
            }

            // A rectangle of size times scale, centred on the anchor and moved back by offset
            // times scale; the int casts truncate. Example: anchor (34, 34), a 68 by 68 icon and
            // scale 0.5 give (17, 17, 51, 51).
            return new Rect((int) (anchorX - width * scale / 2f - offset[0] * scale),
              (int) (anchorY - height * scale / 2f - offset[1] * scale),
              (int) (anchorX + width * scale / 2f - offset[0] * scale),
              (int) (anchorY + height * scale / 2f - offset[1] * scale));
        }

        /**
         * Writes into the existing array, so callers holding it see the change.
         */
        public void setOffset(int offsetX, int offsetY)
        {
            offset[0] = offsetX;
            offset[1] = offsetY;
        }
    }
}
