package com.elrebex.base.model;

/**
 * 模板搜索联想词
 */
public class DesignTemplateSearchInfo {
}
