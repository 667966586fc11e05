package com.elrebex.base.model;

import com.elrebex.base.db.ICommon.ISearchHistoryModel;

/**
 * 模板搜索联想词，与搜索历史共用列表
 */
public class DesignTemplateSearchInfo implements ISearchHistoryModel {
    private String keyword;

    @Override
    public String getHistory() {
        return keyword;
    }

    @Override
    public void setHistory(String history) {
        this.keyword = history;
    }

    @Override
    public long getTime() {
        return 0;
    }

    @Override
    public void setTime(long time) {
    }
}
