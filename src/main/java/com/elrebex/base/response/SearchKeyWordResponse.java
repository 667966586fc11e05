/*
 * Holds a list of search keyword entries, each adapted to ISearchHistoryModel so it can be handled
 * like a history record.
 */
package com.elrebex.base.response;

import com.elrebex.base.db.ICommon.ISearchHistoryModel;

import java.util.List;

public class SearchKeyWordResponse {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean implements ISearchHistoryModel{
        private String name;
        private long templateTagId;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public long getTemplateTagId() {
            return templateTagId;
        }

        public void setTemplateTagId(long templateTagId) {
            this.templateTagId = templateTagId;
        }

        /**
         * The history text is the keyword name, and setHistory writes name.
         */
        @Override
        public String getHistory() {
            return name;
        }

        @Override
        public void setHistory(String history) {
            setName(history);
        }

        /**
         * No timestamp is stored: getTime always returns 0 and setTime discards its argument.
         */
        @Override
        public long getTime() {
            return 0;
        }

        @Override
        public void setTime(long time) {
        }
    }
}
