/*
 * Helpers that pull small pieces out of strings: a currency symbol, a file extension and the last
 * path segment, plus a prefix test against several candidates.
 */
package com.elrebex.base.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串相关工具方法
 */
public class StringUtil {

    /**
     * 获取货币符号，货币符号可能是多个字符，比如HKD、HK$
     */
    public static String getCurrencySymbol(String currencyStr) {
        //匹配货币符号
        Pattern pattern = Pattern.compile("(HK\\$|HKD|港币|[\\p{Sc}A-Za-z]+)");
        // Alternatives are tried in order at each position, so "港币", which the letter-and-symbol
        // class cannot match, is still found; "$9.99" yields "$", "US$5" yields "US$", and digits
        // alone yield "".
        Matcher matcher = pattern.matcher(currencyStr);
        if (matcher.find()) {
            String currencySymbol = matcher.group(1);
            return currencySymbol;
        }

        return "";
    }

    /**
     * 获取文件的扩展名
     *
     * @return 扩展名，不带点
     */
    public static String getExtensionName(String filename) {
        if (!TextUtils.isEmpty(filename)) {
            int index = filename.lastIndexOf('.');
            // "a.png" gives "png", "a." gives "" because the dot is last, and ".gitignore" gives
            // "gitignore".
            if (index > -1 && index < filename.length() - 1) {
                return filename.substring(index + 1);
            }
        }

        return "";
    }

    /**
     * 根据/或者\进行分割，返回最后一个字符串
     */
    public static String getLastStrBySlashSplit(String path) {
        // split drops trailing empty strings, so "a/b/" gives "b"; a lone "/" splits to an empty
        // array, and the path itself is returned.
        String[] tmp = path.split("[/\\\\]");

        String result = path;
        if (tmp.length > 0) {
            result = tmp[tmp.length - 1];
        }
        return result;
    }

    /**
     * 判断字符串是否以start中的元素开头的，如果start为null或为空则返回true
     */
    public static boolean startsWith(String str, String[] start) {
        // Empty or null text is false even when start is empty; the empty-start true applies only
        // to non-empty text.
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        if (start == null || start.length == 0) {
            return true;
        }

        for (int i = 0; i < start.length; i++) {
            if (str.startsWith(start[i])) {
                return true;
            }
        }
        return false;
    }

}
