/*
 * Recognises two kinds of personal invite code and one kind of team invite code, and pulls the
 * code part out of each. Each decode method first runs its matching is- check and returns an empty
 * string when that check fails.
 */
package com.elrebex.base.util;

import android.text.TextUtils;

public class InviteCodeUtils {
    /*
     * <获取邀请码>
     */
    public static String decodeInviteCode(String input) {
        if (isInviteCode(input)) {
            // For prefix-form input such as "<prefix>#ABC" the split gives two parts and "ABC" is
            // returned; anything after a second "#" is dropped.
            String[] splits = input.split("#");
            if (splits.length > 1) {
                return splits[1];
            }
            // Reached by the nine-character underscore form, e.g. "QNSJ_1234" splits to "1234".
            splits = input.split("_");
            if (splits.length > 1) {
                return splits[1];
            }
        }
        return "";
    }

    /**
     * <判断是否为邀请码>
     */
    public static boolean isInviteCode(String input) {
        if (!TextUtils.isEmpty(input) && input.startsWith("青柠设计#")) {
            return true;
        }
        // Length must be exactly 9, so the marker, the underscore and the code together take nine
        // characters.
        if (!TextUtils.isEmpty(input) && input.contains("QNSJ") && input.contains("_") && input.length() == 9) {
            return true;
        }
        return false;
    }

    /**
     * <获取团队邀请码>
     */
    public static String decodeTeamInviteCode(String input) {
        if (isTeamInviteCode(input)) {
            String[] result = input.split("#");
            if (result.length > 1) {
                return result[1];
            }
        }
        return "";
    }

    public static boolean isTeamInviteCode(String input) {
        return !TextUtils.isEmpty(input) && input.startsWith("青柠设计团队#");
    }
}
