/*
 * A single page of a design: its source template, size, image, video, H5 and JSON URLs, and the
 * raw canvas JSON. The extra getters are aliases that read the same fields.
 */
package com.elrebex.base.model;

/**
 * 设计内容中的一页
 */
public class DesignContentItem {
    public long typeTemplateId;
    public String typeTemplateName;
    public int width;
    public int height;
    public String imgUrl;
    public String videoUrl;
    public String h5Url;
    public String jsonUrl;
    public String dataJson;

    public long getTypeTemplateId() {
        return typeTemplateId;
    }

    /**
     * Alias of getTypeTemplateId, kept so both spellings reach the same field.
     */
    public long getTypeTemplateID() {
        return getTypeTemplateId();
    }

    public String getTypeTemplateName() {
        return typeTemplateName;
    }

    /**
     * The page name is the source template name.
     */
    public String getName() {
        return getTypeTemplateName();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getImageURL() {
        return imgUrl;
    }

    public String getImagePreviewURL() {
        // There is no separate preview field, so the preview and the full image share imgUrl.
        return imgUrl;
    }

    public String getVideoURL() {
        return videoUrl;
    }

    public String getH5URL() {
        return h5Url;
    }

    public String getJsonURL() {
        return jsonUrl;
    }

    public String getDataJson() {
        return dataJson;
    }
}
