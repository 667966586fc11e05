/*
 * Builds the app's storage paths from the AppConfig2 root strings and from app-named folders
 * inside the public Pictures and Movies directories. Most getters only join strings. getOutputDir,
 * getDraftDir and getSubDir also create the folder before returning it, and createAppDirs creates
 * every root up front. The Pictures and Movies paths read the app name resource through
 * DesignApplication.getInstance, so they need the application object to exist.
 */
package com.elrebex.design.util;

import android.os.Environment;
import android.util.Log;

import com.elrebex.design.AppConfig2;
import com.elrebex.design.DesignApplication;
import com.umeng.R;

import java.io.File;

public class PathUtil
{
    private static String tag = PathUtil.class.getName();
    private static String separator = File.separator;

    /**
     * 判断是否存在,不存在就创建
     * @param path
     */
    public static void ensureDirExists(String path)
    {
        File dir = new File(path);
        if (!dir.exists())
        {
            Log.d(tag, "create:" + path);
            // mkdirs also creates missing parents, e.g. a/b/c when only a exists.
            dir.mkdirs();
        }
    }

    public static String getImageFilePath(String name, boolean isPng)
    {
        String path = AppConfig2.storageRoot + separator + name + (isPng ? ".png" : ".jpg");
        return path;
    }

    public static String getAlbumDir()
    {
        //系统图片目录下的应用文件夹
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The shared Pictures folder plus a subfolder named by the app name resource.
        String tmep =path.toString()+ separator+ DesignApplication.getInstance().getString(R.string.app_name);

        return tmep;
    }

    public static String getNewDesignFolder(String dirPath, long userId, long designId, long team_id)
    {
        // dirPath is joined without a separator, so it must end with one: "/r/", user 7, design 42
        // and team 3 give "/r/user/7/design_new/42/3/".
        String oldFolder = dirPath + String.format("user/%s/design_new/%s/%s/", userId, designId , team_id);
        return oldFolder;
    }

    public static String getDesignNewDirPath(String dirPath, long userId, long designId)
    {
        // Same layout one level up: "/r/user/7/design_new/42/".
        return dirPath + String.format("user/%s/design_new/%s/", userId, designId);
    }
    public static String getOutputDir(String tag)
    {
        // tag is joined to storageRoot directly, and the result ends with a separator.
        String path = AppConfig2.storageRoot + tag + File.separator;
        ensureDirExists(path);
        return path;
    }

    public static String getDraftDir(String draftId)
    {
        // mkdirs runs whenever the folder is missing, so callers get a folder that exists unless
        // creation failed.
        String draftDir = AppConfig2.draftRoot + draftId + "/";
        File file = new File(draftDir);
        if(!file.exists())
        {
            file.mkdirs();
        }
        return draftDir;
    }

    public static String getDesignAPath(long userId, long designId)
    {
        // For user 7 and design 42 this gives designRoot + "7/42/A/", without the "user" and
        // "design" segments that getUserDesignDir adds.
        String path = AppConfig2.designRoot + userId + "/" + designId + "/A/";
        return path;
    }

    public static String getDesignBPath(long userId, long designId)
    {
        String path = AppConfig2.designRoot + userId + "/" + designId + "/B/";
        return path;
    }

    public static String getAlbumImagePath(String name, boolean isPng)
    {
        return getAlbumDir() + separator + name + (isPng ? ".png" : ".jpg");
    }
    private static String buildUserDesignPath(long userId, long designId)
    {
        // For user 7 and design 42 with '/' as separator: "user/7/design/42/".
        String segment = "user" + separator + userId + separator + "design" + separator + designId + separator;

        return segment;
    }

    public static String getVideoFilePath(String uuidString)
    {
        // Gives <Movies>/<app name>/<uuid>.mp4, the folder that createAppDirs creates.
        return getMoviesDir() + separator + uuidString + ".mp4";
    }

    public static String getCopyDirPath()
    {
        return AppConfig2.tempRoot + "copy/";
    }

    public static String getDesignJsonPath(long designId)
    {
        return AppConfig2.designJsonRoot + designId + ".json";
    }

    public static String getResourcePath(String uuidString)
    {
        return AppConfig2.resourceRoot + uuidString;
    }

    public static String getUserDesignDir(long userId, long designId)
    {
        String segment = buildUserDesignPath(userId, designId);
        return AppConfig2.designRoot + segment;
    }

    /**
     * 创建应用需要的各个文件夹
     */
    public static void createAppDirs()
    {
        //应用本目录
        ensureDirExists(AppConfig2.appRoot);

        //裁剪目录
        ensureDirExists(AppConfig2.cropRoot);

        //日志目录
        ensureDirExists(AppConfig2.logRoot);

        //导出图片视频目标目录
        ensureDirExists(AppConfig2.exportRoot);

        //临时文件夹
        ensureDirExists(AppConfig2.tempRoot);

        //存放User文件夹
        ensureDirExists(AppConfig2.userRoot);

        //备份目录
        ensureDirExists(AppConfig2.backupRoot);

        //存放视频文件夹
        ensureDirExists(AppConfig2.videoRoot);

        //存放设计json文件夹
        ensureDirExists(AppConfig2.designJsonRoot);

        //存放图片文件夹
        ensureDirExists(AppConfig2.imageRoot);

        //存放字体文件夹
        ensureDirExists(AppConfig2.fontRoot);

        //存放历史文件夹
        ensureDirExists(AppConfig2.historyRoot);

        //存放拍照文件夹
        ensureDirExists(AppConfig2.cameraRoot);

        //存放资源文件夹
        ensureDirExists(AppConfig2.resourceRoot);

        //存放设计文件夹
        ensureDirExists(AppConfig2.designRoot);

        //存放草稿箱的文件夹
        ensureDirExists(AppConfig2.draftRoot);

        //存放子文件夹
        ensureDirExists(AppConfig2.subRoot);

        //存放输出文件夹
        ensureDirExists(AppConfig2.storageRoot);

        //存放排版文件夹
        ensureDirExists(AppConfig2.templateRoot);


        //相册目录
        ensureDirExists(getAlbumDir());

        // As with every call above, a folder that already exists is left as it is, so
        // createAppDirs can run again without harm.
        ensureDirExists(getMoviesDir());
    }

    /**
     * 系统Movies目录下的应用文件夹
     * @return
     */
    public static String getMoviesDir()
    {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        return path.toString() + separator + DesignApplication.getInstance().getString(R.string.app_name);
    }

    public static String getSubDir(String tag)
    {
        // Same pattern as getOutputDir, under subRoot.
        String path = AppConfig2.subRoot + tag + File.separator;
        ensureDirExists(path);
        return path;
    }
}
