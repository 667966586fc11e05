package com.elrebex.design.edit;

/**
 * Callbacks for element and group-member selection and double-click, undo and redo availability,
 * and text size changes. The type arguments are the element's int type.
 */
public interface CanvasEditListener {
    /**
     * 编辑元素被单击选中
     *
     * @param type
     * @param editElement
     */
    void onEditElementSelected(int type, CanvasEditElement editElement);

    /**
     * 编辑元素被双击
     *
     * @param type
     * @param editElement
     */
    void onEditElementDoubleClicked(int type, CanvasEditElement editElement);

    /**
     * 元素编辑组内子元素被单击选中
     *
     * @param groupEditElement
     * @param type
     * @param editElement
     */
    void onGroupMemberSelected(CanvasEditElementGroup groupEditElement, int type, CanvasEditElement editElement);

    /**
     * 元素编辑组内子元素被双击
     *
     * @param groupEditElement
     * @param type
     * @param editElement
     */
    void onGroupMemberDoubleClicked(CanvasEditElementGroup groupEditElement, int type, CanvasEditElement editElement);

    /**
     * 是否可以恢复
     *
     * @param redoEnable
     */
    void onRedoEnabled(boolean redoEnable);

    /**
     * 是否可以撤回
     *
     * @param undoEnable
     */
    void onUndoEnabled(boolean undoEnable);

    /**
     * 文字字号大小变化
     *
     * @param textEditElement
     * @param textSize
     */
    void onTextSizeChanged(CanvasEditTextElement textEditElement, float textSize);
}
