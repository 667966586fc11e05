/*
 * Stateless static helpers for Android bitmaps: converting between bitmaps, bytes and drawables,
 * downsampling files on decode, computing a centered crop, rotating, recycling and saving to disk.
 * Some methods chain together. Both drawRoundCorner overloads build their drawable through
 * drawRoundCornerForDrawable. The save overloads and the async wrapper all end in the
 * four-argument saveBitmapToPath. getFitBitmap and getSampleSize use different sampling rules:
 * powers of two versus a rounded ratio.
 */
package com.jaredrummler.android.colorpicker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.widget.ImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * 异步保存bitmap到path路径
     *
     * @param bitmap
     * @param saveAsPNg
     */
    public static void asyncSaveBitmapToPath(final Bitmap bitmap, final String path, final boolean
            saveAsPNg) {
        // A new thread is started for each call, and the boolean result is discarded. The bitmap
        // is read on that thread, so it must not be recycled until the save ends.
        new Thread(new Runnable() {
            public void run() {
                saveBitmapToPath(bitmap, path, saveAsPNg);
            }
        }).start();
    }

    /**
     * 将位图bitmap转换为字节数组
     */
    public static byte[] bitmap2Bytes(Bitmap bm, boolean isPNG) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 matters only for JPEG; PNG is lossless and ignores the quality argument.
        bm.compress(isPNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 将字节数组转换为位图
     */
    public static Bitmap bytes2Bimap(byte[] bytes) {
        // An empty array gives null without decoding. A null array throws here, and undecodable
        // bytes make the decoder return null.
        if (bytes.length != 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            return null;
        }
    }

    public static void drawRoundCorner(byte[] data, int width, int height, int corner, ImageView
            targetImageView) {
        // The image is decoded at full size; if decoding fails, the ImageView is left untouched.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            drawRoundCorner(bitmap, width, height, corner, targetImageView);
        }
    }

    public static Drawable drawRoundCornerForDrawable(Bitmap coverBitmap, int width, int height, int corner) {

        float radius = corner;
        // All eight values are the same radius, given as x/y pairs for the four corners, so each
        // corner is an equal circular arc. With no inset, the shape is a solid rounded rectangle.
        float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius,
                radius};
        RectF inset = null;
        float[] innerR = null;
        RoundRectShape roundRectShape = new RoundRectShape(outerR, inset, innerR);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);

        // The intrinsic size is what an ImageView or drawableToBitmap uses to size this drawable.
        shapeDrawable.setIntrinsicWidth(width);
        shapeDrawable.setIntrinsicHeight(height);

        BitmapShader bitmapShader = new BitmapShader(coverBitmap, BitmapShader.TileMode
                .MIRROR, BitmapShader.TileMode.MIRROR);

        Matrix matrix = new Matrix();
        // The shader is scaled so the whole bitmap stretches onto width×height; e.g. a 200×100
        // bitmap shown at 100×100 scales by 0.5 horizontally and 1 vertically. The mirror tiling
        // only shows if the shape is drawn larger than that size.
        matrix.setScale((float) width / coverBitmap.getWidth(), (float) height /
                coverBitmap.getHeight());
        bitmapShader.setLocalMatrix(matrix);

        shapeDrawable.getPaint().setShader(bitmapShader);
        shapeDrawable.getPaint().setFlags(shapeDrawable.getPaint().getFlags() | Paint
                .ANTI_ALIAS_FLAG);
        return shapeDrawable;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The intrinsic width and height must be positive, because createBitmap throws for sizes
        // of 0 or less. Non-opaque drawables get ARGB_8888 to keep alpha, and opaque ones get the
        // smaller RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 :
                        Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw, since a drawable paints into its bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Rect getCenterProportionBitmap(Bitmap bitmap, int templateWidth, int
            templateHeight) {
        Rect rect = null;
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int rectWidth;
        int rectHeight;
        int rectX = 0;
        int rectY = 0;
        float widthScale = templateWidth * 1.0f / bitmapWidth;
        float heightScale = templateHeight * 1.0f / bitmapHeight;
        // The result is the largest centered rectangle of the bitmap with the template's aspect
        // ratio. For a 1000×500 bitmap and a 100×100 template, widthScale 0.1 < heightScale 0.2,
        // so the last branch gives width 100*500/100=500 and x=(1000-500)/2=250, i.e.
        // Rect(250,0,750,500). Integer division truncates the sizes.
        if (widthScale == heightScale) {
            rect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        } else if (widthScale > heightScale) {
            rectWidth = bitmapWidth;
            rectHeight = bitmapWidth * templateHeight / templateWidth;
            rectX = 0;
            rectY = Math.abs(rectHeight - bitmapHeight) / 2;
            rect = new Rect(rectX, rectY, rectX + rectWidth, rectY + rectHeight);
        } else {
            rectWidth = templateWidth * bitmapHeight / templateHeight;
            rectHeight = bitmapHeight;
            rectX = Math.abs(rectWidth - bitmapWidth) / 2;
            rectY = 0;
            rect = new Rect(rectX, rectY, rectX + rectWidth, rectY + rectHeight);
        }
        return rect;
    }

    /***
     * 将本地图片缩放到合适大小
     *
     * @param imagePath
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getFitBitmap(String imagePath, int width, int height) {
        if (imagePath == null) {
            return null;
        }
        try {
            BitmapFactory.Options op = new BitmapFactory.Options();
            // The first decode reads only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            op.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, op);

            int imageW = op.outWidth;
            int imageH = op.outHeight;

            if (imageH > height || imageW > width) {
                final int halfHeight = imageH / 2;
                final int halfWidth = imageW / 2;

                int inSampleSize = 1;

                // The sample size doubles while both halved dimensions still exceed the target.
                // E.g. a 4000×3000 image with a 1000×1000 target: at 1, 1500>1000 and 2000>1000,
                // so it becomes 2; at 2, 750 is not over 1000, so decoding uses 2 and gives about
                // 2000×1500, still above target.
                while ((halfHeight / inSampleSize) > height && (halfWidth / inSampleSize) > width) {
                    inSampleSize *= 2;
                }
                op.inSampleSize = inSampleSize;
            }
            op.inJustDecodeBounds = false;

            return BitmapFactory.decodeFile(imagePath, op);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getSampleSize(float dstWidth, float dstHeight, BitmapFactory.Options
            options) {
        // options must already hold outWidth and outHeight from a bounds-only decode. The result
        // is not rounded to a power of two.
        int sampleSize = 1;
        float srcWidth = options.outWidth;
        float srcHeight = options.outHeight;

        if (srcWidth > dstWidth || srcHeight > dstHeight) {
            // The smaller ratio wins, so the less-reduced side decides. E.g. 3000×2000 to
            // 1000×1000 gives min(3, 2) = 2.
            sampleSize = Math.min(Math.round(srcWidth / dstWidth), Math.round(srcHeight /
                    dstHeight));
        }
        return sampleSize;
    }

    public static void recycleIfNeeded(Bitmap bitmap) {
        // Null-safe, and skips bitmaps already recycled, so repeated calls are harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    public static Bitmap rotateBitmap(Bitmap bitmap, int rotationDegree) {
        if (bitmap == null) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotationDegree);
        // A new bitmap is returned and the source is not recycled. Filtering smooths the rotated
        // pixels, and a 90° rotation swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * 保存位图到指定的路径,默认是jpg,特殊情况除外
     *
     * @param bitmap      保存的bitmap
     * @param desFilePath 目标路径/sdcard/aa.jpg
     * @param saveAsPNg   位图保存格式
     */
    public static boolean saveBitmapToPath(Bitmap bitmap, String desFilePath, boolean saveAsPNg) {
       // Saves at the maximum quality of 100.
       return saveBitmapToPath(bitmap, desFilePath, saveAsPNg, 100);
    }

    /**
     * 保存位图到指定的路径,默认是jpg,特殊情况除外
     *
     * @param bitmap      保存的bitmap
     * @param desFilePath 目标路径/sdcard/aa.jpg
     * @param saveAsPNg   位图保存格式
     * @param quality     图片质量0~100，越大质量越高
     */
    public static boolean saveBitmapToPath(Bitmap bitmap, String desFilePath, boolean saveAsPNg, int quality) {
        File desFile = new File(desFilePath);
        if (!desFile.exists()) {
            try {
                // The parent directory must already exist; otherwise createNewFile throws and the
                // method returns false.
                desFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        BufferedOutputStream bos = null;
        try {
            // FileOutputStream truncates an existing file, so earlier contents are replaced.
            bos = new BufferedOutputStream(new FileOutputStream(desFile));
            // The boolean from compress is not checked; true is returned once flush and close
            // succeed.
            bitmap.compress((saveAsPNg ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG), quality, bos);
            bos.flush();
            bos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * 为保存的bitmap根据设置的宽、高、圆角数画圆角
     *
     * @param bitmap       画圆角的bitmap
     * @param width        宽
     * @param height       高
     * @param corner       圆角数
     * @param desImageView 目标控件
     */
    public static void drawRoundCorner(Bitmap bitmap, int width, int height, int corner,
                                       ImageView desImageView) {
        // setImageDrawable touches a view, so this must be called on the UI thread.
        desImageView.setImageDrawable(drawRoundCornerForDrawable(bitmap, width, height, corner));
    }

    /**
     * 将位图bitmap转换为字节数组
     *
     * @param bm 待转换的位图
     * @return
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Always PNG, the same as calling bitmap2Bytes(bm, true).
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
