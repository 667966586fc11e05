/*
 * Maps numeric server result codes to fixed Chinese messages for success, token problems and phone
 * or account binding states.
 */
package com.elrebex.design.network;

public enum ApiErrorCode
{
    SUCCESS(200, "成功"),

    TOKEN_PARSE_ERROR(330, "Token解析失败"),

    TOKEN_EXPIRE(331, "Token已失效"),

    TOKEN_MISS_MATCH(332, "token不可信"),

    TOKEN_ERROR(333, "Token错误"),

    UA_NOT_EQUAL(334, "该账号已在其他机器上登录"),

    TOKEN_EMPTY(335, "Token字符串为空"),

    PHONE_NO_REGISTER(364, "手机还未注册"),

    THIRD_ACCOUNT_HAS_BIND(369, "该账号已被绑定"),

    PHONE_ALREADY_REGISTER(375, "手机已被注册");

    private int code;
    private String message;

    ApiErrorCode(int code, String message)
    {
        this.code = code;
        this.message = message;
    }

    /**
     * Linear scan over all constants; any code without a constant, such as 500, yields null, so
     * callers must check the result before calling getMessage.
     */
    public static ApiErrorCode fromCode(int code)
    {
        for(ApiErrorCode errorCode : ApiErrorCode.values())
        {
            if(errorCode.code == code)
            {
                return errorCode;
            }
        }

        return null;
    }

    public String getMessage()
    {
        return message;
    }

    public int getCode()
    {
        return code;
    }
}
