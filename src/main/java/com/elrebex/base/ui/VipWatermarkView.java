/*
 * Fills its whole area with a watermark bitmap decoded once at construction and repeated in square
 * cells, stretched to each square regardless of its own aspect ratio. The resource is decoded with
 * the top activity's resources when BaseApplication reports one, otherwise with the view's own.
 * onDraw draws nothing until the bitmap exists and the view has a non-zero size.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elrebex.base.BaseApplication;

public class VipWatermarkView extends View {
    private Bitmap mWatermarkBitmap;

    public VipWatermarkView(Context context, int watermarkResId) {
        this(context,null,watermarkResId);
    }

    public VipWatermarkView(Context context, AttributeSet attrs, int watermarkResId) {
        this(context, attrs,0,watermarkResId);
    }

    public VipWatermarkView(Context context, AttributeSet attrs, int defStyleAttr,int watermarkResId) {
        super(context, attrs, defStyleAttr);
        Context topActivity = BaseApplication.getDefaultApplication().getTopActivity();
        if(topActivity != null)
        {
            mWatermarkBitmap = BitmapFactory.decodeResource(topActivity.getResources(),watermarkResId);
        }
        else
        {
            mWatermarkBitmap = BitmapFactory.decodeResource(getResources(),watermarkResId);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        if(mWatermarkBitmap == null || width == 0 || height ==0)
        {
            return;
        }

        // Tile square cells along the longer side; the last cell is cropped from the bitmap
        float widthScale = mWatermarkBitmap.getWidth() / (float)width;
        float heightScale = mWatermarkBitmap.getHeight() / (float)height;
        // True when the bitmap's aspect ratio is wider than the view's; squares of width × width
        // are then stacked downward. e.g. view 100×250 and bitmap 200×200: 2.0 > 0.8, count 2,
        // squares at rows 0–100 and 100–200.
        if(widthScale > heightScale)
        {
            // Count is 0 when the view is wider than tall, and then only the cropped strip below
            // is drawn.
            int count = (int) Math.floor(height / (float)width);
            Rect bitmapRect = new Rect(0,0, mWatermarkBitmap.getWidth(),mWatermarkBitmap.getHeight());
            for(int i = 0;i < count;++i)
            {
                Rect dstRect = new Rect(0,i * width,width,(i + 1) * width);
                canvas.drawBitmap(mWatermarkBitmap,bitmapRect,dstRect,null);
            }

            if(count * width < height)
            {
                // Remainder strip: 250 − 200 = 50 px tall takes the top 50 × 2 = 100 bitmap rows,
                // so the bitmap is cropped rather than squeezed.
                bitmapRect = new Rect(0,0,mWatermarkBitmap.getWidth(),(int)((height - count * width) * widthScale));
                Rect dstRect = new Rect(0,count * width,width,count * width + (height - count * width));
                canvas.drawBitmap(mWatermarkBitmap,bitmapRect,dstRect,null);
            }
        }
        else
        {
            // Otherwise squares of height × height run left to right, e.g. view 250×100 and bitmap
            // 200×200 gives count 2.
            int count = (int) Math.floor(width / (float)height);
            Rect bitmapRect = new Rect(0,0, mWatermarkBitmap.getWidth(),mWatermarkBitmap.getHeight());
            for(int i = 0;i < count;++i)
            {
                Rect dstRect = new Rect(i * height,0,(i + 1)* height,height);
                canvas.drawBitmap(mWatermarkBitmap,bitmapRect,dstRect,null);
            }

            if(count * height < width)
            {
                // e.g. offset 50 takes the left 50 × 2 = 100 bitmap columns for the final partial
                // cell.
                int offset = width - count * height;
                bitmapRect = new Rect(0,0,(int)(offset * heightScale),mWatermarkBitmap.getHeight());
                Rect dstRect = new Rect(count * height,0,count * height + offset,height);
                canvas.drawBitmap(mWatermarkBitmap,bitmapRect,dstRect,null);
            }
        }
    }
}
