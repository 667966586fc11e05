package com.elrebex.base.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.elrebex.base.BaseApplication;

/**
 * Short toasts from any thread. One Toast is reused, so a new message replaces the visible one
 * instead of queueing behind it. It is only touched on the main thread.
 */
public class ToastUtil {
    private static Toast sToast;

    public static void showShort(int resId) {
        Context context = BaseApplication.getDefaultApplication();
        showShort(context, context.getString(resId));
    }

    public static void showShort(CharSequence text) {
        showShort(BaseApplication.getDefaultApplication(), text);
    }

    public static void showShort(Context context, CharSequence text) {
        // The application context outlives any activity that asked for the toast.
        Context appContext = context.getApplicationContext();
        Runnable showRunnable = () -> {
            if (sToast == null) {
                sToast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
            } else {
                sToast.setText(text);
            }
            sToast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showRunnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showRunnable);
        }
    }
}
