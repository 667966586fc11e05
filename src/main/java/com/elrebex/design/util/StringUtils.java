/*
 * Extracts the extension and the last path segment of a file path, and tests a string against a
 * list of prefixes.
 */
package com.elrebex.design.util;

import android.text.TextUtils;

public class StringUtils
{
    /**
     * 获取文件后缀
     * @param filename
     * @return
     */
    public static String getFileExtension(String filename)
    {
        if(!TextUtils.isEmpty(filename))
        {
            int index = filename.lastIndexOf('.');
            // "photo.png" gives "png", while "photo." and "photo" give "". ".bashrc" gives
            // "bashrc", because a dot at index 0 still counts.
            if(index > -1 && index < filename.length() - 1)
            {
                return filename.substring(index + 1);
            }
        }

        return "";
    }

    public static String getFileName(String path)
    {
        String[] parts = path.split("[/\\\\]");
        // split drops trailing empty strings, so "a/b/" yields "b". "/" yields no parts, so the
        // whole path is returned.
        String filename = (parts.length > 0)? parts[parts.length - 1] : path;
        return filename;
    }

    public static boolean startsWithAny(String text, String[] prefixes)
    {
        if(TextUtils.isEmpty(text))
        {
            return false;
        }
        // A null or empty prefix list matches any non-empty text.
        if(prefixes == null || prefixes.length == 0)
        {
            return true;
        }

        for(int i = 0; i < prefixes.length; i++)
        {
            if(text.startsWith(prefixes[i]))
            {
                return true;
            }
        }

        return false;
    }
}
