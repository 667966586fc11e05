package com.elrebex.design.util;

/**
 * Html标签样本工具类
 */
public class HtmlUtils
{
    public static String getColorFontHtml(String color,String text)
    {
        // Spaces become &nbsp; and newlines become <br> so both survive HTML rendering. A null text
        // throws.
        return "<font color=" + color + ">" + text.replace(" ", "&nbsp;").replace("\n","<br>") + "</font>";
    }
}
