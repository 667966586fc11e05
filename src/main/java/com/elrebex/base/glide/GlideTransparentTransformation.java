/*
 * Glide transformation that sends bitmaps reporting an alpha channel through
 * ImageUtil.setTransparentLayer and returns other bitmaps unchanged. Its disk cache key is one
 * fixed string, so every instance shares the same cache entry for a given source.
 */
package com.elrebex.base.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideTransparentTransformation extends BitmapTransformation  {
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        //如果带透明通道，则移除alpha通道
        if(toTransform.hasAlpha())
        {
            // Whatever the helper returns becomes the transformed bitmap; the input is not put
            // back into the pool here.
            return ImageUtil.setTransparentLayer(toTransform);
        }else
        {
            return toTransform;
        }
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update("com.elrebex.design.glide.GlideTransparentTransformation1".getBytes(Key.CHARSET));
    }
}
