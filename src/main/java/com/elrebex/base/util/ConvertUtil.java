/*
 * Static helpers that parse strings into numbers with a fallback, format millisecond spans and
 * timestamps as text, convert between pixels, millimetres and screen-width fractions, and convert
 * colours between ARGB ints and "#" hex strings. The methods share no state and do not call each
 * other. Each number parser returns the caller's default when the text is empty or cannot be
 * parsed, instead of throwing. convertColorToString emits 7- or 9-character strings, which
 * convertColorToInt accepts and reads back.
 */
package com.elrebex.base.util;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ConvertUtil {
    public static float convertToFloat(String floatStr, float defaultValue) {
        // TextUtils.isEmpty treats both null and "" as empty, so neither reaches the parser.
        if (TextUtils.isEmpty(floatStr)) {
            return defaultValue;
        }
        try {
            return Float.parseFloat(floatStr);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long convertToLong(String longStr, long defaultValue) {
        if (TextUtils.isEmpty(longStr)) {
            return defaultValue;
        }
        try {
            // Out-of-range text such as "9223372036854775808" makes parseLong throw
            // NumberFormatException, so the default is returned.
            return Long.parseLong(longStr);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static double convertToDouble(String doubleStr, double defaultValue) {
        if (TextUtils.isEmpty(doubleStr)) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(doubleStr);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int convertToInt(String intStr, int defaultValue) {
        if (TextUtils.isEmpty(intStr)) {
            return defaultValue;

        }

        try {
            return Integer.parseInt(intStr);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Picks the largest unit the span strictly exceeds and truncates toward zero. For example,
     * 90000000 ms is over an hour but not over a day, so 90000000 / 3600000 = 25 gives "25小时".
     * Exactly 86400000 ms is not greater than a day, so it reports 24 hours. Negative spans fall
     * through to the seconds branch.
     */
    public static String convertTimeDiff(long diffTime) {
        if (diffTime > 1000 * 60 * 60 * 24) {
            return String.valueOf(diffTime / (1000 * 60 * 60 * 24)) + "天";
        } else if (diffTime > 1000 * 60 * 60) {
            return String.valueOf(diffTime / (1000 * 60 * 60)) + "小时";
        } else if (diffTime > 1000 * 60) {
            return String.valueOf(diffTime / (1000 * 60)) + "分钟";
        } else {
            return String.valueOf(diffTime / 1000) + "秒";
        }
    }

    /**
     * Print size: pixels at the given dpi to whole millimetres (25.4 mm an inch), rounded.
     */
    public static int convertPxToMM(float px, int dpi) {
        return Math.round(px * 25.4f / dpi);
    }

    public static int convertMMToPx(float mm, int dpi) {
        // Inverse of convertPxToMM. For example, 10 mm at 300 dpi is 10 * 300 / 25.4 = 118.1,
        // which rounds to 118 px.
        return Math.round(mm * dpi / 25.4f);
    }

    /**
     * Maps a 0..100 slider progress linearly onto min..max, fractions of the screen width, and
     * returns that width in pixels.
     */
    public static int convertProgressToThickness(float minThickness, float maxThickness, int progress) {
        // For example, min 0.01, max 0.05 and progress 50 give 0.03. On a 1080-pixel-wide display
        // that is 32.4, which rounds to 32. Resources.getSystem() reports the whole display's
        // width, not any view's.
        float fraction = minThickness + (maxThickness - minThickness) * progress / 100f;
        return Math.round(fraction * Resources.getSystem().getDisplayMetrics().widthPixels);
    }

    public static String convertTimestampToDate(long timeMillis) {
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // callers. The output uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(timeMillis));
    }

    /**
     * 将颜色值转成16进制字符串
     */
    public static String convertColorToString(int color, boolean useAlpha) {
        // Builds "#", then optional alpha, then RRGGBB. Each 0..255 channel is padded to two
        // lowercase hex digits; for example, red 10 becomes "a", then "0a".
        String colorString = "#";
        if (useAlpha) {
            int alpha = Color.alpha(color);
            String alphaString = Integer.toHexString(alpha);
            alphaString = alphaString.length() < 2 ? "0" + alphaString : alphaString;
            colorString += alphaString;
        }

        int red = Color.red(color);
        String redString = Integer.toHexString(red);
        redString = redString.length() < 2 ? "0" + redString : redString;
        colorString += redString;

        int green = Color.green(color);
        String greenString = Integer.toHexString(green);
        greenString = greenString.length() < 2 ? "0" + greenString : greenString;
        colorString += greenString;

        int blue = Color.blue(color);
        String blueString = Integer.toHexString(blue);
        blueString = blueString.length() < 2 ? "0" + blueString : blueString;
        colorString += blueString;

        return colorString;
    }

    /**
     * 将颜色字符串转成颜色Int
     */
    public static int convertColorToInt(String colorStr) {
        // 0 is both the failure result and the value of fully transparent black.
        if (TextUtils.isEmpty(colorStr)) {
            return 0;
        }

        // Only "#" followed by 3, 4, 6 or 8 characters passes. Other lengths return 0. Non-hex
        // characters are not checked here, so Color.parseColor throws IllegalArgumentException for
        // them.
        if (!colorStr.startsWith("#") || (colorStr.length() != 4 && colorStr.length() != 5 && colorStr.length() != 7 && colorStr.length() != 9)) {
            return 0;
        }

        if (7 == colorStr.length() || 9 == colorStr.length()) {
            return Color.parseColor(colorStr);
        }

        // Short forms double each digit: "#f0a" becomes "#ff00aa", and "#8f0a" becomes "#88ff00aa"
        // with alpha first.
        String tempStr = "#";
        for(int i = 1; i < colorStr.length(); i++) {
            tempStr += colorStr.charAt(i);
            tempStr += colorStr.charAt(i);
        }
        return Color.parseColor(tempStr);
    }
}
