package com.elrebex.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtil {
    public static Date getCurrDate() {
        return new Date();
    }

    /**
     * Seconds since the epoch.
     */
    public static long getCurrTimeSec() {
        return System.currentTimeMillis() / 1000;
    }

    public static String getFormatDate(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * The day as "yyyyMMdd", e.g. for default work names.
     */
    public static String getFormatDay(Date date) {
        return getFormatDate(date, "yyyyMMdd");
    }

    /**
     * Parses "yyyy-MM-dd"; one-digit months and days are accepted too.
     */
    public static Date parse(String date) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date);
    }

    /**
     * Whole years from the birthday to today.
     */
    public static int getAge(Date birthDay) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDay);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Not yet had this year's birthday.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
