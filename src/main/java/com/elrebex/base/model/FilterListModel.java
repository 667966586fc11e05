/*
 * Public name, isVip and type fields for one filter entry.
 */
package com.elrebex.base.model;

/**
 * 滤镜列表中的一项
 */
public class FilterListModel {
    public String name;
    public int isVip;
    public int type;
}
