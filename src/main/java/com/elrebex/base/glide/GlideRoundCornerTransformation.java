/*
 * Glide bitmap transformation that rounds each corner by its own radius by passing the four radii
 * to TransformationHelper.roundedCorners. It ignores the requested output size, so the result
 * keeps the input's dimensions. The radii also feed both the hash code and the disk cache key
 * through the same 16-byte encoding.
 */
package com.elrebex.base.glide;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class GlideRoundCornerTransformation extends BitmapTransformation {
    private static final byte[] CACHE_KEY = "com.bumptech.glide.load.resource.bitmap.CustomRoundedCorners".getBytes(Key.CHARSET);


    private int topLeft;
    private int topRight;
    private int bottomRight;
    private int bottomLeft;

    public GlideRoundCornerTransformation(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    private byte[] toBytes() {
        // Four ints of four bytes each fill the 16 bytes in the order top-left, top-right,
        // bottom-right, bottom-left, so radii 8,8,0,0 and 0,0,8,8 give different bytes.
        return ByteBuffer.allocate(16).putInt(topLeft).putInt(topRight).putInt(bottomRight).putInt(bottomLeft).array();
    }

    @Override
    public int hashCode() {
        return Util.hashCode(432621675, Util.hashCode(toBytes(), 17));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap bitmap, int outWidth, int outHeight) {
        return TransformationHelper.roundedCorners(pool, bitmap, topLeft, topRight, bottomRight, bottomLeft);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The fixed prefix is written before the radii, so images transformed with different radii
        // get different disk cache keys.
        messageDigest.update(CACHE_KEY);
        messageDigest.update(toBytes());
    }
}
