/*
 * Turns app events into analytics reports: each method picks an event name and builds an optional
 * map of string parameters, then hands both to the application's reportEvent. The event and
 * parameter names come from the static fields, which form the shared vocabulary with whatever
 * receives the events. Parameter building sits inside try/catch so that a failure while gathering
 * details still lets the event itself go out, only with fewer or no parameters. Events that carry
 * no details pass null instead of a map.
 */
package com.elrebex.base.util;

import android.text.TextUtils;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.user.UserCache;

import java.util.HashMap;

public class ReportUtil
{
    //app first install
    public static String KEY_APP_INSTALL_FIRST = "app_install_first";
    //app 内购金额
    public static String KEY_PAYMENT_IN_24HOUR = "payment_in_24hour";
    public static String KEY_PAYMENT_BETWEEN_24HOUR_72HOUR = "payment_between_24hour-72hour";
    /**
     * Each name from here through KEY_PAYMENT_DIRECT_UNLOCK_H5_RIGHTS is chosen by
     * reportPaymentDetail when paymentFrom equals its value with the payment_ prefix removed, so
     * both must change together.
     */
    public static String KEY_PAYMENT_VIPPAGE_EDIT_TITLE_BAR = "payment_vippage_edit_title_bar";
    public static String KEY_PAYMENT_VIPPAGE_EDIT_BOTTOM_BAR = "payment_vippage_edit_bottom_bar";
    public static String KEY_PAYMENT_VIPPAGE_MINE_PAGE = "payment_vippage_mine_page";
    public static String KEY_PAYMENT_VIPPAGE_DESIGN_DETAIL_POP_REMOVEWMK = "payment_vippage_design_detail_pop_removewmk";
    public static String KEY_PAYMENT_VIPPAGE_DESIGN_DETAIL_POP_RESIZE = "payment_vippage_design_detail_pop_resize";
    public static String KEY_PAYMENT_VIPPAGE_DESIGN_SAVE_POP_HD = "payment_vippage_design_save_pop_hd";
    public static String KEY_PAYMENT_VIPPAGE_DESIGN_ClOUD_LIMIT_POP = "payment_vippage_design_cloud_limit_pop";
    public static String KEY_PAYMENT_VIPPAGE_VIP_OPEN_POP = "payment_vippage_vip_open_pop";
    public static String KEY_PAYMENT_VIPPAGE_VIP_DISCOUNT_POP = "payment_vippage_vip_discount_pop";
    public static String KEY_PAYMENT_DIRECT_DESIGN_SAVE_POP_BUY_SINGER = "payment_direct_design_save_pop_buy_singer";
    public static String KEY_PAYMENT_VIPPAGE_TEAM = "payment_vippage_team";
    public static String KEY_PAYMENT_VIPPAGE_HOME_DISCOUNT_COUNTDOWN_TIP = "payment_vippage_home_discount_countdown_tip";
    public static String KEY_PAYMENT_VIPPAGE_SAVE_POP_HD = "payment_vippage_save_pop_hd";
    public static String KEY_PAYMENT_VIPPAGE_COPY_ELEMENT_TO_OTHER = "payment_vippage_copy_element_to_other";
    public static String KEY_PAYMENT_VIPPAGE_GUIDE = "payment_vippage_guide";
    public static String KEY_PAYMENT_VIPPAGE_UNLOCK_H5_RIGHTS_DLG = "payment_vippage_unlock_h5_rights_dlg";
    public static String KEY_PAYMENT_DIRECT_UNLOCK_H5_RIGHTS = "payment_direct_unlock_h5_rights";
    public static String KEY_PAYMENT_UNKNOWN = "payment_unknow";

    //保存设计开始
    public static String KEY_SAVE_DESIGN_START = "save_design_start";
    //保存设计失败
    public static String KEY_SAVE_DESIGN_FAILED = "save_design_failed";
    //登陆失败
    public static String KEY_LOGIN_FAILED = "login_failed";
    //登陆开始
    public static String KEY_LOGIN_START = "login_start";
    //点击营销
    public static String KEY_OPEN_MARKETING = "open_marketing";
    //弹窗首次进入申请商家信息
    public static String KEY_APPLY_BUSINESSINFO_FROM_POP_FIRST = "apply_businessinfo_from_pop_first";
    //点击工具箱内容
    public static String KEY_CLICK_TOOLBOX_CONTENT = "click_toolbox_content";

    /**
     * Names of the entries inside the parameter maps sent with events; every value placed under
     * them is a string.
     */
    public static String PARAM_IS_VIP_USER = "is_vip_user";
    public static String PARAM_PURPOSE = "purpose";
    public static String PARAM_FAIL_INFO = "fail_info";
    public static String PARAM_PAYMENT_AMOUNT = "payment_amount";
    public static String PARAM_BUSINESSINFO_APPLY_STATUS = "businessinfo_apply_status";
    public static String PARAM_TOOL_TYPE = "tool_type";
    public static String PARAM_DEVICE_MODEL = "phone_device_model";
    public static String PARAM_SYSTEM_VERSION = "system_version";

    public static void reportAppInstallFirst()
    {
        BaseApplication.getDefaultApplication().reportEvent(KEY_APP_INSTALL_FIRST, null);
    }

    /**
     * Reports a payment only if it falls within 72 hours of the first app open, sorting it into
     * one of two windows by elapsed milliseconds; an open time of -1 skips the report entirely.
     */
    public static void reportAppPaymentFirst(String paymentAmount)
    {
        long openTime = BaseApplication.getDefaultApplication().getAppFirstOpenTimestamp();
        if (-1 == openTime)
        {
            return;
        }

        // Example: an app opened 30 hours ago gives diff = 108,000,000 ms, not below 86,400,000
        // (24 h) but below 259,200,000 (72 h), so the 24 to 72 hour key is chosen; at 100 hours
        // key stays null. The int product 259,200,000 fits in an int, so the bound does not
        // overflow.
        long diff = System.currentTimeMillis() - openTime;
        String key = null;
        if (diff < 24 * 3600 * 1000)
        {
            //24小时之内
            key = KEY_PAYMENT_IN_24HOUR;
        } else if (diff < 3 * 24 * 3600 * 1000)
        {
            //24~72小时之内
            key = KEY_PAYMENT_BETWEEN_24HOUR_72HOUR;
        }

        // TextUtils.isEmpty treats null as empty, so payments at or beyond 72 hours send nothing.
        if (!TextUtils.isEmpty(key))
        {
            HashMap<String, String> map = new HashMap<>();
            try
            {
                map.put(PARAM_PAYMENT_AMOUNT, paymentAmount);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            BaseApplication.getDefaultApplication().reportEvent(key, map);
        }
    }

    /**
     * The status is put into the map unchanged; a null status becomes a null value, which HashMap
     * accepts.
     */
    public static void reportApplyBusinessInfoFromPopFirst(String status)
    {
        HashMap<String, String> map = new HashMap<>();
        try
        {
            map.put(PARAM_BUSINESSINFO_APPLY_STATUS, status);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        BaseApplication.getDefaultApplication().reportEvent(KEY_APPLY_BUSINESSINFO_FROM_POP_FIRST, map);
    }

    public static void reportClickToolboxContent(String toolType)
    {
        HashMap<String, String> map = new HashMap<>();
        try
        {
            map.put(PARAM_TOOL_TYPE, toolType);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        BaseApplication.getDefaultApplication().reportEvent(KEY_CLICK_TOOLBOX_CONTENT, map);
    }

    /**
     * Packs user agent, current user id, the message (or "unknown error" when it is null or empty)
     * and the current time in milliseconds into one semicolon-separated string under fail_info,
     * for example "UserAgent = ...; UserId = 42; error = timeout; timestamp = ...".
     */
    public static void reportLoginFailed(String errorMsg)
    {
        HashMap<String, String> map = new HashMap<>();
        try
        {
            // If PhoneUtil or UserCache throws while this string is built, the map stays empty and
            // the event is still sent below.
            String failInfo =
                    "UserAgent = " + PhoneUtil.getUserAgent() + "; " + "UserId = " + UserCache.getInstance().getUserId() + "; " +
                            "error = " + (TextUtils.isEmpty(errorMsg) ? "unknown error" : errorMsg) + "; " + "timestamp = " + System.currentTimeMillis();
            map.put(PARAM_FAIL_INFO, failInfo);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        BaseApplication.getDefaultApplication().reportEvent(KEY_LOGIN_FAILED, map);
    }

    public static void reportLoginStart()
    {
        BaseApplication.getDefaultApplication().reportEvent(KEY_LOGIN_START, null);
    }

    public static void reportOpenMarketing()
    {
        BaseApplication.getDefaultApplication().reportEvent(KEY_OPEN_MARKETING, null);
    }

    /**
     * Maps the screen or dialog a payment came from to its event name by exact, case-sensitive
     * comparison; a null, "unknown" or unrecognised source ends up under KEY_PAYMENT_UNKNOWN, so
     * such a payment is still counted rather than dropped. The amount goes out unchanged under
     * payment_amount.
     */
    public static void reportPaymentDetail(String paymentFrom, String paymentAmount)
    {
        // This default covers every source that matches no branch below; the explicit "unknown"
        // branch yields the same key.
        String key = KEY_PAYMENT_UNKNOWN;
        if (TextUtils.equals("unknown", paymentFrom))
        {
            key = KEY_PAYMENT_UNKNOWN;
        } else if (TextUtils.equals("vippage_edit_title_bar", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_EDIT_TITLE_BAR;
        } else if (TextUtils.equals("vippage_edit_bottom_bar", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_EDIT_BOTTOM_BAR;
        } else if (TextUtils.equals("vippage_mine_page", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_MINE_PAGE;
        } else if (TextUtils.equals("vippage_design_detail_pop_removewmk", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_DESIGN_DETAIL_POP_REMOVEWMK;
        } else if (TextUtils.equals("vippage_design_detail_pop_resize", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_DESIGN_DETAIL_POP_RESIZE;
        } else if (TextUtils.equals("vippage_design_save_pop_hd", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_DESIGN_SAVE_POP_HD;
        } else if (TextUtils.equals("vippage_design_cloud_limit_pop", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_DESIGN_ClOUD_LIMIT_POP;
        } else if (TextUtils.equals("vippage_vip_open_pop", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_VIP_OPEN_POP;
        } else if (TextUtils.equals("vippage_vip_discount_pop", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_VIP_DISCOUNT_POP;
        } else if (TextUtils.equals("direct_design_save_pop_buy_singer", paymentFrom))
        {
            key = KEY_PAYMENT_DIRECT_DESIGN_SAVE_POP_BUY_SINGER;
        } else if (TextUtils.equals("vippage_team", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_TEAM;
        } else if (TextUtils.equals("vippage_home_discount_countdown_tip", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_HOME_DISCOUNT_COUNTDOWN_TIP;
        } else if (TextUtils.equals("vippage_save_pop_hd", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_SAVE_POP_HD;
        } else if (TextUtils.equals("vippage_copy_element_to_other", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_COPY_ELEMENT_TO_OTHER;
        } else if (TextUtils.equals("vippage_guide", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_GUIDE;
        } else if (TextUtils.equals("vippage_unlock_h5_rights_dlg", paymentFrom))
        {
            key = KEY_PAYMENT_VIPPAGE_UNLOCK_H5_RIGHTS_DLG;
        } else if (TextUtils.equals("direct_unlock_h5_rights", paymentFrom))
        {
            key = KEY_PAYMENT_DIRECT_UNLOCK_H5_RIGHTS;
        }

        HashMap<String, String> map = new HashMap<>();
        try
        {
            map.put(PARAM_PAYMENT_AMOUNT, paymentAmount);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(key))
        {
            BaseApplication.getDefaultApplication().reportEvent(key, map);
        }
    }

    /**
     * Same fail_info layout as reportLoginFailed, sent under the save-design failure event
     * instead.
     */
    public static void reportSaveDesignFailed(String errorMsg)
    {
        HashMap<String, String> map = new HashMap<>();
        try
        {
            String failInfo =
                    "UserAgent = " + PhoneUtil.getUserAgent() + "; " + "UserId = " + UserCache.getInstance().getUserId() + "; " +
                            "error = " + (TextUtils.isEmpty(errorMsg) ? "unknown error" : errorMsg) + "; " + "timestamp = " + System.currentTimeMillis();
            map.put(PARAM_FAIL_INFO, failInfo);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        BaseApplication.getDefaultApplication().reportEvent(KEY_SAVE_DESIGN_FAILED, map);
    }

    /**
     * A purpose of 0 is reported as PURPOSE_DESIGN and any other value, negatives included, as
     * PURPOSE_PS; the VIP state is sent as the text "true" or "false".
     */
    public static void reportSaveDesignStart(int purpose)
    {
        HashMap<String, String> map = new HashMap<>();
        try
        {
            String purposeInfo = "PURPOSE_DESIGN";
            if (0 == purpose)
            {
                purposeInfo = "PURPOSE_DESIGN";
            } else
            {
                purposeInfo = "PURPOSE_PS";
            }
            map.put(PARAM_PURPOSE, purposeInfo);
            // Read at report time, so it reflects the user's VIP state at the moment saving
            // starts.
            map.put(PARAM_IS_VIP_USER, UserCache.getInstance().isVip() ? "true" : "false");
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        BaseApplication.getDefaultApplication().reportEvent(KEY_SAVE_DESIGN_START, map);
    }
}
