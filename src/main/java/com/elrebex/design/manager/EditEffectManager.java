/*
 * Records the effect style string the stage reports for each photo and text element when it is
 * first seen, so that starting style can be looked up later. setStage rebuilds the map from the
 * stage's elements, addDefaultEffect records an element added afterwards, and getDefaultEffect
 * returns the stored string or null. getInstance returns the most recently constructed instance.
 */
package com.elrebex.design.manager;

import com.elrebex.design.edit.CanvasEditElement;
import com.elrebex.design.edit.CanvasEditPhotoElement;
import com.elrebex.design.edit.CanvasEditStage;
import com.elrebex.design.edit.CanvasEditTextElement;

import java.util.HashMap;
import java.util.Map;

public class EditEffectManager {
    private static EditEffectManager editEffectManager;
    private CanvasEditStage stage;
    private final Map<CanvasEditElement, String> defaultStyleMap = new HashMap<>();

    public EditEffectManager() {
        // The static field follows the latest construction, so getInstance returns null until one
        // exists and a later construction replaces the earlier one.
        editEffectManager = this;
    }

    public static EditEffectManager getInstance(){
        return editEffectManager;
    }
    public void setStage(CanvasEditStage stage) {
        if (stage == null) {
            return;
        }

        this.stage = stage;
        // Entries from the previous stage are dropped only once a non-null stage arrives; a null
        // stage leaves both stage and map as they were.
        defaultStyleMap.clear();
        if (stage.getEditElemList() == null) {
            return;
        }

        for (CanvasEditElement editElement : stage.getEditElemList()) {
            if (editElement instanceof CanvasEditPhotoElement || editElement instanceof CanvasEditTextElement) {
                defaultStyleMap.put(editElement, stage.getElementEffectStyleString(editElement));
            }
        }
    }

    public void addDefaultEffect(CanvasEditElement editElement) {
        if (editElement instanceof CanvasEditPhotoElement || editElement instanceof CanvasEditTextElement) {
            // An element already recorded keeps its first style, so later edits do not replace its
            // default; setStage must have run first, because the style comes from stage.
            if (!defaultStyleMap.containsKey(editElement)) {
                defaultStyleMap.put(editElement, stage.getElementEffectStyleString(editElement));
            }
        }
    }

    public String getDefaultEffect(CanvasEditElement editElement){
        return defaultStyleMap.get(editElement);
    }
}
