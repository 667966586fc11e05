/*
 * Mirrors the server's app configuration JSON. It holds int feature switches, the review state, a
 * default search keyword, and nested payment and ad settings. Switches are ints rather than
 * booleans, so callers must test them against 0 to read them as on or off.
 */
package com.elrebex.base.model;

/**
 * 服务端下发的APP配置，开关项非0表示开启
 */
public class AppConfig {
    public int enable_ai;
    public int enable_ai_background;
    public int enable_ai_enhancer;
    public int enable_ai_expand;
    public int enable_ai_filter;
    public int enable_ai_painting;
    public int enable_ai_remove_wmk;
    public int enable_ai_writing;
    public int enable_extract_material;
    public int enable_guide_vip;
    public int enable_h5;
    public int enable_remove_wmk_logo;
    public int enable_vip_unlock_prompt;
    // 审核状态
    public int examine;
    // 搜索框默认关键字
    public String search_keyword;
    public PayConfig paycfg;
    public AdConfig adcfg;

    /**
     * Payment switches; like the top-level ones, non-zero means on.
     */
    public static class PayConfig {
        public int enable_single_payment;
        public int enable_vip;
    }

    /**
     * Ad app and slot identifiers, all kept as strings.
     */
    public static class AdConfig {
        public String gdt_appid;
        public String gdt_ad_exit;
        public String gdt_ad_interstitial;
        public String gdt_ad_splash;
    }
}
