/*
 * Draws a bitmap inside the content area set up by CanvasBaseEffectView. It can add a mask,
 * recolouring, a stroke, a shadow, a texture, rounded-corner clipping and a nine-patch frame on
 * top. Setters store the settings and build the derived bitmaps and contour paths ahead of time,
 * so drawing only has to place them. setContentBitmap rebuilds all of them, including those held
 * by each extra effect layer. onDraw builds one placement matrix, draws the extra layers from last
 * to first, then draws the view's own settings as a final layer on top. Every step draws with the
 * shared mImagePaint and puts its style, colour, filter and transfer mode back afterwards.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.util.ImageUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 支持对非透明实图进行换色/描边(去掉透明部分)/阴影/纹理
 */
public class CanvasImageView extends CanvasBaseEffectView
{
    /**
     * Maps content-bitmap pixels to view pixels. It is rebuilt at the start of every onDraw and
     * copied by each layer draw, so its value only means something while drawing.
     */
    private Matrix mContentMatrix;

    //居中后的绘制位置
    private float mContentPosX = 0;
    private float mContentPosY = 0;

    // 缩放比例
    private float mContentScale = 1.0f;
    /**
     * Degrees, applied about the bitmap centre after mContentScale.
     */
    private float mContentRotate = 0.0f;
    // left-top, right-top, right-bottom, left-bottom radii in view pixels
    private float[] mRoundCorner = null;
    /**
     * When this is null no frame is drawn, and the other three frame fields are not read.
     */
    private Bitmap mFrameBitmap = null;
    private List<Float> mFrameStretchArea = null;
    private float mFrameScale = 1.0f;
    private float mFrameOpacity = 1.0f;

    /**
     * Source image. Every derived bitmap and contour list is built from it or from the mask, and
     * must be rebuilt when it changes, as setContentBitmap does.
     */
    private Bitmap mContentBitmap = null;
    //与内容图同尺寸的不透明图片，用作SRC_IN剪切的底图
    private Bitmap mContentMaskBitmap = null;

    //最原始的mask图片
    private Bitmap mMaskBitmap = null;

    //描边点集
    private List<Path> mStrokeContours = null;

    //换色图片
    private Bitmap mColorBitmap = null;

    // 阴影图片
    private Bitmap mShadowBitmap = null;

    // 纹理粘贴图，参见：ImageUtil中setRepeatTexture/setCenterCropTexture
    private Bitmap mTextureApplyBitmap = null;

    /**
     * Shared by every draw step. Helpers restore style FILL, width 0, colour white, no colour
     * filter and no transfer mode, and later steps rely on those defaults.
     */
    private Paint mImagePaint = null;

    public CanvasImageView(Context context)
    {
        this(context, null);
    }

    public CanvasImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public CanvasImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        mContentMatrix = new Matrix();
        mContentMatrix.reset();
        mImagePaint = new Paint();
        mImagePaint.setAntiAlias(true);
        mImagePaint.setDither(true);
        mImagePaint.setFilterBitmap(true);
    }

    /**
     * 设置图片真实显示位置
     */
    public void setContentPosition(float posX, float posY)
    {
        mContentPosX = posX;
        mContentPosY = posY;
        // Position and scale go through the base view's measure-and-invalidate path. Rotation,
        // corners and frame only invalidate.
        requestMeasureAndInvalidate();
    }

    /**
     * 设置图片缩放系数
     */
    public void setContentScale(float scale)
    {
        mContentScale = scale;
        requestMeasureAndInvalidate();
    }

    /**
     * Turn of the image about its centre, in degrees.
     */
    public void setContentRotate(float rotate)
    {
        mContentRotate = rotate;
        invalidate();
    }

    public void setRoundCorner(float leftTop, float rightTop, float rightBottom, float leftBottom)
    {
        mRoundCorner = new float[]{leftTop, rightTop, rightBottom, leftBottom};
        invalidate();
    }

    /**
     * A frame image over the photo (nine-patch, corners times scale); null takes it away.
     */
    public void setFrameBitmap(Bitmap bitmap, List<Float> stretchArea, float scale, float opacity)
    {
        mFrameBitmap = bitmap;
        mFrameStretchArea = stretchArea;
        mFrameScale = scale;
        mFrameOpacity = opacity;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas)
    {
        // The content area is offset inside the view by the left and top expand margins. The
        // corner clip and the frame both follow this rectangle.
        RectF contentRect = new RectF(mContentExpandSize[0], mContentExpandSize[1], mContentExpandSize[0] + mContentWidth, mContentExpandSize[1] + mContentHeight);
        int saveCount = canvas.save();
        // Clipping only happens when at least one radius is positive. Each corner uses its one
        // radius for both x and y.
        if (mRoundCorner != null && (mRoundCorner[0] > 0 || mRoundCorner[1] > 0 || mRoundCorner[2] > 0 || mRoundCorner[3] > 0))
        {
            Path path = new Path();
            path.addRoundRect(contentRect, new float[]{mRoundCorner[0], mRoundCorner[0], mRoundCorner[1], mRoundCorner[1],
                    mRoundCorner[2], mRoundCorner[2], mRoundCorner[3], mRoundCorner[3]}, Path.Direction.CW);
            canvas.clipPath(path);
        }
        super.draw(canvas);
        // Restoring here, before the frame, keeps the frame outside the rounded clip, so it is
        // drawn over the corners as well.
        canvas.restoreToCount(saveCount);
        if (mFrameBitmap != null)
        {
            Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // Opacity 0..1 maps to alpha; for example 0.5 gives (int)127.5 = 127.
            framePaint.setAlpha((int) (255 * mFrameOpacity));
            CanvasBgView.drawNinePatch(canvas, mFrameBitmap, mFrameStretchArea, contentRect, mFrameScale, framePaint);
        }
    }

    /**
     * 设置图片
     */
    public void setContentBitmap(Bitmap bitmap)
    {
        // bitmap must not be null, because its size is read on the next step. Stroke and shadow
        // come from the mask when one is set, while colour and texture always come from the image
        // itself.
        mContentBitmap = bitmap;

        // 生成同尺寸的不透明剪切底图
        mContentMaskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);

        // 更新描边坐标
        mStrokeContours = getStrokeContours(mMaskBitmap == null ? mContentBitmap : mMaskBitmap, mStrokeWidth);

        // 更新换色图片
        mColorBitmap = getColorBitmap(mContentBitmap, mColorType, mColorValues, mColorPositions, mColorDirection);

        // 更新阴影遮罩
        mShadowBitmap = getShadowBitmap(mMaskBitmap == null ? mContentBitmap : mMaskBitmap, mShadowBlur);

        //更新纹理图片
        mTextureApplyBitmap = getTextureApplyBitmap(bitmap, mTextureMode, mTextureBitmap);

        // The cast needs every entry to be an ImageEffectLayer, which is what setImageEffectLayers
        // adds. Each layer uses the content image when it has no mask of its own.
        if (mEffectLayerList != null) {
            //更新各效果层的描边、换色、阴影和纹理
            for (EffectLayer effectLayer: mEffectLayerList) {
                ImageEffectLayer imageEffectLayer = (ImageEffectLayer)effectLayer;
                imageEffectLayer.strokeContours = getStrokeContours(imageEffectLayer.maskBitmap == null ? mContentBitmap : imageEffectLayer.maskBitmap, imageEffectLayer.strokeWidth);
                imageEffectLayer.colorBitmap = getColorBitmap(mContentBitmap, imageEffectLayer.colorType, imageEffectLayer.colorValues, imageEffectLayer.colorPositions, imageEffectLayer.colorDirection);
                imageEffectLayer.shadowBitmap = getShadowBitmap(imageEffectLayer.maskBitmap == null ? mContentBitmap : imageEffectLayer.maskBitmap, imageEffectLayer.shadowBlur);
                imageEffectLayer.textureApplyBitmap = getTextureApplyBitmap(bitmap, imageEffectLayer.textureMode, imageEffectLayer.textureBitmap);
            }
        }
        requestMeasureAndInvalidate();
    }

    /**
     * 返回source bitmap
     */
    public Bitmap getContentBitmap()
    {
        return mContentBitmap;
    }

    /**
     * 设置mask
     */
    public void setMaskBitmap(Bitmap bitmap)
    {
        // Only stroke and shadow depend on the mask; the colour and texture bitmaps are left as
        // they are. Passing null makes both use the content image.
        mMaskBitmap = bitmap;
        //更新描边坐标
        mStrokeContours = getStrokeContours(bitmap == null ? mContentBitmap : bitmap, mStrokeWidth);
        //更新阴影遮罩
        mShadowBitmap = getShadowBitmap(bitmap == null ? mContentBitmap : bitmap, mShadowBlur);
        requestMeasureAndInvalidate();
    }

    /**
     * 获取mask
     */
    public Bitmap getMaskBitmap() {
        return mMaskBitmap;
    }

    /**
     * 设置换色图片
     */
    public void setImageColour(int colorType, int[] colorValues, float[] colorPositions, float colorDirection)
    {
        // The test compares against the stored fields, so it must run before setContentColour
        // overwrites them. Positions are compared for every type, and a missing colour bitmap
        // always forces a rebuild.
        if (mColorBitmap == null ||
                mColorType != colorType ||
                (colorType == COLOR_SOLID && !Arrays.equals(mColorValues, colorValues)) ||
                (COLOR_GRADIENT == colorType
                        && (mColorDirection != colorDirection || !Arrays.equals(mColorValues, colorValues)))
                || !Arrays.equals(mColorPositions, colorPositions))
        {
            mColorBitmap = getColorBitmap(mContentBitmap, colorType, colorValues, colorPositions, colorDirection);
        }
        setContentColour(colorType, colorValues, colorPositions, colorDirection);
    }

    /**
     * 设置图片描边
     */
    public void setImageStroke(int strokeType, float strokeWidth, int strokeColor)
    {
        // Contour shapes depend on the width only through the positive-width check, so they are
        // built once. Going from zero to a positive width finds null here and builds them.
        if (mStrokeContours == null)
        {
            mStrokeContours = getStrokeContours(mMaskBitmap == null ? mContentBitmap : mMaskBitmap, strokeWidth);
        }
        setContentStroke(strokeType, strokeWidth, strokeColor);
    }

    /**
     * 设置图片阴影
     */
    public void setImageShadow(float shadowDx, float shadowDy, float shadowBlur, int shadowColor)
    {
        //更新阴影遮罩
        if (mShadowBitmap == null || mShadowBlur != shadowBlur)
        {
            // Only a new blur value, or having no blurred bitmap yet, causes a rebuild. Offsets
            // and colour are applied at draw time.
            mShadowBitmap = getShadowBitmap(mMaskBitmap == null ? mContentBitmap : mMaskBitmap, shadowBlur);
        }
        super.setContentShadow(shadowDx, shadowDy, shadowBlur, shadowColor);
    }

    /**
     * 设置纹理效果
     */
    public void setImageTexture(int textureMode, Bitmap textureBitmap)
    {
        // Texture bitmaps are compared by reference, so a different object with the same pixels
        // still causes a rebuild.
        if (mTextureApplyBitmap == null || mTextureMode != textureMode || mTextureBitmap != textureBitmap)
        {
            mTextureApplyBitmap = getTextureApplyBitmap(mContentBitmap, textureMode, textureBitmap);
        }
        super.setContentTexture(textureMode, textureBitmap);
    }

    /**
     * Replaces every extra layer. Each layer gets its derived bitmaps and contours from the
     * current content image before it is added. With no content image yet, colour, texture and
     * unmasked stroke and shadow stay null until setContentBitmap fills them.
     */
    public void setImageEffectLayers(List<ImageEffectLayer> effectLayerList) {
        clearContentEffectLayers();

        if (effectLayerList != null) {
            for (ImageEffectLayer imageEffectLayer: effectLayerList) {
                imageEffectLayer.strokeContours = getStrokeContours(imageEffectLayer.maskBitmap == null ? mContentBitmap : imageEffectLayer.maskBitmap, imageEffectLayer.strokeWidth);
                imageEffectLayer.colorBitmap = getColorBitmap(mContentBitmap, imageEffectLayer.colorType, imageEffectLayer.colorValues, imageEffectLayer.colorPositions, imageEffectLayer.colorDirection);
                imageEffectLayer.shadowBitmap = getShadowBitmap(imageEffectLayer.maskBitmap == null ? mContentBitmap : imageEffectLayer.maskBitmap, imageEffectLayer.shadowBlur);
                imageEffectLayer.textureApplyBitmap = getTextureApplyBitmap(mContentBitmap, imageEffectLayer.textureMode, imageEffectLayer.textureBitmap);
                addContentEffectLayer(imageEffectLayer);
            }
        }
        requestMeasureAndInvalidate();
    }

    public void clearImageEffectLayers() {
        clearContentEffectLayers();
        requestMeasureAndInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Without a content image nothing is drawn, not even the layers.
        if (mContentBitmap == null) {
            return;
        }
        // The steps run in this order: scale and rotate about the bitmap centre, shift by the
        // position, scale to cover the content area and centre it, then move past the expand
        // margin. The position shift comes before the cover scale, so it is in bitmap pixels and
        // gets multiplied by that scale.
        mContentMatrix.reset();
        //缩放
        mContentMatrix.postScale(mContentScale, mContentScale, mContentBitmap.getWidth() / 2.0f, mContentBitmap.getHeight() / 2.0f);
        mContentMatrix.postRotate(mContentRotate, mContentBitmap.getWidth() / 2.0f, mContentBitmap.getHeight() / 2.0f);
        //位移
        mContentMatrix.postTranslate(mContentPosX, mContentPosY);
        //填充
        float scale = mContentWidth / mContentBitmap.getWidth();
        // The cover scale is the larger of the two ratios, so the image fills the whole area. For
        // content 400x300 and bitmap 200x100 the ratios are 2 and 3, so the scale is 3 and the
        // image becomes 600x300.
        if (scale < mContentHeight / mContentBitmap.getHeight())
        {
            scale = mContentHeight / mContentBitmap.getHeight();
        }
        mContentMatrix.postScale(scale, scale);
        // For that example dx = (400 - 600) / 2 = -100 and dy = 0, so the overflow is split evenly
        // on both sides.
        float dx = (mContentWidth - mContentBitmap.getWidth() * scale) / 2;
        float dy = (mContentHeight - mContentBitmap.getHeight() * scale) / 2;
        mContentMatrix.postTranslate(dx, dy);
        mContentMatrix.postTranslate(mContentExpandSize[0], mContentExpandSize[1]);

        if (mEffectLayerList != null) {
            // Drawing from the last entry to the first puts the first entry above the others. All
            // of them end up below the view's own layer, which is drawn afterwards.
            for (int i = mEffectLayerList.size() - 1; i >= 0; i--) {
                drawImageEffectLayer(canvas, (ImageEffectLayer)mEffectLayerList.get(i));
            }
        }

        // The view's own settings are wrapped in a temporary layer with no offset, so the same
        // routine can draw them.
        ImageEffectLayer effectLayer = new ImageEffectLayer();
        effectLayer.layerDx = 0;
        effectLayer.layerDy = 0;

        effectLayer.colorType = mColorType;
        effectLayer.colorValues = mColorValues;
        effectLayer.colorPositions = mColorPositions;
        effectLayer.colorDirection = mColorDirection;
        effectLayer.colorBitmap = mColorBitmap;

        effectLayer.strokeType = mStrokeType;
        effectLayer.strokeWidth = mStrokeWidth;
        effectLayer.strokeColor = mStrokeColor;
        effectLayer.strokeContours = mStrokeContours;

        effectLayer.shadowDx = mShadowDx;
        effectLayer.shadowDy = mShadowDy;
        effectLayer.shadowBlur = mShadowBlur;
        effectLayer.shadowColor = mShadowColor;
        effectLayer.shadowBitmap = mShadowBitmap;

        effectLayer.maskBitmap = mMaskBitmap;

        effectLayer.textureMode = mTextureMode;
        effectLayer.textureBitmap = mTextureBitmap;
        effectLayer.textureApplyBitmap = mTextureApplyBitmap;

        // 绘制
        drawImageEffectLayer(canvas, effectLayer);
    }

    /**
     * Each layer uses the content matrix shifted by the layer's offset. The order is shadow, outer
     * stroke, then the image clipped by the mask inside an offscreen layer, then the inner stroke
     * on top.
     */
    private void drawImageEffectLayer(Canvas canvas, ImageEffectLayer effectLayer) {
        Matrix canvasMatrix = new Matrix(mContentMatrix);
        canvasMatrix.postTranslate(effectLayer.layerDx, effectLayer.layerDy);

        Matrix maskMatrix = null;
        // A mask is stretched to the content area on its own terms, without the content scale,
        // rotation or position.
        if (effectLayer.maskBitmap != null) {
            maskMatrix = getStretchMatrix(effectLayer.maskBitmap);
            maskMatrix.postTranslate(effectLayer.layerDx, effectLayer.layerDy);
        }

        // 绘制阴影
        if (effectLayer.shadowBlur >= 0 && effectLayer.shadowBitmap != null) {
            // Blur 0 still draws a sharp shadow; only a negative blur, which yields no shadow
            // bitmap, turns it off. A stretched mask needs the blur offset scaled per axis to
            // match its uneven stretch.
            if (effectLayer.maskBitmap != null) {
                drawImageShadow(canvas, effectLayer.shadowBitmap, maskMatrix, effectLayer.shadowBlur, effectLayer.shadowDx, effectLayer.shadowDy, effectLayer.shadowColor,
                        mContentWidth / effectLayer.maskBitmap.getWidth(), mContentHeight / effectLayer.maskBitmap.getHeight());
            } else {
                drawImageShadow(canvas, effectLayer.shadowBitmap, canvasMatrix, effectLayer.shadowBlur, effectLayer.shadowDx, effectLayer.shadowDy, effectLayer.shadowColor);
            }
        }

        // 渲染外描边
        if (STROKE_OUTER == effectLayer.strokeType && effectLayer.strokeWidth > 0 && effectLayer.strokeContours != null) {
            // 宽度翻倍，半个描边会覆盖在原图上，然后被原图覆盖
            drawImageStroke(canvas, effectLayer.strokeContours, effectLayer.maskBitmap != null ? maskMatrix : canvasMatrix, effectLayer.strokeWidth * 2.0f, effectLayer.strokeColor);
        }

        //生成一个layer 开始layer处理 1 通过SRC_IN擦除多余的图片(描边和阴影部分) 2 绘制换色/纹理粘贴图
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), mImagePaint, Canvas.ALL_SAVE_FLAG);

        // layer1 通过mask剪切
        if (effectLayer.maskBitmap != null) {
            // The mask must be drawn before SRC_IN is set, or it would itself be cut away by the
            // empty layer. After that, whatever is drawn next only stays where the mask has alpha.
            canvas.drawBitmap(effectLayer.maskBitmap, maskMatrix, mImagePaint);
            mImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        } else if (mContentMaskBitmap != null) {
            // With no mask, the opaque base the size of the content image limits the image to the
            // content area and cuts off whatever lies outside it.
            Matrix contentMatrix = getStretchMatrix(mContentMaskBitmap);
            contentMatrix.postTranslate(effectLayer.layerDx, effectLayer.layerDy);
            canvas.drawBitmap(mContentMaskBitmap, contentMatrix, mImagePaint);
            mImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }

        // layer2 通过换色/纹理粘贴来捡取颜色
        if (effectLayer.textureApplyBitmap != null && effectLayer.textureMode != -1 && effectLayer.textureBitmap != null) // 绘制纹理
        {
            // Texture takes priority over recolouring, and recolouring over the plain image. The
            // colour check repeats the conditions getColorBitmap uses to build a bitmap.
            canvas.drawBitmap(effectLayer.textureApplyBitmap, canvasMatrix, mImagePaint);
        }
        else if (effectLayer.colorBitmap != null && ((effectLayer.colorType == COLOR_SOLID && effectLayer.colorValues != null && effectLayer.colorValues.length >= 1) || (COLOR_GRADIENT == effectLayer.colorType && effectLayer.colorValues != null && effectLayer.colorPositions != null && effectLayer.colorValues.length == effectLayer.colorPositions.length))) // 绘制换色图片
        {
            canvas.drawBitmap(effectLayer.colorBitmap, canvasMatrix, mImagePaint);
        }
        else if (mContentBitmap != null) // 绘制图片原色
        {
            canvas.drawBitmap(mContentBitmap, canvasMatrix, mImagePaint);
        }

        // Reset before the layer is restored, so the layer is composited normally and later draws
        // are not clipped.
        mImagePaint.setXfermode(null);

        //结束layer
        canvas.restoreToCount(layerId);

        // 渲染内描边
        if (STROKE_OUTER != effectLayer.strokeType && effectLayer.strokeWidth > 0 && effectLayer.strokeContours != null) {
            // Strokes of any type other than outer use their plain width and are drawn over the
            // image.
            drawImageStroke(canvas, effectLayer.strokeContours, effectLayer.maskBitmap != null ? maskMatrix : canvasMatrix, effectLayer.strokeWidth, effectLayer.strokeColor);
        }
    }

    /**
     * 绘制描边效果
     */
    private void drawImageStroke(Canvas canvas, List<Path> strokeContours, Matrix editMatrix, float strokeWidth, int strokeColor)
    {
        mImagePaint.setStyle(Paint.Style.STROKE);
        mImagePaint.setStrokeWidth(strokeWidth);
        mImagePaint.setColor(strokeColor);
        // 绘制描边路径
        for (int i = 0; i < strokeContours.size(); i++)
        {
            // The stored paths are in bitmap pixels and are reused on every draw, so each one is
            // copied before it is moved into view space.
            Path paintPath = new Path(strokeContours.get(i));
            paintPath.transform(editMatrix);//要应用矩阵变化
            canvas.drawPath(paintPath, mImagePaint);
        }
        // Restores the shared paint defaults.
        mImagePaint.setStyle(Paint.Style.FILL);
        mImagePaint.setStrokeWidth(0);
        mImagePaint.setColor(Color.WHITE);
    }

    /**
     * 绘制阴影效果
     */
    private void drawImageShadow(Canvas canvas, Bitmap maskBitmap, Matrix editMatrix, float shadowBlur, float shadowDx, float shadowDy, int shadowColur)
    {
        // The SRC_IN colour filter turns every pixel that is not fully transparent into the shadow
        // colour, keeping its alpha.
        mImagePaint.setColorFilter(new PorterDuffColorFilter(shadowColur, PorterDuff.Mode.SRC_IN));
        Matrix matrix = new Matrix(editMatrix);
        // Same cover scale as in onDraw, so the blur radius in bitmap pixels can be converted to
        // view pixels.
        float scale = mContentWidth / mContentBitmap.getWidth();
        if (scale < mContentHeight / mContentBitmap.getHeight())
        {
            scale = mContentHeight / mContentBitmap.getHeight();
        }
        // Shifts up and left by the blur radius in view pixels, then by the shadow offset. For
        // example, blur 10, mContentScale 1, cover scale 3 and shadowDx 5 give 5 - 30 = -25.
        matrix.postTranslate(shadowDx - shadowBlur * mContentScale * scale, shadowDy - shadowBlur * mContentScale * scale);
        canvas.drawBitmap(maskBitmap, matrix, mImagePaint);
        mImagePaint.setColorFilter(null);
        mImagePaint.setColor(Color.WHITE);
    }

    /**
     * 绘制阴影效果, with the blur offset scaled per axis (used for stretched masks)
     */
    private void drawImageShadow(Canvas canvas, Bitmap maskBitmap, Matrix editMatrix, float shadowBlur, float shadowDx, float shadowDy, int shadowColur, float scaleX, float scaleY)
    {
        mImagePaint.setColorFilter(new PorterDuffColorFilter(shadowColur, PorterDuff.Mode.SRC_IN));
        Matrix matrix = new Matrix(editMatrix);
        // Here scaleX and scaleY are the mask's stretch factors; a 100x50 mask over a 400x300 area
        // gives 4 and 6.
        matrix.postTranslate(shadowDx - shadowBlur * scaleX, shadowDy - shadowBlur * scaleY);
        canvas.drawBitmap(maskBitmap, matrix, mImagePaint);
        mImagePaint.setColorFilter(null);
        mImagePaint.setColor(Color.WHITE);
    }

    /**
     * 获取描边模型点集
     */
    private List<Path> getStrokeContours(Bitmap bitmap, float strokeWidth) {
        // Null means no stroke. An image with no usable outlines gives an empty list instead.
        if (bitmap == null || strokeWidth <= 0f) {
            return null;
        }
        List<Path> strokeContours = new ArrayList<>();
        // 获取描边坐标
        Bitmap solidBitmap = ImageUtil.setSolidColor(bitmap, Color.WHITE);
        // The native call fills this with one point list per outline of the white-filled copy,
        // each point holding x at index 0 and y at index 1.
        List<List<int[]>> contours = new ArrayList<>();
        NativeImageUtils.getWholeContours(solidBitmap, contours);
        for (int i = 0; i < contours.size(); i++)
        {
            // An outline with only one point cannot form a line, so it is dropped.
            if (contours.get(i).size() > 1)
            {
                Path path = new Path();
                path.moveTo(contours.get(i).get(0)[0], contours.get(i).get(0)[1]);
                for (int j = 1; j < contours.get(i).size(); j++)
                {
                    path.lineTo(contours.get(i).get(j)[0], contours.get(i).get(j)[1]);
                }
                // Closing joins the last point back to the first, so the stroke has no gap.
                path.close();
                strokeContours.add(path);
            }
        }
        return strokeContours;
    }

    /**
     * Returns null for a missing image, an unknown type, no solid colour, or gradient colour and
     * position arrays of different lengths. The draw step then falls back to the plain image.
     */
    private Bitmap getColorBitmap(Bitmap bitmap, int colorType, int[] colorValues, float[] colorPositions, float colorDirection) {
        if (bitmap == null) {
            return null;
        }
        Bitmap colorBitmap = null;
        if (colorType == COLOR_SOLID)
        {
            if (colorValues != null && colorValues.length >= 1)
            {
                colorBitmap = ImageUtil.setSolidColor(bitmap, colorValues[0]);
            }
        }
        else if (COLOR_GRADIENT == colorType)
        {
            if (colorValues != null && colorPositions != null && colorValues.length == colorPositions.length)
            {
                // The direction is turned into gradient coordinates sized to the bitmap, and the
                // first four values are passed to the gradient fill.
                float[] coordinates = CanvasColour.getGradientCoordinates(bitmap.getWidth(), bitmap.getHeight(), colorDirection);
                colorBitmap = ImageUtil.setGradientColor(bitmap, coordinates[0], coordinates[1], coordinates[2], coordinates[3], colorValues, colorPositions);
            }
        }
        return colorBitmap;
    }

    /**
     * A negative blur means no shadow. The radius is rounded, so 2.5 becomes 3.
     */
    private Bitmap getShadowBitmap(Bitmap bitmap, float shadowBlur) {
        if (bitmap == null || shadowBlur < 0) {
            return null;
        }
        return ImageUtil.expandBlur(bitmap, Math.round(shadowBlur));
    }

    /**
     * Any mode other than centre-crop or repeat yields null, and then the recoloured or plain
     * image is drawn instead.
     */
    private Bitmap getTextureApplyBitmap(Bitmap bitmap, int textureMode, Bitmap textureBitmap) {
        if (bitmap == null || textureBitmap == null) {
            return null;
        }
        if (TEXTURE_CENTERCROP == textureMode)
        {
            return ImageUtil.setCenterCropTexture(bitmap, textureBitmap);
        }
        else if (TEXTURE_REPEAT == textureMode)
        {
            return ImageUtil.setRepeatTexture(bitmap, textureBitmap);
        }
        return null;
    }

    /**
     * Stretches the bitmap on each axis to the content size, centres any leftover, and adds the
     * expand margin. The content scale, rotation and position are not used.
     */
    private Matrix getStretchMatrix(Bitmap bitmap) {
        Matrix stretchMatrix = new Matrix();
        float scaleX = mContentWidth / bitmap.getWidth();
        float scaleY = mContentHeight / bitmap.getHeight();
        stretchMatrix.postScale(scaleX, scaleY);
        float dx = (mContentWidth - bitmap.getWidth() * scaleX) / 2;
        float dy = (mContentHeight - bitmap.getHeight() * scaleY) / 2;
        stretchMatrix.postTranslate(dx, dy);
        stretchMatrix.postTranslate(mContentExpandSize[0], mContentExpandSize[1]);
        return stretchMatrix;
    }

    /**
     * An effect layer that also carries a mask, plus the derived bitmaps and contours needed to
     * draw it. The view fills the derived fields itself from the layer's settings.
     */
    public static class ImageEffectLayer extends EffectLayer {
        /**
         由图片生成的mask图
         */
        public Bitmap maskBitmap = null;

        //换色图片
        public Bitmap colorBitmap = null;

        //描边点集
        public List<Path> strokeContours = null;

        // 阴影图片
        public Bitmap shadowBitmap = null;

        //纹理图片
        public Bitmap textureApplyBitmap = null;
    }
}
