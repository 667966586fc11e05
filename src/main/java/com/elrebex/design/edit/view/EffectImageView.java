/*
 * Renders a content bitmap with stacked effects inside the decorated content area. Setters store
 * their parameters and then rerun updateTransform, which resamples the content bitmap to the
 * content size. It uses either a stretch path or a fit-and-mask path, then builds contours, a
 * blurred copy, a colour-effect copy and a blend copy from that result, and records a region of
 * interest reported by native code. onDraw composites each stored EffectLayer from last to first,
 * then a layer built from the view's own fields, then an optional frame. Display modes 1 and 2
 * skip the effects and draw only the fitted bitmap, with a tinted mask on top in mode 2.
 */
package com.elrebex.design.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.elrebex.design.edit.FrameRenderer;
import com.elrebex.design.edit.model.CanvasColour;
import com.elrebex.design.nativecode.NativeImageUtils;
import com.elrebex.design.util.BitmapUtils;
import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class EffectImageView extends ContentDecorView {
    /**
     * 0 runs the full effect pipeline, 1 draws only the fitted content and 2 also overlays
     * maskTintBitmap; setDisplayMode ignores any other value.
     */
    private int displayMode = 0;
    /**
     * Content offset in source-bitmap pixels, applied before the fit scaling in createFitMatrix;
     * in modes 1 and 2 it is multiplied by minScale first.
     */
    private float offsetX2 = 0.0f;
    private float offsetY2 = 0.0f;
    /**
     * Extra zoom applied about the bitmap centre before fitting, and also multiplied into the
     * output size of the fit path in transformBitmap.
     */
    private float contentScale = 1.0f;
    private Bitmap contentBitmap = null;
    private Bitmap maskBitmap = null;
    private Bitmap maskTintBitmap = null;
    /**
     * Output of updateTransform and the input of every derived bitmap; the blur, contour, blend
     * and effect setters only rebuild their bitmap while this is non-null.
     */
    private Bitmap contentTransformBitmap = null;
    /**
     * Caps the working size in the fit path of transformBitmap; a value of 0 or less disables the
     * cap.
     */
    private int transformMaxSize = 2000;
    private List<Path> contours = null;
    private Bitmap maskEffectBitmap = null;
    private Bitmap blurBitmap = null;
    private Bitmap blendBitmap = null;
    /**
     * Modes 0 and 1 select the stretch path of transformBitmap when frameRect is non-empty and
     * frameInset is positive; the mode is passed on to BitmapUtils.stretchBitmap.
     */
    private int frameMode = 0;
    private Rect frameRect = null;
    /**
     * Used as the scale factor for both the bitmap and frameRect before stretching, not as a
     * distance.
     */
    private float frameInset = 1;
    private int frameType = 0;
    private Bitmap frameBitmap = null;
    private Rect frameStretchRect = null;
    /**
     * Together with frameBitmap and frameScale, this shrinks the transformed content so that it
     * fits the frame opening.
     */
    private Rect frameDisplayRect = null;
    private float frameScale = 1;
    private float frameAlpha = 1;
    /**
     * Region of interest in content units, or empty; computeDecorExpand subtracts its margins from
     * the decoration expansion.
     */
    private RectF contentRegion = null;
    /**
     * Minimum expansion per side, in the order left, top, right, bottom.
     */
    private float[] contentPadding = null;
    /**
     * Passed as the clip flag of transformBitmap, where it enables a native downsample for sources
     * much larger than the output.
     */
    private boolean areaInterpolation = false;
    /**
     * Shared by every draw helper; each helper restores the colour, filter, style or path effect
     * it changes so that later bitmap draws are unaffected.
     */
    private Paint paint = null;

    /**
     * Per-layer cache of bitmaps derived from the content, next to the effect parameters inherited
     * from Decoration; setImageEffectLayers fills it and updateTransform refreshes it.
     */
    public static class EffectLayer extends Decoration {
        public Bitmap transformedBitmap = null;
        public Bitmap maskSource = null;
        public Bitmap effectBitmap = null;
        public List<Path> layerContours = null;
        public Bitmap blurredBitmap = null;
        public Bitmap blendedBitmap = null;
    }

    public EffectImageView(Context context) {
        this(context, null);
    }

    public EffectImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(false);
        contentPadding = new float[]{0, 0, 0, 0};
    }

    /**
     * Draw order: blurred shadow at the bottom, an outer contour stroke (sizeMode 1), the body
     * bitmap, then any other contour stroke on top. The matrix maps transformed-bitmap pixels to
     * view coordinates; e.g. a 1000-pixel-wide transformedBitmap with contentWidth 500 gives
     * scaleX 0.5.
     */
    private void drawLayer(Canvas canvas, EffectLayer layer) {
        Matrix matrix = new Matrix();
        // The scale below is applied before this translation, so the translation stays in content
        // units.
        matrix.postTranslate(layer.insetX + contentExpandSize[0], layer.insetY + contentExpandSize[1]);
        if (layer.transformedBitmap != null) {
            float scaleX = contentWidth / layer.transformedBitmap.getWidth();
            float scaleY = contentHeight / layer.transformedBitmap.getHeight();
            matrix.preScale(scaleX, scaleY);
        }
        // A limit of 0 or more enables the shadow; createBlurredBitmap returns null for negative
        // radii, so both checks agree.
        if (layer.limit >= 0 && layer.blurredBitmap != null) {
            drawColorFilteredBitmap(canvas, layer.blurredBitmap, matrix, layer.limit, layer.offsetX, layer.offsetY, layer.offsetMode);
        }
        // A stroke is centred on its path, so at double width the body drawn next hides the inner
        // half where it is opaque, leaving about size visible outside.
        if (1 == layer.sizeMode && layer.size > 0 && layer.layerContours != null) {
            drawContours(canvas, layer.layerContours, matrix, layer.size * 2, layer.flag);
        }
        // Body priority is blend result, then colour effect, then plain content. The colour-effect
        // test repeats applyColorEffect's guard, so an effectBitmap left over from older valid
        // parameters is not drawn once they become invalid.
        if (layer.blendedBitmap != null && layer.index != -1 && layer.bitmap != null) {
            canvas.drawBitmap(layer.blendedBitmap, matrix, paint);
        } else if (layer.effectBitmap != null
                && ((layer.kind == 0 && layer.colors != null && layer.colors.length >= 1)
                || (1 == layer.kind && layer.colors != null && layer.stops != null && layer.colors.length == layer.stops.length))) {
            canvas.drawBitmap(layer.effectBitmap, matrix, paint);
        } else if (layer.transformedBitmap != null) {
            canvas.drawBitmap(layer.transformedBitmap, matrix, paint);
        }
        if (layer.sizeMode != 1 && layer.size > 0 && layer.layerContours != null) {
            drawContours(canvas, layer.layerContours, matrix, layer.size, layer.flag);
        }
    }

    /**
     * Fills the bitmap's alpha shape with the int passed as offsetMode, through an SRC_IN colour
     * filter. The copy is shifted by the offset minus blurRadius in view units; e.g. offset (10,
     * 10) with radius 4 moves it by (6, 6).
     */
    private void drawColorFilteredBitmap(Canvas canvas, Bitmap bitmap, Matrix matrix, float blurRadius, float offsetX, float offsetY, int offsetMode) {
        int prevColor = paint.getColor();
        paint.setColorFilter(new PorterDuffColorFilter(offsetMode, PorterDuff.Mode.SRC_IN));
        Matrix newMatrix = new Matrix(matrix);
        newMatrix.postTranslate(offsetX - blurRadius, offsetY - blurRadius);
        canvas.drawBitmap(bitmap, newMatrix, paint);
        paint.setColorFilter(null);
        paint.setColor(prevColor);
    }

    /**
     * Each path is copied before it is transformed, so the stored contours stay in bitmap pixels
     * and can be redrawn on the next frame. The 1dp CornerPathEffect rounds the polyline corners.
     */
    private void drawContours(Canvas canvas, List<Path> contours, Matrix matrix, float size, int color) {
        int prevColor = paint.getColor();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size);
        paint.setColor(color);
        paint.setPathEffect(new CornerPathEffect(DisplayUtils.dpToPxWithContext(getContext(), 1.0f)));
        for (int i = 0; i < contours.size(); i++) {
            Path path = new Path(contours.get(i));
            path.transform(matrix);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(prevColor);
        paint.setPathEffect(null);
    }

    /**
     * Kind 0 tints the bitmap with the first colour. Kind 1 lays a linear gradient at the given
     * angle across the bitmap bounds and needs colors and stops of equal length. Any other case
     * returns null, so drawLayer falls back to the plain content.
     */
    private Bitmap applyColorEffect(Bitmap sourceBitmap, int kind, int[] colors, float[] stops, float angle) {
        if (sourceBitmap == null) {
            return null;
        }
        if (kind == 0 && colors != null && colors.length >= 1) {
            return BitmapUtils.tintBitmap(sourceBitmap, colors[0]);
        }
        if (1 == kind && colors != null && stops != null && colors.length == stops.length) {
            float[] gradientCoordinates = CanvasColour.getGradientCoordinates(sourceBitmap.getWidth(), sourceBitmap.getHeight(), angle);
            return BitmapUtils.applyLinearGradient(sourceBitmap,
                    gradientCoordinates[0], gradientCoordinates[1], gradientCoordinates[2], gradientCoordinates[3],
                    colors, stops);
        }
        return null;
    }

    /**
     * Non-uniform scale from the bitmap size to width by height; e.g. 200x100 into 400x400 gives
     * (2, 4). It stays the identity when the bitmap is null or either side is 0.
     */
    private Matrix createScaleMatrix(Bitmap bitmap, float width, float height) {
        Matrix matrix = new Matrix();
        if (bitmap != null && 0 != width && 0 != height) {
            float scaleX = width / bitmap.getWidth();
            float scaleY = height / bitmap.getHeight();
            matrix.postScale(scaleX, scaleY);
        }
        return matrix;
    }

    /**
     * A radius of 0 is allowed and only negative radii give null; the radius is rounded, so 2.5
     * becomes 3.
     */
    private Bitmap createBlurredBitmap(Bitmap sourceBitmap, float radius) {
        if (sourceBitmap == null || radius < 0) {
            return null;
        }
        return BitmapUtils.blur(sourceBitmap, Math.round(radius));
    }

    /**
     * The threshold is the stroke size, so a non-positive value means no outline and skips the
     * native call. Each native contour with at least two points becomes a closed polyline; single
     * points are dropped. Null means failure, while an empty list is possible.
     */
    private List<Path> extractContours(Bitmap bitmap, float threshold) {
        if (bitmap == null || threshold <= 0) {
            return null;
        }
        List<List<int[]>> coordinates = new ArrayList<>();
        if (!NativeImageUtils.getWholeContours(bitmap, coordinates)) {
            return null;
        }
        List<Path> layerContours = new ArrayList<>();
        for (int i = 0; i < coordinates.size(); i++) {
            List<int[]> subCoordinates = coordinates.get(i);
            if (subCoordinates.size() > 1) {
                Path path = new Path();
                path.moveTo(coordinates.get(i).get(0)[0], coordinates.get(i).get(0)[1]);
                for (int j = 1; j < coordinates.get(i).size(); j++) {
                    path.lineTo(coordinates.get(i).get(j)[0], coordinates.get(i).get(j)[1]);
                }
                path.close();
                layerContours.add(path);
            }
        }
        return layerContours;
    }

    /**
     * Type 1 blends and type 0 composites; any other type, such as the -1 that drawLayer treats as
     * off, gives null, as does a missing bitmap.
     */
    private Bitmap applyBlend(Bitmap sourceBitmap, int blendType, Bitmap blendSource) {
        if (sourceBitmap == null || blendSource == null) {
            return null;
        }
        if (1 == blendType) {
            return BitmapUtils.blendBitmap(sourceBitmap, blendSource);
        }
        if (blendType == 0) {
            return BitmapUtils.compositeBitmap(sourceBitmap, blendSource);
        }
        return null;
    }

    /**
     * Returns the content rendered at width by height, or smaller in the capped fit path, or null
     * for a null bitmap or non-positive size. It then optionally adjusts that result to a frame
     * opening.
     */
    private Bitmap transformBitmap(Bitmap bitmap, float width, float height, float offsetX, float offsetY, float scaleRatio, int mode, Rect rect, float scale, Bitmap effectBitmap, Bitmap bgBitmap, Rect clipRect, float effectRatio, boolean clip) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap transformedBitmap = null;
        boolean allowTransform = false;
        float scaledWidth = width;
        float scaledHeight = height;
        // Stretch path: only used for modes 0 and 1 with a usable rect and a positive scale; the
        // offset, zoom and mask are not applied here.
        if ((mode == 0 || 1 == mode)
                && rect != null
                && !rect.isEmpty()
                && scale > 0) {
            Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, scale, scale);
            // The rect is scaled with the bitmap and truncated; e.g. (10,10,50,50) at scale 0.5
            // becomes (5,5,25,25).
            Rect scaledRect = new Rect((int) (rect.left * scale), (int) (rect.top * scale),
                    (int) (rect.right * scale), (int) (rect.bottom * scale));
            Rect bitmapBounds = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
            // If the scaled rect falls outside the bitmap, the whole bitmap is used as the stretch
            // area.
            if (!bitmapBounds.contains(scaledRect)) {
                scaledRect = bitmapBounds;
            }
            transformedBitmap = BitmapUtils.stretchBitmap(mode, scaledBitmap, (int) width, (int) height, scaledRect);
        } else {
            // The bound is the smaller of the source's longer side and the cap. E.g. a 3000x2000
            // source with cap 2000 and a 4000x1000 target gives ratio min(0.5, 2) = 0.5, so
            // 2000x500.
            if (transformMaxSize > 0) {
                float boundSize = Math.min(Math.max(bitmap.getWidth(), bitmap.getHeight()), transformMaxSize);
                if (width > boundSize || height > boundSize) {
                    float ratio = Math.min(boundSize / width, boundSize / height);
                    scaledWidth *= ratio;
                    scaledHeight *= ratio;
                }
            }
            // Cover scale: e.g. a 2000x1000 source into 500x500 gives max(0.25, 0.5) = 0.5, so
            // outWidth is 1000 at contentScale 1.
            float scale2 = Math.max(scaledWidth / bitmap.getWidth(), scaledHeight / bitmap.getHeight());
            int outWidth = (int) (bitmap.getWidth() * scale2 * scaleRatio);
            int outHeight = (int) (bitmap.getHeight() * scale2 * scaleRatio);
            Matrix matrix;
            if (clip && outWidth > 0 && outHeight > 0) {
                // Only when the source is more than twice the output on both axes is it
                // downsampled natively. The matrix then only positions the result, with the offset
                // scaled by scale2 and the image centred, and no further scaling.
                if (bitmap.getWidth() > outWidth * 2 && bitmap.getHeight() > outHeight * 2) {
                    Bitmap bitmap2 = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
                    NativeImageUtils.resizeBitmap(contentBitmap, bitmap2, outWidth, outHeight, 3);
                    matrix = new Matrix();
                    matrix.setTranslate(offsetX * scale2, offsetY * scale2);
                    matrix.postTranslate((scaledWidth - bitmap2.getWidth()) / 2f, (scaledHeight - bitmap2.getHeight()) / 2f);
                    allowTransform = false;
                    bitmap = bitmap2;
                } else {
                    matrix = createFitMatrix(bitmap, scaledWidth, scaledHeight, offsetX, offsetY, scaleRatio);
                    allowTransform = true;
                }
            } else {
                matrix = createFitMatrix(bitmap, scaledWidth, scaledHeight, offsetX, offsetY, scaleRatio);
                allowTransform = true;
            }

            // The mask is stretched to the same scaledWidth by scaledHeight target as the content.
            transformedBitmap = BitmapUtils.renderWithMask(bitmap, (int) scaledWidth, (int) scaledHeight,
                    matrix, effectBitmap, effectBitmap != null ? createScaleMatrix(effectBitmap, scaledWidth, scaledHeight) : null,
                    allowTransform);
        }
        // Frame adjustment: the border (frame size minus opening) times effectRatio is removed
        // from the target, the content is cover-scaled and centred into that smaller box, and the
        // box is scaled back to the output size.
        if (bgBitmap != null
                && clipRect != null
                && !clipRect.isEmpty()
                && effectRatio > 0) {
            float dstWidth = transformedBitmap.getWidth() / width * (width - (bgBitmap.getWidth() - clipRect.width()) * effectRatio);
            float dstHeight = transformedBitmap.getWidth() / width * (height - (bgBitmap.getHeight() - clipRect.height()) * effectRatio);
            if (dstWidth > 0 && dstHeight > 0) {
                Matrix ratioMatrix = new Matrix();
                float cropScale = Math.max(dstWidth / scaledWidth, dstHeight / scaledHeight);
                ratioMatrix.postScale(cropScale, cropScale);
                ratioMatrix.postTranslate((dstWidth - scaledWidth * cropScale) * 0.5f, (dstHeight - scaledHeight * cropScale) * 0.5f);
                Bitmap targetBitmap = BitmapUtils.renderWithMatrix(transformedBitmap, (int) dstWidth, (int) dstHeight, ratioMatrix);
                transformedBitmap = BitmapUtils.scaleToSize(targetBitmap, (int) scaledWidth, (int) scaledHeight);
            }
        }
        return transformedBitmap;
    }

    /**
     * Order: zoom by scale about the bitmap centre, shift by the offset in bitmap pixels,
     * cover-scale to width by height, then centre. E.g. 100x50 into 200x200 scales by max(2, 4) =
     * 4 to 400x200 and shifts by (-100, 0).
     */
    private Matrix createFitMatrix(Bitmap bitmap, float width, float height, float offsetX, float offsetY, float scale) {
        Matrix matrix = new Matrix();
        if (bitmap != null && 0 != width && 0 != height) {
            matrix.postScale(scale, scale, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
            matrix.postTranslate(offsetX, offsetY);
            float scaleX = width / bitmap.getWidth();
            float scaleY = height / bitmap.getHeight();
            float scaleRatio = scaleX < scaleY ? scaleY : scaleX;
            matrix.postScale(scaleRatio, scaleRatio);
            matrix.postTranslate((width - bitmap.getWidth() * scaleRatio) / 2, (height - bitmap.getHeight() * scaleRatio) / 2);
        }
        return matrix;
    }

    /**
     * Rebuilds only the main blurred copy; stored layers keep their own.
     */
    public void setBlurRadius(float offsetX, float offsetY, float limit, int offsetMode) {
        setOffsetLimits(offsetX, offsetY, limit, offsetMode);
        if (contentTransformBitmap != null) {
            blurBitmap = createBlurredBitmap(contentTransformBitmap, limit);
        }
        updateMeasuredSize();
    }

    /**
     * Extracts contours from the current transformed content; the stroke size also serves as the
     * threshold, so a size of 0 clears them.
     */
    public void setContourParams(int decorMode, float decorSize, int decorFlag) {
        setDecorStyle(decorMode, decorSize, decorFlag);
        if (contentTransformBitmap != null) {
            contours = extractContours(contentTransformBitmap, decorSize);
        }
        updateMeasuredSize();
    }

    /**
     * Only the main blend result is rebuilt; layer blends stay as they were.
     */
    public void setBlendBitmap(int decorType, Bitmap bitmap) {
        setDecorBitmap(decorType, bitmap);
        if (contentTransformBitmap != null) {
            blendBitmap = applyBlend(contentTransformBitmap, decorType, bitmap);
        }
        updateMeasuredSize();
    }

    /**
     * Must run after any change to the content, size, offset, zoom, mask or frame. It returns
     * without touching the cached bitmaps when there is no content or a side is 0.
     */
    protected void updateTransform() {
        if (this.contentBitmap == null || 0 == this.contentWidth || 0 == this.contentHeight) {
            return;
        }
        this.contentTransformBitmap = transformBitmap(contentBitmap, contentWidth, contentHeight, offsetX2, offsetY2,
                contentScale, frameMode, frameRect, frameInset, maskBitmap, frameBitmap, frameDisplayRect, frameScale, areaInterpolation);
        // Derived bitmaps are only rebuilt in mode 0, and setDisplayMode(0) reruns this method so
        // they are current again.
        if (displayMode == 0) {
            contours = extractContours(contentTransformBitmap, decorSize);
            blurBitmap = createBlurredBitmap(contentTransformBitmap, maxOffset);
            maskEffectBitmap = applyColorEffect(contentTransformBitmap, gradientType, gradientColors, gradientPositions, gradientAngle);
            blendBitmap = applyBlend(contentTransformBitmap, decorIndex, decorBitmap);
            if (decorations != null) {
                for (Decoration decoration : decorations) {
                    EffectLayer layer = (EffectLayer) decoration;
                    // Layers use their own mask, with no frame adjustment (null frame, ratio 1)
                    // and no native downsample.
                    layer.transformedBitmap = transformBitmap(contentBitmap, contentWidth, contentHeight, offsetX2, offsetY2, contentScale,
                            frameMode, frameRect, frameInset, layer.maskSource, null, null, 1, false);
                    layer.layerContours = extractContours(layer.transformedBitmap, layer.size);
                    layer.effectBitmap = applyColorEffect(layer.transformedBitmap, layer.kind, layer.colors, layer.stops, layer.angle);
                    layer.blurredBitmap = createBlurredBitmap(layer.transformedBitmap, layer.limit);
                    layer.blendedBitmap = applyBlend(layer.transformedBitmap, layer.index, layer.bitmap);
                }
            }
        }
        if (contentRegion == null) {
            contentRegion = new RectF();
        }
        // Cleared first, so a region from an earlier transform never survives the early return
        // below.
        contentRegion.setEmpty();

        // With no mask, outline, shadow or layer, the region stays empty and computeDecorExpand
        // leaves the expansion as the superclass computed it.
        if (maskBitmap == null && contours == null && blurBitmap == null && (decorations == null || decorations.isEmpty())) {
            return;
        }

        // 计算选取区域
        int[] roi = new int[4];
        System.currentTimeMillis();
        // roi holds x, y, width and height in transformed-bitmap pixels, converted to content
        // units and clamped; e.g. a 1000-pixel bitmap, contentWidth 500, x 100, width 600 gives
        // left 50, right 350.
        if (NativeImageUtils.getWholeCoutoursROI(contentTransformBitmap, roi)) {
            float scale = contentWidth / contentTransformBitmap.getWidth();
            contentRegion.left = roi[0] * scale;
            contentRegion.top = roi[1] * scale;
            contentRegion.right = Math.min((roi[0] + roi[2]) * scale, contentWidth);
            contentRegion.bottom = Math.min((roi[1] + roi[3]) * scale, contentHeight);
        }
    }

    @Override
    protected float[] computeDecorExpand(Decoration decoration) {
        float[] borderExpand = super.computeDecorExpand(decoration);
        if (contentRegion != null && !contentRegion.isEmpty()) {
            borderExpand[0] = borderExpand[0] > contentRegion.left ? borderExpand[0] - contentRegion.left : 0;
            borderExpand[1] = borderExpand[1] > contentRegion.top ? borderExpand[1] - contentRegion.top : 0;
            borderExpand[2] = borderExpand[2] > contentWidth - contentRegion.right ? borderExpand[2] - (contentWidth - contentRegion.right) : 0;
            borderExpand[3] = borderExpand[3] > contentHeight - contentRegion.bottom ? borderExpand[3] - (contentHeight - contentRegion.bottom) : 0;
        }

        for (int i = 0; i < 4; i++) {
            borderExpand[i] = Math.max(borderExpand[i], contentPadding[i]);
        }

        return borderExpand;
    }

    @Override
    public void setContentSize(float width, float height) {
        this.contentWidth = width;
        this.contentHeight = height;
        updateTransform();
        updateMeasuredSize();
    }

    public Bitmap getContentBitmap() {
        return contentBitmap;
    }

    public Bitmap getContentTransformBitmap() {
        return contentTransformBitmap;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public Bitmap getFrameBitmap() {
        return frameBitmap;
    }

    public Rect getFrameDisplayRect() {
        return frameDisplayRect;
    }

    public float getFrameScale() {
        return frameScale;
    }

    public Rect getFrameStretchRect() {
        return frameStretchRect;
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    /**
     * Removes all stored layers; the main effect settings stay as they are.
     */
    public void refresh() {
        clearDecorations();
        updateMeasuredSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.contentBitmap == null) {
            return;
        }
        if (displayMode == 0) {
            if (null != decorations) {
                for (int i = decorations.size() - 1; i >= 0; i--) {
                    drawLayer(canvas, (EffectLayer) decorations.get(i));
                }
            }
            // A temporary layer with zero inset lets the main content reuse drawLayer.
            EffectLayer effectLayer = new EffectLayer();
            effectLayer.insetX = 0;
            effectLayer.insetY = 0;
            effectLayer.maskSource = maskBitmap;
            effectLayer.transformedBitmap = contentTransformBitmap;
            effectLayer.kind = gradientType;
            effectLayer.colors = this.gradientColors;
            effectLayer.stops = gradientPositions;
            effectLayer.angle = this.gradientAngle;
            effectLayer.effectBitmap = this.maskEffectBitmap;
            effectLayer.sizeMode = decorMode;
            effectLayer.size = decorSize;
            effectLayer.flag = decorFlag;
            effectLayer.layerContours = contours;
            effectLayer.offsetX = offsetX;
            effectLayer.offsetY = offsetY;
            effectLayer.limit = maxOffset;
            effectLayer.offsetMode = maxOffsetMode;
            effectLayer.blurredBitmap = blurBitmap;
            effectLayer.index = decorIndex;
            effectLayer.bitmap = decorBitmap;
            effectLayer.blendedBitmap = blendBitmap;
            drawLayer(canvas, effectLayer);
            if (frameBitmap != null && frameStretchRect != null && frameScale > 0) {
                FrameRenderer.drawFrame(canvas, frameType, frameBitmap, frameStretchRect, frameScale, frameAlpha);
            }
        } else if (1 == displayMode || 2 == displayMode) {
            // Cover scale for modes 1 and 2; e.g. 1000x500 into 300x300 gives max(0.3, 0.6) = 0.6,
            // a 600x300 copy created on every draw. The offsets are multiplied by it because
            // createFitMatrix reads them in the copy's pixels.
            float minScale = contentWidth / contentBitmap.getWidth();
            if (minScale < contentHeight / contentBitmap.getHeight()) {
                minScale = contentHeight / contentBitmap.getHeight();
            }
            Bitmap renderBitmap = Bitmap.createScaledBitmap(contentBitmap, (int) (contentBitmap.getWidth() * minScale),
                    (int) (contentBitmap.getHeight() * minScale), true);
            Matrix fitMatrix = createFitMatrix(renderBitmap, contentWidth, contentHeight, offsetX2 * minScale, offsetY2 * minScale, contentScale);
            fitMatrix.postTranslate(contentExpandSize[0], contentExpandSize[1]);
            canvas.drawBitmap(renderBitmap, fitMatrix, paint);

            // The tinted mask is stretched over the content area, ignoring offset and zoom.
            if (2 == displayMode && maskTintBitmap != null) {
                Matrix scaleMatrix = createScaleMatrix(maskTintBitmap, contentWidth, contentHeight);
                scaleMatrix.postTranslate(contentExpandSize[0], contentExpandSize[1]);
                canvas.drawBitmap(maskTintBitmap, scaleMatrix, paint);
            }
        }
    }

    public void setContentBitmap(Bitmap contentBitmap) {
        this.contentBitmap = contentBitmap;
        updateTransform();
        updateMeasuredSize();
    }

    public void setContentScale(float scale) {
        this.contentScale = scale;
        updateTransform();
        updateMeasuredSize();
    }

    /**
     * Switching to 0 reruns updateTransform because derived bitmaps are not rebuilt in modes 1 and
     * 2; switching to 2 retints the mask.
     */
    public void setDisplayMode(int displayMode) {
        if (displayMode != 0 && displayMode != 1 && displayMode != 2) {
            return;
        }
        this.displayMode = displayMode;
        if (displayMode == 0) {
            updateTransform();
        } else if (2 == displayMode && maskBitmap != null && maskBitmap.getWidth() > 0 && maskBitmap.getHeight() > 0) {
            maskTintBitmap = BitmapUtils.tintBitmap(maskBitmap, ColorUtils.parseHexColor("#99FF0000"));
        }
        updateMeasuredSize();
    }

    /**
     * Each layer is transformed with the current content settings. Without content,
     * transformBitmap returns null and every derived bitmap is null, so the layer draws nothing
     * until updateTransform runs with content.
     */
    public void setImageEffectLayers(List<EffectLayer> layers) {
        clearDecorations();
        if (null != layers) {
            for (EffectLayer layer : layers) {
                layer.transformedBitmap = transformBitmap(contentBitmap, contentWidth, contentHeight, offsetX2, offsetY2, contentScale,
                        frameMode, frameRect, frameInset, layer.maskSource, null, null, 1, false);
                layer.layerContours = extractContours(layer.transformedBitmap, layer.size);
                layer.effectBitmap = applyColorEffect(layer.transformedBitmap, layer.kind, layer.colors, layer.stops, layer.angle);
                layer.blurredBitmap = createBlurredBitmap(layer.transformedBitmap, layer.limit);
                layer.blendedBitmap = applyBlend(layer.transformedBitmap, layer.index, layer.bitmap);
                addDecoration(layer);
            }
        }
        updateMeasuredSize();
    }

    /**
     * Only takes effect on the next updateTransform.
     */
    public void setIsAreaInterpolation(boolean areaInterpolation) {
        this.areaInterpolation = areaInterpolation;
    }

    /**
     * The tint is only rebuilt in mode 2; in other modes it is rebuilt when setDisplayMode(2) is
     * called.
     */
    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
        if (2 == displayMode && maskBitmap != null && maskBitmap.getWidth() > 0 && maskBitmap.getHeight() > 0) {
            this.maskTintBitmap = BitmapUtils.tintBitmap(maskBitmap, ColorUtils.parseHexColor("#99FF0000"));
        }
        updateTransform();
        updateMeasuredSize();
    }

    /**
     * No retransform here; the new cap applies from the next updateTransform.
     */
    public void setTransformBitmapMaxSize(int transformMaxSize) {
        this.transformMaxSize = transformMaxSize;
    }

    public void setTransformParams(int frameMode, Rect frameRect, float frameInset) {
        this.frameMode = frameMode;
        this.frameRect = frameRect;
        this.frameInset = frameInset;
        updateTransform();
        updateMeasuredSize();
    }

    public void setContentOffset(float offsetX, float offsetY) {
        this.offsetX2 = offsetX;
        this.offsetY2 = offsetY;
        updateTransform();
        updateMeasuredSize();
    }

    /**
     * Neither retransforms nor remeasures; the padding is read the next time computeDecorExpand
     * runs.
     */
    public void setContentPadding(float left, float top, float right, float bottom) {
        contentPadding[0] = left;
        contentPadding[1] = top;
        contentPadding[2] = right;
        contentPadding[3] = bottom;
    }

    /**
     * With invalid parameters the previous maskEffectBitmap is kept, but drawLayer's own check
     * keeps it from being drawn.
     */
    public void setMaskEffect(int kind, int[] colors, float[] positions, float angle) {
        setGradient(kind, colors, positions, angle);
        if (contentTransformBitmap != null
                && ((kind == 0 && colors != null && colors.length >= 1)
                || (1 == kind && colors != null && positions != null && colors.length == positions.length))) {
            maskEffectBitmap = applyColorEffect(contentTransformBitmap, kind, colors, positions, angle);
        }
        updateMeasuredSize();
    }

    /**
     * Only type, bitmap, scale or opening changes alter the transformed content, since alpha and
     * the stretch rect only affect how the frame is drawn. A null opening always counts as a
     * change.
     */
    public void setFrameImage(int type, Bitmap frameBitmap, Rect stretch, Rect frameRect, float scale, float alpha) {
        boolean isChange = frameType != type || this.frameBitmap != frameBitmap
                || this.frameScale != scale || frameDisplayRect == null || (frameDisplayRect != null && !frameDisplayRect.equals(frameRect));
        this.frameType = type;
        this.frameBitmap = frameBitmap;
        this.frameStretchRect = stretch;
        this.frameDisplayRect = frameRect;
        this.frameScale = scale;
        this.frameAlpha = alpha;
        if (isChange) {
            updateTransform();
        }
        updateMeasuredSize();
    }
}
