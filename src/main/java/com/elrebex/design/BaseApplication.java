/*
 * Abstract Application base that keeps the first constructed instance in a static field for
 * getDefaultApplication, and in onCreate records the current thread plus a Handler on the main
 * looper for posting work to the UI thread.
 */
package com.elrebex.design;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseApplication extends Application
{
    private static BaseApplication g_Application;
    private Handler mMainHandler;
    private Thread mMainThread;

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public Thread getMainThread() {
        return mMainThread;
    }

    /**
     * Finds this process's name by matching its pid among the running app processes; returns an
     * empty string when none matches.
     */
    String getCurProcessName() {
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo  proc : manager.getRunningAppProcesses()) {
            if (proc.pid == pid) {
                return proc.processName;
            }
        }
        return "";
    }

    boolean isMainProcess() {
        String packageName = getPackageName();
        return getCurProcessName().equals(packageName);
    }

    public BaseApplication() {
        // Only the first instance is stored; later ones leave it unchanged.
        if(null == g_Application)
        {
            g_Application = this;
        }
    }

    public static BaseApplication getDefaultApplication()
    {
        return g_Application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mMainThread = Thread.currentThread();
        mMainHandler = new Handler(Looper.getMainLooper());
    }
}
