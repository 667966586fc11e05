/*
 * Drives a canvas design editor: it owns the CanvasModel and keeps EditElement objects in
 * bottom-to-top zorder in a list that must match the children of the layout's view container.
 * Edits go through methods that update the views, the model and, when asked, an undo list. The
 * model holds template units while views are drawn at mCanvasScale, the fit ratio of layout to
 * model size, so setters scale values on the way to the views. Saved images go under the design's
 * images folder by relative path, and resolvePath turns that path back into a file or URL. Undo
 * and redo shift EditCommand objects between two lists.
 */
package com.elrebex.design.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.elrebex.design.edit.model.CanvasBackground;
import com.elrebex.design.edit.model.CanvasColour;
import com.elrebex.design.edit.model.CanvasContent;
import com.elrebex.design.edit.model.CanvasEffectColor;
import com.elrebex.design.edit.model.CanvasEffectLayer;
import com.elrebex.design.edit.model.CanvasEffectStyle;
import com.elrebex.design.edit.model.CanvasFrame;
import com.elrebex.design.edit.model.CanvasGroupContent;
import com.elrebex.design.edit.model.CanvasMarkContent;
import com.elrebex.design.edit.model.CanvasModel;
import com.elrebex.design.edit.model.CanvasPhotoContent;
import com.elrebex.design.edit.model.CanvasShadow;
import com.elrebex.design.edit.model.CanvasStroke;
import com.elrebex.design.edit.model.CanvasSvgContent;
import com.elrebex.design.edit.model.CanvasTextContent;
import com.elrebex.design.edit.model.CanvasTexture;
import com.elrebex.design.edit.model.CanvasTransform;
import com.elrebex.design.edit.undo.CanvasPropertyCommand;
import com.elrebex.design.edit.undo.EditCommand;
import com.elrebex.design.edit.undo.ElementGroupCommand;
import com.elrebex.design.edit.undo.ElementPropertyCommand;
import com.elrebex.design.edit.undo.LayerIndexCommand;
import com.elrebex.design.edit.undo.StringPropertyCommand;
import com.elrebex.design.edit.undo.ToggleStateCommand;
import com.elrebex.design.edit.undo.TransformMatrixCommand;
import com.elrebex.design.edit.view.CanvasBgView;
import com.elrebex.design.edit.view.CanvasEditLayout;
import com.elrebex.design.edit.view.CanvasMarkDrawView;
import com.elrebex.design.edit.view.CanvasRepeatGroupContainer;
import com.elrebex.design.edit.view.EditViewGroup;
import com.elrebex.design.edit.view.EffectImageView;
import com.elrebex.design.edit.view.TransformView;
import com.elrebex.design.util.BitmapUtils;
import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.util.DisplayUtils;
import com.elrebex.design.util.FileUtil;
import com.elrebex.design.nativecode.NativeImageUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;

/**
 * Listens to the edit layout for size changes, content scale, background taps, empty taps, mark
 * strokes and repeat-group taps. All listener registration happens in the constructor, so one
 * controller serves one CanvasEditLayout.
 */
public class CanvasEditController implements View.OnLayoutChangeListener, CanvasEditLayout.OnContentScaleListener, CanvasBgView.Listener, EditViewGroup.OnNoViewFocusListener, CanvasMarkDrawView.Listener, CanvasRepeatGroupContainer.Listener
{
    private final String TAG = CanvasEditController.class.getName();

    private Context mContext = null;
    /**
     * Replaced wholesale by setModel. getCanvasWidth and getCanvasHeight read its data without a
     * null check, so they need a loaded model.
     */
    private CanvasModel mCanvasModel = null;

    /**
     * The view tree this controller edits. Its view container's children must stay in the same
     * order as mElementList, which insertElement checks before adding.
     */
    private CanvasEditLayout mCanvasEditLayout = null;
    //编辑监听器
    private EditElementListener mEditElemListener = null;
    //画布当前缩放值
    private float mCanvasScale = 1.0f;

    //模板文件路径
    private String mBaseDir = null;
    //设计相对路径
    private String mRelativeDir = null;
    //设计绝对路径
    private String mDesignDir = null;
    //字体绝对路径
    private String mFontsDir = null;

    //图片地址前缀
    private String mImageUrlPrefix = null;

    //元素集合
    private List<EditElement> mElementList = null;

    //编辑堆栈
    private List<EditCommand> mUndoStack = null;
    /**
     * Redo list. undo moves commands here from the end of the undo list, redo moves them back, and
     * pushAction empties it whenever a new action is recorded.
     */
    private List<EditCommand> mRedoStack = null;

    //记录当前使用画笔的元素（对其蒙层进行修改）
    private PhotoEditElement mCurMarkElement = null;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the controller. Background file writes use it to return to that thread before touching views
     * or the model.
     */
    private Handler mHand = null;

    /**
     * Sets up paths and folders, registers this object on the layout and defers the model load.
     * The model passed here is stored at once, but the views are built only when loadModel runs.
     */
    public CanvasEditController(Context context,
                                CanvasModel canvasModel,
                                long userId,
                                long menuId,
                                long designId,
                                String baseDir,
                                String urlPrefix,
                                CanvasEditLayout canvasEditLayout,
                                EditElementListener elementListener)
    {
        this.mContext = context;

        this.mCanvasModel = canvasModel;
        this.mCanvasEditLayout = canvasEditLayout;
        this.mEditElemListener = elementListener;

        //保存模板文件路径
        this.mBaseDir = baseDir;
        // baseDir must be non-empty. A trailing slash is added unless it already ends in a forward
        // or back slash, so later concatenations such as baseDir plus a relative path form valid
        // paths.
        if(mBaseDir.charAt(mBaseDir.length() - 1) != '/' && mBaseDir.charAt(mBaseDir.length() - 1) != '\\')
        {
            mBaseDir = mBaseDir + "/";
        }

        //设置设计相对路径
        this.mRelativeDir = String.format("user/%s/design_new/%s/%s/", userId, menuId, designId);
        // The design folder is baseDir plus user/<userId>/design_new/<menuId>/<designId>/; for
        // example, ids 7, 3 and 12 give base/user/7/design_new/3/12/.
        this.mDesignDir = this.mBaseDir + mRelativeDir;
        // Every saved photo, mark and mask goes into the images subfolder, so it is created up
        // front; mkdirs also builds any missing parent folders.
        File designDir = new File(this.mDesignDir + "images");
        if(!designDir.exists())
        {
            designDir.mkdirs();
        }

        //字体文件存储在应用文件目录中
        this.mFontsDir = context.getFilesDir().getAbsolutePath();
        // Fonts live under the app's private files folder rather than the design folder, so every
        // design shares the same downloaded fonts.
        this.mFontsDir += "/fonts/";
        File fontsDir = new File(this.mFontsDir);
        if(!fontsDir.exists())
        {
            fontsDir.mkdirs();
        }

        this.mImageUrlPrefix = urlPrefix;

        // These three lists start empty and are only ever cleared, never replaced, so a caller
        // holding getElementList sees later changes.
        this.mElementList = new ArrayList<>();
        this.mUndoStack = new ArrayList<>();
        this.mRedoStack = new ArrayList<>();

        mHand = new Handler();

        mCanvasEditLayout.setImageUrlPrefix(urlPrefix);

        // Every callback interface this class implements is hooked to the layout here.
        // onLayoutChange is registered as well, and it reacts only when the view passed to it is
        // this layout.
        mCanvasEditLayout.setOnLayoutContentScaleListener(this);
        mCanvasEditLayout.setOnBgViewUpdateListener(this);
        mCanvasEditLayout.setOnNoViewFocusListener(this);
        mCanvasEditLayout.setOnMarkDrawListener(this);
        mCanvasEditLayout.setOnGroupLayoutSelectedListener(this);
        mCanvasEditLayout.addOnLayoutChangeListener(this);

        //等待canvasEditLayout布局后再去装载Model
        mCanvasEditLayout.post(() -> loadModel(canvasModel));
    }

    /**
     * 装载Model并通知监听器
     */
    private void loadModel(CanvasModel canvasModel)
    {
        // setModel needs the layout's measured size to compute the canvas scale, which is why the
        // constructor posts this call. The listener is told the stage is ready only after the
        // views are built.
        setModel(canvasModel);

        if (null != mEditElemListener)
        {
            mEditElemListener.onStageUpdated();
        }
    }

    /**
     * Replaces the model and rebuilds from scratch: it clears the elements and both undo lists,
     * removes every view, fits the canvas scale to the layout, applies the background and then
     * loads the elements. A null model or layout is ignored, and a model without data leaves an
     * empty stage.
     */
    public void setModel(CanvasModel canvasModel)
    {
        if (null == canvasModel || null == mCanvasEditLayout)
        {
            return;
        }

        mCanvasModel = canvasModel;
        mElementList.clear();
        mUndoStack.clear();
        mRedoStack.clear();

        // Clearing the selection before removeAllViews keeps the container from pointing at a view
        // that is about to be removed.
        if (null != mCanvasEditLayout.getViewContainer())
        {
            if (null != mCanvasEditLayout.getViewContainer().getSelectedEditView())
            {
                mCanvasEditLayout.getViewContainer().setSelectedEditView(null);
            }
            mCanvasEditLayout.getViewContainer().removeAllViews();
        }

        if (null == mCanvasModel.data)
        {
            return;
        }

        //计算编辑画布缩放值
        float scale = (float) mCanvasEditLayout.getWidth() / mCanvasModel.data.width;
        // The fit scale is the smaller of the width and height ratios, so the whole canvas fits
        // the layout. A 1080x1500 layout and a 2000x2000 model give 0.54 and 0.75, so 0.54 is
        // used. Equal ratios take the height value, which is the same number.
        float tempScale = (float) mCanvasEditLayout.getHeight() / mCanvasModel.data.height;
        if (!(scale < tempScale))
        {
            scale = tempScale;
        }

        // setCanvasScale also re-renders elements, but the list was just cleared, so here it
        // mainly sizes the content and reapplies any stored background frame and effects.
        setCanvasScale(scale);

        if (null == mCanvasModel.data)
        {
            return;
        }

        //加载背景
        if (null != mCanvasModel.data.background)
        {
            //1.0.0版本模板默认白色背景
            String oldKey = "#FFFFFF";
            // Version 1.0.0 templates default to a white background when no colour is stored;
            // every other version defaults to fully transparent.
            if (!TextUtils.equals(mCanvasModel.version, "1.0.0"))
            {
                oldKey = "#00000000";
            }

            // A missing texture gives an empty mode and uri, and a missing or empty colour list
            // falls back to the default above. recordState is false, so loading creates no undo
            // entry.
            setCanvasBackground(
                    null == mCanvasModel.data.background.texture ? "" : mCanvasModel.data.background.texture.mode,
                    null == mCanvasModel.data.background.texture ? "" : mCanvasModel.data.background.texture.uri,
                    (null == mCanvasModel.data.background.colour || null == mCanvasModel.data.background.colour.colors || mCanvasModel.data.background.colour.colors.isEmpty()) ? oldKey : mCanvasModel.data.background.colour.colors.get(0),
                    mCanvasModel.data.background.transform,
                    mCanvasModel.data.background.maskURI,
                    mCanvasModel.data.background.frame,
                    mCanvasModel.data.background.stroke,
                    mCanvasModel.data.background.shadow,
                    mCanvasModel.data.background.effectLayers,
                    false);
        }

        // With no contents there is nothing more to load, and the background is already in place.
        if (null == mCanvasModel.data.contents || mCanvasModel.data.contents.isEmpty())
        {
            return;
        }

        //加载元素
        loadElements();
    }

    /**
     * 装载元素
     */
    private void loadElements()
    {
        // Builds one element per model entry, drops entries whose type constructEditElement does
        // not support, and then adds the rest bottom to top by zorder.
        if (null == mCanvasModel.data.contents)
        {
            return;
        }

        //保存视图数据
        ArrayList<EditElement> tempList = new ArrayList<>();

        CanvasContent canvasContent;
        for (int index = 0; index < mCanvasModel.data.contents.size(); ++index)
        {
            //根据数据构建视图元素
            canvasContent = mCanvasModel.data.contents.get(index);
            // constructEditElement picks the element class from the content. A null result leaves
            // that content in the model but gives it no view.
            EditElement editElement = EditElement.constructEditElement(mContext, this, canvasContent);

            //如果构建编辑元素失败,说明不支持此类型对象
            if (editElement == null)
            {
                continue;
            }

            tempList.add(editElement);
        }

        //zOrder从小到大排列
        Collections.sort(tempList, new Comparator<EditElement>()
        {
            // The comparator is plain subtraction of zorders. Collections.sort is stable, so
            // entries with equal zorder keep their model order.
            @Override
            public int compare(EditElement o1, EditElement o2)
            {
                return o1.getZOrder() - o2.getZOrder();
            }
        });

        // Adding in sorted order makes the list index and the view index both rise with zorder,
        // which insertElementByZOrder and the top-plus-one zorder rule for new elements rely on.
        for (EditElement editElement : tempList)
        {
            //初始化加载,不写入模型也不记录操作
            appendElement(editElement, false, false);
        }
    }

    /**
     * 设置图片区域拉伸类型
     *
     * @param isAreaInterpolation
     */
    private void applyPhotoFlag(boolean isAreaInterpolation)
    {
        // Photos inside groups are reached through the group member list because they are not in
        // mElementList themselves. exportBitmap turns area interpolation on, and captureEditBitmap
        // turns it off again.
        if (null == mElementList)
        {
            return;
        }

        for (EditElement editElement : mElementList)
        {
            // Type 1 is a photo and type 10 a group, matching the casts below.
            if (1 == editElement.getElementType())
            {
                ((PhotoEditElement) editElement).setAreaInterpolation(isAreaInterpolation);
            }
            else if(10 == editElement.getElementType())
            {
                //取出组合中的图片元素设置拉伸类型
                List<CanvasEditElementGroup.GroupMember> members = ((CanvasEditElementGroup)editElement).getGroupMemberList();
                if(null == members || members.isEmpty())
                {
                    continue;
                }

                for(CanvasEditElementGroup.GroupMember member : members)
                {
                    if(null == member || null == member.element)
                    {
                        continue;
                    }
                    if(1 == member.element.getElementType())
                    {
                        ((PhotoEditElement) (member.element)).setAreaInterpolation(isAreaInterpolation);
                    }
                }
            }
        }
    }

    /**
     * 刷新蒙层预览
     */
    private void refreshMarkPreview()
    {
        // -1 marks that no opacity was saved, so the restore step below runs only when an element
        // was hidden.
        float opacity = -1;
        if (null != mCurMarkElement)
        {
            //先将opacity保存，然后把当前图层的透明度设置为0
            opacity = mCurMarkElement.getOpacity();
            // Hiding the photo being edited means the bitmap captured for setMarkBlendBitmap
            // leaves that photo out.
            mCurMarkElement.setOpacity(0);
        }

        //绘制画布内容得到最新画布数据
        mCanvasEditLayout.getMarkDrawView().setMarkBlendBitmap(captureCanvasBitmap(true));

        //恢复透明度
        if (null != mCurMarkElement && -1 != opacity)
        {
            mCurMarkElement.setOpacity(opacity);
        }
    }

    /**
     * Detaches an element's view, drops it from mElementList and, for a group, removes its repeat
     * layout. isRemoveModel also takes its content out of the model, and isPushAction records a
     * ToggleStateCommand with state 2, the removal state. It returns true in every case.
     */
    private boolean removeElement(EditElement editElement, boolean isRemoveModel, boolean isPushAction)
    {
        mCanvasEditLayout.removeEditView(editElement.getEditView());

        //在素材列表中删除元素
        mElementList.remove(editElement);

        //如果是组合，则删除布局
        if (10 == editElement.getElementType())
        {
            mCanvasEditLayout.getRepeatGroupContainer()
                    .removeGroupLayout(((CanvasEditElementGroup) editElement).getGroupLayout());
        }

        //在模板数据中删除元素
        if (isRemoveModel && null != mCanvasModel.data.contents)
        {
            // List.remove drops the first entry equal to this element's content object.
            mCanvasModel.data.contents.remove(editElement.getContentData());
        }

        //推入堆栈，记录动作
        if (isPushAction)
        {
            pushAction(new ToggleStateCommand(mContext, editElement, this, 2));
        }

        return true;
    }

    /**
     * Turns template-unit stroke, shadow and extra layers into view-unit layers for the layout.
     * The first entry holds the scaled stroke and shadow, either of which may be null, and each
     * extra layer is cloned and then scaled. Widths and offsets are multiplied by mCanvasScale,
     * but shadow blur is copied unchanged, so a stroke width of 10 at scale 0.5 becomes 5. Returns
     * null when there is nothing to draw.
     */
    private List<CanvasEffectLayer> buildScaledEffects(CanvasStroke stroke, CanvasShadow shadow, List<CanvasEffectLayer> effectLayers)
    {
        if (null == stroke && null == shadow && (null == effectLayers || effectLayers.isEmpty()))
        {
            return null;
        }

        List<CanvasEffectLayer> result = new ArrayList<>();

        CanvasEffectLayer baseLayer = new CanvasEffectLayer();

        //模板笔画缩放
        if (null != stroke)
        {
            baseLayer.stroke = new CanvasStroke(stroke.type, stroke.width * mCanvasScale, stroke.color);
        }
        else
        {
            baseLayer.stroke = null;
        }

        //模板阴影缩放
        if (null != shadow)
        {
            baseLayer.shadow = new CanvasShadow(shadow.dx * mCanvasScale, shadow.dy * mCanvasScale, shadow.blur, shadow.color);
        }
        else
        {
            baseLayer.shadow = null;
        }

        result.add(baseLayer);

        if (null != effectLayers && !effectLayers.isEmpty())
        {
            for (int index = 0; index < effectLayers.size(); ++index)
            {
                //需要复制一份，不然外部的会被修改
                CanvasEffectLayer layer = effectLayers.get(index).clone();

                //偏移缩放
                layer.dx *= mCanvasScale;
                layer.dy *= mCanvasScale;

                //笔画缩放
                if (null != layer.stroke && layer.stroke.isEnable())
                {
                    layer.stroke.width *= mCanvasScale;
                }
                //阴影缩放
                if (null != layer.shadow && layer.shadow.isEnable())
                {
                    layer.shadow.dx *= mCanvasScale;
                    layer.shadow.dy *= mCanvasScale;
                }

                result.add(layer);
            }
        }

        return result;
    }

    /**
     * Receives a finished stroke bitmap and its top-left position in template units; both are
     * multiplied by mCanvasScale when composed. Erase (7) and restore (8) rewrite the mask of the
     * current photo, or of the background when no photo is set. Every other type is saved as a new
     * mark element.
     */
    @Override
    public void onMarkDrawEnd(int markType, Bitmap markBitmap, float destX, float destY)
    {
        if (null == markBitmap)
        {
            return;
        }

        // The magnifier is needed only while a stroke is in progress, so it is closed and its
        // bitmap dropped first.
        if (null != mCanvasEditLayout)
        {
            //关闭放大镜
            mCanvasEditLayout.setIsShowMarkMagnifier(false);
            mCanvasEditLayout.setMarkMagnifierBitmap(null);
        }

        if (7 == markType || 8 == markType)
        {
            //橡皮和恢复直接修改Mask
            //创建混合图片
            Bitmap maskBitmap;
            if (null != mCurMarkElement)
            {
                // A photo mask is built in the photo's own rotated frame, while the background
                // mask covers the whole content area.
                maskBitmap = composeImageMask(mCurMarkElement, markType, markBitmap, destX, destY);
                //更新图层Mask
                mCurMarkElement.setMaskBitmap(maskBitmap, true);
            }
            else
            {
                maskBitmap = composeMaskBitmap(markType, markBitmap, destX, destY);
                //更新背景Mask
                setBackgroundMask(maskBitmap, true);
            }

            // After a restore, the translucent overlay has to reflect the new mask, so the draw
            // view's blend bitmap is rebuilt.
            if (8 == markType)
            {
                updateMarkBlend();
            }
        } else
        {
            // Types other than mosaic (5) and blur (6) reach this point with the style none.
            String markStyle = "none";
            if (5 == markType)
            {
                markStyle = "mosaic";
            }
            else if (6 == markType)
            {
                markStyle = "blur";
            }
            // recordAction is true, so adding the mark can be undone; the move to the bottom below
            // is not recorded separately.
            MarkEditItem markEditItem = addMarkFromBitmap(markBitmap, markStyle, true);
            if (null != markEditItem)
            {
                // The new element is placed at the stroke's recorded origin, so it lines up with
                // where the stroke was drawn.
                markEditItem.setPosition(destX, destY);

                //马赛克和模糊的元素图层在下层
                if (5 == markType || 6 == markType)
                {
                    // Index 0 puts a mosaic or blur mark under every other element; moveElementTo
                    // also renumbers every zorder.
                    moveElementTo(markEditItem, 0, false);
                }
            }
        }
    }

    @Override
    public void onMarkDrawMove(int markType, float lineWidth, List<PointF> pointList)
    {
        // Only erase and restore, with a positive width and at least one point, update the
        // magnifier path. The path is translucent red for restore and white for erase.
        if ((7 == markType || 8 == markType)
                && lineWidth > 0 && null != pointList && !pointList.isEmpty())
        {
            if (null != mCanvasEditLayout)
            {
                mCanvasEditLayout.setIsShowMarkMagnifier(true);
                int markColor;
                if (8 == markType)
                {
                    //恢复时显示红色高亮
                    markColor = ColorUtils.parseHexColor("#99FF0000");
                }
                else
                {
                    markColor = Color.WHITE;
                }
                mCanvasEditLayout.updateMarkMagnifierPath(lineWidth, markColor, pointList);
            }
        }
    }

    /**
     * For erase and restore, the magnifier gets a fresh capture of the whole canvas with imageOnly
     * true, so the transparency indicator is left as it is.
     */
    @Override
    public void onMarkMagnifierUpdate(int markType, float strokeWidth, int index)
    {
        if (7 == markType || 8 == markType)
        {
            if (null != mCanvasEditLayout)
            {
                mCanvasEditLayout.setIsShowMarkMagnifier(true);
                mCanvasEditLayout.setMarkMagnifierBitmap(captureCanvasBitmap(true));
            }
        }
    }


    /**
     * Sets the transform max size on every photo, including photos inside groups. exportBitmap
     * raises it to 5000 before drawing at full size, and captureEditBitmap sets it to 2000
     * afterwards.
     */
    private void applyPhotoIntSetting(int drawableSize)
    {
        if (null == mElementList)
        {
            return;
        }

        for (EditElement editElement : mElementList)
        {
            if (1 == editElement.getElementType())
            {
                ((PhotoEditElement) editElement).setTransformMaxSize(drawableSize);
            }
            else if(10 == editElement.getElementType())
            {
                //取出组合中的图片元素设置最大尺寸
                List<CanvasEditElementGroup.GroupMember> members = ((CanvasEditElementGroup)editElement).getGroupMemberList();
                if(null == members || members.isEmpty())
                {
                    continue;
                }

                for(CanvasEditElementGroup.GroupMember member : members)
                {
                    if(null == member || null == member.element)
                    {
                        continue;
                    }
                    if(1 == member.element.getElementType())
                    {
                        ((PhotoEditElement) (member.element)).setTransformMaxSize(drawableSize);
                    }
                }
            }
        }
    }

    /**
     * Builds a new background mask at content size. It starts from the current rendered mask, or
     * from solid black when there is none, then draws the stroke scaled by mCanvasScale at its
     * scaled origin. Erase uses DST_OUT so stroke alpha removes mask alpha, and restore uses
     * SRC_OVER so the stroke adds it back. A stroke at (100, 40) with scale 0.5 is drawn at (50,
     * 20).
     */
    private Bitmap composeMaskBitmap(int markType, Bitmap newMarkBitmap, float destX, float destY)
    {
        Bitmap result;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //缩放涂抹矩阵
        newMarkBitmap = BitmapUtils.scaleBitmap(newMarkBitmap, mCanvasScale, mCanvasScale);
        //建造画布
        int resultWidth = (int) mCanvasEditLayout.getContentWidth();
        int resultHeight = (int) mCanvasEditLayout.getContentHeight();
        result = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(result);

        //画原来的Mask
        if (null == mCanvasEditLayout.getBackgroundView().getRenderMaskBitmap())
        {
            // Solid black gives a fully opaque starting mask for a background that has no mask
            // yet.
            canvasResult.drawColor(Color.BLACK);
        }
        else
        {
            canvasResult.drawBitmap(mCanvasEditLayout.getBackgroundView().getRenderMaskBitmap(), 0, 0, paint);
        }

        if (7 == markType)
        {
            //擦除：从原蒙层中去除涂抹区域
            PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            paint.setXfermode(porterDuffXfermode);
        }
        else if (8 == markType)
        {
            PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
            paint.setXfermode(porterDuffXfermode);
        }

        canvasResult.drawBitmap(newMarkBitmap,
                (int) Math.floor(destX * mCanvasScale),
                (int) Math.floor(destY * mCanvasScale),
                paint);
        paint.setXfermode(null);

        return result;
    }

    /**
     * Builds a mask for one photo. The stroke is drawn in black on a content-sized canvas, the
     * photo's rotated rectangle is cut out of it, and the result is merged with any mask the photo
     * view already holds. Returned bitmaps match the photo's displayed box: width times scaleX
     * times mCanvasScale.
     */
    private Bitmap composeImageMask(PhotoEditElement photoEditElement, int markType, Bitmap newMarkBitmap, float destX, float destY)
    {
        Bitmap result;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //缩放涂抹矩阵
        newMarkBitmap = BitmapUtils.scaleBitmap(newMarkBitmap, mCanvasScale, mCanvasScale);
        //创建画布
        int resultWidth = (int) mCanvasEditLayout.getContentWidth();
        int resultHeight = (int) mCanvasEditLayout.getContentHeight();
        Bitmap bitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //在画布坐标系上绘制用户涂抹的Mask
        paint.setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
        // The SRC_IN colour filter with black recolours every stroke pixel to black while keeping
        // its alpha, so only stroke coverage matters.
        canvas.drawBitmap(newMarkBitmap,
                (int) Math.floor(destX * mCanvasScale),
                (int) Math.floor(destY * mCanvasScale),
                paint);
        paint.setColorFilter(null);

        //将Bitmap按照图片元素的矩形区域剪切，并且旋转
        CanvasTransform transform = photoEditElement.getContentData().transform;
        // The rectangle is the photo's box in view units: left 100, width 400, scaleX 0.5 and
        // canvas scale 0.5 give an x range of 50 to 150. The rotation is passed so the cut follows
        // the photo's angle.
        Bitmap cropBitmap = BitmapUtils.rotateBitmapRegion(bitmap,
                transform.left * mCanvasScale,
                transform.top * mCanvasScale,
                (transform.left + transform.width * transform.scaleX) * mCanvasScale,
                (transform.top + transform.height * transform.scaleY) * mCanvasScale,
                transform.rotate);

        //如果图片已有Mask，则需要与原Mask合并
        EffectImageView effectImageView = null;
        if (null != photoEditElement.getEditView())
        {
            effectImageView = (EffectImageView) photoEditElement.getEditView().getContentView();
        }

        // With an existing mask, the cropped stroke is drawn first and the old mask is drawn over
        // it through the xfermode. SRC_OUT keeps old mask pixels only where the stroke is absent,
        // and SRC_OVER lays the old mask over the stroke so both are kept.
        if (null != effectImageView && null != effectImageView.getMaskBitmap())
        {
            //创建与图片显示区域一样大小的Bitmap
            bitmap = Bitmap.createBitmap((int) (transform.width * transform.scaleX * mCanvasScale), (int) (transform.height * transform.scaleY * mCanvasScale), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

            canvas.drawBitmap(cropBitmap, 0, 0, paint);
            if (7 == markType)
            {
                PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
                paint.setXfermode(porterDuffXfermode);
            }
            else if (8 == markType)
            {
                PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
                paint.setXfermode(porterDuffXfermode);
            }

            // The old mask is stretched from its own pixel size to the view's content size before
            // it is drawn.
            Matrix dstMatrix = new Matrix();
            dstMatrix.postScale(effectImageView.getContentWidth() / effectImageView.getMaskBitmap().getWidth(), effectImageView.getContentHeight() / effectImageView.getMaskBitmap().getHeight());

            //原始Mask
            canvas.drawBitmap(effectImageView.getMaskBitmap(), dstMatrix, paint);

            paint.setXfermode(null);

            result = bitmap;
        }
        else if (7 == markType)
        {
            // With no existing mask, erasing cuts the stroke out of a full opaque mask.
            bitmap = Bitmap.createBitmap(cropBitmap.getWidth(), cropBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(cropBitmap, 0, 0, paint);
            paint.setXfermode(null);
            result = bitmap;
        }
        else
        {
            // With no existing mask, the cropped stroke itself becomes the mask for a restore.
            result = cropBitmap;
        }

        return result;
    }

    /**
     * 根据组合布局查找组合元素
     */
    private CanvasEditElementGroup findGroupByLayout(FrameLayout layout)
    {
        // Compares layouts by reference and searches only the top-level groups in mElementList.
        if (null == layout || null == mElementList || mElementList.isEmpty())
        {
            return null;
        }

        for (EditElement editElement : mElementList)
        {
            if (10 == editElement.getElementType())
            {
                CanvasEditElementGroup group = (CanvasEditElementGroup) editElement;
                if (layout == group.getGroupLayout())
                {
                    return group;
                }
            }
        }

        return null;
    }

    /**
     * 设置元素及组合成员的内容缩放
     */
    private void applyElementScale(EditElement editElement, float scale)
    {
        // Group members are scaled as well, because member views are not in mElementList.
        // onContentScale and insertElement both come through here.
        if (null != editElement.getEditView())
        {
            editElement.getEditView().applyContentScale(scale);
        }

        if (10 == editElement.getElementType())
        {
            List<CanvasEditElementGroup.GroupMember> members = ((CanvasEditElementGroup) editElement).getGroupMemberList();
            if (null == members || members.isEmpty())
            {
                return;
            }

            for (CanvasEditElementGroup.GroupMember member : members)
            {
                if (null != member && null != member.element && null != member.element.getEditView())
                {
                    member.element.getEditView().applyContentScale(scale);
                }
            }
        }
    }

    /**
     * 在指定位置插入元素
     */
    private boolean insertElement(EditElement editElement, int index, boolean isAddModel, boolean isPushAction)
    {
        // The container and mElementList must be in step. If their counts differ, the element is
        // not added, an error is logged and false is returned.
        int childCount = mCanvasEditLayout.getViewContainer().getChildCount();
        if (childCount != mElementList.size())
        {
            Log.e(TAG, "view count not equal elem count!!");
            return false;
        }

        // index may equal childCount, which appends; appendElement passes exactly that value.
        if (index >= 0 && index <= childCount)
        {
            editElement.setEditListener(mEditElemListener);
            // A group rebuilds its whole view tree, members included, while any other element
            // renders only its own view.
            if (10 == editElement.getElementType())
            {
                ((CanvasEditElementGroup) editElement).resetAndRenderGroupView();
            }
            else
            {
                editElement.renderEditView();
            }

            // A view still attached to another parent is detached first, because ViewGroup.addView
            // rejects a child that already has a parent.
            TransformView editView = editElement.getEditView();
            if (null != editView.getParent())
            {
                ((ViewGroup) editView.getParent()).removeView(editView);
            }
            mCanvasEditLayout.addEditView(editView, index);
            mElementList.add(index, editElement);
            // A new view gets the layout's current content scale, so it matches existing elements
            // at once.
            applyElementScale(editElement, mCanvasEditLayout.getContentScale());

            //写入模板数据
            if (isAddModel)
            {
                // The contents list is created on demand for a model that had none.
                if (null == mCanvasModel.data.contents)
                {
                    mCanvasModel.data.contents = new ArrayList<>();
                }
                mCanvasModel.data.contents.add(editElement.getContentData());
            }

            if (isPushAction)
            {
                // State 1 marks an added element; removeElement uses 2 for a removal.
                pushAction(new ToggleStateCommand(mContext, editElement, this, 1));
            }
        }

        return true;
    }

    public CanvasBgView getBackgroundView()
    {
        if (null == mCanvasEditLayout)
        {
            return null;
        }

        return mCanvasEditLayout.getBackgroundView();
    }

    /**
     * Redraws a group's repeat layout after its bitmap or parameters change. Groups without a
     * layout or bitmap, and groups whose mode is not repeat, are skipped.
     */
    public void refreshRepeatGroup(CanvasEditElementGroup canvasEditElementGroup)
    {
        if (null == mCanvasEditLayout
                || null == mCanvasEditLayout.getRepeatGroupContainer()
                || null == canvasEditElementGroup
                || null == canvasEditElementGroup.getGroupLayout()
                || null == canvasEditElementGroup.getGroupBitmap())
        {
            return;
        }

        CanvasGroupContent cid = (CanvasGroupContent) canvasEditElementGroup.getContentData();

        //只处理重复排列的组合修改
        if (!TextUtils.equals("repeat", cid.mode))
        {
            return;
        }

        // Missing repeat parameters default to scale 1, spacing 0 and crisscross 0.
        float groupScale = null == cid.repeatParam ? 1.0f : cid.repeatParam.scale;
        float groupSpacing = null == cid.repeatParam ? 0 : cid.repeatParam.spacing;
        float groupCrisscross = null == cid.repeatParam ? 0 : cid.repeatParam.crisscross;

        mCanvasEditLayout.getRepeatGroupContainer().updateGroupLayout(
                canvasEditElementGroup.getGroupLayout(),
                canvasEditElementGroup.getGroupBitmap(),
                canvasEditElementGroup.getCustomTopView(),
                groupScale,
                groupSpacing,
                groupCrisscross,
                cid.rotate);
    }

    /**
     * Second step of exportBitmap, run after the layout was given model size. It draws the layout
     * into a bitmap of model width and height, restores photo settings and the transparency
     * indicator, puts back the saved layout size, and posts finishCapture so the callback runs
     * after that change.
     */
    private void captureEditBitmap(ViewGroup.LayoutParams savedLayoutParams, int savedWidth, int savedHeight, CanvasRenderer.ResultCallback<Bitmap> callback)
    {
        //构建位图并且设定大小
        Bitmap bitmap = Bitmap.createBitmap(mCanvasModel.data.width, mCanvasModel.data.height, Bitmap.Config.ARGB_8888);
        //生成画布
        Canvas canvas = new Canvas(bitmap);
        //绘制视图内容
        mCanvasEditLayout.draw(canvas);

        // Photos are switched back to area interpolation off and a max size of 2000.
        applyPhotoFlag(false);
        applyPhotoIntSetting(2000);

        //还原透明度
        if (null != mCanvasEditLayout.getBackgroundView() && mCanvasEditLayout.getBackgroundView().hasTransparency())
        {
            mCanvasEditLayout.getBackgroundView().setTransparentVisibility(true);
        }

        //还原布局尺寸
        savedLayoutParams.width = savedWidth;
        savedLayoutParams.height = savedHeight;

        mCanvasEditLayout.setLayoutParams(savedLayoutParams);
        mCanvasEditLayout.post(() ->
        {
            finishCapture(callback, bitmap);
        });
    }

    /**
     * 开启涂抹
     */
    public boolean startMarkDraw(int markType, float lineWidth, String color, PhotoEditElement photoEditElement)
    {
        //当前底层编辑View不存在，返回
        if (null == mCanvasEditLayout || null == mCanvasEditLayout.getMarkDrawView())
        {
            return false;
        }

        // The selection is cleared before the draw view is shown and given the tool's type, width
        // and colour.
        mCanvasEditLayout.setSelectedEditView(null);
        mCanvasEditLayout.getMarkDrawView().setVisibility(View.VISIBLE);
        mCanvasEditLayout.getMarkDrawView().setMarkType(markType);
        mCanvasEditLayout.getMarkDrawView().setMarkWidth(lineWidth);
        mCanvasEditLayout.getMarkDrawView().setMarkColor(color);

        // A null photo means strokes edit the background mask; onMarkDrawEnd and updateMarkBlend
        // both branch on this field.
        mCurMarkElement = photoEditElement;

        //创建混合图片
        if (5 == markType || 6 == markType || 7 == markType || 8 == markType)
        {
            // Mosaic, blur, erase and restore all draw over a prepared blend bitmap, which
            // updateMarkBlend builds for the current type.
            updateMarkBlend();
        }

        if (null != photoEditElement && null != photoEditElement.getEditView() && null != photoEditElement.getEditView().getContentView())
        {
            EffectImageView effectImageView = (EffectImageView) photoEditElement.getEditView().getContentView();
            // Restore switches the photo view to display mode 2 and every other tool uses mode 0;
            // hideMarkDraw sets mode 2 back to 0.
            if (8 == markType)
            {
                effectImageView.setDisplayMode(2);
            } else
            {
                effectImageView.setDisplayMode(0);
            }
        }

        return true;
    }

    /**
     * 关闭涂抹
     */
    public void hideMarkDraw()
    {
        if (null == mCanvasEditLayout || null == mCanvasEditLayout.getMarkDrawView())
        {
            return;
        }

        // INVISIBLE hides the draw view but keeps its place in layout.
        mCanvasEditLayout.getMarkDrawView().setVisibility(View.INVISIBLE);

        // The photo's display mode is reset only if it is still 2, so a mode set elsewhere is left
        // alone. The field is then cleared, so strokes target the background until startMarkDraw
        // sets another photo.
        if (null != mCurMarkElement)
        {
            //结束涂抹之后要恢复图片显示模式
            if (null != mCurMarkElement && null != mCurMarkElement.getEditView() && null != mCurMarkElement.getEditView().getContentView())
            {
                EffectImageView effectImageView = (EffectImageView) (mCurMarkElement.getEditView().getContentView());
                if (2 == effectImageView.getDisplayMode())
                {
                    effectImageView.setDisplayMode(0);
                }
            }

            mCurMarkElement = null;
        }

        // bringToFront moves a view to the top of its parent's drawing order. The repeat group
        // container is raised first and the custom container last, so when they share a parent the
        // custom container ends on top.
        mCanvasEditLayout.getRepeatGroupContainer().bringToFront();
        mCanvasEditLayout.getCustomContainerLayout().bringToFront();
    }

    /**
     * 开启裁剪
     *
     * @param left        裁剪视图左坐标
     * @param top         裁剪视图上坐标
     * @param width       裁剪视图宽度
     * @param height      裁剪视图高度
     * @param rotate      裁剪视图旋转
     * @param bitmap      透明区域位图
     * @param cornerVisible 是否显示透明区域角标
     * @param transformView 变换作用的视图
     */
    public boolean startCrop(float left, float top, float width, float height, float rotate, Bitmap bitmap, boolean cornerVisible, TransformView transformView)
    {
        // Returns false for a missing crop view, a non-positive width or height, a null bitmap or
        // a null target view.
        if (null == mCanvasEditLayout || null == mCanvasEditLayout.getCropMaskView() || width <= 0 || height <= 0 || null == bitmap || null == transformView)
        {
            return false;
        }

        mCanvasEditLayout.getCropMaskView().setVisibility(View.VISIBLE);
        mCanvasEditLayout.getCropMaskView().setAreaRect(left, top, width, height, rotate);
        mCanvasEditLayout.getCropMaskView().setAlphaAreaBitmap(bitmap);
        mCanvasEditLayout.getCropMaskView().setAlphaAreaCornerVisible(cornerVisible);
        mCanvasEditLayout.getCropMaskView().bindTransformView(transformView);
        mCanvasEditLayout.invalidateCropMask();
        return true;
    }

    /**
     * 关闭裁剪
     */
    public void hideCropMask()
    {
        if (null == mCanvasEditLayout || null == mCanvasEditLayout.getCropMaskView())
        {
            return;
        }

        mCanvasEditLayout.getCropMaskView().setVisibility(View.INVISIBLE);
        mCanvasEditLayout.invalidateCropMask();

    }

    /**
     * 从文件添加图片，图片会被拷贝到设计目录
     *
     * @param path
     * @return
     */
    public PhotoEditElement addPhotoFromFile(String path, boolean saveState)
    {
        // Copies the file into the design's images folder under a random UUID name with a .png
        // extension, whatever the source format, then reads only its bounds to size the element.
        if (TextUtils.isEmpty(path))
        {
            return null;
        }

        if (!FileUtil.isFileExists(path))
        {
            Log.e(TAG, "not exist photo to add, path: " + path);
            return null;
        }

        //设计内部相对路径
        String relativePath = "images/" + UUID.randomUUID().toString() + ".png";
        //内部图片绝对路径
        String absolutePath = mDesignDir + relativePath;
        //将外部图片拷贝到编辑工程内部
        boolean ret = FileUtil.copyFile(path, absolutePath);

        if (!ret)
        {
            Log.e(TAG, "copy photo failed, path: " + path);
            return null;
        }

        //获取图片的尺寸和宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        //只解析图片边沿，获取宽高
        options.inJustDecodeBounds = true;
        // inJustDecodeBounds decodes no pixels, so this stays cheap even for large photos. A
        // failed decode leaves both sizes at -1, and addPhotoElement then returns null.
        BitmapFactory.decodeFile(absolutePath, options);
        int photoWidht = options.outWidth;
        int photoHeight = options.outHeight;
        // Rotation is read from the source path. For 90 or 270 degrees width and height swap, so a
        // 4000x3000 photo rotated 90 degrees is added as 3000x4000.
        int rotation = BitmapUtils.getImageRotation(path);
        if (90 == rotation || 270 == rotation)
        {
            photoWidht = options.outHeight;
            photoHeight = options.outWidth;
        }

        return addPhotoElement(relativePath, photoWidht, photoHeight, null, saveState);
    }

    /**
     * 从位图添加图片，可附带蒙层位图
     */
    public PhotoEditElement addPhotoFromBitmap(Bitmap bitmap, Bitmap maskBitmap, boolean saveState)
    {
        // The bitmap is written through the native helper into the images folder; if that write
        // fails, nothing is added.
        if (null == bitmap || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0)
        {
            return null;
        }

        String relativePath = "images/" + UUID.randomUUID().toString() + ".png";
        if (!NativeImageUtils.writeBitmap(bitmap, mDesignDir + relativePath))
        {
            return null;
        }

        String maskPath;
        // The mask is optional. An empty or unwritable mask bitmap leaves the photo without a mask
        // instead of failing the whole add.
        if (null != maskBitmap && maskBitmap.getWidth() > 0 && maskBitmap.getHeight() > 0)
        {
            maskPath = "images/" + UUID.randomUUID().toString() + ".png";
            if (!NativeImageUtils.writeBitmap(maskBitmap, mDesignDir + maskPath))
            {
                maskPath = null;
            }
        }
        else
        {
            maskPath = null;
        }

        return addPhotoElement(relativePath, bitmap.getWidth(), bitmap.getHeight(), maskPath, saveState);
    }

    /**
     * 添加照片
     *
     * @param path
     * @param width
     * @param height
     * @return
     */
    public PhotoEditElement addPhotoElement(String path, int width, int height, String maskUri, boolean saveState)
    {
        // Needs a loaded model, a layout, a non-empty relative path and a positive size.
        if (null == mCanvasModel || null == mCanvasModel.data || null == mCanvasEditLayout || TextUtils.isEmpty(path) || width <= 0 || height <= 0)
        {
            return null;
        }

        //创建照片对象
        PhotoEditElement photoEditElement = new PhotoEditElement(mContext, this);

        //单个图片条目
        CanvasPhotoContent cpcd = new CanvasPhotoContent(path, width, height);
        // A new element sits one zorder above the current top, which is the last list entry
        // because the list is in zorder order, or at 0 on an empty canvas. With a top zorder of 7
        // the new photo gets 8.
        if (mElementList.isEmpty())
        {
            cpcd.zorder = 0;
        }
        else
        {
            cpcd.zorder = mElementList.get(mElementList.size() - 1).getZOrder() + 1;
        }

        //设置蒙层
        cpcd.imageMaskURI = maskUri;

        photoEditElement.setContentData(cpcd);

        // appendElement adds the view, the list entry and the model content; saveState decides
        // whether an add command is recorded.
        if (!appendElement(photoEditElement, true, saveState))
        {
            return null;
        }

        //选中图片
        mCanvasEditLayout.setSelectedEditView(photoEditElement.getEditView());

        return photoEditElement;
    }

    /**
     * 添加标记图片
     *
     * @param imagePath
     * @param width
     * @param height
     * @return
     */
    public MarkEditItem addMarkElement(String imagePath, int width, int height, String markStyle, boolean recordAction)
    {
        // Follows the same add pattern as photos but also needs a non-empty mark style, and the
        // new mark is not selected afterwards.
        if (null == mCanvasModel || null == mCanvasModel.data || null == mCanvasEditLayout
                || TextUtils.isEmpty(imagePath) || width <= 0 || height <= 0 || TextUtils.isEmpty(markStyle))
        {
            return null;
        }

        //创建标记对象
        MarkEditItem markEditItem = new MarkEditItem(mContext, this);
        CanvasMarkContent cid = new CanvasMarkContent(imagePath, width, height);
        cid.style = markStyle;
        if (mElementList.isEmpty())
        {
            cid.zorder = 0;
        }
        else
        {
            cid.zorder = mElementList.get(mElementList.size() - 1).getZOrder() + 1;
        }

        markEditItem.setContentData(cid);

        if (!appendElement(markEditItem, true, recordAction))
        {
            return null;
        }

        return markEditItem;
    }


    /**
     * 添加标记图片
     *
     * @param bitmap
     * @param markStyle
     * @return
     */
    public MarkEditItem addMarkFromBitmap(Bitmap bitmap, String markStyle, boolean recordAction)
    {
        // The stroke bitmap is saved with BitmapUtils.saveBitmap, and the element's size is the
        // bitmap's size in pixels.
        if (null == bitmap)
        {
            return null;
        }

        //设计内部相对路径
        String relativePath = "images/" + UUID.randomUUID().toString() + ".png";

        boolean ret = BitmapUtils.saveBitmap(bitmap, mDesignDir + relativePath, true);
        if (!ret)
        {
            return null;
        }

        return addMarkElement(relativePath, bitmap.getWidth(), bitmap.getHeight(), markStyle, recordAction);
    }

    /**
     * 添加SVG
     *
     * @param svgPath
     * @param width
     * @param height
     * @return
     */
    public SvgEditItem addSvgElement(String svgPath, int width, int height, boolean recordAction)
    {
        // svgPath is stored as given; it is not copied into the design folder.
        if (null == mCanvasModel || null == mCanvasModel.data || null == mCanvasEditLayout
                || TextUtils.isEmpty(svgPath) || width <= 0 || height <= 0)
        {
            return null;
        }

        //创建SVG对象
        SvgEditItem svgEditItem = new SvgEditItem(mContext, this);
        CanvasContent cid = new CanvasSvgContent(svgPath, width, height);
        if (mElementList.isEmpty())
        {
            cid.zorder = 0;
        }
        else
        {
            cid.zorder = mElementList.get(mElementList.size() - 1).getZOrder() + 1;
        }

        svgEditItem.setContentData(cid);

        if (!appendElement(svgEditItem, true, recordAction))
        {
            return null;
        }

        //选中SVG
        mCanvasEditLayout.setSelectedEditView(svgEditItem.getEditView());

        return svgEditItem;
    }

    /**
     * 添加文本元素
     *
     * @param content
     * @return
     */
    public CanvasEditElementText addTextElement(String content, float textSize, String textColor, String typeface, String textMinTypeface,
                                                boolean isBold, boolean isItalic, boolean isUnderline, float lineSpacingMult, float letterSpacingMult, boolean recordAction)
    {
        // Only the model and the layout are checked; every formatting argument goes straight into
        // the new CanvasTextContent.
        if (null == mCanvasModel || null == mCanvasModel.data || null == mCanvasEditLayout)
        {
            return null;
        }

        //创建文本对象
        CanvasEditElementText canvasEditElementText = new CanvasEditElementText(mContext, this);
        CanvasContent cid = new CanvasTextContent(content, textSize, textColor, typeface, textMinTypeface, isBold, isItalic, isUnderline, lineSpacingMult, letterSpacingMult);
        if (mElementList.isEmpty())
        {
            cid.zorder = 0;
        }
        else
        {
            cid.zorder = mElementList.get(mElementList.size() - 1).getZOrder() + 1;
        }

        canvasEditElementText.setContentData(cid);

        if (!appendElement(canvasEditElementText, true, recordAction))
        {
            return null;
        }

        //选中文本
        mCanvasEditLayout.setSelectedEditView(canvasEditElementText.getEditView());

        return canvasEditElementText;
    }

    /**
     * 修改画布尺寸
     *
     * @param width
     * @param height
     */
    public boolean changeCanvasSize(int width, int height, float scale, float translateX, float translateY, boolean saveState)
    {
        // Resizes the model canvas, refits the view scale to the new size and moves every element
        // by the given scale and translation, usually taken from computeFitScale. Photos (1) and
        // texts (3) use applyTransformScale, svgs (2) and marks (4) use applyTransform, and groups
        // (10) adjust their content.
        if (null == mCanvasModel || null == mCanvasEditLayout)
        {
            return false;
        }

        //保存撤销数据,保存旧尺寸
        int[] oldSize = null;
        // The old size is kept only when an undo entry will be written.
        if (saveState)
        {
            oldSize = new int[]{mCanvasModel.data.width, mCanvasModel.data.height};
        }

        mCanvasModel.data.width = width;
        mCanvasModel.data.height = height;

        //计算编辑画布缩放值
        float parentScale = (float) mCanvasEditLayout.getWidth() / width;
        // Uses the same fit rule as setModel: the smaller of the two ratios wins.
        float tempScale = (float) mCanvasEditLayout.getHeight() / height;
        if (!(parentScale < tempScale))
        {
            parentScale = tempScale;
        }

        // The scale is stored directly and only the content size is updated here; the background
        // and element re-render that setCanvasScale does is not run.
        mCanvasScale = parentScale;

        //重新设置画布大小
        int scaledWidth = (int) Math.ceil(mCanvasModel.data.width * mCanvasScale);
        // Math.ceil keeps the content from being a pixel short: 2000 x 0.5401 = 1080.2 becomes
        // 1081.
        int scaledHeight = (int) Math.ceil(mCanvasModel.data.height * mCanvasScale);
        mCanvasEditLayout.setContentScale(mCanvasScale, scaledWidth, scaledHeight);

        //遍历元素并且依次变换位置和大小
        if (null != mElementList)
        {
            for (EditElement editElement : mElementList)
            {
                int type = editElement.getElementType();
                if (1 == type)
                {
                    ((PhotoEditElement) editElement).applyTransformScale(scale, translateX, translateY);
                }
                else if (3 == type)
                {
                    ((CanvasEditElementText) editElement).applyTransformScale(scale, translateX, translateY);
                }
                else if (2 == type)
                {
                    ((SvgEditItem) editElement).applyTransform(scale, translateX, translateY);
                }
                else if (4 == type)
                {
                    ((MarkEditItem) editElement).applyTransform(scale, translateX, translateY);
                }
                else if (10 == type)
                {
                    ((CanvasEditElementGroup) editElement).adjustGroupContent(scale, translateX, translateY);
                }
            }
        }

        //保存改变画布尺寸操作
        if (saveState)
        {
            // The command keeps the old and new sizes together with the scale and offsets passed
            // in.
            int[] newSize = new int[]{width, height};
            //堆栈记录操作
            pushAction(new TransformMatrixCommand(mContext, this, oldSize, newSize, scale, translateX, translateY));
        }

        return true;
    }

    /**
     * 适配修改画布尺寸
     */
    public boolean changeCanvasSizeFit(int fit, int align, int newWidth, int newHeight, boolean saveState)
    {
        // computeFitScale returns {scale, x, y}; a result with fewer than three values aborts the
        // resize.
        if (null == mCanvasModel || null == mCanvasEditLayout)
        {
            return false;
        }

        float[] matrixs = computeFitScale(fit, align, newWidth, newHeight);
        if (null == matrixs || matrixs.length < 3)
        {
            return false;
        }

        return changeCanvasSize(newWidth, newHeight, matrixs[0], matrixs[1], matrixs[2], saveState);
    }

    /**
     * @param type      属性类型
     * @param oldValue  属性原值
     * @param newValue  现有值
     * @param <T>
     */
    public <T> void recordValueChange(int type, T oldValue, T newValue)
    {
        // Null or equal values record nothing; otherwise a CanvasPropertyCommand of the given type
        // is pushed. The types used in this class are 0 background, 1 background transform, 2
        // frame, 3 mask URI and 4 effect style JSON.
        if (oldValue == null || newValue == null || oldValue.equals(newValue))
        {
            return;
        }
        pushAction(new CanvasPropertyCommand<>(mContext, this, type, oldValue, newValue));
    }

    /**
     * 记录图片或文本元素的字符串属性修改
     */
    public void recordElementStringChange(EditElement editElement, String oldValue, String newValue)
    {
        if (null == editElement)
        {
            return;
        }

        // Only photos (1) and texts (3) have string properties recorded this way.
        if (editElement.getElementType() != 1 && editElement.getElementType() != 3)
        {
            return;
        }

        if (TextUtils.equals(oldValue, newValue))
        {
            return;
        }

        pushAction(new StringPropertyCommand(mContext, editElement, this, oldValue, newValue));
    }

    /**
     * 记录元素属性修改
     */
    public <T> void recordElementValueChange(EditElement editElement, int type, T oldValue, T newValue)
    {
        // Applies the same null and equality filter as recordValueChange, but the command targets
        // one element.
        if (null == editElement || null == oldValue || null == newValue || oldValue.equals(newValue))
        {
            return;
        }

        pushAction(new ElementPropertyCommand<>(mContext, editElement, type, oldValue, newValue));
    }

    /**
     * 推入动作
     *
     * @param editCommand
     */
    public void pushAction(EditCommand editCommand)
    {
        // A null command is ignored.
        if (null != editCommand)
        {
            //压入撤销堆栈，并且清空重做堆栈
            mUndoStack.add(editCommand);
            mRedoStack.clear();

            //回调撤销与重做状态
            if (null != mEditElemListener)
            {
                // The listener gets undo availability through onEditModeChanged and redo
                // availability through onStageLockChanged. Right after a push the redo list is
                // always empty, so the second call passes false.
                mEditElemListener.onEditModeChanged(!mUndoStack.isEmpty());
                mEditElemListener.onStageLockChanged(!mRedoStack.isEmpty());
            }
        }
    }

    /**
     * 将元素移到最底层
     */
    public boolean moveElementToBottom(EditElement editElement)
    {
        if (null == mCanvasEditLayout || null == editElement)
        {
            return false;
        }

        return moveElementTo(editElement, 0, true);
    }

    /**
     * 将元素移到最顶层
     */
    public boolean moveElementToTop(EditElement editElement)
    {
        // Index size - 1 is the top; moveElementTo returns false if the element is already there.
        if (null == mCanvasEditLayout || null == mElementList || null == editElement)
        {
            return false;
        }

        return moveElementTo(editElement, mElementList.size() - 1, true);
    }

    /**
     * 修改元素特效中的颜色
     *
     * @param layerIndex -1为基础特效层，其余为附加特效层序号
     */
    public boolean setElementEffectColor(EditElement editElement, int layerIndex, String colorType, int colorIndex, int color)
    {
        // Changes one colour of an element's effects. The style's layers and colour lists are the
        // element content's own objects, so in-place edits below change the content directly.
        // layerIndex -1 targets the base layer through the element setters, and a value n picks
        // effects[n + 1]. colorType selects solid, gradient, stroke, shadow or a text background
        // colour.
        CanvasEffectStyle style = getElementEffectStyle(editElement);
        boolean changed = false;
        if (null == style || null == style.effects)
        {
            return false;
        }

        // The colour is converted to a hex string so it can be compared with stored strings; each
        // branch acts only when the colour actually differs.
        String hexColor = ColorUtils.toHexColor(color, true);
        if (-1 == layerIndex)
        {
            CanvasColour colour = style.effects.get(0).colour;
            CanvasStroke stroke = style.effects.get(0).stroke;
            CanvasShadow shadow = style.effects.get(0).shadow;
            CanvasBackground background = style.background;
            // For the non-fill types, stroke and shadow are reapplied with their current geometry
            // and only the new colour.
            if (!colorType.equals("solid") && !colorType.equals("gradient"))
            {
                if (colorType.equals("stroke"))
                {
                    if (null != stroke && !TextUtils.equals(hexColor, stroke.color))
                    {
                        if (1 == editElement.getElementType())
                        {
                            ((PhotoEditElement) editElement).setImageStroke(stroke.type, stroke.width, hexColor, false);
                        }
                        else if (3 == editElement.getElementType())
                        {
                            ((CanvasEditElementText) editElement).setTextStroke(stroke.type, stroke.width, hexColor, false);
                        }
                    }
                }
                else if (colorType.equals("shadow"))
                {
                    if (null != shadow && !TextUtils.equals(hexColor, shadow.color))
                    {
                        if (1 == editElement.getElementType())
                        {
                            ((PhotoEditElement) editElement).setImageShadow(shadow.dx, shadow.dy, shadow.blur, hexColor, false);
                        }
                        else if (3 == editElement.getElementType())
                        {
                            ((CanvasEditElementText) editElement).setTextShadow(shadow.dx, shadow.dy, shadow.blur, hexColor, false);
                        }
                    }
                }
                else if ((colorType.equals("background_solid") || colorType.equals("background_gradient")) && null != background)
                {
                    // colorIndex must fall inside the colour list. The entry is set in place and,
                    // for a text, the same background object is applied again.
                    if (null != background.colour && null != background.colour.colors && colorIndex < background.colour.colors.size()
                            && !TextUtils.equals(hexColor, background.colour.colors.get(colorIndex)))
                    {
                        background.colour.colors.set(colorIndex, hexColor);
                        if (3 == editElement.getElementType())
                        {
                            ((CanvasEditElementText) editElement).setTextBackground(background, false);
                        }
                    }
                }
            }
            else if (null != colour)
            {
                // Fill colours are copied into a new list before the change, so the content gets
                // the new list through the setter instead of having its own list edited. A
                // gradient stays a gradient and anything else is sent as solid.
                if (null != colour.colors && colorIndex < colour.colors.size() && !TextUtils.equals(hexColor, colour.colors.get(colorIndex)))
                {
                    String colourType;
                    if (colorType.equals("gradient"))
                    {
                        colourType = "gradient";
                    }
                    else
                    {
                        colourType = "solid";
                    }
                    List<String> colors = new ArrayList<>(colour.colors);
                    colors.set(colorIndex, hexColor);
                    if (1 == editElement.getElementType())
                    {
                        ((PhotoEditElement) editElement).setImageColour(colourType, colors, colour.positions, colour.direction, false);
                    }
                    else if (3 == editElement.getElementType())
                    {
                        ((CanvasEditElementText) editElement).setTextColour(colourType, colors, colour.positions, colour.direction, false);
                    }
                }
            }
        }
        else if (layerIndex >= 0 && style.effects.size() > 1 && layerIndex < style.effects.size() - 1)
        {
            //附加特效层
            List<CanvasEffectLayer> layers = style.effects.subList(1, style.effects.size());
            // layers is a view of effects without the base layer, so layerIndex 0 is effects[1];
            // with three effects the valid indexes are 0 and 1.
            CanvasEffectLayer layer = layers.get(layerIndex);
            if (!colorType.equals("solid") && !colorType.equals("gradient"))
            {
                if (colorType.equals("stroke"))
                {
                    if (null != layer.stroke && !TextUtils.equals(hexColor, layer.stroke.color))
                    {
                        layer.stroke.color = hexColor;
                        changed = true;
                    }
                }
                else if (colorType.equals("shadow"))
                {
                    if (null != layer.shadow && !TextUtils.equals(hexColor, layer.shadow.color))
                    {
                        layer.shadow.color = hexColor;
                        changed = true;
                    }
                }
            }
            else
            {
                if (null != layer.colour && null != layer.colour.colors && colorIndex < layer.colour.colors.size()
                        && !TextUtils.equals(hexColor, layer.colour.colors.get(colorIndex)))
                {
                    layer.colour.colors.set(colorIndex, hexColor);
                    changed = true;
                }
            }

            // Extra layers were changed in place, and the whole list is then handed back to the
            // element's setter.
            if (changed)
            {
                if (1 == editElement.getElementType())
                {
                    ((PhotoEditElement) editElement).setImageEffectLayers(layers);
                }
                else if (3 == editElement.getElementType())
                {
                    ((CanvasEditElementText) editElement).setTextEffectLayers(layers);
                }
            }
        }

        // true is returned whenever a style exists, whether or not any colour changed.
        return true;
    }

    /**
     * 元素是否可以下移
     */
    public boolean canMoveDown(EditElement editElement)
    {
        if (null == mElementList || null == editElement)
        {
            return false;
        }

        // Anything above index 0 can move down; an element not in the list gives -1 and false.
        int index = mElementList.indexOf(editElement);
        return index > 0 && index < mElementList.size();
    }

    /**
     * 元素是否可以上移
     */
    public boolean canMoveUp(EditElement editElement)
    {
        if (null == mElementList || null == editElement)
        {
            return false;
        }

        // Anything below the last index can move up.
        int index = mElementList.indexOf(editElement);
        return index >= 0 && index < mElementList.size() - 1;
    }

    /**
     * Custom views sit in the layout's custom container. A view that has another parent is
     * detached first, because a view can have only one parent.
     */
    public void addCustomView(View view)
    {
        if (null == view || null == mCanvasEditLayout || null == mCanvasEditLayout.getCustomContainerLayout())
        {
            return;
        }

        if (null != view.getParent())
        {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mCanvasEditLayout.getCustomContainerLayout().addView(view);
    }

    public void removeCustomView(View view)
    {
        if (null == view || null == mCanvasEditLayout || null == mCanvasEditLayout.getCustomContainerLayout())
        {
            return;
        }

        if (mCanvasEditLayout.getCustomContainerLayout().indexOfChild(view) >= 0)
        {
            mCanvasEditLayout.getCustomContainerLayout().removeView(view);
        }
    }

    /**
     * The default delete removes the content from the model and records an undo entry.
     */
    public boolean deleteElement(EditElement editElement)
    {
        return deleteElement(editElement, true, true);
    }

    /**
     * Clears the selection if it is this element's view, removes the element, then reports no
     * selection (type 0, null) to the listener.
     */
    public boolean deleteElement(EditElement editElement, boolean isRemoveModel, boolean isPushAction)
    {
        if (null == mCanvasEditLayout || null == editElement)
        {
            return false;
        }

        if (mCanvasEditLayout.getSelectedEditView() == editElement.getEditView())
        {
            mCanvasEditLayout.setSelectedEditView(null);
        }

        removeElement(editElement, isRemoveModel, isPushAction);

        if (null != mEditElemListener)
        {
            mEditElemListener.onElementSelected(0, null);
        }

        return true;
    }

    /**
     * 是否可以撤销
     *
     * @return
     */
    public boolean canUndo()
    {
        return !mUndoStack.isEmpty();
    }

    /**
     * 撤销
     */
    public void undo()
    {
        if (mUndoStack.isEmpty())
        {
            return;
        }

        // The last command is undone and then moved from the undo list to the redo list.
        EditCommand editCommand = mUndoStack.get(mUndoStack.size() - 1);

        editCommand.undo();

        mUndoStack.remove(editCommand);
        mRedoStack.add(editCommand);

        if (null != mEditElemListener)
        {
            mEditElemListener.onEditModeChanged(canUndo());
            mEditElemListener.onStageLockChanged(canRedo());
        }

        //撤销添加类操作外,设置当前操作视图为选中状态
        if (!(ToggleStateCommand.class.isInstance(editCommand) || ElementGroupCommand.class.isInstance(editCommand))
                || ToggleStateCommand.class.isInstance(editCommand)
                && ((ToggleStateCommand) editCommand).getState() != 1
                || ElementGroupCommand.class.isInstance(editCommand)
                && ((ElementGroupCommand) editCommand).getActionType() != 1)
        {
            // With && binding tighter than ||, the condition above holds for any command that is
            // neither a ToggleStateCommand nor an ElementGroupCommand, for a toggle whose state is
            // not 1, or for a group command whose action is not 1. So undoing an add (toggle state
            // 1) or a group action 1 selects nothing. Otherwise the command's element is selected
            // only if it is in mode 0 and has a view.
            EditElement editElement = editCommand.getElement();
            if (editElement != null && editElement.getMode() == 0
                    && editElement.getEditView() != null)
            {
                mCanvasEditLayout.setSelectedEditView(editElement.getEditView());
            }
        }
    }

    /**
     * 是否可以重做
     *
     * @return
     */
    public boolean canRedo()
    {
        return !mRedoStack.isEmpty();
    }

    /**
     * 重做
     */
    public void redo()
    {
        if (mRedoStack.isEmpty())
        {
            return;
        }

        // Mirrors undo: the last redo command is replayed and moved back onto the undo list.
        EditCommand editCommand = mRedoStack.get(mRedoStack.size() - 1);
        editCommand.redo();

        mRedoStack.remove(editCommand);
        mUndoStack.add(editCommand);

        if (null != mEditElemListener)
        {
            mEditElemListener.onEditModeChanged(canUndo());
            mEditElemListener.onStageLockChanged(canRedo());
        }

        //重做删除类操作外,设置当前操作视图为选中状态
        if (!(ToggleStateCommand.class.isInstance(editCommand) || ElementGroupCommand.class.isInstance(editCommand))
                || ToggleStateCommand.class.isInstance(editCommand)
                && ((ToggleStateCommand) editCommand).getState() != 2
                || ElementGroupCommand.class.isInstance(editCommand)
                && ((ElementGroupCommand) editCommand).getActionType() != 2)
        {
            // Here the excluded cases are toggle state 2, a removal, and group action 2, the
            // action ungroup records, so redoing either selects nothing.
            EditElement editElement = editCommand.getElement();
            if (editElement != null && editElement.getMode() == 0
                    && editElement.getEditView() != null)
            {
                mCanvasEditLayout.setSelectedEditView(editElement.getEditView());
            }
        }
    }

    /**
     * 清除元素特效
     */
    public boolean clearElementEffects(EditElement editElement)
    {
        // Null background, frame and layers make applyElementEffects apply freshly constructed
        // default objects in their place.
        return applyElementEffects(editElement, null, null, null);
    }

    /**
     * Only the repeat layout is removed; the group element itself stays in the list.
     */
    public void removeGroupContainer(CanvasEditElementGroup canvasEditElementGroup)
    {
        if (mCanvasEditLayout == null ||
                mCanvasEditLayout.getRepeatGroupContainer() == null
                || canvasEditElementGroup == null
                || canvasEditElementGroup.getGroupLayout() == null)
        {
            return;
        }

        mCanvasEditLayout.getRepeatGroupContainer().removeGroupLayout(canvasEditElementGroup.getGroupLayout());
    }

    /**
     * The default form records the ungroup so it can be undone.
     */
    public List<EditElement> ungroup(CanvasEditElementGroup group)
    {
        return ungroup(group, true);
    }

    /**
     * 下载文本的最小字体文件，完成后更新使用该字体的文本
     */
    public void downloadMinTypeface(String typefaceUrl)
    {
        if (TextUtils.isEmpty(typefaceUrl))
        {
            return;
        }

        // The font is saved in the shared fonts folder as the URL's last path segment plus .ttf,
        // so fonts/abc is saved as <fontsDir>abc.ttf.
        String savePath = mFontsDir + getFileName(typefaceUrl) + ".ttf";
        String fullUrl = typefaceUrl + ".ttf";
        // Relative URLs get the image URL prefix, while anything starting with http, which also
        // covers https, is used as given. The .ttf suffix is added in both cases.
        String downloadUrl = !typefaceUrl.startsWith("https") && !typefaceUrl.startsWith("http") ? mImageUrlPrefix + typefaceUrl + ".ttf" : fullUrl;
        FileDownloader.getImpl().create(downloadUrl).setPath(savePath).setListener(new FileDownloadListener()
        {
            @Override
            protected void completed(BaseDownloadTask task)
            {
                // On completion, every text whose min typeface equals this exact URL string
                // reloads it, whether it sits on the canvas or inside a group; all other elements
                // are skipped.
                if (null == CanvasEditController.this.mElementList)
                {
                    return;
                }

                for (EditElement editElement : CanvasEditController.this.mElementList)
                {
                    if (3 == editElement.getElementType())
                    {
                        if (TextUtils.equals(((CanvasTextContent) editElement.getContentData()).textMinTypeface, typefaceUrl))
                        {
                            ((CanvasEditElementText) editElement).setTextMinTypeface(typefaceUrl, true, false);
                        }
                        continue;
                    }

                    if (10 == editElement.getElementType())
                    {
                        for (CanvasEditElementGroup.GroupMember member : ((CanvasEditElementGroup) editElement).getGroupMemberList())
                        {
                            if (3 == member.element.getElementType()
                                    && TextUtils.equals(((CanvasTextContent) member.element.getContentData()).textMinTypeface, typefaceUrl))
                            {
                                ((CanvasEditElementText) member.element).setTextMinTypeface(typefaceUrl, true, false);
                            }
                        }
                    }
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e)
            {
                Log.e(CanvasEditController.this.TAG, "download typeface file error.");
                // A failed download is logged and shown briefly as a toast, and no retry is made.
                Toast.makeText(CanvasEditController.this.mContext, "\u4e0b\u8f7dminTypeface\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes)
            {
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes)
            {
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes)
            {
            }

            @Override
            protected void warn(BaseDownloadTask task)
            {
            }
        }).start();
    }

    /**
     * 解散组合，成员重新作为独立元素加入画布
     */
    public List<EditElement> ungroup(CanvasEditElementGroup group, boolean recordState)
    {
        if (null == group)
        {
            return null;
        }

        // A group whose view is not attached is not on the canvas, so there is nothing to ungroup
        // and null is returned.
        if (null == group.getEditView().getParent())
        {
            return null;
        }

        List<EditElement> memberList = new ArrayList<>();
        // The group leaves the canvas and the model without its own undo entry; a single
        // ElementGroupCommand below covers the whole ungroup.
        deleteElement(group, true, false);
        for (CanvasEditElementGroup.GroupMember member : group.getGroupMemberList())
        {
            // Members lose their group link, and their content view offsets and rotation are
            // zeroed because those values were relative to the group.
            member.element.setParentGroup(null);
            member.element.getEditView().setHasGroup(false);
            View contentView = member.element.getEditView().getContentView();
            if (null != contentView)
            {
                contentView.setX(0);
                contentView.setY(0);
                contentView.setRotation(0);
            }
            // Each member re-enters the model and is placed among the other elements by its own
            // zorder, with no undo entry per member.
            insertElementByZOrder(member.element, true, false);
            memberList.add(member.element);
        }

        if (recordState)
        {
            pushAction(new ElementGroupCommand(mContext, group, this, 2));
        }

        return memberList;
    }

    /**
     * 在保存和加载状态时需要将相对路径转换
     *
     * @param path
     * @return
     */
    public String resolvePath(String path)
    {
        // Turns a model path into something loadable. URLs pass through unchanged; otherwise
        // baseDir plus the path is tried, then designDir plus the path, and if neither file exists
        // the image URL prefix is prepended. For images/a.png it returns <designDir>images/a.png
        // when only that copy exists. The http test already matches https.
        String absolutePath1;
        if ((path.startsWith("http") || path.startsWith("https")))
        {
            absolutePath1 = path;
        }
        else
        {
            absolutePath1 = mBaseDir + path;
            if (!FileUtil.isFileExists(absolutePath1))
            {
                absolutePath1 = mDesignDir + path;
                if (!FileUtil.isFileExists(absolutePath1))
                {
                    absolutePath1 = mImageUrlPrefix + path;
                }
            }
        }

        return absolutePath1;
    }

    /**
     * 将组合加入画布，并把成员从画布中移入组合
     */
    public boolean groupElements(CanvasEditElementGroup group)
    {
        // Adds the group by zorder, writing the model but recording no undo entry, then moves each
        // member out of the canvas list and the model into the group's view.
        if (null == group)
        {
            return false;
        }

        CanvasGroupContent groupContent = (CanvasGroupContent) group.getContentData();
        insertElementByZOrder(group, true, false);
        // The padding returned by the group view offsets members inside it: index 0 horizontally
        // and index 1 vertically.
        float[] contentPadding = group.getEditView().getContentPadding();
        for (CanvasEditElementGroup.GroupMember member : group.getGroupMemberList())
        {
            member.element.setParentGroup(group);
            member.element.getEditView().setHasGroup(true);
            member.element.getEditView().setGroupRotate(groupContent.rotate);
            removeElement(member.element, true, false);
            View contentView = member.element.getEditView().getContentView();
            if (null != contentView)
            {
                // Member offsets are in group units, so they are multiplied by the group's scale:
                // left 50, scaleX 2 and padding 12 put the content view at x 112. Opacity
                // multiplies as well, so a member at 0.5 inside a group at 0.8 shows at 0.4.
                contentView.setX(member.left * group.getContentData().transform.scaleX + contentPadding[0]);
                contentView.setY(member.top * group.getContentData().transform.scaleY + contentPadding[1]);
                contentView.setRotation(member.rotate);
                contentView.setAlpha(member.opacity * group.getOpacity());
            }
        }

        return true;
    }

    /**
     * 复制元素，副本偏移后放在最上层
     */
    public EditElement duplicateElement(EditElement editElement)
    {
        // Copies a photo, svg, text or group by cloning its content, shifts the copy 20 dp right
        // and down, places it above the current top and selects it. Marks and unknown types return
        // null.
        if (null == editElement)
        {
            return null;
        }

        CanvasContent content;
        if (10 == editElement.getElementType())
        {
            // Group members get consecutive zorders above the top element, so a top of 9 gives
            // members 10, 11 and so on.
            CanvasGroupContent groupContent = ((CanvasGroupContent) editElement.getContentData()).clone();
            content = groupContent;
            for (int i = 0; i < groupContent.members.size(); i++)
            {
                CanvasContent member = groupContent.members.get(i);
                member.zorder = mElementList.get(mElementList.size() - 1).getZOrder() + i + 1;
                // dp2px converts 20 dp into pixels for this screen, and that offset is added
                // straight to the template-unit transform.
                member.transform.left += DisplayUtils.dp2px(mContext, 20.0f);
                member.transform.top += DisplayUtils.dp2px(mContext, 20.0f);
            }
        }
        else
        {
            if (1 == editElement.getElementType())
            {
                content = ((CanvasPhotoContent) editElement.getContentData()).clone();
            }
            else if (3 == editElement.getElementType())
            {
                content = ((CanvasTextContent) editElement.getContentData()).clone();
            }
            else if (2 == editElement.getElementType())
            {
                content = ((CanvasSvgContent) editElement.getContentData()).clone();
            }
            else
            {
                content = null;
            }

            if (null == content)
            {
                return null;
            }

            content.zorder = mElementList.get(mElementList.size() - 1).getZOrder() + 1;
            content.transform.left += DisplayUtils.dp2px(mContext, 20.0f);
            content.transform.top += DisplayUtils.dp2px(mContext, 20.0f);
        }

        if (null == content)
        {
            return null;
        }

        EditElement newElement = EditElement.constructEditElement(mContext, this, content);
        // appendElement with its defaults writes the model and records an undo entry.
        if (null != newElement && appendElement(newElement))
        {
            mCanvasEditLayout.setSelectedEditView(newElement.getEditView());
            return newElement;
        }

        return null;
    }

    /**
     * Applies a full background description to the layout and mirrors it into the model. The
     * resource and mask are resolved to loadable paths for the view but stored in the model as
     * given, and the frame scale and effects are converted to view units first. If the layout
     * rejects the background, null is returned and the model is left unchanged. With recordState,
     * a type 0 command stores clones of the old and new background.
     */
    public CanvasBackground setCanvasBackground(String type, String resource, String backgroundColor, CanvasTransform cid,
                                                String backgroundMask, CanvasFrame frameContent,
                                                CanvasStroke stroke, CanvasShadow shadow,
                                                List<CanvasEffectLayer> effects, boolean recordState)
    {
        if (null == mCanvasModel
                || null == mCanvasModel.data
                || null == mCanvasEditLayout)
        {
            return null;
        }

        //从文件系统获取路径
        String resourcePath = !TextUtils.isEmpty(resource) ? resolvePath(resource) : "";

        //手动设定画布背景
        if (!mCanvasEditLayout.setBackground(type, resourcePath, backgroundColor, mCanvasModel.data.width, mCanvasModel.data.height))
        {
            return null;
        }

        //设定背景矩阵
        if (null != cid)
        {
            mCanvasEditLayout.setBackgroundTransform(cid.left, cid.top, cid.scaleX, cid.scaleY, cid.rotate);
        }
        else
        {
            // No transform means the identity: no offset, scale 1 and no rotation.
            mCanvasEditLayout.setBackgroundTransform(0, 0, 1, 1, 0);
        }

        //设定背景边框
        if (null != frameContent)
        {
            String framePath = frameContent.uri;
            if (!TextUtils.isEmpty(framePath))
            {
                framePath = resolvePath(framePath);
            }
            else
            {
                framePath = "";
            }

            // Only the horizontal frame scale is used, and it is multiplied by mCanvasScale for
            // the view.
            mCanvasEditLayout.setBackgroundFrame(frameContent.mode, framePath, frameContent.stretchArea, frameContent.displayArea, frameContent.scaleX * mCanvasScale, frameContent.opacity);
        }
        else
        {
            // A null frame clears the layout's frame, with opacity 1.
            mCanvasEditLayout.setBackgroundFrame(null, null, null, null, 0, 1);
        }

        //将Model中相对路径转化为绝对路径
        String maskPath = !TextUtils.isEmpty(backgroundMask) ? resolvePath(backgroundMask) : "";
        mCanvasEditLayout.setBackgroundMask(maskPath);

        //设置特效信息
        List<CanvasEffectLayer> scaledLayers = buildScaledEffects(stroke, shadow, effects);
        mCanvasEditLayout.setBackgroundEffects(scaledLayers);

        //建立背景更新Model
        if (null == mCanvasModel.data.background)
        {
            mCanvasModel.data.background = new CanvasBackground();
        }

        CanvasBackground oldBackground = null;
        // The old state is cloned before any field is overwritten. The model's background object
        // itself is reused, so without the clone both sides of the undo would be the same object.
        if (recordState)
        {
            oldBackground = mCanvasModel.data.background.clone();
        }

        //背景颜色按纯色存储
        if (null == mCanvasModel.data.background.colour)
        {
            mCanvasModel.data.background.colour = new CanvasColour();
        }
        mCanvasModel.data.background.colour.type = "solid";
        // Arrays.asList gives a fixed-size list, so later code can set its single entry but cannot
        // add or remove colours.
        mCanvasModel.data.background.colour.colors = Arrays.asList(new String[]{backgroundColor});

        if (null == mCanvasModel.data.background.texture)
        {
            mCanvasModel.data.background.texture = new CanvasTexture();
        }
        mCanvasModel.data.background.texture.mode = type;
        // The model keeps the path as passed in rather than the resolved one, so resolvePath runs
        // again each time the model is loaded.
        mCanvasModel.data.background.texture.uri = resource;
        mCanvasModel.data.background.transform = cid;
        mCanvasModel.data.background.maskURI = backgroundMask;
        mCanvasModel.data.background.frame = frameContent;
        mCanvasModel.data.background.stroke = stroke;
        mCanvasModel.data.background.shadow = shadow;
        mCanvasModel.data.background.effectLayers = effects;

        // Nothing is recorded when the new background equals the old one.
        if (recordState && !mCanvasModel.data.background.equals(oldBackground))
        {
            //推入操作堆栈
            pushAction(new CanvasPropertyCommand<>(mContext, this, 0, oldBackground, mCanvasModel.data.background.clone()));
        }

        return mCanvasModel.data.background;
    }

    /**
     * These convenience forms pass no mask, frame or effects, so they overwrite any existing mask,
     * frame and effects in the layout and the model.
     */
    public CanvasBackground setBackgroundColorTransform(String type, String material, String backgroundColor, CanvasTransform canvasTransform, boolean recordState)
    {
        return setCanvasBackground(type, material, backgroundColor, canvasTransform, "", null, null, null, null, recordState);
    }

    public CanvasBackground setBackgroundColor(String type, String material, String backgroundColor, boolean recordState)
    {
        return setCanvasBackground(type, material, backgroundColor, null, "", null, null, null, null, recordState);
    }

    /**
     * 保存位图后设置为画布背景，结果通过回调返回
     */
    public boolean setBackgroundBitmap(String type, Bitmap bitmap, String backgroundColor, boolean recordState, CanvasRenderer.ResultCallback<CanvasBackground> callback)
    {
        // Returns true as soon as the write starts. The result arrives in the callback, which
        // receives null if the write failed or the background could not be set.
        if (TextUtils.isEmpty(type) || null == bitmap)
        {
            return false;
        }

        new Thread()
        {
            @Override
            public void run()
            {
                //存入文件系统
                String relativePath = "images/" + UUID.randomUUID().toString() + ".png";
                // PNG encoding runs off the controller's thread, and mHand brings the result back
                // before the model and views change.
                boolean result = NativeImageUtils.writeBitmap(bitmap, mDesignDir + relativePath);
                mHand.post(() ->
                {
                    CanvasBackground background = result ? setBackgroundColor(type, relativePath, backgroundColor, recordState) : null;
                    if (null != callback)
                    {
                        callback.onResult(background);
                    }
                });
            }
        }.start();

        return true;
    }

    /**
     * Returns {scale, x, y} for mapping the current canvas into a new size. adaptFlag 0 fills the
     * new canvas, 1 fits inside it, and any other value keeps the width ratio. For a 1000x500
     * canvas into 800x800, fill gives scale 1.6 with x -400, y 0, and fit gives scale 0.8 with x
     * 0, y 200. position 101 pins to the top-left and 102 to the bottom-right (fit then gives x 0,
     * y 400); any other value centres.
     */
    public float[] computeFitScale(int adaptFlag, int position, int newCanvasWidth, int newCanvasHeight)
    {
        //{缩放值, x值, y值}
        float[] matrixCanvas = {1f, 0, 0};

        //契合宽度缩放
        matrixCanvas[0] = (float) newCanvasWidth / mCanvasModel.data.width;
        if (0 == adaptFlag)
        {
            //铺满新画布
            if (matrixCanvas[0] * mCanvasModel.data.height < newCanvasHeight)
            {
                matrixCanvas[0] = (float) newCanvasHeight / mCanvasModel.data.height;
            }
        }
        else if (1 == adaptFlag)
        {
            //完整显示在新画布内
            if (matrixCanvas[0] * mCanvasModel.data.height > newCanvasHeight)
            {
                matrixCanvas[0] = (float) newCanvasHeight / mCanvasModel.data.height;
            }
        }

        //xy居中,默认居中
        matrixCanvas[1] = (newCanvasWidth - (mCanvasModel.data.width * matrixCanvas[0])) / 2f;
        matrixCanvas[2] = (newCanvasHeight - (mCanvasModel.data.height * matrixCanvas[0])) / 2f;

        //左上对齐
        if (101 == position)
        {
            matrixCanvas[1] = 0;
            matrixCanvas[2] = 0;
        }
        //右下对齐
        else if (102 == position)
        {
            matrixCanvas[1] = newCanvasWidth - (mCanvasModel.data.width * matrixCanvas[0]);
            matrixCanvas[2] = newCanvasHeight - (mCanvasModel.data.height * matrixCanvas[0]);
        }

        return matrixCanvas;
    }

    /**
     * 按特效样式设置背景特效
     */
    public boolean setBackgroundEffectStyle(CanvasEffectStyle style, float scale, boolean recordState)
    {
        // Rescales a style to this canvas with effectScale = model width /
        // style.imageAdjustSize[0] x scale, so a style made for width 500 on a 2000-wide canvas at
        // scale 1 multiplies offsets and widths by 4. The first layer's enabled stroke and shadow
        // become the background's stroke and shadow, and the later layers are cloned and scaled. A
        // null style passes nulls for all three.
        if (null == mCanvasModel || null == mCanvasModel.data || null == mCanvasEditLayout)
        {
            return false;
        }

        ArrayList<CanvasEffectLayer> layers = null;
        CanvasStroke stroke = null;
        CanvasShadow shadow = null;
        if (null != style)
        {
            float effectScale = (null != style.imageAdjustSize && style.imageAdjustSize.size() >= 2
                    ? mCanvasModel.data.width / style.imageAdjustSize.get(0).floatValue() : 1.0f) * scale;

            CanvasEffectLayer baseLayer = null;
            if (null != style.effects && !style.effects.isEmpty())
            {
                baseLayer = style.effects.get(0);
            }

            if (null != baseLayer && null != baseLayer.stroke && baseLayer.stroke.isEnable())
            {
                // Clones keep the style object that was passed in unchanged.
                stroke = baseLayer.stroke.clone();
                stroke.width *= effectScale;
            }

            if (null != baseLayer && null != baseLayer.shadow && baseLayer.shadow.isEnable())
            {
                shadow = baseLayer.shadow.clone();
                shadow.dx *= effectScale;
                shadow.dy *= effectScale;
            }

            if (null != style.effects && style.effects.size() > 1)
            {
                layers = new ArrayList<>();
                for (int index = 1; index < style.effects.size(); ++index)
                {
                    CanvasEffectLayer layer = style.effects.get(index).clone();
                    layer.dx *= effectScale;
                    layer.dy *= effectScale;
                    if (null != layer.stroke && layer.stroke.isEnable())
                    {
                        layer.stroke.width *= effectScale;
                    }
                    if (null != layer.shadow && layer.shadow.isEnable())
                    {
                        layer.shadow.dx *= effectScale;
                        layer.shadow.dy *= effectScale;
                    }
                    layers.add(layer);
                }
            }
        }

        return setBackgroundEffects(stroke, shadow, layers, recordState);
    }

    /**
     * Values are stored in template units, while buildScaledEffects makes view-unit copies for the
     * layout; if the layout rejects them, the model is not touched. Undo state is compared as JSON
     * from getBackgroundEffectStyleJson before and after the change, and a type 4 command stores
     * both strings.
     */
    public boolean setBackgroundEffects(CanvasStroke stroke, CanvasShadow shadow, List<CanvasEffectLayer> layers, boolean recordState)
    {
        if (null == mCanvasModel || null == mCanvasModel.data || null == mCanvasEditLayout)
        {
            return false;
        }

        List<CanvasEffectLayer> effectLayers = buildScaledEffects(stroke, shadow, layers);

        if (!mCanvasEditLayout.setBackgroundEffects(effectLayers))
        {
            return false;
        }

        String oldStyleJson = "";
        if (recordState)
        {
            oldStyleJson = getBackgroundEffectStyleJson();
        }

        if (null == mCanvasModel.data.background)
        {
            mCanvasModel.data.background = new CanvasBackground();
        }

        mCanvasModel.data.background.stroke = stroke;
        mCanvasModel.data.background.shadow = shadow;
        if (null != layers)
        {
            if (null == mCanvasModel.data.background.effectLayers)
            {
                mCanvasModel.data.background.effectLayers = new ArrayList<>();
            }
            // Copying first matters when layers is the model's own list, as it is when
            // setCanvasScale calls this: clearing that list would otherwise empty the source
            // before addAll runs.
            List<CanvasEffectLayer> newLayers = new ArrayList<>(layers);
            mCanvasModel.data.background.effectLayers.clear();
            mCanvasModel.data.background.effectLayers.addAll(newLayers);
        }
        else
        {
            mCanvasModel.data.background.effectLayers = null;
        }

        if (recordState)
        {
            String newStyleJson = getBackgroundEffectStyleJson();
            if (!TextUtils.equals(newStyleJson, oldStyleJson))
            {
                pushAction(new CanvasPropertyCommand<>(mContext, this, 4, oldStyleJson, newStyleJson));
            }
        }

        return true;
    }

    /**
     * 获取背景特效样式
     */
    public CanvasEffectStyle getBackgroundEffectStyle()
    {
        // Builds a style whose imageAdjustSize is the canvas size, so setBackgroundEffectStyle can
        // rescale it to another canvas. The first layer holds the background's stroke and shadow,
        // and the remaining layers are the stored layers, by reference.
        if (null == mCanvasModel || null == mCanvasModel.data || null == mCanvasModel.data.background)
        {
            return null;
        }

        CanvasEffectStyle style = new CanvasEffectStyle();
        style.imageAdjustSize = new ArrayList<>();
        style.imageAdjustSize.add((float) mCanvasModel.data.width);
        style.imageAdjustSize.add((float) mCanvasModel.data.height);
        style.effects = new ArrayList<>();
        CanvasEffectLayer baseLayer = new CanvasEffectLayer();
        baseLayer.stroke = mCanvasModel.data.background.stroke;
        baseLayer.shadow = mCanvasModel.data.background.shadow;
        style.effects.add(baseLayer);
        if (null != mCanvasModel.data.background.effectLayers && !mCanvasModel.data.background.effectLayers.isEmpty())
        {
            style.effects.addAll(mCanvasModel.data.background.effectLayers);
        }

        return style;
    }

    /**
     * Bad JSON is caught and printed, leaving style null, which then takes the null-style path.
     */
    public boolean setBackgroundEffectStyleJson(String styleJson, float scale, boolean recordState)
    {
        if (null == mCanvasModel || null == mCanvasModel.data || null == mCanvasEditLayout)
        {
            return false;
        }

        CanvasEffectStyle style = null;
        try
        {
            style = new Gson().fromJson(styleJson, CanvasEffectStyle.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return setBackgroundEffectStyle(style, scale, recordState);
    }

    /**
     * Reports the model's own background object to the listener, and only when one exists.
     */
    @Override
    public void onBackgroundClick()
    {
        if (null != mEditElemListener && null != mCanvasModel && null != mCanvasModel.data
                && null != mCanvasModel.data.background)
        {
            mEditElemListener.onBackgroundSelected(mCanvasModel.data.background);
        }
    }

    /**
     * Returns an empty string when there is no background, and setBackgroundEffects then uses that
     * empty string as the before value of its undo entry.
     */
    public String getBackgroundEffectStyleJson()
    {
        CanvasEffectStyle style = getBackgroundEffectStyle();
        if (null == style)
        {
            return "";
        }

        return new Gson().toJson(style);
    }

    /**
     * 按特效样式设置背景边框
     */
    public boolean setBackgroundFrameStyle(CanvasEffectStyle style, boolean recordState)
    {
        // A style's frame is rescaled by model width / imageAdjustSize[0] before use. A style
        // without a frame sets an empty mode and uri, zero scale and zero opacity.
        if (null == mCanvasModel || null == mCanvasModel.data || null == mCanvasEditLayout)
        {
            return false;
        }

        if (null != style && null != style.frame)
        {
            float frameScale = null != style.imageAdjustSize && style.imageAdjustSize.size() >= 2
                    ? mCanvasModel.data.width / style.imageAdjustSize.get(0).floatValue() : 1.0f;
            CanvasFrame frame = style.frame;
            return setBackgroundFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX * frameScale, frame.opacity, recordState);
        }

        return setBackgroundFrame("", "", null, null, 0, 0, recordState);
    }

    /**
     * 获取背景的Bitmap
     *
     * @return
     */
    public Bitmap captureBackgroundBitmap(boolean imageOnly)
    {
        // Draws only the background view into a bitmap of the view-unit canvas size, for example
        // 1080x1080 for a 2000-wide square at scale 0.54. When imageOnly is false and the
        // background has transparency, the transparency indicator is hidden during the draw and
        // shown again afterwards.
        if (null == mCanvasEditLayout || null == mCanvasModel || null == mCanvasModel.data)
        {
            return null;
        }

        //创建画布
        int resultWidth = (int) (mCanvasModel.data.width * mCanvasScale);
        int resultHeight = (int) (mCanvasModel.data.height * mCanvasScale);
        Bitmap resultBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);
        //绘制背景
        if (null != mCanvasEditLayout.getBackgroundView())
        {
            //关闭背景透明点观察视图
            if (mCanvasEditLayout.getBackgroundView().hasTransparency() && !imageOnly)
            {
                mCanvasEditLayout.getBackgroundView().setTransparentVisibility(false);
            }
            mCanvasEditLayout.getBackgroundView().draw(canvas);
            if (mCanvasEditLayout.getBackgroundView().hasTransparency() && !imageOnly)
            {
                mCanvasEditLayout.getBackgroundView().setTransparentVisibility(true);
            }
        }

        //返回结果
        return resultBitmap;
    }

    /**
     * The layout gets borderScale x mCanvasScale while the model stores the unscaled borderScale
     * in both scaleX and scaleY; setCanvasScale calls this again with the stored scale so the
     * frame follows scale changes. With recordState, a type 2 command stores clones of the old and
     * new frame.
     */
    public boolean setBackgroundFrame(String type, String resource, List<Float> stretchArea, List<Float> displayArea, float borderScale,
                                      float borderOpacity, boolean recordState)
    {
        if (null == mCanvasModel || null == mCanvasModel.data || null == mCanvasEditLayout)
        {
            return false;
        }

        //从文件系统获取路径
        String resourcePath = !TextUtils.isEmpty(resource) ? resolvePath(resource) : "";

        //手动设定画布边框
        if (!mCanvasEditLayout.setBackgroundFrame(type, resourcePath, stretchArea, displayArea, borderScale * mCanvasScale, borderOpacity))
        {
            return false;
        }

        if (null == mCanvasModel.data.background)
        {
            mCanvasModel.data.background = new CanvasBackground();
        }

        if (null == mCanvasModel.data.background.frame)
        {
            mCanvasModel.data.background.frame = new CanvasFrame();
        }

        CanvasFrame oldFrame = null;
        if (recordState)
        {
            oldFrame = mCanvasModel.data.background.frame.clone();
        }

        mCanvasModel.data.background.frame.mode = type;
        mCanvasModel.data.background.frame.uri = resource;
        mCanvasModel.data.background.frame.stretchArea = stretchArea;
        mCanvasModel.data.background.frame.displayArea = displayArea;
        mCanvasModel.data.background.frame.scaleX = borderScale;
        mCanvasModel.data.background.frame.scaleY = borderScale;
        mCanvasModel.data.background.frame.opacity = borderOpacity;

        if (recordState && !mCanvasModel.data.background.frame.equals(oldFrame))
        {
            pushAction(new CanvasPropertyCommand<>(mContext, this, 2, oldFrame, mCanvasModel.data.background.frame.clone()));
        }

        return true;
    }

    public CanvasModel getCanvasModel()
    {
        return mCanvasModel;
    }

    /**
     * 设置背景Mask
     *
     * @param maskBitmap
     * @param recordOperation 是否记录操作
     * @return
     */
    public boolean setBackgroundMask(Bitmap maskBitmap, boolean recordOperation)
    {
        // The view shows the mask at once, but the PNG is written on a background thread and the
        // model's maskURI changes only after that write succeeds. The method returns true as soon
        // as the write starts.
        if (null == mCanvasModel || null == mCanvasModel.data
                || null == mCanvasEditLayout || null == mCanvasEditLayout.getBackgroundView()
                || null == maskBitmap || maskBitmap.getWidth() <= 0 || maskBitmap.getHeight() <= 0)
        {
            return false;
        }

        //在控件内存上更新数据
        mCanvasEditLayout.getBackgroundView().setMaskBitmap(maskBitmap);

        new Thread()
        {
            @Override
            public void run()
            {
                //存入文件系统
                String relativePath = "images/" + UUID.randomUUID().toString() + ".png";
                boolean result = NativeImageUtils.writeBitmap(maskBitmap, mDesignDir + relativePath);
                mHand.post(() ->
                {
                    if (result)
                    {
                        //存入文件系统之后修改Model中的地址
                        if (null == mCanvasModel.data.background)
                        {
                            mCanvasModel.data.background = new CanvasBackground();
                        }

                        // A missing old URI is stored as an empty string in the undo entry.
                        String lastMarkUri = mCanvasModel.data.background.maskURI != null ? mCanvasModel.data.background.maskURI : "";

                        mCanvasModel.data.background.maskURI = relativePath;

                        //记录操作
                        if (recordOperation)
                        {
                            // With recordOperation, a type 3 command holds the old and new
                            // relative paths.
                            if (!TextUtils.equals(mCanvasModel.data.background.maskURI, lastMarkUri))
                            {
                                pushAction(new CanvasPropertyCommand<>(mContext, CanvasEditController.this, 3, lastMarkUri, mCanvasModel.data.background.maskURI));
                            }
                        }
                    }
                });
            }
        }.start();


        return true;
    }

    /**
     * Mark elements (type 4) are refreshed whenever the background changes, and an open mark tool
     * rebuilds its blend bitmap from the new background.
     */
    @Override
    public void onBackgroundUpdate()
    {
        if (null == mCanvasEditLayout || null == mCanvasEditLayout.getBackgroundView())
        {
            return;
        }

        //刷新标记元素
        if (null != mElementList)
        {
            for (EditElement editElement : mElementList)
            {
                if (4 == editElement.getElementType())
                {
                    ((MarkEditItem) editElement).refreshMark();
                }
            }
        }

        if (null != mCanvasEditLayout.getMarkDrawView() && mCanvasEditLayout.getMarkDrawView().getVisibility() == View.VISIBLE)
        {
            updateMarkBlend();
        }
    }

    /**
     * 获取元素容器的Bitmap
     *
     * @return
     */
    public Bitmap captureViewContainerBitmap()
    {
        // Works like captureBackgroundBitmap but draws only the element container, leaving the
        // background transparent.
        if (null == mCanvasEditLayout || null == mCanvasModel || null == mCanvasModel.data)
        {
            return null;
        }

        //创建画布
        int resultWidth = (int) (mCanvasModel.data.width * mCanvasScale);
        int resultHeight = (int) (mCanvasModel.data.height * mCanvasScale);
        Bitmap resultBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);

        //绘制前景
        if (null != mCanvasEditLayout.getViewContainer())
        {
            mCanvasEditLayout.getViewContainer().draw(canvas);
        }

        //返回结果
        return resultBitmap;
    }

    /**
     * 设置背景蒙层信息
     *
     * @param maskURI
     * @param recordState
     */
    public boolean setBackgroundMaskUri(String maskURI, boolean recordState)
    {
        // Unlike setBackgroundMask, this takes a stored path: the layout loads the resolved path,
        // the model keeps the given one, and a type 3 command is recorded when the value changed.
        // An empty URI gives the layout an empty mask path.
        if (null == mCanvasModel || null == mCanvasModel.data
                || null == mCanvasEditLayout)
        {
            return false;
        }

        //从文件系统获取路径
        String maskPath = !TextUtils.isEmpty(maskURI) ? resolvePath(maskURI) : "";

        //设置蒙层
        if (!mCanvasEditLayout.setBackgroundMask(maskPath))
        {
            return false;
        }

        //建立背景更新Model
        if (null == mCanvasModel.data.background)
        {
            mCanvasModel.data.background = new CanvasBackground();
        }

        String oldMaskUri = mCanvasModel.data.background.maskURI;
        mCanvasModel.data.background.maskURI = maskURI;

        if (recordState && !TextUtils.equals(maskURI, oldMaskUri))
        {
            //推入操作堆栈
            pushAction(new CanvasPropertyCommand<>(mContext, this, 3, oldMaskUri, mCanvasModel.data.background.maskURI));
        }

        return true;
    }

    /**
     * Called by the layout when its content scale changes, so every element and group member view
     * gets the same scale.
     */
    @Override
    public void onContentScale(float scale)
    {
        if (null == mElementList || mElementList.isEmpty())
        {
            return;
        }

        for (EditElement editElement : mElementList)
        {
            applyElementScale(editElement, scale);
        }
    }

    public Context getContext()
    {
        return mContext;
    }

    /**
     * Applies the transform to the layout first and updates the model only if that succeeds. A
     * missing model transform is created before the clone is taken, and with recordState a type 1
     * command stores clones of the old and new transform.
     */
    public boolean setBackgroundTransform(float left, float top, float scaleX, float scaleY, float rotate, boolean recordState)
    {
        if (null == mCanvasModel || null == mCanvasModel.data
                || null == mCanvasEditLayout)
        {
            return false;
        }

        //修改画布控件上的背景
        if (!mCanvasEditLayout.setBackgroundTransform(left, top, scaleX, scaleY, rotate))
        {
            return false;
        }

        //修改画布控件成功，修改模板背景
        //建立背景更新Model
        if (null == mCanvasModel.data.background)
        {
            mCanvasModel.data.background = new CanvasBackground();
        }

        //设置背景变换矩阵
        if (null == mCanvasModel.data.background.transform)
        {
            mCanvasModel.data.background.transform = new CanvasTransform();
        }

        CanvasTransform oldTransform = null;
        if (recordState)
        {
            oldTransform = mCanvasModel.data.background.transform.clone();
        }

        mCanvasModel.data.background.transform.left = left;
        mCanvasModel.data.background.transform.top = top;
        mCanvasModel.data.background.transform.scaleX = scaleX;
        mCanvasModel.data.background.transform.scaleY = scaleY;
        mCanvasModel.data.background.transform.rotate = rotate;

        if (recordState && !mCanvasModel.data.background.transform.equals(oldTransform))
        {
            pushAction(new CanvasPropertyCommand<>(mContext, this, 1, oldTransform, mCanvasModel.data.background.transform.clone()));
        }

        return true;
    }

    /**
     * A tap action on a repeat layout is passed to the listener as action type 10 with the group
     * that owns the layout; a layout with no matching group is ignored.
     */
    @Override
    public void onGroupLayoutAction(FrameLayout layout)
    {
        if (null == layout || null == mElementList || mElementList.isEmpty())
        {
            return;
        }

        CanvasEditElementGroup group = findGroupByLayout(layout);
        if (null != group && null != mEditElemListener)
        {
            mEditElemListener.onElementAction(10, group);
        }
    }

    /**
     * Prefixes each entry from getImageList with the design folder. Returns null only when there
     * is no model, and an empty list when there are no images.
     */
    public List<String> getImagePaths()
    {
        List<String> photoList = null;
        if (mCanvasModel == null)
        {
            return null;
        }
        List<String> imageUrlList = mCanvasModel.getImageList(new String[]{"images"});
        photoList = new ArrayList<>();
        if (null == imageUrlList || imageUrlList.isEmpty())
        {
            return photoList;
        }

        for (int i = 0; i < imageUrlList.size(); i++)
        {
            String imageUrl = mDesignDir + imageUrlList.get(i);
            photoList.add(imageUrl);
        }


        return photoList;
    }

    /**
     * Tapping empty space reports selection type 0 with no element.
     */
    @Override
    public void onNoViewFocus()
    {
        if (null != mEditElemListener)
        {
            mEditElemListener.onElementSelected(0, null);
        }
    }

    /**
     * 获取元素列表
     *
     * @return
     */
    public List<EditElement> getElementList()
    {
        return mElementList;
    }

    /**
     * 设置图片或文本元素的全部特效，空参数表示清除
     *
     * @param effectLayers 第一层为基础特效层
     */
    public boolean applyElementEffects(EditElement editElement, CanvasBackground background, CanvasFrame frame, List<CanvasEffectLayer> effectLayers)
    {
        // Replaces every effect of a photo or text. A text gets the background and a photo the
        // frame, and both get colour, stroke, shadow and texture from effectLayers[0], with the
        // rest as extra layers. Any null part is replaced by a freshly constructed default object.
        // Other element types return false.
        if (null == editElement)
        {
            return false;
        }

        int elementType = editElement.getElementType();
        if (elementType != 1 && elementType != 3)
        {
            return false;
        }

        if (3 == elementType)
        {
            CanvasBackground textBackground = null != background ? background : new CanvasBackground();
            ((CanvasEditElementText) editElement).setTextBackground(textBackground, false);
        }

        if (1 == elementType)
        {
            CanvasFrame imageFrame = null != frame ? frame : new CanvasFrame();
            ((PhotoEditElement) editElement).setImageFrame(imageFrame.mode, imageFrame.uri, imageFrame.stretchArea, imageFrame.displayArea,
                    imageFrame.scaleX, imageFrame.scaleY, imageFrame.opacity, false);
        }

        CanvasEffectLayer baseLayer = null;
        List<CanvasEffectLayer> extraLayers;
        if (null != effectLayers && !effectLayers.isEmpty())
        {
            baseLayer = effectLayers.get(0);
            // subList is a view backed by effectLayers, not a copy, so the element receives layers
            // that share the caller's list.
            extraLayers = effectLayers.subList(1, effectLayers.size());
        }
        else
        {
            extraLayers = null;
        }

        if (null == baseLayer)
        {
            baseLayer = new CanvasEffectLayer();
        }

        CanvasColour colour = null != baseLayer.colour ? baseLayer.colour : new CanvasColour();
        CanvasStroke stroke = null != baseLayer.stroke ? baseLayer.stroke : new CanvasStroke();
        CanvasShadow shadow = null != baseLayer.shadow ? baseLayer.shadow : new CanvasShadow();
        CanvasTexture texture = null != baseLayer.texture ? baseLayer.texture : new CanvasTexture();

        if (1 == elementType)
        {
            PhotoEditElement photoEditElement = (PhotoEditElement) editElement;
            photoEditElement.setImageColour(colour.type, colour.colors, colour.positions, colour.direction, false);
            photoEditElement.setImageStroke(stroke.type, stroke.width, stroke.color, false);
            photoEditElement.setImageShadow(shadow.dx, shadow.dy, shadow.blur, shadow.color, false);
            photoEditElement.setImageTexture(texture.mode, texture.uri, false);
            // Only photos carry a mask URI; for a text, the base layer's maskURI is ignored.
            photoEditElement.setImageMaskUri(baseLayer.maskURI, false);
        }
        else if (3 == elementType)
        {
            CanvasEditElementText textElement = (CanvasEditElementText) editElement;
            textElement.setTextColour(colour.type, colour.colors, colour.positions, colour.direction, false);
            textElement.setTextStroke(stroke.type, stroke.width, stroke.color, false);
            textElement.setTextShadow(shadow.dx, shadow.dy, shadow.blur, shadow.color, false);
            textElement.setTextTexture(texture.mode, texture.uri, false);
        }

        if (1 == elementType)
        {
            ((PhotoEditElement) editElement).setImageEffectLayers(extraLayers);
        }
        else if (3 == elementType)
        {
            ((CanvasEditElementText) editElement).setTextEffectLayers(extraLayers);
        }

        return true;
    }

    /**
     * Selecting a repeat layout selects its group's edit view and reports type 10 to the listener.
     */
    @Override
    public void onGroupLayoutSelected(FrameLayout layout)
    {
        if (null == layout || null == mElementList || mElementList.isEmpty())
        {
            return;
        }

        EditElement group = findGroupByLayout(layout);
        if (null != group)
        {
            mCanvasEditLayout.setSelectedEditView(group.getEditView());
            if (null != mEditElemListener)
            {
                mEditElemListener.onElementSelected(10, group);
            }
        }
    }

    public CanvasEditLayout getCanvasEditLayout()
    {
        return mCanvasEditLayout;
    }

    /**
     * 按特效样式设置元素特效，特效尺寸按元素大小换算
     */
    public boolean applyElementEffectStyle(EditElement editElement, CanvasEffectStyle style, float scale)
    {
        // Converts a style saved for another element size to this one. A text uses textSize /
        // style.textAdjustSize, so a 24 style on 48 text gives 2, and a zero textAdjustSize leaves
        // the ratio at 1. A photo uses displayed width / imageAdjustSize[0], so a 600-wide style
        // on a 300-wide photo gives 0.5. The ratio times scale multiplies offsets, stroke widths,
        // shadow offsets, text shadow blur, text background expand sizes and photo frame scales,
        // all on clones.
        if (null == editElement || null == style)
        {
            return false;
        }

        int elementType = editElement.getElementType();
        if (elementType != 1 && elementType != 3)
        {
            return false;
        }

        float adjustRatio = 1.0f;
        if (3 == elementType && style.textAdjustSize != 0)
        {
            adjustRatio = ((CanvasTextContent) editElement.getContentData()).textSize / style.textAdjustSize;
        }
        else if (1 == elementType)
        {
            if (null != style.imageAdjustSize && style.imageAdjustSize.size() >= 2)
            {
                adjustRatio = editElement.getContentData().transform.width * editElement.getContentData().transform.scaleX
                        / style.imageAdjustSize.get(0).floatValue();
            }
        }

        float effectScale = adjustRatio * scale;
        List<CanvasEffectLayer> layers = null;
        CanvasBackground background;
        CanvasFrame frame;
        if (3 == elementType)
        {
            background = null != style.background ? style.background.clone() : new CanvasBackground();
            if (null != background.expandSize)
            {
                for (int i = 0; i < background.expandSize.size(); i++)
                {
                    float expand = background.expandSize.get(i).floatValue();
                    background.expandSize.set(i, expand * effectScale);
                }
            }
            frame = null;
        }
        else if (1 == elementType)
        {
            frame = null != style.frame ? style.frame.clone() : new CanvasFrame();
            frame.scaleX *= effectScale;
            frame.scaleY *= effectScale;
            background = null;
        }
        else
        {
            frame = null;
            background = null;
        }

        if (null != style.effects && !style.effects.isEmpty())
        {
            layers = new ArrayList<>();
            for (CanvasEffectLayer effectLayer : style.effects)
            {
                CanvasEffectLayer layer = effectLayer.clone();
                layer.dx *= effectScale;
                layer.dy *= effectScale;
                if (null != layer.stroke && layer.stroke.isEnable())
                {
                    layer.stroke.width *= effectScale;
                }
                if (null != layer.shadow && layer.shadow.isEnable())
                {
                    layer.shadow.dx *= effectScale;
                    layer.shadow.dy *= effectScale;
                    //文本阴影模糊也需要缩放
                    if (3 == elementType)
                    {
                        layer.shadow.blur *= effectScale;
                    }
                }
                layers.add(layer);
            }
        }

        return applyElementEffects(editElement, background, frame, layers);
    }

    /**
     * 获取图片或文本元素的特效样式
     */
    public CanvasEffectStyle getElementEffectStyle(EditElement editElement)
    {
        // Builds a style from the element's content. The base layer holds colour, stroke, shadow,
        // texture and, for photos, the mask, and the extra layers follow. These objects are the
        // content's own, not clones, so editing the style edits the element. The adjust sizes
        // record the text size, or the photo's displayed width and height, for later rescaling.
        List<CanvasEffectLayer> extraLayers = null;
        if (null == editElement)
        {
            return null;
        }

        int elementType = editElement.getElementType();
        if (elementType != 1 && elementType != 3)
        {
            return null;
        }

        CanvasEffectLayer baseLayer = new CanvasEffectLayer();
        if (1 == elementType)
        {
            CanvasPhotoContent photoContent = (CanvasPhotoContent) editElement.getContentData();
            baseLayer.colour = photoContent.imageColour;
            baseLayer.stroke = photoContent.imageStroke;
            baseLayer.shadow = photoContent.imageShadow;
            baseLayer.texture = photoContent.imageTexture;
            baseLayer.maskURI = photoContent.imageMaskURI;
            extraLayers = photoContent.imageEffectLayers;
        }
        else if (3 == elementType)
        {
            CanvasTextContent textContent = (CanvasTextContent) editElement.getContentData();
            baseLayer.colour = textContent.textColour;
            baseLayer.stroke = textContent.textStroke;
            baseLayer.shadow = textContent.textShadow;
            baseLayer.texture = textContent.textTexture;
            extraLayers = textContent.textEffectLayers;
        }

        CanvasEffectStyle style = new CanvasEffectStyle();
        if (3 == elementType)
        {
            style.textAdjustSize = ((CanvasTextContent) editElement.getContentData()).textSize;
        }
        else if (1 == elementType)
        {
            style.imageAdjustSize = new ArrayList<>();
            style.imageAdjustSize.add(editElement.getContentData().transform.width * editElement.getContentData().transform.scaleX);
            style.imageAdjustSize.add(editElement.getContentData().transform.height * editElement.getContentData().transform.scaleY);
        }

        if (3 == elementType)
        {
            style.background = ((CanvasTextContent) editElement.getContentData()).textBackground;
        }

        if (1 == elementType)
        {
            style.frame = ((CanvasPhotoContent) editElement.getContentData()).imageFrame;
        }

        style.effects = new ArrayList<>();
        style.effects.add(baseLayer);
        if (null != extraLayers && !extraLayers.isEmpty())
        {
            style.effects.addAll(extraLayers);
        }

        return style;
    }

    /**
     * Empty JSON is rejected. Unparsable JSON leaves style null, and applyElementEffectStyle then
     * returns false.
     */
    public boolean applyElementEffectStyleJson(EditElement editElement, String styleJson, float scale)
    {
        if (null == editElement || TextUtils.isEmpty(styleJson))
        {
            return false;
        }

        int elementType = editElement.getElementType();
        if (elementType != 1 && elementType != 3)
        {
            return false;
        }

        CanvasEffectStyle style = null;
        try
        {
            style = new Gson().fromJson(styleJson, CanvasEffectStyle.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return applyElementEffectStyle(editElement, style, scale);
    }

    /**
     * Returns the colours listed by the element's style, or null for elements that have no style.
     */
    public List<CanvasEffectColor> getElementEffectColors(EditElement editElement)
    {
        CanvasEffectStyle style = getElementEffectStyle(editElement);
        if (null != style && (null != style.effects || null != style.background))
        {
            return style.getEffectStyleColors();
        }

        return null;
    }

    /**
     * 将元素移动到指定层级，并重新计算所有元素的zorder
     */
    public boolean moveElementTo(EditElement editElement, int index, boolean recordState)
    {
        // index must already be a valid list position; moving to the current position returns
        // false and records nothing.
        if (null == mCanvasEditLayout || null == mElementList || null == editElement || index < 0 || index >= mElementList.size())
        {
            return false;
        }

        int oldIndex = mElementList.indexOf(editElement);
        if (oldIndex < 0 || oldIndex == index)
        {
            return false;
        }

        // The list and the container both move the element by removing it and inserting it at the
        // same index, which keeps their order identical.
        mElementList.remove(oldIndex);
        mCanvasEditLayout.removeEditView(editElement.getEditView());
        mElementList.add(index, editElement);
        mCanvasEditLayout.addEditView(editElement.getEditView(), index);

        // zorders are rewritten from 0 upward in list order, and each group member takes its own
        // number in place of the group: the list [A, G with 2 members, B] gives A 0, the members 1
        // and 2, and B 3.
        int zorder = 0;
        for (EditElement element : mElementList)
        {
            if (10 == element.getElementType())
            {
                Iterator<CanvasEditElementGroup.GroupMember> iterator = ((CanvasEditElementGroup) element)
                        .getGroupMemberList().iterator();
                while (iterator.hasNext())
                {
                    iterator.next().element.mContentData.zorder = zorder;
                    zorder++;
                }
                continue;
            }

            element.mContentData.zorder = zorder;
            zorder++;
        }

        if (recordState)
        {
            // LayerIndexCommand keeps the old and new index so the move can be reversed.
            pushAction(new LayerIndexCommand(mContext, this, editElement, oldIndex, index));
        }

        return true;
    }

    /**
     * 获取元素特效样式Json，无任何特效时返回空串
     */
    public String getElementEffectStyleJson(EditElement editElement)
    {
        // An empty string means no effect is on: there is no enabled background colour and no
        // frame image, only the base layer exists, and that layer has no enabled colour, stroke,
        // shadow or texture and no mask. Otherwise the full style is serialized.
        CanvasEffectStyle style = getElementEffectStyle(editElement);
        String styleJson = "";
        if (null == style)
        {
            return "";
        }

        CanvasBackground background = style.background;
        CanvasColour colour;
        if (null == background || null == (colour = background.colour) || !colour.isEnable())
        {
            CanvasFrame frame = style.frame;
            if ((null == frame || TextUtils.isEmpty(frame.uri)) && 1 == style.effects.size()
                    && (null == style.effects.get(0).colour || !style.effects.get(0).colour.isEnable())
                    && (null == style.effects.get(0).stroke || !style.effects.get(0).stroke.isEnable())
                    && (null == style.effects.get(0).shadow || !style.effects.get(0).shadow.isEnable())
                    && (null == style.effects.get(0).texture || !style.effects.get(0).texture.isEnable())
                    && TextUtils.isEmpty(style.effects.get(0).maskURI))
            {
                return styleJson;
            }
        }

        styleJson = new Gson().toJson(style);
        return styleJson;
    }

    public String getImageUrlPrefix()
    {
        return mImageUrlPrefix;
    }

    public CanvasMarkDrawView getMarkDrawView()
    {
        if (null == mCanvasEditLayout)
        {
            return null;
        }

        return mCanvasEditLayout.getMarkDrawView();
    }

    /**
     * Refits the canvas scale when this layout changes to a new non-zero size, using the same
     * smaller-ratio rule as setModel; setCanvasScale then re-renders the background and elements.
     */
    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        if (view != mCanvasEditLayout)
        {
            return;
        }

        int oldWidth = oldRight - oldLeft;
        int oldHeight = oldBottom - oldTop;
        int newWidth = right - left;
        int newHeight = bottom - top;
        if (null != mCanvasModel && null != mCanvasModel.data && newWidth != 0 && newHeight != 0
                && (newWidth != oldWidth || newHeight != oldHeight))
        {
            //尺寸变化后重新计算画布缩放值
            float scale = (float) newWidth / mCanvasModel.data.width;
            float tempScale = (float) newHeight / mCanvasModel.data.height;
            setCanvasScale(!(scale < tempScale) ? tempScale : scale);
        }
    }

    /**
     * 从路径中取出文件名
     */
    public String getFileName(String path)
    {
        // Splits on forward or back slashes and takes the last part, so a/b\c gives c; a path with
        // no separator comes back whole.
        String[] parts = path.split("[/\\\\]");
        return parts.length > 0 ? parts[parts.length - 1] : path;
    }

    /**
     * 按zorder把元素插入到对应层级
     */
    public boolean insertElementByZOrder(EditElement editElement, boolean isAddModel, boolean isPushAction)
    {
        // Finds the first element with a greater zorder, so ties go after existing entries:
        // zorders [0, 2, 5] and a new 2 give index 2.
        int index = 0;
        while (index < mElementList.size() && editElement.getZOrder() >= mElementList.get(index).getZOrder())
        {
            index++;
        }

        return insertElement(editElement, index, isAddModel, isPushAction);
    }

    public String getBaseDir()
    {
        return mBaseDir;
    }

    /**
     * 从Json添加组合
     */
    public CanvasEditElementGroup addGroupFromJson(String contentsJson, String mode, float scale, float spacing, float crisscross, boolean memberSelectivity)
    {
        // Parses a JSON array of contents with CanvasContent.Deserialiser registered for the
        // CanvasContent type, then hands the list to addGroupElement. The mode and non-negative
        // spacing checks are repeated there.
        List<CanvasContent> contentList = null;
        if (null == mCanvasModel || null == mCanvasModel.data)
        {
            return null;
        }

        if (TextUtils.isEmpty(contentsJson))
        {
            return null;
        }

        if (!TextUtils.equals("normal", mode) && !TextUtils.equals("repeat", mode))
        {
            return null;
        }

        if (spacing < 0 || crisscross < 0)
        {
            return null;
        }

        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(CanvasContent.class, new CanvasContent.Deserialiser());
        Gson gson = builder.create();
        if (null != gson)
        {
            // Malformed JSON is not caught here, so the Gson exception reaches the caller.
            contentList = gson.fromJson(contentsJson, new TypeToken<List<CanvasContent>>() {}.getType());
        }

        return addGroupElement(contentList, mode, scale, spacing, crisscross, memberSelectivity);
    }

    /**
     * 获取整个画布控件的Bitmap
     *
     * @return
     */
    public Bitmap captureFullCanvas(boolean imageOnly)
    {
        // Measures the layout with UNSPECIFIED specs, lays it out at its measured size from (0, 0)
        // and draws the whole layout into a bitmap of that size.
        if (null == mCanvasEditLayout)
        {
            return null;
        }

        if (null != mCanvasEditLayout.getBackgroundView() && mCanvasEditLayout.getBackgroundView().hasTransparency() && !imageOnly)
        {
            mCanvasEditLayout.getBackgroundView().setTransparentVisibility(false);
        }

        mCanvasEditLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mCanvasEditLayout.layout(0, 0, mCanvasEditLayout.getMeasuredWidth(), mCanvasEditLayout.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(mCanvasEditLayout.getMeasuredWidth(), mCanvasEditLayout.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mCanvasEditLayout.draw(canvas);

        //还原透明度
        if (null != mCanvasEditLayout.getBackgroundView() && mCanvasEditLayout.getBackgroundView().hasTransparency() && !imageOnly)
        {
            mCanvasEditLayout.getBackgroundView().setTransparentVisibility(true);
        }

        return bitmap;
    }

    /**
     * 添加组合元素
     */
    public CanvasEditElementGroup addGroupElement(List<CanvasContent> contentList, String mode, float scale, float spacing, float crisscross,
                                                  boolean memberSelectivity)
    {
        // Builds a group content in normal or repeat mode; repeat stores scale, spacing and
        // crisscross, while normal leaves them out. On a non-empty canvas, members take zorders
        // top + 1 + i. The group is added with a model write and an undo entry, then selected.
        if (null == mCanvasModel || null == mCanvasModel.data || null == mCanvasEditLayout || null == contentList || contentList.isEmpty())
        {
            return null;
        }

        if (!TextUtils.equals("normal", mode) && !TextUtils.equals("repeat", mode))
        {
            return null;
        }

        if (spacing < 0 || crisscross < 0)
        {
            return null;
        }

        CanvasGroupContent groupContent = new CanvasGroupContent();
        groupContent.mode = mode;
        //只有在元素重复排列的时候才会设置该信息
        if (TextUtils.equals("repeat", mode))
        {
            groupContent.repeatParam = new CanvasGroupContent.CanvasRepeatParam();
            groupContent.repeatParam.scale = scale;
            groupContent.repeatParam.spacing = spacing;
            groupContent.repeatParam.crisscross = crisscross;
        }
        groupContent.memberSelectivity = memberSelectivity;

        for (int i = 0; i < contentList.size(); i++)
        {
            CanvasContent member = contentList.get(i);
            if (mElementList.isEmpty())
            {
                member.zorder = 0;
            }
            else
            {
                member.zorder = mElementList.get(mElementList.size() - 1).getZOrder() + i + 1;
            }
            groupContent.members.add(member);
        }

        // The cast relies on constructEditElement building a CanvasEditElementGroup for group
        // content.
        CanvasEditElementGroup group = (CanvasEditElementGroup) EditElement.constructEditElement(mContext, this, groupContent);
        if (!appendElement(group))
        {
            return null;
        }

        mCanvasEditLayout.setSelectedEditView(group.getEditView());
        return group;
    }

    /**
     * Template height; it needs a loaded model because data is read without a check.
     */
    public int getCanvasHeight()
    {
        return mCanvasModel.data.height;
    }

    /**
     * 根据涂抹类型更新涂抹混合图
     */
    public void updateMarkBlend()
    {
        // Prepares the bitmap the mark draw view blends strokes against, by tool type. Mosaic
        // (pixel size 30) and blur (size 5) are applied by GPUImage to the background render,
        // erase gets a posted canvas capture, and restore gets a translucent red overlay masked by
        // the current mask.
        if (null == mCanvasEditLayout || null == mCanvasEditLayout.getMarkDrawView())
        {
            return;
        }

        int markType = mCanvasEditLayout.getMarkDrawView().getMarkType();
        Bitmap renderBitmap = null;
        if (5 == markType || 6 == markType)
        {
            //马赛克和模糊：对背景渲染图施加滤镜
            if (null != mCanvasEditLayout.getBackgroundView())
            {
                renderBitmap = mCanvasEditLayout.getBackgroundView().getRenderBitmap();
            }

            // GPU filtering runs only when the background has a non-empty render.
            if (null != renderBitmap && renderBitmap.getWidth() > 0 && renderBitmap.getHeight() > 0)
            {
                GPUImage gpuImage = new GPUImage(mContext);
                if (5 == markType)
                {
                    GPUImagePixelationFilter pixelationFilter = new GPUImagePixelationFilter();
                    pixelationFilter.setPixel(30.0f);
                    gpuImage.setFilter(pixelationFilter);
                }
                else if (6 == markType)
                {
                    gpuImage.setFilter(new GPUImageGaussianBlurFilter(5.0f));
                }
                gpuImage.setImage(renderBitmap);
                mCanvasEditLayout.getMarkDrawView().setMarkBlendBitmap(gpuImage.getBitmapWithFilterApplied());
            }
        }
        else if (7 == markType)
        {
            // Erase posts its capture so it runs on a later pass, and refreshMarkPreview hides the
            // edited photo during that capture.
            mCanvasEditLayout.post(() -> refreshMarkPreview());
        }
        else if (8 == markType)
        {
            //恢复：在蒙层区域外显示红色高亮
            Bitmap blendBitmap = Bitmap.createBitmap((int) mCanvasEditLayout.getContentWidth(), (int) mCanvasEditLayout.getContentHeight(),
                    Bitmap.Config.ARGB_8888);
            Matrix matrix = new Matrix();
            Bitmap maskBitmap;
            if (null != mCurMarkElement)
            {
                CanvasTransform transform = mCurMarkElement.getContentData().transform;
                // For a photo only its rotated box is tinted; for the background the whole area is
                // tinted.
                blendBitmap = BitmapUtils.drawRotatedRect(blendBitmap,
                        new RectF(transform.left * mCanvasScale, transform.top * mCanvasScale,
                                (transform.left + transform.width * transform.scaleX) * mCanvasScale,
                                (transform.top + transform.height * transform.scaleY) * mCanvasScale),
                        transform.rotate, ColorUtils.parseHexColor("#99FF0000"));
                if (null != mCurMarkElement.getEditView() && null != mCurMarkElement.getEditView().getContentView())
                {
                    maskBitmap = ((EffectImageView) mCurMarkElement.getEditView().getContentView()).getMaskBitmap();
                }
                else
                {
                    maskBitmap = null;
                }

                if (null != maskBitmap && maskBitmap.getWidth() > 0 && maskBitmap.getHeight() > 0)
                {
                    // The matrix maps the photo's mask onto the canvas: scale to the displayed
                    // box, rotate about the box centre, then move to its left and top. A 200-wide
                    // mask on a box of 400 x 0.5 x 0.5 = 100 scales by 0.5 horizontally.
                    matrix.postScale(transform.width * transform.scaleX * mCanvasScale / maskBitmap.getWidth(),
                            transform.height * transform.scaleY * mCanvasScale / maskBitmap.getHeight());
                    matrix.postRotate(transform.rotate, transform.width * transform.scaleX * mCanvasScale / 2.0f,
                            transform.height * transform.scaleY * mCanvasScale / 2.0f);
                    matrix.postTranslate(transform.left * mCanvasScale, transform.top * mCanvasScale);
                }
            }
            else
            {
                blendBitmap.eraseColor(ColorUtils.parseHexColor("#99FF0000"));
                maskBitmap = mCanvasEditLayout.getBackgroundView().getMaskBitmap();
                if (null != maskBitmap && maskBitmap.getWidth() > 0 && maskBitmap.getHeight() > 0)
                {
                    // The background mask is stretched to the full content size.
                    matrix.postScale(mCanvasEditLayout.getContentWidth() / maskBitmap.getWidth(),
                            mCanvasEditLayout.getContentHeight() / maskBitmap.getHeight());
                }
            }

            // blendMaskBitmap combines the overlay with the mask through the matrix. Without a
            // mask the draw view receives renderBitmap, which is filled in only for mosaic and
            // blur, so here it is null.
            Bitmap resultBitmap = null != blendBitmap && null != maskBitmap
                    ? BitmapUtils.blendMaskBitmap(blendBitmap, maskBitmap, matrix) : renderBitmap;
            mCanvasEditLayout.getMarkDrawView().setMarkBlendBitmap(resultBitmap);
        }
    }

    public int getCanvasWidth()
    {
        return mCanvasModel.data.width;
    }

    /**
     * 设置画布缩放值，并重新渲染背景与元素
     */
    public boolean setCanvasScale(float scale)
    {
        // Sets the view scale, resizes the content to the ceiled scaled size, and reapplies the
        // background frame and, if any effect is enabled, the background effects at the new scale
        // without recording undo. It then re-renders every element, with groups going through
        // resetAndRenderGroupView.
        if (null == mCanvasModel || null == mCanvasEditLayout)
        {
            return false;
        }

        mCanvasScale = scale;
        int scaledWidth = (int) Math.ceil(mCanvasModel.data.width * scale);
        int scaledHeight = (int) Math.ceil(mCanvasModel.data.height * mCanvasScale);
        mCanvasEditLayout.setContentScale(mCanvasScale, scaledWidth, scaledHeight);

        CanvasBackground background = mCanvasModel.data.background;
        if (null != background)
        {
            CanvasFrame frame = background.frame;
            if (null != frame)
            {
                setBackgroundFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.opacity, false);
            }

            if ((null != background.stroke && background.stroke.isEnable())
                    || (null != background.shadow && background.shadow.isEnable())
                    || (null != background.effectLayers && !background.effectLayers.isEmpty()))
            {
                setBackgroundEffects(background.stroke, background.shadow, background.effectLayers, false);
            }
        }

        if (null != mElementList)
        {
            for (EditElement editElement : mElementList)
            {
                if (10 == editElement.getElementType())
                {
                    ((CanvasEditElementGroup) editElement).resetAndRenderGroupView();
                    continue;
                }
                editElement.renderEditView();
            }
        }

        return true;
    }

    /**
     * The default append writes the model and records an undo entry.
     */
    public boolean appendElement(EditElement editElement)
    {
        return appendElement(editElement, true, true);
    }

    /**
     * 获取画布控件的Bitmap
     *
     * @return
     */
    public Bitmap captureCanvasBitmap(boolean imageOnly)
    {
        // Draws the background and then the elements into one view-size bitmap. Mark previews and
        // the magnifier pass imageOnly true, which leaves the transparency indicator as it is.
        if (null == mCanvasEditLayout || null == mCanvasModel || null == mCanvasModel.data)
        {
            return null;
        }

        //创建画布
        int resultWidth = (int) (mCanvasModel.data.width * mCanvasScale);
        int resultHeight = (int) (mCanvasModel.data.height * mCanvasScale);
        Bitmap resultBitmap = Bitmap.createBitmap(resultWidth, resultHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(resultBitmap);
        //1. 先绘制背景
        if (null != mCanvasEditLayout.getBackgroundView())
        {
            //关闭背景透明点观察视图
            if (mCanvasEditLayout.getBackgroundView().hasTransparency() && !imageOnly)
            {
                mCanvasEditLayout.getBackgroundView().setTransparentVisibility(false);
            }
            mCanvasEditLayout.getBackgroundView().draw(canvas);
            if (mCanvasEditLayout.getBackgroundView().hasTransparency() && !imageOnly)
            {
                mCanvasEditLayout.getBackgroundView().setTransparentVisibility(true);
            }
        }

        //2. 再绘制前景
        if (null != mCanvasEditLayout.getViewContainer())
        {
            mCanvasEditLayout.getViewContainer().draw(canvas);
        }

        //返回结果
        return resultBitmap;
    }

    /**
     * Appends at the top, which is the end of the list.
     */
    public boolean appendElement(EditElement editElement, boolean isAddModel, boolean isPushAction)
    {
        return insertElement(editElement, mElementList.size(), isAddModel, isPushAction);
    }

    public String getFontsDir()
    {
        return mFontsDir;
    }

    /**
     * 导出画布位图
     */
    public void exportBitmap(CanvasRenderer.ResultCallback<Bitmap> callback)
    {
        // First step of export: it clears the selection, hides the full frame and the transparency
        // indicator, locks text formatting, raises the photo max size to 5000 with area
        // interpolation, blocks touch and sets the layout to model width and height. The capture
        // is posted instead of run now, giving the layout a chance to apply the new size;
        // captureEditBitmap then restores everything and finishCapture calls the callback.
        if (mCanvasEditLayout == null || mCanvasModel == null || mCanvasModel.data == null || callback == null)
        {
            return;
        }

        //取消选中状态
        mCanvasEditLayout.setSelectedEditView(null);
        if (null != mCanvasEditLayout.getViewContainer())
        {
            mCanvasEditLayout.getViewContainer().setFullFrameVisible(false);
        }
        if (null != mCanvasEditLayout.getBackgroundView() && mCanvasEditLayout.getBackgroundView().hasTransparency())
        {
            //关闭背景透明点观察视图
            mCanvasEditLayout.getBackgroundView().setTransparentVisibility(false);
        }

        applyTextFlag(true);
        applyPhotoIntSetting(5000);
        applyPhotoFlag(true);

        //保证不能触摸画布
        mCanvasEditLayout.setIsForbidTouch(true);

        // The same LayoutParams object is edited now and restored later, so the saved width and
        // height ints are the only backup of the editing size.
        ViewGroup.LayoutParams savedLayoutParams = mCanvasEditLayout.getLayoutParams();
        int savedWidth = savedLayoutParams.width;
        int savedHeight = savedLayoutParams.height;

        //按画布原始尺寸布局后再绘制
        savedLayoutParams.width = mCanvasModel.data.width;
        savedLayoutParams.height = mCanvasModel.data.height;
        mCanvasEditLayout.setLayoutParams(savedLayoutParams);
        mCanvasEditLayout.post(() ->
        {
            captureEditBitmap(savedLayoutParams, savedWidth, savedHeight, callback);
        });
    }

    /**
     * Last step of export, posted after the layout size is restored: touch and text formatting are
     * enabled again and the bitmap is delivered to the callback.
     */
    private void finishCapture(CanvasRenderer.ResultCallback<Bitmap> callback, Bitmap bitmap)
    {
        mCanvasEditLayout.setIsForbidTouch(false);
        applyTextFlag(false);

        if (null != callback)
        {
            callback.onResult(bitmap);
        }
    }

    /**
     * 设置文本格式禁用状态
     */
    private void applyTextFlag(boolean isForbidFormat)
    {
        // Sets the format-forbid flag on every text, including texts inside groups.
        if (null == mElementList)
        {
            return;
        }

        for (EditElement editElement : mElementList)
        {
            if (editElement.getElementType() == 3)
            {
                ((CanvasEditElementText) editElement).setIsForbidFormat(isForbidFormat);
            }
            else if(10 == editElement.getElementType())
            {
                //取出组合中的文本元素设置
                List<CanvasEditElementGroup.GroupMember> members = ((CanvasEditElementGroup)editElement).getGroupMemberList();
                if(null == members || members.isEmpty())
                {
                    continue;
                }

                for(CanvasEditElementGroup.GroupMember member : members)
                {
                    if(null == member || null == member.element)
                    {
                        continue;
                    }

                    if(3 == member.element.getElementType())
                    {
                        ((CanvasEditElementText) member.element).setIsForbidFormat(isForbidFormat);
                    }
                }
            }
        }
    }

    /**
     * The design folder relative to baseDir, ending in a slash.
     */
    public String getRelativeDir()
    {
        return mRelativeDir;
    }

    /**
     * The absolute design folder: baseDir plus the relative folder.
     */
    public String getDesignDir()
    {
        return mDesignDir;
    }

    /**
     * The current view scale, in view pixels per template unit.
     */
    public float getScale()
    {
        return mCanvasScale;
    }
}
