/*
 * Collects the app's shared constants: storage folders under the application's files and cache
 * directories, key-value storage keys, activity and permission request codes, Intent extra keys,
 * fixed strings for verification, login, business status and tool types, and colour swatch lists.
 * Fields holding plain literals are compile-time constants that javac copies into every caller, so
 * reading them does not initialise this class. The path fields and SEARCH_KEYWORD are different:
 * they are computed once, in the static initialiser, from BaseApplication.getDefaultApplication().
 * The application object must therefore be ready before any of them is first read. If that lookup
 * fails during initialisation, the JVM raises ExceptionInInitializerError and later uses of the
 * class fail with NoClassDefFoundError.
 */
package com.elrebex.base;

import java.io.File;

/**
 * Has no methods. Every member is a public static final field, so callers read them as Const.NAME.
 */
public class Const {

    /**
     * 数据存储路径
     */
    //根目录
    public static final String FILE_ROOT_PATH = BaseApplication.getDefaultApplication().getFilesDir().getPath() + File.separator;
    //设计目录
    public static final String DESIGN_DATA_ROOT_PATH = FILE_ROOT_PATH + "design/";
    /**
     * Each design subfolder is appended to DESIGN_DATA_ROOT_PATH, which already ends in a slash
     * because FILE_ROOT_PATH ends with File.separator. With a files directory written as <files>,
     * this gives <files>/design/edit/, and the works and cache folders follow the same pattern.
     */
    public static final String DESIGN_DATA_EDIT_PATH = DESIGN_DATA_ROOT_PATH + "edit/";
    /**
     * Ends in a slash like its siblings, so a file name can be appended directly to form a full
     * path without adding another separator.
     */
    public static final String DESIGN_DATA_WORKS_PATH = DESIGN_DATA_ROOT_PATH + "works/";
    public static final String DESIGN_DATA_CACHE_PATH = DESIGN_DATA_ROOT_PATH + "cache/";
    //AI产品目录
    public static final String AI_DATA_ROOT_PATH = FILE_ROOT_PATH + "ai/";
    //AI绘画临时图片存储路径
    public static final String AI_DATA_PAINTING_PATH = AI_DATA_ROOT_PATH + "painting/";
    //捏脸临时图片存储路径
    public static final String AI_DATA_PHOTO2CARTOON_PATH = AI_DATA_ROOT_PATH + "photo2cartoon/";

    //根路径
    public static final String EDIT_DATA_ROOT_PATH = BaseApplication.getDefaultApplication().getFilesDir().getPath() + File.separator;
    //本地编辑中间部分数据存储路径
    public static final String EDIT_DATA_TEMP_FILE_PATH = EDIT_DATA_ROOT_PATH + "tempDesign/";
    //本地编辑作品存储路径
    public static final String EDIT_DATA_LOCAL_FILE_PATH = EDIT_DATA_ROOT_PATH + File.separator + "localDesign/";
    //本地编辑存储预览图失败的作品存储路径
    public static final String EDIT_DATA_LOCAL_FILE_SAVE_FAILED_PATH = EDIT_DATA_ROOT_PATH + File.separator + "saveFailedDesign/";
    //本地编辑压缩包临时路径
    public static final String EDIT_DATA_TEMP_ZIP_FILE_PATH = EDIT_DATA_ROOT_PATH + "tempDesign_zip/";
    //本地编辑视频存储路径
    public static final String EDIT_DATA_LOCAL_VIDEO_PATH = EDIT_DATA_ROOT_PATH + "localVideos/";
    //文字模板背景文件下载目录
    public static final String TEXT_TEMPLATE_FILE_PATH = EDIT_DATA_ROOT_PATH + "textTemplate/";
    //缓存路径
    public static final String CACHE_PATH = BaseApplication.getDefaultApplication().getCacheDir().toString();
    //Json文本存储路径
    public static final String JSON_TEMP_PATH = CACHE_PATH + File.separator + "json/";
    //裁剪图片存储路径
    public static final String CROP_IMAGE_TEMP_PATH = CACHE_PATH + File.separator + "crop_temp/";
    //临时图片存储路径
    public static final String TEMP_IMAGE_PATH = CACHE_PATH + File.separator + "images/";
    //临时视频存储路径
    public static final String TEMP_VIDEO_PATH = CACHE_PATH + File.separator + "videos/";
    //临时zip文件存储路径
    public static final String TEMP_ZIP_PATH = CACHE_PATH + File.separator + "zip/";

    /**
     * As int literals these are compile-time constants. javac copies 6000 and 40 into each caller,
     * so reading them never runs this class's static initialiser or touches the application
     * object.
     */
    public static final int DESIGN_MAX_SIZE = 6000;
    public static final int DESIGN_MINI_SIZE = 40;

    /**
     * Key-Value存储文件的key值
     */
    public static final String PREF_KEY_INVITE_CODE = "PREF_KEY_INVITE_CODE";
    /**
     * These strings are the names under which values persist in key-value storage. Changing one
     * leaves data saved under the old string unreachable, so each value stays fixed; most simply
     * repeat their field name.
     */
    public static final String PREF_KEY_APP_CONFIG = "PREF_KEY_APP_CONFIG";
    public static final String PREF_KEY_IS_RECEIVE_VIP = "PREF_KEY_IS_RECEIVE_VIP";

    /**
     * The test-mode key and the base URL key are independent entries. Code that reads one cannot
     * assume the other has been written and has to handle its absence.
     */
    public static final String PREF_TEST_MODE = "PREF_TEST_MODE";
    public static final String PREF_BASE_URL = "PREF_BASE_URL";
    //邀请的新用户
    public static final String PREF_INVITE_NEW_USER_TIME = "PREF_INVITE_NEW_USER_TIME";
    //应用语言
    public static final String PREF_APP_LANGUAGE = "PREF_APP_LANGUAGE";
    //下载字体的URL
    public static final String TYPEFACE_URL_PREFIX = "https://cdn.design-app.example/";
    /**
     * Each font URL prefix ends with a slash, so a relative file path can be concatenated straight
     * onto it without a separator check.
     */
    public static final String TYPEFACE_DEBUG_URL_PREFIX = "https://cdn.design-app.example/";
    //海外版下载字体的URL
    public static final String TYPEFACE_URL_PREFIX_FOR_FOREIGN = "https://en.design-app.example/upload_file/";
    /**
     * Ends with a slash, like the prefix above it, so the same plain concatenation applies to the
     * foreign font prefix pair.
     */
    public static final String TYPEFACE_DEBUG_URL_PREFIX_FOR_FOREIGN = "https://en.design-app.example/upload_file/";

    public static final String PREF_DEVICE_OAID = "PREF_DEVICE_OAID";

    // 上次登录的用户信息
    public static final String PREF_LAST_LOGIN_USER_ID = "PREF_LAST_LOGIN_USER_ID";
    /**
     * User ID, token, login type and the password-or-verify choice are stored under separate keys.
     * They are written and read one by one, and any of them may exist without the others.
     */
    public static final String PREF_LAST_LOGIN_USER_TOKEN = "PREF_LAST_LOGIN_USER_TOKEN";
    public static final String PREF_LAST_LOGIN_TYPE = "PREF_LAST_LOGIN_TYPE";
    public static final String PREF_PASSWORD_OR_VERIFY_LOGIN = "PREF_PASSWORD_OR_VERIFY_LOGIN";

    // 是否显示启动引导
    public static final String PREF_NEED_SPLASH_GUIDE = "PREF_NEED_SPLASH_GUIDE";
    //评分对话框是否显示
    public static final String PREF_NEED_SHOW_RATE_DIALOG = "PREF_NEED_SHOW_RATE_DIALOG";
    /**
     * Timestamp key paired with the rate-dialog flag above. The flag and the time are separate
     * entries, so clearing one leaves the other in place.
     */
    public static final String PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP = "PREF_RATE_DIALOG_LAST_SHOW_TIMESTAMP";

    //用户隐私和注意事项是否弹窗显示
    public static final String PREF_NEED_USER_AGREEMENT_POPUPWINDOW = "PREF_NEED_USER_AGREEMENT_POPUPWINDOW";
    //AI创作隐私和注意事项是否弹窗显示
    public static final String PREF_NEED_AI_CREATOR_POLICY_POPUPWINDOW = "PREF_NEED_AI_CREATOR_POLICY_POPUPWINDOW";
    //存储权限说明弹窗是否显示
    public static final String PREF_NEED_SHOW_STORAGE_PERMISSION_DIALOG = "PREF_NEED_SHOW_STORAGE_PERMISSION_DIALOG";
    // 是否向用户展示VIP过期对话框
    public static final String PREF_NEED_EXPEND_VIP_DIALOG = "PREF_NEED_EXPEND_VIP_DIALOG";
    //会员优惠活动上次展示时间戳
    public static final String PREF_VIP_ACTIVITY_LAST_SHOW_TIMESTAMP = "PREF_VIP_ACTIVITY_LAST_SHOW_TIMESTAMP";
    // 是否开启个性化推荐
    public static final String PREF_PERSONALIZED_RECOMMEND_OPEN = "PREF_PERSONALIZED_RECOMMEND_OPEN";
    // 是否展示企业信息导入悬浮窗
    public static final String PREF_NEED_SHOW_BUSINESS_IMPORT_WINDOW = "PREF_NEED_SHOW_BUSINESS_IMPORT_WINDOW";
    //联系代言人悬浮窗上次展示时间
    public static final String PREF_SPOKESMAN_WINDOW_LAST_SHOW_TIMESTAMP = "PREF_SPOKESMAN_WINDOW_LAST_SHOW_TIMESTAMP";
    // 是否上报企业申请状态
    public static final String PREF_NEED_REPORT_BUSINESS_APPLY_STATUS = "PREF_NEED_REPORT_BUSINESS_APPLY_STATUS";

    /**
     * Holds the last show time of the system notify dialog under its own key, apart from the other
     * dialog timestamps in this group.
     */
    public static final String PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP = "PREF_SYSTEM_NOTIFY_DIALOG_LAST_SHOW_TIMESTAMP";

    //FCM Token
    public static final String PREF_PUSH_FCM_TOKEN = "PREF_PUSH_FCM_TOKEN";
    //推送的设备Token
    public static final String PREF_PUSH_DEVICE_TOKEN = "PREF_PUSH_DEVICE_TOKEN";
    //首次打开应用的时间戳
    public static final String PREF_APP_FIRST_OPEN_TIMESTAMP = "PREF_APP_FIRST_OPEN_TIMESTAMP";
    //编辑页引导
    public static final String PREF_SHOW_EDIT_COMMON_GUIDE = "PREF_SHOW_EDIT_COMMON_GUIDE";
    /**
     * Each editor guide has its own key. Marking the common guide as shown leaves the splice
     * guide's stored value untouched.
     */
    public static final String PREF_SHOW_EDIT_SPLICE_GUIDE = "PREF_SHOW_EDIT_SPLICE_GUIDE";
    //编辑页元素粘贴引导
    public static final String PREF_SHOW_ELEMENT_PASTE_GUIDE = "PREF_SHOW_ELEMENT_PASTE_GUIDE";
    //设计调整引导
    public static final String PREF_SHOW_DESIGN_ADJUST_LR_GUIDE = "PREF_SHOW_DESIGN_ADJUST_LR_GUIDE";
    /**
     * The LR and UD adjust guides likewise use two separate keys and are tracked independently of
     * each other.
     */
    public static final String PREF_SHOW_DESIGN_ADJUST_UD_GUIDE = "PREF_SHOW_DESIGN_ADJUST_UD_GUIDE";
    //抠图引导
    public static final String PREF_SHOW_MATTING_GUIDE = "PREF_SHOW_MATTING_GUIDE";
    //免费AI抠图使用次数
    public static final String PREF_FREE_MATTING_TIMES = "PREF_FREE_MATTING_TIMES";
    //第一次展示免费使用次数滚动条
    public static final String PREF_FREE_MATTING_FIRST_SHOW_TIMESTAMP = "PREF_FREE_MATTING_FIRST_SHOW_TIMESTAMP";
    //会员特价弹窗上次展示时间戳
    public static final String PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP = "PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP";
    //会员特价弹窗展示次数
    public static final String PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES = "PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES";
    //会员特价法弹窗分开展示上次展示时间戳
    public static final String PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP = "PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP";
    //会员折扣的值
    public static final String PREF_VIP_DISCOUNT_VALUE = "PREF_VIP_DISCOUNT_VALUE";
    //会员折扣的截止时间
    public static final String PREF_VIP_DISCOUNT_END_TIMESTAMP = "PREF_VIP_DISCOUNT_END_TIMESTAMP";
    //首次会员特价折扣弹窗是否显示
    public static final String PREF_NEED_SHOW_FIRST_DISCOUNT_POPUPWINDOW = "PREF_NEED_SHOW_FIRST_DISCOUNT_POPUPWINDOW";
    //保存最近使用的工具列表
    public static final String PREF_RECENT_USED_TOOLS = "PREF_RECENT_USED_TOOLS";
    //是否同意Pixabay服务协议
    public static final String PREF_IS_AGREE_PIXABAY = "PREF_IS_AGREE_PIXABAY";

    /**
     * 请求码
     */
    public static final int REQUEST_CODE_REGISTER = 1022;
    //拍照
    public static final int REQUEST_CODE_TO_TAKE_PHOTO = 1007;
    //发布动态选择图片
    public static final int REQUEST_CODE_DYNAMIC_PUBLISH_PHOTO_VIEW = 1029;
    //自动抠图&手动抠图
    public static final int REQUEST_CODE_MANUAL_MATTING = 4001;
    //使用AI画图模板
    public static final int REQUEST_CODE_USE_AI_PAINTING_TEMPLATE = 4002;
    /**
     * The AI painting and background codes continue the 4001 series without gaps, up to 4005. A
     * request code comes back unchanged to onActivityResult, so codes handled by the same screen
     * must differ for their results to be told apart.
     */
    public static final int REQUEST_CODE_GET_AI_PAINTING_REFERENCE_IMAGE = 4003;
    public static final int REQUEST_CODE_TRANSFORM_AI_PAINTING_REFERENCE_IMAGE = 4004;
    public static final int REQUEST_CODE_GET_AI_BACKGROUND_REFERENCE_IMAGE = 4005;
    //谷歌登陆
    public static final int REQUEST_CODE_GOOGLE_LOGIN = 8001;
    /**
     * The Google bind code is 8002, one above the Google login code, so the two flows can share a
     * result handler and still be distinguished.
     */
    public static final int REQUEST_CODE_GOOGLE_BIND = 8002;
    //单张图片编辑
    public static final int REQUEST_CODE_SINGLE_PHOTO_EDIT = 3001;
    //替换编辑图片
    public static final int REQUEST_CODE_REPLACE_EDIT_IMAGE = 3002;
    //图片编辑
    public static final int REQUEST_CODE_PHOTO_EDIT = 3003;
    //图片变换
    public static final int REQUEST_CODE_PHOTO_TRANSFORM = 3004;
    //重命名
    public static final int REQUEST_CODE_RENAME = 3005;
    //自定义input file 选择文件
    public static final int REQUEST_CODE_FILE_CHOOSER = 3006;
    //选择单张图片
    public static final int REQUEST_CODE_GET_SINGLE_PHOTO = 3007;
    //选择多张图片发表动态
    public static final int REQUEST_CODE_GET_PHOTOS_FOR_MOMENT = 3008;
    //选择多张图片编辑系列
    public static final int REQUEST_CODE_GET_PHOTOS_FOR_TEAMALBUM = 3009;
    //选择单张图片编辑系列(用于添加水印)
    public static final int REQUEST_CODE_GET_PHOTO_FOR_WATERMARK = 3010;
    //选择单张图片(去水印等需求)
    public static final int REQUEST_CODE_GET_PHOTO_FOR_H5DESGIN = 3011;
    //反馈图片
    public static final int REQUEST_CODE_GET_PHOTO_FOR_FEEDBACK = 3012;
    //优惠码
    public static final int REQUEST_CODE_GET_COUPON_CODE = 7001;
    //激活码
    public static final int REQUEST_CODE_GET_ACTIVATE_CODE = 7002;

    public static final int REQUEST_CODE_PAYMENT = 3012;
    //登陆
    public static final int REQUEST_CODE_LOGIN = 3013;
    //编辑尺寸
    public static final int REQUEST_CODE_EDIT_DIMENSION = 3014;
    //Facebook 登陆
    public static final int REQUEST_CODE_FACEBOOK_LOGIN = 0xFACE;

    //品牌输入
    public static final int REQUEST_CODE_BRAND_NAME_EDIT = 5001;
    //商家输入
    public static final int REQUEST_CODE_MERCHANT_NAME_EDIT = 5002;
    //联系人输入
    public static final int REQUEST_CODE_CONTACT_PERSON_EDIT = 5003;
    //商家地址输入
    public static final int REQUEST_CODE_CONTACT_ADDRESS_EDIT = 5004;
    //移动电话输入
    public static final int REQUEST_CODE_MOBILE_PHONE_EDIT = 5005;
    //固定电话输入
    public static final int REQUEST_CODE_FIXED_PHONE_EDIT = 5006;
    //微信输入
    public static final int REQUEST_CODE_WECHAT_EDIT = 5009;
    //QQ输入
    public static final int REQUEST_CODE_QQ_EDIT = 5010;
    //Email输入
    public static final int REQUEST_CODE_EMAIL_EDIT = 5008;
    //网址输入
    public static final int REQUEST_CODE_WEBSITE_EDIT = 5007;
    //logo输入
    public static final int REQUEST_CODE_LOGO_EDIT = 5011;
    //二维码输入
    public static final int REQUEST_CODE_QRCODE_EDIT = 5012;

    //企业认证资料替换
    public static final int REQUEST_CODE_REPLACE_BUSINESSIAL_INFO = 6001;

    /**
     * 权限请求码
     */
    public static final int PERMISSION_ASK_CODE = 10100;
    //拍照权限申请
    public static final int PERMISSION_ASK_CODE_FOR_CAMERA = 10161;
    //相册选取照片
    public static final int PERMISSION_ASK_CODE_FOR_PHOTO_PICKER = 10160;
    //设计保存相册
    public static final int PERMISSION_ASK_CODE_FOR_DESIGN_CONTENT_SAVE_ALBUM = 10171;
    //设计图片分享（微信朋友圈，保存相册）
    public static final int PERMISSION_ASK_CODE_FOR_DESIGN_CONTENT_SHARE = 10172;
    //图片分享（保存相册，分享图片）
    public static final int PERMISSION_ASK_CODE_FOR_IMAGE_SHARE = 10173;
    //视频分享
    public static final int PERMISSION_ASK_CODE_FOR_VIDEO_SHARE = 10174;
    //照片编辑保存相册
    public static final int PERMISSION_ASK_CODE_FOR_PHOTO_SAVE_ALBUM = 10170;

    /**
     * Activity传参的key值
     */
    public static final String EXTRA_DISPLAY_MODE = "EXTRA_DISPLAY_MODE";

    /**
     * A web page is described by three separate extras in one Intent: URL, optional post data and
     * title. The receiver reads each by its own key.
     */
    public static final String EXTRA_WEB_URL = "EXTRA_WEB_URL";
    public static final String EXTRA_WEB_POSTDATA = "EXTRA_WEB_POSTDATA";
    public static final String EXTRA_WEB_TITLE = "EXTRA_WEB_TITLE";

    /**
     * Generic text-entry extras. Sender and receiver match Intent keys by exact string, so both
     * sides need these constants rather than retyped literals.
     */
    public static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    public static final String EXTRA_CONTENT_HINT = "EXTRA_CONTENT_HINT";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_CODE = "EXTRA_CODE";
    public static final String EXTRA_PHONE_NUMBER = "EXTRA_PHONE_NUMBER";
    public static final String EXTRA_USAGE = "EXTRA_USAGE";
    public static final String EXTRA_INVITE_CODE = "EXTRA_INVITE_CODE";
    public static final String EXTRA_WORKS_NAME = "EXTRA_WORKS_NAME";
    public static final String EXTRA_WORKS_ID = "EXTRA_WORKS_ID";
    public static final String EXTRA_WORKS_ID_LIST = "EXTRA_WORKS_ID_LIST";
    public static final String EXTRA_WORKS_IS_LOCAL = "EXTRA_WORKS_IS_LOCAL";
    public static final String EXTRA_WORKS_UPLOADED_CODE = "EXTRA_WORKS_UPLOADED_CODE";
    /**
     * Unlike its neighbours, this value does not repeat the field name: it reads
     * "EXTRA_DEL_DATAS_WITH_BACK". Code that looks the extra up by literal text has to use that
     * shorter string.
     */
    public static final String EXTRA_DELETE_DATAS_WITH_BACK = "EXTRA_DEL_DATAS_WITH_BACK";
    public static final String EXTRA_H5_DESIGN_CODE = "EXTRA_H5_DESIGN_CODE";
    public static final String EXTRA_CONTENT_MAX_LENGTH = "EXTRA_CONTENT_MAX_LENGTH";
    public static final String EXTRA_ROOT_PATH = "EXTRA_ROOT_PATH";
    public static final String EXTRA_MODE = "EXTRA_MODE";
    public static final String EXTRA_DATAS = "EXTRA_DATAS";
    public static final String EXTRA_PHOTO_PATH_LIST = "EXTRA_PHOTO_PATH_LIST";
    public static final String EXTRA_PLACEHOLD_PHOTO_PATH_LIST = "EXTRA_PLACEHOLD_PHOTO_PATH_LIST";
    public static final String EXTRA_SELECTED_INDEX = "EXTRA_SELECTED_INDEX";
    public static final String EXTRA_RESULT_IMAGE_URL = "EXTRA_RESULT_IMAGE_URL";
    public static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
    public static final String EXTRA_TEMPLATE_ASSET_EDIT_INDEX = "EXTRA_TEMPLATE_ASSET_EDIT_INDEX";
    public static final String EXTRA_CONCRETE_ID = "EXTRA_CONCRETE_ID";
    public static final String EXTRA_TYPE = "EXTRA_TYPE";
    public static final String EXTRA_USE_MODE = "EXTRA_USE_MODE";
    public static final String EXTRA_FILE_SIZE = "EXTRA_FILE_SIZE";
    public static final String EXTRA_MD5 = "EXTRA_MD5";
    public static final String EXTRA_LAUNCH_SOURCE = "EXTRA_LAUNCH_SOURCE";
    public static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    public static final String EXTRA_TEMPLATE_SIZE_UNIT = "EXTRA_TEMPLATE_SIZE_UNIT";
    /**
     * Template size travels in both _MM and _PX variants, for width and height separately,
     * together with a unit key and a bleed key. Each one is an independent extra.
     */
    public static final String EXTRA_TEMPLATE_WIDTH_MM = "EXTRA_TEMPLATE_WIDTH_MM";
    public static final String EXTRA_TEMPLATE_WIDTH_PX = "EXTRA_TEMPLATE_WIDTH_PX";
    public static final String EXTRA_TEMPLATE_HEIGHT_MM = "EXTRA_TEMPLATE_HEIGHT_MM";
    public static final String EXTRA_TEMPLATE_HEIGHT_PX = "EXTRA_TEMPLATE_HEIGHT_PX";
    public static final String EXTRA_TEMPLATE_BLEED = "EXTRA_TEMPLATE_BLEED";
    public static final String EXTRA_TEMPLATE_TAG_ID = "EXTRA_TEMPLATE_TAG_ID";
    public static final String EXTRA_IMPORT_COUNT = "EXTRA_IMPORT_COUNT";
    public static final String EXTRA_VALIDATE_CODE_TYPE = "EXTRA_VALIDATE_CODE_TYPE";
    public static final String EXTRA_EMAIL_ADDRESS = "EXTRA_EMAIL_ADDRESS";
    public static final String EXTRA_LAUNCH_TYPE = "EXTRA_LAUNCH_TYPE";
    public static final String EXTRA_WEB_SHOW_TITLEBAR = "EXTRA_WEB_SHOW_TITLEBAR";
    public static final String EXTRA_WEB_APPEND_TOKEN_TO_URL = "EXTRA_WEB_APPEND_TOKEN_TO_URL";
    public static final String EXTRA_BIND_AFTER_LOGIN = "EXTRA_BIND_AFTER_LOGIN";
    public static final String EXTRA_ALREADY_BIND = "EXTRA_ALREADY_BIND";
    public static final String EXTRA_APP_UPDATE = "EXTRA_APP_UPDATE";
    public static final String EXTRA_SUPPORT_MULTIPLE_SELECT = "EXTRA_SUPPORT_MULTIPLE_SELECT";
    //裁剪框的宽高坐标比例
    public static final String EXTRA_TRANSFORM_AREA_RATIO = "EXTRA_TRANSFORM_AREA_RATIO";
    /**
     * Transform state is split into five extras: translate X and Y, scale X and Y, and one
     * rotation. Each is written and read back under its own key.
     */
    public static final String EXTRA_TRANSFORM_TRANS_X = "EXTRA_TRANSFORM_TRANS_X";
    public static final String EXTRA_TRANSFORM_TRANS_Y = "EXTRA_TRANSFORM_TRANS_Y";
    public static final String EXTRA_TRANSFORM_SCALE_X = "EXTRA_TRANSFORM_SCALE_X";
    public static final String EXTRA_TRANSFORM_SCALE_Y = "EXTRA_TRANSFORM_SCALE_Y";
    public static final String EXTRA_TRANSFORM_ROTATE = "EXTRA_TRANSFORM_ROTATE";
    /**
     * A template image is passed as its path plus separate translate, scale and rotate parameter
     * keys, kept apart from the crop transform keys above.
     */
    public static final String EXTRA_TEMPLATE_IMAGE_PATH = "EXTRA_TEMPLATE_IMAGE_PATH";
    public static final String EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM = "EXTRA_TEMPLATE_IMAGE_TRANSLATE_PARAM";
    public static final String EXTRA_TEMPLATE_IMAGE_SCALE_PARAM = "EXTRA_TEMPLATE_IMAGE_SCALE_PARAM";
    public static final String EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM = "EXTRA_TEMPLATE_IMAGE_ROTATE_PARAM";
    public static final String EXTRA_PAGE_INDEX = "EXTRA_PAGE_INDEX";
    public static final String EXTRA_SEARCH_MODE = "EXTRA_SEARCH_MODE";
    public static final String EXTRA_SEARCH_KEYWORD = "EXTRA_SEARCH_KEYWORD";
    public static final String EXTRA_CAMERA_TYPE = "EXTRA_CAMERA_TYPE";
    public static final String EXTRA_WIDTH = "EXTRA_WIDTH";
    public static final String EXTRA_HEIGHT = "EXTRA_HEIGHT";
    public static final String EXTRA_IS_SHOW_TOURIST = "EXTRA_IS_SHOW_TOURIST";
    public static final String EXTRA_ENABLE_EDIT_CROP = "EXTRA_ENABLE_EDIT_CROP";
    public static final String EXTRA_ENABLE_EDIT_EFFECT = "EXTRA_ENABLE_EDIT_EFFECT";
    public static final String EXTRA_ENABLE_EDIT_BACKGROUND = "EXTRA_ENABLE_EDIT_BACKGROUND";
    public static final String EXTRA_SHOW_TAB_VIEW = "EXTRA_SHOW_TAB_VIEW";
    public static final String EXTRA_SHOW_BACK_VIEW = "EXTRA_SHOW_BACK_VIEW";
    /**
     * Extras for the AI painting flow: style ID, prompt, generation count, result image, and the
     * reference similarity, mode and aspect settings.
     */
    public static final String EXTRA_AI_PAINTING_STYLE_ID = "EXTRA_AI_PAINTING_STYLE_ID";
    public static final String EXTRA_AI_PAINTING_PROMPT = "EXTRA_AI_PAINTING_PROMPT";
    public static final String EXTRA_AI_PAINTING_GEN_NUM = "EXTRA_AI_PAINTING_GEN_NUM";
    public static final String EXTRA_AI_PAINTING_RESULT_IMAGE = "EXTRA_AI_PAINTING_RESULT_IMAGE";
    public static final String EXTRA_AI_PAINTING_REFERENCE_SIMILARITY = "EXTRA_AI_PAINTING_REFERENCE_SIMILARITY";
    public static final String EXTRA_AI_PAINTING_REFERENCE_MODE = "EXTRA_AI_PAINTING_REFERENCE_MODE";
    public static final String EXTRA_AI_PAINTING_ASPECT = "EXTRA_AI_PAINTING_ASPECT";
    /**
     * The expand extras carry the source image's width, height, X and Y position and rotation,
     * plus a separate target width and height for the output.
     */
    public static final String EXTRA_AI_EXPAND_IMAGE_WIDTH = "EXTRA_AI_EXPAND_IMAGE_WIDTH";
    public static final String EXTRA_AI_EXPAND_IMAGE_HEIGHT = "EXTRA_AI_EXPAND_IMAGE_HEIGHT";
    public static final String EXTRA_AI_EXPAND_IMAGE_POSITION_X = "EXTRA_AI_EXPAND_IMAGE_POSITION_X";
    public static final String EXTRA_AI_EXPAND_IMAGE_POSITION_Y = "EXTRA_AI_EXPAND_IMAGE_POSITION_Y";
    public static final String EXTRA_AI_EXPAND_IMAGE_ROTATE = "EXTRA_AI_EXPAND_IMAGE_ROTATE";
    public static final String EXTRA_AI_EXPAND_TARGET_WIDTH = "EXTRA_AI_EXPAND_TARGET_WIDTH";
    public static final String EXTRA_AI_EXPAND_TARGET_HEIGHT = "EXTRA_AI_EXPAND_TARGET_HEIGHT";

    //AI背景
    public static final String EXTRA_AI_BACKGROUND_NAME = "EXTRA_AI_BACKGROUND_NAME";
    /**
     * AI background extras hold name, prompt, negative prompt and style as four distinct keys.
     */
    public static final String EXTRA_AI_BACKGROUND_PROMPT = "EXTRA_AI_BACKGROUND_PROMPT";
    public static final String EXTRA_AI_BACKGROUND_NEGATIVE_PROMPT = "EXTRA_AI_BACKGROUND_NEGATIVE_PROMPT";
    public static final String EXTRA_AI_BACKGROUND_STYLE = "EXTRA_AI_BACKGROUND_STYLE";

    //智能写作
    public static final String EXTRA_AI_WRITING_PROMPT = "EXTRA_AI_WRITING_PROMPT";
    /**
     * AI writing extras hold prompt, keyword, config ID and result content. The result key carries
     * the generated text back to the caller.
     */
    public static final String EXTRA_AI_WRITING_KEYWORD = "EXTRA_AI_WRITING_KEYWORD";
    public static final String EXTRA_AI_WRITING_CONFIG_ID = "EXTRA_AI_WRITING_CONFIG_ID";
    public static final String EXTRA_AI_WRITING_RESULT_CONTENT = "EXTRA_AI_WRITING_RESULT_CONTENT";

    /**
     * 验证码类型
     */
    public static final String VALIDATE_CODE_TYPE_REGISTER = "register";
    /**
     * Verification code types are lower-case words rather than copies of their field names.
     * Comparisons against them must use these exact values.
     */
    public static final String VALIDATE_CODE_TYPE_RESET = "reset";
    public static final String VALIDATE_CODE_TYPE_BIND = "bind";

    //登录方式
    public static final String LOGIN_TYPE_QQ = "qq";
    /**
     * Login types are also lower-case words. Because String.equals is case-sensitive, "Google"
     * would not match LOGIN_TYPE_GOOGLE.
     */
    public static final String LOGIN_TYPE_WECHAT = "wechat";
    public static final String LOGIN_TYPE_SINA = "sina";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_GOOGLE = "google";
    public static final String LOGIN_TYPE_EMAIL = "email";
    public static final String LOGIN_TYPE_PHONE = "phone";

    /**
     * A format string with six %s slots. The first line takes the two size values, then SVG path
     * commands move to the origin and draw down the left edge, across the bottom and up the right
     * edge before z closes the rectangle. Arguments go in the order w, h, h, w, h, w. For example,
     * 100 by 50 gives "0 0 100 50\nM0,0L0,50L100,50L100,0z".
     */
    public static final String CROP_RECT_SVG =
            "0 0 %s %s\n" +
                    "M0,0" +
                    "L0,%s" +
                    "L%s,%s" +
                    "L%s,0" +
                    "z";

    /**
     * Application package names held as literals. Package names are matched exactly, so these
     * strings must stay character for character as written.
     */
    public static final String HAIBAOSHEJI_PACKAGE_NAME = "com.dalnevel.poster";
    public static final String QINGNING_DESIGN_PACKAGE_NAME = "com.elrebex.design";
    //作图大师应用包名
    public static final String ZUOTUDASHI_PACKAGE_NAME = "com.rentarex.poster";

    /**
     * Twenty-four entries. Index 0 is the word PALETTE rather than a colour code, so code that
     * parses entries as colours has to handle that entry separately. The rest are six-digit hex
     * RGB values.
     */
    public static final String TEXT_COLOR_LIST[] = {"PALETTE", "#333333", "#5D8B00", "#009CAA", "#004AAD", "#5E17EB", "#FF914D", "#F63939", "#000000", "#666666",
            "#7ED957", "#1BCADA", "#5271FF", "#B052FA", "#FFBE5A", "#FB597D", "#FFFFFF", "#999999", "#C9E265", "#8FFFF2", "#39B6FF", "#9C79E4", "#F6EE55", "#FF97D7"};

    /**
     * Also twenty-four entries, but here PALETTE sits at index 1 after white. "#00000000" is an
     * eight-digit value, which Android colour parsing reads as ARGB with alpha 0, meaning fully
     * transparent.
     */
    public static final String BG_COLOR_LIST[] = {"#FFFFFF", "PALETTE", "#FFA6B3", "#66A1FF", "#B0D8A6", "#876B9C", "#F58971", "#FF5D74", "#000000", "#E5E6FA",
            "#FBD2E5", "#99F3FF", "#DAF4CA", "#C0B5FA", "#FFC166", "#FF87A1", "#00000000", "#FEEBE4", "#F3E4C3", "#DCF4FF", "#D6E4DC", "#C9C9D8", "#F9DE8D", "#FF97D7"};

    /**
     * Sixteen entries, with PALETTE again at index 0 and fifteen hex colours after it. Its length
     * and order differ from the text list, so an index from one list cannot be reused in another.
     */
    public static final String WATERMARK_COLOR_LIST[] = {"PALETTE", "#000000", "#008038", "#04989F", "#004AAD", "#5E17EB", "#FF914D", "#F63939", "#FFFFFF", "#666666",
            "#7ED957", "#03C2CB", "#39B6FF", "#5CE1E6", "#FFBE5A", "#FF66C4"};

    //邀请新用户的有效时长(3小时)
    public static final long INVITE_NEW_USER_TIME_OUT = 3600 * 1000 * 3;
    /**
     * String.format with one argument fills the %s, so "abc" becomes "QNSJ_abc". The timeout above
     * works out to 3600 × 1000 × 3 = 10,800,000 ms, computed in int arithmetic well below
     * Integer.MAX_VALUE and then widened to long.
     */
    public static final String INVITE_CODE_FORMAT = "QNSJ_%s";

    //企业认证状态
    public static final String BUSSINESSINFO_APPLY_NO = "APPLY_NO";
    /**
     * Business verification status strings: none, full and part. They are compared by exact value,
     * so their upper-case spelling matters.
     */
    public static final String BUSSINESSINFO_APPLY_FULL = "APPLY_FULL";
    public static final String BUSSINESSINFO_APPLY_PART = "APPLY_PART";

    /**
     * Resolved once from a string resource when the class initialises. The text comes from the
     * configuration active at that moment, so a later language change does not update it, and the
     * application object must exist by then.
     */
    public static final String SEARCH_KEYWORD = BaseApplication.getDefaultApplication().getString(R.string.search_keyword);

    /**
     * Tool type identifiers, each equal to its field name. They are told apart only by string
     * value, so every tool needs its own distinct string.
     */
    public static final String TOOL_TYPE_AIMATTING = "TOOL_TYPE_AIMATTING";
    public static final String TOOL_TYPE_MARK = "TOOL_TYPE_MARK";
    public static final String TOOL_TYPE_WATERMARK = "TOOL_TYPE_WATERMARK";
    public static final String TOOL_TYPE_ELIMINATE = "TOOL_TYPE_ELIMINATE";
    public static final String TOOL_TYPE_IDPHOTO = "TOOL_TYPE_IDPHOTO";
    public static final String TOOL_TYPE_CROP = "TOOL_TYPE_CROP";
    public static final String TOOL_TYPE_PSPHOTO = "TOOL_TYPE_PSPHOTO";
    public static final String TOOL_TYPE_PICTURE_PUZZLE = "TOOL_TYPE_PICTURE_PUZZLE";
    public static final String TOOL_TYPE_FORMAT_CONVERT = "TOOL_TYPE_FORMAT_CONVERT";
    public static final String TOOL_TYPE_FRAME = "TOOL_TYPE_FRAME";
    public static final String TOOL_TYPE_TEXT = "TOOL_TYPE_TEXT";
    public static final String TOOL_TYPE_AI_FILTER = "TOOL_TYPE_AI_FILTER";
    public static final String TOOL_TYPE_EXTRACT_MATERIAL = "TOOL_TYPE_EXTRACT_MATERIAL";
    public static final String TOOL_TYPE_AI_PAINTING = "TOOL_TYPE_AI_PAINTING";
    public static final String TOOL_TYPE_DAILY_SIGNIN = "TOOL_TYPE_DAILY_SIGNIN";
    public static final String TOOL_TYPE_AI_BACKGROUND = "TOOL_TYPE_AI_BACKGROUND";
    public static final String TOOL_TYPE_AI_EXPAND = "TOOL_TYPE_AI_EXPAND";
    public static final String TOOL_TYPE_HD = "TOOL_TYPE_HD";
    public static final String TOOL_TYPE_REMOVE_WATERMARK = "TOOL_TYPE_REMOVE_WATERMARK";
    public static final String TOOL_TYPE_STICKER = "TOOL_TYPE_STICKER";
    public static final String TOOL_TYPE_TOOL_SELECTION = "TOOL_TYPE_TOOL_SELECTION";
    public static final String TOOL_TYPE_MODIFY_DIMENSION = "TOOL_TYPE_MODIFY_DIMENSION";
    public static final String TOOL_TYPE_AI_WRITING = "TOOL_TYPE_AI_WRITING";
    /**
     * The last tool type in the list. Adding a tool means adding another distinct string here,
     * since the identifiers are plain strings with nothing else to tell them apart.
     */
    public static final String TOOL_TYPE_AI_CREATOR = "TOOL_TYPE_AI_CREATOR";


    //抠图的图片
    public static final String KEY_MATTING_BITMAP = "KEY_MATTING_BITMAP";

}
