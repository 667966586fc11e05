/*
 * Switches a view between GONE and VISIBLE, returning early when the view is already in the
 * requested state, so showWithAnimation never restarts the fade on a visible view.
 */
package com.elrebex.design.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elrebex.design.R;

public class ViewVisibilityUtils
{
    public static void hide(View view)
    {
        if (view.getVisibility() == View.GONE)
        {
            return;
        }

        view.setVisibility(View.GONE);
    }

    public static void show(View view)
    {
        if (view.getVisibility() == View.VISIBLE)
        {
            return;
        }

        view.setVisibility(View.VISIBLE);
    }

    public static void showWithAnimation(View view)
    {
        if (view.getVisibility() == View.VISIBLE)
        {
            return;
        }

        // The fade animation starts only after the view is made visible, and only when the view
        // was hidden before the call.
        Animation fadeAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.anim_fade_in);

        view.setVisibility(View.VISIBLE);
        view.startAnimation(fadeAnimation);
    }
}
