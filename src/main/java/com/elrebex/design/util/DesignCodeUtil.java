/*
 * Recognises pasted share codes and extracts their name part. A design code either starts with a
 * fixed prefix ending in '#' or is exactly 9 characters containing "QNSJ" and '_'. A team code
 * starts with its own prefix.
 */
package com.elrebex.design.util;

import android.text.TextUtils;

public class DesignCodeUtil
{
    public static boolean isDesignCode(String code)
    {
        if(!TextUtils.isEmpty(code) && code.startsWith("青柠设计#"))
        {
            return true;
        }
        else if(!TextUtils.isEmpty(code) && code.contains("QNSJ") && code.contains("_") && code.length() == 9)
        {
            return true;
        }

        return false;
    }

    public static boolean isTeamCode(String code)
    {
        if(!TextUtils.isEmpty(code) && code.startsWith("青柠设计团队#"))
        {
            return true;
        }

        return false;
    }

    public static String getTeamName(String code)
    {
        if(isTeamCode(code))
        {
            // split drops trailing empty strings, so a code that is only the prefix yields one
            // part and "".
            String[] parts = code.split("#");
            if(parts.length > 1)
            {
                return parts[1];
            }
        }

        return "";
    }

    public static String getCodeName(String code)
    {
        if(isDesignCode(code))
        {
            String[] parts = code.split("#");
            if(parts.length > 1)
            {
                return parts[1];
            }
            // Reached for the 9-character form with no '#': "QNSJ_1234" splits into "QNSJ" and
            // "1234" and gives "1234".
            parts = code.split("_");
            if(parts.length > 1)
            {
                return parts[1];
            }
        }

        return "";
    }

}
