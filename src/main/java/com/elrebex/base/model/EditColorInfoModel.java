/*
 * A color in the editor's picker, wrapping a CanvasEffectColor with a kind and a selection flag.
 * convert builds kind 0 from effect colors and keeps their layer, type and index. parse builds
 * kind 1 from plain ints with fixed placeholder locators. copy duplicates a list and keeps each
 * item's selection. All three return a new, non-null list.
 */
package com.elrebex.base.model;

import com.elrebex.base.edit.model.CanvasEffectColor;

import java.util.ArrayList;
import java.util.List;

/**
 * 颜色选择列表中的一个颜色
 * colorType：0效果样式中的颜色（按 layerIndex、type、index 定位），1元素本身的颜色
 */
public class EditColorInfoModel extends CanvasEffectColor {
    /**
     * Set only through the constructors; it has no setter.
     */
    private int colorType;
    private boolean selected;

    private EditColorInfoModel(int colorType, int layerIndex, String type, int index, int color) {
        super(layerIndex, type, index, color);
        this.colorType = colorType;
    }

    public EditColorInfoModel(int color) {
        // Element colors carry layerIndex -1, type "solid" and index 0, because they are not tied
        // to an effect layer.
        this(1, -1, "solid", 0, color);
    }

    /**
     * 效果样式中的颜色，null时返回空列表
     */
    public static List<EditColorInfoModel> convert(List<? extends CanvasEffectColor> effectColorList) {
        List<EditColorInfoModel> list = new ArrayList<>();
        if (effectColorList != null) {
            for (CanvasEffectColor effectColor : effectColorList) {
                // New items start unselected, whatever state the source had.
                list.add(new EditColorInfoModel(0, effectColor.layerIndex, effectColor.type, effectColor.index, effectColor.color));
            }
        }
        return list;
    }

    /**
     * 元素本身的颜色，null时返回空列表
     */
    public static List<EditColorInfoModel> parse(List<Integer> colorList) {
        List<EditColorInfoModel> list = new ArrayList<>();
        if (colorList != null) {
            for (Integer color : colorList) {
                // Each Integer is unboxed here, so a null element throws NullPointerException.
                list.add(new EditColorInfoModel(color));
            }
        }
        return list;
    }

    /**
     * A null input gives an empty list. Items are rebuilt rather than shared, so changing a copy's
     * selection leaves the source unchanged.
     */
    public static List<EditColorInfoModel> copy(List<EditColorInfoModel> colorInfoList) {
        List<EditColorInfoModel> list = new ArrayList<>();
        if (colorInfoList != null) {
            for (EditColorInfoModel colorInfo : colorInfoList) {
                EditColorInfoModel copy = new EditColorInfoModel(colorInfo.colorType, colorInfo.layerIndex, colorInfo.type, colorInfo.index, colorInfo.color);
                // Selection is copied explicitly, since the private constructor leaves it false.
                copy.selected = colorInfo.selected;
                list.add(copy);
            }
        }
        return list;
    }

    public int getColorType() {
        return colorType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
