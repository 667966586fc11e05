// Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: an ad as the app shows it (none is ever loaded here).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

public interface NativeUnifiedADData {
    boolean isValid();

    boolean isAppAd();

    int getAdPatternType();

    String getImgUrl();

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams, List<View> clickableViews);

    void bindMediaView(MediaView view, VideoOption option, NativeADMediaListener listener);

    void setVideoMute(boolean mute);

    void setNativeAdEventListener(NativeADEventListener listener);

    void destroy();
}
