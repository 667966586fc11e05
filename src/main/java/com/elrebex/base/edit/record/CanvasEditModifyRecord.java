/*
 * Holds a before value and an after value of type T with an integer modify code, and applies one
 * of them to the recorded element on undo or redo. Both directions take the same path: a null
 * element or value stops it, the opacity code is handled directly, and otherwise the element's
 * type picks the photo, text, svg or type 4 helper. Each helper switches on the modify code, casts
 * the element, its content and the value, and calls one element setter. Most photo and text cases
 * skip the setter when the value matches the stored content, while the others always call it.
 */
package com.elrebex.base.edit.record;

import android.content.Context;
import android.text.TextUtils;

import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditMarkElement;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditSvgElement;
import com.elrebex.base.edit.CanvasEditTextElement;
import com.elrebex.base.edit.model.CanvasColour;
import com.elrebex.base.edit.model.CanvasDrawPath;
import com.elrebex.base.edit.model.CanvasFrame;
import com.elrebex.base.edit.model.CanvasRoundCorner;
import com.elrebex.base.edit.model.CanvasPhotoContent;
import com.elrebex.base.edit.model.CanvasShadow;
import com.elrebex.base.edit.model.CanvasStroke;
import com.elrebex.base.edit.model.CanvasSvgContent;
import com.elrebex.base.edit.model.CanvasTextContent;
import com.elrebex.base.edit.model.CanvasTexture;
import com.elrebex.base.edit.model.CanvasTransform;
import com.elrebex.base.util.ConvertUtil;

/**
 * Records one property change on a photo, text or svg element, or an opacity change on any
 * element. T must be the class the chosen type's setter casts to.
 */
public class CanvasEditModifyRecord<T> extends CanvasEditRecord {

    /**
     *  Text操作类型
     *  数值为8192到12287之间
     */
    public static final int TYPE_TEXT_CONTENT = 0x2000;
    /**
     * Codes inside a family are consecutive hex values. For example, 0x2001 is 8193, which lies
     * inside the text range given above.
     */
    public static final int TYPE_TEXT_SIZE = 0x2001;
    public static final int TYPE_TEXT_TYPEFACE = 0x2002;
    public static final int TYPE_TEXT_MINTYPEFACE = 0x2003;
    public static final int TYPE_TEXT_ALIGNMENT = 0x2004;
    public static final int TYPE_TEXT_ORIENTATION = 0x2005;
    public static final int TYPE_TEXT_BOLD = 0x2006;
    public static final int TYPE_TEXT_ITALIC = 0x2007;
    public static final int TYPE_TEXT_UNDERLINE = 0x2008;
    public static final int TYPE_TEXT_LETTERSPACING = 0x2009;
    public static final int TYPE_TEXT_LINESPACING = 0x200A;
    public static final int TYPE_TEXT_COLOUR = 0x200B;
    public static final int TYPE_TEXT_STROKE = 0x200C;
    public static final int TYPE_TEXT_SHADOW = 0x200D;
    public static final int TYPE_TEXT_TEXTURE = 0x200E;
    public static final int TYPE_TEXT_DRAWPATH = 0x2010;


    /**
     * 图片操作类型
     * 数值为4096到8191之间
     */
    public static final int TYPE_PHOTO_IMAGEURI = 0x1000;
    /**
     * The photo codes run from 0x1000 to 0x1009, which is 4096 to 4105, all inside the photo
     * range.
     */
    public static final int TYPE_PHOTO_MASKURI = 0x1001;
    public static final int TYPE_PHOTO_FILTER = 0x1002;
    public static final int TYPE_PHOTO_IMAGETRANSFORM = 0x1003;
    public static final int TYPE_PHOTO_COLOUR = 0x1004;
    public static final int TYPE_PHOTO_STROKE = 0x1005;
    public static final int TYPE_PHOTO_SHADOW = 0x1006;
    public static final int TYPE_PHOTO_TEXTURE = 0x1007;
    public static final int TYPE_PHOTO_FRAME = 0x1008;
    public static final int TYPE_PHOTO_ROUNDCORNER = 0x1009;


    /**
     * Svg操作类型
     * 数值为12288到16383之间
     */
    public static final int TYPE_SVG_CONTENTS = 0x3000;
    /**
     * The svg stroke and round corner codes are applied without comparing against the current
     * content, so every undo or redo calls the setter.
     */
    public static final int TYPE_SVG_STROKE = 0x3001;
    public static final int TYPE_SVG_ROUNDCORNER = 0x3002;

    /**
     * Mark操作类型
     * 数值为16384到20479之间
     */
    public static final int TYPE_MARK_IMAGEURI = 0x4000;
    /**
     * Mark values are plain Strings, passed straight to the mark setters with no comparison.
     */
    public static final int TYPE_MARK_STYLE = 0x4001;

    /**
     * 通用修改操作
     */
    public static final int TYPE_OPACITY = 0x8888;


    /**
     * Both values are stored as given, without copying. A null old value makes undo do nothing,
     * and a null new value does the same for redo.
     */
    private T mOldValue;
    private T mNewValue;

    /**
     * The default 0 matches no type, so such a record changes nothing.
     */
    private int mModifyType = 0;

    /**
     * Neither the code nor the value classes are checked here. A mismatch shows up only later, as
     * a ClassCastException when undo or redo casts the value.
     */
    public CanvasEditModifyRecord(Context context, CanvasEditElement element, int modifyType, T oldVal, T newVal) {
        super(context, element);

        mModifyType = modifyType;
        mOldValue = oldVal;
        mNewValue = newVal;
    }

    @Override
    public void undo() {
        // Only the element and the value are checked. A value of the wrong class for mModifyType
        // fails its cast when applied.
        if (mRecordElement == null || mOldValue == null) {
            return;
        }

        // Opacity is handled before the element type, so it applies to every element. The value
        // must be a Float.
        if (TYPE_OPACITY == mModifyType) {
            // The cast to Float is then unboxed to a float for modifyOpacity. A value of any other
            // class, such as a Double, throws ClassCastException.
            modifyOpacity((Float) mOldValue);
        } else {
            // The element type is read again on every call, so it reflects the element as it is
            // now, not as it was when the record was built.
            final int elementType = mRecordElement.getElementType();
            // The helpers cast element types 1, 3 and 2 to photo, text and svg. Any other type is
            // ignored.
            if (CanvasEditElement.TYPE_ELEMENT_PHOTO == elementType) {
                modifyPhotoElement(mOldValue);
            } else if (CanvasEditElement.TYPE_ELEMENT_TEXT == elementType) {
                modifyTextElement(mOldValue);
            } else if (CanvasEditElement.TYPE_ELEMENT_SVG == elementType) {
                modifySvgElement(mOldValue);
            } else if (4 == elementType) {
                modifyMarkElement(mOldValue);
            }
        }
    }

    @Override
    public void redo() {
        // Redo follows the same guards and dispatch as undo, using the new value in place of the
        // old one.
        if (mRecordElement == null || mNewValue == null) {
            return;
        }

        if (TYPE_OPACITY == mModifyType) {
            modifyOpacity((Float) mNewValue);
        } else {
            final int elementType = mRecordElement.getElementType();
            if (CanvasEditElement.TYPE_ELEMENT_PHOTO == elementType) {
                modifyPhotoElement(mNewValue);
            } else if (CanvasEditElement.TYPE_ELEMENT_TEXT == elementType) {
                modifyTextElement(mNewValue);
            } else if (CanvasEditElement.TYPE_ELEMENT_SVG == elementType) {
                modifySvgElement(mNewValue);
            } else if (4 == elementType) {
                modifyMarkElement(mNewValue);
            }
        }
    }

    /**
     * -1 counts as no recorded opacity and is skipped, as is a value equal to the current one.
     */
    private void modifyOpacity(float opacity) {
        // The comparison is exact float equality. A current opacity of 0.8 with a recorded 0.5
        // sets 0.5, while a recorded 0.8 makes no call.
        float oldOpacity = mRecordElement.getOpacity();
        if (opacity != -1 && opacity != oldOpacity) {
            mRecordElement.setOpacity(opacity);
        }
    }

    /**
     * Each case compares against the stored content first, so an unchanged value calls no setter.
     * A type from another element family matches no case and does nothing.
     */
    private void modifyPhotoElement(T value) {
        // Both casts assume a photo element whose content data is a CanvasPhotoContent. Otherwise
        // they throw before any case runs.
        CanvasEditPhotoElement imageElement = (CanvasEditPhotoElement) mRecordElement;
        CanvasPhotoContent photoContent = (CanvasPhotoContent) imageElement.getContentData();
        switch (mModifyType) {
            case TYPE_PHOTO_IMAGEURI:
                // value is non-null here because undo and redo check it first.
                if (!value.equals(photoContent.imageURI)) {
                    // The second argument is false here, as it is for every photo setter in this
                    // helper except setPhotoImageTransform, which takes no flag.
                    imageElement.setPhotoURI((String) value, false);
                }
                break;

            case TYPE_PHOTO_MASKURI:
                if (!value.equals(photoContent.imageMaskURI)) {
                    imageElement.setPhotoMaskURI((String) value, false);
                }
                break;

            case TYPE_PHOTO_FILTER:
                if (!value.equals(photoContent.imageFilter)) {
                    // Integer.equals is true only for another Integer with the same value, so the
                    // recorded value must be an Integer for the skip to work.
                    imageElement.setPhotoFilter((Integer) value, false);
                }
                break;

            case TYPE_PHOTO_IMAGETRANSFORM:
                if (!value.equals(photoContent.imageTransform)) {
                    CanvasTransform transform = (CanvasTransform) value;
                    // Only left, top and scaleX of the stored transform are passed on.
                    imageElement.setPhotoImageTransform(transform.left, transform.top, transform.scaleX);
                }
                break;
            case TYPE_PHOTO_COLOUR:
                CanvasColour imageColour = (CanvasColour) value;
                // imageColour must be non-null, because its own equals is called. A null stored
                // imageColour simply compares as different and leads to the setter.
                if (!imageColour.equals(photoContent.imageColour)) {
                    // Colour, stroke, shadow and texture compare whole objects, so equals on those
                    // model classes decides whether anything is reapplied.
                    imageElement.setPhotoColour(imageColour.type, imageColour.colors, imageColour.positions, imageColour.direction, false);
                }
                break;
            case TYPE_PHOTO_STROKE:
                CanvasStroke imageStroke = (CanvasStroke) value;
                if (!imageStroke.equals(photoContent.imageStroke)) {
                    imageElement.setPhotoStroke(imageStroke.type, imageStroke.width, imageStroke.color, false);
                }
                break;
            case TYPE_PHOTO_SHADOW:
                CanvasShadow imageShadow = (CanvasShadow) value;
                if (!imageShadow.equals(photoContent.imageShadow)) {
                    imageElement.setPhotoShadow(imageShadow.dx, imageShadow.dy, imageShadow.blur, imageShadow.color, false);
                }
                break;
            case TYPE_PHOTO_TEXTURE:
                CanvasTexture imageTexture = (CanvasTexture) value;
                if (!imageTexture.equals(photoContent.imageTexture)) {
                    imageElement.setPhotoTexture(imageTexture.mode, imageTexture.uri, false);
                }
                break;
            case TYPE_PHOTO_FRAME:
                CanvasFrame imageFrame = (CanvasFrame) value;
                // Frame and round corner have no equality check, so they are reapplied on every
                // undo or redo even when nothing has changed.
                imageElement.setPhotoFrame(imageFrame.mode, imageFrame.uri, imageFrame.stretchArea, imageFrame.displayArea,
                        imageFrame.scaleX, imageFrame.scaleY, imageFrame.opacity, false);
                break;
            case TYPE_PHOTO_ROUNDCORNER:
                CanvasRoundCorner imageRoundCorner = (CanvasRoundCorner) value;
                imageElement.setPhotoRoundCorner(imageRoundCorner.ltRadius, imageRoundCorner.rtRadius, imageRoundCorner.rbRadius,
                        imageRoundCorner.lbRadius, false);
                break;
        }
    }

    /**
     * This follows the same compare-then-set pattern as the photo helper. The cases differ only in
     * the setter and the flags they pass.
     */
    private void modifyTextElement(T value) {
        // These casts assume a text element whose content data is a CanvasTextContent. A mismatch
        // throws before the switch is reached.
        CanvasEditTextElement textElement = (CanvasEditTextElement) mRecordElement;
        CanvasTextContent textContent = (CanvasTextContent) textElement.getContentData();
        switch (mModifyType) {
            case TYPE_TEXT_CONTENT:
                if (!value.equals(textContent.text)) {
                    // The setters for content, size, typeface, min typeface and the two spacings
                    // take an extra true argument ahead of false. Alignment, orientation, bold,
                    // italic and underline take only false.
                    textElement.setTextContent((String) value, true, false);
                }
                break;
            case TYPE_TEXT_SIZE:
                if (!value.equals(textContent.textSize)) {
                    // The value must be a Float. A Double holding the same number is never equal
                    // to a Float, so it would fail the skip and then throw at the cast.
                    textElement.setTextSize((Float) value, true, false);
                }
                break;
            case TYPE_TEXT_TYPEFACE:
                if (!value.equals(textContent.textTypeface)) {
                    textElement.setTextTypeface((String) value, true, false);
                }
                break;
            case TYPE_TEXT_MINTYPEFACE:
                if (!value.equals(textContent.textMinTypeface)) {
                    textElement.setTextMinTypeface((String) value, true, false);
                }
                break;
            case TYPE_TEXT_ALIGNMENT:
                if (!value.equals(textContent.textAlignment)) {
                    textElement.setTextAlignment((String) value, false);
                }
                break;
            case TYPE_TEXT_ORIENTATION:
                if (!value.equals(textContent.textOrientation)) {
                    textElement.setTextOrientation((String) value, false);
                }
                break;
            case TYPE_TEXT_BOLD:
                if (!value.equals(textContent.textBold)) {
                    // Boolean values compare by content, so a recorded true matches a stored true
                    // and no setter is called.
                    textElement.setTextBold((Boolean) value, false);
                }
                break;
            case TYPE_TEXT_ITALIC:
                if (!value.equals(textContent.textItalic)) {
                    textElement.setTextItalic((Boolean) value, false);
                }
                break;
            case TYPE_TEXT_UNDERLINE:
                if (!value.equals(textContent.textUnderline)) {
                    textElement.setTextUnderline((Boolean) value, false);
                }
                break;
            case TYPE_TEXT_LETTERSPACING:
                if (!value.equals(textContent.textLetterSpacing)) {
                    textElement.setTextLetterSpacing((Float) value, true, false);
                }
                break;
            case TYPE_TEXT_LINESPACING:
                if (!value.equals(textContent.textLineSpacing)) {
                    textElement.setTextLineSpacing((Float) value, true, false);
                }
                break;
            case TYPE_TEXT_COLOUR:
                CanvasColour textColour = (CanvasColour) value;
                if (!textColour.equals(textContent.textColour)) {
                    textElement.setTextColour(textColour.type, textColour.colors, textColour.positions, textColour.direction, false);
                }
                break;
            case TYPE_TEXT_STROKE:
                CanvasStroke textStroke = (CanvasStroke) value;
                if (!textStroke.equals(textContent.textStroke)) {
                    textElement.setTextStroke(textStroke.type, textStroke.width, textStroke.color, false);
                }
                break;
            case TYPE_TEXT_SHADOW:
                CanvasShadow textShadow = (CanvasShadow) value;
                if (!textShadow.equals(textContent.textShadow)) {
                    textElement.setTextShadow(textShadow.dx, textShadow.dy, textShadow.blur, textShadow.color, false);
                }
                break;
            case TYPE_TEXT_TEXTURE:
                CanvasTexture textTexture = (CanvasTexture) value;
                if (!textTexture.equals(textContent.textTexture)) {
                    textElement.setTextTexture(textTexture.mode, textTexture.uri, false);
                }
                break;
            case TYPE_TEXT_DRAWPATH:
                CanvasDrawPath drawPath = (CanvasDrawPath) value;
                // The draw path is always reapplied, using only its type and central angle, and
                // the call passes no trailing flag.
                textElement.setTextDrawPath(drawPath.type, drawPath.centralAngle);
                break;
        }
    }

    /**
     * Only TYPE_SVG_CONTENTS is handled. The value is a whole svg content snapshot.
     */
    private void modifySvgElement(T value) {
        CanvasEditSvgElement svgElement = (CanvasEditSvgElement) mRecordElement;
        // svgContent is the element's current content. svgContent2 below is the snapshot being
        // restored onto it.
        CanvasSvgContent svgContent = (CanvasSvgContent)svgElement.getContentData();
        switch (mModifyType) {
            case TYPE_SVG_CONTENTS:
                CanvasSvgContent svgContent2 = (CanvasSvgContent)value;
                if (!TextUtils.equals(svgContent2.imageURI, svgContent.imageURI)) {
                    // The uri is reset only when it differs. TextUtils.equals lets null uris
                    // compare without throwing.
                    svgElement.setSvgURI(svgContent2.imageURI, true, false);
                }

                // 按颜色映射逐个替换颜色
                for (int i = 0; i < svgContent2.colorMap.size(); i++) {
                    // Every colour map entry is reapplied by index, changed or not. Entry i in
                    // colorMap goes to replacement slot i.
                    int color = ConvertUtil.convertColorToInt(svgContent2.colorMap.get(i).replace);
                    // An empty colorMap leaves the colours untouched. A map of three entries sets
                    // slots 0, 1 and 2 in order, each converted from its replace string by
                    // ConvertUtil.
                    svgElement.replaceColor(i, color,false);
                }
                break;
            case TYPE_SVG_STROKE:
                CanvasStroke svgStroke = (CanvasStroke) value;
                // The stroke type, width and colour are passed exactly as they were recorded.
                svgElement.setSvgStroke(svgStroke.type, svgStroke.width, svgStroke.color, false);
                break;
            case TYPE_SVG_ROUNDCORNER:
                CanvasRoundCorner svgRoundCorner = (CanvasRoundCorner) value;
                // The round corner is applied without a comparison. Each radius is read from the
                // recorded CanvasRoundCorner.
                svgElement.setSvgRoundCorner(svgRoundCorner.ltRadius, svgRoundCorner.rtRadius, svgRoundCorner.lbRadius, svgRoundCorner.rbRadius, false);
                break;
        }
    }

    /**
     * The mark helper reads no content and compares nothing, so it calls its setter on every undo
     * or redo. Codes from other families match no case and do nothing.
     */
    private void modifyMarkElement(T value) {
        CanvasEditMarkElement markElement = (CanvasEditMarkElement) mRecordElement;
        switch (mModifyType) {
            case TYPE_MARK_IMAGEURI:
                // The value must be a String. Any other class throws ClassCastException when cast.
                markElement.setMarkURI((String) value, false);
                break;
            case TYPE_MARK_STYLE:
                markElement.setMarkStyle((String) value, false);
                break;
        }
    }
}
