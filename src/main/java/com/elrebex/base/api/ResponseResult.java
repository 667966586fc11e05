/*
 * Pairs each numeric result code with a fixed reason string, read back through getValue and
 * getReason. getResultByCode turns a raw code into its constant by scanning every value.
 */
package com.elrebex.base.api;

/**
 * 网络请求结果的错误码
 */
public enum ResponseResult {

    SUCCESS(200, "成功"),

    /**
     * Token解析失败
     */
    TOKEN_PARSE_ERROR(330, "Token解析失败"),
    /**
     * Token已失效
     */
    TOKEN_EXPIRE(331, "Token已失效"),
    /**
     * token不可信
     */
    TOKEN_MISS_MATCH(332, "token不可信"),
    /**
     * Token错误
     */
    TOKEN_ERROR(333, "Token错误"),
    /**
     * 该账号已在其他机器上登录
     */
    UA_NOT_EQUAL(334, "该账号已在其他机器上登录"),
    /**
     * Token字符串为空
     */
    TOKEN_EMPTY(335, "Token字符串为空"),

    /**
     * 手机还未注册
     */
    PHONE_NO_REGISTER(364,"手机还未注册"),

    /**
     * 该账号已被绑定
     */
    THIRD_ACCOUNT_HAS_BIND(369,"该账号已被绑定"),

    /**
     * 手机已被注册
     */
    PHONE_ALREADY_REGISTER(375,"手机已被注册");

    private int code;

    private String reason;

    ResponseResult(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }

    public int getValue() {
        return this.code;
    }

    public String getReason() {
        return this.reason;
    }

    /**
     * Linear scan over values() that returns the first constant whose code matches. The codes are
     * distinct, so 331 yields TOKEN_EXPIRE, while a code not listed, such as 404, yields null,
     * which callers must check.
     */
    public static ResponseResult getResultByCode(int code) {
        for (ResponseResult result : ResponseResult.values()) {
            if (result.code == code) {
                return result;
            }
        }
        return null;
    }

}
