package com.elrebex.base.edit.model;

import com.elrebex.base.util.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A reusable look for a photo or text: effects[0] is the element itself, later entries are extra
 * layers. Sizes in it refer to textAdjustSize (text) or imageAdjustSize {width, height} (photo)
 * and are rescaled when the style is applied to an element of another size.
 */
public class CanvasEffectStyle {
    public float textAdjustSize;
    public List<Float> imageAdjustSize;
    public List<CanvasEffectLayer> effects;
    public CanvasFrame frame;

    /**
     * The colours a user can change: every enabled fill not hidden by a texture (extra layers only
     * when offset), every enabled outline and shadow.
     */
    public List<CanvasEffectColor> getEffectStyleColors() {
        List<CanvasEffectColor> effectColorList = new ArrayList<>();
        if (effects == null) {
            return effectColorList;
        }
        int layerIndex = -1;
        for (CanvasEffectLayer layer : effects) {
            if (layer.colour != null && layer.colour.isEnable() && (layer.texture == null || !layer.texture.isEnable())
                    && (-1 == layerIndex || 0 != layer.dx || 0 != layer.dy)) {
                if ("gradient".equals(layer.colour.type)) {
                    for (int i = 0; i < layer.colour.colors.size(); i++) {
                        effectColorList.add(new CanvasEffectColor(layerIndex, "gradient", i, ConvertUtil.convertColorToInt(layer.colour.colors.get(i))));
                    }
                } else {
                    effectColorList.add(new CanvasEffectColor(layerIndex, "solid", 0, ConvertUtil.convertColorToInt(layer.colour.colors.get(0))));
                }
            }
            if (layer.stroke != null && layer.stroke.isEnable()) {
                effectColorList.add(new CanvasEffectColor(layerIndex, "stroke", 0, ConvertUtil.convertColorToInt(layer.stroke.color)));
            }
            if (layer.shadow != null && layer.shadow.isEnable()) {
                effectColorList.add(new CanvasEffectColor(layerIndex, "shadow", 0, ConvertUtil.convertColorToInt(layer.shadow.color)));
            }
            layerIndex++;
        }
        return effectColorList;
    }

    /**
     * Puts the colour into this style at the place getEffectStyleColors reported it.
     */
    public void modifyEffectStyleColor(CanvasEffectColor effectColor) {
        if (effects == null || effectColor == null || effectColor.layerIndex + 1 < 0 || effectColor.layerIndex + 1 >= effects.size()) {
            return;
        }
        CanvasEffectLayer layer = effects.get(effectColor.layerIndex + 1);
        String color = ConvertUtil.convertColorToString(effectColor.color, true);
        if (("solid".equals(effectColor.type) || "gradient".equals(effectColor.type)) && layer.colour != null
                && layer.colour.colors != null && effectColor.index < layer.colour.colors.size()) {
            List<String> colors = new ArrayList<>(layer.colour.colors);
            colors.set(effectColor.index, color);
            layer.colour.colors = colors;
        } else if ("stroke".equals(effectColor.type) && layer.stroke != null) {
            layer.stroke.color = color;
        } else if ("shadow".equals(effectColor.type) && layer.shadow != null) {
            layer.shadow.color = color;
        }
    }

    public CanvasEffectStyle clone() {
        return CanvasModel.copy(this, CanvasEffectStyle.class);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || CanvasModel.same(this, o);
    }

    @Override
    public int hashCode() {
        return CanvasModel.GSON.toJson(this).hashCode();
    }
}
