// Stand-in for the vivo push channel of Umeng push (org.android.agoo), which no registry serves: there is no vendor channel here.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {
    public static void register(Context context) {
        Log.i("VivoRegister", "no vivo push channel here");
    }
}
