/*
 * Works out how far a decorated content area reaches past its content size on each side, and sizes
 * the view to the content plus those margins. The view's own style settings are packed into a
 * Decoration and combined with any added Decoration objects, and each side keeps the largest
 * margin any of them needs. Setters only store values; setContentSize or updateMeasuredSize must
 * run afterwards to recompute the margins, call setMeasuredDimension and invalidate.
 */
package com.elrebex.design.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ContentDecorView extends View {
    /**
     * 填充装饰的数据结构
     */
    public static class Decoration {
        //水平和垂直方向的修正值
        public float insetX = 0;
        public float insetY = 0;
        //渐变类型
        public int kind = 0;
        //渐变色
        public int[] colors = null;
        //位置
        public float[] stops = null;
        //渐变角度
        public float angle = 0;
        //大小模式
        public int sizeMode = 0;
        //大小
        public float size = 0;
        //标志
        public int flag = 0;
        //水平和垂直方向偏移量
        public float offsetX = 0;
        public float offsetY = 0;
        //扩展极限，小于0时不生效
        public float limit = -1;
        //极限模式
        public int offsetMode = 0;
        //图片编号
        public int index = 0;
        //图片位图
        public Bitmap bitmap = null;
    }

    //内容宽高
    protected float contentWidth = 0;
    protected float contentHeight = 0;
    /**
     * Overwritten in place by updateExpandSizes, so the array handed out by getContentExpandSize
     * reflects every later recomputation.
     */
    protected float[] contentExpandSize = null; //依次为:left, top, right, bottom

    //最终计算的宽和高
    protected int measuredWidth = 0;
    /**
     * Integer copies of the summed float sizes; fractions are truncated, so 119.8 becomes 119.
     */
    protected int measuredHeight = 0;

    //装饰纹理数据，和相关的绘制所需参数
    //渐变类型
    protected int gradientType = 0;
    //渐变色
    protected int[] gradientColors = null;
    //位置
    protected float[] gradientPositions = null;
    //渐变角度
    protected float gradientAngle = 0;

    //大小模式
    protected int decorMode = 0;
    //大小
    protected float decorSize = 0;
    //标志
    protected int decorFlag = 0;
    //水平和垂直方向偏移量
    protected float offsetX = 0;
    protected float offsetY = 0;
    //扩展极限，小于0时不生效
    protected float maxOffset = -1;
    //极限模式
    protected int maxOffsetMode = 0;
    //图片编号
    protected int decorIndex = 0;
    protected Bitmap decorBitmap = null;

    //附加的填充数据
    protected List<Decoration> decorations = null;

    /**
     * The margin array is created here, and updateExpandSizes and getMeasureDimension index it
     * without a null check.
     */
    public ContentDecorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        //初始化
        contentExpandSize = new float[]{0, 0, 0, 0};
    }

    //返回每个填充的修正位置的信息
    protected float[] computeDecorExpand(Decoration decoration)
    {
        // All four sides start at zero; the size and limit steps can only raise a side, while the
        // final inset step may lower it to zero or raise it.
        float expands[] = new float[]{0, 0, 0, 0};

        //首先按大小扩展
        if (decoration.size > 0)
        {
            // sizeMode 0 adds half the size to every side and sizeMode 1 the full size, so size 10
            // gives 5 or 10; any other mode adds nothing.
            for (int i = 0; i < 4; ++i)
            {
                if (decoration.sizeMode == 0)
                {
                    expands[i] = Math.max(expands[i], decoration.size / 2);
                }
                else if (1 == decoration.sizeMode)
                {
                    expands[i] = Math.max(expands[i], decoration.size);
                }
            }
        }

        //按偏移和极限扩展
        if (decoration.limit >= 0)
        {
            // Each side works out to max(0, limit - offset) on the left and top and max(0, limit +
            // offset) on the right and bottom; with limit 10 and offsetX 4 the left is 6 and the
            // right 14, and with offsetX 15 the left is 0 and the right 25.
            float left = (decoration.offsetX <= 0 || (decoration.offsetX > 0 && decoration.limit > decoration.offsetX)) ? (decoration.limit - decoration.offsetX) : 0;        //the expand position of left limit
            float top = (decoration.offsetY <= 0 || (decoration.offsetY > 0 && decoration.limit > decoration.offsetY)) ? (decoration.limit - decoration.offsetY) : 0;        //the expand position of top limit
            float right = (decoration.offsetX >= 0 || (decoration.offsetX < 0 && decoration.limit > Math.abs(decoration.offsetX))) ? (decoration.limit + decoration.offsetX) : 0;          //the expand position of right limit
            float bottom = (decoration.offsetY >= 0 || (decoration.offsetY < 0 && decoration.limit > Math.abs(decoration.offsetY))) ? (decoration.limit + decoration.offsetY) : 0;        //the expand position of bottom limit

            expands[0] = Math.max(expands[0],left);
            expands[1] = Math.max(expands[1],top);
            expands[2] = Math.max(expands[2],right);
            expands[3] = Math.max(expands[3],bottom);
        }

        //最后对两个值做修正
        expands[0] = (decoration.insetX <= 0 || (decoration.insetX > 0 && expands[0] > decoration.insetX)) ? (expands[0] - decoration.insetX) : 0;
        expands[1] = (decoration.insetY <= 0 || (decoration.insetY > 0 && expands[1] > decoration.insetY)) ? (expands[1] - decoration.insetY) : 0;
        expands[2] = (decoration.insetX >= 0 || (decoration.insetX < 0 && expands[2] > Math.abs(decoration.insetX))) ? (expands[2] + decoration.insetX) : 0;
        expands[3] = (decoration.insetY >= 0 || (decoration.insetY < 0 && expands[3] > Math.abs(decoration.insetY))) ? (expands[3] + decoration.insetY) : 0;

        return expands;
    }

    /**
     * The margins must be recomputed before getMeasureDimension reads them; the size is then set
     * directly with setMeasuredDimension and a redraw is requested.
     */
    public void updateMeasuredSize(){
        updateExpandSizes();

        float dimension[] = getMeasureDimension();
        measuredWidth = (int) dimension[0];
        measuredHeight = (int) dimension[1];
        setMeasuredDimension(measuredWidth, measuredHeight);

        invalidate();
    }

    //gradient fill的数据
    //kind:渐变类型
    //colors:颜色值数组
    //stops：位置
    //angle:角度
    public void setGradient(int kind, int colors[], float stops[], float angle)
    {
        gradientType = kind;
        gradientColors = colors;
        gradientPositions = stops;
        gradientAngle = angle;
    }


    /**
     * Unlike the other setters this one re-measures at once, so it also picks up style, offset or
     * decoration changes made before it.
     */
    public void setContentSize(float width, float height)
    {
        contentWidth = width;
        contentHeight = height;
        updateMeasuredSize();
    }

    //offset: 偏移量
    //limit: 扩展极限
    //mode: 极限模式
    public void setOffsetLimits(float offsetX, float offsetY, float limit, int mode)
    {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.maxOffset = limit;
        this.maxOffsetMode = mode;
    }

    public float[] getContentExpandSize()
    {
        return contentExpandSize;
    }

    public float getContentHeight()
    {
        return contentHeight;
    }

    public float getContentWidth()
    {
        return contentWidth;
    }

    /**
     * Width is the content width plus the left and right margins, e.g. 100 + 6 + 14 = 120; height
     * adds top and bottom the same way.
     */
    protected float[] getMeasureDimension()
    {
        float size[] = new float[2];
        size[0] = contentWidth + contentExpandSize[0] + contentExpandSize[2];
        size[1] = contentHeight + contentExpandSize[1] + contentExpandSize[3];
        return size;
    }

    public void setDecorStyle(int mode, float size, int flag)
    {
        this.decorMode = mode;
        this.decorSize = size;
        this.decorFlag = flag;
    }
    public void setDecorBitmap(int index, Bitmap bitmap)
    {
        this.decorIndex = index;
        this.decorBitmap = bitmap;
    }


    //重新计算各方向的扩展尺寸
    public void updateExpandSizes(){
        //重新初始化

        for (int i = 0; i < 4; ++i)
        {
            // Cleared first so margins from removed or shrunk decorations do not linger in the
            // maxima below.
            contentExpandSize[i] = 0;
        }

        // The view's own fields are wrapped with zero insets so one calculation serves both them
        // and the added decorations.
        Decoration ownDecoration = new Decoration();
        ownDecoration.insetX = 0;
        ownDecoration.insetY = 0;
        ownDecoration.kind = gradientType;
        ownDecoration.colors = gradientColors;
        ownDecoration.stops = gradientPositions;
        ownDecoration.angle = gradientAngle;
        ownDecoration.sizeMode = decorMode;
        ownDecoration.size = decorSize;
        ownDecoration.flag = decorFlag;
        ownDecoration.offsetX = offsetX;
        ownDecoration.offsetY = offsetY;
        ownDecoration.limit = maxOffset;
        ownDecoration.offsetMode = maxOffsetMode;
        ownDecoration.index = decorIndex;
        ownDecoration.bitmap = decorBitmap;

        //首先对本属性做处理
        float expands[] = computeDecorExpand(ownDecoration);

        for (int i = 0; i < 4; ++i)
        {
            contentExpandSize[i] = Math.max(contentExpandSize[i], expands[i]);
        }

        //依次处理其他扩展属性
        if(decorations != null){
            // Each added decoration can only widen a side, never narrow what the own settings
            // already need.
            for (Decoration decoration : decorations){
                expands = computeDecorExpand(decoration);
                for (int i = 0; i < 4; ++i)
                {
                    contentExpandSize[i] = Math.max(contentExpandSize[i], expands[i]);
                }
            }

        }
    }


    //填充
    public void addDecoration(Decoration decoration){
        // A null decoration is ignored, and the list is created on first use.
        if(decoration == null){
            return;
        }
        if(decorations == null){
            decorations = new ArrayList<>();
        }

        // Adding does not re-measure; call updateMeasuredSize to apply the new margins.
        decorations.add(decoration);
    }

    //清空填充
    public void clearDecorations()
    {
        if(decorations != null)
        {
            // Clearing leaves the current margins and size as they were until the next re-measure.
            decorations.clear();
        }
    }



}
