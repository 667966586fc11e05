/*
 * Holds one photo element and the local images it draws from. Gson's JSON round trip gives deep
 * copies and equality, and the mark content inherits this class's image listing.
 */
package com.elrebex.base.edit.model;

import java.util.List;

/**
 * A photo: imageURI shown through an optional mask, moved inside its box by imageTransform (for
 * crops), with a filter index, fill, outline, shadow, texture, extra effect layers, a frame and
 * an optional nine-patch stretch area.
 */
public class CanvasPhotoContent extends CanvasContent {
    public String imageURI;
    public String imageMaskURI;
    public int imageFilter = -1; // FilterHelper.TYPE_FILTER_NONE
    public CanvasTransform imageTransform = new CanvasTransform();
    public CanvasColour imageColour;
    public CanvasStroke imageStroke;
    public CanvasShadow imageShadow;
    public CanvasTexture imageTexture;
    public List<CanvasEffectLayer> imageEffectLayers;
    public CanvasFrame imageFrame;
    public CanvasNinePatch imageNinePatch;
    public CanvasRoundCorner imageRoundCorner;

    /**
     * Gson uses this no-arg constructor, so type, imageFilter -1 and a fresh imageTransform stay
     * set whenever the JSON leaves them out.
     */
    public CanvasPhotoContent() {
        type = "photo";
    }

    /**
     * Both transforms get their own box at the origin of the given size. The image then fills its
     * element uncropped, and moving one transform leaves the other alone.
     */
    public CanvasPhotoContent(String uri, int width, int height) {
        this();
        imageURI = uri;
        transform = new CanvasTransform(0, 0, width, height);
        imageTransform = new CanvasTransform(0, 0, width, height);
    }

    @Override
    public CanvasPhotoContent clone() {
        // The cast holds because CanvasContent.clone reads the JSON back as getClass(), which also
        // keeps a mark content a mark.
        return (CanvasPhotoContent) super.clone();
    }

    /**
     * Only uri fields count here. Fill, outline, shadow, nine-patch and round corner carry no
     * image, and addImage drops empty, http and repeated uris.
     */
    @Override
    void collectImages(List<String> imageList) {
        CanvasModel.addImage(imageList, imageURI);
        CanvasModel.addImage(imageList, imageMaskURI);
        if (imageTexture != null) {
            CanvasModel.addImage(imageList, imageTexture.uri);
        }
        if (imageFrame != null) {
            CanvasModel.addImage(imageList, imageFrame.uri);
        }
        if (imageEffectLayers != null) {
            for (CanvasEffectLayer layer : imageEffectLayers) {
                CanvasModel.addImage(imageList, layer.maskURI);
                if (layer.texture != null) {
                    CanvasModel.addImage(imageList, layer.texture.uri);
                }
            }
        }
    }
}
