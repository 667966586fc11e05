/*
 * Keeps at most one loading dialog on screen through a single static reference. Showing a dialog
 * first dismisses and drops the previous one. dismissLoading clears the reference even when the
 * dialog was not showing, so a repeated dismiss does nothing.
 */
package com.elrebex.design.util;

import android.content.Context;

import com.elrebex.base.ui.dialog.LoadingDialog;

/**
 * LoadingDialog显示工具类
 */
public class LoadingDialogUtil
{
    private static LoadingDialog loadingDialog = null;

    public static void dismissLoading()
    {
        if(loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismissDialog();
        }
        loadingDialog = null;
    }

    /**
     * Lets both a back press and a touch outside the dialog cancel it.
     */
    public static void showLoading(Context context, String text, int showLoadingItem)
    {
        showLoadingWithOptions(context, text, showLoadingItem, true, true);
    }

    /**
     * 这个接口能够让调用者设置一些选项
     * @param context
     * @param text
     * @param showLoadingItem
     * @param canBack
     * @param canTouchOutsideDismiss
     */
    public static void showLoadingWithOptions(Context context, String text, int showLoadingItem, boolean canBack, boolean canTouchOutsideDismiss)
    {
        dismissLoading();
        loadingDialog = new LoadingDialog(context, text);
        loadingDialog.setBackgroundMode(showLoadingItem);
        loadingDialog.setCancelable(canBack);
        loadingDialog.setCanceledOnTouchOutside(canTouchOutsideDismiss);
        loadingDialog.showDialog();
    }
}
