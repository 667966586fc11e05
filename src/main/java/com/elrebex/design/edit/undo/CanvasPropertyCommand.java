/*
 * Records one change to the canvas background so it can be redone and undone through the
 * CanvasEditController. propertyType picks which controller setter runs and how the stored value
 * is cast: 0 expects a CanvasBackground, 1 a CanvasTransform, 2 a CanvasFrame, and 3 and 4 a
 * String. redo applies newValue and undo applies oldValue with the same dispatch, so the two
 * methods must be kept in step when a property code is added.
 */
package com.elrebex.design.edit.undo;

import android.content.Context;

import com.elrebex.design.edit.CanvasEditController;
import com.elrebex.design.edit.model.CanvasBackground;
import com.elrebex.design.edit.model.CanvasFrame;
import com.elrebex.design.edit.model.CanvasTransform;

public class CanvasPropertyCommand<T> extends EditCommand {
    private CanvasEditController editor = null;
    /**
     * Selects the branch in redo and undo; a value outside 0 to 4 makes both methods do nothing.
     */
    private int propertyType = 0;
    /**
     * Typed by the caller; a T that does not match propertyType throws ClassCastException at the
     * cast in the first redo or undo.
     */
    private T oldValue;
    private T newValue;

    public CanvasPropertyCommand(Context context, CanvasEditController editor, int propertyType, T oldWrapValue, T newWrapValue) {
        super(context, null);
        this.editor = editor;
        this.propertyType = propertyType;
        this.oldValue = oldWrapValue;
        this.newValue = newWrapValue;
    }

    @Override
    public void redo() {
        // A null editor or null newValue makes redo a no-op, so a command can still be recorded
        // with only its old side set.
        if (null == editor || null == newValue) {
            return;
        }

        if (0 == propertyType) {
            //背景
            CanvasBackground background = (CanvasBackground) newValue;
            // A background without a texture passes empty strings for both texture mode and URI,
            // not null.
            String texturenMode = background.texture == null ? "" : background.texture.mode;
            String texturenUri = background.texture == null ? "" : background.texture.uri;
            // Only the first entry of colour.colors reaches the controller, so with two entries
            // only the first is used; a null colour, null list or empty list passes an empty
            // string.
            String colour = background.colour == null || background.colour.colors == null || background.colour.colors.isEmpty() ? "" : background.colour.colors.get(0);
            editor.setCanvasBackground(texturenMode, texturenUri, colour, background.transform, background.maskURI, background.frame, background.stroke, background.shadow, background.effectLayers, false);
        } else if (1 == propertyType) {
            //背景变形
            CanvasTransform transform = (CanvasTransform) newValue;
            // All five transform fields are passed together, so each one is replaced, not only
            // those that changed.
            editor.setBackgroundTransform(transform.left, transform.top, transform.scaleX, transform.scaleY, transform.rotate, false);
        } else if (2 == propertyType) {
            //背景外框
            CanvasFrame frame = (CanvasFrame) newValue;
            editor.setBackgroundFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.opacity, false);
        } else if (3 == propertyType) {
            //背景蒙层
            editor.setBackgroundMaskUri((String) newValue, false);
        } else if (4 == propertyType) {
            //背景效果
            editor.applyEffectStyleJson((String)newValue, 1, false);
        }
    }

    @Override
    public void undo() {
        // Uses the same guards and dispatch as redo, but reads oldValue, so a null oldValue makes
        // undo a no-op.
        if (null == editor || null == oldValue) {
            return;
        }

        if (0 == propertyType) {
            //背景
            CanvasBackground background = (CanvasBackground) oldValue;
            String texturenMode = background.texture == null ? "" : background.texture.mode;
            String texturenUri = background.texture == null ? "" : background.texture.uri;
            String colour = background.colour == null || background.colour.colors == null || background.colour.colors.isEmpty() ? "" : background.colour.colors.get(0);
            editor.setCanvasBackground(texturenMode, texturenUri, colour, background.transform, background.maskURI, background.frame, background.stroke, background.shadow, background.effectLayers, false);
        } else if (1 == propertyType) {
            //背景变形
            CanvasTransform transform = (CanvasTransform) oldValue;
            editor.setBackgroundTransform(transform.left, transform.top, transform.scaleX, transform.scaleY, transform.rotate, false);
        } else if (2 == propertyType) {
            //背景外框
            CanvasFrame frame = (CanvasFrame) oldValue;
            editor.setBackgroundFrame(frame.mode, frame.uri, frame.stretchArea, frame.displayArea, frame.scaleX, frame.opacity, false);
        } else if (3 == propertyType) {
            //背景蒙层
            editor.setBackgroundMaskUri((String) oldValue, false);
        } else if (4 == propertyType) {
            //背景效果
            editor.applyEffectStyleJson((String)oldValue, 1, false);
        }
    }
}
