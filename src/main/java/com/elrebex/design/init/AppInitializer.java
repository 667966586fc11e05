/*
 * Startup hook whose init ignores its context and only constructs a GsonInitializer, which builds
 * one Gson object.
 */
package com.elrebex.design.init;

import android.content.Context;

public class AppInitializer {
    public AppInitializer() {
    }

    public static void init(Context context) {
        new GsonInitializer();
    }
}
