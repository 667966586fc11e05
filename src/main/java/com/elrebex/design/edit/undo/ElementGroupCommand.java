/*
 * Replays grouping changes on a CanvasEditElementGroup through the controller. actionType 1 marks
 * a command that grouped the members and 2 one that ungrouped them. redo repeats that action and
 * undo runs the opposite one. Any other value, or a null editor or element, leaves both methods
 * idle.
 */
package com.elrebex.design.edit.undo;

import android.content.Context;

import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.CanvasEditElementGroup;
import com.elrebex.design.edit.EditElement;

public class ElementGroupCommand extends EditCommand {
    private CanvasEditController editor = null;

    private int actionType = -1;

    public ElementGroupCommand(Context context, EditElement editGroupElement, CanvasEditController editor, int actionType) {
        super(context, editGroupElement);
        this.editor = editor;
        this.actionType = actionType;
    }

    private void applyGroup() {
        // The stored element must be a CanvasEditElementGroup, or this cast throws
        // ClassCastException.
        CanvasEditElementGroup editGroupElement = (CanvasEditElementGroup)this.element;
        editor.applyGroupMembers(editGroupElement);
    }

    private void releaseGroup() {
        CanvasEditElementGroup editGroupElement = (CanvasEditElementGroup)this.element;
        editor.ungroupMembers(editGroupElement, false);
    }

    @Override
    public void redo() {
        if(null == editor || null == element){
            return;
        }

        if (1 == this.actionType) {
            applyGroup();
        } else if (2 == this.actionType){
            releaseGroup();
        }
    }

    @Override
    public void undo() {
        if(null == editor || null == element){
            return;
        }

        if (1 == this.actionType) {
            releaseGroup();
        } else if (2 == this.actionType){
            applyGroup();
        }
    }

    /**
     * Returns the code passed to the constructor; only 1 and 2 have any effect in redo and undo.
     */
    public int getActionType() {
        return actionType;
    }
}
