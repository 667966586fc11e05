/*
 * Mirrors data.json in an upload package: design size and unit, plus one entry per page.
 */
package com.elrebex.base.model;

import java.util.List;

/**
 * 上传包根目录下data.json的内容
 */
public class DesignUploadDetail {
    public String version;
    public int sizeType;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    public int mmBleed;
    public List<UploadItem> items;

    /**
     * One page entry; index is its position in the design.
     */
    public static class UploadItem {
        public int index;
        public String name;
        public long typeTemplateId;
        public long designId;
    }
}
