/*
 * Replays a style change on an element as JSON strings: redo applies newText and undo applies
 * oldText through applyStyleJsonToElement. An empty or null string stands for no style, so that
 * direction resets the element's effects instead.
 */
package com.elrebex.design.edit.undo;

import android.content.Context;
import android.text.TextUtils;

import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.EditElement;

public class StringPropertyCommand extends EditCommand {
    private CanvasEditController editor = null;

    private String oldText = null;
    private String newText = null;

    public StringPropertyCommand(Context context, EditElement editElement, CanvasEditController editor, String oldJsonString, String newJsonString) {
        super(context, editElement);
        this.editor = editor;
        this.oldText = oldJsonString;
        this.newText = newJsonString;
    }

    @Override
    public void redo() {
        if(null == editor){
            return;
        }

        // TextUtils.isEmpty is true for both null and "", so a command built with null on one side
        // resets effects for that side.
        if (TextUtils.isEmpty(newText)) {
            editor.resetElementEffects(element);
        } else {
            editor.applyStyleJsonToElement(element, newText, 1);
        }

    }

    @Override
    public void undo() {
        if(null == editor){
            return;
        }

        if (TextUtils.isEmpty(oldText)) {
            editor.resetElementEffects(element);
        } else {
            editor.applyStyleJsonToElement(element, oldText, 1);
        }
    }
}
