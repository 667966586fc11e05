/*
 * Binds one photo element of a canvas design to an EffectImageView and keeps the stored
 * CanvasPhotoContent and the on-screen view in step. Setters such as setImageUri, setMaskUri,
 * setStroke, setFrame and setEffectLayers write the model, some only after a Glide load finishes.
 * They convert canvas units to view pixels with the stage scale, push the result to the view and,
 * when asked, record the change with the stage. renderEditView replays every stored style without
 * recording. Gesture callbacks from the edit view convert pixels back into the model, and
 * transform or crop sessions snapshot the transform at their start so one TransformCommand can be
 * pushed when they end.
 */
package com.elrebex.design.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.design.edit.model.CanvasColour;
import com.elrebex.design.edit.model.CanvasEffectLayer;
import com.elrebex.design.edit.model.CanvasFrame;
import com.elrebex.design.edit.model.CanvasGroupContent;
import com.elrebex.design.edit.model.CanvasNinePatch;
import com.elrebex.design.edit.model.CanvasPhotoContent;
import com.elrebex.design.edit.model.CanvasShadow;
import com.elrebex.design.edit.model.CanvasStroke;
import com.elrebex.design.edit.model.CanvasTexture;
import com.elrebex.design.edit.model.CanvasTransform;
import com.elrebex.design.edit.undo.TransformCommand;
import com.elrebex.design.edit.view.EffectImageView;
import com.elrebex.design.edit.view.TransformView;
import com.elrebex.design.filter.ImageFilterUtils;
import com.elrebex.design.nativecode.NativeImageUtils;
import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PhotoEditElement extends EditElement
        implements TransformView.TransformListener, TransformView.FunctionListener, TransformView.ImageChangeListener {
    private final String logTag = PhotoEditElement.class.getName();
    /**
     * Draws the content bitmap and the styles; renderEditView installs this same instance as the
     * content view each time it runs.
     */
    private EffectImageView photoView;
    /**
     * Unfiltered bitmap from the last successful setImageUri load. setImageUri and setImageFilter
     * both filter this copy, so switching filters does not stack them, and setImageFilter does
     * nothing until it is set.
     */
    private Bitmap contentBitmap = null;
    /**
     * Last mask bitmap loaded by setMaskUri; setMaskBitmap shows its bitmap on the view without
     * writing this field.
     */
    private Bitmap maskBitmap;
    /**
     * Copy of the element transform taken when a gesture or crop starts; it is the "before" state
     * of the TransformCommand pushed when that session ends.
     */
    private CanvasTransform transformBackup = null;
    /**
     * Copy of the image transform inside the element, taken only by startCrop; cancelCrop restores
     * it and confirmCrop records it.
     */
    private CanvasTransform imageTransformBackup = null;
    /**
     * Product of the incremental scale factors reported by onImageScaled since the last gesture or
     * crop start. Steps of 2 and then 1.5 leave 3; cancelCrop undoes that with 1/3, and the pushed
     * commands receive it as their scale factor.
     */
    private float gestureScale = 1.0f;
    /**
     * Guards the crop session, so startCrop cannot start a second one and cancelCrop or
     * confirmCrop act only while one is open.
     */
    private boolean isCropping = false;

    /**
     * Created in the constructor, so it posts to the looper of the thread that built the element;
     * setMaskBitmap uses it to bring the saved mask path back from its worker thread.
     */
    private Handler handler = null;

    /**
     * Passes element type 1 to the base class, the same value this class reports in its selection
     * and removal callbacks.
     */
    public PhotoEditElement(Context context, CanvasEditController stage) {
        super(context, stage, 1);
        photoView = new EffectImageView(context);

        // Adds nine auxiliary handles: one at each of the four corners, one at each of the four
        // edge midpoints, and one more centred at the bottom with an extra offset array. Each call
        // passes its own size, drawable and id.
        mEditView.addAuxiliary(68, 68, 2131165437, Gravity.LEFT | Gravity.TOP, null, 106);
        mEditView.addAuxiliary(68, 68, 2131165437, Gravity.LEFT | Gravity.BOTTOM, null, 108);
        mEditView.addAuxiliary(68, 68, 2131165437, Gravity.RIGHT | Gravity.TOP, null, 107);
        mEditView.addAuxiliary(68, 68, 2131165437, Gravity.RIGHT | Gravity.BOTTOM, null, 109);
        mEditView.addAuxiliary(75, 68, 2131165438, Gravity.CENTER_HORIZONTAL | Gravity.TOP, null, 103);
        mEditView.addAuxiliary(68, 68, 2131165447, Gravity.CENTER_VERTICAL | Gravity.LEFT, null, 102);
        mEditView.addAuxiliary(75, 68, 2131165438, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, null, 105);
        mEditView.addAuxiliary(68, 75, 2131165447, Gravity.CENTER_VERTICAL | Gravity.RIGHT, null, 104);
        mEditView.addAuxiliary(90, 90, 2131165443, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
                new int[]{0, -90}, 51);

        // Registers this element for all three listener kinds, so gestures on the edit view come
        // back through the callbacks further down.
        mEditView.setTransformListener(this);
        mEditView.setFunctionListener(this);
        mEditView.setImageChangeListener(this);

        handler = new Handler();
    }

    /**
     * Multiplies every size-dependent style by scale and reapplies it through the normal setters,
     * which also store the multiplied values in the model, so repeated calls compound. A stroke of
     * width 3 scaled by 2 becomes 6, and a later call with 0.5 brings it back to 3. Nine-patch and
     * frame are rescaled only when isSetScaleOnRender is true.
     */
    private void scaleStyles(float scale, boolean isSetScaleOnRender) {
        CanvasPhotoContent data = (CanvasPhotoContent) mContentData;
        //样式
        CanvasNinePatch ninePatch = data.imageNinePatch;
        if (ninePatch != null && ninePatch.stretchArea != null
                && ninePatch.scaleX > 0 && ninePatch.scaleY > 0
                && isSetScaleOnRender) {
            setNinePatch(ninePatch.mode, ninePatch.stretchArea, ninePatch.scaleX * scale, ninePatch.scaleY * scale);
        }

        CanvasStroke stroke = data.imageStroke;
        if (stroke != null) {
            // Passed with recording off, so the scaled values add no undo entries of their own.
            setStroke(stroke.type, stroke.width * scale, stroke.color, false);
        }

        CanvasShadow shadow = data.imageShadow;
        if (shadow != null) {
            setShadow(shadow.dx * scale, shadow.dy * scale, shadow.blur * scale, shadow.color, false);
        }

        CanvasFrame frame = data.imageFrame;
        if (frame != null && isSetScaleOnRender) {
            setFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX * scale, frame.scaleY * scale, frame.opacity, false);
        }

        // Builds fresh layers instead of editing the stored ones. Only the offsets, the stroke
        // width and the shadow dx, dy and blur are multiplied; colour and texture are cloned
        // unchanged and the mask path is shared. setEffectLayers then replaces the stored list
        // with this new one.
        if (data.imageEffectLayers != null) {
            List<CanvasEffectLayer> tmpLayers = new ArrayList<>();
            for (CanvasEffectLayer srcLayer : data.imageEffectLayers) {
                CanvasEffectLayer tmpLayer = new CanvasEffectLayer();
                tmpLayer.dx = srcLayer.dx * scale;
                tmpLayer.dy = srcLayer.dy * scale;

                if (srcLayer.colour != null) {
                    tmpLayer.colour = srcLayer.colour.clone();
                }

                if (srcLayer.stroke != null) {
                    tmpLayer.stroke = srcLayer.stroke.clone();
                    tmpLayer.stroke.width = srcLayer.stroke.width * scale;
                }

                if (srcLayer.shadow != null) {
                    tmpLayer.shadow = srcLayer.shadow.clone();
                    tmpLayer.shadow.dx = srcLayer.shadow.dx * scale;
                    tmpLayer.shadow.dy = srcLayer.shadow.dy * scale;
                    tmpLayer.shadow.blur = srcLayer.shadow.blur * scale;
                }

                if (srcLayer.texture != null) {
                    tmpLayer.texture = srcLayer.texture.clone();
                }

                tmpLayer.maskURI = srcLayer.maskURI;
                tmpLayers.add(tmpLayer);
            }
            setEffectLayers(tmpLayers);
        }
    }

    /**
     * Copies one stored effect layer into a view layer, multiplying the offsets, stroke width and
     * shadow offsets by the stage scale, then starts Glide loads for the layer's texture and mask.
     * renderRunnable runs once every one of those loads has reported back, whether it succeeded or
     * failed, or at once when there are no loads. setEffectLayers counts these runs to know when
     * all layers are ready.
     */
    private void fillLayerParams(CanvasEffectLayer srcLayer, EffectImageView.EffectLayer targetLayer, Runnable renderRunnable) {
        float scale = mEditStage.getScale();
        //偏移
        targetLayer.a = srcLayer.dx * scale;
        targetLayer.b = srcLayer.dy * scale;
        //颜色
        targetLayer.c = 0;
        targetLayer.d = null;
        targetLayer.e = null;
        targetLayer.f = 0f;
        if (srcLayer.colour != null) {
            if (srcLayer.colour.type.equals("solid")) {
                targetLayer.c = 0;
            } else if (srcLayer.colour.type.equals("gradient")) {
                targetLayer.c = 1;
            }

            if (srcLayer.colour.colors != null) {
                targetLayer.d = new int[srcLayer.colour.colors.size()];
                for (int i = 0; i < srcLayer.colour.colors.size(); i++) {
                    targetLayer.d[i] = ColorUtils.parseHexColor(srcLayer.colour.colors.get(i));
                }
            }

            if (srcLayer.colour.positions != null) {
                targetLayer.e = new float[srcLayer.colour.positions.size()];
                for (int i = 0; i < srcLayer.colour.positions.size(); i++) {
                    targetLayer.e[i] = srcLayer.colour.positions.get(i);
                }
            }
            targetLayer.f = srcLayer.colour.direction;
        }
        //描边
        targetLayer.h = 0f;
        targetLayer.i = 0;
        if (srcLayer.stroke != null) {
            if (srcLayer.stroke.type.equals("center")) {
                targetLayer.g = 0;
            } else if (srcLayer.stroke.type.equals("outer")) {
                targetLayer.g = 1;
            }
            targetLayer.h = srcLayer.stroke.width * scale;
            targetLayer.i = ColorUtils.parseHexColor(srcLayer.stroke.color);
        }
        //阴影
        targetLayer.j = 0f;
        targetLayer.k = 0f;
        targetLayer.l = -1f;
        targetLayer.m = 0;
        if (srcLayer.shadow != null) {
            targetLayer.j = srcLayer.shadow.dx * scale;
            targetLayer.k = srcLayer.shadow.dy * scale;
            targetLayer.l = srcLayer.shadow.blur;
            targetLayer.m = ColorUtils.parseHexColor(srcLayer.shadow.color);
        }
        //纹理
        final int[] bitmapCount = {0};
        final int[] resultBitmapCount = {0};
        if (srcLayer.texture != null && !TextUtils.isEmpty(srcLayer.texture.uri)) {
            resultBitmapCount[0]++;
        }
        if (!TextUtils.isEmpty(srcLayer.maskURI)) {
            resultBitmapCount[0]++;
        }
        targetLayer.n = -1;
        targetLayer.o = null;
        if (srcLayer.texture != null && !TextUtils.isEmpty(srcLayer.texture.uri)) {
            // centerCrop maps to 1, repeat to 0, and any other mode stays -1.
            if (srcLayer.texture.mode.equals("centerCrop")) {
                targetLayer.n = 1;
            } else if (srcLayer.texture.mode.equals("repeat")) {
                targetLayer.n = 0;
            }

            String texUri = mEditStage.resolvePath(srcLayer.texture.uri);
            Glide.with(mContext).asBitmap().load(texUri).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    targetLayer.o = resource;
                    bitmapCount[0]++;

                    if (bitmapCount[0] == resultBitmapCount[0]) {
                        renderRunnable.run();
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failed load still counts, so one missing file does not stop the layer from
                    // rendering; its bitmap stays null.
                    bitmapCount[0]++;
                    if (bitmapCount[0] == resultBitmapCount[0]) {
                        renderRunnable.run();
                    }
                }
            });
        }
        //蒙版
        targetLayer.q = null;
        if (!TextUtils.isEmpty(srcLayer.maskURI)) {
            String maskUri = mEditStage.resolvePath(srcLayer.maskURI);
            Glide.with(mContext).asBitmap().load(maskUri).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    targetLayer.q = resource;
                    bitmapCount[0]++;

                    if (bitmapCount[0] == resultBitmapCount[0]) {
                        renderRunnable.run();
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    bitmapCount[0]++;
                    if (bitmapCount[0] == resultBitmapCount[0]) {
                        renderRunnable.run();
                    }
                }
            });
        }

        //如果没有纹理和蒙版
        if (resultBitmapCount[0] == 0) {
            renderRunnable.run();
        }
    }

    /**
     * Writes the mask synchronously on the calling thread as a new PNG under images/ in the design
     * directory. It then hands the relative path to setMaskUri, which reloads the file through
     * Glide and records the change only after that load succeeds.
     */
    public void saveMaskBitmap(Bitmap bitmap, boolean isRecored) {
        if (mContentData == null || photoView == null) {
            return;
        }

        if (bitmap == null) {
            return;
        }

        //保存蒙版
        final String maskSubPath = "images/" + UUID.randomUUID().toString() + ".png";
        String maskPath = mEditStage.getDesignDirectory() + maskSubPath;
        // If the write fails, nothing changes and nothing is recorded.
        if (!NativeImageUtils.writeBitmap(bitmap, maskPath)) {
            return;
        }
        setMaskUri(maskSubPath, isRecored);
    }

    /**
     * Shows the bitmap on the view at once, then persists it. A null bitmap clears the stored path
     * synchronously. Any other bitmap is written as a PNG on a worker thread, and its path is
     * stored and recorded back on the handler's thread. Until that post runs, the model still
     * holds the previous path.
     */
    public void setMaskBitmap(Bitmap bitmap, boolean isRecord) {
        if (mContentData == null || photoView == null) {
            return;
        }

        if (mEditStage == null) {
            return;
        }

        photoView.setMaskBitmap(bitmap);

        // A null previous path and an empty one are both recorded as empty.
        String preMaskUri;
        if (!TextUtils.isEmpty(((CanvasPhotoContent) mContentData).imageMaskURI)) {
            preMaskUri = ((CanvasPhotoContent) mContentData).imageMaskURI;
        } else {
            preMaskUri = "";
        }
        //记录
        if (bitmap == null) {
            ((CanvasPhotoContent) mContentData).imageMaskURI = "";
            if (isRecord) {
                mEditStage.recordElementChange(PhotoEditElement.this, 4097, preMaskUri, "");
            }
            return;
        }

        // Only the file write runs on the worker thread; the model update and the record are
        // posted through handler, so mContentData changes on the handler's thread.
        new Thread() {
            @Override
            public void run() {
                String maskBitmapSubPath = "images/" + UUID.randomUUID().toString() + ".png";
                String maskBitmapPath = mEditStage.getDesignDirectory() + maskBitmapSubPath;
                //保存
                if (NativeImageUtils.writeBitmap(bitmap, maskBitmapPath)) {
                    handler.post(() -> applyMaskUri(maskBitmapSubPath, isRecord, preMaskUri));
                }
            }

            private void applyMaskUri(String uri, boolean isRecord, String preMaskUri) {
                //应用
                ((CanvasPhotoContent) mContentData).imageMaskURI = uri;
                if (isRecord) {
                    mEditStage.recordElementChange(PhotoEditElement.this, 4097, preMaskUri, uri);
                }
            }
        }.start();
    }

    /**
     * Stores the new path first. An empty path clears the mask at once; any other path is loaded
     * with Glide, and the mask is applied and recorded only when the load succeeds. A failed load
     * puts the previous path back and records nothing.
     */
    public void setMaskUri(String uri, boolean isRecord) {
        if (mContentData == null || photoView == null) {
            return;
        }

        String preMaskUri = ((CanvasPhotoContent) mContentData).imageMaskURI;
        ((CanvasPhotoContent) mContentData).imageMaskURI = uri;
        if (TextUtils.isEmpty(uri)) {
            photoView.setMaskBitmap(null);
            //记录
            if (isRecord && mEditStage != null) {
                mEditStage.recordElementChange(PhotoEditElement.this, 4097, preMaskUri, uri);
            }
        } else {
            // The stored path goes through resolvePath before Glide loads it.
            String maskUri = mEditStage.resolvePath(uri);
            Glide.with(mContext).asBitmap().load(maskUri).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    maskBitmap = resource;
                    photoView.setMaskBitmap(resource);
                    //记录
                    if (isRecord && mEditStage != null) {
                        mEditStage.recordElementChange(PhotoEditElement.this, 4097, preMaskUri, uri);
                    }
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    super.onLoadFailed(errorDrawable);
                    ((CanvasPhotoContent) mContentData).imageMaskURI = preMaskUri;
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        }
    }

    /**
     * Stores the mode, stretch area and both scales, but the view receives only scaleX times the
     * stage scale. repeat maps to 1 and any other mode to 0. The first four area values become a
     * Rect as left, top, right and bottom, so [10, 20, 90, 80] gives an 80 by 60 region; fewer
     * than four values leave the rect null.
     */
    public void setNinePatch(String mode, List<Float> area, float scaleX, float scaleY) {
        if (mEditView == null || mContentData == null) {
            return;
        }

        float staticScale = mEditStage.getScale();
        CanvasPhotoContent data = (CanvasPhotoContent) mContentData;
        if (data.imageNinePatch == null) {
            data.imageNinePatch = new CanvasNinePatch();
        }
        data.imageNinePatch.mode = mode;
        data.imageNinePatch.stretchArea = area;
        data.imageNinePatch.scaleX = scaleX;
        data.imageNinePatch.scaleY = scaleY;
        int repeat = 0;
        if (mode.equals("repeat")) {
            repeat = 1;
        }
        Rect rect = null;
        if (area != null && area.size() >= 4) {
            rect = new Rect(area.get(0).intValue(), area.get(1).intValue(),
                    area.get(2).intValue(), area.get(3).intValue());
        }
        photoView.setTransformParams(repeat, rect, scaleX * staticScale);
    }

    /**
     * Copies the picked file into the design's images folder under a new UUID name ending in .png,
     * then loads it through setImageUri with recording on. The stored path therefore points at the
     * copy, not at the source file.
     */
    public void importPhoto(String path) {
        if (mContentData == null || photoView == null) {
            return;
        }

        if (TextUtils.isEmpty(path) || !FileUtil.isFileExists(path)) {
            return;
        }

        //复制图片
        String photoSubPath = "images/" + UUID.randomUUID().toString() + ".png";
        String photoPath = mEditStage.getDesignDirectory() + photoSubPath;
        // A failed copy is logged and leaves the element unchanged.
        if (!FileUtil.copyFile(path, photoPath)) {
            Log.e(logTag, "copy photo failed, path: " + path);
            return;
        }
        //设置图片
        setImageUri(photoSubPath, true);
    }

    /**
     * Stores dx, dy, blur and colour in canvas units. The offsets are drawn times the stage scale,
     * so dx 4 at stage scale 0.5 draws a 2 pixel offset, while blur goes to the view as stored.
     * updateExpandSize follows so the edit view's expand margins match the new shadow.
     */
    public void setShadow(float dx, float dy, float blur, String color, boolean isRecord) {
        if (mContentData == null || photoView == null) {
            return;
        }

        CanvasPhotoContent data = (CanvasPhotoContent) mContentData;
        //保存数据
        if (data.imageShadow == null) {
            data.imageShadow = new CanvasShadow();
        }

        // The previous shadow is cloned only when recording; a shadow just created above counts as
        // the previous state.
        CanvasShadow preShadow = isRecord ? data.imageShadow.clone() : null;
        float scale = mEditStage.getScale();
        data.imageShadow.dx = dx;
        data.imageShadow.dy = dy;
        data.imageShadow.blur = blur;
        data.imageShadow.color = color;

        //渲染
        photoView.setBlurRadius(dx * scale, dy * scale, blur, ColorUtils.parseHexColor(color));
        updateExpandSize();

        //记录
        if (isRecord && mEditStage != null) {
            mEditStage.recordElementChange(PhotoEditElement.this, 4102, preShadow, data.imageShadow);
        }
    }

    /**
     * Accepts only center, outer or inner; any other type returns before anything is stored.
     * center and inner both reach the view as 0 and outer as 1, and the width is multiplied by the
     * stage scale.
     */
    public void setStroke(String type, float width, String color, boolean isRecord) {
        if (mContentData == null || photoView == null) {
            return;
        }

        if (!TextUtils.equals(type, "center")
                && !TextUtils.equals(type, "outer") && !TextUtils.equals(type, "inner")) {
            return;
        }

        CanvasPhotoContent data = (CanvasPhotoContent) mContentData;
        //保存数据
        if (data.imageStroke == null) {
            data.imageStroke = new CanvasStroke();
        }

        CanvasStroke preStroke = isRecord ? data.imageStroke.clone() : null;
        float scale = mEditStage.getScale();
        data.imageStroke.type = type;
        data.imageStroke.width = width;
        data.imageStroke.color = color;

        //渲染
        int outerWidth = 0;
        if (type.equals("center")) {
            outerWidth = 0;
        } else if (type.equals("outer")) {
            outerWidth = 1;
        }

        photoView.setContourParams(outerWidth, width * scale, ColorUtils.parseHexColor(color));
        updateExpandSize();

        //记录
        if (isRecord && mEditStage != null) {
            mEditStage.recordElementChange(PhotoEditElement.this, 4101, preStroke, data.imageStroke);
        }
    }

    /**
     * Clearing (an empty mode or uri) stores and renders at once. Otherwise the model keeps the
     * old texture until the Glide load succeeds. At that point mode and uri are stored, the bitmap
     * is blended in, and the change is recorded against the snapshot taken before the load.
     */
    public void setTexture(String mode, String uri, boolean isRecord) {
        if (mContentData == null || photoView == null) {
            return;
        }

        CanvasPhotoContent data = (CanvasPhotoContent) mContentData;
        //保存数据
        if (data.imageTexture == null) {
            data.imageTexture = new CanvasTexture();
        }

        CanvasTexture preTexture = data.imageTexture.clone();

        if (TextUtils.isEmpty(mode) || TextUtils.isEmpty(uri)) {
            data.imageTexture.mode = mode;
            data.imageTexture.uri = uri;
            //渲染
            photoView.setBlendBitmap(-1, null);

            //记录
            if (isRecord && mEditStage != null) {
                mEditStage.recordElementChange(PhotoEditElement.this, 4103, preTexture, data.imageTexture);
            }
            return;
        }

        String texUri = mEditStage.resolvePath(uri);
        Glide.with(mContext).asBitmap().load(texUri).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                //保存数据
                data.imageTexture.mode = mode;
                data.imageTexture.uri = uri;
                //渲染
                int textureMode = -1;
                if (mode.equals("centerCrop")) {
                    textureMode = 1;
                } else if (mode.equals("repeat")) {
                    textureMode = 0;
                }

                photoView.setBlendBitmap(textureMode, resource);

                //记录
                if (isRecord && mEditStage != null) {
                    mEditStage.recordElementChange(PhotoEditElement.this, 4103, preTexture, data.imageTexture);
                }
            }
        });
    }

    /**
     * Stores the new path before loading, so the model reflects it at once. On load it keeps the
     * unfiltered bitmap, shows the filtered copy on the photo view and the raw one on the edit
     * view, and reapplies the stored image position and scale. A failed load restores the previous
     * path, and nothing is recorded in that case.
     */
    public void setImageUri(String uri, boolean isRecord) {
        if (this.mContentData == null || photoView == null) {
            return;
        }

        if (TextUtils.isEmpty(uri)) {
            return;
        }

        String contentBitmapUri = mEditStage.resolvePath(uri);
        // An empty resolved path returns before the model is touched.
        if (TextUtils.isEmpty(contentBitmapUri)) {
            return;
        }
        //保存uri
        String preUri = ((CanvasPhotoContent) mContentData).imageURI;
        ((CanvasPhotoContent) mContentData).imageURI = uri;

        Glide.with(mContext).asBitmap().load(contentBitmapUri).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                contentBitmap = resource;
                //渲染
                Bitmap filterBitmap = ImageFilterUtils.applyFilter(mContext, ((CanvasPhotoContent) mContentData).imageFilter, contentBitmap);
                photoView.setContentBitmap(filterBitmap);
                mEditView.setImageBitmap(contentBitmap);

                mEditView.setImagePosition(((CanvasPhotoContent) mContentData).imageTransform.left,
                        ((CanvasPhotoContent) mContentData).imageTransform.top);
                mEditView.setImageScale(((CanvasPhotoContent) mContentData).imageTransform.scaleX);

                // A parent group in repeat mode is told to rebuild its group bitmap and re-render
                // once this image is ready.
                CanvasEditElementGroup parentGroup = getParentGroup();
                if (parentGroup != null && TextUtils.equals("repeat", ((CanvasGroupContent) parentGroup.getContentData()).mode)) {
                    parentGroup.updateGroupBitmap();
                    parentGroup.renderEditView();
                }

                if (isRecord && mEditStage != null) {
                    mEditStage.recordElementChange(PhotoEditElement.this, 4096, preUri, uri);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                ((CanvasPhotoContent) mContentData).imageURI = preUri;
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    public void setTransformMaxSize(int maxSize) {
        if (photoView == null) {
            return;
        }
        photoView.setTransformBitmapMaxSize(maxSize);
    }

    /**
     * Recomputes the photo view's content bounds and copies its four expand sizes, in array order,
     * onto the edit view. It then lets a parent group refresh its own expansion and member
     * positions.
     */
    public void updateExpandSize() {
        photoView.updateContentBounds();
        float[] expandSizes = photoView.getContentExpandSize();
        mEditView.setContentExpandSize(expandSizes[0], expandSizes[1], expandSizes[2], expandSizes[3]);

        if (mParentGroup != null) {
            mParentGroup.updateExpandSizeAndMemberPosition();
        }
    }

    /**
     * Converts the image's on-screen size back to scale factors over the raw bitmap; a width of
     * 300 for a 600 pixel bitmap stores scaleX 0.5. Ignored until a bitmap has loaded.
     */
    @Override
    public void onImageSizeChanged(float width, float height) {
        if (contentBitmap != null) {
            ((CanvasPhotoContent) mContentData).imageTransform.scaleX = width / contentBitmap.getWidth();
            ((CanvasPhotoContent) mContentData).imageTransform.scaleY = height / contentBitmap.getHeight();
        }
    }

    /**
     * Receives incremental factors. A standalone element rescales nine-patch and frame only for
     * uniform steps, where scaleX equals scaleY; inside a group it always does. Only scaleX goes
     * into gestureScale and into the other styles.
     */
    @Override
    public void onImageScaled(float scaleX, float scaleY) {
        gestureScale *= scaleX;
        scaleStyles(scaleX, mParentGroup == null ? scaleX == scaleY : true);
    }

    @Override
    public void onImagePositionChanged(float x, float y) {
        ((CanvasPhotoContent) mContentData).imageTransform.left = x;
        ((CanvasPhotoContent) mContentData).imageTransform.top = y;
    }

    /**
     * Scales the element about the canvas origin, then shifts it: left 10 with scale 2 and dx 5
     * moves to 25, and scaleX 1.5 becomes 3. The styles are scaled by the same factor, nine-patch
     * and frame included.
     */
    public void applyTransformScale(float scale, float dx, float dy) {
        if (mContentData == null) {
            return;
        }

        CanvasPhotoContent data = (CanvasPhotoContent) mContentData;
        float x = data.transform.left * scale + dx;
        float y = data.transform.top * scale + dy;
        setPosition(x, y);

        float scaleX = data.transform.scaleX * scale;
        float scaleY = data.transform.scaleY * scale;
        setScale(scaleX, scaleY);

        scaleStyles(scale, true);
    }

    /**
     * Undoes a crop session from the snapshots taken in startCrop, so it needs startCrop to have
     * run. onImageScaled with 1/gestureScale reverses the style scaling done during the session.
     * Because it multiplies gestureScale by that same factor, gestureScale ends at 1.
     */
    public void cancelCrop() {
        if (mEditStage == null) {
            return;
        }

        if (photoView == null) {
            return;
        }

        if (!isCropping) {
            return;
        }

        //还原位置
        setScale(transformBackup.scaleX, transformBackup.scaleY);
        setPosition(transformBackup.left, transformBackup.top);
        onImageScaled(1 / gestureScale, 1 / gestureScale);
        setImageTransform(imageTransformBackup.left, imageTransformBackup.top, imageTransformBackup.scaleX);
        // Removes the padding that startCrop put around the content.
        photoView.setContentPadding(0, 0, 0, 0);
        updateExpandSize();

        //图片裁切框
        mEditStage.hideCropMask();

        //取消裁切
        isCropping = false;

        mEditView.setIsImageCropping(false);
    }


    /**
     * Keeps the cropped state and pushes one TransformCommand. It holds the element transform and
     * the image transform from before the crop and after it, plus gestureScale. cancelCrop pushes
     * no command.
     */
    public void confirmCrop() {
        if (mEditStage == null) {
            return;
        }

        if (photoView == null) {
            return;
        }

        if (!isCropping) {
            return;
        }

        photoView.setContentPadding(0, 0, 0, 0);
        updateExpandSize();

        //图片裁切框
        mEditStage.hideCropMask();
        //结束裁切
        isCropping = false;
        mEditView.setIsImageCropping(false);

        TransformCommand command = new TransformCommand(mContext, this,
                transformBackup, mContentData.transform.clone());
        command.setLayoutTransforms(imageTransformBackup, ((CanvasPhotoContent) mContentData).imageTransform.clone());
        command.setScaleFactor(gestureScale);

        if (mEditStage != null) {
            mEditStage.pushAction(command);
        }
    }

    @Override
    public void onViewClicked(float x, float y) {

    }

    /**
     * Converts the view's pixel size back to scale factors as dimension / width / stage scale. A
     * width of 200 at stage scale 0.5 shown 150 pixels wide gives 1.5. Zero, negative or NaN sizes
     * are ignored and leave the stored scale unchanged.
     */
    @Override
    public void onViewDimensionChanged(float dimensionX, float dimensionY) {
        if (dimensionX <= 0f || dimensionY <= 0f || Float.isNaN(dimensionX) || Float.isNaN(dimensionY)) {
            return;
        }

        float scale = mEditStage.getScale();
        mContentData.transform.scaleX = dimensionX / mContentData.transform.width / scale;
        mContentData.transform.scaleY = dimensionY / mContentData.transform.height / scale;
    }

    /**
     * A double tap reports the element as removed to the listener with type 1; the element does
     * not remove itself here.
     */
    @Override
    public void onViewDoubleClicked(float x, float y) {
        if (mEditListener != null) {
            mEditListener.onElementRemoved(1, this);
        }
    }

    /**
     * The pixel position divided by the stage scale gives canvas units. setPosition multiplies
     * first, so a round trip stores its input unchanged: 40 at scale 0.5 becomes 20 pixels and is
     * stored as 40.
     */
    @Override
    public void onViewPositionChanged(float x, float y) {
        if (Float.isNaN(x) || Float.isNaN(y)) {
            return;
        }

        float scale = mEditStage.getScale();
        mContentData.transform.left = x / scale;
        mContentData.transform.top = y / scale;
    }

    @Override
    public void onViewRotateChanged(float rotation) {
        if (Float.isNaN(rotation)) {
            return;
        }

        mContentData.transform.rotate = rotation;
    }

    @Override
    public void onViewSelected(boolean isRefreshUI) {
        if (isRefreshUI && mEditListener != null) {
            mEditListener.onElementSelected(1, this);
        }
    }

    /**
     * Pushes a command only when a start snapshot exists and the transform differs from it by
     * CanvasTransform.equals, so a tap without movement adds no undo step.
     */
    @Override
    public void onViewTransformEnd() {
        if (transformBackup != null && !mContentData.transform.equals(transformBackup)) {
            TransformCommand command = new TransformCommand(mContext, this,
                    transformBackup, mContentData.transform.clone());
            command.setScaleFactor(gestureScale);
            if (mEditStage != null) {
                mEditStage.pushAction(command);
            }
        }
    }

    /**
     * Snapshots the transform and resets gestureScale, so the command pushed at the end covers
     * only this gesture.
     */
    @Override
    public void onViewTransformStart(int orientation) {
        transformBackup = mContentData.transform.clone();
        gestureScale = 1.0f;
    }

    public Bitmap getContentBitmap() {
        return contentBitmap;
    }

    public Bitmap getTransformBitmap() {
        return photoView.getContentTransformBitmap();
    }

    /**
     * Begins a crop session. It snapshots both transforms, resets gestureScale and pads the photo
     * view on every side by the whole canvas size times the stage scale. It then passes the
     * element's pixel rectangle, its rotation and a mask bitmap to the stage. Ignored while a crop
     * is already open.
     */
    public void startCrop(boolean isAnimation) {
        if (mEditStage == null) {
            return;
        }

        if (mContentData == null || mEditView == null || photoView == null) {
            return;
        }

        if (isCropping) {
            return;
        }

        float scale = mEditStage.getScale();
        transformBackup = mContentData.transform.clone();
        imageTransformBackup = ((CanvasPhotoContent) mContentData).imageTransform.clone();
        gestureScale = 1f;

        //放大控制框，让编辑框的bitmap完整显示
        photoView.setContentPadding(mEditStage.getCanvasWidth() * scale, mEditStage.getCanvasHeight() * scale,
                mEditStage.getCanvasWidth() * scale, mEditStage.getCanvasHeight() * scale);
        updateExpandSize();

        // An existing mask is reused. Otherwise a blank bitmap of the element's pixel size is
        // made, clamped to at least 1 by 1 because Bitmap.createBitmap rejects zero or negative
        // sizes. RGB_565 has no alpha channel, so this bitmap starts black rather than
        // transparent.
        Bitmap cropMaskBitmap;
        if (photoView.getMaskBitmap() != null) {
            cropMaskBitmap = photoView.getMaskBitmap();
        } else {
            //创建蒙版
            int maskWidth = (int) (mContentData.transform.width * mContentData.transform.scaleX * scale);
            int maskHeight = (int) (mContentData.transform.height * mContentData.transform.scaleY * scale);
            //蒙版太小会导致崩溃
            maskWidth = maskWidth <= 0 ? 1 : maskWidth;
            maskHeight = maskHeight <= 0 ? 1 : maskHeight;

            //使用rgb565模式的图片，图片默认是透明色会以为是黑色，需要注意
            cropMaskBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.RGB_565);
        }

        // Position and size are in view pixels, using the same conversion as renderEditView.
        mEditStage.startCrop(mContentData.transform.left * scale, mContentData.transform.top  * scale,
                mContentData.transform.width * mContentData.transform.scaleX * scale,
                mContentData.transform.height * mContentData.transform.scaleY * scale,
                mContentData.transform.rotate, cropMaskBitmap, isAnimation, mEditView);
        isCropping = true;

        mEditView.setIsImageCropping(true);
    }

    /**
     * Rebuilds the edit view from the model. It reinstalls photoView and applies position, pixel
     * size, rotation and opacity, then replays the image, the mask and each stored style with
     * recording off, so no undo entries appear. The image, mask, texture, frame and effect layers
     * load through Glide, so they may appear after this method returns.
     */
    @Override
    public void renderEditView() {
        if (mEditStage == null || mContentData == null || photoView == null) {
            return;
        }

        float scale = mEditStage.getScale();
        CanvasPhotoContent data = (CanvasPhotoContent) mContentData;
        mEditView.removeAllViews();

        //主内容视图
        mEditView.setContentView(photoView);
        //位置
        mEditView.setContentPosition(data.transform.left * scale, data.transform.top * scale);
        //尺寸
        mEditView.setContentDimension(data.transform.width * data.transform.scaleX * scale, data.transform.height * data.transform.scaleY * scale);
        //旋转
        mEditView.setRotation(data.transform.rotate);
        //透明度
        mEditView.setContentOpacity(data.opacity);

        if (mCustomTopView != null) {
            //前景自定义视图
            mEditView.setForegroundView(mCustomTopView);
        }

        //图片
        setImageUri(data.imageURI, false);
        //蒙板
        setMaskUri(data.imageMaskURI, false);
        //形状
        CanvasNinePatch ninePatch = data.imageNinePatch;
        if (ninePatch != null) {
            setNinePatch(ninePatch.mode, ninePatch.stretchArea, ninePatch.scaleX, ninePatch.scaleY);
        }
        //颜色
        CanvasColour colour = data.imageColour;
        if (colour != null) {
            setFillColour(colour.type, colour.colors, colour.positions, colour.direction, false);
        }
        //描边
        CanvasStroke stroke = data.imageStroke;
        if (stroke != null) {
            setStroke(stroke.type, stroke.width, stroke.color, false);
        }
        //阴影
        CanvasShadow shadow = data.imageShadow;
        if (shadow != null) {
            setShadow(shadow.dx, shadow.dy, shadow.blur, shadow.color, false);
        }
        //纹理
        CanvasTexture texture = data.imageTexture;
        if (texture != null) {
            setTexture(texture.mode, texture.uri, false);
        }
        //相框
        CanvasFrame frame = data.imageFrame;
        if (frame != null) {
            setFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.scaleY, frame.opacity, false);
        }
        //特效层
        List<CanvasEffectLayer> effectLayers = data.imageEffectLayers;
        if (effectLayers != null) {
            setEffectLayers(effectLayers);
        }
    }

    /**
     * Forwards the interpolation flag to the photo view; ignored before the view exists.
     */
    public void setAreaInterpolation(boolean isAreaInterpolation) {
        if (photoView == null) {
            return;
        }
        photoView.setIsAreaInterpolation(isAreaInterpolation);
    }

    /**
     * Takes canvas units, converts them to pixels and goes through onViewPositionChanged, so the
     * model is updated by the same path as a drag.
     */
    @Override
    public void setPosition(float x, float y) {
        if (mContentData == null || mContentData.transform == null || mEditView == null) {
            return;
        }

        x *= mEditStage.getScale();
        y *= mEditStage.getScale();
        onViewPositionChanged(x, y);
        mEditView.setContentPosition(x, y);
    }

    @Override
    public void setRotation(float rotation) {
        if (mContentData == null || mContentData.transform == null || mEditView == null) {
            return;
        }

        onViewRotateChanged(rotation);
        mEditView.setRotation(rotation);
    }

    /**
     * Turns the scale factors into a pixel size and feeds it to onViewDimensionChanged, which
     * divides back to the same factors. A zero or negative factor therefore leaves the model
     * unchanged while the view still gets that size.
     */
    @Override
    public void setScale(float scaleX, float scaleY) {
        if (mContentData == null || mContentData.transform == null || mEditView == null) {
            return;
        }

        float scale = mEditStage.getScale();
        float width = mContentData.transform.width * scaleX * scale;
        float height = mContentData.transform.height * scaleY * scale;
        onViewDimensionChanged(width, height);
        mEditView.setContentDimension(width, height);
    }

    /**
     * Writes the bitmap synchronously as a new PNG in the design's images folder and loads it back
     * through setImageUri; a failed write changes nothing.
     */
    public void saveImageBitmap(Bitmap bitmap, boolean isRecord) {
        if (mContentData == null || photoView == null) {
            return;
        }

        if (bitmap == null) {
            return;
        }

        //保存图片
        String photoSubPath = "images/" + UUID.randomUUID().toString() + ".png";
        String photoPath = mEditStage.getDesignDirectory() + photoSubPath;
        if (!NativeImageUtils.writeBitmap(bitmap, photoPath)) {
            return;
        }

        setImageUri(photoSubPath, isRecord);
    }

    /**
     * Accepts only solid (0) or gradient (1). The lists are stored as given, so the model holds
     * the caller's list objects. Parsed colours and positions go to the view, and a null or empty
     * list is sent as null.
     */
    public void setFillColour(String type, List<String> colors, List<Float> positions, float direction, boolean isRecord) {
        if (mContentData == null || photoView == null) {
            return;
        }

        if (!TextUtils.equals(type, "solid")
                && !TextUtils.equals(type, "gradient")) {
            return;
        }

        CanvasPhotoContent data = (CanvasPhotoContent) mContentData;
        //保存数据
        if (data.imageColour == null) {
            data.imageColour = new CanvasColour();
        }

        CanvasColour preColour = isRecord ? data.imageColour.clone() : null;
        data.imageColour.type = type;
        data.imageColour.colors = colors;
        data.imageColour.positions = positions;
        data.imageColour.direction = direction;

        //渲染
        int colorMode = 0;
        if (type.equals("solid")) {
            colorMode = 0;
        } else if (type.equals("gradient")) {
            colorMode = 1;
        }

        int[] renderColors = null;
        if (colors != null && !colors.isEmpty()) {
            renderColors = new int[colors.size()];
            for (int i = 0; i < colors.size(); i++) {
                renderColors[i] = ColorUtils.parseHexColor(colors.get(i));
            }
        }

        float[] renderPositions = null;
        if (positions != null && !positions.isEmpty()) {
            renderPositions = new float[positions.size()];
            for (int i = 0; i < positions.size(); i++) {
                renderPositions[i] = positions.get(i);
            }
        }

        photoView.setMaskEffect(colorMode, renderColors, renderPositions, direction);

        //记录
        if (isRecord && mEditStage != null) {
            mEditStage.recordElementChange(PhotoEditElement.this, 4100, preColour, data.imageColour);
        }
    }

    /**
     * Stores the list and builds one view layer per entry through fillLayerParams. The view
     * receives the whole set only after every layer's bitmap loads have settled. A null or empty
     * list instead refreshes the view and recomputes its expansion without passing any layers.
     */
    public void setEffectLayers(List<CanvasEffectLayer> effectLayers) {
        if (mContentData == null || photoView == null) {
            return;
        }

        ((CanvasPhotoContent) mContentData).imageEffectLayers = effectLayers;

        if (effectLayers != null && !effectLayers.isEmpty()) {
            final int layerCount = effectLayers.size();
            List<EffectImageView.EffectLayer> tmpLayers = new ArrayList<>();
            final int[] readyCount = {0};
            //渲染图层
            for (CanvasEffectLayer effectLayer : effectLayers) {
                EffectImageView.EffectLayer tmpLayer = new EffectImageView.EffectLayer();
                tmpLayers.add(tmpLayer);
                fillLayerParams(effectLayer, tmpLayer, new Runnable() {
                    @Override
                    public void run() {
                        readyCount[0]++;
                        // The layers reach the view only when every one has reported ready. The
                        // list keeps the stored layer order, and the view is updated
                        // and the bounds recomputed once.
                        if (readyCount[0] == layerCount) {
                            photoView.setImageEffectLayers(tmpLayers);
                            updateExpandSize();
                        }
                    }
                });
            }
        } else {
            photoView.refresh();
            updateExpandSize();
        }
    }

    /**
     * Shortcut that applies the filter with recording on.
     */
    public void setFilter(int filter) {
        setImageFilter(filter, true);
    }

    /**
     * Needs a loaded content bitmap. Each filter is applied to the unfiltered bitmap, so moving
     * from one filter to another does not stack them. The old and new filter values are recorded.
     */
    public void setImageFilter(int filter, boolean isRecord) {
        if (photoView == null || contentBitmap == null || mContentData == null) {
            return;
        }

        int preFilter = ((CanvasPhotoContent) mContentData).imageFilter;
        ((CanvasPhotoContent) mContentData).imageFilter = filter;
        photoView.setContentBitmap(ImageFilterUtils.applyFilter(mContext, filter, contentBitmap));

        //记录
        if (isRecord && mEditStage != null) {
            mEditStage.recordElementChange(PhotoEditElement.this, 4098, preFilter, filter);
        }
    }

    /**
     * Stores every frame field before any load. With a path and positive scales it loads the frame
     * image, checks the stretch and display areas against the bitmap, and hands them to the view
     * with scaleX times the stage scale. Otherwise it clears the frame at once. The change is
     * recorded after a successful load or immediately when clearing.
     */
    public void setFrame(String mode, String uri, List<Float> stretchArea, List<Float> displayArea, float scaleX, float scaleY, float opacity, boolean isRecord) {
        if (mContentData == null || photoView == null) {
            return;
        }

        float scale = mEditStage.getScale();
        CanvasPhotoContent data = (CanvasPhotoContent) mContentData;
        if (data.imageFrame == null) {
            data.imageFrame = new CanvasFrame();
        }

        CanvasFrame preFrame = data.imageFrame.clone();
        data.imageFrame.mode = mode;
        data.imageFrame.uri = uri;
        data.imageFrame.stretchArea = stretchArea;
        data.imageFrame.displayArea = displayArea;
        data.imageFrame.scaleX = scaleX;
        data.imageFrame.scaleY = scaleY;
        data.imageFrame.opacity = opacity;

        if (!TextUtils.isEmpty(uri) && scaleX > 0f && scaleY > 0f) {
            String frameUri = mEditStage.resolvePath(uri);
            Glide.with(mContext).asBitmap().load(frameUri).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    Rect bitmapRect = new Rect(0, 0, resource.getWidth(), resource.getHeight());

                    Rect stretchRect = null;
                    if (stretchArea != null && stretchArea.size() >= 4) {
                        stretchRect = new Rect(stretchArea.get(0).intValue(), stretchArea.get(1).intValue(),
                                stretchArea.get(2).intValue(), stretchArea.get(3).intValue());
                    }
                    // An area that is null, has fewer than four values or does not lie fully
                    // inside the bitmap falls back to the whole bitmap. On a 100 by 100 frame,
                    // [10, 10, 90, 90] is kept, but [0, 0, 120, 50] becomes 0, 0, 100, 100.
                    stretchRect = stretchRect == null || !bitmapRect.contains(stretchRect) ? bitmapRect : stretchRect;

                    Rect displayRect = null;
                    if (displayArea != null && displayArea.size() >= 4) {
                        displayRect = new Rect(displayArea.get(0).intValue(), displayArea.get(1).intValue(),
                                displayArea.get(2).intValue(), displayArea.get(3).intValue());
                    }
                    displayRect = displayRect == null || !bitmapRect.contains(displayRect) ? bitmapRect : displayRect;

                    // repeat maps to 1 and any other mode to 0, the same mapping as setNinePatch.
                    int frameMode = 0;
                    if (TextUtils.equals(mode, "repeat")) {
                        frameMode = 1;
                    }
                    photoView.setFrameImage(frameMode, resource, stretchRect, displayRect, scaleX * scale, opacity);
                    updateExpandSize();

                    if (isRecord && mEditStage != null) {
                        mEditStage.recordElementChange(PhotoEditElement.this, 4104, preFrame, data.imageFrame);
                    }
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });
        } else {
            photoView.setFrameImage(-1, null, null, null, 1f, 1f);
            updateExpandSize();
            if (isRecord && mEditStage != null) {
                mEditStage.recordElementChange(PhotoEditElement.this, 4104, preFrame, data.imageFrame);
            }
        }
    }

    /**
     * Sets the image's offset and a uniform scale inside the element and shows them on the edit
     * view; cancelCrop uses it to restore the snapshot.
     */
    public void setImageTransform(float x, float y, float scale) {
        if (mEditView == null || mContentData == null) {
            return;
        }

        ((CanvasPhotoContent) mContentData).imageTransform.left = x;
        ((CanvasPhotoContent) mContentData).imageTransform.top = y;
        ((CanvasPhotoContent) mContentData).imageTransform.scaleX = scale;
        ((CanvasPhotoContent) mContentData).imageTransform.scaleY = scale;

        mEditView.setImagePosition(((CanvasPhotoContent) mContentData).imageTransform.left, ((CanvasPhotoContent) mContentData).imageTransform.top);
        mEditView.setImageScale(((CanvasPhotoContent) mContentData).imageTransform.scaleX);
    }
}
