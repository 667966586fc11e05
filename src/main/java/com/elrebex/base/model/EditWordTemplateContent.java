/*
 * Public fields for one word template; isSelected starts false and callers flip it directly.
 */
package com.elrebex.base.model;

/**
 * 文字模板
 */
public class EditWordTemplateContent {
    public long wordTemplateId;
    // 输入样式
    public int type;
    public String imgDomain;
    public String previewImgUrl;
    // 画布数据和识别数据的地址
    public String jsonUrl;
    public String detectJsonUrl;
    public int isVip;
    // 搜索标识
    public String flag;
    public boolean isSelected;
}
