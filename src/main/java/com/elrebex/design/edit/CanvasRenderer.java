/*
 * Builds layered effect images from a source bitmap, and copies or downloads the images that
 * canvas content or whole models refer to into a new model folder. Each effect layer is first
 * rendered into cached bitmaps and paths (colour, stroke contours, blurred shadow, texture). Once
 * every layer reports back through its callback, the layers are sorted and painted onto one output
 * bitmap the size of the source. The save paths sort image references into local files to copy and
 * remote URLs to download, then report a cloned content or model, or null on failure. A single
 * shared instance holds the Context set by init, which texture loading and export-task creation
 * need.
 */
package com.elrebex.design.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.design.edit.model.CanvasColour;
import com.elrebex.design.edit.model.CanvasContent;
import com.elrebex.design.edit.model.CanvasEffectLayer;
import com.elrebex.design.edit.model.CanvasGroupContent;
import com.elrebex.design.edit.model.CanvasMarkContent;
import com.elrebex.design.edit.model.CanvasModel;
import com.elrebex.design.edit.model.CanvasPhotoContent;
import com.elrebex.design.edit.model.CanvasSvgContent;
import com.elrebex.design.edit.model.CanvasTextContent;
import com.elrebex.design.edit.view.CanvasEditLayout;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.util.StringUtils;
import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.util.BitmapUtils;
import com.elrebex.design.util.FileUtil;
import com.elrebex.design.nativecode.NativeImageUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CanvasRenderer {
    /**
     * Set only through init and read by texture loading and createExportTask, so init must run
     * before either or they cannot work.
     */
    private Context context = null;
    private static CanvasRenderer instance;

    /**
     * Single-method callback used for all async results here; the type parameter varies (Void for
     * layer rendering, Bitmap, CanvasContent, CanvasModel), and a null argument marks failure on
     * the save paths.
     */
    public interface ResultCallback<T> {
        void onResult(T bitmap);
    }

    /**
     * Non-static inner class so render can reach the outer renderer's context for texture loading;
     * it adds cached render results to the copied effect settings.
     */
    public class EffectLayer extends CanvasEffectLayer {
        /**
         * Paint position assigned by applyEffectLayers; layers are sorted ascending by this value
         * before drawing, so a lower order is painted first and ends up underneath.
         */
        public int order = 0;
        //着色
        public Bitmap colourBitmap = null;
        //描边
        public List<Path> strokePaths = null;
        //阴影
        public Bitmap shadowBitmap = null;
        //材质图
        public Bitmap textureBitmap = null;

        /**
         * Copies the offset and the four effect settings from the source layer by reference; the
         * cached bitmaps and paths start empty until render fills them.
         */
        public EffectLayer(CanvasEffectLayer effectLayer, int order) {
            super();
            this.dx = effectLayer.dx;
            this.dy = effectLayer.dy;
            this.colour = effectLayer.colour;
            this.stroke = effectLayer.stroke;
            this.shadow = effectLayer.shadow;
            this.texture = effectLayer.texture;

            this.order = order;
        }

        /**
         * Fills the cached fields for every enabled effect, all from the same input bitmap, and
         * invokes callback exactly once on each branch of the texture step. Without a texture that
         * call happens synchronously before render returns; with one it waits for Glide to deliver
         * or fail.
         */
        public void render(final Bitmap bitmap, String sourceDir, final ResultCallback<Void> callback) {
            //着色
            if (colour != null && colour.isEnable()) {
                // A solid tint uses only the first entry of colour.colors; any extra entries are
                // ignored.
                if (colour.type.equals("solid")) {
                    colourBitmap = BitmapUtils.tintBitmap(bitmap, ColorUtils.parseHexColor(colour.colors.get(0)));
                } else if (colour.type.equals("gradient")) {
                    // Colours and stop positions are copied into arrays in list order, so
                    // colors[i] pairs with positions[i] when the two lists have the same length.
                    int[] colors = new int[colour.colors.size()];
                    for (int i = 0; i < colour.colors.size(); i++) {
                        colors[i] = ColorUtils.parseHexColor(colour.colors.get(i));
                    }
                    float[] positions = new float[colour.positions.size()];
                    for (int i = 0; i < colour.positions.size(); i++) {
                        positions[i] = colour.positions.get(i);
                    }
                    // The four coordinates come from the bitmap size and the direction setting and
                    // are passed in array order to the gradient builder.
                    float[] coordinates = CanvasColour.getGradientCoordinates(bitmap.getWidth(), bitmap.getHeight(), colour.direction);
                    colourBitmap = BitmapUtils.createGradientBitmap(bitmap, coordinates[0], coordinates[1], coordinates[2], coordinates[3], colors, positions);
                }
            }

            //描边
            if (stroke != null && stroke.isEnable()) {
                // Recreated on every render, so a layer rendered twice keeps only the latest
                // contours.
                strokePaths = new ArrayList<>();
                List<List<int[]>> outContours = new ArrayList<>();
                // Each contour is a list of int[] points read as x at index 0 and y at index 1. A
                // contour with one point or none is skipped, because a path needs a start and at
                // least one line; if the native call returns false, strokePaths stays an empty
                // list.
                if (NativeImageUtils.getWholeContours(bitmap, outContours)) {
                    for (int i = 0; i < outContours.size(); i++) {
                        if (outContours.get(i).size() > 1) {
                            Path path = new Path();
                            path.moveTo(outContours.get(i).get(0)[0], outContours.get(i).get(0)[1]);
                            for (int j = 1; j < outContours.get(i).size(); j++) {
                                path.lineTo(outContours.get(i).get(j)[0], outContours.get(i).get(j)[1]);
                            }
                            path.close();
                            strokePaths.add(path);
                        }
                    }
                }
            }

            //阴影
            if (shadow != null && shadow.isEnable()) {
                // The blur radius is rounded to an int, e.g. 2.5 becomes 3 and 2.4 becomes 2.
                shadowBitmap = BitmapUtils.blurBitmap(bitmap, Math.round(shadow.blur));
            }

            //材质图
            if (texture != null && texture.isEnable()) {
                String textureUri = texture.uri;
                // Non-URL texture paths are resolved against sourceDir by plain concatenation,
                // e.g. sourceDir "/d/" and uri "tex/a.png" give "/d/tex/a.png". sourceDir is not
                // normalised on this path, so it must already end with a separator.
                if (!texture.uri.startsWith("http") && !texture.uri.startsWith("https")) {
                    textureUri = sourceDir + texture.uri;
                }
                Glide.with(context)
                        .asBitmap()
                        .load(textureUri)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // Any mode other than "centerCrop" or "repeat" leaves
                                // textureBitmap null, and drawLayer then falls back to the colour
                                // bitmap or the plain content.
                                if (texture.mode.equals("centerCrop")) {
                                    textureBitmap = BitmapUtils.cropCenter(bitmap, resource);
                                } else if (texture.mode.equals("repeat")) {
                                    textureBitmap = BitmapUtils.tileBitmap(bitmap, resource);
                                }

                                // Reports completion only after the texture bitmap is built, so
                                // the caller's count of finished layers includes a ready texture.
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                // textureBitmap stays null, so drawLayer falls back to colour or
                                // plain content.
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }
                        });
            } else {
                // With no enabled texture nothing is pending, so completion is reported right
                // away.
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        }
    }

    private CanvasRenderer() {

    }

    /**
     * Lazy singleton; synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized CanvasRenderer getInstance() {
        if (instance == null) {
            instance = new CanvasRenderer();
        }

        return instance;
    }

    /**
     * Returns false and keeps the previous context when given null; a later call with a non-null
     * context replaces the stored one.
     */
    public boolean init(Context context) {
        if (context == null) {
            return false;
        }

        this.context = context;
        return true;
    }

    /**
     * Paints one layer in a fixed stacking order: shadow, outer stroke, body, inner stroke. For
     * the body, a ready texture wins over a ready colour bitmap, which wins over the plain
     * content. Every piece uses the same dx/dy translation so they stay aligned.
     */
    private void drawLayer(Canvas canvas, Bitmap selfContentBitmap, EffectLayer effectLayer, Paint paint) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(effectLayer.dx, effectLayer.dy);

        //绘制阴影
        if (effectLayer.shadow != null && effectLayer.shadow.isEnable() && effectLayer.shadowBitmap != null) {
            // Drawn only when the shadow is enabled and a blurred bitmap was actually produced by
            // render.
            drawShadow(canvas, effectLayer.shadowBitmap, matrix, effectLayer.shadow.blur, effectLayer.shadow.dx, effectLayer.shadow.dy, ColorUtils.parseHexColor(effectLayer.shadow.color), paint);
        }

        //绘制外描边
        if (effectLayer.stroke != null && effectLayer.stroke.isEnable() && effectLayer.strokePaths != null && effectLayer.stroke.type.equals("outer")) {
            // The width is doubled because the stroke is centred on the contour; with width 3 the
            // paint is 6 wide, reaching 3 px outside the outline, and the half lying over opaque
            // content is covered when the body is painted next.
            drawStroke(canvas, effectLayer.strokePaths, matrix, effectLayer.stroke.width * 2, ColorUtils.parseHexColor(effectLayer.stroke.color), paint);
        }

        //绘制主体和着色和材质
        if (effectLayer.texture != null && effectLayer.texture.isEnable() && effectLayer.textureBitmap != null) {
            //材质
            canvas.drawBitmap(effectLayer.textureBitmap, matrix, paint);
        } else if (effectLayer.colour != null && effectLayer.colour.isEnable() && effectLayer.colourBitmap != null) {
            //着色
            canvas.drawBitmap(effectLayer.colourBitmap, matrix, paint);
        } else {
            //普通
            canvas.drawBitmap(selfContentBitmap, matrix, paint);
        }

        //绘制内描边
        if (effectLayer.stroke != null && effectLayer.stroke.isEnable() && effectLayer.strokePaths != null && !effectLayer.stroke.type.equals("outer")) {
            // Any stroke type other than "outer" is drawn here, after the body, at the plain
            // width, so the whole line lands on top of the content.
            drawStroke(canvas, effectLayer.strokePaths, matrix, effectLayer.stroke.width, ColorUtils.parseHexColor(effectLayer.stroke.color), paint);
        }
    }

    private void drawShadow(Canvas canvas, Bitmap drawBitmap, Matrix matrix, float blur, float dx, float dy, int color, Paint paint) {
        //阴影
        int lastColor = paint.getColor();
        // SRC_IN keeps each pixel's alpha from the blurred bitmap but replaces its colour with the
        // shadow colour, turning the blurred silhouette into a single-colour shadow.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Matrix drawMatrix = new Matrix(matrix);
        // The shadow's own offset is reduced by the blur amount on top of the layer's translation,
        // e.g. layer dx 10, shadow dx 4 and blur 6 place the bitmap at x = 10 + 4 - 6 = 8.
        drawMatrix.postTranslate(dx - blur, dy - blur);
        canvas.drawBitmap(drawBitmap, drawMatrix, paint);
        // The paint is shared with the following draws in the same layer loop, so the filter must
        // be cleared or the body would be painted in the shadow colour.
        paint.setColorFilter(null);
        paint.setColor(lastColor);
    }

    private void drawStroke(Canvas canvas, List<Path> paths, Matrix matrix, float strokeWidth, int color, Paint paint) {
        //描边
        int lastColor = paint.getColor();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        // Rounds the polyline corners of the traced contours with a 1 dp radius.
        PathEffect cornerPathEffect = new CornerPathEffect(DisplayUtils.dpToPx(1.0F));
        paint.setPathEffect(cornerPathEffect);
        for (int i = 0; i < paths.size(); i++) {
            // Transforms a copy so the cached strokePaths stay in bitmap coordinates and can be
            // drawn again with a different offset.
            Path path = new Path(paths.get(i));
            path.transform(matrix);
            canvas.drawPath(path, paint);
        }
        // Returns the shared paint to fill style with no width or path effect, which the following
        // bitmap draws expect.
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setColor(lastColor);
        paint.setPathEffect(null);
    }


    /**
     * 叠加图层
     *
     * @param selfContentBitmap 自身图像的bitmap
     * @param list              需要叠加的图层
     */
    public Bitmap renderLayers(Bitmap selfContentBitmap, List<EffectLayer> list) {
        // Returns null rather than an empty bitmap when there is no source or no layer.
        if (selfContentBitmap == null || list == null || list.isEmpty()) {
            return null;
        }
        // The output has exactly the source size; layer content shifted by dx/dy or shadow offsets
        // past the edges is clipped by the canvas.
        Bitmap resultBitmap = Bitmap.createBitmap(selfContentBitmap.getWidth(), selfContentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setFilterBitmap(true);

        // List order is paint order, so later entries cover earlier ones.
        for (EffectLayer effectLayer : list) {
            drawLayer(canvas, selfContentBitmap, effectLayer, paint);
        }

        return resultBitmap;
    }

    /**
     * 根据效果图层列表生成叠加效果
     *
     * @param sourceBitmap   源bitmap
     * @param effectLayers   效果图层列表
     * @param sourceDir      源目录
     * @param resultCallback 结果回调
     */
    public void applyEffectLayers(Bitmap sourceBitmap, List<CanvasEffectLayer> effectLayers, String sourceDir, final ResultCallback<Bitmap> resultCallback) {
        // Invalid input returns without ever invoking resultCallback, so callers waiting on it
        // must handle that case themselves.
        if (sourceBitmap == null || effectLayers == null || effectLayers.isEmpty()) {
            return;
        }

        int layersCount = effectLayers.size();
        final List<EffectLayer> resultLayerList = new ArrayList<>();
        // Orders count down from size-1, so for input [A, B, C] the orders are A=2, B=1, C=0.
        // After sorting, C is painted first and A last, leaving the first input layer on top.
        int order = layersCount - 1;
        for (CanvasEffectLayer layer : effectLayers) {
            EffectLayer effectLayer = new EffectLayer(layer, order);
            // Every layer shares resultLayerList and layersCount through the lambda, so whichever
            // render finishes last triggers the final composition.
            effectLayer.render(sourceBitmap, sourceDir, unused -> onLayerRendered(resultLayerList, effectLayer, layersCount, sourceBitmap, resultCallback, unused));
            order--;
        }
    }

    /**
     * Collects finished layers and composites once all have arrived; when no layer loads a
     * texture, this runs inline during the loop in applyEffectLayers.
     */
    private void onLayerRendered(List<EffectLayer> resultLayerList, EffectLayer effectLayer, int layersCount, Bitmap sourceBitmap, ResultCallback<Bitmap> resultCallback, Void unused) {
        resultLayerList.add(effectLayer);
        // Only the call that brings the list to the full count proceeds; earlier calls just record
        // their layer.
        if (resultLayerList.size() == layersCount) {
            // Completion order can differ from input order when textures load asynchronously, so
            // the stored order, not arrival, decides stacking.
            Collections.sort(resultLayerList, new Comparator<EffectLayer>() {
                @Override
                public int compare(EffectLayer o1, EffectLayer o2) {
                    return o1.order - o2.order;
                }
            });

            Bitmap result = renderLayers(sourceBitmap, resultLayerList);
            if (resultCallback != null) {
                resultCallback.onResult(result);
            }
        }
    }

    /**
     * 拷贝元素
     *
     * @param content 待拷贝的元素
     * @return 拷贝的元素
     */
    public CanvasContent cloneContent(CanvasContent content) {
        // Dispatches on the type string and casts to the matching subclass, so type must agree
        // with the runtime class. An unknown type returns null.
        if (content == null) {
            return null;
        }

        CanvasContent clonedContent = null;
        if (content.type.equals("photo")) {
            CanvasPhotoContent photoContent = (CanvasPhotoContent) content;
            clonedContent = photoContent.clone();
        } else if (content.type.equals("text")) {
            CanvasTextContent textContent = (CanvasTextContent) content;
            clonedContent = textContent.clone();
        } else if (content.type.equals("svg")) {
            CanvasSvgContent svgContent = (CanvasSvgContent) content;
            clonedContent = svgContent.clone();
        } else if (content.type.equals("mark")) {
            CanvasMarkContent markContent = (CanvasMarkContent) content;
            clonedContent = markContent.clone();
        } else if (content.type.equals("group")) {
            CanvasGroupContent groupContent = (CanvasGroupContent) content;
            clonedContent = groupContent.clone();
        }

        return clonedContent;
    }

    /**
     * Copies or downloads the images one content element uses into targetModelDir/images/ and
     * reports a clone whose image paths point there, or null on failure. Null content returns
     * without any callback.
     */
    public void saveContent(CanvasContent content, String sourceDir, String sourceModelDir, String urlPrefix, String targetModelDir, ResultCallback<CanvasContent> callback) {
        if (content == null) {
            return;
        }

        // sourceDir and targetModelDir must be non-empty, because their last character is read
        // directly; a missing trailing slash or backslash gets "/" appended.
        if (sourceDir.charAt(sourceDir.length() - 1) != '/' && sourceDir.charAt(sourceDir.length() - 1) != '\\') {
            sourceDir += "/";
        }

        if (targetModelDir.charAt(targetModelDir.length() - 1) != '/' && targetModelDir.charAt(targetModelDir.length() - 1) != '\\') {
            targetModelDir += "/";
        }

        // Every image goes into one images folder, named by the file-name part of its source, so
        // two sources with the same file name map to the same destination.
        targetModelDir += "images" + File.separator;

        File faceImagePathFile = new File(targetModelDir);
        if (!faceImagePathFile.exists()) {
            faceImagePathFile.mkdirs();
        }

        final List<String> localImages = new ArrayList<>();
        final List<String> remoteImages = new ArrayList<>();
        // Fills the two lists from the original content, before cloning, using the lookup order
        // described in collectImages.
        collectImages(content, sourceDir, sourceModelDir, urlPrefix, localImages, remoteImages);
        final CanvasContent clonedContent = cloneContent(content);
        // The prefix rewrite applies to the clone, which is what the callback receives on success.
        replaceImagePrefix2(clonedContent, sourceModelDir);

        if (!localImages.isEmpty()) {
            //存在本地图片，拷贝
            for (String srcImagePath : localImages) {
                String destImagePath = targetModelDir + StringUtils.getFileName(srcImagePath);
                // A missing source file counts as failure just like a failed copy, and either one
                // stops the loop at that image.
                if (!FileUtil.isFileExists(srcImagePath) || !FileUtil.copyFile(srcImagePath, destImagePath)) {
                    // Clears the images folder so a partial copy is not left behind, then reports
                    // null.
                    FileUtil.clearDirectory(targetModelDir);
                    if (callback != null) {
                        callback.onResult(null);
                    }
                    return;
                }
            }
        }

        if (!remoteImages.isEmpty()) {
            //存在远程图片，下载
            final String imagesDir = targetModelDir;

            final List<BaseDownloadTask> downloadTasks = new ArrayList<>();
            for (int i = 0; i < remoteImages.size(); i++) {
                String url = remoteImages.get(i);
                String targetFile = imagesDir + StringUtils.getFileName(url);
                downloadTasks.add(FileDownloader.getImpl().create(url).setPath(targetFile));
            }

            final int total = downloadTasks.size();
            // The listener keeps its own counters, so each save call tracks only its own
            // downloads; progress hooks are empty.
            FileDownloadQueueSet queue = new FileDownloadQueueSet(new FileDownloadListener() {
                private int completedTaskCount = 0;
                private boolean isDownloadError = false;

                @Override
                protected void k(BaseDownloadTask task) {

                }

                @Override
                protected void b(BaseDownloadTask task) {
                    // Counts one finished task and reports only when the count reaches total, e.g.
                    // with three downloads the third completion decides the result.
                    completedTaskCount++;
                    if (completedTaskCount >= total) {
                        // If an earlier task failed, the last finishing task still clears the
                        // folder and reports null instead of the clone.
                        if (isDownloadError) {
                            FileUtil.clearDirectory(imagesDir);
                        }
                        if (callback != null) {
                            callback.onResult(isDownloadError ? null : clonedContent);
                        }
                    }
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable throwable) {
                    // A failure is counted toward total as well, so the batch still finishes and
                    // reports exactly once when the final task, failed or not, comes in.
                    isDownloadError = true;
                    completedTaskCount++;
                    if (completedTaskCount >= total) {
                        FileUtil.clearDirectory(imagesDir);
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                }

                @Override
                protected void f(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void g(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void h(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }
            });
            queue.a();
            queue.b(downloadTasks);
            queue.e();
        } else {
            //不存在远程图片，拷贝成功
            if (callback != null) {
                // Reached with only local images or none, and always reports success since any
                // local failure has already returned.
                callback.onResult(clonedContent);
            }
        }
    }

    /**
     * 保存模型
     *
     * @param canvasModel     模型
     * @param userId          原用户ID
     * @param teamId          原团队ID
     * @param designId        原设计ID
     * @param versionId       原历史ID
     * @param sourceDir       源目录
     * @param urlPrefix       url前缀
     * @param targetModelDir  目标模型目录
     * @param newUserId       新用户ID
     * @param newWorkId       新设计ID
     * @param newHistoryId    新历史ID
     * @param resultCallback  结果回调
     */
    public void saveModel(CanvasModel canvasModel,
                          String sourceDir,
                          long userId,
                          long teamId,
                          long designId,
                          long versionId,
                          String urlPrefix,
                          String targetModelDir,
                          long newUserId,
                          long newWorkId,
                          long newHistoryId,
                          ResultCallback<CanvasModel> resultCallback) {
        // Null model returns without any callback; sourceDir and targetModelDir must be non-empty
        // for the trailing-separator check below.
        if (canvasModel == null) {
            return;
        }

        if (sourceDir.charAt(sourceDir.length() - 1) != '/' && sourceDir.charAt(sourceDir.length() - 1) != '\\') {
            sourceDir += "/";
        }

        if (targetModelDir.charAt(targetModelDir.length() - 1) != '/' && targetModelDir.charAt(targetModelDir.length() - 1) != '\\') {
            targetModelDir += "/";
        }

        // The ids are formatted as decimal text, e.g. user 7, design 12, version 3 give
        // "user/7/design_new/12/3/". A non-zero teamId switches to "team/5/works/12/3/" for team
        // 5.
        String relativeModelDir = String.format("user/%s/design_new/%s/%s/", userId, designId, versionId);
        if (teamId != 0) {
            relativeModelDir = String.format("team/%s/works/%s/%s/", teamId, designId, versionId);
        }

        String modelDir = sourceDir + relativeModelDir;
        //需要拷贝的图片列表
        List<String> copyImageList = canvasModel.getImageList("images", relativeModelDir);

        // The target always uses the user layout with the new ids, whether or not the source was a
        // team design.
        targetModelDir += String.format("user/%s/design_new/%s/%s/", newUserId, newWorkId, newHistoryId);
        File file = new File(targetModelDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // With no images, the target folder is still created and a clone is reported straight
        // away; no images folder is made.
        if (copyImageList == null || copyImageList.isEmpty()) {
            if (resultCallback != null) {
                resultCallback.onResult(canvasModel.clone());
            }
            return;
        }

        String uri = "";
        List<String> localImages = new ArrayList<>();
        List<String> remoteImages = new ArrayList<>();
        for (int i = 0; i < copyImageList.size(); i++) {
            //优先从旧版本的图片地址查找
            uri = sourceDir + copyImageList.get(i);
            if (!FileUtil.isFileExists(uri)) {
                //查找新版本的图片地址
                uri = modelDir + copyImageList.get(i);
            }

            if (FileUtil.isFileExists(uri)) {
                localImages.add(uri);
            } else {
                remoteImages.add(urlPrefix + copyImageList.get(i));
            }
        }

        downloadModelImages(canvasModel, localImages, remoteImages, targetModelDir, resultCallback);
    }

    /**
     * Shared by saveModel; targetModelDir must end with a separator, since "images" is appended to
     * it directly. On success the callback gets a clone of the model.
     */
    public void downloadModelImages(CanvasModel model, List<String> localImages, List<String> remoteImages, final String targetModelDir, final ResultCallback<CanvasModel> resultCallback) {
        if (model == null) {
            return;
        }

        // For "/out/user/1/design_new/2/3/" the images land in
        // "/out/user/1/design_new/2/3/images".
        final String imagesDir = targetModelDir + "images";
        File imageFile = new File(imagesDir);
        if (!imageFile.exists()) {
            imageFile.mkdirs();
        }

        if (!(localImages == null || localImages.isEmpty())) {
            for (int i = 0; i < localImages.size(); i++) {
                String srcImage = localImages.get(i);
                String destImage = imagesDir + "/" + StringUtils.getFileName(srcImage);
                // A source that no longer exists is skipped silently; only a failed copy of an
                // existing file stops the run with null, and the folder is not cleared in that
                // case.
                if (FileUtil.isFileExists(srcImage) && !FileUtil.copyFile(srcImage, destImage)) {
                    if (resultCallback != null) {
                        resultCallback.onResult(null);
                    }
                    return;
                }
            }
        }

        // Uses the same count-to-total completion scheme as saveContent, clearing the images
        // folder and reporting null if any task failed.
        if (!(remoteImages == null || remoteImages.isEmpty())) {
            final List<BaseDownloadTask> downloadTasks = new ArrayList<>();
            for (int i = 0; i < remoteImages.size(); i++) {
                String url = remoteImages.get(i);
                String targetFile = imagesDir + "/" + StringUtils.getFileName(url);
                downloadTasks.add(FileDownloader.getImpl().create(url).setPath(targetFile));
            }

            final int total = downloadTasks.size();
            FileDownloadQueueSet queue = new FileDownloadQueueSet(new FileDownloadListener() {
                private int completedTaskCount = 0;
                private boolean isDownloadError = false;

                @Override
                protected void k(BaseDownloadTask task) {

                }

                @Override
                protected void b(BaseDownloadTask task) {
                    completedTaskCount++;
                    if (completedTaskCount >= total) {
                        if (isDownloadError) {
                            FileUtil.clearDirectory(imagesDir);
                        }
                        if (resultCallback != null) {
                            resultCallback.onResult(isDownloadError ? null : model.clone());
                        }
                    }
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable throwable) {
                    isDownloadError = true;
                    completedTaskCount++;
                    if (completedTaskCount >= total) {
                        FileUtil.clearDirectory(imagesDir);
                        if (resultCallback != null) {
                            resultCallback.onResult(null);
                        }
                    }
                }

                @Override
                protected void f(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void g(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void h(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }
            });
            queue.a();
            queue.b(downloadTasks);
            queue.e();
        } else {
            // No remote images means any copying above already succeeded, so a clone is reported
            // immediately.
            if (resultCallback != null) {
                resultCallback.onResult(model.clone());
            }
        }
    }

    /**
     * 创建模型导出任务
     *
     * @param model         模型
     * @param userId        用户ID
     * @param teamId        团队ID
     * @param designId      设计ID
     * @param sourceDir     源目录
     * @param targetDir     导出目标目录
     * @param canvasLayout  canvasLayout
     * @param elementListener   任务状态监听
     */
    public CanvasEditController createExportTask(CanvasModel model, long userId, long teamId, long designId, String sourceDir, String targetDir, CanvasEditLayout canvasLayout, EditElementListener elementListener) {
        // Returns null when init has not supplied a context, when the model or its data is
        // missing, or when either canvas dimension is zero.
        if (context == null || model == null || model.data == null || canvasLayout == null || model.data.width == 0 || model.data.height == 0) {
            return null;
        }

        // Unlike the save methods, empty or null directories pass through unchanged here; only
        // non-empty ones get a trailing "/" when they lack a separator.
        if (!TextUtils.isEmpty(sourceDir)) {
            String lastStr = sourceDir.substring(sourceDir.length() - 1);
            if (!lastStr.equals("/") && !lastStr.equals("\\")) {
                sourceDir += "/";
            }
        }

        if (!TextUtils.isEmpty(targetDir)) {
            String lastStr = targetDir.substring(targetDir.length() - 1);
            if (!lastStr.equals("/") && !lastStr.equals("\\")) {
                targetDir += "/";
            }
        }

        return new CanvasEditController(context, model, userId, teamId, designId, sourceDir, targetDir, canvasLayout, elementListener);
    }

    /**
     * 从json文件创建导出任务
     *
     * @param filePath         模型json文件全路径
     * @param userId           用户ID
     * @param teamId           团队ID
     * @param designId         设计ID
     * @param sourceDir        源目录
     * @param targetDir        目标目录
     * @param canvasLayout     canvasLayout
     * @param elementListener  任务状态监听
     */
    public CanvasEditController createExportTaskFromFile(String filePath, long userId, long teamId, long designId, String sourceDir, String targetDir, CanvasEditLayout canvasLayout, EditElementListener elementListener) {
        // An empty path returns null; a model that fails to parse is also turned into null by the
        // model check in createExportTask.
        if(TextUtils.isEmpty(filePath)){
            return null;
        }

        CanvasModel canvasModel = CanvasModel.parseFromJsonFile(filePath);
        return createExportTask(canvasModel, userId, teamId, designId, sourceDir, targetDir, canvasLayout, elementListener);
    }

    /**
     * Appends to caller-supplied lists rather than returning new ones, so repeated calls
     * accumulate; null content adds nothing. sourceDir must be non-empty.
     */
    public void collectImages(CanvasContent content, String sourceDir, String sourceModelDir, String urlPrefix, List<String> localImages, List<String> remoteImages) {
        if (content == null) return;

        if (sourceDir.charAt(sourceDir.length() - 1) != '/' && sourceDir.charAt(sourceDir.length() - 1) != '\\') {
            sourceDir += "/";
        }

        // Same type dispatch as cloneContent; an unknown type leaves the list null and nothing is
        // collected.
        List<String> contentImageList = null;
        if (content.type.equals("photo")) {
            CanvasPhotoContent photoContent = (CanvasPhotoContent) content;
            contentImageList = photoContent.getImageList("images", sourceModelDir);
        } else if (content.type.equals("text")) {
            CanvasTextContent textContent = (CanvasTextContent) content;
            contentImageList = textContent.getImageList("images", sourceModelDir);
        } else if (content.type.equals("svg")) {
            CanvasSvgContent svgContent = (CanvasSvgContent) content;
            contentImageList = svgContent.getImageList("images", sourceModelDir);
        } else if (content.type.equals("mark")) {
            CanvasMarkContent markContent = (CanvasMarkContent) content;
            contentImageList = markContent.getImageList("images", sourceModelDir);
        } else if (content.type.equals("group")) {
            CanvasGroupContent groupContent = (CanvasGroupContent) content;
            contentImageList = groupContent.getImageList("images", sourceModelDir);
        }

        if (contentImageList != null && !contentImageList.isEmpty()) {
            String uri = "";
            for (int i = 0; i < contentImageList.size(); i++) {
                //优先从sourceDir查找图片
                uri = sourceDir + contentImageList.get(i);
                if (!FileUtil.isFileExists(uri)) {
                    //查找新版本的图片地址
                    uri = sourceDir + sourceModelDir + contentImageList.get(i);
                }

                if (FileUtil.isFileExists(uri)) {
                    localImages.add(uri);
                } else {
                    // Anything not found locally is treated as remote, with no check that the URL
                    // exists; a download failure surfaces later in the save listener.
                    remoteImages.add(urlPrefix + contentImageList.get(i));
                }
            }
        }
    }

    /**
     * Rewrites image references in the given content from the sourceModelDir prefix to "images/",
     * matching the folder that saveContent fills; an unknown type is left untouched.
     */
    public void replaceImagePrefix2(CanvasContent content, String sourceModelDir) {
        if (content == null) return;

        String[] fromArray = new String[]{sourceModelDir};
        String newPrefix = "images" + File.separator;

        if (content.type.equals("photo")) {
            CanvasPhotoContent photoContent = (CanvasPhotoContent) content;
            photoContent.replaceImagePrefix(fromArray, newPrefix);
        } else if (content.type.equals("text")) {
            CanvasTextContent textContent = (CanvasTextContent) content;
            textContent.replaceImagePrefix(fromArray, newPrefix);
        } else if (content.type.equals("svg")) {
            CanvasSvgContent svgContent = (CanvasSvgContent) content;
            svgContent.replaceImagePrefix(fromArray, newPrefix);
        } else if (content.type.equals("mark")) {
            CanvasMarkContent markContent = (CanvasMarkContent) content;
            markContent.replaceImagePrefix(fromArray, newPrefix);
        } else if (content.type.equals("group")) {
            CanvasGroupContent groupContent = (CanvasGroupContent) content;
            groupContent.replaceImagePrefix(fromArray, newPrefix);
        }
    }
}
