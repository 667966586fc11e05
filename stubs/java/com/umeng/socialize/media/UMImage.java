// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: an image to share, from a URL, a path or a bitmap.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends MediaObject {
    public UMImage(Context context, String urlOrPath) {
        super(urlOrPath);
    }

    public UMImage(Context context, Bitmap bitmap) {
        super("bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
