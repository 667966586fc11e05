/*
 * Computes an age from a birth date and formats or parses dates with SimpleDateFormat patterns.
 * formatDate uses the shared defaultLocale, while parseDate uses the no-argument constructor and
 * the fixed yyyy-MM-dd pattern.
 */
package com.elrebex.design.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class DateUtils {
  /**
   * This is read at class load and used by every formatDate call; reassigning it changes later
   * output.
   */
  public static Locale defaultLocale = Locale.getDefault();

  /**
   * 给定生日日期，返回年龄
   * 
   * @param birthDay 生日
   * @return 年龄
   * @throws Exception 生日晚于当前时间时抛出异常
   */
  public static int getAge(Date birthDay) throws Exception {
    Calendar cal = Calendar.getInstance();

    // A birth date after the current moment throws IllegalArgumentException.
    if (cal.getTime().before(birthDay)) {
      throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
    }

    int yearNow = cal.get(Calendar.YEAR);
    int monthNow = cal.get(Calendar.MONTH);
    int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

    cal.setTime(birthDay);
    int yearBirth = cal.get(Calendar.YEAR);
    int monthBirth = cal.get(Calendar.MONTH);
    int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

    int age = yearNow - yearBirth;

    // The year difference drops by one while this year's birthday is still ahead. Born in month 6
    // day 20 and checked in month 6 day 19, or checked in any earlier month, the age is one less.
    if (monthNow <= monthBirth) {
      if (monthNow == monthBirth) {
        // monthNow==monthBirth
        if (dayOfMonthNow < dayOfMonthBirth){
          age--;
        }
      } else {
        // monthNow<monthBirth
        age--;
      }
    }

    return age;
  }

  public static Date now() {
    return new Date();
  }

  /**
   * 日期格式化
   * 
   * @param date 日期
   * @param format 格式
   */
  public static String formatDate(Date date, String format) {
    String formatDate = null;
    if (date == null) {// 校验
      return "";
    }
    // A pattern that SimpleDateFormat rejects falls back to yyyy-MM-dd. A null date returns an
    // empty string, and null comes back only if the fallback also fails.
    try {
      formatDate = new SimpleDateFormat(format, defaultLocale).format(date);
    } catch (Exception ex) {
      // 转化异常 格式化成默认年月日
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", defaultLocale);
      try {
        formatDate = sdf.format(date);
      } catch (Exception e) {
        formatDate = null;
      }
    }
    return formatDate;
  }

  /**
   * 格式化成compact格式 "yyyyMMdd"
   */
  public static String formatCompactDate(Date date){
    return formatDate(date, "yyyyMMdd");
  }

  /**
   * 解析字符串输出date格式
   * 异常抛出，使用方自行捕获
   */
  public static Date parseDate(String date) throws ParseException {
    // SimpleDateFormat is lenient by default and parse may stop before the end of the text, so
    // ParseException is thrown only when no date can be read from the start.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return sdf.parse(date);
  }
}
