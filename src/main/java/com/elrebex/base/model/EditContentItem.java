/*
 * Plain holder of one page's ids, template name, local file paths and thumbnail, with public
 * fields and no methods.
 */
package com.elrebex.base.model;

/**
 * 编辑数据中的一页，随 EditContent 保存在本地数据库
 */
public class EditContentItem {
    public long worksId;
    public long designId;
    public long typeTemplateId;
    public String typeTemplateName;
    // 画布数据、识别数据、融合数据的本地路径
    public String jsonPath;
    public String detectJsonPath;
    public String spliceJsonPath;
    // 图片资源目录
    public String imageResRoot;
    // 缩略图（本地路径或网络地址）
    public String thumbURI;
}
