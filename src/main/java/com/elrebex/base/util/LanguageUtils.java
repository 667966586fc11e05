/*
 * Turns a stored app-language tag into a Locale and wraps a Context so its resources use that
 * Locale. The tag is saved and read under a single preference key. getLocalByLanguage maps the tag
 * to a Locale, and attachBaseContext applies that Locale through a configuration context on API 24
 * and above.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.elrebex.base.BaseApplication;

import java.util.Locale;

/**
 * <语言相关工具>
 *
 */
public class LanguageUtils {
    /***简体中文*/
    public static final String LANG_ZH_CN = "zh-CN";
    /***繁体中文*/
    public static final String LANG_ZH_TW = "zh-TW";
    /***英文*/
    public static final String LANG_EN = "en";
    /***日文*/
    public static final String LANG_JA = "ja";
    /***葡萄牙文*/
    public static final String LANG_PT = "pt";
    /***西班牙文*/
    public static final String LANG_ES = "es";
    /***法文*/
    public static final String LANG_FR = "fr";
    /***意大利文*/
    public static final String LANG_IT = "it";
    /***德文*/
    public static final String LANG_DE = "de";
    /***韩文*/
    public static final String LANG_KO = "ko";
    /***阿拉伯*/
    public static final String LANG_AR = "ar";
    /***俄语*/
    public static final String LANG_RU = "ru";

    /**
     * 获取当前APP语言设置
     *
     * @return 语言标识
     */
    public static String getAppLanguage() {
        // Returns an empty string when no language has been saved; getLocalByLanguage then falls
        // through to the system default.
        return PreferenceUtil.getString("PREF_APP_LANGUAGE", "");
    }

    /**
     * * 设置保存当前app语言
     *
     * @param lang
     */
    public static void saveAppLanguage(String lang) {
        PreferenceUtil.putString("PREF_APP_LANGUAGE", lang);
    }

    /**
     * <通过语言获取Local SIMPLIFIED_CHINESE, TRADITIONAL_CHINESE, JAPANESE, PORTUGUESE, SPANISH, FRENCH, ITALIAN, GERMAN, KOREAN>
     *
     * @param lang
     * @return
     */
    public static Locale getLocalByLanguage(String lang) {
        //国内版设置简体中文
        if (!BaseApplication.getDefaultApplication().isOverseasVersion()) {
            // On this branch the tag is ignored entirely, so saved languages only take effect on
            // the overseas version.
            return Locale.SIMPLIFIED_CHINESE;
        }

        //未匹配时使用系统默认设置
        Locale locale = Locale.getDefault();
        // Tags are matched exactly and case-sensitively against the LANG_ constants, so "EN" or
        // "zh-cn" keeps the system default. "pt" yields a language-only Portuguese locale with no
        // country.
        if (TextUtils.equals(lang, LANG_EN)) {
            locale = Locale.ENGLISH;
        } else if (TextUtils.equals(lang, LANG_ZH_CN)) {
            locale = Locale.SIMPLIFIED_CHINESE;
        } else if (TextUtils.equals(lang, LANG_ZH_TW)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (TextUtils.equals(lang, LANG_JA)) {
            locale = Locale.JAPANESE;
        } else if (TextUtils.equals(lang, LANG_PT)) {
            locale = new Locale("pt");
        } else if (TextUtils.equals(lang, LANG_ES)) {
            locale = new Locale("es");
        } else if (TextUtils.equals(lang, LANG_FR)) {
            locale = Locale.FRENCH;
        } else if (TextUtils.equals(lang, LANG_IT)) {
            locale = Locale.ITALIAN;
        } else if (TextUtils.equals(lang, LANG_DE)) {
            locale = Locale.GERMAN;
        } else if (TextUtils.equals(lang, LANG_KO)) {
            locale = Locale.KOREAN;
        } else if (TextUtils.equals(lang, LANG_AR)) {
            locale = new Locale("ar");
        } else if (TextUtils.equals(lang, LANG_RU)) {
            locale = new Locale("ru");
        }
        return locale;
    }

    public static Context attachBaseContext(Context context, String language) {
        // Below API 24 the context is returned unchanged, so the saved language is not applied on
        // those devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        }
        return context;
    }

    /**
     * Puts the chosen Locale into the configuration both as the single locale and as a one-entry
     * LocaleList. It then returns a context built from that configuration, which callers must use
     * for the locale to take effect.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private static Context updateResources(Context context, String language) {
        Resources res = context.getResources();
        Locale locale = LanguageUtils.getLocalByLanguage(language);
        Configuration configuration = res.getConfiguration();
        configuration.setLocale(locale);
        // apply locale
        configuration.setLocales(new LocaleList(locale));

        return context.createConfigurationContext(configuration);
    }
}
