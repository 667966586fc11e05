/*
 * An AI writing session stored through LitePal. It keeps the user, the mode, the keyword, the
 * prompt sent and the content returned. saveToDB and deleteFromDB delegate to LitePal's save and
 * delete.
 */
package com.elrebex.base.model;

import org.litepal.crud.LitePalSupport;

/**
 * AI写作记录，保存在本地数据库
 */
public class AIWritingRecord extends LitePalSupport {
    public String uuid;
    public long userId;
    public long time;
    public int configId;
    public String name;
    public String keyword;
    public String prompt;
    public String resultContent;

    /**
     * Leaves every field at its default, time included (0).
     */
    public AIWritingRecord() {
    }

    public AIWritingRecord(String uuid, long userId, int configId, String name, String keyword, String prompt, String resultContent) {
        this.uuid = uuid;
        this.userId = userId;
        this.configId = configId;
        this.name = name;
        this.keyword = keyword;
        this.prompt = prompt;
        this.resultContent = resultContent;
        // Time is stamped in epoch milliseconds when the record is built, not when saveToDB runs.
        this.time = System.currentTimeMillis();
    }

    /**
     * Delegates to LitePal's save, which inserts the row or updates it if it is already stored.
     */
    public void saveToDB() {
        save();
    }

    public void deleteFromDB() {
        delete();
    }
}
