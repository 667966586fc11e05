/*
 * Describes a purchasable VIP plan and holds the fixed catalogue of overseas subscription plans.
 * Each plan built through the six-argument constructor splits its display price into a currency
 * symbol and a float value via updatePriceCurrencyAndValue, so the static catalogue entries
 * already carry priceValue when read. getPureWeeklyVipPriceValueOverseas reads that parsed value
 * from the weekly entry, and clone gives callers a separate copy to edit instead of a shared
 * catalogue entry.
 */
package com.elrebex.base.model;

import android.text.TextUtils;

import com.elrebex.base.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户VIP套餐对象
 */
public class VipComboContent {

    public static String OVERSEAS_MONTHLY_SUB_PRODUCT_ID = "month_subscribe";    // 内购：月订阅(海外)
    public static String OVERSEAS_WEEKLY_SUB_PRODUCT_ID = "weekly_subscribe";    // 内购：周订阅(海外)
    public static String OVERSEAS_YEARLY_SUB_PRODUCT_ID = "year_subscribe";      // 内购：年订阅(海外)

    /**
     * Built as an anonymous ArrayList subclass and wrapped as unmodifiable, so add or remove on it
     * throws UnsupportedOperationException; entries run weekly, monthly, yearly, and each
     * constructor call parses its price when the class loads.
     */
    public static List<VipComboContent> LIST_OF_VIP_OVERSEAS = Collections.unmodifiableList(new ArrayList<VipComboContent>() {{
        add(new VipComboContent(OVERSEAS_WEEKLY_SUB_PRODUCT_ID, "Weekly", "$3.99", "$3.99/week", "", ""));
        add(new VipComboContent(OVERSEAS_MONTHLY_SUB_PRODUCT_ID, "Monthly-FREE 3Day Trial", "$7.99", "$1.99/week", "", "50%OFF"));
        add(new VipComboContent(OVERSEAS_YEARLY_SUB_PRODUCT_ID, "Yearly-FREE 3Day Trial", "$36.99", "$0.77/week", "", "80%OFF"));
    }});
    // AI头像内购商品(海外)：本应用没有
    public static List<VipComboContent> LIST_OF_AI_AVATAR_OVERSEAS = Collections.emptyList();

    public long id;
    public String price; // 价格
    public String priceDesc; // 价格描述
    public String priceCurrency; // 货币
    public float priceValue; // 价格数值
    public int isForever; // 是否是终身会员
    public String name; // 名称
    public String descr1; // 描述1
    public String descr2; //描述2
    public String discount; // 折扣
    public String discountPrice; // 优惠价格
    public String googleProductId;
    public String ext;

    /**
     * Leaves price, priceCurrency and priceValue unset; after assigning price on such an instance,
     * call updatePriceCurrencyAndValue to fill the derived fields.
     */
    public VipComboContent() {

    }

    /**
     * Linear scan by googleProductId; returns 0f if no weekly entry exists or if its price did not
     * parse.
     */
    public static float getPureWeeklyVipPriceValueOverseas() {
        for (VipComboContent vipComboContent : LIST_OF_VIP_OVERSEAS) {
            if (TextUtils.equals(vipComboContent.googleProductId, OVERSEAS_WEEKLY_SUB_PRODUCT_ID)) {
                return vipComboContent.priceValue;
            }
        }
        return 0f;
    }

    /**
     * 更新价格的币种和数值
     */
    public void updatePriceCurrencyAndValue() {
        // A null or empty price, or an empty currency symbol, leaves the derived fields as they
        // were. Otherwise the number is whatever follows the symbol's length, e.g. a one-character
        // symbol on "$3.99" leaves "3.99" and priceValue becomes 3.99f.
        if (!TextUtils.isEmpty(price)) {
            priceCurrency = StringUtil.getCurrencySymbol(price);
            if (!TextUtils.isEmpty(priceCurrency)) {
                try {
                    String valueStr = price.substring(priceCurrency.length());
                    priceValue =  Float.parseFloat(valueStr);
                } catch (Exception e) {
                    // Text after the symbol that Float.parseFloat rejects, such as grouping
                    // commas, yields 0 instead of an exception.
                    priceValue = 0;
                }
            }
        }
    }

    /**
     * @param googleProductId
     * @param name
     * @param price 价格
     * @param priceDesc 价格描述
     * @param descr1 描述1
     * @param descr2 描述2
     */
    public VipComboContent(String googleProductId, String name, String price, String priceDesc, String descr1,
                           String descr2) {
        this.googleProductId = googleProductId;
        this.name = name;
        this.price = price;
        this.priceDesc = priceDesc;
        this.descr1 = descr1;
        this.descr2 = descr2;
        // Runs last so that price is already assigned when it is parsed.
        updatePriceCurrencyAndValue();
    }

    /**
     * Copies every field into a fresh instance from the no-arg constructor; it does not call
     * super.clone, so the class needs no Cloneable.
     */
    @Override
    public VipComboContent clone() {
        VipComboContent vipComboBean = new VipComboContent();
        vipComboBean.id = id;
        vipComboBean.price = price;
        vipComboBean.priceDesc = priceDesc;
        vipComboBean.priceCurrency = priceCurrency;
        vipComboBean.priceValue = priceValue;
        vipComboBean.isForever = isForever;
        vipComboBean.name = name;
        vipComboBean.descr1 = descr1;
        vipComboBean.descr2 = descr2;
        vipComboBean.discount = discount;
        vipComboBean.discountPrice = discountPrice;
        vipComboBean.googleProductId = googleProductId;
        vipComboBean.ext = ext;
        return vipComboBean;
    }
}
