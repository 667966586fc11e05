/*
 * Draws a bitmap into a rounded rectangle whose four corners can each have their own radius, using
 * Glide's bitmap pool. roundedCorners first makes sure the source uses a config that has alpha,
 * then takes an output bitmap from the pool. It paints the source through a shader inside the
 * rounded path and returns any intermediate copy to the pool.
 */
package com.elrebex.base.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;
import com.bumptech.glide.util.Preconditions;

public class TransformationHelper {
    private static void recycleCanvas(Canvas oldCanvas) {
        oldCanvas.setBitmap(null);
    }

    private static Bitmap getAlphaSafeBitmap(@NonNull BitmapPool pool, @NonNull Bitmap maybeAlphaSafe) {
        Bitmap.Config safeConfig = getAlphaSafeConfig(maybeAlphaSafe);
        // When the config already fits, the input itself is returned; roundedCorners later
        // compares the result with its input to tell whether a copy was made.
        if (safeConfig.equals(maybeAlphaSafe.getConfig())) {
            return maybeAlphaSafe;
        } else {
            Bitmap argbBitmap = pool.get(maybeAlphaSafe.getWidth(), maybeAlphaSafe.getHeight(), safeConfig);
            Canvas canvas = new Canvas(argbBitmap);
            canvas.drawBitmap(maybeAlphaSafe, 0.0F, 0.0F, null);
            return argbBitmap;
        }
    }

    @NonNull
    private static Bitmap.Config getAlphaSafeConfig(@NonNull Bitmap inBitmap) {
        // Keeps RGBA_F16 bitmaps in that config on API 26 and up. Every other config, including
        // RGB_565 which has no alpha, is redrawn as ARGB_8888 so the cut corners can be
        // transparent.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Bitmap.Config.RGBA_F16.equals(inBitmap.getConfig()) ? Bitmap.Config.RGBA_F16 : Bitmap.Config.ARGB_8888;
    }

    public static Bitmap roundedCorners(@NonNull BitmapPool pool, @NonNull Bitmap inBitmap, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // Throws IllegalArgumentException when every radius is zero or negative; one positive
        // corner is enough.
        Preconditions.checkArgument(topLeft > 0 || topRight > 0 || bottomRight > 0 || bottomLeft > 0, "one of roundingRadius must be greater than 0.");
        // Path.addRoundRect reads an x and a y radius per corner, clockwise from top-left. Writing
        // the same value to both makes each corner a circular arc; for example, topLeft 12 sets
        // entries 0 and 1 to 12.
        float[] roundedRadius = new float[8];
        roundedRadius[0] = roundedRadius[1] = topLeft;
        roundedRadius[2] = roundedRadius[3] = topRight;
        roundedRadius[4] = roundedRadius[5] = bottomRight;
        roundedRadius[6] = roundedRadius[7] = bottomLeft;

        Bitmap.Config outConfig = getAlphaSafeConfig(inBitmap);
        Bitmap toTransform = getAlphaSafeBitmap(pool, inBitmap);
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), outConfig);
        // Marked as having alpha so the cleared corners stay transparent wherever the bitmap is
        // drawn.
        result.setHasAlpha(true);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
        RectF rect = new RectF(0.0F, 0.0F, result.getWidth(), result.getHeight());
        // Glide's shared drawing lock is held only around the canvas work and released in finally,
        // so an exception while drawing cannot leave it locked.
        TransformationUtils.getBitmapDrawableLock().lock();

        try {
            Canvas canvas = new Canvas(result);
            // A bitmap from the pool may still hold earlier pixels; clearing it first leaves only
            // the rounded path painted.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Path path = new Path();
            path.addRoundRect(rect, roundedRadius, Path.Direction.CW);
            canvas.drawPath(path, paint);
            recycleCanvas(canvas);
        } finally {
            TransformationUtils.getBitmapDrawableLock().unlock();
        }

        // Only a converted copy made by getAlphaSafeBitmap goes back to the pool; the caller's
        // bitmap is left alone.
        if (!toTransform.equals(inBitmap)) {
            pool.put(toTransform);
        }

        return result;
    }
}
