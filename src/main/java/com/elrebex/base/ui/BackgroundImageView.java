/*
 * Image view that can paint a repeating bitmap texture, loaded by Glide, over its whole area.
 * setTexture clears the normal image and background and starts the load. When the bitmap arrives
 * it becomes a tiling shader, and onDraw fills the view with it after the image is drawn.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class BackgroundImageView extends AppCompatImageView {
    private Paint paint = new Paint();
    private BitmapShader textureShader;

    public BackgroundImageView(Context context) {
        super(context);
    }

    public BackgroundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Tiling starts at the view's top-left corner and repeats in both directions to fill the full
     * width and height.
     */
    private void drawTexture(Canvas canvas) {
        if (textureShader == null) {
            return;
        }
        paint.setShader(textureShader);
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTexture(canvas);
    }

    public void setTexture(String textureUrl){
        // A null URL only drops the shader, which takes effect at the next redraw.
        if (textureUrl == null) {
            textureShader = null;
            return;
        }
        setImageBitmap(null);
        setBackground(null);
        // Glide ties the request to this view's lifecycle; the shader is set and a redraw
        // requested only when the bitmap is ready.
        Glide.with(this).asBitmap().load(textureUrl).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                textureShader = new BitmapShader(resource, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                invalidate();
            }
        });
    }
}
