/*
 * Converts an element's customData to and from json with Gson: create reads customType and sticky
 * by hand, then lets getDataClass choose the class that the data object is parsed into. toJson
 * writes the same field names back, and parse errors are printed and swallowed.
 */
package com.elrebex.base.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * 画布元素的自定义数据，以json保存在元素的customData中
 * customType：1图片效果（PhotoEffectInfo），2文字效果（TextEffectInfo），3贴纸（StickyInfo）
 */
public class EditElementCustomData<T> {
    private int customType;
    private boolean sticky;
    private T data;

    /**
     * 从json创建，json为空或无法解析时返回空的自定义数据，不会返回null
     */
    @SuppressWarnings("unchecked")
    public static EditElementCustomData<?> create(String json) {
        EditElementCustomData customData = new EditElementCustomData();
        if (TextUtils.isEmpty(json)) {
            return customData;
        }
        try {
            // A root that is not an object, such as [1] or a bare string, throws here and lands in
            // the catch.
            JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
            if (jsonObject.has("customType")) {
                // Fields are set as they are read, so a later failure keeps earlier ones, e.g.
                // customType survives a malformed sticky.
                customData.customType = jsonObject.get("customType").getAsInt();
            }
            if (jsonObject.has("sticky")) {
                customData.sticky = jsonObject.get("sticky").getAsBoolean();
            }
            JsonElement dataElement = jsonObject.get("data");
            Class<?> dataClass = getDataClass(customData.customType);
            // Example: {customType:2, data:{wordTemplateId:5}} gives a TextEffectInfo with
            // wordTemplateId 5; if data is missing, null or not an object, data stays null.
            if (dataClass != null && dataElement != null && dataElement.isJsonObject()) {
                customData.data = new Gson().fromJson(dataElement, dataClass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return customData;
    }

    private static Class<?> getDataClass(int customType) {
        switch (customType) {
            case 1:
                return PhotoEffectInfo.class;
            case 2:
                return TextEffectInfo.class;
            case 3:
                return StickyInfo.class;
            default:
                // 0, the default when the json has no customType, lands here along with every
                // other unlisted value.
                return null;
        }
    }

    public String toJson() {
        // Gson leaves null fields out by default, so an unset data is not written.
        return new Gson().toJson(this);
    }

    public void setCustomType(int customType) {
        this.customType = customType;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    @SuppressWarnings("unchecked")
    public <D> D getData() {
        // The caller's target type decides D; if it differs from the stored class, a
        // ClassCastException is thrown where the result is assigned.
        return (D) data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public static class StickyInfo {
        private long stickyTagId;

        public long getStickyTagId() {
            return stickyTagId;
        }

        public void setStickyTagId(long stickyTagId) {
            this.stickyTagId = stickyTagId;
        }
    }

    /**
     * Inherits stickyTagId, so for customType 1 Gson fills both stickyTagId and wordTemplateId.
     */
    public static class PhotoEffectInfo extends StickyInfo {
        private long wordTemplateId;

        public long getWordTemplateId() {
            return wordTemplateId;
        }
    }

    public static class TextEffectInfo {
        private long wordTemplateId;

        public long getWordTemplateId() {
            return wordTemplateId;
        }

        public void setWordTemplateId(long wordTemplateId) {
            this.wordTemplateId = wordTemplateId;
        }
    }
}
