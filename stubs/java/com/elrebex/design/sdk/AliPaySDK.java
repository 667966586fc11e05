package com.elrebex.design.sdk;

import android.app.Activity;

import com.elrebex.base.DesignCallback;

/**
 * Stand-in for the Alipay payment SDK, which can't be had here: no order is ever paid, so every
 * payment answers unpaid.
 */
public class AliPaySDK {
    public static void pay(Activity activity, String orderInfo, DesignCallback.OnComplete1<Boolean> onPaid) {
        onPaid.onComplete(false);
    }
}
