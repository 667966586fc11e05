/*
 * Lays out and paints a styled text string inside a view whose colour, stroke, shadow, texture,
 * effect-layer, content-size and expansion state comes from CanvasBaseEffectView. Each setter
 * stores a property, copies it onto the one shared TextPaint where it matters, and asks for a
 * remeasure and redraw. During measuring, getMeasureDimension wraps the text into mFormatTextList,
 * fitting it to the fixed content width (horizontal) or height (vertical), and derives the other
 * dimension. onDraw only reads that list, so drawing shows nothing until a measure has filled it.
 * The effect helpers change the shared paint for their own pass, restore what they changed, and
 * all end in drawHorizontalImpl or drawVerticalImpl, which use ink-bound gaps from
 * getTextAroundGaps so the glyph ink sits flush with the content box rather than the advance box.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elrebex.base.edit.model.CanvasColour;

import java.util.ArrayList;
import java.util.List;

public class CanvasTextView extends CanvasBaseEffectView {
    private final String TAG = getClass().getName();

    /**
     * Orientation codes; setTextOrientation ignores any value other than these two.
     */
    public static final int TEXT_ORIENT_HORIZONTAL = 100;
    public static final int TEXT_ORIENT_VERTICAL = 101;

    /**
     * The same three codes serve both orientations: drawVerticalImpl reads LEFT as top, CENTER as
     * vertical centre and RIGHT as bottom.
     */
    public static final int TEXT_ALIGN_LEFT = 0;    //左对齐、垂直排列时表示顶部对齐
    public static final int TEXT_ALIGN_CENTER = 1;  //居中对齐、垂直排列时表示垂直居中
    public static final int TEXT_ALIGN_RIGHT = 2;   //右对齐、垂直排列时表示底部对齐

    //文本内容
    private String mText;
    //文本方向
    private int mTextOrientation = TEXT_ORIENT_HORIZONTAL;
    //文本对齐方式
    private int mTextAlignType = TEXT_ALIGN_LEFT;
    //文本内容大小
    private float mTextSize;
    //文本字间距
    private float mTextLetterSpacing = 0f;
    //文本行间距
    private float mTextLineSpacing = 1.0f;
    //文本字体
    private Typeface mTextTypeface = null;
    //文本加粗
    private boolean mIsBold = false;
    //文本倾斜
    private boolean mIsItalic = false;
    //文本下划线
    private boolean mIsUnderline = false;

    //排版时，把文字内容按行（垂直排版时按列）拆分后放在一个数组中便于绘制
    private List<String> mFormatTextList = null;

    /**
     * One paint is shared by measuring and by every drawing pass, so any helper that changes
     * style, colour, shader, mask filter or xfermode must put it back before returning.
     */
    private TextPaint mTextPaint = null;

    //弧形排列时的圆心角，0为直排
    private float mArcAngle = 0f;

    //折行计算时的纠正系数
    private float mLineChangeCorrectCoef = 0.92f;

    /**
     * 用于绘制文字图层的类
     */
    public static class TextEffectLayer extends EffectLayer {
    }

    /**
     * Both shorter constructors chain into the three-argument one, which does all setup.
     */
    public CanvasTextView(Context context) {
        this(context, null);
    }

    public CanvasTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanvasTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Starts empty, so onDraw returns at once until a measure pass has wrapped the text.
        mFormatTextList = new ArrayList<>();
        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setDither(true);
        //默认文字颜色为黑色
        mTextPaint.setColor(Color.BLACK);
    }

    //设置文本方向
    public void setTextOrientation(int orientation) {
        // Unknown orientation codes are ignored, leaving the current one.
        if (orientation != TEXT_ORIENT_HORIZONTAL && orientation != TEXT_ORIENT_VERTICAL) {
            return;
        }

        // Setting the same value again skips the relayout.
        if (mTextOrientation == orientation) {
            return;
        }

        mTextOrientation = orientation;
        requestMeasureAndInvalidate();
    }

    //获取文本方向
    public int getTextOrientation() {
        return mTextOrientation;
    }

    //设置文字
    public void setTextContent(String text) {
        // Null or empty text is ignored, so the content cannot be cleared through this setter and
        // the previous text stays.
        if (TextUtils.isEmpty(text)) {
            return;
        }

        mText = text;
        requestMeasureAndInvalidate();
    }

    //获取文字
    public String getTextContent() {
        return mText;
    }

    //设置文字字体
    public void setTextTypeface(Typeface typeface) {
        if (typeface == null) {
            return;
        }

        mTextTypeface = typeface;
        // The typeface goes straight onto the paint because all width, bounds and metric queries
        // go through mTextPaint.
        mTextPaint.setTypeface(typeface);
        requestMeasureAndInvalidate();
    }

    //获取文字字体
    public Typeface getTextTypeface() {
        return mTextTypeface;
    }

    //设置文字大小
    public void setTextSizeEx(float textSize) {
        // Besides the paint size, letter spacing, line spacing and column step are all multiples
        // of mTextSize, so this rescales them too.
        mTextSize = textSize;
        mTextPaint.setTextSize(textSize);
        requestMeasureAndInvalidate();
    }

    //获取文字大小
    public float getTextSizeEx() {
        return mTextSize;
    }

    //设置文字排版方式
    public void setTextAlignmentEx(int alignType) {
        if (alignType != TEXT_ALIGN_LEFT && alignType != TEXT_ALIGN_CENTER && alignType != TEXT_ALIGN_RIGHT) {
            return;
        }

        if (mTextAlignType == alignType) {
            return;
        }

        mTextAlignType = alignType;
        requestMeasureAndInvalidate();
    }

    //获取文字排版方式
    public int getTextAlignmentEx() {
        return mTextAlignType;
    }

    //设置文字字间距
    public void setTextLetterSpacing(float scaleX) {
        // Stored as a fraction of the text size: 0.1 at size 40 adds 4 px between neighbouring
        // glyphs in both orientations.
        mTextLetterSpacing =scaleX;
        requestMeasureAndInvalidate();
    }

    //获取文字字间距
    public float getTextLetterSpacing() {
        return mTextLetterSpacing;
    }

    //设置文字行间距
    public void setTextLineSpacing(float spacing) {
        // A multiplier of the text size for the distance between rows or columns: 1.5 at size 40
        // puts them 60 px apart.
        mTextLineSpacing = spacing;
        requestMeasureAndInvalidate();
    }

    //获取文字行间距
    public float getTextLineSpacing() {
        return mTextLineSpacing;
    }

    //设置文字加粗
    public void setTextBold(boolean isBold) {
        mIsBold = isBold;
        // Bold is faked by the paint thickening glyph strokes; the typeface itself is not changed.
        mTextPaint.setFakeBoldText(isBold);
        requestMeasureAndInvalidate();
    }

    //获取文字是否加粗
    public boolean isTextBold() {
        return mIsBold;
    }

    //设置文字斜体
    public void setTextItalic(boolean isItalic) {
        mIsItalic = isItalic;
        // Italic is simulated with a horizontal skew on the paint rather than an italic face;
        // turning it off sets the skew back to zero.
        mTextPaint.setTextSkewX(isItalic == true ? -0.14f : 0);
        requestMeasureAndInvalidate();
    }

    //获取文字是否斜体
    public boolean isTextItalic() {
        return mIsItalic;
    }

    //设置文字下划线
    public void setTextUnderline(boolean isUnderline) {
        mIsUnderline = isUnderline;
        // The paint draws the underline with every drawText call, so each separately drawn glyph
        // carries its own segment.
        mTextPaint.setUnderlineText(isUnderline);
        requestMeasureAndInvalidate();
    }

    //获取文字下划线
    public boolean isTextUnderline() {
        return mIsUnderline;
    }

    //设置文字颜色
    public void setTextColour(int type, int[] values, float[] positions, float position) {
        // Colour, stroke, shadow and texture are kept by the base view; onDraw copies them into a
        // content layer at draw time.
        setContentColour(type, values, positions, position);
    }

    //设置文字描边效果
    public void setTextStroke(int type, float width, int color) {
        setContentStroke(type, width, color);
    }

    //设置文字阴影效果
    public void setTextShadow(float shadowDx, float shadowDy, float shadowBlur, int shadowColor) {
        setContentShadow(shadowDx, shadowDy, shadowBlur, shadowColor);
    }

    //设置文字图片填充效果
    public void setTextTexture(int textureMode, Bitmap bitmap) {
        setContentTexture(textureMode, bitmap);
    }

    //设置文字图层效果
    public void setTextEffectLayers(List<TextEffectLayer> layerList) {
        // Replaces all existing layers; a null list leaves the view with none.
        clearContentEffectLayers();

        if (layerList != null) {
            for (TextEffectLayer layer : layerList) {
                addContentEffectLayer(layer);
            }
        }

        requestMeasureAndInvalidate();
    }

    //清除文字图层效果
    public void clearTextEffectLayers() {
        clearContentEffectLayers();
        requestMeasureAndInvalidate();
    }

    //获取格式化后水平文字的高度
    public float getHorizontalWrapHeight(float width) {
        // Wraps into a scratch list so a caller can learn the height for a candidate width without
        // touching mFormatTextList or the content size.
        if (TextUtils.isEmpty(mText)) {
            return 0;
        }

        float height = 0;
        ArrayList<String> formatList = new ArrayList<>();
        //根据宽度格式化水平内容，并放到formatList中
        formatHorizontalTextList(mText, width, formatList);
        //计算formatList高度
        height = calculateHorizontalHeight(formatList);

        return height;
    }

    //获取格式化后垂直文字的宽度
    public float getVerticalWrapWidth(float height) {
        if (TextUtils.isEmpty(mText)) {
            return 0;
        }

        float width = 0;
        ArrayList<String> formatList = new ArrayList<>();
        // Vertical counterpart: the given height fixes the column length and the result is the
        // total width of the columns.
        formatVerticalTextList(mText, height, formatList);
        width = calculateVerticalWidth(formatList);

        return width;
    }

    /**
     * Bends the text, as one line, over an arc of the angle in degrees; 0 lays it out straight.
     */
    public void setTextArc(float centralAngle) {
        // Only redraws without remeasuring; since onDraw checks mFormatTextList first, an arc
        // appears only after a normal measure has run.
        mArcAngle = centralAngle;
        invalidate();
    }

    /**
     * The arc is as long as the text and centred on the view: it bulges up for a positive angle,
     * down for a negative one.
     */
    private void drawArcText(Canvas canvas) {
        // Newlines are dropped so all text runs along one arc. Arc length equals radius times
        // angle in radians, so a 314 px wide text over 180° gets a radius of about 100 px.
        String text = mText.replace("\n", "");
        float textWidth = mTextPaint.measureText(text);
        float sweep = Math.abs(mArcAngle);
        float radius = (float) (textWidth / Math.toRadians(sweep));
        float centerX = getWidth() / 2.0f;
        android.graphics.Path path = new android.graphics.Path();
        // Android arc angles run clockwise from the 3 o'clock direction, so 270 is the top; with
        // the centre mTextSize plus the radius below the top edge, the apex sits at y = mTextSize
        // and the clockwise sweep reads left to right.
        if (mArcAngle > 0) {
            float centerY = mTextSize + radius;
            path.addArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, 270 - sweep / 2, sweep);
        } else {
            // For a negative angle the lowest point sits mTextSize above the bottom; starting at
            // 90 plus half the sweep (left of the bottom) and sweeping counterclockwise again runs
            // left to right.
            float centerY = getHeight() - mTextSize - radius;
            path.addArc(centerX - radius, centerY - radius, centerX + radius, centerY + radius, 90 + sweep / 2, -sweep);
        }
        // Only the first colour value is used; strokes, shadows, gradients, textures and layers
        // are not applied in arc mode.
        if (mColorValues != null && mColorValues.length > 0) {
            mTextPaint.setColor(mColorValues[0]);
        }
        // A positive vOffset places text below the path, so on the downward arc the glyphs hang
        // mTextSize under the curve.
        canvas.drawTextOnPath(text, path, 0, mArcAngle > 0 ? 0 : mTextSize, mTextPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until getMeasureDimension has filled the wrapped list.
        if (mFormatTextList == null || mFormatTextList.isEmpty()) {
            return;
        }

        if (mArcAngle != 0 && mText != null) {
            drawArcText(canvas);
            return;
        }

        //绘制图层
        if (mEffectLayerList != null) {
            int size = mEffectLayerList.size();
            // Layers are painted from the last index to the first, so index 0 ends up on top of
            // the other layers, and the content painted afterwards covers them all.
            for (int i = size - 1; i >= 0; i--) {
                TextEffectLayer layer = (TextEffectLayer) mEffectLayerList.get(i);
                drawTextEffectLayer(canvas, layer);
            }
        }

        //绘制内容
        TextEffectLayer layer = new TextEffectLayer();
        // The content itself is painted as one more layer with no offset, built from the base
        // view's current properties, so it goes through the same routine as the effect layers.
        layer.layerDx = 0;
        layer.layerDy = 0;
        //图层颜色
        layer.colorType = mColorType;
        layer.colorValues = mColorValues;
        layer.colorPositions = mColorPositions;
        layer.colorDirection = mColorDirection;
        //图层描边
        layer.strokeType = mStrokeType;
        layer.strokeWidth = mStrokeWidth;
        layer.strokeColor = mStrokeColor;
        //图层阴影
        layer.shadowDx = mShadowDx;
        layer.shadowDy = mShadowDy;
        layer.shadowBlur = mShadowBlur;
        layer.shadowColor = mShadowColor;
        //图层纹理
        layer.textureMode = mTextureMode;
        layer.textureBitmap = mTextureBitmap;
        drawTextEffectLayer(canvas, layer);
    }

    @Override
    protected float[] getMeasureDimension() {
        // Horizontal text takes the content width as input and yields the height; vertical text
        // takes the height and yields the width. Empty text leaves both the list and the sizes as
        // they were.
        if (!TextUtils.isEmpty(mText)) {
            if (TEXT_ORIENT_HORIZONTAL == mTextOrientation) {
                formatHorizontalTextList(mText, mContentWidth, mFormatTextList);
                mContentHeight = calculateHorizontalHeight(mFormatTextList);
            } else if (TEXT_ORIENT_VERTICAL == mTextOrientation) {
                formatVerticalTextList(mText, mContentHeight, mFormatTextList);
                mContentWidth = calculateVerticalWidth(mFormatTextList);
            }
        }

        return super.getMeasureDimension();
    }

    @Override
    protected float[] getEffectLayerExpandSize(EffectLayer layer) {
        float[] expandSize = super.getEffectLayerExpandSize(layer);

        //每个方向至少扩展半个字号
        for (int i = 0; i < 4; ++i) {
            // Every side of the content gets at least half a text size of margin: at size 40, each
            // side grows to at least 20 px even when the layer itself needs less.
            expandSize[i] = Math.max(expandSize[i], mTextSize * 0.5f);
        }

        return expandSize;
    }

    //绘制文字图层
    private void drawTextEffectLayer(Canvas canvas, TextEffectLayer layer) {
        //绘制阴影
        if (layer.shadowBlur >= 0) {
            // A negative blur disables the shadow. With a texture, gradient or outer stroke the
            // shadow is rendered first into its own bitmap; otherwise the paint's shadow layer is
            // used, with zero blur raised to 0.01 because Android's setShadowLayer removes the
            // shadow when the radius is 0.
            if ((layer.textureMode != -1 && layer.textureBitmap != null)
                    || (COLOR_GRADIENT == layer.colorType && layer.colorValues != null && layer.colorPositions != null && layer.colorValues.length == layer.colorPositions.length)
                    || (STROKE_OUTER == layer.strokeType && layer.strokeWidth > 0)) {
                drawTextShadow(canvas, layer.layerDx, layer.layerDy, layer. shadowBlur, layer.shadowDx, layer.shadowDy, layer.shadowColor);
            } else {
                mTextPaint.setShadowLayer(0f == layer.shadowBlur ? 0.01f : layer.shadowBlur, layer.shadowDx, layer.shadowDy, layer.shadowColor);
            }
        }

        //绘制描边
        if (STROKE_OUTER == layer.strokeType && layer.strokeWidth > 0) {
            // The outer stroke is drawn before the fill at double width: a stroke is centred on
            // the glyph outline, so the fill painted next covers its inner half and leaves the
            // requested width outside (width 3 draws a 6 px stroke, 3 px showing).
            drawTextStroke(canvas, layer.layerDx, layer.layerDy, layer.strokeWidth * 2,layer.strokeColor);
        }

        //绘制纹理
        if (layer.textureMode != -1 && layer.textureBitmap != null) {
            // Texture takes precedence over gradient, and gradient over solid colour; the gradient
            // needs one position per colour value.
            drawTextTexture(canvas, layer.layerDx, layer.layerDy, layer.textureMode, layer.textureBitmap);
            //绘制渐变
        } else if (COLOR_GRADIENT == layer.colorType && layer.colorValues != null && layer.colorPositions != null && layer.colorValues.length == layer.colorPositions.length) {
            drawTextGradient(canvas, layer.layerDx, layer.layerDy, layer.colorValues, layer.colorPositions, layer.colorDirection);
            //绘制纯色
        } else {
            // Without a solid colour value the paint keeps whatever colour it last had, black by
            // default.
            if (layer.colorType == COLOR_SOLID && layer.colorValues != null &&layer.colorValues.length >= 1){
                mTextPaint.setColor(layer.colorValues[0]);
            }
            if (TEXT_ORIENT_HORIZONTAL == mTextOrientation){
                drawHorizontalImpl(canvas, layer.layerDx, layer.layerDy);
            }else if (TEXT_ORIENT_VERTICAL == mTextOrientation){
                drawVerticalImpl(canvas, layer.layerDx, layer.layerDy);
            }
        }

        // Cleared right after the fill so the strokes that follow and the next layer do not
        // inherit the shadow.
        mTextPaint.clearShadowLayer();

        //其他描边类型在填充之后绘制
        if (STROKE_OUTER != layer.strokeType && layer.strokeWidth > 0) {
            // Centre and inner stroke types are painted over the fill at their real width, centred
            // on the glyph outlines.
            drawTextStroke(canvas, layer.layerDx, layer.layerDy, layer.strokeWidth, layer.strokeColor);
        }
    }

    //绘制文字渐变
    private void drawTextGradient(Canvas canvas, float dx, float dy, int[] values, float[] positions, float direction) {
        // Endpoints come from CanvasColour for the whole canvas size and the direction; CLAMP
        // extends the end colours past those endpoints.
        float[] gradientCoordinates = CanvasColour.getGradientCoordinates(canvas.getWidth(), canvas.getHeight(), direction);

        //设置渐变
        LinearGradient linearGradient = new LinearGradient(gradientCoordinates[0], gradientCoordinates[1],
                gradientCoordinates[2], gradientCoordinates[3], values, positions, Shader.TileMode.CLAMP);
        // While a shader is set it supplies the fill instead of the paint colour; it is removed
        // after this pass.
        mTextPaint.setShader(linearGradient);

        if (TEXT_ORIENT_HORIZONTAL == mTextOrientation){
            drawHorizontalImpl(canvas, dx, dy);
        }else if (TEXT_ORIENT_VERTICAL == mTextOrientation){
            drawVerticalImpl(canvas, dx, dy);
        }

        //清除渐变
        mTextPaint.setShader(null);
    }

    //绘制文字描边
    private void drawTextStroke(Canvas canvas, float dx, float dy, float width, int color) {
        //设置描边宽度
        mTextPaint.setStyle(Paint.Style.STROKE);
        // Stroke style and width are reset to FILL and 0 afterwards, and the previous colour is
        // restored, so a following fill pass is unaffected.
        mTextPaint.setStrokeWidth(width);

        //设置描边颜色
        int oldColor = mTextPaint.getColor();
        mTextPaint.setColor(color);

        if (TEXT_ORIENT_HORIZONTAL == mTextOrientation){
            drawHorizontalImpl(canvas, dx, dy);
        }else if (TEXT_ORIENT_VERTICAL == mTextOrientation){
            drawVerticalImpl(canvas, dx, dy);
        }

        //恢复填充
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeWidth(0);

        //恢复颜色
        mTextPaint.setColor(oldColor);
    }

    //绘制文字阴影
    private void drawTextShadow(Canvas canvas, float dx, float dy, float blur, float shadowDx, float shadowDy, int color) {
        //使用bitmap和canvas组合使用获取阴影图片
        Bitmap shadowBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        // A canvas-sized bitmap is allocated on every call; the text is drawn into it blurred, in
        // the shadow colour and shifted by the shadow offset, then composited at 0,0 beneath
        // everything painted later.
        Canvas shadowCanvas = new Canvas(shadowBitmap);
        //设置模糊蒙板
        mTextPaint.setMaskFilter(new BlurMaskFilter(0f == blur ? 0.01f : blur, BlurMaskFilter.Blur.NORMAL));
        int oldColor = mTextPaint.getColor();
        //设置文字颜色
        mTextPaint.setColor(color);

        if (TEXT_ORIENT_HORIZONTAL == mTextOrientation){
            //绘制文字
            drawHorizontalImpl(shadowCanvas, dx + shadowDx, dy + shadowDy);
        }else if (TEXT_ORIENT_VERTICAL == mTextOrientation){
            drawVerticalImpl(shadowCanvas, dx + shadowDx, dy + shadowDy);
        }

        //清除模糊蒙板
        mTextPaint.setMaskFilter(null);
        //绘制阴影到主画布中
        canvas.drawBitmap(shadowBitmap, 0, 0, null);

        //恢复文字颜色
        mTextPaint.setColor(oldColor);
    }

    //绘制文字纹理图
    private void drawTextTexture(Canvas canvas, float dx, float dy, int textureMode, Bitmap bitmap) {
        //新建图层
        int layerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), mTextPaint, Canvas.ALL_SAVE_FLAG);

        // The text is drawn into the offscreen layer opened by saveLayer; with SRC_IN set next,
        // the bitmap survives only where text pixels already exist, and restoreToCount composites
        // the result onto the canvas.
        if (TEXT_ORIENT_HORIZONTAL == mTextOrientation){
            //绘制图形
            drawHorizontalImpl(canvas, dx, dy);
        }else if (TEXT_ORIENT_VERTICAL == mTextOrientation){
            drawVerticalImpl(canvas, dx, dy);
        }
        //设置混合模式
        mTextPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Centre-crop picks the larger of the two scale ratios so the bitmap covers the content:
        // content 200×100 with a 100×100 bitmap gives scale 2, a 200×200 image and offsetY -50,
        // trimming 50 px top and bottom.
        if (TEXTURE_CENTERCROP == textureMode) {
            float scale = mContentWidth / bitmap.getWidth();
            if (scale < mContentHeight / bitmap.getHeight()) {
                scale = mContentHeight / bitmap.getHeight();
            }
            float offsetX = (mContentWidth - bitmap.getWidth() * scale) / 2;
            float offsetY = (mContentHeight - bitmap.getHeight() * scale) / 2;
            //设置绘制bitmap的matrix
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Shifted by the layer offset and by the left and top expansion so the image lines up
            // with where the text was drawn.
            matrix.postTranslate(offsetX + dx + mContentExpandSize[0], offsetY + dy + mContentExpandSize[1]);
            //图片填充，在SRC_IN混合模式下，只会显示两层相交的部分，所以需要先绘制文字
            canvas.drawBitmap(bitmap, matrix, mTextPaint);
        } else if (TEXTURE_REPEAT == textureMode) {
            //设置重复模式
            mTextPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            //绘制矩形
            RectF rectF = new RectF(dx + mContentExpandSize[0], dy + mContentExpandSize[1],
                    dx + mContentWidth + mContentExpandSize[0] + mContentExpandSize[2],
                    dy + mContentHeight + mContentExpandSize[1] + mContentExpandSize[3]);
            // The tiled rectangle covers the content plus its expansion on all four sides.
            canvas.drawRect(rectF, mTextPaint);

            //清除shader
            mTextPaint.setShader(null);
        }

        //清除混合模式
        mTextPaint.setXfermode(null);

        //恢复图层
        canvas.restoreToCount(layerId);
    }

    //绘制水平文字，逐字绘制以便应用字间距
    //首行基线y坐标 = |ascent| - 文字顶部空隙 + 顶部扩展
    private void drawHorizontalImpl(Canvas canvas, float dx, float dy) {
        // Subtracting the top gap of the whole text lifts the first row so its highest ink touches
        // the top expansion line: ascent 38, gap 6 and expansion 20 put the first baseline at 52.
        final float ascent = Math.abs(mTextPaint.getFontMetrics().ascent);
        final float gap = getTextAroundGaps(mText)[1];
        //首行文字基线y坐标
        float baseLineX = ascent - gap + mContentExpandSize[1];
        //文字绘制x坐标
        float x = 0f;
        //文字绘制y坐标
        float y = 0f;
        // Minimum left and right gaps over all rows, used so the row with the smallest side gap
        // sits flush and others shift by their difference.
        float[] lrGaps = getHorizontalFormatTextLRGaps(mFormatTextList);

        for (int i = 0; i < mFormatTextList.size(); i++) {
            // Rows are spaced by line spacing times text size; an empty row still advances the row
            // index, keeping blank lines as vertical space.
            y = i * (mTextLineSpacing * mTextSize) + baseLineX;
            String line = mFormatTextList.get(i);
            if (TextUtils.isEmpty(line)) {
                continue;
            }

            String startChar = line.substring(0, 1);
            String endChar = line.substring(line.length() - 1);

            // Ink width of the row: its bound width, plus letter spacing between code points, plus
            // how much its first and last glyph gaps exceed the minimum gaps.
            float contentWidth = getTextBoundDimension(line)[0] +
                    (line.codePointCount(0, line.length()) - 1) * (mTextLetterSpacing * mTextSize) + (getTextAroundGaps(startChar)[0] - lrGaps[0] + (getTextAroundGaps(endChar)[2] - lrGaps[1]));

            // Starting at the left expansion minus the minimum left gap puts the ink of the row
            // with the smallest gap exactly on the content's left edge.
            x = mContentExpandSize[0] - lrGaps[0];
            // Centre and right alignment distribute the leftover content width: a 120 px row in
            // 200 px moves 40 px for centre, 80 px for right.
            if (TEXT_ALIGN_CENTER == mTextAlignType) {
                x += (mContentWidth - contentWidth) / 2;
            } else if (TEXT_ALIGN_RIGHT == mTextAlignType) {
                x += (mContentWidth - contentWidth);
            }

            int start = 0;
            // Drawing one code point at a time lets letter spacing be inserted; offsetByCodePoints
            // keeps surrogate pairs together, and each step advances by the previous code point's
            // measured advance plus the spacing.
            int end = line.offsetByCodePoints(0, 1);
            canvas.drawText(line, start, end, x + dx, y + dy, mTextPaint);
            while (end < line.length()) {
                x += mTextPaint.measureText(line, start, end) + mTextLetterSpacing * mTextSize;
                start = end;
                end = line.offsetByCodePoints(start, 1);
                canvas.drawText(line, start, end, x + dx, y + dy, mTextPaint);
            }
        }
    }

    //绘制垂直文字，列从右向左排列，每列逐字从上向下绘制
    private void drawVerticalImpl(Canvas canvas, float dx, float dy) {
        final float gap = getTextAroundGaps(mText)[1];

        // All columns share one width, the widest single glyph advance in the whole text.
        float verticalWidth = getVerticalTextColumnWidth(mText);
        float textHeight = getTextBoundDimension(mText)[1];
        //文字绘制x坐标
        float x = 0f;
        //文字绘制y坐标
        float y = 0f;

        for (int i = 0; i < mFormatTextList.size(); i++) {
            // Column 0 is the rightmost and later columns step left: content width 200, column
            // width 40, spacing 1.2 at size 40 put column 0 at 160 and column 1 at 112, plus the
            // left expansion.
            x = mContentWidth - verticalWidth - i * (mTextLineSpacing * mTextSize) + mContentExpandSize[0];
            String line = mFormatTextList.get(i);
            if (TextUtils.isEmpty(line)) {
                continue;
            }

            // Each glyph step is text size times one plus letter spacing; a column's height is the
            // steps between its first and last glyph plus the ink height of the text.
            float contentHeight = (line.codePointCount(0, line.length()) - 1) * (mTextSize + mTextLetterSpacing * mTextSize) + textHeight;
            // The top-aligned first baseline, built like the horizontal one; CENTER and RIGHT then
            // push it down by half or all of the leftover height.
            y = Math.abs(mTextPaint.getFontMetrics().ascent) - gap + mContentExpandSize[1];
            if (TEXT_ALIGN_CENTER == mTextAlignType) {
                y += (mContentHeight - contentHeight) / 2;
            } else if (TEXT_ALIGN_RIGHT == mTextAlignType) {
                y += (mContentHeight - contentHeight);
            }

            int j = 0;
            for (int start = 0; start < line.length(); start = line.offsetByCodePoints(start, 1), j++) {
                // The glyph index j counts code points, so a surrogate pair takes one step.
                float tempY = j * (mTextSize + mTextLetterSpacing * mTextSize) + y;
                canvas.drawText(line, start, line.offsetByCodePoints(start, 1), x + dx, tempY + dy, mTextPaint);
            }
        }
    }

    private float calculateHorizontalHeight(List<String> list) {
        if (list.isEmpty()) {
            return 0;
        }

        float height = 0;
        String testStr = "";
        for (int i = 0; i < list.size(); ++i) {
            // Joining all rows makes the bound height reflect the tallest and deepest glyphs
            // anywhere in the text.
            testStr += list.get(i);
        }

        height = getTextBoundDimension(testStr)[1];
        // Three rows at size 40 with spacing 1.0, ink height 30 and descent 10 give 80 + 30 + 10 =
        // 120.
        height = (list.size() - 1) * (mTextLineSpacing * mTextSize) + height + mTextPaint.getFontMetrics().descent;

        return height;
    }

    private float calculateVerticalWidth(List<String> list) {
        if (list.isEmpty()) {
            return 0;
        }

        float width = 0;
        String testStr = "";
        for (int i = 0; i < list.size(); ++i) {
            testStr += list.get(i);
        }

        // One widest-glyph column width plus the spacing for each further column.
        width = getVerticalTextColumnWidth(testStr);
        width = mTextLineSpacing * mTextSize * (list.size() - 1) + width;

        return width;
    }

    //根据宽度格式化内容，并放到list中
    private void formatHorizontalTextList(String text, float maxWidth, List<String> list) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        // The list is cleared only after the empty check, so empty text leaves the earlier rows in
        // place.
        list.clear();
        String line = "";
        String character = "";
        for (int i = 0; i < text.length(); ++i) {
            // Walks UTF-16 units one at a time, unlike the drawing code, which steps by code
            // points.
            character = text.substring(i, i + 1);
            if (character.equals("\n")) {
                //换行符直接结束当前行
                list.add(line);
                line = "";
            } else {
                float prePaddingLeft = line.isEmpty() ? 0 : getTextAroundGaps(line.substring(0, 1))[0];
                float endPaddingRight = getTextAroundGaps(character)[2];
                //当前行加上新字符后的宽度，去掉首字符左空隙和新字符右空隙
                float testWidth = mTextPaint.measureText(line) - prePaddingLeft + line.length() * (mTextLetterSpacing * mTextSize) +
                        (mTextPaint.measureText(character) - endPaddingRight) * mLineChangeCorrectCoef;
                // Reaching the limit pushes the current row and starts a new one with this
                // character, so a character wider than the limit still gets a row of its own.
                // Limit 100 with a 78 px row and a 25 px glyph with a 3 px right gap: 78 + 22 ×
                // 0.92 = 98.24, so it fits.
                if (testWidth >= maxWidth) {
                    if (!TextUtils.isEmpty(line)) {
                        list.add(line);
                    }
                    line = character;
                } else {
                    line = line + character;
                }
            }
        }

        // The trailing partial row is kept; an empty tail after a final newline is not added.
        if (!TextUtils.isEmpty(line)) {
            list.add(line);
        }
    }

    //根据高度格式化内容，并放到list中
    private void formatVerticalTextList(String text, float maxHeight, List<String> list) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        list.clear();
        String line = "";
        String character = "";
        // The ink height of the whole text serves as the height estimate for one glyph.
        float fontHeight = getTextBoundDimension(text)[1];
        for (int i = 0; i < text.length(); ++i) {
            character = text.substring(i, i + 1);
            if (character.equals("\n")) {
                list.add(line);
                line = "";
            } else {
                float prePaddingLeft = line.isEmpty() ? 0 : getTextAroundGaps(line.substring(0, 1))[1];
                float testHeight = (mTextSize + mTextLetterSpacing * mTextSize) * line.length() - prePaddingLeft + mLineChangeCorrectCoef * fontHeight;
                // With size 40, no letter spacing, no top gap, glyph height 30 and limit 200: four
                // characters give 160 + 27.6 < 200, so a fifth is added; at five, 200 + 27.6 ≥ 200
                // and the sixth starts a new column.
                if (testHeight >= maxHeight) {
                    if (!TextUtils.isEmpty(line)) {
                        list.add(line);
                    }
                    line = character;
                } else {
                    line = line + character;
                }
            }
        }

        if (!TextUtils.isEmpty(line)) {
            list.add(line);
        }
    }


    //获取格式化列表中各行首尾字符的最小左右间隙
    private float[] getHorizontalFormatTextLRGaps(List<String> list) {
        // -1 marks "not yet set"; if no row is non-empty, both entries stay -1.
        float[] lrGaps = new float[]{-1, -1};

        if (!list.isEmpty()) {
            String line;
            for (int i = 0; i < list.size(); i++) {
                line = list.get(i);
                if (TextUtils.isEmpty(line)) {
                    continue;
                }

                float[] startTest = getTextAroundGaps(line.substring(0, 1));
                if (-1 == lrGaps[0] || lrGaps[0] > startTest[0]) {
                    lrGaps[0] = startTest[0];
                }

                // For a one-character row, the gaps of that same character supply its right gap.
                if (1 != line.length()) {
                    startTest = getTextAroundGaps(line.substring(line.length() - 1));
                }
                if (-1 == lrGaps[1] || lrGaps[1] > startTest[2]) {
                    lrGaps[1] = startTest[2];
                }
            }
        }

        return lrGaps;
    }

    //获取纵向内容的列宽度（取单个字符的最大宽度，不一定刚好是内容宽度）
    private float getVerticalTextColumnWidth(String text) {
        float width = 0;
        // Returns the largest single code point advance; an empty string gives 0.
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            float testWidth = mTextPaint.measureText(text, i, text.offsetByCodePoints(i, 1));
            if (width < testWidth) {
                width = testWidth;
            }
        }
        return width;
    }

    //获取文字的宽度和高度，首尾空白按measureText计入宽度，中间内容按实际边界计算
    private float[] getTextBoundDimension(String text) {
        int len = text.length();
        int st = 0;

        // Every char at or below the space character, including newlines, counts as blank; an
        // all-blank string leaves the content empty.
        while ((st < len) && (text.charAt(st) <= ' ')) {
            st++;
        }
        while ((st < len) && (text.charAt(len - 1) <= ' ')) {
            len--;
        }

        String left = (st > 0) ? text.substring(0, st) : "";
        String content = ((st > 0) || (len < text.length())) ? text.substring(st, len) : text;
        String right = (len < text.length()) ? text.substring(len) : "";


        float width = 0;
        float height = 0;

        if (left.length() > 0) {
            width += mTextPaint.measureText(left);
        }

        // Blank ends count with their advance because ink bounds would ignore them; the middle
        // counts by ink width. "  ab" gives the advance of two spaces plus the ink width of "ab".
        // Height comes from the content only and is 0 for blank text.
        if (content.length() > 0) {
            Rect r = new Rect();
            mTextPaint.getTextBounds(content, 0, content.length(), r);
            width += r.width();
            height = r.height();
        }

        if (right.length() > 0) {
            width += mTextPaint.measureText(right);
        }

        return new float[]{width, height};
    }

    //获取文字实际边界与排版占位之间的空隙[left,top,right,bottom]
    //首尾有空白时对应的左、右空隙为0
    private float[] getTextAroundGaps(String text) {
        int len = text.length();
        int st = 0;

        while ((st < len) && (text.charAt(st) <= ' ')) {
            st++;
        }
        while ((st < len) && (text.charAt(len - 1) <= ' ')) {
            len--;
        }

        String left = (st > 0) ? text.substring(0, st) : "";
        String content = ((st > 0) || (len < text.length())) ? text.substring(st, len) : text;
        String right = (len < text.length()) ? text.substring(len) : "";

        //[left,top,right,bottom]
        float[] gaps = new float[]{0, 0, 0, 0};

        // Gaps are the distance between the advance box and the ink box: left is the ink's start,
        // right is the advance beyond the ink's end, top and bottom compare the ink with ascent
        // and descent.
        if (content.length() > 0) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float measureTextWidth = mTextPaint.measureText(content);

            Rect r = new Rect();
            //getTextBounds()获取的是文字的实际边界，measureText()获取的是包括左右间隙的占用宽度
            mTextPaint.getTextBounds(text, 0, text.length(), r);

            // Side gaps are set only when the advance is wider than the ink, so glyphs whose ink
            // overhangs report 0.
            if (measureTextWidth > r.width()) {
                gaps[0] = r.left;
                gaps[2] = measureTextWidth - r.right;
            }

            // The top gap is how far the ascent reaches above the ink top; it stays 0 when the ink
            // is taller.
            if (Math.abs(fm.ascent) > Math.abs(r.top)) {
                gaps[1] = Math.abs(fm.ascent) - Math.abs(r.top);
            }
            if (Math.abs(fm.descent) > Math.abs(r.bottom)) {
                gaps[3] = Math.abs(fm.descent) - Math.abs(r.bottom);
            }
        }

        // Blank characters at an end make that side's gap 0, since the blank advance already spans
        // the space there.
        if (left.length() > 0) {
            gaps[0] = 0;
        }
        if (right.length() > 0) {
            gaps[2] = 0;
        }

        return gaps;
    }
}
