package com.elrebex.base.edit.model;

import java.util.List;

/**
 * A text box. textTypeface is the font file key, textMinTypeface a subset font holding only the
 * glyphs used, textFontName the font's display name; textAlignment left, center or right;
 * textOrientation horizontal or vertical; spacings are multipliers.
 */
public class CanvasTextContent extends CanvasContent {
    public String text;
    public float textSize;
    public String textTypeface;
    public String textMinTypeface;
    public String textFontName;
    public String textAlignment = "left";
    public String textOrientation = "horizontal";
    public boolean textBold;
    public boolean textItalic;
    public boolean textUnderline;
    public float textLetterSpacing;
    public float textLineSpacing = 1.0f;
    public CanvasColour textColour;
    public CanvasStroke textStroke;
    public CanvasShadow textShadow;
    public CanvasTexture textTexture;
    public List<CanvasEffectLayer> textEffectLayers;
    public CanvasDrawPath textDrawPath;

    public CanvasTextContent() {
        type = "text";
    }

    public CanvasTextContent(String text, float textSize, String textMinTypeface, String textAlignment, String textOrientation,
                             boolean textBold, boolean textItalic, boolean textUnderline, float textLetterSpacing, float textLineSpacing) {
        this();
        this.text = text;
        this.textSize = textSize;
        this.textMinTypeface = textMinTypeface;
        this.textAlignment = textAlignment;
        this.textOrientation = textOrientation;
        this.textBold = textBold;
        this.textItalic = textItalic;
        this.textUnderline = textUnderline;
        this.textLetterSpacing = textLetterSpacing;
        this.textLineSpacing = textLineSpacing;
        // The box starts one line per text line, a square per character; the element fits it
        // to the text when it is shown.
        String[] lines = text == null ? new String[]{""} : text.split("\n");
        int columns = 1;
        for (String line : lines) {
            columns = Math.max(columns, line.length());
        }
        float length = textSize * columns;
        float thickness = textSize * Math.max(1.0f, textLineSpacing) * lines.length;
        boolean vertical = "vertical".equals(textOrientation);
        this.transform = new CanvasTransform(0, 0, vertical ? thickness : length, vertical ? length : thickness);
    }

    @Override
    public CanvasTextContent clone() {
        return (CanvasTextContent) super.clone();
    }

    @Override
    void collectImages(List<String> imageList) {
        if (textTexture != null) {
            CanvasModel.addImage(imageList, textTexture.uri);
        }
        if (textEffectLayers != null) {
            for (CanvasEffectLayer layer : textEffectLayers) {
                if (layer.texture != null) {
                    CanvasModel.addImage(imageList, layer.texture.uri);
                }
            }
        }
    }
}
