/*
 * Callbacks through which the editing stage reports stage updates, additions and removals on the
 * stage or inside groups, background, edit-mode and lock changes, and selection. An EditElement
 * only stores one through setEditListener. Selection passes the element's type constant, where 10
 * matches TYPE_ELEMENT_GROUP.
 */
package com.elrebex.design.edit;

import com.elrebex.design.edit.model.CanvasBackground;

public interface EditElementListener
{
    /**
     * 编辑内容更新回调
     */
    void onStageUpdated();

    /**
     * 元素增加到舞台的回调
     */
    void onElementAdded(int index, EditElement editElement);

    /**
     * 元素从舞台移除的回调
     */
    void onElementRemoved(int index, EditElement editElement);

    /**
     * 元素增加到组合中的回调
     * @param parent 组合父元素
     */
    void onElementAddedToGroup(CanvasEditElementGroup parent, int index, EditElement editElement);

    /**
     * 元素从组合中移除的回调
     */
    void onElementRemovedFromGroup(CanvasEditElementGroup parent, int index, EditElement editElement);

    /**
     * 背景变化的回调
     */
    void onBackgroundChanged(CanvasBackground canvasBackground);

    /**
     * Takes the new state as a boolean flag, separate from the per-element mode constants in
     * EditElement.
     */
    void onEditModeChanged(boolean bEditMode);

    /**
     * 元素选中的回调：type为元素类型（10为组合），未选中时为0和null
     */
    void onElementSelected(int type, EditElement editElement);

    void onElementValueChanged(CanvasEditElementText editElementText, float zoomVal);

    /**
     * 画布锁定状态发生变化的回调
     */
    void onStageLockChanged(boolean lock);
}
