package com.elrebex.base.edit.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elrebex.base.util.ImageUtil;
import com.elrebex.design.svg.SvgUtils;

/**
 * Image helpers of the canvas editor: decoding photos small enough to edit, and the size of an
 * SVG sticker.
 */
public class CanvasHelper {
    /**
     * Longest side, in pixels, that a photo keeps when it is decoded for editing.
     */
    public static final int MAX_IMAGE_SIDE = 3000;

    /**
     * The power of two to decode the image with so that neither side exceeds MAX_IMAGE_SIDE;
     * 1 for a missing file. Example: 8000x6000 gives 4 (2000x1500).
     */
    public static int getDownSampleSize(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_IMAGE_SIDE || options.outHeight / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Decodes the image at the sample size, turned upright by its EXIF orientation; null when it
     * can't be read.
     */
    public static Bitmap downSampleBitmap(String imagePath, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, sampleSize);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        int orientation = ImageUtil.getImageExifOrientation(imagePath);
        return orientation == 0 ? bitmap : ImageUtil.rotateBitmap(bitmap, orientation);
    }

    /**
     * {width, height} of the SVG text, from its width and height or its viewBox.
     */
    public static int[] getSvgSize(String svgData) {
        return SvgUtils.getSvgSize(svgData);
    }
}
