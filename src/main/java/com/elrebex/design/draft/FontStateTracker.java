/*
 * Keeps, for each editor element, the effect-style JSON that the bound CanvasEditController
 * reports, for photo and text elements only. bindCanvas must come first: it sets the controller
 * and rebuilds the map from the canvas's current elements. trackElement later adds elements that
 * are not yet present, without overwriting earlier snapshots. getFontName returns the stored JSON,
 * or null. The static instance is whichever object was constructed last, and release clears it.
 */
package com.elrebex.design.draft;

import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.CanvasEditElementText;
import com.elrebex.design.edit.EditElement;
import com.elrebex.design.edit.PhotoEditElement;

import java.util.HashMap;
import java.util.Map;

public class FontStateTracker {
    private static FontStateTracker instance;

    public FontStateTracker() {
        instance = this;
    }

    public static FontStateTracker getInstance() {
        return instance;
    }

    private final Map<EditElement, String> fontNames = new HashMap<>();

    public void trackElement(EditElement element) {
        if (!(element instanceof PhotoEditElement) && !(element instanceof CanvasEditElementText)) {
            return;
        }
        if (!fontNames.containsKey(element)) {
            fontNames.put(element, editCanvas.getEffectStyleJson(element));
        }
    }

    public String getFontName(EditElement element) {
        return fontNames.get(element);
    }

    public void release() {
        instance = null;
        fontNames.clear();
    }

    private CanvasEditController editCanvas;

    public void bindCanvas(final CanvasEditController canvas) {
        if (canvas == null) {
            return;
        }
        if (canvas != editCanvas && this.editCanvas != null) {
            fontNames.clear();
        }
        this.editCanvas = canvas;

        fontNames.clear();
        if (canvas.getElementList() == null) {
            return;
        }
        for (EditElement element : canvas.getElementList()) {
            if (!(element instanceof PhotoEditElement) && !(element instanceof CanvasEditElementText)) {
                continue;
            }
            fontNames.put(element, canvas.getEffectStyleJson(element));
        }
    }
}
