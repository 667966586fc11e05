/*
 * Tag for a word template group: a group id and a display name kept behind accessors, plus a
 * public selection flag that is read and set directly.
 */
package com.elrebex.base.model;

public class EditWordTemplateTag
{
    private long wordTemplateGroupId;
    private String name;
    public boolean isSelected;

    public void setName(String name) {
        this.name = name;
    }

    public void setWordTemplateGroupId(long wordTemplateGroupId) {
        this.wordTemplateGroupId = wordTemplateGroupId;
    }

    public String getName() {
        return name;
    }

    public long getWordTemplateGroupId() {
        return wordTemplateGroupId;
    }
}
