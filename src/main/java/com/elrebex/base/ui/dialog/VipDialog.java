/*
 * Bottom-anchored dialog fragment that offers a one-year membership plan in a personal (price type
 * 0) or professional (price type 3) variant. onCreateView sizes the window, builds the view and
 * fetches the price list. When a promotion is active it also starts a countdown that ticks once a
 * second. The fetched plan fills the pay button label and is what onPayClick hands to the login or
 * payment screen. Pay, more and cancel hide the close control and run their action 100 ms later.
 * The isBack flag, cleared by pay and more, decides whether onDismiss broadcasts a follow-up
 * promotion event.
 */
package com.elrebex.base.ui.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.ReceiverAction;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VipDialog extends DialogFragment implements View.OnClickListener
{
    /**
     * Host used to launch login, payment and VIP screens and to add this fragment; it must be set
     * through setParentActivity before any of those run.
     */
    private FragmentActivity mActivity;
    private TextView mMoreTxtView;
    private TextView mProfessionDescTxtView;
    private TextView mDescTxtView;
    /**
     * Plan picked from the latest price list; it stays null until a matching entry arrives, and
     * onPayClick does nothing while it is null.
     */
    private VipComboContent mYearPriceContent;

    private LinearLayout mVipDiscountContentLayout;
    private TextView mVipDiscountDescTxtView;
    private TextView mVipDiscountCountdownTxtView;
    /**
     * Fires off the main thread once a second; it is cancelled when a new countdown starts, at
     * expiry and on dismiss.
     */
    private Timer mDiscountTimer;
    private Handler mMainHandler = null;

    private View mContentView;
    private ImageView dismissBtn;
    /**
     * 0 selects the personal plan and 3 the professional one; any other value leaves the layout's
     * default texts and matches no plan.
     */
    private int mPriceType = 0;
    private String mLaunchSource;
    private String mLaunchParam;
    /**
     * True means the dialog closed without pay or more being chosen, which lets onDismiss
     * broadcast a promotion event.
     */
    private boolean isBack = true;

    public void setParentActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Shows the discount banner and starts a countdown to endTimestamp, in milliseconds since the
     * epoch.
     */
    private void setDiscountInfo(String discount, long endTimestamp) {
        if (mVipDiscountContentLayout != null) {
            mVipDiscountContentLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(discount)) {
            if (mVipDiscountDescTxtView != null) {
                if (!BaseApplication.getDefaultApplication().isOverseasVersion()) {
                    // The discount is a fraction turned into whole tenths by truncation: "0.85"
                    // gives 8, which fills the format string.
                    int discountTenths = (int) (Float.parseFloat(discount) * 10f);
                    mVipDiscountDescTxtView.setText(String.format(getString(R.string.vip_time_limit_discount_format), discountTenths));
                } else {
                    mVipDiscountDescTxtView.setText(R.string.vip_time_limit_discount_format);
                }
            }
        }

        // Cancels any earlier countdown so that only one timer posts updates.
        if (null != mDiscountTimer) {
            mDiscountTimer.cancel();
            mDiscountTimer = null;
        }

        if (null == mMainHandler) {
            // Created on the thread that runs onCreateView, so posted updates run on that thread's
            // looper and may touch views.
            mMainHandler = new Handler();
        }
        mDiscountTimer = new Timer();
        // The first run is immediate, then one follows every 1000 ms.
        mDiscountTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                long endDelta = endTimestamp - System.currentTimeMillis();
                // Integer division, so 1999 ms left becomes 1 second; an end time in the past, or
                // the -1 default, gives a value at or below zero.
                final long remain = endDelta / 1000;
                if (null != mMainHandler) {
                    mMainHandler.post(() -> {
                        // At expiry the timer stops, the banner hides and prices are fetched again
                        // so the label matches the current promotion state.
                        if (remain <= 0) {
                            if (mDiscountTimer != null) {
                                mDiscountTimer.cancel();
                                mDiscountTimer = null;
                            }
                            if (mVipDiscountContentLayout != null) {
                                mVipDiscountContentLayout.setVisibility(View.GONE);
                            }
                            requestAndUpdatePriceList();
                        } else {
                            // For 3725 seconds: hour 1, minute 2, sec 5, shown as 01：02：05 with
                            // full-width colons; hours are not wrapped at 24.
                            long hour = remain / 60 / 60;
                            long minute = remain / 60 % 60;
                            long sec = remain % 60;
                            if (mVipDiscountCountdownTxtView != null) {
                                mVipDiscountCountdownTxtView.setText(String.format("%s：%s：%s", hour < 10 ? "0" + hour : "" + hour, minute < 10 ? "0" + minute : "" + minute, sec < 10 ? "0" + sec : "" + sec));
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    public void setPriceType(int priceType) {
        mPriceType = priceType;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Stops the countdown so it no longer posts to the views of a closed dialog.
        if (mDiscountTimer != null) {
            mDiscountTimer.cancel();
            mDiscountTimer = null;
        }

        // Only a non-VIP user who backed out gets a follow-up: the separately controlled discount
        // check, skipped for the vippage_unlock_pop source, or otherwise the invite window.
        if(isBack && !UserCache.getInstance().isVip()){
                //优惠弹窗单独控制
                if (VipPromotionManager.getInstance().canShowDiscountWindowSeparately()) {
                    if(!TextUtils.equals(mLaunchSource,"vippage_unlock_pop")){
                        BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_CHECK_AND_SHOW_VIP_DISCOUNT_WINDOW);
                    }
                } else {
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), ReceiverAction.ACTION_SHOW_VIP_INVITE_WINDOW);
                }

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Relies on getDialog() being non-null here.
        Window window = getDialog().getWindow();
        //去掉Dialog默认的padding
        window.getDecorView().setPadding(0, 0, 0, 0);
        //设置Dialog的宽高
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;

        // Full screen height minus the status bar, anchored at the bottom, so the sheet covers
        // everything below the status bar.
        lp.height = ScreenUtil.getRawScreenHeight(getContext()) - ScreenUtil.getStatusBarHeight(getContext());
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogStyle;
        window.setAttributes(lp);
        //设置Dialog的背景为null防止四个直角有白色
        window.setBackgroundDrawable(new ColorDrawable());

        mContentView = inflater.inflate(R.layout.dialog_vip, container, false);
        mDescTxtView = (TextView) mContentView.findViewById(R.id.desc);
        mMoreTxtView = (TextView) mContentView.findViewById(R.id.txt_more);
        mProfessionDescTxtView=(TextView)mContentView.findViewById(R.id.txt_profession_desc);

        mVipDiscountContentLayout = (LinearLayout) mContentView.findViewById(R.id.llayout_vip_discount_content);
        mVipDiscountDescTxtView = (TextView) mContentView.findViewById(R.id.txt_vip_discount_desc);
        mVipDiscountCountdownTxtView = (TextView) mContentView.findViewById(R.id.txt_vip_discount_countdown);

        mContentView.findViewById(R.id.btn_pay).setOnClickListener(this);
        mMoreTxtView.setOnClickListener(this);
        mContentView.findViewById(R.id.txt_terms_of_use).setOnClickListener(this);
        mContentView.findViewById(R.id.txt_privary_policy).setOnClickListener(this);
        dismissBtn = mContentView.findViewById(R.id.txt_cancel);
        dismissBtn.setOnClickListener(this);
        mContentView.findViewById(R.id.maskView).setOnClickListener(this);

        // The heading and which secondary text is visible follow the price type.
        if(mPriceType==0){
            mDescTxtView.setText("开通会员解锁所有权益");
            mMoreTxtView.setVisibility(View.VISIBLE);
            mProfessionDescTxtView.setVisibility(View.INVISIBLE);
        }else if(3==mPriceType){
            mDescTxtView.setText("开通专业版会员解锁所有权益");
            mMoreTxtView.setVisibility(View.INVISIBLE);
            mProfessionDescTxtView.setVisibility(View.VISIBLE);
        }
        requestAndUpdatePriceList();
        // The close control appears only 300 ms after the view is created.
        new Handler().postDelayed(new Runnable()
        {
            public void run()
            {
                dismissBtn.setVisibility(View.VISIBLE);
            }

        }, 300);

        // Only when isDiscount() equals 1; the end time comes from preferences and defaults to -1,
        // which expires the countdown on its first tick.
        if(VipPromotionManager.getInstance().isDiscount()==1){
            long endTimestamp = PreferenceUtil.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP",-1);
            setDiscountInfo(VipPromotionManager.getInstance().getDiscountValue(),endTimestamp);
        }
        // Reset so that a reused instance starts as a plain back-out.
        isBack = true;
        return mContentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Each action here first hides the close control and then runs 100 ms later through a
        // Handler on this thread.
        if (id == R.id.btn_pay) {
            dismissBtn.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    //execute the task
                    onPayClick();
                }
            }, 100);

        } else if (id == R.id.txt_more) {
            dismissBtn.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    //execute the task
                    onMoreClick();
                }
            }, 100);

        } else if (id == R.id.txt_terms_of_use) {
            //进入用户协议界面
            WebViewActivity.launchActivity(getContext(), getString(R.string.user_agreement), UrlUtil.getUserAgreeUrl());
        } else if (id == R.id.txt_privary_policy) {
            //进入隐私条款界面
            WebViewActivity.launchActivity(getContext(), getString(R.string.privacy_policy), UrlUtil.getPrivacyPolicyUrl());
        } else if (id == R.id.txt_cancel || id == R.id.maskView) {
            dismissBtn.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    //execute the task
                    onCancelClick();
                }
            }, 100);

        }
    }

    /**
     * The source and parameter are forwarded to login and payment, and the source also gates the
     * discount event in onDismiss.
     */
    public void setLaunchInfo(String launchSource, String launchParam) {
        mLaunchSource = launchSource;
        mLaunchParam = launchParam;
    }

    public void onCancelClick() {
        // Leaves isBack true so that onDismiss may broadcast.
        isBack = true;
        dismissAllowingStateLoss();
    }

    public void onPayClick() {
        // Nothing can be bought until a plan has loaded.
        if (mYearPriceContent == null) {
            return;
        }
        // The discounted price wins when it is present.
        String price = mYearPriceContent.price;
        if (!TextUtils.isEmpty(mYearPriceContent.discountPrice)) {
            price = mYearPriceContent.discountPrice;
        }

        // Logged-out users go to login first, with request code 3013; the formatted payment
        // parameters are stored in LoginManager under the payment-dialog flag.
        if (!UserCache.getInstance().isUserLogin()) {
            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_PAYMENT_DIALOG);
            // 拼接支付回传参数
            String param = PaymentMethodActivity.formatParam(mYearPriceContent.name, price, mYearPriceContent.id, 1, 1, VipPromotionManager.getInstance().isDiscount(),
                    "", mLaunchSource, mLaunchParam);
            LoginManager.getInstance().setLoginResultFlagParamString(param);
            LoginActivity.launchActivityForResult(mActivity, 3013, null);
            // Clearing isBack keeps onDismiss from broadcasting a promotion.
            isBack = false;
            dismissAllowingStateLoss();
            return;
        }

        // Request code 3012 for the payment screen, with the same arguments that the login branch
        // formats.
        PaymentMethodActivity.launchActivityForResult(mActivity, 3012, mYearPriceContent.name, price,
                mYearPriceContent.id, 1, 1, VipPromotionManager.getInstance().isDiscount(), "", mLaunchSource, mLaunchParam);

        isBack = false;
        dismissAllowingStateLoss();
    }

    public void onMoreClick() {
        // Opens the full VIP screen; afterwards isBack is cleared so no promotion follows.
        StartUtil.startVipActivity(mActivity, 0, "");
        isBack = false;
        dismissAllowingStateLoss();
    }

    /**
     * 绕过不能show的问题
     */
    public void showAllowingStateLoss(@Nullable String tag)
    {
        // Sets DialogFragment's private dismissed and shown-by-me flags by reflection, as show()
        // does, so later dismissal behaves normally; a failure is only printed.
        try
        {
            Field dismissed = DialogFragment.class
                    .getDeclaredField("mDismissed");
            dismissed.setAccessible(true);
            dismissed.set(this, false);
            Field shownByMe = DialogFragment.class
                    .getDeclaredField("mShownByMe");
            shownByMe.setAccessible(true);
            shownByMe.set(this, true);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Adds the fragment only once, using commitAllowingStateLoss so the commit does not throw
        // after the activity has saved its state.
        if (!isAdded())
        {
            FragmentManager fm = mActivity.getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Fetches plans for the current price type and promotion flag, then updates the pay labels
     * from the matching plan; it runs on view creation and again when the countdown expires.
     */
    public void requestAndUpdatePriceList() {
        Api.getInstance().getVipPriceList(mPriceType, VipPromotionManager.getInstance().isDiscount())
                .subscribe(new ApiListener<BaseListResponse<VipComboContent>>()
                {
                    @Override
                    public void onCompleted()
                    {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        super.onError(e);
                    }

                    @Override
                    public void onResponse(BaseListResponse<VipComboContent> response)
                    {
                        if (response == null) {
                            return;
                        }

                        // A failed response shows the server message, if there is one, and changes
                        // nothing.
                        if (!response.isSucceed()) {
                            if (!TextUtils.isEmpty(response.getMsg())) {
                                ToastUtil.showShort(response.getMsg());
                            }
                            return;
                        }

                        List<VipComboContent> vipComboContentList = response.getResultList().getList();
                        if (vipComboContentList == null || vipComboContentList.isEmpty()) {
                            return;
                        }

                        // Takes the first entry whose id equals the fixed id for the price type;
                        // if none matches, any plan chosen earlier is kept.
                        for (VipComboContent content : vipComboContentList) {
                            if (content == null) {
                                continue;
                            }

                            if ((mPriceType==0 && content.id == 4024594574704704L) || (3==mPriceType && content.id == 4024599196270660L)) {
                                mYearPriceContent = content;
                                break;
                            }
                        }

                        if (mYearPriceContent == null) {
                            return;
                        }

                        // The discount label needs both a discount value and an active promotion;
                        // for example, discount "0.7" shows 7折 next to the discounted price.
                        if (!TextUtils.isEmpty(mYearPriceContent.discount) && VipPromotionManager.getInstance().isDiscount() == 1) {
                            if(mPriceType==0){
                                ((TextView)mContentView.findViewById(R.id.txt_pay)).setText(String.format("一年个人会员 (¥%s)", mYearPriceContent.discountPrice));
                            }
                            else if(3==mPriceType){
                                ((TextView)mContentView.findViewById(R.id.txt_pay)).setText(String.format("一年专业版会员 (¥%s)", mYearPriceContent.discountPrice));
                            }
                            ((TextView)mContentView.findViewById(R.id.txt_pay_desc)).setText(String.format("%s折", (int) (Float.parseFloat(mYearPriceContent.discount) * 10f)));
                        }
                        else {
                            // Otherwise the label shows the regular price and a fixed hot-selling
                            // tag.
                            if(mPriceType==0){
                                ((TextView)mContentView.findViewById(R.id.txt_pay)).setText(String.format("一年个人会员 (¥%s)", mYearPriceContent.price));
                            }
                            else if(3==mPriceType){
                                ((TextView)mContentView.findViewById(R.id.txt_pay)).setText(String.format("一年专业版会员 (¥%s)", mYearPriceContent.price));
                            }
                            ((TextView)mContentView.findViewById(R.id.txt_pay_desc)).setText("热销");
                        }
                    }
                });
    }
}
