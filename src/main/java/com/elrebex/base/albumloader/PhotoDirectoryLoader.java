/*
 * Loads the device's JPEG and PNG images, plus GIFs when asked, newest first, as a cursor whose
 * columns MediaStoreHelper groups into albums.
 */
package com.elrebex.base.albumloader;

import android.content.Context;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;

/**
 * The device's images, newest first, with the columns MediaStoreHelper groups into albums.
 */
public class PhotoDirectoryLoader extends CursorLoader {
    /**
     * These are the only columns each row carries, so any reader that needs another column must
     * have it added here first.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED
    };

    /**
     * @param showGif also list GIFs besides JPEG and PNG images
     */
    public PhotoDirectoryLoader(Context context, boolean showGif) {
        // The selection and its arguments must stay in step: showGif false gives two "=?" joined
        // by "or" with jpeg and png, and true appends a third for gif.
        super(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?"
                        + (showGif ? " or " + MediaStore.Images.Media.MIME_TYPE + "=?" : ""),
                showGif ? new String[]{"image/jpeg", "image/png", "image/gif"} : new String[]{"image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_ADDED + " DESC");
    }
}
