package com.elrebex.base.util.JSave;

import android.content.Context;

/**
 * Holds the application context from start-up for saving app data.
 */
public class JSave {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
