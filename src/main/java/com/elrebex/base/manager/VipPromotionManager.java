/*
 * Decides when and which VIP promotion popup or dialog to show. Show counts, timestamps and the
 * discount value are kept through PreferenceUtil, so the rate limits hold across restarts. A
 * single shared instance holds the current window and dialog objects, plus flags that outside code
 * reads through getters. initialize fetches a price list once and stores the first non-empty
 * discount. showWindowAndUpdatePref alternates window types by a stored show count, while the
 * "separately" methods and showPromotionWindow apply once-per-day limits and branch on the
 * overseas flag. Showing a discount window writes an end timestamp one hour ahead, and isDiscount
 * reads that timestamp.
 */
package com.elrebex.base.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.dialog.VipDialog;
import com.elrebex.base.ui.dialog.VipExpendOverseasDialog;
import com.elrebex.base.ui.dialog.VipOverseasDialog;
import com.elrebex.base.ui.popupWindow.SpokesmanWindow;
import com.elrebex.base.ui.popupWindow.Vip3DayTrialWindow;
import com.elrebex.base.ui.popupWindow.VipDiscountWindow;
import com.elrebex.base.ui.popupWindow.VipOpenWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.StartUtil;

import java.util.List;

/**
 * 会员促销管理类
 */
public class VipPromotionManager {

    /**
     * Cycled by getNextWindowType using the stored show count modulo the length, so counts 0, 1,
     * 2, 3 yield types 1, 2, 1, 2.
     */
    public static final int[] VIP_WINDOW_TYPE_ARRAY = {1, 2};

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static VipPromotionManager mInstance = null;

    private VipOpenWindow mVipOpenWindow = null;
    private VipDiscountWindow mVipDiscountWindow = null;
    private Vip3DayTrialWindow mVip3DayTrialWindow = null;
    private SpokesmanWindow mSpokesmanWindow = null;
    /**
     * Reset to false each time a discount or trial window is shown; outside code reads and sets it
     * through the getter and setter below.
     */
    private boolean mVipDiscountFlag = false;//点击浮层界面是否直接进入会员支付界面

    /**
     * 曝光路径埋点所需字段，点击右上角VIP图标进入VIP界面时应该设置为true，其它的进入点设置为false
     */
    private boolean mVipViewShow = true;

    /**
     * Handed to the discount window only by checkAndShowDiscountWindowSeparately; the alternating
     * path in showWindowAndUpdatePref passes false instead.
     */
    private boolean mIsFromGuideActivity = false;

    /**
     * Each dialog is created once and reused; if it is still showing when requested again, it is
     * dismissed first and then shown with the new parent activity.
     */
    private VipOverseasDialog mVipOverseasDialog = null;
    private VipDialog mVipDialog = null;
    private VipExpendOverseasDialog mVipExpendOverseasDialog = null;


    public static VipPromotionManager getInstance() {
        if (null == mInstance) {
            synchronized (VipPromotionManager.class) {
                if (null == mInstance) {
                    mInstance = new VipPromotionManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Set right after the request is subscribed, not when the response arrives, so initialize
     * sends at most one price request even if that request fails.
     */
    private boolean mIsInit = false;

    public void initialize() {
        if (mIsInit) {
            return;
        }

        // The response arrives asynchronously, and only onResponse changes state; completion and
        // error just defer to the ApiListener base.
        Api.getInstance().getVipPriceList(0, 1).subscribe(new ApiListener<BaseListResponse<VipComboContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }

            @Override
            public void onResponse(BaseListResponse<VipComboContent> response) {
                // A null or unsuccessful response leaves any previously stored discount unchanged.
                if (response == null) {
                    return;
                }

                if (response.isSucceed()) {
                    List<VipComboContent> vipComboContentList = response.getResultList().getList();
                    if (vipComboContentList != null && !vipComboContentList.isEmpty()) {
                        // Only the first entry with a non-empty discount is stored; the break
                        // ignores later entries.
                        for (VipComboContent vipComboContent : vipComboContentList) {
                            if (!TextUtils.isEmpty(vipComboContent.discount)) {
                                setDiscountValue(vipComboContent.discount);
                                break;
                            }
                        }
                    }
                }
            }
        });

        mIsInit = true;
    }

    /**
     * 获取下次应该弹出展示的浮层
     *
     * @return 1：表示打开VIP界面，2：表示打开VIP折扣界面
     */
    public int getNextWindowType() {
        // Reads the same counter that showWindowAndUpdatePref increments and canShowWindow uses;
        // for example, a count of 5 gives 5 % 2 = 1, which selects type 2.
        int showCount = PreferenceUtil.getInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0);
        return VIP_WINDOW_TYPE_ARRAY[showCount % VIP_WINDOW_TYPE_ARRAY.length];
    }

    public boolean getVipDiscountFlag() {
        return mVipDiscountFlag;
    }

    public void setVipDiscountFlag(boolean vipDiscountFlag) {
        mVipDiscountFlag = vipDiscountFlag;
    }

    /**
     * 设置优惠券的折扣，如8.8
     */
    public void setDiscountValue(String value) {
        // Empty or null values are ignored, so the last stored discount is kept.
        if (!TextUtils.isEmpty(value)) {
            PreferenceUtil.putString("PREF_VIP_DISCOUNT_VALUE", value);
        }
    }

    /**
     * 获取折扣值
     *
     * @return 8.8
     */
    public String getDiscountValue() {
        // Returns an empty string until initialize has stored a discount.
        return PreferenceUtil.getString("PREF_VIP_DISCOUNT_VALUE", "");
    }

    public void setmVipViewShow(boolean vipViewShow) {
        mVipViewShow = vipViewShow;
    }

    public boolean ismVipViewShow() {
        return mVipViewShow;
    }

    public boolean ismIsFromGuideActivity() {
        return mIsFromGuideActivity;
    }

    public void setmIsFromGuideActivity(boolean IsFromGuideActivity) {
        mIsFromGuideActivity = IsFromGuideActivity;
    }

    /**
     * 显示会员促销窗口
     */
    public void showWindowAndUpdatePref(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        // Overseas builds skip the alternating windows and the show counter entirely; they go to
        // the 3-day trial check, which has its own daily limit.
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            checkAndShow3DayTrialWindowSeparately(activity);
            return;
        }

        // 还在显示过程中
        if ((mVipOpenWindow != null && mVipOpenWindow.isShowing())
                || (mVipDiscountWindow != null && mVipDiscountWindow.getDialog() != null && mVipDiscountWindow.getDialog().isShowing())) {
            // While either window is still visible nothing new is shown, and the counter and
            // timestamp below are not updated.
            return;
        }

        // 重置
        mVipOpenWindow = null;
        // Clearing both references means only the window created in this call is tracked by the
        // visibility check on the next call.
        mVipDiscountWindow = null;

        int nextWindowType = getNextWindowType();
        switch (nextWindowType) {
            case 1:
                mVipOpenWindow = new VipOpenWindow(activity);
                // The open window is created either way, but it is only shown when a decor view is
                // available.
                if (activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
                    mVipOpenWindow.showCenter(activity.getWindow().getDecorView());
                }
                break;

            case 2:
                mVipDiscountFlag = false;
                mVipDiscountWindow = new VipDiscountWindow();
                mVipDiscountWindow.setParentActivity(activity);
                mVipDiscountWindow.showAllowingStateLoss("");
                // The discount value, end time and broadcast are applied 100 ms after the show
                // call, on a Handler bound to the calling thread's looper; the lambda reads
                // mVipDiscountWindow when it runs, not when it was posted.
                new Handler().postDelayed(() -> {
                    mVipDiscountWindow.setIsFromGuideActivity(false);
                    mVipDiscountWindow.setDiscountValue(getDiscountValue());
                    // The end time is one hour ahead (3600 * 1000 = 3,600,000 ms); storing it
                    // under the key below makes isDiscount return 1 until shortly before then.
                    long endTimestamp = 3600 * 1000 + System.currentTimeMillis();
                    mVipDiscountWindow.setDiscountEndTimestamp(endTimestamp);
                    getInstance().setmVipViewShow(true);
                    PreferenceUtil.putLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", endTimestamp);
                    // Event 21 is sent only after the end timestamp has been stored, so receivers
                    // that call isDiscount see the new state.
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 21);
                }, 100);
                break;

            default:
                break;
        }

        // 记录显示次数和显示时间
        int showCount = PreferenceUtil.getInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0);
        // Incremented after every call that gets past the visibility check, whatever type was
        // chosen, so the next call picks the other type; the timestamp written next drives
        // canShowWindow's spacing.
        PreferenceUtil.putInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", showCount + 1);

        long curTimestamp = System.currentTimeMillis();
        PreferenceUtil.putLong("PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP", curTimestamp);
    }

    /**
     * Overseas builds show VipOverseasDialog without price type or launch info; other builds
     * configure VipDialog with priceType, appName and analysisLabel before showing it.
     */
    public void showVipDialog(FragmentActivity activity, int priceType, String appName, String analysisLabel) {
        if (activity == null) {
            return;
        }

        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            if (null == mVipOverseasDialog) {
                // 初始化vip界面
                mVipOverseasDialog = new VipOverseasDialog();
            } else {
                if (mVipOverseasDialog.getDialog() != null && mVipOverseasDialog.getDialog().isShowing()) {
                    mVipOverseasDialog.dismissAllowingStateLoss();
                }
            }
            mVipOverseasDialog.setParentActivity(activity);
            mVipOverseasDialog.showAllowingStateLoss("");
        } else {
            if (null == mVipDialog) {
                // 初始化vip界面
                mVipDialog = new VipDialog();
            } else {
                if (mVipDialog.getDialog() != null && mVipDialog.getDialog().isShowing()) {
                    // 重置vip界面
                    mVipDialog.dismissAllowingStateLoss();
                }
            }

            mVipDialog.setParentActivity(activity);
            mVipDialog.setPriceType(priceType);
            mVipDialog.setLaunchInfo(appName, analysisLabel);
            mVipDialog.showAllowingStateLoss("");
        }
    }

    public void showVipExpendDialog(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        // Only overseas builds have this dialog; on other builds the call does nothing.
        if (!BaseApplication.getDefaultApplication().isOverseasVersion()) {
            return;
        }

        if (null == mVipExpendOverseasDialog) {
            // 初始化vip界面
            mVipExpendOverseasDialog = new VipExpendOverseasDialog();
        } else {
            if (mVipExpendOverseasDialog.getDialog() != null && mVipExpendOverseasDialog.getDialog().isShowing()) {
                mVipExpendOverseasDialog.dismissAllowingStateLoss();
            }
        }
        mVipExpendOverseasDialog.setParentActivity(activity);
        mVipExpendOverseasDialog.showAllowingStateLoss("");
    }

    /**
     * Returns false for VIP users, while a discount is active, or within 24 hours of the last
     * separate show (1 * 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int); for example, a
     * show 10 hours ago returns false.
     */
    public boolean canShowDiscountWindowSeparately() {
        UserCache userCache = UserCache.getInstance();
        // 是vip，不显示提示浮层
        if (userCache.isVip()) {
            return false;
        } else if (isDiscount() == 1) {
            return false;
        } else {
            // 一天最多显示一次
            long lastShowTimestamp = PreferenceUtil.getLong("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP", -1);
            if (-1 != lastShowTimestamp && System.currentTimeMillis() - lastShowTimestamp < 1 * 24 * 3600 * 1000) {
                return false;
            }
        }
        return true;
    }

    public void checkAndShowDiscountWindowSeparately(FragmentActivity activity) {
        if (!canShowDiscountWindowSeparately()) {
            return;
        }

        if (mVipDiscountWindow == null) {
            mVipDiscountWindow = new VipDiscountWindow();
        } else {
            if (mVipDiscountWindow.getDialog() != null && mVipDiscountWindow.getDialog().isShowing()) {
                mVipDiscountWindow.dismissAllowingStateLoss();
            }
        }

        mVipDiscountFlag = false;
        mVipDiscountWindow.setParentActivity(activity);
        mVipDiscountWindow.showAllowingStateLoss("");
        // Unlike the alternating path, the separate-show timestamp is written inside the delayed
        // task, so the daily limit starts only once the task has run; the task also passes the
        // stored guide-activity flag.
        new Handler().postDelayed(() -> {
            mVipDiscountWindow.setIsFromGuideActivity(mIsFromGuideActivity);
            mVipDiscountWindow.setDiscountValue(getDiscountValue());
            long endTimestamp = 3600 * 1000 + System.currentTimeMillis();
            PreferenceUtil.putLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", endTimestamp);
            mVipDiscountWindow.setDiscountEndTimestamp(endTimestamp);
            getInstance().setmVipViewShow(true);
            BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 21);
            long curTimestamp = System.currentTimeMillis();
            PreferenceUtil.putLong("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP", curTimestamp);
        }, 100);
    }

    /**
     * 启动会员页
     *
     * @param activity
     */
    public void checkAndStartVipActivity(Activity activity) {
        // 如果已经是VIP，那么不显示
        if (UserCache.getInstance().isVip()) {
            return;
        }


        // The first call finds no timestamp, stores 0 and returns without launching; the next call
        // sees now minus 0 as at least one hour, so it launches.
        long lastShowTimestamp = PreferenceUtil.getLong("PREF_VIP_ACTIVITY_LAST_SHOW_TIMESTAMP", -1);
        if (-1 == lastShowTimestamp) {
            PreferenceUtil.putLong("PREF_VIP_ACTIVITY_LAST_SHOW_TIMESTAMP", 0);
            return;
        }

        // After a launch the current time is stored, so each further launch needs at least
        // 3,600,000 ms (one hour) since the previous one.
        if (System.currentTimeMillis() - lastShowTimestamp >= 3600 * 1000) {
            StartUtil.startVipActivity(activity, "vippage_main_page_check");
            PreferenceUtil.putLong("PREF_VIP_ACTIVITY_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
        }
    }

    /**
     * 是否折扣状态
     *
     * @return 1: 显示，0：不显示
     */
    public int isDiscount() {
        // Overseas builds never report a discount, even when an end timestamp is stored.
        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            return 0;
        }

        long dicountEndTimestamp = PreferenceUtil.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1);
        // A missing key (-1) gives 0, and the discount ends 2 seconds early: with now = end -
        // 1500, now + 2000 = end + 500, which is not less than end, so the result is 0.
        return dicountEndTimestamp > System.currentTimeMillis() + 2 * 1000 ? 1 : 0;
    }

    // 判断是否可以显示浮层 显示次数小于6次时一天最多显示一次，否则每3天最多显示一次
    public boolean canShowWindow() {
        // 如果已经是VIP，那么不显示
        if (UserCache.getInstance().isVip()
                && !BaseApplication.getDefaultApplication().isOverseasVersion()) {
            // Only non-overseas VIP users are blocked here; overseas VIP users continue to the
            // timing checks.
            return false;
        } else {
            // 显示次数
            int showTimes = PreferenceUtil.getInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0);

            long lastShowTimestamp = PreferenceUtil.getLong("PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP", -1);
            // A timestamp of -1 means no window was ever recorded, so the method returns true.
            if (-1 != lastShowTimestamp) {
                if (showTimes < 6) {
                    if (System.currentTimeMillis() - lastShowTimestamp < 1 * 24 * 3600 * 1000) {
                        return false;
                    }
                } else {
                    // After six shows the gap widens to 3 * 24 * 3600 * 1000 = 259,200,000 ms; for
                    // example, with 7 shows and the last one 2 days ago, the result is false.
                    if (System.currentTimeMillis() - lastShowTimestamp < 3 * 24 * 3600 * 1000) {
                        return false;
                    }
                }

            }
        }

        return true;
    }

    public void showPromotionWindow(Context context, View view) {
        // When AppConfigManager disables the unlock prompt, neither build shows anything.
        if (!AppConfigManager.getInstance().enableVipUnlockPrompt()) {
            return;
        }
        FragmentActivity activity = null;
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else {
            // A context that is not a FragmentActivity falls back to the application's top
            // activity, and only if that activity is a FragmentActivity.
            Activity topActivity = BaseApplication.getDefaultApplication().getTopActivity();
            if (topActivity instanceof FragmentActivity) {
                activity = (FragmentActivity) topActivity;
            }
        }

        if (activity == null) {
            return;
        }

        if (BaseApplication.getDefaultApplication().isOverseasVersion()) {
            checkAndShow3DayTrialWindowSeparately(activity);
        } else {
            // While a discount is active the discount window is skipped here;
            // canShowDiscountWindowSeparately applies the VIP and daily checks.
            if (isDiscount() != 1) {
                checkAndShowDiscountWindowSeparately(activity);
            }
        }
    }

    public void checkAndShow3DayTrialWindowSeparately(FragmentActivity activity) {
        // 是vip，不显示
        if (UserCache.getInstance().isVip()) {
            return;
        }

        // 一天最多显示一次
        long lastShowTimestamp = PreferenceUtil.getLong("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP", -1);
        // Shares its timestamp key with checkAndShowDiscountWindowSeparately, so showing either
        // window blocks the other for 24 hours.
        if (-1 != lastShowTimestamp && System.currentTimeMillis() - lastShowTimestamp < 1 * 24 * 3600 * 1000) {
            return;
        }

        if (mVip3DayTrialWindow == null) {
            mVip3DayTrialWindow = new Vip3DayTrialWindow();
        } else {
            if (mVip3DayTrialWindow.getDialog() != null && mVip3DayTrialWindow.getDialog().isShowing()) {
                mVip3DayTrialWindow.dismissAllowingStateLoss();
            }
        }

        mVipDiscountFlag = false;
        mVip3DayTrialWindow.setParentActivity(activity);
        mVip3DayTrialWindow.showAllowingStateLoss("");
        long curTimestamp = System.currentTimeMillis();
        // The timestamp is written right away rather than after a delay, and unlike the discount
        // path no discount end time is set.
        PreferenceUtil.putLong("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP", curTimestamp);
    }

    /**
     * 展示代言人弹框
     *
     * @param activity
     */
    public void showSpokesmanWindow(FragmentActivity activity) {
        // Agent users and a null activity get no spokesman window.
        if (activity == null || UserCache.getInstance().isAgent()) {
            return;
        }

        // 一天最多显示一次
        long lastShowTimestamp = PreferenceUtil.containsByUser("PREF_SPOKESMAN_WINDOW_LAST_SHOW_TIMESTAMP") ? PreferenceUtil.getLongByUser("PREF_SPOKESMAN_WINDOW_LAST_SHOW_TIMESTAMP", -1) : PreferenceUtil.getLong("PREF_SPOKESMAN_WINDOW_LAST_SHOW_TIMESTAMP", -1);
        // The comparison is strict: at exactly 86,400,000 ms elapsed the window is not shown,
        // whereas the other daily checks allow it at that point.
        if (-1 == lastShowTimestamp || System.currentTimeMillis() - lastShowTimestamp > 24 * 3600 * 1000) {
            // A new window object is created on every show instead of reusing the previous one.
            mSpokesmanWindow = new SpokesmanWindow();
            mSpokesmanWindow.setParentActivity(activity);
            mSpokesmanWindow.showAllowingStateLoss("");
            PreferenceUtil.putLongByUser("PREF_SPOKESMAN_WINDOW_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
        }
    }
}
