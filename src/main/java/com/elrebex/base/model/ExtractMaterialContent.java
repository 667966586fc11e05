/*
 * Three lists of strings with no defaults, so each starts null.
 */
package com.elrebex.base.model;

import java.util.List;

/**
 * 从分享内容中提取出的素材
 */
public class ExtractMaterialContent {
    public List<String> videos;
    public List<String> images;
    public List<String> text;
}
