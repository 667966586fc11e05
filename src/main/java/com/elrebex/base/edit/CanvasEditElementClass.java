/*
 * Maps a content type string to the element class that constructEditElement instantiates; "photo",
 * "svg", "text", "mark" and "group" are recognised, and any other string gives null.
 */
package com.elrebex.base.edit;

public class CanvasEditElementClass {
    public static Class<? extends CanvasEditElement> forType(String type) {
        if (type.equals("photo")) {
            return CanvasEditPhotoElement.class;
        } else if (type.equals("svg")) {
            return CanvasEditSvgElement.class;
        } else if (type.equals("text")) {
            return CanvasEditTextElement.class;
        } else if (type.equals("mark")) {
            return CanvasEditMarkElement.class;
        } else if (type.equals("group")) {
            return CanvasEditElementGroup.class;
        }
        return null;
    }
}
