/*
 * Shows a VIP purchase screen with a swipeable banner strip of eight feature images and captions,
 * a list of plans loaded from the server, and buttons to continue, dismiss or open the agreement
 * pages. initView wires the views and ends by requesting the price list. The response keeps only
 * two plan ids, formats their price text and selects one by default. Selections from the list and
 * the default pass through onSelectedPrice, which updates the description and tells the host
 * listener. Continue opens payment directly for logged-in users, or stores the payment arguments
 * with LoginManager and opens login first.
 */
package com.elrebex.base.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrebex.base.R;
import com.elrebex.base.activity.LoginActivity;
import com.elrebex.base.activity.PaymentMethodActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.adapter.VipPersonalPriceListAdapter2;
import com.elrebex.base.api.Api;
import com.elrebex.base.api.ApiListener;
import com.elrebex.base.fragment.common.BaseFragment;
import com.elrebex.base.manager.LoginManager;
import com.elrebex.base.manager.VipPromotionManager;
import com.elrebex.base.model.VipComboContent;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.ui.recyclerView.AutoScrollRecycleView;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.ScreenUtil;
import com.elrebex.base.util.ToastUtil;
import com.elrebex.base.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

public class VipFragment extends BaseFragment implements View.OnClickListener, VipPersonalPriceListAdapter2.OnVipPersonalPriceClickListener {
    private boolean mIsFullScreen;
    private String mLaunchSource;
    private OnVipOverseasListener mListener;
    /**
     * Null until the response sets a default or the user taps a plan; the continue button checks
     * this before starting payment.
     */
    private VipComboContent mSelectedPrice;
    /**
     * Rebuilt as a new list on each successful non-empty response and handed to the adapter, so
     * the old contents are not merged.
     */
    List<VipComboContent> mPriceList;
    private VipPersonalPriceListAdapter2 adapter;
    private AutoScrollRecycleView autoScrollRecycleView;
    private ConstraintLayout btnContinue;
    private ImageView btnDismiss;
    private RecyclerView priceRecyView;
    private TextView txtContinue;
    private TextView txtProductDesc2;


    /**
     * Expects mSelectedPrice to be non-null; both callers assign it just before the call. Ids
     * other than the two known plans leave the previous description text in place.
     */
    private void onSelectedPrice() {
        if (mSelectedPrice.id == 4024593746313280L) {
            txtProductDesc2.setText("一次付费，终身享受");
        }else  if (mSelectedPrice.id == 4024599196270656L) {
            txtProductDesc2.setText("一个月内无限制使用");
        }
        // The host may not have registered a listener yet, for example when the default plan is
        // chosen before setOnVipPersonalDetailListener is called.
        if (mListener != null) {
            mListener.onVipPersonalPriceSelected(mSelectedPrice);
        }
    }

    public VipComboContent getSelectedPrice() {
        return mSelectedPrice;
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        super.initView();
        this.btnDismiss = this.mContentView.findViewById(R.id.ivDismiss);
        this.btnDismiss.setOnClickListener(this);
        this.btnContinue = this.mContentView.findViewById(R.id.btn_continue);
        this.btnContinue.setOnClickListener(this);
        this.txtContinue = this.mContentView.findViewById(R.id.txt_continue);
        this.txtProductDesc2 = this.mContentView.findViewById(R.id.txt_product_desc2);
        this.mContentView.findViewById(R.id.txt_vip_agreement).setOnClickListener(this);
        this.mContentView.findViewById(R.id.txt_privary_policy).setOnClickListener(this);
        this.autoScrollRecycleView = this.mContentView.findViewById(R.id.autoScrollRecycleView);
        // Carousel auto-scroll starts disabled and only touch scrolling is on; startAutoScroll
        // turns auto-scroll on later.
        this.autoScrollRecycleView.init();
        this.autoScrollRecycleView.setAutoScrollable(false);
        this.autoScrollRecycleView.setMaxFlingVelocity(0);
        this.autoScrollRecycleView.setTouchScrollable(true);
        this.autoScrollRecycleView.setMillsecondsPreInch(20.0f);
        List<Bitmap> bmps = new ArrayList<>();
        bmps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner1));
        bmps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner2));
        bmps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner3));
        bmps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner4));
        bmps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner5));
        bmps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner6));
        bmps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner7));
        bmps.add(BitmapFactory.decodeResource(getResources(), R.drawable.ic_vip_banner8));
        // Bitmaps and subtitles are added in the same order, so banner N is meant to pair with
        // caption N; keep both lists aligned when adding or removing a feature.
        this.autoScrollRecycleView.setBitmaps(bmps);
        List<String> subTitles = new ArrayList<>();
        subTitles.add(getString(R.string.many_templates));
        subTitles.add(getString(R.string.many_fonts));
        subTitles.add(getString(R.string.many_stickers));
        subTitles.add(getString(R.string.many_labels));
        subTitles.add(getString(R.string.no_watermark));
        subTitles.add(getString(R.string.remove_background));
        subTitles.add(getString(R.string.magic_eraser));
        subTitles.add(getString(R.string.large_cloud_space));
        this.autoScrollRecycleView.setSubs(subTitles);
        this.autoScrollRecycleView.setRotation(0.0f);
        this.priceRecyView = this.mContentView.findViewById(R.id.rv_price_list);
        this.priceRecyView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Adds an 8dp top gap above every price row and no side or bottom spacing.
        this.priceRecyView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(ScreenUtil.dp2px(0.0f), ScreenUtil.dp2px(8.0f), ScreenUtil.dp2px(0.0f), ScreenUtil.dp2px(0.0f));
            }
        });
        this.adapter = new VipPersonalPriceListAdapter2();
        this.adapter.setOnPriceClickListener(this);
        priceRecyView.setAdapter(this.adapter);
        // mIsFullScreen is read only here, so setIsFullScreen must be called before initView runs.
        // Full screen pushes the title and dismiss button 20dp lower, for example a title top
        // margin of 57dp instead of 37dp and a dismiss top margin of 42dp instead of 22dp.
        if (this.mIsFullScreen) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) this.mContentView.findViewById(R.id.txt_appname).getLayoutParams();
            layoutParams.setMargins(ScreenUtil.dp2px(19.0f), ScreenUtil.dp2px(57.0f), ScreenUtil.dp2px(0.0f), ScreenUtil.dp2px(0.0f));
            this.mContentView.findViewById(R.id.txt_appname).setLayoutParams(layoutParams);
            ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) this.btnDismiss.getLayoutParams();
            layoutParams2.setMargins(ScreenUtil.dp2px(0.0f), ScreenUtil.dp2px(42.0f), ScreenUtil.dp2px(22.0f), ScreenUtil.dp2px(0.0f));
            this.btnDismiss.setLayoutParams(layoutParams2);
        } else {
            ConstraintLayout.LayoutParams layoutParams3 = (ConstraintLayout.LayoutParams) this.mContentView.findViewById(R.id.txt_appname).getLayoutParams();
            layoutParams3.setMargins(ScreenUtil.dp2px(19.0f), ScreenUtil.dp2px(37.0f), ScreenUtil.dp2px(0.0f), ScreenUtil.dp2px(0.0f));
            this.mContentView.findViewById(R.id.txt_appname).setLayoutParams(layoutParams3);
            ConstraintLayout.LayoutParams layoutParams4 = (ConstraintLayout.LayoutParams) this.btnDismiss.getLayoutParams();
            layoutParams4.setMargins(ScreenUtil.dp2px(0.0f), ScreenUtil.dp2px(22.0f), ScreenUtil.dp2px(22.0f), ScreenUtil.dp2px(0.0f));
            this.btnDismiss.setLayoutParams(layoutParams4);
        }
        // Requested last so the adapter already exists when the response arrives.
        requestAndUpdatePriceList();
    }

    @Override
    public int layoutResID() {
        return R.layout.fragment_vip;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ivDismiss == id) {
            if (this.mListener != null) {
                this.mListener.onDismissClick();
            }
        } else if (R.id.btn_continue == id) {
            if (this.mSelectedPrice == null) {
                ToastUtil.showShort(R.string.select_pay_prompt);
                return;
            }
            // The promotion flag comes from VipPromotionManager, except that the guide launch
            // source always forces it to 1.
            int isNew = VipPromotionManager.getInstance().isDiscount();
            if (TextUtils.equals("vippage_guide", this.mLaunchSource)) {
                isNew = 1;
            }
            // The discount price wins when present; an empty discount falls back to the list
            // price, and the same rule is used when building the price text.
            String price = this.mSelectedPrice.discountPrice;
            if (TextUtils.isEmpty(price)) {
                price = this.mSelectedPrice.price;
            }
            // For a guest, the payment arguments are stored in LoginManager with a flag marking
            // the payment screen, then login opens. This call and the direct launch below take the
            // same arguments in the same order, so change them together.
            if (!UserCache.getInstance().isUserLogin()) {
                LoginManager.getInstance().setLoginResultFlag(LoginManager.RESULT_FLAG_PAYMENT_ACTIVITY);
                String param = PaymentMethodActivity.formatParam(this.mSelectedPrice.name, price, this.mSelectedPrice.id, 1, 1, isNew, "", this.mLaunchSource, "");
                LoginManager.getInstance().setLoginResultFlagParamString(param);
                LoginActivity.launchActivity(getContext());
                return;
            }
            PaymentMethodActivity.launchActivity(getContext(), this.mSelectedPrice.name, price, this.mSelectedPrice.id, 1, 1, isNew, "", this.mLaunchSource, "");
        } else if (R.id.txt_vip_agreement == id) {
            WebViewActivity.launchActivity(getContext(), getString(R.string.vip_agreement), UrlUtil.getVipAgreementUrl());
        } else if (R.id.txt_privary_policy == id) {
            WebViewActivity.launchActivity(getContext(), getString(R.string.privacy_policy), UrlUtil.getPrivacyPolicyUrl());
        }
    }

    /**
     * Adapter callback for a tapped plan; it runs the same path as the default selection.
     */
    public void onVipPersonalPriceItemClick(VipComboContent price) {
        mSelectedPrice = price;
        onSelectedPrice();
    }

    public void requestAndUpdatePriceList() {
        // onCompleted and onError only defer to ApiListener, so a failed request leaves the list
        // and the selection as they were.
        Api.getInstance().getVipPriceList(0, 0).subscribe(new ApiListener<BaseListResponse<VipComboContent>>() {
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
                // A null response is ignored. A failed one shows its message only if the message
                // is non-empty. A successful empty or null list keeps the previous state.
                if (response != null) {
                    if (response.isSucceed()) {
                        List<VipComboContent> list = response.getResultList().getList();
                        if (list != null && !list.isEmpty()) {
                            mPriceList = new ArrayList();
                            for (VipComboContent tmpVipComboContent : list) {
                                // only the lifetime and the monthly plan are shown
                                if (4024593746313280L == tmpVipComboContent.id || 4024599196270656L == tmpVipComboContent.id) {
                                    String price = tmpVipComboContent.discountPrice;
                                    if (TextUtils.isEmpty(price)) {
                                        price = tmpVipComboContent.price;
                                    }
                                    // Price text starts as the yen sign plus the chosen price, for
                                    // example "¥18".
                                    tmpVipComboContent.priceDesc = "¥" + price;
                                    if (4024593746313280L == tmpVipComboContent.id) {
                                        // The first plan id gets a fixed daily-price suffix that
                                        // does not depend on the price.
                                        tmpVipComboContent.priceDesc = tmpVipComboContent.priceDesc + "（0.1元/天）";
                                    } else if (4024599196270656L == tmpVipComboContent.id) {
                                        try {
                                            // The daily price is the price divided by 30 and
                                            // rounded to one decimal in the default locale. For
                                            // example, "18" becomes 0.6 and the text
                                            // "¥18（0.6元/天）".
                                            tmpVipComboContent.priceDesc = tmpVipComboContent.priceDesc + String.format("（%.1f元/天）", Float.parseFloat(price) / 30.0f);
                                        } catch (Exception e) {
                                            // unparsable price: keep the description without the daily price
                                        }
                                    }
                                    // Entries whose id is neither kept plan are dropped, so
                                    // mPriceList holds at most as many items as the server sends
                                    // for those two ids, in server order.
                                    mPriceList.add(tmpVipComboContent);
                                }
                            }
                            if (!mPriceList.isEmpty()) {
                                if (adapter != null) {
                                    adapter.setPriceList(mPriceList);
                                    // The highlighted row and mSelectedPrice both use index 1, the
                                    // second kept plan in server order; change the two together or
                                    // the highlighted row and the purchased plan will differ.
                                    adapter.setDefaultSelected(1);
                                }
                                mSelectedPrice = mPriceList.get(1);
                                onSelectedPrice();
                            }
                        }
                    } else if (!TextUtils.isEmpty(response.getMsg())) {
                        ToastUtil.showShort(response.getMsg());
                    }
                }
            }
        });
    }

    public void setIsFullScreen(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
    }

    public void setLaunchSource(String launchSource) {
        mLaunchSource = launchSource;
    }

    public void setOnVipPersonalDetailListener(OnVipOverseasListener listener) {
        mListener = listener;
    }

    /**
     * Has no effect before initView, because the carousel view is still null.
     */
    public void startAutoScroll() {
        if (this.autoScrollRecycleView != null) {
            this.autoScrollRecycleView.setAutoScrollable(true);
        }
    }

    /**
     * Implemented by the host so it can close the screen on dismiss and learn which plan is
     * currently selected.
     */
    public interface OnVipOverseasListener {
        void onDismissClick();

        void onVipPersonalPriceSelected(VipComboContent vipPersonalContent);
    }
}
