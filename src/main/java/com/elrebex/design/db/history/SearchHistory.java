/*
 * Gives search-history code one accessor for the query text.
 */
package com.elrebex.design.db.history;

/**
 * 搜索历史记录接口
 */
public interface SearchHistory {
    public String getHistory();
}
