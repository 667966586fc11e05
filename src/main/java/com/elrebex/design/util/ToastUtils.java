/*
 * Shows short text toasts through one shared Toast instance, taking the text directly or from a
 * string resource. Calls off the main thread are posted to the application's main handler, so the
 * Toast is only created, changed and shown on the main thread.
 */
package com.elrebex.design.util;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import com.elrebex.design.DesignApplication;

public class ToastUtils {
    /**
     * Reusing one Toast means a new message replaces the text of the current one instead of
     * queueing another toast behind it.
     */
    private static Toast toast;

    public static void showToastRes(int resId) {
        Context context = DesignApplication.getInstance();
        showToastResWithContext(context, resId);
    }

    public static void showToastResWithContext(Context context, int resId) {
        String str = context.getResources().getString(resId);
        showToastText(context, str);
    }

    private static boolean enabled = true;

    public static void showToastText(final Context context, final CharSequence text) {
        // Thread ids are compared to decide whether the toast can be touched directly or must be
        // posted.
        boolean isMainThread = Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
        if(isMainThread){
            if(enabled) {
                if (null == toast) {
                    // Built with the application context of the first caller's context. Later calls
                    // reuse this instance whatever context they pass.
                    toast = Toast.makeText(context.getApplicationContext(), text,
                            Toast.LENGTH_SHORT);
                } else {
                    toast.setText(text);
                }
                toast.show();
            }
        }else {
            // The posted runnable reads enabled and toast when it runs on the main thread, not
            // when it was posted.
            DesignApplication.getInstance().getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (enabled) {
                        if (null == toast) {
                            toast = Toast.makeText(context.getApplicationContext(), text,
                                    Toast.LENGTH_SHORT);
                        } else {
                            toast.setText(text);
                        }
                        toast.show();
                    }
                }
            });
        }
    }

    public static void showToastTextWithAppContext(CharSequence text) {
        Context context = DesignApplication.getInstance();
        showToastText(context, text);
    }
}
