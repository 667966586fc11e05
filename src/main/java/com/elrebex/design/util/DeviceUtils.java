/*
 * Device and app identity helpers, all reading from the application context that DesignApplication
 * exposes. The device id is resolved in layers: getDeviceId first checks the PREF_DEVICE_ID
 * preference; on a miss, generateDeviceId reads a hidden file named after the package; on a miss
 * there too, it hashes the ANDROID_ID, or a random UUID if that is empty, through md5 and
 * bytesToHex. The new id is written back to the file and then to the preference, so later calls
 * stop at the first layer. getUserAgent joins the version, model and OS helpers into one header
 * string.
 */
package com.elrebex.design.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.elrebex.design.DesignApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

/**
 * 设备的基本信息
 */
public class DeviceUtils {
    /**
     * 字节数组转16进制字符串
     *
     * @param bytes 字节
     * @param upper 大小写
     * @return string
     */
    public static String bytesToHex(byte[] bytes, boolean upper) {
        // Each byte yields exactly two hex characters, so a 16-byte MD5 digest becomes 32
        // characters.
        StringBuffer hexString = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];

            // Java bytes are signed, so they are shifted into 0..255 here; for example -16 becomes
            // 240, which prints as "f0" and not as a negative number.
            if (digital < 0) {
                digital += 256;
            }
            // Values below 16 print as a single digit, so a leading zero keeps the width fixed;
            // for example 10 gives "a", which becomes "0a".
            if (digital < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(digital));
        }
        if (upper) {
            return hexString.toString().toUpperCase();
        }
        return hexString.toString().toLowerCase();
    }

    /**
     * 获取设备id
     *
     * @return 设备id
     */
    public static String getAndroidId() {
        try {
            // Any exception yields "", which generateDeviceId treats as missing and replaces with
            // a random UUID.
            return Settings.Secure.getString(DesignApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取app的版本号
     *
     * @return 版本号
     */
    public static int getVersionCode() {
        Context context = DesignApplication.getAppContext();
        // Stays 0 when the package lookup throws, so callers such as getUserAgent then report
        // "build:0".
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取app的版本名
     *
     * @return 版本号
     */
    public static String getVersionName() {
        Context context = DesignApplication.getAppContext();
        // Stays "" when the package lookup throws.
        String strVersionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            strVersionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strVersionName;
    }

    /**
     * 获取设备id
     *
     * @return 设备id
     */
    public static String getDeviceId() {
        // A missing or empty cached value falls through to generation, and the result is stored
        // under the same key. If generation returns "", that empty value is stored and every later
        // call generates again.
        String strDeviceId = PrefsUtils.getString2("PREF_DEVICE_ID", "");
        if (!TextUtils.isEmpty(strDeviceId)) {
            return strDeviceId;
        }

        strDeviceId = generateDeviceId();
        PrefsUtils.putString("PREF_DEVICE_ID", strDeviceId);
        return strDeviceId;
    }

    /**
     * 获取设备型号
     *
     * @return string
     */
    public static String getDeviceModel() {
        String model = Build.MODEL;
        String brand = Build.BRAND;
        return brand + " " + model;
    }

    /**
     * 生成deviceID md5
     *
     */
    public static String generateDeviceId() {
        // The file is checked before anything is derived, so an id already written there is reused
        // even when the preference is empty.
        Context context = DesignApplication.getAppContext().getApplicationContext();
        String deviceId = readDeviceIdFile(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        String androidId = getAndroidId();
        if (TextUtils.isEmpty(androidId)) {
            // Dashes are stripped from the random UUID before hashing. Because a fresh UUID is
            // drawn each time, this path gives a different id unless the file write below
            // succeeds.
            androidId = UUID.randomUUID().toString().replace("-", "");
        }
        // Lowercase 32-character hex digest of the Android id or UUID string.
        String md5 = md5(androidId, false);
        // md5 returns "" when hashing fails, so an empty id is never written to the file.
        if (!TextUtils.isEmpty(md5)) {
            writeDeviceIdFile(md5, context);
        }
        return md5;
    }

    /**
     * The file is named by the package name plus ".DEVICES", for example "<package>.DEVICES". It
     * sits in an "Android/data" folder under the external storage root when storage is mounted,
     * and otherwise under the app's internal files directory.
     */
    private static File getDeviceIdFile(Context context) {
        String DOWNLOAD_FOLDER = "Android/data";
        String FILE_NAME = ".DEVICES";
        FILE_NAME = DesignApplication.getAppContext().getPackageName() + FILE_NAME;
        File path = null;
        String extStorage = "";
        try {
            // If the state lookup throws a NullPointerException, extStorage stays "" and the
            // internal files directory is used.
            extStorage = Environment.getExternalStorageState();
        } catch (NullPointerException ignored) {
        }

        if (Environment.MEDIA_MOUNTED.equals(extStorage)) {
            path = new File(Environment.getExternalStorageDirectory(), DOWNLOAD_FOLDER);
        } else {
            path = new File(context.getFilesDir(), DOWNLOAD_FOLDER);
        }
        // The result of mkdirs is not checked; if the folder cannot be made, the later read or
        // write throws an IOException that its caller catches.
        if (!path.exists()) {
            path.mkdirs();
        }
        return new File(path, FILE_NAME);
    }

    /**
     * 转32位MD5
     * @param upper   大小写
     */
    public static String md5(String strData, boolean upper) {
        String strRet = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same string hashes the same way
            // only where that charset is the same.
            byte[] data = strData.getBytes();
            byte[] digest = md.digest(data);
            // The hex string is returned only when every step succeeds; any exception leaves "".
            strRet = bytesToHex(digest, upper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strRet;
    }

    /**
     * 返回操作系统版本号，如 6.0
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 创建标准User-Agent
     */
    public static String getUserAgent() {
        Context context = DesignApplication.getAppContext();
        String versionName = getVersionName();
        int versionCode = getVersionCode();
        // Example: version name "2.0", code 20, brand "Brand" and model "X1" on Android 10 give
        // "Design/2.0(<package>;build:20;Brand X1;Android 10)".
        return "Design/" + versionName + "(" + context.getPackageName() + ";" +
                "build:" + versionCode + ";" + getDeviceModel() + ";" +
                "Android " + getOsVersion() + ")";
    }

    /**
     * 检测本应用是否在最近运行的任务中
     */
    public static boolean isAppOnTop(Context context) {
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = null;
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans up to 20 tasks and returns true as soon as one task's base activity belongs to
            // this package. Any exception, including a null service, ends in false.
            runningTaskInfos = am.getRunningTasks(20);
            for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                if (taskInfo.baseActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String readDeviceIdFile(Context context) {

        File file = getDeviceIdFile(context);

        // The whole file is read one character at a time as UTF-8. A missing file raises
        // FileNotFoundException, which is an IOException, so the method returns null and
        // generateDeviceId goes on to derive a new id.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            int b;
            while ((b = bufferedReader.read()) > -1) {
                stringBuffer.append((char) b);
            }
            bufferedReader.close();
            return stringBuffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static void writeDeviceIdFile(String content, Context context) {

        File file = getDeviceIdFile(context);
        try {
            // Opening a FileOutputStream without append replaces any earlier contents, so the file
            // only ever holds the latest id.
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
            outputStreamWriter.write(content);
            outputStreamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
