// Stand-in for cn.forward.androids (the forward gesture library), which no registry serves: unit conversion.
package cn.forward.androids.utils;

import android.content.Context;

public class Util {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
