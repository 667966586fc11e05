/*
 * Builds the overseas VIP paywall: a banner strip, a vertical list of subscription plans built
 * from VipComboContent.LIST_OF_VIP_OVERSEAS, and buttons for paying, restoring and opening the
 * legal pages. initView reads mIsFullScreen, so setIsFullScreen must be called before the view is
 * built. initView fills mPriceList once, and updatePriceList hands it to the adapter and selects
 * its last entry. Each selection, whether by default or by tapping an item, goes through
 * onSelectedPrice. That method updates the trial tip and button text, then tells the
 * OnVipOverseasListener. The continue button pays for whichever plan is in mSelectedPrice.
 */
package com.elrebex.base.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.BaseApplication;
import com.elrebex.base.DesignCallback;
import com.elrebex.base.R;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.VipPersonalPriceListAdapter2;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.BroadcastReceiverManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.ui.recyclerView.AutoScrollRecycleView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ProgressUtils;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class VipOverseasFragment extends BaseFragment implements View.OnClickListener, VipPersonalPriceListAdapter2.OnVipPersonalPriceClickListener {
    private AutoScrollRecycleView autoScrollRecycleView;
    private ImageView btnDismiss;
    private RecyclerView priceRecyView;
    private VipPersonalPriceListAdapter2 adapter;
    private OnVipOverseasListener mListener;
    /**
     * Plan the continue button will buy; set by updatePriceList and by item taps. It stays null
     * until initView has run.
     */
    private VipComboContent mSelectedPrice;
    private ConstraintLayout btnContinue;
    private TextView txtContinue;
    private TextView btnTermsOfUse;
    private TextView btnPrivaryPolicy;
    private TextView btnRestore;
    /**
     * Read only inside initView: it decides whether the yearly plan is listed and which top
     * margins are used.
     */
    private boolean mIsFullScreen;
    private TextView mSubTip;

    // List of price content.
    List<VipComboContent> mPriceList;

    @Override
    public int layoutResID() {
        return R.layout.fragment_vip_overseas;
    }

    /**
     * Returns null if called before initView has selected a default plan.
     */
    public VipComboContent getSelectedPrice() {
        return mSelectedPrice;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        // All findViewById calls here assume mContentView has been inflated by the base class
        // before initView runs.
        super.initView();
        mSubTip = mContentView.findViewById(R.id.txt_product_desc);
        btnDismiss = mContentView.findViewById(R.id.ivDismiss);
        btnDismiss.setOnClickListener(this);

        btnContinue = mContentView.findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);

        txtContinue = mContentView.findViewById(R.id.txt_continue);

        btnTermsOfUse = mContentView.findViewById(R.id.txt_terms_of_use);
        btnTermsOfUse.setOnClickListener(this);

        btnPrivaryPolicy = mContentView.findViewById(R.id.txt_privary_policy);
        btnPrivaryPolicy.setOnClickListener(this);

        btnRestore = mContentView.findViewById(R.id.txt_restore);
        btnRestore.setOnClickListener(this);

        autoScrollRecycleView = mContentView.findViewById(R.id.autoScrollRecycleView);
        autoScrollRecycleView.init();
        // Banners start still here; startAutoScroll is the only place in this class that switches
        // scrolling on.
        autoScrollRecycleView.setAutoScrollable(false); // do not autoscroll.
        autoScrollRecycleView.setMaxFlingVelocity(0);
        autoScrollRecycleView.setTouchScrollable(true);
        autoScrollRecycleView.setMillsecondsPreInch(20);

        // Eight banner bitmaps are decoded on each initView call; the caption list below has eight
        // entries in the same order.
        ArrayList<Bitmap> list = new ArrayList<>();
        list.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_vip_banner1));
        list.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_vip_banner2));
        list.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_vip_banner3));
        list.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_vip_banner4));
        list.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_vip_banner5));
        list.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_vip_banner6));
        list.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_vip_banner7));
        list.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_vip_banner8));

        autoScrollRecycleView.setBitmaps(list);

        ArrayList<String> subList = new ArrayList<>();
        subList.add(getString(R.string.many_templates));
        subList.add(getString(R.string.many_fonts));
        subList.add(getString(R.string.many_stickers));
        subList.add(getString(R.string.many_labels));
        subList.add(getString(R.string.no_watermark));
        subList.add(getString(R.string.remove_background));
        subList.add(getString(R.string.magic_eraser));
        subList.add(getString(R.string.large_cloud_space));
        autoScrollRecycleView.setSubs(subList);
        autoScrollRecycleView.setRotation(0);

        priceRecyView = mContentView.findViewById(R.id.rv_price_list);
        priceRecyView.setLayoutManager(new LinearLayoutManager(this.getContext(),
                RecyclerView.VERTICAL,
                false));
        // Adds an 8dp gap above every plan row and no side or bottom offsets.
        priceRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(ScreenUtil.dp2px(0), ScreenUtil.dp2px(8), ScreenUtil.dp2px(0), ScreenUtil.dp2px(0));
            }
        });

        adapter = new VipPersonalPriceListAdapter2();
        adapter.setOnPriceClickListener(this);
        priceRecyView.setAdapter(adapter);

        // Holds the weekly price once seen. The monthly and yearly per-week discounts are worked
        // out against it, so list order matters.
        mPriceList = new ArrayList<>();
        float weeklyUsdPrice = 0f;
        // create Price list
        for (VipComboContent content : VipComboContent.LIST_OF_VIP_OVERSEAS) {
            VipComboContent vipComboContent = content.clone();
            float basePrice = 0f;
            if (TextUtils.equals(vipComboContent.googleProductId, VipComboContent.OVERSEAS_WEEKLY_SUB_PRODUCT_ID)) {
                weeklyUsdPrice = vipComboContent.priceValue;
                vipComboContent.name = getString(R.string.vip_overseas_weekly_name);
                vipComboContent.priceDesc = String.format(getString(R.string.vip_overseas_weekly_price_desc_format), vipComboContent.price);
            } else if (TextUtils.equals(vipComboContent.googleProductId, VipComboContent.OVERSEAS_MONTHLY_SUB_PRODUCT_ID)) {
                // The monthly price is divided by 4 to get a per-week rate. For example,
                // priceValue 9.99 gives 2.4975, shown as "%.2f" = 2.50 after priceCurrency. With a
                // weekly price of 4.99 the discount ratio is 2.4975 / 4.99 ≈ 0.5005, so (int)(100
                // * 0.4995) = 49 and descr2 becomes "49%OFF".
                basePrice = 4;
                String bonusString = "";
                String basePriceString = "";
                // A zero priceValue skips both the per-week text and the discount badge, and only
                // the plain monthly description is kept.
                if (vipComboContent.priceValue != 0f) {
                    basePriceString = String.format("%s%.2f", vipComboContent.priceCurrency, vipComboContent.priceValue / basePrice);
                    // If the weekly plan has not been met earlier in the list, the weekly price is
                    // fetched from VipComboContent instead. If that is also zero, no discount
                    // badge is made.
                    if (0 == weeklyUsdPrice) { // force get Price.
                        weeklyUsdPrice = VipComboContent.getPureWeeklyVipPriceValueOverseas();
                    }
                    if (weeklyUsdPrice != 0f) {
                        float discount = vipComboContent.priceValue / basePrice / weeklyUsdPrice;
                        bonusString = String.format("%d%%OFF", (int) (100 * (1 - discount)));
                    }
                }
                vipComboContent.name = getString(R.string.vip_overseas_monthly_name);
                vipComboContent.priceDesc = String.format(getString(R.string.vip_overseas_monthly_price_desc_format), vipComboContent.price);
                if (!TextUtils.isEmpty(basePriceString)) {
                    vipComboContent.priceDesc += "（" + String.format(getString(R.string.vip_overseas_weekly_price_desc_format), basePriceString) + "）";
                }
                if (!TextUtils.isEmpty(bonusString)) {
                    vipComboContent.descr2 = bonusString;
                }
            } else if (TextUtils.equals(vipComboContent.googleProductId, VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID)) {
                // The yearly plan is shown only in full-screen mode; otherwise it is never added
                // to mPriceList.
                if (!mIsFullScreen) continue;
                // Same steps as the monthly branch, but divided by 48. For example, 59.99 / 48 ≈
                // 1.25 per week, and against a weekly price of 4.99 the ratio is ≈ 0.2505, giving
                // "74%OFF".
                basePrice = 48;
                String bonusString = "";
                String basePriceString = "";
                if (vipComboContent.priceValue != 0f) {
                    basePriceString = String.format("%s%.2f", vipComboContent.priceCurrency, vipComboContent.priceValue / basePrice);
                    if (0 == weeklyUsdPrice) { // force get Price.
                        weeklyUsdPrice = VipComboContent.getPureWeeklyVipPriceValueOverseas();
                    }
                    if (weeklyUsdPrice != 0f) {
                        float discount = vipComboContent.priceValue / basePrice / weeklyUsdPrice;
                        bonusString = String.format("%d%%OFF", (int) (100 * (1 - discount)));
                    }
                }
                vipComboContent.name = getString(R.string.vip_overseas_yearly_name);
                vipComboContent.priceDesc = String.format(getString(R.string.vip_overseas_yearly_price_desc_format), vipComboContent.price);
                if (!TextUtils.isEmpty(basePriceString)) {
                    vipComboContent.priceDesc += "（" + String.format(getString(R.string.vip_overseas_weekly_price_desc_format), basePriceString) + "）";
                }
                if (!TextUtils.isEmpty(bonusString)) {
                    vipComboContent.descr2 = bonusString;
                }
            }
            mPriceList.add(vipComboContent);
        }

        // Full-screen mode moves the app name and the dismiss button 20dp further down (57dp and
        // 42dp top margins) than the windowed layout (37dp and 22dp).
        if (mIsFullScreen) {
            ConstraintLayout.LayoutParams txtAppName = (ConstraintLayout.LayoutParams) mContentView.findViewById(R.id.txt_appname).getLayoutParams();
            txtAppName.setMargins(ScreenUtil.dp2px(19),
                    ScreenUtil.dp2px(57),
                    ScreenUtil.dp2px(0),
                    ScreenUtil.dp2px(0));
            mContentView.findViewById(R.id.txt_appname).setLayoutParams(txtAppName);

            ConstraintLayout.LayoutParams ivDismiss = (ConstraintLayout.LayoutParams) btnDismiss.getLayoutParams();
            ivDismiss.setMargins(ScreenUtil.dp2px(0),
                    ScreenUtil.dp2px(42),
                    ScreenUtil.dp2px(22),
                    ScreenUtil.dp2px(0));
            btnDismiss.setLayoutParams(ivDismiss);

        } else {
            ConstraintLayout.LayoutParams txtAppName = (ConstraintLayout.LayoutParams) mContentView.findViewById(R.id.txt_appname).getLayoutParams();
            txtAppName.setMargins(ScreenUtil.dp2px(19),
                    ScreenUtil.dp2px(37),
                    ScreenUtil.dp2px(0),
                    ScreenUtil.dp2px(0));
            mContentView.findViewById(R.id.txt_appname).setLayoutParams(txtAppName);

            ConstraintLayout.LayoutParams ivDismiss = (ConstraintLayout.LayoutParams) btnDismiss.getLayoutParams();
            ivDismiss.setMargins(ScreenUtil.dp2px(0),
                    ScreenUtil.dp2px(22),
                    ScreenUtil.dp2px(22),
                    ScreenUtil.dp2px(0));
            btnDismiss.setLayoutParams(ivDismiss);

        }

        // Must run after mPriceList is filled, because it selects the last plan and updates the
        // tip and button text.
        updatePriceList();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dismiss does nothing unless a listener has been set.
        if (R.id.ivDismiss == id) {
            // dismiss
            if (null != mListener) {
                mListener.onDismissClick();
            }


        } else if (R.id.btn_continue == id) {
            // pay
            if (!UserCache.getInstance().isUserLogin()) {
                LoginActivity.launchActivity(getLifecycleActivity());
                return;
            }
            if (mSelectedPrice == null) {
                ToastUtil.showShort(R.string.select_pay_prompt);
                return;
            }

            // Only a successful purchase sends the event 14 broadcast, with an empty Intent;
            // failure does nothing here.
            BaseApplication.getDefaultApplication().doGooglePay(getLifecycleActivity(), mSelectedPrice.googleProductId, new DesignCallback.OnComplete1<Boolean>() {
                @Override
                public void onComplete(Boolean ok) {
                    if (ok) {
                        // If pay successful, broadcast the event.
                        Intent intent = new Intent();
                        BroadcastReceiverManager.getInstance().sendEvent(intent, 14);
                    }
                }
            });

        } else if (R.id.txt_terms_of_use == id) {
            WebViewActivity.launchActivity(this.getContext(), this.getString(R.string.user_agreement), UrlUtil.getUserAgreeUrl());

        } else if (R.id.txt_privary_policy == id) {
            WebViewActivity.launchActivity(this.getContext(), this.getString(R.string.privacy_policy), UrlUtil.getPrivacyPolicyUrl());


        } else if (R.id.txt_restore == id) {
            // Restore also requires login. The loading dialog opened here is closed only from the
            // restoreGooglePay callback.
            if (!UserCache.getInstance().isUserLogin()) {
                LoginActivity.launchActivity(getLifecycleActivity());
                return;
            }

            ProgressUtils.showLoadingDialog(getContext(), "Restoring", 1);
            BaseApplication.getDefaultApplication().restoreGooglePay(() -> ProgressUtils.dismissLoadingDialog());
        }
    }

    @Override
    public void onVipPersonalPriceItemClick(VipComboContent vipComboContent) {
        mSelectedPrice = vipComboContent;
        onSelectedPrice();

    }

    /**
     * Monthly and yearly plans show a trial tip built from the plan's price string and change the
     * button to the three-day trial text. Any other plan hides the tip and shows the plain
     * continue text. The listener is told after the views are updated. mSelectedPrice must not be
     * null here.
     */
    private void onSelectedPrice() {
        if (mSelectedPrice.googleProductId.equals(VipComboContent.OVERSEAS_YEARLY_SUB_PRODUCT_ID)) {
            mSubTip.setVisibility(View.VISIBLE);
            mSubTip.setText(String.format(getString(R.string.vip_overseas_yearly_free_end_format), mSelectedPrice.price));
            txtContinue.setText(getText(R.string.three_day_trial_free));

        } else if (mSelectedPrice.googleProductId.equals(VipComboContent.OVERSEAS_MONTHLY_SUB_PRODUCT_ID)) {
            mSubTip.setVisibility(View.VISIBLE);
            mSubTip.setText(String.format(getString(R.string.vip_overseas_monthly_free_end_format), mSelectedPrice.price));
            txtContinue.setText(getText(R.string.three_day_trial_free));

        } else {
            mSubTip.setVisibility(View.GONE);
            txtContinue.setText(R.string.vip_continue);
        }

        if (null != mListener) {
            mListener.onVipPersonalPriceSelected(mSelectedPrice);
        }

    }

    /**
     * Has effect only if called before initView, which is where the flag is read.
     */
    public void setIsFullScreen(boolean b) {
        mIsFullScreen = b;
    }

    public void setOnVipPersonalDetailListener(OnVipOverseasListener listener) {
        mListener = listener;
    }

    public interface OnVipOverseasListener {
        void onVipPersonalPriceSelected(VipComboContent priceContent);

        void onDismissClick();
    }


    /**
     * Hides the dismiss button, then shows it again 3000 ms later through a Handler bound to the
     * calling thread's looper.
     */
    public void showDismissBtn() {
        btnDismiss.setVisibility(View.GONE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                btnDismiss.setVisibility(View.VISIBLE);
            }
        }, 3000);

    }

    /**
     * Safe to call before initView: it does nothing while the view is still null.
     */
    public void startAutoScroll() {
        if (null != autoScrollRecycleView) {
            autoScrollRecycleView.setAutoScrollable(true);
        }
    }

    /**
     * Gives the adapter the plan list, then selects the last entry both in the adapter and in
     * mSelectedPrice, so the defaults match. This runs before the null-adapter check matters. An
     * empty mPriceList would make get(size - 1) throw.
     */
    public void updatePriceList() {
        if (null == mPriceList) return;
        if (null != adapter) {

            adapter.setPriceList(mPriceList);
            adapter.setDefaultSelected(mPriceList.size() - 1);
        }


        mSelectedPrice = mPriceList.get(mPriceList.size() - 1);
        onSelectedPrice();
    }


}
