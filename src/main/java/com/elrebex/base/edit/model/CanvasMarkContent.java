package com.elrebex.base.edit.model;

/**
 * A mark over the page: a drawn image (imageURI) shown as it is, or as blur or mosaic of the
 * background under it (style "normal", "blur" or "mosaic").
 */
public class CanvasMarkContent extends CanvasPhotoContent {
    public String style;

    public CanvasMarkContent() {
        type = "mark";
    }

    public CanvasMarkContent(String uri, int width, int height) {
        super(uri, width, height);
        type = "mark";
    }

    @Override
    public CanvasMarkContent clone() {
        return (CanvasMarkContent) super.clone();
    }
}
