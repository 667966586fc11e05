package com.elrebex.base.manager;

import android.content.Context;

import com.elrebex.base.Const;
import com.elrebex.base.util.FileUtil;

import java.io.File;

/**
 * The app's clearable cache: its cache folder and the temporary designs of the editor.
 */
public class DataCleanManager {
    /**
     * Empties both folders and keeps the folders themselves.
     */
    public static void cleanCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(new File(Const.EDIT_DATA_TEMP_FILE_PATH));
    }

    /**
     * Bytes in the file, or in everything under the folder.
     */
    public static long getCacheSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getCacheSize(child);
            }
        }
        return size;
    }

    public static String getFormatSize(long size) {
        return FileUtil.formatFileSize(size);
    }

    private static void deleteContents(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.deleteDirOrFile(child.getAbsolutePath());
            }
        }
    }
}
