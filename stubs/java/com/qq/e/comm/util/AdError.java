// Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: why no ad came.
package com.qq.e.comm.util;

public class AdError {
    private final int mCode;
    private final String mMessage;

    public AdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    @Override
    public String toString() {
        return mCode + " " + mMessage;
    }
}
