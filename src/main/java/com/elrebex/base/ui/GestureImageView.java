/*
 * Shows one image so that it fills a given edit rectangle, lets the user drag and pinch-zoom it,
 * and on release animates it back so that it still covers the rectangle. The image comes in
 * through setImageInfo, as a path or a bitmap, and the rectangle comes in through setEditArea.
 * Only once both are set does initView compute a cover-fit base scale and centring offset and
 * build the display bitmap. onTouchEvent updates the user translation and scale, and onDraw
 * applies them on top of that base placement, optionally masked to the rectangle.
 */
package com.elrebex.base.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class GestureImageView extends View
{
    // TOUCH 状态
    public final int TOUCH_MODE_NONE = 0;
    public final int TOUCH_MODE_DRAG = 1;
    public final int TOUCH_MODE_ZOOM = 2;

    /**
     * Current gesture: drag after the first finger goes down, zoom after a second finger goes
     * down, and none after any finger goes up.
     */
    private int mTouchMode = TOUCH_MODE_NONE;
    /**
     * Last pointer position seen while dragging; each move adds the difference to the translation
     * and then overwrites these values.
     */
    private float mPreTouchX = 0;
    private float mPreTouchY = 0;
    /**
     * Finger spacing at the previous zoom step; the ratio of new spacing to old is multiplied into
     * mScale, so going from 100 to 120 pixels scales by 1.2.
     */
    private float mPreSpacing = 1;

    /**
     * Area the image must cover, in view coordinates; when mNeedApplyMask is set, the drawing is
     * also clipped to it.
     */
    private Rect mEditRect = null;
    private boolean mNeedApplyMask = false;
    private String mImagePath = null;
    private Bitmap mBitmap = null;
    /**
     * Result of passing mBitmap and mInitScale to ImageUtil.zoom; onDraw paints it and the release
     * animation measures it, and while it is null nothing is drawn and touches are ignored.
     */
    private Bitmap mShowBitmap = null;
    private Paint mPaint = null;

    /**
     * Base placement computed by initView; the user transform below is applied on top of it, so a
     * user offset of zero leaves the image centred on the edit rectangle.
     */
    private float mInitScale = 1;
    private float mInitTranslateX = 0;
    private float mInitTranslateY = 0;

    /**
     * User transform; scale and rotation act about the centre of the display bitmap.
     */
    private float mTranslateX = 0;
    private float mTranslateY = 0;
    private float mRotation = 0;
    private float mScale = 1;

    /**
     * Release animation; it is non-null while running, and touches are rejected until its end
     * listener clears it.
     */
    private ValueAnimator mImageAnimation = null;

    /**
     * Distance between the first two pointers, so it may only be called while at least two fingers
     * are down.
     */
    private float getSpacing(MotionEvent event)
    {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Does nothing until both the edit rectangle and the bitmap are set, which lets setEditArea
     * and setImageInfo be called in either order.
     */
    private void initView()
    {
        if(mEditRect == null || mEditRect.isEmpty() || mBitmap == null)
        {
            return;
        }

        // The work runs later on the UI thread and reads the fields when it runs, not when it is
        // posted.
        post(() ->
        {
            // Cover fit: scale to the rectangle width, then to its height if that leaves the image
            // too short. For a 400x300 rectangle and an 800x400 bitmap, 0.5 gives a height of 200,
            // so the scale becomes 300/400 = 0.75 and the image becomes 600x300.
            mInitScale = (float) mEditRect.width() / (float) mBitmap.getWidth();
            // 防止出现背景图宽度高度太短的情况
            if (mBitmap.getHeight() * mInitScale < mEditRect.height())
            {
                mInitScale = (float) mEditRect.height() / (float) mBitmap.getHeight();
            }

            // 初始位移
            mInitTranslateX = mEditRect.left + (mEditRect.width() - (float) mBitmap.getWidth() * mInitScale) / 2;
            mInitTranslateY = mEditRect.top + (mEditRect.height() - (float) mBitmap.getHeight() * mInitScale) / 2;

            // 初始缩放后的图片
            mShowBitmap = ImageUtil.zoom(mBitmap, mInitScale, mInitScale);
            invalidate();
        });
    }

    public Bitmap getImageBitmap()
    {
        return mBitmap;
    }

    public String getImagePath()
    {
        return mImagePath;
    }

    /**
     * Returns the image rotation applied in onDraw instead of the view's own rotation.
     */
    @Override
    public float getRotation()
    {
        return mRotation;
    }

    public float getScale()
    {
        return mScale;
    }

    /**
     * Returns a new point holding the user offset relative to the centred base placement, not an
     * absolute position.
     */
    public PointF getTranslate()
    {
        return new PointF(mTranslateX, mTranslateY);
    }

    public GestureImageView(Context context)
    {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (mShowBitmap == null)
        {
            return;
        }

        // 相对规定区域 只显示规定区域的矩阵区域
        int saveCount = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
        // Drawing the rectangle into the offscreen layer and then switching to SRC_IN keeps only
        // the bitmap pixels that land on it; the layer keeps the mode from mixing with what the
        // view drew beneath.
        if (mEditRect != null && !mEditRect.isEmpty() && mNeedApplyMask)
        {
            canvas.drawRect(mEditRect, mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }

        // Order matters: scale about the bitmap centre, move by the base plus user offset, then
        // rotate about the moved centre, so zoom and rotation never shift the centre.
        Matrix matrix = new Matrix();
        matrix.postScale(mScale, mScale, mShowBitmap.getWidth() / 2f, mShowBitmap.getHeight() / 2f);
        matrix.postTranslate(mInitTranslateX + mTranslateX, mInitTranslateY + mTranslateY);
        matrix.postRotate(mRotation, mInitTranslateX + mTranslateX + mShowBitmap.getWidth() / 2f, mInitTranslateY + mTranslateY + mShowBitmap.getHeight() / 2f);
        canvas.drawBitmap(mShowBitmap, matrix, mPaint);

        // The paint is shared, so its transfer mode is reset before the layer is merged; otherwise
        // the next onDraw would draw the mask rectangle with SRC_IN.
        mPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // 动画执行时不做任何操作
        if (mShowBitmap == null || (mImageAnimation != null && mImageAnimation.isRunning()))
        {
            return false;
        }

        // Coordinates come from the pointer that caused the action; for moves that is the first
        // pointer, so a drag follows the first finger.
        int action = event.getActionMasked();
        int index = event.getActionIndex();

        final float x = event.getX(index);
        final float y = event.getY(index);

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                mTouchMode = TOUCH_MODE_DRAG;
                mPreTouchX = x;
                mPreTouchY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                if (TOUCH_MODE_DRAG == mTouchMode)
                {
                    // The offset accumulates per move event, so the image moves exactly as far as
                    // the finger does.
                    float transX = x - mPreTouchX;
                    float transY = y - mPreTouchY;
                    mTranslateX += transX;
                    mTranslateY += transY;
                    mPreTouchX = x;
                    mPreTouchY = y;
                } else if (TOUCH_MODE_ZOOM == mTouchMode)
                {
                    float newSpacing = getSpacing(event);
                    float scale = newSpacing / mPreSpacing;
                    // The scale is not bounded while pinching; values below 1 are restored by the
                    // release animation.
                    mScale *= scale;
                    mPreSpacing = newSpacing;
                }

                invalidate();
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            {
                // Any finger lifting ends the gesture, so after a pinch the remaining finger does
                // not drag until it is lifted and pressed again.
                mTouchMode = TOUCH_MODE_NONE;
                // 执行区域位移动画
                final float recordTransX = mTranslateX;
                final float recordTransY = mTranslateY;
                final float recordScale = mScale;
                // The bounds below use the scale the animation ends on, which is at least 1.
                final float endScale = Math.max(1, recordScale);
                mImageAnimation = ValueAnimator.ofFloat(0, 1);
                mImageAnimation.setDuration(100);
                mImageAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
                {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation)
                    {
                        // The animated value runs from 0 to 1 over 100 ms and serves as the
                        // interpolation fraction for both scale and offset.
                        float scaleValue = (Float) animation.getAnimatedValue();
                        // 放大到最小尺寸
                        if (recordScale < 1)
                        {
                            mScale = recordScale + (1 - recordScale) * scaleValue;
                        }

                        // Clamp the offset so the scaled image still covers the rectangle: with a
                        // 600-pixel-wide display bitmap, an endScale of 1 and a 400-pixel
                        // rectangle the limit is (600-400)/2 = 100, so an offset of 150 animates
                        // to 100 and one of -130 animates to -100.
                        float targetTransX = recordTransX;
                        float targetTransY = recordTransY;

                        // 调整过后的圆心位置超过裁剪区域压边情况
                        if (recordTransX > (mShowBitmap.getWidth() * endScale - mEditRect.width()) / 2f)
                        {
                            // 基于左边
                            targetTransX = (mShowBitmap.getWidth() * endScale - mEditRect.width()) / 2f;
                        } else if (recordTransX < (mEditRect.width() - mShowBitmap.getWidth() * endScale) / 2f)
                        {
                            // 基于右边
                            targetTransX = (mEditRect.width() - mShowBitmap.getWidth() * endScale) / 2f;
                        }

                        if (recordTransY > (mShowBitmap.getHeight() * endScale - mEditRect.height()) / 2f)
                        {
                            // 基于上面
                            targetTransY = (mShowBitmap.getHeight() * endScale - mEditRect.height()) / 2f;
                        } else if (recordTransY < (mEditRect.height() - mShowBitmap.getHeight() * endScale) / 2f)
                        {
                            // 基于底部
                            targetTransY = (mEditRect.height() - mShowBitmap.getHeight() * endScale) / 2f;
                        }

                        // Each frame interpolates from the recorded start values, not from the
                        // previous frame.
                        mTranslateX = recordTransX + (targetTransX - recordTransX) * scaleValue;
                        mTranslateY = recordTransY + (targetTransY - recordTransY) * scaleValue;
                        invalidate();
                    }
                });
                mImageAnimation.addListener(new Animator.AnimatorListener()
                {
                    @Override
                    public void onAnimationStart(Animator animator)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator)
                    {
                        // Clearing the reference re-enables touch input.
                        mImageAnimation = null;
                    }

                    @Override
                    public void onAnimationCancel(Animator animator)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator)
                    {

                    }
                });
                mImageAnimation.start();
                break;
            }
            // A second finger switches to zoom and records the starting spacing that the first
            // move step compares against.
            case MotionEvent.ACTION_POINTER_DOWN:
                mTouchMode = TOUCH_MODE_ZOOM;
                mPreSpacing = getSpacing(event);
                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Stores the rectangle by reference and recomputes the base placement; when needApplyMask is
     * false the image may be drawn outside the rectangle.
     */
    public void setEditArea(Rect rect, boolean needApplyMask)
    {
        mEditRect = rect;
        mNeedApplyMask = needApplyMask;
        initView();
    }

    /**
     * Strings starting with http are loaded asynchronously through Glide and finish in the Bitmap
     * overload; anything else is read as a local file. A missing or undecodable file leaves the
     * image unchanged, while mImagePath is still updated.
     */
    public void setImageInfo(String imagePath, final float transX, final float transY, final float rotate, final float scale)
    {
        if (TextUtils.isEmpty(imagePath))
        {
            return;
        }

        mImagePath = imagePath;
        // 网络图片
        if (imagePath.startsWith("http") || imagePath.startsWith("https"))
        {
            Glide.with(this)
                    .asBitmap()
                    .load(imagePath)
                    .into(new SimpleTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                        {
                            setImageInfo(resource, transX, transY, rotate, scale);
                        }
                    });
        } else // 文件目录中的图片
        {
            // 本地文件
            if (FileUtil.isFileExist(imagePath))
            {
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                if (bitmap == null)
                {
                    return;
                }

                // 解决部分手机图片照片方向不对的问题
                int rotation = ImageUtil.getImageExifOrientation(imagePath);
                // The EXIF value is used as degrees for postRotate, and the rotated bitmap is what
                // gets displayed.
                if (rotation != 0)
                {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                setImageInfo(bitmap, transX, transY, rotate, scale);
            }
        }
    }

    /**
     * Replaces the image and the whole user transform at once; the offsets are relative to the
     * centred base placement, which initView recomputes once an edit rectangle exists.
     */
    public void setImageInfo(Bitmap bitmap, float transX, float transY, float rotate, float scale)
    {
        if (bitmap == null)
        {
            return;
        }

        mBitmap = bitmap;
        mTranslateX = transX;
        mTranslateY = transY;
        mRotation = rotate;
        mScale = scale;

        initView();
    }
}
