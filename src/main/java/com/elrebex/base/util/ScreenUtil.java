/*
 * Screen measurement helpers: conversions between dp, sp and pixels, screen size in pixels with
 * and without system decorations, status bar height, and a check for whether the top activity's
 * area is smaller than the real display. Methods without a Context argument, and getScreenHeightPx
 * or getScreenWidthPx given null, fall back to the default application context. checkNavMenuShow
 * and getNavMenuHeightEx inspect the application's top activity, so their results depend on which
 * activity is in front at call time.
 */
package com.elrebex.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.util.QMUI.QMUIDisplayHelper;

import java.lang.reflect.Field;

public class ScreenUtil
{
    /**
     * Returns false when there is no top activity or window. In landscape, a content view narrower
     * than the real display width means a bar takes width; in portrait, a visible frame bottom
     * above the real display height means a bar takes height, e.g. real height 2340 with frame
     * bottom 2214 returns true.
     */
    public static boolean checkNavMenuShow()
    {
        boolean isShow = false;
        Activity activity = BaseApplication.getDefaultApplication().getTopActivity();
        if (activity == null || activity.getWindow() == null)
        {
            return isShow;
        }

        Display display = activity.getWindow().getWindowManager().getDefaultDisplay();
        Point outPoint = new Point();
        // 可能有虚拟按键的情况
        display.getRealSize(outPoint);
        // 屏幕实际高度
        int mOverflowingDisplayHeight = outPoint.y;
        View decorView = activity.getWindow().getDecorView();
        if (decorView == null)
        {
            return isShow;
        }

        int mOverflowingDisplayWidth = 0;
        //判断是否是横屏
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            //如果是横屏，用宽度去判断
            View realDisplayView = decorView.findViewById(android.R.id.content);
            mOverflowingDisplayWidth = realDisplayView.getWidth();
            if (outPoint.x == mOverflowingDisplayWidth)
            {
                return isShow;
            }
            isShow = true;
        } else
        {
            //如果是竖屏，用高去判断
            //内容可用高度
            Rect rect = new Rect();
            decorView.getWindowVisibleDisplayFrame(rect);
            int realDisplayBottom = rect.bottom;
            if (realDisplayBottom == mOverflowingDisplayHeight)
            {
                return isShow;
            }
            isShow = true;
        }

        return isShow;
    }

    public static int dp2px(float dp)
    {
        return dp2px(BaseApplication.getDefaultApplication(), dp);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 is 27.5,
     * plus 0.5 gives 28 px.
     */
    public static int dp2px(Context context, float dp)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Zero when checkNavMenuShow finds no bar for the top activity; otherwise the helper's bar
     * height for the given context.
     */
    public static int getNavMenuHeightEx(Context context)
    {
        if (!checkNavMenuShow())
        {
            return 0;
        }
        return QMUIDisplayHelper.getNavMenuHeight(context);
    }

    /**
     * getRealMetrics reports the full display including areas used by system bars, unlike
     * getResources().getDisplayMetrics(); a missing window manager throws so the public callers
     * drop back to that decoration-reduced size.
     */
    private static void getRawScreenDimen(Context context, int[] dimen) throws Exception
    {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) throw new Exception();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);
        int width = realDisplayMetrics.widthPixels;
        int height = realDisplayMetrics.heightPixels;
        dimen[0] = width;
        dimen[1] = height;
    }

    public static int getRawScreenHeight(Context context)
    {
        int dimen[] = new int[2];
        try
        {
            getRawScreenDimen(context, dimen);
            return dimen[1];
        } catch (Exception e)
        {
            return getScreenHeightPx(context);
        }
    }

    public static int getRawScreenWidth(Context context)
    {
        int dimen[] = new int[2];
        try
        {
            getRawScreenDimen(context, dimen);
            return dimen[0];
        } catch (Exception e)
        {
            return getScreenWidthPx(context);
        }
    }

    public static int getScreenHeightPx(Context context)
    {
        if (context == null)
        {
            context = BaseApplication.getDefaultApplication();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidthPx(Context context)
    {
        if (context == null)
        {
            context = BaseApplication.getDefaultApplication();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * Looks up the framework's internal status_bar_height dimension by reflection and converts it
     * to pixels for this context; if any step fails, 75 px is returned unchanged.
     */
    public static int getStatusBarHeight(Context context)
    {
        int statusBarHeight = 75;
        try
        {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int statusBarHeightResId = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightResId);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue)
    {
        // Example: 42 px at a scaledDensity of 3.0 gives 14.0, plus 0.5 truncated to 14 sp;
        // scaledDensity already includes the user's font size setting.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * sp to px(像素)
     */
    public static int sp2px(float spValue)
    {
        final float fontScale = BaseApplication.getDefaultApplication().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
