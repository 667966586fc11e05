/*
 * Callbacks the canvas editor sends to its host. They report undo and redo availability, layout
 * completion, box, group member and single element selection, double clicks, background clicks and
 * text size changes.
 */
package com.elrebex.base.edit;

import com.elrebex.base.edit.model.CanvasBackground;

import java.util.List;

public interface CanvasEditListener {
    void onEditUndoEnabled(boolean enable);

    void onEditRedoEnabled(boolean enable);

    void onEditLayoutInitCompleted();

    void onEditElementBoxSelected(List<CanvasEditElement> editElementList);

    void onEditGroupMemberSelected(CanvasEditElementGroup group, int type, CanvasEditElement editElement);

    void onEditGroupMemberDoubleClicked(CanvasEditElementGroup group, int type, CanvasEditElement editElement);

    void onEditElementSelected(int type, CanvasEditElement editElement);

    void onEditElementDoubleClicked(int type, CanvasEditElement editElement);

    void onEditBackgroundClicked(CanvasBackground background);

    void onEditTextSizeChanged(CanvasEditTextElement editElement, float size);
}
