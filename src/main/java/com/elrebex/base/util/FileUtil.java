/*
 * Static helpers for local files: copying, moving and deleting single files and whole folder
 * trees, reading and writing text, file sizes and path formatting. The folder operations build on
 * each other: moveFile copies with copyFolder, which walks the tree through copyFolderWithFilter
 * and copies each file with copyFileToDirectory, then removes the source with the recursive
 * deleteFile. Most methods report failure as a false, empty or zero result, but the copy and move
 * methods let an IOException from a single file copy escape. The methods after the text helpers
 * only forward to the earlier ones under other names.
 */
package com.elrebex.base.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;

public class FileUtil
{
    /**
     * Copies every entry with no filter; copyFolderWithFilter decides the result.
     */
    public static boolean copyFolder(String srcPath, String dstPath) throws IOException
    {
        return copyFolderWithFilter(srcPath, dstPath, null);
    }

    /**
     * 复制文件夹
     * @param srcPath
     * @param dstPath
     * @return true：复制成功，false：复制失败
     * @throws IOException
     */
    public static boolean copyFolderWithFilter(String srcPath, String dstPath, FileFilter filter) throws IOException
    {
        //源文件夹路径为空，直接返回失败
        if(TextUtils.isEmpty(srcPath))
        {
            return false;
        }

        File srcFolder = new File(srcPath);
        // Fails when the source is missing or is a plain file, so only folders can be copied this
        // way.
        if(!srcFolder.exists() || !srcFolder.isDirectory())
        {
            return false;
        }

        File dstFolder = new File(dstPath);
        if(!dstFolder.exists())
        {
            // mkdirs also creates missing parents; when it fails, nothing has been copied yet.
            if(!dstFolder.mkdirs())
            {
                return false;
            }
        }

        // listFiles returns null when the folder can't be listed.
        File[] files = srcFolder.listFiles();
        if(files == null)
        {
            return false;
        }
        for(File file : files)
        {
            // The filter sees both files and subfolders; a rejected subfolder is skipped with all
            // its content.
            if(null != filter)
            {
                if(!filter.accept(file))
                {
                    continue;
                }
            }

            if(file.isFile())
            {
                // A file keeps its name in dstFolder and overwrites any file already there; an
                // IOException here escapes and leaves the copy half done.
                copyFileToDirectory(file.getAbsolutePath(), dstFolder.getAbsolutePath());
            }
            else if(file.isDirectory())
            {
                // Recurses into dst/name with the same filter: src/a.txt and src/sub/b.txt copied
                // to dst give dst/a.txt and dst/sub/b.txt. A failing subfolder stops the walk with
                // false and keeps what was already copied.
                if(!copyFolderWithFilter(file.getAbsolutePath(),dstFolder.getAbsolutePath() + File.separator + file.getName(), filter))
                {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 复制文件，读写出错时返回false
     * @param sourceFileStr 原先文件路径
     * @param saveFileStr 将要保存的文件路径
     */
    public static boolean copyFile(String sourceFileStr, String saveFileStr) {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // Streams in 8 KB chunks and creates or truncates the target; any IOException,
            // including a missing source, ends in false.
            fis = new FileInputStream(sourceFileStr);
            fos = new FileOutputStream(saveFileStr);
            byte[] buffer = new byte[8 * 1024];
            int count = 0;
            while ((count = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }
            // The finally block still closes both streams after this return; a close failure is
            // only printed and the result stays true.
            return true;

        } catch (IOException e) {
        } finally {
            if (null != fis) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }
    /**
     * Deletes only the plain files directly inside dirPath, so subfolders and their content stay.
     * Returns false when the path is missing, is not a folder or can't be listed, and otherwise
     * true even if some delete failed.
     */
    public static boolean clearDirectory(String dirPath)
    {
        File dirFile = new File(dirPath);
        if(!dirFile.exists())
        {
            return false;
        }

        if (dirFile.isDirectory() && dirFile.list() != null)
        {
            File[] files = dirFile.listFiles();
            for (File file : files)
            {
                if (file.isFile())
                {
                    file.delete();
                }
            }

            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 递归删除该路径下所有文件
     * @param filePath
     * @return true：删除成功 false：删除失败
     */
    public static boolean deleteFile(String filePath)
    {
        File file = new File(filePath);
        if (!file.exists())
        {
            // A missing path counts as already deleted.
            return true;
        }

        //删除文件
        if (file.isFile())
        {
            return file.delete();
        }

        //删除文件夹
        if (file.isDirectory() && file.list() != null)
        {
            // Children go first because File.delete removes only empty folders.
            boolean success = true;
            File[] files = file.listFiles();
            if (files != null)
            {
                for (File aFile : files)
                {
                    success &= deleteFile(aFile.getAbsolutePath());
                }
            }
            // The non-short-circuit & still tries the folder after a child failed; that delete
            // then fails on the non-empty folder, so the result is false.
            return success & file.delete();
        }
        else
        {
            // Reached for a path that exists but can't be listed as a folder.
            return false;
        }
    }

    /**
     * 判断文件是否存在
     * @param filePath 文件路径
     * @return
     */
    public static boolean isFileExists(String filePath) {
        try {
            // A null path makes the File constructor throw NullPointerException, which is caught
            // here as false.
            File file = new File(filePath);
            boolean isExists = file.exists();
            if (isExists) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }


    /**
     * Moves by copying and then deleting, so only folders move because copyFolder rejects plain
     * files. A failed delete leaves the data in both places and returns false.
     */
    public static boolean moveFile(String srcPath, String dstPath) throws IOException
    {
        if(copyFolder(srcPath, dstPath))
        {
            return deleteFile(srcPath);
        }

        return false;
    }

    /**
     * Copies one file into dirPath under its own name, joined with '/'. mkdir creates only the
     * last path segment, so the parent of dirPath must already exist.
     */
    public static void copyFileToDirectory(String filePath, String dirPath) throws IOException
    {
        File destDir = new File(dirPath);
        if (!destDir.exists())
        {
            destDir.mkdir();
        }

        File file = new File(filePath);
        String destFilePath = dirPath + "/" + file.getName();
        // try-with-resources closes both streams even when a read or write throws, and the
        // exception propagates.
        try (InputStream in = new FileInputStream(file);//读入原文件
             OutputStream out = new FileOutputStream(destFilePath))
        {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0)
            {
                out.write(buffer, 0, len);
            }
        }
    }

    /**
     * 获取文件大小，长度单位为byte。
     * @param path 文件全路径，请包含文件后缀名
     * @return
     */
    public static long getFileSize(String path) {
        FileChannel fc = null;
        try {
            File f = new File(path);
            // Directories, missing paths and I/O errors all give 0, so 0 can't tell an empty file
            // from a failure.
            if (f.exists() && f.isFile()) {
                FileInputStream fis = new FileInputStream(f);
                fc = fis.getChannel();
                return fc.size();
            } else {
                Log.e("FileUtil", "file doesn't exist or is not a file");
            }
        } catch (FileNotFoundException e) {
            Log.e("FileUtil", e.getMessage());
        } catch (IOException e) {
            Log.e("FileUtil", e.getMessage());
        } finally {
            if (null != fc) {
                try {
                    fc.close();
                } catch (IOException e) {
                    Log.e("FileUtil", e.getMessage());
                }
            }
        }
        return 0l;
    }

    /**
     * 格式化流量大小为KB和MB
     * @param size
     * @return
     */
    public static String formatFileSize(long size) {
        if(size <= 0) {
            return "0B";
        }

        // "#.00" always prints two decimals: 500 gives "500.00B", and 1536 gives 1536 / 1024 =
        // 1.5, shown as "1.50KB".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeStr = "";
        if (size < 1024) {
            fileSizeStr = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeStr = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeStr = df.format((double) size / 1048576) + "MB";
        } else {
            fileSizeStr = df.format((double) size / 1073741824) + "GB";
        }
        return fileSizeStr;
    }

    public static String getFileProviderAuthority(Context context)
    {
        // The package name plus a fixed suffix: com.example.app gives
        // com.example.app.provider.PhotoFileProvider.
        return context.getApplicationInfo().packageName + ".provider.PhotoFileProvider";
    }

    /**
     * 获取文件所在的父目录路径，或为该文件路径的去掉所在文件的路径
     * @param filePath 文件路径
     * @return 入参为上级目录路径，入参异常，则返回""
     */
    public static String getParentDirectory(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }

        String splitStr = File.separator;
        // Cuts at the last separator and keeps it: "/a/b/c.txt" gives "/a/b/", "/a/b/" comes back
        // unchanged, and a bare name with no separator gives "".
        int splitIndex = filePath.lastIndexOf(splitStr);
        if (splitIndex != -1) {
            return filePath.substring(0, splitIndex) + splitStr;
        }
        return "";
    }

    /**
     * The whole file as UTF-8 text, line breaks kept. A missing or unreadable file gives "".
     */
    public static String readStringFromFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding all collected bytes once, not chunk by chunk, keeps multi-byte characters
            // that straddle an 8 KB boundary intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String readFileToString(File file) {
        StringBuilder result = new StringBuilder();
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            // InputStreamReader without a charset decodes with the platform default.
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));//构造一个BufferedReader类来读取文件
            String s = null;
            while((s = br.readLine())!=null){//使用readLine方法，一次读一行
                // readLine strips line breaks and nothing adds them back, so "a\nb" gives "ab".
                result.append(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // After a read error the text read so far is returned; a missing file gives "".
        return result.toString();
    }

    public static boolean writeStringToFile(String string, File file) {
        // An empty string is refused, so this can't truncate a file to zero length.
        if(TextUtils.isEmpty(string) || file == null) {
            return false;
        }

        try {
            // Overwrites any existing content; getBytes encodes with the platform default charset.
            try (FileOutputStream stream = new FileOutputStream(file)) {
                stream.write(string.getBytes());
                stream.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean writeStringToPath(String string, String filePath) {
        if(TextUtils.isEmpty(string) || TextUtils.isEmpty(filePath)) {
            return false;
        }

        return writeStringToFile(string, new File(filePath));
    }

    // The names base's callers use for the methods above.

    public static boolean isFileExist(String filePath) {
        return isFileExists(filePath);
    }

    public static boolean deleteDirOrFile(String filePath) {
        return deleteFile(filePath);
    }

    public static boolean deleteAllFilesInDir(String dirPath) {
        return clearDirectory(dirPath);
    }

    public static boolean copyDirectory(String srcPath, String dstPath) throws IOException {
        return copyFolder(srcPath, dstPath);
    }

    /**
     * Same copy-then-delete behaviour as moveFile.
     */
    public static boolean moveDirectory(String srcPath, String dstPath) throws IOException {
        return moveFile(srcPath, dstPath);
    }

    /**
     * Overload taking a path string; an empty path gives false before any File is built.
     */
    public static boolean writeStringToFile(String string, String filePath) {
        return writeStringToPath(string, filePath);
    }
}
