/*
 * Holds the server ret code that RequestHelper treats as an invalid login token.
 */
package com.elrebex.design.api;

public class ResultCode {
    //无效token
    public static final int INVALID_TOKEN = 41000;
}
