/*
 * Get and set pair for a search history string and a long time.
 */
package com.elrebex.design.db.ICommon;

public interface ISearchHistoryModel {

    String getHistory();

    void setHistory(String history);

    long getTime();

    void setTime(long time);

}
