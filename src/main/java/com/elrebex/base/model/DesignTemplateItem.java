/*
 * A template page, with the URLs of its detection and splice JSON.
 */
package com.elrebex.base.model;

/**
 * 模板中的一页，dataJson为画布数据
 */
public class DesignTemplateItem extends DesignContentItem {
    // 识别信息和融合信息的json地址
    public String detectJsonUrl;
    public String spliceJsonUrl;
}
