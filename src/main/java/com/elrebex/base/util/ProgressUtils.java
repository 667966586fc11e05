package com.elrebex.base.util;

import android.content.Context;

import com.elrebex.base.ui.dialog.LoadingDialog;

/**
 * Shows and dismisses the app's one loading dialog. A new show replaces the dialog that is up.
 */
public class ProgressUtils {
    private static LoadingDialog sLoadingDialog;

    /**
     * @param bgMode {@link LoadingDialog#BG_MODE_WHITE} or {@link LoadingDialog#BG_MODE_BLACK}
     */
    public static void showLoadingDialog(Context context, String prompt, int bgMode) {
        showLoadingDialog(context, prompt, bgMode, true, false, -1, null);
    }

    /**
     * @param cancelShowDelay after this many ms a cancel row appears that runs cancelCallback; -1 never
     */
    public static void showLoadingDialog(Context context, String prompt, int bgMode, boolean cancelable,
                                         boolean canceledOnTouchOutside, int cancelShowDelay, Runnable cancelCallback) {
        dismissLoadingDialog();
        sLoadingDialog = new LoadingDialog(context, prompt);
        sLoadingDialog.setBackgroundMode(bgMode);
        sLoadingDialog.setCancelable(cancelable);
        sLoadingDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        sLoadingDialog.setCancelShowIntervalAndClickCb(cancelShowDelay, cancelCallback);
        sLoadingDialog.showDialog();
    }

    public static void dismissLoadingDialog() {
        if (sLoadingDialog != null && sLoadingDialog.isShowing()) {
            sLoadingDialog.dismissDialog();
        }
        sLoadingDialog = null;
    }
}
