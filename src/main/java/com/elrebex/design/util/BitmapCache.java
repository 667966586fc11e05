/*
 * One eagerly created, process-wide map from string keys to Bitmaps. putBitmap replaces any bitmap
 * under the same key, and entries stay until removeBitmap; nothing evicts or recycles them.
 */
package com.elrebex.design.util;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache
{
    private static BitmapCache instance = new BitmapCache();
    private BitmapCache()
    {
        cache = new HashMap<String, Bitmap>();
    }

    private HashMap<String, Bitmap> cache;

    public static BitmapCache getInstance()
    {
        return instance;
    }

    public Bitmap removeBitmap(String key)
    {
        return cache.remove(key);
    }

    public Bitmap getBitmap(String key)
    {
        return cache.get(key);
    }

    public void putBitmap(String key, Bitmap bmp)
    {
        cache.put(key, bmp);
    }
}
