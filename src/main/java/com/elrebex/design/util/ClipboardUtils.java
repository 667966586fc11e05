/*
 * Empties the system clipboard by setting its text to null. It does nothing when the clipboard
 * service is missing, and any exception from the clipboard calls is swallowed.
 */
package com.elrebex.design.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils
{
    /**
     * 清空剪切板
     * @param context
     */
    public static void clearClipboard(Context context)
    {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard != null)
        {
            try
            {
                ClipData clipData = clipboard.getPrimaryClip();
                if(clipData != null)
                {
                    clipboard.setPrimaryClip(clipData);
                }
                clipboard.setText(null);
            }catch(Exception ex)
            {
            }
        }
    }
}
