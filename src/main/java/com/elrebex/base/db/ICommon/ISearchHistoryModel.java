/*
 * Common accessors for a stored search entry: its text and time.
 */
package com.elrebex.base.db.ICommon;

public interface ISearchHistoryModel {
    long getTime();

    String getHistory();

    void setTime(long time);

    void setHistory(String history);

}
