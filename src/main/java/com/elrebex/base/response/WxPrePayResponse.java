/*
 * Holds the fields for starting a WeChat payment, each read through a getter.
 */
package com.elrebex.base.response;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单结果（调起微信支付的参数）
 */
public class WxPrePayResponse {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private long timestamp;
    /**
     * package is a Java keyword and can't name a field, so the JSON key package is mapped onto
     * mPackage.
     */
    @SerializedName("package")
    private String mPackage;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    /**
     * Kept as a long; code that needs it as text must convert it.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public String getmPackage() {
        return mPackage;
    }

    public String getSign() {
        return sign;
    }
}
