// Stand-in for the OPPO push channel of Umeng push (org.android.agoo), which no registry serves: there is no vendor channel here.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.i("OppoRegister", "no OPPO push channel here");
    }
}
