// Stand-in for the Xiaomi push channel of Umeng push (org.android.agoo), which no registry serves: there is no vendor channel here.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegistar", "no Xiaomi push channel here");
    }
}
