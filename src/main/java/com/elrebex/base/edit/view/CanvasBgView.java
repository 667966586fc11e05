/*
 * Paints the page background in three layers per frame: a colour fill, then a texture that is
 * either tiled or scaled to cover the page and moved by its own transform, then a nine-patch
 * frame. Setters only store state and call invalidate, and onDraw reads that state. Texture and
 * frame bitmaps arrive later through Glide targets. Each target checks that it is still the
 * current one, so a slow earlier load cannot replace a newer choice. Stage sizes and the texture
 * transform are in canvas units, and drawing multiplies them by mZoomFactor. hasTransparentPart
 * and getRenderBitmap reuse the same cover geometry as drawTexture.
 */
package com.elrebex.base.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elrebex.base.util.ConvertUtil;

/**
 * The page background: a colour, under a texture image that either covers the page
 * ("centerCrop", then moved by the texture transform) or is tiled ("repeat"). Sizes and the
 * texture transform are in canvas units; the view draws them times the zoom factor.
 */
public class CanvasBgView extends View {
    /**
     * Colour text parsed by ConvertUtil on each draw; null or empty means no fill.
     */
    private String mColor = null;
    /**
     * "repeat" tiles the bitmap; every other value, null included, takes the cover branch in
     * drawTexture.
     */
    private String mTextureMode = null;
    private Bitmap mTextureBitmap = null;
    /**
     * Page size in canvas units, not view pixels.
     */
    private int mStageWidth = 0;
    private int mStageHeight = 0;
    private float mZoomFactor = 1.0f;
    // left, top, scaleX, scaleY, rotate of the texture in canvas units
    private final float[] mTextureTransform = new float[]{0, 0, 1, 1, 0};
    /**
     * Shared by texture and frame drawing; FILTER_BITMAP smooths scaled bitmaps. drawFrame changes
     * its alpha and sets it back to 255.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mFrameBitmap = null;
    /**
     * Four numbers {left, top, right, bottom} in the frame image's pixels, or null for a frame
     * that stretches as a whole.
     */
    private List<Float> mFrameStretchArea = null;
    private float mFrameScale = 1.0f;
    private float mFrameOpacity = 1.0f;
    /**
     * The newest texture load; replacing or nulling it makes older callbacks drop their result.
     */
    private CustomTarget<Bitmap> mTextureTarget = null;
    private CustomTarget<Bitmap> mFrameTarget = null;

    public CanvasBgView(Context context) {
        this(context, null);
    }

    public CanvasBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the colour and loads the texture from a file path or url; an empty path clears it.
     */
    public boolean setBackground(String textureMode, String texturePath, String color, int stageWidth, int stageHeight) {
        mColor = color;
        mStageWidth = stageWidth;
        mStageHeight = stageHeight;
        // Nulling the target first means a load still running for an earlier path is ignored when
        // it finishes.
        mTextureTarget = null;
        // With either value empty the texture bitmap is cleared at once, but the given mode is
        // still stored.
        if (TextUtils.isEmpty(texturePath) || TextUtils.isEmpty(textureMode)) {
            setTexture(textureMode, null, stageWidth, stageHeight);
            return true;
        }
        mTextureTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // A callback from a superseded request arrives here after a newer setBackground
                // call and must not win.
                if (mTextureTarget != this) {
                    return;
                }
                setTexture(textureMode, resource, stageWidth, stageHeight);
            }

            @Override
            public void onLoadCleared(@Nullable android.graphics.drawable.Drawable placeholder) {
            }
        };
        // Until the bitmap arrives, the previous texture bitmap stays on screen; invalidate shows
        // the new colour straight away.
        Glide.with(getContext()).asBitmap().load(texturePath).into(mTextureTarget);
        invalidate();
        return true;
    }

    /**
     * Sets a bitmap directly without loading and leaves mTextureTarget alone, so a load started
     * earlier by setBackground can still replace this bitmap when it completes.
     */
    public void setTexture(String textureMode, Bitmap bitmap, int stageWidth, int stageHeight) {
        mTextureMode = textureMode;
        mTextureBitmap = bitmap;
        mStageWidth = stageWidth;
        mStageHeight = stageHeight;
        invalidate();
    }

    /**
     * Values are in canvas units; scaleX and scaleY multiply the cover size, and rotate is in
     * degrees about the scaled texture's centre. The repeat mode does not read them.
     */
    public void setTextureTransform(float left, float top, float scaleX, float scaleY, float rotate) {
        mTextureTransform[0] = left;
        mTextureTransform[1] = top;
        mTextureTransform[2] = scaleX;
        mTextureTransform[3] = scaleY;
        mTextureTransform[4] = rotate;
        invalidate();
    }

    /**
     * A frame image over the page, from a file path or url; null takes it away. stretchArea
     * {left, top, right, bottom} in the image's pixels is the part that stretches, so the corners
     * keep their size (times scale, in canvas units).
     */
    public void setFrame(String framePath, List<Float> stretchArea, float scale, float opacity) {
        mFrameStretchArea = stretchArea;
        mFrameScale = scale;
        mFrameOpacity = opacity;
        // Same superseding rule as the texture target; an empty path clears the frame at once.
        mFrameTarget = null;
        if (TextUtils.isEmpty(framePath)) {
            mFrameBitmap = null;
            invalidate();
            return;
        }
        mFrameTarget = new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (mFrameTarget != this) {
                    return;
                }
                mFrameBitmap = resource;
                invalidate();
            }

            @Override
            public void onLoadCleared(@Nullable android.graphics.drawable.Drawable placeholder) {
            }
        };
        // No invalidate here: the old frame stays drawn until the new bitmap is ready.
        Glide.with(getContext()).asBitmap().load(framePath).into(mFrameTarget);
    }

    public void setZoomFactor(float zoomFactor) {
        mZoomFactor = zoomFactor;
        invalidate();
    }

    public String getColor() {
        return mColor;
    }

    public String getTextureMode() {
        return mTextureMode;
    }

    public float getTextureTransX() {
        return mTextureTransform[0];
    }

    public float getTextureTransY() {
        return mTextureTransform[1];
    }

    public float getTextureScaleX() {
        return mTextureTransform[2];
    }

    public float getTextureRotate() {
        return mTextureTransform[4];
    }

    public float getZoomFactor() {
        return mZoomFactor;
    }

    public Bitmap getTextureBitmap() {
        return mTextureBitmap;
    }

    /**
     * Whether something under the page would show through: no opaque colour and no texture
     * without alpha over it.
     */
    public boolean hasTransparentPart() {
        // Only a colour with alpha exactly 255 counts as opaque.
        boolean opaqueColor = !TextUtils.isEmpty(mColor) && Color.alpha(ConvertUtil.convertColorToInt(mColor)) == 255;
        boolean opaqueTexture = false;
        // Only an unrotated cover texture without alpha is checked; a rotated one is treated as
        // not covering the page.
        if (mTextureBitmap != null && !mTextureBitmap.hasAlpha() && "centerCrop".equals(mTextureMode) && mTextureTransform[4] == 0) {
            // Example: a 1000x800 stage and a 500x500 bitmap give scale max(2, 1.6) = 2, so the
            // image is 1000x1000 with left 0 and top -100. At offset (0, 0) and scale 1 it reaches
            // 1000 and 900, which covers the page.
            float scale = Math.max((float) mStageWidth / mTextureBitmap.getWidth(), (float) mStageHeight / mTextureBitmap.getHeight());
            float left = (mStageWidth - mTextureBitmap.getWidth() * scale) / 2.0f + mTextureTransform[0];
            float top = (mStageHeight - mTextureBitmap.getHeight() * scale) / 2.0f + mTextureTransform[1];
            opaqueTexture = left <= 0 && top <= 0
                    && left + mTextureBitmap.getWidth() * scale * mTextureTransform[2] >= mStageWidth
                    && top + mTextureBitmap.getHeight() * scale * mTextureTransform[3] >= mStageHeight;
        }
        // A tiled texture without alpha fills the whole page whatever its offset.
        return !opaqueColor && !opaqueTexture && !(mTextureBitmap != null && !mTextureBitmap.hasAlpha() && "repeat".equals(mTextureMode));
    }

    /**
     * The background as shown now, at the view's size.
     */
    public Bitmap getRenderBitmap() {
        // Uses the laid-out size when there is one, otherwise the stage times the zoom rounded up.
        // For example, a stage 333 wide at zoom 0.5 gives 166.5, which becomes 167.
        int width = getWidth() > 0 ? getWidth() : (int) Math.ceil(mStageWidth * mZoomFactor);
        int height = getHeight() > 0 ? getHeight() : (int) Math.ceil(mStageHeight * mZoomFactor);
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // draw runs onDraw with whatever bitmaps are loaded now; pending loads are not waited for.
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The layer order is colour, texture, then frame, each over the one before.
        if (!TextUtils.isEmpty(mColor)) {
            canvas.drawColor(ConvertUtil.convertColorToInt(mColor));
        }
        // A recycled bitmap cannot be drawn, so it is skipped rather than passed to the canvas.
        if (mTextureBitmap != null && !mTextureBitmap.isRecycled()) {
            drawTexture(canvas);
        }
        if (mFrameBitmap != null) {
            drawFrame(canvas);
        }
    }

    private void drawTexture(Canvas canvas) {
        canvas.save();
        // After this scale, everything below is drawn in canvas units.
        canvas.scale(mZoomFactor, mZoomFactor);
        if ("repeat".equals(mTextureMode)) {
            // Tiles start at the page's top-left, and the texture transform is not applied in this
            // mode.
            mPaint.setShader(new BitmapShader(mTextureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(0, 0, mStageWidth, mStageHeight, mPaint);
            mPaint.setShader(null);
        } else {
            // Covers the page keeping the image's ratio, centred, then moved by the transform.
            float scale = Math.max((float) mStageWidth / mTextureBitmap.getWidth(), (float) mStageHeight / mTextureBitmap.getHeight());
            // Width and height include the transform's scale, but the centring below uses the
            // unscaled cover size. Scaling therefore grows the image right and down from its
            // left/top, while rotation turns it about its scaled centre.
            float width = mTextureBitmap.getWidth() * scale * mTextureTransform[2];
            float height = mTextureBitmap.getHeight() * scale * mTextureTransform[3];
            float left = (mStageWidth - mTextureBitmap.getWidth() * scale) / 2.0f + mTextureTransform[0];
            float top = (mStageHeight - mTextureBitmap.getHeight() * scale) / 2.0f + mTextureTransform[1];
            // Clipping keeps a moved or enlarged texture from drawing outside the page.
            canvas.clipRect(0, 0, mStageWidth, mStageHeight);
            // Canvas operations apply to later drawing in reverse order: bitmap pixels are first
            // scaled to width by height, then moved to left/top, then rotated about that box's
            // centre in page coordinates.
            canvas.rotate(mTextureTransform[4], left + width / 2.0f, top + height / 2.0f);
            canvas.translate(left, top);
            canvas.scale(width / mTextureBitmap.getWidth(), height / mTextureBitmap.getHeight());
            canvas.drawBitmap(mTextureBitmap, 0, 0, mPaint);
        }
        canvas.restore();
    }

    private void drawFrame(Canvas canvas) {
        // Example: opacity 0.5 gives 127, because the cast truncates 127.5.
        mPaint.setAlpha((int) (255 * mFrameOpacity));
        // The frame fills the page in view pixels, and its corner scale is also multiplied by the
        // zoom, so corners shrink and grow with the page.
        drawNinePatch(canvas, mFrameBitmap, mFrameStretchArea, new RectF(0, 0, mStageWidth * mZoomFactor, mStageHeight * mZoomFactor),
                mFrameScale * mZoomFactor, mPaint);
        // The paint is shared with drawTexture, so its alpha must be restored.
        mPaint.setAlpha(255);
    }

    /**
     * Nine-patch drawing into dst: stretchArea {left, top, right, bottom} in the image's pixels
     * stretches, the corners keep their size times scale.
     */
    static void drawNinePatch(Canvas canvas, Bitmap bitmap, List<Float> stretchArea, RectF dst, float scale, Paint paint) {
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        // Without a usable stretchArea, the whole image is the stretch part: corners and edges
        // have zero size and only the centre patch is drawn, filling dst.
        float[] stretch = new float[]{0, 0, imageWidth, imageHeight};
        if (stretchArea != null && stretchArea.size() >= 4) {
            for (int i = 0; i < 4; i++) {
                stretch[i] = stretchArea.get(i);
            }
        }
        // Cut lines in source pixels; fractional values are truncated.
        int[] srcX = new int[]{0, (int) stretch[0], (int) stretch[2], imageWidth};
        int[] srcY = new int[]{0, (int) stretch[1], (int) stretch[3], imageHeight};
        // Example: an image 90 wide with stretch left 30 and right 60, scale 2 and dst from 0 to
        // 400 gives columns at 0, 60, 340 and 400. The side columns stay 60 wide, and the middle
        // 30 pixels stretch to 280.
        float[] dstX = new float[]{dst.left, dst.left + stretch[0] * scale, dst.right - (imageWidth - stretch[2]) * scale, dst.right};
        float[] dstY = new float[]{dst.top, dst.top + stretch[1] * scale, dst.bottom - (imageHeight - stretch[3]) * scale, dst.bottom};
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Skips patches with no source pixels, such as the left column when the stretch
                // left is 0.
                if (srcX[column + 1] <= srcX[column] || srcY[row + 1] <= srcY[row]) {
                    continue;
                }
                canvas.drawBitmap(bitmap, new Rect(srcX[column], srcY[row], srcX[column + 1], srcY[row + 1]),
                        new RectF(dstX[column], dstY[row], dstX[column + 1], dstY[row + 1]), paint);
            }
        }
    }
}
