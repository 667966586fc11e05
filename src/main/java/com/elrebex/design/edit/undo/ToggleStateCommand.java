/*
 * Redoes and undoes adding or removing one element on the canvas. state 1 marks an addition: redo
 * calls addElementSorted and undo detaches the element. state 2 marks a removal and runs the
 * reverse pair. Any other state, or a null editor or element, does nothing.
 */
package com.elrebex.design.edit.undo;

import android.content.Context;

import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.EditElement;

public class ToggleStateCommand extends EditCommand {
    private CanvasEditController editor = null;

    private int state = -1;

    public ToggleStateCommand(Context context, EditElement editElement, CanvasEditController editor, int state) {
        super(context, editElement);
        this.editor = editor;
        this.state = state;
    }

    @Override
    public void redo() {
        if (null == editor || null == element) {
            return;
        }

        if (1 == state) {
            editor.addElementSorted(element, true, false);
        } else if (2 == state){
            editor.detachElement(element, true, false);
        }
    }

    @Override
    public void undo() {
        if (null == editor || null == element) {
            return;
        }

        if (1 == state) {
            editor.detachElement(element, true, false);
        } else if (2 == state){
            editor.addElementSorted(element, true, false);
        }
    }

    public int getState() {
        return state;
    }
}
