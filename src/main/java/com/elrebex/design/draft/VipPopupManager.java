/*
 * Decides whether a logged-in non-VIP user should see a VIP promotion popup, which kind, and shows
 * it. shouldShowPromotion gates on the stored show count and last-show time; showPromotionWindow
 * then picks the open-VIP or discount window from the count and writes back the new count and
 * timestamp. showDiscountWindow shows the discount popup alone under its own 24-hour limit. Both
 * discount paths fetch discount data asynchronously and build the window only from a valid,
 * unexpired result. The singleton's window references and the preference keys are the state shared
 * across calls.
 */
package com.elrebex.design.draft;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.elrebex.design.network.BaseApiObserver;
import com.elrebex.design.network.ApiManager;
import com.elrebex.design.util.PrefsUtils;
import com.elrebex.design.model.VipDiscountContent;
import com.elrebex.design.response.BaseResponse;
import com.elrebex.design.ui.popupWindow.VipDiscountWindow;
import com.elrebex.design.ui.popupWindow.VipOpenWindow;
import com.elrebex.design.user.UserCache;

/**
 * VIP推广窗口管理，窗口有两种：一种是推广开通VIP，一种是推广限时优惠，按展示次数轮流展示。
 */
public class VipPopupManager {
    /**
     * Indexed by show count modulo length, so counts 0, 1, 2, 3 yield types 1, 2, 1, 2.
     */
    public static final int[] promotionWindowTypes = {1, 2};    //1: 开通VIP窗口  2: 限时优惠窗口

    /**
     * Created lazily by getInstance; the outer null check skips locking once it exists, and the
     * inner check stops two threads that both passed the outer check from creating two instances.
     */
    private static VipPopupManager instance = null;

    /**
     * Kept so later calls can tell whether a popup is still on screen and avoid stacking another.
     */
    private VipOpenWindow vipOpenWindow = null;
    private VipDiscountWindow vipDiscountWindow = null;
    /**
     * This class only clears this flag, before each discount request; setting it true is left to
     * callers through setDiscountPending.
     */
    private boolean discountPending = false;

    public static VipPopupManager getInstance() {
        if (instance == null) {
            synchronized (VipPopupManager.class) {
                if (instance == null) {
                    instance = new VipPopupManager();
                }
            }
        }
        return instance;
    }

    /**
     * 是否需要展示VIP推广窗口，根据展示次数和上次展示时间判断
     */
    public boolean shouldShowPromotion() {
        // Logged-out users and VIP users never get a promotion.
        if (!UserCache.getInstance().isUserLogin()) {
            return false;
        }

        if (UserCache.getInstance().isVip()) {
            return false;
        }

        //优先读取账号内记录的展示次数，没有则读取本地记录
        int showTimes = PrefsUtils.containsUserKey("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES") ?
                PrefsUtils.getUserInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0) :
                PrefsUtils.getInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0);

        //优先读取账号内记录的最后一次展示时间戳，没有则读取本地记录
        long lastShowTimestamp;
        // The user-scoped value wins over the device-wide one; -1 means no show has been recorded
        // anywhere.
        if (PrefsUtils.containsUserKey("PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP")) {
            lastShowTimestamp = PrefsUtils.getUserLong("PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP", -1);
        } else {
            lastShowTimestamp = PrefsUtils.getLong("PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP", -1);
        }

        //从未展示过则必定展示
        if (-1 == lastShowTimestamp) {
            return true;
        }

        //根据不同的展示次数分别进行策略设置
        if (showTimes < 6) {
            //前6次每天展示1次
            long dayMillis = 86400000L;
            // With fewer than six shows the gap is one day: last shown 20 hours ago gives
            // 72,000,000 ms, below 86,400,000, so false.
            if ((System.currentTimeMillis() - lastShowTimestamp) >= dayMillis) {
                return true;
            }
        } else {
            //前6次之后每3天展示1次
            long threeDayMillis = 86400000L * 3;
            // From the sixth show on, the gap grows to 259,200,000 ms (three days).
            if ((System.currentTimeMillis() - lastShowTimestamp) >= threeDayMillis) {
                return true;
            }
        }

        return false;
    }

    /**
     * 单独显示限时优惠窗口
     */
    public void showDiscountWindow(Context context, View windowView) {
        if (!UserCache.getInstance().isUserLogin()) {
            return;
        }

        if (UserCache.getInstance().isVip()) {
            return;
        }

        long lastShowTimestamp;
        if (PrefsUtils.containsUserKey("PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP")) {
            lastShowTimestamp = PrefsUtils.getUserLong("PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP", -1);
        } else {
            lastShowTimestamp = PrefsUtils.getLong("PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP", -1);
        }
        // The separate-show timestamp is read only from user-scoped storage, with no device-wide
        // fallback.
        long lastSeparateTimestamp = PrefsUtils.getUserLong("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP", -1);

        //从未展示过或距离上次展示时间不少于24小时才继续展示
        long dayMillis = 86400000L;
        // Either a rotation show or a separate show within the last 24 hours blocks this one.
        if (-1 != lastShowTimestamp && (System.currentTimeMillis() - lastShowTimestamp) < dayMillis) {
            return;
        }
        if (-1 != lastSeparateTimestamp && (System.currentTimeMillis() - lastSeparateTimestamp) < dayMillis) {
            return;
        }

        // An older discount popup is closed and dropped before a new request, so at most one stays
        // referenced.
        if (null != vipDiscountWindow && vipDiscountWindow.isShowing()) {
            vipDiscountWindow.dismiss();
        }
        vipDiscountWindow = null;
        discountPending = false;
        //请求限时优惠信息，接口返回有效数据时才显示弹窗
        ApiManager.getInstance().getVipDiscount().enqueue(new BaseApiObserver<BaseResponse<VipDiscountContent>>() {
            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onSuccess(BaseResponse<VipDiscountContent> response) {
                // The popup is built only when the request succeeds and the result has a non-empty
                // discount and an end time still in the future; otherwise nothing is shown.
                if (null != response && response.isSucceed()) {
                    VipDiscountContent content = response.getResult();
                    if (null != content && !TextUtils.isEmpty(content.discount) && content.endTime > System.currentTimeMillis()) {
                        //满足各种条件的情况下才展示
                        vipDiscountWindow = new VipDiscountWindow(context);
                        // The discount text is parsed as a float, so it must hold a numeric
                        // string.
                        vipDiscountWindow.setDiscountValue(Float.parseFloat(content.discount));
                        vipDiscountWindow.startCountdown(content.endTime);
                        vipDiscountWindow.showAtCenter(windowView);

                        //发送事件通知(事件类型21)
                        EventBroadcaster.getInstance().sendEvent(new Intent(), 21);
                    }
                }
            }
        });
        // Written as soon as the request is queued, not on success, so a failed or empty response
        // still starts the 24-hour wait.
        PrefsUtils.putUserLong("PREF_VIP_DISCOUNT_WINDOW_LAST_SHOW_SEPARATELY_TIMESTAMP", System.currentTimeMillis());

    }

    /**
     * 获取推广窗口类型，按展示次数轮流返回
     */
    public int getPromotionWindowType() {
        int showTimes = PrefsUtils.containsUserKey("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES") ?
                PrefsUtils.getUserInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0) :
                PrefsUtils.getInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0);

        // Uses the same user-then-device count lookup as shouldShowPromotion, so both agree on
        // which type is next.
        return promotionWindowTypes[showTimes % promotionWindowTypes.length];
    }

    public boolean getDiscountPending() {
        return discountPending;
    }

    /**
     * Lets callers mark a discount popup as awaiting display; the discount paths reset it to
     * false.
     */
    public void setDiscountPending(boolean discountPending) {
        this.discountPending = discountPending;
    }

    /**
     * Login, VIP and timing checks live in shouldShowPromotion, not here; this method only refuses
     * to open a second popup.
     */
    public void showPromotionWindow(Context context, View windowView) {
        if (null == context || null == windowView) {
            return;
        }

        if (null != vipOpenWindow && vipOpenWindow.isShowing()) {
            return;
        }

        if (null != vipDiscountWindow && vipDiscountWindow.isShowing()) {
            return;
        }

        // Both references are dropped, so a window that was created but is no longer showing is
        // not reused.
        vipOpenWindow = null;
        vipDiscountWindow = null;
        // Type 1 opens immediately; type 2 waits on the discount request and may show nothing.
        if (1 == getPromotionWindowType()) {
            vipOpenWindow = new VipOpenWindow(context);
            vipOpenWindow.showAtCenter(windowView);
        } else {
            discountPending = false;
            ApiManager.getInstance().getVipDiscount().enqueue(new BaseApiObserver<BaseResponse<VipDiscountContent>>() {
                @Override
                public void onError(Throwable throwable) {
                    super.onError(throwable);
                }

                @Override
                public void onComplete() {
                    super.onComplete();
                }

                @Override
                public void onSuccess(BaseResponse<VipDiscountContent> response) {
                    if (null != response && response.isSucceed()) {
                        VipDiscountContent content = response.getResult();
                        if (null != content && !TextUtils.isEmpty(content.discount) && content.endTime > System.currentTimeMillis()) {
                            //满足各种条件的情况下才展示
                            vipDiscountWindow = new VipDiscountWindow(context);
                            vipDiscountWindow.setDiscountValue(Float.parseFloat(content.discount));
                            vipDiscountWindow.startCountdown(content.endTime);
                            vipDiscountWindow.showAtCenter(windowView);

                            //发送事件通知(事件类型21)
                            EventBroadcaster.getInstance().sendEvent(new Intent(), 21);
                        }
                    }
                }
            });
        }

        //更新展示次数并记录时间
        int showTimes = PrefsUtils.containsUserKey("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES") ?
                PrefsUtils.getUserInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0) :
                PrefsUtils.getInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", 0);
        // The count and timestamp advance even when the discount request later yields no popup.
        // Because they go to user-scoped keys, the device-wide fallbacks are no longer read for
        // this user afterwards.
        showTimes++;
        PrefsUtils.putUserInt("PREF_VIP_PROMOTION_WINDOW_SHOW_TIMES", showTimes);
        PrefsUtils.putUserLong("PREF_VIP_PROMOTION_WINDOW_LAST_SHOW_TIMESTAMP", System.currentTimeMillis());
    }
}
