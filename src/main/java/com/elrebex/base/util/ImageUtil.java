/*
 * Static helpers that convert, resample, recolour, crop, watermark and save Android bitmaps. Most
 * transforms draw through a Matrix or onto a fresh ARGB_8888 canvas and return a new bitmap, so
 * the input stays as it was. The file and Uri decoders read only the image bounds first, derive an
 * inSampleSize from them (the Uri path also uses heap size and screen size), then decode again.
 * saveBitmapToAlbum ties several helpers together: getWaterMarkerType picks a mark,
 * getWaterMarkBitmap draws it, outsideBitmap flattens alpha for JPEG, and then the UUID-named file
 * is written and the media scanner is asked to index it.
 */
package com.elrebex.base.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.manager.AppConfigManager;
import com.elrebex.base.nativecode.NativeImageUtils;
import com.elrebex.base.user.UserCache;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class ImageUtil
{
    /**
     * Encodes at quality 100 into memory. PNG ignores the quality value, and for JPEG 100 is the
     * highest setting, so the array can be large for big bitmaps.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, boolean isPng)
    {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, os);
        return os.toByteArray();
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap)
    {
        // Defaults to PNG so that any alpha channel survives the round trip.
        return bitmap2Bytes(bitmap, true);
    }

    /**
     * 回收bitmap如果有必要
     */
    public static void recycleIfNeeded(Bitmap bitmap)
    {
        // Skips null and already-recycled bitmaps, so calling this twice on the same bitmap does
        // nothing the second time; once recycled, the bitmap must not be drawn again.
        if (bitmap != null && !bitmap.isRecycled())
        {
            bitmap.recycle();
        }
    }

    public static Bitmap bytes2Bimap(byte[] b)
    {
        // An empty array gives null without calling the decoder, while a null array throws on the
        // length read; decodeByteArray itself returns null for bytes it cannot decode.
        if (b.length == 0)
        {
            return null;
        }
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    /**
     * The bitmap takes the drawable's intrinsic size, so a drawable without one (intrinsic size
     * -1) cannot be rendered here. Non-opaque drawables get ARGB_8888 to keep alpha, and opaque
     * ones get the two-byte RGB_565.
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        // 创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set to the full bitmap, otherwise the drawable draws into its default
        // empty rectangle and the bitmap stays blank.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /*
     *两个参数表示缩放的比例
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float scaleWidth, float scaleHeight)
    {
        if (bitmap == null)
        {
            return null;
        }

        // The factors multiply each side: a 200x100 bitmap with 0.5 and 2 becomes 100x200.
        // createBitmap may hand back the source itself when the matrix leaves it unchanged.
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        return resizeBmp;
    }

    /**
     * 将位图绕中心点旋转一定角度
     *
     * @param bitmap 要旋转的位图
     * @param angle 旋转的角度
     * @return 旋转后的位图
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int angle)
    {
        if (bitmap == null)
        {
            return null;
        }

        // Rotating a 300x200 bitmap by 90 gives 200x300; other angles give the bounding box of the
        // rotated image, with transparent corners in an ARGB bitmap.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix m = new Matrix();

        // 设置旋转角度
        m.postRotate(angle);

        return Bitmap.createBitmap(bitmap, 0, 0, w, h, m, true);
    }

    public static void drawRoundCorner(byte[] bytes, int width, int height, int radius, ImageView imageView)
    {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // Undecodable bytes give a null bitmap, in which case the view is left as it was.
        if(bitmap != null)
        {
            drawRoundCorner(bitmap, width, height, radius, imageView);
        }
    }

    public static void drawRoundCorner(Bitmap bitmap, int width, int height, int radius, ImageView imageView)
    {
        // Touches the ImageView, so it belongs on the UI thread.
        Drawable drawable = drawRoundCornerForDrawable(bitmap, width, height, radius);
        imageView.setImageDrawable(drawable);
    }

    public static Drawable drawRoundCornerForDrawable(Bitmap bitmap, int width, int height, int radius)
    {
        // The eight values are the x and y radii of the four corners; the null inner rectangle
        // makes the shape a filled rounded rectangle.
        RoundRectShape roundRectShape = new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        // The intrinsic size is what the ImageView measures the drawable by, so it shows at width
        // x height regardless of the bitmap's own size.
        drawable.setIntrinsicWidth(width);
        drawable.setIntrinsicHeight(height);

        // With the matrix below, the bitmap spans exactly width x height, so MIRROR tiling only
        // shows if the drawable is drawn larger than that.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);

        //*****************************************************
        //对Bitmap着色(缩放矩形)
        //*****************************************************
        Matrix matrix = new Matrix();
        // Each axis is scaled on its own, so the image is stretched rather than cropped: a 400x200
        // bitmap into 100x100 gives scaleX 0.25 and scaleY 0.5.
        float scaleX = (float) width / bitmap.getWidth();
        float scaleY = (float) height / bitmap.getHeight();
        matrix.setScale(scaleX, scaleY);
        bitmapShader.setLocalMatrix(matrix);

        drawable.getPaint().setShader(bitmapShader);
        drawable.getPaint().setFlags(drawable.getPaint().getFlags() | Paint.ANTI_ALIAS_FLAG);

        return drawable;
    }

    /**
     * 根据最大宽或者最大高，读取图片。
     */
    public static Bitmap getFitBitmap(String filePath, int maxWidth, int maxHeight)
    {
        if (filePath == null)
        {
            return null;
        }

        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds the decoder fills only outWidth and outHeight and returns no
            // pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            int scale = 1;
            if (height > maxHeight || width > maxWidth)
            {
                // The loop doubles scale while both halved sides still exceed their maxima. For
                // 4000x3000 with 1000x1000: ratios 2000 and 1500; at scale 1 both exceed, so scale
                // becomes 2; at 2 the width ratio is 1000, not above 1000, so it stops and the
                // image decodes at 2000x1500.
                int heightRatio = height / 2;
                int widthRatio = width / 2;
                while ((heightRatio / scale) > maxHeight && (widthRatio / scale) > maxWidth)
                {
                    scale *= 2;
                }
            }
            opts.inSampleSize = scale;
            // Bounds mode must be turned off again, or the second decode would also return no
            // pixels.
            opts.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(filePath, opts);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Set image SolidColor
     */
    public static Bitmap setSolidColor(Bitmap inputBitmap, int color)
    {
        if (inputBitmap == null)
        {
            return null;
        }

        // ARGB_8888 is needed to keep the input's alpha in the output.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setColor(color);
        //set up ColorFilter,Intersection
        ColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(colorFilter);
        canvas.drawBitmap(inputBitmap, 0, 0, paint);

        return outputBitmap;
    }

    /**
     * Set image Gradient color
     */
    public static Bitmap setGradientColor(Bitmap inputBitmap,
                                          float sx, float sy, float ex, float ey,
                                          int[] colors, float[] position)
    {
        if (inputBitmap == null)
        {
            return null;
        }
        int inputWidth = inputBitmap.getWidth();
        int inputHeight = inputBitmap.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(inputWidth, inputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        //去锯齿
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        //Draw the original bitmap
        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        //设置 Xfermode, 取两层绘制交集, 显示上层
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Coordinates are in output pixels; CLAMP extends the end colours past the endpoints, and
        // position may be null for evenly spaced colours.
        Shader mShader = new LinearGradient(sx, sy, ex, ey, colors, position, Shader.TileMode.CLAMP);
        paint.setShader(mShader);
        Rect rect = new Rect(0, 0, inputWidth, inputHeight);
        canvas.drawRect(rect, paint);
        paint.setShader(null);
        paint.setXfermode(null);
        return outputBitmap;
    }

    /**
     * Set image CenterCrop texture
     */
    public static Bitmap setCenterCropTexture(Bitmap inputBitmap, Bitmap textureBitmap)
    {
        if (inputBitmap == null || textureBitmap == null)
        {
            return null;
        }
        int inputWidth = inputBitmap.getWidth();
        int inputHeight = inputBitmap.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(inputWidth, inputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        //去锯齿
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        //Draw the original bitmap
        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        //设置 Xfermode, 取两层绘制交集, 显示上层
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        float translateX = 0;
        float translateY = 0;
        // The larger ratio makes the texture cover the whole input. For a 400x300 input and a
        // 200x200 texture the factors are 2 and 1.5, so scale 2 gives 400x400, translateX 0 and
        // translateY (300-400)/2 = -50, cutting 50 px off the top and bottom.
        float scaleFactorX = inputWidth / (float)textureBitmap.getWidth();
        float scaleFactorY = inputHeight / (float)textureBitmap.getHeight();
        float scaleFactor = scaleFactorX > scaleFactorY? scaleFactorX: scaleFactorY;
        translateX = (inputWidth - textureBitmap.getWidth() * scaleFactor) / 2;
        translateY = (inputHeight - textureBitmap.getHeight() * scaleFactor) / 2;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        matrix.postTranslate(translateX, translateY);
        // Drawn with SRC_IN, so the texture appears only where the input has alpha.
        canvas.drawBitmap(textureBitmap, matrix, paint);
        paint.setXfermode(null);
        return outputBitmap;
    }

    /**
     * Set image Repeat texture
     */
    public static Bitmap setRepeatTexture(Bitmap inputBitmap, Bitmap textureBitmap)
    {
        if (inputBitmap == null || textureBitmap == null)
        {
            return null;
        }
        int inputWidth = inputBitmap.getWidth();
        int inputHeight = inputBitmap.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(inputWidth, inputHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outputBitmap);
        Paint paint = new Paint();
        //去锯齿
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        //Draw the original bitmap
        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        //设置 Xfermode, 取两层绘制交集, 显示上层
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // REPEAT tiles the texture at its own size from the top-left corner; SRC_IN again limits
        // it to the input's shape.
        Shader mShader = new BitmapShader(textureBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(mShader);
        RectF rect = new RectF(0, 0, inputWidth, inputHeight);
        canvas.drawRect(rect, paint);
        paint.setShader(null);
        paint.setXfermode(null);
        return outputBitmap;
    }

    public static Bitmap expandBlur(Bitmap source, int radius)
    {
        if(source == null)
        {
            return null;
        }

        // A zero radius returns the source itself, not a copy, so the caller may get back the
        // object it passed in.
        if(radius == 0)
        {
            return source;
        }

        // Padding by radius on each side leaves room for the blur to spread past the original
        // edges: a 100x80 source with radius 10 becomes 120x100 with the source drawn at (10,10).
        int expandWidth = source.getWidth() + radius * 2;
        int expandHeight = source.getHeight() + radius * 2;

        Bitmap expandTarget = Bitmap.createBitmap(expandWidth, expandHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(expandTarget);
        Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
        RectF dst = new RectF(radius, radius, expandWidth - radius, expandHeight - radius);
        Paint paint = new Paint();
        //去锯齿
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(source, src, dst, paint);

        // The padded bitmap and an empty target of the same size go to
        // NativeImageUtils.blurBitmap, and the target is what is returned.
        Bitmap retBitmap = Bitmap.createBitmap(expandWidth, expandHeight, Bitmap.Config.ARGB_8888);
        NativeImageUtils.blurBitmap(expandTarget, retBitmap, radius);
        return retBitmap;
    }

    /**
     * 异步保存图片到指定路径
     * @param bitmap 待保存图片
     * @param path 图片保存路径
     * @param isPng true:保存png；false:保存jpg
     */
    public static void asyncSaveBitmapToPath(Bitmap bitmap, String path, boolean isPng)
    {
        // Each call starts a new thread and reports no result; the bitmap must stay unrecycled
        // until the thread has finished compressing it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                saveBitmapToPath(bitmap, path, isPng);
            }
        }).start();
    }

    /**
     * 保存图片到指定路径
     * @param bitmap 待保存图片
     * @param path 图片保存路径
     * @param isPng true:保存png；false:保存jpg
     * @return 是否保存成功
     */
    public static boolean saveBitmapToPath(Bitmap bitmap, String path, boolean isPng)
    {
        return saveBitmapToPath(bitmap, path, isPng, 100);
    }

    public static boolean saveBitmapToPath(Bitmap bitmap, String path, boolean isPng, int Quality)
    {
        File file = new File(path);
        // An existing file is deleted first so the new image fully replaces it.
        if(file.exists())
        {
            file.delete();
        }

        // 首先保存图片
        try
        {
            // createNewFile throws when the parent directory does not exist, which makes the
            // method return false before any encoding.
            file.createNewFile();
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
            return false;
        }

        // try-with-resources closes the stream even when compress throws; true is returned once
        // writing and closing finish without an exception.
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file)))
        {
            bitmap.compress(isPng? Bitmap.CompressFormat.PNG: Bitmap.CompressFormat.JPEG, Quality, bos);
            bos.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 缩放图片
     *
     */
    public static Bitmap zoom(Bitmap src, float scale)
    {
        return zoom(src, scale, scale);
    }

    /**
     * 缩放图片
     */
    public static Bitmap zoom(Bitmap src, float widthScale, float heightScale)
    {
        if(src == null)
        {
            return null;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, heightScale);
        // Same scaling as scaleBitmap: a factor of 0.5 halves both sides, and an identity scale
        // may return src itself.
        Bitmap dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);

        return dest;
    }

    public static Bitmap decodeLargeBitmapFromPath(Context context, String path)
    {
        ContentResolver cr = context.getContentResolver();

        File file = new File(path);
        Uri uri = null;
        // A path naming an existing file becomes a file Uri; anything else is parsed as a Uri
        // string, such as a content Uri.
        if(file.exists())
        {
            uri = Uri.fromFile(file);
        }
        else
        {
            uri = Uri.parse(path);
        }

        try
        {
            // Always decodes in ARGB_8888 and also limits by screen size; any exception from
            // opening or decoding gives null.
            return decodeLargeBitmapFromUri(cr, uri, true, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按可用内存采样读取大图。
     * @param ignoreScreenSize 压缩忽略屏幕大小
     */
    public static Bitmap decodeLargeBitmapFromUri(ContentResolver cr, Uri uri, boolean useARGB8888, boolean ignoreScreenSize) throws Exception
    {
        //设置只查询边界信息
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Each read opens a new stream because a decode consumes it; here only the bounds are
        // read.
        try (InputStream in = cr.openInputStream(uri))
        {
            BitmapFactory.decodeStream(in, null, opts);
        }

        //置false重新获取图片信息
        opts.inJustDecodeBounds = false;
        int inputWidth = opts.outWidth;
        int inputHeight = opts.outHeight;

        // The pixel budget starts at 32 MiB and follows the heap limit: a heap up to 64 MiB allows
        // 8 MiB, up to 128 MiB allows 16 MiB, and a larger heap allows 24 MiB.
        int maxRam = 32 * 1024 * 1024;//按运行内存取其中一部分
        long maxRuntimeMemory = Runtime.getRuntime().maxMemory();
        if(maxRuntimeMemory <= 64 * 1024 * 1024)
        {
            maxRam = maxRam / 4;
        }
        else if(maxRuntimeMemory <= 128 * 1024 * 1024)
        {
            maxRam = maxRam / 2;
        }
        else
        {
            maxRam = maxRam / 2 + maxRam / 4;
        }

        // inSampleSize divides both sides, so memory falls by its square, hence the square root. A
        // 4000x3000 image at 4 bytes a pixel is 48,000,000 bytes; against 24 MiB that is about
        // 1.91, whose root 1.38 rounds up to 2. A 100x100 image gives 1.
        int scale = (int)Math.ceil(Math.sqrt(inputWidth * inputHeight * 4 * 1.0f / maxRam));

        Log.v("ImageUtil", "decode image: image size: " + inputWidth + "*" + inputHeight + "*4="
                + (inputWidth * inputHeight * 4) + " runtime memory max size: " + maxRuntimeMemory + " max decode memory: " + maxRam + " scale" + scale);
        // A zero-sized bounds result gives ceil(0) = 0, which is raised to 1 here.
        if (scale <= 0)
        {
            scale = 1;
        }

        if(!ignoreScreenSize)
        {
            // The screen limit can only raise the sample size, never lower the memory-based one;
            // the decoder rounds a value that is not a power of two down to one.
            scale = Math.max(scale, getSampleSize(ScreenUtil.getRawScreenWidth(BaseApplication.getDefaultApplication()),
                    ScreenUtil.getRawScreenHeight(BaseApplication.getDefaultApplication()), opts));
        }

        opts.inSampleSize = scale;

        if(useARGB8888)
        {
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }
        else
        {
            // RGB_565 uses half the memory but drops alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inDither = true;
            opts.inPreferQualityOverSpeed = true;
        }

        // ExifInterface can read from an InputStream only from API 24 on, so older versions decode
        // without correcting the rotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            Bitmap result;
            try (InputStream in = cr.openInputStream(uri))
            {
                result = BitmapFactory.decodeStream(in, null, opts);
            }

            ExifInterface exif;
            try (InputStream in = cr.openInputStream(uri))
            {
                exif = new ExifInterface(in);
            }
            Matrix matrix = new Matrix();
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only 90, 180 and 270 are corrected. Mirrored orientations keep the decoded
            // layout.
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180f);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270f);
                    break;
                default:
                    break;
            }
            // With a normal orientation the matrix is the identity, and createBitmap may return
            // the decoded bitmap itself.
            Bitmap rotatedBitmap = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
            return rotatedBitmap;
        }
        else
        {
            try (InputStream in = cr.openInputStream(uri))
            {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        }
    }

    public static int getSampleSize(float targetWidth, float targetHeight, BitmapFactory.Options opts)
    {
        float inputWidth = (int)opts.outWidth;
        float inputHeight = (int)opts.outHeight;

        // Only an input larger than the target in some dimension is sampled. The smaller rounded
        // ratio wins: 4000x3000 against 1080x2340 gives min(4, 1) = 1. It can be 0 when one side
        // is far below the target; decodeLargeBitmapFromUri takes the max with its own scale of at
        // least 1.
        if ((inputWidth > targetWidth) || (inputHeight > targetHeight))
        {
            return Math.min(Math.round(inputWidth / targetWidth), Math.round(inputHeight / targetHeight));
        }
        return 1;
    }

    //小图和屏幕以中心裁剪，成比例取中间图片
    public static Rect getCenterProportionBitmap(Bitmap bmp, int width, int height)
    {
        // Returns a centred source rectangle of bmp with the target's aspect ratio, for use as the
        // source rectangle when drawing.
        int origWidth = bmp.getWidth();
        int origHeight = bmp.getHeight();
        float widthRatio = width * 1.0f / origWidth;
        float heightRatio = height * 1.0f / origHeight;

        // Floats are compared exactly, so only an exact aspect match returns the whole bitmap.
        if (widthRatio == heightRatio)
        {
            return new Rect(0, 0, origWidth, origHeight);
        }
        else if (heightRatio > widthRatio)
        {
            // For a 1000x500 bitmap and a 100x100 target, heightRatio 0.2 beats widthRatio 0.1, so
            // cropWidth = 100 * 500 / 100 = 500, startX = 250 and the rectangle spans 250 to 750.
            int cropWidth = width * origHeight / height;
            int startX = Math.abs((cropWidth - origWidth) / 2);
            int endX = startX + cropWidth;
            return new Rect(startX, 0, endX, origHeight);
        }
        else
        {
            int cropHeight = height * origWidth / width;
            int startY = Math.abs((cropHeight - origHeight) / 2);
            int endY = startY + cropHeight;
            return new Rect(0, startY, origWidth, endY);
        }
    }

    /**
     * 压缩图片质量
     *
     * @param sourceFile  图片文件
     * @param storePath   存储路径
     * @param maxQuality  最高质量
     */
    public static boolean compressImageQuality(String sourceFile, String storePath, int maxQuality)
    {
        File file = new File(sourceFile);
        if (!file.exists())
        {
            return false;
        }
        // Decodes at full size with no sampling, so a large source needs memory for all its
        // pixels.
        Bitmap origin = BitmapFactory.decodeFile(sourceFile);
        if (origin == null)
        {
            return false;
        }
        // Encoding into memory first means the output file is opened only after encoding, so
        // storePath may equal sourceFile.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        origin.compress(origin.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, maxQuality, baos);
        try (FileOutputStream fos = new FileOutputStream(storePath))
        {
            fos.write(baos.toByteArray());
            fos.flush();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public static int getImageExifOrientation(final String filePath)
    {
        ExifInterface exif = null;
        try
        {
            // A read failure leaves exif null, and the method then returns 0.
            exif = new ExifInterface(filePath);
        }
        catch (IOException e)
        {
            // EXIF读取异常，处理相关逻辑
            e.printStackTrace();
        }

        if (null != exif)
        {
            // 读取图片中相机方向信息
            final int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // 计算旋转角度
            switch (ori)
            {
                // Only the three plain rotations map to degrees; mirrored, transverse and missing
                // orientations all give 0.
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        }
        return 0;
    }

    /**
     * 压缩图片尺寸，同时压缩图片质量
     *
     * @param sourceFile 图片文件
     * @param storePath 存储路径
     * @param maxWidth 最大宽度
     * @param quality 图片质量
     */
    public static boolean compressImageFileToPath(String sourceFile, String storePath, int maxWidth, int quality)
    {
        File file = new File(sourceFile);
        if (!file.exists())
        {
            return false;
        }
        // 计算目标图的宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourceFile, options);
        // Integer division gives a rough power-of-two-free sample: a 5000x3750 source with
        // maxWidth 2048 gives rate 2 and decodes at about 2500x1875.
        int rate = options.outWidth / maxWidth;
        options.inSampleSize = Math.max(rate, 1);
        options.inJustDecodeBounds = false;
        Bitmap origin = BitmapFactory.decodeFile(sourceFile, options);
        Bitmap dstBitmap = null;
        if (origin == null)
        {
            return false;
        }
        if (origin.getWidth() > maxWidth)
        {
            // The height keeps the aspect ratio: 2500x1875 scaled to width 2048 gives (int)(2048 *
            // 0.75) = 1536.
            int ratio = (int)(maxWidth * ((float)origin.getHeight() / origin.getWidth()));

            dstBitmap = Bitmap.createScaledBitmap(origin, maxWidth, ratio, true);
        }
        else
        {
            // When no resizing is needed, an image with alpha or a name ending in ".png" returns
            // false and nothing is written, the same result as a failure.
            if (origin.hasAlpha() || sourceFile.endsWith(".png"))
            {
                return false;
            }
            dstBitmap = origin;

        }
        // Saved as PNG when the bitmap has alpha, otherwise as JPEG at the given quality.
        return ImageUtil.saveBitmapToPath(dstBitmap, storePath, dstBitmap.hasAlpha(), quality);
    }

    /**
     * 保存到相册
     */
    public static boolean saveBitmapToAlbum(Context context, Bitmap bitmap, boolean isPng, int quality, WATER_MARKER_TYPE markerType)
    {
        // 没有bitmap
        if (bitmap == null)
        {
            return false;
        }

        File appDir = new File(PathUtil.getPicturePath());
        if (!appDir.exists())
        {
            appDir.mkdirs();
            // mkdirs can fail silently, so existence is checked again before giving up.
            if (!appDir.exists())
            {
                ToastUtil.showShort("目录创建失败:" + appDir);
                return false;
            }
        }
        // A random UUID name keeps each save from overwriting an earlier one.
        String fileName = UUID.randomUUID().toString();
        File file = new File(PathUtil.getDesignPicturePath(fileName, isPng));
        // The watermark is drawn before the alpha flattening, so the mark ends up in the saved
        // pixels; with NONE_MARKER the same bitmap comes back.
        bitmap = getWaterMarkBitmap(context, bitmap, markerType);
        // JPEG has no alpha: transparent parts are drawn on white first.
        if (!isPng && bitmap.hasAlpha())
        {
            // With the bitmap's own size the scale in outsideBitmap is 1, so this only puts white
            // behind the transparent pixels.
            bitmap = outsideBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
        }
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file)))
        {
            // PNG ignores quality.
            bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
        }
        catch (IOException e)
        {
            // A write error is logged and false is returned without a scan broadcast.
            e.printStackTrace();
            return false;
        }

        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
        return true;
    }

    public static Bitmap resizeBitmapToScreenSize_0_8(Context context, Bitmap bmpIn)
    {
        // bmpIn大于屏幕80%
        boolean useResize = (bmpIn.getWidth() > ScreenUtil.getScreenWidthPx(context) * 0.8)
                || (bmpIn.getHeight() > ScreenUtil.getScreenHeightPx(context) * 0.8);
        if(!useResize)
        {
            return bmpIn;
        }

        float widthIn = bmpIn.getWidth();
        float heightIn = bmpIn.getHeight();
        float widthScale = widthIn / (float)ScreenUtil.getScreenWidthPx(context);
        float heightScale = heightIn / (float)ScreenUtil.getScreenHeightPx(context);
        float scale = widthScale >= heightScale ? widthScale : heightScale;
        int widthOut = (int)(widthIn / scale * 0.8);
        int heightOut = (int)(heightIn / scale * 0.8);

        return Bitmap.createScaledBitmap(bmpIn, widthOut, heightOut, true);
    }

    /**
     * The watermark a saved or shared image gets: none, the small brand mark in a corner, or the
     * big VIP mark over the whole image.
     */
    public enum WATER_MARKER_TYPE
    {
        NONE_MARKER,
        SMALL_MARKER,
        BIG_MARKER
    }

    /**
     * Same rule as the previews: a VIP user gets none; an unbought VIP design the big mark (when
     * VIP is on); a free design the small mark unless removing it is allowed.
     */
    public static WATER_MARKER_TYPE getWaterMarkerType(boolean isVip, boolean isBuy)
    {
        // Checks run in order, so the current user's VIP status overrides both arguments. A bought
        // VIP design, or a VIP design with VIP disabled, ends as NONE_MARKER.
        if (UserCache.getInstance().isVip())
        {
            return WATER_MARKER_TYPE.NONE_MARKER;
        }
        if (isVip && !isBuy)
        {
            return AppConfigManager.getInstance().enableVip() ? WATER_MARKER_TYPE.BIG_MARKER : WATER_MARKER_TYPE.NONE_MARKER;
        }
        if (!isVip && !AppConfigManager.getInstance().enableRemoveWmkLogo())
        {
            return WATER_MARKER_TYPE.SMALL_MARKER;
        }
        return WATER_MARKER_TYPE.NONE_MARKER;
    }

    /**
     * A copy with the watermark drawn on; NONE_MARKER gives the bitmap itself. The big mark tiles
     * bg_watermark in square cells like VipWatermarkView; the small mark puts bg_watermark2 in the
     * bottom-right corner, a quarter of the shorter side wide.
     */
    public static Bitmap getWaterMarkBitmap(Context context, Bitmap bitmap, WATER_MARKER_TYPE markerType)
    {
        if (bitmap == null || markerType == null || WATER_MARKER_TYPE.NONE_MARKER == markerType)
        {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A mutable ARGB_8888 copy is drawn on, so the caller's bitmap is not changed.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (WATER_MARKER_TYPE.BIG_MARKER == markerType)
        {
            Bitmap mark = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_watermark);
            // Cells are squares of the shorter side: a 1000x2500 bitmap gets rows at 0, 1000 and
            // 2000, and the last row runs past the bottom and is clipped by the canvas.
            int cell = Math.min(width, height);
            for (int top = 0; top < height; top += cell)
            {
                for (int left = 0; left < width; left += cell)
                {
                    canvas.drawBitmap(mark, null, new Rect(left, top, left + cell, top + cell), paint);
                }
            }
        }
        else
        {
            Bitmap mark = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg_watermark2);
            // Integer arithmetic: a 1000x2500 bitmap gives markWidth 250 and margin 31, and the
            // mark's height follows its own aspect ratio.
            int markWidth = Math.min(width, height) / 4;
            int markHeight = markWidth * mark.getHeight() / mark.getWidth();
            int margin = markWidth / 8;
            canvas.drawBitmap(mark, null, new Rect(width - margin - markWidth, height - margin - markHeight,
                    width - margin, height - margin), paint);
        }
        return result;
    }

    /**
     * Saves on the work thread; the callback gets the result on the UI thread.
     */
    public static void saveBitmapToAlbumAsync(Context context, Bitmap bitmap, boolean isPng, int quality,
                                              WATER_MARKER_TYPE markerType, DesignCallback.OnComplete1<Boolean> callback)
    {
        BaseApplication application = BaseApplication.getDefaultApplication();
        // The bitmap must stay valid until the work thread has saved it; a null callback makes
        // this a save with no result reported.
        application.executeRunnableOnWorkThread(() -> {
            boolean saved = saveBitmapToAlbum(context, bitmap, isPng, quality, markerType);
            if (callback != null)
            {
                application.executeRunnableOnUiThread(() -> callback.onComplete(saved));
            }
        });
    }

    /**
     * Shows a bitmap's transparent parts over the editor's checkerboard tile; an opaque bitmap
     * comes back as it is.
     */
    public static Bitmap setTransparentLayer(Bitmap bitmap)
    {
        if (bitmap == null || !bitmap.hasAlpha())
        {
            return bitmap;
        }
        // The checkerboard is tiled over the whole result first, then the bitmap is drawn over it,
        // so transparent pixels show the pattern; an opaque input is returned as the same object.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap unit = BitmapFactory.decodeResource(BaseApplication.getDefaultApplication().getResources(), R.drawable.edit_transparent_unit);
        paint.setShader(new BitmapShader(unit, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
        paint.setShader(null);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Scales the bitmap up or down to fit inside maxWidth x maxHeight, keeping its aspect ratio.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight)
    {
        if (bitmap == null)
        {
            return null;
        }
        // The smaller ratio fits both sides: 400x200 into 100x100 gives scale 0.25 and 100x50, and
        // into 1000x1000 it gives 2.5 and 1000x500. The clamps keep rounding within the maxima and
        // at least 1 pixel.
        float scale = Math.min(maxWidth / (float) bitmap.getWidth(), maxHeight / (float) bitmap.getHeight());
        int width = Math.max(1, Math.min(maxWidth, Math.round(bitmap.getWidth() * scale)));
        int height = Math.max(1, Math.min(maxHeight, Math.round(bitmap.getHeight() * scale)));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Draws the bitmap through the matrix onto a new width x height bitmap.
     */
    public static Bitmap setTransform(Bitmap bitmap, int width, int height, Matrix matrix)
    {
        // Pixels mapped outside width x height are clipped, and areas the bitmap does not cover
        // stay transparent.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * The part of the bitmap inside cropArea, clipped to the bitmap.
     */
    public static Bitmap getCropBitmap(Bitmap bitmap, Rect cropArea)
    {
        // The copy keeps the caller's Rect from being changed by intersect. A 100x100 bitmap with
        // crop (50,50,150,150) gives a 50x50 piece; no overlap gives null.
        Rect area = new Rect(cropArea);
        if (!area.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()))
        {
            return null;
        }
        return Bitmap.createBitmap(bitmap, area.left, area.top, area.width(), area.height());
    }

    /**
     * Scales the bitmap to cover width x height and cuts out the centre.
     */
    public static Bitmap centerCrop(Bitmap bitmap, int width, int height)
    {
        // The larger ratio covers the target: 400x300 into 100x100 gives scale 1/3, about 133x100,
        // shifted about 16.7 px left so the centre is kept.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        return setTransform(bitmap, width, height, matrix);
    }

    /**
     * The largest centred square of the bitmap.
     */
    public static Bitmap cropMaxSquare(Bitmap bitmap)
    {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A 400x300 bitmap gives side 300 starting at x 50.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }

    /**
     * Centres the whole bitmap, scaled down if needed, on a white width x height canvas.
     */
    public static Bitmap outsideBitmap(Bitmap bitmap, int width, int height)
    {
        // The scale is capped at 1, so a small bitmap is centred unscaled: 50x50 on 200x100 lands
        // at (75,25).
        float scale = Math.min(1f, Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Saves the bitmap at the given JPEG quality, or as PNG when it has alpha.
     */
    public static boolean compressImageQuality(Bitmap bitmap, String storePath, int quality)
    {
        // A null bitmap returns false without touching storePath; PNG ignores the quality value.
        return bitmap != null && saveBitmapToPath(bitmap, storePath, bitmap.hasAlpha(), quality);
    }

    /**
     * Shrinks a design image before upload to at most 2048 px wide at quality 90.
     */
    public static boolean compressUploadDesignImage(String sourceFile, String storePath)
    {
        // Also returns false, writing nothing, when the image is already at most 2048 px wide and
        // is PNG or has alpha.
        return compressImageFileToPath(sourceFile, storePath, 2048, 90);
    }

    /**
     * An estimate of the file size before saving: about 12 bits a pixel for PNG, and for JPEG from
     * about 0.5 bits a pixel at low quality up to 6 at quality 100.
     */
    public static long predictBitmapSaveFileSize(int width, int height, boolean isPng, int quality)
    {
        // For 1000x1000 PNG: 12 bits a pixel gives 1,500,000 bytes. JPEG at quality 50 gives 0.5 +
        // 5.5 * 0.0625 = 0.84375 bits, about 105,468 bytes; at quality 100 it is 6 bits, 750,000
        // bytes.
        double bitsPerPixel = isPng ? 12 : 0.5 + 5.5 * Math.pow(quality / 100.0, 4);
        // The long cast before multiplying keeps large sizes from overflowing int.
        return (long) (width * (long) height * bitsPerPixel / 8);
    }

    /**
     * The file's bytes in Base64 without line breaks; "" when it can't be read.
     */
    public static String imageToBase64(String path)
    {
        File file = new File(path);
        // A missing file has length 0 and then fails to open, which gives "".
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file))
        {
            int offset = 0;
            int count;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the stream ends; only the bytes actually read are encoded.
            while (offset < bytes.length && (count = in.read(bytes, offset, bytes.length - offset)) != -1)
            {
                offset += count;
            }
            return Base64.encodeToString(bytes, 0, offset, Base64.NO_WRAP);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }
    }
}
