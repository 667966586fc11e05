/*
 * Holds a fixed table of named int constants as public static final fields of one final class,
 * with no method that reads or changes them. Values start at 2131230720 on ALT and rise by exactly
 * one per field down to 2131232094 on zero_corner_chip, so the 1375 values are all distinct. Names
 * are listed in character-code order, which puts every capitalised name such as ALT or Translate
 * before any lowercase one such as accelerate. Code elsewhere only reads these fields, and because
 * each is a compile-time constant, the compiler copies the number into the reading class instead
 * of loading it from here.
 */
package com.elrebex.design;

/**
 * Being final with only static members and a private constructor, the class has no instances and
 * no instance state. It serves only as a namespace for the constants, which are reached as
 * R$id.NAME.
 */
public final class R$id {
    /**
     * A static final int set from a literal is a constant variable in Java. A class that reads ALT
     * therefore compiles the literal 2131230720 into its own bytecode. If this number is changed,
     * every class that reads it must be recompiled, or it keeps the old value. Reading the field
     * also does not trigger initialisation of this class.
     */
    public static final int ALT = 2131230720;
    public static final int BOTTOM_END = 2131230721;
    public static final int BOTTOM_START = 2131230722;
    /**
     * CIRCLE is 2131230723, while the lowercase circle further down is 2131230885, 162 higher.
     * Java names are case-sensitive, so the two are separate fields with separate values. Writing
     * one where the other was meant still compiles and simply yields the other number.
     */
    public static final int CIRCLE = 2131230723;
    public static final int CTRL = 2131230724;
    public static final int FUNCTION = 2131230725;
    public static final int FixedBehind = 2131230726;
    public static final int FixedFront = 2131230727;
    public static final int META = 2131230728;
    public static final int MatchLayout = 2131230729;
    public static final int NO_DEBUG = 2131230730;
    /**
     * RECT is 2131230731 and the lowercase rect is 2131231497. As with CIRCLE and circle, the
     * compiler cannot catch a mix-up between them because both are valid ints.
     */
    public static final int RECT = 2131230731;
    public static final int SHIFT = 2131230732;
    public static final int SHOW_ALL = 2131230733;
    public static final int SHOW_PATH = 2131230734;
    public static final int SHOW_PROGRESS = 2131230735;
    /**
     * SYM, at 2131230736, is the last of the 22 capitalised names, which run 2131230720 through
     * 2131231741 only in the sense that Translate below ends the run at 2131230740. All
     * uppercase-initial names come first because capital letters sort below lowercase ones in
     * character-code order.
     */
    public static final int SYM = 2131230736;
    /**
     * Scale is 2131230737, while the lowercase scale much later is 2131231580. The two are
     * distinct fields.
     */
    public static final int Scale = 2131230737;
    public static final int TOP_END = 2131230738;
    public static final int TOP_START = 2131230739;
    /**
     * Translate, at 2131230740, closes the capitalised group. The next field, accelerate, gets
     * 2131230741: ALT plus 21, because it is the 22nd field.
     */
    public static final int Translate = 2131230740;
    public static final int accelerate = 2131230741;
    public static final int accessibility_action_clickable_span = 2131230742;
    /**
     * The 32 accessibility_custom_action_ fields with suffixes 0 to 31 occupy 2131230743 through
     * 2131230774. They are ordered by characters, not by numeric value. After _0 at 2131230743 and
     * _1 at 2131230744 comes _10 at 2131230745, not _2. So the suffix number cannot be added to
     * the _0 value to get a field's value.
     */
    public static final int accessibility_custom_action_0 = 2131230743;
    public static final int accessibility_custom_action_1 = 2131230744;
    public static final int accessibility_custom_action_10 = 2131230745;
    public static final int accessibility_custom_action_11 = 2131230746;
    public static final int accessibility_custom_action_12 = 2131230747;
    public static final int accessibility_custom_action_13 = 2131230748;
    public static final int accessibility_custom_action_14 = 2131230749;
    public static final int accessibility_custom_action_15 = 2131230750;
    public static final int accessibility_custom_action_16 = 2131230751;
    public static final int accessibility_custom_action_17 = 2131230752;
    public static final int accessibility_custom_action_18 = 2131230753;
    public static final int accessibility_custom_action_19 = 2131230754;
    /**
     * This _2 field is 2131230755, twelve above _0, because _1 and the ten fields _10 to _19 sort
     * between them. Code that iterates the actions by adding an offset to the _0 value would
     * therefore land on the wrong constants.
     */
    public static final int accessibility_custom_action_2 = 2131230755;
    public static final int accessibility_custom_action_20 = 2131230756;
    public static final int accessibility_custom_action_21 = 2131230757;
    public static final int accessibility_custom_action_22 = 2131230758;
    public static final int accessibility_custom_action_23 = 2131230759;
    public static final int accessibility_custom_action_24 = 2131230760;
    public static final int accessibility_custom_action_25 = 2131230761;
    public static final int accessibility_custom_action_26 = 2131230762;
    public static final int accessibility_custom_action_27 = 2131230763;
    public static final int accessibility_custom_action_28 = 2131230764;
    public static final int accessibility_custom_action_29 = 2131230765;
    public static final int accessibility_custom_action_3 = 2131230766;
    /**
     * Here _30 (2131230767) sits right after _3 (2131230766), and _31 follows at 2131230768,
     * before _4 at 2131230769. This is the same character-order rule as for _10 after _1.
     */
    public static final int accessibility_custom_action_30 = 2131230767;
    public static final int accessibility_custom_action_31 = 2131230768;
    public static final int accessibility_custom_action_4 = 2131230769;
    public static final int accessibility_custom_action_5 = 2131230770;
    public static final int accessibility_custom_action_6 = 2131230771;
    public static final int accessibility_custom_action_7 = 2131230772;
    public static final int accessibility_custom_action_8 = 2131230773;
    /**
     * The _9 field closes the group at 2131230774. That is 31 above _0, which matches 32 members
     * with no gaps between them.
     */
    public static final int accessibility_custom_action_9 = 2131230774;
    public static final int account_layout = 2131230775;
    public static final int action = 2131230776;
    public static final int action_bar = 2131230777;
    public static final int action_bar_activity_content = 2131230778;
    public static final int action_bar_container = 2131230779;
    public static final int action_bar_root = 2131230780;
    public static final int action_bar_spinner = 2131230781;
    public static final int action_bar_subtitle = 2131230782;
    public static final int action_bar_title = 2131230783;
    public static final int action_container = 2131230784;
    public static final int action_context_bar = 2131230785;
    public static final int action_divider = 2131230786;
    public static final int action_image = 2131230787;
    public static final int action_menu_divider = 2131230788;
    public static final int action_menu_presenter = 2131230789;
    public static final int action_mode_bar = 2131230790;
    public static final int action_mode_bar_stub = 2131230791;
    public static final int action_mode_close_button = 2131230792;
    public static final int action_settings = 2131230793;
    public static final int action_text = 2131230794;
    public static final int actions = 2131230795;
    public static final int activity_chooser_view_content = 2131230796;
    /**
     * Value here is 2131230797: ALT plus 77, since add is the 78th field. Any field's value is ALT
     * plus its zero-based position in this list.
     */
    public static final int add = 2131230797;
    public static final int alertTitle = 2131230798;
    public static final int aligned = 2131230799;
    public static final int all = 2131230800;
    public static final int allsize_textview = 2131230801;
    public static final int always = 2131230802;
    public static final int animateToEnd = 2131230803;
    public static final int animateToStart = 2131230804;
    public static final int appsize_textview = 2131230805;
    public static final int asConfigured = 2131230806;
    public static final int async = 2131230807;
    public static final int auto = 2131230808;
    public static final int autoComplete = 2131230809;
    public static final int autoCompleteToEnd = 2131230810;
    public static final int autoCompleteToStart = 2131230811;
    public static final int avatar_container = 2131230812;
    public static final int background = 2131230813;
    public static final int bannerIndicator = 2131230814;
    public static final int barrier = 2131230815;
    public static final int baseline = 2131230816;
    public static final int beginOnFirstDraw = 2131230817;
    public static final int beginning = 2131230818;
    public static final int bg = 2131230819;
    public static final int bgView = 2131230820;
    public static final int bgViewBottom = 2131230821;
    public static final int big_pic = 2131230822;
    public static final int black = 2131230823;
    public static final int blocking = 2131230824;
    public static final int bottom = 2131230825;
    public static final int bounce = 2131230826;
    /**
     * The btn fields show underscore sorting after capital letters. btnStartDownload is 2131230834
     * and btn_add_team follows at 2131230835, because '_' (95) is above 'S' (83) in character
     * codes.
     */
    public static final int btnAction = 2131230827;
    public static final int btnCancel = 2131230828;
    public static final int btnIKnow = 2131230829;
    public static final int btnOk = 2131230830;
    public static final int btnOpenNotify = 2131230831;
    public static final int btnPhotoList = 2131230832;
    public static final int btnReceive = 2131230833;
    public static final int btnStartDownload = 2131230834;
    public static final int btn_add_team = 2131230835;
    /**
     * btn_cancel (2131230836) and btnCancel (2131230828) differ only by underscore and case but
     * hold different values. The same holds for btn_ok (2131230841) and btnOk (2131230830).
     */
    public static final int btn_cancel = 2131230836;
    public static final int btn_canvas_resume_size = 2131230837;
    public static final int btn_copy = 2131230838;
    public static final int btn_delete = 2131230839;
    public static final int btn_multi_photo_edit_make = 2131230840;
    public static final int btn_ok = 2131230841;
    public static final int btn_photo_item_import_state = 2131230842;
    public static final int btn_photo_selection_next = 2131230843;
    public static final int btn_rename = 2131230844;
    public static final int btn_save_album = 2131230845;
    public static final int btn_send_feedback = 2131230846;
    public static final int btn_single_photo_edit_ok = 2131230847;
    public static final int btn_undo_template_edit_continue = 2131230848;
    public static final int btn_user_agreement_ok = 2131230849;
    public static final int buttonPanel = 2131230850;
    public static final int cache_measures = 2131230851;
    public static final int cancel = 2131230852;
    public static final int cancel_bg = 2131230853;
    public static final int cancel_button = 2131230854;
    public static final int cancel_imageview = 2131230855;
    /**
     * cardView (2131230856) comes before cardv_ai_matting (2131230857) because uppercase 'V' sorts
     * below lowercase 'v'. The cardv_ group then runs 2131230857 through 2131230870.
     */
    public static final int cardView = 2131230856;
    public static final int cardv_ai_matting = 2131230857;
    public static final int cardv_daily_signin = 2131230858;
    public static final int cardv_eliminate = 2131230859;
    public static final int cardv_frame = 2131230860;
    public static final int cardv_mark = 2131230861;
    public static final int cardv_material_collect = 2131230862;
    public static final int cardv_moment_material = 2131230863;
    public static final int cardv_personal_space = 2131230864;
    public static final int cardv_picture_puzzle = 2131230865;
    public static final int cardv_team_design_share = 2131230866;
    public static final int cardv_team_info_panel = 2131230867;
    public static final int cardv_team_space = 2131230868;
    public static final int cardv_text = 2131230869;
    public static final int cardv_watermark = 2131230870;
    public static final int cb_smart_adaptation = 2131230871;
    public static final int center = 2131230872;
    public static final int center_horizontal = 2131230873;
    public static final int center_vertical = 2131230874;
    public static final int chain = 2131230875;
    public static final int chains = 2131230876;
    public static final int checkbox = 2131230877;
    public static final int checked = 2131230878;
    /**
     * chip is 2131230879, and chip1 through chip3 follow at 2131230880 to 2131230882. chip_group
     * comes next at 2131230883 because the digit characters sort below '_'.
     */
    public static final int chip = 2131230879;
    public static final int chip1 = 2131230880;
    public static final int chip2 = 2131230881;
    public static final int chip3 = 2131230882;
    public static final int chip_group = 2131230883;
    public static final int chronometer = 2131230884;
    /**
     * circle is the lowercase counterpart of CIRCLE at 2131230723. It is 2131230885, and the two
     * never compare equal.
     */
    public static final int circle = 2131230885;
    /**
     * The 33 clayout_ fields run from 2131230886 to 2131230919. Their order is purely by the
     * characters after the prefix.
     */
    public static final int clayout_bottom_content = 2131230886;
    public static final int clayout_canvas_content_container = 2131230887;
    public static final int clayout_canvas_custom_topview_container = 2131230888;
    public static final int clayout_content_wrapper = 2131230889;
    public static final int clayout_custom_define = 2131230890;
    public static final int clayout_design_content = 2131230891;
    public static final int clayout_dim_value = 2131230892;
    public static final int clayout_edit_container = 2131230893;
    public static final int clayout_edit_topbar = 2131230894;
    public static final int clayout_encourage = 2131230895;
    public static final int clayout_enterprise_vip = 2131230896;
    public static final int clayout_hd_pay = 2131230897;
    public static final int clayout_hd_vip = 2131230898;
    public static final int clayout_help_center = 2131230899;
    public static final int clayout_image_display = 2131230900;
    public static final int clayout_material_content = 2131230901;
    public static final int clayout_media_selection_album_category = 2131230902;
    public static final int clayout_more = 2131230903;
    public static final int clayout_new_create = 2131230904;
    public static final int clayout_official_account = 2131230905;
    public static final int clayout_personal_vip = 2131230906;
    public static final int clayout_preview_container = 2131230907;
    public static final int clayout_preview_topbar = 2131230908;
    public static final int clayout_price_content = 2131230909;
    public static final int clayout_search_wrapper = 2131230910;
    public static final int clayout_setting = 2131230911;
    public static final int clayout_start_convert = 2131230912;
    public static final int clayout_titlebar = 2131230913;
    public static final int clayout_top_bar = 2131230914;
    public static final int clayout_top_editbar = 2131230915;
    public static final int clayout_userinfo = 2131230916;
    public static final int clayout_video_display = 2131230917;
    public static final int clayout_video_generate_state = 2131230918;
    public static final int clayout_wenan_display = 2131230919;
    public static final int clear_text = 2131230920;
    public static final int clip_horizontal = 2131230921;
    public static final int clip_vertical = 2131230922;
    public static final int collapseActionView = 2131230923;
    public static final int colorInner = 2131230924;
    public static final int colorOutSide = 2131230925;
    /**
     * The con fields with capitalised suffixes (conAge 2131230926 through conTitleBar 2131230937)
     * come before confirm_button at 2131230938. This is because 'A' to 'T' sort below lowercase
     * 'f'.
     */
    public static final int conAge = 2131230926;
    public static final int conAvatar = 2131230927;
    public static final int conBottom = 2131230928;
    public static final int conGenerating = 2131230929;
    public static final int conGoodFriendInviteCode = 2131230930;
    public static final int conIntroduce = 2131230931;
    public static final int conInviteCode = 2131230932;
    public static final int conNickName = 2131230933;
    public static final int conSelectBackgroundTitle = 2131230934;
    public static final int conSelectPhotoTitle = 2131230935;
    public static final int conSex = 2131230936;
    public static final int conTitleBar = 2131230937;
    public static final int confirm_button = 2131230938;
    public static final int container = 2131230939;
    public static final int content = 2131230940;
    public static final int contentPanel = 2131230941;
    public static final int content_layout = 2131230942;
    public static final int content_textview = 2131230943;
    public static final int coordinator = 2131230944;
    /**
     * cos and sin are listed far apart (2131230945 here, 2131231643 for sin) because placement
     * follows character order alone. Related names therefore do not get neighbouring values.
     */
    public static final int cos = 2131230945;
    /**
     * The cpv_ group, cpv_arrow_right to cpv_preference_preview_color_panel, takes 2131230946
     * through 2131230953.
     */
    public static final int cpv_arrow_right = 2131230946;
    public static final int cpv_color_image_view = 2131230947;
    public static final int cpv_color_panel_new = 2131230948;
    public static final int cpv_color_panel_old = 2131230949;
    public static final int cpv_color_panel_view = 2131230950;
    public static final int cpv_color_picker_view = 2131230951;
    public static final int cpv_hex = 2131230952;
    public static final int cpv_preference_preview_color_panel = 2131230953;
    public static final int cropView = 2131230954;
    public static final int csbTransparency = 2131230955;
    public static final int ctrl_canvas_background = 2131230956;
    public static final int ctrl_canvas_crop_mask_view = 2131230957;
    public static final int ctrl_canvas_mark_draw_view = 2131230958;
    public static final int ctrl_canvas_repeat_group_container = 2131230959;
    public static final int ctrl_common_matting = 2131230960;
    public static final int ctrl_frame_opacity_seekbar = 2131230961;
    public static final int ctrl_frame_width_seekbar = 2131230962;
    public static final int ctrl_image_edit_content = 2131230963;
    public static final int ctrl_image_edit_mask = 2131230964;
    public static final int ctrl_photo_replace_media_pool = 2131230965;
    public static final int ctrl_photo_rotate_degree = 2131230966;
    public static final int ctrl_photo_selection_media_pool = 2131230967;
    public static final int ctrl_photo_transform_entry = 2131230968;
    public static final int ctrl_watermark_content_edit = 2131230969;
    public static final int ctrl_watermark_style_edit = 2131230970;
    public static final int ctrl_watermark_tile_edit = 2131230971;
    public static final int custom = 2131230972;
    public static final int customPanel = 2131230973;
    public static final int custom_videov_preview = 2131230974;
    public static final int customv_active_webview = 2131230975;
    public static final int customv_adjust_preview = 2131230976;
    public static final int customv_canvas_edit_layout = 2131230977;
    public static final int customv_copy_to_curr_page = 2131230978;
    public static final int customv_copy_to_other_page = 2131230979;
    public static final int customv_edit_bottombar = 2131230980;
    public static final int customv_edit_layout = 2131230981;
    public static final int customv_edit_markbar = 2131230982;
    public static final int customv_edit_textbar = 2131230983;
    public static final int customv_edit_watermarkbar = 2131230984;
    public static final int customv_empty_page = 2131230985;
    public static final int customv_gesture_alpha_area = 2131230986;
    public static final int customv_inpaint_view = 2131230987;
    public static final int customv_photo_transform = 2131230988;
    public static final int customv_preview_view = 2131230989;
    public static final int customv_rotate_degree = 2131230990;
    public static final int customv_save_and_design = 2131230991;
    public static final int customv_save_and_share_design = 2131230992;
    public static final int customv_titlebar = 2131230993;
    public static final int cut = 2131230994;
    public static final int date_picker_actions = 2131230995;
    public static final int datepicker = 2131230996;
    public static final int day = 2131230997;
    public static final int decelerate = 2131230998;
    public static final int decelerateAndComplete = 2131230999;
    public static final int decor_content_parent = 2131231000;
    public static final int default_activity_button = 2131231001;
    public static final int deltaRelative = 2131231002;
    public static final int dependency_ordering = 2131231003;
    public static final int design_bottom_sheet = 2131231004;
    public static final int design_menu_item_action_area = 2131231005;
    public static final int design_menu_item_action_area_stub = 2131231006;
    public static final int design_menu_item_text = 2131231007;
    public static final int design_navigation_view = 2131231008;
    public static final int dialog_button = 2131231009;
    public static final int dimensions = 2131231010;
    public static final int direct = 2131231011;
    public static final int disableHome = 2131231012;
    public static final int disablePostScroll = 2131231013;
    public static final int disableScroll = 2131231014;
    public static final int divider = 2131231015;
    public static final int downloadProgressView = 2131231016;
    public static final int download_info_progress = 2131231017;
    public static final int drag = 2131231018;
    public static final int dragDown = 2131231019;
    public static final int dragEnd = 2131231020;
    public static final int dragLeft = 2131231021;
    public static final int dragRight = 2131231022;
    public static final int dragStart = 2131231023;
    public static final int dragUp = 2131231024;
    public static final int dropdown_menu = 2131231025;
    public static final int dsv_edit_multi_page = 2131231026;
    public static final int easeIn = 2131231027;
    public static final int easeInOut = 2131231028;
    public static final int easeOut = 2131231029;
    /**
     * The 25 eb fields run from ebBackground at 2131231030 to ebkeyBoard at 2131231054. ebkeyBoard
     * is last because lowercase 'k' sorts after every capital letter, including the 'W' of
     * ebWaterMark at 2131231053.
     */
    public static final int ebBackground = 2131231030;
    public static final int ebBgColor = 2131231031;
    public static final int ebBgFrame = 2131231032;
    public static final int ebBgGallery = 2131231033;
    public static final int ebBgPhoto = 2131231034;
    public static final int ebColor = 2131231035;
    public static final int ebCrop = 2131231036;
    public static final int ebFilter = 2131231037;
    public static final int ebFrame = 2131231038;
    public static final int ebLayerBottom = 2131231039;
    public static final int ebLayerTop = 2131231040;
    public static final int ebMark = 2131231041;
    public static final int ebMatting = 2131231042;
    public static final int ebPhoto = 2131231043;
    public static final int ebReplace = 2131231044;
    public static final int ebReplacePhoto = 2131231045;
    public static final int ebReplaceSvg = 2131231046;
    public static final int ebShear = 2131231047;
    public static final int ebSticky = 2131231048;
    public static final int ebStyle = 2131231049;
    public static final int ebTemplate = 2131231050;
    public static final int ebText = 2131231051;
    public static final int ebTransparency = 2131231052;
    public static final int ebWaterMark = 2131231053;
    public static final int ebkeyBoard = 2131231054;
    /**
     * The edit group starts here at 2131231055. editTitleBar at 2131231071 and editTypefaceList at
     * 2131231072 are followed by edit_bgbar at 2131231073, since '_' sorts after all capital
     * letters.
     */
    public static final int editColor = 2131231055;
    public static final int editCopy = 2131231056;
    public static final int editCrop = 2131231057;
    public static final int editDelete = 2131231058;
    public static final int editEffectColorSelectorView = 2131231059;
    public static final int editGroup = 2131231060;
    public static final int editInput = 2131231061;
    public static final int editLayer = 2131231062;
    public static final int editMore = 2131231063;
    public static final int editPaste = 2131231064;
    public static final int editRedo = 2131231065;
    public static final int editRemoveWmk = 2131231066;
    public static final int editResizeCanvas = 2131231067;
    public static final int editRevoke = 2131231068;
    public static final int editSpacing = 2131231069;
    public static final int editStyle = 2131231070;
    public static final int editTitleBar = 2131231071;
    public static final int editTypefaceList = 2131231072;
    public static final int edit_bgbar = 2131231073;
    public static final int edit_imagebar = 2131231074;
    public static final int edit_query = 2131231075;
    public static final int emptyPageView = 2131231076;
    public static final int end = 2131231077;
    public static final int enterAlways = 2131231078;
    public static final int enterAlwaysCollapsed = 2131231079;
    public static final int etContent = 2131231080;
    public static final int etEdit = 2131231081;
    public static final int etFriendInviteCode = 2131231082;
    public static final int etSearch = 2131231083;
    public static final int etTextSize = 2131231084;
    public static final int et_contact_info = 2131231085;
    public static final int et_content_item_edit = 2131231086;
    public static final int et_feedback = 2131231087;
    public static final int et_input_height = 2131231088;
    public static final int et_input_width = 2131231089;
    public static final int et_material_url = 2131231090;
    public static final int et_multi_photo_edit_text_modify = 2131231091;
    public static final int et_name = 2131231092;
    public static final int et_password = 2131231093;
    public static final int et_phone_number = 2131231094;
    public static final int et_search = 2131231095;
    public static final int et_template_text_edit_content = 2131231096;
    public static final int et_verification_code = 2131231097;
    public static final int exitUntilCollapsed = 2131231098;
    public static final int expand_activities_button = 2131231099;
    public static final int expanded_menu = 2131231100;
    public static final int fade = 2131231101;
    public static final int fill = 2131231102;
    public static final int fill_horizontal = 2131231103;
    public static final int fill_vertical = 2131231104;
    public static final int filled = 2131231105;
    public static final int fitToContents = 2131231106;
    public static final int fixed = 2131231107;
    /**
     * Each flayout_ field holds its own value, from 2131231108 to 2131231120. None of them is
     * derived from another at runtime.
     */
    public static final int flayout_edit_container = 2131231108;
    public static final int flayout_expand = 2131231109;
    public static final int flayout_mail_content = 2131231110;
    public static final int flayout_multi_photo_edit_image_container = 2131231111;
    public static final int flayout_phone_content = 2131231112;
    public static final int flayout_photo_style_tag = 2131231113;
    public static final int flayout_qq_content = 2131231114;
    public static final int flayout_single_photo_edit_container = 2131231115;
    public static final int flayout_taobao_content = 2131231116;
    public static final int flayout_text_content = 2131231117;
    public static final int flayout_wechat_content = 2131231118;
    public static final int flayout_weibo_content = 2131231119;
    public static final int flayout_weidian_content = 2131231120;
    public static final int flip = 2131231121;
    public static final int floating = 2131231122;
    public static final int foreground = 2131231123;
    public static final int forever = 2131231124;
    public static final int fragment_container_view_tag = 2131231125;
    public static final int frameAdd = 2131231126;
    /**
     * frameColor1 to frameColor3 are consecutive at 2131231127, 2131231128 and 2131231129.
     * frameColorList follows at 2131231130 because the digits sort below 'L'.
     */
    public static final int frameColor1 = 2131231127;
    public static final int frameColor2 = 2131231128;
    public static final int frameColor3 = 2131231129;
    public static final int frameColorList = 2131231130;
    public static final int frameContainer = 2131231131;
    public static final int frameLayout = 2131231132;
    public static final int framePhotoListLayout = 2131231133;
    public static final int frameReduce = 2131231134;
    public static final int frameRefreshLayout = 2131231135;
    public static final int frameTexture = 2131231136;
    public static final int frameWaterMarkRemove = 2131231137;
    public static final int ghost_view = 2131231138;
    public static final int ghost_view_holder = 2131231139;
    public static final int glide_custom_view_target_tag = 2131231140;
    public static final int gone = 2131231141;
    public static final int graph = 2131231142;
    public static final int graph_wrap = 2131231143;
    public static final int gridView = 2131231144;
    public static final int group_divider = 2131231145;
    public static final int grouping = 2131231146;
    public static final int groups = 2131231147;
    public static final int hideable = 2131231148;
    /**
     * The three hms_ fields take 2131231149, 2131231150 and 2131231151.
     */
    public static final int hms_message_text = 2131231149;
    public static final int hms_progress_bar = 2131231150;
    public static final int hms_progress_text = 2131231151;
    public static final int home = 2131231152;
    public static final int homeAsUp = 2131231153;
    public static final int honorRequest = 2131231154;
    public static final int horizontal = 2131231155;
    /**
     * iTypefacePreview (2131231156) sorts after horizontal and before ib_close (2131231157). Its
     * second character 'T' is below 'b', and its first character 'i' is above 'h'.
     */
    public static final int iTypefacePreview = 2131231156;
    public static final int ib_close = 2131231157;
    public static final int icon = 2131231158;
    public static final int icon_frame = 2131231159;
    public static final int icon_group = 2131231160;
    public static final int ifRoom = 2131231161;
    public static final int ignore = 2131231162;
    public static final int ignoreRequest = 2131231163;
    public static final int image = 2131231164;
    public static final int imageView = 2131231165;
    /**
     * imgvFreeCorner (2131231166) and imgvMorningClockIn (2131231167) come before every imgv_ name
     * because 'F' and 'M' sort below '_'. They are separate from imgv_free_corner at 2131231193.
     */
    public static final int imgvFreeCorner = 2131231166;
    public static final int imgvMorningClockIn = 2131231167;
    /**
     * The 94 imgv_ fields run from imgv_album_item_cover at 2131231168 to
     * imgv_word_template_vip_flag at 2131231261.
     */
    public static final int imgv_album_item_cover = 2131231168;
    public static final int imgv_avatar = 2131231169;
    public static final int imgv_back = 2131231170;
    public static final int imgv_bgframe_close = 2131231171;
    public static final int imgv_cancel = 2131231172;
    public static final int imgv_classify = 2131231173;
    public static final int imgv_clear_text = 2131231174;
    /**
     * imgv_close (2131231175), ib_close (2131231157), ivClose (2131231296) and iv_close
     * (2131231335) are four unrelated values with similar names.
     */
    public static final int imgv_close = 2131231175;
    public static final int imgv_cloud = 2131231176;
    public static final int imgv_collect = 2131231177;
    public static final int imgv_confirm = 2131231178;
    public static final int imgv_contact_us = 2131231179;
    public static final int imgv_content_item_delete = 2131231180;
    public static final int imgv_content_item_icon = 2131231181;
    public static final int imgv_content_item_select = 2131231182;
    public static final int imgv_cover = 2131231183;
    public static final int imgv_create_design = 2131231184;
    public static final int imgv_custom_icon = 2131231185;
    public static final int imgv_dismiss = 2131231186;
    public static final int imgv_draft_corner = 2131231187;
    public static final int imgv_edit_cancel = 2131231188;
    public static final int imgv_edit_snapshot = 2131231189;
    public static final int imgv_effect_vip_flag = 2131231190;
    public static final int imgv_encourage = 2131231191;
    public static final int imgv_expand = 2131231192;
    public static final int imgv_free_corner = 2131231193;
    public static final int imgv_free_marker = 2131231194;
    public static final int imgv_guide_desc = 2131231195;
    public static final int imgv_guide_known = 2131231196;
    public static final int imgv_guide_topbar = 2131231197;
    public static final int imgv_hd_vip_icon = 2131231198;
    public static final int imgv_help_center = 2131231199;
    public static final int imgv_image_addwmk = 2131231200;
    public static final int imgv_image_edit = 2131231201;
    public static final int imgv_image_edit_background = 2131231202;
    public static final int imgv_image_edit_replace = 2131231203;
    public static final int imgv_image_matting = 2131231204;
    public static final int imgv_image_removewmk = 2131231205;
    public static final int imgv_inpaint = 2131231206;
    public static final int imgv_loading = 2131231207;
    public static final int imgv_lock = 2131231208;
    public static final int imgv_make_video_close = 2131231209;
    public static final int imgv_material_item = 2131231210;
    public static final int imgv_media_selection_album_category_expand = 2131231211;
    public static final int imgv_menu = 2131231212;
    public static final int imgv_more_operate = 2131231213;
    public static final int imgv_multi_page = 2131231214;
    public static final int imgv_multi_photo_edit_close = 2131231215;
    public static final int imgv_multi_photo_edit_text_modify = 2131231216;
    public static final int imgv_multi_photo_edit_text_preview = 2131231217;
    public static final int imgv_official_account = 2131231218;
    public static final int imgv_open_vip_bg = 2131231219;
    public static final int imgv_personal_space = 2131231220;
    public static final int imgv_photo = 2131231221;
    public static final int imgv_photo_item = 2131231222;
    public static final int imgv_photo_item2_content = 2131231223;
    public static final int imgv_photo_item2_delete = 2131231224;
    public static final int imgv_photo_item3_edit_content = 2131231225;
    public static final int imgv_photo_item4_edit_image = 2131231226;
    public static final int imgv_photo_replace_back = 2131231227;
    public static final int imgv_photo_rotate_90 = 2131231228;
    public static final int imgv_photo_selection_back = 2131231229;
    public static final int imgv_photo_style_adjust_frame = 2131231230;
    public static final int imgv_photo_style_icon = 2131231231;
    public static final int imgv_photo_style_none = 2131231232;
    public static final int imgv_photo_style_vip_flag = 2131231233;
    public static final int imgv_photo_transform_back = 2131231234;
    public static final int imgv_preview = 2131231235;
    public static final int imgv_preview_cancel = 2131231236;
    public static final int imgv_remove_watermark = 2131231237;
    public static final int imgv_rotate_90 = 2131231238;
    public static final int imgv_select = 2131231239;
    public static final int imgv_setting = 2131231240;
    public static final int imgv_share = 2131231241;
    public static final int imgv_single_photo_edit_back = 2131231242;
    public static final int imgv_start_video = 2131231243;
    public static final int imgv_sticky_vip_flag = 2131231244;
    public static final int imgv_takeback = 2131231245;
    public static final int imgv_team_space = 2131231246;
    public static final int imgv_top = 2131231247;
    public static final int imgv_undo_template_edit_close = 2131231248;
    public static final int imgv_video_marker = 2131231249;
    public static final int imgv_vip_discount_bg = 2131231250;
    public static final int imgv_vip_discount_close = 2131231251;
    public static final int imgv_vip_icon = 2131231252;
    public static final int imgv_vip_mark = 2131231253;
    public static final int imgv_vip_open_bg = 2131231254;
    public static final int imgv_vip_open_close = 2131231255;
    public static final int imgv_vip_right_detail = 2131231256;
    public static final int imgv_watermark_edit_close = 2131231257;
    public static final int imgv_watermark_template_close = 2131231258;
    public static final int imgv_watermark_template_icon = 2131231259;
    public static final int imgv_watermark_vip_flag = 2131231260;
    public static final int imgv_word_template_vip_flag = 2131231261;
    public static final int include_select_photo_top_bar = 2131231262;
    public static final int info = 2131231263;
    public static final int input_container = 2131231264;
    public static final int invisible = 2131231265;
    public static final int italic = 2131231266;
    public static final int itemAccountManage = 2131231267;
    public static final int itemInviteCode = 2131231268;
    public static final int item_about = 2131231269;
    public static final int item_clear_cache = 2131231270;
    public static final int item_email = 2131231271;
    public static final int item_encourage = 2131231272;
    public static final int item_feedback = 2131231273;
    public static final int item_multi_language = 2131231274;
    public static final int item_phone = 2131231275;
    public static final int item_qq = 2131231276;
    public static final int item_qq_group = 2131231277;
    public static final int item_question = 2131231278;
    public static final int item_switch_server = 2131231279;
    public static final int item_touch_helper_previous_elevation = 2131231280;
    public static final int item_wechat = 2131231281;
    public static final int item_weibo = 2131231282;
    /**
     * The iv fields with capitalised suffixes run from ivAlignType at 2131231283 to
     * ivWaterMarkRemove at 2131231331. The iv_ group follows from 2131231332, again because '_'
     * sorts above capital letters.
     */
    public static final int ivAlignType = 2131231283;
    public static final int ivArrow = 2131231284;
    public static final int ivAvatar = 2131231285;
    public static final int ivBack = 2131231286;
    public static final int ivBg = 2131231287;
    public static final int ivBgBarDismiss = 2131231288;
    public static final int ivBgDismiss = 2131231289;
    public static final int ivBgTop = 2131231290;
    public static final int ivBlur = 2131231291;
    public static final int ivBold = 2131231292;
    public static final int ivCancel = 2131231293;
    public static final int ivCircular = 2131231294;
    public static final int ivClassification = 2131231295;
    public static final int ivClose = 2131231296;
    public static final int ivCloud = 2131231297;
    public static final int ivConfirm = 2131231298;
    public static final int ivCurve = 2131231299;
    public static final int ivDeleteHistory = 2131231300;
    public static final int ivDismiss = 2131231301;
    public static final int ivExpandMenu = 2131231302;
    public static final int ivFilterImage = 2131231303;
    public static final int ivHistoryIcon = 2131231304;
    public static final int ivIcon = 2131231305;
    public static final int ivImage = 2131231306;
    public static final int ivImageBarDismiss = 2131231307;
    public static final int ivItalics = 2131231308;
    public static final int ivKeyBoard = 2131231309;
    public static final int ivMark = 2131231310;
    public static final int ivMarketIcon = 2131231311;
    public static final int ivMore = 2131231312;
    public static final int ivMosaic = 2131231313;
    public static final int ivPaint = 2131231314;
    public static final int ivPhotoConfirm = 2131231315;
    public static final int ivPreview = 2131231316;
    public static final int ivRect = 2131231317;
    public static final int ivSearch = 2131231318;
    public static final int ivSpacing = 2131231319;
    public static final int ivStickySearch = 2131231320;
    public static final int ivStraightLine = 2131231321;
    public static final int ivText = 2131231322;
    public static final int ivTransparencyDismiss = 2131231323;
    public static final int ivTypefaceDetail = 2131231324;
    public static final int ivTypefaceDownload = 2131231325;
    /**
     * ivTypefacePreview (2131231326) and iTypefacePreview (2131231156) differ by one letter and
     * are 170 apart. Mixing them up is not caught at compile time.
     */
    public static final int ivTypefacePreview = 2131231326;
    public static final int ivTypefaceSelected = 2131231327;
    public static final int ivUnderLine = 2131231328;
    public static final int ivVertical = 2131231329;
    public static final int ivVideo = 2131231330;
    public static final int ivWaterMarkRemove = 2131231331;
    public static final int iv_app_icon = 2131231332;
    public static final int iv_back = 2131231333;
    public static final int iv_bottom_close = 2131231334;
    public static final int iv_close = 2131231335;
    public static final int iv_delete = 2131231336;
    public static final int iv_icon = 2131231337;
    public static final int iv_loading = 2131231338;
    public static final int iv_password_visibility = 2131231339;
    public static final int iv_photo = 2131231340;
    public static final int iv_sub_icon = 2131231341;
    public static final int iv_top = 2131231342;
    public static final int jumpToEnd = 2131231343;
    public static final int jumpToStart = 2131231344;
    public static final int keep = 2131231345;
    public static final int keep_discard = 2131231346;
    public static final int labeled = 2131231347;
    public static final int large = 2131231348;
    public static final int largeLabel = 2131231349;
    public static final int layout = 2131231350;
    public static final int left = 2131231351;
    public static final int line = 2131231352;
    public static final int line1 = 2131231353;
    public static final int line3 = 2131231354;
    public static final int lineEditSticky = 2131231355;
    public static final int linear = 2131231356;
    public static final int linearBar = 2131231357;
    public static final int linearEditTextBottomBar = 2131231358;
    public static final int linearMenu = 2131231359;
    public static final int linearSetting = 2131231360;
    public static final int linearStickyColor = 2131231361;
    public static final int linearThickness = 2131231362;
    public static final int linearTop = 2131231363;
    public static final int linearTopBar = 2131231364;
    public static final int linear_buttons = 2131231365;
    public static final int linear_icons = 2131231366;
    public static final int listMode = 2131231367;
    public static final int list_item = 2131231368;
    public static final int llContent = 2131231369;
    public static final int llSelectContactType = 2131231370;
    public static final int llTitleBarParentLayout = 2131231371;
    public static final int ll_pop_container = 2131231372;
    public static final int ll_top = 2131231373;
    public static final int llayoutMorningClockIn = 2131231374;
    public static final int llayout_bottom_editbar = 2131231375;
    public static final int llayout_content = 2131231376;
    public static final int llayout_dim_dpi = 2131231377;
    public static final int llayout_edit_and_saveshare_design = 2131231378;
    public static final int llayout_edit_bottombar = 2131231379;
    public static final int llayout_format_quality = 2131231380;
    public static final int llayout_format_type = 2131231381;
    public static final int llayout_head = 2131231382;
    public static final int llayout_height = 2131231383;
    public static final int llayout_input_unit = 2131231384;
    public static final int llayout_introduce_part = 2131231385;
    public static final int llayout_lr_adjust_guide = 2131231386;
    public static final int llayout_material_tab = 2131231387;
    public static final int llayout_menu_content = 2131231388;
    public static final int llayout_moment_share = 2131231389;
    public static final int llayout_multi_photo_edit_selector = 2131231390;
    public static final int llayout_multi_photo_edit_text_content = 2131231391;
    public static final int llayout_preview_bottombar = 2131231392;
    public static final int llayout_price_desc = 2131231393;
    public static final int llayout_qq_share = 2131231394;
    public static final int llayout_qzone_share = 2131231395;
    public static final int llayout_save_album = 2131231396;
    public static final int llayout_search_history = 2131231397;
    public static final int llayout_size_unit = 2131231398;
    public static final int llayout_size_value = 2131231399;
    public static final int llayout_style_thickness_content = 2131231400;
    public static final int llayout_tab = 2131231401;
    public static final int llayout_team_dispatch = 2131231402;
    public static final int llayout_team_share = 2131231403;
    public static final int llayout_template_entry = 2131231404;
    public static final int llayout_tiktok_share = 2131231405;
    public static final int llayout_ud_adjust_guide = 2131231406;
    public static final int llayout_vip_discount = 2131231407;
    public static final int llayout_vip_discount_content = 2131231408;
    public static final int llayout_watermark_typeface = 2131231409;
    public static final int llayout_wechat_share = 2131231410;
    public static final int llayout_width = 2131231411;
    public static final int masked = 2131231412;
    public static final int message = 2131231413;
    public static final int middle = 2131231414;
    public static final int mini = 2131231415;
    public static final int month = 2131231416;
    public static final int month_grid = 2131231417;
    public static final int month_navigation_bar = 2131231418;
    public static final int month_navigation_fragment_toggle = 2131231419;
    public static final int month_navigation_next = 2131231420;
    public static final int month_navigation_previous = 2131231421;
    public static final int month_title = 2131231422;
    public static final int motion_base = 2131231423;
    /**
     * The 21 mtrl_ fields take 2131231424 through 2131231444.
     */
    public static final int mtrl_calendar_day_selector_frame = 2131231424;
    public static final int mtrl_calendar_days_of_week = 2131231425;
    public static final int mtrl_calendar_frame = 2131231426;
    public static final int mtrl_calendar_main_pane = 2131231427;
    public static final int mtrl_calendar_months = 2131231428;
    public static final int mtrl_calendar_selection_frame = 2131231429;
    public static final int mtrl_calendar_text_input_frame = 2131231430;
    public static final int mtrl_calendar_year_selector_frame = 2131231431;
    public static final int mtrl_card_checked_layer_id = 2131231432;
    public static final int mtrl_child_content_container = 2131231433;
    public static final int mtrl_internal_children_alpha_tag = 2131231434;
    public static final int mtrl_motion_snapshot_view = 2131231435;
    public static final int mtrl_picker_fullscreen = 2131231436;
    public static final int mtrl_picker_header = 2131231437;
    public static final int mtrl_picker_header_selection_text = 2131231438;
    public static final int mtrl_picker_header_title_and_selection = 2131231439;
    public static final int mtrl_picker_header_toggle = 2131231440;
    public static final int mtrl_picker_text_input_date = 2131231441;
    public static final int mtrl_picker_text_input_range_end = 2131231442;
    public static final int mtrl_picker_text_input_range_start = 2131231443;
    public static final int mtrl_picker_title_text = 2131231444;
    public static final int multiply = 2131231445;
    public static final int name_layout = 2131231446;
    public static final int name_textview = 2131231447;
    public static final int navigation_header_container = 2131231448;
    public static final int never = 2131231449;
    public static final int noScroll = 2131231450;
    public static final int none = 2131231451;
    public static final int normal = 2131231452;
    public static final int notification_background = 2131231453;
    public static final int notification_bar_image = 2131231454;
    public static final int notification_large_icon1 = 2131231455;
    public static final int notification_large_icon2 = 2131231456;
    public static final int notification_main_column = 2131231457;
    public static final int notification_main_column_container = 2131231458;
    public static final int notification_text = 2131231459;
    public static final int notification_title = 2131231460;
    /**
     * np__decrement, np__increment and np__numberpicker_input, with the double underscore as
     * written, hold 2131231461, 2131231462 and 2131231463.
     */
    public static final int np__decrement = 2131231461;
    public static final int np__increment = 2131231462;
    public static final int np__numberpicker_input = 2131231463;
    public static final int off = 2131231464;
    public static final int on = 2131231465;
    public static final int open_header_view = 2131231466;
    public static final int open_loading_group = 2131231467;
    public static final int open_rl_container = 2131231468;
    public static final int outline = 2131231469;
    public static final int oval = 2131231470;
    public static final int packed = 2131231471;
    public static final int parallax = 2131231472;
    public static final int parent = 2131231473;
    public static final int parentPanel = 2131231474;
    public static final int parentRelative = 2131231475;
    public static final int parent_matrix = 2131231476;
    public static final int password_toggle = 2131231477;
    public static final int path = 2131231478;
    public static final int pathRelative = 2131231479;
    public static final int peekHeight = 2131231480;
    public static final int percent = 2131231481;
    public static final int pickers = 2131231482;
    public static final int pin = 2131231483;
    public static final int position = 2131231484;
    public static final int postLayout = 2131231485;
    public static final int preset = 2131231486;
    public static final int prg_make_video_progress = 2131231487;
    public static final int prg_ready_video = 2131231488;
    /**
     * progressBar (2131231489), progress_bar (2131231490) and progressbar (2131231494) are three
     * distinct constants. Their names differ only in case and underscore.
     */
    public static final int progressBar = 2131231489;
    public static final int progress_bar = 2131231490;
    public static final int progress_bar_parent = 2131231491;
    public static final int progress_circular = 2131231492;
    public static final int progress_horizontal = 2131231493;
    public static final int progressbar = 2131231494;
    public static final int radio = 2131231495;
    public static final int ratio = 2131231496;
    /**
     * rect at 2131231497 is the lowercase partner of RECT at 2131230731. They are different
     * constants.
     */
    public static final int rect = 2131231497;
    public static final int rectangles = 2131231498;
    public static final int recyclerFilterList = 2131231499;
    public static final int recyclerTabLayout = 2131231500;
    public static final int recyclerViewSelectColorList = 2131231501;
    public static final int recyclerViewTypefaceList = 2131231502;
    public static final int recyclerWordTemplate = 2131231503;
    public static final int recycler_view = 2131231504;
    public static final int recyclerviewAlbumList = 2131231505;
    public static final int recyclerviewPhotoList = 2131231506;
    /**
     * The 37 recyv_ fields cover 2131231507 through 2131231543.
     */
    public static final int recyv_album_list = 2131231507;
    public static final int recyv_bgframe_content = 2131231508;
    public static final int recyv_bgframe_tag = 2131231509;
    public static final int recyv_category_list = 2131231510;
    public static final int recyv_collect_list = 2131231511;
    public static final int recyv_content_entry = 2131231512;
    public static final int recyv_content_list = 2131231513;
    public static final int recyv_draft_list = 2131231514;
    public static final int recyv_image_content_indicator = 2131231515;
    public static final int recyv_make_video_recommend_list = 2131231516;
    public static final int recyv_media_album_list = 2131231517;
    public static final int recyv_media_selection_media_list = 2131231518;
    public static final int recyv_multi_photo_edit_image_list = 2131231519;
    public static final int recyv_multi_photo_edit_text_list = 2131231520;
    public static final int recyv_photo_list = 2131231521;
    public static final int recyv_photo_selection_handle_content = 2131231522;
    public static final int recyv_photo_style_content = 2131231523;
    public static final int recyv_photo_style_tag = 2131231524;
    public static final int recyv_preview_and_recommend = 2131231525;
    public static final int recyv_preview_content_indicator = 2131231526;
    public static final int recyv_recommend_list = 2131231527;
    public static final int recyv_search_history_content = 2131231528;
    public static final int recyv_selected_color_list = 2131231529;
    public static final int recyv_style_color_list = 2131231530;
    public static final int recyv_style_content_list = 2131231531;
    public static final int recyv_template_category = 2131231532;
    public static final int recyv_template_content = 2131231533;
    public static final int recyv_template_list = 2131231534;
    public static final int recyv_total_color_list = 2131231535;
    public static final int recyv_typeface_list = 2131231536;
    public static final int recyv_video_content_indicator = 2131231537;
    public static final int recyv_vip_price = 2131231538;
    public static final int recyv_watermark_content_list = 2131231539;
    public static final int recyv_watermark_style_color = 2131231540;
    public static final int recyv_watermark_template_content = 2131231541;
    public static final int recyv_watermark_template_tag = 2131231542;
    public static final int recyv_works_list = 2131231543;
    public static final int refreshLayout = 2131231544;
    public static final int refreshTypefaceList = 2131231545;
    public static final int regular = 2131231546;
    public static final int reverseSawtooth = 2131231547;
    public static final int right = 2131231548;
    public static final int right_btn = 2131231549;
    public static final int right_icon = 2131231550;
    public static final int right_side = 2131231551;
    public static final int ring = 2131231552;
    public static final int root = 2131231553;
    public static final int rounded = 2131231554;
    public static final int row_index_key = 2131231555;
    public static final int rpb = 2131231556;
    public static final int rvColorList = 2131231557;
    public static final int rvColorListSelected = 2131231558;
    public static final int rvStickyList = 2131231559;
    public static final int rvStickySearchHistory = 2131231560;
    public static final int rvStickyTagList = 2131231561;
    public static final int rvTemplateList = 2131231562;
    public static final int rvTextEffect = 2131231563;
    public static final int rvTexture = 2131231564;
    public static final int rv_color_list = 2131231565;
    public static final int rv_photo = 2131231566;
    public static final int save_non_transition_alpha = 2131231567;
    public static final int save_overlay_view = 2131231568;
    public static final int sawtooth = 2131231569;
    public static final int sbFontSize = 2131231570;
    public static final int sb_alpha = 2131231571;
    public static final int sb_style_thickness = 2131231572;
    public static final int sb_thickness = 2131231573;
    public static final int sb_watermark_crisscross = 2131231574;
    public static final int sb_watermark_opacity = 2131231575;
    public static final int sb_watermark_rotate = 2131231576;
    public static final int sb_watermark_scale = 2131231577;
    public static final int sb_watermark_spacing = 2131231578;
    public static final int sc_item = 2131231579;
    /**
     * scale at 2131231580 and Scale at 2131230737 are separate fields, 843 apart.
     */
    public static final int scale = 2131231580;
    public static final int screen = 2131231581;
    public static final int scroll = 2131231582;
    public static final int scrollIndicatorDown = 2131231583;
    public static final int scrollIndicatorUp = 2131231584;
    public static final int scrollMenu = 2131231585;
    public static final int scrollView = 2131231586;
    public static final int scroll_layout = 2131231587;
    public static final int scroll_watermark_tile_container = 2131231588;
    public static final int scrollable = 2131231589;
    public static final int scrollv_function_part = 2131231590;
    public static final int scrollv_main_content = 2131231591;
    public static final int sdbRowSpacing = 2131231592;
    public static final int sdbWordSpacing = 2131231593;
    public static final int searchHistory = 2131231594;
    public static final int search_badge = 2131231595;
    public static final int search_bar = 2131231596;
    public static final int search_button = 2131231597;
    public static final int search_close_btn = 2131231598;
    public static final int search_edit_frame = 2131231599;
    public static final int search_go_btn = 2131231600;
    public static final int search_mag_icon = 2131231601;
    public static final int search_plate = 2131231602;
    public static final int search_src_text = 2131231603;
    public static final int search_voice_btn = 2131231604;
    /**
     * seekBar is 2131231605 and seekbar directly follows at 2131231606. The order is fixed because
     * 'B' sorts below 'b', and seekbar_value then follows at 2131231607.
     */
    public static final int seekBar = 2131231605;
    public static final int seekbar = 2131231606;
    public static final int seekbar_value = 2131231607;
    public static final int select_dialog_listview = 2131231608;
    public static final int selected = 2131231609;
    public static final int selectorView = 2131231610;
    public static final int shades_divider = 2131231611;
    public static final int shades_layout = 2131231612;
    public static final int shadow = 2131231613;
    /**
     * The 25 shanyan_view_ fields run from 2131231614 to 2131231638. Within them,
     * shanyan_view_privace_cancel precedes shanyan_view_privacy_checkbox only because 'e' sorts
     * below 'y'.
     */
    public static final int shanyan_view_authority_finish = 2131231614;
    public static final int shanyan_view_baseweb_webview = 2131231615;
    public static final int shanyan_view_bt_one_key_login = 2131231616;
    public static final int shanyan_view_identify_tv = 2131231617;
    public static final int shanyan_view_loading = 2131231618;
    public static final int shanyan_view_loading_parent = 2131231619;
    public static final int shanyan_view_log_image = 2131231620;
    public static final int shanyan_view_login_boby = 2131231621;
    public static final int shanyan_view_login_layout = 2131231622;
    public static final int shanyan_view_navigationbar_back = 2131231623;
    public static final int shanyan_view_navigationbar_back_root = 2131231624;
    public static final int shanyan_view_navigationbar_include = 2131231625;
    public static final int shanyan_view_navigationbar_title = 2131231626;
    public static final int shanyan_view_onkeylogin_loading = 2131231627;
    public static final int shanyan_view_privace_cancel = 2131231628;
    public static final int shanyan_view_privacy_checkbox = 2131231629;
    public static final int shanyan_view_privacy_checkbox_rootlayout = 2131231630;
    public static final int shanyan_view_privacy_ensure = 2131231631;
    public static final int shanyan_view_privacy_include = 2131231632;
    public static final int shanyan_view_privacy_layout = 2131231633;
    public static final int shanyan_view_privacy_text = 2131231634;
    public static final int shanyan_view_shanyan_navigationbar_root = 2131231635;
    public static final int shanyan_view_shanyan_privacy_rootlayout = 2131231636;
    public static final int shanyan_view_slogan = 2131231637;
    public static final int shanyan_view_tv_per_code = 2131231638;
    public static final int shortcut = 2131231639;
    public static final int showCustom = 2131231640;
    public static final int showHome = 2131231641;
    public static final int showTitle = 2131231642;
    public static final int sin = 2131231643;
    public static final int siv = 2131231644;
    public static final int size = 2131231645;
    public static final int size_layout = 2131231646;
    public static final int skipCollapsed = 2131231647;
    public static final int slide = 2131231648;
    public static final int smallLabel = 2131231649;
    public static final int small_btn = 2131231650;
    public static final int smallicon = 2131231651;
    public static final int smartRefreshLayout = 2131231652;
    public static final int snackbar_action = 2131231653;
    public static final int snackbar_text = 2131231654;
    public static final int snap = 2131231655;
    public static final int snapMargins = 2131231656;
    public static final int socialize_image_view = 2131231657;
    public static final int socialize_text_view = 2131231658;
    public static final int spacer = 2131231659;
    public static final int spinner = 2131231660;
    public static final int spinner_adjust = 2131231661;
    public static final int spinner_dim_unit = 2131231662;
    public static final int spinner_quality = 2131231663;
    public static final int spline = 2131231664;
    public static final int split_action_bar = 2131231665;
    public static final int spread = 2131231666;
    public static final int spread_inside = 2131231667;
    public static final int square = 2131231668;
    /**
     * srLayout_template_refresh (2131231669) sits before src_atop (2131231670) because capital 'L'
     * sorts below 'c'. It is a different field from srlayout_template_refresh at 2131231683.
     */
    public static final int srLayout_template_refresh = 2131231669;
    public static final int src_atop = 2131231670;
    public static final int src_in = 2131231671;
    public static final int src_over = 2131231672;
    public static final int srl_classics_arrow = 2131231673;
    public static final int srl_classics_center = 2131231674;
    public static final int srl_classics_progress = 2131231675;
    public static final int srl_classics_title = 2131231676;
    public static final int srl_classics_update = 2131231677;
    /**
     * The srlayout_ names follow the srl_classics_ names because 'a' (97) sorts just above '_'
     * (95). As a result, srlayout_collects_refresh gets 2131231678 right after srl_classics_update
     * at 2131231677.
     */
    public static final int srlayout_collects_refresh = 2131231678;
    public static final int srlayout_content_refresh = 2131231679;
    public static final int srlayout_contents_refresh = 2131231680;
    public static final int srlayout_draft_refresh = 2131231681;
    public static final int srlayout_preview_and_recommend_refresh = 2131231682;
    public static final int srlayout_template_refresh = 2131231683;
    public static final int srlayout_works_refresh = 2131231684;
    public static final int standard = 2131231685;
    public static final int start = 2131231686;
    public static final int startHorizontal = 2131231687;
    public static final int startVertical = 2131231688;
    public static final int staticLayout = 2131231689;
    public static final int staticPostLayout = 2131231690;
    public static final int status_bar_latest_event_content = 2131231691;
    /**
     * stickyColor1 to stickyColor3 take 2131231692 to 2131231694. They are spaced the same way as
     * the frameColor group but share no values with it.
     */
    public static final int stickyColor1 = 2131231692;
    public static final int stickyColor2 = 2131231693;
    public static final int stickyColor3 = 2131231694;
    public static final int stop = 2131231695;
    public static final int stretch = 2131231696;
    public static final int submenuarrow = 2131231697;
    public static final int submit_area = 2131231698;
    public static final int surface_view = 2131231699;
    public static final int switchWidget = 2131231700;
    public static final int tabLayout = 2131231701;
    public static final int tabMode = 2131231702;
    /**
     * The eight tag_ fields take 2131231703 through 2131231710.
     */
    public static final int tag_accessibility_actions = 2131231703;
    public static final int tag_accessibility_clickable_spans = 2131231704;
    public static final int tag_accessibility_heading = 2131231705;
    public static final int tag_accessibility_pane_title = 2131231706;
    public static final int tag_screen_reader_focusable = 2131231707;
    public static final int tag_transition_group = 2131231708;
    public static final int tag_unhandled_key_event_manager = 2131231709;
    public static final int tag_unhandled_key_listeners = 2131231710;
    public static final int test_checkbox_android_button_tint = 2131231711;
    public static final int test_checkbox_app_button_tint = 2131231712;
    public static final int test_radiobutton_android_button_tint = 2131231713;
    public static final int test_radiobutton_app_button_tint = 2131231714;
    public static final int text = 2131231715;
    public static final int text2 = 2131231716;
    public static final int textEnd = 2131231717;
    public static final int textSizeSelector = 2131231718;
    public static final int textSpacerNoButtons = 2131231719;
    public static final int textSpacerNoTitle = 2131231720;
    public static final int textStart = 2131231721;
    public static final int text_input_end_icon = 2131231722;
    public static final int text_input_start_icon = 2131231723;
    public static final int textinput_counter = 2131231724;
    public static final int textinput_error = 2131231725;
    public static final int textinput_helper_text = 2131231726;
    public static final int textinput_placeholder = 2131231727;
    public static final int textinput_prefix_text = 2131231728;
    public static final int textinput_suffix_text = 2131231729;
    public static final int textureRefreshLayout = 2131231730;
    public static final int texture_view = 2131231731;
    public static final int third_app_dl_progress_text = 2131231732;
    public static final int third_app_dl_progressbar = 2131231733;
    public static final int third_app_warn_text = 2131231734;
    public static final int time = 2131231735;
    public static final int tip_container = 2131231736;
    public static final int title = 2131231737;
    /**
     * titleBar (2131231738), title_bar (2131231740) and titlebar (2131231742) are three distinct
     * values. title_template at 2131231741 falls between the last two in the order.
     */
    public static final int titleBar = 2131231738;
    public static final int titleDividerNoCustom = 2131231739;
    public static final int title_bar = 2131231740;
    public static final int title_template = 2131231741;
    public static final int titlebar = 2131231742;
    public static final int toggle = 2131231743;
    public static final int top = 2131231744;
    public static final int topPanel = 2131231745;
    public static final int touch_outside = 2131231746;
    public static final int transitionToEnd = 2131231747;
    public static final int transitionToStart = 2131231748;
    public static final int transition_current_scene = 2131231749;
    public static final int transition_layout_save = 2131231750;
    public static final int transition_position = 2131231751;
    public static final int transition_scene_layoutid_cache = 2131231752;
    public static final int transition_transform = 2131231753;
    public static final int transparency = 2131231754;
    public static final int transparency_layout = 2131231755;
    public static final int transparency_seekbar = 2131231756;
    public static final int transparency_text = 2131231757;
    public static final int transparency_title = 2131231758;
    public static final int triangle = 2131231759;
    /**
     * The tv fields with capitalised suffixes run 2131231760 to 2131231818 and are followed by the
     * tv_ group from 2131231819. tvWordSpacing therefore precedes tv_ali_pay.
     */
    public static final int tvAge = 2131231760;
    public static final int tvAlbum = 2131231761;
    public static final int tvBind = 2131231762;
    public static final int tvBlur = 2131231763;
    public static final int tvCancel = 2131231764;
    public static final int tvCollectTemplate = 2131231765;
    public static final int tvColor = 2131231766;
    public static final int tvColorText = 2131231767;
    public static final int tvCommonSize = 2131231768;
    public static final int tvConfirm = 2131231769;
    public static final int tvConfirmCrop = 2131231770;
    public static final int tvContactType = 2131231771;
    public static final int tvContent = 2131231772;
    public static final int tvCopy = 2131231773;
    public static final int tvCurve = 2131231774;
    public static final int tvDefaultText = 2131231775;
    public static final int tvDismiss = 2131231776;
    public static final int tvEditTrip = 2131231777;
    public static final int tvEffectText = 2131231778;
    public static final int tvFilterName = 2131231779;
    public static final int tvGallery = 2131231780;
    public static final int tvGeneratingText = 2131231781;
    public static final int tvIntroduce = 2131231782;
    public static final int tvInviteCode = 2131231783;
    public static final int tvInviteCodeText = 2131231784;
    public static final int tvLogout = 2131231785;
    public static final int tvMarketing = 2131231786;
    public static final int tvMatting = 2131231787;
    public static final int tvMosaic = 2131231788;
    public static final int tvName = 2131231789;
    public static final int tvNickName = 2131231790;
    public static final int tvPhotoAlbum = 2131231791;
    public static final int tvPhotoGallery = 2131231792;
    public static final int tvProgress = 2131231793;
    public static final int tvPsPhoto = 2131231794;
    public static final int tvReceiveVipText = 2131231795;
    public static final int tvRight = 2131231796;
    public static final int tvRowSpacing = 2131231797;
    public static final int tvSearchHistory = 2131231798;
    public static final int tvSearchHistoryText = 2131231799;
    public static final int tvSeekBarValue = 2131231800;
    public static final int tvSex = 2131231801;
    public static final int tvSize = 2131231802;
    public static final int tvStraightLine = 2131231803;
    public static final int tvTag = 2131231804;
    public static final int tvTeam = 2131231805;
    public static final int tvText1 = 2131231806;
    public static final int tvText2 = 2131231807;
    public static final int tvTextSizeText = 2131231808;
    public static final int tvTextTransparency = 2131231809;
    public static final int tvTitle = 2131231810;
    public static final int tvToolbox = 2131231811;
    public static final int tvTransparency = 2131231812;
    public static final int tvTrip = 2131231813;
    public static final int tvUploadPhotoText = 2131231814;
    public static final int tvUserId = 2131231815;
    public static final int tvVideoFinishTime = 2131231816;
    public static final int tvViewAll = 2131231817;
    public static final int tvWordSpacing = 2131231818;
    public static final int tv_ali_pay = 2131231819;
    public static final int tv_app_name = 2131231820;
    public static final int tv_app_new_version = 2131231821;
    public static final int tv_app_update = 2131231822;
    public static final int tv_app_version = 2131231823;
    public static final int tv_bind_account = 2131231824;
    public static final int tv_cancel = 2131231825;
    public static final int tv_checkout_login_type = 2131231826;
    public static final int tv_close = 2131231827;
    public static final int tv_confirm = 2131231828;
    public static final int tv_contact = 2131231829;
    public static final int tv_content = 2131231830;
    public static final int tv_current_account = 2131231831;
    public static final int tv_current_account_text = 2131231832;
    public static final int tv_desc = 2131231833;
    public static final int tv_divider = 2131231834;
    public static final int tv_forget_password = 2131231835;
    public static final int tv_get_validate_code = 2131231836;
    public static final int tv_give_up = 2131231837;
    public static final int tv_item_name = 2131231838;
    public static final int tv_item_value = 2131231839;
    public static final int tv_login = 2131231840;
    public static final int tv_material_name = 2131231841;
    public static final int tv_more_vip_privilege = 2131231842;
    public static final int tv_name = 2131231843;
    public static final int tv_pay = 2131231844;
    public static final int tv_pay_method = 2131231845;
    public static final int tv_price = 2131231846;
    public static final int tv_question = 2131231847;
    public static final int tv_rate = 2131231848;
    public static final int tv_register = 2131231849;
    public static final int tv_report = 2131231850;
    public static final int tv_save = 2131231851;
    public static final int tv_tip = 2131231852;
    public static final int tv_title = 2131231853;
    public static final int tv_unregister_user = 2131231854;
    public static final int tv_update_info = 2131231855;
    public static final int tv_verification_code = 2131231856;
    public static final int tv_version_name = 2131231857;
    public static final int tv_wx_pay = 2131231858;
    /**
     * txt_150dpi, txt_300dpi and txt_72dpi get 2131231859, 2131231860 and 2131231861. They are
     * ordered by their first digit character, not by the number each name contains, so 72 lands
     * after 300.
     */
    public static final int txt_150dpi = 2131231859;
    public static final int txt_300dpi = 2131231860;
    public static final int txt_72dpi = 2131231861;
    public static final int txt_album_item_title = 2131231862;
    public static final int txt_avg_price = 2131231863;
    public static final int txt_background = 2131231864;
    public static final int txt_cancel = 2131231865;
    public static final int txt_collects = 2131231866;
    public static final int txt_commit_order = 2131231867;
    public static final int txt_confirm = 2131231868;
    public static final int txt_converted_info = 2131231869;
    public static final int txt_converted_predict_size = 2131231870;
    public static final int txt_converted_resolution = 2131231871;
    public static final int txt_copy = 2131231872;
    public static final int txt_create = 2131231873;
    public static final int txt_crop = 2131231874;
    public static final int txt_desc = 2131231875;
    public static final int txt_desc1 = 2131231876;
    public static final int txt_desc2 = 2131231877;
    public static final int txt_design = 2131231878;
    public static final int txt_design_name = 2131231879;
    public static final int txt_drafts = 2131231880;
    public static final int txt_edit_design = 2131231881;
    public static final int txt_edit_save = 2131231882;
    public static final int txt_effect_text = 2131231883;
    public static final int txt_enterprise_vip = 2131231884;
    public static final int txt_erase = 2131231885;
    public static final int txt_eraser = 2131231886;
    public static final int txt_extract = 2131231887;
    public static final int txt_fetch_color = 2131231888;
    public static final int txt_format_convert = 2131231889;
    public static final int txt_frame = 2131231890;
    public static final int txt_frame_opacity_value = 2131231891;
    public static final int txt_frame_width_value = 2131231892;
    public static final int txt_function_background = 2131231893;
    public static final int txt_function_bgframe = 2131231894;
    public static final int txt_function_crop = 2131231895;
    public static final int txt_function_mark = 2131231896;
    public static final int txt_function_photo = 2131231897;
    public static final int txt_function_sticky = 2131231898;
    public static final int txt_function_template = 2131231899;
    public static final int txt_function_text = 2131231900;
    public static final int txt_function_watermark = 2131231901;
    public static final int txt_hd_pay_desc = 2131231902;
    public static final int txt_hd_vip_desc = 2131231903;
    public static final int txt_ht_vip_desc = 2131231904;
    public static final int txt_image = 2131231905;
    public static final int txt_image_edit_desc = 2131231906;
    public static final int txt_inpaint_directly = 2131231907;
    public static final int txt_inpaint_smartly = 2131231908;
    public static final int txt_introduce = 2131231909;
    public static final int txt_invite_code = 2131231910;
    public static final int txt_jpeg = 2131231911;
    public static final int txt_make_video_text = 2131231912;
    public static final int txt_manual_matting = 2131231913;
    public static final int txt_mark = 2131231914;
    public static final int txt_matting_discard = 2131231915;
    public static final int txt_matting_eraser = 2131231916;
    public static final int txt_matting_keep = 2131231917;
    public static final int txt_matting_redo = 2131231918;
    public static final int txt_matting_undo = 2131231919;
    public static final int txt_max_dim_prompt = 2131231920;
    public static final int txt_media_selection_album_category_name = 2131231921;
    public static final int txt_mine = 2131231922;
    public static final int txt_mm_unit = 2131231923;
    public static final int txt_modify_dimension = 2131231924;
    public static final int txt_modify_format = 2131231925;
    public static final int txt_multi_photo_edit_image = 2131231926;
    public static final int txt_multi_photo_edit_text = 2131231927;
    public static final int txt_name = 2131231928;
    public static final int txt_open_vip = 2131231929;
    public static final int txt_page_num = 2131231930;
    public static final int txt_person_use_only = 2131231931;
    public static final int txt_personal_vip = 2131231932;
    /**
     * The nine txt_photo_crop_ratio_ fields run 2131231933 to 2131231941. The digit-led suffixes
     * 16x9, 2x3, 3x2, 3x4, 4x3 and 9x16 precede boundfree, origin and square because digits sort
     * below lowercase letters.
     */
    public static final int txt_photo_crop_ratio_16x9 = 2131231933;
    public static final int txt_photo_crop_ratio_2x3 = 2131231934;
    public static final int txt_photo_crop_ratio_3x2 = 2131231935;
    public static final int txt_photo_crop_ratio_3x4 = 2131231936;
    public static final int txt_photo_crop_ratio_4x3 = 2131231937;
    public static final int txt_photo_crop_ratio_9x16 = 2131231938;
    public static final int txt_photo_crop_ratio_boundfree = 2131231939;
    public static final int txt_photo_crop_ratio_origin = 2131231940;
    public static final int txt_photo_crop_ratio_square = 2131231941;
    public static final int txt_photo_info = 2131231942;
    public static final int txt_photo_item2_number = 2131231943;
    public static final int txt_photo_item4_edit_text = 2131231944;
    public static final int txt_photo_list = 2131231945;
    public static final int txt_photo_resolution = 2131231946;
    public static final int txt_photo_selection_upload_desc = 2131231947;
    public static final int txt_photo_size = 2131231948;
    public static final int txt_photo_transform_confirm = 2131231949;
    public static final int txt_picture_puzzle = 2131231950;
    public static final int txt_png = 2131231951;
    public static final int txt_preview = 2131231952;
    public static final int txt_preview_confirm = 2131231953;
    public static final int txt_price = 2131231954;
    public static final int txt_privacy_policy = 2131231955;
    public static final int txt_prompt = 2131231956;
    public static final int txt_px_unit = 2131231957;
    /**
     * The txt_ratio_ group repeats the same nine suffixes at 2131231958 through 2131231966. Each
     * value is distinct from its txt_photo_crop_ratio_ counterpart; for example, txt_ratio_square
     * is 2131231966 against 2131231941.
     */
    public static final int txt_ratio_16x9 = 2131231958;
    public static final int txt_ratio_2x3 = 2131231959;
    public static final int txt_ratio_3x2 = 2131231960;
    public static final int txt_ratio_3x4 = 2131231961;
    public static final int txt_ratio_4x3 = 2131231962;
    public static final int txt_ratio_9x16 = 2131231963;
    public static final int txt_ratio_boundfree = 2131231964;
    public static final int txt_ratio_origin = 2131231965;
    public static final int txt_ratio_square = 2131231966;
    public static final int txt_rect_mark = 2131231967;
    public static final int txt_redo = 2131231968;
    public static final int txt_repair = 2131231969;
    public static final int txt_save = 2131231970;
    public static final int txt_save_album = 2131231971;
    public static final int txt_saveshare_design = 2131231972;
    public static final int txt_scribble_mark = 2131231973;
    public static final int txt_sd_desc = 2131231974;
    public static final int txt_search_history_title = 2131231975;
    public static final int txt_start_convert = 2131231976;
    public static final int txt_start_design = 2131231977;
    public static final int txt_stroke = 2131231978;
    public static final int txt_tag_name = 2131231979;
    public static final int txt_template_text_edit_confirm = 2131231980;
    public static final int txt_thickness_value = 2131231981;
    public static final int txt_title = 2131231982;
    public static final int txt_toolbox = 2131231983;
    public static final int txt_undo = 2131231984;
    public static final int txt_undo_template_edit_discard = 2131231985;
    public static final int txt_unit_name = 2131231986;
    public static final int txt_useful_date = 2131231987;
    public static final int txt_user_agreement = 2131231988;
    public static final int txt_user_agreement_cancel = 2131231989;
    public static final int txt_user_agreement_content = 2131231990;
    public static final int txt_user_agreement_title = 2131231991;
    public static final int txt_username = 2131231992;
    public static final int txt_video = 2131231993;
    public static final int txt_video_finish_time = 2131231994;
    public static final int txt_video_generate_desc = 2131231995;
    public static final int txt_view_all = 2131231996;
    public static final int txt_vip_agreement = 2131231997;
    public static final int txt_vip_description = 2131231998;
    public static final int txt_vip_discount_countdown = 2131231999;
    public static final int txt_vip_discount_desc = 2131232000;
    public static final int txt_vip_discount_more = 2131232001;
    /**
     * The hour, minute and second fields take 2131232002, 2131232003 and 2131232004. This order
     * comes from their spelling alone.
     */
    public static final int txt_vip_discount_remaining_time_hour = 2131232002;
    public static final int txt_vip_discount_remaining_time_minute = 2131232003;
    public static final int txt_vip_discount_remaining_time_second = 2131232004;
    public static final int txt_vip_discount_use = 2131232005;
    public static final int txt_vip_discount_value = 2131232006;
    public static final int txt_vip_open_more = 2131232007;
    public static final int txt_vip_open_upgrade = 2131232008;
    public static final int txt_vip_price = 2131232009;
    public static final int txt_watermark_content_addmore = 2131232010;
    public static final int txt_watermark_content_canceladd = 2131232011;
    public static final int txt_watermark_crisscross_value = 2131232012;
    public static final int txt_watermark_edit_content = 2131232013;
    public static final int txt_watermark_edit_style = 2131232014;
    public static final int txt_watermark_edit_tile = 2131232015;
    public static final int txt_watermark_opacity_value = 2131232016;
    public static final int txt_watermark_rotate_value = 2131232017;
    public static final int txt_watermark_scale_value = 2131232018;
    public static final int txt_watermark_spacing_value = 2131232019;
    public static final int txt_watermark_tile_switch = 2131232020;
    public static final int txt_wenan = 2131232021;
    public static final int txt_wenan_content = 2131232022;
    public static final int txt_works = 2131232023;
    /**
     * The 14 umeng_ fields cover 2131232024 to 2131232037, starting directly after txt_works at
     * 2131232023.
     */
    public static final int umeng_back = 2131232024;
    public static final int umeng_del = 2131232025;
    public static final int umeng_image_edge = 2131232026;
    public static final int umeng_share_btn = 2131232027;
    public static final int umeng_share_icon = 2131232028;
    public static final int umeng_socialize_follow = 2131232029;
    public static final int umeng_socialize_follow_check = 2131232030;
    public static final int umeng_socialize_share_bottom_area = 2131232031;
    public static final int umeng_socialize_share_edittext = 2131232032;
    public static final int umeng_socialize_share_titlebar = 2131232033;
    public static final int umeng_socialize_share_word_num = 2131232034;
    public static final int umeng_socialize_titlebar = 2131232035;
    public static final int umeng_title = 2131232036;
    public static final int umeng_web_title = 2131232037;
    public static final int unchecked = 2131232038;
    public static final int uniform = 2131232039;
    public static final int unlabeled = 2131232040;
    public static final int up = 2131232041;
    public static final int upush_notification1 = 2131232042;
    public static final int upush_notification2 = 2131232043;
    public static final int useLogo = 2131232044;
    public static final int version_layout = 2131232045;
    public static final int version_textview = 2131232046;
    public static final int vertical = 2131232047;
    public static final int viewColor = 2131232048;
    public static final int viewPager = 2131232049;
    public static final int viewSeat = 2131232050;
    public static final int viewTexture = 2131232051;
    public static final int view_bottom = 2131232052;
    public static final int view_bottom_shadow = 2131232053;
    public static final int view_canvas_empty = 2131232054;
    public static final int view_enterprise_underline = 2131232055;
    public static final int view_highlight_anim = 2131232056;
    public static final int view_image_edit_anim_mask = 2131232057;
    public static final int view_image_edit_frame = 2131232058;
    /**
     * view_line0 to view_line3 hold 2131232059 to 2131232062, one apart like every neighbouring
     * pair here.
     */
    public static final int view_line0 = 2131232059;
    public static final int view_line1 = 2131232060;
    public static final int view_line2 = 2131232061;
    public static final int view_line3 = 2131232062;
    public static final int view_multi_photo_edit_anim_mask = 2131232063;
    public static final int view_offset_helper = 2131232064;
    public static final int view_personal_underline = 2131232065;
    public static final int view_photo_item2_select_box = 2131232066;
    public static final int view_photo_item3_select_box = 2131232067;
    public static final int view_photo_item4_mask = 2131232068;
    public static final int view_photo_item4_select_box = 2131232069;
    public static final int view_photo_style_select_box = 2131232070;
    public static final int view_placeholder = 2131232071;
    public static final int view_selected = 2131232072;
    public static final int view_tag_bg = 2131232073;
    public static final int view_tile_edit_disable = 2131232074;
    public static final int view_watermark_template_select_box = 2131232075;
    /**
     * viewpagerBanner (2131232076) follows the view_ group because 'p' (112) sorts above '_' (95).
     * Meanwhile viewPager, with capital 'P', sits much earlier at 2131232049.
     */
    public static final int viewpagerBanner = 2131232076;
    public static final int visible = 2131232077;
    public static final int visible_removing_fragment_view_tag = 2131232078;
    public static final int vp_image_content = 2131232079;
    public static final int vp_main_content = 2131232080;
    public static final int vp_preview_content = 2131232081;
    public static final int vp_space_content = 2131232082;
    public static final int vp_video_content = 2131232083;
    public static final int vp_vip_detail = 2131232084;
    /**
     * webView (2131232085) precedes webv_content (2131232086) because uppercase 'V' sorts below
     * lowercase 'v'.
     */
    public static final int webView = 2131232085;
    public static final int webv_content = 2131232086;
    public static final int white = 2131232087;
    /**
     * withText (2131232088) precedes withinBounds (2131232089), since 'T' sorts below 'i'.
     */
    public static final int withText = 2131232088;
    public static final int withinBounds = 2131232089;
    public static final int wordTemplateRefreshLayout = 2131232090;
    public static final int wrap = 2131232091;
    public static final int wrap_content = 2131232092;
    public static final int year = 2131232093;
    /**
     * The final field is 2131232094, which equals ALT plus 1374 for the 1375th field. It leaves
     * 16251553 before the int maximum of 2147483647, so no value here overflows or goes negative.
     */
    public static final int zero_corner_chip = 2131232094;

    /**
     * The private constructor stops other classes from creating instances. Together with the final
     * modifier on the class, this limits the type to its static constants.
     */
    private R$id() {
    }
}
