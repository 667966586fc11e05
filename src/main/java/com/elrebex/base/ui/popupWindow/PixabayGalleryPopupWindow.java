package com.elrebex.base.ui.popupWindow;

import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.elrebex.base.ui.EditTitleBar;

/**
 * The image picker that the editor opens for foreign locales. The code holds no Pixabay service,
 * so the picking is done by the same window as elsewhere, GalleryPopupWindow (phone album and
 * online gallery); this class reports the picked image through its own listener.
 */
public class PixabayGalleryPopupWindow
{
    private static PixabayGalleryPopupWindow sInstance;

    private final GalleryPopupWindow mGalleryPopupWindow;

    private PixabayGalleryPopupWindow(GalleryPopupWindow galleryPopupWindow)
    {
        mGalleryPopupWindow = galleryPopupWindow;
    }

    public interface OnSelectedGalleryListener
    {
        void onSelectedPixabayGallery(@NonNull String photoPath, int clipWidth, int clipHeight, boolean replaceSelected);
    }

    public static PixabayGalleryPopupWindow showPopupWindow(View view, EditTitleBar editTitleBar, int index)
    {
        return showPopupWindow(0, view, editTitleBar, index);
    }

    /**
     * Returns null, and shows nothing, without an anchor view.
     */
    public static PixabayGalleryPopupWindow showPopupWindow(long galleryTagId, View view, EditTitleBar editTitleBar, int index)
    {
        GalleryPopupWindow galleryPopupWindow = GalleryPopupWindow.showPopupWindow(galleryTagId, view, editTitleBar, index);
        sInstance = galleryPopupWindow == null ? null : new PixabayGalleryPopupWindow(galleryPopupWindow);
        return sInstance;
    }

    public static void dismissPopupWindow(boolean isCallback)
    {
        if (sInstance != null)
        {
            sInstance.mGalleryPopupWindow.dismiss(isCallback);
        }
        sInstance = null;
    }

    public void setOnSelectedGalleryListener(OnSelectedGalleryListener listener)
    {
        mGalleryPopupWindow.setOnSelectedGalleryListener((path, width, height, isReplace) -> listener.onSelectedPixabayGallery(path, width, height, isReplace));
    }

    public void setOnGallerySelectListener(OnSelectedGalleryListener listener)
    {
        mGalleryPopupWindow.setOnGallerySelectListener((path, width, height, isReplace) -> listener.onSelectedPixabayGallery(path, width, height, isReplace));
    }

    public void isReplace(boolean isReplace)
    {
        mGalleryPopupWindow.isReplace(isReplace);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener)
    {
        mGalleryPopupWindow.setOnDismissListener(listener);
    }

    public void setOnCloseClickListener(GalleryPopupWindow.OnCloseClickListener listener)
    {
        mGalleryPopupWindow.setOnCloseClickListener(listener);
    }
}
