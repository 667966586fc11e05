/*
 * Binds a CanvasTextContent model to an EffectTextView shown inside the element's TransformView
 * editor, and keeps the two in step in both directions. Each text setter writes the model field,
 * then pushes a screen value (the model value times the stage scale) to the view. It may then
 * refit the box, and may record the old and new values with the stage for undo. renderEditView
 * rebuilds the whole view from the model with recording off. View callbacks go the other way,
 * dividing screen pixels by the scale to get canvas units. A gesture runs from
 * onViewTransformStart to onViewTransformEnd and becomes one TransformCommand. A standalone
 * element keeps its font size and resizes its box to fit the measured text, while an element
 * inside a group keeps its box and fits the font size to it.
 */
package com.elrebex.design.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elrebex.design.edit.model.CanvasBackground;
import com.elrebex.design.edit.model.CanvasColour;
import com.elrebex.design.edit.model.CanvasEffectLayer;
import com.elrebex.design.edit.model.CanvasGroupContent;
import com.elrebex.design.edit.model.CanvasShadow;
import com.elrebex.design.edit.model.CanvasStroke;
import com.elrebex.design.edit.model.CanvasTextContent;
import com.elrebex.design.edit.model.CanvasTexture;
import com.elrebex.design.edit.model.CanvasTransform;
import com.elrebex.design.edit.undo.TransformCommand;
import com.elrebex.design.edit.view.EffectTextView;
import com.elrebex.design.edit.view.TransformView;
import com.elrebex.design.util.BitmapUtils;
import com.elrebex.design.util.ColorUtils;
import com.elrebex.design.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as its own transform, function and text-change listener, so every drag, resize and text
 * measurement from the editor comes back through the callbacks below. The element type 3 is passed
 * to the superclass and used again in the selection and removal callbacks.
 */
public class CanvasEditElementText extends EditElement implements TransformView.TransformListener, TransformView.FunctionListener, TransformView.TextChangeListener
{
    /**
     * Created once in the constructor and set as the content view on every render; each setter
     * returns early while it is null.
     */
    private EffectTextView textView;
    //操作之前的transform
    private CanvasTransform transformBefore = null;
    //操作之前的字体大小
    private float textSizeBefore = -1f;

    /**
     * Nine auxiliary controls are added before the listeners are registered: four corners, four
     * edge midpoints and one extra control placed below the bottom centre.
     */
    public CanvasEditElementText(Context context, CanvasEditController editStage)
    {
        super(context, editStage, 3);
        textView = new EffectTextView(context);
        // The four corner controls share one size and drawable and use ids 106 to 109.
        mEditView.addAuxiliary(68, 68, 2131165437, Gravity.TOP | Gravity.LEFT, null, 106);
        mEditView.addAuxiliary(68, 68, 2131165437, Gravity.BOTTOM | Gravity.LEFT, null, 108);
        mEditView.addAuxiliary(68, 68, 2131165437, Gravity.TOP | Gravity.RIGHT, null, 107);
        mEditView.addAuxiliary(68, 68, 2131165437, Gravity.BOTTOM | Gravity.RIGHT, null, 109);

        // Edge midpoints use ids 102 to 105. setTextOrientationWithNotify enables only 102 and 104
        // for horizontal text and only 103 and 105 for vertical text.
        mEditView.addAuxiliary(75, 68, 2131165438, Gravity.TOP | Gravity.CENTER_HORIZONTAL, null, 103);
        mEditView.addAuxiliary(68, 75, 2131165447, Gravity.LEFT | Gravity.CENTER_VERTICAL, null, 102);
        mEditView.addAuxiliary(75, 68, 2131165438, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, null, 105);
        mEditView.addAuxiliary(68, 75, 2131165447, Gravity.RIGHT | Gravity.CENTER_VERTICAL, null, 104);

        // The extra control sits at bottom centre, shifted by the offset array, and uses id 51.
        mEditView.addAuxiliary(90, 90, 2131165443, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, new int[]{0, -90}, 51);
        // Registering here means callbacks may arrive as soon as the editor is laid out, so the
        // callbacks must cope with mContentData being set later through renderEditView.
        mEditView.setTransformListener(this);
        mEditView.setFunctionListener(this);
        mEditView.setTextChangeListener(this);
    }

    /**
     * Rebuilds the editor entirely from the model. It does nothing until the stage, the content
     * data and the text view all exist.
     */
    @Override
    public void renderEditView()
    {
        if(mEditStage == null || mContentData == null || textView == null)
        {
            return;
        }

        // The stage scale converts canvas units to screen pixels. For example, transform.left 100
        // at scale 0.5 places the content at 50 pixels.
        float scale = mEditStage.getScale();
        CanvasTextContent textContent = (CanvasTextContent)mContentData;
        //移除所有的view
        mEditView.removeAllViews();
        //设置内容View
        mEditView.setContentView(textView);
        //设置视图的位置属性
        mEditView.setContentPosition(textContent.transform.left * scale, textContent.transform.top * scale);
        // The screen size is the base size times the element scale times the stage scale. For
        // example, width 200, scaleX 1.5 and stage scale 0.5 give 150 pixels.
        mEditView.setContentDimension(textContent.transform.width * textContent.transform.scaleX * scale, textContent.transform.height * textContent.transform.scaleY * scale);
        mEditView.setRotation(textContent.transform.rotate);
        mEditView.setContentOpacity(textContent.opacity);
        if(mCustomTopView != null)
        {
            mEditView.setForegroundView(mCustomTopView);
        }

        //重新设置字体属性
        setTextOrientationWithNotify(textContent.textOrientation, false);
        // Every property is applied with dimension updates and recording off. The box is fitted
        // once at the end by updateDimensionsFromTransform, and rebuilding never adds undo
        // entries. The orientation call comes first because later steps read textOrientation and
        // it also switches the edge controls.
        setTextContentWithNotify(textContent.text, false, false);
        setTextSizeWithNotify(textContent.textSize, false, false);
        // The font file path is the stage's fonts directory plus the typeface name plus ".ttf".
        String typefaceFilePath = mEditStage.getFontsPath() + textContent.textTypeface + ".ttf";
        // When a full typeface is named but its file is absent, the min typeface file is used if
        // it exists; otherwise a download of the min typeface is requested and the view keeps its
        // current font. The model's textTypeface name is not changed on either path. An empty name
        // goes to the else branch and loads the bundled default font.
        if(!TextUtils.isEmpty(textContent.textTypeface) && !FileUtil.isFileExists(typefaceFilePath))
        {
            String filename = mEditStage.getFileName(textContent.textMinTypeface);
            String minTypefaceFilePath = mEditStage.getFontsPath() + filename + ".ttf";
            if(FileUtil.isFileExists(minTypefaceFilePath))
            {
                setTextMinTypeface(textContent.textMinTypeface, false, false);
            }
            else
            {
                mEditStage.downloadTypeface(textContent.textMinTypeface);
            }
        }
        else
        {
            setTextTypefaceWithNotify(textContent.textTypeface, false, false);
        }
        setTextAlignmentWithNotify(textContent.textAlignment, false);
        setTextBoldWithNotify(textContent.textBold, false);
        setTextItalicWithNotify(textContent.textItalic, false);
        setTextUnderlineWithNotify(textContent.textUnderline, false);
        setTextLetterSpacing(textContent.textLetterSpacing, false, false);
        setTextLineSpacing(textContent.textLineSpacing, false, false);

        // A missing colour is replaced by a new CanvasColour so that setTextColour can read its
        // fields. setTextColour then falls back to solid black if that colour is not enabled.
        if(textContent.textColour == null)
        {
            textContent.textColour = new CanvasColour();
        }
        setTextColour(textContent.textColour.type, textContent.textColour.colors, textContent.textColour.positions, textContent.textColour.direction, false);

        // Stroke, shadow, texture, background and effect layers are applied only when the model
        // holds them. This step does not clear any that are absent.
        if(textContent.textStroke != null)
        {
            setTextStroke(textContent.textStroke.type, textContent.textStroke.width, textContent.textStroke.color, false);
        }
        if(textContent.textShadow != null)
        {
            setTextShadow(textContent.textShadow.dx, textContent.textShadow.dy, textContent.textShadow.blur, textContent.textShadow.color, false);
        }
        if(textContent.textTexture != null)
        {
            setTextTexture(textContent.textTexture.mode, textContent.textTexture.uri, false);
        }
        if(textContent.textBackground != null)
        {
            setTextBackgroundWithNotify(textContent.textBackground, false);
        }
        if(textContent.textEffectLayers != null)
        {
            // Effect layers with textures load asynchronously, so the view may show them after
            // this method has returned.
            setTextEffectLayers(textContent.textEffectLayers);
        }

        //根据变换调整尺寸和位置, 主要用于矫正
        updateDimensionsFromTransform();
    }

    /**
     * Takes left and top in canvas units. It converts them to screen pixels, and
     * onViewPositionChanged divides them by the scale again, so the model ends up holding the
     * given values. Despite their names, oldLeft and oldTop hold the new screen position.
     */
    @Override
    public void setPosition(float left, float top)
    {
        if(mContentData == null || mContentData.transform == null || mEditView == null)
        {
            return;
        }

        float scale = mEditStage.getScale();
        float oldLeft = left * scale;
        float oldTop = top * scale;
        onViewPositionChanged(oldLeft, oldTop);
        mEditView.setContentPosition(oldLeft, oldTop);
    }

    /**
     * Writes scaleX and scaleY straight into the model and sizes the view from them. Unlike
     * setPosition, it does not go through a view callback.
     */
    @Override
    public void setScale(float scaleX, float scaleY)
    {
        if(mContentData == null || mContentData.transform == null || mEditView == null)
        {
            return;
        }

        float scale = mEditStage.getScale();
        float oldWidth = mContentData.transform.width * scaleX * scale;
        float oldHeight = mContentData.transform.height * scaleY * scale;
        mContentData.transform.scaleX = scaleX;
        mContentData.transform.scaleY = scaleY;
        mEditView.setContentDimension(oldWidth, oldHeight);
    }

    /**
     * Stores the rotation unchanged in the model through onViewRotateChanged, then rotates the
     * edit view.
     */
    @Override
    public void setRotation(float rotate)
    {
        if(mContentData == null || mContentData.transform == null || mEditView == null)
        {
            return;
        }

        onViewRotateChanged(rotate);
        mEditView.setRotation(rotate);
    }

    /**
     * The user-facing form: the box is refitted and the change is recorded for undo.
     */
    public void setTextContent(String text)
    {
        setTextContentWithNotify(text, true, true);
    }

    /**
     * Null or empty text is ignored, so text can never be cleared through this method. The change
     * is recorded under code 8192 with the old and new strings.
     */
    public void setTextContentWithNotify(String text, boolean updateDimensions, boolean notifyChange)
    {
        if(TextUtils.isEmpty(text) || mContentData == null || textView == null)
        {
            return;
        }

        String oldText = ((CanvasTextContent)mContentData).text;
        ((CanvasTextContent)mContentData).text = text;
        //设置文字
        textView.setTextContent(text);

        // Refitting lets the box grow or shrink to the new text; renderEditView turns this off and
        // fits the box once at the end.
        if(updateDimensions)
        {
            updateDimensionsFromTransform();
        }

        if(notifyChange && mEditStage != null)
        {
            mEditStage.recordElementChange(this, 8192, oldText, text);
        }
    }

    public void setTextTypeface(String typefacePath)
    {
        setTextTypefaceWithNotify(typefacePath, true, true);
    }

    /**
     * Resolves the Typeface before touching the model. If a name is given but its file is missing,
     * the method returns and the model keeps the previous name. An empty or null name loads the
     * bundled default font, and that empty name is what the model stores.
     */
    public void setTextTypefaceWithNotify(String typefacePath, boolean updateDimensions, boolean notifyChange)
    {
        Typeface typeface;
        // 未设置则使用默认字体
        if(TextUtils.isEmpty(typefacePath))
        {
            typeface = Typeface.createFromAsset(mContext.getAssets(), "font/SourceHanSansSC-Regular.ttf");
        }
        else
        {
            // Names are stored without directory or extension; the full path is rebuilt here each
            // time.
            String absoluteTypefacePath = mEditStage.getFontsPath() + typefacePath + ".ttf";
            if(FileUtil.isFileExists(absoluteTypefacePath))
            {
                typeface = Typeface.createFromFile(absoluteTypefacePath);
            }
            else
            {
                typeface = null;
            }
        }

        if(null == typeface)
        {
            return;
        }

        // The model changes only after a font has loaded, so the recorded old and new names always
        // refer to a font that was actually applied.
        String oldTypefacePath = ((CanvasTextContent)mContentData).textTypeface;
        ((CanvasTextContent)mContentData).textTypeface = typefacePath;
        //设置字体
        textView.setTextTypeface(typeface);

        if(updateDimensions)
        {
            updateDimensionsFromTransform();
        }

        if(notifyChange && mEditStage != null)
        {
            mEditStage.recordElementChange(this, 8194, oldTypefacePath, typefacePath);
        }
    }

    /**
     * Loads the min typeface, whose file name comes from the stage's getFileName. It leaves
     * textTypeface untouched and records only textMinTypeface under code 8195. mEditStage,
     * mContentData and textView must be non-null, because this method checks none of them.
     */
    public void setTextMinTypeface(String minTypefacePath, boolean updateDimensions, boolean notifyChange)
    {
        String absoluteTypefacePath = mEditStage.getFontsPath() + mEditStage.getFileName(minTypefacePath) + ".ttf";
        Typeface typeface;
        if(FileUtil.isFileExists(absoluteTypefacePath))
        {
            typeface = Typeface.createFromFile(absoluteTypefacePath);
        }
        else
        {
            typeface = null;
        }

        if(null == typeface)
        {
            return;
        }

        String oldMinTypefacePath = ((CanvasTextContent)mContentData).textMinTypeface;
        ((CanvasTextContent)mContentData).textMinTypeface = minTypefacePath;
        //设置字体
        textView.setTextTypeface(typeface);
        // 如果文字指定背景repeat 则需要刷新
        CanvasEditElementGroup groupElement = getParentGroup();
        // When the parent group's mode is "repeat", the group's bitmap and view are rebuilt so
        // that the repeated copies show the new glyphs.
        if(groupElement != null)
        {
            String parentGroupMode = ((CanvasGroupContent)(groupElement.getContentData())).mode;
            if(TextUtils.equals("repeat", parentGroupMode))
            {
                groupElement.updateGroupBitmap();
                groupElement.renderEditView();
            }
        }

        if(updateDimensions)
        {
            updateDimensionsFromTransform();
        }

        if(notifyChange && mEditStage != null)
        {
            mEditStage.recordElementChange(this, 8195, oldMinTypefacePath, minTypefacePath);
        }
    }

    public void setTextSize(float textSize)
    {
        setTextSizeWithNotify(textSize, true, true);
    }

    /**
     * A text size of exactly zero is ignored. The model stores canvas units and the view receives
     * scale times size. The ratio of new to old size rescales every dependent effect so it keeps
     * its proportion to the glyphs. For example, going from 20 to 30 gives a ratio of 1.5, so a
     * stroke of 2 becomes 3 and a shadow dx of 4 becomes 6.
     */
    public void setTextSizeWithNotify(float textSize, boolean updateDimensions, boolean notifyChange)
    {
        if(0f == textSize || mContentData == null || textView == null)
        {
            return;
        }

        // The old size must be read before the model is overwritten, because it feeds both the
        // ratio and the undo record.
        float oldTextSize = ((CanvasTextContent)mContentData).textSize;
        float scale = mEditStage.getScale();
        ((CanvasTextContent)mContentData).textSize = textSize;
        //设置文字大小
        textView.setTextSizeEx(scale * textSize);
        //计算文字大小缩放比例
        float ratio = textSize / oldTextSize;

        //设置描边
        if(((CanvasTextContent)mContentData).textStroke != null)
        {
            // The stroke is reapplied through setTextStroke with recording off. That method writes
            // the scaled width back into the model, so the stored stroke width grows with the
            // text.
            float strokeWidth = ((CanvasTextContent)mContentData).textStroke.width;
            strokeWidth = strokeWidth * ratio;
            String strokeType = ((CanvasTextContent)mContentData).textStroke.type;
            String strokeColor = ((CanvasTextContent)mContentData).textStroke.color;
            setTextStroke(strokeType, strokeWidth, strokeColor, false);
        }

        //设置阴影
        if(((CanvasTextContent)mContentData).textShadow != null)
        {
            // Shadow blur and both offsets scale by the same ratio; the colour is passed on
            // unchanged.
            float shadowBlur = ((CanvasTextContent)mContentData).textShadow.blur;
            shadowBlur = shadowBlur * ratio;
            float shadowDX = ((CanvasTextContent)mContentData).textShadow.dx;
            shadowDX = shadowDX * ratio;
            float shadowDY = ((CanvasTextContent)mContentData).textShadow.dy;
            shadowDY = shadowDY * ratio;
            String shadowColor = ((CanvasTextContent)mContentData).textShadow.color;
            setTextShadow(shadowDX, shadowDY, shadowBlur, shadowColor, false);
        }

        //设置文字背景
        if(((CanvasTextContent)mContentData).textBackground != null)
        {
            // A fresh background is built instead of editing the old one. Each expandSize entry is
            // multiplied by the ratio and the colour is cloned. setTextBackgroundWithNotify then
            // replaces the model's reference with this new object.
            CanvasBackground textBackground = new CanvasBackground();
            if(((CanvasTextContent)mContentData).textBackground.expandSize != null)
            {
                textBackground.expandSize = new ArrayList<>();
                for(int i = 0; i < ((CanvasTextContent)mContentData).textBackground.expandSize.size(); ++i)
                {
                    float expandSize = ((CanvasTextContent)mContentData).textBackground.expandSize.get(i);
                    textBackground.expandSize.add(expandSize * ratio);
                }
            }
            if(((CanvasTextContent)mContentData).textBackground.colour != null)
            {
                textBackground.colour = ((CanvasTextContent)mContentData).textBackground.colour.clone();
            }
            setTextBackgroundWithNotify(textBackground, false);
        }

        //设置文字效果
        if(((CanvasTextContent)mContentData).textEffectLayers != null)
        {
            // The effect list is rebuilt from new layer objects. Offsets, stroke widths and shadow
            // offsets and blur are multiplied by the ratio, while colour and texture are cloned
            // unscaled. setTextEffectLayers then stores the new list in the model.
            List<CanvasEffectLayer> effectLayers = new ArrayList<>();
            for(CanvasEffectLayer oldEffectLayer : ((CanvasTextContent)mContentData).textEffectLayers)
            {
                CanvasEffectLayer effectLayer = new CanvasEffectLayer();
                //新的偏移
                effectLayer.dx = oldEffectLayer.dx * ratio;
                effectLayer.dy = oldEffectLayer.dy * ratio;
                if(oldEffectLayer.colour != null)
                {
                    effectLayer.colour = oldEffectLayer.colour.clone();
                }
                if(oldEffectLayer.stroke != null)
                {
                    effectLayer.stroke = oldEffectLayer.stroke.clone();
                    effectLayer.stroke.width = oldEffectLayer.stroke.width * ratio;
                }
                if(oldEffectLayer.shadow != null)
                {
                    effectLayer.shadow = oldEffectLayer.shadow.clone();
                    effectLayer.shadow.dx = oldEffectLayer.shadow.dx * ratio;
                    effectLayer.shadow.dy = oldEffectLayer.shadow.dy * ratio;
                    effectLayer.shadow.blur = oldEffectLayer.shadow.blur * ratio;
                }
                if(oldEffectLayer.texture != null)
                {
                    effectLayer.texture = oldEffectLayer.texture.clone();
                }
                effectLayers.add(effectLayer);
            }
            setTextEffectLayers(effectLayers);
        }

        // The padding set by fitTextBox for group centring is scaled as well, so the text stays
        // centred after the size change.
        float[] padding = textView.getTextPadding();
        if(null != padding && padding[0] != 0 || padding[1] != 0)
        {
            textView.setTextPadding(padding[0] * ratio, padding[1] * ratio);
        }

        //更新预留空间
        updateExpandSize();

        // 如果文字指定背景repeat 则需要刷新
        CanvasEditElementGroup groupElement = getParentGroup();
        // Same repeat-group refresh as for the min typeface, because a new size changes the
        // rendered glyphs.
        if(groupElement != null)
        {
            String parentGroupMode = ((CanvasGroupContent)(groupElement.getContentData())).mode;
            if(TextUtils.equals("repeat", parentGroupMode))
            {
                groupElement.updateGroupBitmap();
                groupElement.renderEditView();
            }
        }

        // Callers such as fitTextBox and onTextScaleChanged pass false here, to avoid calling back
        // into fitting while they are already fitting.
        if(updateDimensions)
        {
            updateDimensionsFromTransform();
        }

        if(notifyChange && mEditStage != null)
        {
            // Recorded under code 8193 with the old and new canvas sizes.
            mEditStage.recordElementChange(this, 8193, oldTextSize, textSize);
        }

        // The listener hears the new size on every call, including unrecorded ones made during
        // gestures and fitting.
        if(mEditListener != null)
        {
            mEditListener.onElementValueChanged(this, textSize);
        }
    }

    public void setTextBold(boolean isBold)
    {
        setTextBoldWithNotify(isBold, true);
    }

    /**
     * Asks the view to recompute the space its effects need around the glyphs, then passes those
     * four values, in the same order, to the edit view. The update call must come first so that
     * the array reflects the current layers. Every setter that changes stroke, shadow, background,
     * italic, size or effects calls this.
     */
    private void updateExpandSize()
    {
        textView.updateContentExpandSize();
        float[] expandSize = textView.getContentExpandSize();
        //设置预留空间，屏幕空间，会乘以当前屏幕和画布的缩放比例
        mEditView.setContentExpandSize(expandSize[0], expandSize[1], expandSize[2], expandSize[3]);
        //如果有组，同时更新组的成员位置
        if(mParentGroup != null)
        {
            // A parent group moves its members to match the new space.
            mParentGroup.updateExpandSizeAndMemberPosition();
        }
    }

    /**
     * Bold changes only the glyph weight. It neither refits the box nor updates the expand space,
     * and it is recorded under code 8198.
     */
    public void setTextBoldWithNotify(boolean isBold, boolean notifyChange)
    {
        if(mContentData == null || textView == null)
        {
            return;
        }

        boolean oldIsBold = ((CanvasTextContent)mContentData).textBold;
        ((CanvasTextContent)mContentData).textBold = isBold;
        textView.setTextBold(isBold);

        if(notifyChange && mEditStage != null)
        {
            mEditStage.recordElementChange(this, 8198, oldIsBold, isBold);
        }
    }

    public void setTextItalic(boolean isItalic)
    {
        setTextItalicWithNotify(isItalic, true);
    }

    /**
     * Italic slant changes how far the glyphs reach, so the expand space is updated. The box is
     * refitted only for vertical text. textOrientation must be non-null here.
     */
    public void setTextItalicWithNotify(boolean isItalic, boolean notifyChange)
    {
        if(mContentData == null || textView == null)
        {
            return;
        }

        boolean oldIsItalic = ((CanvasTextContent)mContentData).textItalic;
        ((CanvasTextContent)mContentData).textItalic = isItalic;
        textView.setTextItalic(isItalic);
        //更新预留空间
        updateExpandSize();
        //竖向排版时重新调整尺寸
        if(((CanvasTextContent)mContentData).textOrientation.equals("vertical"))
        {
            updateDimensionsFromTransform();
        }

        if(notifyChange && mEditStage != null)
        {
            mEditStage.recordElementChange(this, 8199, oldIsItalic, isItalic);
        }
    }

    public void setTextUnderline(boolean isUnderline)
    {
        setTextUnderlineWithNotify(isUnderline, true);
    }

    /**
     * Underline changes neither the expand space nor the box; it is recorded under code 8200.
     */
    public void setTextUnderlineWithNotify(boolean isUnderline, boolean notifyChange)
    {
        if(mContentData == null || textView == null)
        {
            return;
        }

        boolean oldIsUnderline = ((CanvasTextContent)mContentData).textUnderline;
        ((CanvasTextContent)mContentData).textUnderline = isUnderline;
        textView.setTextUnderline(isUnderline);

        if(notifyChange && mEditStage != null)
        {
            mEditStage.recordElementChange(this, 8200, oldIsUnderline, isUnderline);
        }
    }

    public void setTextAlignment(String alignment)
    {
        setTextAlignmentWithNotify(alignment, true);
    }

    /**
     * Accepts only "left", "center" and "right", which become view codes 0, 1 and 2. Any other
     * value, or an empty one, is ignored and the model stays as it was.
     */
    public void setTextAlignmentWithNotify(String alignment, boolean notifyChange)
    {
        if(TextUtils.isEmpty(alignment) || mContentData == null || textView == null)
        {
            return;
        }

        if(!alignment.equals("left") && !alignment.equals("center") && !alignment.equals("right"))
        {
            return;
        }

        String oldAlignment = ((CanvasTextContent)mContentData).textAlignment;
        ((CanvasTextContent)mContentData).textAlignment = alignment;

        if(alignment.equals("left"))
        {
            textView.setTextAlignmentEx(0);
        }
        else if(alignment.equals("center"))
        {
            textView.setTextAlignmentEx(1);
        }
        else if(alignment.equals("right"))
        {
            textView.setTextAlignmentEx(2);
        }

        if(notifyChange && mEditStage != null)
        {
            mEditStage.recordElementChange(this, 8196, oldAlignment, alignment);
        }
    }

    public void setTextOrientation(String orientation)
    {
        setTextOrientationWithNotify(orientation, true);
    }

    /**
     * Accepts only "horizontal" (view code 100) and "vertical" (view code 101). For both, the view
     * and the edge controls are updated even when the orientation has not changed, which
     * renderEditView relies on.
     */
    public void setTextOrientationWithNotify(String orientation, boolean notifyChange)
    {
        if(TextUtils.isEmpty(orientation) || mContentData == null || textView == null)
        {
            return;
        }
        //检查参数是否合法
        if(!orientation.equals("horizontal") && !orientation.equals("vertical"))
        {
            return;
        }

        String oldOrientation = ((CanvasTextContent)mContentData).textOrientation;
        ((CanvasTextContent)mContentData).textOrientation = orientation;

        //更新显示
        if(orientation.equals("horizontal"))
        {
            //设置文字排版
            textView.setTextOrientation(100);
            //设置控制点是否可用
            mEditView.setAuxiliaryEnable(103, false);
            mEditView.setAuxiliaryEnable(105, false);
            mEditView.setAuxiliaryEnable(102, true);
            mEditView.setAuxiliaryEnable(104, true);
        }
        else if(orientation.equals("vertical"))
        {
            //设置文字排版
            textView.setTextOrientation(101);
            //设置控制点是否可用
            mEditView.setAuxiliaryEnable(103, true);
            mEditView.setAuxiliaryEnable(105, true);
            mEditView.setAuxiliaryEnable(102, false);
            mEditView.setAuxiliaryEnable(104, false);
        }

        // The box is moved and resized only on a real change of orientation, so reapplying the
        // same orientation leaves the geometry alone.
        if(!TextUtils.equals(oldOrientation, orientation))
        {
            //如果自己没有父组
            if(mParentGroup == null)
            {
                // A standalone element keeps its centre. Width and height are swapped, and the
                // side along the text flow is then measured. Example: a 300 by 100 pixel box
                // centred at (200, 150) becomes 100 wide and 300 high when switched to vertical.
                // The width is then replaced by the measured text extent for height 300, and the
                // new top is 150 minus 150, which is 0.
                float scale = mEditStage.getScale();
                //注意：主要排版改变，按中心位置不变计算左上角的新位置
                float contentCentreX = (mContentData.transform.left + mContentData.transform.width * mContentData.transform.scaleX / 2f) * scale;
                float contentCentreY = (mContentData.transform.top + mContentData.transform.height * mContentData.transform.scaleY / 2f) * scale;
                float oldHeight = mContentData.transform.height * mContentData.transform.scaleY * scale;
                float oldWidth = mContentData.transform.width * mContentData.transform.scaleX * scale;
                //布局改变，宽高互换后调整尺寸
                float newWidth = oldHeight;
                float newHeight = oldWidth;
                if(orientation.equals("horizontal"))
                {
                    //计算字体实际高度
                    newHeight = textView.measureTextWidth(newWidth);
                }
                else if(orientation.equals("vertical"))
                {
                    //计算字体实际宽度
                    newWidth = textView.measureTextHeight(newHeight);
                }
                //中心位置不变，计算新的位置
                float newPosX = contentCentreX - newWidth / 2f;
                float newPosY = contentCentreY - newHeight / 2f;

                //排版是交换缩放的x，y
                mEditView.setContentPosition(newPosX, newPosY);
                // The callbacks convert back to canvas units. The dimension callback changes only
                // scaleX and scaleY, so the base width and height in the model stay as they were.
                onViewPositionChanged(newPosX, newPosY);
                //更新尺寸
                mEditView.setContentDimension(newWidth, newHeight);
                onViewDimensionChanged(newWidth, newHeight);
            }
            else
            {
                // Inside a group the box belongs to the group, so the element refits its font size
                // through fitTextBox.
                if(mParentGroup != null)
                {
                    updateDimensionsFromTransform();
                }
            }
        }

        //记录操作
        if(notifyChange && mEditStage != null)
        {
            // Recorded under code 8197 whether or not the orientation actually changed.
            mEditStage.recordElementChange(this, 8197, oldOrientation, orientation);
        }
    }

    /**
     * Passes the flag straight to the view; neither the model nor undo is touched.
     */
    public void setIsForbidFormat(boolean adjustSize)
    {
        if(textView == null)
        {
            return;
        }

        textView.setIsForbidFormat(adjustSize);
    }

    public void setTextColourSolid(String rgbColor)
    {
        setTextColourSolidWithNotify(rgbColor, true);
    }

    /**
     * A solid colour is one colour string with no positions and direction 0.
     */
    public void setTextColourSolidWithNotify(String rgbColor, boolean notifyChange)
    {
        setTextColour("solid", Arrays.asList(rgbColor), null, 0, notifyChange);
    }

    /**
     * The type must be "solid" or "gradient"; anything else, including null, is ignored. The old
     * colour is cloned only when the change will be recorded. The given lists are stored in the
     * model by reference.
     */
    public void setTextColour(String type, List<String> colors, List<Float> positions, float direction, boolean notifyChange)
    {
        if(mContentData == null || textView == null)
        {
            return;
        }
        //检查参数是否合法
        if(!TextUtils.equals(type, "solid") && !TextUtils.equals(type, "gradient"))
        {
            return;
        }

        if(((CanvasTextContent)mContentData).textColour == null)
        {
            ((CanvasTextContent)mContentData).textColour = new CanvasColour();
        }

        CanvasColour oldTextColour;
        if(notifyChange)
        {
            oldTextColour = ((CanvasTextContent)mContentData).textColour.clone();
        }
        else
        {
            oldTextColour = null;
        }

        ((CanvasTextContent)mContentData).textColour.type = type;
        ((CanvasTextContent)mContentData).textColour.colors = colors;
        ((CanvasTextContent)mContentData).textColour.positions = positions;
        ((CanvasTextContent)mContentData).textColour.direction = direction;

        //如果参数不可用(没有利用价值，可能是错误的数据)
        if(!((CanvasTextContent)mContentData).textColour.isEnable())
        {
            ((CanvasTextContent)mContentData).textColour.type = "solid";
            ((CanvasTextContent)mContentData).textColour.colors = Arrays.asList("#000000");
        }

        // The type is now "solid" or "gradient", including after the fallback to solid black when
        // isEnable rejects the values. Solid maps to 0 and gradient to 1.
        int gradientType;
        if(((CanvasTextContent)mContentData).textColour.type.equals("solid"))
        {
            gradientType = 0;
        }
        else if(((CanvasTextContent)mContentData).textColour.type.equals("gradient"))
        {
            gradientType = 1;
        }
        else
        {
            //不能执行到这里
            gradientType = 0;
        }

        // Each colour string is parsed by ColorUtils. A null or empty list leaves the array null,
        // and the view receives that null; positions are handled the same way.
        int[] colorsArray = null;
        if(((CanvasTextContent)mContentData).textColour.colors != null && !((CanvasTextContent)mContentData).textColour.colors.isEmpty())
        {
            colorsArray = new int[((CanvasTextContent)mContentData).textColour.colors.size()];
            for(int i = 0; i < ((CanvasTextContent)mContentData).textColour.colors.size(); ++i)
            {
                colorsArray[i] = ColorUtils.parseHexColor(((CanvasTextContent)mContentData).textColour.colors.get(i));
            }
        }

        float[] positionsArray = null;
        if(((CanvasTextContent)mContentData).textColour.positions != null && !((CanvasTextContent)mContentData).textColour.positions.isEmpty())
        {
            positionsArray = new float[((CanvasTextContent)mContentData).textColour.positions.size()];
            for(int i = 0; i < ((CanvasTextContent)mContentData).textColour.positions.size(); ++i)
            {
                positionsArray[i] = ((CanvasTextContent)mContentData).textColour.positions.get(i);
            }
        }

        textView.setGradientLayer(gradientType, colorsArray, positionsArray, direction);

        if(notifyChange && mEditStage != null)
        {
            // The undo entry pairs the cloned old colour with the live model object, which later
            // setTextColour calls modify in place.
            mEditStage.recordElementChange(this, 8203, oldTextColour, ((CanvasTextContent)mContentData).textColour);
        }
    }

    /**
     * Accepts "center", "outer" and "inner". The model keeps the given type, but the view receives
     * code 0 for both center and inner and code 1 for outer. The width is stored in canvas units
     * and the view gets width times scale; for example, width 4 at scale 0.5 draws 2 pixels.
     */
    public void setTextStroke(String strokeType, float strokeWidth, String color, boolean notifyChange)
    {
        if(mContentData == null || textView == null)
        {
            return;
        }
        //检查参数是否合法
        if(!TextUtils.equals(strokeType, "center") && !TextUtils.equals(strokeType, "outer") && !TextUtils.equals(strokeType, "inner"))
        {
            return;
        }

        CanvasTextContent canvasTextContent = (CanvasTextContent)mContentData;
        if(canvasTextContent.textStroke == null)
        {
            // The stroke object is created on first use, so a stroke can be added to text that had
            // none.
            canvasTextContent.textStroke = new CanvasStroke();
        }

        CanvasStroke oldStroke;
        if(notifyChange)
        {
            oldStroke = canvasTextContent.textStroke.clone();
        }
        else
        {
            oldStroke = null;
        }

        float scale = mEditStage.getScale();
        //设置内部layer对应的描边属性
        canvasTextContent.textStroke.type = strokeType;
        canvasTextContent.textStroke.width = strokeWidth;
        canvasTextContent.textStroke.color = color;
        //内部描边类型
        int layerType;
        if(strokeType.equals("center"))
        {
            layerType = 0;
        }
        else if(strokeType.equals("outer"))
        {
            layerType = 1;
        }
        else
        {
            //其余类型按居中描边处理
            layerType = 0;
        }

        textView.addStrokeLayer(layerType, strokeWidth * scale, ColorUtils.parseHexColor(color));

        //更新预留空间
        updateExpandSize();

        if(notifyChange && mEditStage != null)
        {
            mEditStage.recordElementChange(this, 8204, oldStroke, canvasTextContent.textStroke);
        }
    }

    /**
     * Takes any values without checking them. The model keeps canvas units, while the view
     * receives dx, dy and blur each multiplied by the stage scale, with the colour parsed from its
     * hex string.
     */
    public void setTextShadow(float dx, float dy, float blur, String color, boolean notifyChange)
    {
        if(mContentData == null || textView == null)
        {
            return;
        }

        CanvasTextContent canvasTextContent = (CanvasTextContent)mContentData;
        if(canvasTextContent.textShadow == null)
        {
            canvasTextContent.textShadow = new CanvasShadow();
        }

        CanvasShadow oldShadow;
        if(notifyChange)
        {
            oldShadow = canvasTextContent.textShadow.clone();
        }
        else
        {
            oldShadow = null;
        }

        float scale = mEditStage.getScale();
        // 设置好对应的内部layer对应的属性
        canvasTextContent.textShadow.dx = dx;
        canvasTextContent.textShadow.dy = dy;
        canvasTextContent.textShadow.blur = blur;
        canvasTextContent.textShadow.color = color;
        textView.addShadowLayer(dx * scale, dy * scale, blur * scale, ColorUtils.parseHexColor(color));

        //更新预留空间
        updateExpandSize();

        if(notifyChange && mEditStage != null)
        {
            mEditStage.recordElementChange(this, 8205, oldShadow, canvasTextContent.textShadow);
        }
    }

    /**
     * An empty mode or uri clears the texture at once and records the change at once. Otherwise
     * the bitmap loads asynchronously through Glide. The model's mode and uri, the view and the
     * undo record are all updated only when the bitmap arrives, and until then the model keeps the
     * old texture.
     */
    public void setTextTexture(String mode, String uri, boolean notifyChange)
    {
        if(mContentData == null || textView == null)
        {
            return;
        }

        CanvasTextContent textContent = (CanvasTextContent)mContentData;
        if(textContent.textTexture == null)
        {
            textContent.textTexture = new CanvasTexture();
        }

        // The old texture is cloned at call time, so a deferred record still holds the state from
        // before this call.
        CanvasTexture oldTexture = textContent.textTexture.clone();

        //检查有效性
        if(TextUtils.isEmpty(mode) || TextUtils.isEmpty(uri))
        {
            textContent.textTexture.mode = mode;
            textContent.textTexture.uri = uri;
            textView.addBitmapLayer(-1, null);

            if(notifyChange && mEditStage != null)
            {
                mEditStage.recordElementChange(this, 8206, oldTexture, textContent.textTexture);
            }
        }
        else
        {
            //异步添加bitmap
            String absoluteUri = mEditStage.resolvePath(uri);
            //加载bitmap
            Glide.with(mContext)
                    .asBitmap()
                    .load(absoluteUri)
                    .into(new SimpleTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                        {
                            textContent.textTexture.mode = mode;
                            textContent.textTexture.uri = uri;

                            int textureType;
                            // centerCrop maps to texture type 1, repeat to 0 and any other mode to
                            // -1.
                            if(mode.equals("centerCrop"))
                            {
                                textureType = 1;
                            }
                            else if(mode.equals("repeat"))
                            {
                                textureType = 0;
                            }
                            else
                            {
                                textureType = -1;
                            }

                            float scale = mEditStage.getScale();
                            // The bitmap is scaled by the stage scale so that its pixels match the
                            // on-screen text size.
                            Bitmap shaderBitmap = BitmapUtils.scaleBitmap(resource, scale, scale);
                            //这里的图片已经是经过适当缩小的
                            textView.addBitmapLayer(textureType, shaderBitmap);

                            if(notifyChange && mEditStage != null)
                            {
                                // Inside the anonymous target, the outer instance has to be named
                                // explicitly.
                                mEditStage.recordElementChange(CanvasEditElementText.this, 8206, oldTexture, textContent.textTexture);
                            }
                        }
                    });
        }
    }

    public void setTextBackground(CanvasBackground textBackground)
    {
        setTextBackgroundWithNotify(textBackground, true);
    }

    /**
     * A non-null argument replaces the model's background reference and is converted into a view
     * layer. A null argument clears the view's background but leaves a background object in the
     * model, creating an empty one if there was none. The expand space is recomputed in either
     * case.
     */
    public void setTextBackgroundWithNotify(CanvasBackground textBackground, boolean notifyChange)
    {
        if(mContentData == null || textView == null)
        {
            return;
        }

        CanvasTextContent textContent = (CanvasTextContent)mContentData;
        if(textContent.textBackground == null)
        {
            textContent.textBackground = new CanvasBackground();
        }

        CanvasBackground oldBackground;
        if(notifyChange)
        {
            oldBackground = textContent.textBackground.clone();
        }
        else
        {
            oldBackground = null;
        }


        EffectTextView.TextBackground textBgLayer = null;
        if(textBackground != null)
        {
            textContent.textBackground = textBackground;
            //配置参数
            textBgLayer = new EffectTextView.TextBackground();
            fillBackgroundParams(textBackground, textBgLayer);
        }

        textView.setTextBackground(textBgLayer);

        //更新操作后的预留尺寸
        updateExpandSize();

        if(notifyChange && mEditStage != null)
        {
            mEditStage.recordElementChange(this, 8207, oldBackground, textContent.textBackground);
        }
    }

    /**
     * Stores the list in the model by reference. A null or empty list clears every effect from the
     * view and updates the expand space synchronously.
     */
    public void setTextEffectLayers(final List<CanvasEffectLayer> effectLayers)
    {
        if(mContentData == null || textView == null)
        {
            return;
        }

        ((CanvasTextContent)mContentData).textEffectLayers = effectLayers;

        // 用空列表即清空所有特效
        if(effectLayers == null || effectLayers.isEmpty())
        {
            textView.clearTextEffects();
            //更新预留空间
            updateExpandSize();
            return;
        }

        final int count = effectLayers.size();
        final List<EffectTextView.TextEffectLayer> layers = new ArrayList<>();
        // A one-element array gives the anonymous Runnables a counter they can change. Each call
        // to this method has its own counter and its own output list.
        final int[] completed = {0};
        // Each layer gets its own completion callback. The view is only updated once all count
        // layers have reported back. Layers are kept in list order, whatever order their
        // callbacks run in. With no
        // textures every callback runs synchronously, and the view is updated before this method
        // returns.
        for(final CanvasEffectLayer inLayer : effectLayers)
        {
            // Each output layer is added to the list before its parameters are filled, so list
            // positions match the input order even when textures load out of order.
            final EffectTextView.TextEffectLayer outLayer = new EffectTextView.TextEffectLayer();
            layers.add(outLayer);
            Runnable taskComplete = new Runnable()
            {
                @Override
                public void run()
                {
                    completed[0]++;
                    //全部设置到TextView
                    if(completed[0] == count)
                    {
                        // The expand space is recomputed only after the view has the full layer
                        // set, because it depends on those layers' offsets, strokes and shadows.
                        textView.setTextEffectLayers(layers);
                        //更新尺寸
                        updateExpandSize();
                    }
                }
            };

            //配置参数
            fillEffectLayerParams(inLayer, outLayer, taskComplete);
        }
    }

    /**
     * Letter spacing goes to the view unscaled, unlike stroke or shadow values. It is recorded
     * under code 8201.
     */
    public void setTextLetterSpacing(float letterSpacing, boolean updateDimensions, boolean notifyChange)
    {
        if(mContentData == null || textView == null)
        {
            return;
        }

        float oldSpacing = ((CanvasTextContent)mContentData).textLetterSpacing;
        ((CanvasTextContent)mContentData).textLetterSpacing = letterSpacing;
        textView.setTextLetterSpacing(letterSpacing);

        if(updateDimensions)
        {
            updateDimensionsFromTransform();
        }

        if(notifyChange && mEditStage != null)
        {
            mEditStage.recordElementChange(this, 8201, oldSpacing, letterSpacing);
        }
    }

    /**
     * Line spacing is also passed unscaled and is recorded under code 8202.
     */
    public void setTextLineSpacing(float lineSpacing, boolean updateDimensions, boolean notifyChange)
    {
        if(mContentData == null || textView == null)
        {
            return;
        }

        float oldSpacing = ((CanvasTextContent)mContentData).textLineSpacing;
        ((CanvasTextContent)mContentData).textLineSpacing = lineSpacing;
        textView.setTextLineSpacing(lineSpacing);

        if(updateDimensions)
        {
            updateDimensionsFromTransform();
        }

        if(notifyChange && mEditStage != null)
        {
            mEditStage.recordElementChange(this, 8202, oldSpacing, lineSpacing);
        }
    }

    /**
     * The view reports its top-left in screen pixels, and dividing by the stage scale gives canvas
     * units; for example, x 50 at scale 0.5 stores left 100. NaN values are ignored. mContentData
     * must be set.
     */
    @Override
    public void onViewPositionChanged(float x, float y)
    {
        if(Float.isNaN(x) || Float.isNaN(y))
        {
            return;
        }

        //根据屏幕和画布的缩放比例设置内容拖动
        float scale = mEditStage.getScale();
        mContentData.transform.left = x / scale;
        mContentData.transform.top = y / scale;
    }

    /**
     * Turns a screen size into scale factors relative to the base size. For example, 150 pixels
     * with base width 200 at stage scale 0.5 gives scaleX 1.5. Non-positive and NaN sizes are
     * ignored, so the model never holds a zero or negative scale from here.
     */
    @Override
    public void onViewDimensionChanged(float width, float height)
    {
        if(width <= 0 || height <= 0 || Float.isNaN(width) || Float.isNaN(height))
        {
            return;
        }

        float scale = mEditStage.getScale();
        mContentData.transform.scaleX = width / mContentData.transform.width / scale;
        mContentData.transform.scaleY = height / mContentData.transform.height / scale;
    }

    @Override
    public void onViewRotateChanged(float rotate)
    {
        // NaN is ignored; any other value is stored exactly as given.
        if(Float.isNaN(rotate))
        {
            return;
        }
        mContentData.transform.rotate = rotate;
    }

    /**
     * A single tap produces no action for text elements.
     */
    @Override
    public void onViewClicked(float x, float y)
    {

    }

    /**
     * A double tap reports this element, as type 3, to the listener's onElementRemoved.
     */
    @Override
    public void onViewDoubleClicked(float x, float y)
    {
        if(mEditListener != null)
        {
            mEditListener.onElementRemoved(3, this);
        }
    }

    /**
     * Snapshots the transform and text size when a gesture starts; onViewTransformEnd compares
     * against them.
     */
    @Override
    public void onViewTransformStart(int transformOperation)
    {
        transformBefore = mContentData.transform.clone();
        textSizeBefore = ((CanvasTextContent)mContentData).textSize;
    }

    /**
     * Only the transform is compared, so a gesture that changed the text size without changing the
     * transform adds no command. The command carries clones of the transforms before and after the
     * gesture, plus both font sizes.
     */
    @Override
    public void onViewTransformEnd()
    {
        //如果没有改变，就直接返回
        if(transformBefore == null || mContentData.transform.equals(transformBefore))
        {
            return;
        }
        TransformCommand command = new TransformCommand(mContext, this, transformBefore, mContentData.transform.clone());
        command.setFontSizes(textSizeBefore, ((CanvasTextContent)mContentData).textSize);
        if(mEditStage != null)
        {
            mEditStage.pushAction(command);
        }
    }

    /**
     * The view reports its measured text extents, and the box is refitted to them.
     */
    @Override
    public void onTextSizeChanged(float textWidth, float textHeight)
    {
        fitTextBox(textWidth, textHeight);
    }

    /**
     * Only selection is reported; deselection needs nothing here.
     */
    @Override
    public void onViewSelected(boolean isSelected)
    {
        if(isSelected)
        {
            if(mEditListener != null)
            {
                mEditListener.onElementSelected(3, this);
            }
        }
    }

    /**
     * Multiplies the current size by the factor; for example, 20 times 1.25 gives 25. Nothing is
     * recorded here, because the gesture-end command carries the before and after font sizes.
     */
    @Override
    public void onTextScaleChanged(float scaleBase)
    {
        if(scaleBase <= 0f || Float.isNaN(scaleBase))
        {
            return;
        }
        //设置文字大小
        setTextSizeWithNotify(((CanvasTextContent)mContentData).textSize * scaleBase, false, false);
    }



    /**
     * Scales the element about an offset, with all values in canvas units. For example, left 100
     * at scale 2 with offsetX 10 moves to 210. scaleX, scaleY and the text size are multiplied by
     * the same factor.
     */
    public void applyTransformScale(float scale, float offsetX, float offsetY)
    {
        CanvasTextContent textContent = (CanvasTextContent)mContentData;
        if(textContent == null)
        {
            return;
        }
        //应用位置偏移和缩放
        setPosition(offsetX + textContent.transform.left * scale, offsetY + textContent.transform.top * scale);
        setScale(textContent.transform.scaleX * scale, textContent.transform.scaleY * scale);
        //设置文字大小
        setTextSizeWithNotify(textContent.textSize * scale, false, false);
    }

    /**
     * Reads the current box in screen pixels from the model and refits it, which corrects any
     * drift between the model and the rendered text.
     */
    public void updateDimensionsFromTransform()
    {
        float scale = mEditStage.getScale();
        float selectWidth = mContentData.transform.width * mContentData.transform.scaleX * scale;
        float selectHeight = mContentData.transform.height * mContentData.transform.scaleY * scale;
        fitTextBox(selectWidth, selectHeight);
    }

    /**
     * 根据选中的尺寸尺寸动态调整逻辑尺寸,逻辑尺寸是除去预留空间剩下的内容尺寸
     *
     * @param selectWidth  选中的尺寸的宽度
     * @param selectHeight 选中的尺寸的高度
     */
    public void fitTextBox(float selectWidth, float selectHeight)
    {
        // A non-positive width or height is ignored.
        if(selectWidth <= 0 || selectHeight <= 0)
        {
            return;
        }

        //如果自己没有父组
        if(mParentGroup == null)
        {
            // For a standalone element the font size stays fixed and the padding is cleared.
            // Horizontal text keeps the width and takes its height from measurement; vertical text
            // keeps the height and takes its width.
            if(textView != null)
            {
                //不改变文字大小，不用设置内边距
                textView.setTextPadding(0, 0);

                if(((CanvasTextContent)mContentData).textOrientation.equals("horizontal"))
                {
                    //计算字体实际高度
                    selectHeight = textView.measureTextWidth(selectWidth);
                }
                else if(((CanvasTextContent)mContentData).textOrientation.equals("vertical"))
                {
                    //计算字体实际宽度
                    selectWidth = textView.measureTextHeight(selectHeight);
                }
            }

            // The edit view computes the new top-left from the new size, using control 105 for
            // horizontal text and control 102 for vertical text. For any other orientation pos
            // stays null and only the size changes.
            float[] pos = null;
            if(((CanvasTextContent)mContentData).textOrientation.equals("horizontal"))
            {
                //计算相对正常视图的坐标
                pos = mEditView.computeTransformedPoint(105, selectWidth, selectHeight);
            }
            else if(((CanvasTextContent)mContentData).textOrientation.equals("vertical"))
            {
                //计算相对正常视图的坐标
                pos = mEditView.computeTransformedPoint(102, selectWidth, selectHeight);
            }

            //重新设置位置
            if(pos != null)
            {
                //重新设置左上角的位置
                mEditView.setContentPosition(pos[0], pos[1]);
                // The position and size callbacks write the fitted box back into the model as
                // left, top, scaleX and scaleY.
                onViewPositionChanged(pos[0], pos[1]);
            }
            //更新尺寸
            mEditView.setContentDimension(selectWidth, selectHeight);
            onViewDimensionChanged(selectWidth, selectHeight);
        }
        else
        {
            if(textView != null)
            {
                // Inside a group the box is fixed and the font size is fitted to it. The view
                // returns a screen size, which is divided by the scale to get canvas units; for
                // example, a fitted size of 30 pixels at scale 0.5 stores 60.
                float scale = mEditStage.getScale();
                float fontSize = scale * ((CanvasTextContent)mContentData).textSize;
                if(((CanvasTextContent)mContentData).textOrientation.equals("horizontal"))
                {
                    //横版，调整字体大小
                    float realFontSize = textView.fitTextWidth(selectWidth, selectHeight);
                    fontSize = realFontSize / scale;
                }
                else if(((CanvasTextContent)mContentData).textOrientation.equals("vertical"))
                {
                    //竖版，调整字体大小
                    float realFontSize = textView.fitTextHeight(selectWidth, selectHeight);
                    fontSize = realFontSize / scale;
                }
                //设置该大小
                setTextSizeWithNotify(fontSize, false, false);
                //还原到正常排版位置
                //计算中心居中的偏移
                float vOffset = 0;
                // Centres the text in the space left over across the flow. For example, a box 120
                // high holding text 80 high gets an offset of 20; there is no offset when the text
                // fills the box.
                if(((CanvasTextContent)mContentData).textOrientation.equals("horizontal"))
                {
                    //计算字体实际高度
                    float fontHeight = textView.measureTextWidth(selectWidth);
                    //计算垂直居中偏移
                    if(selectHeight > fontHeight)
                    {
                        vOffset = (selectHeight - fontHeight) / 2f;
                    }
                }
                else if(((CanvasTextContent)mContentData).textOrientation.equals("vertical"))
                {
                    //计算字体实际宽度
                    float fontWidth = textView.measureTextHeight(selectHeight);
                    //计算居中偏移
                    if(selectWidth > fontWidth)
                    {
                        vOffset = (selectWidth - fontWidth) / 2f;
                    }
                }
                //设置视图，实现缩放后还原到居中，真正的偏移在父组里
                textView.setTextPadding(0, vOffset);
            }
            // The group recomputes its member bounds from the refitted child.
            if(mParentGroup != null)
            {
                //重新计算父级组的边界
                mParentGroup.resetSelectedMemberBound();
            }
        }
    }

    /**
     * 填充textView中用到背景属性
     *
     * @param background           背景内容
     * @param textBackgroundLayer 文字背景
     */
    private void fillBackgroundParams(CanvasBackground background, EffectTextView.TextBackground textBackgroundLayer)
    {
        // Every field is reset first so that the layer never keeps values from an earlier
        // background. The expand distances are applied only when exactly four values are present,
        // each multiplied by the scale; for example, 10 at 0.5 gives 5 pixels.
        float scale = mEditStage.getScale();
        //参数传递实际像素坐标
        textBackgroundLayer.expandLeft = 0;
        textBackgroundLayer.expandTop = 0;
        textBackgroundLayer.expandRight = 0;
        textBackgroundLayer.expandBottom = 0;
        //到边界的距离
        if(background.expandSize != null && 4 == background.expandSize.size())
        {
            //屏幕坐标乘以画布的缩放比例
            textBackgroundLayer.expandLeft = background.expandSize.get(0) * scale;
            textBackgroundLayer.expandTop = background.expandSize.get(1) * scale;
            textBackgroundLayer.expandRight = background.expandSize.get(2) * scale;
            textBackgroundLayer.expandBottom = background.expandSize.get(3) * scale;
        }

        //填充渲染过程中的参数
        textBackgroundLayer.gradientType = 0;
        textBackgroundLayer.colors = null;
        textBackgroundLayer.positions = null;
        textBackgroundLayer.direction = 0f;
        if(background.colour != null)
        {
            if(background.colour.type.equals("solid"))
            {
                textBackgroundLayer.gradientType = 0;
            }
            else if(background.colour.type.equals("gradient"))
            {
                textBackgroundLayer.gradientType = 1;
            }

            if(background.colour.colors != null)
            {
                textBackgroundLayer.colors = new int[background.colour.colors.size()];
                for(int i = 0; i < background.colour.colors.size(); ++i)
                {
                    textBackgroundLayer.colors[i] = ColorUtils.parseHexColor(background.colour.colors.get(i));
                }
            }

            if(background.colour.positions != null)
            {
                textBackgroundLayer.positions = new float[background.colour.positions.size()];
                for(int i = 0; i < background.colour.positions.size(); ++i)
                {
                    textBackgroundLayer.positions[i] = background.colour.positions.get(i);
                }
            }

            textBackgroundLayer.direction = background.colour.direction;
        }
    }

    /**
     * 填充渲染参数
     *
     * @param inLayer  输入特效图层
     * @param outLayer 输出渲染图层
     */
    private void fillEffectLayerParams(final CanvasEffectLayer inLayer, final EffectTextView.TextEffectLayer outLayer, final Runnable taskComplete)
    {
        // Converts one model layer to a render layer in screen pixels. taskComplete must run
        // exactly once per layer, because setTextEffectLayers counts those runs.
        float scale = mEditStage.getScale();
        //设置偏移
        outLayer.offsetX = inLayer.dx * scale;
        outLayer.offsetY = inLayer.dy * scale;
        //设置颜色
        outLayer.gradientType = 0;
        outLayer.colors = null;
        outLayer.positions = null;
        outLayer.direction = 0;
        if(inLayer.colour != null)
        {
            if(inLayer.colour.type.equals("solid"))
            {
                outLayer.gradientType = 0;
            }
            else if(inLayer.colour.type.equals("gradient"))
            {
                outLayer.gradientType = 1;
            }

            if(inLayer.colour.colors != null)
            {
                outLayer.colors = new int[inLayer.colour.colors.size()];
                for(int i = 0; i < inLayer.colour.colors.size(); i++)
                {
                    outLayer.colors[i] = ColorUtils.parseHexColor(inLayer.colour.colors.get(i));
                }
            }

            if(inLayer.colour.positions != null)
            {
                outLayer.positions = new float[inLayer.colour.positions.size()];
                for(int i = 0; i < inLayer.colour.positions.size(); i++)
                {
                    outLayer.positions[i] = inLayer.colour.positions.get(i);
                }
            }

            outLayer.direction = inLayer.colour.direction;
        }

        //设置描边
        outLayer.strokeWidth = 0;
        outLayer.strokeColor = 0;
        if(inLayer.stroke != null)
        {
            if(inLayer.stroke.type.equals("center"))
            {
                outLayer.strokeType = 0;
            }
            else if(inLayer.stroke.type.equals("outer"))
            {
                outLayer.strokeType = 1;
            }
            outLayer.strokeWidth = inLayer.stroke.width * scale;
            outLayer.strokeColor = ColorUtils.parseHexColor(inLayer.stroke.color);
        }

        //设置阴影
        outLayer.shadowDx = 0;
        outLayer.shadowDy = 0;
        outLayer.shadowBlur = -1f;
        outLayer.shadowColor = 0;
        if(inLayer.shadow != null)
        {
            outLayer.shadowDx = inLayer.shadow.dx * scale;
            outLayer.shadowDy = inLayer.shadow.dy * scale;
            outLayer.shadowBlur = inLayer.shadow.blur * scale;
            outLayer.shadowColor = ColorUtils.parseHexColor(inLayer.shadow.color);
        }

        //设置纹理
        outLayer.textureType = -1;
        outLayer.textureBitmap = null;
        if(inLayer.texture != null && !TextUtils.isEmpty(inLayer.texture.uri))
        {
            if(inLayer.texture.mode.equals("centerCrop"))
            {
                outLayer.textureType = 1;
            }
            else if(inLayer.texture.mode.equals("repeat"))
            {
                outLayer.textureType = 0;
            }

            // taskComplete runs only from onResourceReady. This is why the view receives the layer
            // list only after every textured layer has loaded its bitmap.
            String absoluteUri = mEditStage.resolvePath(inLayer.texture.uri);
            //异步加载，加载bitmap
            Glide.with(mContext)
                    .asBitmap()
                    .load(absoluteUri)
                    .into(new SimpleTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
                        {
                            Bitmap shaderBitmap = BitmapUtils.scaleBitmap(resource, scale, scale);
                            //这里的图片已经是经过适当缩小的
                            outLayer.textureBitmap = shaderBitmap;
                            //加载完成再回调
                            taskComplete.run();
                        }
                    });
        }
        else
        {
            // Without a texture the layer completes synchronously, so a list with no textures
            // reaches the view before setTextEffectLayers returns.
            taskComplete.run();
        }
    }
}
