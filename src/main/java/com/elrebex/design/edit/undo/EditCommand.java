/*
 * Base for the commands here: it holds the element a command acts on, which may be null, and
 * declares redo and undo.
 */
package com.elrebex.design.edit.undo;

import android.content.Context;

import com.elrebex.design.edit.EditElement;

public abstract class EditCommand {
    protected EditElement element = null;

    public EditCommand(Context context, EditElement element) {
        this.element = element;
    }

    public EditElement getElement() {
        return element;
    }

    public abstract void redo();

    public abstract void undo();
}
