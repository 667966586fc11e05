/*
 * Clears the app's cache directory and its root data directory, sums directory sizes and formats
 * byte counts for display. Deletion removes only files and walks into every directory except those
 * whose names are in the preserved set, so their contents survive and every directory stays in
 * place. Size counting skips only the Typeface directory.
 */
package com.elrebex.design.draft;

import android.content.Context;
import android.text.TextUtils;

import com.elrebex.design.AppConfig2;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FileUtils {
    /**
     * Matched against a directory's own name at any depth: rootDir/Draft/a.json is kept, while
     * rootDir/tmp/b.png is deleted.
     */
    private static Set<String> PRESERVED_DIR_NAMES = new HashSet<>(Arrays.asList("Typeface", "Draft", "Crash", "AutoSave"));

    public static void clearCache(Context context) {
        deleteFile(context.getCacheDir().getPath());
        deleteFile(AppConfig2.rootDir);
    }

    public static void deleteFile(String path) {
        deleteRecursive(path, true);
    }

    /**
     * deleteFile only decides whether a file at path itself is removed; children are always passed
     * true.
     */
    public static void deleteRecursive(String path, boolean deleteFile) {
        if (TextUtils.isEmpty(path))
            return;
        try {
            File root = new File(path);
            //保留的目录则略过
            if (root.isDirectory() && !PRESERVED_DIR_NAMES.contains(root.getName())) {
                // If listing fails, the exception is caught below and this directory is left as it
                // is.
                File[] files = root.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteRecursive(files[i].getAbsolutePath(), true);
                }
            }
            // Directories are never removed, even once empty.
            if (deleteFile && !root.isDirectory()) {
                root.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getFileSize(File file) {
        return calculateDirSize(file);
    }

    public  static long calculateDirSize(File dir) {
        long length = 0;
        try {
            // Called on a plain file, listFiles yields null and the caught exception leaves the
            // result at 0.
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    //如果是字体目录，则忽略
                    if (files[i].getName().equals("Typeface"))
                        continue;
                    length += calculateDirSize(files[i]);
                } else {
                    length += files[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    public static String formatFileSize(double fileS) {
        // Divides by 1024 per step and stops at the first unit whose next step is below 1. For
        // example, 1536 bytes gives "1.50KB", and 500 bytes gives "0.49KB", so sizes under 1 KB
        // are still shown in KB.
        double kiloByte = fileS / 1024;
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString rounds the shortest decimal form of the double rather
            // than its exact binary value.
            return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        double teraByte = gigaByte / 1024;
        if (teraByte < 1) {
            return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }
        return new BigDecimal(teraByte).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
