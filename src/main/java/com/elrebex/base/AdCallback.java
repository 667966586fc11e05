/*
 * Holds the listener interfaces that showSplashAd and showExitAd in BaseApplication take as
 * callbacks.
 */
package com.elrebex.base;

public class AdCallback {
    public interface OnSplashAdCallback {
        void onDismissedSplashAd();
        void onNoSplashAd();
    }

    public interface OnExitAdCallback {
        void onExitApp();
    }
}
