/*
 * Checks that MediaStoreHelper turns the media provider's image rows into albums. A fake provider
 * registered under the MediaStore authority returns four fixed rows, getPhotoDirs runs against it,
 * and the test waits on the main looper until the callback fills the result. The expected list has
 * an all-photos album at INDEX_ALL_PHOTOS followed by one album per bucket, with the zero-size row
 * in none of them and each album's cover being its first, newest path.
 */
package com.elrebex.base.albumloader;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.design.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaStoreHelperTest {

    /** The device's images, as the media provider lists them, newest first. */
    public static class FakeMediaProvider extends AppRun.Album {
        /**
         * The arguments are ignored and the same four rows come back for any query, so any
         * filtering or ordering seen in the albums is done by the helper.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED});
            // The rows fall in date_added order 50, 40, 30, 20, and every expected path list keeps
            // that order.
            cursor.addRow(new Object[]{5, "cam", "Camera", "/dcim/5.jpg", 100, 50});
            cursor.addRow(new Object[]{4, "shot", "Screenshots", "/shots/4.png", 100, 40});
            // This row has size 0, and /dcim/3.jpg appears in no expected list, not even the
            // all-photos one.
            cursor.addRow(new Object[]{3, "cam", "Camera", "/dcim/3.jpg", 0, 30});
            cursor.addRow(new Object[]{2, "cam", "Camera", "/dcim/2.jpg", 100, 20});
            return cursor;
        }
    }

    @Test
    public void imagesAreGroupedIntoAlbumsAfterAnAllPhotosAlbum() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets the lambda store the albums; it stays null until the callback
        // runs, which is what the wait below checks.
        List<PhotoDirectory>[] result = new List[1];
        MediaStoreHelper.getPhotoDirs(activity, null, directories -> result[0] = directories);
        // The albums arrive through a callback, so the assertions must not run until result[0] is
        // set.
        AppRun.idleUntil("the albums", 10, () -> result[0] != null);

        // Three albums: all photos, Camera and Screenshots.
        assertEquals(3, result[0].size());
        PhotoDirectory all = result[0].get(MediaStoreHelper.INDEX_ALL_PHOTOS);
        assertEquals(MediaStoreHelper.FULL_PHOTO_ALBUM_ID, all.getId());
        assertEquals(Arrays.asList("/dcim/5.jpg", "/shots/4.png", "/dcim/2.jpg"), all.getPhotoPaths());
        assertEquals("/dcim/5.jpg", all.getCoverPath());

        // Camera comes before Screenshots, matching the bucket of the newest row.
        PhotoDirectory camera = result[0].get(1);
        assertEquals("Camera", camera.getName());
        assertEquals(Arrays.asList("/dcim/5.jpg", "/dcim/2.jpg"), camera.getPhotoPaths());
        assertEquals("/dcim/5.jpg", camera.getCoverPath());
        assertEquals(Arrays.asList("/shots/4.png"), result[0].get(2).getPhotoPaths());
    }
}
