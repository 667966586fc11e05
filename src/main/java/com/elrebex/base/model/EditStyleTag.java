/*
 * Serializable id and name pair filled by its only constructor, so both must be passed; the
 * negative constants give the locally added tags their ids.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class EditStyleTag implements Serializable
{
    // 本地添加的标签：圆角、描边
    public static final long ID_ROUND_CORNER = -1;
    public static final long ID_STROKE = -2;

    /**
     * Stays 0 when no tag id is assigned.
     */
    public long styleTagId = 0;
    public String name;

    public EditStyleTag(long styleTagId, String name)
    {
        this.styleTagId = styleTagId;
        this.name = name;
    }
}
