package com.elrebex.base.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands bitmaps from one screen to the next under a key, since an intent can't carry them.
 */
public class ImagePool {
    private static final ImagePool INSTANCE = new ImagePool();

    private final Map<String, Bitmap> mImages = new HashMap<>();

    public static ImagePool getInstance() {
        return INSTANCE;
    }

    public synchronized void putImage(String key, Bitmap bitmap) {
        mImages.put(key, bitmap);
    }

    public synchronized Bitmap getImage(String key) {
        return mImages.get(key);
    }

    /**
     * Drops the pool's reference; the bitmap itself is left to whoever still uses it.
     */
    public synchronized void freeImage(String key) {
        mImages.remove(key);
    }
}
