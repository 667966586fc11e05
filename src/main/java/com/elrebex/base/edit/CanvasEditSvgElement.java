/*
 * An editable SVG sticker on a design canvas. It loads SVG text from a stream, a string, a local
 * file or a URL, and recolours it through a list of colour replacements kept in the content model.
 * It shows the result in an ImageView whose matrix fits the picture to the element's box. Text
 * reaches setSvgData, is written to a file, and is then resolved by setSvgURI and
 * convertURIToPath. The file is read on a worker thread, and its text and size are stored on the
 * handler's thread before renderSvg runs. Edit-view callbacks convert view pixels to canvas units
 * through the stage zoom factor, and undo records carry cloned before and after values.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasRoundCorner;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasSvgContent.CanvasColorReplace;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.record.CanvasEditModifyRecord;
import com.elrebex.base.edit.record.CanvasEditTransformRecord;
import com.elrebex.base.edit.view.CanvasEditView;
import com.elrebex.base.svg.SvgSoftwareLayerSetter;
import com.elrebex.design.svg.SvgUtils;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.FileUtil;
import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

/**
 * Acts as its own edit view's transform and function listener, so drags, resizes and rotations
 * write straight into mContentData.transform.
 */
public class CanvasEditSvgElement extends CanvasEditElement implements CanvasEditView.OnViewTransformListener, CanvasEditView.OnViewFunctionListener
{
    private final String TAG = getClass().getName();
    private ImageView mImageView;

    /**
     * Raw SVG text of the last loaded file, before any recolouring; it stays null until the first
     * load finishes.
     */
    private String mSvgData = null;
    /**
     * Intrinsic size from SvgUtils.getSvgSize; renderSvg divides by these, so they must be set by
     * getSvgData before it runs.
     */
    private int    mSvgWidth = 0;
    private int    mSvgHeight = 0;

    /**
     * Transform snapshot taken when a gesture starts, compared with the final transform when it
     * ends.
     */
    private CanvasTransform mPreTransform = null;
    private Handler mMainHandler = null;

    public CanvasEditSvgElement(Context context, CanvasEditStage editStage)
    {
        super(context, editStage, TYPE_ELEMENT_SVG);

        // An inner class, so its draw reads this element's mContentData and mEditStage directly.
        mImageView = new SvgImageView(context);
        mImageView.setDrawingCacheEnabled(false);
        // MATRIX scale type makes the view use the matrix from renderSvg and
        // onViewDimensionChanged exactly as given.
        mImageView.setScaleType(ImageView.ScaleType.MATRIX);

        //四角和四边的缩放控制点
        mEditView.addAuxiliaryInfo(68, 68, R.drawable.edit_circle, Gravity.LEFT | Gravity.TOP, null, CanvasEditView.HT_SCALE_LEFT_TOP);
        mEditView.addAuxiliaryInfo(68, 68, R.drawable.edit_circle, Gravity.LEFT | Gravity.BOTTOM, null, CanvasEditView.HT_SCALE_LEFT_BOTTOM);
        mEditView.addAuxiliaryInfo(68, 68, R.drawable.edit_circle, Gravity.RIGHT | Gravity.TOP, null, CanvasEditView.HT_SCALE_RIGHT_TOP);
        mEditView.addAuxiliaryInfo(68, 68, R.drawable.edit_circle, Gravity.RIGHT | Gravity.BOTTOM, null, CanvasEditView.HT_SCALE_RIGHT_BOTTOM);

        mEditView.addAuxiliaryInfo(75, 68, R.drawable.edit_horizontal_line, Gravity.TOP | Gravity.CENTER_HORIZONTAL, null, CanvasEditView.HT_SCALE_TOP);
        mEditView.addAuxiliaryInfo(68, 75, R.drawable.edit_vertical_line, Gravity.LEFT | Gravity.CENTER_VERTICAL, null, CanvasEditView.HT_SCALE_LEFT);
        mEditView.addAuxiliaryInfo(75, 68, R.drawable.edit_horizontal_line, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, null, CanvasEditView.HT_SCALE_BOTTOM);
        mEditView.addAuxiliaryInfo(68, 75, R.drawable.edit_vertical_line, Gravity.RIGHT | Gravity.CENTER_VERTICAL, null, CanvasEditView.HT_SCALE_RIGHT);

        //底部中间的旋转图标
        mEditView.addAuxiliaryInfo(90, 90, R.drawable.edit_rotate, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new int[]{0, -90}, CanvasEditView.HT_ROTATE);

        mEditView.setTransformListener(this);
        mEditView.setFunctionListener(this);

        // Bound to the looper of the thread that builds the element; getSvgData posts its results
        // here so the SVG fields are only written on that thread.
        mMainHandler = new Handler();
    }

    /**
     * Reads the whole stream as UTF-8 and hands it to setSvgData; a null stream does nothing.
     */
    public void setSvgStream(InputStream is)
    {
        if (is == null)
        {
            return;
        }

        // An empty stream leaves this as an empty string, which setSvgData rejects.
        String result = "";
        try
        {
            InputStreamReader inputStreamReader = new InputStreamReader(is, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String line = "";
            while ((line = reader.readLine()) != null)
            {
                // readLine strips line terminators, so lines are joined with no separator. After a
                // read error, nothing is passed on.
                result += line;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        setSvgData(result);
    }

    /**
     * Each call writes the text to a new randomly named file, so repeated calls never overwrite
     * one another; if the write fails, nothing changes.
     */
    public void setSvgData(String data)
    {
        if (TextUtils.isEmpty(data))
        {
            return;
        }

        // The URI is kept relative, such as "images/<uuid>.svg", so convertURIToPath can later
        // resolve it under the design root or against the URL prefix.
        String svgURI = "images/" + UUID.randomUUID().toString() + ".svg";
        if (!FileUtil.writeStringToFile(data, mEditStage.getUserDesignRoot() + svgURI))
        {
            return;
        }

        setSvgURI(svgURI);
    }

    /**
     * Default path for a new picture: clears the old colour replacements and records an undo step.
     */
    public void setSvgURI(String svgURI)
    {
        setSvgURI(svgURI, true, true);
    }

    /**
     * clearColorData drops stored recolours so they are rebuilt from the new file; appendRecord
     * adds an undo record of the whole content before and after.
     */
    public void setSvgURI(String svgURI, boolean clearColorData, boolean appendRecord)
    {
        if (TextUtils.isEmpty(svgURI))
        {
            return;
        }

        String path = convertURIToPath(svgURI);
        if (TextUtils.isEmpty(path))
        {
            return;
        }

        CanvasSvgContent preContent = null;
        if (appendRecord)
        {
            // Cloned before any field changes, so the undo record keeps the old URI and colour
            // map.
            preContent = ((CanvasSvgContent)mContentData).clone();
        }

        ((CanvasSvgContent)mContentData).imageURI = svgURI;
        // With the map emptied, renderSvg reseeds it from the new file's colours; renderEditView
        // passes false so saved recolours survive a redraw.
        if (clearColorData && ((CanvasSvgContent)mContentData).colorMap != null)
        {
            ((CanvasSvgContent)mContentData).colorMap.clear();
        }
        // Loading is asynchronous, so the record below is taken before the picture appears, and
        // holds the new URI with the map as it stands now.
        getDataAndRender(path);

        if (appendRecord && mEditStage != null)
        {
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_SVG_CONTENTS, preContent, ((CanvasSvgContent)mContentData).clone());
        }
    }

    public boolean replaceColor(int colorIndex, int newColor)
    {
        return replaceColor(colorIndex, newColor, true);
    }

    /**
     * colorIndex refers to the colorMap order that renderSvg seeded from the file. Returns false
     * when no map exists yet or the index is too large.
     */
    public boolean replaceColor(int colorIndex, int newColor, boolean appendRecord)
    {
        CanvasSvgContent contentData = (CanvasSvgContent)mContentData;
        if (contentData.colorMap == null || colorIndex >= contentData.colorMap.size())
        {
            return false;
        }

        CanvasSvgContent preData = null;
        if (appendRecord)
        {
            preData = ((CanvasSvgContent)mContentData).clone();
        }

        CanvasColorReplace colorReplace = contentData.colorMap.get(colorIndex);
        if (colorReplace == null)
        {
            return false;
        }
        // Only the replacement string changes; origin keeps the colour that modifySvgColor
        // searches for.
        colorReplace.replace = ConvertUtil.convertColorToString(newColor, false);
        // Re-renders only once text is loaded; otherwise the new colour takes effect on the next
        // renderSvg.
        if (!TextUtils.isEmpty(mSvgData))
        {
            renderSvg();
        }

        if (appendRecord && mEditStage != null)
        {
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_SVG_CONTENTS, preData, ((CanvasSvgContent)mContentData).clone());
        }

        return true;
    }

    /**
     * An outline around the sticker, width in canvas units; an empty colour or 0 width removes it.
     */
    public void setSvgStroke(String type, float width, String color, boolean appendRecord)
    {
        // Without content there is nothing to store the stroke on, so the call is dropped.
        if (mContentData == null)
        {
            return;
        }
        CanvasSvgContent svgContent = (CanvasSvgContent) mContentData;
        // When there was no stroke, a default CanvasStroke is recorded as the before value so undo
        // has something to restore.
        CanvasStroke preStroke = svgContent.imageStroke == null ? new CanvasStroke() : svgContent.imageStroke.clone();
        svgContent.imageStroke = new CanvasStroke(type, width, color);
        // A redraw is enough because SvgImageView.draw reads the stroke from the model every
        // frame; no SVG reload is needed.
        mImageView.invalidate();
        if (appendRecord && mEditStage != null)
        {
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_SVG_STROKE, preStroke, svgContent.imageStroke.clone());
        }
    }

    /**
     * Corner radii in canvas units: left-top, right-top, left-bottom, right-bottom.
     */
    public void setSvgRoundCorner(float leftTop, float rightTop, float leftBottom, float rightBottom, boolean appendRecord)
    {
        if (mContentData == null)
        {
            return;
        }
        CanvasSvgContent svgContent = (CanvasSvgContent) mContentData;
        // As with the stroke, a default corner set serves as the undo before value when none
        // existed.
        CanvasRoundCorner preRoundCorner = svgContent.imageRoundCorner == null ? new CanvasRoundCorner() : svgContent.imageRoundCorner.clone();
        CanvasRoundCorner roundCorner = new CanvasRoundCorner();
        roundCorner.ltRadius = leftTop;
        roundCorner.rtRadius = rightTop;
        roundCorner.lbRadius = leftBottom;
        roundCorner.rbRadius = rightBottom;
        svgContent.imageRoundCorner = roundCorner;
        mImageView.invalidate();
        if (appendRecord && mEditStage != null)
        {
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_SVG_ROUNDCORNER, preRoundCorner, roundCorner.clone());
        }
    }

    /**
     * Draws the sticker clipped to its round corners, and its outline over it.
     */
    private class SvgImageView extends ImageView
    {
        private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Zoom factor at the time the current matrix was set; draw scales by the ratio of current
         * to this zoom.
         */
        private float mMatrixZoom = 1;

        SvgImageView(Context context)
        {
            super(context);
            mStrokePaint.setStyle(Paint.Style.STROKE);
        }

        /**
         * The matrix fits the picture to the box at the zoom of the moment; a zoom change reloads
         * both later, so until then (and in a snapshot drawn at zoom 1) they are drawn scaled.
         */
        @Override
        public void setImageMatrix(Matrix matrix)
        {
            // Records the zoom at which this matrix was built; onViewDimensionChanged also passes
            // through here, so a resize refreshes it.
            mMatrixZoom = mEditStage == null ? 1 : mEditStage.getZoomFactor();
            super.setImageMatrix(matrix);
        }

        @Override
        public void draw(Canvas canvas)
        {
            CanvasSvgContent svgContent = mContentData == null ? null : (CanvasSvgContent) mContentData;
            // The corner radii and stroke width are stored in canvas units and multiplied by this
            // to get view pixels; for example, a radius of 10 at zoom 1.5 is 15 px.
            float zoomFactor = mEditStage == null ? 1 : mEditStage.getZoomFactor();
            Path path = new Path();
            CanvasRoundCorner corner = svgContent == null || svgContent.imageRoundCorner == null ? new CanvasRoundCorner() : svgContent.imageRoundCorner;
            // Path.addRoundRect takes x,y radius pairs clockwise from the top-left: top-left,
            // top-right, bottom-right, bottom-left. That is why the left-bottom pair comes last.
            float[] radii = new float[]{corner.ltRadius, corner.ltRadius, corner.rtRadius, corner.rtRadius,
                    corner.rbRadius, corner.rbRadius, corner.lbRadius, corner.lbRadius};
            for (int i = 0; i < radii.length; i++)
            {
                radii[i] *= zoomFactor;
            }
            // The path is built even when the corners are off, because the stroke below is drawn
            // along it.
            path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
            int saveCount = canvas.save();
            // The clip applies only when the corners are enabled; otherwise the picture draws to
            // the full view.
            if (corner.isEnable())
            {
                canvas.clipPath(path);
            }
            // If the matrix was set at zoom 1 and the stage is now at zoom 2, the content draws at
            // twice the size until renderSvg sets a new matrix.
            canvas.scale(zoomFactor / mMatrixZoom, zoomFactor / mMatrixZoom);
            super.draw(canvas);
            // Restored before the stroke, so the outline is not clipped by the corners twice, nor
            // scaled by the matrix-zoom ratio.
            canvas.restoreToCount(saveCount);
            if (svgContent != null && svgContent.imageStroke != null && svgContent.imageStroke.isEnable())
            {
                mStrokePaint.setColor(ConvertUtil.convertColorToInt(svgContent.imageStroke.color));
                // For example, width 3 at zoom 2 gives a 12 px paint, of which 6 px lies inside
                // the path and stays visible.
                mStrokePaint.setStrokeWidth(svgContent.imageStroke.width * zoomFactor * 2);
                // Half the doubled width falls outside the clip, so the outline shows at its width.
                canvas.save();
                canvas.clipPath(path);
                canvas.drawPath(path, mStrokePaint);
                canvas.restore();
            }
        }
    }

    /**
     * Returns the replacement colours in map order, which is the index order replaceColor expects.
     * The list is empty if the map was never built, and nothing is loaded here.
     */
    public List<Integer> getColorList()
    {
        List<Integer> colorList = new ArrayList<>();
        CanvasSvgContent contentData = (CanvasSvgContent)mContentData;
        if (contentData.colorMap == null)
        {
            return colorList;
        }

        for (CanvasColorReplace colorReplace : contentData.colorMap)
        {
            colorList.add(ConvertUtil.convertColorToInt(colorReplace.replace));
        }
        return colorList;
    }

    public interface OnGetColorListListener
    {
        public void OnGetColorList(List<Integer> colorList);
    }

    /**
     * When the map has entries, the listener is called at once on the caller's thread. Otherwise
     * the file is loaded and the listener is called on the handler thread with the file's own
     * colours. It gets no call at all if the file cannot be found or no colours are returned.
     */
    public void getColorListAsync(final OnGetColorListListener colorListListener)
    {
        if (colorListListener == null)
        {
            return;
        }

        final List<Integer> colorList = new ArrayList<>();
        CanvasSvgContent contentData = (CanvasSvgContent)mContentData;
        if (contentData.colorMap != null && !contentData.colorMap.isEmpty())
        {
            for (CanvasColorReplace colorReplace : contentData.colorMap)
            {
                colorList.add(ConvertUtil.convertColorToInt(colorReplace.replace));
            }

            colorListListener.OnGetColorList(colorList);
            return;
        }

        // Loading here also overwrites mSvgData, mSvgWidth and mSvgHeight as a side effect, but
        // does not fill the colour map.
        getSvgData(convertURIToPath(contentData.imageURI), new Runnable()
        {
            @Override
            public void run()
            {
                String[] colors = SvgUtils.getSvgColorList(mSvgData, true);
                if (colors != null)
                {
                    for (int i = 0; i < colors.length; i++)
                    {
                        colorList.add(ConvertUtil.convertColorToInt(colors[i]));
                    }
                    colorListListener.OnGetColorList(colorList);
                }
            }
        });
    }

    /**
     * Rebuilds the view from the model. Position and size are canvas units times zoom, and the
     * rotation is in degrees, unscaled. The SVG is then reloaded, keeping its colours and adding
     * no undo record.
     */
    @Override
    public void renderEditView()
    {
        if (mContentData == null || mImageView == null)
        {
            return;
        }

        mEditView.removeAllViews();
        mEditView.setContentView(mImageView);

        float zoomFactor = mEditStage.getZoomFactor();
        CanvasSvgContent svgContent = (CanvasSvgContent)mContentData;
        mEditView.setContentPosition(svgContent.transform.left * zoomFactor, svgContent.transform.top * zoomFactor);
        // For example, width 100, scaleX 1.5 and zoom 2 give a box 300 px wide.
        mEditView.setContentDimension(svgContent.transform.width * svgContent.transform.scaleX * zoomFactor, svgContent.transform.height * svgContent.transform.scaleY * zoomFactor);
        mEditView.setRotation(svgContent.transform.rotate);
        mEditView.setContentOpacity(svgContent.opacity);

        setSvgURI(svgContent.imageURI, false, false);
    }

    /**
     * Takes canvas units. onViewPositionChanged divides the pixel value back, so left 50 at zoom 2
     * becomes 100 px and is stored as 50.
     */
    @Override
    public void setPosition(float left, float top)
    {
        if (mContentData == null || mContentData.transform == null || mEditView == null)
        {
            return;
        }

        float zoomFactor = mEditStage.getZoomFactor();
        float posX = left * zoomFactor;
        float posY = top * zoomFactor;
        onViewPositionChanged(posX, posY);
        mEditView.setContentPosition(posX, posY);
    }

    /**
     * Scales apply to the base transform width and height. onViewDimensionChanged derives the same
     * scales back from the pixel size and post-scales the image matrix to match.
     */
    @Override
    public void setScale(float scaleX, float scaleY)
    {
        if (mContentData == null || mContentData.transform == null || mEditView == null)
        {
            return;
        }

        float zoomFactor = mEditStage.getZoomFactor();
        float width = mContentData.transform.width * scaleX * zoomFactor;
        float height = mContentData.transform.height * scaleY * zoomFactor;
        onViewDimensionChanged(width, height);
        mEditView.setContentDimension(width, height);
    }

    /**
     * Degrees are passed through unchanged, since zoom does not affect rotation.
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

    /**
     * Must run before onViewTransformEnd; the snapshot is the undo before value for the whole
     * gesture.
     */
    @Override
    public void onViewTransformStart()
    {
        //在变换开始的时候，记录初始变形
        mPreTransform = mContentData.transform.clone();
    }

    /**
     * A gesture that leaves the transform equal to the snapshot, such as a plain tap, adds no undo
     * record.
     */
    @Override
    public void onViewTransformEnd()
    {
        if (mPreTransform != null && !mContentData.transform.equals(mPreTransform))
        {
            CanvasEditTransformRecord undoRecord = new CanvasEditTransformRecord(mContext, this, mPreTransform, mContentData.transform.clone());
            if (mEditStage != null)
            {
                mEditStage.appendEditRecord(undoRecord);
            }
        }
    }

    /**
     * Converts view pixels back to canvas units so the stored position does not depend on zoom.
     */
    @Override
    public void onViewPositionChanged(float left, float top)
    {
        float zoomFactor = mEditStage.getZoomFactor();
        mContentData.transform.left = left / zoomFactor;
        mContentData.transform.top = top / zoomFactor;
    }

    /**
     * For example, a 300 px width with base width 100 at zoom 2 gives scaleX 1.5. If it was 1.0,
     * the matrix is post-scaled by 1.5, so the picture follows the box without a reload.
     */
    @Override
    public void onViewDimensionChanged(float width, float height)
    {
        //保存旧的缩放大小
        float preScaleX = mContentData.transform.scaleX;
        float preScaleY = mContentData.transform.scaleY;

        //设置新的缩放大小
        float zoomFactor = mEditStage.getZoomFactor();
        mContentData.transform.scaleX = width / mContentData.transform.width  / zoomFactor;
        mContentData.transform.scaleY = height / mContentData.transform.height  / zoomFactor;

        //重新设置图片变幻
        Matrix imageMatrix = mImageView.getImageMatrix();
        imageMatrix.postScale(mContentData.transform.scaleX / preScaleX, mContentData.transform.scaleY / preScaleY);
        mImageView.setImageMatrix(imageMatrix);
    }

    @Override
    public void onViewRotateChanged(float angle)
    {
        mContentData.transform.rotate = angle;
    }

    @Override
    public void onViewClicked(float x, float y)
    {

    }

    /**
     * Reports this element as an SVG element so the listener can open the matching editor.
     */
    @Override
    public void onViewDoubleClicked(float x, float y)
    {
        if (mEditListener != null)
        {
            mEditListener.onEditElementDoubleClicked(TYPE_ELEMENT_SVG, this);
        }
    }

    /**
     * Only selection is reported; deselection reaches no listener.
     */
    @Override
    public void onViewSelected(boolean selected)
    {
        if (selected)
        {
            if (mEditListener != null)
            {
                mEditListener.onEditElementSelected(TYPE_ELEMENT_SVG, this);
            }
        }
    }

    /**
     * Runs renderSvg once the text is loaded, and skips it if the file was read as empty.
     */
    private void getDataAndRender(String svgURL)
    {
        getSvgData(svgURL, new Runnable()
        {
            @Override
            public void run()
            {
                if (!TextUtils.isEmpty(mSvgData))
                {
                    renderSvg();
                }
            }
        });
    }

    /**
     * Builds the text to draw and the matrix that fits it to the box. A non-empty colour map is
     * applied; an empty or missing one is seeded instead.
     */
    private void renderSvg()
    {
        //先替换颜色
        String svg = mSvgData;
        CanvasSvgContent contentData = (CanvasSvgContent)mContentData;
        if (contentData.colorMap != null && !contentData.colorMap.isEmpty())
        {
            // Parallel arrays: entry i of each holds the origin and replacement from the same
            // colorMap entry.
            String[] orignColors = new String[contentData.colorMap.size()];
            String[] replaceColors = new String[contentData.colorMap.size()];
            for (int i = 0; i < contentData.colorMap.size(); i++)
            {
                orignColors[i] = contentData.colorMap.get(i).origin;
                replaceColors[i] = contentData.colorMap.get(i).replace;
            }
            String modifiedSvg = SvgUtils.modifySvgColor(mSvgData, orignColors, replaceColors);
            // If recolouring returns nothing, the unmodified text is drawn instead.
            if (!TextUtils.isEmpty(modifiedSvg))
            {
                svg = modifiedSvg;
            }
        }
        else
        {
            if (contentData.colorMap == null)
            {
                // Seeds the map with origin equal to replace for each colour found. The first
                // render then shows the original colours, and replaceColor indices follow this
                // order.
                contentData.colorMap = new ArrayList<>();
            }
            //没有颜色数据就初始化颜色数据
            String[] colors = SvgUtils.getSvgColorList(mSvgData, true);
            if (colors != null)
            {
                for (int i = 0; i < colors.length; i++)
                {
                    CanvasColorReplace colorReplace = new CanvasColorReplace();
                    colorReplace.origin = colors[i];
                    colorReplace.replace = colors[i];
                    contentData.colorMap.add(colorReplace);
                }
            }
        }

        // Glide decodes the bytes into a PictureDrawable and sets it on the view asynchronously;
        // the matrix below is set without waiting for that.
        Glide.with(mContext).as(PictureDrawable.class)
                .listener(new SvgSoftwareLayerSetter())
                .load(svg.getBytes())
                .into(mImageView);
        float zoomFactor = mEditStage.getZoomFactor();
        float containerWidth = mContentData.transform.width * mContentData.transform.scaleX * zoomFactor;
        float containerHeight = mContentData.transform.height * mContentData.transform.scaleY * zoomFactor;
        // The smaller of the two ratios is kept. For a 200x100 box and a 50x50 SVG, scaleX is 4
        // and scaleY is 2, so scale is 2.
        float scaleX = containerWidth / mSvgWidth;
        float scaleY = containerHeight / mSvgHeight;
        float scale = scaleX;
        if (scaleX > scaleY)
        {
            scale = scaleY;
        }
        Matrix matrix = new Matrix();
        // Traced for that example: translate by ((100-200)/2, (100-100)/2) = (-50, 0), then scale
        // by (200/100, 100/100) = (2, 1).
        matrix.postTranslate((scale * mSvgWidth - containerWidth) / 2, (scale * mSvgHeight - containerHeight) / 2);
        matrix.postScale(containerWidth / (scale * mSvgWidth), containerHeight / (scale * mSvgHeight));
        mImageView.setImageMatrix(matrix);
    }

    /**
     * Resolves the path to a file on a new thread and posts the read and parse to mMainHandler.
     * renderSvgRunnable runs only when a file was obtained; on failure nothing is called.
     */
    private void getSvgData(final String path, final Runnable renderSvgRunnable)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                File file = null;
                // The "http" prefix also matches https URLs, so both are downloaded through Glide.
                if (path.startsWith("http") || path.startsWith("https"))
                {
                    try
                    {
                        // Integer.MIN_VALUE is Glide's original-size value. get() blocks until the
                        // download ends, which is why this runs off the main thread.
                        file = Glide.with(mContext).load(path).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                    }
                    catch (ExecutionException e)
                    {
                        e.printStackTrace();
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    if (FileUtil.isFileExist(path))
                    {
                        file = new File(path);
                    }
                }

                if (file != null)
                {
                    final File f = file;
                    // The text and size are written on the handler thread before the runnable
                    // runs, so renderSvg sees the values from the same file.
                    mMainHandler.post(() -> {
                        mSvgData = FileUtil.readStringFromFile(f);
                        int[] wh = SvgUtils.getSvgSize(mSvgData);
                        mSvgWidth = wh[0];
                        mSvgHeight = wh[1];
                        renderSvgRunnable.run();
                    });
                }
            }
        }.start();
    }

    /**
     * http(s) URIs pass through unchanged. A relative URI maps to the design-root file if it
     * exists, or else to the image URL prefix plus the URI; for example, a missing "images/a.svg"
     * becomes that prefix followed by "images/a.svg".
     */
    private String convertURIToPath(String uri)
    {
        String path = uri;
        if(path.startsWith("http") || path.startsWith("https"))
        {
            return path;
        }

        //判断本地文件是否存在
        String localFilePath = mEditStage.getUserDesignRoot() + uri;
        if(!FileUtil.isFileExist(localFilePath))
        {
            //本地找不到资源文件，网络加载
            path = mEditStage.getImageUrlPrefix() + uri;
        }
        else
        {
            path = localFilePath;
        }

        return path;
    }
}
