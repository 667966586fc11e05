package com.elrebex.base.response;

/**
 * 第三方登录、一键登录返回的用户信息
 */
public class LoginUserInfo extends UserInfo {
}
