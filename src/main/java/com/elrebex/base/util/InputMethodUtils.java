/*
 * Shows and hides the soft keyboard through InputMethodManager. Showing focuses the EditText and
 * posts the show request to run on a later pass of the view's message queue; hiding needs only a
 * window token, taken from the activity's decor view or from a given view.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputMethodUtils
{
    /**
     * show keyboard
     */
    public static void showKeyBoard(final EditText v)
    {
        v.requestFocus();
        // SHOW_IMPLICIT marks the request as not user-initiated, so the system may decline it.
        v.post(() -> {
            InputMethodManager inputMethodManager = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        });
    }

    /**
     * Hidden keyboard
     */
    public static void hideKeyBoard(Activity activity)
    {
        InputMethodManager imm = ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        // peekDecorView returns null if the window has no decor yet, and then nothing is hidden.
        View view = activity.getWindow().peekDecorView();
        if (view != null)
        {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hidden keyboard
     */
    public static void hideKeyBoard(View v)
    {
        InputMethodManager imm = ((InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        // Only the window token is used, so any view in the window works.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
