package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 类描述: VIP折扣
 */
public class VipDiscountContent implements Serializable
{
    // 折扣结束时间
    public long endTime;
    // 折扣率
    public String discount;
}
