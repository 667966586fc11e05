/*
 * Keeps one photo element of a design in step between its model and two views. The model is the
 * CanvasPhotoContent in mContentData, in canvas units. mImageView draws the photo with its filter,
 * mask, colour, stroke, shadow, texture, frame, corners and effect layers, while mEditView holds
 * it with handles and gestures in view pixels. Setters write the model, push the value to a view
 * with lengths multiplied by the stage zoom factor, and can append an undo record to the stage;
 * renderEditView replays them all with recording off. Images are saved under the design root with
 * random names and loaded through Glide, so most visual changes land later, in load callbacks.
 * Gesture callbacks from the edit view convert view pixels back into canvas units, and the end of
 * a gesture records one transform change.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasRoundCorner;
import com.elrebex.base.edit.model.CanvasShadow;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.record.CanvasEditModifyRecord;
import com.elrebex.base.edit.record.CanvasEditTransformRecord;
import com.elrebex.base.edit.view.CanvasBaseEffectView;
import com.elrebex.base.edit.view.CanvasEditView;
import com.elrebex.base.edit.view.CanvasImageView;
import com.elrebex.base.filter.FilterHelper;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Registered with its own edit view as transform, function and image-change listener, so handle
 * drags, gestures, taps and moves of the image inside the frame all flow back into the model
 * through the on* callbacks below.
 */
public class CanvasEditPhotoElement extends CanvasEditElement implements CanvasEditView.OnViewTransformListener, CanvasEditView.OnViewFunctionListener, CanvasEditView.OnImageChangeListener
{
    private final String TAG = getClass().getName();
    /**
     * Draws the photo content and its effects; renderEditView puts it into mEditView as the
     * content view.
     */
    private CanvasImageView mImageView;
    /**
     * The photo as last loaded, before any filter. Each filter is applied to this copy, so a new
     * filter never stacks on the previous one; image scale and drawn masks are also measured
     * against its pixel size.
     */
    private Bitmap mPhotoBitmap = null;
    // 变换之前的信息
    private CanvasTransform mPreTransform = null;
    /**
     * The image transform as it was when cropping began. confirmCropPhoto records the change from
     * it, and cancelCropPhoto restores it.
     */
    private CanvasTransform mPreImageTransform = null;
    // 变换缩放比例
    private float mTransformEffectScale = 1.0f;
    // 是否处于裁切状态
    private boolean mIsCropping = false;
    // Incremented on every setPhotoEffectLayers call; only the latest batch is applied to the view.
    private int mEffectLayersVersion = 0;
    private boolean mReplaceFlag = false;
    /**
     * Read by onViewTransformEnd: when true, the photo is pulled back by restrictTransform before
     * the undo record is made.
     */
    private boolean mRestrictTransformEnable = false;
    private boolean mLinkageEnable = false;
    private int mCropMode = 0;

    /**
     * Builds the image view and adds nine handles to the edit view: four corner scale circles,
     * four edge scale lines and a rotate handle at bottom centre, given the offset {0, -90}. Sizes
     * are the pixel values written below.
     */
    public CanvasEditPhotoElement(Context context, CanvasEditStage editStage)
    {
        super(context, editStage, TYPE_ELEMENT_PHOTO);
        mImageView = new CanvasImageView(context);

        // 设置辅助
        int buttonSize = 68;

        // 左上
        mEditView.addAuxiliaryInfo(buttonSize, buttonSize, R.drawable.edit_circle, Gravity.LEFT | Gravity.TOP, null, CanvasEditView.HT_SCALE_LEFT_TOP);
        // 左下
        mEditView.addAuxiliaryInfo(buttonSize, buttonSize, R.drawable.edit_circle, Gravity.LEFT | Gravity.BOTTOM, null, CanvasEditView.HT_SCALE_LEFT_BOTTOM);
        // 右上
        mEditView.addAuxiliaryInfo(buttonSize, buttonSize, R.drawable.edit_circle, Gravity.RIGHT | Gravity.TOP, null, CanvasEditView.HT_SCALE_RIGHT_TOP);
        // 右下
        mEditView.addAuxiliaryInfo(buttonSize, buttonSize, R.drawable.edit_circle, Gravity.RIGHT | Gravity.BOTTOM, null, CanvasEditView.HT_SCALE_RIGHT_BOTTOM);
        // 上中水平线
        mEditView.addAuxiliaryInfo(75, buttonSize, R.drawable.edit_horizontal_line, Gravity.CENTER_HORIZONTAL | Gravity.TOP, null, CanvasEditView.HT_SCALE_TOP);
        // 左中垂直线
        mEditView.addAuxiliaryInfo(buttonSize, buttonSize, R.drawable.edit_vertical_line, Gravity.LEFT | Gravity.CENTER_VERTICAL, null, CanvasEditView.HT_SCALE_LEFT);
        // 下中水平线
        mEditView.addAuxiliaryInfo(75, buttonSize, R.drawable.edit_horizontal_line, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, null, CanvasEditView.HT_SCALE_BOTTOM);
        // 右中垂直线
        mEditView.addAuxiliaryInfo(buttonSize, 75, R.drawable.edit_vertical_line, Gravity.RIGHT | Gravity.CENTER_VERTICAL, null, CanvasEditView.HT_SCALE_RIGHT);
        // 旋转角度
        mEditView.addAuxiliaryInfo(90, 90, R.drawable.edit_rotate, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, new int[]{0, -90}, CanvasEditView.HT_ROTATE);

        // 添加监听
        mEditView.setTransformListener(this);
        // With these listeners set, the edit view reports frame transforms, taps and selection,
        // and image changes inside the frame, to this object.
        mEditView.setFunctionListener(this);
        mEditView.setImageChangeListener(this);
    }

    /**
     * Returns the unfiltered photo, or null until the first Glide load has finished.
     */
    public Bitmap getPhotoBitmap()
    {
        return mPhotoBitmap;
    }

    /**
     * 设置图片路径,该路径对应的文件会被拷贝到本地保存
     *
     * @param path 被拷贝的图片路径
     */
    public void setPhotoPath(String path)
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }

        if (TextUtils.isEmpty(path) || !FileUtil.isFileExist(path))
        {
            return;
        }

        // The copy gets a fresh random name, and only the part relative to the design root goes
        // into the model; convertURIToPath adds the root back when loading.
        String uriString = "images/" + UUID.randomUUID().toString() + ".png";
        String photoPath = mEditStage.getUserDesignRoot() + uriString;
        // 拷贝照片
        boolean result = FileUtil.copyFile(path, photoPath);
        if (!result)
        {
            Log.e(TAG, "copy photo failed, path: " + path);
            return;
        }

        // Recording is on, so once the load succeeds the old and new relative URIs form one undo
        // step.
        setPhotoURI(uriString, true);
    }

    /**
     * 设置照片位图, 保存成本地路径
     *
     * @param bitmap 被设置照片的位图
     */
    public void setPhotoBitmap(Bitmap bitmap)
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }

        if (bitmap == null)
        {
            return;
        }

        // Written as a PNG file under a fresh random name; if the write fails, the photo stays as
        // it was.
        String uriString = "images/" + UUID.randomUUID().toString() + ".png";
        String threadPhotoPath = mEditStage.getUserDesignRoot() + uriString;
        if (!ImageUtil.saveBitmapToPath(bitmap, threadPhotoPath, true))
        {
            return;
        }

        setPhotoURI(uriString, true);
    }

    /**
     * Saves the bitmap into the design folder and shows it as the photo at once, without an undo
     * record; resetImageTransform puts the image back unmoved in its frame.
     */
    public void setPhotoBitmap(Bitmap bitmap, boolean isPng, boolean resetImageTransform)
    {
        if (mContentData == null || mImageView == null || bitmap == null)
        {
            return;
        }
        // The extension follows isPng, and the same flag goes to saveBitmapToPath.
        String uriString = "images/" + UUID.randomUUID().toString() + (isPng ? ".png" : ".jpg");
        if (!ImageUtil.saveBitmapToPath(bitmap, mEditStage.getUserDesignRoot() + uriString, isPng))
        {
            return;
        }
        // The model URI is set here, before setPhotoURI, so the previous URI that setPhotoURI
        // captures already equals the new one. With needRecord false, no undo record is made
        // either way.
        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;
        photoContent.imageURI = uriString;
        if (resetImageTransform)
        {
            photoContent.imageTransform = new CanvasTransform(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        // setPhotoURI then loads the file and applies to the edit view whatever image transform
        // the model holds at that moment.
        setPhotoURI(uriString, false);
    }

    /**
     * As setPhotoImageTransform, with the image's turn in degrees too.
     */
    public void setPhotoImageTransform(float imageLeft, float imageTop, float imageRotate, float imageScale)
    {
        // Rotation goes into the model and view first; the three-argument overload then sets
        // position and uniform scale. Nothing is recorded here: confirmCropPhoto records the whole
        // image transform, and cancelCropPhoto uses this to restore it.
        if (mEditView == null || mContentData == null)
        {
            return;
        }
        ((CanvasPhotoContent) mContentData).imageTransform.rotate = imageRotate;
        mEditView.setImageRotate(imageRotate);
        setPhotoImageTransform(imageLeft, imageTop, imageScale);
    }

    /**
     * Loads the photo asynchronously, from a local file or a URL (see convertURIToPath). The model
     * URI, the bitmap, both views and the undo record change only inside onResourceReady. A caller
     * reading imageURI right after this call therefore still sees the old value, and only a
     * successful load changes anything.
     */
    public void setPhotoURI(final String uri, final boolean needRecord)
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }

        if (TextUtils.isEmpty(uri))
        {
            return;
        }

        String path = convertURIToPath(uri);

        if (TextUtils.isEmpty(path))
        {
            return;
        }

        // Captured before loading, so the undo record pairs the URI in force at call time with the
        // new one.
        final String preURI = ((CanvasPhotoContent) mContentData).imageURI;

        // 加载包括本地图片和网络图片
        Glide.with(mContext).asBitmap().load(path).into(new SimpleTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
            {
                ((CanvasPhotoContent) mContentData).imageURI = uri;
                mPhotoBitmap = bitmap;

                // 添加滤镜效果
                Bitmap filterBitmap = FilterHelper.doFilter(mContext, ((CanvasPhotoContent) mContentData).imageFilter, mPhotoBitmap);

                mImageView.setContentBitmap(filterBitmap);
                mEditView.setImageBitmap(mPhotoBitmap);
                mEditView.setImagePosition(((CanvasPhotoContent) mContentData).imageTransform.left, ((CanvasPhotoContent) mContentData).imageTransform.top);
                mEditView.setImageScale(((CanvasPhotoContent) mContentData).imageTransform.scaleX);
                mEditView.setImageRotate(((CanvasPhotoContent) mContentData).imageTransform.rotate);

                // The record is made only after a successful load, so an undo step never refers to
                // an image that was never shown.
                if (needRecord && mEditStage != null)
                {
                    mEditStage.appendElementModifyRecord(CanvasEditPhotoElement.this, CanvasEditModifyRecord.TYPE_PHOTO_IMAGEURI, preURI, uri);
                }
            }
        });
    }

    /**
     * Copies the file under a fresh random PNG name in the design folder, then sets it as the mask
     * with an undo record. A missing file or a failed copy changes nothing.
     */
    public void setPhotoMaskPath(String path)
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }

        if (TextUtils.isEmpty(path) || !FileUtil.isFileExist(path))
        {
            return;
        }

        String maskURI = "images/" + UUID.randomUUID().toString() + ".png";
        String maskPath = mEditStage.getUserDesignRoot() + maskURI;
        if (!FileUtil.copyFile(path, maskPath))
        {
            return;
        }

        // 设置遮罩
        setPhotoMaskURI(maskURI, true);
    }

    /**
     * Saves the bitmap as a PNG under a fresh random name, then sets it as the mask with an undo
     * record; a failed save changes nothing.
     */
    public void setPhotoMaskBitmap(Bitmap bitmap)
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }

        if (bitmap == null)
        {
            return;
        }

        String maskURI = "images/" + UUID.randomUUID().toString() + ".png";
        String maskPath = mEditStage.getUserDesignRoot() + maskURI;
        if (!ImageUtil.saveBitmapToPath(bitmap, maskPath, true))
        {
            return;
        }

        // 设置遮罩
        setPhotoMaskURI(maskURI, true);
    }

    /**
     * An empty URI clears the mask at once. Any other URI is loaded first, and the model, the view
     * and the record all change only when its bitmap arrives.
     */
    public void setPhotoMaskURI(final String maskURI, final boolean needRecord)
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }

        // 记录之前的遮罩
        String preMaskURI = ((CanvasPhotoContent) mContentData).imageMaskURI;
        // Null or empty both clear the mask. The model takes the value exactly as given, and the
        // image view drops its mask bitmap.
        if (TextUtils.isEmpty(maskURI))
        {
            ((CanvasPhotoContent) mContentData).imageMaskURI = maskURI;
            mImageView.setMaskBitmap(null);
            if (needRecord && mEditStage != null)
            {
                mEditStage.appendElementModifyRecord(CanvasEditPhotoElement.this, CanvasEditModifyRecord.TYPE_PHOTO_MASKURI, preMaskURI, maskURI);
            }
        }
        else
        {
            String path = convertURIToPath(maskURI);
            Glide.with(mContext).asBitmap().load(path).into(new SimpleTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
                {
                    ((CanvasPhotoContent) mContentData).imageMaskURI = maskURI;
                    mImageView.setMaskBitmap(bitmap);
                    if (needRecord && mEditStage != null)
                    {
                        mEditStage.appendElementModifyRecord(CanvasEditPhotoElement.this, CanvasEditModifyRecord.TYPE_PHOTO_MASKURI, preMaskURI, maskURI);
                    }
                }
            });
        }
    }

    public void setPhotoFilter(int photoFilter)
    {
        setPhotoFilter(photoFilter, true);
    }

    /**
     * Needs the photo loaded: until the first setPhotoURI load finishes, mPhotoBitmap is null and
     * the call returns without touching the model.
     */
    public void setPhotoFilter(int photoFilter, boolean needRecord)
    {
        if (mImageView == null || mPhotoBitmap == null || mContentData == null)
        {
            return;
        }

        // Filter ids are ints and go into the undo record as they are.
        int preImageFilter = ((CanvasPhotoContent) mContentData).imageFilter;
        ((CanvasPhotoContent) mContentData).imageFilter = photoFilter;
        // 设置滤镜
        Bitmap filterBitmap = FilterHelper.doFilter(mContext, photoFilter, mPhotoBitmap);

        // Only the displayed content changes; mPhotoBitmap stays unfiltered, so the next filter
        // starts again from the original.
        mImageView.setContentBitmap(filterBitmap);

        // 加入撤销记录
        if (needRecord && mEditStage != null)
        {
            mEditStage.appendElementModifyRecord(CanvasEditPhotoElement.this, CanvasEditModifyRecord.TYPE_PHOTO_FILTER, preImageFilter, photoFilter);
        }
    }

    /**
     * Enters crop mode. It snapshots the image transform, shows a mask around the element's
     * rotated outline and lets the edit view move the image inside its frame. A second call while
     * cropping does nothing, which keeps the first snapshot.
     */
    public void readyToCropPhoto()
    {
        if (mEditStage == null || mContentData == null || mEditView == null)
        {
            return;
        }

        if (mIsCropping)
        {
            return;
        }

        // 记录之前照片的变换
        mPreImageTransform = ((CanvasPhotoContent) mContentData).imageTransform.clone();

        // 创建蒙版
        float scale = mEditStage.getZoomFactor();
        // Outline corners in view pixels are canvas units times zoom, with a frame size of
        // width·scaleX by height·scaleY. For example, left 10, top 20, width 100, height 50, both
        // scales 1 and zoom 2 give the corners (20,40), (220,40), (20,140) and (220,140).
        CanvasTransform transform = mContentData.transform;
        float[] boundsPoints = new float[]{
                transform.left * scale, transform.top * scale,
                transform.left * scale + transform.width * transform.scaleX * scale, transform.top * scale,
                transform.left * scale, transform.top * scale + transform.height * transform.scaleY * scale,
                transform.left * scale + transform.width * transform.scaleX * scale, transform.top * scale + transform.height * transform.scaleY * scale
        };
        // 顺时针旋转transform.rotate角度
        Matrix matrix = new Matrix();
        // Turns the corners about the frame centre, (120,90) in that example, by the element's
        // rotation in degrees.
        matrix.setRotate(transform.rotate, transform.left * scale + transform.width * transform.scaleX * scale / 2, transform.top * scale + transform.height * transform.scaleY * scale / 2);
        matrix.mapPoints(boundsPoints);

        // The points are stored as top-left, top-right, bottom-left, bottom-right. The path
        // therefore visits indices 0, 2, 6, 4 so that it traces the outline in order instead of
        // crossing itself.
        Path maskPath = new Path();
        maskPath.moveTo(boundsPoints[0], boundsPoints[1]);
        maskPath.lineTo(boundsPoints[2], boundsPoints[3]);
        maskPath.lineTo(boundsPoints[6], boundsPoints[7]);
        maskPath.lineTo(boundsPoints[4], boundsPoints[5]);
        maskPath.lineTo(boundsPoints[0], boundsPoints[1]);
        mEditStage.showMaskView(maskPath, mEditView);
        // Set only after the mask is shown. Confirm and cancel check it, and setPhotoCropRatio
        // clears it briefly so that it can enter crop mode again.
        mIsCropping = true;
        // 设置照片拖动
        mEditView.setIsImageCropping(true);
    }

    /**
     * Leaves crop mode with the image kept where it now is, and makes one undo record from the
     * start snapshot to the current image transform. Outside crop mode it does nothing.
     */
    public void confirmCropPhoto()
    {
        if (mEditStage == null)
        {
            return;
        }

        if (!mIsCropping)
        {
            return;
        }

        mEditStage.hideCropView();
        // A clone is recorded, so later moves of the live transform don't alter the record.
        mEditStage.appendElementModifyRecord(CanvasEditPhotoElement.this, CanvasEditModifyRecord.TYPE_PHOTO_IMAGETRANSFORM, mPreImageTransform, ((CanvasPhotoContent) mContentData).imageTransform.clone());
        mIsCropping = false;
        mEditView.setIsImageCropping(false);
    }

    /**
     * Leaves crop mode with the image put back to the snapshot: position, rotation, and scaleX
     * used for both axes. No record is made.
     */
    public void cancelCropPhoto()
    {
        if (mEditStage == null)
        {
            return;
        }

        if (!mIsCropping)
        {
            return;
        }

        setPhotoImageTransform(mPreImageTransform.left, mPreImageTransform.top, mPreImageTransform.rotate, mPreImageTransform.scaleX);
        mEditStage.hideCropView();
        mIsCropping = false;
        mEditView.setIsImageCropping(false);
    }

    /**
     * Writes position and one uniform scale (scaleY follows scaleX) into the model and pushes them
     * to the edit view. It leaves rotation alone and makes no record.
     */
    public void setPhotoImageTransform(float imageLeft, float imageTop, float imageScale)
    {
        if (mEditView == null || mContentData == null)
        {
            return;
        }

        ((CanvasPhotoContent) mContentData).imageTransform.left = imageLeft;
        ((CanvasPhotoContent) mContentData).imageTransform.top = imageTop;
        ((CanvasPhotoContent) mContentData).imageTransform.scaleX = imageScale;
        ((CanvasPhotoContent) mContentData).imageTransform.scaleY = imageScale;

        mEditView.setImagePosition(((CanvasPhotoContent) mContentData).imageTransform.left, ((CanvasPhotoContent) mContentData).imageTransform.top);
        mEditView.setImageScale(((CanvasPhotoContent) mContentData).imageTransform.scaleX);
    }

    /**
     * 设置图片颜色
     *
     * @param type 颜色类型， solid 或者 gradient
     * @param colors 颜色数组
     * @param positions 当类型是gradient时，色标的位置
     * @param direction 类型为gradient时，渐变方向
     */
    public void setPhotoColour(String type, List<String> colors, List<Float> positions, float direction)
    {
        setPhotoColour(type, colors, positions, direction, true);
    }

    /**
     * 设置图片颜色
     *
     * @param type 颜色类型， solid 或者 gradient
     * @param colors 颜色数组
     * @param positions 当类型是gradient时，色标的位置
     * @param direction 类型为gradient时，渐变方向
     * @param needRecord 是否需要将此次的操作记录到撤销记录中
     */
    public void setPhotoColour(String type, List<String> colors, List<Float> positions, float direction, boolean needRecord)
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }

        // Any other type, null included, returns before the model is touched.
        if (!TextUtils.equals(type, "solid") && !TextUtils.equals(type, "gradient"))
        {
            return;
        }

        // Created on first use so that the previous value can be cloned for the undo record.
        if (((CanvasPhotoContent) mContentData).imageColour == null)
        {
            ((CanvasPhotoContent) mContentData).imageColour = new CanvasColour();
        }

        // The previous colour is cloned only when recording; otherwise it stays null.
        CanvasColour preImageColour = null;
        if (needRecord)
        {
            preImageColour = ((CanvasPhotoContent) mContentData).imageColour.clone();
        }

        ((CanvasPhotoContent) mContentData).imageColour.type = type;
        ((CanvasPhotoContent) mContentData).imageColour.colors = colors;
        ((CanvasPhotoContent) mContentData).imageColour.positions = positions;
        ((CanvasPhotoContent) mContentData).imageColour.direction = direction;

        // 0 纯色，1 渐变
        int colorType = CanvasBaseEffectView.COLOR_SOLID;
        if (type.equals("solid"))
        {
            colorType = CanvasBaseEffectView.COLOR_SOLID;
        }
        else if (type.equals("gradient"))
        {
            colorType = CanvasBaseEffectView.COLOR_GRADIENT;
        }

        // Null or empty lists leave the arrays null, and the image view gets null for them. Each
        // colour string goes through ConvertUtil to an int, and positions keep their list order.
        int[] colorValues = null;
        float[] colorPositions = null;
        if (colors != null && !colors.isEmpty())
        {
            colorValues = new int[colors.size()];
            for (int i = 0; i < colors.size(); i++)
            {
                colorValues[i] = ConvertUtil.convertColorToInt(colors.get(i));
            }
        }
        if (positions != null && !positions.isEmpty())
        {
            colorPositions = new float[positions.size()];
            for (int i = 0; i < positions.size(); i++)
            {
                colorPositions[i] = positions.get(i);
            }
        }
        mImageView.setImageColour(colorType, colorValues, colorPositions, direction);

        // 记录撤销信息
        if (needRecord && mEditStage != null)
        {
            // The record holds clones of the before and after values, so later edits to the live
            // colour don't change it.
            mEditStage.appendElementModifyRecord(CanvasEditPhotoElement.this, CanvasEditModifyRecord.TYPE_PHOTO_COLOUR, preImageColour, ((CanvasPhotoContent) mContentData).imageColour.clone());
        }
    }

    /**
     * 设置图片描边
     *
     * @param type 描边类型，center居中描边，inner内描边，outer外描边
     * @param strokeWidth 描边宽度
     * @param color 描边颜色
     */
    public void setPhotoStroke(String type, float strokeWidth, String color)
    {
        setPhotoStroke(type, strokeWidth, color, true);
    }

    /**
     * 设置图片描边
     *
     * @param type 描边类型，center居中描边，inner内描边，outer外描边
     * @param strokeWidth 描边宽度
     * @param color 描边颜色
     * @param needRecord 是否需要将此次的操作记录到撤销记录中
     */
    public void setPhotoStroke(String type, float strokeWidth, String color, boolean needRecord)
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }

        // Only center, outer and inner are accepted; anything else, null included, changes
        // nothing.
        if (!TextUtils.equals(type, "center") && !TextUtils.equals(type, "outer") && !TextUtils.equals(type, "inner"))
        {
            return;
        }

        if (((CanvasPhotoContent) mContentData).imageStroke == null)
        {
            ((CanvasPhotoContent) mContentData).imageStroke = new CanvasStroke();
        }

        CanvasStroke preStroke = null;
        if (needRecord)
        {
            preStroke = ((CanvasPhotoContent) mContentData).imageStroke.clone();
        }

        // The model keeps the width in canvas units, and the view gets it times the zoom factor.
        // For example, width 4 at zoom 0.5 is drawn 2 pixels wide.
        float scale = mEditStage.getZoomFactor();
        ((CanvasPhotoContent) mContentData).imageStroke.type = type;
        ((CanvasPhotoContent) mContentData).imageStroke.width = strokeWidth;
        ((CanvasPhotoContent) mContentData).imageStroke.color = color;

        // 只有outer对应1，其余为0
        int strokeType = CanvasBaseEffectView.STROKE_CENTER;
        if (type.equals("center"))
        {
            strokeType = CanvasBaseEffectView.STROKE_CENTER;
        }
        else if (type.equals("outer"))
        {
            strokeType = CanvasBaseEffectView.STROKE_OUTER;
        }
        // After the view changes, the expand size is refreshed so that the edit view learns how
        // far the stroke now reaches.
        mImageView.setImageStroke(strokeType, strokeWidth * scale, ConvertUtil.convertColorToInt(color));
        // 更新内部显示大小
        updateContentExpandSize();

        // 记录撤销信息
        if (needRecord && mEditStage != null)
        {
            mEditStage.appendElementModifyRecord(CanvasEditPhotoElement.this, CanvasEditModifyRecord.TYPE_PHOTO_STROKE, preStroke, ((CanvasPhotoContent) mContentData).imageStroke.clone());
        }
    }

    /**
     * 设置图片阴影
     *
     * @param dx 阴影在x轴上的偏移距离
     * @param dy 阴影在y轴上的偏移距离
     * @param blur 阴影模糊距离
     * @param color 阴影颜色
     */
    public void setPhotoShadow(float dx, float dy, float blur, String color)
    {
        setPhotoShadow(dx, dy, blur, color, true);
    }

    /**
     * 设置图片阴影
     *
     * @param dx 阴影在x轴上的偏移距离
     * @param dy 阴影在y轴上的偏移距离
     * @param blur 阴影模糊距离
     * @param color 阴影颜色
     * @param needRecord 是否需要将此次的操作记录到撤销记录中
     */
    public void setPhotoShadow(float dx, float dy, float blur, String color, boolean needRecord)
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }

        if (((CanvasPhotoContent) mContentData).imageShadow == null)
        {
            ((CanvasPhotoContent) mContentData).imageShadow = new CanvasShadow();
        }

        CanvasShadow preShadow = null;
        if (needRecord)
        {
            preShadow = ((CanvasPhotoContent) mContentData).imageShadow.clone();
        }

        // Offsets are multiplied by the zoom factor, but blur is passed unscaled. For example, dx
        // 10 at zoom 0.5 becomes 5 pixels, while blur 8 stays 8.
        float scale = mEditStage.getZoomFactor();
        ((CanvasPhotoContent) mContentData).imageShadow.dx = dx;
        ((CanvasPhotoContent) mContentData).imageShadow.dy = dy;
        ((CanvasPhotoContent) mContentData).imageShadow.blur = blur;
        ((CanvasPhotoContent) mContentData).imageShadow.color = color;
        mImageView.setImageShadow(dx * scale, dy * scale, blur, ConvertUtil.convertColorToInt(color));
        // 更新内部显示大小
        updateContentExpandSize();

        // 记录撤销信息
        if (needRecord && mEditStage != null)
        {
            mEditStage.appendElementModifyRecord(CanvasEditPhotoElement.this, CanvasEditModifyRecord.TYPE_PHOTO_SHADOW, preShadow, ((CanvasPhotoContent) mContentData).imageShadow.clone());
        }
    }

    public void setPhotoTexture(String textMode, String textureURI)
    {
        setPhotoTexture(textMode, textureURI, true);
    }

    /**
     * An empty mode or URI removes the texture at once. Otherwise the bitmap is loaded, and the
     * model fields, the view and the record change when it arrives.
     */
    public void setPhotoTexture(String textMode, String textureURI, boolean needRecord)
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }

        CanvasPhotoContent content = (CanvasPhotoContent) mContentData;
        if (content.imageTexture == null)
        {
            content.imageTexture = new CanvasTexture();
        }

        // 记录之前的纹理信息
        CanvasTexture texture = content.imageTexture.clone();

        // 清除纹理
        if (TextUtils.isEmpty(textMode) || TextUtils.isEmpty(textureURI))
        {
            // The empty values are stored as given. The clone taken above holds the old texture
            // for the undo record.
            content.imageTexture.mode = textMode;
            content.imageTexture.uri = textureURI;
            mImageView.setImageTexture(-1, null);
            if (needRecord && mEditStage != null)
            {
                mEditStage.appendElementModifyRecord(CanvasEditPhotoElement.this, CanvasEditModifyRecord.TYPE_PHOTO_TEXTURE, texture, content.imageTexture.clone());
            }
        }
        else
        {
            String path = convertURIToPath(textureURI);

            Glide.with(mContext).asBitmap().load(path).into(new SimpleTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
                {
                    content.imageTexture.mode = textMode;
                    content.imageTexture.uri = textureURI;
                    // 1 居中裁切，0 平铺，-1 无
                    int mode = -1;
                    // An unknown mode string leaves -1, while the loaded bitmap is still handed to
                    // the view.
                    if (textMode.equals("centerCrop"))
                    {
                        mode = CanvasBaseEffectView.TEXTURE_CENTERCROP;
                    }
                    else if (textMode.equals("repeat"))
                    {
                        mode = CanvasBaseEffectView.TEXTURE_REPEAT;
                    }

                    // 设置纹理
                    mImageView.setImageTexture(mode, bitmap);
                    if (needRecord && mEditStage != null)
                    {
                        // The before snapshot was taken when the call was made, not when the load
                        // finished.
                        mEditStage.appendElementModifyRecord(CanvasEditPhotoElement.this, CanvasEditModifyRecord.TYPE_PHOTO_TEXTURE, texture, content.imageTexture.clone());
                    }
                }
            });
        }
    }

    /**
     * Stores the list in the model and converts each layer to view form, loading its texture and
     * mask. The whole set goes to the image view only once every layer of this call is ready. No
     * undo record is made.
     */
    public void setPhotoEffectLayers(List<CanvasEffectLayer> effectLayers)
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }

        ((CanvasPhotoContent) mContentData).imageEffectLayers = effectLayers;
        // Stamps this call. A callback from an older call finds a newer version and drops its
        // result, so a slow earlier batch can't overwrite a later one. For example, with calls 1
        // and 2 in a row, if batch 1 finishes last its layers are ignored.
        final int effectVersion = ++mEffectLayersVersion;
        if (effectLayers == null || effectLayers.isEmpty())
        {
            // Clearing is synchronous and also bumps the version, so any pending batch from an
            // earlier call is dropped as well.
            mImageView.clearImageEffectLayers();
            updateContentExpandSize();
        }
        else
        {
            // The target count is the number of source layers. Each conversion callback counts
            // exactly one layer.
            final int photoEffectCount = effectLayers.size();
            // Layers are added in source order before any conversion, so the view gets them in
            // that order whatever order the callbacks finish in.
            final List<CanvasImageView.ImageEffectLayer> photoEffectList = new ArrayList<>();
            // A one-element array, because the anonymous Runnable can only capture effectively
            // final locals but must still count.
            final int[] doneCount = {0};
            for (CanvasEffectLayer effectLayer : effectLayers)
            {
                CanvasImageView.ImageEffectLayer photoEffectLayer = new CanvasImageView.ImageEffectLayer();
                photoEffectList.add(photoEffectLayer);
                convertEffectLayerData(effectLayer, photoEffectLayer, new Runnable()
                {
                    @Override
                    public void run()
                    {
                        doneCount[0] += 1;
                        // Both conditions must hold: with three layers, the list is set only on
                        // the third callback of this same call.
                        if (effectVersion == mEffectLayersVersion && doneCount[0] == photoEffectCount)
                        {
                            // 设置效果层
                            mImageView.setImageEffectLayers(photoEffectList);
                            updateContentExpandSize();
                        }
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the edit view from the model. It places the image view as content and sets frame
     * position, size and rotation in view pixels. It then replays every stored property through
     * its setter with recording off, so no undo steps are made; the image loads inside those
     * setters finish later, one by one.
     */
    @Override
    public void renderEditView()
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }

        // 放入内容视图
        mEditView.removeAllViews();
        mEditView.setContentView(mImageView);

        // 设置内容
        float previewScale = mEditStage.getZoomFactor();
        // The filter isn't replayed on its own: setPhotoURI applies the model's filter once the
        // photo has loaded.
        CanvasPhotoContent photoContent = (CanvasPhotoContent) mContentData;

        // 变换
        mEditView.setContentPosition(photoContent.transform.left * previewScale, photoContent.transform.top * previewScale);
        // Size is base size times scale times zoom. For example, width 300, scaleX 0.5 and zoom 2
        // give 300 pixels.
        mEditView.setContentDimension(photoContent.transform.width * photoContent.transform.scaleX * previewScale, photoContent.transform.height * photoContent.transform.scaleY * previewScale);
        // Rotation is in degrees and is not scaled.
        mEditView.setRotation(photoContent.transform.rotate);
        // 透明度
        mEditView.setContentOpacity(photoContent.opacity);
        // 照片URI
        setPhotoURI(photoContent.imageURI, false);
        // 遮罩
        setPhotoMaskURI(photoContent.imageMaskURI, false);
        // 颜色
        if (photoContent.imageColour != null)
        {
            setPhotoColour(photoContent.imageColour.type, photoContent.imageColour.colors, photoContent.imageColour.positions, photoContent.imageColour.direction, false);
        }
        // 描边
        if (photoContent.imageStroke != null)
        {
            setPhotoStroke(photoContent.imageStroke.type, photoContent.imageStroke.width, photoContent.imageStroke.color, false);
        }
        // 阴影
        if (photoContent.imageShadow != null)
        {
            setPhotoShadow(photoContent.imageShadow.dx, photoContent.imageShadow.dy, photoContent.imageShadow.blur, photoContent.imageShadow.color, false);
        }
        // 纹理
        if (photoContent.imageTexture != null)
        {
            setPhotoTexture(photoContent.imageTexture.mode, photoContent.imageTexture.uri, false);
        }
        // 边框和圆角
        if (photoContent.imageFrame != null)
        {
            // The frame scale is passed as stored; setPhotoFrame multiplies it by the zoom when
            // the frame bitmap arrives.
            setPhotoFrame(photoContent.imageFrame.mode, photoContent.imageFrame.uri, photoContent.imageFrame.stretchArea, photoContent.imageFrame.displayArea,
                    photoContent.imageFrame.scaleX, photoContent.imageFrame.scaleY, photoContent.imageFrame.opacity, false);
        }
        if (photoContent.imageRoundCorner != null)
        {
            setPhotoRoundCorner(photoContent.imageRoundCorner.ltRadius, photoContent.imageRoundCorner.rtRadius,
                    photoContent.imageRoundCorner.rbRadius, photoContent.imageRoundCorner.lbRadius, false);
        }
        // 效果层
        if (photoContent.imageEffectLayers != null)
        {
            // Effect layers come last and take no record flag, because setPhotoEffectLayers never
            // records.
            setPhotoEffectLayers(photoContent.imageEffectLayers);
        }
    }

    /**
     * Takes canvas units and converts them to view pixels. onViewPositionChanged then converts
     * those back into the model, so model and view come from one value.
     */
    @Override
    public void setPosition(float left, float top)
    {
        if (mContentData == null || mContentData.transform == null || mEditView == null)
        {
            return;
        }

        // For example, left 200 at zoom 0.5 is 100 view pixels, and the model gets 100 / 0.5 = 200
        // back.
        float previewScale = mEditStage.getZoomFactor();
        // 设置位置
        float viewLeft = left * previewScale;
        float viewTop = top * previewScale;
        onViewPositionChanged(viewLeft, viewTop);
        mEditView.setContentPosition(viewLeft, viewTop);
    }

    /**
     * Scales are relative to the base width and height. For example, width 200, scaleX 1.5 and
     * zoom 0.5 give 150 view pixels, and onViewDimensionChanged turns that back into 1.5. No
     * record is made here.
     */
    @Override
    public void setScale(float scaleX, float scaleY)
    {
        if (mContentData == null || mContentData.transform == null || mEditView == null)
        {
            return;
        }

        // 设置缩放比例
        float previewScale = mEditStage.getZoomFactor();
        // 设置尺寸
        float viewWidth = mContentData.transform.width * scaleX * previewScale;
        float viewHeight = mContentData.transform.height * scaleY * previewScale;
        onViewDimensionChanged(viewWidth, viewHeight);
        mEditView.setContentDimension(viewWidth, viewHeight);
    }

    /**
     * Degrees, stored in the model as given and applied to the whole edit view.
     */
    @Override
    public void setRotation(float rotate)
    {
        if (mContentData == null || mContentData.transform == null || mEditView == null)
        {
            return;
        }

        onViewRotateChanged(rotate);
        mEditView.setRotation(rotate);
    }

    // OnViewTransformListener
    @Override
    public void onViewTransformStart()
    {
        // Snapshot of the frame transform at gesture start. The effect scale is reset so it
        // collects only this gesture's resizing.
        mPreTransform = mContentData.transform.clone();
        mTransformEffectScale = 1.0f;
    }

    @Override
    public void onViewTransformEnd()
    {
        // Restriction runs before the comparison, so the undo record holds the corrected end
        // position.
        if (mRestrictTransformEnable)
        {
            restrictTransform();
        }
        // A gesture that ends where it started, such as a plain tap, makes no record.
        if (mPreTransform != null && !mContentData.transform.equals(mPreTransform))
        {
            CanvasEditTransformRecord transformRecord = new CanvasEditTransformRecord(mContext, this, mPreTransform, mContentData.transform.clone());
            // The record is given the product of all effect scales collected since
            // onViewTransformStart.
            transformRecord.setTransformEffectScale(mTransformEffectScale);
            if (mEditStage != null)
            {
                mEditStage.appendEditRecord(transformRecord);
            }
        }
    }

    @Override
    public void onViewPositionChanged(float left, float top)
    {
        // The inverse of setPosition: view pixels divided by zoom. For example, 90 pixels at zoom
        // 1.5 is 60 canvas units.
        float scale = mEditStage.getZoomFactor();
        mContentData.transform.left = left / scale;
        mContentData.transform.top = top / scale;
    }

    @Override
    public void onViewDimensionChanged(float width, float height)
    {
        float scale = mEditStage.getZoomFactor();
        // Scale is the view size over the base size, divided by zoom: 300 pixels for width 200 at
        // zoom 0.5 gives 3.
        mContentData.transform.scaleX = width / mContentData.transform.width / scale;
        mContentData.transform.scaleY = height / mContentData.transform.height / scale;
    }

    @Override
    public void onViewRotateChanged(float rotate)
    {
        // Stored as given, in degrees, with no normalisation.
        mContentData.transform.rotate = rotate;
    }

    /**
     * A single tap changes nothing here.
     */
    @Override
    public void onViewClicked(float x, float y)
    {
    }

    /**
     * Reports the double tap with the photo type and this element; without a listener nothing
     * happens.
     */
    @Override
    public void onViewDoubleClicked(float x, float y)
    {
        if (mEditListener != null)
        {
            mEditListener.onEditElementDoubleClicked(TYPE_ELEMENT_PHOTO, this);
        }
    }

    @Override
    public void onViewSelected(boolean selected)
    {
        // Only selection is reported; deselection is ignored.
        if (selected && mEditListener != null)
        {
            mEditListener.onEditElementSelected(TYPE_ELEMENT_PHOTO, this);
        }
    }

    // OnImageChangeListener
    @Override
    public void onImagePositionChanged(float left, float top)
    {
        // 设置照片位置
        ((CanvasPhotoContent) mContentData).imageTransform.left = left;
        ((CanvasPhotoContent) mContentData).imageTransform.top = top;
    }

    /**
     * Image scale is the displayed size over the unfiltered bitmap's pixel size, per axis: 500 for
     * a 1000-pixel-wide photo gives 0.5. Before the photo has loaded, the call is ignored.
     */
    @Override
    public void onImageDimensionChanged(float width, float height)
    {
        if (mPhotoBitmap != null)
        {
            // 设置照片缩放比例
            ((CanvasPhotoContent) mContentData).imageTransform.scaleX = width / (float) mPhotoBitmap.getWidth();
            ((CanvasPhotoContent) mContentData).imageTransform.scaleY = height / (float) mPhotoBitmap.getHeight();
        }
    }

    /**
     * @param xEffectScale x轴方向效果层的变换比例
     * @param yEffectScale y轴方向效果层的变换比例
     */
    @Override
    public void onImageEffectChanged(float xEffectScale, float yEffectScale)
    {
        // The x and y scales are averaged into one factor, so 1.2 and 0.8 give 1.0. The factor
        // also multiplies into mTransformEffectScale, so calls of 1.5 and 2 during one gesture
        // leave 3.
        float effectScale = (xEffectScale + yEffectScale) / 2;
        mTransformEffectScale *= effectScale;

        CanvasPhotoContent content = (CanvasPhotoContent) mContentData;

        // 描边
        if (content.imageStroke != null)
        {
            // The scaled width passes back through setPhotoStroke, which stores it in the model.
            // Each call therefore grows the stored width further, e.g. 4 becomes 6 at factor 1.5.
            setPhotoStroke(content.imageStroke.type, content.imageStroke.width * effectScale, content.imageStroke.color, false);
        }

        // 阴影
        if (content.imageShadow != null)
        {
            // Offsets are scaled and blur is kept; setPhotoShadow stores the result in the model.
            setPhotoShadow(content.imageShadow.dx * effectScale, content.imageShadow.dy * effectScale, content.imageShadow.blur, content.imageShadow.color, false);
        }

        // 效果层
        if (content.imageEffectLayers != null)
        {
            // Builds scaled copies instead of editing the live layers. setPhotoEffectLayers then
            // stores the new list in the model and redraws.
            List<CanvasEffectLayer> effectLayers = new ArrayList<>();
            for (CanvasEffectLayer effectLayer : content.imageEffectLayers)
            {
                CanvasEffectLayer canvasEffectLayer = new CanvasEffectLayer();
                canvasEffectLayer.dx = effectLayer.dx * effectScale;
                canvasEffectLayer.dy = effectLayer.dy * effectScale;
                if (effectLayer.colour != null)
                {
                    canvasEffectLayer.colour = effectLayer.colour.clone();
                }
                if (effectLayer.stroke != null)
                {
                    canvasEffectLayer.stroke = effectLayer.stroke.clone();
                    canvasEffectLayer.stroke.width = effectLayer.stroke.width * effectScale;
                }
                if (effectLayer.shadow != null)
                {
                    canvasEffectLayer.shadow = effectLayer.shadow.clone();
                    canvasEffectLayer.shadow.dx = effectLayer.shadow.dx * effectScale;
                    canvasEffectLayer.shadow.dy = effectLayer.shadow.dy * effectScale;
                    // Blur is copied unscaled, as for the photo's own shadow.
                    canvasEffectLayer.shadow.blur = effectLayer.shadow.blur;
                }
                if (effectLayer.texture != null)
                {
                    canvasEffectLayer.texture = effectLayer.texture.clone();
                }
                // Colour and texture are copied unchanged, and the mask URI string is shared; none
                // of them is scaled.
                canvasEffectLayer.maskURI = effectLayer.maskURI;
                effectLayers.add(canvasEffectLayer);
            }
            setPhotoEffectLayers(effectLayers);
        }
    }

    public boolean getReplaceFlag()
    {
        return mReplaceFlag;
    }

    /**
     * Marks the photo as a placeholder waiting to be replaced; it then ignores double clicks.
     */
    public void setReplaceFlag(boolean replaceFlag)
    {
        mReplaceFlag = replaceFlag;
    }

    /**
     * The mask the photo is shown through now, or null when it has none.
     */
    public Bitmap getPhotoMaskBitmap()
    {
        return mImageView == null ? null : mImageView.getMaskBitmap();
    }

    /**
     * 0 free to edit; 1 fixed, neither gestures nor handles; 2 moved and scaled by gestures only,
     * without handles.
     */
    public void setMode(int mode)
    {
        // Any mode other than 0 and 1 behaves like 2. Handles and rotation are on only in mode 0,
        // while translate and scale are off only in mode 1.
        mEditView.setAllAuxiliaryEnable(0 == mode);
        mEditView.setGestureTranslateEnable(1 != mode);
        mEditView.setGestureScaleEnable(1 != mode);
        mEditView.setGestureRotateEnable(0 == mode);
    }

    /**
     * When on, the photo can't be moved or scaled so far that it leaves part of the page it
     * covered uncovered: after each gesture it is put back to cover the page as far as its size
     * allows.
     */
    public void setRestrictTransformEnable(boolean enable)
    {
        mRestrictTransformEnable = enable;
    }

    /**
     * When on (splice pages), drags and pinches move and scale the image inside the photo's frame
     * instead of the photo.
     */
    public void setDirectImageTransformEnable(boolean enable)
    {
        mEditView.setDirectImageTransformEnable(enable);
    }

    public void setLinkageEnable(boolean enable)
    {
        mLinkageEnable = enable;
    }

    /**
     * Starts cropping; the page outside the photo is dimmed when showMask.
     */
    public void readyToCropPhoto(boolean showMask)
    {
        // Cropping starts first, so the dim setting applies to the mask view that readyToCropPhoto
        // has just shown.
        readyToCropPhoto();
        if (mEditStage != null && mEditStage.getEditLayout() != null)
        {
            mEditStage.getEditLayout().getMaskView().setDimVisible(showMask);
        }
    }

    /**
     * 0 keeps the frame's ratio as set by setPhotoCropRatio, 1 frees it (the ratio of the photo's
     * image is used for the next crop).
     */
    public void setPhotoCropMode(int cropMode)
    {
        mCropMode = cropMode;
    }

    /**
     * Gives the photo's frame the ratio (width / height) while cropping, keeping its centre and
     * staying inside the current frame.
     */
    public void setPhotoCropRatio(float ratio)
    {
        // A ratio of zero or below is ignored.
        if (mContentData == null || ratio <= 0 || mEditStage == null)
        {
            return;
        }
        CanvasTransform transform = mContentData.transform;
        CanvasTransform preTransform = transform.clone();
        float width = transform.width * transform.scaleX;
        float height = transform.height * transform.scaleY;
        float newWidth = width;
        float newHeight = height;
        // The side that is too long is shortened and the other kept, so the new frame fits in the
        // old one. For example, 200 by 100 with ratio 1: 2 > 1, so the width becomes 100 and the
        // left edge moves right by 50.
        if (width / height > ratio)
        {
            newWidth = height * ratio;
        }
        else
        {
            newHeight = width / ratio;
        }
        // The new sizes are turned back into scales of the base size, then setPosition centres the
        // smaller frame in the old one. setScale leaves left and top unchanged, so reading them
        // afterwards is correct.
        setScale(newWidth / transform.width, newHeight / transform.height);
        setPosition(transform.left + (width - newWidth) / 2, transform.top + (height - newHeight) / 2);
        // While cropping, the mask is redrawn around the new outline by entering crop mode again.
        // The flag is cleared so readyToCropPhoto doesn't return early, and the original image
        // snapshot is put back because that call replaces it.
        if (mIsCropping)
        {
            CanvasTransform preImageTransform = mPreImageTransform;
            mIsCropping = false;
            readyToCropPhoto();
            mPreImageTransform = preImageTransform;
        }
        // One undo step for the frame change, from the clone taken before resizing.
        mEditStage.appendEditRecord(new CanvasEditTransformRecord(mContext, this, preTransform, transform.clone()));
    }

    /**
     * Lays a frame image (nine-patch, see CanvasFrame) over the photo; an empty uri takes it away.
     */
    public void setPhotoFrame(String mode, String uri, List<Float> stretchArea, List<Float> displayArea, float scaleX, float scaleY,
                              float opacity, boolean needRecord)
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }
        CanvasPhotoContent content = (CanvasPhotoContent) mContentData;
        // An empty CanvasFrame is recorded when there was no frame, so neither side of the undo
        // record is null.
        CanvasFrame preFrame = content.imageFrame == null ? new CanvasFrame() : content.imageFrame.clone();
        CanvasFrame frame = new CanvasFrame();
        frame.mode = mode;
        frame.uri = uri;
        frame.stretchArea = stretchArea;
        frame.displayArea = displayArea;
        frame.scaleX = scaleX;
        frame.scaleY = scaleY;
        frame.opacity = opacity;
        // For an empty uri, the model drops the frame entirely.
        content.imageFrame = TextUtils.isEmpty(uri) ? null : frame;
        if (TextUtils.isEmpty(uri))
        {
            mImageView.setFrameBitmap(null, null, 1, 1);
        }
        else
        {
            Glide.with(mContext).asBitmap().load(convertURIToPath(uri)).into(new SimpleTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition)
                {
                    // The x scale times the zoom factor read when the bitmap arrives is passed to
                    // the view, with the stretch area and opacity.
                    mImageView.setFrameBitmap(bitmap, stretchArea, scaleX * mEditStage.getZoomFactor(), opacity);
                }
            });
        }
        // The record is added at once, before the frame bitmap has loaded, unlike in setPhotoURI.
        if (needRecord && mEditStage != null)
        {
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_PHOTO_FRAME, preFrame, content.imageFrame == null ? new CanvasFrame() : content.imageFrame.clone());
        }
    }

    /**
     * As setPhotoFrame, with the frame image given as a bitmap (saved into the design folder).
     */
    public void setPhotoFrameByBitmap(String mode, Bitmap bitmap, List<Float> stretchArea, List<Float> displayArea, float scaleX, float scaleY,
                                      float opacity, boolean needRecord)
    {
        if (mContentData == null || bitmap == null)
        {
            return;
        }
        // Saved as a PNG under a fresh random name; a failed write ends the call with nothing
        // changed.
        String uri = "images/" + UUID.randomUUID().toString() + ".png";
        if (!ImageUtil.saveBitmapToPath(bitmap, mEditStage.getUserDesignRoot() + uri, true))
        {
            return;
        }
        setPhotoFrame(mode, uri, stretchArea, displayArea, scaleX, scaleY, opacity, needRecord);
    }

    /**
     * Corner radii in canvas units: left-top, right-top, right-bottom, left-bottom.
     */
    public void setPhotoRoundCorner(float leftTop, float rightTop, float rightBottom, float leftBottom, boolean needRecord)
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }
        CanvasPhotoContent content = (CanvasPhotoContent) mContentData;
        // As for frames, an empty CanvasRoundCorner is recorded when there was none.
        CanvasRoundCorner preRoundCorner = content.imageRoundCorner == null ? new CanvasRoundCorner() : content.imageRoundCorner.clone();
        CanvasRoundCorner roundCorner = new CanvasRoundCorner();
        roundCorner.ltRadius = leftTop;
        roundCorner.rtRadius = rightTop;
        roundCorner.rbRadius = rightBottom;
        roundCorner.lbRadius = leftBottom;
        content.imageRoundCorner = roundCorner;
        float zoomFactor = mEditStage.getZoomFactor();
        // Radii are stored in canvas units and drawn times the zoom: 10 at zoom 0.5 is 5 pixels.
        mImageView.setRoundCorner(leftTop * zoomFactor, rightTop * zoomFactor, rightBottom * zoomFactor, leftBottom * zoomFactor);
        if (needRecord && mEditStage != null)
        {
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_PHOTO_ROUNDCORNER, preRoundCorner, roundCorner.clone());
        }
    }

    /**
     * Draws a stroke (a bitmap at view pixels, top-left at left/top on the page view) into the
     * photo's mask: erase clears the photo there, otherwise it is shown again. One undo step.
     */
    public void drawPhotoMask(Bitmap strokeBitmap, float left, float top, boolean erase)
    {
        if (mContentData == null || mPhotoBitmap == null || mEditStage == null)
        {
            return;
        }
        // The new mask matches the photo's pixel size. Any old mask is stretched to fill it, and
        // without one the mask starts as opaque white.
        Bitmap mask = getPhotoMaskBitmap();
        Bitmap newMask = Bitmap.createBitmap(mPhotoBitmap.getWidth(), mPhotoBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newMask);
        if (mask != null)
        {
            canvas.drawBitmap(mask, null, new android.graphics.Rect(0, 0, newMask.getWidth(), newMask.getHeight()), null);
        }
        else
        {
            canvas.drawColor(Color.WHITE);
        }
        // Page view pixels to mask pixels: undo the photo's place and turn, then its display scale.
        float zoomFactor = mEditStage.getZoomFactor();
        CanvasTransform transform = mContentData.transform;
        float viewWidth = transform.width * transform.scaleX * zoomFactor;
        float viewHeight = transform.height * transform.scaleY * zoomFactor;
        Matrix matrix = new Matrix();
        // Maps the stroke bitmap into mask pixels in three steps. It first shifts so the frame's
        // top-left in view pixels is the origin, then turns back by the frame rotation about the
        // frame centre, then stretches view size to mask size.
        matrix.postTranslate(left - transform.left * zoomFactor, top - transform.top * zoomFactor);
        matrix.postRotate(-transform.rotate, viewWidth / 2, viewHeight / 2);
        // For example, a frame at the origin, 200 view pixels wide, over a 1000-pixel photo
        // stretches by 5, so a stroke at view x 20 in an unrotated frame lands at mask x 100.
        matrix.postScale(newMask.getWidth() / viewWidth, newMask.getHeight() / viewHeight);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        if (erase)
        {
            // DST_OUT removes mask alpha where the stroke is opaque. Without it, the stroke is
            // drawn over the mask in the default mode.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        canvas.drawBitmap(strokeBitmap, matrix, paint);
        // setPhotoMaskBitmap writes a new PNG and sets it with a record, so once it loads the
        // whole stroke is one undo step.
        setPhotoMaskBitmap(newMask);
    }

    @Override
    public void onImageRotateChanged(float rotate)
    {
        ((CanvasPhotoContent) mContentData).imageTransform.rotate = rotate;
    }

    /**
     * Puts the photo back so that it covers as much of the page as before the gesture allowed:
     * no gap between its edge and the page edge where it reached the edge.
     */
    private void restrictTransform()
    {
        // Sizes are in canvas units, to compare with the stage size.
        CanvasTransform transform = mContentData.transform;
        float width = transform.width * transform.scaleX;
        float height = transform.height * transform.scaleY;
        float stageWidth = mEditStage.getStageWidth();
        float stageHeight = mEditStage.getStageHeight();
        // If the photo is wider than the stage, left is clamped to [stageWidth - width, 0] so both
        // page edges stay covered; if narrower, to [0, stageWidth - width]. For example, with
        // stage 1000: width 1200 and left 50 gives 0, and width 800 and left -30 gives 0.
        float left = width >= stageWidth ? Math.min(0, Math.max(stageWidth - width, transform.left)) : Math.max(0, Math.min(stageWidth - width, transform.left));
        // The same rule on the vertical axis.
        float top = height >= stageHeight ? Math.min(0, Math.max(stageHeight - height, transform.top)) : Math.max(0, Math.min(stageHeight - height, transform.top));
        if (left != transform.left || top != transform.top)
        {
            // setPosition updates model and view together; when no clamping was needed, nothing is
            // done.
            setPosition(left, top);
        }
    }

    /**
     * Asks the image view to recompute how far its drawing reaches beyond the content, then hands
     * the four values to the edit view in the order returned. Called after stroke, shadow and
     * effect layer changes.
     */
    public void updateContentExpandSize()
    {
        mImageView.updateContentExpandSize();
        float[] contentExpandSize = mImageView.getContentExpandSize();
        mEditView.updateContentExpandSize(contentExpandSize[0], contentExpandSize[1], contentExpandSize[2], contentExpandSize[3]);
    }

    /**
     * Addresses starting with http are used as they are. Any other URI is tried under the design
     * root; if no file is there, the stage's image URL prefix goes in front instead, so
     * images/a.png then becomes a remote address.
     */
    private String convertURIToPath(String uri)
    {
        String path;
        if (uri.startsWith("http") || uri.startsWith("https"))
        {
            path = uri;
        }
        else
        {
            path = mEditStage.getUserDesignRoot() + uri;
            if (!FileUtil.isFileExist(path))
            {
                path = mEditStage.getImageUrlPrefix() + uri;
            }
        }

        return path;
    }

    /**
     * 将效果层数据转换成视图所需要的效果层数据
     *
     * @param canvasEffectLayer 效果层数据
     * @param imageEffectLayer 效果层数据视图
     * @param completeCb 效果层数据转换完成回调
     */
    private void convertEffectLayerData(CanvasEffectLayer canvasEffectLayer, final CanvasImageView.ImageEffectLayer imageEffectLayer, final Runnable completeCb)
    {
        // Turns one model layer into view form: offsets, stroke width and shadow offsets times
        // zoom, colours to ints, and texture and mask bitmaps loaded. completeCb runs once: either
        // right here when there is nothing to load, or from the last load callback.
        float scale = mEditStage.getZoomFactor();

        // 偏移
        imageEffectLayer.layerDx = canvasEffectLayer.dx * scale;
        imageEffectLayer.layerDy = canvasEffectLayer.dy * scale;

        // 颜色，0 纯色，1 渐变
        imageEffectLayer.colorType = CanvasBaseEffectView.COLOR_SOLID;
        // Defaults are set first, so a layer without colour, stroke or shadow still has defined
        // values; shadow blur and texture mode use -1 when absent.
        imageEffectLayer.colorValues = null;
        imageEffectLayer.colorPositions = null;
        imageEffectLayer.colorDirection = 0;
        if (canvasEffectLayer.colour != null)
        {
            // A type other than solid or gradient keeps the solid default.
            if (canvasEffectLayer.colour.type.equals("solid"))
            {
                imageEffectLayer.colorType = CanvasBaseEffectView.COLOR_SOLID;
            }
            else if (canvasEffectLayer.colour.type.equals("gradient"))
            {
                imageEffectLayer.colorType = CanvasBaseEffectView.COLOR_GRADIENT;
            }
            if (canvasEffectLayer.colour.colors != null)
            {
                imageEffectLayer.colorValues = new int[canvasEffectLayer.colour.colors.size()];
                for (int i = 0; i < canvasEffectLayer.colour.colors.size(); i++)
                {
                    imageEffectLayer.colorValues[i] = ConvertUtil.convertColorToInt(canvasEffectLayer.colour.colors.get(i));
                }
            }
            if (canvasEffectLayer.colour.positions != null)
            {
                imageEffectLayer.colorPositions = new float[canvasEffectLayer.colour.positions.size()];
                for (int i = 0; i < canvasEffectLayer.colour.positions.size(); i++)
                {
                    imageEffectLayer.colorPositions[i] = canvasEffectLayer.colour.positions.get(i);
                }
            }
            imageEffectLayer.colorDirection = canvasEffectLayer.colour.direction;
        }

        // 描边
        imageEffectLayer.strokeWidth = 0;
        imageEffectLayer.strokeColor = 0;
        if (canvasEffectLayer.stroke != null)
        {
            // The width is scaled by zoom, as for the photo's own stroke; shadow blur below is
            // not.
            imageEffectLayer.strokeWidth = canvasEffectLayer.stroke.width * scale;
            imageEffectLayer.strokeColor = ConvertUtil.convertColorToInt(canvasEffectLayer.stroke.color);
        }

        // 阴影
        imageEffectLayer.shadowDx = 0;
        imageEffectLayer.shadowDy = 0;
        imageEffectLayer.shadowBlur = -1;
        imageEffectLayer.shadowColor = 0;
        if (canvasEffectLayer.shadow != null)
        {
            imageEffectLayer.shadowDx = canvasEffectLayer.shadow.dx * scale;
            imageEffectLayer.shadowDy = canvasEffectLayer.shadow.dy * scale;
            imageEffectLayer.shadowBlur = canvasEffectLayer.shadow.blur;
            imageEffectLayer.shadowColor = ConvertUtil.convertColorToInt(canvasEffectLayer.shadow.color);
        }

        // Both loads are counted before either starts. A load that calls back at once, such as
        // from Glide's memory cache, then compares against the final count, so the callback can't
        // fire early.
        final int[] asyncIdx = {0};
        final int[] asyncCount = {0};

        if (canvasEffectLayer.texture != null && !TextUtils.isEmpty(canvasEffectLayer.texture.uri))
        {
            asyncCount[0] += 1;
        }
        if (!TextUtils.isEmpty(canvasEffectLayer.maskURI))
        {
            asyncCount[0] += 1;
        }

        // 纹理，1 居中裁切，0 平铺，-1 无
        imageEffectLayer.textureMode = -1;
        imageEffectLayer.textureBitmap = null;
        if (canvasEffectLayer.texture != null && !TextUtils.isEmpty(canvasEffectLayer.texture.uri))
        {
            // An unknown mode leaves -1, yet the texture is still loaded.
            if (canvasEffectLayer.texture.mode.equals("centerCrop"))
            {
                imageEffectLayer.textureMode = CanvasBaseEffectView.TEXTURE_CENTERCROP;
            }
            else if (canvasEffectLayer.texture.mode.equals("repeat"))
            {
                imageEffectLayer.textureMode = CanvasBaseEffectView.TEXTURE_REPEAT;
            }

            String path = convertURIToPath(canvasEffectLayer.texture.uri);
            Glide.with(mContext).asBitmap().load(path).into(new SimpleTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(Bitmap textureBitmap, Transition<? super Bitmap> transition)
                {
                    imageEffectLayer.textureBitmap = textureBitmap;
                    asyncIdx[0] += 1;
                    // completeCb runs once, when the last outstanding bitmap has arrived. A
                    // failed load is counted too, in onLoadFailed.
                    if (asyncIdx[0] == asyncCount[0])
                    {
                        completeCb.run();
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable)
                {
                    // A failed texture load still counts and leaves textureBitmap null, so one
                    // missing file doesn't stall the whole batch in setPhotoEffectLayers.
                    asyncIdx[0] += 1;
                    if (asyncIdx[0] == asyncCount[0])
                    {
                        completeCb.run();
                    }
                }
            });
        }

        // 遮罩
        imageEffectLayer.maskBitmap = null;
        if (!TextUtils.isEmpty(canvasEffectLayer.maskURI))
        {
            String path = convertURIToPath(canvasEffectLayer.maskURI);
            Glide.with(mContext).asBitmap().load(path).into(new SimpleTarget<Bitmap>()
            {
                @Override
                public void onResourceReady(Bitmap maskBitmap, Transition<? super Bitmap> transition)
                {
                    // The mask uses the same counter and may finish before or after the texture;
                    // whichever arrives last runs completeCb.
                    imageEffectLayer.maskBitmap = maskBitmap;
                    asyncIdx[0] += 1;
                    if (asyncIdx[0] == asyncCount[0])
                    {
                        completeCb.run();
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable)
                {
                    asyncIdx[0] += 1;
                    if (asyncIdx[0] == asyncCount[0])
                    {
                        completeCb.run();
                    }
                }
            });
        }

        // Nothing to load, so completion is reported now, synchronously.
        if (asyncCount[0] == 0)
        {
            completeCb.run();
        }
    }
}
