/*
 * Builds file-system paths for design data, caches, exports and the public media folders, mostly
 * by joining Const base paths with user and design ids. Most getters only compute strings.
 * getImageTempPath, getVideoTempPath, getZipTempPath and getLocalVideoDir also create their
 * directory, and init creates the whole fixed set at once, including the camera, pictures and
 * movies folders. Methods taking a path argument append to it without a separator, so that
 * argument must already end in one.
 */
package com.elrebex.base.util;

import android.os.Environment;
import android.util.Log;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.Const;
import com.elrebex.base.R;

import java.io.File;

public class PathUtil {

    private static String TAG = PathUtil.class.getCanonicalName();
    private static String SEP = File.separator;

    /**
     * 计算路径，创建路径文件夹
     *
     * @param path
     */
    public static void createPath(String path) {
        // Existing paths are left as they are, whether file or directory; mkdirs also creates any
        // missing parent directories.
        File file = new File(path);
        if (!file.exists()) {
            Log.d(TAG, "create:" + path);
            file.mkdirs();
        }
    }

    //获取张口拿画路径
    public static String getAIDataPublicPath(String path) {
        // With no format arguments String.format returns the literal, so "/r/ai/" gives
        // "/r/ai/public/".
        return path + String.format("public/");
    }

    //获取用户张口拿画路径
    public static String getAIDataUserPath(String path, long userId) {
        // User 42 under "/r/ai/" gives "/r/ai/42/".
        return path + String.format("%s/", userId);
    }

    /**
     * 设计--用户图片缓存路径
     *
     * @param isSmallThumb 为 true 时使用 .png，否则使用 .jpg
     */
    public static String getCacheImagePath(String name, boolean isSmallThumb) {
        // Only the name and extension vary; no directory is created here.
        return Const.TEMP_IMAGE_PATH + SEP + name + (isSmallThumb ? ".png" : ".jpg");
    }

    /**
     * 获取系统相机路径
     */
    public static String getCameraPath() {
        // The Camera folder under the public DCIM directory; init creates it when absent.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + SEP + "Camera";
    }

    /**
     * 张口拿画 Result 目录
     *
     * @param path
     * @param userId
     * @param hostDesignId
     * @param branchId
     * @return
     */
    public static String getDesignConcretePath(String path, long userId, long hostDesignId, long branchId) {
        // Path "/r/", user 7, host 3 and branch 5 give "/r/user/7/design_new/3/5/", one level
        // below getDesignWorksPath for the same host.
        return path + String.format("user/%s/design_new/%s/%s/", userId, hostDesignId, branchId);
    }

    /**
     * 获取复制粘贴内容缓存路径
     */
    public static String getDesignCopyCachePath() {
        return Const.DESIGN_DATA_CACHE_PATH + "copy/";
    }

    /**
     * Relative fragment "user/<userId>/design/<designId>/" shared by the local, old-temp and
     * save-failed design paths. Those three trees therefore mirror one layout under different
     * roots, distinct from the "design_new" layout used elsewhere.
     */
    private static String getDesignPathFormat(long userId, long designId) {
        return "user" + File.separator + userId + File.separator + "design" + File.separator + designId + File.separator;
    }

    /**
     * 设计--保存到系统相册的图片路径
     *
     * @param name  图片名
     * @param isPng 是否是PNG格式图片
     */
    public static String getDesignPicturePath(String name, boolean isPng) {
        // The file sits in the app-named subfolder of the public Pictures directory returned by
        // getPicturePath.
        return getPicturePath() + SEP + name + (isPng ? ".png" : ".jpg");
    }

    /**
     * 用户设计目录
     *
     * @param path
     * @param userId
     * @return
     */
    public static String getDesignUserPath(String path, long userId) {
        // Parent of every getDesignWorksPath result for the same user and path.
        return path + String.format("user/%s/design_new/", userId);
    }

    /**
     * 获取导出到系统相册的视频路径
     */
    public static String getDesignVideoPath(String name) {
        // The ".mp4" file sits in the app-named subfolder of the public Movies directory.
        return getVideoPath() + SEP + name + ".mp4";
    }

    /**
     * 张口拿画 Works 目录
     *
     * @param path         路径
     * @param userId       用户ID
     * @param hostDesignId 画幅ID
     * @return
     */
    public static String getDesignWorksPath(String path, long userId, long hostDesignId) {
        return path + String.format("user/%s/design_new/%s/", userId, hostDesignId);
    }

    /**
     * 获取文件路径
     *
     * @param userId
     * @param designId 分支ID
     * @return 文件路径
     */
    public static String getEditDesignTempZipFilePath(long userId, long designId) {
        // User 7 and design 9 give "<EDIT_DATA_TEMP_ZIP_FILE_PATH>7/9.zip", a file inside the
        // directory getEditDesignTempZipPath(7) returns.
        return Const.EDIT_DATA_TEMP_ZIP_FILE_PATH + userId + File.separator + designId + ".zip";
    }

    /**
     * 获取下载的设计zip文件临时文件路径
     *
     * @param userId
     * @return
     */
    public static String getEditDesignTempZipPath(long userId) {
        return Const.EDIT_DATA_TEMP_ZIP_FILE_PATH + userId + File.separator;
    }

    /**
     * 设计--图片缓存路径
     *
     * @param designKey 图片缓存地址
     */
    public static String getImageTempPath(String designKey) {
        // The directory is created on every call before the path is returned, so callers can write
        // into it at once.
        String cachePath = Const.TEMP_IMAGE_PATH + designKey + File.separator;
        createPath(cachePath);
        return cachePath;
    }

    /**
     * 获取本地设计路径
     */
    public static String getLocalDesignPath(long userId, long designId) {
        return Const.EDIT_DATA_LOCAL_FILE_PATH + getDesignPathFormat(userId, designId);
    }

    /**
     * 本地视频目录，不存在时创建
     *
     * @param videoKey 导出视频的Key
     */
    public static String getLocalVideoDir(String videoKey) {
        // Same create-if-missing step as createPath, but joined with "/" instead of File.separator
        // and without logging.
        String cachePath = Const.EDIT_DATA_LOCAL_VIDEO_PATH + videoKey + "/";
        File file = new File(cachePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cachePath;
    }

    /**
     * 获取临时模版设计路径
     */
    public static String getOldTempDesignPath(long userId, long designId) {
        return Const.EDIT_DATA_TEMP_FILE_PATH + getDesignPathFormat(userId, designId);
    }

    /**
     * 获取系统设置的图片路径
     */
    public static String getPicturePath() {
        // The subfolder name is the app_name string resource, read from the application context.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + SEP + BaseApplication.getDefaultApplication()
                .getString(R.string.app_name);
    }

    /**
     * 获取作品保存[A槽]失败的路径
     *
     * @param userId
     * @param designId
     * @return
     */
    public static String getSaveFailedDesignAPath(long userId, long designId) {
        // Slots A and B are sibling folders under "<root><userId>/<designId>/", whereas
        // getSaveFailedDesignPath nests under "user/.../design/..." in the same root.
        return Const.EDIT_DATA_LOCAL_FILE_SAVE_FAILED_PATH + userId + "/" + designId + "/" + "A/";
    }

    /**
     * 获取作品保存[B槽]失败的路径
     *
     * @param userId
     * @param designId
     * @return
     */
    public static String getSaveFailedDesignBPath(long userId, long designId) {
        return Const.EDIT_DATA_LOCAL_FILE_SAVE_FAILED_PATH + userId + "/" + designId + "/" + "B/";
    }

    /**
     * 获取作品保存失败的路径
     *
     * @param userId
     * @param designId
     * @return
     */
    public static String getSaveFailedDesignPath(long userId, long designId) {
        return Const.EDIT_DATA_LOCAL_FILE_SAVE_FAILED_PATH + getDesignPathFormat(userId, designId);
    }

    /**
     * 获取用户临时模版设计路径
     */
    public static String getUserTemplateDesignPath(long userId) {
        // Parent directory of every getOldTempDesignPath result for that user.
        return Const.EDIT_DATA_TEMP_FILE_PATH + "user" + File.separator + userId + File.separator;
    }

    /**
     * 获取系统设置的视频路径
     */
    public static String getVideoPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).toString() + SEP + BaseApplication.getDefaultApplication()
                .getString(R.string.app_name);
    }

    /**
     * 设计--视频缓存路径
     *
     * @param gifKey 视频缓存地址
     */
    public static String getVideoTempPath(String gifKey) {
        // Creates the directory under TEMP_VIDEO_PATH before returning, like getImageTempPath.
        String videoCachePath = Const.TEMP_VIDEO_PATH + gifKey + File.separator;
        createPath(videoCachePath);
        return videoCachePath;
    }

    /**
     * 设计--zip缓存解压路径
     *
     * @param zipKey 解压缓存路径
     */
    public static String getZipTempPath(String zipKey) {
        String zipCachePath = Const.TEMP_ZIP_PATH + zipKey + File.separator;
        createPath(zipCachePath);
        return zipCachePath;
    }

    /**
     * 创建所有必须文件夹
     */
    public static void init() {
        // Each createPath call makes missing parents itself, so the order of these calls does not
        // matter.
        createPath(Const.FILE_ROOT_PATH);
        createPath(Const.DESIGN_DATA_ROOT_PATH);
        createPath(Const.DESIGN_DATA_EDIT_PATH);
        createPath(Const.DESIGN_DATA_WORKS_PATH);
        createPath(Const.DESIGN_DATA_CACHE_PATH);
        createPath(Const.AI_DATA_ROOT_PATH);
        createPath(Const.AI_DATA_PAINTING_PATH);
        createPath(Const.AI_DATA_PHOTO2CARTOON_PATH);
        createPath(Const.CACHE_PATH);
        createPath(Const.JSON_TEMP_PATH);
        createPath(Const.EDIT_DATA_ROOT_PATH);
        createPath(Const.TEXT_TEMPLATE_FILE_PATH);
        createPath(Const.EDIT_DATA_LOCAL_FILE_PATH);
        createPath(Const.CROP_IMAGE_TEMP_PATH);
        createPath(Const.EDIT_DATA_TEMP_FILE_PATH);
        createPath(Const.EDIT_DATA_TEMP_ZIP_FILE_PATH);
        createPath(Const.EDIT_DATA_LOCAL_FILE_SAVE_FAILED_PATH);
        createPath(Const.EDIT_DATA_LOCAL_VIDEO_PATH);

        createPath(Const.TEMP_ZIP_PATH);
        createPath(Const.TEMP_IMAGE_PATH);
        createPath(Const.TEMP_VIDEO_PATH);

        //创建相机和系统相册路径
        createPath(getCameraPath());
        // These public folders are resolved through Environment and the app name on each call, not
        // taken from Const.
        createPath(getPicturePath());
        createPath(getVideoPath());
    }
}
