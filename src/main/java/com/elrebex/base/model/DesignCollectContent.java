/*
 * Presents a favourite as a DesignContent by delegating to its detail JSON. That JSON is parsed
 * lazily into a template (type 1) or a work (type 2) and cached until the detail object is
 * replaced. getID and getConcreteID come from this object itself. Every other getter and setter
 * goes to the parsed content and falls back to 0, false or null when there is none. The name, size
 * and flag fields inherited by this object are never read by these overrides.
 */
package com.elrebex.base.model;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 收藏：type为1时detail是模板，为2时detail是作品，typeId是该模板或作品的ID
 * 其余属性都取自detail
 */
public class DesignCollectContent extends DesignContent {
    public long collectId;
    public int type;
    public long typeId;
    public JsonObject detail;

    /**
     * Cache of the last parse; transient so Gson skips it when serializing or deserializing this
     * object.
     */
    private transient JsonObject mParsedDetail;
    private transient DesignContent mDetailContent;

    /**
     * 把detail解析为模板或作品，类型未知时返回null
     */
    public DesignContent detailToDesignContent() {
        // Compares by reference, so it reparses only when detail is a different object. A field
        // changed inside the same JsonObject is not picked up.
        if (detail != mParsedDetail) {
            mParsedDetail = detail;
            // Cleared first, so a null detail or a type other than 1 or 2 leaves the result null
            // instead of keeping a stale parse.
            mDetailContent = null;
            if (detail != null) {
                if (1 == type) {
                    mDetailContent = new Gson().fromJson(detail, DesignTemplateContent.class);
                } else if (2 == type) {
                    mDetailContent = new Gson().fromJson(detail, DesignWorksContent.class);
                }
            }
        }
        return mDetailContent;
    }

    @Override
    public long getID() {
        // The favourite's own ID, not the template's or the work's.
        return collectId;
    }

    @Override
    public long getConcreteID() {
        return typeId;
    }

    @Override
    public long getTemplateID() {
        // A type other than 1 or 2, or a null detail, gives template ID 0.
        DesignContent content = detailToDesignContent();
        return content != null ? content.getTemplateID() : 0;
    }

    @Override
    public String getName() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getName() : null;
    }

    @Override
    public void setName(String name) {
        DesignContent content = detailToDesignContent();
        if (content != null) {
            // Changes only the parsed copy, never the detail JSON. If detail is later replaced,
            // the next call reparses and the new name is gone.
            content.setName(name);
        }
    }

    @Override
    public int getDesignType() {
        DesignContent content = detailToDesignContent();
        // 0 when the content is unknown; DesignContent defines only 1 to 3 as design types.
        return content != null ? content.getDesignType() : 0;
    }

    @Override
    public int getSizeType() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getSizeType() : 0;
    }

    @Override
    public int getWidth() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getHeight() : 0;
    }

    @Override
    public int getMmWidth() {
        DesignContent content = detailToDesignContent();
        // Also reached through the inherited getWidthMM, getHeightMM and getBleedMM, since those
        // call these overridden getters.
        return content != null ? content.getMmWidth() : 0;
    }

    @Override
    public int getMmHeight() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getMmHeight() : 0;
    }

    @Override
    public int getMmBleed() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getMmBleed() : 0;
    }

    @Override
    public boolean isVip() {
        DesignContent content = detailToDesignContent();
        // An unparsable favourite reads as not VIP, not bought and not collected.
        return content != null && content.isVip();
    }

    @Override
    public boolean isBuy() {
        DesignContent content = detailToDesignContent();
        return content != null && content.isBuy();
    }

    @Override
    public boolean isCollect() {
        DesignContent content = detailToDesignContent();
        return content != null && content.isCollect();
    }

    @Override
    public void setCollect(boolean collect) {
        DesignContent content = detailToDesignContent();
        if (content != null) {
            // Like setName, this updates only the cached parse.
            content.setCollect(collect);
        }
    }

    @Override
    public boolean isLocal() {
        DesignContent content = detailToDesignContent();
        // True only when the detail parsed as a work with isLocal set; a parsed template always
        // gives false.
        return content != null && content.isLocal();
    }

    @Override
    public int getEditState() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getEditState() : 0;
    }

    @Override
    public void setEditState(int editState) {
        DesignContent content = detailToDesignContent();
        if (content != null) {
            content.setEditState(editState);
        }
    }

    @Override
    public int getShareType() {
        DesignContent content = detailToDesignContent();
        // Returns 1 or 2 from the parsed template or work, and 0 when neither applies.
        return content != null ? content.getShareType() : 0;
    }

    @Override
    public String getCover() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getCover() : null;
    }

    @Override
    public String getPreviewImageURL() {
        DesignContent content = detailToDesignContent();
        return content != null ? content.getPreviewImageURL() : null;
    }

    @Override
    public List<DesignContentItem> getItemList() {
        DesignContent content = detailToDesignContent();
        // Null, not an empty list, when the content is unknown.
        return content != null ? content.getItemList() : null;
    }
}
