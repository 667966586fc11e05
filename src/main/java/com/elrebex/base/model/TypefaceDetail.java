/*
 * Font record stored through LitePal: getTypefaceFileName derives a bare name from fileUrl, and
 * saveToDB stamps the current time before writing.
 */
package com.elrebex.base.model;

import android.text.TextUtils;

import org.litepal.crud.LitePalSupport;

/**
 * 字体，最近使用的字体保存在本地数据库
 */
public class TypefaceDetail extends LitePalSupport {
    // 设计稿中的字体名
    public String psdTypefaceName;
    // 预览图
    public String imgUrl;
    // 字体文件地址
    public String fileUrl;
    // 最近使用时间
    public long time;

    /**
     * 字体文件名，即字体文件地址的最后一段去掉扩展名，如 http://host/fonts/Foo.ttf 为 Foo（取路径时再加 .ttf）
     */
    public String getTypefaceFileName() {
        if (TextUtils.isEmpty(fileUrl)) {
            return null;
        }
        String path = fileUrl;
        // The query is cut first, so .../Foo.ttf?v=2 still gives Foo; without any slash,
        // lastIndexOf returns -1 and the whole string is kept.
        int queryIndex = path.indexOf('?');
        if (queryIndex >= 0) {
            path = path.substring(0, queryIndex);
        }
        path = path.substring(path.lastIndexOf('/') + 1);
        // Only a lowercase .ttf suffix is removed, so Foo.otf and Foo.TTF come back unchanged.
        return path.endsWith(".ttf") ? path.substring(0, path.length() - 4) : path;
    }

    /**
     * 记入最近使用，同名字体只保留一条
     */
    public void saveToDB() {
        time = System.currentTimeMillis();
        // The matching row is updated, or a new one saved if none matches, and in either case it
        // carries the time set above.
        saveOrUpdate("psdTypefaceName=?", psdTypefaceName);
    }
}
