package com.elrebex.base.util;

public class TextColorUtils {
    /**
     * 获取带颜色的html文本，空格和换行转换为html形式
     */
    public static String getHtmlText(String color, String textStr) {
        // Spaces become &nbsp; so repeated spaces survive HTML whitespace collapsing.
        return "<font color=" + color + ">" + textStr.replace(" ", "&nbsp;").replace("\n", "<br>") + "</font>";
    }
}
