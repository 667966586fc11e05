/*
 * Records, per canvas element, the effect style string the stage reports for it, so callers can
 * later read back the style an element had when it was first recorded. setStage rebuilds the map
 * from the stage's element list, and addDefaultEffect adds single elements afterward; it reads
 * through this.stage, so a stage must be set first. The most recently constructed instance is kept
 * in a static field for getInstance until release clears it.
 */
package com.elrebex.base.manager;

import com.elrebex.base.edit.CanvasEditElement;
import com.elrebex.base.edit.CanvasEditPhotoElement;
import com.elrebex.base.edit.CanvasEditStage;
import com.elrebex.base.edit.CanvasEditTextElement;

import java.util.HashMap;
import java.util.Map;

public class EditEffectManager {

    /**
     * Set by each constructor call and cleared by release, so getInstance returns null before any
     * construction or after release.
     */
    private static EditEffectManager editEffectManager;

    private CanvasEditStage stage;
    private final Map<CanvasEditElement, String> defaultStyleMap = new HashMap<>();

    public EditEffectManager(){
        editEffectManager = this;
    }

    public static EditEffectManager getInstance(){
        return editEffectManager;
    }

    public void addDefaultEffect(CanvasEditElement editElement){
        // Only photo and text elements are recorded, and an element already in the map keeps its
        // first style instead of being overwritten.
        if((editElement instanceof CanvasEditPhotoElement || editElement instanceof CanvasEditTextElement) && !defaultStyleMap.containsKey(editElement)){
            String effect = stage.getElementEffectStyleString(editElement);
            defaultStyleMap.put(editElement, effect);
        }
    }

    public String getDefaultEffect(CanvasEditElement editElement){
        return defaultStyleMap.get(editElement);
    }

    public void release(){
        editEffectManager = null;
        defaultStyleMap.clear();
    }

    public void setStage(CanvasEditStage stage){
        if(stage == null) {
            return;
        }
        if(stage != this.stage && this.stage != null){
            defaultStyleMap.clear();
        }
        this.stage = stage;
        // The map is emptied for every non-null stage, including the same stage again, so it holds
        // only entries from the current element list.
        defaultStyleMap.clear();
        if(stage.getEditElemList() == null){
            return;
        }
        for (CanvasEditElement editElement : stage.getEditElemList()) {
            if(!(editElement instanceof CanvasEditPhotoElement) && !(editElement instanceof CanvasEditTextElement)){
                continue;
            }
            String effect = stage.getElementEffectStyleString(editElement);
            defaultStyleMap.put(editElement, effect);
        }
    }
}
