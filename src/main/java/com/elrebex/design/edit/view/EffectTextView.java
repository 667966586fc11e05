/*
 * Lays out and paints editable decorated text, either in horizontal rows or in right-to-left
 * vertical columns, placing every character with its own drawText call so letter spacing can be
 * inserted. Setters change the fields and the shared textPaint, then call updateMeasuredSize.
 * getMeasureDimension rewraps textContent into textLines before handing off to the superclass
 * measurement. onDraw paints the background, then the decoration list in reverse, then one last
 * layer built from the inherited gradient, stroke, shadow and bitmap fields. Every helper draws
 * through the one textPaint, so each one that changes its shader, style, colour, mask filter or
 * xfermode resets that setting before it returns.
 */
package com.elrebex.design.edit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.elrebex.base.edit.model.CanvasColour;

import java.util.ArrayList;
import java.util.List;

public class EffectTextView extends ContentDecorView {
    private String TAG = getClass().getName();
    //文字排列方向：水平
    public static final int TEXT_ORIENTATION_HORIZONTAL = 100;
    //文字排列方向：竖直
    public static final int TEXT_ORIENTATION_VERTICAL = 101;
    //文字排列方向
    private int textOrientation;
    //文字排版方向扩展：左对齐、居中对齐、右对齐
    private int textAlignmentEx;
    /**
     * The three alignment values are also used in vertical mode, where CENTER_HORIZONTAL centres a
     * column vertically and RIGHT aligns it to the bottom.
     */
    public static final int TEXT_ALIGMENT_LEFT = 0x0;
    public static final int TEXT_ALIGMENT_CENTER_HORIZONTAL = 0x1;
    public static final int TEXT_ALIGMENT_RIGHT = 0x2;
    //字间距
    private float textLetterSpacing;
    //行间距
    private float textLineSpacing;
    //文字字体
    private Typeface textTypeface;
    //文字扩展：文本内容
    private String textContent;
    //文字扩展：文本大小
    private float textSizeEx;
    //文字扩展：文字左右上下间距
    private float[] textPadding;
    //文字扩展：文字粗体
    private boolean textBold;
    //文字扩展：文字下划线
    private boolean textUnderline;
    //文字扩展：背景
    private TextBackground textBackground;
    //文字扩展：文本行集合
    private List<String> textLines;
    //文字扩展：不执行文本换行
    private boolean forbidFormat;
    //文字扩展：文本画笔
    private TextPaint textPaint;
    //辅助画笔：背景填充
    private Paint fillPaint;
    //辅助画笔：下划线
    private Paint strokePaint;
    //文字扩展：换行测量时当前字符宽度缩放系数
    private float charScale;

    public EffectTextView(Context context) {
        this(context, null);
    }

    public EffectTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Spacing values are multiples of the text size: a line spacing of 1 steps each row by one
        // text size, and a letter spacing of 0.1 at size 20 adds 2 px between characters.
        textOrientation = TEXT_ORIENTATION_HORIZONTAL;
        textAlignmentEx = TEXT_ALIGMENT_LEFT;
        textLetterSpacing = 0.f;
        textLineSpacing = 1.f;
        textTypeface = null;
        textPadding = null;
        textBold = false;
        textUnderline = false;
        textBackground = null;
        textLines = null;
        forbidFormat = false;
        textPaint = null;
        fillPaint = null;
        strokePaint = null;
        // While wrapping, only this fraction of the next character's advance is counted, so a row
        // can run slightly past the target width before it breaks.
        charScale = 0.8f;

        // Index 0 is added to the horizontal start and index 1 to the top in horizontal mode;
        // vertical drawing swaps them, using index 1 as the right-side inset and index 0 as the
        // top inset.
        textPadding = new float[]{0, 0};
        textLines = new ArrayList<>();

        // TextPaint 继承自 Paint, 用于文字效果绘制,默认使用防抖动和抗锯齿画笔标志位
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(Color.BLACK);

        // 背景填充画笔
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);

        // 下划线画笔
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        // Underlines are drawn with drawLine using this paint, so their thickness comes from
        // setStrokeWidth in drawTextLines.
        strokePaint.setStyle(Paint.Style.FILL);
    }

    // 测量文字 底部和侧面空白边距
    private float[] measureEdgePadding(String text) {
        // 去掉字符两端空格
        int start = 0;
        int end = text.length();
        // Characters at or below ' ' (spaces and control characters) are trimmed from both ends,
        // in the same way as String.trim, so blank margins can be judged for the visible body
        // alone.
        while (start < end && text.charAt(start) <= ' ') {
            start++;
        }
        while (start < end && text.charAt(end - 1) <= ' ') {
            end--;
        }
        // 前导空格
        String leading = (start > 0 ? text.substring(0, start) : "");
        // 字符主体
        String content = ((start > 0 || end < text.length()) ? text.substring(start, end) : text);
        // 尾随空格
        String trailing = (end < text.length() ? text.substring(end) : "");
        // Holds the gaps between the glyph ink and its box as [left, top, right, bottom]. Left and
        // right are measured against the advance width, and top and bottom against the font ascent
        // and descent. For example, an advance of 20 with ink from 2 to 17 gives a left gap of 2
        // and a right gap of 3. An ascent of -30 with an ink top of -22 gives a top gap of 8. An
        // all-blank string keeps all four at 0.
        float[] padding = new float[4];
        padding[0] = padding[1] = padding[2] = padding[3] = 0.f;
        if (content.length() > 0) {
            // 实际边距通过字符 bounds 与字体 metrics 的差值计算
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float width = textPaint.measureText(content);
            Rect bounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), bounds);
            if (width > bounds.width()) {
                padding[0] = (float) bounds.left;
                padding[2] = width - bounds.right;
            }
            if (Math.abs(metrics.ascent) > Math.abs(bounds.top)) {
                padding[1] = Math.abs(metrics.ascent) - Math.abs(bounds.top);
            }
            if (Math.abs(metrics.descent) > Math.abs(bounds.bottom)) {
                padding[3] = Math.abs(metrics.descent) - Math.abs(bounds.bottom);
            }
        }
        // 字符前面有空格时,不忽略左边空白
        if (leading.length() > 0) {
            padding[0] = 0.f;
        }
        // 字符后面有空格时,不忽略右边空白
        if (trailing.length() > 0) {
            padding[2] = 0.f;
        }
        return padding;
    }

    // 计算字符串宽高
    private float[] measureTextBox(String text) {
        // 去掉字符两端空格
        int start = 0;
        int end = text.length();
        while (start < end && text.charAt(start) <= ' ') {
            start++;
        }
        while (start < end && text.charAt(end - 1) <= ' ') {
            end--;
        }
        // 前导空格
        String leading = (start > 0 ? text.substring(0, start) : "");
        // 字符主体
        String content = ((start > 0 || end < text.length()) ? text.substring(start, end) : text);
        // 尾随空格
        String trailing = (end < text.length() ? text.substring(end) : "");

        // Width combines the advance of any leading and trailing blanks with the ink width of the
        // body, and height is the body's ink height only, so " ab" gives measureText(" ") plus the
        // ink width of "ab", while an all-blank string has height 0.
        float width = 0.f;
        float height = 0.f;
        if (leading.length() > 0) {
            width += textPaint.measureText(leading);
        }
        if (content.length() > 0) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(content, 0, content.length(), bounds);
            width += bounds.width();
            height = bounds.height();
        }
        if (trailing.length() > 0) {
            width += textPaint.measureText(trailing);
        }

        float[] size = new float[]{width, height};
        return size;
    }

    // 计算 竖版字符串 边缘空行高度
    private float[] measureVerticalEdges(List<String> lines) {
        // -1 marks a side that no line has set yet. The result holds the smallest top gap among
        // the first characters of the non-empty lines, and the smallest bottom gap among their
        // last characters. A side stays 0 when every line is empty.
        float[] paddings = new float[]{-1.f, -1.f};

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (TextUtils.isEmpty(line)) continue;

            // In a vertical column the first character sits at the top and the last at the bottom,
            // so only their top and bottom gaps count.
            float[] first = measureEdgePadding(line.substring(0, 1));
            if (-1.f == paddings[0] || paddings[0] > first[1]) {
                paddings[0] = first[1];
            }

            float[] last = first;
            if (1 != line.length()) {
                last = measureEdgePadding(line.substring(line.length() - 1));
            }
            if (-1.f == paddings[1] || paddings[1] > last[3]) {
                paddings[1] = last[3];
            }
        }

        if (-1.f == paddings[0]) {
            paddings[0] = 0.f;
        }
        if (-1.f == paddings[1]) {
            paddings[1] = 0.f;
        }
        return paddings;
    }

    private float measureMaxCharWidth(String content) {
        // Each character is measured alone with measureTextBox, so a space counts by its advance
        // and any other character by its ink width; the largest value becomes the column width for
        // vertical text.
        char[] chars = content.toCharArray();
        int length = chars.length;
        float maxWidth = 0.0f;
        for (int i = 0; i < length; i++) {
            float charWidth = measureTextBox("" + chars[i])[0];
            if (maxWidth < charWidth) {
                maxWidth = charWidth;
            }
        }
        return maxWidth;
    }

    // 计算 字符串 左右边缘空白宽度
    private float[] measureHorizontalEdges(String line) {
        // Across every non-space character of one line, finds the smallest left gap and the
        // smallest right gap. The result falls back to 0 for an empty line.
        float[] paddings = new float[]{-1.f, -1.f};
        if (!TextUtils.isEmpty(line)) {
            char[] chars = line.toCharArray();
            for (char element : chars) {
                if (' ' == element) continue;
                if (TextUtils.isEmpty("" + element)) continue;

                float[] first = measureEdgePadding("" + element);
                if (-1.f == paddings[0] || paddings[0] > first[0]) {
                    paddings[0] = first[0];
                }

                if (-1.f == paddings[1] || paddings[1] > first[2]) {
                    paddings[1] = first[2];
                }
            }
        }

        if (-1.f == paddings[0]) {
            paddings[0] = 0.f;
        }
        if (-1.f == paddings[1]) {
            paddings[1] = 0.f;
        }
        return paddings;
    }

    // 计算 横版行集合总高度
    private float measureLinesHeight(List<String> lines) {
        // The lines are joined so that one getTextBounds call gives the tallest ink extent. One
        // line-spacing step is then added for each gap between rows. With 3 lines, an ink height
        // of 18, spacing 1.2 and paint size 20, the result is 18 + 2 × 24 = 66. The paint's
        // current size is used rather than textSizeEx, so this follows the trial sizes set during
        // a size search.
        if (lines.isEmpty()) return 0.f;

        String line = "";
        for (int i = 0; i < lines.size(); i++) {
            line = line + lines.get(i);
        }

        // 字符串高度合计
        float height = measureTextBox(line)[1];
        // 加上行间距合计
        height += (lines.size() - 1) * (textLineSpacing * textPaint.getTextSize());
        return height;
    }

    // 计算 竖版行集合总宽度
    private float measureLinesWidth(List<String> lines) {
        // The vertical counterpart of measureLinesHeight: it takes the widest single character and
        // adds one line-spacing step per extra column. With 4 columns, a widest character of 18,
        // spacing 1 and size 20, the result is 18 + 3 × 20 = 78.
        if (lines.isEmpty()) return 0.f;

        String line = "";
        for (int i = 0; i < lines.size(); i++) {
            line = line + lines.get(i);
        }

        // 字符最大宽度
        float width = measureMaxCharWidth(line);
        // 加上行间距合计
        width += (lines.size() - 1) * (textLineSpacing * textPaint.getTextSize());
        return width;
    }

    // 绘制文字集合（横版）, drawMode 0 绘制文字, 1 绘制下划线
    private void drawTextLines(Canvas canvas, float offsetX, float offsetY, int drawMode) {
        // 字符基础文字高度
        float baseTextHeight = Math.abs(textPaint.getFontMetrics().ascent);
        // 顶部总空间
        float textTopPadding = baseTextHeight - measureEdgePadding(textContent)[1] + contentExpandSize[1] + textPadding[1];

        // The first baseline is set to |ascent| minus the top gap of the whole content, so the
        // highest ink lands exactly at the top margin plus the top padding. Mode 0 draws the
        // glyphs and mode 1 draws only the underlines at the same positions. The edges are the
        // smallest left gap of any first character and the smallest right gap of any last
        // character; subtracting the left one pulls the leftmost ink onto the margin.
        float[] horizontalEdges = measureLinesEdges(textLines);
        for (int i = 0; i < textLines.size(); i++) {
            //竖直位置y
            float locationY = i * (textLineSpacing * textSizeEx) + textTopPadding;

            String line = textLines.get(i);
            if (TextUtils.isEmpty(line)) continue;
            String first = line.substring(0, 1);
            String last = line.substring(line.length() - 1);
            // 当前行宽度
            float lineLength = measureTextBox(line)[0]
                    + textLetterSpacing * textSizeEx * (line.length() - 1)
                    + (measureEdgePadding(first)[0] - horizontalEdges[0]
                    + (measureEdgePadding(last)[2] - horizontalEdges[1]));

            // 水平方向起始位置
            float locationX = contentExpandSize[0] - horizontalEdges[0] + textPadding[0];
            // Only rows narrower than the content box are shifted. For example, a content width of
            // 200 and a row of 150 move a centred row by 25 and a right-aligned row by 50; wider
            // rows stay left-aligned.
            if (contentWidth > lineLength) {
                if (TEXT_ALIGMENT_CENTER_HORIZONTAL == textAlignmentEx) {
                    locationX = locationX + (contentWidth - lineLength) / 2.f;
                } else if (TEXT_ALIGMENT_RIGHT == textAlignmentEx) {
                    locationX = locationX + (contentWidth - lineLength);
                }
            }
            char[] chars = line.toCharArray();
            if (chars == null || chars.length == 0) continue;
            // Each glyph is placed at the previous glyph's x plus that glyph's advance plus
            // letterSpacing × textSizeEx, which is why the characters are drawn one at a time.
            if (0 == drawMode) {
                char character = chars[0];
                canvas.drawText("" + character, locationX + offsetX, locationY + offsetY, textPaint);
                for (int j = 1; j < chars.length; j++) {
                    character = chars[j - 1];
                    locationX += textPaint.measureText("" + character) + textLetterSpacing * textSizeEx;
                    canvas.drawText("" + chars[j], locationX + offsetX, locationY + offsetY, textPaint);
                }
            } else if (1 == drawMode) {
                float width = 0.f;
                for (int j = 0; j < chars.length; j++) {
                    width += textPaint.measureText("" + chars[j]);
                }
                width += (chars.length - 1) * (textLetterSpacing * textSizeEx);
                float lineWidth = textSizeEx / 22.f;
                if (textBold) {
                    lineWidth *= 1.3f;
                }
                strokePaint.setStrokeWidth(lineWidth);
                canvas.drawLine(locationX + offsetX, locationY + offsetY + (textSizeEx * 0.2f), locationX + width + offsetX, locationY + offsetY + (textSizeEx * 0.2f), strokePaint);
            }
        }
    }

    // 绘制背景图层
    private void drawBackground(Canvas canvas) {
        // The rectangle is the canvas minus the expand margins, grown outward by the insets.
        // computeDecorExpand makes each margin at least as large as its inset, so the rectangle
        // stays on the canvas. Kind 0 fills with the first colour, and kind 1 needs the same
        // number of colours and stops for a linear gradient. Any other kind draws nothing.
        float left = contentExpandSize[0] - textBackground.insetLeft;
        float top = contentExpandSize[1] - textBackground.insetTop;
        float right = canvas.getWidth() - contentExpandSize[2] + textBackground.insetRight;
        float bottom = canvas.getHeight() - contentExpandSize[3] + textBackground.insetBottom;

        if (0 == textBackground.kind &&
                null != textBackground.colors &&
                textBackground.colors.length >= 1) {
            fillPaint.setColor(textBackground.colors[0]);
            canvas.drawRect(left, top, right, bottom, fillPaint);
        } else if (1 == textBackground.kind &&
                null != textBackground.colors &&
                null != textBackground.stops &&
                textBackground.colors.length == textBackground.stops.length) {
            // The gradient end points come from CanvasColour for a box the size of the rectangle
            // and are then shifted by left and top into canvas space.
            float[] coordinates = CanvasColour.getGradientCoordinates((int) (right - left), (int) (bottom - top), textBackground.angle);
            coordinates[0] += left;
            coordinates[1] += top;
            coordinates[2] += left;
            coordinates[3] += top;

            LinearGradient shader = new LinearGradient(coordinates[0], coordinates[1], coordinates[2], coordinates[3], textBackground.colors, textBackground.stops, Shader.TileMode.CLAMP);
            fillPaint.setShader(shader);
            canvas.drawRect(left, top, right, bottom, fillPaint);

            // The shader is removed so that a later solid background fill on the shared fillPaint
            // is not painted with this gradient.
            fillPaint.setShader(null);
        }
    }

    // 绘制特效层
    private void drawLayer(Canvas canvas, TextEffectLayer layer) {
        // 效果层模糊层
        if (layer.limit >= 0) {
            // A limit of 0 or more turns on the shadow. From API N, when the layer has no bitmap
            // fill, a plain fill gets a paint shadow layer that follows the fill drawn below.
            // Gradient fills and strokes drawn under the fill instead get a blurred offscreen
            // copy. Below N, or when a bitmap fill is present, the offscreen copy is always used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                    (-1 == layer.index || null == layer.bitmap)) {
                if (1 == layer.kind &&
                        null != layer.colors &&
                        null != layer.stops &&
                        layer.colors.length == layer.stops.length) {
                    drawBlurLayer(canvas, layer.insetX, layer.insetY, layer.limit, layer.offsetX, layer.offsetY, layer.offsetMode);
                } else if (1 == layer.sizeMode && layer.size > 0.f) {
                    drawBlurLayer(canvas, layer.insetX, layer.insetY, layer.limit, layer.offsetX, layer.offsetY, layer.offsetMode);
                } else {
                    // Radius 0 becomes 0.01, because setShadowLayer removes the shadow when the
                    // radius is 0.
                    float range = (0 == layer.limit) ? 0.01f : layer.limit;
                    textPaint.setShadowLayer(range, layer.offsetX, layer.offsetY, layer.offsetMode);
                }
            } else {
                drawBlurLayer(canvas, layer.insetX, layer.insetY, layer.limit, layer.offsetX, layer.offsetY, layer.offsetMode);
            }
        }

        // 描边　在填充下面
        if (1 == layer.sizeMode && layer.size > 0) {
            // With sizeMode 1 the stroke is painted under the fill at double width, so the fill
            // hides the inner half and exactly size pixels show outside the outline; size 3 gives
            // a stroke 6 wide.
            drawStrokeLayer(canvas, layer.insetX, layer.insetY, layer.size * 2.f, layer.flag);
        }

        // 填充层
        if (-1 != layer.index && null != layer.bitmap) {
            drawBitmapLayer(canvas, layer.insetX, layer.insetY, layer.index, layer.bitmap);
        } else if (1 == layer.kind &&
                null != layer.colors &&
                null != layer.stops &&
                layer.colors.length == layer.stops.length) {
            drawGradientText(canvas, layer.insetX, layer.insetY, layer.colors, layer.stops, layer.angle);
        } else {
            if (0 == layer.kind &&
                    null != layer.colors &&
                    layer.colors.length >= 1) {
                // The colour stays on textPaint after this layer, so a later layer with no colours
                // of its own draws in this one.
                textPaint.setColor(layer.colors[0]);
            }
            if (TEXT_ORIENTATION_HORIZONTAL == textOrientation) {
                drawTextLines(canvas, layer.insetX, layer.insetY, 0);
            } else if (TEXT_ORIENTATION_VERTICAL == textOrientation) {
                drawVerticalText(canvas, layer.insetX, layer.insetY);
            }
        }

        // 清除投影,避免影响后续绘制
        textPaint.clearShadowLayer();
        // 描边　在填充上面
        if (1 != layer.sizeMode && layer.size > 0) {
            // Any other sizeMode draws the stroke over the fill at its given width, centred on the
            // glyph outline.
            drawStrokeLayer(canvas, layer.insetX, layer.insetY, layer.size, layer.flag);
        }

        // 横版下划线 在填充上面
        if (textUnderline && TEXT_ORIENTATION_HORIZONTAL == textOrientation) {
            // The underline colour is the layer's first colour, or black when the layer has none.
            strokePaint.setColor(Color.BLACK);
            if (null != layer.colors && layer.colors.length > 0) {
                strokePaint.setColor(layer.colors[0]);
            }
            drawTextLines(canvas, layer.insetX, layer.insetY, 1);
        }
    }

    // 绘制填充渐变图层
    private void drawGradientText(Canvas canvas, float offsetX, float offsetY, int[] colors, float[] stops, float angle) {
        // The gradient spans the content box placed at the expand margins, and the layer offsets
        // are not applied to it, so a shifted layer samples the gradient at shifted spots.
        float[] coordinates = CanvasColour.getGradientCoordinates((int) contentWidth, (int) contentHeight, angle);
        coordinates[0] += contentExpandSize[0];
        coordinates[1] += contentExpandSize[1];
        coordinates[2] += contentExpandSize[0];
        coordinates[3] += contentExpandSize[1];

        LinearGradient shader = new LinearGradient(coordinates[0], coordinates[1], coordinates[2], coordinates[3], colors, stops, Shader.TileMode.CLAMP);
        textPaint.setShader(shader);

        if (TEXT_ORIENTATION_HORIZONTAL == textOrientation) {
            drawTextLines(canvas, offsetX, offsetY, 0);
        } else if (TEXT_ORIENTATION_VERTICAL == textOrientation) {
            drawVerticalText(canvas, offsetX, offsetY);
        }

        textPaint.setShader(null);
    }

    // 绘制模糊投影图层
    private void drawBlurLayer(Canvas canvas, float insetX, float insetY, float limit, float shadowDx, float shadowDy, int color) {
        // Allocates a canvas-sized ARGB_8888 bitmap on every call; the text is drawn into it
        // shifted by the shadow offset (shadowDx, shadowDy) on top of the inset.
        Bitmap offBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offCanvas = new Canvas(offBitmap);

        // The mask filter blurs the glyphs while they are drawn offscreen in the shadow colour. It
        // is removed before the bitmap is composited, and the caller's colour is restored last.
        textPaint.setMaskFilter(new BlurMaskFilter((0 == limit) ? 0.01f : limit, BlurMaskFilter.Blur.NORMAL));
        int textColor = textPaint.getColor();
        textPaint.setColor(color);

        if (TEXT_ORIENTATION_HORIZONTAL == textOrientation) {
            drawTextLines(offCanvas, insetX + shadowDx, insetY + shadowDy, 0);
        } else if (TEXT_ORIENTATION_VERTICAL == textOrientation) {
            drawVerticalText(offCanvas, insetX + shadowDx, insetY + shadowDy);
        }

        textPaint.setMaskFilter(null);
        canvas.drawBitmap(offBitmap, 0, 0, textPaint);
        textPaint.setColor(textColor);
    }

    // 绘制文字描边图层
    private void drawStrokeLayer(Canvas canvas, float x, float y, float stroke, int flag) {
        // The paint is switched to STROKE with the given width, and flag is used as the stroke
        // colour. Afterwards it is reset to FILL, width 0 and the previous colour, so fill drawing
        // that follows is unaffected.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(stroke);

        int textColor = textPaint.getColor();
        textPaint.setColor(flag);

        if (TEXT_ORIENTATION_HORIZONTAL == textOrientation) {
            drawTextLines(canvas, x, y, 0);
        } else if (TEXT_ORIENTATION_VERTICAL == textOrientation) {
            drawVerticalText(canvas, x, y);
        }

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(0);
        textPaint.setColor(textColor);
    }

    // 绘制填充图片图层，图片只在文字区域显示
    private void drawBitmapLayer(Canvas canvas, float insetX, float insetY, int index, Bitmap image) {
        // saveLayer isolates the work: the text is drawn first as a mask, and the image is then
        // drawn with SRC_IN so it shows only where the text pixels exist. restoreToCount
        // composites the result back. With an index other than 0 or 1, only the plain text is
        // drawn.
        int saveFlags = Canvas.ALL_SAVE_FLAG;
        int count = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), textPaint, saveFlags);

        if (TEXT_ORIENTATION_HORIZONTAL == textOrientation) {
            drawTextLines(canvas, insetX, insetY, 0);
        } else if (TEXT_ORIENTATION_VERTICAL == textOrientation) {
            drawVerticalText(canvas, insetX, insetY);
        }

        textPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (1 == index) {
            // Index 1 scales the image to cover the content box and centres it. For a 200×100 box
            // and a 50×50 image, the scale is max(4, 2) = 4, which gives 200×200, shifted by 0
            // horizontally and by (100 − 200) / 2 = −50 vertically.
            float scaleWidth = contentWidth / image.getWidth();
            float scaleHeight = contentHeight / image.getHeight();

            float scale = scaleWidth;
            if (scale < scaleHeight) {
                scale = scaleHeight;
            }
            // 适合的位置需要减去缩放后的大小
            scaleWidth = (contentWidth - (image.getWidth() * scale)) / 2.f;
            scaleHeight = (contentHeight - (image.getHeight() * scale)) / 2.f;

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale); //先缩放
            matrix.postTranslate(insetX + scaleWidth + contentExpandSize[0], insetY + scaleHeight + contentExpandSize[1]); //再平移
            canvas.drawBitmap(image, matrix, textPaint);
        } else if (0 == index) {
            // 平铺图片后与文字重叠部分显示
            Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas bitmapCanvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            Shader shader = new BitmapShader(image, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(shader);
            bitmapCanvas.drawRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
            paint.setShader(null);

            // A canvas-sized tiled bitmap is drawn from the content origin plus the inset, so the
            // tiling starts at the content's top-left corner.
            canvas.drawBitmap(bitmap, insetX + contentExpandSize[0], insetY + contentExpandSize[1], textPaint);
        }
        // The xfermode is cleared before the restore, so later text drawing with the shared paint
        // is composited normally again.
        textPaint.setXfermode(null);

        canvas.restoreToCount(count);
    }

    // 绘制竖版文字
    private void drawVerticalText(Canvas canvas, float offsetX, float offsetY) {
        // 使用字符最大宽度做标准
        float width = measureMaxCharWidth(textContent);
        // 使用字符合集高度做标准
        float height = measureTextBox(textContent)[1];

        // Column width is the widest single character, and column height uses the ink height of
        // all the text. Columns run right to left: the first column's left edge sits one character
        // width in from the right side of the content box, and each later column moves left by
        // lineSpacing × textSizeEx.
        float[] verticalEdges = measureVerticalEdges(textLines);
        for (int i = 0; i < textLines.size(); i++) {
            String line = textLines.get(i);
            if (TextUtils.isEmpty(line)) continue;

            float locationX = contentWidth - width - i * (textLineSpacing * textSizeEx) + contentExpandSize[0];
            locationX = locationX - textPadding[1];
            // 减去行内字符左边空白
            locationX = locationX - measureHorizontalEdges(line)[0];
            //竖直字符集合总高度
            float lineHeight = (line.length() - 1) * (textSizeEx + textLetterSpacing * textSizeEx) + height;
            // text顶部留的空白'线'
            float textHeight = Math.abs(textPaint.getFontMetrics().ascent) - verticalEdges[0] + contentExpandSize[1] + textPadding[0];

            // A column's height counts (n − 1) steps of textSizeEx × (1 + letterSpacing) plus the
            // ink height, so 3 characters at size 20 with spacing 0.1 and ink height 18 give 2 ×
            // 22 + 18 = 62. In a 100-high box, centring adds 19 and bottom alignment adds 38.
            if (contentHeight > lineHeight) {
                if (TEXT_ALIGMENT_CENTER_HORIZONTAL == textAlignmentEx) {
                    // 竖直居中对齐
                    textHeight = textHeight + (contentHeight - lineHeight) / 2.f;
                } else if (TEXT_ALIGMENT_RIGHT == textAlignmentEx) {
                    // 竖直底部对齐
                    textHeight = textHeight + (contentHeight - lineHeight);
                }
            }

            char[] chars = line.toCharArray();
            for (int j = 0; j < chars.length; j++) {
                // Each character in the column sits one full step below the previous one, measured
                // from the column's first baseline.
                float locationY = j * (textSizeEx + textSizeEx * textLetterSpacing) + textHeight;
                canvas.drawText("" + chars[j], locationX + offsetX, locationY + offsetY, textPaint);
            }
        }
    }

    // 搜索字号大小
    private float searchTextSizeByWidth(float minSize, float maxSize, float width, float height) {
        // This is a recursive binary search over font size. Each probe sets the paint size and
        // wraps at the given width, so the caller must restore the size. A wrapped height that is
        // too large moves the search to the lower half, and one that is too small moves it to the
        // upper half. When the range is narrower than 1, the lower bound is returned; when min is
        // above max, the result is 0.
        if (minSize > maxSize) return 0;
        if ((maxSize - minSize) < 1.f) return minSize;

        float middleSize = (minSize + maxSize) / 2.f;

        textPaint.setTextSize(middleSize);
        float measureWidth = measureTextWidth(width);
        if (measureWidth == height) {
            return middleSize;
        } else if (measureWidth < height) {
            return searchTextSizeByWidth(middleSize, maxSize, width, height);
        } else {
            return searchTextSizeByWidth(minSize, middleSize, width, height);
        }
    }

    // 计算竖版字号大小
    private float searchTextSizeByHeight(float minSize, float maxSize, float width, float height) {
        // The vertical counterpart: it probes sizes until the total column width of text wrapped
        // at the given height matches the target width, narrowing the range in the same way.
        if (minSize > maxSize) return 0;
        if (maxSize - minSize < 1) return minSize;

        float middleSize = (minSize + maxSize) / 2.f;

        textPaint.setTextSize(middleSize);
        float measureHeight = measureTextHeight(height);
        if (measureHeight == width) {
            return middleSize;
        } else if (measureHeight < width) {
            return searchTextSizeByHeight(middleSize, maxSize, width, height);
        } else {
            return searchTextSizeByHeight(minSize, middleSize, width, height);
        }
    }

    private void wrapTextByWidth(String string, float width, List<String> lines) {
        // Empty input returns before clearing, so the lines already in the list stay as they were.
        if (TextUtils.isEmpty(string)) return;

        //绘制换行处理
        lines.clear();
        String line = "";
        for (int n = 0; n < string.length(); n++) {
            String currChar = string.substring(n, n + 1);
            // Each newline ends the current row, even an empty one, which makes consecutive
            // newlines produce blank rows.
            if (currChar.equals("\n")) {
                lines.add(line);
                line = "";
                continue;
            }

            float lastLetterSpace = textPaint.measureText(line);
            if (!(line.isEmpty())) {
                String c = line.substring(0, 1);
                float padding = measureEdgePadding(c)[0];
                lastLetterSpace -= padding;
            }
            float currLetterSpace = textPaint.measureText(currChar) * charScale;
            float lastWhiteSpace = measureEdgePadding(currChar)[2];
            // The projected width is the row's advance minus its first character's left gap, plus
            // one letter-spacing gap for each character already in the row, plus the candidate's
            // scaled advance minus its right gap. For the row "ab" at size 20 with spacing 0.1,
            // the gaps add 4.
            float newLetterSpace = lastLetterSpace + line.length() * (textLetterSpacing * textPaint.getTextSize()) + (currLetterSpace - lastWhiteSpace);
            // When the projection reaches the width, the candidate starts a new row instead, so a
            // character wider than the limit still gets a row to itself and nothing is dropped.
            if (newLetterSpace >= width) {
                if (!(line.isEmpty())) {
                    lines.add(line);
                }
                line = currChar;
            } else {
                line = line + currChar;
            }

        }
        if (!(line.isEmpty())) {
            lines.add(line);
        }
    }


    private void wrapTextByHeight(String string, float height, List<String> lines) {
        // Empty input leaves the list untouched. Each character is assumed to take textSize × (1 +
        // spacing) vertically, the first character's top gap is subtracted, and the candidate adds
        // textSize minus its bottom gap. At size 20 with no spacing, 4 characters plus a candidate
        // project 80 + 20 = 100, so a height of 100 or less breaks there.
        if (TextUtils.isEmpty(string)) return;

        // 以换行方式生成文字行
        lines.clear();
        String line = "";
        for (int n = 0; n < string.length(); n++) {
            String currChar = string.substring(n, n + 1);
            if (currChar.equals("\n")) {
                lines.add(line);
                line = "";
                continue;
            }

            float lastWhiteSpace = 0.f;
            if (!line.isEmpty()) {
                String c = line.substring(0, 1);
                lastWhiteSpace += measureEdgePadding(c)[1];
            }

            float currWhiteSpace = measureEdgePadding(currChar)[3];

            float newLetterSpace = textPaint.getTextSize() * (textLetterSpacing + 1) * line.length() - lastWhiteSpace + (textPaint.getTextSize() - currWhiteSpace);
            if (newLetterSpace >= height) {
                if (!(line.isEmpty())) {
                    lines.add(line);
                }
                line = currChar;
            } else {
                line = line + currChar;
            }
        }
        if (!(line.isEmpty())) {
            lines.add(line);
        }
    }

    // 计算 横版行集合 边缘留白宽度
    private float[] measureLinesEdges(List<String> lines) {
        // The horizontal counterpart of measureVerticalEdges: it takes the smallest left gap among
        // the rows' first characters and the smallest right gap among their last characters, with
        // 0 when every row is empty.
        float[] paddings = new float[]{-1.f, -1.f};
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (TextUtils.isEmpty(line)) continue;

            float[] first = measureEdgePadding(line.substring(0, 1));
            if (-1.f == paddings[0] || paddings[0] > first[0]) {
                paddings[0] = first[0];
            }
            float[] last = first;
            if (1 != line.length()) {
                last = measureEdgePadding(line.substring(line.length() - 1));
            }
            if (-1.f == paddings[1] || paddings[1] > last[2]) {
                paddings[1] = last[2];
            }
        }

        if (-1.f == paddings[0]) {
            paddings[0] = 0.f;
        }
        if (-1.f == paddings[1]) {
            paddings[1] = 0.f;
        }
        return paddings;
    }

    // 按宽度换行时，计算使总高度适配的字号
    public float fitTextWidth(float width, float height) {
        // Sets the search bounds by scaling the current size in proportion to the measured height.
        // For example, size 20 with a wrapped height of 200 and a target of 100 searches between
        // 10 and 20, while a measured 50 searches between 20 and 40. Empty content measures 0 and
        // returns textSizeEx unchanged.
        float fontSize = textSizeEx;
        float size = measureTextWidth(width);
        if (size > 0 && size != height) {
            float fitSize = fontSize;
            if (size > height) {
                fontSize = height / size * fontSize;
            } else {
                fitSize = height / size * fontSize;
            }
            fitSize = searchTextSizeByWidth(fontSize, fitSize, width, height);
            fontSize = fitSize;
        }

        // The search leaves a trial size on the paint, so it is reset to textSizeEx here. The
        // returned size is applied only if the caller passes it to setTextSizeEx.
        textPaint.setTextSize(textSizeEx);
        return fontSize;
    }

    // 按宽度换行后计算文字总高度
    public float measureTextWidth(float width) {
        // Despite the parameter, this returns the total height of the text after wrapping at
        // width. It wraps into a temporary list, so the displayed textLines are not changed.
        if (TextUtils.isEmpty(textContent)) return 0.f;

        List<String> lines = new ArrayList<>();
        // 换行显示
        wrapTextByWidth(textContent, width, lines);
        return measureLinesHeight(lines);
    }

    // 按高度换行时，计算使总宽度适配的字号
    public float fitTextHeight(float width, float height) {
        // Works like fitTextWidth, but the text is wrapped at the given height and the total
        // column width is compared against the target width.
        float fontSize = textSizeEx;
        float size = measureTextHeight(height);
        if (size > 0 && size != width) {
            float fitSize = fontSize;
            if (size > width) {
                fontSize = width / size * fontSize;
            } else {
                fitSize = width / size * fontSize;
            }
            fitSize = searchTextSizeByHeight(fontSize, fitSize, width, height);
            fontSize = fitSize;
        }

        textPaint.setTextSize(textSizeEx);
        return fontSize;
    }

    // 按高度换行后计算文字总宽度
    public float measureTextHeight(float height) {
        // Returns the total column width after wrapping at height, using a temporary list so the
        // displayed columns stay as they are.
        if (TextUtils.isEmpty(textContent)) return 0.f;

        List<String> lines = new ArrayList<>();
        // 换行显示
        wrapTextByHeight(textContent, height, lines);
        return measureLinesWidth(lines);
    }

    //MARK: - public methods

    // 文字纯色填充渐变图层
    public void setGradientLayer(int type, int[] colors, float[] stops, float angle) {
        // Each public effect setter passes its values to a superclass setter and then asks for a
        // new measurement. onDraw builds its final layer from the inherited gradient, decor and
        // offset fields.
        setGradient(type, colors, stops, angle);

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    // 设置文字边距
    public void setTextPadding(float width, float height) {
        textPadding[0] = width;
        textPadding[1] = height;

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    // 添加文字投影
    public void addShadowLayer(float x, float y, float range, int color) {
        setOffsetLimits(x, y, range, color);

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    // 文字描边扩展
    public void addStrokeLayer(int mode, float size, int color) {
        setDecorStyle(mode, size, color);

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    // 文字位图扩展
    public void addBitmapLayer(int index, Bitmap image) {
        setDecorBitmap(index, image);

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    @Override
    protected float[] computeDecorExpand(Decoration decoration) {
        // Each side's margin is the largest of the superclass value, the background inset and half
        // the text size. For example, at text size 40 with a superclass value of 5 and an inset of
        // 12, the margin becomes 20. This keeps the background rectangle and glyph overhang inside
        // the canvas.
        float left = 0.0f;
        float top = 0.0f;
        float right = 0.0f;
        float bottom = 0.0f;

        float[] expand = super.computeDecorExpand(decoration);
        left = expand[0];
        top = expand[1];
        right = expand[2];
        bottom = expand[3];

        if (textBackground != null) {
            left = Math.max(left, textBackground.insetLeft);
            top = Math.max(top, textBackground.insetTop);
            right = Math.max(right, textBackground.insetRight);
            bottom = Math.max(bottom, textBackground.insetBottom);
        }

        float scale = 0.5f;
        left = Math.max(left, scale * textSizeEx);
        top = Math.max(top, scale * textSizeEx);
        right = Math.max(right, scale * textSizeEx);
        bottom = Math.max(bottom, scale * textSizeEx);

        expand[0] = left;
        expand[1] = top;
        expand[2] = right;
        expand[3] = bottom;
        return expand;
    }


    //MARK: - override methods
    @Override
    protected float[] getMeasureDimension() {
        // The content is rewrapped on every measurement unless forbidFormat is set and rows
        // already exist. Empty content keeps the previous rows. Wrapping uses the current
        // contentWidth in horizontal mode and contentHeight in vertical mode.
        if (TextUtils.isEmpty(textContent)) {
            // 无文本内容，不换行
        } else if (!(textLines.isEmpty()) && forbidFormat) {
            // 已有文本行且禁止换行
        } else if (TEXT_ORIENTATION_HORIZONTAL == textOrientation) {
            // 横向换行显示
            wrapTextByWidth(textContent, contentWidth, textLines);
        } else if (TEXT_ORIENTATION_VERTICAL == textOrientation) {
            // 纵向换行显示
            wrapTextByHeight(textContent, contentHeight, textLines);
        }

        return super.getMeasureDimension();
    }

    //MARK: - setter&getter
    public int getTextAlignmentEx() {
        return textAlignmentEx;
    }

    public String getTextContent() {
        return textContent;
    }

    public float getTextLetterSpacing() {
        return textLetterSpacing;
    }

    public float getTextLineSpacing() {
        return textLineSpacing;
    }

    public int getTextOrientation() {
        return textOrientation;
    }

    public float[] getTextPadding() {
        return textPadding;
    }

    public float getTextSizeEx() {
        return textSizeEx;
    }

    public Typeface getTextTypeface() {
        return this.textTypeface;
    }

    /**
     * Background settings read by drawBackground. Kind 0 fills with colors[0], and kind 1 draws a
     * linear gradient at the given angle, whose colours and stops must have the same length. Each
     * inset pushes the fill outward past the content margin and also widens that margin in
     * computeDecorExpand.
     */
    public static class TextBackground {
        public float insetLeft;
        public float insetTop;
        public float insetRight;
        public float insetBottom;
        public int kind;
        public int[] colors;
        public float[] stops;
        public float angle;

        public TextBackground() {
            insetLeft = 0.f;
            insetTop = 0.f;
            insetRight = 0.f;
            insetBottom = 0.f;
            kind = 0;
            colors = null;
            stops = null;
            angle = 0.f;
        }
    }

    //MARK: - public methods
    public void clearTextEffects() {
        clearDecorations();

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    //MARK: - override methods
    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until measurement has produced at least one row.
        if (null == textLines || textLines.isEmpty()) return;

        if (null != textBackground) {
            // 绘制背景图层
            drawBackground(canvas);
        }

        // Decorations are drawn from the last to the first, so the first one in the list ends up
        // on top of the others.
        if (null != decorations) {
            for (int i = decorations.size() - 1; i >= 0; i--) {
                // 绘制特效图层
                drawLayer(canvas, (TextEffectLayer) decorations.get(i));
            }
        }

        // The view's own effects are wrapped as a layer and drawn last, so the main text fill sits
        // above every decoration.
        TextEffectLayer layer = new TextEffectLayer();
        layer.insetX = 0.f;
        layer.insetY = 0.f;
        layer.kind = gradientType;
        layer.colors = gradientColors;
        layer.stops = gradientPositions;
        layer.angle = gradientAngle;
        layer.sizeMode = decorMode;
        layer.size = decorSize;
        layer.flag = decorFlag;
        layer.offsetX = offsetX;
        layer.offsetY = offsetY;
        layer.limit = maxOffset;
        layer.offsetMode = maxOffsetMode;
        layer.index = decorIndex;
        layer.bitmap = decorBitmap;
        // 绘制文字本身的填充图层
        drawLayer(canvas, layer);
    }

    /**
     * onDraw casts every decoration to this type, so a decoration of any other type in the list
     * would throw ClassCastException.
     */
    public static class TextEffectLayer extends Decoration {

    }

    //MARK: - setter&getter
    //不要文本换行
    public void setIsForbidFormat(boolean value) {
        // This only stores the flag and asks for no new measurement; it takes effect at the next
        // measurement, and only once rows already exist.
        forbidFormat = value;
    }

    public void setTextAlignmentEx(int value) {
        // Values outside the three alignment constants, or equal to the current one, are ignored
        // without asking for a new measurement.
        if (TEXT_ALIGMENT_LEFT != value &&
                TEXT_ALIGMENT_CENTER_HORIZONTAL != value &&
                TEXT_ALIGMENT_RIGHT != value) return;
        if (textAlignmentEx == value) return;

        textAlignmentEx = value;

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    public void setTextBackground(EffectTextView.TextBackground background) {
        textBackground = background;

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    public void setTextBold(boolean value) {
        textBold = value;
        textPaint.setFakeBoldText(value);

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    public void setTextContent(String value) {
        // Null or empty text is ignored, so the content cannot be cleared through this setter.
        if (TextUtils.isEmpty(value)) return;

        textContent = value;

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    public void setTextEffectLayers(List<TextEffectLayer> value) {
        clearDecorations();

        if (value != null) {
            for (TextEffectLayer layer : value) {
                addDecoration(layer);
            }
        }

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    public void setTextItalic(boolean value) {
        // 负的水平倾斜系数产生斜体效果
        float skewX = value ? -0.14f : 0.f;
        textPaint.setTextSkewX(skewX);

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    public void setTextLetterSpacing(float value) {
        textLetterSpacing = value;

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    public void setTextLineSpacing(float value) {
        textLineSpacing = value;

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    public void setTextOrientation(int value) {
        // 文字排列方向
        if (TEXT_ORIENTATION_HORIZONTAL != value &&
                TEXT_ORIENTATION_VERTICAL != value) return;
        if (textOrientation == value) return;

        textOrientation = value;

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    public void setTextSizeEx(float value) {
        // The field and the paint size are kept in step, because the fit methods restore the paint
        // to textSizeEx after a search.
        textSizeEx = value;
        textPaint.setTextSize(value);

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    public void setTextTypeface(Typeface value) {
        // A null typeface is ignored, so the current one stays in use.
        if (null == value) return;

        textTypeface = value;
        textPaint.setTypeface(value);

        // 文字尺寸修改通知
        updateMeasuredSize();
    }

    public void setTextUnderline(boolean value) {
        textUnderline = value;

        // 文字尺寸修改通知
        updateMeasuredSize();
    }
}
