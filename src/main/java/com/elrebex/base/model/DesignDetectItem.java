/*
 * Maps one canvas element by name to its replacement text or image path, along with a cut-out flag
 * and a transform.
 */
package com.elrebex.base.model;

import com.elrebex.base.edit.model.CanvasTransform;

/**
 * 模板中可识别替换的一项：name对应画布元素名，value为替换内容（文字或图片路径）
 */
public class DesignDetectItem {
    public String name;
    public String value;
    // 大于0表示该图片可抠图
    public int isCutImage;
    // 图片替换时的变换
    public CanvasTransform transform;
}
