/*
 * Holds the string codes that identify which screen, button or popup a purchase was started from.
 * Going by their comments, values starting with vippage_ name an entry into the VIP page, and the
 * two direct_ values name purchases or unlocks made without it.
 */
package com.elrebex.base;

public class PaymentSourceDefine {
    /**
     * Code used when the purchase origin is not known.
     */
    public static final String PAYSOURCE_UNKNOWN = "unknown";

    /**
     * These three have no comment of their own. Each value here is its constant name lower-cased
     * without the PAYSOURCE_ prefix, a pattern new entries can follow.
     */
    public static final String PAYSOURCE_VIPPAGE_TEAM = "vippage_team";
    public static final String PAYSOURCE_VIPPAGE_GUIDE = "vippage_guide";
    public static final String PAYSOURCE_VIPPAGE_MAIN_PAGE_CHECK = "vippage_main_page_check";

    // 我的页面点击VIP图标
    public static final String PAYSOURCE_VIPPAGE_MINE_PAGE = "vippage_mine_page";
    // 首页顶部导航栏点击VIP图标
    public static final String PAYSOURCE_VIPPAGE_HOME_TITLE_BAR = "vippage_home_title_bar";
    // 首页VIP限时倒计时点击VIP图标
    public static final String PAYSOURCE_VIPPAGE_HOME_DISCOUNT_COUNTDOWN_TIP = "vippage_home_discount_countdown_tip";
    // 编辑页顶部导航栏点击VIP图标
    public static final String PAYSOURCE_VIPPAGE_EDIT_TITLE_BAR = "vippage_edit_title_bar";
    // 编辑页底部导航栏点击VIP图标
    public static final String PAYSOURCE_VIPPAGE_EDIT_BOTTOM_BAR = "vippage_edit_bottom_bar";
    // AI写作页点击开通VIP
    public static final String PAYSOURCE_VIPPAGE_AI_WRITING = "vippage_ai_writing";
    // AI插画点击开通VIP
    public static final String PAYSOURCE_VIPPAGE_AI_PAINTING = "vippage_ai_painting";
    // H5解锁VIP功能点击开通VIP
    public static final String PAYSOURCE_VIPPAGE_UNLOCK_H5_RIGHTS_DLG = "vippage_unlock_h5_rights_dlg";
    // 复制单个元素去其他画布提示解锁
    public static final String PAYSOURCE_VIPPAGE_COPY_ELEMENT_TO_OTHER = "vippage_copy_element_to_other";
    // 保存作品弹框直接购买单个作品
    public static final String PAYSOURCE_DIRECT_DESIGN_SAVE_POP_BUY_SINGER = "direct_design_save_pop_buy_singer";
    // 直接解锁H5功能
    public static final String PAYSOURCE_DIRECT_UNLOCK_H5_RIGHTS = "direct_unlock_h5_rights";

    // 作品详情页购买作品去去水印
    public static final String PAYSOURCE_VIPPAGE_DESIGN_DETAIL_POP_REMOVEWMK = "vippage_design_detail_pop_removewmk";
    // 作品详情页购买会员直接保存高清尺寸
    public static final String PAYSOURCE_VIPPAGE_DESIGN_DETAIL_POP_RESIZE = "vippage_design_detail_pop_resize";
    // 由于图片保存提示框开通会员
    public static final String PAYSOURCE_VIPPAGE_SAVE_POP_HD = "vippage_save_pop_hd";
    // 保存作品提示升级会员
    public static final String PAYSOURCE_VIPPAGE_DESIGN_SAVE_POP_HD = "vippage_design_save_pop_hd";
    // 解锁功能提示
    public static final String PAYSOURCE_VIPPAGE_UNLOCK_POP = "vippage_unlock_pop";
    // 首页切图算法提示图片分辨率太低开通VIP
    public static final String PAYSOURCE_VIPPAGE_PHOTO_HD = "vippage_photo_hd";
    // VIP优惠弹框点击开通VIP
    public static final String PAYSOURCE_VIPPAGE_VIP_DISCOUNT_POP = "vippage_vip_discount_pop";
    // 邀请开通VIP弹框点击开通VIP
    public static final String PAYSOURCE_VIPPAGE_VIP_OPEN_POP = "vippage_vip_open_pop";
    // 作品云端个数达上限提示
    public static final String PAYSOURCE_VIPPAGE_DESIGN_ClOUD_LIMIT_POP = "vippage_design_cloud_limit_pop";
}
