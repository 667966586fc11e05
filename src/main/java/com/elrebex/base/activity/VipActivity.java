/*
 * Runs the VIP purchase screen. A two-page ViewPager holds a personal plan fragment and an
 * enterprise plan fragment, and each reports the chosen combo back through a listener callback.
 * The activity keeps the current page index and the selected combo, and shows either the price or
 * a buyer-count picker. On submit it opens the payment screen, or, when the user is not logged in,
 * stores the order parameters with LoginManager and opens login instead. A one-second Timer counts
 * down a time-limited discount; at zero it hides the banner and asks both fragments to reload
 * their prices.
 */
package com.elrebex.base.activity;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.R;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.fragment.VipEnterpriseDetailFragment;
import com.elrebex.base.fragment.VipPersonalDetailFragment;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.glide.GlideOptions;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.ui.dialog.SingleButtonDialog;
import com.elrebex.base.ui.popupWindow.OptionPopWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.DateTimeUtil;
import com.elrebex.base.util.PreferenceUtil;
import com.elrebex.base.util.ReportUtil;
import com.elrebex.base.util.StartUtil;
import com.elrebex.base.util.ToastUtil;
import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class VipActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        VipPersonalDetailFragment.OnVipPersonalDetailListener, VipEnterpriseDetailFragment.OnVipEnterpriseDetailListener {
    /**
     * Page indices double as ViewPager positions and as the value read from EXTRA_PAGE_INDEX.
     */
    public static final int PAGE_INDEX_PERSIONAL = 0;
    public static final int PAGE_INDEX_ENTERPRISE = 1;

    private ImageView mAvatarImgView;
    private TextView mUsernameTxtView;
    private ImageView mVipIconImgView;
    private TextView mUsefulDateTxtView;
    private TextView mPersonalVipTxtView;
    private View mPersonalUnderlineView;
    private TextView mEnterpriseVipTxtView;
    private View mEnterpriseUnderlineView;
    private ViewPager mVipDetailVp;
    private LinearLayout mVipDiscountContentLayout;
    private TextView mVipDiscountDescTxtView;
    private TextView mVipDiscountCountdownTxtView;
    private LinearLayout mBuyerNumberLayout;
    private LinearLayout mOpenVipLayout;
    private LinearLayout mTotalPersonLayout;
    private TextView mPersonNumberTxtView;
    private TextView mVipPriceTxtView;
    private TextView mBuyerNumberTxtView;
    private TextView mCommitOrderTxtView;

    private VipPersonalDetailFragment mVipPersonalFragment;
    private VipEnterpriseDetailFragment mVipEnterpriseFragment;

    /**
     * Index of the visible page. Fragment price callbacks are ignored unless they come from this
     * page.
     */
    private int mSelectPageIndex = 0;
    /**
     * Combo last picked on the visible page. It is null until a fragment reports a selection, and
     * onCommitOrderClick refuses to proceed while it is null.
     */
    private VipComboContent mSelectedPrice;
    /**
     * Team buyer count. The stepper handlers keep it within 2 to 10.
     */
    private int mBuyerNumberForTeam = 2;
    /**
     * Team totals from the server. They are filled only after a successful buyer-count
     * confirmation. The discount total is preferred whenever it is non-empty.
     */
    private String mTotalPriceForTeam;
    private String mTotalDiscountPriceForTeam;

    /**
     * The handler is created on the main thread in setDiscountInfo. The timer task runs on the
     * Timer's own thread, so every view change is posted through this handler.
     */
    private Handler mMainHandler = null;
    private Timer mDiscountTimer = null;

    /**
     * Coupon code returned by request 7001. It is reset to "" in onCreate and after the payment
     * screen is launched, so an entered code goes with one order only.
     */
    private String mCouponCode;
    /**
     * Launch source, replaced by "unknown" when absent. It goes into reporting and payment
     * parameters, and onDestroy uses it to decide whether to broadcast.
     */
    private String mLaunchSource;
    private String mExtraData;

    @Override
    protected boolean isHandleStateBar() {
        return true;
    }

    @Override
    protected int getStateBarColor() {
        return Color.parseColor("#3B3B3B");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        // 初始化UI
        mAvatarImgView = findViewById(R.id.imgv_avatar);
        mUsernameTxtView = findViewById(R.id.txt_username);
        mVipIconImgView = findViewById(R.id.imgv_vip_icon);
        mUsefulDateTxtView = findViewById(R.id.txt_useful_date);
        mPersonalVipTxtView = findViewById(R.id.txt_personal_vip);
        mPersonalUnderlineView = findViewById(R.id.view_personal_underline);
        mEnterpriseVipTxtView = findViewById(R.id.txt_enterprise_vip);
        mEnterpriseUnderlineView = findViewById(R.id.view_enterprise_underline);
        mVipDetailVp = findViewById(R.id.vp_vip_detail);

        mVipDiscountContentLayout = findViewById(R.id.llayout_vip_discount_content);
        mVipDiscountDescTxtView = findViewById(R.id.txt_vip_discount_desc);
        mVipDiscountCountdownTxtView = findViewById(R.id.txt_vip_discount_countdown);

        mBuyerNumberLayout = findViewById(R.id.llayout_buyer_number);
        mOpenVipLayout = findViewById(R.id.llayout_open_vip);
        mTotalPersonLayout = findViewById(R.id.llayout_total_person);
        mPersonNumberTxtView = findViewById(R.id.txt_person_number);
        mVipPriceTxtView = findViewById(R.id.txt_vip_price);
        mBuyerNumberTxtView = findViewById(R.id.txt_buyer_number);
        mCommitOrderTxtView = findViewById(R.id.txt_commit_order);

        mAvatarImgView.setOnClickListener(this);
        mUsernameTxtView.setOnClickListener(this);
        mVipIconImgView.setOnClickListener(this);
        mTotalPersonLayout.setOnClickListener(this);
        mCommitOrderTxtView.setOnClickListener(this);
        findViewById(R.id.imgv_back).setOnClickListener(this);
        findViewById(R.id.imgv_contact_us).setOnClickListener(this);
        findViewById(R.id.imgv_more).setOnClickListener(this);
        findViewById(R.id.clayout_personal_vip).setOnClickListener(this);
        findViewById(R.id.clayout_enterprise_vip).setOnClickListener(this);
        findViewById(R.id.imgv_reduce_buyer_number).setOnClickListener(this);
        findViewById(R.id.imgv_add_buyer_number).setOnClickListener(this);
        findViewById(R.id.txt_confirm_buyer_number).setOnClickListener(this);

        // The adapter must be set before the start page is selected below, because setCurrentItem
        // relies on it.
        initViewPager();

        mCouponCode = "";

        // 获取参数
        int initIndex = 0;
        Intent intent = getIntent();
        if(null != intent) {
            initIndex = getIntent().getIntExtra("EXTRA_PAGE_INDEX", PAGE_INDEX_PERSIONAL);
            mLaunchSource = getIntent().getStringExtra("EXTRA_LAUNCH_SOURCE");
            mExtraData = getIntent().getStringExtra("EXTRA_DATAS");
        }

        if(TextUtils.isEmpty(mLaunchSource)) {
            mLaunchSource = "unknown";
        }

        // Position 0 is already the pager's current item, so setCurrentItem(0) would not dispatch
        // a page change. Calling onPageSelected directly sets up the tabs, button and header. Any
        // other index goes through setCurrentItem, which reaches onPageSelected via the listener.
        if(PAGE_INDEX_PERSIONAL == initIndex) {
            onPageSelected(initIndex);
        } else {
            if(null != mVipDetailVp) {
                mVipDetailVp.setCurrentItem(initIndex);
            }
        }

        // Starts at 2, the lowest value onReduceBuyerNumberClick allows.
        mBuyerNumberForTeam = 2;
        mBuyerNumberTxtView.setText(String.valueOf(mBuyerNumberForTeam));

        mPersonNumberTxtView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);   //下划线

        UserCache.getInstance().updateUserInfo();

        // The countdown starts only when isDiscount returns 1. If the end time was never stored,
        // the default of -1 makes the first tick compute a negative remainder: the banner is
        // hidden at once and prices are reloaded.
        if(VipPromotionManager.getInstance().isDiscount() == 1) {
            long endTime = PreferenceUtil.getLong("PREF_VIP_DISCOUNT_END_TIMESTAMP", -1L);
            setDiscountInfo(VipPromotionManager.getInstance().getDiscountValue(), endTime);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops further ticks from posting updates to this activity's views
        // after it is gone.
        if(mDiscountTimer != null) {
            mDiscountTimer.cancel();
            mDiscountTimer = null;
        }

        // Applies to non-VIP users only. If the discount window may be shown separately, event 19
        // is sent unless the screen was opened from either of the two listed sources. Otherwise
        // event 20 is sent.
        if(!UserCache.getInstance().isVip()) {
            // 判断是否可以显示优惠弹窗
            if(VipPromotionManager.getInstance().canShowDiscountWindowSeparately()) {
                if(!TextUtils.equals(mLaunchSource, "vippage_main_page_check")
                        && !TextUtils.equals(mLaunchSource, "vippage_unlock_pop")) {
                    BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 19);
                }
            } else {
                BroadcastReceiverManager.getInstance().sendEvent(new Intent(), 20);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 7001 is the coupon input started from onMoreClick. The code is kept for the next
        // price request or order.
        if(7001 == requestCode) {
            if(RESULT_OK == resultCode) {
                mCouponCode = data.getStringExtra("EXTRA_CONTENT");
            }
            return;
        }

        // Request 7002 is the activation code input. The code is sent to processCdkey; success
        // refreshes the cached user info, and failure shows the server message.
        if(7002 == requestCode) {
            if(RESULT_OK == resultCode) {
                String cdkey = data.getStringExtra("EXTRA_CONTENT");
                Api.getInstance().processCdkey(cdkey).subscribe(new ApiListener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse response) {
                        if(response.isSucceed()) {
                            // 开通vip成功
                            UserCache.getInstance().updateUserInfo();
                        } else {
                            ToastUtil.showShort(response.getMsg());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityEventReceive(int eventCode, Intent intent) {
        // Event 6666 redraws the user header, and event 14 closes this screen. Other codes are
        // ignored.
        if(6666 == eventCode) {
            updateUserInfo();
        } else if(14 == eventCode) {
            finish();
        }
    }

    @Override
    public void onPageSelected(int position) {
        mSelectPageIndex = position;
        if(null != mPersonalVipTxtView) {
            mPersonalVipTxtView.setSelected(PAGE_INDEX_PERSIONAL == position);
        }

        if(null != mEnterpriseVipTxtView) {
            mEnterpriseVipTxtView.setSelected(PAGE_INDEX_ENTERPRISE == position);
        }

        if(null != mPersonalUnderlineView) {
            mPersonalUnderlineView.setVisibility(PAGE_INDEX_PERSIONAL == position ? View.VISIBLE : View.GONE);
        }

        if(null != mEnterpriseUnderlineView) {
            mEnterpriseUnderlineView.setVisibility(PAGE_INDEX_ENTERPRISE == position ? View.VISIBLE : View.GONE);
        }

        // Runs before selectVipPrice, so a zero-price combo can afterwards override the button
        // text in updateVipPriceView.
        updateCommitOrderView();
        updateUserInfo();
        if(PAGE_INDEX_PERSIONAL == position) {
            // A fragment not yet created by the adapter is null here. The selection then arrives
            // later through its listener callback.
            if(null != mVipPersonalFragment) {
                selectVipPrice(mVipPersonalFragment.getSelectedPrice());
            }
        }

        if(PAGE_INDEX_ENTERPRISE == position) {
            if(null != mVipEnterpriseFragment) {
                selectVipPrice(mVipEnterpriseFragment.getSelectedPrice());
            }
        }
    }

    @Override
    public void onVipPersonalPriceSelected(VipComboContent comboContent) {
        // Only the visible page may change the selection, so a fragment loading offscreen cannot
        // overwrite the price shown for the other page.
        if(PAGE_INDEX_PERSIONAL == mSelectPageIndex) {
            selectVipPrice(comboContent);
        }
    }

    @Override
    public void onVipEnterprisePriceSelected(VipComboContent comboContent) {
        if(PAGE_INDEX_ENTERPRISE == mSelectPageIndex) {
            selectVipPrice(comboContent);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id to one handler per clickable area. Ids not listed do nothing.
        int viewId = v.getId();
        if(R.id.imgv_avatar == viewId
                || R.id.txt_username == viewId
                || R.id.imgv_vip_icon == viewId) {
            // 点击用户信息区域
            onUserInfoClick();
        } else if(R.id.imgv_back == viewId) {
            // 点击返回区域
            onBackClick();
        } else if(R.id.imgv_contact_us == viewId) {
            // 点击联系我们区域
            onContactUsClick();
        } else if(R.id.imgv_more == viewId) {
            // 点击更多区域
            onMoreClick();
        } else if(R.id.clayout_personal_vip == viewId) {
            // 点击个人vip区域
            onPersonalVipClick();
        } else if(R.id.clayout_enterprise_vip == viewId) {
            // 点击团队vip区域
            onEnterpriseVipClick();
        } else if(R.id.imgv_reduce_buyer_number == viewId) {
            // 点击减少购买数量
            onReduceBuyerNumberClick();
        } else if(R.id.imgv_add_buyer_number == viewId) {
            // 点击增加购买数量
            onAddBuyerNumberClick();
        } else if(R.id.txt_confirm_buyer_number == viewId) {
            // 点击确定购买数量
            onConfirmBuyerNumberClick();
        } else if(R.id.llayout_total_person == viewId) {
            // 点击总共几个人区域
            onTotalPersonClick();
        } else if(R.id.txt_commit_order == viewId) {
            // 点击提交按钮区域
            onCommitOrderClick();
        }
    }

    private void initViewPager() {
        // A limit of 2 keeps both pages attached, so the cached fragment references stay in use
        // while the user switches tabs.
        mVipDetailVp.setOffscreenPageLimit(2);
        // With this behavior only the visible fragment is moved to the resumed state; the other
        // stays started.
        mVipDetailVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return 2;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Each page's fragment is created once, cached in a field, and given this activity
                // as its listener. Later calls return the same instance.
                BaseFragment fragment;
                if(PAGE_INDEX_PERSIONAL == position) {
                    if(null == mVipPersonalFragment) {
                        mVipPersonalFragment = new VipPersonalDetailFragment();
                        mVipPersonalFragment.setOnVipPersonalDetailListener(VipActivity.this);
                    }
                    fragment = mVipPersonalFragment;
                } else {
                    if(null == mVipEnterpriseFragment) {
                        mVipEnterpriseFragment = new VipEnterpriseDetailFragment();
                        mVipEnterpriseFragment.setOnVipEnterpriseDetailListener(VipActivity.this);
                    }
                    fragment = mVipEnterpriseFragment;
                }
                return fragment;
            }
        });
        mVipDetailVp.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 点击用户信息区域
     */
    public void onUserInfoClick() {
        // Opens login only for a guest. A logged-in user's tap does nothing.
        if(!UserCache.getInstance().isUserLogin()) {
            LoginActivity.launchActivity(VipActivity.this);
        }
    }

    /**
     * 点击返回区域
     */
    public void onBackClick() {
        // Reports the launch source with "0" before the screen closes.
        ReportUtil.reportPaymentDetail(mLaunchSource, "0");
        finish();
    }

    /**
     * 点击联系我们区域
     */
    public void onContactUsClick() {
        // Builds a dialog whose help text ends in a tappable link.
        String helpText = getString(R.string.pay_help_prompt);

        SpannableStringBuilder builder = new SpannableStringBuilder(helpText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("Label", "example_service"));
                ToastUtil.showShort(R.string.copy_succeed);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Removes the default link underline and sets the link color to match the
                // foreground span.
                ds.setUnderlineText(false);
                ds.linkColor = Color.parseColor("#FF0B7FFC");
            }
        };
        // The last four characters of the help text become both clickable and colored, so the
        // string must be at least four characters long. A tap copies a fixed text to the clipboard
        // and shows a toast.
        builder.setSpan(clickableSpan, helpText.length() - 4, helpText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0B7FFC")), helpText.length() - 4, helpText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        SingleButtonDialog buttonDialog = new SingleButtonDialog(this);
        buttonDialog.setButtonText(getString(R.string.confirm));
        buttonDialog.setContentText(builder);
        buttonDialog.show();
    }

    /**
     * 点击更多区域
     */
    public void onMoreClick() {
        // Offers two entries. Position 0 asks for a 6-character coupon code under request 7001.
        // Any other position asks for a 16-character activation code under request 7002, after
        // first sending a guest to login. Both results come back in onActivityResult.
        new OptionPopWindow.Builder(this)
                .addItems(getString(R.string.input_coupon_code))
                .addItems(getString(R.string.input_activate_code))
                .needCancelText(true)
                .setOptionSelectListener(new OptionPopWindow.OptionSelectListener() {
                    @Override
                    public void onItemClick(OptionPopWindow popWindow, String text, int position, Object tag) {
                        popWindow.dismiss();
                        if(0 == position) {
                            String title = getString(R.string.coupon_code);
                            String hint = String.format(getString(R.string.input_hint_format), title, 6, getString(R.string.character));
                            InfoEditActivity.launchActivityForResult(VipActivity.this, 7001, 3, title, "", hint, 6);
                        } else {
                            if(!UserCache.getInstance().isUserLogin()) {
                                // 引导登录
                                StartUtil.startLoginActivity(VipActivity.this);
                                return;
                            }

                            String title = getString(R.string.activate_code);
                            String hint = String.format(getString(R.string.input_hint_format), title, 16, getString(R.string.character));
                            InfoEditActivity.launchActivityForResult(VipActivity.this, 7002, 3, title, "", hint, 16);
                        }
                    }

                    @Override
                    public void onCancleItemClick() {

                    }

                    @Override
                    public void onDismissWindow() {

                    }
                }).build().show(contentView);
    }

    /**
     * 点击个人vip区域
     */
    public void onPersonalVipClick() {
        // Tapping the tab that is already selected is a no-op. Otherwise the pager change reaches
        // onPageSelected through the listener.
        if(PAGE_INDEX_PERSIONAL == mSelectPageIndex) {
            return;
        }

        if(null != mVipDetailVp) {
            mVipDetailVp.setCurrentItem(PAGE_INDEX_PERSIONAL);
        }
    }

    /**
     * 点击团队vip区域
     */
    public void onEnterpriseVipClick() {
        if(PAGE_INDEX_ENTERPRISE == mSelectPageIndex) {
            return;
        }

        if(null != mVipDetailVp) {
            mVipDetailVp.setCurrentItem(PAGE_INDEX_ENTERPRISE);
        }
    }

    /**
     * 点击减少购买数量
     */
    public void onReduceBuyerNumberClick() {
        // Clamped at the lower bound. For example, 2 minus 1 gives 1, which is reset to 2. Only
        // the stepper text changes; totals are not recomputed until the count is confirmed.
        mBuyerNumberForTeam--;
        if(mBuyerNumberForTeam < 2) {
            mBuyerNumberForTeam = 2;
        }
        mBuyerNumberTxtView.setText(String.valueOf(mBuyerNumberForTeam));
    }

    /**
     * 点击增加购买数量
     */
    public void onAddBuyerNumberClick() {
        // Clamped at the upper bound. For example, 10 plus 1 gives 11, which is reset to 10.
        mBuyerNumberForTeam++;
        if(mBuyerNumberForTeam > 10) {
            mBuyerNumberForTeam = 10;
        }
        mBuyerNumberTxtView.setText(String.valueOf(mBuyerNumberForTeam));
    }

    /**
     * 点击确定购买数量
     */
    public void onConfirmBuyerNumberClick() {
        // Team pricing needs a logged-in user, so a guest is sent to login and nothing is
        // requested.
        if(!UserCache.getInstance().isUserLogin()) {
            LoginActivity.launchActivity(VipActivity.this);
            return;
        }

        // 获取团队开通金额
        Api.getInstance().getTotalPayPrice(mSelectedPrice.id, 1, mBuyerNumberForTeam, mCouponCode,
                VipPromotionManager.getInstance().isDiscount()).subscribe(new ApiListener<BaseResponse<VipComboContent>>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ToastUtil.showShort(R.string.get_price_failed);
            }

            @Override
            public void onResponse(BaseResponse<VipComboContent> response) {
                if(null != response && response.isSucceed()) {
                    mOpenVipLayout.setVisibility(View.VISIBLE);
                    mBuyerNumberLayout.setVisibility(View.GONE);
                    mTotalPriceForTeam = response.getResult().price;
                    mTotalDiscountPriceForTeam = response.getResult().discountPrice;
                    updateVipPriceView();
                } else if(null != response) {
                    ToastUtil.showShort(response.getMsg());
                }
            }
        });
    }

    /**
     * 点击总共几个人区域
     */
    public void onTotalPersonClick() {
        // Returns from the price layout to the buyer-count picker so the count can be changed and
        // confirmed again.
        mOpenVipLayout.setVisibility(View.GONE);
        mBuyerNumberLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 点击提交订单区域
     */
    public void onCommitOrderClick() {
        // Checks run in order: a selection must exist, and a lifetime personal member cannot buy
        // on the personal page.
        if(null == mSelectedPrice) {
            ToastUtil.showShort(R.string.select_pay_prompt);
            return;
        }

        if(PAGE_INDEX_PERSIONAL == mSelectPageIndex && UserCache.getInstance().isPersonalForeverVip()) {
            ToastUtil.showShort(R.string.personal_forever_vip_prompt);
            return;
        }

        // Price rule: discountPrice wins when non-empty, otherwise price. For example, price "30"
        // with discountPrice "" gives "30".
        String totalPrice = mSelectedPrice.price;
        if(!TextUtils.isEmpty(mSelectedPrice.discountPrice)) {
            totalPrice = mSelectedPrice.discountPrice;
        }

        int buyerNumber = 1;
        // For this combo id, the buyer count and the server-computed team total replace the
        // single-unit values. The discount total is used when non-empty.
        if(4024599196270703L == mSelectedPrice.id) {
            // 如果是团队，记住到底是多少个
            buyerNumber = mBuyerNumberForTeam;
            totalPrice = TextUtils.isEmpty(mTotalDiscountPriceForTeam) ? mTotalPriceForTeam : mTotalDiscountPriceForTeam;
        }

        // A guest's order is kept in LoginManager as formatted parameters under the payment flag
        // before login opens. The same values that would go to PaymentMethodActivity are stored.
        if(!UserCache.getInstance().isUserLogin()) {
            // 引导登录
            LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_PAYMENT_ACTIVITY);
            String params = PaymentMethodActivity.formatParam(mSelectedPrice.name, totalPrice, mSelectedPrice.id,
                    1, buyerNumber, VipPromotionManager.getInstance().isDiscount(), mCouponCode, mLaunchSource, mExtraData);
            LoginManager.getInstance().setLoginResultFlagParamString(params);
            LoginActivity.launchActivity(VipActivity.this);
            return;
        }

        PaymentMethodActivity.launchActivity(VipActivity.this, mSelectedPrice.name, totalPrice, mSelectedPrice.id,
                1, buyerNumber, VipPromotionManager.getInstance().isDiscount(), mCouponCode, mLaunchSource, mExtraData);
        // Clearing the code after launch keeps one coupon from being applied to a second order.
        mCouponCode = "";
    }

    public static void launchActivity(Context context, String launchSource) {
        // Opens on the personal page with no extra data.
        launchActivity(context, PAGE_INDEX_PERSIONAL, launchSource, "");
    }

    public static void launchActivity(Context context, int initPageIndex, String launchSource, String extraData) {
        Intent intent = new Intent(context, VipActivity.class);
        intent.putExtra("EXTRA_PAGE_INDEX", initPageIndex);
        intent.putExtra("EXTRA_LAUNCH_SOURCE", launchSource);
        // Extra data is attached only when non-empty. Without it, onCreate reads mExtraData as
        // null.
        if(!TextUtils.isEmpty(extraData)) {
            intent.putExtra("EXTRA_DATAS", extraData);
        }
        // Starting an activity from an Application context requires a new task.
        if(context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 选中价格
     */
    private void selectVipPrice(VipComboContent comboContent) {
        // A null selection leaves the previous one in place.
        if(null == comboContent) {
            return;
        }

        mSelectedPrice = comboContent;
        // 判断是否为团队
        if(4024599196270703L == comboContent.id) {
            mOpenVipLayout.setVisibility(View.GONE);
            mBuyerNumberLayout.setVisibility(View.VISIBLE);
        } else {
            // 显示vip价格界面
            mOpenVipLayout.setVisibility(View.VISIBLE);
            mBuyerNumberLayout.setVisibility(View.GONE);
            updateVipPriceView();
        }
    }

    /**
     * 设置优惠信息
     * @param discount 折扣
     */
    private void setDiscountInfo(String discount, long endTimestamp) {
        if (mVipDiscountContentLayout != null) {
            mVipDiscountContentLayout.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(discount) && mVipDiscountDescTxtView != null) {
            // 非海外版本显示折扣
            if (!BaseApplication.getDefaultApplication().isOverseasVersion()) {
                // The discount string is multiplied by 10 and truncated. For example, "0.85" gives
                // 8.5, shown as 8.
                float scaledDiscount = Float.parseFloat(discount) * 10;
                int shownDiscount = (int) scaledDiscount;
                mVipDiscountDescTxtView.setText(String.format(getString(R.string.vip_time_limit_discount_format), shownDiscount));
            } else {
                // Overseas builds show the format string resource itself, with no number filled
                // in.
                mVipDiscountDescTxtView.setText(R.string.vip_time_limit_discount_format);
            }
        }

        // Cancelling any earlier timer keeps a single countdown running when this method is called
        // again.
        if (mDiscountTimer != null) {
            mDiscountTimer.cancel();
            mDiscountTimer = null;
        }

        if(null == mMainHandler) {
            mMainHandler = new Handler();
        }
        // 开启定时器每秒更新倒计时时间
        mDiscountTimer = new Timer();
        // The first run is immediate, then it repeats every 1000 ms until cancelled here, on
        // expiry, or in onDestroy.
        mDiscountTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 获取现在的系统时间戳
                long now = System.currentTimeMillis();
                // Whole seconds left, truncated toward zero. For example, 999 ms remaining gives
                // 0, so the countdown ends on that tick.
                long dis = (endTimestamp - now) / 1000;

                if(null != mMainHandler) {
                    mMainHandler.post(() -> {
                            // This runs on the main thread. At zero or below the timer stops, the
                            // banner hides, and both fragments reload prices, unless the activity
                            // is finishing.
                            if (dis <= 0) {
                                if (mDiscountTimer != null) {
                                    mDiscountTimer.cancel();
                                    mDiscountTimer = null;
                                }
                                if (mVipDiscountContentLayout != null) {
                                    mVipDiscountContentLayout.setVisibility(View.GONE);
                                }
                                // 优惠结束，更新金额
                                if(!isFinishing()) {
                                    if (mVipPersonalFragment != null) {
                                        mVipPersonalFragment.requestAndUpdatePriceList();
                                    }
                                    if (mVipEnterpriseFragment != null) {
                                        mVipEnterpriseFragment.requestAndUpdatePriceList();
                                    }
                                }
                            } else {
                                // Hours are not capped at 24. For example, dis = 3725 gives 1 h, 2
                                // min, 5 s, shown as "01：02：05" with full-width colons. 90000 s
                                // shows 25 hours.
                                long hour = dis / (60 * 60);
                                long minute = dis % (60 * 60) / 60;
                                long second = dis % 60;

                                if (mVipDiscountCountdownTxtView != null) {
                                    String hourString = (hour < 10 ? "0" : "") + hour;
                                    String minuteString = (minute < 10 ? "0" : "") + minute;
                                    String secondString = (second < 10 ? "0" : "") + second;
                                    mVipDiscountCountdownTxtView.setText(String.format("%s：%s：%s", hourString, minuteString, secondString));
                                }
                            }
                    });
                }
            }
        },0,1000);
    }

    /**
     * 更新提交按钮区域的界面显示
     */
    private void updateCommitOrderView() {
        // The default label is "renew". The personal page switches it to "lifetime member" or to
        // "open" when there is no VIP expiry time. The enterprise page switches to "open" only
        // when both team and company expiry times are null. Each page sets its own background.
        if(null == mCommitOrderTxtView) {
            return;
        }

        mCommitOrderTxtView.setText(R.string.renew_immediately);
        UserInfo userInfo =  UserCache.getInstance().getUserInfo();
        if(PAGE_INDEX_PERSIONAL == mSelectPageIndex) {
            mCommitOrderTxtView.setBackgroundResource(R.drawable.bg_rounded_corner_29dp_2);
            // 个人界面的显示
            if(UserCache.getInstance().isPersonalForeverVip()) {
                mCommitOrderTxtView.setText(R.string.life_member_has_opened);
            } else if(null != userInfo && null == userInfo.getVipExpireTime()) {
                mCommitOrderTxtView.setText(R.string.open_immediately);
            }
        } else if(PAGE_INDEX_ENTERPRISE == mSelectPageIndex) {
            mCommitOrderTxtView.setBackgroundResource(R.drawable.bg_rounded_corner_29dp);
            // 企业界面的显示
            if(null != userInfo && null == userInfo.getTeamVipExpireTime() && null == userInfo.getCompanyVipExpireTime()) {
                mCommitOrderTxtView.setText(R.string.open_immediately);
            }
        }
    }

    /**
     * 更新用户信息界面
     */
    private void updateUserInfo() {
        // Guests and users with no cached info keep whatever the header already shows.
        if(!UserCache.getInstance().isUserLogin()) {
            return;
        }

        UserInfo userInfo = UserCache.getInstance().getUserInfo();
        if(null == userInfo) {
            return;
        }

        // The avatar and name are set only when non-empty, so earlier values remain otherwise.
        String headImg = userInfo.getUserImg();
        if(!TextUtils.isEmpty(headImg)) {
            Glide.with(this).load(headImg).apply(GlideOptions.getCircleAvatarOption()).into(mAvatarImgView);
        }

        String username = userInfo.getUserName();
        if(!TextUtils.isEmpty(username)) {
            mUsernameTxtView.setText(username);
        }

        // For a personal VIP it shows lifetime status or the expiry date. For others it shows
        // "never opened" when no expiry time exists, and "expired" otherwise.
        if(PAGE_INDEX_PERSIONAL == mSelectPageIndex) {
            if(UserCache.getInstance().isPersonalVip()) {
                if(UserCache.getInstance().isPersonalForeverVip()) {
                    mUsefulDateTxtView.setText(R.string.life_member);
                } else if(null != userInfo.getVipExpireTime()) {
                    String expireTime = DateTimeUtil.getFormatDate(new Date(userInfo.getVipExpireTime()), "yyyy-MM-dd");
                    mUsefulDateTxtView.setText(String.format(getString(R.string.individual_vip_expired_format), expireTime));
                }
            } else {
                mUsefulDateTxtView.setText(getString(null == userInfo.getVipExpireTime() ? R.string.not_open_individual_vip : R.string.individual_vip_has_expired));
            }

            // The VIP icon drawable chosen depends on the app's package name.
            if(TextUtils.equals(getPackageName(), "com.dalnevel.poster") || TextUtils.equals(getPackageName(), "com.rentarex.poster")) {
                mVipIconImgView.setImageResource(UserCache.getInstance().isVip() ? R.drawable.ic_mypage_vip : R.drawable.ic_mypage_vip_unavailable);
            } else {
                mVipIconImgView.setImageResource(UserCache.getInstance().isVip() ? R.drawable.ic_mypage_vip_per : R.drawable.ic_mypage_vip_unavailable);
            }
        } else if(PAGE_INDEX_ENTERPRISE == mSelectPageIndex) {
            // 更新团队界面显示
            if(UserCache.getInstance().isEnterpriseVip()) {
                if(null != userInfo.getCompanyVipExpireTime()) {
                    String expireTime = DateTimeUtil.getFormatDate(new Date(userInfo.getCompanyVipExpireTime()), "yyyy-MM-dd");
                    mUsefulDateTxtView.setText(String.format(getString(R.string.company_vip_expired_format), expireTime));
                } else if(null != userInfo.getTeamVipExpireTime()) {
                    String expireTime = DateTimeUtil.getFormatDate(new Date(userInfo.getTeamVipExpireTime()), "yyyy-MM-dd");
                    mUsefulDateTxtView.setText(String.format(getString(R.string.team_vip_expired_format), expireTime));
                } else if(null != userInfo.getProfessionalVipExpireTime()) {
                    String expireTime = DateTimeUtil.getFormatDate(new Date(userInfo.getProfessionalVipExpireTime()), "yyyy-MM-dd");
                    mUsefulDateTxtView.setText(String.format(getString(R.string.professional_vip_expired_format), expireTime));
                }
            } else {
                mUsefulDateTxtView.setText(null == userInfo.getTeamVipExpireTime() && null == userInfo.getCompanyVipExpireTime() && null == userInfo.getProfessionalVipExpireTime() ? "尚未开通企业会员" : "企业会员已过期");
            }
            mVipIconImgView.setImageResource(UserCache.getInstance().isVip() ? R.drawable.ic_mypage_vip : R.drawable.ic_mypage_vip_unavailable);

        }
    }

    /**
     * 更新VIP价格的显示
     */
    private void updateVipPriceView() {
        // Nothing is drawn until a combo has been selected.
        if(null == mSelectedPrice) {
            return;
        }

        // 更新价格显示
        if(4024599196270703L == mSelectedPrice.id) {
            mTotalPersonLayout.setVisibility(View.VISIBLE);
            mVipPriceTxtView.setTextSize(15f);
            mPersonNumberTxtView.setText(String.valueOf(mBuyerNumberForTeam));
            if(TextUtils.isEmpty(mTotalDiscountPriceForTeam)) {
                mVipPriceTxtView.setTextColor(Color.parseColor("#000000"));
                if(!TextUtils.isEmpty(mTotalPriceForTeam)) {
                    mVipPriceTxtView.setText("¥" + mTotalPriceForTeam);
                }
            } else {
                mVipPriceTxtView.setTextColor(Color.parseColor("#F1413D"));
                mVipPriceTxtView.setText("¥" + mTotalDiscountPriceForTeam);
            }
        } else {
            mTotalPersonLayout.setVisibility(View.GONE);
            mVipPriceTxtView.setTextSize(18f);
            // The discounted price is shown only when discountPrice and discount are both
            // non-empty and the promotion flag is non-zero. Otherwise the plain price is shown in
            // black.
            if(!TextUtils.isEmpty(mSelectedPrice.discountPrice) && !TextUtils.isEmpty(mSelectedPrice.discount)
                    && VipPromotionManager.getInstance().isDiscount() != 0) {
                mVipPriceTxtView.setTextColor(Color.parseColor("#F1413D"));
                mVipPriceTxtView.setText("¥" + mSelectedPrice.discountPrice);
            } else {
                mVipPriceTxtView.setTextColor(Color.parseColor("#000000"));
                mVipPriceTxtView.setText("¥" + mSelectedPrice.price);
            }
        }

        // 覆盖原来的文案
        if(TextUtils.equals("0", mSelectedPrice.price)){
            mCommitOrderTxtView.setText(R.string.invite_immediately);
        }
    }
}
