/*
 * Account binding status: the current login type, the bound phone and email, and one flag per link
 * method.
 */
package com.elrebex.base.model;

/**
 * 账号绑定信息
 */
public class BindMessageModel {
    // 当前登录方式，如 "phone"、"wechat"、"qq"
    public String nowLoginType;
    public String phoneNumber;
    public String email;
    public boolean isBindPhone;
    public boolean isBindEmail;
    public boolean isBindWechat;
    public boolean isBindQQ;
    public boolean isBindSina;
    public boolean isBindGoogle;
    public boolean isBindFacebook;
}
