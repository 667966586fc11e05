/*
 * An AI painting record stored through LitePal.
 */
package com.elrebex.base.model;

import org.litepal.crud.LitePalSupport;

/**
 * AI绘画记录，保存在本地数据库
 */
public class AIPaintingRecord extends LitePalSupport {
    public String uuid;
    public long userId;
    public long time;
    public String prompt;
    // 风格ID
    public int style;
    public int width;
    public int height;
    // 参考图和结果图的本地路径
    public String referencePath;
    public String imagePath;

    /**
     * Delegates to LitePal's delete, which removes this record's row.
     */
    public void deleteFromDB() {
        delete();
    }
}
