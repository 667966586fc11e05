/*
 * Converts between colour strings and ARGB ints and between millimetres and pixels at a given dpi.
 * It also formats a millisecond duration as a whole count of one Chinese time unit. Every method
 * is static and stands alone.
 */
package com.elrebex.design.util;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils
{
    /**
     * Accepts #RRGGBB, #AARRGGBB and the short #RGB and #ARGB forms; an empty string, a missing #
     * or any other length returns 0. Characters that are not hex digits reach Color.parseColor,
     * which throws IllegalArgumentException.
     */
    public static int parseHexColor(String hexString)
    {
        if(TextUtils.isEmpty(hexString))
        {
            return 0;
        }

        // #aabbcc 或 #aabbccdd 或 #abc 或 #abcd
        if(hexString.startsWith("#") 
                && (hexString.length() == 4 || hexString.length() == 5 
                || hexString.length() == 7 || hexString.length() == 9))
        {
            if(7 == hexString.length() || 9 == hexString.length())
            {
                return Color.parseColor(hexString);
            }
            else
            {
                String colorString = "#";
                
                // #ARGB格式拉长成为#AARRGGBB格式
                for(int i = 1; i < hexString.length(); ++i)
                {
                    // Each digit is written twice, so "#abc" becomes "#aabbcc" and "#8abc" becomes
                    // "#88aabbcc", which Color.parseColor reads with alpha first.
                    colorString += hexString.charAt(i);
                    colorString += hexString.charAt(i);
                }
    
                return Color.parseColor(colorString);
            }
        }
        return 0;
    }
    
    /**
     * Builds #RRGGBB, or #AARRGGBB when containAlpha is set, in lowercase; each channel is padded
     * to two digits, so red 10 gives "0a".
     */
    public static String toHexColor(int color, boolean containAlpha)
    {
        String hexColor = "#";
        if(containAlpha)
        {
            String hexA = Integer.toHexString(Color.alpha(color));
            hexA = hexA.length() >= 2 ? hexA : ("0" + hexA);
            hexColor += hexA;
        }
        String hexR = Integer.toHexString(Color.red(color));
        hexR = hexR.length() >= 2 ? hexR : ("0" + hexR);
        hexColor += hexR;

        String hexG = Integer.toHexString(Color.green(color));
        hexG = hexG.length() >= 2 ? hexG : ("0" + hexG);
        hexColor += hexG;

        String hexB = Integer.toHexString(Color.blue(color));
        hexB = hexB.length() >= 2 ? hexB : ("0" + hexB);
        hexColor += hexB;

        return hexColor;
    }

    /**
     * 毫米转换为像素,四舍五入
     */
    public static float mmToPx(float mm, int dpi)
    {
        // One inch is 25.4 mm, so 10 mm at 254 dpi gives 100 px. The float version still returns a
        // whole number because of the rounding.
        return Math.round(mm * dpi / 25.4f);
    }

    /**
     * 毫米转换为像素,四舍五入
     */
    public static int mmToPxInt(int mm, int dpi)
    {
        return Math.round(mm * dpi / 25.4f);
    }

    /**
     * 像素转换为毫米,四舍五入
     */
    public static float pxToMm(float px, int dpi)
    {
        // A dpi of 0 returns 0 instead of dividing; 300 px at 300 dpi is 25.4 mm and rounds to 25.
        if (dpi == 0)
        {
            return 0f;
        }
        else
        {
            return Math.round(px * 25.4f / dpi);
        }
    }

    /**
     * 像素转换为毫米,四舍五入
     */
    public static int pxToMmInt(int px, int dpi)
    {
        if (dpi == 0)
        {
            return 0;
        }
        else
        {
            return Math.round(px * 25.4f / dpi);
        }
    }

    public static String formatDuration(long duration){
        String time;
        // The thresholds are strict and the division truncates, so exactly one day gives "24小时",
        // 90 seconds gives "1分钟", and anything under one second gives "0秒".
        if (duration > 24 * 60 * 60 * 1000){ // 天
            time = String.valueOf(duration / (24 * 60 * 60 * 1000)) + "天";
        }else if (duration > 60 * 60 * 1000){ // 小时
            time = String.valueOf(duration / (60 * 60 * 1000)) + "小时";
        }else if (duration > 60 * 1000) { // 分钟
            time = String.valueOf(duration / (60 * 1000)) + "分钟";
        }else { // 秒钟
            time = String.valueOf(duration / 1000) + "秒";
        }
        return time;
    }

}
