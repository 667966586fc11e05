/*
 * Sends app analytics events through MobclickAgent, and every send uses the application context
 * from DesignApplication. The static strings fall into two groups: event IDs, passed as the event
 * name, and attribute keys, used in the map sent with an event. trackPaymentPage maps a
 * payment-source string to one of the payment event IDs and sends nothing when it does not
 * recognise the source. The two failure trackers attach one diagnostic string, and
 * trackSaveDesignStart attaches the save purpose and a VIP flag. Methods that attach attributes
 * build the map first, and a failure while filling it is only printed, so the event still goes out
 * with whatever was put before the failure.
 */
package com.elrebex.design.util;

import android.text.TextUtils;

import com.elrebex.design.DesignApplication;
import com.elrebex.base.user.UserCache;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AnalyticsEvents
{
    /* 支付界面 */
    public static String paymentUnknow = "payment_unknow";
    /**
     * Payment event IDs: each is "payment_" followed by the source string that trackPaymentPage
     * matches to it, except paymentUnknow, whose source string is "unknown".
     */
    public static String paymentEditTitleBar = "payment_vippage_edit_title_bar";
    public static String paymentEditBottomBar = "payment_vippage_edit_bottom_bar";
    public static String paymentMinePage = "payment_vippage_mine_page";
    public static String paymentDesignDetailRemoveWmk = "payment_vippage_design_detail_pop_removewmk";
    public static String paymentDesignDetailResize = "payment_vippage_design_detail_pop_resize";
    public static String paymentDesignSaveHd = "payment_vippage_design_save_pop_hd";
    public static String paymentDesignCloudLimit = "payment_vippage_design_cloud_limit_pop";
    public static String paymentVipOpen = "payment_vippage_vip_open_pop";
    public static String paymentVipDiscount = "payment_vippage_vip_discount_pop";
    public static String paymentDirectDesignSaveSinger = "payment_direct_design_save_pop_buy_singer";
    public static String paymentTeam = "payment_vippage_team";
    public static String paymentHomeDiscountCountdown = "payment_vippage_home_discount_countdown_tip";
    public static String paymentSaveHd = "payment_vippage_save_pop_hd";
    public static String paymentCopyElementToOther = "payment_vippage_copy_element_to_other";

    public static String saveDesignStart = "save_design_start";
    public static String saveDesignFailed = "save_design_failed";

    public static String loginStart = "login_start";
    public static String loginFailed = "login_failed";

    public static String openMarketing = "open_marketing";

    public static String clickToolboxContent = "click_toolbox_content";

    /**
     * Attribute keys, not event IDs: trackPaymentPage stores its productType argument under
     * paymentAmount, and both failure trackers use failInfo.
     */
    public static String paymentAmount = "payment_amount";
    public static String failInfo = "fail_info";
    public static String toolType = "tool_type";
    public static String purpose = "purpose";
    public static String isVipUser = "is_vip_user";

    /**
     * Sends clickToolboxContent with the single attribute tool_type set to the given value.
     */
    public static void trackToolClick(String toolTypeValue)
    {
        HashMap<String, String> hashMap = new HashMap<>();
        try
        {
            hashMap.put(toolType, toolTypeValue);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        MobclickAgent.onEvent(DesignApplication.getAppContext(), clickToolboxContent, hashMap);
    }

    /**
     * Sends loginFailed with fail_info such as "UserAgent = <ua>; UserId = <id>; error = unknown
     * error; timestamp = <millis>", where a null or empty info becomes "unknown error". If
     * building the string throws, the event is sent with an empty map.
     */
    public static void trackLoginFailed(String info)
    {
        HashMap<String, String> hashMap = new HashMap<>();
        try
        {
            String errMsg = "UserAgent = " + DeviceUtils.getUserAgent() + "; UserId = " + UserCache.getInstance().getUserId()
                          + "; error = " + (TextUtils.isEmpty(info) ? "unknown error" : info) + "; timestamp = " + System.currentTimeMillis();

            hashMap.put(failInfo, errMsg);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        MobclickAgent.onEvent(DesignApplication.getAppContext(), loginFailed, hashMap);
    }

    /**
     * Sends loginStart with no attributes.
     */
    public static void trackLoginStart()
    {
        MobclickAgent.onEvent(DesignApplication.getAppContext(), loginStart);
    }

    /**
     * Sends openMarketing with no attributes.
     */
    public static void trackOpenMarketing()
    {
        MobclickAgent.onEvent(DesignApplication.getAppContext(), openMarketing);
    }

    /**
     * Matching is exact and case-sensitive, and a null paymentFrom matches nothing. For example,
     * "vippage_team" sends payment_vippage_team with {payment_amount: productType}, while an
     * unknown source leaves event empty.
     */
    public static void trackPaymentPage(String paymentFrom, String productType)
    {
        String event = "";
        if(TextUtils.equals("unknown", paymentFrom))
        {
            event = paymentUnknow;
        } else if(TextUtils.equals("vippage_edit_title_bar", paymentFrom))
        {
            event = paymentEditTitleBar;
        } else if(TextUtils.equals("vippage_edit_bottom_bar", paymentFrom))
        {
            event = paymentEditBottomBar;
        } else if(TextUtils.equals("vippage_mine_page", paymentFrom))
        {
            event = paymentMinePage;
        } else if(TextUtils.equals("vippage_design_detail_pop_removewmk", paymentFrom))
        {
            event = paymentDesignDetailRemoveWmk;
        } else if(TextUtils.equals("vippage_design_detail_pop_resize", paymentFrom))
        {
            event = paymentDesignDetailResize;
        } else if(TextUtils.equals("vippage_design_save_pop_hd", paymentFrom))
        {
            event = paymentDesignSaveHd;
        } else if(TextUtils.equals("vippage_design_cloud_limit_pop", paymentFrom))
        {
            event = paymentDesignCloudLimit;
        } else if(TextUtils.equals("vippage_vip_open_pop", paymentFrom))
        {
            event = paymentVipOpen;
        } else if(TextUtils.equals("vippage_vip_discount_pop", paymentFrom))
        {
            event = paymentVipDiscount;
        } else if(TextUtils.equals("direct_design_save_pop_buy_singer", paymentFrom))
        {
            event = paymentDirectDesignSaveSinger;
        } else if(TextUtils.equals("vippage_team", paymentFrom))
        {
            event = paymentTeam;
        } else if(TextUtils.equals("vippage_home_discount_countdown_tip", paymentFrom))
        {
            event = paymentHomeDiscountCountdown;
        } else if(TextUtils.equals("vippage_save_pop_hd", paymentFrom))
        {
            event = paymentSaveHd;
        } else if(TextUtils.equals("vippage_copy_element_to_other", paymentFrom))
        {
            event = paymentCopyElementToOther;
        }

        HashMap<String, String> hashMap = new HashMap<>();
        try
        {
            hashMap.put(paymentAmount, productType);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // The empty check drops sources that matched none of the branches above, so no event is
        // sent for them.
        if(!TextUtils.isEmpty(event))
        {
            MobclickAgent.onEvent(DesignApplication.getAppContext(), event, hashMap);
        }
    }

    /**
     * Builds the same diagnostic string as trackLoginFailed but sends it under saveDesignFailed.
     */
    public static void trackSaveDesignFailed(String info)
    {
        HashMap<String, String> hashMap = new HashMap<>();
        try
        {
            String errMsg = "UserAgent = " + DeviceUtils.getUserAgent() + "; UserId = " + UserCache.getInstance().getUserId()
                    + "; error = " + (TextUtils.isEmpty(info) ? "unknown error" : info) + "; timestamp = " + System.currentTimeMillis();

            hashMap.put(failInfo, errMsg);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        MobclickAgent.onEvent(DesignApplication.getAppContext(), saveDesignFailed, hashMap);
    }

    /**
     * purposeValue 0 maps to PURPOSE_DESIGN, and any other value, including negatives, maps to
     * PURPOSE_PS.
     */
    public static void trackSaveDesignStart(int purposeValue)
    {
        HashMap<String, String> hashMap = new HashMap<>();
        try
        {
            String type = "PURPOSE_DESIGN";
            if(purposeValue != 0)
            {
                type = "PURPOSE_PS";
            }
            hashMap.put(purpose, type);

            String trueValue = "true";
            String falseValue = "false";
            // If reading the user cache throws, purpose is already in the map, so the event is
            // sent without is_vip_user.
            UserCache userCache = UserCache.getInstance();
            hashMap.put(isVipUser, userCache.isVip() ? trueValue : falseValue);
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        MobclickAgent.onEvent(DesignApplication.getAppContext(), saveDesignStart, hashMap);
    }
}
