// Stand-in for the Honor push channel of Umeng push (org.android.agoo), which no registry serves: there is no vendor channel here.
package org.android.agoo.honor;

import android.content.Context;
import android.util.Log;

public class HonorRegister {
    public static void register(Context context) {
        Log.i("HonorRegister", "no Honor push channel here");
    }
}
