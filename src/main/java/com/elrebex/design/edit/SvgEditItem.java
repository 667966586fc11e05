/*
 * Edits one SVG element. It loads SVG text from a URL or a local path on a background thread,
 * hands the text to an SvgView, and applies the list of color replacements stored in the
 * CanvasSvgContent model. Reading the file and running the caller's callback are posted through a
 * Handler to the thread that built the item. The text is passed along in the shared svgText field,
 * so each callback sees whatever the most recent read stored. Position, rotation and size use the
 * same template-to-screen conversion as MarkEditItem, transform gestures become TransformCommand
 * undo entries, and SVG or color changes are reported to the stage through recordElementChange.
 */
package com.elrebex.design.edit;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;

import com.elrebex.design.edit.model.CanvasSvgContent;
import com.elrebex.design.edit.model.CanvasTransform;
import com.elrebex.design.edit.undo.TransformCommand;
import com.elrebex.design.edit.view.SvgView;
import com.elrebex.design.edit.view.TransformView;
import com.elrebex.design.svg.SvgUtil;
import com.elrebex.design.util.ColorUtil;
import com.elrebex.design.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class SvgEditItem extends EditElement implements TransformView.TransformListener, TransformView.FunctionListener
{
    /**
     * Text of the most recently read file; written by loadFile's handler step and read by the
     * callback that step then runs.
     */
    private String svgText;

    private SvgView svgView;

    private CanvasTransform transformStart = null;

    private Handler handler = null;

    public SvgEditItem(Context context, CanvasEditController editStage)
    {
        // The 2 is this element's type code, reported again on selection and removal.
        super(context, editStage, 2);
        getClass().getName();
        svgView = new SvgView(context);

        // 初始化四角功能图标
        mEditView.addFunctionButton(68, 68, 2131165437, Gravity.LEFT | Gravity.TOP, null, 106);
        mEditView.addFunctionButton(68, 68, 2131165437, Gravity.LEFT | Gravity.BOTTOM, null, 108);
        mEditView.addFunctionButton(68, 68, 2131165437, Gravity.RIGHT | Gravity.TOP, null, 107);
        mEditView.addFunctionButton(68, 68, 2131165437, Gravity.RIGHT | Gravity.BOTTOM, null, 109);
        // 初始化上、下、左、右功能图标
        mEditView.addFunctionButton(75, 68, 2131165438, Gravity.CENTER_HORIZONTAL | Gravity.TOP, null, 103);
        mEditView.addFunctionButton(68, 75, 2131165447, Gravity.LEFT | Gravity.CENTER_VERTICAL, null, 102);
        mEditView.addFunctionButton(75, 68, 2131165438, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, null, 105);
        mEditView.addFunctionButton(68, 75, 2131165447, Gravity.RIGHT | Gravity.CENTER_VERTICAL, null, 104);
        mEditView.addFunctionButton(90, 90, 2131165443, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, new int[] {0, -90}, 51);

        mEditView.setTransformListener(this);
        mEditView.setFunctionListener(this);

        // A no-argument Handler binds to the constructing thread's Looper, so the item must be
        // created on a thread that has one, and loadFile's results run on that thread.
        handler = new Handler();
    }

    /**
     * 加载文件数据
     */
    private void loadFile(final String imageUri, final Runnable loadCallback)
    {
        // Only locating or downloading the file runs on this new thread; reading the text and
        // running the callback are posted to the handler.
        Thread loadThread = new Thread()
        {
            private void onFileLoaded(final File file, final Runnable callback)
            {
                svgText = FileUtil.readFileToString(file);

                callback.run();
            }

            @Override
            public void run()
            {
                File previewImageFile = null;
                // Strings starting with "http" go through Glide's download cache, whose get()
                // blocks until the file is ready, which is why this runs on a worker thread; any
                // other string is treated as a local path.
                if (imageUri.startsWith("http") || imageUri.startsWith("https")) {
                    try {
                        previewImageFile = Glide.with(mContext).load(imageUri).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    } catch (ExecutionException e) {
                        // On failure previewImageFile stays null, and the null check below then
                        // skips the callback.
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    if (FileUtil.isFileExists(imageUri)) {
                        previewImageFile = new File(imageUri);
                    }
                }

                // Nothing is posted when no file was obtained, so callers get no callback for a
                // missing or failed file.
                if (previewImageFile != null) {
                    final File loadedFile = previewImageFile;
                    // 在主线程读取文件并回调
                    handler.post(() -> onFileLoaded(loadedFile, loadCallback));
                }
            }
        };

        loadThread.start();
    }

    /**
     * 应用颜色配置
     */
    private void applyColorReplaces(List<CanvasSvgContent.CanvasColorReplace> replaceList)
    {
        if (svgView == null)
        {
            return;
        }

        String[] origins = null;
        String[] replaces = null;
        // With a null or empty list both arrays stay null and svgView receives nulls; otherwise
        // origins[i] pairs with replaces[i], keeping the map's order.
        if (replaceList != null && !replaceList.isEmpty())
        {
            origins = new String[replaceList.size()];
            replaces = new String[replaceList.size()];
            for (int i = 0; i < replaceList.size(); i++)
            {
                origins[i] = replaceList.get(i).origin;
                replaces[i] = replaceList.get(i).replace;
            }
        }

        svgView.setReplacements(origins, replaces);
    }

    public interface ColorListCallback
    {
        void onColorListReady(List<Integer> colorList);
    }

    /**
     * When the model already has a color map, returns its current replacement colors at once.
     * Otherwise it reads the SVG, extracts its colors, seeds the map with each color mapped to
     * itself and reports those colors. On that second path the callback runs later on the handler
     * thread, and not at all if loading fails or extraction returns null.
     */
    public void getColorListAsync(final ColorListCallback callback)
    {
        if (mContentData == null || callback == null)
        {
            return;
        }

        CanvasSvgContent svgContent = (CanvasSvgContent) mContentData;
        if (svgContent.colorMap != null && !svgContent.colorMap.isEmpty())
        {
            callback.onColorListReady(getColorList());
        }
        else
        {
            loadFile(mEditStage.resolvePath(svgContent.imageURI), new Runnable() {
                @Override
                public void run() {
                    // Reads the shared svgText that loadFile stored just before running this
                    // callback.
                    String[] colorArray = SvgUtil.extractColors(svgText, true);
                    if (colorArray != null)
                    {
                        if (svgContent.colorMap == null)
                        {
                            svgContent.colorMap = new ArrayList<>();
                        }
                        // Cleared so the map mirrors exactly the extracted colors, each one
                        // initially replaced by itself.
                        svgContent.colorMap.clear();

                        List<Integer> colorList = new ArrayList<>();
                        for (int i = 0; i < colorArray.length; i++)
                        {
                            colorList.add(ColorUtil.parseColor(colorArray[i]));

                            CanvasSvgContent.CanvasColorReplace colorReplace = new CanvasSvgContent.CanvasColorReplace();
                            colorReplace.origin = colorArray[i];
                            colorReplace.replace = colorArray[i];
                            svgContent.colorMap.add(colorReplace);
                        }
                        callback.onColorListReady(colorList);
                    }
                }
            });
        }
    }

    /**
     * Same re-mapping as MarkEditItem: scaleRatio 2, offsetX 10 and left 5 give template left 20,
     * which setPosition converts to screen units.
     */
    public void applyTransform(float scaleRatio, float offsetX, float offsetY) {
        CanvasSvgContent content = (CanvasSvgContent) mContentData;
        if (content == null) {
            return;
        }

        CanvasTransform transform = content.transform;
        setPosition(offsetX + scaleRatio * transform.left, offsetY + scaleRatio * transform.top);
        setScale(scaleRatio * transform.scaleX, scaleRatio * transform.scaleY);
    }

    /**
     * Reports the replace side of each mapping, that is, the colors currently applied. Returns
     * null without content and an empty list without a map.
     */
    public List<Integer> getColorList()
    {
        if (mContentData == null)
        {
            return null;
        }

        List<Integer> colorList = new ArrayList<>();
        List<CanvasSvgContent.CanvasColorReplace> colorMap = ((CanvasSvgContent) mContentData).colorMap;
        if (colorMap != null) {
            for (CanvasSvgContent.CanvasColorReplace colorReplace : colorMap) {
                colorList.add(ColorUtil.parseColor(colorReplace.replace));
            }
        }

        return colorList;
    }

    /**
     * Sets the replacement at index to color, as formatted by ColorUtil.toColorString, and
     * reapplies the whole map to svgView. Returns false without content, view or map, when index
     * is past the end, or when the entry is null. With reload true the model is cloned before and
     * after the change, and both snapshots are recorded on the stage.
     */
    public boolean replaceColor(int index, int color, boolean reload)
    {
        if (mContentData == null || svgView == null)
        {
            return false;
        }

        CanvasSvgContent svgContent = (CanvasSvgContent) mContentData;
        if (svgContent.colorMap == null || index >= svgContent.colorMap.size())
        {
            return false;
        }

        CanvasSvgContent oldValue = null;
        if (reload)
        {
            // Cloned before the entry is edited in place, because this clone is the only copy of
            // the prior state.
            oldValue = ((CanvasSvgContent)mContentData).clone();
        }

        CanvasSvgContent.CanvasColorReplace canvasColorReplace = svgContent.colorMap.get(index);
        if (canvasColorReplace == null)
        {
            return false;
        }

        canvasColorReplace.replace = ColorUtil.toColorString(color, false);
        applyColorReplaces(svgContent.colorMap);

        if (reload)
        {
            if (mEditStage != null)
            {
                mEditStage.recordElementChange(this, 12288, oldValue, ((CanvasSvgContent)mContentData).clone());
            }
        }

        return true;
    }

    @Override
    public void onViewDimensionChanged(float w, float h) {
        if (w <= 0 || h <= 0) {
            return;
        }

        if (Float.isNaN(w) || Float.isNaN(h)) {
            return;
        }

        float scale = mEditStage.getScale();
        CanvasTransform transform = mContentData.transform;
        // Inverse of setScale: width 100, stage scale 2 and a view width of 300 give scaleX 1.5.
        transform.scaleX = w / transform.width / scale;
        transform.scaleY = h / transform.height / scale;
    }

    @Override
    public void onViewDoubleClicked(float rawX, float rawY) {
        if (mEditListener != null) {
            mEditListener.onElementRemoved(2, this);
        }
    }

    @Override
    public void onViewClicked(float x, float y) {

    }

    @Override
    public void onViewPositionChanged(float x, float y) {
        if (Float.isNaN(x) || Float.isNaN(y)) {
            return;
        }

        // 转换到模板坐标
        float scale = mEditStage.getScale();
        CanvasTransform transform = mContentData.transform;
        // Screen to template: at stage scale 0.5, a view x of 40 stores left 80.
        transform.left = x / scale;
        transform.top = y / scale;
    }

    @Override
    public void onViewRotateChanged(float rotate) {
        if (Float.isNaN(rotate)) {
            return;
        }

        mContentData.transform.rotate = rotate;
    }

    @Override
    public void onViewSelected(boolean selected) {
        if (selected && mEditListener != null) {
            mEditListener.onElementSelected(2, this);
        }
    }

    @Override
    public void onViewTransformEnd() {
        // 记录转换操作，用于恢复
        if (transformStart != null && !mContentData.transform.equals(transformStart)) {
            // The end transform is cloned so later model edits cannot alter the command; an
            // unchanged transform pushes nothing.
            TransformCommand action = new TransformCommand(mContext, this, transformStart, mContentData.transform.clone());
            if (mEditStage != null)
            {
                // 压入撤销栈中
                mEditStage.pushAction(action);
            }
        }
    }

    @Override
    public void onViewTransformStart(int type) {
        // A clone, because the gesture callbacks change the live transform in place.
        transformStart = mContentData.transform.clone();
    }

    /**
     * Swaps in a new SVG, clears the color map and records the change.
     */
    public void loadSvgAndResetColors(String imageURI) {
        loadSvg(imageURI, true, true);
    }

    /**
     * 加载SVG文件
     * @param resetColorMap 是否清空颜色列表
     * @param record 是否需要记录SVG改变
     */
    public void loadSvg(final String imageURI, final boolean resetColorMap, final boolean record) {
        if (mContentData == null || svgView == null) {
            return;
        }

        if (TextUtils.isEmpty(imageURI)) {
            return;
        }

        String path = mEditStage.resolvePath(imageURI);
        if (TextUtils.isEmpty(path)) {
            return;
        }

        CanvasSvgContent oldValue = null;
        if (record)
        {
            // Snapshot taken before imageURI and the color map are changed below, so the recorded
            // old value is the real prior state.
            oldValue = ((CanvasSvgContent)mContentData).clone();
        }

        ((CanvasSvgContent)mContentData).imageURI = imageURI;
        // 需要重置颜色列表
        if (resetColorMap && ((CanvasSvgContent) mContentData).colorMap != null) {
            ((CanvasSvgContent) mContentData).colorMap.clear();
        }

        // Copied into a final local because the anonymous Runnable can only read effectively final
        // variables.
        final CanvasSvgContent previousContent = oldValue;
        loadFile(path, new Runnable() {
            @Override
            public void run() {
                // Empty text stops here without rendering or recording, although the new imageURI
                // and any color reset have already been written to the model.
                if (TextUtils.isEmpty(svgText)) {
                    return;
                }

                svgView.setSvgData(svgText);

                // After a reset the map is empty, so svgView receives null arrays; with a kept map
                // the saved replacements are reapplied to the new text.
                applyColorReplaces(((CanvasSvgContent) mContentData).colorMap);
                if (record)
                {
                    if (mEditStage != null)
                    {
                        // Recorded only after a successful load, with a fresh clone as the new
                        // value.
                        mEditStage.recordElementChange(SvgEditItem.this, 12288, previousContent, ((CanvasSvgContent)mContentData).clone());
                    }
                }
            }
        });
    }

    @Override
    public void renderEditView() {
        if (mEditStage == null || mContentData == null || svgView == null) {
            return;
        }

        float scale = mEditStage.getScale();
        CanvasSvgContent content = (CanvasSvgContent) mContentData;

        // Rebuilds the view from the model. The SVG then loads asynchronously with the color map
        // kept and nothing recorded.
        mEditView.removeAllViews();
        mEditView.setContentView(svgView);
        // Template units times the stage scale give screen units.
        mEditView.setViewPosition(scale * content.transform.left, scale * content.transform.top);
        mEditView.setViewSize(content.transform.width * content.transform.scaleX * scale,
                content.transform.height * content.transform.scaleY * scale);
        mEditView.setRotation(content.transform.rotate);
        mEditView.setContentOpacity(content.opacity);
        if (mCustomTopView != null) {
            mEditView.setForegroundView(mCustomTopView);
        }

        // 加载SVG文件
        loadSvg(content.imageURI, false, false);
    }

    @Override
    public void setPosition(float x, float y) {
        if (mContentData == null || mContentData.transform == null) {
            return;
        }

        if (mEditView == null) {
            return;
        }

        // Converts template coordinates to screen units. onViewPositionChanged divides them back,
        // so left ends up equal to the input x.
        float scale = mEditStage.getScale();
        x = x * scale;
        y = y * scale;
        onViewPositionChanged(x, y);
        mEditView.setViewPosition(x, y);
    }

    @Override
    public void setRotation(float rotation) {
        if (mContentData == null || mContentData.transform == null) {
            return;
        }

        if (mEditView == null) {
            return;
        }

        // Rotation is not scaled.
        onViewRotateChanged(rotation);
        mEditView.setRotation(rotation);
    }

    @Override
    public void setScale(float scaleXTo, float scaleYTo) {
        if (mContentData == null || mContentData.transform == null) {
            return;
        }

        if (mEditView == null) {
            return;
        }

        float scale = mEditStage.getScale();
        float w = mContentData.transform.width * scaleXTo * scale;
        float h = mContentData.transform.height * scaleYTo * scale;

        // onViewDimensionChanged recovers scaleXTo from w. A zero or negative size is dropped
        // there but still passed to setViewSize.
        onViewDimensionChanged(w, h);
        mEditView.setViewSize(w, h);
    }
}
