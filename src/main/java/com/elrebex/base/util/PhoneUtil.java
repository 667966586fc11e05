/*
 * Supplies device and app identity strings: version, model, OS release, user agent, IMEI, Android
 * ID and a persistent device id. getDeviceId first reads the id from preferences. Failing that,
 * getDeviceUUID reads it from a ".DEVICES" file, or else derives it by MD5-hashing the Android ID
 * or a random UUID and writes it back to that file, and getDeviceId then stores it in preferences.
 * Most lookups catch exceptions and return an empty string or 0 instead of throwing.
 */
package com.elrebex.base.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elrebex.base.BaseApplication;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

public class PhoneUtil {
    public static final String TAG = "PhoneUtil";
    public static final String PREF_DEVICE_ID = "PREF_DEVICE_ID";

    /**
     * 字节数组转换为16进制表示的字符串
     *
     * @param bytes  字节数组
     * @param upcase 是否输出大写
     * @return 16进制表示的字符串
     */
    public static String bytesToHex(byte[] bytes, boolean upcase) {
        // Each byte becomes exactly two hex digits: -1 becomes 255 and "ff", and 10 becomes "0a"
        // after the zero pad, so a 16-byte MD5 digest yields 32 characters.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            int b = bytes[i];  //负数加256转为无符号值，再借助Integer转化为16进制

            if (b < 0) {
                b = 256 + b;
            }

            if (b < 16) {
                sb.append("0");
            }

            sb.append(Integer.toHexString(b));
        }
        // Case is applied once to the whole string after all digits are appended.
        if (upcase) {
            return sb.toString().toUpperCase();
        } else {
            return sb.toString().toLowerCase();
        }
    }

    /**
     * Android设备默认id
     */
    public static String getAndroidId() {
        String androidId = "";
        try {
            // An exception from the settings lookup leaves the empty string as the result.
            androidId = Settings.Secure.getString(BaseApplication.getDefaultApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * 获取应用版本号
     */
    public static int getAppVersionCode() {
        int code = 0;

        Context context = BaseApplication.getDefaultApplication();
        try {
            // Returns 0 when the package info lookup throws.
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * 获取应用版本名
     */
    public static String getAppVersionName() {
        String versionName = "";

        Context context = BaseApplication.getDefaultApplication();
        try {
            // Returns an empty string when the package info lookup throws.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getDeviceId() {
        // Preferences act as the first cache. An empty stored value counts as absent, so an empty
        // derivation is retried on the next call.
        String uuid = PreferenceUtil.getString(PREF_DEVICE_ID, "");
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        uuid = getDeviceUUID();
        PreferenceUtil.putString(PREF_DEVICE_ID, uuid);
        return uuid;
    }

    /**
     * 获取手机设备型号
     */
    public static String getDeviceModel() {
        // Brand and model joined by a single space.
        String model = Build.BRAND + " " + Build.MODEL;
        return model;
    }

    public static String getDeviceUUID() {
        Context context = BaseApplication.getDefaultApplication().getApplicationContext();
        // A null result (file missing or unreadable) and an empty file both lead to deriving a new
        // id.
        String uuid = readDeviceUUID(context);
        if (TextUtils.isEmpty(uuid)) {
            String deviceId = "";
            String androidId = getAndroidId();
            if (TextUtils.isEmpty(androidId)) {
                //随机生成UUID
                androidId = UUID.randomUUID().toString().replace("-", "");
            }

            deviceId = androidId;
            // The stored id is the 32-character lowercase MD5 hex of the source value, not the
            // source value itself.
            uuid = getMD5(deviceId, false);
            // An empty hash, from a digest failure, is not written, so the file stays as it was.
            if (!TextUtils.isEmpty(uuid)) {
                writeDeviceUUID(uuid, context);
            }
        }
        return uuid;
    }

    private static File getDevicesFile(Context context) {
        // The file, named after the package plus ".DEVICES", goes in an Android/data folder at the
        // external storage root when mounted, otherwise under the internal files directory. The
        // mount state is checked again on every call.
        final String filename = BaseApplication.getDefaultApplication().getPackageName() + ".DEVICES";
        File out = null;
        String state = "";
        try {
            // An exception here leaves state empty, which selects internal storage.
            state = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
        }

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            out = new File(Environment.getExternalStorageDirectory(), "Android/data");
        } else {
            out = new File(context.getFilesDir(), "Android/data");
        }
        if (!out.exists()) {
            // The folder is created before returning so writeDeviceUUID can open the file
            // directly.
            out.mkdirs();
        }
        return new File(out, filename);
    }

    /**
     * 获取手机IMEI
     */
    public static String getIMEI() {
        String imei = "";
        try {
            PackageManager pm = BaseApplication.getDefaultApplication().getPackageManager();
            // Devices without telephony skip the lookup and return an empty string.
            if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                TelephonyManager tm = (TelephonyManager) BaseApplication.getDefaultApplication().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    // Exceptions, such as a SecurityException when phone-state permission is
                    // missing, are caught below and leave the empty string.
                    imei = tm.getImei();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imei;
    }

    public static String getMD5(String data, boolean upcase) {
        String result = "";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            byte dataBytes[] = data.getBytes();
            byte encryptBytes[] = md5.digest(dataBytes);
            result = bytesToHex(encryptBytes, upcase);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取系统版本号
     */
    public static String getOSVersion() {
        String osVersion = android.os.Build.VERSION.RELEASE;
        return osVersion;
    }

    public static String getUserAgent() {
        Context context = BaseApplication.getDefaultApplication();
        String appVersionName = getAppVersionName();
        int appVersionCode = getAppVersionCode();
        // Format: "Design/<versionName>(<package>;build:<versionCode>;<brand> <model>;Android
        // <release>)".
        String userAgent = "Design/" + appVersionName + "(" + context.getPackageName() + ";build:" + appVersionCode + ";" + getDeviceModel() +
                ";" + "Android " + getOSVersion() + ")";
        return userAgent;
    }

    public static boolean isAppActive(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the 20 most recent tasks are checked; true as soon as one has this package as
            // its base activity. Any exception gives false.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(20);
            for (int i = 0; i < taskInfo.size(); i++) {
                if (taskInfo.get(i).baseActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static String readDeviceUUID(Context context) {
        File pf = getDevicesFile(context);
        StringBuffer out = new StringBuffer();
        FileInputStream fi = null;
        try {
            fi = new FileInputStream(pf);
            InputStreamReader inputReader = new InputStreamReader(fi, "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            int c;
            // Reads character by character to end of stream, so the whole file content, including
            // any trailing whitespace, is returned.
            while ((c = bufReader.read()) > -1) {
                out.append((char) c);
            }
            bufReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A missing file raises FileNotFoundException, an IOException, so null is returned,
            // which getDeviceUUID treats like empty.
            return null;
        } finally {
            // Closes the raw stream again, covering the path where reading throws before
            // bufReader.close runs.
            closeQuietly(fi);
        }
        return out.toString();
    }

    private static void writeDeviceUUID(String uuid, Context context) {
        File pf = getDevicesFile(context);
        FileOutputStream outs = null;
        try {
            // Opening without append truncates the file, so only the new id remains.
            outs = new FileOutputStream(pf);
            OutputStreamWriter outWriter = new OutputStreamWriter(outs, "UTF-8");
            outWriter.write(uuid);
            outWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(outs);
        }
    }

    /**
     * Null is ignored and any IOException from close is swallowed.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
