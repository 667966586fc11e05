/*
 * Holds app-wide constants: intent extra and preference keys, validation-code and login-type
 * strings, activity request codes, a text color palette, an SVG crop template and storage paths.
 * The path fields are computed from DesignApplication.getInstance() when the class is first
 * loaded, so Const must not be touched before that instance exists. CROP_RECT_SVG takes six format
 * arguments in the order width, height, height, width, height, width; for 100 by 50 it yields the
 * view box "0 0 100 50" and the rectangle path M0,0L0,50L100,50L100,0z. Paths under the cache
 * directory may be cleared by the system, while those under the files directory persist.
 */
package com.elrebex.design;

import java.io.File;

public class Const
{
    /**
     * Intent extra keys whose values equal their names, so sender and receiver only need to share
     * the constant.
     */
    public static final String EXTRA_BIND_AFTER_LOGIN = "EXTRA_BIND_AFTER_LOGIN";
    public static final String EXTRA_ALREADY_BIND = "EXTRA_ALREADY_BIND";
    public static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
    public static final String EXTRA_SELECTED_INDEX = "EXTRA_SELECTED_INDEX";

    // 验证码类型
    public static final String EXTRA_VALIDATE_CODE_TYPE = "EXTRA_VALIDATE_CODE_TYPE";
    // 注册
    public static final String VALIDATE_CODE_TYPE_REGISTER = "register";
    // 重置密码
    public static final String VALIDATE_CODE_TYPE_RESET = "reset";
    //绑定手机号
    public static final String VALIDATE_CODE_TYPE_BIND = "bind";


    //编辑参数Bundle_Key
    public static final String EXTRA_TEMPLATE_ASSET_EDIT_INDEX = "EXTRA_TEMPLATE_ASSET_EDIT_INDEX";
    /**
     * Keys for handing an image path and its rotate, scale and translate parameters between
     * screens.
     */
    public static final String EXTRA_TEMPLATE_IMAGE_PATH = "EXTRA_TEMPLATE_IMAGE_PATH";
    public static final String EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM = "EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM";
    public static final String EXTRA_TEMPLATE_IMAGE_SCALE_PARAM = "EXTRA_TEMPLATE_IMAGE_SCALE_PARAM";
    public static final String EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM = "EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM";


    /**
     * Palette of 23 opaque colors as #RRGGBB strings with no alpha part; an index into it runs
     * from 0 to 22.
     */
    public static final String[] TEXT_COLOR_LIST = new String[]{"#D9D9D9", "#FFFFFF", "#000000", "#545454", "#A6A6A6", "#008038", "#7ED957", "#C9E265", "#04989F", "#03C2CB", "#5CE1E6", "#004AAD", "#5271FF", "#39B6FF", "#5E17EB", "#8C52FF", "#CC6DE6", "#FF914D", "#FFBE5A", "#FFDE5A", "#FF1716", "#FF5757", "#FF66C4"};


    //裁剪矩形参数
    public static final String CROP_RECT_SVG = "0 0 %s %s\nM0,0L0,%sL%s,%sL%s,0z";
    //URL常量

    public static final String TYPEFACE_URL_PREFIX = "https://assets.example/common/typeface/";

    //获取应用私有文件路径参数
    public static final String EDIT_DATA_ROOT_PATH = DesignApplication.getInstance().getFilesDir().getPath() + File.separator;

    // 字体根目录
    public static final String TYPEFACE_ROOT = DesignApplication.getInstance().getFilesDir().getPath() + File.separator + "fonts/";

    //保存本地设计文件参数
    public static final String EDIT_DATA_LOCAL_FILE_PATH = EDIT_DATA_ROOT_PATH + File.separator + "localDesign/";
    //保存失败目录
    public static final String EDIT_DATA_LOCAL_FILE_SAVE_FAILED_PATH = EDIT_DATA_ROOT_PATH + File.separator + "saveFailedDesign/";
    //保存临时目录
    public static final String EDIT_DATA_TEMP_FILE_PATH = EDIT_DATA_ROOT_PATH + "tempDesign/";
    //解压缩目录
    public static final String EDIT_DATA_TEMP_ZIP_FILE_PATH = EDIT_DATA_ROOT_PATH + "tempDesign_zip/";
    //本地视频缓存路径
    public static final String EDIT_DATA_LOCAL_VIDEO_PATH = EDIT_DATA_ROOT_PATH + "localVideos/";
    //文本模板保存路径
    public static final String TEXT_TEMPLATE_FILE_PATH = EDIT_DATA_ROOT_PATH + "textTemplate/";
    //文件缓存路径
    public static final String CACHE_PATH = DesignApplication.getInstance().getCacheDir().toString();
    //JSON缓存路径（客户端、asset）
    public static final String JSON_TEMP_PATH = CACHE_PATH + File.separator + "json/";
    //裁剪图片缓存路径
    public static final String CROP_IMAGE_TEMP_PATH = CACHE_PATH + File.separator + "crop_temp/";
    //图片缓存路径（界面展示、资源解压）
    public static final String TEMP_IMAGE_PATH = CACHE_PATH + File.separator + "images/";
    //临时文件缓存路径
    public static final String TEMP_ZIP_PATH = CACHE_PATH + File.separator + "zip/";
    //抠图位图Key
    public static final String KEY_MATTING_BITMAP = "KEY_MATTING_BITMAP";


    //运行时权限请求code
    public static final int PERMISSION_ASK_CODE = 10160;
    /**
     * Preference keys; like the extras, each string matches its constant name.
     */
    public static final String PREF_SHOW_RATE_DIALOG_COUNT = "PREF_SHOW_RATE_DIALOG_COUNT";
    public static final String PREF_NEED_RATE = "PREF_NEED_RATE";
    //手机号
    public static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";

    /**
     * Login type values are short lowercase strings, not the constant names, so code comparing
     * them must use these constants.
     */
    public static final String LOGIN_TYPE_PHONE = "phone"; // 手机号登录
    public static final String LOGIN_TYPE_WECHAT = "wechat"; // 微信登录
    public static final String LOGIN_TYPE_QQ = "qq"; // QQ登录
    public static final String LOGIN_TYPE_SINA = "sina"; // 新浪登录
    //最后一次登录的userId
    public static final String PREF_LAST_LOGIN_USER_ID = "PREF_LAST_LOGIN_USER_ID";
    //最后一次登录userToken
    public static final String PREF_LAST_LOGIN_USER_TOKEN = "PREF_LAST_LOGIN_USER_TOKEN";
    //是否需要弹出用户协议
    public static final String PREF_NEED_USER_AGREEMENT_POPUPWINDOW = "PREF_NEED_USER_AGREEMENT_POPUPWINDOW";

    /**
     * Request codes 1022, 3001, 3002 and 1029 differ from each other and from PERMISSION_ASK_CODE
     * 10160, which lets result and permission callbacks tell them apart.
     */
    public static final int REQUEST_CODE_REGISTER = 1022;

    public static final int REQUEST_CODE_SINGLE_PHOTO_EDIT = 3001;
    public static final int REQUEST_CODE_REPLACE_EDIT_IMAGE = 3002;

    public static final int REQUEST_CODE_DYNAMIC_PUBLISH_PHOTO_VIEW = 1029;
}
