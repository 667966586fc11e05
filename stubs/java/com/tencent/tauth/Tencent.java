// Stand-in for the QQ SDK (com.tencent.tauth), which no registry serves: the privacy consent the app gives it (nothing here needs it).
package com.tencent.tauth;

public class Tencent {
    public static void setIsPermissionGranted(boolean granted) {
    }
}
