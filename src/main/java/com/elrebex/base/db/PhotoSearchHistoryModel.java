/*
 * A LitePal-persisted photo search entry that keeps the query text and its time in fields named
 * history and time. LitePal maps these fields to the table's columns.
 */
package com.elrebex.base.db;

import com.elrebex.base.db.ICommon.ISearchHistoryModel;

import org.litepal.crud.LitePalSupport;

public class PhotoSearchHistoryModel extends LitePalSupport implements ISearchHistoryModel {
    private String history;
    private long time;

    @Override
    public String getHistory() {
        return history;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setHistory(String history) {
        this.history = history;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }
}
