/*
 * Keeps one text element on the edit canvas in step with its on-screen view: a CanvasTextContent
 * model, held in the inherited mContentData in canvas units, drives a CanvasTextView placed inside
 * the inherited mEditView handle frame. Most setters check their input, write the model, pass the
 * value to the view multiplied by the stage zoom factor, optionally refit the box, and, when
 * needRecord is true, append an undo record of the old and new values to mEditStage.
 * renderEditView rebuilds the view from the model by calling those same setters with recording and
 * resizing turned off, then refits once. Drag, resize and rotate gestures come back through the
 * listener callbacks, which divide by the zoom factor before storing. onViewTransformStart and
 * onViewTransformEnd wrap each gesture into a single transform record, while textures and
 * effect-layer textures load through Glide and reach the view after their setter has returned.
 */
package com.elrebex.base.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.elrebex.base.R;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasDrawPath;
import com.elrebex.base.edit.model.CanvasEffectLayer;
import com.elrebex.base.edit.model.CanvasShadow;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.edit.record.CanvasEditModifyRecord;
import com.elrebex.base.edit.record.CanvasEditTransformRecord;
import com.elrebex.base.edit.view.CanvasBaseEffectView;
import com.elrebex.base.edit.view.CanvasEditView;
import com.elrebex.base.edit.view.CanvasTextView;
import com.elrebex.base.util.ConvertUtil;
import com.elrebex.base.util.FileUtil;
import com.elrebex.base.util.ImageUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 文本元素
 */
public class CanvasEditTextElement extends CanvasEditElement implements CanvasEditView.OnViewTransformListener, CanvasEditView.OnViewFunctionListener, CanvasEditView.OnTextChangeListener {
    // 文字默认颜色
    private static final String DEFAULT_FONT_COLOR = "#000000";

    private final String TAG = getClass().getName();
    /**
     * Snapshot of the transform taken when a gesture starts; onViewTransformEnd compares it with
     * the live transform. It stays null until the first gesture, so an end with no start records
     * nothing.
     */
    private CanvasTransform mPreTransform = null;
    /**
     * Text size when the gesture started. A box resize can change the size during a gesture
     * through onTextSizeChanged, so the transform record also carries the before and after size.
     * It is -1 until the first gesture.
     */
    private float mPreTextSize = -1;
    /**
     * Created once here and reused by every renderEditView call, which attaches it to mEditView as
     * the content view.
     */
    private CanvasTextView mTextView;
    // Incremented on every setTextEffectLayers call; only the latest batch is applied to the view.
    private int mEffectLayersVersion = 0;

    /**
     * Builds the handle frame with four corner scale handles, four edge handles and a rotate
     * handle at the bottom centre. The rotate handle is the only one given an offset array instead
     * of null. The element then registers itself for the frame's callbacks.
     */
    public CanvasEditTextElement(Context context, CanvasEditStage editStage) {
        super(context, editStage, TYPE_ELEMENT_TEXT);
        // The view is not attached yet; renderEditView calls setContentView later, after clearing
        // the frame's old children.
        mTextView = new CanvasTextView(context);

        // 添加元素操作辅助控件
        // 添加左上角辅助控件
        mEditView.addAuxiliaryInfo(68, 68,
                R.drawable.edit_circle,
                Gravity.TOP | Gravity.LEFT,
                null,
                CanvasEditView.HT_SCALE_LEFT_TOP);
        // 添加左下角辅助控件
        mEditView.addAuxiliaryInfo(68, 68,
                R.drawable.edit_circle,
                Gravity.BOTTOM | Gravity.LEFT,
                null,
                CanvasEditView.HT_SCALE_LEFT_BOTTOM);
        // 添加右上角辅助控件
        mEditView.addAuxiliaryInfo(68, 68,
                R.drawable.edit_circle,
                Gravity.TOP | Gravity.RIGHT,
                null,
                CanvasEditView.HT_SCALE_RIGHT_TOP);
        // 添加右下角辅助控件
        mEditView.addAuxiliaryInfo(68, 68,
                R.drawable.edit_circle,
                Gravity.BOTTOM | Gravity.RIGHT,
                null,
                CanvasEditView.HT_SCALE_RIGHT_BOTTOM);

        // 添加上辅助线
        mEditView.addAuxiliaryInfo(75, 68,
                R.drawable.edit_horizontal_line,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                null,
                CanvasEditView.HT_SCALE_TOP);

        // 添加左辅助线
        mEditView.addAuxiliaryInfo(68, 75,
                R.drawable.edit_vertical_line,
                Gravity.CENTER_VERTICAL | Gravity.LEFT,
                null,
                CanvasEditView.HT_SCALE_LEFT);

        // 添加下辅助线
        mEditView.addAuxiliaryInfo(75, 68,
                R.drawable.edit_horizontal_line,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                null,
                CanvasEditView.HT_SCALE_BOTTOM);

        // 添加右辅助线
        mEditView.addAuxiliaryInfo(68, 75,
                R.drawable.edit_vertical_line,
                Gravity.CENTER_VERTICAL | Gravity.RIGHT,
                null,
                CanvasEditView.HT_SCALE_RIGHT);

        // 添加旋转控件
        mEditView.addAuxiliaryInfo(90, 90,
                R.drawable.edit_rotate,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                new int[]{0, -90},
                CanvasEditView.HT_ROTATE);

        // With these listeners set, gestures on the frame call the onView and onText callbacks
        // further down, which write straight into mContentData.
        mEditView.setTransformListener(this);
        mEditView.setFunctionListener(this);
        mEditView.setTextChangeListener(this);
    }

    /**
     * 设置文字方向
     * @param textOrientation
     */
    public void setTextOrientation(String textOrientation){
        // The one-argument form always records, so a user-driven change can be undone.
        setTextOrientation(textOrientation, true);
    }

    /**
     * 设置文字方向
     * @param textOrientation
     * @param needRecord
     */
    public void setTextOrientation(String textOrientation,  boolean needRecord){
        // Empty input, no model or no view: returns with no change and no record.
        if(TextUtils.isEmpty(textOrientation)|| mContentData == null || mTextView == null){
            return;
        }
        // Only the two exact literals are accepted. Any other value is ignored and the current
        // orientation stays.
        if(!textOrientation.equals("horizontal")
                && !textOrientation.equals("vertical")){
            return;
        }

        // Read before it is overwritten, because the swap below and the undo record both compare
        // against it.
        String preTextOrientation = ((CanvasTextContent)mContentData).textOrientation;
        ((CanvasTextContent)mContentData).textOrientation = textOrientation;
        // In horizontal mode the user sets the width with the left and right edges and the height
        // wraps the text, as in resizeTextEditBox, so the top and bottom edge handles are hidden.
        // Vertical mode reverses this.
        if(textOrientation.equals("horizontal")){
            mTextView.setTextOrientation(CanvasTextView.TEXT_ORIENT_HORIZONTAL);
            mEditView.setAuxiliaryVisible(CanvasEditView.HT_SCALE_TOP, false);
            mEditView.setAuxiliaryVisible(CanvasEditView.HT_SCALE_BOTTOM, false);
            mEditView.setAuxiliaryVisible(CanvasEditView.HT_SCALE_LEFT, true);
            mEditView.setAuxiliaryVisible(CanvasEditView.HT_SCALE_RIGHT, true);
        }else if(textOrientation.equals("vertical")){
            mTextView.setTextOrientation(CanvasTextView.TEXT_ORIENT_VERTICAL);
            mEditView.setAuxiliaryVisible(CanvasEditView.HT_SCALE_TOP, true);
            mEditView.setAuxiliaryVisible(CanvasEditView.HT_SCALE_BOTTOM, true);
            mEditView.setAuxiliaryVisible(CanvasEditView.HT_SCALE_LEFT, false);
            mEditView.setAuxiliaryVisible(CanvasEditView.HT_SCALE_RIGHT, false);
        }

        // The swap runs only on a real change. renderEditView reapplies the stored orientation,
        // and without this check the box would flip on every render. Example: 300x100 with scale
        // 1x2 becomes 100x300 with scale 2x1.
        if(!TextUtils.equals(preTextOrientation, textOrientation)){
            // A clone is needed because the fields are overwritten one by one. Reading width from
            // the live transform after height was assigned would give back the new value.
            CanvasTransform oldTransform = mContentData.transform.clone();
            // 交换宽，高，缩放系数
            mContentData.transform.width = oldTransform.height;
            mContentData.transform.height = oldTransform.width;
            mContentData.transform.scaleX = oldTransform.scaleY;
            mContentData.transform.scaleY = oldTransform.scaleX;

            // The screen size is the model size times the scale times the zoom. For example, width
            // 100, scaleX 2 and zoom 0.5 give 100 px.
            float factor = mEditStage.getZoomFactor();
            float contentWidth = mContentData.transform.width * mContentData.transform.scaleX * factor;
            float contentHeight = mContentData.transform.height * mContentData.transform.scaleY * factor;
            mEditView.setContentDimension(contentWidth, contentHeight);
        }

        // The record is appended whenever needRecord is set, even if the orientation did not
        // change.
        if(needRecord && mEditStage != null){
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_ORIENTATION, preTextOrientation, textOrientation);
        }
    }

    /**
     * 设置文本内容
     * @param text
     */
    public void setTextContent(String text){
        // Defaults to resizing the box and recording the change.
        setTextContent(text, true, true);
    }

    /**
     * 设置文本内容
     * @param text
     * @param resize
     * @param needRecord
     */
    public void setTextContent(String text, boolean resize, boolean needRecord){
        // Empty text is rejected, so this path can never clear the text; the old text stays in the
        // model and the view.
        if(TextUtils.isEmpty(text)|| mContentData == null || mTextView == null){
            return;
        }

        String preText = ((CanvasTextContent)mContentData).text;
        ((CanvasTextContent)mContentData).text = text;
        mTextView.setTextContent(text);
        // renderEditView passes false and does a single resize at its end, after every property
        // has been applied.
        if(resize) {
            resizeTextEditBox();
        }

        if(needRecord && mEditStage != null){
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_CONTENT, preText, text);
        }
    }

    /**
     * 设置文本大小
     * @param textSize
     */
    public void setTextSize(float textSize){
        // Defaults to resizing the box and recording the change.
        setTextSize(textSize, true, true);
    }

    /**
     * 设置文本大小
     * @param textSize
     * @param resize
     * @param needRecord
     */
    public void setTextSize(float textSize, boolean resize, boolean needRecord){
        // Only exactly zero is rejected; any other value, including a negative one, goes through.
        if(0 == textSize || mContentData == null || mTextView == null){
            return;
        }

        CanvasTextContent textContent = (CanvasTextContent)mContentData;
        float preTextSize = textContent.textSize;
        // The model keeps the canvas-unit size and the view gets the screen size. For example, 40
        // at zoom 0.5 gives 20 on the view.
        float factor = mEditStage.getZoomFactor();
        textContent.textSize = textSize;
        mTextView.setTextSizeEx(textSize * factor);

        // The ratio rescales the effects that depend on size so they keep their proportion. For
        // example, 40 to 60 gives 1.5, so a stroke width of 2 becomes 3. In renderEditView the
        // same size is passed again, so the ratio is 1 and the effects are reapplied unchanged.
        float ratio = textSize/preTextSize;
        if(textContent.textStroke != null) {
            // Recording is off here, so one size change produces a single TYPE_TEXT_SIZE record
            // instead of extra stroke and shadow records.
            setTextStroke(textContent.textStroke.type, textContent.textStroke.width * ratio, textContent.textStroke.color, false);
        }
        if(textContent.textShadow != null){
            setTextShadow(textContent.textShadow.dx * ratio, textContent.textShadow.dy * ratio, textContent.textShadow.blur * ratio,textContent.textShadow.color, false);
        }
        // Each layer is rebuilt as a new CanvasEffectLayer. Its offsets, stroke width and shadow
        // offsets and blur are multiplied by the ratio, and colour and texture are carried over
        // through clone. The stored list is then replaced as a whole.
        if(textContent.textEffectLayers != null){
            List<CanvasEffectLayer> textEffectLayers = new ArrayList<>();
            for(CanvasEffectLayer layer : textContent.textEffectLayers){
                CanvasEffectLayer scaleLayer = new CanvasEffectLayer();
                scaleLayer.dx = layer.dx * ratio;
                scaleLayer.dy = layer.dy * ratio;
                if(layer.colour != null){
                    scaleLayer.colour = layer.colour.clone();
                }
                if(layer.stroke != null){
                    scaleLayer.stroke = layer.stroke.clone();
                    scaleLayer.stroke.width = layer.stroke.width * ratio;
                }
                if(layer.shadow != null){
                    scaleLayer.shadow = layer.shadow.clone();
                    scaleLayer.shadow.dx = layer.shadow.dx * ratio;
                    scaleLayer.shadow.dy = layer.shadow.dy * ratio;
                    scaleLayer.shadow.blur = layer.shadow.blur * ratio;
                }

                if(layer.texture != null){
                    scaleLayer.texture = layer.texture.clone();
                }

                textEffectLayers.add(scaleLayer);
            }
            // setTextEffectLayers has no record flag, so the layer rescale is never recorded on
            // its own. It also starts a new conversion batch, which may reload layer textures.
            setTextEffectLayers(textEffectLayers);
        }

        // The stroke, shadow and layer calls above already refresh the margins; this call also
        // covers a plain size change with no effects.
        updateContentExpandSize();

        if(resize) {
            resizeTextEditBox();
        }

        if(needRecord && mEditStage != null){
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_SIZE, preTextSize, textSize);
        }

        // Fires for every accepted size change, including renderEditView and the pinch path
        // through onTextSizeChanged, not only for user calls.
        if(mEditListener != null){
            mEditListener.onEditTextSizeChanged(this, textSize);
        }
    }

    /**
     * 设置文本字体
     * @param textTypeface
     */
    /**
     * As setTextTypeface, also keeping the font's display name.
     */
    public void setTextTypeface(String textTypeface, String textFontName) {
        // Defaults to resizing the box and recording the change.
        setTextTypeface(textTypeface, textFontName, true, true);
    }

    /**
     * The font name is stored only after the typeface call, and only if the model now holds the
     * requested typeface, meaning the load succeeded. If the file was missing, the old typeface
     * and name stay. The undo record from the inner call holds only textTypeface.
     */
    public void setTextTypeface(String textTypeface, String textFontName, boolean resize, boolean needRecord) {
        setTextTypeface(textTypeface, resize, needRecord);
        if (mContentData != null && TextUtils.equals(((CanvasTextContent) mContentData).textTypeface, textTypeface)) {
            ((CanvasTextContent) mContentData).textFontName = textFontName;
        }
    }

    public void setTextTypeface(String textTypeface){
        setTextTypeface(textTypeface, true, true);
    }

    /**
     * 设置文本字体
     * @param textTypeface
     * @param resize
     * @param needRecord
     */
    public void  setTextTypeface(String textTypeface, boolean resize, boolean needRecord) {
        // A null typeface means no font could be loaded; the method then returns before touching
        // the model.
        Typeface typeface = null;
        // An empty name falls back to the font bundled in the app assets.
        if (TextUtils.isEmpty(textTypeface)) {
            // 字体为null, 设置默认字体
            typeface = Typeface.createFromAsset(mContext.getAssets(), "font/SourceHanSansSC-Regular.ttf");
        }else{
            // The file path is the stage font root plus the name plus ".ttf"; a name "abc"
            // resolves to "<root>abc.ttf".
            String typefacePath = mEditStage.getTextTypefaceRoot() + textTypeface + ".ttf";
            if(FileUtil.isFileExist(typefacePath)){
                typeface  = Typeface.createFromFile(typefacePath);
            }
        }

        // A missing file leaves the model, the view and the undo history unchanged.
        if(typeface == null){
            return;
        }

        String preTextTypeface = ((CanvasTextContent)mContentData).textTypeface;
        ((CanvasTextContent)mContentData).textTypeface = textTypeface;
        mTextView.setTextTypeface(typeface);
        if(resize) {
            resizeTextEditBox();
        }

        if(needRecord && mEditStage != null){
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_TYPEFACE, preTextTypeface, textTypeface);
        }
    }

    /**
     * 设置最小子集化字体
     * @param minFontKey
     * @param resize
     * @param needRecord
     */
    public void setTextMinTypeface(String minFontKey, boolean resize, boolean needRecord) {
        // The file name comes from getMinTypefaceKey(minFontKey), while the model stores the raw
        // key, so the mapping is applied again on every load.
        Typeface typeface = null;
        String typefacePath = mEditStage.getTextTypefaceRoot() + mEditStage.getMinTypefaceKey(minFontKey) + ".ttf";
        if(FileUtil.isFileExist(typefacePath)){
            typeface  = Typeface.createFromFile(typefacePath);
        }

        if(typeface == null){
            return;
        }

        // Only textMinTypeface changes. textTypeface is kept, so renderEditView still prefers the
        // full font once its file exists.
        String preTextMinTypeface = ((CanvasTextContent)mContentData).textMinTypeface;
        ((CanvasTextContent)mContentData).textMinTypeface = minFontKey;
        mTextView.setTextTypeface(typeface);
        if(resize) {
            resizeTextEditBox();
        }

        if(needRecord && mEditStage != null){
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_MINTYPEFACE, preTextMinTypeface, minFontKey);
        }
    }

    /**
     * 设置文本对齐方式
     * @param textAlignment
     */
    public void  setTextAlignment(String textAlignment){
        // Defaults to recording the change.
        setTextAlignment(textAlignment, true);
    }

    /**
     * 设置文本对齐方式
     * @param textAlignment
     * @param needRecord
     */
    public void setTextAlignment(String textAlignment, boolean needRecord) {
        // Empty input, no model or no view: returns with no change.
        if(TextUtils.isEmpty(textAlignment)|| mContentData == null || mTextView == null){
            return;
        }
        // Only the three exact literals are accepted; anything else is ignored.
        if(!textAlignment.equals("left")
                && !textAlignment.equals("center")
                && !textAlignment.equals("right")){
            return;
        }
        String preTextAlignment = ((CanvasTextContent)mContentData).textAlignment;
        ((CanvasTextContent)mContentData).textAlignment = textAlignment;
        // Alignment moves lines inside the box without changing its size, so no resize follows.
        if(textAlignment.equals("left")){
            mTextView.setTextAlignmentEx(CanvasTextView.TEXT_ALIGN_LEFT);
        }else if(textAlignment.equals("center")){
            mTextView.setTextAlignmentEx(CanvasTextView.TEXT_ALIGN_CENTER);
        }else if(textAlignment.equals("right")){
            mTextView.setTextAlignmentEx(CanvasTextView.TEXT_ALIGN_RIGHT);
        }

        if(needRecord && mEditStage != null){
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_ALIGNMENT, preTextAlignment, textAlignment);
        }
    }

    /**
     * 设置文本加粗
     * @param textBold
     */
    public void setTextBold(boolean textBold){
        // Defaults to recording the change.
        setTextBold(textBold, true);
    }

    /**
     * 设置文本加粗
     * @param textBold
     * @param needRecord
     */
    public void  setTextBold(boolean textBold, boolean needRecord){
        // Bold is applied without resizing the box or refreshing the expand margins.
        if(mContentData == null || mTextView == null){
            return;
        }

        boolean preTextBold = ((CanvasTextContent)mContentData).textBold;
        ((CanvasTextContent)mContentData).textBold = textBold;
        mTextView.setTextBold(textBold);

        if(needRecord && mEditStage != null){
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_BOLD, preTextBold, textBold);
        }
    }

    /**
     * 设置文本斜体
     * @param textItalic
     */
    public void  setTextItalic(boolean textItalic){
        // Defaults to recording the change.
        setTextItalic(textItalic, true);
    }

    /**
     * 设置文本斜体
     * @param textItalic
     */
    public void  setTextItalic(boolean textItalic, boolean needRecord){
        if(mContentData == null || mTextView == null){
            return;
        }

        boolean preTextItalic = ((CanvasTextContent)mContentData).textItalic;
        ((CanvasTextContent)mContentData).textItalic = textItalic;
        mTextView.setTextItalic(textItalic);
        // Slanted glyphs can lean past the glyph box, so the expand margins are refreshed.
        updateContentExpandSize();
        // Only vertical mode refits, because there the width wraps the text. A horizontal box
        // keeps its size.
        if(((CanvasTextContent)mContentData).textOrientation.equals("vertical")) {
            resizeTextEditBox();
        }

        if(needRecord && mEditStage != null){
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_ITALIC, preTextItalic, textItalic);
        }
    }

    /**
     * 设置文本下划线
     * @param textUnderline
     */
    public void  setTextUnderline(boolean textUnderline){
        // Defaults to recording the change.
        setTextUnderline(textUnderline, true);
    }

    /**
     * 设置文本下划线
     * @param textUnderline
     */
    public void  setTextUnderline(boolean textUnderline, boolean needRecord){
        if(mContentData == null || mTextView == null){
            return;
        }

        boolean preTextUnderline = ((CanvasTextContent)mContentData).textUnderline;
        ((CanvasTextContent)mContentData).textUnderline = textUnderline;
        // Underline changes neither the box size nor the margins.
        mTextView.setTextUnderline(textUnderline);

        if(needRecord && mEditStage != null){
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_UNDERLINE, preTextUnderline, textUnderline);
        }
    }

    /**
     * 设置文本字间距
     * @param textLetterSpacing
     */
    public void  setTextLetterSpacing(float textLetterSpacing){
        // Defaults to resizing the box and recording the change.
        setTextLetterSpacing(textLetterSpacing, true, true);
    }

    /**
     * 设置文本字间距
     * @param textLetterSpacing
     * @param resize
     * @param needRecord
     */
    public void setTextLetterSpacing(float textLetterSpacing, boolean resize, boolean needRecord) {
        // No range check: any float, including a negative one, is stored and forwarded.
        if(mContentData == null || mTextView == null){
            return;
        }

        float preTextLetterSpacing = ((CanvasTextContent)mContentData).textLetterSpacing;
        ((CanvasTextContent)mContentData).textLetterSpacing = textLetterSpacing;
        // Spacing is passed to the view without the zoom factor, unlike size, stroke and shadow.
        mTextView.setTextLetterSpacing(textLetterSpacing);
        if(resize) {
            resizeTextEditBox();
        }

        if(needRecord && mEditStage != null){
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_LETTERSPACING, preTextLetterSpacing, textLetterSpacing);
        }
    }

    /**
     * 设置文本行间距
     * @param textLineSpacing
     */
    public void  setTextLineSpacing(float textLineSpacing){
        // Defaults to resizing the box and recording the change.
        setTextLineSpacing(textLineSpacing, true, true);
    }

    /**
     * 设置文本行间距
     * @param textLineSpacing
     * @param resize
     * @param needRecord
     */
    public void setTextLineSpacing(float textLineSpacing, boolean resize, boolean needRecord){
        if(mContentData == null || mTextView == null){
            return;
        }

        float preTextLineSpacing = ((CanvasTextContent)mContentData).textLineSpacing;
        ((CanvasTextContent)mContentData).textLineSpacing = textLineSpacing;
        // Like letter spacing, this is forwarded unscaled and without validation.
        mTextView.setTextLineSpacing(textLineSpacing);
        if(resize) {
            resizeTextEditBox();
        }

        if(needRecord && mEditStage != null){
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_LINESPACING, preTextLineSpacing, textLineSpacing);
        }
    }

    /**
     * 设置纯色文本颜色
     *
     * @param color
     */
    public void setTextSolidColor(String color) {
        // Defaults to recording the change.
        setTextSolidColor(color, true);
    }

    /**
     * 设置纯色文本颜色
     *
     * @param color
     * @param needRecord
     */
    public void setTextSolidColor(String color, boolean needRecord) {
        // Wraps the single colour in a one-element list, with null positions and direction 0.
        setTextColour("solid", Arrays.asList(new String[]{color}), null, 0, needRecord);
    }

    /**
     * 设置渐变文字颜色
     *
     * @param colors
     * @param positions
     * @param direction
     */
    public void setTextGradientColor(List<String> colors, List<Float> positions, float direction) {
        // Defaults to recording the change.
        setTextGradientColor(colors, positions, direction, true);
    }

    /**
     * 设置渐变文字颜色
     *
     * @param colors
     * @param positions
     * @param direction
     * @param needRecord
     */
    public void setTextGradientColor(List<String> colors, List<Float> positions, float direction, boolean needRecord) {
        // Same path as the solid setter; only the type literal differs.
        setTextColour("gradient", colors, positions, direction, needRecord);
    }

    /**
     * 设置文本颜色
     * @param type
     * @param colors
     * @param positions
     * @param direction
     */
    public void setTextColour(String type, List<String> colors, List<Float> positions, float direction){
        // Defaults to recording the change.
        setTextColour(type, colors, positions, direction, true);
    }

    /**
     * 设置文本颜色
     * @param type
     * @param colors
     * @param positions
     * @param direction
     */
    public void setTextColour(String type, List<String> colors, List<Float> positions, float direction, boolean needRecord) {
        if(mContentData == null || mTextView == null){
            return;
        }

        // TextUtils.equals makes a null type fail this check instead of throwing; only "solid" and
        // "gradient" pass.
        if(!TextUtils.equals(type, "solid")
                && !TextUtils.equals(type, "gradient")){
            return;
        }

        CanvasTextContent textContent = (CanvasTextContent)mContentData;
        // Created on demand so the clone and the field writes below have a target.
        if(textContent.textColour == null){
            textContent.textColour = new CanvasColour();
        }

        // The before-state is copied only when a record will be made; renderEditView skips the
        // copy.
        CanvasColour preColour = null;
        if(needRecord) {
            // 复制前一个颜色对象
            preColour = textContent.textColour.clone();
        }

        // 设置参数
        textContent.textColour.type = type;
        // The lists are stored as given, by reference.
        textContent.textColour.colors = colors;
        textContent.textColour.positions = positions;
        textContent.textColour.direction = direction;
        // When isEnable rejects the result, the colour falls back to solid DEFAULT_FONT_COLOR.
        // Positions and direction keep the values just assigned.
        if(!textContent.textColour.isEnable()){
            // 恢复默认颜色
            textContent.textColour.type = "solid";
            textContent.textColour.colors = Arrays.asList(new String[]{DEFAULT_FONT_COLOR});
        }

        // The type is one of the two literals at this point, either as validated or as set by the
        // fallback.
        int colorType = CanvasBaseEffectView.COLOR_SOLID;
        if(textContent.textColour.type.equals("solid")){
            colorType = CanvasBaseEffectView.COLOR_SOLID;
        }else if(textContent.textColour.type.equals("gradient")){
            colorType = CanvasBaseEffectView.COLOR_GRADIENT;
        }

        // Converts the colour strings to ints. A null or empty list leaves a null array for the
        // view.
        int[] colorValue = null;
        if(textContent.textColour.colors != null && !textContent.textColour.colors.isEmpty()){
            colorValue = new int[textContent.textColour.colors.size()];
            for(int i = 0; i < textContent.textColour.colors.size(); i++){
                colorValue[i] = ConvertUtil.convertColorToInt(textContent.textColour.colors.get(i));
            }
        }

        float[] colorPositions = null;
        if(textContent.textColour.positions != null && !textContent.textColour.positions.isEmpty()){
            colorPositions = new float[textContent.textColour.positions.size()];
            for(int i = 0; i < textContent.textColour.positions.size(); i++){
                colorPositions[i] = textContent.textColour.positions.get(i);
            }
        }

        // The direction argument is the parameter itself, which equals the stored value in both
        // cases above.
        mTextView.setTextColour(colorType, colorValue, colorPositions, direction);

        if(needRecord && mEditStage != null){
            // The record pairs the clone taken before the edit with a clone of the new colour.
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_COLOUR, preColour, textContent.textColour.clone());
        }
    }

    /**
     * 设置文字的描边参数
     * @param type
     * @param width
     * @param color
     *          description : 如[#'RGBA']
     */
    public void setTextStroke(String type, float width, String color) {
        // Defaults to recording the change.
        setTextStroke(type, width, color, true);
    }

    /**
     * 设置文字的描边参数
     *
     * @param type
     * @param width
     * @param color
     *          description : 如[#'RGBA']
     */
    public void setTextStroke(String type, float width, String color, boolean needRecord) {
        if(mContentData == null || mTextView == null){
            return;
        }

        // TextUtils.equals makes a null type fail this check, and the method returns before
        // touching the model.
        if(!TextUtils.equals(type, "center")
                && !TextUtils.equals(type, "outer")
                && !TextUtils.equals(type, "inner")){
            return;
        }

        CanvasTextContent textContent = (CanvasTextContent)mContentData;
        // Created on demand so the clone and the field writes below have a target.
        if(textContent.textStroke == null){
            textContent.textStroke = new CanvasStroke();
        }

        CanvasStroke preStroke = null;
        if(needRecord) {
            // 复制前一个描边对象
            preStroke = textContent.textStroke.clone();
        }

        // The model keeps the canvas-unit width and the view gets width times zoom. For example, 4
        // at zoom 0.5 draws 2.
        float factor = mEditStage.getZoomFactor();
        // 设置参数
        textContent.textStroke.type = type;
        textContent.textStroke.width = width;
        textContent.textStroke.color = color;

        int strokeType = CanvasBaseEffectView.STROKE_CENTER;
        if(type.equals("center")){
            strokeType = CanvasBaseEffectView.STROKE_CENTER;
        }else if(type.equals("outer")){
            strokeType = CanvasBaseEffectView.STROKE_OUTER;
        }
        mTextView.setTextStroke(strokeType, width*factor, ConvertUtil.convertColorToInt(color));
        // A stroke widens the drawn glyphs, so the margins are refreshed and the frame encloses
        // them.
        updateContentExpandSize();

        if(needRecord && mEditStage != null){
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_STROKE, preStroke, textContent.textStroke.clone());
        }
    }

    /**
     * 设置文字的阴影效果
     * @param dx
     * @param dy
     * @param blur
     * @param color description : 如[#'RGBA']
     */
    public void setTextShadow(float dx, float dy, float blur, String color) {
        // Defaults to recording the change.
        setTextShadow(dx, dy, blur, color, true);
    }

    /**
     * 设置文字的阴影效果
     *
     * @param dx
     * @param dy
     * @param blur
     * @param color
     * @param needRecord
     */
    public void setTextShadow(float dx, float dy, float blur, String color, boolean needRecord) {
        if(mContentData == null || mTextView == null){
            return;
        }

        CanvasTextContent textContent = (CanvasTextContent)mContentData;
        // Created on demand so the clone and the field writes below have a target.
        if(textContent.textShadow == null){
            textContent.textShadow = new CanvasShadow();
        }

        CanvasShadow preShadow = null;
        if(needRecord) {
            // 复制前一个阴影效果
            preShadow = textContent.textShadow.clone();
        }

        // dx, dy and blur are each multiplied by the zoom. For example, dx 6 at zoom 0.5 becomes
        // 3.
        float factor = mEditStage.getZoomFactor();
        // 设置参数
        textContent.textShadow.dx = dx;
        textContent.textShadow.dy = dy;
        textContent.textShadow.blur = blur;
        textContent.textShadow.color = color;
        mTextView.setTextShadow(dx * factor, dy * factor, blur * factor, ConvertUtil.convertColorToInt(color));
        // A shadow can fall outside the glyph box, so the margins are refreshed.
        updateContentExpandSize();

        if(needRecord && mEditStage != null){
            mEditStage.appendElementModifyRecord(this, CanvasEditModifyRecord.TYPE_TEXT_SHADOW, preShadow, textContent.textShadow.clone());
        }
    }

    /**
     * 设置文字的贴图
     *
     * @param textureMode
     * @param textureURI
     */
    public void setTextTexture(final String textureMode, final String textureURI) {
        // Defaults to recording the change.
        setTextTexture(textureMode, textureURI, true);
    }

    /**
     * 设置文字的贴图
     *
     * @param textureMode
     * @param textureURI
     */
    public void setTextTexture(final String textureMode, final String textureURI, final boolean needRecord) {
        if(mContentData == null || mTextView == null){
            return;
        }

        final CanvasTextContent textContent = (CanvasTextContent)mContentData;
        // Created on demand so the before-state can be cloned.
        if(textContent.textTexture == null){
            textContent.textTexture = new CanvasTexture();
        }
        // 复制前一个纹理对象
        final CanvasTexture preTexture = textContent.textTexture.clone();

        // A texture is loaded only when both mode and URI are non-empty; otherwise the texture is
        // removed at once.
        if(!TextUtils.isEmpty(textureMode) && !TextUtils.isEmpty(textureURI)){
            String path = convertURIToPath(textureURI);

            // The model mode, the URI and the record are written only in onResourceReady. If the
            // load fails, nothing changes and the view keeps its previous texture.
            Glide.with(mContext).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    textContent.textTexture.mode = textureMode;
                    textContent.textTexture.uri = textureURI;
                    // An unknown mode stays -1, the same value the removal branch passes to clear
                    // the texture.
                    int modeValue = -1;
                    if(textureMode.equals("centerCrop")){
                        modeValue = CanvasBaseEffectView.TEXTURE_CENTERCROP;
                    }else if(textureMode.equals("repeat")){
                        modeValue = CanvasBaseEffectView.TEXTURE_REPEAT;
                    }

                    // 贴图按画布缩放系数缩放
                    float factor = mEditStage.getZoomFactor();
                    // The bitmap is scaled by the zoom on both axes to match the screen scale of
                    // the text.
                    Bitmap scaledBitmap = ImageUtil.scaleBitmap(resource, factor, factor);
                    mTextView.setTextTexture(modeValue, scaledBitmap);

                    // This record is appended when the bitmap arrives, so it can land after
                    // records for edits made later.
                    if(needRecord && mEditStage != null){
                        mEditStage.appendElementModifyRecord(CanvasEditTextElement.this, CanvasEditModifyRecord.TYPE_TEXT_TEXTURE, preTexture, textContent.textTexture.clone());
                    }
                }
            });
        }else{
            // 删除纹理
            textContent.textTexture.mode = textureMode;
            textContent.textTexture.uri = textureURI;
            // Mode -1 with a null bitmap clears the view texture. The model keeps the empty mode
            // and URI, so renderEditView takes this branch again.
            mTextView.setTextTexture(-1, null);

            if(needRecord && mEditStage != null){
                mEditStage.appendElementModifyRecord(CanvasEditTextElement.this, CanvasEditModifyRecord.TYPE_TEXT_TEXTURE, preTexture, textContent.textTexture.clone());
            }
        }
    }

    /**
     * 设置文字的效果集
     *
     * @param textEffectLayers
     */
    public void setTextEffectLayers(final List<CanvasEffectLayer> textEffectLayers) {
        if(mContentData == null || mTextView == null){
            return;
        }

        ((CanvasTextContent)mContentData).textEffectLayers = textEffectLayers;
        // The counter is bumped before the empty check, so clearing the layers also makes pending
        // callbacks from an earlier batch skip the view update.
        final int effectVersion = ++mEffectLayersVersion;

        // Null and empty both clear every effect at once, with no asynchronous step.
        if(textEffectLayers == null || textEffectLayers.isEmpty()) {
            // 删除所有的文字特效
            mTextView.clearTextEffectLayers();
            updateContentExpandSize();
            return;
        }

        final int textEffectCount = textEffectLayers.size();
        final List<CanvasTextView.TextEffectLayer> textEffectList = new ArrayList<>();
        // A one-element array serves as a counter that the anonymous Runnable can change, since
        // captured locals must be final.
        final int[] completedCount = {0};
        for(CanvasEffectLayer textEffectLayer : textEffectLayers){
            final CanvasTextView.TextEffectLayer viewTextEffectLayer = new CanvasTextView.TextEffectLayer();
            textEffectList.add(viewTextEffectLayer);
            // 转换参数，全部转换完成后统一设置
            convertEffectLayerData(textEffectLayer, viewTextEffectLayer, new Runnable() {
                @Override
                public void run() {
                    completedCount[0]++;
                    // Layers keep the model order and are counted as their conversions finish,
                    // and textured layers finish only after Glide delivers the bitmap. The view
                    // gets the whole list once, when the count reaches textEffectCount, unless a
                    // newer call has replaced this batch. A texture that fails to load leaves its
                    // layer without texture.
                    if(effectVersion == mEffectLayersVersion && completedCount[0] == textEffectCount){
                        mTextView.setTextEffectLayers(textEffectList);
                        updateContentExpandSize();
                    }
                }
            });
        }
    }

    /**
     * 缩放文本框修改宽高, 基于屏幕预览缩放比例
     */
    public void resizeTextEditBox(){
        // Rebuilds the screen box from the model; for example, width 200, scaleX 1.5 and zoom 0.5
        // give 150.
        float factor = mEditStage.getZoomFactor();
        float width = mContentData.transform.width * mContentData.transform.scaleX * factor;
        float height = mContentData.transform.height * mContentData.transform.scaleY * factor;
        resizeTextEditBox(width, height);
    }

    /**
     * 缩放文本框修改宽高, 基于屏幕预览缩放比例,需要结合边框大小进行重新设置缩放中心
     * @param width  边框宽，提供该宽度，重新计算高度
     * @param height 边框高，提供该高度，重新计算宽度
     */
    public void resizeTextEditBox(float width, float height){
        // 设置边框大小，高度进行自适应
        if(mTextView != null) {
            // The given width is kept in horizontal mode and the height is recomputed from the
            // text, so the height argument is ignored. Vertical mode keeps the height and
            // recomputes the width.
            if(((CanvasTextContent)mContentData).textOrientation.equals("horizontal")) {
                // 水平模式下，高度自适应
                height = mTextView.getHorizontalWrapHeight(width);
            }else if(((CanvasTextContent)mContentData).textOrientation.equals("vertical")) {
                // 垂直模式下，宽度自适应
                width = mTextView.getVerticalWrapWidth(height);
            }
        }

        // A standalone element positions and sizes itself; an element inside a group hands the new
        // size to the group.
        if(mParentGroup == null) {
            float[] offset = null;
            // The orientation picks the constant given to calculateScalePosition. With any other
            // orientation the offset stays null and only the size is set.
            if(((CanvasTextContent)mContentData).textOrientation.equals("horizontal")) {
                // 水平模式下，计算缩放后的位置
                offset = mEditView.calculateScalePosition(105, width, height);
            }else if(((CanvasTextContent)mContentData).textOrientation.equals("vertical")){
                // 垂直模式下，计算缩放后的位置
                offset = mEditView.calculateScalePosition(102, width, height);
            }

            // The position is set before the size, and each is written back to the model through
            // the matching callback.
            if (offset != null) {
                // 设置父布局的位置
                mEditView.setContentPosition(offset[0], offset[1]);
                // 同步设置给元素的变换信息
                onViewPositionChanged(offset[0], offset[1]);
            }

            // 设置宽高
            mEditView.setContentDimension(width, height);
            // 同步设置给元素的变换信息
            onViewDimensionChanged(width, height);
        }else{
            // The group decides how the member's size and position change.
            mParentGroup.setGroupMemberDimension(this, width, height);
        }
    }

    @Override
    public void renderEditView() {
        // Returns with nothing rendered when the model or the view is missing.
        if (mContentData == null || mTextView == null) {
            return;
        }

        CanvasTextContent textContent = (CanvasTextContent) mContentData;
        // 移除旧的子视图
        mEditView.removeAllViews();
        // 添加文字视图作为编辑指示框的子视图
        mEditView.setContentView(mTextView);
        // 设置视图相关的属性信息
        float factor = mEditStage.getZoomFactor();
        // Model geometry is multiplied by the zoom to give screen geometry; rotation and opacity
        // are used as stored.
        mEditView.setContentPosition(textContent.transform.left * factor, textContent.transform.top * factor);
        mEditView.setContentDimension(textContent.transform.width * textContent.transform.scaleX * factor, textContent.transform.height * textContent.transform.scaleY * factor);
        mEditView.setRotation(textContent.transform.rotate);
        mEditView.setContentOpacity(textContent.opacity);

        // Orientation goes first. It sets which handles are visible, and because it equals the
        // stored value no swap happens.
        setTextOrientation(textContent.textOrientation, false);
        setTextContent(textContent.text, false, false);
        // Size is applied before the effects. With a ratio of 1 it reapplies stroke, shadow and
        // layers, and the calls further down apply them again.
        setTextSize(textContent.textSize, false, false);

        // 初始化文字字体
        String textTypefacePath = mEditStage.getTextTypefaceRoot() + textContent.textTypeface + ".ttf";
        // If the full font file exists, or no typeface name is set, setTextTypeface is used.
        // Otherwise the subset font is tried, and if its file is missing too, the stage is asked
        // to fetch it.
        if(!TextUtils.isEmpty(textContent.textTypeface) && !FileUtil.isFileExist(textTypefacePath)){
            String typefacePath = mEditStage.getMinTypefaceKey(textContent.textMinTypeface);
            typefacePath = mEditStage.getTextTypefaceRoot() + typefacePath + ".ttf";
            if(!FileUtil.isFileExist(typefacePath)){
                // 请求最小子集化文字字体
                mEditStage.requestAndSetMinTypeface(textContent.textMinTypeface);
            }else{
                setTextMinTypeface(textContent.textMinTypeface, false, false);
            }
        }else{
            setTextTypeface(textContent.textTypeface, false, false);
        }

        setTextAlignment(textContent.textAlignment, false);
        setTextBold(textContent.textBold, false);
        setTextItalic(textContent.textItalic, false);
        setTextUnderline(textContent.textUnderline, false);
        setTextLetterSpacing(textContent.textLetterSpacing, false, false);
        setTextLineSpacing(textContent.textLineSpacing, false, false);

        // 设置字体颜色
        if(textContent.textColour == null) {
            // Ensures the colour object exists so the fields read in the next call are not null.
            textContent.textColour = new CanvasColour();
        }
        setTextColour(textContent.textColour.type, textContent.textColour.colors, textContent.textColour.positions, textContent.textColour.direction, false);

        if(textContent.textStroke != null) {
            setTextStroke(textContent.textStroke.type, textContent.textStroke.width, textContent.textStroke.color, false);
        }

        if(textContent.textShadow != null){
            setTextShadow(textContent.textShadow.dx, textContent.textShadow.dy, textContent.textShadow.blur, textContent.textShadow.color, false);
        }

        // Asynchronous: the texture reaches the view when Glide delivers the bitmap, after this
        // method has finished.
        if(textContent.textTexture != null) {
            setTextTexture(textContent.textTexture.mode, textContent.textTexture.uri, false);
        }

        // Starts a new conversion batch, and textured layers reach the view later.
        if(textContent.textEffectLayers != null){
            setTextEffectLayers(textContent.textEffectLayers);
        }

        // Only a "circular_arc" path bends the text; any other path, or none, passes 0, which
        // draws straight text.
        mTextView.setTextArc(textContent.textDrawPath != null && "circular_arc".equals(textContent.textDrawPath.type) ? textContent.textDrawPath.centralAngle : 0);

        // 重新设置文本编辑框，自适应内容
        resizeTextEditBox();
    }

    /**
     * Lays the text along a path: type "circular_arc" bends it over an arc of centralAngle
     * degrees (negative bends it down), "none" straightens it.
     */
    public void setTextDrawPath(String type, float centralAngle) {
        // Returns with no change when the model or the view is missing.
        if (mContentData == null || mTextView == null) {
            return;
        }
        // A new path object replaces the old one each time. No undo record is made.
        CanvasDrawPath drawPath = new CanvasDrawPath();
        drawPath.type = type;
        drawPath.centralAngle = centralAngle;
        ((CanvasTextContent) mContentData).textDrawPath = drawPath;
        mTextView.setTextArc("circular_arc".equals(type) ? centralAngle : 0);
        // Bending changes the outline of the text, so the box is refitted.
        resizeTextEditBox();
    }

    @Override
    public void setPosition(float x, float y) {
        // Returns with no change when the model, its transform or the frame is missing.
        if(mContentData == null || mContentData.transform == null || mEditView == null){
            return;
        }

        // x and y are in canvas units and are converted to screen units. onViewPositionChanged
        // divides back, so x 100 at zoom 0.5 shows at 50 and is stored as 100.
        float factor = mEditStage.getZoomFactor();
        float newX = x * factor;
        float newY = y * factor;
        onViewPositionChanged(newX, newY);
        mEditView.setContentPosition(newX, newY);
    }

    @Override
    public void setScale(float sx, float sy) {
        if(mContentData == null || mContentData.transform == null || mEditView == null){
            return;
        }

        // Only scale and the frame size change. No text rewrap or repositioning follows. For
        // example, width 200, sx 1.5 and zoom 0.5 give a frame 150 wide.
        float factor = mEditStage.getZoomFactor();
        float width = mContentData.transform.width * sx * factor;
        float height = mContentData.transform.height * sy * factor;
        mContentData.transform.scaleX = sx;
        mContentData.transform.scaleY = sy;
        mEditView.setContentDimension(width, height);
    }

    @Override
    public void setRotation(float rotation) {
        // Returns with no change when the model, its transform or the frame is missing.
        if(mContentData == null || mContentData.transform == null || mEditView == null){
            return;
        }

        // Stored as given; rotation needs no zoom conversion.
        onViewRotateChanged(rotation);
        mEditView.setRotation(rotation);
    }

    @Override
    public void onViewTransformStart() {
        // Runs when a gesture begins and captures the before-state that onViewTransformEnd
        // compares against.
        mPreTransform = mContentData.transform.clone();
        mPreTextSize = ((CanvasTextContent)mContentData).textSize;
    }

    @Override
    public void onViewTransformEnd() {
        // A gesture that ends with an equal transform leaves no record.
        if(mPreTransform != null && !mContentData.transform.equals(mPreTransform)){
            CanvasEditTransformRecord transformRecord = new CanvasEditTransformRecord(mContext, this, mPreTransform, mContentData.transform.clone());
            // The text-size pair lets the record cover size changes made by onTextSizeChanged
            // during the same gesture.
            transformRecord.setTransformTextSize(mPreTextSize, ((CanvasTextContent)mContentData).textSize);
            if(mEditStage != null) {
                mEditStage.appendEditRecord(transformRecord);
            }
        }
    }

    @Override
    public void onViewPositionChanged(float left, float top) {
        // 转化为原始数据
        float factor = mEditStage.getZoomFactor();
        // Screen to canvas: left 50 at zoom 0.5 is stored as 100.
        mContentData.transform.left = left/factor;
        mContentData.transform.top = top/factor;
    }

    @Override
    public void onViewClicked(float x, float y) {
    }

    @Override
    public void onViewDimensionChanged(float width, float height) {
        // 转化为原始数据
        float factor = mEditStage.getZoomFactor();
        // The model width stays fixed and the scale absorbs the resize. A screen width of 150 with
        // model width 200 and zoom 0.5 gives 150/200/0.5 = 1.5.
        mContentData.transform.scaleX = width/mContentData.transform.width/factor;
        mContentData.transform.scaleY = height/mContentData.transform.height/factor;
    }

    @Override
    public void onViewRotateChanged(float rotate) {
        // Stored as given; rotation needs no zoom conversion.
        mContentData.transform.rotate = rotate;
    }

    @Override
    public void onViewDoubleClicked(float x, float y) {
        // Double-click only notifies the listener; the element itself does nothing.
        if(mEditListener != null){
            mEditListener.onEditElementDoubleClicked(TYPE_ELEMENT_TEXT, this);
        }
    }

    @Override
    public void onViewSelected(boolean selected) {
        // Only selection is reported; deselection is not passed on.
        if(selected) {
            if (mEditListener != null) {
                mEditListener.onEditElementSelected(TYPE_ELEMENT_TEXT, this);
            }
        }
    }

    @Override
    public void onTextSizeChanged(float ratio) {
        // The box-resize ratio multiplies the stored size: 40 times 1.25 gives 50. No resize or
        // record happens here; onViewTransformEnd records the change through mPreTextSize.
        setTextSize(((CanvasTextContent)mContentData).textSize * ratio,  false, false);
    }

    @Override
    public void onTextBoxResized(float width, float height){
        // Goes through the same fit as a programmatic resize, so the text still wraps the
        // dimension that the orientation leaves free.
        resizeTextEditBox(width, height);
    }

    /**
     * 更新文本元素内容扩展后的大小
     */
    private void updateContentExpandSize() {
        // 更新文本元素扩展的大小信息
        mTextView.updateContentExpandSize();
        // The view recomputes its four extra margins first, then they are passed to the frame in
        // the same order.
        float[] expandSizeArray = mTextView.getContentExpandSize();
        mEditView.updateContentExpandSize(expandSizeArray[0], expandSizeArray[1], expandSizeArray[2], expandSizeArray[3]);
    }

    /**
     * Fills a view layer from a model layer, multiplying offsets, stroke width and shadow values
     * by the zoom. completeCb runs directly when no texture has to load, otherwise from Glide's
     * ready or failed callback.
     */
    private void convertEffectLayerData(CanvasEffectLayer effectLayer, final CanvasTextView.TextEffectLayer textEffectLayer, final Runnable completeCb){
        // The factor is read once, so the bitmap scaled later in the Glide callback uses the zoom
        // in effect when the conversion started.
        final float factor = mEditStage.getZoomFactor();
        textEffectLayer.layerDx = effectLayer.dx * factor;
        textEffectLayer.layerDy = effectLayer.dy * factor;

        // 颜色
        textEffectLayer.colorType = CanvasBaseEffectView.COLOR_SOLID;
        // The defaults are set first, so a layer with no colour gets solid with null values.
        textEffectLayer.colorValues = null;
        textEffectLayer.colorPositions = null;
        textEffectLayer.colorDirection = 0;
        // A colour type other than the two literals keeps the solid default set above.
        if(effectLayer.colour != null){
            // 颜色类型
            if(effectLayer.colour.type.equals("solid")){
                textEffectLayer.colorType = CanvasBaseEffectView.COLOR_SOLID;
            }else if(effectLayer.colour.type.equals("gradient")){
                textEffectLayer.colorType = CanvasBaseEffectView.COLOR_GRADIENT;
            }

            // 颜色值
            if(effectLayer.colour.colors != null){
                textEffectLayer.colorValues = new int[effectLayer.colour.colors.size()];
                for(int i=0; i< effectLayer.colour.colors.size(); i++){
                    textEffectLayer.colorValues[i] = ConvertUtil.convertColorToInt(effectLayer.colour.colors.get(i));
                }
            }

            // 颜色位置
            if(effectLayer.colour.positions != null){
                textEffectLayer.colorPositions = new float[effectLayer.colour.positions.size()];
                for(int i=0; i< effectLayer.colour.positions.size(); i++){
                    textEffectLayer.colorPositions[i] = effectLayer.colour.positions.get(i);
                }
            }

            // 颜色方向
            textEffectLayer.colorDirection = effectLayer.colour.direction;
        }

        // 描边
        textEffectLayer.strokeWidth = 0;
        // With no stroke, the width and colour stay 0.
        textEffectLayer.strokeColor = 0;
        if(effectLayer.stroke != null){
            textEffectLayer.strokeWidth = effectLayer.stroke.width * factor;
            textEffectLayer.strokeColor = ConvertUtil.convertColorToInt(effectLayer.stroke.color);
        }

        // 阴影
        textEffectLayer.shadowDx = 0;
        textEffectLayer.shadowDy = 0;
        // With no shadow, blur is -1 rather than 0, together with a zero offset and colour.
        textEffectLayer.shadowBlur = -1;
        textEffectLayer.shadowColor = 0;
        if(effectLayer.shadow != null) {
            textEffectLayer.shadowDx = effectLayer.shadow.dx * factor;
            textEffectLayer.shadowDy = effectLayer.shadow.dy * factor;
            textEffectLayer.shadowBlur = effectLayer.shadow.blur * factor;
            textEffectLayer.shadowColor = ConvertUtil.convertColorToInt(effectLayer.shadow.color);
        }

        // 纹理
        textEffectLayer.textureMode = -1;
        textEffectLayer.textureBitmap = null;
        // A texture counts only when its URI is non-empty. An unknown mode leaves textureMode at
        // -1, but the bitmap is still loaded.
        if(effectLayer.texture != null && !TextUtils.isEmpty(effectLayer.texture.uri)){
            if(effectLayer.texture.mode.equals("centerCrop")){
                textEffectLayer.textureMode = CanvasBaseEffectView.TEXTURE_CENTERCROP;
            }else if(effectLayer.texture.mode.equals("repeat")){
                textEffectLayer.textureMode = CanvasBaseEffectView.TEXTURE_REPEAT;
            }

            String path = convertURIToPath(effectLayer.texture.uri);

            Glide.with(mContext).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    // Scaled by the factor captured above, matching the other layer values.
                    Bitmap textPreBitmap = ImageUtil.scaleBitmap(resource, factor, factor);
                    textEffectLayer.textureBitmap = textPreBitmap;
                    completeCb.run();
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    // A failed load still counts as finished, so the batch in setTextEffectLayers
                    // reaches its total and the layer has no texture.
                    completeCb.run();
                }
            });
        }else{
            // With no texture to load, the layer is finished at once, inside the caller's loop.
            completeCb.run();
        }
    }

    /**
     * URIs starting with "http" are returned unchanged. Any other URI is first looked up under the
     * user design root, and if no file exists there it is prefixed with the stage image URL
     * prefix. For example, "tex/a.png" becomes "<designRoot>tex/a.png" when that file exists, else
     * "<prefix>tex/a.png".
     */
    private String convertURIToPath(String uri){
        String path = uri;
        if(!uri.startsWith("http") && !uri.startsWith("https")){
            path = mEditStage.getUserDesignRoot() + uri;
            if(!FileUtil.isFileExist(path)){
                path = mEditStage.getImageUrlPrefix() + uri;
            }
        }
        return path;
    }
}
