/*
 * Holds the invite status as an int, read through a getter.
 */
package com.elrebex.base.response;

/**
 * 邀请领取会员的状态
 */
public class InviteStatusResponse {
    private int inviteStatus;

    public int getInviteStatus() {
        return inviteStatus;
    }
}
