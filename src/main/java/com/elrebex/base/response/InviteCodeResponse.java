/*
 * Holds one invite code string, read through a getter.
 */
package com.elrebex.base.response;

/**
 * 邀请码
 */
public class InviteCodeResponse {
    private String inviteCode;

    public String getInviteCode() {
        return inviteCode;
    }
}
