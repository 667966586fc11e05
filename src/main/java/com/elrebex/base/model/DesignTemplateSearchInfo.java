/*
 * A search suggestion that fits the shared search-history interface.
 */
package com.elrebex.base.model;

import com.elrebex.base.db.ICommon.ISearchHistoryModel;

/**
 * 模板搜索联想词
 */
public class DesignTemplateSearchInfo implements ISearchHistoryModel {
    private String keyword;
    private long time;

    /**
     * The history text is the keyword itself; setHistory writes the same field.
     */
    @Override
    public String getHistory() {
        return keyword;
    }

    @Override
    public void setHistory(String history) {
        keyword = history;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }
}
