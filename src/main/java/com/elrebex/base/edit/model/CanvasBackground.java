/*
 * Holds the page background and lists the local images it needs. clone, equals and hashCode all go
 * through the model's Gson JSON, so a copy is deep and two backgrounds are equal only when their
 * JSON matches.
 */
package com.elrebex.base.edit.model;

import java.util.List;

/**
 * The page background: a colour under an optional texture image (placed by transform), with
 * optional outline, shadow, extra effect layers, mask image and picture frame.
 */
public class CanvasBackground {
    public CanvasColour colour;
    public CanvasTexture texture;
    public CanvasTransform transform;
    public CanvasStroke stroke;
    public CanvasShadow shadow;
    public List<CanvasEffectLayer> effectLayers;
    public String maskURI;
    public CanvasFrame frame;
    public String customData;

    /**
     * Called by CanvasModel.getImageList. addImage skips empty, http-prefixed and already listed
     * uris, so an image used twice appears once. The order is texture, mask, frame, then each
     * layer's mask and texture.
     */
    void collectImages(List<String> imageList) {
        if (texture != null) {
            CanvasModel.addImage(imageList, texture.uri);
        }
        CanvasModel.addImage(imageList, maskURI);
        if (frame != null) {
            CanvasModel.addImage(imageList, frame.uri);
        }
        if (effectLayers != null) {
            for (CanvasEffectLayer layer : effectLayers) {
                CanvasModel.addImage(imageList, layer.maskURI);
                if (layer.texture != null) {
                    CanvasModel.addImage(imageList, layer.texture.uri);
                }
            }
        }
    }

    public CanvasBackground clone() {
        return CanvasModel.copy(this, CanvasBackground.class);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || CanvasModel.same(this, o);
    }

    @Override
    public int hashCode() {
        // Hashing the same JSON that equals compares keeps equal backgrounds at equal hashes.
        return CanvasModel.GSON.toJson(this).hashCode();
    }
}
