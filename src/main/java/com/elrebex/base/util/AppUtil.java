/*
 * Static helpers for the app: manifest meta-data lookup, resolving the UI language tag, locale
 * checks, package presence, soft keyboard control, launching external intents, and making the
 * status bar transparent. getCurrentLanguage is the core of the locale logic. Non-overseas builds
 * are always simplified Chinese. Overseas builds use the language chosen in the app, or else the
 * device locale, with Chinese split by country. Every is*Locale predicate calls it and compares
 * the result against Locale language tags.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.user.UserCache;

import java.util.Locale;

public class AppUtil {

    private static final String TAG = "AppUtil";

    //动态获取meta data值
    public static String getMetaDataValue(String key) {
        // Returns "" when the package manager, the application info, the meta-data bundle or the
        // key is missing. Non-string values go through String.valueOf, so an integer entry 3
        // becomes "3".
        String result = "";
        try {
            Context context = BaseApplication.getDefaultApplication();
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        Object value = applicationInfo.metaData.get(key);
                        if (value != null) {
                            result = String.valueOf(value);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getCurrentLanguage(){
        if (!BaseApplication.getDefaultApplication().isOverseasVersion()){
            // Locale.SIMPLIFIED_CHINESE.toLanguageTag() yields "zh-CN" and TRADITIONAL_CHINESE
            // yields "zh-TW". These tags are what the predicates below compare against.
            return Locale.SIMPLIFIED_CHINESE.toLanguageTag();
        }
        String currentLanguage = LanguageUtils.getAppLanguage();
        if (TextUtils.isEmpty(currentLanguage)){
            // 未指定语言
            Locale current = Locale.getDefault();
            // For non-Chinese device locales only the bare language code is returned, e.g. fr_FR
            // gives "fr". Chinese maps TW and HK to "zh-TW" and every other country, e.g. SG, to
            // "zh-CN".
            String lang = current.getLanguage();
            // 简体、繁体语言(直接用手机语言）
            if (lang.equals(Locale.CHINESE.getLanguage())) {
                String country = current.getCountry();
                if (TextUtils.equals(country, "TW")
                        || TextUtils.equals(country, "HK")) { // 繁體中文
                    lang = Locale.TRADITIONAL_CHINESE.toLanguageTag();
                } else { // 簡體中文
                    lang = Locale.SIMPLIFIED_CHINESE.toLanguageTag();
                }
            }
            return lang;
        } else {
            // 指定了语言（包括简繁体）
            return currentLanguage;
        }
    }

    /**
     * 亚洲语言模式(中文，日文，韩文)
     */
    public static boolean isAsiaLocale() {
        String language = getCurrentLanguage();
        // Exact tag matches only: "zh-CN", "zh-TW", "ja" or "ko".
        if (TextUtils.equals(language, Locale.SIMPLIFIED_CHINESE.toLanguageTag())
                || TextUtils.equals(language, Locale.TRADITIONAL_CHINESE.toLanguageTag())
                || TextUtils.equals(language, Locale.JAPANESE.toLanguageTag()) || TextUtils.equals(language,Locale.KOREAN.toLanguageTag())) {
            return true;
        }
        return false;
    }

    public static boolean isForeignLocale() {
        String language = getCurrentLanguage();
        // Anything other than the two Chinese tags counts as foreign, including "ja" and "ko".
        if (!TextUtils.equals(language, Locale.SIMPLIFIED_CHINESE.toLanguageTag())
                && !TextUtils.equals(language, Locale.TRADITIONAL_CHINESE.toLanguageTag())) {
            return true;
        }
        return false;
    }

    public static boolean isEnglishLocale() {
        String language = getCurrentLanguage();
        // Matches only the exact tag "en".
        if (TextUtils.equals(language,Locale.ENGLISH.toLanguageTag())) {
            return true;
        }
        return false;
    }

    public static boolean isTraditionalChineseLocale() {
        String language = getCurrentLanguage();
        if (TextUtils.equals(language,Locale.TRADITIONAL_CHINESE.toLanguageTag())) {
            return true;
        }
        return false;
    }

    public static boolean checkAppInstalled(Context context,String pkgName){

        if(pkgName == null || pkgName.isEmpty()  ){
        }

        PackageInfo packageInfo = null;

        try{
            // Returns true only when getPackageInfo succeeds; NameNotFoundException leaves
            // packageInfo null, so the result is false.
            packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();

        }

        return packageInfo != null;
    }

    public static void showSoftInputKeyboard(Activity activity,boolean show) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // With no focused view, showSoftInput has no target, so the keyboard is forced open with
        // toggleSoftInput. Hiding needs the focused view's window token, so nothing is hidden when
        // no view has focus.
        if (show){
            //打开输入法
            if(activity.getCurrentFocus()==null){
                //显示键盘
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                //显示键盘
                inputMethodManager.showSoftInput(activity.getCurrentFocus(), 0);
            }

        }else {
            //关闭输入法
            if (activity.getCurrentFocus() != null){
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    public static void sendFeedbackEmail(Activity activity) {
        String[] emails = { "feedback@mail.example" };

        StringBuilder sb = new StringBuilder();
        // The body embeds the app version code, the user agent and the user id, which is 0 when
        // nobody is logged in.
        sb.append(String.format("Question:\n" +
                "Please describe your problem here~\n\n" +
                "Debug information：shejimiao_android/%s (%s) ; UserId = %s ;\n\n" +
                "Tip：Feedback information is only used to solve problems"
                , PhoneUtil.getAppVersionCode(), PhoneUtil.getUserAgent(), UserCache.getInstance().getUserId()));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, emails);
        intent.putExtra(Intent.EXTRA_SUBJECT, "7Lemon customer feedback");
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        // The message/rfc822 type steers the chooser toward mail-capable apps.
        intent.setType("message/rfc822");
        activity.startActivity(Intent.createChooser(intent, "Email"));
    }

    public static void openWechat() {
        // Explicit component targeting an external app's launcher activity. FLAG_ACTIVITY_NEW_TASK
        // is needed because the activity is started from the application context rather than an
        // Activity.
        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setComponent(cmp);
        BaseApplication.getDefaultApplication().startActivity(intent);
    }

    /**
     * 设置状态栏透明
     */
    public static void setStatusBarTransparent(Window window) {
        if (window == null) {
            return;
        }
        //透明状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

}
