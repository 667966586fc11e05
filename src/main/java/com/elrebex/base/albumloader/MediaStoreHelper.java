/*
 * Loads the device's images through a LoaderManager cursor and groups them into albums by bucket
 * ID. getPhotoDirs restarts the loader under a fixed ID, and PhotoDirLoaderCallbacks then creates
 * a PhotoDirectoryLoader. When the cursor arrives, onLoadFinished builds one PhotoDirectory per
 * bucket plus an all-photos entry placed first, and hands the list to the caller's
 * PhotosResultCallback. Nothing is reported when the cursor is null or has no rows.
 */
package com.elrebex.base.albumloader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elrebex.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 獲取相冊的圖片
 */
public class MediaStoreHelper {
    /**
     * 全部照片相冊ID
     */
    public static final String FULL_PHOTO_ALBUM_ID = "ALL";

    /**
     * The index of the all-photos directory.
     */
    public static final int INDEX_ALL_PHOTOS = 0;

    /**
     * 加载所有图片
     */
    public static void getPhotoDirs(FragmentActivity activity, Bundle args,
                                    PhotosResultCallback resultCallback) {
        // restartLoader discards any earlier load under the same ID, so each call starts a new
        // loader. args is passed through, but onCreateLoader does not read it.
        LoaderManager.getInstance(activity).restartLoader(ID, args,
                new PhotoDirLoaderCallbacks(activity, resultCallback));
    }

    private static int ID = 0;

    private static class PhotoDirLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        private Context context;
        private PhotosResultCallback resultCallback;

        public PhotoDirLoaderCallbacks(Context context,
                                       PhotosResultCallback resultCallback) {
            this.context = context;
            this.resultCallback = resultCallback;
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new PhotoDirectoryLoader(context, false);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            if (data == null) {
                return;
            }

            List<PhotoDirectory> directories = new ArrayList<>();
            PhotoDirectory photoDirectoryAll = new PhotoDirectory();
            photoDirectoryAll.setName(context.getString(R.string.full_photos));
            photoDirectoryAll.setId(FULL_PHOTO_ALBUM_ID);

            if (!data.moveToFirst()) {
                // 数据为空，不发送通知
                return;
            }

            // A do/while loop is used because moveToFirst has already placed the cursor on the
            // first row. continue jumps to moveToNext, so a skipped row does not end the loop.
            do {
                int imageId = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String bucketId = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                String name = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String path = data.getString(data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                long size = data.getInt(data.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));

                // Rows with a size below 1 are left out of both their bucket and the all-photos
                // entry. If every row is skipped, the callback still fires with only an empty
                // all-photos entry that has no cover.
                if (size < 1) continue;

                PhotoDirectory photoDirectory = new PhotoDirectory();
                photoDirectory.setId(bucketId);
                photoDirectory.setName(name);
                // contains and indexOf compare through PhotoDirectory.equals, so a bucket seen
                // again matches the entry made for its first row. Only that first row sets the
                // cover and the date added.
                if (!directories.contains(photoDirectory)) {
                    // 設置封面
                    photoDirectory.setCoverPath(path);
                    photoDirectory.addPhoto(imageId, path);
                    photoDirectory.setDateAdded(data.getLong(data
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                    directories.add(photoDirectory);
                } else {
                    // 添加到Directory
                    directories.get(directories.indexOf(photoDirectory)).addPhoto(imageId, path);
                }
                photoDirectoryAll.addPhoto(imageId, path);
            } while (data.moveToNext());
            // The all-photos cover is the first kept image in cursor order.
            if (photoDirectoryAll.getPhotoPaths().size() > 0) {
                photoDirectoryAll.setCoverPath(photoDirectoryAll.getPhotoPaths().get(0));
            }
            // The entry is inserted at index 0 after the loop, so INDEX_ALL_PHOTOS points at it,
            // ahead of the buckets in first-seen order.
            directories.add(INDEX_ALL_PHOTOS, photoDirectoryAll);

            if (resultCallback != null) {
                resultCallback.onResultCallback(directories);
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    }

    public interface PhotosResultCallback {
        void onResultCallback(List<PhotoDirectory> directories);
    }
}
