/*
 * Keeps an editable canvas design in step across three places: the CanvasModel, whose data holds
 * size, background and contents; a list of top-level edit elements in ascending z order; and the
 * view container of a CanvasEditLayout, whose children match that list index for index. Add,
 * remove, reorder, group and ungroup calls change all three together. When asked to, they also
 * push a CanvasEditRecord, which undoEdit and redoEdit later move between two stacks while the
 * listener hears the new enabled states. The element list is only created in a runnable that
 * initialize posts to the layout, so element calls must wait for that first pass. Images, masks,
 * SVGs and mark drawings are written under the design folder below the root path with random
 * names, and fonts and remote images are fetched with FileDownloader.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.Toast;

import com.elrebex.base.edit.model.CanvasBackground;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasContent;
import com.elrebex.base.edit.model.CanvasEffectColor;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasEffectStyle;
import com.elrebex.base.edit.model.CanvasGroupContent;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasMarkContent;
import com.elrebex.base.edit.record.CanvasEditRecordCombination;
import com.elrebex.base.edit.view.CanvasMarkDrawView;
import com.elrebex.base.edit.view.CanvasMarkView;
import android.os.Handler;
import android.os.Looper;
import com.elrebex.base.edit.model.CanvasModel;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasShadow;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.record.CanvasEditAddDelRecord;
import com.elrebex.base.edit.record.CanvasEditBackgroundRecord;
import com.elrebex.base.edit.record.CanvasEditEffectStyleRecord;
import com.elrebex.base.edit.record.CanvasEditGroupRecord;
import com.elrebex.base.edit.record.CanvasEditModifyRecord;
import com.elrebex.base.edit.record.CanvasEditRecord;
import com.elrebex.base.edit.record.CanvasEditZIndexRecord;
import com.elrebex.base.edit.view.CanvasBgView;
import com.elrebex.base.edit.view.CanvasEditLayout;
import com.elrebex.base.edit.view.CanvasEditView;
import com.elrebex.base.edit.view.CanvasEditViewContainer;
import com.elrebex.design.svg.SvgUtils;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.elrebex.base.util.ScreenUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Ties the canvas model, the layout views and the z-ordered element list together and keeps the
 * undo and redo stacks. It refits the zoom when the layout resizes and reports deselection when no
 * view has focus.
 */
public class CanvasEditStage implements View.OnLayoutChangeListener, CanvasEditViewContainer.OnNoViewFocusListener, CanvasMarkDrawView.Listener {
    public static final String STYLE_URL_PREFIX = "https://assets-test.example/common/style/";
    public static final String TYPEFACE_URL_PREFIX = "https://assets-test.example/common/typeface/";

    private final String TAG = getClass().getName();

    /**
     * Subfolder of the design folder that receives every saved image, mask, SVG and mark bitmap,
     * each under a random UUID name. The relative uris kept in the model start with this folder
     * name.
     */
    public static final String IMAGE_RES_DIR = "images";
    /**
     * Subfolder of the app's private files folder that holds downloaded subset fonts as
     * "<key>.ttf", where the key comes from getMinTypefaceKey.
     */
    public static final String FONT_RES_DIR = "fonts";

    private Context mContext;
    private CanvasModel mModel = null;
    private CanvasEditLayout mLayout = null;
    private CanvasEditListener mListener = null;

    /**
     * On-screen pixels per canvas unit. View sizes are the canvas size times this, and mark
     * bitmaps and their positions are divided by it to get back to canvas units.
     */
    private float mZoomFactor = 1.0F;

    private String mRootPath = null;
    /**
     * Stays empty until updateUserDesignDir runs, so with the six-argument constructor the design
     * root is the root path itself.
     */
    private String mUserDesignDir = "";
    /**
     * Photo whose mask the erase and restore strokes change. It is set by showMarkDrawView and
     * cleared by hideMarkDrawView, and it may be null while marks are drawn.
     */
    private CanvasEditPhotoElement mMarkPhotoElement = null;
    private String mTextTypefaceRoot = null;
    /**
     * Base that a relative uri is joined to when the file is not found in the design folder;
     * relative font uris are fetched from it too.
     */
    private String mImageUrlPrefix = null;

    /**
     * Top-level elements sorted by ascending z order, so index 0 is the bottom and the last entry
     * is the top. A group sits here as one entry and its members are reached through it. Null
     * until the posted initialize runnable runs.
     */
    private List<CanvasEditElement> mEditElemList = null;

    /**
     * Undo stack with the newest record last. appendEditRecord pushes onto it, and undoEdit pops
     * from it into the redo stack.
     */
    private List<CanvasEditRecord> mUndoRecordList = null;
    /**
     * Redo stack with the newest undone record last. Any new record empties it.
     */
    private List<CanvasEditRecord> mRedoRecordList = null;

    /**
     * Stores the collaborators, makes sure rootPath ends in a separator, and creates the font
     * folder and the empty stacks. It then calls initialize, which registers listeners at once but
     * loads background and contents only after layout. rootPath must not be null or empty, because
     * its last character is read.
     */
    public CanvasEditStage(Context context, CanvasModel model, String rootPath, String imageUrlPrefix,
                           CanvasEditLayout layout, CanvasEditListener listener) {
        mContext = context;
        mModel = model;
        mLayout = layout;
        mListener = listener;

        mRootPath = rootPath;
        // rootPath must be non-empty. A trailing separator is added so that later mRootPath +
        // "images/…" forms a valid path.
        if(mRootPath.charAt(mRootPath.length() - 1) != '/' && mRootPath.charAt(mRootPath.length() - 1) != '\\') {
            mRootPath += '/';
        }

        // The font directory is created up front so downloaded typeface files can be written into
        // it.
        mTextTypefaceRoot = context.getFilesDir().getAbsolutePath();
        // The font folder sits under the app's private files folder rather than rootPath, so a
        // font downloaded for one design is found by every other design.
        mTextTypefaceRoot += "/" + FONT_RES_DIR + "/";
        File file = new File(mTextTypefaceRoot);
        if(!file.exists()) {
            file.mkdirs();
        }

        mImageUrlPrefix = imageUrlPrefix;

        mUndoRecordList = new ArrayList<>();
        mRedoRecordList = new ArrayList<>();

        // Called last because it reads mModel, mLayout and mRootPath, all of which are set above.
        initialize();
    }

    public String getRootPath() {
        return mRootPath;
    }
    public String getTextTypefaceRoot() {
        return mTextTypefaceRoot;
    }
    public String getImageUrlPrefix() {
        return mImageUrlPrefix;
    }

    public CanvasModel getCanvasModel() {
        return mModel;
    }

    /**
     * Canvas size in model units, independent of the current zoom.
     */
    public int getStageWidth() {
        return mModel.data.width;
    }

    public int getStageHeight() {
        return mModel.data.height;
    }

    /**
     * Resizes the background view, the view container's parent and the mask view to the canvas
     * size times zoomFactor, then re-renders every element for the new scale. The value is stored
     * as given. It returns false only when the model or layout is missing.
     */
    public boolean setZoomFactor(float zoomFactor) {
        if(null == mModel || null == mLayout) {
            return false;
        }

        mZoomFactor = zoomFactor;

        // Sizes are rounded up so the views never crop the scaled canvas. For example, 1080 *
        // 0.3333 = 359.96 becomes 360.
        int resultWidth = (int)Math.ceil(mModel.data.width * mZoomFactor);
        int resultHeight = (int)Math.ceil(mModel.data.height * mZoomFactor);
        // 底板View
        if(null != mLayout.getBackgroundView()) {
            // Only the background view is told the zoom itself; the parent and mask views just
            // take the new size.
            ViewGroup.LayoutParams lp = mLayout.getBackgroundView().getLayoutParams();
            lp.width = resultWidth;
            lp.height = resultHeight;
            mLayout.getBackgroundView().setLayoutParams(lp);
            mLayout.getBackgroundView().setZoomFactor(mZoomFactor);
        }

        // 将ViewContainer的父容器尺寸也重新设置
        ViewParent parent = mLayout.getViewContainer().getParent();
        // When the container has no parent, getParent gives null, the instanceof test fails and
        // this step is skipped.
        if(parent instanceof ViewGroup) {
            ViewGroup parentViewGroup = (ViewGroup) parent;
            ViewGroup.LayoutParams lp = parentViewGroup.getLayoutParams();
            lp.width = resultWidth;
            lp.height = resultHeight;
            parentViewGroup.setLayoutParams(lp);
        }

        // 蒙版遮层View
        ViewGroup.LayoutParams lp = mLayout.getMaskView().getLayoutParams();
        // The mask view is sized like the page, so a crop mask shown over it covers the same area.
        lp.width = resultWidth;
        lp.height = resultHeight;
        mLayout.getMaskView().setLayoutParams(lp);

        // Null before the posted initialize runnable creates the list; in that case only the views
        // are resized.
        if(null != mEditElemList) {
            for(CanvasEditElement element : mEditElemList) {
                // Type 10 elements are handled as CanvasEditElementGroup and fully reset for the
                // new zoom. Other elements only re-render.
                if(CanvasEditElement.TYPE_ELEMENT_GROUP == element.getElementType()) {
                    ((CanvasEditElementGroup)element).resetAndRenderGroupView();
                }else {
                    element.renderEditView();
                }
            }
        }
        return true;
    }

    public float getZoomFactor() {
        return mZoomFactor;
    }

    /**
     * Returns the stage's own list, not a copy, so a caller that changes it changes the stage's
     * order. It is null until the first layout pass.
     */
    public List<CanvasEditElement> getEditElemList() {
        return mEditElemList;
    }

    public CanvasBgView getBackground() {
        if(null == mLayout) {
            return null;
        }
        return mLayout.getBackgroundView();
    }

    /**
     * Saves the bitmap as a PNG under a new random name in the design's image folder and passes
     * the relative uri on. With a null bitmap nothing is saved and the uri passed on is null. An
     * empty textureMode returns null before any file is written, and a failed save returns null
     * with the background unchanged.
     */
    public CanvasBackground setBackground(String textureMode, Bitmap bitmap, String color, boolean undoRedo) {
        if(null == mModel || null == mModel.data || null == mLayout) {
            return null;
        }

        if(TextUtils.isEmpty(textureMode)) {
            return null;
        }

        String textureUri = null;
        if(null != bitmap) {
            // 保存图片资源，新建背景
            textureUri = IMAGE_RES_DIR + "/" + UUID.randomUUID().toString() + ".png";
            if(!ImageUtil.saveBitmapToPath(bitmap, getUserDesignRoot() + textureUri, true)) {
                return null;
            }
        }
        return setBackground(textureMode, textureUri, color, undoRedo);
    }

    /**
     * Passes a new default CanvasTransform, so any transform the background had is replaced by the
     * default one.
     */
    public CanvasBackground setBackground(String textureMode, String textureUri, String color, boolean undoRedo) {
        return setBackground(textureMode, textureUri, color, new CanvasTransform(), undoRedo);
    }

    /**
     * Applies the background to the layout first and touches the model only if the layout accepts
     * it, so a rejected texture leaves the model as it was. The model then gets colour, texture
     * and transform. With undoRedo set, a clone taken before the change and one taken after form
     * the record.
     */
    public CanvasBackground setBackground(String textureMode, String textureUri, String color, CanvasTransform transform, boolean undoRedo) {
        if(null == mModel || null == mModel.data || null == mLayout) {
            return null;
        }

        String absolueTextureUri = null;
        if(!TextUtils.isEmpty(textureUri)) {
            // Absolute URLs are used as given. A relative uri is tried in the design folder first and
            // falls back to mImageUrlPrefix. The model keeps the relative form.
            if(textureUri.startsWith("http") || textureUri.startsWith("https")) {
                // url
                absolueTextureUri = textureUri;
            }else {
                absolueTextureUri = getUserDesignRoot() + textureUri;
                if(!FileUtil.isFileExist(absolueTextureUri)) {
                    absolueTextureUri = mImageUrlPrefix + textureUri;
                }
            }

        }
        // Width and height are the canvas size in model units, not zoomed pixels.
        if(!mLayout.setBackground(textureMode, absolueTextureUri, color, mModel.data.width, mModel.data.height)) {
            return null;
        }

        // 设置变换
        if(null != transform) {
            // With a null transform the layout keeps its current transform, while the model stores
            // null below.
            mLayout.setBackgroundTransform(transform.left, transform.top, transform.scaleX, transform.scaleY, transform.rotate);
        }

        // 设置纯色
        CanvasBackground prevBackground = null;
        if(mModel.data.background == null) {
            mModel.data.background = new CanvasBackground();
        }

        // A copy of the old background is taken before mutation, and only when a record will be
        // made.
        if(undoRedo) {
            prevBackground = mModel.data.background.clone();
        }

        if(mModel.data.background.colour == null) {
            mModel.data.background.colour = new CanvasColour();
        }
        // The type is always set to solid, so any gradient the background had is replaced by this
        // single colour.
        mModel.data.background.colour.type = "solid";
        // A one-item list is stored even when color is null.
        mModel.data.background.colour.colors = Arrays.asList(color);

        // 设置纹理
        if(mModel.data.background.texture == null) {
            mModel.data.background.texture = new CanvasTexture();
        }
        // Mode and uri are written even when textureUri is null, which takes an earlier texture
        // out of the model.
        mModel.data.background.texture.mode = textureMode;
        mModel.data.background.texture.uri = textureUri;
        // The transform object passed in is stored itself, not copied.
        mModel.data.background.transform = transform;

        // A record is added only when the background actually changed.
        if(undoRedo && !mModel.data.background.equals(prevBackground)) {
            // The record receives its own clone of the new state, not the model's object.
            appendEditRecord(new CanvasEditBackgroundRecord(mContext, this, prevBackground, mModel.data.background.clone()));
        }
        // Returns the model's own background object, not a copy.
        return mModel.data.background;
    }

    /**
     * Imports a picture from any readable path. It copies the file into the design's image folder
     * under a random name ending in .png whatever the source format, reads the size from the copy,
     * swaps width and height for a quarter-turn EXIF orientation, and adds the picture as a new
     * top photo with an add record.
     */
    public CanvasEditPhotoElement addPhotoElement(String src) {
        if(TextUtils.isEmpty(src)) {
            return null;
        }

        // 检查图片是否存在
        if(!FileUtil.isFileExist(src)) {
            // A missing file is logged, and nothing is copied or added.
            Log.e(TAG, "not exist photo to add, path: " + src);
            return null;
        }

        // 导入图片到本地
        String relativePath = IMAGE_RES_DIR + "/" + UUID.randomUUID().toString() + ".png";
        String targetPath = getUserDesignRoot() + relativePath;
        // A failed copy is logged and returns null, leaving the stage unchanged.
        if(!FileUtil.copyFile(src, targetPath)) {
            Log.e(TAG, "copy photo failed, path: " + src);
            return null;
        }

        // 初始化宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, which gives the size without loading pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(targetPath, options);
        int width = options.outWidth;
        int height = options.outHeight;

        // 处理可能存在的图片方向问题
        int orientation = ImageUtil.getImageExifOrientation(src);
        // For EXIF rotations of 90 or 270 the displayed size is swapped. For example, a 4000x3000
        // file with orientation 90 is added as 3000x4000.
        if (90 == orientation || 270 == orientation) {
            width = options.outHeight;
            height = options.outWidth;
        }

        return addPhotoElement(relativePath, width, height);
    }

    /**
     * Saves the bitmap as a PNG, uses its own pixel size as the element size, then adds it on top
     * with an add record.
     */
    public CanvasEditPhotoElement addPhotoElement(Bitmap bitmap){
        if(null == bitmap) {
            return null;
        }

        String relativePath = IMAGE_RES_DIR + "/" + UUID.randomUUID().toString() + ".png";
        if(!ImageUtil.saveBitmapToPath(bitmap, getUserDesignRoot() + relativePath, true)) {
            return null;
        }

        return addPhotoElement(relativePath, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Same as the mask overload, with no mask.
     */
    public CanvasEditPhotoElement addPhotoElement(String uri, int width, int height) {
        return addPhotoElement(uri, width, height, null);
    }

    /**
     * Builds photo content, places it above the current top and appends it through
     * addElementToEnd, which saves the content into model.data.contents and records the add; then
     * it selects the element. A null or empty uri or a zero width or height returns null. The
     * element list must already exist, so this must not run before the first layout pass.
     */
    public CanvasEditPhotoElement addPhotoElement(String uri, int width, int height, String maskUri) {
        if(null == mModel || null == mModel.data || null == mLayout) {
            return null;
        }

        if(TextUtils.isEmpty(uri) || 0 == width || 0 == height) {
            return null;
        }

        // 初始化PhotoElement相关信息
        CanvasEditPhotoElement editPhotoElement = new CanvasEditPhotoElement(mContext, this);
        CanvasPhotoContent photoContent = new CanvasPhotoContent(uri, width, height);
        // The new element goes one above the current top. For example, a top z order of 7 gives 8,
        // and an empty stage gives 0.
        if(mEditElemList.isEmpty()) {
            photoContent.zorder = 0;
        }else {
            photoContent.zorder = mEditElemList.get(mEditElemList.size() - 1).getZOrder() + 1;
        }
        // A null maskUri means the photo has no mask.
        photoContent.imageMaskURI = maskUri;
        editPhotoElement.setContentData(photoContent);

        // 初始化，并且添加到最后
        if(!addElementToEnd(editPhotoElement)) {
            return null;
        }

        // 设置选中
        mLayout.setSelectedEditView(editPhotoElement.getEditView());
        return editPhotoElement;
    }

    /**
     * The mask is saved as its own PNG under a random name in the design's image folder. uri must
     * already be a uri the photo can load, such as a relative one from the image folder.
     */
    public CanvasEditPhotoElement addPhotoElementWithMask(String uri, int width, int height, Bitmap maskBitmap) {
        if(null == maskBitmap) {
            return null;
        }

        String maskUri = IMAGE_RES_DIR + "/" + UUID.randomUUID().toString() + ".png";
        if(!ImageUtil.saveBitmapToPath(maskBitmap, getUserDesignRoot() + maskUri, true)) {
            return null;
        }
        return addPhotoElement(uri, width, height, maskUri);
    }

    /**
     * Defaults: no subset font, left alignment, horizontal direction, no bold, italic or
     * underline, letter spacing 0 and line spacing 1.
     */
    public CanvasEditTextElement addTextElement(String text, float textSize) {
        return addTextElement(text, textSize, "", "left",
                "horizontal", false,
                false, false, 0, 1);
    }

    /**
     * Builds text content with the given style, places it one z order above the current top,
     * appends it with a model save and an add record, then selects it. Returns null when the model
     * or layout is missing.
     */
    public CanvasEditTextElement addTextElement(String text, float textSize, String textMinTypeface, String textAlign,
                                                String textDirection, boolean textBold, boolean textItalic,
                                                boolean textUnderline, float textLetterSpacing, float textLineSpacing) {
        if(null == mModel || null == mModel.data || null == mLayout) {
            return null;
        }

        // 初始化TextElement相关信息
        CanvasEditTextElement editTextElement = new CanvasEditTextElement(mContext, this);
        CanvasTextContent textContent = new CanvasTextContent(text, textSize, textMinTypeface, textAlign, textDirection, textBold,
                textItalic, textUnderline, textLetterSpacing, textLineSpacing);
        if(mEditElemList.isEmpty()) {
            textContent.zorder = 0;
        }else {
            textContent.zorder = mEditElemList.get(mEditElemList.size() - 1).getZOrder() + 1;
        }
        editTextElement.setContentData(textContent);
        // 初始化，并且添加到最后
        if(!addElementToEnd(editTextElement)) {
            return null;
        }

        // 设置选中
        mLayout.setSelectedEditView(editTextElement.getEditView());
        return editTextElement;
    }

    /**
     * Reads the whole stream as UTF-8 text and passes it on as SVG content. The caller keeps the
     * stream and closes it.
     */
    public CanvasEditSvgElement addSvgElement(InputStream inputStream) {
        if(null == inputStream) {
            return null;
        }

        String svgStr = "";
        try {
            InputStreamReader input = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(input);
            String line = "";
            // Lines are joined without line breaks. On a read error, whatever was read so far is
            // used, and empty content yields null.
            while ((line = reader.readLine()) != null){
                svgStr += line;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return addSvgElement(svgStr);
    }

    /**
     * Writes the SVG text into the design's image folder under a random .svg name, measures it
     * with SvgUtils and adds it. If SvgUtils reports a zero width or height, the next overload
     * returns null.
     */
    public CanvasEditSvgElement addSvgElement(String content) {
        if(TextUtils.isEmpty(content)) {
            return null;
        }

        // 保存Svg图像数据到本地
        String savePath = IMAGE_RES_DIR + "/" + UUID.randomUUID().toString() + ".svg";
        if(!FileUtil.writeStringToFile(content, getUserDesignRoot() + savePath)) {
            return null;
        }

        // 获取Svg的宽高
        int[] size = SvgUtils.getSvgSize(content);

        // size[0] is taken as the width and size[1] as the height.
        return addSvgElement(savePath, size[0], size[1]);
    }

    /**
     * Same steps as the photo add: the content goes above the current top, is appended with a
     * model save and an add record, and is then selected. A null or empty uri or a zero size
     * returns null.
     */
    public CanvasEditSvgElement addSvgElement(String uri, int width, int height) {
        if(null == mModel || null == mModel.data || null == mLayout) {
            return null;
        }

        if(TextUtils.isEmpty(uri) || 0 == width || 0 == height) {
            return null;
        }

        // 初始化SvgElement相关信息
        CanvasEditSvgElement editSvgElement = new CanvasEditSvgElement(mContext, this);
        CanvasSvgContent svgContent = new CanvasSvgContent(uri, width, height);

        if(mEditElemList.isEmpty()) {
            svgContent.zorder = 0;
        }else {
            svgContent.zorder = mEditElemList.get(mEditElemList.size() - 1).getZOrder() + 1;
        }
        editSvgElement.setContentData(svgContent);

        // 初始化，并且添加到最后
        if(!addElementToEnd(editSvgElement)) {
            return null;
        }

        // 设置选中
        mLayout.setSelectedEditView(editSvgElement.getEditView());
        return editSvgElement;
    }

    /**
     * Parses a JSON array of contents, with CanvasContent.Deserialiser choosing each content's
     * concrete class, and adds them as one group. Unlike the seven-argument overload, a JSON
     * syntax error here is not caught and propagates from Gson.
     */
    public CanvasEditElementGroup addElementGroup(String groupContentStr) {
        if(null == mModel || null == mModel.data) {
            return null;
        }

        if(TextUtils.isEmpty(groupContentStr)) {
            return null;
        }

        // 初始化ElementGroup相关信息
        List<CanvasContent> contentList = null;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Deserialiser());
        Gson gson = builder.create();
        if(null != gson) {
            contentList = gson.fromJson(groupContentStr, new TypeToken<List<CanvasContent>>(){}.getType());
        }

        return addElementGroup(contentList);
    }

    /**
     * Gives each content a z order above the current top and collects them into new group content.
     * It then builds the group element, adds it on top with a model save and an add record, and
     * selects it. A null or empty list returns null.
     */
    public CanvasEditElementGroup addElementGroup(List<CanvasContent> groupContentList) {
        if(null == mModel || null == mModel.data || null == mLayout ||
                null == groupContentList || groupContentList.isEmpty()) {
            return null;
        }
        // 初始化ElementGroup相关信息

        CanvasGroupContent groupContent = new CanvasGroupContent();
        // With a top z order of 7 and three members, the members get 8, 9 and 10. On an empty
        // stage every member gets 0.
        for(int i = 0; i < groupContentList.size(); i++) {
            CanvasContent member = groupContentList.get(i);
            // 更改Z Order
            if(mEditElemList.isEmpty()) {
                member.zorder = 0;
            }else {
                member.zorder = mEditElemList.get(mEditElemList.size() - 1).getZOrder() + i + 1;
            }
            groupContent.members.add(member);
        }

        // constructEditElement picks the element class from the content; for group content the
        // result is cast to CanvasEditElementGroup here.
        CanvasEditElementGroup editElementGroup = (CanvasEditElementGroup)CanvasEditElement.constructEditElement(mContext, this, groupContent);
        // 初始化，并且添加到最后
        if(!addElementToEnd(editElementGroup)) {
            return null;
        }

        // 设置选中
        mLayout.setSelectedEditView(editElementGroup.getEditView());
        return editElementGroup;
    }

    /**
     * Clones the element's content, places the clone above the current top and shifts it 20 dp
     * right and down so it does not cover the original exactly. It then adds the clone as a new
     * selected element with an add record. The stage must hold at least one element, because the
     * last one is read for the z order.
     */
    public CanvasEditElement copyElement(CanvasEditElement srcElement) {
        if(null == srcElement) {
            return null;
        }

        CanvasContent destElemContent = null;
        // For a group, each cloned member gets its own z order. For example, with a top of 4 and
        // two members, they get 5 and 6.
        if(CanvasEditElement.TYPE_ELEMENT_GROUP == srcElement.getElementType()) {
            destElemContent = ((CanvasGroupContent)srcElement.getContentData()).clone();
            // 修改z order参数
            CanvasGroupContent destGroupContent = (CanvasGroupContent)destElemContent;
            for(int i = 0; i < destGroupContent.members.size(); i++) {
                CanvasContent member = destGroupContent.members.get(i);
                // 调整Z Order
                member.zorder = mEditElemList.get(mEditElemList.size() - 1).getZOrder() + i + 1;
                // 调整transform
                member.transform.left += ScreenUtil.dp2px(20.0F);
                // Each member is shifted by the same amount, so the whole group moves as one.
                member.transform.top += ScreenUtil.dp2px(20.0F);
            }
        }else {
            if(CanvasEditElement.TYPE_ELEMENT_PHOTO == srcElement.getElementType()) {
                destElemContent = ((CanvasPhotoContent)srcElement.getContentData()).clone();
            }else if(CanvasEditElement.TYPE_ELEMENT_TEXT == srcElement.getElementType()){
                destElemContent = ((CanvasTextContent)srcElement.getContentData()).clone();
            }else if(CanvasEditElement.TYPE_ELEMENT_SVG == srcElement.getElementType()){
                destElemContent = ((CanvasSvgContent)srcElement.getContentData()).clone();
            }else {
                // Any other element type, such as a mark, returns null and adds nothing.
                return null;
            }

            // 调整Z Order
            destElemContent.zorder = mEditElemList.get(mEditElemList.size() - 1).getZOrder() + 1;
            // 调整transform
            destElemContent.transform.left += ScreenUtil.dp2px(20.0F);
            destElemContent.transform.top += ScreenUtil.dp2px(20.0F);
        }

        if(null == destElemContent) {
            return null;
        }

        CanvasEditElement destElement = CanvasEditElement.constructEditElement(mContext, this, destElemContent);
        if(null == destElement) {
            return null;
        }

        if(!addElementToEnd(destElement)) {
            return null;
        }

        // 设置选中
        mLayout.setSelectedEditView(destElement.getEditView());
        return destElement;
    }

    /**
     * Records the grouping for undo.
     */
    public boolean buildElementGroup(List<CanvasEditElement> elementList) {
        return buildElementGroup(elementList, true);
    }

    /**
     * Takes the listed elements off the stage and out of the model without records, and makes
     * their contents the members of new group content. The group is inserted by z order with a
     * model save but no add record, and one group record then covers the whole step when undoRedo
     * is set. Fewer than two elements, or any group among them, returns false.
     */
    public boolean buildElementGroup(List<CanvasEditElement> elementList, boolean undoRedo) {
        // At least two elements are needed to form a group. Groups cannot be nested.
        if(null == elementList || elementList.size() < 2) {
            return false;
        }

        // The group check runs before anything is removed, so a rejected list leaves the stage
        // unchanged.
        for(CanvasEditElement element: elementList) {
            if(element.getContentData().type.equals("group")) {
                return false;
            }
        }

        // 此处将所有的元素清理出舞台，并且没有记录
        CanvasGroupContent groupContent = new CanvasGroupContent();
        for(CanvasEditElement element: elementList) {
            if(element.getContentData().type.equals("group")) {
                return false;
            }
            // 清理无记录
            removeElement(element, true,false);
            // Members keep the z orders they had on the stage.
            groupContent.members.add(element.getContentData());
        }

        // The add below saves to the model, so the group content takes the members' place in
        // model.data.contents after the removals above took them out.
        CanvasEditElementGroup elementGroup = (CanvasEditElementGroup)CanvasEditElement.constructEditElement(mContext, this, groupContent);
        // 添加无记录
        addElementByZOrder(elementGroup, true, false);

        if(undoRedo) {
            // 需要记录Group操作历史
            appendEditRecord(new CanvasEditGroupRecord(mContext, elementGroup, this, CanvasEditGroupRecord.TYPE_BUILD_GROUP));
        }

        return true;
    }

    public List<CanvasEditElement> cancelElementGroup(CanvasEditElementGroup editElementGroup) {
        return cancelElementGroup(editElementGroup, true);
    }

    /**
     * Takes the group off the stage and out of the model without a record. Each member is unlinked
     * and re-added by its own z order with a model save and no record, and the members are
     * returned in group order. One cancel record covers the step when undoRedo is set. A null
     * group, or a group whose view has no parent, returns null.
     */
    public List<CanvasEditElement> cancelElementGroup(CanvasEditElementGroup editElementGroup, boolean undoRedo) {
        if(null == editElementGroup) {
            return null;
        }

        // The group's view must still be attached to the stage, otherwise nothing is changed.
        ViewGroup parentView = (ViewGroup)editElementGroup.getEditView().getParent();
        if(null == parentView) {
            return null;
        }

        // 将group element移除
        removeElement(editElementGroup, true,false);

        // 将子元素重新添加到舞台
        List<CanvasEditElement> memberList = new ArrayList<>();
        for(CanvasEditElementGroup.GroupMemberInfo member: editElementGroup.getGroupMemberList()) {
            memberList.add(member.memberElem);
            // Members are unlinked before re-adding, so they stand alone as stage elements.
            member.memberElem.setParentGroup(null);
            // 取消has group
            member.memberElem.getEditView().setHasGroup(false);
            View contentView = member.memberElem.getEditView().getContentView();
            if(contentView != null) {
                // Member content views are returned to zero offset and rotation before being
                // re-added as standalone elements by their own z order.
                contentView.setX(0);
                contentView.setY(0);
                contentView.setRotation(0);
            }

            // Re-adding by z order places each member where its z order falls among the other
            // elements, not simply at the end.
            addElementByZOrder(member.memberElem, true, false);
        }

        if(undoRedo) {
            // 需要记录Group操作历史
            appendEditRecord(new CanvasEditGroupRecord(mContext, editElementGroup, this, CanvasEditGroupRecord.TYPE_CANCEL_GROUP));
        }

        return memberList;
    }

    /**************************************************************************************************************
     ***********************************************element list index operation**********************************
     **************************************************************************************************************/

    public boolean addElementToEnd(CanvasEditElement element) {
        // Saves to the model and records the add.
        return addElementToEnd(element, true, true);
    }

    /**
     * Index size appends, so the element becomes the top.
     */
    public boolean addElementToEnd(CanvasEditElement element, boolean saveToModel, boolean undoRedo) {
        return addElementImpl(element, mEditElemList.size(), saveToModel, undoRedo);
    }

    /**
     * Saves to the model and records the add.
     */
    public boolean addElementByZOrder(CanvasEditElement element) {
        return addElementByZOrder(element, true, true);
    }

    public boolean addElementByZOrder(CanvasEditElement element, boolean saveToModel, boolean undoRedo) {
        // Stays -1 when no element has a greater z order, and the element then goes at the end.
        int zOrder = -1;
        for(int i = 0; i < mEditElemList.size(); i++) {
            // Finds the first element with a strictly greater z order, so an element whose z order
            // equals an existing one goes after it. For example, with z orders [0, 2, 5], an
            // element with 2 is inserted at index 2, before the 5.
            if(element.getZOrder() >= mEditElemList.get(i).getZOrder()) {
                continue;
            }
            zOrder = i;
            break;
        }

        //根据Z Order计算出添加位置，如果无则添加到最后
        return addElementImpl(element, (-1 == zOrder ? mEditElemList.size() : zOrder), saveToModel, undoRedo);
    }

    public boolean removeElement(CanvasEditElement element) {
        return removeElement(element, true, true);
    }

    /**
     * Detaches the view, drops the list entry, clears the selection if it was this element,
     * removes the content from the model and records the delete. It returns true whenever layout
     * and element are non-null, whether or not the element was listed.
     */
    public boolean removeElement(CanvasEditElement element, boolean saveToModel, boolean undoRedo) {
        if(null == mLayout || null == element) {
            return false;
        }

        // The view and the list entry are both removed, so the container and the list stay
        // index-aligned for addElementImpl.
        mLayout.removeEditView(element.getEditView());
        mEditElemList.remove(element);

        // The selection is cleared if it pointed at the removed view.
        if(mLayout.getSelectedEditView() == element.getEditView()) {
            mLayout.setSelectedEditView(null);
        }

        // List.remove(Object) matches by equals and removes only the first match.
        if(saveToModel && null != mModel.data.contents) {
            mModel.data.contents.remove(element.getContentData());
        }

        if(undoRedo) {
            // Record type 2 marks a delete, and addElementImpl uses type 1 for an add.
            appendEditRecord(new CanvasEditAddDelRecord(mContext, element, this, CanvasEditAddDelRecord.TYPE_REMOVE_ELEMENT));
        }
        return true;
    }

    /**************************************************************************************************************
     ***********************************************element effect style operation********************************
     **************************************************************************************************************/

    public boolean setElementEffectStyle(CanvasEditElement element, String styleJsonStr) {
        // Parses a JSON style and applies it to a photo or text element. Other element types
        // return false before parsing.
        if(null == element || TextUtils.isEmpty(styleJsonStr)) {
            return false;
        }

        // Only types 1 and 3 carry effect styles. They are handled as photo and text elements.
        if(element.getElementType() != CanvasEditElement.TYPE_ELEMENT_PHOTO && element.getElementType() != CanvasEditElement.TYPE_ELEMENT_TEXT) {
            return false;
        }

        CanvasEffectStyle effectStyle = null;
        try{
            // Unparsable JSON leaves the style null, and the next overload then returns false.
            effectStyle = new Gson().fromJson(styleJsonStr, CanvasEffectStyle.class);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return setElementEffectStyle(element, effectStyle);
    }

    /**
     * Passes the style's reference sizes on, so its offsets can be rescaled to this element.
     */
    public boolean setElementEffectStyle(CanvasEditElement element, CanvasEffectStyle effectStyle) {
        if(null == element || null == effectStyle) {
            return false;
        }

        if(element.getElementType() != CanvasEditElement.TYPE_ELEMENT_PHOTO && element.getElementType() != CanvasEditElement.TYPE_ELEMENT_TEXT) {
            return false;
        }

        return setElementEffectStyle(element, effectStyle.textAdjustSize, effectStyle.imageAdjustSize, effectStyle.effects);
    }

    /**
     * Applies the first layer to the element's own colour, stroke, shadow and texture, and for
     * photos its mask, then stores the other layers as the element's extra layers. Offsets, stroke
     * widths and shadow values are first multiplied by adjustRatio. This method appends no undo
     * record itself; appendElementEffectStyleRecord is there for that.
     */
    public boolean setElementEffectStyle(CanvasEditElement element, float textAdjustSize, List<Float> imageAdjustSize, List<CanvasEffectLayer> effectLayerList) {
        if(null == element || null == effectLayerList || effectLayerList.isEmpty()) {
            return false;
        }

        if(element.getElementType() != CanvasEditElement.TYPE_ELEMENT_PHOTO && element.getElementType() != CanvasEditElement.TYPE_ELEMENT_TEXT) {
            return false;
        }

        // Stays 1 when textAdjustSize is 0 or a photo lacks a two-entry reference size, so the
        // style's values are used as given.
        float adjustRatio = 1.0F;
        if(CanvasEditElement.TYPE_ELEMENT_TEXT == element.getElementType() && 0 != textAdjustSize) {
            // The ratio rescales pixel offsets from the style's reference size to this element's
            // size. Text uses current size over reference size, so 48 / 24 gives 2. Photo averages
            // the width and height ratios: a displayed 400x300 against a reference 200x100 gives
            // (2 + 3) / 2 = 2.5.
            adjustRatio = ((CanvasTextContent)element.getContentData()).textSize / textAdjustSize;
        }else if(CanvasEditElement.TYPE_ELEMENT_PHOTO == element.getElementType() && null != imageAdjustSize && imageAdjustSize.size() >= 2){
            adjustRatio = (element.getContentData().transform.width * element.getContentData().transform.scaleX / imageAdjustSize.get(0)
                    + element.getContentData().transform.height * element.getContentData().transform.scaleY / imageAdjustSize.get(1)) / 2.0F;
        }

        CanvasEffectLayer firstEffectLayer = null;
        List<CanvasEffectLayer> newEffectLayerList = null;
        for(int i = 0; i < effectLayerList.size(); i++) {
            CanvasEffectLayer effectLayer = effectLayerList.get(i);
            // The caller's layer objects are scaled in place, not copies. A list passed twice is
            // scaled twice.
            effectLayer.dx *= adjustRatio;
            effectLayer.dy *= adjustRatio;

            // stroke
            if(null != effectLayer.stroke && effectLayer.stroke.isEnable()) {
                // A disabled stroke keeps its width unscaled.
                effectLayer.stroke.width *= adjustRatio;
            }

            // shadow
            if(null != effectLayer.shadow && effectLayer.shadow.isEnable()) {
                effectLayer.shadow.dx *= adjustRatio;
                effectLayer.shadow.dy *= adjustRatio;
                // Shadow blur is scaled only for text elements. For photos the blur stays as
                // given.
                if(CanvasEditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                    effectLayer.shadow.blur *= adjustRatio;
                }
            }

            // Layer 0 becomes the element's own colour, stroke, shadow and texture. Only layers
            // after it are stored as extra effect layers, which stay null when there is just one
            // layer.
            if(0 == i) {
                firstEffectLayer = effectLayer;
            }else {
                if(null == newEffectLayerList) {
                    newEffectLayerList = new ArrayList<>();
                }
                newEffectLayerList.add(effectLayer);
            }
        }

        // Parts missing from the first layer are replaced by new default objects below. So
        // applying a layer without, say, a shadow resets the element's shadow instead of leaving
        // the old one. Extra layers are set even when the list is null, which takes away any
        // earlier ones.
        if(null != firstEffectLayer) {
            // 将第一层作为整个Element的数据
            CanvasColour contentColour = null;
            if(null != firstEffectLayer.colour) {
                contentColour = firstEffectLayer.colour;
            }else {
                contentColour = new CanvasColour();
            }

            CanvasStroke contentStroke = null;
            if(null != firstEffectLayer.stroke) {
                contentStroke = firstEffectLayer.stroke;
            }else {
                contentStroke = new CanvasStroke();
            }

            CanvasShadow contentShadow = null;
            if(null != firstEffectLayer.shadow) {
                contentShadow = firstEffectLayer.shadow;
            }else {
                contentShadow = new CanvasShadow();
            }

            CanvasTexture contentTexture = null;
            if(null != firstEffectLayer.texture) {
                contentTexture = firstEffectLayer.texture;
            }else {
                contentTexture = new CanvasTexture();
            }

            if(CanvasEditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                CanvasEditTextElement editTextElement = (CanvasEditTextElement)element;
                // 设置颜色
                editTextElement.setTextColour(contentColour.type, contentColour.colors, contentColour.positions, contentColour.direction, false);
                // 设置描边
                editTextElement.setTextStroke(contentStroke.type, contentStroke.width, contentStroke.color, false);
                // 设置阴影
                editTextElement.setTextShadow(contentShadow.dx, contentShadow.dy, contentShadow.blur, contentShadow.color, false);
                // 设置贴图
                editTextElement.setTextTexture(contentTexture.mode, contentTexture.uri, false);
            }else if(CanvasEditElement.TYPE_ELEMENT_PHOTO == element.getElementType()){
                // The photo branch also sets the mask from the first layer, passing maskURI as
                // given even when it is null.
                CanvasEditPhotoElement editPhotoElement = (CanvasEditPhotoElement)element;
                // 设置颜色
                editPhotoElement.setPhotoColour(contentColour.type, contentColour.colors, contentColour.positions, contentColour.direction, false);
                // 设置描边
                editPhotoElement.setPhotoStroke(contentStroke.type, contentStroke.width, contentStroke.color, false);
                // 设置阴影
                editPhotoElement.setPhotoShadow(contentShadow.dx, contentShadow.dy, contentShadow.blur, contentShadow.color, false);
                // 设置贴图
                editPhotoElement.setPhotoTexture(contentTexture.mode, contentTexture.uri, false);
                // 设置MaskUri
                editPhotoElement.setPhotoMaskURI(firstEffectLayer.maskURI, false);

            }
        }

        // 将第一层之外的保存到content的EffectLayer中
        if(CanvasEditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
            ((CanvasEditTextElement)element).setTextEffectLayers(newEffectLayerList);
        }else if(CanvasEditElement.TYPE_ELEMENT_PHOTO == element.getElementType()){
            ((CanvasEditPhotoElement)element).setPhotoEffectLayers(newEffectLayerList);
        }

        // Returns true for any photo or text element with a non-empty list; the setters' outcomes
        // are not checked.
        return true;
    }

    /**
     * Elements other than photo and text still return false, because the called overload rejects
     * them.
     */
    public boolean cancelElementEffectStyle(CanvasEditElement element) {
        List<CanvasEffectLayer> effectLayerList = new ArrayList<>();
        CanvasEffectLayer effectLayer = new CanvasEffectLayer();
        effectLayerList.add(effectLayer);

        // A single default layer with a zero text size and no image size leaves the ratio at 1. It
        // resets the element's own effects and clears all extra layers.
        return setElementEffectStyle(element, 0.0F, null, effectLayerList);
    }

    /**
     * Builds a style from the element. Layer 0 comes from its own colour, stroke, shadow, texture
     * and, for photos, mask; its extra layers follow, plus the reference size needed to rescale
     * the style later. Other types and null give null.
     */
    public CanvasEffectStyle getElementEffectStyle(CanvasEditElement element) {
        if(null == element) {
            return null;
        }

        if(element.getElementType() != CanvasEditElement.TYPE_ELEMENT_PHOTO && element.getElementType() != CanvasEditElement.TYPE_ELEMENT_TEXT) {
            return null;
        }

        // 将Element的属性作为第一层数据
        CanvasEffectLayer firstEffectLayer = new CanvasEffectLayer();
        List<CanvasEffectLayer> effectLayers = null;
        if(CanvasEditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
            // Layer 0 refers to the content's own colour, stroke, shadow and texture objects, and
            // the extra layers are the content's layer objects. Changing them changes the
            // element's data.
            firstEffectLayer.colour = ((CanvasPhotoContent) element.getContentData()).imageColour;
            firstEffectLayer.stroke = ((CanvasPhotoContent) element.getContentData()).imageStroke;
            firstEffectLayer.shadow = ((CanvasPhotoContent) element.getContentData()).imageShadow;
            firstEffectLayer.texture = ((CanvasPhotoContent) element.getContentData()).imageTexture;
            firstEffectLayer.maskURI = ((CanvasPhotoContent)element.getContentData()).imageMaskURI;

            effectLayers = ((CanvasPhotoContent)element.getContentData()).imageEffectLayers;
        }else if(CanvasEditElement.TYPE_ELEMENT_TEXT == element.getElementType()){
            firstEffectLayer.colour = ((CanvasTextContent) element.getContentData()).textColour;
            firstEffectLayer.stroke = ((CanvasTextContent) element.getContentData()).textStroke;
            firstEffectLayer.shadow = ((CanvasTextContent) element.getContentData()).textShadow;
            firstEffectLayer.texture = ((CanvasTextContent) element.getContentData()).textTexture;
            effectLayers = ((CanvasTextContent)element.getContentData()).textEffectLayers;
        }

        CanvasEffectStyle effectStyle = new CanvasEffectStyle();
        if(CanvasEditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
            // The reference size is stored with the style so that applying it to another element
            // rescales offsets through adjustRatio.
            effectStyle.textAdjustSize = ((CanvasTextContent)element.getContentData()).textSize;
        }else if(CanvasEditElement.TYPE_ELEMENT_PHOTO == element.getElementType()){
            // The reference size is the displayed size: a 200 by 100 photo at scale 1.5 gives 300
            // and 150.
            effectStyle.imageAdjustSize = new ArrayList<>();
            effectStyle.imageAdjustSize.add(element.getContentData().transform.width * element.getContentData().transform.scaleX);
            effectStyle.imageAdjustSize.add(element.getContentData().transform.height * element.getContentData().transform.scaleY);
        }
        effectStyle.effects = new ArrayList<>();
        effectStyle.effects.add(firstEffectLayer);
        if(null != effectLayers && !effectLayers.isEmpty()) {
            effectStyle.effects.addAll(effectLayers);
        }

        return effectStyle;
    }

    /**
     * Gives the style as JSON that setElementEffectStyle(element, String) can read back, or an
     * empty string when there is no style worth keeping.
     */
    public String getElementEffectStyleString(CanvasEditElement element) {
        CanvasEffectStyle effectStyle = getElementEffectStyle(element);

        // An empty string, never null, also stands for a null or unsupported element.
        String effectStr = "";
        if(null == effectStyle) {
            return effectStr;
        }

        // 如果效果只有一层，并且该层的各种属性都没有启用，那么则不保留此数据，即返回空字符串
        if((1 != effectStyle.effects.size()) || (effectStyle.effects.get(0).colour != null && effectStyle.effects.get(0).colour.isEnable()) ||
                (effectStyle.effects.get(0).stroke != null && effectStyle.effects.get(0).stroke.isEnable()) ||
                (effectStyle.effects.get(0).shadow != null && effectStyle.effects.get(0).shadow.isEnable()) ||
                (effectStyle.effects.get(0).texture != null && effectStyle.effects.get(0).texture.isEnable()) || !TextUtils.isEmpty(effectStyle.effects.get(0).maskURI)) {
            effectStr = new Gson().toJson(effectStyle);
        }
        return effectStr;
    }

    /**
     * Lists the colours a user can change, each as an EffectColorInfo of layer index, kind, sub
     * index and colour int. Layer index -1 is the element's own layer and 0, 1 and so on are the
     * extra layers in order, the same numbering modifyElementEffectStyleColor expects.
     */
    public List<CanvasEffectColor> getElementEffectStyleColors(CanvasEditElement element) {
        if(null == element) {
            return null;
        }

        CanvasEffectStyle effectStyle = getElementEffectStyle(element);
        if(null == effectStyle || null == effectStyle.effects) {
            return null;
        }

        List<CanvasEffectColor> effectColorList = new ArrayList<>();
        // 主图层序号为-1
        int count = -1;
        for(CanvasEffectLayer effectLayer: effectStyle.effects) {
            // A fill colour is always listed for the element's own layer, but for an extra layer
            // only when that layer is offset. An extra layer at dx 0, dy 0 is skipped; one at dx 2
            // is listed.
            if(null != effectLayer.colour && effectLayer.colour.isEnable()) {
                // 如果有纹理信息，认为掩盖了颜色信息
                if(( -1 == count || ( -1 != count && (0.0F != effectLayer.dx || 0.0F != effectLayer.dy))) &&
                        ( null == effectLayer.texture || !effectLayer.texture.isEnable())) {
                    // A solid fill gives one entry for its first colour, with sub index 0. Colour
                    // types other than solid and gradient give none.
                    if(effectLayer.colour.type.equals("solid")) {
                        effectColorList.add(new CanvasEditElement.EffectColorInfo(count,
                                "solid", 0, ConvertUtil.convertColorToInt(effectLayer.colour.colors.get(0))));
                    }else if(effectLayer.colour.type.equals("gradient")) {
                        // A gradient yields one entry per colour stop, and the stop index is used
                        // as subIndex.
                        for(int i = 0; i < effectLayer.colour.colors.size(); i++) {
                            effectColorList.add(new CanvasEditElement.EffectColorInfo(count,
                                    "gradient", i, ConvertUtil.convertColorToInt(effectLayer.colour.colors.get(i))));
                        }
                    }
                }
            }
            // Stroke and shadow colours are listed whatever the layer's offset or texture.
            if(null != effectLayer.stroke && effectLayer.stroke.isEnable()) {
                effectColorList.add(new CanvasEditElement.EffectColorInfo(count,
                        "stroke", 0, ConvertUtil.convertColorToInt(effectLayer.stroke.color)));
            }
            if(null != effectLayer.shadow && effectLayer.shadow.isEnable()) {
                effectColorList.add(new CanvasEditElement.EffectColorInfo(count,
                        "shadow", 0, ConvertUtil.convertColorToInt(effectLayer.shadow.color)));
            }
            // Incremented for every layer, including those that listed nothing, so the index
            // always names the layer's position.
            count++;
        }
        return effectColorList;
    }

    /**
     * Changes one colour picked from getElementEffectStyleColors by layer index, kind and sub
     * index. Returns true only when a value actually changed, so setting the current colour again
     * returns false. No undo record is added here.
     */
    public boolean modifyElementEffectStyleColor(CanvasEditElement element, int layerIndex, String type, int subIndex, int dstColor) {
        CanvasEffectStyle effectStyle = getElementEffectStyle(element);
        if(null == effectStyle || null == effectStyle.effects) {
            return false;
        }

        boolean result = false;
        String colorStr = ConvertUtil.convertColorToString(dstColor, true);
        if(-1 == layerIndex) {
            // index为-1为主图层，直接通过element的属性进行修改
            CanvasColour colour = effectStyle.effects.get(0).colour;
            CanvasStroke stroke = effectStyle.effects.get(0).stroke;
            CanvasShadow shadow = effectStyle.effects.get(0).shadow;
            if(type.equals("solid") || type.equals("gradient")) {
                // A sub index past the end of the colour list changes nothing.
                if(null != colour && null != colour.colors && subIndex < colour.colors.size()){
                    if(!TextUtils.equals(colorStr, colour.colors.get(subIndex))) {
                        // 设置新的color字符串
                        String newType = type;
                        // Only "solid" and "gradient" reach this branch. Anything other than
                        // "gradient" is set as "solid".
                        if(type.equals("gradient")) {
                            newType = "gradient";
                        }else {
                            newType = "solid";
                        }

                        // A new list is built instead of writing into colour.colors, which may be
                        // fixed-size (see Arrays.asList in setBackground).
                        List<String> newColors = new ArrayList<>(colour.colors);
                        newColors.set(subIndex, colorStr);

                        // 更新元素效果
                        if(CanvasEditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                            ((CanvasEditPhotoElement) element).setPhotoColour(newType, newColors, colour.positions, colour.direction, false);
                        }else if(CanvasEditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                            ((CanvasEditTextElement) element).setTextColour(newType, newColors, colour.positions, colour.direction, false);
                        }
                        result = true;
                    }
                }
            }else if(type.equals("stroke")) {
                // The stroke type and width stay; only the colour is new.
                if(null != stroke && !TextUtils.equals(colorStr, stroke.color)) {
                    if(CanvasEditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                        ((CanvasEditPhotoElement) element).setPhotoStroke(stroke.type, stroke.width, colorStr, false);
                    }else if(CanvasEditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                        ((CanvasEditTextElement) element).setTextStroke(stroke.type, stroke.width, colorStr, false);
                    }
                    result = true;
                }
            }else if(type.equals("shadow")) {
                if(null != shadow && !TextUtils.equals(colorStr, shadow.color)) {
                    if(CanvasEditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                        ((CanvasEditPhotoElement) element).setPhotoShadow(shadow.dx, shadow.dy, shadow.blur, colorStr, false);
                    }else if(CanvasEditElement.TYPE_ELEMENT_TEXT == element.getElementType()) {
                        ((CanvasEditTextElement) element).setTextShadow(shadow.dx, shadow.dy, shadow.blur, colorStr, false);
                    }
                    result = true;
                }
            }
        }else if(layerIndex >= 0 && effectStyle.effects.size() > 1 && layerIndex < effectStyle.effects.size() - 1) {
            // 大于等于0的为附加图层，修改后重新设置附加图层
            List<CanvasEffectLayer> newEffectLayers = effectStyle.effects.subList(1, effectStyle.effects.size());
            // The test above allows indices 0 to size minus 2, exactly the extra layers; with
            // three layers in effects, that is 0 and 1. subList is a view over effects, whose
            // items are the content's own extra layer objects.
            CanvasEffectLayer modifyLayer = newEffectLayers.get(layerIndex);
            if(type.equals("solid") || type.equals("gradient")) {
                if(null != modifyLayer.colour && null != modifyLayer.colour.colors && subIndex < modifyLayer.colour.colors.size()){
                    if(!TextUtils.equals(colorStr, modifyLayer.colour.colors.get(subIndex))) {
                        // Extra-layer changes are written into the shared layer objects and then
                        // set back as the element's extra layers.
                        modifyLayer.colour.colors.set(subIndex, colorStr);
                        result = true;
                    }
                }
            }else if(type.equals("stroke")) {
                if(null != modifyLayer.stroke && !TextUtils.equals(colorStr, modifyLayer.stroke.color)) {
                    modifyLayer.stroke.color = colorStr;
                    result = true;
                }
            }else if(type.equals("shadow")) {
                if(null != modifyLayer.shadow && !TextUtils.equals(colorStr, modifyLayer.shadow.color)) {
                    modifyLayer.shadow.color = colorStr;
                    result = true;
                }
            }

            // The changed layers are set back on the element only when something changed, so the
            // element redraws with them.
            if(result) {
                if(CanvasEditElement.TYPE_ELEMENT_PHOTO == element.getElementType()) {
                    ((CanvasEditPhotoElement) element).setPhotoEffectLayers(newEffectLayers);
                }else if(CanvasEditElement.TYPE_ELEMENT_TEXT == element.getElementType()){
                    ((CanvasEditTextElement) element).setTextEffectLayers(newEffectLayers);
                }
            }
        }
        return result;
    }

    /**************************************************************************************************************
     ***********************************************element layer operation***************************************
     **************************************************************************************************************/
    public boolean canBringUpElement(CanvasEditElement element) {
        if(null == mEditElemList || null == element) {
            return false;
        }

        boolean result = false;
        int srcIndex = mEditElemList.indexOf(element);
        // An element can move up only if it is not already at the top.
        if(srcIndex >= 0 && srcIndex < mEditElemList.size() - 1) {
            result = true;
        }
        return result;
    }

    public boolean canBringDownElement(CanvasEditElement element) {
        if(null == mEditElemList || null == element) {
            return false;
        }

        boolean result = false;
        int srcIndex = mEditElemList.indexOf(element);
        // An element can move down only if it is not already at the bottom.
        if(srcIndex > 0 && srcIndex < mEditElemList.size()) {
            result = true;
        }
        return result;
    }

    /**
     * Moves the element one step up. On the top element srcIndex + 1 equals the list size, and
     * setElementZIndex returns false.
     */
    public boolean bringElementUp(CanvasEditElement element) {
        if(null == mLayout || null == mEditElemList || null == element) {
            return false;
        }

        int srcIndex = mEditElemList.indexOf(element);
        if(srcIndex < 0) {
            return false;
        }

        return setElementZIndex(element, srcIndex + 1, true);
    }

    /**
     * Moves the element one step down. On the bottom element the target is -1, and
     * setElementZIndex returns false.
     */
    public boolean bringElementDown(CanvasEditElement element) {
        if(null == mLayout || null == mEditElemList || null == element) {
            return false;
        }

        int srcIndex = mEditElemList.indexOf(element);
        if(srcIndex < 0) {
            return false;
        }

        return setElementZIndex(element, srcIndex - 1, true);
    }

    /**
     * On the top element the target equals the current index, and nothing changes.
     */
    public boolean bringElementToTop(CanvasEditElement element) {
        if(null == mLayout || null == mEditElemList || null == element) {
            return false;
        }

        return setElementZIndex(element, mEditElemList.size() - 1, true);
    }

    public boolean bringElementToBottom(CanvasEditElement element) {
        if(null == mLayout || null == element) {
            return false;
        }

        // Index 0 is the bottom of the stack.
        return setElementZIndex(element, 0, true);
    }

    /**
     * Moves the element to dstIndex in both the list and the container, renumbers every z order to
     * match the new order, and records source and destination when undoRedo is set. A dstIndex
     * outside 0 to size minus 1, or an element not on the stage, returns false.
     */
    public boolean setElementZIndex(CanvasEditElement editElement, int dstIndex, boolean undoRedo) {
        if(null == mLayout || null == mEditElemList || null == editElement ||
                dstIndex < 0 || dstIndex >= mEditElemList.size()) {
            return false;
        }

        // 从当前位置取出
        int srcIndex = mEditElemList.indexOf(editElement);
        // Moving to the current index is reported as false and adds no record.
        if(srcIndex < 0 || srcIndex == dstIndex) {
            return false;
        }

        // 更新EditView
        mEditElemList.remove(srcIndex);
        mLayout.removeEditView(editElement.getEditView());

        mEditElemList.add(dstIndex, editElement);
        // The view goes in at the same index, keeping the container and the list aligned.
        mLayout.addEditView(editElement.getEditView(), dstIndex);

        // 更新Z Order
        int zOrder = 0;
        // Z orders are renumbered densely from 0 in list order, and each group member gets its own
        // number instead of the group. For example, [photo, group(a, b), text] becomes photo 0, a
        // 1, b 2, text 3. New elements then take the last element's z order + 1 and stay above
        // everything.
        for(CanvasEditElement element : mEditElemList) {
            if(CanvasEditElement.TYPE_ELEMENT_GROUP == element.getElementType()) {
                for(CanvasEditElementGroup.GroupMemberInfo memberInfo: ((CanvasEditElementGroup)element).getGroupMemberList()) {
                    memberInfo.memberElem.mContentData.zorder = zOrder++;
                }
            }else {
                element.mContentData.zorder = zOrder++;
            }
        }

        if(undoRedo) {
            // The source and destination indices are kept so the move can be reversed.
            appendEditRecord(new CanvasEditZIndexRecord(mContext, this, editElement, srcIndex, dstIndex));
        }
        return true;
    }

    /**************************************************************************************************************
     ***********************************************crop operation************************************************
     **************************************************************************************************************/
    public boolean showMaskView(Path alphaPath, CanvasEditView cropView) {
        // Shows the mask overlay, hands it alphaPath and attaches cropView. hideCropView only
        // hides the overlay again.
        if(null == mLayout || null == mLayout.getMaskView() || null == alphaPath || null == cropView) {
            return false;
        }

        mLayout.getMaskView().setVisibility(View.VISIBLE);
        mLayout.getMaskView().setAlphaAreaPath(alphaPath);
        mLayout.getMaskView().attachEditView(cropView);
        return true;
    }

    public void hideCropView() {
        if(null != mLayout && null != mLayout.getMaskView()) {
            mLayout.getMaskView().setVisibility(View.GONE);
        }
    }

    /**
     * Always downloads, even when the font file is already saved. downloadAndSetMinTypeface checks
     * for the file first and reports through a callback.
     */
    public void requestAndSetMinTypeface(final String minTypefaceUri) {
        if(TextUtils.isEmpty(minTypefaceUri)) {
            return;
        }

        // The local file is named from the last path segment. For example, "a/b/font1" is saved as
        // <fonts dir>/font1.ttf, so two uris ending in the same segment share one file. A relative
        // uri is fetched from mImageUrlPrefix + uri + ".ttf".
        String localSavePath = mTextTypefaceRoot + getMinTypefaceKey(minTypefaceUri) + ".ttf";
        String netUrl = minTypefaceUri + ".ttf";
        if(!minTypefaceUri.startsWith("https") && !minTypefaceUri.startsWith("http")) {
            netUrl = mImageUrlPrefix + minTypefaceUri + ".ttf";
        }

        FileDownloader.getImpl().create(netUrl)
            .setPath(localSavePath)
            .setListener(new FileDownloadListener() {
                @Override
                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    // The download can finish before the first layout pass has created the list.
                    if(null == mEditElemList) {
                        return;
                    }
                    // When the download completes, the typeface is applied to every text element
                    // using this uri, including text inside groups.
                    for(CanvasEditElement editElement: mEditElemList) {
                        if(CanvasEditElement.TYPE_ELEMENT_TEXT == editElement.getElementType()) {
                            if(TextUtils.equals(((CanvasTextContent)editElement.getContentData()).textMinTypeface, minTypefaceUri)) {
                                // 设置最小字体
                                ((CanvasEditTextElement)editElement).setTextMinTypeface(minTypefaceUri, true, false);
                            }
                        }else if(CanvasEditElement.TYPE_ELEMENT_GROUP == editElement.getElementType()) {
                            // 设置Group中的TextElement
                            for(CanvasEditElementGroup.GroupMemberInfo memberInfo: ((CanvasEditElementGroup)editElement).getGroupMemberList()) {
                                if(CanvasEditElement.TYPE_ELEMENT_TEXT == memberInfo.memberElem.getElementType() &&
                                        TextUtils.equals(((CanvasTextContent)memberInfo.memberElem.getContentData()).textMinTypeface, minTypefaceUri)) {
                                    // 设置最小字体
                                    ((CanvasEditTextElement)memberInfo.memberElem).setTextMinTypeface(minTypefaceUri, true, false);
                                }
                            }
                        }
                    }
                }

                @Override
                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                }

                @Override
                protected void error(BaseDownloadTask task, Throwable e) {
                    // The text elements keep their current font; only a log line and a toast
                    // report the failure.
                    Log.e(TAG, "download typeface file error.");
                    Toast.makeText(mContext,  "下载minTypeface失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                protected void warn(BaseDownloadTask task) {

                }
            }).start();
    }

    /**
     * Splits on both slash kinds. String.split drops trailing empty parts, so "a/b/" gives "b",
     * while "/" splits to nothing and is returned as it is.
     */
    public String getMinTypefaceKey(String minTypeface) {
        String key = minTypeface;
        // 取路径中最后一段作为key
        String[] pathSegments = minTypeface.split("[/\\\\]");
        if(pathSegments.length > 0) {
            key = pathSegments[pathSegments.length - 1];
        }
        return key;
    }

    /**************************************************************************************************************
     ***********************************************edit operation*****************************************************
     **************************************************************************************************************/
    public boolean canUndoEdit() {
        return !mUndoRecordList.isEmpty();
    }

    public boolean canRedoEdit() {
        return !mRedoRecordList.isEmpty();
    }

    /**
     * Undoes the newest record, moves it to the redo stack and tells the listener. It then selects
     * the element the record names, unless the record was an add.
     */
    public void undoEdit() {
        if(mUndoRecordList.isEmpty()) {
            return;
        }

        CanvasEditRecord editRecord = mUndoRecordList.get(mUndoRecordList.size() - 1);
        // The newest record is undone and moves to the redo stack. Listeners get the new enabled
        // states.
        editRecord.undo();

        // 撤销的放到重做堆栈中
        mUndoRecordList.remove(editRecord);
        mRedoRecordList.add(editRecord);

        if (null != mListener) {
            mListener.onEditUndoEnabled(canUndoEdit());
            mListener.onEditRedoEnabled(canRedoEdit());
        }

        // 撤销添加操作后无需选中view
        if(!(CanvasEditAddDelRecord.class.isInstance(editRecord)) ||
                (CanvasEditAddDelRecord.class.isInstance(editRecord) &&
                        ((CanvasEditAddDelRecord)editRecord).getOpType() != CanvasEditAddDelRecord.TYPE_ADD_ELEMENT)) {
            CanvasEditElement element = editRecord.getRecordElement();
            // 选中记录对应的EditView
            if(null != element && null != element.getEditView()) {
                mLayout.setSelectedEditView(element.getEditView());
            }
        }
    }

    /**
     * Redoes the newest undone record and moves it back to the undo stack. Unlike
     * appendEditRecord, this keeps the rest of the redo stack, so several steps can be redone in a
     * row. A redone delete selects nothing.
     */
    public void redoEdit() {
        if(mRedoRecordList.isEmpty()) {
            return;
        }

        CanvasEditRecord editRecord = mRedoRecordList.get(mRedoRecordList.size() - 1);
        editRecord.redo();

        // 重做的放到撤销堆栈中
        mRedoRecordList.remove(editRecord);
        mUndoRecordList.add(editRecord);

        if (null != mListener) {
            mListener.onEditUndoEnabled(canUndoEdit());
            mListener.onEditRedoEnabled(canRedoEdit());
        }

        // 重做删除操作后无需选中view
        if(!(CanvasEditAddDelRecord.class.isInstance(editRecord)) ||
                (CanvasEditAddDelRecord.class.isInstance(editRecord) &&
                        ((CanvasEditAddDelRecord)editRecord).getOpType() != CanvasEditAddDelRecord.TYPE_REMOVE_ELEMENT)) {
            CanvasEditElement element = editRecord.getRecordElement();
            // 选中记录对应的EditView
            if(null != element && null != element.getEditView()) {
                mLayout.setSelectedEditView(element.getEditView());
            }
        }
    }

    /**************************************************************************************************************
     ***********************************************save operation************************************************
     **************************************************************************************************************/
    public boolean saveModelToFile(String filePath) {
        if(null == mModel || TextUtils.isEmpty(filePath)) {
            return false;
        }

        // The model is written as JSON. Elements added here share their content objects with
        // model.data.contents, so their edits are already in it.
        return mModel.saveToJsonFile(filePath);
    }

    /**
     * Gives the same result as getSnapshotBitmap(false).
     */
    public Bitmap getSnapshotBitmap() {
        if(null == mLayout) {
            return null;
        }

        // 截图时需要缩放比例为1
        float prevZoomFactor = mZoomFactor;
        boolean changed = false;
        if(1.0F != prevZoomFactor) {
            // The snapshot is drawn at zoom 1 so the bitmap matches the model size. The previous
            // zoom is restored afterwards.
            setZoomFactor(1.0F);
            changed = true;
        }

        // The page is laid out at the size setZoomFactor has just set and drawn without the
        // selection frame.
        Bitmap snapshotBitmap = mLayout.getContentBitmap(true, true, false);

        if(changed) {
            setZoomFactor(prevZoomFactor);
        }
        return snapshotBitmap;
    }



    /**************************************************************************************************************
     ***********************************************record operation**********************************************
     **************************************************************************************************************/
    public void appendStageBackgroundRecord(CanvasBackground prevBackground, CanvasBackground newBackground) {
        // Callers in this class pass clones taken before and after the change. Equal backgrounds
        // add no record.
        if(null == prevBackground || null == newBackground) {
            return;
        }

        // 判断背景是否发生变化
        if(prevBackground.equals(newBackground)) {
            return;
        }

        appendEditRecord(new CanvasEditBackgroundRecord(mContext, this, prevBackground, newBackground));
    }

    /**
     * modifyOpType goes to CanvasEditModifyRecord unchanged. Nulls or equal values add no record.
     */
    public <T> void appendElementModifyRecord(CanvasEditElement element, int modifyOpType, T prevParam, T newParam) {
        if(null == element || null == prevParam || null == newParam) {
            return;
        }
        // 判断传入的变化是否发生变化
        if(prevParam.equals(newParam)) {
            return;
        }

        appendEditRecord(new CanvasEditModifyRecord<>(mContext, element, modifyOpType, prevParam, newParam));
    }

    public void appendElementEffectStyleRecord(CanvasEditElement element, String prevStyle, String newStyle) {
        if(null == element) {
            return;
        }

        if(element.getElementType() != CanvasEditElement.TYPE_ELEMENT_PHOTO && element.getElementType() != CanvasEditElement.TYPE_ELEMENT_TEXT) {
            return;
        }

        // getElementEffectStyleString gives an empty string for an element without a style, so a
        // change from or to no style adds no record here.
        if(TextUtils.isEmpty(prevStyle) || TextUtils.isEmpty(newStyle)) {
            return;
        }

        if(TextUtils.equals(prevStyle, newStyle)) {
            return;
        }

        appendEditRecord(new CanvasEditEffectStyleRecord(mContext, element, this, prevStyle, newStyle));
    }

    /**
     * The only place records are pushed; every call with undoRedo set ends here. A null record is
     * ignored, which removeElementList relies on when nothing was removed.
     */
    public void appendEditRecord(CanvasEditRecord input) {
        if(null == input) {
            return;
        }
        mUndoRecordList.add(input);
        // A new edit drops all redo history, because it branches from the current state.
        mRedoRecordList.clear();

        if (null != mListener) {
            mListener.onEditUndoEnabled(!mUndoRecordList.isEmpty());
            mListener.onEditRedoEnabled(!mRedoRecordList.isEmpty());
        }
    }

    /**************************************************************************************************************
     ***********************************************design folder**************************************************
     **************************************************************************************************************/
    public CanvasEditStage(Context context, CanvasModel model, long userId, long worksId, long designId, String rootPath,
                           String imageUrlPrefix, CanvasEditLayout layout, CanvasEditListener listener) {
        // The delegated constructor runs initialize while mUserDesignDir is still empty, so the
        // image folder is first made directly under the root. updateUserDesignDir then switches to
        // the user folder and copies whatever that folder held. The posted runnable runs later and
        // already sees the user folder.
        this(context, model, rootPath, imageUrlPrefix, layout, listener);
        updateUserDesignDir(userId, worksId, designId);
    }

    public Context getContext() {
        return mContext;
    }

    public CanvasEditLayout getEditLayout() {
        return mLayout;
    }

    /**
     * The design's folder relative to the root path, "user/<userId>/design_new/<worksId>/<designId>/";
     * relative uris in the model start from it.
     */
    public String getUserDesignDir() {
        return mUserDesignDir;
    }

    /**
     * The root always ends in a separator and the design dir ends in "/" or is empty, so appending
     * "images/..." gives a valid path.
     */
    public String getUserDesignRoot() {
        return mRootPath + mUserDesignDir;
    }

    /**
     * Moves the design to the folder of another user, works or design; the images already saved
     * are copied along, so the model's relative uris keep working.
     */
    public void updateUserDesignDir(long userId, long worksId, long designId) {
        // Ids are formatted in decimal: user 5, works 12 and design 3 give
        // "user/5/design_new/12/3/".
        String userDesignDir = String.format("user/%s/design_new/%s/%s/", userId, worksId, designId);
        // Setting the same folder again copies nothing.
        if (TextUtils.equals(userDesignDir, mUserDesignDir)) {
            return;
        }
        // The old folder is resolved before mUserDesignDir changes; reversing these lines would
        // make both paths the same.
        File oldImageDir = new File(getUserDesignRoot() + IMAGE_RES_DIR);
        mUserDesignDir = userDesignDir;
        File newImageDir = new File(getUserDesignRoot() + IMAGE_RES_DIR);
        newImageDir.mkdirs();
        // listFiles gives null when the old folder does not exist, and then nothing is copied.
        // Only plain files are copied, a file already at the target is kept, and the old files are
        // left in place.
        File[] imageFiles = oldImageDir.listFiles();
        if (imageFiles != null) {
            for (File imageFile : imageFiles) {
                File destFile = new File(newImageDir, imageFile.getName());
                if (imageFile.isFile() && !destFile.exists()) {
                    FileUtil.copyFile(imageFile.getAbsolutePath(), destFile.getAbsolutePath());
                }
            }
        }
    }

    /**
     * A uri of the model as a path to load: urls as they are, relative uris from the design folder
     * when the file is there, else from the image url prefix.
     */
    public String convertURIToPath(String uri) {
        // Null and empty uris come back as they are, and the "http" test also matches https urls.
        if (TextUtils.isEmpty(uri)) {
            return uri;
        }
        if (uri.startsWith("http")) {
            return uri;
        }
        // "images/a.png" becomes the design root plus that path when the file is there, and
        // otherwise the image url prefix plus it.
        String path = getUserDesignRoot() + uri;
        if (!FileUtil.isFileExist(path)) {
            path = mImageUrlPrefix + uri;
        }
        return path;
    }

    /**
     * Paths of the images in the design folder that the design uses.
     */
    public List<String> getDesignLocalImageList() {
        List<String> imageList = new ArrayList<>();
        if (null == mModel) {
            return imageList;
        }
        // Each uri from getImageList is joined to the design root without checking that the file
        // exists.
        for (String uri : mModel.getImageList()) {
            imageList.add(getUserDesignRoot() + uri);
        }
        return imageList;
    }

    /**
     * Takes the stage off its layout: views, listeners and history are dropped.
     */
    public void release() {
        // Listeners are detached before views are removed, so the removals do not call back into
        // this stage. mModel and mLayout stay set after release.
        if (null != mLayout) {
            mLayout.removeOnLayoutChangeListener(this);
            mLayout.setOnNoViewFocusListener(null);
            mLayout.setSelectedEditView(null);
            mLayout.getViewContainer().removeAllViews();
            mLayout.getMarkDrawView().setListener(null);
            mLayout.getMarkDrawView().setVisibility(View.GONE);
        }
        if (null != mEditElemList) {
            mEditElemList.clear();
        }
        mUndoRecordList.clear();
        mRedoRecordList.clear();
        mListener = null;
    }

    /**************************************************************************************************************
     ***********************************************more element operations***************************************
     **************************************************************************************************************/
    /**
     * Copies the file into the design folder and adds it as a photo.
     */
    public CanvasEditPhotoElement addPhotoElement(String src, boolean undoRedo) {
        // The add always pushes a record, and with undoRedo false dropLastRecord pops it again.
        // The redo stack that the push emptied stays empty.
        CanvasEditPhotoElement element = addPhotoElement(src);
        if (null != element && !undoRedo) {
            dropLastRecord();
        }
        return element;
    }

    /**
     * Saves the bitmap (PNG when it has alpha) and adds it as a photo, with an optional mask.
     */
    public CanvasEditPhotoElement addPhotoElement(Bitmap bitmap, boolean hasAlpha, Bitmap maskBitmap, boolean undoRedo) {
        if (null == bitmap) {
            return null;
        }
        // The extension follows hasAlpha, which is also passed as saveBitmapToPath's last
        // argument.
        String relativePath = IMAGE_RES_DIR + "/" + UUID.randomUUID().toString() + (hasAlpha ? ".png" : ".jpg");
        if (!ImageUtil.saveBitmapToPath(bitmap, getUserDesignRoot() + relativePath, hasAlpha)) {
            return null;
        }
        // With a mask, addPhotoElementWithMask saves the mask as its own PNG first.
        CanvasEditPhotoElement element = null == maskBitmap ? addPhotoElement(relativePath, bitmap.getWidth(), bitmap.getHeight())
                : addPhotoElementWithMask(relativePath, bitmap.getWidth(), bitmap.getHeight(), maskBitmap);
        if (null != element && !undoRedo) {
            dropLastRecord();
        }
        return element;
    }

    /**
     * Downloads the image at the url into the design folder, then adds it as a photo. The element
     * is returned at once with the image's size unknown until the download ends, so it starts as
     * a square of the stage's shorter side / 2 and takes the image's ratio when the file arrives.
     */
    public CanvasEditPhotoElement addPhotoElement(String url, int materialPicType, int downloadImageType, String maskUri, boolean undoRedo) {
        if (TextUtils.isEmpty(url) || null == mModel) {
            return null;
        }
        // For a 1080 by 1920 stage the side is 540. Math.max keeps it at least 1, because the add
        // below rejects a zero size.
        int side = Math.max(1, Math.min(mModel.data.width, mModel.data.height) / 2);
        String relativePath = IMAGE_RES_DIR + "/" + UUID.randomUUID().toString() + ".png";
        // Until the download completes, the element's image uri is the url itself.
        CanvasEditPhotoElement element = addPhotoElement(url, side, side, maskUri);
        if (null == element) {
            return null;
        }
        // The add record is taken back before the download starts, and the later size and uri
        // changes are never recorded.
        if (!undoRedo) {
            dropLastRecord();
        }
        // The listener updates this content object in place, so it must stay the element's content
        // until the download ends.
        final CanvasPhotoContent photoContent = (CanvasPhotoContent) element.getContentData();
        FileDownloader.getImpl().create(url).setPath(getUserDesignRoot() + relativePath).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(getUserDesignRoot() + relativePath, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    // The width stays and the height follows the image's ratio: at width 540, an
                    // 800 by 600 image gives 540 × 600 / 800 = 405.
                    photoContent.transform.height = photoContent.transform.width * options.outHeight / options.outWidth;
                    photoContent.imageTransform.width = options.outWidth;
                    photoContent.imageTransform.height = options.outHeight;
                }
                // The uri is switched even when the size could not be read.
                photoContent.imageURI = relativePath;
                element.renderEditView();
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                // On failure the element keeps the url as its uri and keeps its square size.
                Log.e(TAG, "download photo error: " + url);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).start();
        return element;
    }

    public CanvasEditTextElement addTextElement(String text, float textSize, String textMinTypeface, String textAlign,
                                                String textDirection, boolean textBold, boolean textItalic,
                                                boolean textUnderline, float textLetterSpacing, float textLineSpacing, boolean undoRedo) {
        CanvasEditTextElement element = addTextElement(text, textSize, textMinTypeface, textAlign, textDirection, textBold, textItalic,
                textUnderline, textLetterSpacing, textLineSpacing);
        if (null != element && !undoRedo) {
            dropLastRecord();
        }
        return element;
    }

    /**
     * Copies the SVG file into the design folder (an http url, as the sticker list gives, is kept
     * as the uri) and adds it as a sticker of the given size.
     */
    public CanvasEditSvgElement addSvgElement(String svgPath, int width, int height, boolean undoRedo) {
        // The path must be an http url or an existing file; anything else returns null.
        if (TextUtils.isEmpty(svgPath) || !(svgPath.startsWith("http") || FileUtil.isFileExist(svgPath))) {
            return null;
        }
        // A url is kept as the uri. A local file is copied under a random .svg name, and the
        // copy's relative path is used.
        String relativePath = svgPath.startsWith("http") ? svgPath : IMAGE_RES_DIR + "/" + UUID.randomUUID().toString() + ".svg";
        if (!svgPath.startsWith("http") && !FileUtil.copyFile(svgPath, getUserDesignRoot() + relativePath)) {
            return null;
        }
        CanvasEditSvgElement element = addSvgElement(relativePath, width, height);
        if (null != element && !undoRedo) {
            dropLastRecord();
        }
        return element;
    }

    /**
     * Adds a group from a JSON list of contents. mode "normal" or "repeat"; scale, spacing and
     * crisscross tile a repeated group.
     */
    public CanvasEditElementGroup addElementGroup(String contentsJson, String customData, String mode, float scale, float spacing,
                                                  float crisscross, boolean memberSelectivity) {
        // A JSON error is caught and leaves contentList null, which the private overload turns
        // into a null result.
        if (TextUtils.isEmpty(contentsJson)) {
            return null;
        }
        List<CanvasContent> contentList = null;
        try {
            contentList = new GsonBuilder().registerTypeAdapter(CanvasContent.class, new CanvasContent.Deserialiser()).create()
                    .fromJson(contentsJson, new TypeToken<List<CanvasContent>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addElementGroup(contentList, customData, mode, scale, spacing, crisscross, memberSelectivity);
    }

    /**
     * Adds a group holding the one photo, named memberName.
     */
    public CanvasEditElementGroup addElementGroupWithPhoto(String photoPath, String memberName, String customData, String mode,
                                                           float scale, float spacing, float crisscross, boolean memberSelectivity) {
        if (TextUtils.isEmpty(photoPath) || !FileUtil.isFileExist(photoPath)) {
            return null;
        }
        String relativePath = IMAGE_RES_DIR + "/" + UUID.randomUUID().toString() + ".png";
        if (!FileUtil.copyFile(photoPath, getUserDesignRoot() + relativePath)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds are read from the original file. An unreadable picture returns null after the
        // copy has already been made.
        BitmapFactory.decodeFile(photoPath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        CanvasPhotoContent photoContent = new CanvasPhotoContent(relativePath, options.outWidth, options.outHeight);
        photoContent.name = memberName;
        List<CanvasContent> contentList = new ArrayList<>();
        contentList.add(photoContent);
        return addElementGroup(contentList, customData, mode, scale, spacing, crisscross, memberSelectivity);
    }

    private CanvasEditElementGroup addElementGroup(List<CanvasContent> contentList, String customData, String mode, float scale,
                                                   float spacing, float crisscross, boolean memberSelectivity) {
        // Modes other than "normal" and "repeat" return null.
        if (null == mModel || null == mModel.data || null == mLayout || null == contentList || contentList.isEmpty()
                || (!TextUtils.equals("normal", mode) && !TextUtils.equals("repeat", mode))) {
            return null;
        }
        // As addElementGroup(List), but the group carries its data before the selection reads them.
        CanvasGroupContent groupContent = new CanvasGroupContent();
        for (int i = 0; i < contentList.size(); i++) {
            // Same z order rule as addElementGroup(List): a top of 7 and two contents give 8 and
            // 9, and an empty stage gives 0 to all.
            contentList.get(i).zorder = mEditElemList.isEmpty() ? 0 : mEditElemList.get(mEditElemList.size() - 1).getZOrder() + i + 1;
            groupContent.members.add(contentList.get(i));
        }
        groupContent.customData = customData;
        groupContent.memberSelectivity = memberSelectivity;
        groupContent.mode = mode;
        // Repeat parameters are stored only for repeat mode; a normal group keeps whatever
        // repeatParam CanvasGroupContent starts with.
        if (TextUtils.equals("repeat", mode)) {
            groupContent.repeatParam = new CanvasGroupContent.CanvasRepeatParam();
            groupContent.repeatParam.scale = scale;
            groupContent.repeatParam.spacing = spacing;
            groupContent.repeatParam.crisscross = crisscross;
        }
        CanvasEditElementGroup group = (CanvasEditElementGroup) CanvasEditElement.constructEditElement(mContext, this, groupContent);
        if (!addElementToEnd(group)) {
            return null;
        }
        mLayout.setSelectedEditView(group.getEditView());
        return group;
    }

    public List<CanvasEditElement> copyElementList(List<CanvasEditElement> elementList) {
        // Each copy is added with its own record and selected in turn, so the last copy ends up
        // selected and undo removes the copies one at a time. Elements that copyElement refuses
        // are left out.
        List<CanvasEditElement> copyList = new ArrayList<>();
        if (null == elementList) {
            return copyList;
        }
        for (CanvasEditElement element : elementList) {
            CanvasEditElement copy = copyElement(element);
            if (null != copy) {
                copyList.add(copy);
            }
        }
        return copyList;
    }

    /**
     * Removes the elements as one undo step.
     */
    public boolean removeElementList(List<CanvasEditElement> elementList) {
        if (null == elementList || elementList.isEmpty()) {
            return false;
        }
        List<CanvasEditRecord> recordList = new ArrayList<>();
        // Iterates over a copy, so a caller may pass getEditElemList() itself without the removals
        // disturbing the loop.
        for (CanvasEditElement element : new ArrayList<>(elementList)) {
            if (removeElement(element, true, false)) {
                recordList.add(new CanvasEditAddDelRecord(mContext, element, this, CanvasEditAddDelRecord.TYPE_REMOVE_ELEMENT));
            }
        }
        // The per-element delete records become one combined record, so a single undo brings all
        // the elements back.
        appendEditRecord(recordList.isEmpty() ? null : new CanvasEditRecordCombination(mContext, recordList));
        return !recordList.isEmpty();
    }

    public void setElementSelected(CanvasEditElement element) {
        // A null element clears the selection.
        if (null != mLayout) {
            mLayout.setSelectedEditView(null == element ? null : element.getEditView());
        }
    }

    /**
     * Selects several elements at once (as a box selection does) and tells the listener.
     */
    public void setElementsBoxSelected(List<CanvasEditElement> elementList) {
        // Clears any single selection first. The listener then gets the list, which may be empty.
        if (null != mLayout) {
            mLayout.setSelectedEditView(null);
        }
        if (null != mListener) {
            mListener.onEditElementBoxSelected(elementList);
        }
    }

    /**
     * Lets the user drag a box; the elements whose boxes lie inside it are box-selected.
     */
    public void showBoxSelectView() {
        if (null == mLayout || null == mEditElemList) {
            return;
        }
        mLayout.setSelectedEditView(null);
        mLayout.showBoxSelectView(box -> {
            List<CanvasEditElement> selectedList = new ArrayList<>();
            for (CanvasEditElement element : mEditElemList) {
                android.graphics.RectF bound = element.getContentData().transform.getBoundRect();
                // Bounds come from the model transform in canvas units and are scaled by the zoom
                // to match the box in view pixels. For example, (100, 50, 300, 250) at zoom 0.5
                // becomes (50, 25, 150, 125).
                bound.set(bound.left * mZoomFactor, bound.top * mZoomFactor, bound.right * mZoomFactor, bound.bottom * mZoomFactor);
                // Only elements lying wholly inside the box are picked. A group is tested by its
                // own bounds, not its members'.
                if (box.contains(bound)) {
                    selectedList.add(element);
                }
            }
            setElementsBoxSelected(selectedList);
        });
    }

    public void addCustomTopView(View view) {
        if (null != mLayout) {
            mLayout.addCustomTopView(view);
        }
    }

    public void removeCustomTopView(View view) {
        if (null != mLayout) {
            mLayout.removeCustomTopView(view);
        }
    }

    /**
     * Downloads the subset font unless it is there, and shows every text using it in it.
     */
    public void downloadAndSetMinTypeface(String minTypefaceUri, String typeface, CanvasEditManager.OnCallback<Boolean> callback) {
        // An empty uri reports false to the callback at once.
        if (TextUtils.isEmpty(minTypefaceUri)) {
            if (null != callback) {
                callback.call(false);
            }
            return;
        }
        String localSavePath = mTextTypefaceRoot + getMinTypefaceKey(minTypefaceUri) + ".ttf";
        // A file saved under the same key, meaning the same last path segment, is reused, and the
        // callback runs before this method returns.
        if (FileUtil.isFileExist(localSavePath)) {
            applyMinTypeface(minTypefaceUri);
            if (null != callback) {
                callback.call(true);
            }
            return;
        }
        // The "http" test also matches https urls. A relative uri is fetched from the image url
        // prefix with ".ttf" appended.
        String netUrl = minTypefaceUri.startsWith("http") ? minTypefaceUri + ".ttf" : mImageUrlPrefix + minTypefaceUri + ".ttf";
        FileDownloader.getImpl().create(netUrl).setPath(localSavePath).setListener(new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                applyMinTypeface(minTypefaceUri);
                if (null != callback) {
                    callback.call(true);
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (null != callback) {
                    callback.call(false);
                }
            }

            @Override
            protected void warn(BaseDownloadTask task) {
            }
        }).start();
    }

    private void applyMinTypeface(String minTypefaceUri) {
        // Group members are checked as well as top-level text elements, as in the completion
        // handler of requestAndSetMinTypeface.
        if (null == mEditElemList) {
            return;
        }
        for (CanvasEditElement editElement : mEditElemList) {
            List<CanvasEditElement> textElements = new ArrayList<>();
            if (CanvasEditElement.TYPE_ELEMENT_GROUP == editElement.getElementType()) {
                for (CanvasEditElementGroup.GroupMemberInfo memberInfo : ((CanvasEditElementGroup) editElement).getGroupMemberList()) {
                    textElements.add(memberInfo.memberElem);
                }
            } else {
                textElements.add(editElement);
            }
            for (CanvasEditElement textElement : textElements) {
                if (CanvasEditElement.TYPE_ELEMENT_TEXT == textElement.getElementType()
                        && TextUtils.equals(((CanvasTextContent) textElement.getContentData()).textMinTypeface, minTypefaceUri)) {
                    ((CanvasEditTextElement) textElement).setTextMinTypeface(minTypefaceUri, true, false);
                }
            }
        }
    }

    public boolean setElementEffectStyle(CanvasEditElement element, String styleJsonStr, float scale) {
        // Unlike the two-argument overload, the element type is not checked before parsing;
        // setElementEffectStyle(element, style) rejects other types later.
        if (null == element || TextUtils.isEmpty(styleJsonStr)) {
            return false;
        }
        CanvasEffectStyle effectStyle = null;
        try {
            effectStyle = new Gson().fromJson(styleJsonStr, CanvasEffectStyle.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return setElementEffectStyle(element, effectStyle, scale);
    }

    /**
     * As setElementEffectStyle, with every size of the style times scale.
     */
    public boolean setElementEffectStyle(CanvasEditElement element, CanvasEffectStyle effectStyle, float scale) {
        // The style is scaled first, and setElementEffectStyle then rescales it by adjustRatio.
        // Unlike adjustRatio, scale also reaches disabled strokes and shadows and photo shadow
        // blur: at scale 2, a stroke width of 3 becomes 6.
        if (null == effectStyle) {
            return false;
        }
        // At scale 1, or with no effects, the style is passed on untouched; otherwise the scaling
        // works on the object that clone returns.
        if (1.0f != scale && null != effectStyle.effects) {
            effectStyle = effectStyle.clone();
            for (CanvasEffectLayer effectLayer : effectStyle.effects) {
                effectLayer.dx *= scale;
                effectLayer.dy *= scale;
                if (null != effectLayer.stroke) {
                    effectLayer.stroke.width *= scale;
                }
                if (null != effectLayer.shadow) {
                    effectLayer.shadow.dx *= scale;
                    effectLayer.shadow.dy *= scale;
                    effectLayer.shadow.blur *= scale;
                }
            }
        }
        return setElementEffectStyle(element, effectStyle);
    }

    /**************************************************************************************************************
     ***********************************************background operations*****************************************
     **************************************************************************************************************/
    /**
     * As setBackground, also setting the mask, frame, outline, shadow and extra layers of the
     * background; one undo step covers them all.
     */
    public CanvasBackground setBackground(String textureMode, String textureUri, String color, CanvasTransform transform, String maskURI,
                                          CanvasFrame frame, CanvasStroke stroke, CanvasShadow shadow, List<CanvasEffectLayer> effectLayers,
                                          boolean undoRedo) {
        // Keeps a clone of the old background, or a new empty one, and applies texture, colour,
        // transform, mask, stroke, shadow, layers and frame with no records of their own. The
        // whole change is then recorded once when undoRedo is set. Returns null when the inner
        // setBackground fails, in which case the other parts stay as they were.
        if (null == mModel || null == mModel.data) {
            return null;
        }
        CanvasBackground prevBackground = null == mModel.data.background ? new CanvasBackground() : mModel.data.background.clone();
        // A null transform becomes the default one here, whereas the five-argument overload keeps
        // the layout's transform for null.
        CanvasBackground background = setBackground(textureMode, textureUri, color, null == transform ? new CanvasTransform() : transform, false);
        if (null == background) {
            return null;
        }
        // These are assigned as given, so passing null takes each one away.
        background.maskURI = maskURI;
        background.stroke = stroke;
        background.shadow = shadow;
        background.effectLayers = effectLayers;
        // Without a frame, any frame the background had is taken away.
        if (null == frame) {
            setBackgroundFrame("", "", null, null, 1, 1, false);
        } else {
            setBackgroundFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.opacity, false);
        }
        if (undoRedo) {
            appendStageBackgroundRecord(prevBackground, mModel.data.background.clone());
        }
        return mModel.data.background;
    }

    /**
     * Saves the bitmap into the design folder off the main thread, then sets it as the
     * background texture (with the frame kept) and calls back with the background.
     */
    public void setBackgroundAsync(String textureMode, Bitmap bitmap, boolean isPng, String color, CanvasTransform transform,
                                   CanvasFrame frame, boolean undoRedo, CanvasEditManager.OnCallback<CanvasBackground> callback) {
        // A null bitmap returns without calling back. The file name is chosen here, the save runs
        // on a new thread, and the rest is posted to the main looper because it changes views. The
        // bitmap must stay usable until the save ends, and a failed save ends without calling
        // back.
        if (null == bitmap) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final String textureUri = IMAGE_RES_DIR + "/" + UUID.randomUUID().toString() + (isPng ? ".png" : ".jpg");
        new Thread(() -> {
            boolean saved = ImageUtil.saveBitmapToPath(bitmap, getUserDesignRoot() + textureUri, isPng);
            handler.post(() -> {
                if (!saved || null == mModel) {
                    return;
                }
                // The current mask, stroke, shadow and extra layers are carried over, so only
                // texture, colour, transform and frame change.
                CanvasBackground prev = mModel.data.background;
                CanvasBackground background = setBackground(textureMode, textureUri, color, transform,
                        null == prev ? null : prev.maskURI, frame, null == prev ? null : prev.stroke,
                        null == prev ? null : prev.shadow, null == prev ? null : prev.effectLayers, undoRedo);
                if (null != callback && null != background) {
                    callback.call(background);
                }
            });
        }).start();
    }

    /**
     * Stores a new transform built from the values, applies it to the layout, and records the
     * change if the background differs.
     */
    public boolean setBackgroundTransform(float left, float top, float scaleX, float scaleY, float rotate, boolean undoRedo) {
        if (null == mModel || null == mModel.data || null == mLayout) {
            return false;
        }
        if (null == mModel.data.background) {
            mModel.data.background = new CanvasBackground();
        }
        CanvasBackground prevBackground = mModel.data.background.clone();
        CanvasTransform transform = new CanvasTransform();
        transform.left = left;
        transform.top = top;
        transform.scaleX = scaleX;
        transform.scaleY = scaleY;
        transform.rotate = rotate;
        mModel.data.background.transform = transform;
        mLayout.setBackgroundTransform(left, top, scaleX, scaleY, rotate);
        if (undoRedo) {
            appendStageBackgroundRecord(prevBackground, mModel.data.background.clone());
        }
        return true;
    }

    /**
     * Lays a frame image over the page; an empty uri takes it away.
     */
    public boolean setBackgroundFrame(String mode, String uri, List<Float> stretchArea, List<Float> displayArea, float scale,
                                      float opacity, boolean undoRedo) {
        // A frame is built only for a non-empty uri; an empty uri stores null and hands the
        // background view a null path. The single scale goes to both axes, and displayArea is kept
        // in the model only.
        if (null == mModel || null == mModel.data || null == mLayout) {
            return false;
        }
        if (null == mModel.data.background) {
            mModel.data.background = new CanvasBackground();
        }
        CanvasBackground prevBackground = mModel.data.background.clone();
        CanvasFrame frame = null;
        if (!TextUtils.isEmpty(uri)) {
            frame = new CanvasFrame();
            frame.mode = mode;
            frame.uri = uri;
            frame.stretchArea = stretchArea;
            frame.displayArea = displayArea;
            frame.scaleX = scale;
            frame.scaleY = scale;
            frame.opacity = opacity;
        }
        mModel.data.background.frame = frame;
        // convertURIToPath picks either the local file or the url prefix for the frame picture.
        mLayout.getBackgroundView().setFrame(null == frame ? null : convertURIToPath(uri), stretchArea, scale, opacity);
        if (undoRedo) {
            appendStageBackgroundRecord(prevBackground, mModel.data.background.clone());
        }
        return true;
    }

    /**
     * The style's frame on the page, sized from the style's reference width to the page's.
     */
    public boolean setBackgroundFrame(CanvasEffectStyle effectStyle, boolean undoRedo) {
        // A null style, or one without a frame, takes the frame away.
        if (null == mModel || null == effectStyle || null == effectStyle.frame) {
            return setBackgroundFrame("", "", null, null, 1, 1, undoRedo);
        }
        // The scale is the page width over the style's reference width: a 1080 page with a
        // reference of 540 gives 2, so a frame scaleX of 0.5 becomes 1. Without a reference, the
        // stored scale is used.
        float frameScale = null != effectStyle.imageAdjustSize && !effectStyle.imageAdjustSize.isEmpty()
                ? mModel.data.width / effectStyle.imageAdjustSize.get(0) : 1.0f;
        CanvasFrame frame = effectStyle.frame;
        return setBackgroundFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX * frameScale, frame.opacity, undoRedo);
    }

    /**
     * Shows the frame of the background as stored, without a record (used by undo and redo).
     */
    public void restoreBackgroundFrame(CanvasBackground background) {
        // Goes through setBackgroundFrame with undoRedo false and uses scaleX for both axes.
        CanvasFrame frame = null == background ? null : background.frame;
        if (null == frame) {
            setBackgroundFrame("", "", null, null, 1, 1, false);
        } else {
            setBackgroundFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.opacity, false);
        }
    }

    public void appendBackgroundRecord(int type, CanvasBackground prevBackground, CanvasBackground newBackground) {
        appendStageBackgroundRecord(prevBackground, newBackground);
    }

    /**************************************************************************************************************
     ***********************************************canvas size*****************************************************
     **************************************************************************************************************/
    /**
     * Changes the page size and maps every element into it: positions times scale plus the shift,
     * sizes times scale.
     */
    public boolean adjustSize(int width, int height, float scale, float translateX, float translateY, boolean undoRedo) {
        // Sets the new page size and maps each element's position and scale as left × scale +
        // translateX, and the same for top. It then refits the zoom to the layout and re-applies
        // the background frame and texture at the new size. A zero or negative size returns false.
        // With scale 0.5 and translateX 100, an element at left 400 with scaleX 1 ends at 300 with
        // scaleX 0.5.
        if (null == mModel || null == mModel.data || null == mLayout || width <= 0 || height <= 0) {
            return false;
        }
        final int oldWidth = mModel.data.width;
        final int oldHeight = mModel.data.height;
        mModel.data.width = width;
        mModel.data.height = height;
        if (null != mEditElemList) {
            for (CanvasEditElement element : mEditElemList) {
                List<CanvasContent> contents = new ArrayList<>();
                // For a group, both the members' contents and the group's own content are mapped.
                if (CanvasEditElement.TYPE_ELEMENT_GROUP == element.getElementType()) {
                    contents.addAll(((CanvasGroupContent) element.getContentData()).members);
                }
                contents.add(element.getContentData());
                for (CanvasContent content : contents) {
                    if (null == content.transform) {
                        continue;
                    }
                    content.transform.left = content.transform.left * scale + translateX;
                    content.transform.top = content.transform.top * scale + translateY;
                    content.transform.scaleX *= scale;
                    content.transform.scaleY *= scale;
                }
                if (CanvasEditElement.TYPE_ELEMENT_GROUP == element.getElementType()) {
                    // Groups get their content set again after their transforms change; other
                    // elements are re-rendered by setZoomFactor below.
                    element.setContentData(element.getContentData());
                }
            }
        }
        // Layout pixels over the new canvas size, and the smaller ratio wins: a 1080 by 1500
        // layout and a 2000 by 1000 canvas give 0.54 and 1.5, so the zoom becomes 0.54.
        float widthScaledRatio = (float) mLayout.getWidth() / width;
        float heightScaledRatio = (float) mLayout.getHeight() / height;
        setZoomFactor(Math.min(widthScaledRatio, heightScaledRatio));
        if (null != mModel.data.background) {
            restoreBackgroundFrame(mModel.data.background);
            mLayout.getBackgroundView().setTexture(null == mModel.data.background.texture ? null : mModel.data.background.texture.mode,
                    mLayout.getBackgroundView().getTextureBitmap(), width, height);
        }
        if (undoRedo) {
            // The record carries no element. Undo inverts the mapping, left = (left' − translateX)
            // / scale, which is a mapping with scale 1 / scale and shift −translateX / scale. With
            // scale 0.5 and translateX 100, 300 goes back to 300 × 2 − 200 = 400. scale must be
            // non-zero for this to work.
            appendEditRecord(new CanvasEditRecord(mContext, null) {
                @Override
                public void undo() {
                    adjustSize(oldWidth, oldHeight, 1 / scale, -translateX / scale, -translateY / scale, false);
                }

                @Override
                public void redo() {
                    adjustSize(width, height, scale, translateX, translateY, false);
                }
            });
        }
        return true;
    }

    /**
     * Changes the page size, fitting the design in as CanvasModel.getAdjustTransform works out.
     */
    public boolean adjustSize(int fillType, int alignType, int width, int height, boolean undoRedo) {
        if (null == mModel || null == mModel.data) {
            return false;
        }
        // The three values are read as scale, translateX and translateY, in that order.
        float[] transform = mModel.getAdjustTransform(fillType, alignType, width, height);
        return adjustSize(width, height, transform[0], transform[1], transform[2], undoRedo);
    }

    public boolean adjustSize(int fillType, int alignType, int width, int height) {
        return adjustSize(fillType, alignType, width, height, true);
    }

    /**************************************************************************************************************
     ***********************************************snapshots*******************************************************
     **************************************************************************************************************/
    /**
     * The page at canvas size; custom views over the page are drawn too when withTopViews.
     */
    public Bitmap getSnapshotBitmap(boolean withTopViews) {
        // Draws at zoom 1 with the choice of top views, and the zoom returns to its old value
        // afterwards.
        if (null == mLayout) {
            return null;
        }
        float prevZoomFactor = mZoomFactor;
        if (1.0F != prevZoomFactor) {
            setZoomFactor(1.0F);
        }
        Bitmap snapshotBitmap = mLayout.getContentBitmap(true, true, withTopViews);
        if (1.0F != prevZoomFactor) {
            setZoomFactor(prevZoomFactor);
        }
        return snapshotBitmap;
    }

    /**
     * The finished picture at canvas size, handed over once the views have settled: each zoom
     * change reloads a sticker's picture, which its view lacks until the load ends (2 s at most).
     */
    public void getThumbBitmap(CanvasEditManager.OnCallback<Bitmap> callback) {
        // Clears the selection and posts the check, so the snapshot is taken in a later UI-thread
        // pass. Each retry waits 50 ms.
        if (null == mLayout || null == callback) {
            return;
        }
        mLayout.setSelectedEditView(null);
        mLayout.post(new Runnable() {
            // Kept in the runnable, so the count survives each re-post of this same instance.
            // After 40 waits the snapshot is taken anyway.
            private int mWaits = 0;

            @Override
            public void run() {
                // The copy grows while it is walked: group members appended at the end are visited
                // too, so a sticker inside a group is also waited for.
                List<CanvasEditElement> elements = new ArrayList<>(mEditElemList);
                for (int i = 0; i < elements.size(); i++) {
                    if (elements.get(i) instanceof CanvasEditElementGroup) {
                        for (CanvasEditElementGroup.GroupMemberInfo member : ((CanvasEditElementGroup) elements.get(i)).getGroupMemberList()) {
                            elements.add(member.memberElem);
                        }
                    } else if (elements.get(i) instanceof CanvasEditSvgElement && mWaits < 40
                            && null == ((ImageView) elements.get(i).getEditView().getContentView()).getDrawable()) {
                        // A sticker whose content view has no drawable yet delays the snapshot and
                        // restarts the whole check.
                        mWaits++;
                        mLayout.postDelayed(this, 50);
                        return;
                    }
                }
                // getSnapshotBitmap(false) leaves out custom top views.
                callback.call(getSnapshotBitmap(false));
            }
        });
    }

    /**
     * The page as shown now, at screen size.
     */
    public Bitmap getTempSnapshotBitmap(boolean withTopViews) {
        // The zoom is not changed, so the bitmap has the current on-screen size.
        return null == mLayout ? null : mLayout.getContentBitmap(true, true, withTopViews);
    }

    public Bitmap getBackgroundSnapshotBitmap(boolean withTopViews) {
        return null == mLayout ? null : mLayout.getContentBitmap(true, false, withTopViews);
    }

    public Bitmap getContentsSnapshotBitmap() {
        return null == mLayout ? null : mLayout.getContentBitmap(false, true, false);
    }

    /**************************************************************************************************************
     ***********************************************mark drawing***************************************************
     **************************************************************************************************************/
    public CanvasMarkDrawView getMarkDrawView() {
        return null == mLayout ? null : mLayout.getMarkDrawView();
    }

    /**
     * Lets the finger draw marks of the type; for erase (7) and restore (8) the strokes change the
     * photo's mask.
     */
    public void showMarkDrawView(int markType, float markWidth, String markColor, CanvasEditPhotoElement photoElement) {
        CanvasMarkDrawView markDrawView = getMarkDrawView();
        if (null == markDrawView) {
            return;
        }
        // May be null; erase and restore strokes then change nothing.
        mMarkPhotoElement = photoElement;
        markDrawView.setListener(this);
        markDrawView.setMarkType(markType);
        markDrawView.setMarkWidth(markWidth);
        markDrawView.setMarkColor(markColor);
        markDrawView.setVisibility(View.VISIBLE);
        // Runs after the mark type is set, because it reads that type to decide whether a blend
        // bitmap is needed.
        updateMarkBlendBitmap();
    }

    public void hideMarkDrawView() {
        CanvasMarkDrawView markDrawView = getMarkDrawView();
        if (null != markDrawView) {
            markDrawView.setVisibility(View.GONE);
            // Type 0 makes a later updateMarkBlendBitmap build no blend bitmap.
            markDrawView.setMarkType(0);
        }
        mMarkPhotoElement = null;
    }

    /**
     * What a mosaic (5) or blur (6) stroke shows: the background made coarse.
     */
    public void updateMarkBlendBitmap() {
        CanvasMarkDrawView markDrawView = getMarkDrawView();
        if (null == markDrawView || null == getBackground()) {
            return;
        }
        markDrawView.setListener(this);
        int markType = markDrawView.getMarkType();
        if (5 == markType || 6 == markType) {
            // The blend source is the background view's render bitmap, passed with 2 for mosaic
            // and 1 for blur.
            markDrawView.setBlendBitmap(CanvasMarkView.makeEffectBitmap(getBackground().getRenderBitmap(), 5 == markType ? 2 : 1));
        }
    }

    @Override
    public void onMarkDrawEnd(int markType, Bitmap markBitmap, float left, float top) {
        // A zero zoom is rejected, because the sizes below are divided by it.
        if (null == markBitmap || null == mModel || 0 == mZoomFactor) {
            return;
        }
        // Erase and restore strokes go to the photo's mask instead of becoming an element; the
        // last argument is true for type 7.
        if (7 == markType || 8 == markType) {
            if (null != mMarkPhotoElement) {
                mMarkPhotoElement.drawPhotoMask(markBitmap, left, top, 7 == markType);
            }
            return;
        }
        String uri = IMAGE_RES_DIR + "/" + UUID.randomUUID().toString() + ".png";
        if (!ImageUtil.saveBitmapToPath(markBitmap, getUserDesignRoot() + uri, true)) {
            return;
        }
        // The bitmap is in view pixels, and dividing by the zoom gives canvas units: 200 by 100 at
        // zoom 0.5 becomes 400 by 200.
        CanvasMarkContent markContent = new CanvasMarkContent(uri, Math.round(markBitmap.getWidth() / mZoomFactor), Math.round(markBitmap.getHeight() / mZoomFactor));
        // Any mark type other than 5 and 6 is stored as "normal".
        markContent.style = 5 == markType ? "mosaic" : (6 == markType ? "blur" : "normal");
        // Left 30 at zoom 0.5 gives 60 on the canvas.
        markContent.transform.left = left / mZoomFactor;
        markContent.transform.top = top / mZoomFactor;
        markContent.zorder = mEditElemList.isEmpty() ? 0 : mEditElemList.get(mEditElemList.size() - 1).getZOrder() + 1;
        CanvasEditElement markElement = CanvasEditElement.constructEditElement(mContext, this, markContent);
        if (null != markElement) {
            // Added on top with a model save and an add record. Unlike the other adds, the mark is
            // not selected.
            addElementToEnd(markElement);
        }
    }

    /**
     * Takes the last record back without undoing it, for adds that are not to be undone.
     */
    private void dropLastRecord() {
        // Only the undo state is reported again; the redo stack stays as the pushed record left
        // it, empty.
        if (!mUndoRecordList.isEmpty()) {
            mUndoRecordList.remove(mUndoRecordList.size() - 1);
            if (null != mListener) {
                mListener.onEditUndoEnabled(canUndoEdit());
            }
        }
    }

    /**************************************************************************************************************
     ***********************************************override method************************************************
     **************************************************************************************************************/
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        if(v == mLayout) {
            Rect newSize = new Rect(left, top, right, bottom);
            Rect oldSize = new Rect(oldLeft, oldTop, oldRight, oldBottom);
            // An empty rect, meaning not laid out or hidden, and an unchanged size are both
            // ignored, so the zoom is not reset needlessly.
            if(!newSize.isEmpty() && !newSize.equals(oldSize)) {
                // 界面大小变动，自动调整缩放参数
                float widthScaledRatio = (float) newSize.width() / (float) mModel.data.width;
                // A 1080 by 1600 layout for a 1080 by 1920 canvas gives 1.0 and 0.833, so the zoom
                // becomes 0.833 and the whole page fits.
                float heightScaledRatio = (float) newSize.height() / (float) mModel.data.height;

                // 缩放比例按照宽高比例较小的方向进行缩放，等比缩放
                float newZoomFactor = widthScaledRatio < heightScaledRatio ? widthScaledRatio : heightScaledRatio;
                setZoomFactor(newZoomFactor);
            }
        }
    }

    @Override
    public void onNoViewFocus() {
        // TYPE_ELEMENT_NULL with a null element tells the listener that nothing is selected.
        if(null != mListener) {
            mListener.onEditElementSelected(CanvasEditElement.TYPE_ELEMENT_NULL, null);
        }
    }

    @Override
    public void onBackgroundClicked() {
        // The listener gets the model's own background object, which may be null.
        if(null != mListener && null != mModel) {
            mListener.onEditBackgroundClicked(mModel.data.background);
        }
    }

    /**************************************************************************************************************
     ***********************************************private method************************************************
     **************************************************************************************************************/
    private boolean initialize() {
        // When anything is missing it returns false having registered nothing, and the element
        // list stays null. The image folder below is made for the design root as it is at this
        // moment; the second constructor changes that root afterwards.
        if(null == mModel || null == mModel.data || null == mLayout || TextUtils.isEmpty(mRootPath)) {
            return false;
        }

        // 创建所需文件夹
        new File(getUserDesignRoot() + IMAGE_RES_DIR).mkdirs();

        mLayout.setOnNoViewFocusListener(this);
        mLayout.addOnLayoutChangeListener(this);
        mLayout.getMarkDrawView().setListener(this);
        // Posted so that getWidth and getHeight hold the laid-out size. mEditElemList stays null
        // until this runs, so methods that index it must not be called before the first layout.
        mLayout.post(new Runnable() {
            @Override
            public void run() {
                // 布局完成后根据布局大小计算缩放因子
                float widthScaledRatio = (float) mLayout.getWidth() / (float) mModel.data.width;
                float heightScaledRatio = (float) mLayout.getHeight() / (float) mModel.data.height;

                // 缩放比例按照宽高比例较小的方向进行缩放，等比缩放
                float newZoomFactor = widthScaledRatio < heightScaledRatio ? widthScaledRatio : heightScaledRatio;
                setZoomFactor(newZoomFactor);

                // 读取背景
                if(null != mModel.data.background) {
                    // The background is restored with undoRedo false, so loading the model adds no
                    // undo record.
                    setBackground(null == mModel.data.background.texture ? "" : mModel.data.background.texture.mode,
                                  null == mModel.data.background.texture ? "" : mModel.data.background.texture.uri,
                                (null != mModel.data.background.colour && null != mModel.data.background.colour.colors
                                        && !mModel.data.background.colour.colors.isEmpty()) ? mModel.data.background.colour.colors.get(0) : "",
                            mModel.data.background.transform, false);
                }

                // 读取内容
                mEditElemList = new ArrayList<>();
                // The list was created just above, after the background was restored, so element
                // calls work from here on. Contents are loaded only when the model has any.
                if(null != mModel.data.contents && !mModel.data.contents.isEmpty()) {
                    initEditElemList();
                }

                if(null != mListener) {
                    mListener.onEditLayoutInitCompleted();
                }
            }
        });
        return true;
    }

    private void initEditElemList() {
        // Contents for which constructEditElement gives null are skipped here but stay in the
        // model. Collections.sort is stable, so contents with equal z orders keep their model
        // order.
        List<CanvasEditElement> sortedElementList = new ArrayList<>();
        for(CanvasContent content: mModel.data.contents) {
            CanvasEditElement element = CanvasEditElement.constructEditElement(mContext, this, content);
            if(null == element) {
                continue;
            }
            sortedElementList.add(element);
        }

        // 根据Z Order对元素排序
        Collections.sort(sortedElementList, new Comparator<CanvasEditElement>() {
            @Override
            public int compare(CanvasEditElement srcElement, CanvasEditElement destElement) {
                // Sorts ascending by z order, so the last element in the list holds the highest z
                // order.
                return srcElement.getZOrder() - destElement.getZOrder();
            }
        });

        // 增加每个元素
        for(CanvasEditElement editElement: sortedElementList) {
            // The contents are already in the model, so they are added without saving and without
            // records, in ascending z order.
            addElementToEnd(editElement, false, false);
        }
    }

    /**
     * Sets the current listener on the element, renders it, and inserts its view and list entry at
     * the same index, then optionally saves and records. Because the listener is set on every add,
     * elements re-added by undo or ungrouping report to the current listener.
     */
    private boolean addElementImpl(CanvasEditElement element, int index, boolean saveToModel, boolean undoRedo) {
        // The element list and the container's children must stay index-aligned, because list
        // indices are also used as view indices. If they have drifted apart, nothing is added.
        if(mLayout.getViewContainer().getChildCount() != mEditElemList.size()) {
            Log.e(TAG, "view count not equal elem count!!");
            return false;
        }

        if(index < 0 || index > mLayout.getViewContainer().getChildCount()) {
            return true;
        }

        // 设置监听和渲染EditView
        element.setEditListener(mListener);
        element.renderEditView();

        CanvasEditView editView = element.getEditView();
        // An element's view may still be attached elsewhere, for example inside a group or from an
        // earlier add. A view can have only one parent, so it is detached before being added here.
        if(null != editView.getParent()) {
            ((ViewGroup)editView.getParent()).removeView(editView);
        }

        // 添加到集合和View层
        mLayout.addEditView(editView, index);
        // The list insert uses the same index as the view, keeping the two aligned.
        mEditElemList.add(index, element);

        if(saveToModel) {
            // The contents list is created on the first save when the model had none.
            if(mModel.data.contents == null) {
                mModel.data.contents = new ArrayList<>();
            }
            mModel.data.contents.add(element.getContentData());
        }

        if(undoRedo) {
            appendEditRecord(new CanvasEditAddDelRecord(mContext, element, this, CanvasEditAddDelRecord.TYPE_ADD_ELEMENT));
        }
        return true;
    }
}
