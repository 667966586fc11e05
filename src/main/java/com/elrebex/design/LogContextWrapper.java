/*
 * Wraps a Context so that each receiver registration is logged before being passed to the base
 * context. The log shows the receiver and every action in its IntentFilter; unregistration is
 * logged and delegated in the same way.
 */
package com.elrebex.design;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class LogContextWrapper extends ContextWrapper {
    private static final String TAG = "LogContextWrapper";

    public LogContextWrapper(Context base) {
        super(base);
    }

    /**
     * Logs the action at index, then recurses to the next index. The recursion stops when
     * getAction throws past the last action, and that exception is swallowed, so an empty or null
     * filter logs nothing.
     */
    private void printAction(IntentFilter intentFilter, int index) {
        try {
            Log.d(TAG, "-------注册的广播行为: " + intentFilter.getAction(index));
            printAction(intentFilter, index + 1);
        } catch (Exception e) {
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Log.d(TAG, "-------注册平台包名:" + receiver + "开始-------");
        printAction(filter, 0);
        Log.d(TAG, "-------注册平台包名: " + receiver + "结束-------");
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        Log.d(TAG, "Unregistering receiver: " + receiver);
        super.unregisterReceiver(receiver);
    }
}
