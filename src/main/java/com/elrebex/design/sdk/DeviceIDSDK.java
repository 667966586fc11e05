/*
 * Obtains the OAID, VAID and AAID device identifiers through the miitmdid MdidSdkHelper and
 * delivers them to one OnGetDeviceIdsCallback. The constructor checks the CPU ABI, loads the
 * native library and initializes the certificate, first from a download and otherwise from an
 * asset named after the package. getDeviceIds stores the callback, returns early if no certificate
 * was accepted, and starts the SDK with this object as listener. Results arrive in onSupport,
 * either from the SDK (possibly on a worker thread) or directly with an empty supplier on error
 * codes.
 */
package com.elrebex.design.sdk;

import android.content.Context;
import android.util.Log;

import com.elrebex.base.util.DownloadUtils;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class DeviceIDSDK implements IIdentifierListener{
    public static final String TAG = "DeviceIDSDK";
    //获取设备标识
    public interface OnGetDeviceIdsCallback {
        /**
         * The three ids are empty strings when the architecture check failed.
         */
        void onDeviceIdsArrived(boolean isSupported, boolean isLimitTrack, String oaid, String vaid, String aaid);
    }

    private boolean mIsCertInit = false;
    /**
     * Set once in the constructor; when false, onSupport ignores the supplier and reports
     * unsupported with empty ids.
     */
    private boolean mIsArchSupport = false;

    /**
     * Overwritten on each getDeviceIds call, so only the latest caller receives the next onSupport
     * result.
     */
    private OnGetDeviceIdsCallback mCallback;
    public DeviceIDSDK(Context context) {
        mIsArchSupport = checkArchSupportAndLoadLibrary();

        // A version mismatch only logs a warning; construction continues.
        if (mIsArchSupport && MdidSdkHelper.SDK_VERSION_CODE != 20230919) {
            Log.w(TAG, "SDK version not match.");
        }

        //初始化证书
        initCert(context);
    }

    /**
     * Reads ro.product.cpu.abi through SystemProperties.get by reflection, since that class is not
     * public API. Any Throwable is swallowed, and a failure before the ABI check leaves the result
     * false.
     */
    private Boolean checkArchSupportAndLoadLibrary() {
        Boolean isSupport = false;
        try {
            // 获得SystemProperties的class
            Class<?> spClz = Class.forName("android.os.SystemProperties");
            // 获得get的方法
            Method method = spClz.getMethod("get", new Class[]{String.class, String.class});
            // 执行get方法输出
            String arch = (String) (method.invoke(spClz, new Object[]{"ro.product.cpu.abi", ""}));

            // For example, "arm64-v8a" marks support and loads the library, while "x86_64" skips
            // both.
            if (arch != null && !arch.contains("x86")) {
                isSupport = true;
                System.loadLibrary("msaoaidsec");
            }
        } catch (Throwable e) {
        }

        return isSupport;
    }

    private void initCert(Context context) {
        // The download result is applied inside the listener. If the flag is not yet set when the
        // check below runs, the asset copy is tried as well.
        DownloadUtils.downloadString("https://cdn.vendor.example/upgrade/file_upload/" + context.getPackageName() +  ".cert.pem", new DownloadUtils.OnDownloadStringListener() {
            @Override
            public void onDownloadComplete(boolean isSuccess, String certString) {
                if(isSuccess) {
                    mIsCertInit = MdidSdkHelper.InitCert(context, certString);
                }
            }
        });

        if(!mIsCertInit) {
            //尝试从asset目录中读取并且初始化证书
            try {
                String PEM_DEMO_PATH = context.getPackageName() + ".cert.pem";
                // A missing asset makes loadPemFromAssetFile return an empty string, which is
                // passed to InitCert as is.
                String certString = loadPemFromAssetFile(context, PEM_DEMO_PATH);
                mIsCertInit = MdidSdkHelper.InitCert(context, certString);
            } catch (Error error) {
                error.printStackTrace();
            }
        }
    }

    /**
     * Reads the asset line by line and ends every line with '\n'. Returns an empty string if the
     * asset cannot be opened or read.
     */
    public static String loadPemFromAssetFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName);
             BufferedReader bf = new BufferedReader(new InputStreamReader(in))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while((line = bf.readLine()) != null) {
                builder.append(line).append('\n');
            }
            return builder.toString();

        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }

    public void getDeviceIds(Context context, boolean getImei, boolean getOaid, boolean getAndroidId, OnGetDeviceIdsCallback callback) {
        mCallback = callback;

        // Without an accepted certificate the callback is stored but never invoked by this call.
        if(!mIsCertInit) {
            Log.w(TAG, "getDeviceIds: cert init failed");
            return;
        }

        try {
            // Errors from the native SDK, here and in InitSdk, are printed and ignored. If InitSdk
            // throws, ret stays 0 and falls to the unknown-code branch.
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Error error) {
            error.printStackTrace();
        }

        int ret = 0;
        try {
            ret = MdidSdkHelper.InitSdk(context, false, getImei, getOaid, getAndroidId, this);
        } catch (Error error) {
            error.printStackTrace();
        }

        // Codes logged as failures are answered at once with an empty IdSupplierImpl, so the
        // callback still fires once. The async and sync-ok codes leave delivery to the SDK's own
        // onSupport call, and unknown codes produce no callback from here.
        IdSupplierImpl supplier = new IdSupplierImpl();
        if (ret == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            onSupport(supplier);
        } else if (ret == 1008612) {
            Log.w(TAG, "device not supported");
            onSupport(supplier);
        } else if (ret == 1008613) {
            Log.w(TAG, "failed to load config file");
            onSupport(supplier);
        } else if (ret == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            onSupport(supplier);
        }  else if (ret == 1008614) {
            Log.i(TAG, "result delay (async)");
            // 获取接口是异步的，result会在回调中返回，回调执行的回调可能在工作线程
        } else if (ret == 1008615) {
            Log.w(TAG, "sdk call error");
            onSupport(supplier);
        } else if (ret == 1008610) {
            Log.i(TAG, "result ok (sync)");
        } else {
            Log.w(TAG, "getDeviceIds: unknown code: " + ret);
        }
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        if (idSupplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }

        boolean isSupport = false;
        boolean isLimitTrackingEnabled = false;
        String oaid = "";
        String vaid = "";
        String aaid = "";

        if (mIsArchSupport) {
            // 支持的设备
            // 开关状态
            isSupport = idSupplier.isSupported();  // sdk 是否支持当前设备
            isLimitTrackingEnabled = idSupplier.isLimited();  // 获取用户的oaid开关状态
            // 3个id
            oaid = idSupplier.getOAID();  // oaid
            vaid = idSupplier.getVAID();  // vaid
            aaid = idSupplier.getAAID();  // aaid

        } else {
            // 非支持的设备
        }

        if (mCallback != null) {
            mCallback.onDeviceIdsArrived(isSupport, isLimitTrackingEnabled, oaid, vaid, aaid);
        }
    }
}
