/*
 * Converts dp and sp values to pixels and reads screen sizes in pixels. The converters scale by
 * display density and round to the nearest pixel. The real-size getters read the full physical
 * display on KitKat and later through getRealScreenSize, and fall back to the resource display
 * metrics on older versions or when that lookup throws. getScreenWidth and getScreenHeight read
 * those metrics directly, using the application context when given null.
 */
package com.elrebex.design.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.elrebex.design.DesignApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DisplayUtils
{
    /**
     * 将dp转换成为像素
     * @param dpValue
     * @return 返回相对应密度下的pix
     */
    public static int dpToPx(float dpValue)
    {
        Context context = DesignApplication.getAppContext();
        return dpToPxWithContext(context, dpValue);
    }

    /**
     * 将dp对应的值转换为对应的pix
     * @param context
     * @param dpValue
     * @return 返回相对应密度下的pix
     */
    public static int dpToPxWithContext(Context context, float dpValue)
    {
        final float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds half up for positive values: 10 dp at density 2.75
        // is 27.5, then 28.0, then 28. For negative input the cast truncates toward zero, so -10
        // dp gives -27.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 获取屏幕真实尺寸
     * @param context
     * @param result result[] = {width, height}
     */
    private static void getRealScreenSize(Context context, int result[]) throws Exception
    {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int realWidth = 0, realHeight = 0;
        // getRealMetrics reports the whole display including system decoration areas. Any
        // exception from this lookup propagates to the caller, which falls back to resource
        // metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            //new pleasant way to get real metrics

            display.getRealMetrics(metrics);
            realWidth = metrics.widthPixels;
            realHeight = metrics.heightPixels;
        } else
        {
            //reflection for this weird in-between time
            Method getRawHeightMethod = Display.class.getMethod("getRawHeight");
            Method getRawWidthMethod = Display.class.getMethod("getRawWidth");
            try
            {
                realWidth = (Integer) getRawWidthMethod.invoke(display);
                realHeight = (Integer) getRawHeightMethod.invoke(display);
            } catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            } catch (IllegalAccessException e)
            {
                e.printStackTrace();
            } catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }

        // The caller's array needs at least two slots: index 0 receives the width and index 1 the
        // height.
        result[0] = realWidth;
        result[1] = realHeight;
    }

    /**
     * 获取屏幕高度
     * @param context
     * @return
     */
    public static int getRealScreenHeight(Context context)
    {
        int screenHeight = 0;
        // Below KitKat the usable-area height from resource metrics is returned instead of the
        // physical height.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            screenHeight = getScreenHeight(context);
        } else {
            try
            {
                int result[] = new int[2];
                DisplayUtils.getRealScreenSize(context,result);
                screenHeight = result[1];
            } catch (Exception e)
            {
                //当尝试获取真实显示屏幕大小出错时，使用useful size
                screenHeight = getScreenHeight(context);
            }
        }

        return screenHeight;
    }

    /**
     * 获取屏幕宽度
     * @param context
     * @return
     */
    public static int getRealScreenWidth(Context context)
    {
        int screenWidth = 0;
        // Uses the same version split and fallback as getRealScreenHeight, but reads index 0.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            screenWidth = getScreenWidth(context);
        } else {
            try
            {
                int[] result = new int[2];
                getRealScreenSize(context, result);
                screenWidth = result[0];
            } catch (Exception e)
            {
                //当尝试获取真实显示屏幕大小出错时，使用useful size
                screenWidth = getScreenWidth(context);
            }
        }

        return screenWidth;
    }

    public static int getScreenHeight(Context context)
    {
        // The height comes from resource metrics, which can be smaller than the value from
        // getRealScreenHeight.
        if(null == context)
        {
            context = DesignApplication.getAppContext();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth(Context context)
    {
        if(null == context)
        {
            context = DesignApplication.getAppContext();
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int spToPx(float spValue)
    {
        // scaledDensity includes the user's font-size setting: 14 sp at 3.0 gives 42.5, which the
        // cast turns into 42.
        final float scale = DesignApplication.getAppContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
