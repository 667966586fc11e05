/*
 * One AI writing mode: its ID, name, icon, keyword hint, style choices and prompt format.
 */
package com.elrebex.base.model;

import android.graphics.Bitmap;

import java.util.List;

/**
 * AI写作的一种创作配置
 */
public class AIWritingConfig {
    public int configId;
    public String name;
    public Bitmap icon;
    public String keywordHint;
    public List<String> styleList;
    // 提示词格式：关键字、(风格、)字数
    public String promptFormat;
}
