/*
 * Glide transformation that, when built with the flag set, draws a watermark of the given type
 * onto the bitmap through ImageUtil.getWaterMarkBitmap, using the default application context.
 * With the flag cleared it passes the bitmap through untouched. Both settings are fixed at
 * construction.
 */
package com.elrebex.base.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideVipWaterMarkFormation extends BitmapTransformation {
    /**
     * These initial values never take effect, since the only constructor overwrites both fields.
     */
    private boolean applyWatermark = false;
    private ImageUtil.WATER_MARKER_TYPE watermarkType = ImageUtil.WATER_MARKER_TYPE.NONE_MARKER;

    public GlideVipWaterMarkFormation(boolean applyWatermark, ImageUtil.WATER_MARKER_TYPE watermarkType) {
        this.applyWatermark = applyWatermark;
        this.watermarkType = watermarkType;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored in both branches, so the watermark helper gets the
        // bitmap at whatever size earlier steps produced.
        if(applyWatermark)
        {
            return ImageUtil.getWaterMarkBitmap(BaseApplication.getDefaultApplication(), toTransform, watermarkType);
        }
        else
        {
            return toTransform;
        }

    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update("com.elrebex.design.glide.GlideVipWaterMarkFormation1".getBytes(Key.CHARSET));
    }
}
