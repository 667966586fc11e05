/*
 * A LitePal-persisted template search entry whose interface accessors are routed onto the fields
 * keyWord and searchTime. Its stored columns are therefore named differently from the other
 * history models, yet callers can still treat it through ISearchHistoryModel like the rest.
 */
package com.elrebex.base.db;

import com.elrebex.base.db.ICommon.ISearchHistoryModel;

import org.litepal.crud.LitePalSupport;

public class TemplateSearchHistoryModel extends LitePalSupport implements ISearchHistoryModel {
    private String keyWord;
    private long searchTime;

    @Override
    public String getHistory() {
        return getKeyWord();
    }

    public String getKeyWord() {
        return keyWord;
    }

    public long getSearchTime() {
        return searchTime;
    }

    @Override
    public long getTime() {
        return getSearchTime();
    }

    @Override
    public void setHistory(String history) {
        setKeyWord(history);
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    @Override
    public void setTime(long time) {
        setSearchTime(time);
    }
}
