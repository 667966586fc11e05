package com.elrebex.design.util;

/**
 * Html标签样本工具类
 */
public class HtmlUtils
{
    public static String getColorFontHtml(String color,String s)
    {
        // Spaces become &nbsp; and newlines become <br> so both survive HTML rendering. A null s
        // throws.
        String html = "<font color=" + color + ">" + s.replace(" ", "&nbsp;").replace("\n","<br>") + "</font>";
        return html;
    }
}
