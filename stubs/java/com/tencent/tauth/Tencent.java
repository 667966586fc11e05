// Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves: the privacy consent the app gives it.
package com.tencent.tauth;

public class Tencent {
    private static boolean sPermissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }
}
