/*
 * Keeps the styling of a content rectangle (its size, solid or gradient color, stroke, shadow and
 * texture) plus optional extra effect layers, and works out how far stroke, shadow and layer
 * offset reach past that rectangle on each side. Each setter stores its values and then calls
 * requestMeasureAndInvalidate, which recomputes those margins, sets the measured size to the
 * content size plus the margins, and redraws. The base settings are copied into a temporary
 * EffectLayer, so one per-layer routine serves every layer, and the margins kept are the largest
 * found on each side. Adding or clearing layers does not recompute the margins; they refresh on
 * the next setter call or an explicit updateContentExpandSize.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CanvasBaseEffectView extends View
{
    // Color type
    public static final int COLOR_SOLID = 0;
    public static final int COLOR_GRADIENT = 1;

    // Stroke type
    public static final int STROKE_CENTER = 0;
    public static final int STROKE_OUTER = 1;

    // Texture fill mode
    public static final int TEXTURE_REPEAT = 0;      // 重复填充
    public static final int TEXTURE_CENTERCROP = 1;  // 中心点裁剪

    // Measure
    protected int mMeasureWidth = 0;
    protected int mMeasureHeight = 0;

    // Content
    protected float mContentWidth = 0;
    protected float mContentHeight = 0;
    /**
     * Margins in [Left, Top, Right, Bottom] order. The constructor allocates this array, so it is
     * not null after construction.
     */
    protected float[] mContentExpandSize = null;

    // Color
    protected int mColorType = COLOR_SOLID;
    protected int[] mColorValues = null;
    protected float[] mColorPositions = null;
    protected float mColorDirection = 0f;

    // Stroke
    protected int mStrokeType = STROKE_CENTER;
    protected float mStrokeWidth = 0;
    protected int mStrokeColor = 0;

    // Shadow
    protected float mShadowDx = 0;
    protected float mShadowDy = 0;
    /**
     * Zero still counts as a shadow because the blur test is blur >= 0, so a zero-blur shadow
     * still widens the side it is offset toward.
     */
    protected float mShadowBlur = -1;  // negative means no shadow
    protected int mShadowColor = 0;

    // Texture
    protected int mTextureMode = TEXTURE_REPEAT;
    protected Bitmap mTextureBitmap = null;

    // Additional effect
    protected List<EffectLayer> mEffectLayerList = null;

    public CanvasBaseEffectView(Context context)
    {
        this(context, null);
    }

    public CanvasBaseEffectView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CanvasBaseEffectView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // [Left, Top, Right, Bottom]
        mContentExpandSize = new float[]{0, 0, 0, 0};
    }

    public void setContentDimension(float width, float height)
    {
        mContentWidth = width;
        mContentHeight = height;
        requestMeasureAndInvalidate();
    }

    public float getContentWidth()
    {
        return mContentWidth;
    }

    public float getContentHeight()
    {
        return mContentHeight;
    }

    /**
     * colorType is meant to be COLOR_SOLID or COLOR_GRADIENT. Both arrays are stored by reference,
     * not copied. Color does not change the margins, but the view is still re-measured.
     */
    public void setContentColour(int colorType, int[] colorValues, float[] colorPositions, float direction)
    {
        mColorType = colorType;
        mColorValues = colorValues;
        mColorPositions = colorPositions;
        mColorDirection = direction;
        requestMeasureAndInvalidate();
    }

    public void setContentStroke(int type, float width, int color)
    {
        mStrokeType = type;
        mStrokeWidth = width;
        mStrokeColor = color;
        requestMeasureAndInvalidate();
    }

    public void setContentShadow(float dx, float dy, float blur, int color)
    {
        mShadowDx = dx;
        mShadowDy = dy;
        mShadowBlur = blur;
        mShadowColor = color;
        requestMeasureAndInvalidate();
    }

    public void setContentTexture(int textureMode, Bitmap bitmap)
    {
        mTextureMode = textureMode;
        mTextureBitmap = bitmap;
        requestMeasureAndInvalidate();
    }

    /**
     * A null layer is ignored. The list is created on first use. Margins are not updated here.
     */
    public void addContentEffectLayer(EffectLayer effectLayer)
    {
        if(effectLayer == null)
        {
            return;
        }

        if(mEffectLayerList == null)
        {
            mEffectLayerList = new ArrayList<>();
        }

        mEffectLayerList.add(effectLayer);
    }

    public void clearContentEffectLayers()
    {
        if(mEffectLayerList != null)
        {
            mEffectLayerList.clear();
        }
    }

    /**
     * Plain data holder that mirrors the view's base style fields. layerDx and layerDy shift the
     * whole layer relative to the content.
     */
    public static class EffectLayer
    {
        public float layerDx = 0f;
        public float layerDy = 0f;

        // Color
        public int colorType = COLOR_SOLID;
        public int[] colorValues = null;
        public float[] colorPositions = null;
        public float colorDirection = 0f;

        // Stroke
        public int strokeType = STROKE_CENTER;
        public float strokeWidth = 0;
        public int strokeColor = 0;

        // Shadow
        public float shadowDx = 0;
        public float shadowDy = 0;
        public float shadowBlur = -1;  // negative means no shadow
        public int shadowColor = 0;

        // Texture
        public int textureMode = TEXTURE_REPEAT;
        public Bitmap textureBitmap = null;
    }

    // Expand size needed by stroke, shadow and offset of the base and additional layers
    public void updateContentExpandSize()
    {
        // Reset to no expansion
        for(int i = 0; i < 4; i++)
        {
            // Clears the margins so that effects removed since the last call no longer count.
            mContentExpandSize[i] = 0;
        }

        // Wraps the base settings with a zero offset so that getEffectLayerExpandSize can handle
        // them like any other layer.
        EffectLayer baseEffectLayer = new EffectLayer();
        baseEffectLayer.layerDx = 0f;
        baseEffectLayer.layerDy = 0f;
        baseEffectLayer.colorType = mColorType;
        baseEffectLayer.colorValues = mColorValues;
        baseEffectLayer.colorPositions = mColorPositions;
        baseEffectLayer.colorDirection = mColorDirection;
        baseEffectLayer.strokeType = mStrokeType;
        baseEffectLayer.strokeWidth = mStrokeWidth;
        baseEffectLayer.strokeColor = mStrokeColor;
        baseEffectLayer.shadowDx = mShadowDx;
        baseEffectLayer.shadowDy = mShadowDy;
        baseEffectLayer.shadowBlur = mShadowBlur;
        baseEffectLayer.shadowColor = mShadowColor;
        baseEffectLayer.textureMode = mTextureMode;
        baseEffectLayer.textureBitmap = mTextureBitmap;

        // [Left, Top, Right, Bottom]
        float[] baseEffectLayerExpandSize = getEffectLayerExpandSize(baseEffectLayer);
        for(int i = 0; i < 4; i++)
        {
            // Takes the largest value per side across layers. Example: a base outer stroke of 4
            // gives [4,4,4,4]; a layer with blur 2 and shadowDx 6 gives [0,2,8,2]; the result is
            // [4,4,8,4].
            mContentExpandSize[i] = Math.max(mContentExpandSize[i], baseEffectLayerExpandSize[i]);
        }

        // A null list means no layer has ever been added.
        if(mEffectLayerList != null)
        {
            for(EffectLayer effectLayer : mEffectLayerList)
            {
                // [Left, Top, Right, Bottom]
                float[] layerExpandSize = getEffectLayerExpandSize(effectLayer);
                for(int i = 0; i < 4; i++)
                {
                    mContentExpandSize[i] = Math.max(mContentExpandSize[i], layerExpandSize[i]);
                }
            }
        }
    }

    public float[] getContentExpandSize()
    {
        // Returns the live internal array, so callers see later updates, and any writes they make
        // change the view's state.
        return mContentExpandSize;
    }

    public void requestMeasureAndInvalidate()
    {
        // Must run first because getMeasureDimension reads the margins.
        updateContentExpandSize();

        float[] dimension = getMeasureDimension();
        // The int cast drops fractions, so 112.7 becomes 112.
        mMeasureWidth = (int) dimension[0];
        mMeasureHeight = (int) dimension[1];

        setMeasuredDimension(mMeasureWidth, mMeasureHeight);

        invalidate();
    }

    // 获得加上扩展尺寸之后的宽度，高度
    protected float[] getMeasureDimension()
    {
        float[] dimension = new float[2];
        // Width is content plus the left and right margins, for example 100 + 4 + 8 = 112.
        dimension[0] = mContentWidth + mContentExpandSize[0] + mContentExpandSize[2];
        dimension[1] = mContentHeight + mContentExpandSize[1] + mContentExpandSize[3];
        return dimension;
    }

    protected float[] getEffectLayerExpandSize(EffectLayer layer)
    {
        float[] effectLayerExpandSize = new float[]{0, 0, 0, 0};

        // 描边
        if(layer.strokeWidth > 0)
        {
            for(int i = 0; i < 4; i++)
            {
                // A centered stroke reaches half its width outside the content, and an outer
                // stroke reaches its full width. Any other type adds nothing. Example: a centered
                // stroke of width 6 adds 3 on every side.
                if(layer.strokeType == STROKE_CENTER)
                {
                    effectLayerExpandSize[i] = Math.max(effectLayerExpandSize[i], layer.strokeWidth / 2);
                }
                else if(STROKE_OUTER == layer.strokeType)
                {
                    effectLayerExpandSize[i] = Math.max(effectLayerExpandSize[i], layer.strokeWidth);
                }
            }
        }

        // 阴影
        if(layer.shadowBlur >= 0)
        {
            // [Left, Top, Right, Bottom]
            float[] shadowExpandSize = new float[4];
            // Each side equals max(0, blur minus or plus the offset). Example: blur 5 and dx 3
            // give left 2 and right 8; dx -7 gives left 12 and right 0.
            shadowExpandSize[0] = layer.shadowDx <= 0 || layer.shadowBlur > layer.shadowDx ? layer.shadowBlur - layer.shadowDx : 0;
            shadowExpandSize[1] = layer.shadowDy <= 0 || layer.shadowBlur > layer.shadowDy ? layer.shadowBlur - layer.shadowDy : 0;
            shadowExpandSize[2] = layer.shadowDx >= 0 || layer.shadowBlur > Math.abs(layer.shadowDx) ? layer.shadowBlur + layer.shadowDx : 0;
            shadowExpandSize[3] = layer.shadowDy >= 0 || layer.shadowBlur > Math.abs(layer.shadowDy) ? layer.shadowBlur + layer.shadowDy : 0;
            for(int i = 0; i < 4; i++)
            {
                // Stroke and shadow overlap rather than stack, so the larger of the two is kept on
                // each side.
                effectLayerExpandSize[i] = Math.max(effectLayerExpandSize[i], shadowExpandSize[i]);
            }
        }

        // Offset
        effectLayerExpandSize[0] = layer.layerDx <= 0 || effectLayerExpandSize[0] > layer.layerDx ? effectLayerExpandSize[0] - layer.layerDx : 0;
        // The layer offset shifts the combined stroke and shadow extent, using the same clamp to
        // zero. Example: extent 3 and layerDx 5 give left 0 and right 8; with no effects, a dx of
        // 5 still adds 5 on the right.
        effectLayerExpandSize[1] = layer.layerDy <= 0 || effectLayerExpandSize[1] > layer.layerDy ? effectLayerExpandSize[1] - layer.layerDy : 0;
        effectLayerExpandSize[2] = layer.layerDx >= 0 || effectLayerExpandSize[2] > Math.abs(layer.layerDx) ? effectLayerExpandSize[2] + layer.layerDx : 0;
        effectLayerExpandSize[3] = layer.layerDy >= 0 || effectLayerExpandSize[3] > Math.abs(layer.layerDy) ? effectLayerExpandSize[3] + layer.layerDy : 0;
        return effectLayerExpandSize;
    }
}
