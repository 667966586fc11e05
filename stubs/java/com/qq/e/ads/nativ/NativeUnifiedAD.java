// Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: there are no ads here, so every request answers no ad.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

public class NativeUnifiedAD {
    private final String mPosId;
    private final NativeADUnifiedListener mListener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        mPosId = posId;
        mListener = listener;
    }

    public void loadData(int count) {
        mListener.onNoAD(new AdError(5004, "no ad for " + mPosId));
    }
}
