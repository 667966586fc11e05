/*
 * Moves one element in the controller's layer order, to newIndex on redo and back to oldIndex on
 * undo. An index of -1 marks a side that was never recorded, and that direction then does nothing,
 * as does a null editor or element.
 */
package com.elrebex.design.edit.undo;

import android.content.Context;

import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.EditElement;

public class LayerIndexCommand extends EditCommand {
    private CanvasEditController editor = null;

    private int oldIndex = -1;
    private int newIndex = -1;

    public LayerIndexCommand(Context context, CanvasEditController editor, EditElement editElement, int oldIndex, int newIndex) {
        super(context, editElement);
        this.editor = editor;
        this.oldIndex = oldIndex;
        this.newIndex = newIndex;
    }

    @Override
    public void redo() {
        if(null == editor || null == element || -1 == newIndex){
            return;
        }

        editor.moveElementTo(element, newIndex, false);
    }

    @Override
    public void undo() {
        if(null == editor || null == element || -1 == oldIndex){
            return;
        }

        editor.moveElementTo(element, oldIndex, false);
    }
}
