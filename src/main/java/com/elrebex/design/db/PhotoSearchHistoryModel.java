/*
 * Stores one search query string and a long time value as a LitePal row, and exposes the query
 * through SearchHistory so history code can read entries without knowing this table type.
 */
package com.elrebex.design.db;

import com.elrebex.design.db.history.SearchHistory;

import org.litepal.crud.LitePalSupport;

/**
 * 图片搜索历史数据模型
 */
public class PhotoSearchHistoryModel extends LitePalSupport implements SearchHistory{
    private String history;
    private long time;

    @Override
    public String getHistory() {
        return history;
    }

    public long getTime() {
        return time;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
