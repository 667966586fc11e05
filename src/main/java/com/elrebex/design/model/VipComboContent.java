package com.elrebex.design.model;

public class VipComboContent
{
    // 套餐ID
    public long id;
    // 套餐名称
    public String name;
    // 原价
    public String price;
    // 限时折扣
    public String discount;
    // 限时折扣价格
    public String discountPrice;
    // 折扣结束时间
    public long discountEndTime;
    // 套餐特权1
    public String descr1;
    // 套餐特权2
    public String descr2;
    // 额外信息
    public String ext;
    // 是否是终身会员 1:终身 0:非终身
    public int isForever;
}
