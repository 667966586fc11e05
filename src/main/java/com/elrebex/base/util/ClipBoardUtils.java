/*
 * Small clipboard wrappers: read the first clip item's text, write plain text, and clear the
 * clipboard.
 */
package com.elrebex.base.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

/**
 * 剪切板工具类
 */
public class ClipBoardUtils {
    public static String getClipboardDatas(Context context){
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = clipboard.getPrimaryClip();
            if (clip != null) {
                if (clip.getItemCount() > 0) {
                    ClipData.Item item = clip.getItemAt(0);
                    // Only the first item is read, and styled text is flattened by toString().
                    // Missing or empty text returns "" rather than null.
                    if (item != null && !TextUtils.isEmpty(item.getText())) {
                        return item.getText().toString();
                    }
                }
            }
        }
        return "";
    }

    public static void setClipBoardDatas(Context context,String value){
        // Null or empty values are ignored, so the existing clipboard content is kept.
        if (TextUtils.isEmpty(value)){
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            try {
                // Exceptions from setting the clip are swallowed, so the call never throws to the
                // caller.
                ClipData clip = ClipData.newPlainText("Label", value);
                clipboard.setPrimaryClip(clip);
            } catch (Exception e){
            }
        }
    }

    public static void clearClipBoard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            try {
                // Any exception while clearing is swallowed as well.
                ClipData clip = clipboard.getPrimaryClip();
                if (clip != null) {
                    clipboard.setPrimaryClip(clip);
                }
                clipboard.setText(null);
            } catch (Exception e) {

            }
        }
    }
}
