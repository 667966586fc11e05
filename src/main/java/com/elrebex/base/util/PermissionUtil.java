/*
 * Checks and requests Android runtime permissions for the camera and for reading or writing media,
 * picking the storage permission by SDK level. Every check funnels into hasDeniedPermission, which
 * asks against the application context, not an activity. Every request goes through
 * requestPermissions, which first dismisses any earlier explanation dialog, shows a new one when
 * the activity is a FragmentActivity, and then asks the system. The static sIllustrateDialog is
 * the shared state between a request and dismissIllustrateDialog, so at most one explanation is
 * tracked at a time.
 */
package com.elrebex.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ui.dialog.IllustrateDialog;

public class PermissionUtil
{
    /**
     * 没有授予或者沒允許授予權限
     * @param permissionList 權限列表
     * @return
     */
    public static boolean hasDeniedPermission(String[] permissionList)
    {
        // A null or empty list counts as nothing denied.
        if (null == permissionList)
        {
            return false;
        }
        for (String permission : permissionList)
        {
            // Checked against the application instance; the loop stops at the first denied
            // permission.
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(BaseApplication.getDefaultApplication(), permission))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Explains the pending request at the top of the screen; dismissed with the request's result.
     */
    private static IllustrateDialog sIllustrateDialog;

    /**
     * True when any of the permissions is not granted.
     */
    public static boolean lacksPermissions(String[] permissions)
    {
        return hasDeniedPermission(permissions);
    }

    /**
     * From Android 11 an app may write its own pictures to the shared folders without asking.
     */
    public static boolean lackMediaWritePermission()
    {
        // From Android 11 up the && short-circuits, so nothing is checked and the result is false;
        // below it WRITE_EXTERNAL_STORAGE decides.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.R && lacksPermissions(getMediaWritePermissions());
    }

    public static boolean lackMediaReadPermission()
    {
        return lacksPermissions(getMediaReadPermissions());
    }

    public static boolean lackCameraPermission()
    {
        return lacksPermissions(new String[]{Manifest.permission.CAMERA});
    }

    public static void requestMediaWritePermission(Activity activity, int requestCode)
    {
        requestPermissions(activity, getMediaWritePermissions(), requestCode, R.string.permission_illustrate_storage);
    }

    public static void requestMediaReadPermission(Activity activity, int requestCode)
    {
        requestPermissions(activity, getMediaReadPermissions(), requestCode, R.string.permission_illustrate_storage);
    }

    public static void requestCameraPermission(Activity activity, int requestCode)
    {
        requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode, R.string.permission_illustrate_camera);
    }

    /**
     * True only when every requested permission was granted; a cancelled request has no results.
     */
    public static boolean checkPermissionsGrantResults(String[] permissions, int[] grantResults)
    {
        if (permissions == null || grantResults == null || grantResults.length == 0)
        {
            return false;
        }
        // Only the result codes are inspected; permissions just has to be non-null. For example
        // {GRANTED, DENIED} returns false at the second entry.
        for (int grantResult : grantResults)
        {
            if (PackageManager.PERMISSION_GRANTED != grantResult)
            {
                return false;
            }
        }
        return true;
    }

    public static void dismissIllustrateDialog()
    {
        if (sIllustrateDialog != null)
        {
            sIllustrateDialog.dismissAllowingStateLoss();
            // Clearing the field means a repeated dismiss is a no-op and the static field stops
            // holding the dismissed dialog.
            sIllustrateDialog = null;
        }
    }

    private static String[] getMediaWritePermissions()
    {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private static String[] getMediaReadPermissions()
    {
        // From Android 13 image reads need READ_MEDIA_IMAGES; earlier versions use
        // READ_EXTERNAL_STORAGE instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    private static void requestPermissions(Activity activity, String[] permissions, int requestCode, int illustrateResId)
    {
        // Dismissing first keeps back-to-back requests from stacking explanation dialogs or losing
        // the reference to an older one.
        dismissIllustrateDialog();
        // A plain Activity has no support fragment manager, so it gets no explanation, but the
        // request below still runs.
        if (activity instanceof FragmentActivity)
        {
            sIllustrateDialog = new IllustrateDialog();
            sIllustrateDialog.setIllustrateDesc(activity.getString(illustrateResId));
            sIllustrateDialog.showAllowingStateLoss(((FragmentActivity) activity).getSupportFragmentManager(), "");
        }
        // The system request is made whether or not a dialog was shown; the answer comes back to
        // the activity under requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
