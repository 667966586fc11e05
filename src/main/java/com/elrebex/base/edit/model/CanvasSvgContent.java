package com.elrebex.base.edit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker drawn from an SVG file; colorMap lists the colours replaced in it, by their order in
 * the file. It may have an outline and round corners.
 */
public class CanvasSvgContent extends CanvasContent {
    public String imageURI;
    public List<CanvasColorReplace> colorMap = new ArrayList<>();
    public CanvasStroke imageStroke;
    public CanvasRoundCorner imageRoundCorner;

    public static class CanvasColorReplace {
        public String origin;
        public String replace;

        public CanvasColorReplace() {
        }

        public CanvasColorReplace(String origin, String replace) {
            this.origin = origin;
            this.replace = replace;
        }
    }

    public CanvasSvgContent() {
        type = "svg";
    }

    public CanvasSvgContent(String uri, int width, int height) {
        this();
        imageURI = uri;
        transform = new CanvasTransform(0, 0, width, height);
    }

    @Override
    public CanvasSvgContent clone() {
        return (CanvasSvgContent) super.clone();
    }

    @Override
    void collectImages(List<String> imageList) {
        CanvasModel.addImage(imageList, imageURI);
    }
}
