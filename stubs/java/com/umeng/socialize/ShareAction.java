// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: a share logs what it was handed and tells the listener that the platform is not available.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.MediaObject;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private final List<Object> mContent = new ArrayList<>();
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withMedia(MediaObject media) {
        mContent.add(media);
        return this;
    }

    public ShareAction withMedias(UMImage... images) {
        for (UMImage image : images) {
            mContent.add(image);
        }
        return this;
    }

    public ShareAction withText(String text) {
        mContent.add("text: " + text);
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Nothing is sent to any platform, and onResult is never called here.
     */
    public void share() {
        Log.i("ShareAction", "share to " + mPlatform + " from " + mActivity.getClass().getSimpleName() + ": " + mContent);
        if (mListener != null) {
            mListener.onStart(mPlatform);
            mListener.onError(mPlatform, new Throwable(mPlatform + " is not available"));
        }
    }
}
