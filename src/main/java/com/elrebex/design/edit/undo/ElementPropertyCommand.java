/*
 * Records one property change on a single canvas element and replays it, with redo writing
 * newValue and undo writing oldValue. propertyType 34952 is opacity and works on any element.
 * Every other code is routed by the element's type to a helper. The helper casts the element and
 * its content data, compares the stored value with the current content, and calls the element's
 * setter only when they differ. Text, photo, SVG and mark codes are distinct numbers, so a code
 * sent to the wrong element kind matches no case and nothing happens. T must match the cast each
 * case performs.
 */
package com.elrebex.design.edit.undo;

import android.content.Context;
import android.text.TextUtils;

import com.elrebex.design.edit.CanvasEditElementText;
import com.elrebex.design.edit.EditElement;
import com.elrebex.design.edit.MarkEditItem;
import com.elrebex.design.edit.PhotoEditElement;
import com.elrebex.design.edit.SvgEditItem;
import com.elrebex.design.edit.model.CanvasBackground;
import com.elrebex.design.edit.model.CanvasColour;
import com.elrebex.design.edit.model.CanvasFrame;
import com.elrebex.design.edit.model.CanvasMarkContent;
import com.elrebex.design.edit.model.CanvasPhotoContent;
import com.elrebex.design.edit.model.CanvasShadow;
import com.elrebex.design.edit.model.CanvasStroke;
import com.elrebex.design.edit.model.CanvasSvgContent;
import com.elrebex.design.edit.model.CanvasTextContent;
import com.elrebex.design.edit.model.CanvasTexture;
import com.elrebex.design.edit.model.CanvasTransform;
import com.elrebex.design.util.ColorUtils;

public class ElementPropertyCommand<T> extends EditCommand {
    /**
     * Chooses both the setter that runs and the cast applied to oldValue or newValue.
     */
    private int propertyType = 0;
    private T oldValue;
    private T newValue;

    public ElementPropertyCommand(Context context, EditElement editElement, int propertyType, T oldWrapValue, T newWrapValue) {
        super(context, editElement);
        this.propertyType = propertyType;
        this.oldValue = oldWrapValue;
        this.newValue = newWrapValue;
    }

    /**
     * Casts element to CanvasEditElementText, so it is only reached for element type 3;
     * propertyValue is not null here because redo and undo return first on a null value.
     */
    private void applyTextValue(T propertyValue) {
        CanvasEditElementText textItem = (CanvasEditElementText) element;
        CanvasTextContent textContent = (CanvasTextContent) textItem.getContentData();
        switch (propertyType) {
            case 8192: {
                //文字内容
                if (!propertyValue.equals(textContent.text)) {
                    textItem.setTextContentWithNotify((String) propertyValue, true, false);
                }
            }
            break;
            case 8193: {
                //文字大小
                if (!propertyValue.equals(textContent.textSize)) {
                    textItem.setTextSizeWithNotify((Float) propertyValue, true, false);
                }
            }
            break;
            case 8194: {
                //文字字体
                if (!propertyValue.equals(textContent.textTypeface)) {
                    textItem.setTextTypefaceWithNotify((String) propertyValue, true, false);
                }
            }
            break;

            case 8195: {
                //文字堆叠模式的最小字体
                if (!propertyValue.equals(textContent.textMinTypeface)) {
                    textItem.setTextMinTypeface((String) propertyValue, true, false);
                }
            }
            break;
            case 8196: {
                //文字对齐方式
                if (!propertyValue.equals(textContent.textAlignment)) {
                    textItem.setTextAlignmentWithNotify((String) propertyValue, false);
                }
            }
            break;
            case 8197: {
                //文字显示方向
                if (!propertyValue.equals(textContent.textOrientation)) {
                    textItem.setTextOrientationWithNotify((String) propertyValue, false);
                }
            }
            break;
            case 8198: {
                //粗体
                if (!propertyValue.equals(textContent.textBold)) {
                    // The Boolean cases compare boxed values the same way, so reapplying the
                    // current flag does nothing.
                    textItem.setTextBoldWithNotify((Boolean) propertyValue, false);
                }
            }
            break;
            case 8199: {
                //斜体
                if (!propertyValue.equals(textContent.textItalic)) {
                    textItem.setTextItalicWithNotify((Boolean) propertyValue, false);
                }
            }
            break;
            case 8200: {
                //下划线
                if (!propertyValue.equals(textContent.textUnderline)) {
                    textItem.setTextUnderlineWithNotify((Boolean) propertyValue, false);
                }
            }
            break;
            case 8201: {
                //字距
                if (!propertyValue.equals(textContent.textLetterSpacing)) {
                    textItem.setTextLetterSpacing((Float) propertyValue, true, false);
                }
            }
            break;
            case 8202: {
                //行距
                if (!propertyValue.equals(textContent.textLineSpacing)) {
                    textItem.setTextLineSpacing((Float) propertyValue, true, false);
                }
            }
            break;

            case 8203: {
                //文字颜色
                CanvasColour colour = (CanvasColour)propertyValue;
                // Equality here depends on CanvasColour.equals; the setter receives type, colors,
                // positions and direction as separate arguments, not the object.
                if (!colour.equals(textContent.textColour)) {
                    textItem.setTextColour(colour.type, colour.colors, colour.positions, colour.direction, false);
                }
            }
            break;

            case 8204: {
                //描边
                CanvasStroke stroke = (CanvasStroke) propertyValue;
                if (!stroke.equals(textContent.textStroke)) {
                    textItem.setTextStroke(stroke.type, stroke.width, stroke.color, false);
                }
            }
            break;

            case 8205: {
                //阴影
                CanvasShadow shadow = (CanvasShadow) propertyValue;
                if (!shadow.equals(textContent.textShadow)) {
                    textItem.setTextShadow(shadow.dx, shadow.dy, shadow.blur, shadow.color, false);
                }
            }
            break;

            case 8206: {
                //纹理
                CanvasTexture texture = (CanvasTexture) propertyValue;
                if (!texture.equals(textContent.textTexture)) {
                    textItem.setTextTexture(texture.mode, texture.uri, false);
                }
            }
            break;

            case 8207: {
                //背景
                CanvasBackground background = (CanvasBackground)propertyValue;
                if (!background.equals(textContent.textBackground)) {
                    // Unlike the other text cases, the whole CanvasBackground object is handed to
                    // the element.
                    textItem.setTextBackgroundWithNotify(background,false);
                }
            }
            break;
        }
    }

    /**
     * Casts element to PhotoEditElement and its content to CanvasPhotoContent; reached only for
     * element type 1.
     */
    private void applyPhotoValue(T propertyValue) {
        PhotoEditElement photoItem = (PhotoEditElement) element;
        CanvasPhotoContent photoContent = (CanvasPhotoContent) photoItem.getContentData();
        switch (propertyType) {
            case 4096: {
                //图片
                if (!propertyValue.equals(photoContent.imageURI)) {
                    photoItem.setImageUri((String) propertyValue, false);
                }
            }
            break;

            case 4099: {
                //图片变换
                if (!propertyValue.equals(photoContent.imageTransform)) {
                    // The equality test runs on the uncast value; only left, top and scaleX of the
                    // transform are passed to the photo, so its other fields are not applied here.
                    CanvasTransform imageTransform = (CanvasTransform) propertyValue;
                    photoItem.setImageTransform(imageTransform.left, imageTransform.top, imageTransform.scaleX);
                }
            }
            break;

            case 4097: {
                //蒙层
                if (!propertyValue.equals(photoContent.imageMaskURI)) {
                    photoItem.setMaskUri((String) propertyValue, false);
                }
            }
            break;

            case 4098: {
                //滤镜
                if (!propertyValue.equals(photoContent.imageFilter)) {
                    // The filter is stored as an Integer and unboxed into the setter.
                    photoItem.setImageFilter((Integer) propertyValue, false);
                }
            }
            break;

            case 4100: {
                //填充颜色
                CanvasColour colour = (CanvasColour)propertyValue;
                if (!colour.equals(photoContent.imageColour)) {
                    photoItem.setFillColour(colour.type, colour.colors, colour.positions, colour.direction, false);
                }
            }
            break;

            case 4101: {
                //描边
                CanvasStroke stroke = (CanvasStroke) propertyValue;
                if (!stroke.equals(photoContent.imageStroke)) {
                    photoItem.setStroke(stroke.type, stroke.width, stroke.color, false);
                }
            }
            break;

            case 4102: {
                //阴影
                CanvasShadow shadow = (CanvasShadow) propertyValue;
                if (!shadow.equals(photoContent.imageShadow)) {
                    photoItem.setShadow(shadow.dx, shadow.dy, shadow.blur, shadow.color, false);
                }
            }
            break;

            case 4103: {
                //纹理
                CanvasTexture texture = (CanvasTexture) propertyValue;
                if (!texture.equals(photoContent.imageTexture)) {
                    photoItem.setTexture(texture.mode, texture.uri, false);
                }
            }
            break;

            case 4104: {
                //外框
                CanvasFrame frame = (CanvasFrame) propertyValue;
                if (!frame.equals(photoContent.imageFrame)) {
                    // Both scaleX and scaleY of the frame are passed, along with mode, uri,
                    // stretch and display areas and opacity.
                    photoItem.setFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.scaleY, frame.opacity, false);
                }
            }
            break;
        }
    }

    /**
     * Handles only code 12288, where the value is a whole CanvasSvgContent rather than a single
     * field.
     */
    private void applySvgValue(T propertyValue) {
        SvgEditItem svgItem = (SvgEditItem) element;
        CanvasSvgContent svgContent = (CanvasSvgContent) svgItem.getContentData();
        //SVG颜色
        if (12288 == propertyType) {
            CanvasSvgContent newSvgContent = (CanvasSvgContent)propertyValue;
            // TextUtils.equals treats two null URIs as equal, so the SVG is reloaded only when the
            // URI differs, including a change from or to null.
            if (!TextUtils.equals(newSvgContent.imageURI, svgContent.imageURI)) {
                svgItem.loadSvg(newSvgContent.imageURI, true, false);
            }

            // Colour replacements run on every apply, even when the URI matched, and after any
            // reload so they act on the SVG that was just loaded; entry i of colorMap sets colour
            // index i to its replace value parsed by ColorUtils.parseHexColor.
            for(int i = 0; i < newSvgContent.colorMap.size(); i ++) {
                svgItem.replaceColor(i, ColorUtils.parseHexColor(newSvgContent.colorMap.get(i).replace), false);
            }
        }
    }

    /**
     * Casts element to MarkEditItem; code 16384 reloads the image from a String URI and 16385
     * applies a String style, each only when it differs from the content.
     */
    private void applyMarkValue(T propertyValue) {
        MarkEditItem markItem = (MarkEditItem) element;
        CanvasMarkContent markContent = (CanvasMarkContent) markItem.getContentData();
        if (16384 == propertyType) {
            //标记图片
            if (!propertyValue.equals(markContent.imageURI)) {
                markItem.loadImage((String) propertyValue, false);
            }
        } else if (16385 == propertyType) {
            //标记样式
            if (!propertyValue.equals(markContent.style)) {
                markItem.applyStyle((String) propertyValue, false);
            }
        }
    }

    /**
     * Receives newValue from redo and oldValue from undo as oldOpacity. A value of -1 means no
     * opacity was recorded and is skipped, as is a value equal to the current one; redo with 0.5
     * while the element shows 0.8 sets 0.5.
     */
    private void applyOpacity(float oldOpacity) {
        float currOpacity = element.getOpacity();
        if(oldOpacity == -1  || oldOpacity == currOpacity){
            return;
        }
        element.setOpacity(oldOpacity);
    }


    @Override
    public void redo() {
        if (null == element || null == newValue) {
            return;
        }

        //透明度
        if (34952 ==  propertyType){
            // Checked before the element type, so opacity applies to every element kind, including
            // types that have no property helper.
            applyOpacity((Float) newValue);
        }else{
            // Element types map to helpers as 1 photo, 2 SVG, 3 text and 4 mark; any other type
            // ignores the command.
            int elementType = element.getElementType();

            if (1 == elementType) {
                //图片自身属性
                applyPhotoValue(newValue);
            } else if (3 == elementType) {
                applyTextValue(newValue);
            } else if (2 == elementType) {
                applySvgValue(newValue);
            } else if (4 == elementType) {
                applyMarkValue(newValue);
            }
        }
    }

    @Override
    public void undo() {
        if (null == element || null == oldValue) {
            return;
        }

        //透明度
        if (34952 ==  propertyType){
            // Mirrors redo with oldValue; the same casts run, so oldValue and newValue must share
            // one runtime type.
            applyOpacity((Float) oldValue);
        }else{
            int elementType = element.getElementType();

            if (1 == elementType) {
                //图片自身属性
                applyPhotoValue(oldValue);
            } else if (3 == elementType) {
                applyTextValue(oldValue);
            } else if (2 == elementType) {
                applySvgValue(oldValue);
            } else if (4 == elementType) {
                applyMarkValue(oldValue);
            }
        }

    }
}
