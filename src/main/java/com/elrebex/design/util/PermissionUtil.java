package com.elrebex.design.util;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.elrebex.design.DesignApplication;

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
            if (PackageManager.PERMISSION_DENIED == ContextCompat.checkSelfPermission(DesignApplication.getInstance(), permission))
            {
                return true;
            }
        }
        return false;
    }
}
