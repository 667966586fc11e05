// Stand-in for the Huawei push channel of Umeng push (org.android.agoo), which no registry serves: there is no vendor channel here.
package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Application application) {
        Log.i("HuaWeiRegister", "no Huawei push channel here");
    }
}
