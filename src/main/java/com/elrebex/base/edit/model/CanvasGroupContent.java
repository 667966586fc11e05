package com.elrebex.base.edit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Elements moved as one. mode "normal" shows the members once, "repeat" tiles them over the page
 * (a watermark) with repeatParam; memberSelectivity lets a tap select a single member. The
 * members keep their own transforms in canvas units.
 */
public class CanvasGroupContent extends CanvasContent {
    public List<CanvasContent> members = new ArrayList<>();
    public String mode = "normal";
    public CanvasRepeatParam repeatParam;
    public boolean memberSelectivity;
    public float rotate;

    /**
     * Tiling of a repeated group: member scale, gap between tiles and row offset, relative to the
     * member size.
     */
    public static class CanvasRepeatParam {
        public float scale;
        public float spacing;
        public float crisscross;
    }

    public CanvasGroupContent() {
        type = "group";
    }

    @Override
    public CanvasGroupContent clone() {
        return (CanvasGroupContent) super.clone();
    }

    @Override
    void collectImages(List<String> imageList) {
        for (CanvasContent member : members) {
            member.collectImages(imageList);
        }
    }
}
