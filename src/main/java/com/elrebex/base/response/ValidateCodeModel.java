/*
 * Holds the id returned for a sent code, read through a getter.
 */
package com.elrebex.base.response;

/**
 * 发送验证码的结果
 */
public class ValidateCodeModel {
    private long validateId;

    public long getValidateId() {
        return validateId;
    }
}
