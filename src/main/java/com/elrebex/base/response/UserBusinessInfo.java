/*
 * Thirteen public String contact fields and no methods, so nothing validates or formats them; any
 * unset field stays null.
 */
package com.elrebex.base.response;

/**
 * 用户的商业化信息（名片信息）
 */
public class UserBusinessInfo {
    public String brand;
    public String company;
    public String logo;
    public String qrcode;
    public String personName;
    public String address;
    public String mobile;
    public String areaCode;
    public String telephone;
    public String email;
    public String wechat;
    public String qq;
    public String website;
}
