/*
 * Guards a one-time init with a static flag; init only records that it has run.
 */
package com.elrebex.design.sdk;

import android.content.Context;

public class BaiduActionSDK {

    private static boolean mIsInit;

    public static void init(Context context) {
        if (mIsInit) {
            return;
        }

        mIsInit = true;
    }

    public static void laterInit() {
    }
}
