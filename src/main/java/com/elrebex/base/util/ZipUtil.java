/*
 * Writes a file, or the contents of a folder, into a new zip archive at dstPath. compress opens
 * the stream chain and passes each top-level item to addToZip, which hands folders to addDirToZip
 * and files to addFileToZip. The zipDir string carries the path prefix down the recursion. Only
 * files become entries, so empty folders don't appear in the archive.
 */
package com.elrebex.base.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{
    private static void addToZip(File file, ZipOutputStream zos, String zipDir) throws IOException
    {
        if(file.isDirectory())
        {
            addDirToZip(file, zos, zipDir);
        }
        else
        {
            addFileToZip(file, zos, zipDir);
        }
    }

    private static void addDirToZip(File file, ZipOutputStream zos, String zipDir) throws IOException
    {
        if (!file.exists())
        {
            return;
        }

        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++)
        {
            // Each level appends the folder name and '/', so entry paths mirror the tree below the
            // source.
            addToZip(files[i], zos, zipDir + file.getName() + "/");
        }
    }

    private static void addFileToZip(File file, ZipOutputStream zos, String zipDir) throws IOException
    {
        if (!file.exists())
        {
            return;
        }
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(file));
        try
        {
            // Entry names are relative: for source /d holding a.png and s/b.txt the entries are
            // "a.png" and "s/b.txt", because the source folder's own name is never added.
            ZipEntry entry = new ZipEntry(zipDir + file.getName());
            zos.putNextEntry(entry);
            int count;
            int bufferSize = 1024 * 128;
            byte[] buf = new byte[bufferSize];
            while ((count = in.read(buf, 0, bufferSize)) != -1)
            {
                zos.write(buf, 0, count);
            }
        }
        finally
        {
            in.close();
        }
    }

    public static void compress(String srcPath, String dstPath, boolean isMax) throws IOException
    {
        File srcFile = new File(srcPath);
        //如果文件不存在，直接返回
        if(!srcFile.exists())
        {
            // A missing source leaves any existing file at dstPath untouched.
            return;
        }

        //如果目标文件存在就删除
        File dstFile = new File(dstPath);
        if(dstFile.exists())
        {
            // deleteFile is recursive, so even a folder at dstPath is removed before the new file
            // is created.
            FileUtil.deleteFile(dstFile.getAbsolutePath());
        }
        //创建新的文件
        dstFile.createNewFile();

        FileOutputStream out = new FileOutputStream(dstFile);
        CheckedOutputStream cos = new CheckedOutputStream(out, new CRC32());
        ZipOutputStream zos = new ZipOutputStream(cos);
        try
        {
            String baseDir = "";
            if (isMax)
            {
                // Without isMax the stream keeps its default compression level.
                zos.setLevel(Deflater.BEST_COMPRESSION);
            }

            if (srcFile.isDirectory())
            {
                File[] files = srcFile.listFiles();
                for (File file : files)
                {
                    addToZip(file, zos, baseDir);
                }
            }
            else
            {
                addToZip(srcFile, zos, baseDir);
            }

            zos.flush();
        }
        catch (IOException e)
        {
            // Closing would turn the partly written archive into a readable one that callers take
            // for whole, so it is removed.
            dstFile.delete();
            throw e;
        }
        finally
        {
            // Closing the zip stream writes the central directory and closes the
            // CheckedOutputStream and file stream beneath it.
            zos.close();
        }
    }

    /**
     * The name base's callers use for {@link #compress}.
     */
    public static void zipDirectoryContent(String srcPath, String dstPath, boolean isMax) throws IOException
    {
        compress(srcPath, dstPath, isMax);
    }
}
