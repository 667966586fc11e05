package com.elrebex.design.sdk;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.AdCallback;

/**
 * Stand-in for the GDT splash ad, which can't be had here: there is never an ad to show.
 */
public class GDTAdSDK {
    public static void showSplashAd(FragmentActivity activity, ViewGroup adContainer, AdCallback.OnSplashAdCallback callback) {
        callback.onNoSplashAd();
    }
}
